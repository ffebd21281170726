/*
 * Bundles a deposit status and title, deposit and special-price descriptions, a list of
 * GCNewMembershipBean offers and a list of GCPayItemsBean entries into one GCBaseBean subclass.
 * Each member is a plain field with a getter and setter, and no value is checked or derived.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.List;

public class GCSubscriptionOrDepositInfoBean extends GCBaseBean {

    /**
     * Primitive int, so an unset status reads as 0 rather than null.
     */
    private int depositStatus;

    /**
     * The three description strings have no initializers and stay null until set.
     */
    private String depositTitle;

    private String depositDes;

    private String specialPriceDes;

    /**
     * Both lists default to null and are returned as the stored references, so callers should
     * null-check before iterating and should know that edits reach this bean.
     */
    private List<GCNewMembershipBean> memberships;

    private List<GCPayItemsBean> payItems;

    public String getSpecialPriceDes() {
        return specialPriceDes;
    }

    public void setSpecialPriceDes(String specialPriceDes) {
        this.specialPriceDes = specialPriceDes;
    }

    public List<GCNewMembershipBean> getMemberships() {
        return memberships;
    }

    public void setMemberships(List<GCNewMembershipBean> memberships) {
        this.memberships = memberships;
    }

    public String getDepositDes() {
        return depositDes;
    }

    public void setDepositDes(String depositDes) {
        this.depositDes = depositDes;
    }

    public List<GCPayItemsBean> getPayItems() {
        return payItems;
    }

    public void setPayItems(List<GCPayItemsBean> payItems) {
        this.payItems = payItems;
    }

    public int getDepositStatus() {
        return depositStatus;
    }

    public void setDepositStatus(int depositStatus) {
        this.depositStatus = depositStatus;
    }

    public String getDepositTitle() {
        return depositTitle;
    }

    public void setDepositTitle(String depositTitle) {
        this.depositTitle = depositTitle;
    }
}
