/*
 * Describes the bind call on the MKPay path: no request values are built, the reply is mapped to
 * GCBindBean, and allowEmptyResponseData returns false for it.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.bean.GCBindBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.Map;

/**
 * 说明：grabPay绑定的接口
 */
public class GCBindGrabpayRequestModel extends GCBaseHttpRequestModel {

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKPay/pay/bind/pax";
    }

    @Override
    protected Class<? extends GCBaseBean> associatedModel() {
        return GCBindBean.class;
    }

    @Override
    protected boolean allowEmptyResponseData() {
        return false;
    }

    @Override
    public Map<String, Object> dataParams() {
        // No parameter map is built for this call; null is returned in place of one.
        return null;
    }


}
