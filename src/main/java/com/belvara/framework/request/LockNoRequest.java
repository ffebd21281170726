/*
 * Asks "v2/third-party/bike/lockNo" for a bike's lock data, using a JSON body of the current time,
 * the bike id and the merchant id, marked as needing a signature, and parses the answer into
 * LockBean.
 */
package com.belvara.framework.request;

import com.google.gson.Gson;
import com.belvara.framework.BelvaRaSDK;
import com.belvara.framework.network.JsonRequest;
import com.belvara.framework.model.bean.LockBean;

import java.util.HashMap;

/**
 * 此类主要用户获取单车锁的编号
 */
public class LockNoRequest extends JsonRequest<LockBean> {

    private String bikeId;

    public LockNoRequest(String bikeId) {
        this.bikeId = bikeId;
    }

    /**
     * Replaces bikeId; the next buildParams call sends the new value.
     */
    public void parseResultCode(String bikeId) {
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
        HashMap<String, Object> map = new HashMap<>();
        map.put("dateTime", "" + System.currentTimeMillis());
        // bikeId is whatever the constructor or the last parseResultCode call set.
        map.put("bikeId", bikeId);
        map.put("merchantId", BelvaRaSDK.getInstance().getMerchantId());
        return new Gson().toJson(map);
    }

    @Override
    public String getPath() {
        return "v2/third-party/bike/lockNo";
    }
}
