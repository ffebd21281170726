package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.List;

/**
 * The brands of one country, keyed by the country code abbr (e.g. "SG").
 */
public class GCCountryBrandBean extends GCBaseBean {

    private String abbr;
    private List<GCBrandBean> brands;

    public String getAbbr() {
        return abbr;
    }

    public List<GCBrandBean> getBrands() {
        return brands;
    }
}
