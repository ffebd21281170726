/*
 * Pairs a token and a merchant id with a numeric member id.
 */
package com.belvara.framework.model.bean;

public class TokenMemberIdBean {
  private long memberId;
  private String merchantId;
  private String token;

  /**
   * Starts with an empty token and member id -1, while merchantId stays null until set.
   */
  public TokenMemberIdBean() {
    this.token = "";
    this.memberId = -1L;
  }

  public long getMemberId() {
    return this.memberId;
  }

  public String getMerchantId() {
    return this.merchantId;
  }

  public String getToken() {
    return this.token;
  }

  public void setMemberId(long memberId) {
    this.memberId = memberId;
  }

  public void setMerchantId(String merchantId) {
    this.merchantId = merchantId;
  }

  public void setToken(String token) {
    this.token = token;
  }
}
