package gov.calridor.exchange.systemmanager.socket.ibs;

import gov.calridor.exchange.systemmanager.socket.service.ResponseInfo;

import java.io.IOException;

public interface ITransitManager {

	/**
	 * 启动Socket服务
	 * 
	 * @throws IOException
	 */
	public abstract void start() throws IOException;

	/**
	 * 停止服务
	 * 
	 * @throws Exception
	 */
	public abstract void stop() throws Exception;

	/**
	 * 保存socket 配置参数
	 * 
	 * @param maxThreads
	 * @param minThreads
	 * @param waitTime
	 * @param port
	 */
	public abstract boolean setPara(String maxThreads, String minThreads,
			String waitTime, String port);

	/**
	 * 获取socket 配置参数
	 * 
	 * @return ResponseInfo
	 */
	public abstract ResponseInfo loadPara();
	
	/**获取socket服务器状态
	 * @return
	 */
	public int getServerStatus();

}
