/*
 * Describes the refund call on the MKPay grabPay path. It builds no request values and overrides
 * neither the reply bean nor the empty-reply setting, so the base class values apply.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.Map;

/**
 * 说明：带出押金
 */
public class GCDepositRefundRequestModel extends GCBaseHttpRequestModel {


    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKPay/pay/grabPay/refund";
    }

    @Override
    public Map<String, Object> dataParams() {
        return null;
    }

}
