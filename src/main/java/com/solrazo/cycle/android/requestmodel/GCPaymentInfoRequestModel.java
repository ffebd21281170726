/*
 * Describes the payment information lookup. The constructor stores a scene and two optional ids,
 * and dataParams sends the scene and only the non-empty ids. The reply maps to GCPaymentInfoBean,
 * with allowEmptyResponseData returning false.
 */
package com.solrazo.cycle.android.requestmodel;

import android.text.TextUtils;

import com.solrazo.cycle.android.bean.GCPaymentInfoBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：获取支付信息
 */
public class GCPaymentInfoRequestModel extends GCBaseHttpRequestModel {

    private Integer scene;
    private String orderId;
    private String membershipId;

    /**
     * Unlike the recharge model, this constructor does not touch defaultFailureProcess, so the
     * base class value stays.
     */
    public GCPaymentInfoRequestModel(Integer scene, String orderId, String membershipId) {
        this.scene = scene;
        this.orderId = orderId;
        this.membershipId = membershipId;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKcore/pay/payInfo";
    }

    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<>();
        // scene is written even when it is null. For example, orderId "o7" with a null
        // membershipId gives the keys scene and orderId only.
        params.put("scene", scene);
        if(!TextUtils.isEmpty(orderId)) {
            params.put("orderId", orderId);
        }
        if(!TextUtils.isEmpty(membershipId)) {
            params.put("membershipId", membershipId);
        }
        return params;
    }

    @Override
    protected Class<? extends GCBaseBean> associatedModel() {
        return GCPaymentInfoBean.class;
    }

    @Override
    protected boolean allowEmptyResponseData() {
        return false;
    }

}
