/*
 * Operations the transit window calls: start, stop, save the four parameters as text (true on
 * success), load them as a ResponseInfo, and poll the status.
 */
package gov.calridor.exchange.systemmanager.socket.ui;

import gov.calridor.exchange.systemmanager.socket.ibs.ITransitManager;
import gov.calridor.exchange.systemmanager.socket.service.ResponseInfo;

/**
 * 中转管理界面的业务操作。
 */
public interface AbstractTransitManagerOperation {

	public void start();

	public void stop();

	public boolean setPara(String maxThreads, String minThreads,
			String waitTimes, String port);

	public ResponseInfo loadPara();

	public ITransitManager getTransitManager();

	/**
	 * @return 1 服务已启动，0 服务已停止
	 */
	public int getServerStatus();

}
