/*
 * Contract for a source of uploaded files, configured by a property string and a long trigger
 * flag.
 */
package gov.calridor.exchange.server.base;

import java.io.File;

/**
 * 接收适配器: 属性串(如 "dir=上传目录"), 触发机制, 接收到的文件
 */
public interface ReceiveAdapter {

	String getPropertyInfo();

	void setPropertyInfo(String propertyInfo);

	long getTriggerFlag();

	void setTriggerFlag(long triggerFlag);

	File getUploadedFile() throws ExchangeException;
}
