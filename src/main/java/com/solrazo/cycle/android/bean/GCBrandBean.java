package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * A bike brand of a country. state 1 is available, 0 is coming soon.
 */
public class GCBrandBean extends GCBaseBean {

    private int id;
    private int state;
    private String name;
    private String priceDes;

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getPriceDes() {
        return priceDes;
    }
}
