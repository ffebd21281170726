/*
 * Gathers payment display data: a balance with its currency, a pay type and status, description
 * strings, a list of GCPayItemsBean entries, and card number and icon strings. Every field is
 * stored and returned unchanged through its accessor. None of the fields has an initializer, so
 * each reads as null until its setter is called.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.List;

public class GCPaymentInfoBean extends GCBaseBean {

    /**
     * Kept as a String rather than a number, so the value is returned exactly as supplied, with no
     * parsing or rounding here.
     */
    private String balance;

    private String currency;

    private String grabPayType;

    private String payItemDes;

    private String grabPayNotBindDes;

    /**
     * Boxed Integer, so a missing status is null. Comparing it with == or unboxing it into an int
     * needs a null check first.
     */
    private Integer grabPayStatus;

    /**
     * Returned as the same list reference that was stored, so changes made through the getter's
     * result affect this bean.
     */
    private List<GCPayItemsBean> payItems;

    public String getGrabPayType() {
        return grabPayType;
    }

    public void setGrabPayType(String grabPayType) {
        this.grabPayType = grabPayType;
    }

    public Integer getGrabPayStatus() {
        return grabPayStatus;
    }

    public void setGrabPayStatus(Integer grabPayStatus) {
        this.grabPayStatus = grabPayStatus;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPayItemDes() {
        return payItemDes;
    }

    public void setPayItemDes(String payItemDes) {
        this.payItemDes = payItemDes;
    }

    public List<GCPayItemsBean> getPayItems() {
        return payItems;
    }

    public void setPayItems(List<GCPayItemsBean> payItems) {
        this.payItems = payItems;
    }

    public String getGrabPayNotBindDes() {
        return grabPayNotBindDes;
    }

    public void setGrabPayNotBindDes(String grabPayNotBindDes) {
        this.grabPayNotBindDes = grabPayNotBindDes;
    }

    /**
     * Declared after the methods, but still an ordinary instance field like the others, null until
     * setCreditCardNo runs.
     */
    private String creditCardNo;

    /**
     * Stored and returned as an unprocessed string, defaulting to null.
     */
    private String creditCardIcon;

    public String getCreditCardNo() {
        return creditCardNo;
    }

    public void setCreditCardNo(String creditCardNo) {
        this.creditCardNo = creditCardNo;
    }

    public String getCreditCardIcon() {
        return creditCardIcon;
    }

    public void setCreditCardIcon(String creditCardIcon) {
        this.creditCardIcon = creditCardIcon;
    }
}
