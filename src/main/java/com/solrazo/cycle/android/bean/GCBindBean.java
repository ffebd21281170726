package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * The reply of /MKPay/pay/bind/pax: the deep link that opens the Grab app to link GrabPay.
 */
public class GCBindBean extends GCBaseBean {

    private GCNativeLinkBean nativeLink;

    public GCNativeLinkBean getNativeLink() {
        return nativeLink;
    }
}
