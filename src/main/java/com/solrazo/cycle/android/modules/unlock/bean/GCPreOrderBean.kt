/*
 * Holds one bike pre-order's identifiers and sign as a mutable data class extending GCBaseBean.
 */
package com.solrazo.cycle.android.modules.unlock.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

/**
 * Every property is a var, so equals and hashCode change when a field is reassigned.
 */
data class GCPreOrderBean(var brandId: Int,
                          var bikeNo: String,
                          var orderId: Long,var sign:String,var merchantUserId:String,var areaCode:String):GCBaseBean()
