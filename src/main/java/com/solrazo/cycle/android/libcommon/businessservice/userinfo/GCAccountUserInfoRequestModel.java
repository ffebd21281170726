/*
 * Defines the call that fetches the current user by token. It sends no business parameters, parses
 * the response "data" into GCUserInfoBean, and gives default handling only to token-timeout
 * failures.
 */
package com.solrazo.cycle.android.libcommon.businessservice.userinfo;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.Map;

public class GCAccountUserInfoRequestModel extends GCBaseHttpRequestModel{

    public GCAccountUserInfoRequestModel() {
        // Replaces the ALL mask. For example, an offline start tests NETWORK_NOACESS (8) against
        // 32, gets 0 and shows no toast, but the listener is still notified.
        defaultFailureProcess = ErrorHandleType.TOKEN_TIMEOUT;
    }
    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL+"/MKcore/user/getUserByToken";
    }

    @Override
    protected Class<? extends GCBaseBean> associatedModel() {
        return GCUserInfoBean.class;
    }

    @Override
    public Map<String, Object> dataParams() {
        return null;
    }
}
