/*
 * Coordinates unlocking and locking of bikes from two brand SDKs. Each call picks a task class by
 * `brandId` and builds a new task through `GCUnlockFactory`. That task's result comes back through
 * the inner listeners. An SDK unlock result only starts a repeating timer that polls the
 * order-detail endpoint, and the server status it returns decides whether the UI listener hears
 * success or failure, or a local broadcast is sent instead. `mPreOrderBean` and the UI listeners
 * are replaced on every call, so only the latest caller is notified. A separate light-sensor hook
 * tells a listener once when ambient light drops below a threshold.
 */
package com.solrazo.cycle.android.modules.unlock

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.support.v4.content.LocalBroadcastManager

import com.solrazo.cycle.android.GCApplication
import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.businessservice.generalconfigs.GCGeneralConfigsManager
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener
import com.solrazo.cycle.android.libcommon.utils.LogUtil
import com.solrazo.cycle.android.modules.main.GCUseStateManager
import com.solrazo.cycle.android.modules.unlock.bean.GCPreOrderBean
import com.solrazo.cycle.android.modules.unlock.listener.ILockedListener
import com.solrazo.cycle.android.modules.unlock.listener.IUnlockListener
import com.solrazo.cycle.android.modules.unlock.unlocktask.UnlockAnyWheelTask
import com.solrazo.cycle.android.modules.unlock.unlocktask.UnlockBelvaRaTask
import com.solrazo.cycle.android.requestmodel.GCOrderDetailRequestModel
import com.belvara.framework.BelvaRaSDK
import com.ralredex.openlock.admin.AnyBikeSDK

import java.util.Timer
import java.util.TimerTask

/**
 * Process-wide singleton reached through `getInstance()`. The holder object defers construction
 * until first access.
 */
class GCUnlockManager private constructor() {

    /**
     * Last pre-order passed to `unlock`. `UnlockListener` reads its `orderId` when polling starts,
     * so a later `unlock` call changes which order gets polled.
     */
    private var mPreOrderBean: GCPreOrderBean? = null
    private var mUnlockUIUpdateListener: IUnlockListener? = null
    /**
     * At most one polling timer exists. `countDownRefreshOrderDetail` replaces it and `endTimer`
     * clears it.
     */
    private var mTimer: Timer? = null
    private var mLockedUIUpdateListener: ILockedListener? = null

    init {
        // Runs once, on the first `getInstance()` call. The SDK timeout is taken from general
        // config at that moment.
        BelvaRaSDK.getInstance().setUnlockTimeout(GCGeneralConfigsManager.getInstance().unlockTimeout)
        if (GCNetworkConfig.DEBUG) {
            BelvaRaSDK.getInstance().setTestEnvironment("test")
            AnyBikeSDK.getInstance().setTestEnvironment("dev")
        } else {
            AnyBikeSDK.getInstance().setTestEnvironment("product")
        }
    }

    fun unlock(preOrderBean: GCPreOrderBean?, updateUIListener: IUnlockListener) {
        mUnlockUIUpdateListener = updateUIListener
        mPreOrderBean = preOrderBean
        if (mPreOrderBean == null) {
            mUnlockUIUpdateListener?.onUnlockFailed()
            return
        }
        // A brand id other than `ANY_WHEEL` or `O_BIKE` (for example `UNKNOWN`, -1) matches no
        // branch, so no task runs and the UI listener gets no callback.
        when (mPreOrderBean?.brandId) {
            BikeBrand.ANY_WHEEL -> GCUnlockFactory
                    .newInstance(UnlockAnyWheelTask::class.java)
                    .unlock(mPreOrderBean, UnlockListener())
            BikeBrand.O_BIKE -> GCUnlockFactory
                    .newInstance(UnlockBelvaRaTask::class.java)
                    .unlock(mPreOrderBean, UnlockListener())
        }
    }

    /**
     * Only `O_BIKE` orders get an observer. The `UnlockListener` passed in means a lock event
     * raises the use-state refresh level. This call leaves `mPreOrderBean` unchanged.
     */
    fun setLockObserver(orderBean: GCOrderBean?) {
        if (orderBean == null) {
            return
        }
        when (orderBean.brandId) {
            BikeBrand.O_BIKE -> GCUnlockFactory
                    .newInstance(UnlockBelvaRaTask::class.java).setLockObserver(orderBean, UnlockListener())
        }
    }

    /**
     * A null order reports `false` at once. An unmatched brand id produces no callback.
     */
    fun forcedLocking(orderBean: GCOrderBean?, listener: ILockedListener) {
        mLockedUIUpdateListener = listener
        if (orderBean == null) {
            mLockedUIUpdateListener?.onLockedListener(false)
            return
        }
        when (orderBean.brandId) {
            BikeBrand.ANY_WHEEL -> GCUnlockFactory
                    .newInstance(UnlockAnyWheelTask::class.java)
                    .setLocked(orderBean, LockedListener())
            BikeBrand.O_BIKE -> GCUnlockFactory
                    .newInstance(UnlockBelvaRaTask::class.java)
                    .setLocked(orderBean, LockedListener())
        }
    }

    /**
     * Synchronized so that concurrent SDK callbacks start only one timer. `endTimer` runs first,
     * so a new call always replaces a running poll instead of adding a second one. The first run
     * comes after one interval, and later runs repeat at that interval. For example, an interval
     * of 3000 ms polls at 3 s, 6 s, 9 s and so on.
     */
    @Synchronized private fun countDownRefreshOrderDetail(orderId: Long?, scene: Int) {
        endTimer()

        if (mTimer == null) {
            mTimer = Timer()
            mTimer?.schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the `Timer`'s own background thread, not the caller's.
                    refreshOrderDetail(orderId, scene)
                }
            }, GCGeneralConfigsManager.getInstance().refreshLockStatusInterval.toLong()
                    , GCGeneralConfigsManager.getInstance().refreshLockStatusInterval.toLong())
        }
    }

    /**
     * Sends one order-detail request per timer tick. `scene` is passed through unchanged: 1 after
     * an SDK success and 0 after an SDK failure.
     */
    private fun refreshOrderDetail(orderId: Long?, scene: Int) {
        val request = GCOrderDetailRequestModel(orderId, scene)
        request.setRequestListener(object : GCHttpRequestListener() {
            override fun onSuccess(bean: GCBaseBean) {
                super.onSuccess(bean)
                // Assumes the response bean is a `GCOrderBean`. Any other type throws a
                // ClassCastException here.
                val orderBean = bean as GCOrderBean

                // Each handled status stops polling. Any other status, such as 0, leaves the timer
                // running, so the order is polled again on the next tick.
                when (orderBean.status) {
                    1 -> {
                        endTimer()

                        mUnlockUIUpdateListener?.onUnlockSuccess(orderBean)

                        // Stores the confirmed order so the use-state manager reflects the ride
                        // that is now in progress.
                        GCUseStateManager.getInstance().setStatusAndBean(orderBean.status, bean)
                    }

                    2, 3 -> {
                        endTimer()

                        // Statuses 2 and 3 do not reach the UI listener. Receivers registered with
                        // `LocalBroadcastManager` for this action get the order under
                        // `EXTRA_ORDER_DETAIL`.
                        val intent = Intent(BROADCAST_order_detail)
                        intent.putExtra(EXTRA_ORDER_DETAIL, orderBean)
                        LocalBroadcastManager.getInstance(GCApplication.getInstance()).sendBroadcast(intent)
                    }

                    4 -> {
                        endTimer()

                        // Server-side failure is reported with error code 0 and the server's
                        // message.
                        mUnlockUIUpdateListener?.onUnlockFailed(0, orderBean.errorMsg)
                    }
                }
            }

            override fun onFailure(errorCode: Int, errorMsg: String) {
                super.onFailure(errorCode, errorMsg)
                // A network failure is only logged. The timer keeps running, so the next tick
                // retries.
                LogUtil.e(TAG, "errorCode $errorCode errorMsg $errorMsg")
            }
        })
        GCBaseHttpRequest.startWithModel(request)
    }

    private fun endTimer() {
        if (mTimer != null) {
            mTimer?.cancel()
            // Nulling the field after `cancel()` lets the next `countDownRefreshOrderDetail`
            // create a fresh timer, since a cancelled `Timer` cannot schedule again.
            mTimer = null
        }
    }

    /**
     * The listener is replaced even when already registered. The `isRegister` guard prevents
     * registering the sensor twice. On a device without a light sensor, the flag is still set but
     * no callback ever fires.
     */
    fun registerLightSensorListener(listener: OpenFlashListener) {
        this.listener = listener
        if (isRegister) {
            return
        }
        isRegister = true
        val context = GCApplication.getInstance()
        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_LIGHT)
        if (sensor != null) {
            mLightSensorListener = LightSensorListener()
            mSensorManager?.registerListener(mLightSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    /**
     * Returns early when registration never happened.
     */
    fun unRegisterLightSensorListener() {
        if (!isRegister || mSensorManager == null) {
            return
        }
        isRegister = false
        mSensorManager?.unregisterListener(mLightSensorListener)
        if (listener != null) {
            listener = null
        }
    }

    /**
     * Reset only by `unRegisterLightSensorListener`, not when the sensor listener unregisters
     * itself after firing.
     */
    private var isRegister: Boolean = false
    private var mSensorManager: SensorManager? = null
    private var mLightSensorListener: LightSensorListener? = null
    private var listener: OpenFlashListener? = null

    interface OpenFlashListener {
        fun onOpenFlashListener()
    }

    private inner class LightSensorListener : SensorEventListener {
        /**
         * Compared with `values[0]`, which for `TYPE_LIGHT` is ambient illuminance in lux. A
         * reading of 15 triggers the callback, while 20 does not.
         */
        private val criticalValue = 20f

        override fun onSensorChanged(event: SensorEvent) {
            val sensor = event.sensor
            if (sensor.type == Sensor.TYPE_LIGHT
                    && listener != null
                    && event.values[0] < criticalValue) {
                listener?.onOpenFlashListener()
                // Unregistering here makes the flash callback fire at most once per sensor
                // registration.
                mSensorManager?.unregisterListener(this)
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

        }
    }

    /**
     * Both SDK outcomes start polling, and the server status decides what the UI finally sees. The
     * `order` argument is ignored, and the id comes from `mPreOrderBean`.
     */
    private inner class UnlockListener : IUnlockListener {
        override fun onUnlockSuccess(order: GCOrderBean?) {
            LogUtil.e(TAG, "UnlockListener onUnlockSuccess")
            countDownRefreshOrderDetail(mPreOrderBean?.orderId, 1)
        }

        override fun onUnlockFailed(errorCode: Int, errorMsg: String) {
            LogUtil.e(TAG, "UnlockListener onUnlockFailed $errorMsg")
            countDownRefreshOrderDetail(mPreOrderBean?.orderId, 0)
        }

        /**
         * Raises the use-state refresh level so a lock detected by the SDK is picked up sooner.
         */
        override fun onLocked() {
            LogUtil.e(TAG, "onLocked")
            GCUseStateManager.getInstance().setRefreshLevel(GCUseStateManager.RefreshLevel.HIGH)
        }
    }

    /**
     * Raises the refresh level whatever the lock result, then forwards the result to the current
     * UI listener.
     */
    private inner class LockedListener : ILockedListener {
        override fun onLockedListener(successful: Boolean) {
            GCUseStateManager.getInstance().setRefreshLevel(GCUseStateManager.RefreshLevel.HIGH)
            mLockedUIUpdateListener?.onLockedListener(successful)
        }
    }

    private object Instance {
        val instance = GCUnlockManager()
    }

    /**
     * Values matched against `brandId` in the dispatch branches above.
     */
    object BikeBrand {
        const val UNKNOWN = -1
        const val O_BIKE = 1
        const val ANY_WHEEL = 2
    }

    object MerchantId {
        const val MERCHANT_ID_O_BIKE = "20001"
        const val MERCHANT_ID_ANY_WHEEL = "2"
    }

    companion object {
        /**
         * Receivers must register for exactly this action string to get the status 2 and 3
         * broadcasts.
         */
        const val BROADCAST_order_detail = "com.pridatro.cycle.orderDetail"
        const val EXTRA_ORDER_DETAIL = "orderDetail"
        const val TAG = "GCUnlockManager"

        fun getInstance(): GCUnlockManager = Instance.instance
    }
}
