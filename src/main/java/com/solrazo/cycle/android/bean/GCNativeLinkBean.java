/*
 * Holds two independent strings, adr and ios, each with its own getter and setter; both stay null
 * until set.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

public class GCNativeLinkBean extends GCBaseBean {

    private String adr;

    private String ios;

    public String getAdr() {
        return adr;
    }

    public void setAdr(String adr) {
        this.adr = adr;
    }

    public String getIos() {
        return ios;
    }

    public void setIos(String ios) {
        this.ios = ios;
    }
}
