package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * One line of a payment: name, price and the price before the offer. satisfied is 1 when the
 * user already meets it, 0 when it is still due.
 */
public class GCPayItemsBean extends GCBaseBean {

    private String name;
    private String currency;
    private String price;
    private String primePrice;
    private int satisfied;

    public String getName() {
        return name;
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

    public int getSatisfied() {
        return satisfied;
    }
}
