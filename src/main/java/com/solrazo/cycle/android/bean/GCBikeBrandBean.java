/*
 * Holds a bike number paired with a brand id, read and written through plain getters and setters
 * on top of GCBaseBean.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

public class GCBikeBrandBean extends GCBaseBean {
    private String bikeNo;

    /**
     * Boxed Integer rather than int, so an unset brand id reads back as null instead of zero.
     */
    private Integer brandId;

    public String getBikeNo() {
        return bikeNo;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }
}
