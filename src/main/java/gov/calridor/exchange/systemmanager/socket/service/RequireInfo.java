/*
 * Plain mutable request holder. The byte array is stored and returned as the same reference, so
 * later changes by either side are visible to both.
 */
package gov.calridor.exchange.systemmanager.socket.service;

/**
 * 企业客户端的转发请求：银行Socket服务器的IP、端口及要转发的数据（6位长度头加报文）。
 */
public class RequireInfo {

	private String ip;

	private int port;

	private byte[] transitData;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public byte[] getTransitData() {
		return transitData;
	}

	public void setTransitData(byte[] transitData) {
		this.transitData = transitData;
	}

}
