/*
 * Read-only holder for one wallet transaction as received, with a getter for each field.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * One wallet transaction; time is in milliseconds.
 */
public class GCTransactionBean extends GCBaseBean {

    private String name;
    private String currency;
    private String price;
    /**
     * Milliseconds as a double, exact for whole values up to 2^53.
     */
    private double time;

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    public double getTime() {
        return time;
    }
}
