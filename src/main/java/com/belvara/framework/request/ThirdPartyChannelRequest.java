/*
 * Sends the given ThirdPartyLoginBean, serialized whole by Gson, to "v2/third-party/user/channel"
 * as a request marked as needing a signature, and parses the response into TokenMemberIdBean.
 */
package com.belvara.framework.request;

import com.google.gson.Gson;
import com.belvara.framework.network.JsonRequest;
import com.belvara.framework.model.bean.ThirdPartyLoginBean;
import com.belvara.framework.model.bean.TokenMemberIdBean;

public class ThirdPartyChannelRequest extends JsonRequest<TokenMemberIdBean> {

    private ThirdPartyLoginBean loginBean;

    public ThirdPartyChannelRequest(ThirdPartyLoginBean loginBean) {
        this.loginBean = loginBean;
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
        // The bean's fields form the body as they stand at build time; no dateTime or merchantId
        // is added here.
        return new Gson().toJson(loginBean);
    }

    @Override
    public String getPath() {
        return "v2/third-party/user/channel";
    }
}
