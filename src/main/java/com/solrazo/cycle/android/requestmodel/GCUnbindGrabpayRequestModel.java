/*
 * Describes the unbind call on the MKPay path; it sends no request values and keeps the base class
 * reply and empty-reply settings.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.Map;

/**
 * 说明：grabPay解绑的接口
 */
public class GCUnbindGrabpayRequestModel extends GCBaseHttpRequestModel {

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKPay/pay/unbind/pax";
    }

    @Override
    public Map<String, Object> dataParams() {
        return null;
    }

}
