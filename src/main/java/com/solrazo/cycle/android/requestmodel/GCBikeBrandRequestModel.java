/*
 * Describes the bike brand lookup call. The address is a fixed path under the configured HTTP
 * base, the only body value is the url given to the constructor, and the reply is mapped to
 * GCBikeBrandBean.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.bean.GCBikeBrandBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.HashMap;
import java.util.Map;

public class GCBikeBrandRequestModel extends GCBaseHttpRequestModel {

    private String url;

    public GCBikeBrandRequestModel(String url) {
        this.url = url;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/bike/getBikeBrand";
    }

    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<>();
        // The key is always written: a null url goes in as a null value and is not dropped.
        params.put("url", url);
        return params;
    }

    @Override
    protected Class<? extends GCBaseBean> associatedModel() {
        return GCBikeBrandBean.class;
    }

}
