/*
 * Immutable record of one transaction passed to a business system's callback. The constructor sets
 * all seven values and the getters only read them, with no checks, so null strings pass through
 * unchanged.
 */
package gov.calridor.exchange.client;

/**
 * 回调时交给业务系统的交易信息
 */
public class CallBackInfo {

	private String fileName;
	private String businessId;
	/**
	 * A primitive int, so the year can never be null; it holds exactly what the caller passed.
	 */
	private int setYear;
	private String dataType;
	private String businessStatus;
	private String businessRemark;
	private String className;

	public CallBackInfo(String fileName, String businessId, int setYear, String dataType, String businessStatus,
			String businessRemark, String className) {
		this.fileName = fileName;
		this.businessId = businessId;
		this.setYear = setYear;
		this.dataType = dataType;
		this.businessStatus = businessStatus;
		this.businessRemark = businessRemark;
		this.className = className;
	}

	public String getFileName() {
		return fileName;
	}

	public String getBusinessId() {
		return businessId;
	}

	public int getSetYear() {
		return setYear;
	}

	public String getDataType() {
		return dataType;
	}

	public String getBusinessStatus() {
		return businessStatus;
	}

	public String getBusinessRemark() {
		return businessRemark;
	}

	public String getClassName() {
		return className;
	}
}
