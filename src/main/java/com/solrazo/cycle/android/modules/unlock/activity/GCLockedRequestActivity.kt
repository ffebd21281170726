/*
 * Shows the return-bike screen while an order's bike is force-locked. launch() passes the order in
 * the intent, and onCreate binds the views before initData turns Bluetooth on and asks
 * GCUnlockManager to lock. A failed lock reaches UIUpdateListener, which swaps in the failure
 * image on the UI thread. The try-again button hands the order to setLockObserver, but only for
 * O_BIKE orders with Bluetooth enabled. Between onStart and onStop a local broadcast receiver is
 * registered and finishes the screen once the use state leaves USE, and every key press is
 * swallowed.
 */
package com.solrazo.cycle.android.modules.unlock.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.solrazo.cycle.android.GCEventTrackingUtil
import com.solrazo.cycle.android.R
import com.solrazo.cycle.android.base.GCBaseActivity
import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.cycle.android.libcommon.utils.BluetoothUtil
import com.solrazo.cycle.android.libcommon.utils.FontUtil
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar
import com.solrazo.cycle.android.modules.main.GCUseStateManager
import com.solrazo.cycle.android.modules.unlock.GCUnlockManager
import com.solrazo.cycle.android.modules.unlock.listener.ILockedListener
import com.leanplum.Leanplum

/**
 * 还车
 */
class GCLockedRequestActivity : GCBaseActivity(), GCTitleBar.OnTitleItemActionListener, View.OnClickListener {

    private lateinit var mTitleBar: GCTitleBar
    private lateinit var mLockedImg: ImageView
    private lateinit var mLockedState: TextView
    private lateinit var mLockedDes: TextView
    private lateinit var mBtn_try_again: Button
    /**
     * Set from the intent in initData, then read by onClick and onStart.
     */
    private var mOrderBean: GCOrderBean? = null
    private lateinit var mUseStateReceiver: UseStateReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locked_request)
        findViews()
        initData()
    }

    private fun initData() {
        // Created ahead of the intent check, which can return early, so the receiver is always
        // initialized before onStart and onStop use it.
        mUseStateReceiver = UseStateReceiver()

        if (intent == null) {
            finish()
            return
        }
        BluetoothUtil.openBluetooth()

        // The "orderBean" key must match the one written by launch.
        mOrderBean = intent.getSerializableExtra("orderBean") as GCOrderBean
        // The result may come back on any thread, which is why UIUpdateListener switches to the UI
        // thread before touching views.
        GCUnlockManager.getInstance().forcedLocking(mOrderBean, UIUpdateListener())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_try_again -> {
                // Retry does nothing while Bluetooth is off, and orders of any brand other than
                // O_BIKE get no retry here.
                if (BluetoothUtil.isBluetoothEnable()) {
                    if (mOrderBean?.brandId == GCUnlockManager.BikeBrand.O_BIKE) {
                        GCUnlockManager.getInstance().setLockObserver(mOrderBean)
                    }
                }
            }
        }
    }

    private inner class UseStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Leave this screen once the use state is no longer 1
            if (GCUseStateManager.getInstance().status != GCUseStateManager.Status.USE) {
                finish()
            }
        }
    }

    inner class UIUpdateListener : ILockedListener {
        override fun onLockedListener(successful: Boolean) {
            // Only a failure changes the view, and a successful lock does nothing in this
            // listener.
            if (!successful) runOnUiThread { lockedFailed() }
        }
    }

    private fun findViews() {
        // The title bar id comes from the com.solrazo.cycle.adr R class, not this module's R.
        mTitleBar = findViewById(com.solrazo.cycle.adr.R.id.title_bar)
        mTitleBar.setOnTitleItemActionListener(this)
        // With the left button hidden, the TAG_BTN_LEFT branch below only runs if it is shown
        // again.
        mTitleBar.showLeftButton(false)

        mLockedImg = findViewById(R.id.iv_locked_img)
        mLockedState = findViewById(R.id.tv_locked_state)
        mLockedDes = findViewById(R.id.tv_locked_des)
        mBtn_try_again = findViewById(R.id.btn_try_again)


        mLockedState.typeface = FontUtil.getSanomatSansRegular()
        mLockedDes.typeface = FontUtil.getSanomatSansRegular()

    }

    override fun onTitleItemAction(v: View, clickId: String) {
        when (clickId) {
            GCTitleBar.TAG_BTN_LEFT -> {
                finish()
            }
        }
    }

    private fun lockedFailed() {
        // Failure is shown only by this image swap, and the state and description texts keep their
        // layout values.
        mLockedImg.setImageDrawable(resources.getDrawable(R.drawable.unlock_request_failed))
    }

    override fun onStart() {
        super.onStart()
        // Registered on each start, as onStop unregisters it: the screen must still close when
        // the ride ends after the phone's screen went off and on.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUseStateReceiver, IntentFilter(GCUseStateManager.BROADCAST_StateUpdate))

        Leanplum.advanceTo(GCEventTrackingUtil.STATE_RETURN)

        // The `!!` throws if the order or its brand name is null when the screen starts.
        GCEventTrackingUtil.trackLockedDefault(mOrderBean?.brandName!!)

    }

    override fun onStop() {
        super.onStop()

        // Clears the RETURN state set in onStart, so it holds only while this screen is visible.
        Leanplum.advanceTo(null)

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUseStateReceiver)
    }

    // Swallows every key, including back, so the lock flow can't be left
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    companion object {
        /**
         * This is the entry point that stores the order under the "orderBean" key that initData
         * reads back.
         */
        fun launch(activity: Activity, orderBean: GCOrderBean) {
            val intent = Intent(activity, GCLockedRequestActivity::class.java)
            intent.putExtra("orderBean", orderBean)
            activity.startActivity(intent)
        }
    }
}
