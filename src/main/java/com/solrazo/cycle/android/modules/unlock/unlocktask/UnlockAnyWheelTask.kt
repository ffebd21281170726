/*
 * Adapts one lock SDK to IUnlockTask. unlock stores the caller's listener in mCallBack and sends a
 * request built from the pre-order. The SDK answers through unlockRequestCallback, which forwards
 * success and failure to whichever listener was stored last. setLocked first copies the current
 * map location into latitude and longitude, then builds the manual-lock request and passes the
 * boolean result straight to the given lock listener.
 */
package com.solrazo.cycle.android.modules.unlock.unlocktask

import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.cycle.android.libcommon.utils.LogUtil
import com.solrazo.cycle.android.libmap.GCBaseMapService
import com.solrazo.cycle.android.modules.unlock.GCUnlockManager
import com.solrazo.cycle.android.modules.unlock.bean.GCPreOrderBean
import com.solrazo.cycle.android.modules.unlock.listener.ILockedListener
import com.solrazo.cycle.android.modules.unlock.listener.IUnlockListener
import com.solrazo.cycle.android.modules.unlock.listener.IUnlockTask
import com.ralredex.openlock.admin.AnyBikeSDK
import com.ralredex.openlock.callback.GrabError
import com.ralredex.openlock.callback.LockListener
import com.ralredex.openlock.callback.LockManuallyCallback
import com.ralredex.openlock.http.resp.GrabOrder
import com.ralredex.openlock.request.LockManuallyRequest
import com.ralredex.openlock.request.UnlockRequest

class UnlockAnyWheelTask : IUnlockTask {


    /**
     * Set by unlock and null until then, so callbacks arriving earlier are dropped; a later unlock
     * call replaces it and redirects results of any pending request.
     */
    private var mCallBack: IUnlockListener? = null
    /**
     * Kept between setLocked calls: stays 0.0 until a location exists, and keeps the previous
     * value when a later call finds none.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private var unlockRequestCallback: LockListener = object : LockListener {
        override fun onUnlockSuccess(ordNo: String) {
            // The order number from the SDK is not passed on, so the listener gets the default
            // null order.
            mCallBack?.onUnlockSuccess()
        }

        override fun onUnlockFailed(error: GrabError) {
            // The failure detail is only logged; the listener receives the interface's default
            // error code and message.
            LogUtil.e("UnlockAnyWheelTask", "" + error)
            mCallBack?.onUnlockFailed()
        }

        override fun onLocked(ordResult: GrabOrder) {

        }
    }

    override fun unlock(preOrderBean: GCPreOrderBean?, callBack: IUnlockListener) {
        this.mCallBack = callBack

        // A null pre-order passes null for each field instead of skipping the request.
        val unlockRequest = UnlockRequest.Builder()
                .bikeNo(preOrderBean?.bikeNo)
                .countryCode(preOrderBean?.areaCode)
                .merchantId(GCUnlockManager.MerchantId.MERCHANT_ID_ANY_WHEEL)
                .merchantUserId(preOrderBean?.merchantUserId)
                .sign(preOrderBean?.sign)
                .build()
        AnyBikeSDK.getInstance().unlock(unlockRequest, unlockRequestCallback)
    }

    override fun setLockObserver(orderBean: GCOrderBean, callBack: IUnlockListener) {

        TODO("not implemented")
    }

    override fun setLocked(orderBean: GCOrderBean, listener: ILockedListener?) {
        if(GCBaseMapService.getMapService().curLocation!=null){
            longitude = GCBaseMapService.getMapService().curLocation.longitude
        }
        if(GCBaseMapService.getMapService().curLocation!=null){
            latitude = GCBaseMapService.getMapService().curLocation.latitude
        }

        val request = LockManuallyRequest.Builder()
                .bikeNo(orderBean.bikeNo)
                .countryCode(orderBean.areaCode)
                .merchantId(GCUnlockManager.MerchantId.MERCHANT_ID_ANY_WHEEL)
                .merchantUserId(orderBean.merchantUserId)
                .sign(orderBean.sign)
                .userLat(latitude)
                .userLng(longitude)
                .duration(30)
                .build()

        // The result is forwarded unchanged; with a null listener the outcome is discarded.
        AnyBikeSDK.getInstance().lockManually(request, object : LockManuallyCallback {
            override fun onResult(successful: Boolean) {
                //锁车
                listener?.onLockedListener(successful)
            }
        })
    }
}
