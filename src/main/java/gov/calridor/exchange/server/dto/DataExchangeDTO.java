/*
 * Mutable carrier for one data exchange record. It holds identifiers, sender and receiver codes,
 * data location, task name, upload time, year, data type, owners, a remark, a business id and a
 * callback handler class name. Each field has a plain getter and setter that store and return the
 * value without any check or copy. Numeric and boolean fields keep their Java defaults until they
 * are set.
 */
package gov.calridor.exchange.server.dto;

import java.util.List;

public class DataExchangeDTO {
  public DataExchangeDTO() {
  }

  /**
   * Stays 0 until setExchangeId is called.
   */
  private long exchangeId;
  private String sendAppCode;
  private String sendUserCode;
  private String dataURL;
  private String taskName;
  /**
   * Kept as text, and no date format is checked.
   */
  private String uploadTime;
  /**
   * Stays 0 until setSetYear is called.
   */
  private int setYear;
  private String dataTypeCode;
  private String receiver;
  private String receiverApp;
  /**
   * Exposed as the ExchangeType property through setExchangeType and getExchangeType, not under
   * the field name.
   */
  private String exchange_type;
  private boolean receiveFinished = false;
  /**
   * Null until setDataOwners is called, so callers must check for null. The setter stores, and the
   * getter returns, the same list reference, so a change made through either is visible through
   * the other.
   */
  private List dataOwners = null;
  private String excRemark;
  /**业务id*/
  private String bussinessId;
  /**回调业务状态处理器类名*/
  private String callBackClassName;

    public String getExcRemark() {
        return excRemark;
    }

    public void setExcRemark(String excRemark) {
        this.excRemark = excRemark;
    }

  public void setReceiverApp(String receiverApp) {
    this.receiverApp = receiverApp;
  }

  public String getReceiverApp() {
    return this.receiverApp;
  }

  public void setReceiver(String receiver) {
    this.receiver = receiver;
  }

  public String getReceiver() {
    return this.receiver;
  }

  public void setExchangeType(String exchange_type) {
    this.exchange_type = exchange_type;
  }

  public String getExchangeType() {
    return this.exchange_type;
  }

  public String getDataTypeCode() {
    return dataTypeCode;
  }

  public void setDataTypeCode(String dataTypeCode) {
    this.dataTypeCode = dataTypeCode;
  }

  public String getDataURL() {
    return dataURL;
  }

  public void setDataURL(String dataURL) {
    this.dataURL = dataURL;
  }

  public long getExchangeId() {
    return exchangeId;
  }

  public void setExchangeId(long exchangeId) {
    this.exchangeId = exchangeId;
  }

  public boolean isReceiveFinished() {
    return receiveFinished;
  }

  public void setReceiveFinished(boolean receiveFinished) {
    this.receiveFinished = receiveFinished;
  }

  public String getSendAppCode() {
    return sendAppCode;
  }

  public void setSendAppCode(String sendAppCode) {
    this.sendAppCode = sendAppCode;
  }

  public String getSendUserCode() {
    return sendUserCode;
  }

  public void setSendUserCode(String sendUserCode) {
    this.sendUserCode = sendUserCode;
  }

  public int getSetYear() {
    return setYear;
  }

  public void setSetYear(int setYear) {
    this.setYear = setYear;
  }

  public String getTaskName() {
    return taskName;
  }

  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }

  public String getUploadTime() {
    return uploadTime;
  }

  public void setUploadTime(String uploadTime) {
    this.uploadTime = uploadTime;
  }

  public List getDataOwners() {
    return dataOwners;
  }

  public void setDataOwners(List dataOwners) {
    this.dataOwners = dataOwners;
  }

    public String getBussinessId() {
        return bussinessId;
    }

    public void setBussinessId(String bussinessId) {
        this.bussinessId = bussinessId;
    }

    public String getCallBackClassName() {
        return callBackClassName;
    }

    public void setCallBackClassName(String callBackClassName) {
        this.callBackClassName = callBackClassName;
    }

}
