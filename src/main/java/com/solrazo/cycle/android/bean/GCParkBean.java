package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * A parking area near the user, from /MKcore/bike/nearbyBikes; img is its map icon URL.
 */
public class GCParkBean extends GCBaseBean {

    private String id;
    private String img;
    private double longitude;
    private double latitude;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
