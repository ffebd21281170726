/*
 * Carries the data of a third-party login: merchant id, merchant user id, a sign value, nickname,
 * email, phone and an integer country code. The empty constructor leaves every string null and the
 * country code at 0 for filling through setters. The seven-argument constructor sets all fields at
 * once.
 */
package com.belvara.framework.model.bean;

public class ThirdPartyLoginBean {
  private int countryCode;
  private String email;
  private String merchantId;
  private String merchantUserId;
  private String nickname;
  private String phone;
  private String sign;

  public ThirdPartyLoginBean() {}

  /**
   * Argument order differs from field order: merchantId, countryCode, merchantUserId, sign,
   * nickname, email, phone. Six of the arguments are strings, so swapping two of them still
   * compiles and silently stores values in the wrong fields.
   */
  public ThirdPartyLoginBean(String merchantId, int countryCode, String merchantUserId, String sign, String nickname, String email, String phone) {
    this.merchantId = merchantId;
    this.countryCode = countryCode;
    this.merchantUserId = merchantUserId;
    this.sign = sign;
    this.nickname = nickname;
    this.email = email;
    this.phone = phone;
  }

  public int getCountryCode() {
    return this.countryCode;
  }

  public String getEmail() {
    return this.email;
  }

  public String getMerchantId() {
    return this.merchantId;
  }

  public String getMerchantUserId() {
    return this.merchantUserId;
  }

  public String getNickname() {
    return this.nickname;
  }

  public String getPhone() {
    return this.phone;
  }

  public String getSign() {
    return this.sign;
  }

  public void setCountryCode(int countryCode) {
    this.countryCode = countryCode;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setMerchantId(String merchantId) {
    this.merchantId = merchantId;
  }

  public void setMerchantUserId(String merchantUserId) {
    this.merchantUserId = merchantUserId;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setSign(String sign) {
    this.sign = sign;
  }
}
