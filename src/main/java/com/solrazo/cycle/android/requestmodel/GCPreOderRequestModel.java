/*
 * Describes the riding pre-order request. It sends the scanned url, the bike number and the brand
 * when each is present, plus the current map location when one is known. The reply maps to
 * GCPreOrderBean, and failure handling is set to ALL_EXCEPT_BUSINESS.
 */
package com.solrazo.cycle.android.requestmodel;

import android.text.TextUtils;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.unlock.bean.GCPreOrderBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：进入解锁扫码界面，先要获得订单，才能成功解锁，这个是前置的操作
 */
public class GCPreOderRequestModel extends GCBaseHttpRequestModel {

    private String url;
    private Integer brandId;
    private String bikeNo;

    public GCPreOderRequestModel(String url, Integer brandId, String bikeNo) {
        this.url = url;
        this.brandId = brandId;
        this.bikeNo = bikeNo;
        defaultFailureProcess = ErrorHandleType.ALL_EXCEPT_BUSINESS;
    }

    @Override
    protected Class<? extends GCBaseBean> associatedModel() {
        return GCPreOrderBean.class;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKridingorder/ridingOrder/preRidingOrder";
    }

    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(url)) {
            params.put("url", url);
        }
        if(!TextUtils.isEmpty(bikeNo)) {
            params.put("bikeNo", bikeNo);
        }
        // -1 marks no brand: brandId 3 is sent, while brandId -1 is left out.
        if(brandId != -1) {
            params.put("brandId", brandId);
        }
        // When no location is known, both coordinates are left out. getCurLocation is called again
        // for each coordinate, so longitude and latitude come from separate calls.
        if(GCBaseMapService.getMapService().getCurLocation() != null) {
            params.put("longitude", GCBaseMapService.getMapService().getCurLocation().getLongitude());
            params.put("latitude", GCBaseMapService.getMapService().getCurLocation().getLatitude());
        }
        return params;
    }

}
