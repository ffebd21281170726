package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * The user's ride state from /MKcore/user/state: type 0 unlocking, 1 riding, 2 stopped, 3 none;
 * info is the order concerned, if any.
 */
public class GCUseStateBean extends GCBaseBean {

    private int type;
    private GCOrderBean info;

    public int getType() {
        return type;
    }

    public GCOrderBean getInfo() {
        return info;
    }
}
