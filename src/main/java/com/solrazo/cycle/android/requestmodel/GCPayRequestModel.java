/*
 * Describes the grabPay recharge call. The constructor stores a scene and two optional ids and
 * sets ALL_EXCEPT_BUSINESS failure handling. dataParams sends the scene plus whichever ids are
 * non-empty.
 */
package com.solrazo.cycle.android.requestmodel;

import android.text.TextUtils;

import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：通过Grab进行支付
 */
public class GCPayRequestModel extends GCBaseHttpRequestModel {

    private Integer scene;
    private String orderId;
    private String membershipId;

    public GCPayRequestModel(Integer scene, String orderId, String membershipId) {
        this.scene = scene;
        this.orderId = orderId;
        this.membershipId = membershipId;
        defaultFailureProcess = ErrorHandleType.ALL_EXCEPT_BUSINESS;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKPay/pay/grabPay/recharge";
    }

    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("scene", scene);
        // TextUtils.isEmpty treats null and "" alike. For example, scene 1 with orderId "" and
        // membershipId "m1" sends only scene and membershipId, and scene is written even when it
        // is null.
        if(!TextUtils.isEmpty(orderId)) {
            params.put("orderId", orderId);
        }
        if(!TextUtils.isEmpty(membershipId)) {
            params.put("membershipId", membershipId);
        }
        return params;
    }

}
