/*
 * Describes a call to the pay-bind information path under the configured HTTP base; it sends no
 * request values, names no reply bean and returns false from allowEmptyResponseData.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.Map;

public class GCBindGrabPayResultRequestModel extends GCBaseHttpRequestModel {

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKcore/pay/getUserPayBindInfo";
    }

    @Override
    protected boolean allowEmptyResponseData() {
        return false;
    }

    @Override
    public Map<String, Object> dataParams() {
        return null;
    }

}
