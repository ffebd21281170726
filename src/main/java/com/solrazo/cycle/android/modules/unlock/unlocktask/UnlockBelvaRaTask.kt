/*
 * Adapts a second lock SDK to IUnlockTask. unlock and setLockObserver both store the caller's
 * listener in mCallBack and register the shared lockListener, together with mLocationAgent,
 * against a request. As a result, success, failure and lock events all reach whichever listener
 * was stored most recently. Every request converts the area code to an integer through
 * parseAreaCode. setLocked reports only the SDK's boolean result.
 */
package com.solrazo.cycle.android.modules.unlock.unlocktask

import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.cycle.android.libmap.GCBaseMapService
import com.solrazo.cycle.android.modules.unlock.GCUnlockManager
import com.solrazo.cycle.android.modules.unlock.bean.GCPreOrderBean
import com.solrazo.cycle.android.modules.unlock.listener.ILockedListener
import com.solrazo.cycle.android.modules.unlock.listener.IUnlockListener
import com.solrazo.cycle.android.modules.unlock.listener.IUnlockTask
import com.belvara.framework.BelvaRaSDK
import com.belvara.framework.api.Error
import com.belvara.framework.api.LocationAgent
import com.belvara.framework.api.LockListener
import com.belvara.framework.api.LockManuallyCallback
import com.belvara.framework.api.LockManuallyRequest
import com.belvara.framework.api.UnlockRequest

class UnlockBelvaRaTask : IUnlockTask {

    /**
     * Replaced by each unlock or setLockObserver call; the shared lockListener then reports to the
     * new listener.
     */
    private var mCallBack: IUnlockListener? = null
    /**
     * The SDK calls these getters itself, so coordinates are read when it asks rather than when
     * the request is built.
     */
    private val mLocationAgent: LocationAgent = object : LocationAgent {
        override fun latitude(): Double {
            // Without a map location, the coordinate is reported as 0.0 rather than failing.
            if (GCBaseMapService.getMapService().curLocation != null) {
                return GCBaseMapService.getMapService().curLocation.latitude
            }
            return 0.0
        }

        override fun longitude(): Double {
            if (GCBaseMapService.getMapService().curLocation != null) {
                return GCBaseMapService.getMapService().curLocation.longitude
            }
            return 0.0
        }
    }
    private val lockListener: LockListener = object : LockListener {
        override fun onUnlockSuccess() {
            mCallBack?.onUnlockSuccess()
        }

        override fun onUnlockFailed(error: Error) {
            // Unlike the other task, the SDK's own error code and message are passed through.
            mCallBack?.onUnlockFailed(error.errorCode, error.msg)
        }

        // Lock events from registrations made by both unlock and setLockObserver arrive here.
        override fun onLocked() {
            mCallBack?.onLocked()
        }
    }

    override fun unlock(preOrderBean: GCPreOrderBean?, callBack: IUnlockListener) {
        mCallBack = callBack
        // Missing pre-order fields become nulls, and the country code then falls back to 65
        // through parseAreaCode.
        val unlockRequest = UnlockRequest.Builder()
                .bikeId(preOrderBean?.bikeNo)
                .countryCode(parseAreaCode(preOrderBean?.areaCode))
                .merchantId(GCUnlockManager.MerchantId.MERCHANT_ID_O_BIKE)

                .merchantUserId(preOrderBean?.merchantUserId)
                .sign(preOrderBean?.sign)
                .nickname("")
                .phone("")
                .email("")
                .build()
        BelvaRaSDK.getInstance().unlock(unlockRequest, lockListener, mLocationAgent)
    }

    override fun setLockObserver(orderBean: GCOrderBean, callBack: IUnlockListener) {
        mCallBack = callBack
        // Same identifiers as unlock but without the contact fields; it re-registers lockListener
        // for an existing order.
        val request = UnlockRequest.Builder()
                .bikeId(orderBean.bikeNo)
                .countryCode(parseAreaCode(orderBean.areaCode))
                .merchantId(GCUnlockManager.MerchantId.MERCHANT_ID_O_BIKE)
                .merchantUserId(orderBean.merchantUserId)
                .sign(orderBean.sign)
                .build()
        BelvaRaSDK.getInstance().setLockObserver(request, lockListener, mLocationAgent)
    }

    // Falls back to 65 when the area code is missing or not a number
    private fun parseAreaCode(areaCode: String?): Int {
        // Integer.parseInt throws for null, blank or non-numeric text, so "6a" yields 65 while
        // "44" yields 44.
        try {
            return Integer.parseInt(areaCode)
        } catch (e: Exception) {
        }
        return 65
    }

    override fun setLocked(orderBean: GCOrderBean, listener: ILockedListener?) {
        // Unlike the other task, no user location or duration is attached; only identifiers and
        // the signature are sent.
        val request = LockManuallyRequest.Builder()
                .bikeId(orderBean.bikeNo)
                .countryCode(parseAreaCode(orderBean.areaCode))
                .merchantId(GCUnlockManager.MerchantId.MERCHANT_ID_O_BIKE)
                .merchantUserId(orderBean.merchantUserId)
                .sign(orderBean.sign)
                .build()

        BelvaRaSDK.getInstance().lockManually(request, object : LockManuallyCallback {
            override fun onResult(successful: Boolean) {
                // With a null listener, the lock result is discarded.
                listener?.onLockedListener(successful)
            }
        })
    }
}
