package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * One deposit payment or refund; time is in milliseconds.
 */
public class GCDepositBean extends GCBaseBean {

    private String name;
    private String currency;
    private String price;
    private double time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }
}
