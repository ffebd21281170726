/*
 * Holds the merchant and user identifiers for an ongoing-order lookup, built through a nested
 * Builder whose setters reject null. build requires merchantUserId but not merchantId, so a built
 * request may carry a null merchantId.
 */
package com.ralredex.openlock.request;

/**
 * 获取正在行驶中的订单
 */
public final class OngoingRequest {
    private String merchantUserId;
    private String merchantId;

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantUserId() {
        return merchantUserId;
    }

    /**
     * The public constructor copies both fields without checks, so bypassing build can give a null
     * merchantUserId.
     */
    public OngoingRequest(Builder builder) {
        this.merchantUserId = builder.merchantUserId;
        this.merchantId = builder.merchantId;
    }

    public static class Builder {
        private String merchantUserId;
        private String merchantId;

        public Builder() {
        }

        /**
         * A package-private constructor that seeds a builder from an existing request, for making
         * changed copies within this package.
         */
        Builder(OngoingRequest wholeRequest) {
            this.merchantId = wholeRequest.merchantId;
            this.merchantUserId = wholeRequest.merchantUserId;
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
         * 创建实例
         * @return
         */
        public OngoingRequest build() {
            // Reached only if merchantUserId was never called, because that setter already refuses
            // null.
            if (this.merchantUserId == null) {
                throw new NullPointerException("merchantUserId == null");
            }
            return new OngoingRequest(this);
        }
    }
}
