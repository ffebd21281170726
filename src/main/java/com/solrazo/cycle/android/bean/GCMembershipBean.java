/*
 * Holds one membership plan as received, with getters for its data and a getter and setter for the
 * screen's selection flag.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * A membership plan of /MKcore/member/getMemberships; duration is in days. selected is the
 * list's own choice state.
 */
public class GCMembershipBean extends GCBaseBean {

    private int id;
    private String currency;
    private String price;
    private int duration;
    private String des;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    public int getDuration() {
        return duration;
    }

    public String getDes() {
        return des;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The only setter, so selected is the one field that changes after the bean is filled.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
