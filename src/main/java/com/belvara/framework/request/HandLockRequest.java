/*
 * Builds a request to "v2/third-party/bike/handLock", marked as needing a signature, whose JSON
 * body holds the bike id, the current time in milliseconds as a string and the SDK's merchant id;
 * the response parses into OnlyMessageBean.
 */
package com.belvara.framework.request;

import com.google.gson.Gson;
import com.belvara.framework.BelvaRaSDK;
import com.belvara.framework.network.JsonRequest;
import com.belvara.framework.model.bean.OnlyMessageBean;

import java.util.HashMap;
import java.util.Map;

public class HandLockRequest extends JsonRequest<OnlyMessageBean> {

    private String bikeId;

    public HandLockRequest(String bikeId) {
        this.bikeId = bikeId;
    }


    @Override
    public int getMethod() {
        return 11;
    }

    @Override
    protected boolean needsSignature() {
        return true;
    }


    @Override
    public String buildParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("bikeId", bikeId);
        // The time is read when buildParams runs, so each build gives a new value.
        map.put("dateTime", "" + System.currentTimeMillis());
        map.put("merchantId", BelvaRaSDK.getInstance().getMerchantId());
        return new Gson().toJson(map);
    }

    @Override
    public String getPath() {
        return "v2/third-party/bike/handLock";
    }
}
