/*
 * Collects the fields of one order: payment sign and merchant id, status and timing, distance and
 * path, price text, bike and brand, area code, messages and a rating. Every member is a plain
 * field with a getter and setter, and none of them derives or checks a value.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

public class GCOrderBean extends GCBaseBean {

    //支付签名
    private String sign = "";

    // merchant ID (a.k.a UID)
    private String merchantUserId = "";

    /**
     * Stored as a primitive long, but the accessors below use boxed Long. Reading autoboxes the
     * value, and an unset id reads as 0.
     */
    private long id;
    /**
     * Primitive numbers default to zero when the source omits them: status and useTime to 0,
     * beginTime and distance to 0.0.
     */
    private int status;
    private double beginTime;
    private int useTime;
    private double distance;

    //轨迹
    private String path;

    private String price;

    private String currency;

    private String priceDes;

    private String bikeNo;

    /**
     * Boxed so that an absent brand id is null rather than 0.
     */
    private Integer brandId;

    private String areaCode;

    //订单错误描述
    private String errorMsg = "";

    //骑行中描述
    private String ridingDes = "";

    /**
     * Boxed, so no rating reads as null. The tags field below instead defaults to the empty
     * string.
     */
    private Integer rating;
    private String ratingTags = "";
    /**
     * No initializer, so this stays null until setBrandName is called.
     */
    private String brandName;

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getRatingTags() {
        return ratingTags;
    }

    public void setRatingTags(String ratingTags) {
        this.ratingTags = ratingTags;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMerchantUserId() {
        return merchantUserId;
    }

    public void setMerchantUserId(String merchantUserId) {
        this.merchantUserId = merchantUserId;
    }

    /**
     * Autoboxes the primitive id into a Long, so the result is never null.
     */
    public Long getId() {
        return id;
    }

    /**
     * Unboxes the argument into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(double beginTime) {
        this.beginTime = beginTime;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPriceDes() {
        return priceDes;
    }

    public void setPriceDes(String priceDes) {
        this.priceDes = priceDes;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getRidingDes() {
        return ridingDes;
    }

    public void setRidingDes(String ridingDes) {
        this.ridingDes = ridingDes;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
}
