/*
 * Contract for delivering a named file stream; implementations may throw any exception.
 */
package gov.calridor.exchange.server.base;

import java.io.InputStream;

public interface SendAdapter {

	/**
	 * 0: 保存交换数据, 其它: 经适配器发送
	 */
	int getTriggerFlag();

	void sendData(InputStream in, String fileName) throws Exception;
}
