package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * A membership plan of the payment options; duration is in days, primePrice the price before
 * the offer.
 */
public class GCNewMembershipBean extends GCBaseBean {

    private int id;
    private String title;
    private String des;
    private int duration;
    private String currency;
    private String price;
    private String primePrice;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public int getDuration() {
        return duration;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    public String getPrimePrice() {
        return primePrice;
    }
}
