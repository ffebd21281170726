/*
 * Describes the membership list call: it sends no request values, maps the reply to
 * GCMembershipListBean, and returns false from allowEmptyResponseData.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.bean.GCMembershipListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.Map;

public class GCMembershipListRequestModel extends GCBaseHttpRequestModel {

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKcore/member/getMemberships";
    }

    @Override
    protected Class<? extends GCBaseBean> associatedModel() {
        return GCMembershipListBean.class;
    }

    @Override
    protected boolean allowEmptyResponseData() {
        return false;
    }

    @Override
    public Map<String, Object> dataParams() {
        // Null is returned rather than an empty map, so no parameter map exists for this call.
        return null;
    }

}
