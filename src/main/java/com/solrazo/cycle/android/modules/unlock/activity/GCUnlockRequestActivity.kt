/*
 * Shows the progress of a bike unlock request and reacts to the outcome that GCUnlockManager
 * reports through the IUnlockListener callbacks. launch passes a GCPreOrderBean as an extra, and
 * onCreate reads it, starts the unlock with this activity as listener and then sets up the views
 * for the bike brand. For one brand, an UnlockHandler fades through hint images and texts every 12
 * seconds while the spinner is visible; onStart schedules it and onStop, success and failure halt
 * it. A local broadcast receiver, live between onStart and onStop, sends the user to payment or
 * order detail depending on the order status.
 */
package com.solrazo.cycle.android.modules.unlock.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.solrazo.cycle.android.GCEventTrackingUtil
import com.solrazo.cycle.android.R
import com.solrazo.cycle.android.base.GCBaseActivity
import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.cycle.android.libcommon.utils.FontUtil
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity
import com.solrazo.cycle.android.modules.unlock.GCUnlockManager
import com.solrazo.cycle.android.modules.unlock.bean.GCPreOrderBean
import com.solrazo.cycle.android.modules.unlock.listener.IUnlockListener
import com.solrazo.cycle.android.modules.usercenter.grabpay.GCPaymentActivity
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCOrderDetailActivity

import java.lang.ref.WeakReference

/**
 * Acts as the unlock listener for GCUnlockManager and as the title bar's action listener, so both
 * the unlock result and title clicks arrive here.
 */
class GCUnlockRequestActivity : GCBaseActivity(), IUnlockListener, GCTitleBar.OnTitleItemActionListener {

    ///////////////////////////////////////////////////////////
    //// params

    /**
     * views
     */
    private lateinit var mTitleBar: GCTitleBar
    /**
     * All view fields are assigned in findViews, which runs after the unlock request has been
     * started in onCreate.
     */
    private lateinit var mUnlockingImg: ImageView
    private lateinit var mLoading: ImageView
    private lateinit var mUnlockStatus: TextView
    private lateinit var mUnlockStatusDes: TextView
    private lateinit var mBtnAction: Button
    /**
     * Created in onCreate, registered in onStart and unregistered in onStop, so order broadcasts
     * are handled only while the screen is started.
     */
    private lateinit var mOrderDetailReceiver: OrderDetailReceiver

    /**
     * animation handler
     */
    private var mUnlockHandler: UnlockHandler? = null
    /**
     * Rotating spinner animation attached to mLoading in findViews; it is cancelled and detached
     * on both success and failure.
     */
    private lateinit var mLoadAnimation: Animation

    /**
     * preOrder info
     */
    private var preOrderBean: GCPreOrderBean? = null


    ///////////////////////////////////////////////////////////
    //// init

    companion object {
        /**
         * The extra key "preOrderBean" must match the key that onCreate reads. The caller gets
         * RESULT_CODE back when the user taps the retry button after a failure.
         */
        fun launch(activity: Activity, orderBean: GCPreOrderBean?, requestCode: Int) {
            val intent = Intent(activity, GCUnlockRequestActivity::class.java)
            intent.putExtra("preOrderBean", orderBean)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Request code callers can pass to launch.
         */
        const val REQUEST_CODE = 3
        /**
         * Result set by the retry button in onUnlockFailed.
         */
        const val RESULT_CODE = 4
    }

    ///////////////////////////////////////////////////////////
    //// override

    override fun onTitleItemAction(v: View, clickId: String) {

        // Only the left button is handled and any other click id is ignored. The left button is
        // hidden while unlocking and shown again after a failure.
        when (clickId) {
            GCTitleBar.TAG_BTN_LEFT -> {
                finish()
                //////// event tracking
                GCEventTrackingUtil.trackUnlockBack()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unlock_request)

        if (intent != null) {
            // The cast is non-null, so the extra is required whenever an intent is present.
            preOrderBean = intent.getSerializableExtra("preOrderBean") as GCPreOrderBean
            GCUnlockManager.getInstance().unlock(preOrderBean, this)
        }

        //// receiver
        mOrderDetailReceiver = OrderDetailReceiver()
        // Runs after the unlock call, so the brand-specific setup reads the preOrderBean that was
        // just assigned.
        findViews()
    }

    /**
     * On success the spinner and hint cycle stop, the main screen opens and this screen closes.
     */
    override fun onUnlockSuccess(order: GCOrderBean?) {
        //// cancel loading
        mLoadAnimation.cancel();
        mLoading.animation = null
        if (mUnlockHandler != null) {
            mUnlockHandler?.cancelAnim()
            // Dropping all pending messages keeps a queued 12 s message from restarting the hint
            // cycle after the screen is done.
            mUnlockHandler?.removeCallbacksAndMessages(null)
        }

        GCMainActivity.launch(this);
        finish()
    }

    /**
     * On failure the loading state turns into an error state: the spinner is hidden, the failure
     * image is set, the passed message becomes the description, and a retry button appears.
     */
    override fun onUnlockFailed(errorCode: Int, errorMsg: String) {
        if (mUnlockHandler != null) {
            mUnlockHandler?.cancelAnim()
            mUnlockHandler?.removeCallbacksAndMessages(null)
        }
        ////// cancel loading
        mLoadAnimation.cancel();
        mLoading.animation = null
        mLoading.visibility = View.GONE
        mUnlockStatusDes.visibility = View.VISIBLE
        mTitleBar.setTitle("")
        mTitleBar.showLeftButton(true);
        mUnlockingImg.setImageDrawable(resources.getDrawable(R.drawable.unlock_request_failed))
        mUnlockStatus.setText(R.string.unlock_failed);
        mUnlockStatusDes.setText(errorMsg);
        mBtnAction.visibility = View.VISIBLE
        mBtnAction.setText(R.string.unlock_again)
        // Tapping retry does not call unlock again. It returns RESULT_CODE to the caller and
        // closes this screen.
        mBtnAction.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //////// event tracking
                GCEventTrackingUtil.trackUnlockTryAgain()
                // 返回上一页
                setResult(RESULT_CODE)
                finish()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Registered on each start, as onStop unregisters it. Only broadcasts sent through
        // LocalBroadcastManager in this process with this exact action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mOrderDetailReceiver, IntentFilter(GCUnlockManager.BROADCAST_order_detail))
        // The hint cycle that onStop halts runs again while the unlock is still loading.
        // 12s弹出一次提示
        if (mLoading.visibility == View.VISIBLE) {
            mUnlockHandler?.sendEmptyMessageDelayed(1, 12000L)
        }

        // Logs the default unlock event under a label for the two known brands. Other brand ids
        // log nothing.
        when (preOrderBean?.brandId) {
            GCUnlockManager.BikeBrand.O_BIKE -> GCEventTrackingUtil.trackUnlockDefault("belvaRa")
            GCUnlockManager.BikeBrand.ANY_WHEEL -> GCEventTrackingUtil.trackUnlockDefault("Anywheel")
        }

    }

    /**
     * Stopping removes the receiver and halts both the running fade and any queued hint message.
     * onStart re-queues the hint only if the spinner is still visible.
     */
    override fun onStop() {
        super.onStop()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOrderDetailReceiver)

        if (mUnlockHandler != null) {
            mUnlockHandler?.cancelAnim()
            mUnlockHandler?.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Back presses are ignored, so while unlocking the user stays until a callback or broadcast
     * finishes the screen.
     */
    override fun onBackPressed() {

    }

    /**
     * A lock event needs no change on this screen.
     */
    override fun onLocked() {
        // do nothing
    }

    ///////////////////////////////////////////////////////////
    //// logic

    private fun findViews() {
        mTitleBar = findViewById(R.id.title_bar)
        mTitleBar.setOnTitleItemActionListener(this)
        // The back button stays hidden until onUnlockFailed shows it.
        mTitleBar.showLeftButton(false);
        mUnlockStatusDes = findViewById(R.id.tv_unlock_status_des);
        mUnlockStatus = findViewById(R.id.tv_unlock_status);
        mUnlockingImg = findViewById(R.id.iv_unlocking_img);

        mLoading = findViewById(R.id.iv_loading);
        mBtnAction = findViewById(R.id.btn_action);

        mUnlockStatus.typeface = FontUtil.getSanomatSansBold()
        mUnlockStatusDes.typeface = FontUtil.getSanomatSansRegular()
        mBtnAction.typeface = FontUtil.getSanomatSansRegular()
        mLoadAnimation = AnimationUtils.loadAnimation(this, R.anim.unlock_loading_rotate)
        mLoading.animation = mLoadAnimation

        // Only brandId 1 creates mUnlockHandler, which onStart runs as the 12 s hint cycle. brandId 2 gets
        // a fixed image and text. Any other id keeps the layout defaults and leaves mUnlockHandler null.
        when (preOrderBean?.brandId) {
            GCUnlockManager.BikeBrand.O_BIKE -> {
                mTitleBar.setTitle("Unlocking your belvaRa")
                mUnlockHandler = UnlockHandler(this)
            }
            GCUnlockManager.BikeBrand.ANY_WHEEL -> {
                mTitleBar.setTitle("Unlocking your Anywheel")
                mUnlockStatus.setText(getString(R.string.unlock_request_anywheel_des))
                mUnlockingImg.setImageDrawable(resources.getDrawable(R.drawable.unlock_request_img5))
            }
        }
    }

    /**
     * A Handler that holds the activity only through a WeakReference. Each message fades the
     * unlocking image out and in with the next hint, then queues the next message 12 s later.
     */
    private class UnlockHandler(activity: GCUnlockRequestActivity) : Handler() {

        private var mActivity: WeakReference<GCUnlockRequestActivity> = WeakReference(activity)

        // 图片
        val imgList = listOf<Int>(R.drawable.unlock_request_img1, R.drawable.unlock_request_img2, R.drawable.unlock_request_img3, R.drawable.unlock_request_img4)
        // 文案
        val desList = listOf<String>("Keep your Bluetooth on \nthroughout the ride", "Bike still locked ?\nPush the button on the lock and try again ", "Keep your phone within 1m of\nthe bicycle when unlocking & locking\n", "Check the GrabCycle app after \nyour ride to ensure it has successfully ended")
        // 动画
        private var animator: ObjectAnimator? = null
        // 当前文案index
        private var index: Int = 1

        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()
            super.handleMessage(msg)
            // Fades the image from opaque to transparent over 1500 ms. The listener swaps content
            // only when this fade-out ends.
            animator = ObjectAnimator.ofFloat(activity?.findViewById<ImageView>(R.id.iv_unlocking_img), "alpha", 1F, 0F)
            animator?.duration = 1500
            animator?.start()
            animator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    index++
                    if(index >= imgList.size){
                        index = 0
                    }
                    // If the activity has been collected, these calls are skipped through the null
                    // checks.
                    activity?.findViewById<ImageView>(R.id.iv_unlocking_img)?.setImageDrawable(activity.resources.getDrawable(imgList[index]))
                    activity?.findViewById<TextView>(R.id.tv_unlock_status)?.setText(desList[index])
                    // The fade-in replaces animator, so cancelAnim stops whichever of the two
                    // fades is currently running.
                    animator = ObjectAnimator.ofFloat(activity?.findViewById<ImageView>(R.id.iv_unlocking_img), "alpha", 0F, 1F)
                    animator?.duration = 1500;
                    animator?.start()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
            // Each message queues the next one, so the cycle repeats until
            // removeCallbacksAndMessages clears it.
            sendEmptyMessageDelayed(1, 12000L)
        }

        fun cancelAnim() {
            animator?.cancel()
            animator = null
        }
    }

    /**
     * An inner class so it can launch screens from this activity and finish it.
     */
    private inner class OrderDetailReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // The cast is non-null, so a broadcast without the order extra would fail here.
            val orderDetailBean = intent?.getSerializableExtra(GCUnlockManager.EXTRA_ORDER_DETAIL) as GCOrderBean
            // status 2 goes to payment, status 3 to the order detail
            if (orderDetailBean.status == 2) {
                GCPaymentActivity.launch(this@GCUnlockRequestActivity,"from_payment_failed",orderDetailBean.id.toString(),"")
            }else if (orderDetailBean.status == 3) {
                GCOrderDetailActivity.launch(this@GCUnlockRequestActivity, orderDetailBean)
            }
            // The screen finishes for every order status, even when neither target screen was
            // opened.
            finish()
        }
    }
}
