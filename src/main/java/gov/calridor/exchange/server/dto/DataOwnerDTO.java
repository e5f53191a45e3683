/*
 * Plain mutable holder of an exchange id plus an organisation type and code. The id is a primitive
 * long, so an unset id reads as 0.
 */
package gov.calridor.exchange.server.dto;

public class DataOwnerDTO {

  private long exchangeId;
  private String orgType;
  private String orgCode;

  public long getExchangeId() {
    return exchangeId;
  }

  public void setExchangeId(long exchangeId) {
    this.exchangeId = exchangeId;
  }

  public String getOrgType() {
    return orgType;
  }

  public void setOrgType(String orgType) {
    this.orgType = orgType;
  }

  public String getOrgCode() {
    return orgCode;
  }

  public void setOrgCode(String orgCode) {
    this.orgCode = orgCode;
  }
}
