/*
 * Describes one page of the grabPay payment detail list. The public constructor takes a cursor
 * time and fixes the page size at 20, and dataParams sends the cursor only when it is non-zero.
 * The reply maps to GCTransactionListBean, and unlike the deposit list this model keeps the base
 * class empty-reply setting.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.bean.GCTransactionListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：交易记录
 */
public class GCTransactionListRequestModel extends GCBaseHttpRequestModel {

    private double lastTime;
    private int pageSize;

    public GCTransactionListRequestModel(double lastTime) {
        // The two-argument constructor is private, so every instance built from outside uses a
        // page size of 20.
        this(lastTime, 20);
    }

    private GCTransactionListRequestModel(double lastTime, int pageSize) {
        this.lastTime = lastTime;
        this.pageSize = pageSize;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKPay/pay/grabPay/paymentDetailList";
    }

    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<>();
        // Zero means no cursor: lastTime 0 sends just pageSize=20, while lastTime 5678.0 sends
        // both keys.
        if(lastTime != 0) {
            params.put("lastTime", lastTime);
        }
        params.put("pageSize", pageSize);
        return params;
    }

    @Override
    protected Class<? extends GCBaseBean> associatedModel() {
        return GCTransactionListBean.class;
    }


}
