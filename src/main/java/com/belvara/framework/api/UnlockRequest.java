package com.belvara.framework.api;

import android.text.TextUtils;

import com.belvara.framework.BelvaRaSDK;
import com.belvara.framework.model.bean.ThirdPartyLoginBean;

/**
 * unlock requestAction
 */

public class UnlockRequest {

    private String bikeId;
    private ThirdPartyLoginBean thirdPartyLoginParams;

    /**
     * Same shape as LockManuallyRequest. The login fields go into one ThirdPartyLoginBean in the
     * constructor's parameter order.
     */
    private UnlockRequest(Builder builder) {
        this.bikeId = builder.bikeId;
        this.thirdPartyLoginParams = new ThirdPartyLoginBean(
                builder.merchantId,
                builder.countryCode,
                builder.merchantUserId,
                builder.sign,
                builder.nickname,
                builder.email,
                builder.phone
        );
    }

    public String getBikeId() {
        return bikeId;
    }

    public ThirdPartyLoginBean getThirdPartyLoginParams() {
        return thirdPartyLoginParams;
    }

    /**
     * Validation happens in the setters, not in build(). A builder whose bikeId, merchantUserId or
     * sign was never set still builds, with those fields null and countryCode 0.
     */
    public final static class Builder {
        private int countryCode;
        private String phone;
        private String bikeId;
        private String merchantId;
        private String email;
        private String merchantUserId;
        private String sign;
        private String nickname;

        /**
         * the phone number
         *
         * @param phone phone number
         * @return the changed requestAction builder
         */
        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        /**
         * the country code
         *
         * @param countryCode country calling code
         * @return the changed requestAction builder
         */
        public Builder countryCode(int countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * the bike id
         *
         * @param bikeId bike id
         * @return the changed requestAction builder
         */
        public Builder bikeId(String bikeId) {
            // The raw value is parsed by the SDK before the empty check, so input that parses to
            // nothing is rejected as well as null or "".
            this.bikeId = BelvaRaSDK.getInstance().parseBikeId(bikeId);
            if (TextUtils.isEmpty(this.bikeId)) throw new IllegalArgumentException("bike id can not be null!");
            return this;
        }

        /**
         * the merchant id
         *
         * @param merchantId merchant id
         * @return the changed requestAction builder
         */
        public Builder merchantId(String merchantId) {
            this.merchantId = merchantId;
            return this;
        }

        /**
         * the user id at the merchant
         *
         * @param merchantUserId  user id
         * @return the changed requestAction builder
         */
        public Builder merchantUserId(String merchantUserId) {
            this.merchantUserId = merchantUserId;
            // The field is assigned before the check, so a rejected value stays in the builder if
            // the exception is caught.
            if (TextUtils.isEmpty(this.merchantUserId)) throw new IllegalArgumentException("merchant user id can not be null!");
            return this;
        }

        /**
         * encrypted merchant user id
         *
         * @param sign encrypted merchant user id
         * @return the changed requestAction builder
         */
        public Builder sign(String sign) {
            this.sign = sign;
            // An empty sign is rejected here, but a builder that never calls sign() keeps it null.
            if (TextUtils.isEmpty(this.sign)) throw new IllegalArgumentException("encrypted merchant user id can not be null!");
            return this;
        }

        /**
         * user nickname
         *
         * @param nickname nickname
         * @return the changed requestAction builder
         */
        public Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        /**
         * user email address
         *
         * @param email email
         * @return the changed requestAction builder
         */
        public Builder email(String email) {
            this.email = email;
            return this;
        }

        /**
         * build the final requestAction model
         *
         * @return the requestAction model
         */
        public UnlockRequest build() {
            return new UnlockRequest(this);
        }
    }
}
