/*
 * Describes the logout call under the configured HTTP base; it builds no request values and leaves
 * the reply mapping and empty-reply handling to the base class.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.Map;

/**
 * 说明：退出登录的接口
 */
public class GCLogoutRequestModel extends GCBaseHttpRequestModel {


    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKcore/user/logout";
    }

    @Override
    public Map<String, Object> dataParams() {
        return null;
    }

}
