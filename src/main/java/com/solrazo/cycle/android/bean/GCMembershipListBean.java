/*
 * Groups a deposit status code, a list of GCMembershipBean entries and two description strings
 * into one GCBaseBean subclass. Each value is stored and returned as given, with no checks or
 * conversion.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.List;

public class GCMembershipListBean extends GCBaseBean {

    /**
     * Primitive int, so an unset status reads as 0 and cannot be null.
     */
    private int depositStatus;
    /**
     * Has no initializer, so it stays null until setMemberships is called; callers should check
     * before iterating.
     */
    private List<GCMembershipBean> memberships;
    /**
     * Both description strings default to null, not the empty string.
     */
    private String membershipDes;
    private String depositDes;

    public int getDepositStatus() {
        return depositStatus;
    }

    public void setDepositStatus(int depositStatus) {
        this.depositStatus = depositStatus;
    }

    public List<GCMembershipBean> getMemberships() {
        return memberships;
    }

    public void setMemberships(List<GCMembershipBean> memberships) {
        this.memberships = memberships;
    }

    public String getMembershipDes() {
        return membershipDes;
    }

    public void setMembershipDes(String membershipDes) {
        this.membershipDes = membershipDes;
    }

    public String getDepositDes() {
        return depositDes;
    }

    public void setDepositDes(String depositDes) {
        this.depositDes = depositDes;
    }
}
