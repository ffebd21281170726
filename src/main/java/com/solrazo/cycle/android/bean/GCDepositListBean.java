/*
 * Carries a list of GCDepositBean entries together with a numeric lastTime value, both exposed
 * through plain accessors on top of GCBaseBean.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.ArrayList;

/**
 * 列表bean
 */
public class GCDepositListBean extends GCBaseBean {

    /**
     * No default list is assigned, so getTransactionList returns null until setTransactionList
     * runs.
     */
    private ArrayList<GCDepositBean> transactionList;

    /**
     * Stored as a double and defaults to 0.0 when never set.
     */
    private double lastTime;

    public ArrayList<GCDepositBean> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(ArrayList<GCDepositBean> transactionList) {
        this.transactionList = transactionList;
    }

    public double getLastTime() {
        return lastTime;
    }

    public void setLastTime(double lastTime) {
        this.lastTime = lastTime;
    }
}
