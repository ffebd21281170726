package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * A bike near the user, from /MKcore/bike/nearbyBikes. billingId and viewId name a billing
 * model and a view model of the general configs.
 */
public class GCBikeBean extends GCBaseBean {

    private String no;
    private String billingId;
    private String viewId;
    private double longitude;
    private double latitude;
    private boolean broken;
    private String brandName;

    public String getNo() {
        return no;
    }

    public String getBillingId() {
        return billingId;
    }

    public String getViewId() {
        return viewId;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public boolean isBroken() {
        return broken;
    }

    public String getBrandName() {
        return brandName;
    }
}
