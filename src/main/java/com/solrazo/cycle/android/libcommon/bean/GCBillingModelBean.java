package com.solrazo.cycle.android.libcommon.bean;

/**
 * A billing model from the general configs (module "a"): the price line shown for bikes whose
 * billingId matches id.
 */
public class GCBillingModelBean extends GCBaseBean {

    private String id;

    private String currency;

    private String priceDes;

    public GCBillingModelBean() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPriceDes() {
        return priceDes;
    }

    public void setPriceDes(String priceDes) {
        this.priceDes = priceDes;
    }
}
