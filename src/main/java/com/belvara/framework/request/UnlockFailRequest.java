/*
 * Reports a failed unlock to "v2/third-party/bike/unlock-fail" through RetryJsonRequest, marked as
 * needing a signature. The JSON carries the action code, bike id, lock number, remark, current
 * time, device model and merchant id. The constructor fixes the four caller values, and only
 * dateTime changes from one build to the next.
 */
package com.belvara.framework.request;

import android.os.Build;

import com.google.gson.Gson;
import com.belvara.framework.BelvaRaSDK;
import com.belvara.framework.network.RetryJsonRequest;
import com.belvara.framework.model.bean.OnlyMessageBean;

import java.util.HashMap;
import java.util.Map;

public class UnlockFailRequest extends RetryJsonRequest<OnlyMessageBean> {

    /**
     * These fields are package-private, so other classes in this package can change them before a
     * build.
     */
    int action;
    String bikeId, remark;
    String lockNo;//车锁编号

    public UnlockFailRequest(int action, String bikeId, String lockNo, String remark) {
        this.action = action;
        this.bikeId = bikeId;
        this.remark = remark;
        this.lockNo = lockNo;
    }

    @Override
    protected int getMethod() {
        return 11;
    }

    @Override
    protected boolean needsSignature() {
        return true;
    }

    @Override
    public String buildParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("bikeId", bikeId);
        map.put("remark", remark);
        map.put("lockNo", lockNo);
        // dateTime is read at each build rather than at construction.
        map.put("dateTime", "" + System.currentTimeMillis());
        map.put("deviceName", Build.MODEL);
        map.put("merchantId", BelvaRaSDK.getInstance().getMerchantId());
        return new Gson().toJson(map);
    }

    @Override
    public String getPath() {
        return "v2/third-party/bike/unlock-fail";
    }

    @Override
    public String getRetryTag() {
        return "";
    }
}
