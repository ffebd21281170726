/*
 * Carries a list of GCOrderBean entries together with a numeric lastBeginTime value, both exposed
 * through plain accessors on top of GCBaseBean.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.ArrayList;

/**
 * 列表bean
 */
public class GCOrderListBean extends GCBaseBean {

    /**
     * No default list is assigned, so getOrderList returns null until setOrderList runs.
     */
    private ArrayList<GCOrderBean> orderList;
    /**
     * A double that defaults to 0.0 when never set.
     */
    private double lastBeginTime;

    public ArrayList<GCOrderBean> getOrderList() {
        return orderList;
    }

    public void setOrderList(ArrayList<GCOrderBean> orderList) {
        this.orderList = orderList;
    }

    public double getLastBeginTime() {
        return lastBeginTime;
    }

    public void setLastBeginTime(double lastBeginTime) {
        this.lastBeginTime = lastBeginTime;
    }
}
