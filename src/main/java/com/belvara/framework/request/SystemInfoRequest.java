/*
 * Sends device details to "v2/third-party/user/system", marked as needing a signature: the model,
 * "Android " plus the release, the fixed app version "2.5.5", the language code from AppUtil and
 * the merchant id. Unlike the bike requests, this body carries no dateTime.
 */
package com.belvara.framework.request;

import android.os.Build;

import com.google.gson.Gson;
import com.belvara.framework.BelvaRaSDK;
import com.belvara.framework.account.AppUtil;
import com.belvara.framework.network.JsonRequest;
import com.belvara.framework.model.bean.OnlyMessageBean;

import java.util.HashMap;
import java.util.Map;

public class SystemInfoRequest extends JsonRequest<OnlyMessageBean> {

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
        Map<String,Object>map=new HashMap<>();
        map.put("deviceName", Build.MODEL);
        // A release of "13" gives "Android 13".
        map.put("version", "Android " + Build.VERSION.RELEASE);
        map.put("appVersion", "2.5.5");
        map.put("language", AppUtil.getLanguageCode());
        map.put("merchantId", BelvaRaSDK.getInstance().getMerchantId());
        return new Gson().toJson(map);
    }

    @Override
    public String getPath() {
        return "v2/third-party/user/system";
    }
}
