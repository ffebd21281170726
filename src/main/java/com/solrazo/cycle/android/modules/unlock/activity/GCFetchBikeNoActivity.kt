/*
 * Hosts the bike-number screen: a scan fragment and a manual-input fragment sit in two containers,
 * and only one container is visible at a time. Two network paths leave it. requestBikeBrand turns
 * scanned content into a bike number and brand and returns them to the caller through setBikeId.
 * requestPreOrder sends a pre-order and opens the unlock request screen for a result. Both paths
 * switch to the manual-input fragment on error code 1001. onStart and onStop pair the light sensor
 * listener and the Leanplum scan state.
 */
package com.solrazo.cycle.android.modules.unlock.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.solrazo.cycle.android.GCEventTrackingUtil
import com.solrazo.cycle.android.R
import com.solrazo.cycle.android.base.GCBaseCheckPermissionsActivity
import com.solrazo.cycle.android.bean.GCBikeBrandBean
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener
import com.solrazo.cycle.android.libcommon.utils.KeyboardUtil
import com.solrazo.cycle.android.libcommon.utils.ToastUtil
import com.solrazo.cycle.android.modules.unlock.GCUnlockManager
import com.solrazo.cycle.android.modules.unlock.bean.GCPreOrderBean
import com.solrazo.cycle.android.modules.unlock.fragment.GCUnlockInputFragment
import com.solrazo.cycle.android.modules.unlock.fragment.GCUnlockScanFragment
import com.solrazo.cycle.android.requestmodel.GCBikeBrandRequestModel
import com.solrazo.cycle.android.requestmodel.GCPreOderRequestModel
import com.leanplum.Leanplum

/**
 * 这个页面要做的事情有：
 * - 启动时 blueTooth
 * - 拍照时需要flash
 * - 手动输入 bikeNumber
 */

class GCFetchBikeNoActivity : GCBaseCheckPermissionsActivity(),
        GCUnlockInputFragment.OnGCUnlockInputFragmentActionListener,
        GCUnlockScanFragment.OnGCUnlockScanFragmentActionListener {


    /**
     * Both containers are lateinit and only set in initViews, so showFragment must not run before
     * onCreate.
     */
    private lateinit var scan_fragment_container: FrameLayout
    private lateinit var input_fragment_container: FrameLayout
    private lateinit var mUnlockScanFragment: GCUnlockScanFragment
    private lateinit var mUnlockInputFragment: GCUnlockInputFragment

    var isFlashOn = false
    /**
     * Keeps requestPreOrder from starting a second request while one is in flight; both callbacks
     * clear it.
     */
    var isFetching = false

    /**
     * Hold the last arguments passed to requestPreOrder, which are stored even when the request is
     * skipped because one is already running.
     */
    private var url: String? = null
    private var bikeNo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fetch_bike_num)
        initViews()
    }


    private fun initViews() {
        scan_fragment_container = findViewById(R.id.scan_fragment_container)
        input_fragment_container = findViewById(R.id.input_fragment_container)

        mUnlockScanFragment = GCUnlockScanFragment()
        mUnlockScanFragment.setOnGCUnlockScanFragmentActionListener(this)
        mUnlockInputFragment = GCUnlockInputFragment()
        mUnlockInputFragment.setOnGCUnlockInputFragmentActionListener(this)

        // Bluetooth is opened on every launch except a feedback launch with isFeedback true; the
        // plain launch adds no extra, so the default false applies.
        if (!intent.getBooleanExtra("isFeedback", false)) {
            openBluetooth()
        }

        // Each container gets its own transaction. Commit is asynchronous, so the fragments attach
        // after this method returns, while showFragment only toggles container visibility.
        var transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.scan_fragment_container, mUnlockScanFragment).commit()
        transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.input_fragment_container, mUnlockInputFragment).commit()

        showFragment(UNLOCK_SCAN_FRAGMENT)
    }

    /**
     * Shows the loading view on every call, even when a request is already running, then starts at
     * most one pre-order at a time. On success the returned GCPreOrderBean goes to the unlock
     * request screen.
     */
    fun requestPreOrder(url: String?, brandId: Int?, bikeNo: String?) {
        showProgressLoadingView(resources.getString(R.string.loading))
        this.url = url
        this.bikeNo = bikeNo
        if (!isFetching) {
            isFetching = true
            val model = GCPreOderRequestModel(url, brandId, bikeNo)
            model.setRequestListener(object : GCHttpRequestListener() {
                override fun onSuccess(bean: GCBaseBean?) {
                    super.onSuccess(bean)
                    hideLoadingView()
                    isFetching = false
                    // A success whose bean is not a GCPreOrderBean only clears the loading state
                    // and launches nothing.
                    if (bean is GCPreOrderBean) {
                        // The request code is matched in onActivityResult.
                        GCUnlockRequestActivity.launch(this@GCFetchBikeNoActivity, bean, GCUnlockRequestActivity.REQUEST_CODE)
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    hideLoadingView()
                    isFetching = false
                    // Error 1001 switches to manual input filled with url. Error 3005 shows a
                    // single-button dialog with the server message and tracks the unlock-continue
                    // event. Any other code shows the message as a toast.
                    when (errorCode) {
                        1001 -> {showFragment(UNLOCK_INPUT_FRAGMENT)
                            mUnlockInputFragment.setBikeNo(url!!)
                        }
                        3005 ->{
                            GCCommonDialogActivity.launchWithSingleButtonMode(
                                    this@GCFetchBikeNoActivity,
                                    "",
                                    errorMsg,
                                    getString(R.string.confirm),
                                    false)
                            GCEventTrackingUtil.trackUnlockContinue()
                        }
                        else -> {
                            ToastUtil.showToastGravity(errorMsg)
                        }
                    }
                }
            })
            GCBaseHttpRequest.startWithModel(model)
        }
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result from the unlock request screen other than its RESULT_CODE closes this screen
        // too. RESULT_CODE keeps the user here to try again.
        if (requestCode == GCUnlockRequestActivity.REQUEST_CODE) {
            if (resultCode != GCUnlockRequestActivity.RESULT_CODE) {
                finish()
            }
        }
    }

    /**
     * Flags are compared by value with the companion strings, and any other flag changes nothing.
     * Showing the input container also records the manual-entry event and opens the keyboard on
     * its edit text, so a 1001 failure does both.
     */
    fun showFragment(flag: String) {
        if (flag == UNLOCK_SCAN_FRAGMENT) {
            scan_fragment_container.visibility = View.VISIBLE
            input_fragment_container.visibility = View.GONE
        } else if (flag == UNLOCK_INPUT_FRAGMENT) {
            scan_fragment_container.visibility = View.GONE
            input_fragment_container.visibility = View.VISIBLE
            GCEventTrackingUtil.trackManualBikeId()
            KeyboardUtil.showSoftInput(mUnlockInputFragment.bikeNumEditText)
        }
    }

    /**
     * Flash actions are routed across: the input fragment's action drives the scan fragment's
     * flash, and the scan fragment's action drives the input fragment's. Other actions are
     * ignored.
     */
    override fun onGCUnlockInputFragmentAction(action: String) {
        when (action) {
            GCUnlockInputFragment.AC_FLASH -> mUnlockScanFragment.flash()
        }
    }

    override fun onGCUnlockScanFragmentAction(action: String) {
        when (action) {
            GCUnlockScanFragment.AC_FLASH -> mUnlockInputFragment.flash()
        }
    }

    /**
     * Location and camera permissions handed to the base permission-check activity.
     */
    override fun getNeedPermissions(): Array<String> {
        return arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
    }

    override fun onStop() {
        super.onStop()
        // This removes the light sensor listener registered in onStart.
        GCUnlockManager.getInstance().unRegisterLightSensorListener()
        Leanplum.advanceTo(null)
    }

    /**
     * Sets the scan-QR tracking state and registers a light sensor listener that toasts a hint to
     * turn on the flash. onStop undoes both, so they stay paired for each visible session.
     */
    override fun onStart() {
        super.onStart()
        Leanplum.advanceTo(GCEventTrackingUtil.STATE_SCAN_QR)

        GCUnlockManager.getInstance().registerLightSensorListener(object : GCUnlockManager.OpenFlashListener {
            override fun onOpenFlashListener() {
                ToastUtil.showToastGravity(getString(R.string.open_flash))
            }
        })
    }

    /**
     * 根据扫码的内容获取 单车编号和车辆型号
     *
     * @param result 扫码的内容
     */
    fun requestBikeBrand(result: String) {
        showProgressLoadingView(resources.getString(R.string.loading))
        val model = GCBikeBrandRequestModel(result)
        model.setRequestListener(object : GCHttpRequestListener() {
            override fun onSuccess(bean: GCBaseBean?) {
                super.onSuccess(bean)
                hideLoadingView()
                // A successful response is treated as a GCBikeBrandBean, and its number and brand
                // id go back to the caller at once.
                val dataBean = bean as GCBikeBrandBean
                setBikeId(dataBean.bikeNo, dataBean.brandId)
            }

            override fun onFailure(errorCode: Int, errorMsg: String?) {
                super.onFailure(errorCode, errorMsg)
                hideLoadingView()
                // Unlike requestPreOrder, every error is toasted here, including 1001 after the
                // switch to manual input filled with the raw scanned text.
                if (errorCode == 1001) {
                    showFragment(UNLOCK_INPUT_FRAGMENT)
                    mUnlockInputFragment.setBikeNo(result)
                }
                ToastUtil.showToastGravity(errorMsg)
            }
        })
        GCBaseHttpRequest.startWithModel(model)
    }

    /**
     * Returns the number and brand id under EXTRA_BIKE_BIKE_NO and EXTRA_BIKE_BRAND_ID with
     * RESULT_OK, then closes the screen. A caller that used the plain launch receives no result.
     */
    fun setBikeId(bikeNo: String?, brandId: Int?) {
        val intent = Intent()
        intent.putExtra(EXTRA_BIKE_BIKE_NO, bikeNo)
        intent.putExtra(EXTRA_BIKE_BRAND_ID, brandId)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val REQUEST_CODE_FEEDBACK = 101
        /**
         * These flags are mutable vars, and showFragment matches against whatever values they
         * hold.
         */
        var UNLOCK_SCAN_FRAGMENT = "mUnlockScanFragment"
        var UNLOCK_INPUT_FRAGMENT = "mUnlockInputFragment"
        const val EXTRA_BIKE_BIKE_NO = "BikeNo"
        const val EXTRA_BIKE_BRAND_ID = "BrandId"

        /**
         * Starts the screen without a result and without the isFeedback extra, so Bluetooth is
         * opened.
         */
        fun launch(activity: Activity) {
            val intent = Intent(activity, GCFetchBikeNoActivity::class.java)
            activity.startActivity(intent)
        }

        /**
         * Starts the screen for a result; isFeedback true skips openBluetooth in initViews.
         */
        fun launch(activity: Activity, requestCode: Int, isFeedback: Boolean) {
            val intent = Intent(activity, GCFetchBikeNoActivity::class.java)
            intent.putExtra("isFeedback", isFeedback)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
