/*
 * Carries a list of GCTransactionBean entries together with a numeric lastTime value, both exposed
 * through plain accessors on top of GCBaseBean.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.ArrayList;

/**
 * 列表bean
 */
public class GCTransactionListBean extends GCBaseBean {

    /**
     * No default list is assigned, so getTransactionList returns null until setTransactionList is
     * called.
     */
    private ArrayList<GCTransactionBean> transactionList;

    /**
     * Stored as a double that defaults to 0.0 when never set; the setter accepts any double
     * unchanged.
     */
    private double lastTime;

    public ArrayList<GCTransactionBean> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(ArrayList<GCTransactionBean> transactionList) {
        this.transactionList = transactionList;
    }

    public double getLastTime() {
        return lastTime;
    }

    public void setLastTime(double lastTime) {
        this.lastTime = lastTime;
    }
}
