/*
 * Describes a riding order detail lookup. orderId and scene are fixed at construction and
 * dataParams sends both. The reply maps to GCOrderBean, with allowEmptyResponseData returning
 * true.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：获取订单详情
 */
public class GCOrderDetailRequestModel extends GCBaseHttpRequestModel {

    private Long orderId;
    private int scene;


    public GCOrderDetailRequestModel(Long orderId, int scene) {
        this.orderId = orderId;
        this.scene = scene;
        // The failure handling is set to the literal 0 here and not to one of the ErrorHandleType
        // names used by other models.
        defaultFailureProcess = 0;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKridingorder/ridingOrder/getRidingOrderInfo";
    }

    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<>();
        // orderId is a boxed Long, so a null id is written as a null value under its key.
        params.put("orderId", orderId);
        params.put("scene", scene);
        return params;
    }

    @Override
    protected Class<? extends GCBaseBean> associatedModel() {
        return GCOrderBean.class;
    }

    @Override
    protected boolean allowEmptyResponseData() {
        return true;
    }

    /**
     * Values for the scene argument: NONE is 0, and each other constant is a distinct power of two
     * (1, 2, 4, 8).
     */
    public static class Scene {
        public static final int NONE = 0;
        public static final int UNLOCK = 1;
        public static final int USE_BIKE = 2;
        public static final int UN_PAY = 4;
        public static final int FINISH = 8;
    }
}
