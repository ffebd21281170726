/*
 * Holds one lock's data (bike id, lock number, lock type, creation time and a fault flag) as plain
 * getters and setters.
 */
package com.belvara.framework.model.bean;

public class LockBean {
  private String bikeId;
  private long createTime;
  private boolean faultBike;
  private String lockNo;
  private int lockType;

  /**
   * Never returns null: a null bike id is replaced by an empty string and stored. A later
   * setBikeId(null) is replaced again on the next read. getLockNo follows the same rule.
   */
  public String getBikeId() {
    if (this.bikeId == null) {
      this.bikeId = "";
    }
    return this.bikeId;
  }

  public long getCreateTime() {
    return this.createTime;
  }

  public String getLockNo() {
    if (this.lockNo == null) {
      this.lockNo = "";
    }
    return this.lockNo;
  }

  public int getLockType() {
    return this.lockType;
  }

  public boolean isFaultBike() {
    return this.faultBike;
  }

  public void setBikeId(String bikeId) {
    this.bikeId = bikeId;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public void setFaultBike(boolean faultBike) {
    this.faultBike = faultBike;
  }

  public void setLockNo(String lockNo) {
    this.lockNo = lockNo;
  }

  public void setLockType(int lockType) {
    this.lockType = lockType;
  }
}
