/*
 * Describes the supported-brand lookup. The request carries no values, the reply maps to
 * GCCountryBrandListBean, and the constructor switches failure handling to TOKEN_TIMEOUT.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.bean.GCCountryBrandListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.Map;

public class GCMarketPlaceRequestModel extends GCBaseHttpRequestModel {


    public GCMarketPlaceRequestModel() {
        // The value is set in the constructor, so it is already in place on any instance that is
        // later sent.
        defaultFailureProcess = ErrorHandleType.TOKEN_TIMEOUT;
    }

    @Override
    protected Class<? extends GCBaseBean> associatedModel() {
        return GCCountryBrandListBean.class;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKcore/bike/getSupportBrand";
    }

    @Override
    public Map<String, Object> dataParams() {
        return null;
    }

}
