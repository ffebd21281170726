/*
 * Mutable holder for one grab order, filled through setters and read through getters with no
 * checks or conversion. Every field is a String or a boxed number, so any of them is null until it
 * is set. Same-package code can also reach the fields directly.
 */
package com.ralredex.openlock.http.resp;

public class GrabOrder {

    /**
     * The fields are package-private, so code in this package can read or write them without the
     * accessors.
     */
    String bikeNo;
    /**
     * A boxed Integer that stays null until it is set, so unboxing it to int on an order without a
     * status throws NullPointerException.
     */
    Integer status;

    String orderNo;
    Long ridingTime;
    String countryCode;
    Integer unitMinutes;  //收费单位
    Integer baseFee; //基础费用
    /**
     * The two timestamps are separate Long fields, and each may be null on its own. Nothing here
     * relates them to ridingTime.
     */
    Long unlockTime;
    Long lockTime;
    Double longitude;
    Double latitude;

    //实际支付
    Integer actualPrice;//实际支付
    String actualCurrency;//支付货币标识
    String actualCurrencySymbol;//支付货币符号

    public String getBikeNo() {
        return bikeNo;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Returns the stored boxed price with no currency or unit conversion. The currency code and
     * symbol come from their own getters.
     */
    public Integer getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(Integer actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getActualCurrency() {
        return actualCurrency;
    }

    public void setActualCurrency(String actualCurrency) {
        this.actualCurrency = actualCurrency;
    }

    public String getActualCurrencySymbol() {
        return actualCurrencySymbol;
    }

    public void setActualCurrencySymbol(String actualCurrencySymbol) {
        this.actualCurrencySymbol = actualCurrencySymbol;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Long getRidingTime() {
        return ridingTime;
    }

    public void setRidingTime(Long ridingTime) {
        this.ridingTime = ridingTime;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Integer getUnitMinutes() {
        return unitMinutes;
    }

    public void setUnitMinutes(Integer unitMinutes) {
        this.unitMinutes = unitMinutes;
    }

    public Integer getBaseFee() {
        return baseFee;
    }

    public void setBaseFee(Integer baseFee) {
        this.baseFee = baseFee;
    }

    public Long getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(Long unlockTime) {
        this.unlockTime = unlockTime;
    }

    public Long getLockTime() {
        return lockTime;
    }

    public void setLockTime(Long lockTime) {
        this.lockTime = lockTime;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

}
