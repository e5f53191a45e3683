/*
 * Serializable bean for one kind of check: its id, code and name, the file extension it applies
 * to, the class name that runs it, an enabled flag and a remark. It only carries values through
 * getters and setters.
 */
package mappingfiles.sysdb;

import java.io.Serializable;

/**
 * 校验类型 (EXC_VERIFY_TYPE): a kind of check run on received files of a given extension by the class
 * verifyImpl. ENABLED_TRUE is the stored value of an enabled type.
 */
public class ExcVerifyType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer 1 is the stored form of an enabled type. The enabled field below keeps the same fact
	 * as a boolean, not as this Integer.
	 */
	public static final Integer ENABLED_TRUE = Integer.valueOf(1);

	private String verifyTypeId;

	private String verifyTypeCode;

	private String verifyName;

	private String fileExt;

	/**
	 * A class name kept as text; nothing in this bean loads or checks it.
	 */
	private String verifyImpl;

	private boolean enabled;

	private String remark;

	public String getVerifyTypeId() {
		return verifyTypeId;
	}

	public void setVerifyTypeId(String verifyTypeId) {
		this.verifyTypeId = verifyTypeId;
	}

	public String getVerifyTypeCode() {
		return verifyTypeCode;
	}

	public void setVerifyTypeCode(String verifyTypeCode) {
		this.verifyTypeCode = verifyTypeCode;
	}

	public String getVerifyName() {
		return verifyName;
	}

	public void setVerifyName(String verifyName) {
		this.verifyName = verifyName;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getVerifyImpl() {
		return verifyImpl;
	}

	public void setVerifyImpl(String verifyImpl) {
		this.verifyImpl = verifyImpl;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
