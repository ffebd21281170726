/*
 * Holds one nearby bike's lock number and its latitude and longitude as doubles. Unset fields keep
 * Java's defaults of null and 0.0.
 */
package com.belvara.framework.model.bean;

public class NearByBikeBean {
  private double latitude;
  private String lockNo;
  private double longitude;

  public double getLatitude() {
    return this.latitude;
  }

  public String getLockNo() {
    return this.lockNo;
  }

  public double getLongitude() {
    return this.longitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLockNo(String lockNo) {
    this.lockNo = lockNo;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }
}
