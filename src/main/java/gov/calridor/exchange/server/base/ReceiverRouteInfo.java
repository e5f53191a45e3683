/*
 * Route details for one receiver: RouteInfo plus receiver user, app, data type and state. The
 * constructor fills in the inherited task name and year but leaves the inherited sender fields
 * null.
 */
package gov.calridor.exchange.server.base;

/**
 * 接收方路由信息: 接收用户, 接收系统, 数据类型, 下载状态
 */
public class ReceiverRouteInfo extends RouteInfo {

	private String receiveUserCode;

	private String receiveAppCode;

	private String dataTypeCode;

	private int state;

	/**
	 * The argument order puts receiveAppCode before receiveUserCode, the reverse of the field
	 * order.
	 */
	public ReceiverRouteInfo(String taskName, String receiveAppCode, String receiveUserCode, int setyear,
			String dataTypeCode, int state) {
		this.taskName = taskName;
		this.receiveAppCode = receiveAppCode;
		this.receiveUserCode = receiveUserCode;
		this.setyear = setyear;
		this.dataTypeCode = dataTypeCode;
		this.state = state;
	}

	public String getReceiveUserCode() {
		return receiveUserCode;
	}

	public String getReceiveAppCode() {
		return receiveAppCode;
	}

	public String getDataTypeCode() {
		return dataTypeCode;
	}

	public int getState() {
		return state;
	}
}
