/*
 * Reports a LockRecord to "v2/third-party/bike/hisLockMessage" as a request marked as needing a
 * signature, with the response parsed as OnlyMessageBean. buildParams reads whichever record is
 * held at call time, so setLockRecord changes what the next build sends, and it keeps the last
 * JSON in requestBody. The body matches LockRecordRequest field for field; only the path, base
 * class and response type differ.
 */
package com.belvara.framework.request;

import com.google.gson.Gson;
import com.belvara.framework.BelvaRaSDK;
import com.belvara.framework.account.AppUtil;
import com.belvara.framework.network.JsonRequest;
import com.belvara.framework.model.bean.LockRecord;
import com.belvara.framework.model.bean.OnlyMessageBean;
import com.galtavia.smartlocker.ble.protocol.ByteUtils;

import java.util.HashMap;
import java.util.Map;

public class LockHistoryRequest extends JsonRequest<OnlyMessageBean> {

    private LockRecord lockRecord;

    private String requestBody;

    public LockHistoryRequest(LockRecord lockRecord) {
        this.lockRecord = lockRecord;
    }

    public void setLockRecord(LockRecord lockRecord) {
        this.lockRecord = lockRecord;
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
        // The phone string goes through AppUtil.parseLongOrZero to become memberId.
        map.put("memberId", AppUtil.parseLongOrZero(this.lockRecord.getPhone()));
        // Appends three zeros as text: timestamp 1234 becomes "1234000", the same as multiplying
        // by 1000.
        map.put("timestamp", lockRecord.getTimestamp() + "000");
        map.put("bikeTradeNo", ByteUtils.decodeMixed(lockRecord.getBikeTradeNo()));
        map.put("transtype", lockRecord.getTransType());

        double latitude = BelvaRaSDK.getInstance().getLatitude();
        double longitude = BelvaRaSDK.getInstance().getLongitude();
        // Location is sent only when both coordinates are non-zero; if either is exactly 0, both
        // keys are left out.
        if (latitude != 0 && longitude != 0) {
            map.put("longi", longitude);
            map.put("lati", latitude);
        }

        map.put("mackey", lockRecord.getMacKey());
        map.put("index", lockRecord.getIndex());
        map.put("vol", lockRecord.getVol());
        map.put("dateTime", "" + System.currentTimeMillis());
        map.put("merchantId", BelvaRaSDK.getInstance().getMerchantId());

        requestBody = new Gson().toJson(map);

        return requestBody;
    }


    @Override
    public String getPath() {
        return "v2/third-party/bike/hisLockMessage";
    }

}
