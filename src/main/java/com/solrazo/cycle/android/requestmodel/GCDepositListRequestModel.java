/*
 * Describes one page of the deposit payment list. The public constructor takes the cursor time and
 * the private one fixes the page size. dataParams turns both into request values, and the reply
 * maps to GCDepositListBean with allowEmptyResponseData returning true.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.bean.GCDepositListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.HashMap;
import java.util.Map;

public class GCDepositListRequestModel extends GCBaseHttpRequestModel {

    private double lastTime;
    private int pageSize;

    /**
     * The page size is always 20: the two-argument constructor is private, so callers cannot
     * choose another size.
     */
    public GCDepositListRequestModel(double lastTime) {
        this(lastTime, 20);
    }

    private GCDepositListRequestModel(double lastTime, int pageSize) {
        this.lastTime = lastTime;
        this.pageSize = pageSize;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKPay/pay/grabPay/depositPaymentDetailList";
    }

    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<>();
        // A lastTime of 0 leaves the key out, so new GCDepositListRequestModel(0) sends only
        // pageSize=20, while lastTime 1234.0 sends both keys.
        if(lastTime != 0) {
            params.put("lastTime", lastTime);
        }
        params.put("pageSize", pageSize);
        return params;
    }

    @Override
    protected Class<? extends GCBaseBean> associatedModel() {
        return GCDepositListBean.class;
    }

    @Override
    protected boolean allowEmptyResponseData() {
        return true;
    }



}
