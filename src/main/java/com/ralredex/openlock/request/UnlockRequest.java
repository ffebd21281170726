/*
 * Gathers the parameters of an unlock call into an object built through the nested Builder: bike,
 * merchant and user identity, sign, country, position, a sync flag and contact details. Each
 * String setter refuses null, and the coordinate setters check only lower bounds. build requires
 * just the bike number and leaves every other unset field null, 0.0 or false. The public
 * constructor copies all eleven fields from the builder without checks.
 */
package com.ralredex.openlock.request;

/********
 * 订单信息接口
 */
public final class UnlockRequest {
    private String bikeId; //bikeNo
    private String merchantId; //商户号
    private String merchantUserId; //用户id
    private String sign;
    private String countryCode; //国家号
    private double latitude; //纬度
    private double longitude; //经度
    /**
     * Defaults to false when Builder.isSync is never called.
     */
    private boolean isSync; //是否同步
    private String nickname;
    private String phone;
    private String email;
    /**
     * isSync and getIsSync both return this same field, so either accessor works.
     */
    public boolean isSync() {
        return isSync;
    }

    /**
     * Copies each field from the builder with no checks. A built request does not change if the
     * builder is reused afterwards, and a builder passed here directly can leave bikeId null.
     */
    public UnlockRequest(Builder builder) {
        this.bikeId = builder.bikeId;
        this.merchantId = builder.merchantId;
        this.merchantUserId = builder.merchantUserId;
        this.sign = builder.sign;
        this.countryCode = builder.countryCode;
        this.nickname = builder.nickname;
        this.phone = builder.phone;
        this.email = builder.email;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.isSync = builder.isSync;
    }
    /**
     * The getters return stored values as they are, so nickname, phone and email are null unless
     * their setters ran.
     */
    public String getCountryCode() {
        return countryCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNickname() {
        return  nickname;
    }

    public String getPhone() {
        return  phone;
    }

    public String getEmail() {
        return  email;
    }

    public String getMerchantUserId() {
        return merchantUserId;
    }

    public String getSign() {
        return sign;
    }
    public boolean getIsSync() {
        return isSync;
    }

    public String getBikeId() {
        return bikeId;
    }
    public String getMerchantId() {
        return merchantId;
    }


    public static class Builder {
        private String bikeId; //bikeNo
        private String merchantId; //商户号
        private String merchantUserId; //用户id
        private String sign;
        private String countryCode; //国家号
        private double latitude; //纬度
        private double longitude; //经度
        private boolean isSync; //是否同步
        private String nickname;
        private String phone;
        private String email;

        public Builder() {
        }

        /**
         * A package-private constructor that seeds a builder with every field of an existing
         * request. Same-package code can use it to build a changed copy, for example one with a
         * new position.
         */
        Builder(UnlockRequest wholeRequest) {
            this.bikeId = wholeRequest.bikeId;
            this.merchantId = wholeRequest.merchantId;
            this.merchantUserId = wholeRequest.merchantUserId;
            this.sign = wholeRequest.sign;
            this.countryCode = wholeRequest.countryCode;
            this.latitude = wholeRequest.latitude;
            this.longitude = wholeRequest.longitude;
            this.isSync = wholeRequest.isSync;
            this.nickname = wholeRequest.nickname;
            this.phone = wholeRequest.phone;
            this.email = wholeRequest.email;
        }

        /**
         * 车辆编号
         *
         * @param bikeId
         * @return
         */
        public Builder bikeNo(String bikeId) {
            // Rejects null at once, so the check in build can fail only when this setter was
            // skipped.
            if (bikeId == null) {
                throw new NullPointerException("bikeId == null");
            }
            this.bikeId = bikeId;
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
         * The sign string is stored as given, and nothing here derives it from or checks it
         * against the other fields.
         */
        public Builder sign(String signStr) {
            if (signStr == null) {
                throw new NullPointerException("signStr == null");
            }
            this.sign = signStr;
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
         * 纬度
         *
         * @param latitude
         * @return
         */
        public Builder latitude(double latitude) {
            // A value below -90 throws NullPointerException. NaN passes because the
            // comparison is false. If this is never called, latitude stays 0.0.
            if (latitude<-90) {
                throw new NullPointerException("latitude < -90");
            }
            // No upper bound applies, so 120.0 is kept as given.
            this.latitude = latitude;
            return this;
        }

        /**
         * 经度
         *
         * @param longitude
         * @return
         */
        public Builder longitude(double longitude) {
            // A value below -180 throws NullPointerException.
            if (longitude<-180) {
                throw new NullPointerException("longitude < -180");
            }
            // Only the lower bound is enforced, so NaN and values above 180 are both stored
            // unchanged. If this setter is never called, the longitude stays 0.0.
            this.longitude = longitude;
            return this;
        }

        /**
         * The only setter with no check, since a primitive boolean cannot be null.
         */
        public Builder isSync(boolean isSync) {
            this.isSync = isSync;
            return this;
        }

        public Builder nickname(String nickname) {
            // The contact fields are optional for build, but once supplied they must be non-null.
            // Their content and format are not checked.
            if (nickname == null) {
                throw new NullPointerException("nickname == null");
            }
            this.nickname = nickname;
            return this;
        }

        public Builder phone(String phone) {
            if (phone == null) {
                throw new NullPointerException("phone == null");
            }
            this.phone = phone;
            return this;
        }

        public Builder email(String email) {
            if (email == null) {
                throw new NullPointerException("email == null");
            }
            this.email = email;
            return this;
        }

        /**
         * 实例化，创建订单实例
         *
         * @return
         */
        public UnlockRequest build() {
            // The bike number is the only required field. A builder given everything except bikeNo
            // throws here, while one given only bikeNo builds with every other field at its
            // default.
            if (this.bikeId == null) {
                throw new NullPointerException("bikeId == null");
            }
            return new UnlockRequest(this);
        }
    }
}
