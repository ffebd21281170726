/*
 * Holds one lock event record built from eight strings: phone, trade number, timestamp,
 * transaction type, MAC key, index, cap and vol. The transaction type classifies the record, with
 * "00" as unlock and "01" as close. shouldIgnored marks records with timestamp "0" or any other
 * type, and getMemberId turns the phone into a numeric id on first use and keeps it.
 */
package com.belvara.framework.model.bean;

import com.belvara.framework.account.AppUtil;

public class LockRecord {
  private String bikeTradeNo;
  private String cap;
  private String index;
  private String macKey;
  /**
   * -100 marks the member id as not yet derived; no setter exists, so only getMemberId replaces
   * it.
   */
  private long memberId = -100L;
  private String phone;
  private String timestamp;
  private String transType;
  private String vol;

  public LockRecord(String phone, String bikeTradeNo, String timestamp, String transType, String macKey, String index, String cap, String vol) {
    this.phone = phone;
    this.bikeTradeNo = bikeTradeNo;
    this.timestamp = timestamp;
    this.transType = transType;
    this.macKey = macKey;
    this.index = index;
    this.cap = cap;
    this.vol = vol;
  }

  public String getBikeTradeNo() {
    return this.bikeTradeNo;
  }

  public String getCap() {
    return this.cap;
  }

  public String getIndex() {
    return this.index;
  }

  public String getMacKey() {
    return this.macKey;
  }

  public long getMemberId() {
    // Derived lazily from phone through AppUtil.parseLongOrZero. If that call returns -100
    // itself, the parse runs again on every call.
    if (this.memberId == -100L) {
      this.memberId = AppUtil.parseLongOrZero(this.phone);
    }
    return this.memberId;
  }

  public String getPhone() {
    return this.phone;
  }

  public String getTimestamp() {
    return this.timestamp;
  }

  public String getTransType() {
    return this.transType;
  }

  public String getVol() {
    return this.vol;
  }

  /**
   * Compares from the literal side, so a null transType gives false instead of throwing; isUnLock
   * works the same way.
   */
  public boolean isCloseLock() {
    return "01".equals(this.transType);
  }

  public boolean isUnLock() {
    return "00".equals(this.transType);
  }

  public void setBikeTradeNo(String bikeTradeNo) {
    this.bikeTradeNo = bikeTradeNo;
  }

  public void setCap(String cap) {
    this.cap = cap;
  }

  public void setIndex(String index) {
    this.index = index;
  }

  public void setMacKey(String macKey) {
    this.macKey = macKey;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public void setTransType(String transType) {
    this.transType = transType;
  }

  public void setVol(String vol) {
    this.vol = vol;
  }

  public boolean shouldIgnored() {
    // Requires non-null timestamp and transType, because both are dereferenced directly. Example:
    // timestamp "0" is ignored whatever the type, and type "02" with timestamp "17" is ignored as
    // well. Only "00" or "01" with a timestamp other than "0" returns false.
    if ((this.timestamp.equals("0")) || ((!this.transType.equals("00")) && (!(this.transType.equals("01"))))) {
      return true;
    }
    return false;
  }

  public String toString() {
    return "LockRecord{phone='" + this.phone + '\'' + ", bikeTradeNo='" + this.bikeTradeNo + '\'' + ", timestamp='" + this.timestamp + '\'' + ", transType='" + this.transType + '\'' + ", macKey='" + this.macKey + '\'' + ", index='" + this.index + '\'' + ", cap='" + this.cap + '\'' + ", vol='" + this.vol + '\'' + '}';
  }
}
