/*
 * Wraps a list of GCCountryBrandBean entries named countries. The getter hands back the stored
 * list reference itself, and the field is null until setCountries is called.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.List;

public class GCCountryBrandListBean extends GCBaseBean {

    private List<GCCountryBrandBean> countries;

    public List<GCCountryBrandBean> getCountries() {
        return countries;
    }

    public void setCountries(List<GCCountryBrandBean> countries) {
        this.countries = countries;
    }
}
