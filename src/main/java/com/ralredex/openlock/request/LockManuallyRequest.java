/*
 * Carries the parameters of a manual-lock call, assembled through the nested Builder. Callers
 * chain Builder setters, each checking its own argument, then call build, which requires only a
 * bike number. Every other field may be left null, or 0.0 for the coordinates. The constructor
 * copies the builder's fields, and the request has no setters, so later builder changes do not
 * affect a built request.
 */
package com.ralredex.openlock.request;

/**
 * 锁车封装参数
 */
public final class LockManuallyRequest {
    private String bikeId;
    private String countryCode;
    private String merchantId;
    private String merchantUserId;
    private String sign;
    private double userLat;
    private double userLng;
    /**
     * A boxed duration that stays null if Builder.duration is never called, so getDuration can
     * return null.
     */
    private Integer duration;

    public Integer getDuration() {
        return duration;
    }

    public String getBikeId() {
        return bikeId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantUserId() {
        return merchantUserId;
    }

    public String getSign() {
        return sign;
    }

    public double getUserLat() {
        return userLat;
    }

    public double getUserLng() {
        return userLng;
    }

    /**
     * The constructor is public and runs no checks, so creating a request straight from a Builder
     * skips the bikeId check in build.
     */
    public LockManuallyRequest(Builder builder) {
        this.bikeId = builder.bikeId;
        this.countryCode = builder.countryCode;
        this.merchantId = builder.merchantId;
        this.merchantUserId = builder.merchantUserId;
        this.sign = builder.sign;
        this.userLat = builder.userLat;
        this.userLng = builder.userLng;
        this.duration = builder.duration;
    }

    public static class Builder {
        private String bikeId; //bikeNo
        private String countryCode; //国家号
        private String merchantId; //商户号
        private String merchantUserId; //用户id
        private String sign;
        private double userLat; //纬度
        private double userLng; //经度
        private Integer duration; //行车时长

        public Builder() {
        }

        /**
         * A package-private constructor that pre-fills a builder with every field of an existing
         * request. Same-package code can use it to make a changed copy.
         */
        Builder(LockManuallyRequest wholeRequest) {
            this.duration = wholeRequest.duration;
            this.bikeId = wholeRequest.bikeId;
            this.countryCode = wholeRequest.countryCode;
            this.merchantId = wholeRequest.merchantId;
            this.merchantUserId = wholeRequest.merchantUserId;
            this.sign = wholeRequest.sign;
            this.userLat = wholeRequest.userLat;
            this.userLng = wholeRequest.userLng;
        }

        /**
         * 纬度
         *
         * @param userLat
         * @return
         */
        public Builder userLat(double userLat) {
            // A value below -90 throws NullPointerException. NaN passes because the
            // comparison is false. If this is never called, latitude stays 0.0.
            if (userLat<-90) {
                throw new NullPointerException("userLat < -90");
            }
            // Only the lower bound is checked, so 95.0 is stored unchanged.
            this.userLat = userLat;
            return this;
        }

        /**
         * 经度
         *
         * @param userLng
         * @return
         */
        public Builder userLng(double userLng) {
            // A value below -180 throws NullPointerException. If this is never called,
            // longitude stays 0.0.
            if (userLng<-180) {
                throw new NullPointerException("userLng < -180");
            }
            // There is no upper bound either, so 200.0 is stored as given. NaN also passes,
            // because comparing NaN is always false.
            this.userLng = userLng;
            return this;
        }

        /**
         * 行车时长
         *
         * @param duration
         * @return
         */
        public Builder duration(Integer duration) {
            // Passing null unboxes for this comparison, so the JVM throws a NullPointerException
            // without this message. duration(-1) throws with the message "duration < 0", while
            // duration(0) is stored.
            if (duration<0) {
                throw new NullPointerException("duration < 0");
            }
            this.duration = duration;
            return this;
        }

        /**
         * 车辆编号
         *
         * @param bikeId
         * @return
         */
        public Builder bikeNo(String bikeId) {
            // Each String setter rejects null with a message that names the argument, but it
            // checks nothing about the content.
            if (bikeId == null) {
                throw new NullPointerException("bikeId == null");
            }
            this.bikeId = bikeId;
            return this;
        }

        /**
         * 国家号
         *
         * @param countryCode
         * @return
         */
        public Builder countryCode(String countryCode) {
            if (countryCode == null) {
                throw new NullPointerException("countryCode == null");
            }
            this.countryCode = countryCode;
            return this;
        }

        /**
         * 商户号
         *
         * @param merchantId
         * @return
         */
        public Builder merchantId(String merchantId) {
            if (merchantId == null) {
                throw new NullPointerException("merchantId == null");
            }
            this.merchantId = merchantId;
            return this;
        }

        /**
         * 用户id
         *
         * @param merchantUserId
         * @return
         */
        public Builder merchantUserId(String merchantUserId) {
            if (merchantUserId == null) {
                throw new NullPointerException("merchantUserId == null");
            }
            this.merchantUserId = merchantUserId;
            return this;
        }


        /**
         * The sign is stored exactly as given, and nothing here computes it or checks it against
         * the other fields.
         */
        public Builder sign(String signStr) {
            if (signStr == null) {
                throw new NullPointerException("signStr == null");
            }
            this.sign = signStr;
            return this;
        }

        public LockManuallyRequest build() {
            // Only bikeId is required here. Because the setter already refuses null, this check
            // catches a builder on which bikeNo was never called. The country, merchant fields,
            // sign and duration may still be null.
            if (this.bikeId == null) {
                throw new NullPointerException("outTradeNo == null");
            }
            return new LockManuallyRequest(this);
        }
    }
}
