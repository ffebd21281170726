/*
 * Contract for a lock vendor task: unlock from a pre-order, observe an existing order for lock
 * events, and lock it manually.
 */
package com.solrazo.cycle.android.modules.unlock.listener

import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.cycle.android.modules.unlock.bean.GCPreOrderBean

interface IUnlockTask {


    //开锁
    fun unlock(preOrderBean: GCPreOrderBean?, callBack: IUnlockListener)

    //设置回调监听里面就会处理回调事项
    fun setLockObserver(orderBean: GCOrderBean, callBack: IUnlockListener)

    //锁车
    fun setLocked(orderBean: GCOrderBean, listener: ILockedListener?)

}
