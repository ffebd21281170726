/*
 * Receives unlock results and lock events; defaults let callers report a generic failure.
 */
package com.solrazo.cycle.android.modules.unlock.listener

import com.solrazo.cycle.android.bean.GCOrderBean

interface IUnlockListener {
    //开锁成功的时候回调
    fun onUnlockSuccess(order: GCOrderBean? = null)

    //开锁失败的时候回调
    fun onUnlockFailed(errorCode: Int = 17, errorMsg: String = "Unlock Failure")

    //锁车的时候调用
    fun onLocked()

}
