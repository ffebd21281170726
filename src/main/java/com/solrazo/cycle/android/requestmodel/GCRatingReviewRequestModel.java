/*
 * Describes the ride review submission. The order id, rating and tag text are fixed at
 * construction and all three are sent on every call. allowEmptyResponseData returns true, and no
 * reply bean is named.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：评打分和信息回馈
 */
public class GCRatingReviewRequestModel extends GCBaseHttpRequestModel {

    private Long orderId;
    private Integer rating;
    private String ratingTags;

    public GCRatingReviewRequestModel(Long orderId, Integer rating, String ratingTags) {
        this.orderId = orderId;
        this.rating = rating;
        this.ratingTags = ratingTags;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKridingorder/ridingOrder/ridingOrderReview";
    }

    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("rating", rating);
        // ratingTags is sent as a single string. All three fields are reference types, so any null
        // is written as a null value and is not dropped.
        params.put("ratingTags", ratingTags);
        return params;
    }

    @Override
    protected boolean allowEmptyResponseData() {
        return true;
    }

}
