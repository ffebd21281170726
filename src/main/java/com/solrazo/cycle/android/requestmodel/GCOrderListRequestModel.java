/*
 * Describes one page of the riding order list. The caller supplies the cursor time and the page
 * size, both go into every request, and the reply maps to GCOrderListBean with
 * allowEmptyResponseData returning true.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.bean.GCOrderListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：获取订单列表
 */
public class GCOrderListRequestModel extends GCBaseHttpRequestModel {

    private double lastBeginTime;
    private int pageSize;

    public GCOrderListRequestModel(double lastBeginTime, int pageSize) {
        this.lastBeginTime = lastBeginTime;
        this.pageSize = pageSize;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKridingorder/ridingOrder/getRidingOrderList";
    }

    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<>();
        // Unlike the deposit and transaction lists, a cursor of 0 is still sent: the arguments (0,
        // 10) produce lastBeginTime=0.0 and pageSize=10.
        params.put("lastBeginTime", lastBeginTime);
        params.put("pageSize", pageSize);
        return params;
    }


    @Override
    protected Class<? extends GCBaseBean> associatedModel() {
        return GCOrderListBean.class;
    }

    @Override
    protected boolean allowEmptyResponseData() {
        return true;
    }

}
