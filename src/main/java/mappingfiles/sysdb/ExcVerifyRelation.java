/*
 * Serializable bean for one row linking a data type code to a verify type id, with an order number
 * and a year. It only holds values through plain getters and setters, with no checks.
 */
package mappingfiles.sysdb;

import java.io.Serializable;

/**
 * 校验关系 (EXC_VERIFY_RELATION): a verify type that checks the files of a data type, in the order of
 * orderNo, for one year.
 */
public class ExcVerifyRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String verifyRelationId;

	private String dataTypeCode;

	private String verifyTypeId;

	/**
	 * A plain int, so an order never set reads as 0 rather than null.
	 */
	private int orderNo;

	/**
	 * A year as an int, also 0 until set.
	 */
	private int setYear;

	public String getVerifyRelationId() {
		return verifyRelationId;
	}

	public void setVerifyRelationId(String verifyRelationId) {
		this.verifyRelationId = verifyRelationId;
	}

	public String getDataTypeCode() {
		return dataTypeCode;
	}

	public void setDataTypeCode(String dataTypeCode) {
		this.dataTypeCode = dataTypeCode;
	}

	public String getVerifyTypeId() {
		return verifyTypeId;
	}

	public void setVerifyTypeId(String verifyTypeId) {
		this.verifyTypeId = verifyTypeId;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public int getSetYear() {
		return setYear;
	}

	public void setSetYear(int setYear) {
		this.setYear = setYear;
	}
}
