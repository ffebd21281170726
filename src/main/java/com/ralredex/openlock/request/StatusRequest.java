/*
 * Wraps one order number for a status query, built through a nested Builder that rejects null both
 * in the setter and in build.
 */
package com.ralredex.openlock.request;

/********
 * 订单状态查询
 */
public final class StatusRequest {
    private String outTradeNo;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public StatusRequest(Builder builder) {
        this.outTradeNo = builder.outTradeNo;
    }

    public static class Builder {
        private String outTradeNo;

        public Builder() {
        }

        /**
         * A package-private seeding constructor for copying an existing request within this
         * package.
         */
        Builder(StatusRequest wholeRequest) {
            this.outTradeNo = wholeRequest.outTradeNo;
        }

        /**
         * 外部订单号
         *
         * @param outTradeNo
         * @return
         */
        public Builder outTradeNo(String outTradeNo) {
            if (outTradeNo == null) {
                throw new NullPointerException("outTradeNo == null");
            }
            this.outTradeNo = outTradeNo;
            return this;
        }

        /**
         * 创建实例
         * @return
         */
        public StatusRequest build() {
            // Catches a builder on which outTradeNo was never called. The setter's own check runs
            // only when the setter is called.
            if (this.outTradeNo == null) {
                throw new NullPointerException("outTradeNo == null");
            }
            return new StatusRequest(this);
        }
    }
}
