/*
 * Describes a bike feedback submission. The constructor stores five number and text fields plus a
 * list of image bytes. dataParams sends the five fields as named values, and fileParams returns
 * the images apart from them.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：反馈车辆
 */
public class GCFeedbackBikeRequestModel extends GCBaseHttpRequestModel {

    private int type;
    private int brandId;
    private String bikeNo;
    private String brokenParts;
    private String comment;
    /**
     * Each entry holds one image's raw bytes; the field keeps the same list reference that was
     * passed in.
     */
    private List<byte[]> images;

    public GCFeedbackBikeRequestModel(int type, int brandId, String bikeNo, String brokenParts, String comment, List<byte[]> images) {
        this.type = type;
        this.brandId = brandId;
        this.bikeNo = bikeNo;
        this.brokenParts = brokenParts;
        this.comment = comment;
        this.images = images;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKfeedback/feedback/feedback";
    }

    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<>();
        // Every key is written even when its value is null, and the images never go into this map.
        params.put("type", type);
        params.put("brandId", brandId);
        params.put("bikeNo", bikeNo);
        params.put("brokenParts", brokenParts);
        params.put("comment", comment);
        return params;
    }

    @Override
    public List<byte[]> fileParams() {
        return images;
    }
}
