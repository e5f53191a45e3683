/*
 * Serializable base for route data. Its fields are protected so subclasses can set them, and only
 * getters are public; sendPassword has no getter.
 */
package gov.calridor.exchange.server.base;

import java.io.Serializable;

public class RouteInfo implements Serializable {

	protected String taskName;

	protected String sendAppCode;

	protected String sendUserCode;

	protected String sendPassword;

	protected int setyear;

	public String getTaskName() {
		return taskName;
	}

	public String getSendAppCode() {
		return sendAppCode;
	}

	public String getSendUserCode() {
		return sendUserCode;
	}

	public int getSetyear() {
		return setyear;
	}
}
