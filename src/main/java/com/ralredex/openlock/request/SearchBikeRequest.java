/*
 * Holds the position and duration for a bike search, assembled through a nested Builder. The
 * setters check only lower bounds, and build checks the duration again. If duration was never set,
 * build throws NullPointerException, because the null Integer is unboxed for the comparison.
 */
package com.ralredex.openlock.request;

/********
 * 搜索车辆请求参数
 */
public final class SearchBikeRequest {
    private double latitude;
    private double longitude;
    /**
     * A boxed duration. In a request made by build, it is non-null and at least 0.
     */
    private Integer duration;

    public Integer getDuration() {
        return duration;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The constructor is public and runs no checks, so constructing straight from a builder can
     * leave duration null.
     */
    public SearchBikeRequest(Builder builder) {
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.duration = builder.duration;
    }

    public static class Builder {
        private double latitude; //纬度
        private double longitude; //经度
        private Integer duration; //行车时长

        public Builder() {
        }

        Builder(SearchBikeRequest wholeRequest) {
            this.duration = wholeRequest.duration;
            this.latitude = wholeRequest.latitude;
            this.longitude = wholeRequest.longitude;
        }

        /**
         * 纬度
         *
         * @param latitude
         * @return
         */
        public Builder latitude(double latitude) {
            // A value below -90 throws NullPointerException. If this is never called,
            // latitude stays 0.0.
            if (latitude<-90) {
                throw new NullPointerException("latitude < -90");
            }
            // There is no upper bound, so 100.0 is stored as given. NaN also passes, because
            // comparing NaN is false.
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
            // A value below -180 throws NullPointerException. If this is never called,
            // longitude stays 0.0.
            if (longitude<-180) {
                throw new NullPointerException("longitude < -180");
            }
            // The check is one-sided, so 190.0 is stored unchanged.
            this.longitude = longitude;
            return this;
        }

        /**
         * 行车时长
         *
         * @param duration
         * @return
         */
        public Builder duration(Integer duration) {
            if (duration<0) {
                throw new NullPointerException("duration < 0");
            }
            this.duration = duration;
            return this;
        }

        /**
         * 创建请求实例
         * @return
         */
        public SearchBikeRequest build() {
            // new Builder().latitude(1).longitude(2).build() throws here while unboxing null,
            // before the comparison runs. Adding duration(5) lets it return a request.
            if (this.duration<0) {
                throw new NullPointerException("duration < 0");
            }
            return new SearchBikeRequest(this);
        }
    }
}
