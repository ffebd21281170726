/*
 * Describes the grabPay payment detail lookup. A scene and a payment id are fixed at construction
 * and both are sent on every call; allowEmptyResponseData returns false, and no reply bean is
 * named.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：获取订单支付结果（grabPay版）
 */
public class GCPayResultRequestModel extends GCBaseHttpRequestModel {

    private int scene;
    private String paymentId;

    public GCPayResultRequestModel(int scene, String paymentId) {
        this.scene = scene;
        this.paymentId = paymentId;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKPay/pay/grabPay/paymentDetail ";
    }

    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("scene", scene);
        // A null paymentId is still written, as a null value under its key.
        params.put("paymentId", paymentId);
        return params;
    }

    @Override
    protected boolean allowEmptyResponseData() {
        return false;
    }

}
