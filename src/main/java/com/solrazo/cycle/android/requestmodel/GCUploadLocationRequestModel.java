package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the current location while riding. The reply carries no bean, so it arrives as a String
 * map.
 */
public class GCUploadLocationRequestModel extends GCBaseHttpRequestModel {

    private double longitude;
    private double latitude;

    public GCUploadLocationRequestModel(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        // Sent from a background service: no toasts, only the token check that logs out.
        defaultFailureProcess = ErrorHandleType.TOKEN_TIMEOUT;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKridingorder/ridingOrder/uploadLocation";
    }

    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        return params;
    }
}
