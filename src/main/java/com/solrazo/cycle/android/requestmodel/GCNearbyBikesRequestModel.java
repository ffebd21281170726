/*
 * Describes the nearby-bikes query. The constructor captures a point and a type and sets
 * TOKEN_TIMEOUT failure handling. dataParams sends those three values under fixed keys, and the
 * reply maps to GCNearbyListBean.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.bean.GCNearbyListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：获取附近的Bike列表
 */
public class GCNearbyBikesRequestModel extends GCBaseHttpRequestModel {

    private double longitude;
    private double latitude;
    private int type;

    /**
     * Longitude comes before latitude in the arguments; swapping them at the call site sends each
     * coordinate under the other key.
     */
    public GCNearbyBikesRequestModel(double longitude, double latitude, int type) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.type = type;
        defaultFailureProcess = ErrorHandleType.TOKEN_TIMEOUT;
    }

    @Override
    protected Class<? extends GCBaseBean> associatedModel() {
        return GCNearbyListBean.class;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKcore/bike/nearbyBikes";
    }

    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<>();
        // All three keys are always sent, including when a value is zero.
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("type", type);
        return params;
    }


}
