/*
 * Carries two lists, one of GCBikeBean and one of GCParkBean, each exposed through a getter and
 * setter.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.ArrayList;

/**
 * 列表bean
 */
public class GCNearbyListBean extends GCBaseBean {

    /**
     * Both lists start empty rather than null, so the getters never return null unless a setter
     * was handed null. The getters return the live lists, so adding to them changes this bean.
     */
    private ArrayList<GCBikeBean> bikes = new ArrayList<GCBikeBean>();
    private ArrayList<GCParkBean> parks = new ArrayList<GCParkBean>();

    public ArrayList<GCBikeBean> getBikes() {
        return bikes;
    }

    public void setBikes(ArrayList<GCBikeBean> bikes) {
        this.bikes = bikes;
    }

    public ArrayList<GCParkBean> getParks() {
        return parks;
    }

    public void setParks(ArrayList<GCParkBean> parks) {
        this.parks = parks;
    }

}
