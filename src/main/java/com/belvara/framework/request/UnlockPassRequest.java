/*
 * Requests unlock data from "v2/third-party/bike/unlockPass" with a JSON body of key source, bike
 * id, current time and merchant id, marked as needing a signature, and parses the answer into
 * LockCmdResult. buildParams keeps the last JSON it produced in requestBody.
 */
package com.belvara.framework.request;

import com.google.gson.Gson;
import com.belvara.framework.BelvaRaSDK;
import com.belvara.framework.network.JsonRequest;
import com.belvara.framework.model.bean.LockCmdResult;

import java.util.HashMap;
import java.util.Map;

public class UnlockPassRequest extends JsonRequest<LockCmdResult> {

    private String keySource, bikeId;
    private String requestBody;

    /**
     * Arguments come in keySource, bikeId order; swapping them would send each value under the
     * other key.
     */
    public UnlockPassRequest(String keySource, String bikeId) {
        this.bikeId = bikeId;
        this.keySource = keySource;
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
        map.put("keySource", keySource);
        map.put("bikeId", bikeId);
        map.put("dateTime", "" + System.currentTimeMillis());
        map.put("merchantId", BelvaRaSDK.getInstance().getMerchantId());
        requestBody = new Gson().toJson(map);
        return requestBody;
    }

    @Override
    public String getPath() {
        return "v2/third-party/bike/unlockPass";
    }

}
