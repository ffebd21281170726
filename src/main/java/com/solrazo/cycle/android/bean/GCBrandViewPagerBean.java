/*
 * Pairs two int identifiers, srcId and stringId. Both are set in the constructor and can be
 * changed later through setters. Unlike the other beans here, it does not extend GCBaseBean.
 */
package com.solrazo.cycle.android.bean;

public class GCBrandViewPagerBean {
    private int srcId;

    private int stringId;

    public GCBrandViewPagerBean(int srcId, int stringId) {
        this.srcId = srcId;
        this.stringId = stringId;
    }

    public int getSrcId() {
        return srcId;
    }

    public void setSrcId(int srcId) {
        this.srcId = srcId;
    }

    public int getStringId() {
        return stringId;
    }

    public void setStringId(int stringId) {
        this.stringId = stringId;
    }
}
