package gov.calridor.exchange.systemmanager.socket.service;

public class ResponseInfo {

	// 最小线程数
	private int min_threads = 3;
	// 最大线程数
	private int max_threads = 100;
	// 等待时间上限
	private int wait_time = 1000;
	// socket 连接端口
	private int port = 5678;

	public int getMax_threads() {
		return max_threads;
	}

	public void setMax_threads(int max_threads) {
		this.max_threads = max_threads;
	}

	/**
	 * @return the min_threads
	 */
	public int getMin_threads() {
		return min_threads;
	}

	/**
	 * @param min_threads
	 *            the min_threads to set
	 */
	public void setMin_threads(int min_threads) {
		this.min_threads = min_threads;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port
	 *            the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return the wait_time
	 */
	public int getWait_time() {
		return wait_time;
	}

	/**
	 * @param wait_time
	 *            the wait_time to set
	 */
	public void setWait_time(int wait_time) {
		this.wait_time = wait_time;
	}

}
