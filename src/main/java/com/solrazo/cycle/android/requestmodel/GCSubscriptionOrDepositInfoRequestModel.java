/*
 * Describes the payment-option lookup: it sends no request values, maps the reply to
 * GCSubscriptionOrDepositInfoBean, and returns false from allowEmptyResponseData.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.bean.GCSubscriptionOrDepositInfoBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.Map;

/**
 * 说明：选择订阅或者缴纳押金信息
 */
public class GCSubscriptionOrDepositInfoRequestModel extends GCBaseHttpRequestModel {

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKcore/pay/getPaymentOptionInfo";
    }

    @Override
    protected Class<? extends GCBaseBean> associatedModel() {
        return GCSubscriptionOrDepositInfoBean.class;
    }

    @Override
    protected boolean allowEmptyResponseData() {
        return false;
    }

    @Override
    public Map<String, Object> dataParams() {
        // No parameter map is built; null is returned in its place.
        return null;
    }
}
