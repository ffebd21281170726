/*
 * Shows a camera barcode scanner for unlocking a bike inside GCFetchBikeNoActivity, which it casts
 * its activity to throughout and whose isFlashOn flag serves as the shared torch state. Views, the
 * brand caption and click handlers are set up once in onCreateView, while the DecoratedBarcodeView
 * is rebuilt on every onResume and paused in onPause. A decoded code goes to requestBikeBrand when
 * the launching intent has isFeedback set to true, and to requestPreOrder otherwise. The title bar
 * either finishes the activity or opens the user guide.
 */
package com.solrazo.cycle.android.modules.unlock.fragment

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.zxing.ResultPoint
import com.solrazo.cycle.android.R
import com.solrazo.cycle.android.bean.GCBrandBean
import com.solrazo.cycle.android.libcommon.utils.FontUtil
import com.solrazo.cycle.android.libcommon.utils.LogUtil
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar
import com.solrazo.cycle.android.libmap.GCMapService
import com.solrazo.cycle.android.modules.main.GCMarketPlaceManager
import com.solrazo.cycle.android.modules.other.GCWebpageActivity
import com.solrazo.cycle.android.modules.unlock.activity.GCFetchBikeNoActivity
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import java.util.ArrayList

class GCUnlockScanFragment : Fragment(), BarcodeCallback,
    DecoratedBarcodeView.TorchListener, GCTitleBar.OnTitleItemActionListener {

    private lateinit var mTitleBar: GCTitleBar
    private var brandBeanList: List<GCBrandBean>? = null

    private lateinit var tv_support: TextView
    /**
     * Filled by getBrandList with the state-1 brands, then read by initViews both to place
     * separators and to decide whether the brand caption is shown.
     */
    private val newList: MutableList<GCBrandBean> = ArrayList()

    override fun onTitleItemAction(v: View, clickId: String) {
        when (clickId) {
            GCTitleBar.TAG_BTN_LEFT -> activity.finish()
            GCTitleBar.TAG_BTN_RIGHT -> GCWebpageActivity.launchUserGuide(activity)
        }
    }


    private var mOnGCUnlockScanFragmentActionListener: OnGCUnlockScanFragmentActionListener? = null

    private lateinit var tv_flash: TextView

    private lateinit var zxing_barcode_scanner_container: FrameLayout
    private lateinit var barcodeScannerView: DecoratedBarcodeView
    private lateinit var iv_laser: ImageView

    private lateinit var mTv_unlock_input: TextView

    interface OnGCUnlockScanFragmentActionListener {

        fun onGCUnlockScanFragmentAction(action: String)
    }

    fun setOnGCUnlockScanFragmentActionListener(listener: OnGCUnlockScanFragmentActionListener) {
        this.mOnGCUnlockScanFragmentActionListener = listener
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_unlock_scan, null)
        initViews(view)
        return view
    }


    private fun initViews(rootView: View) {

        val anim = AnimationUtils.loadAnimation(activity, R.anim.map_scan_laser)
        iv_laser = rootView.findViewById(R.id.iv_laser)
        iv_laser.startAnimation(anim)

        zxing_barcode_scanner_container = rootView.findViewById(R.id.zxing_barcode_scanner_container)

        tv_flash = rootView.findViewById(R.id.tv_flash)
        mTv_unlock_input = rootView.findViewById(R.id.tv_unlock_input)

        tv_support = rootView.findViewById(R.id.tv_support_brand)
        tv_support.typeface = FontUtil.getSanomatSansRegular()

        val builder = StringBuilder()
        // Appends " and " after every name except the one equal to newList.last(), so brands A, B,
        // C give "A and B and C".
        this.getBrandList().forEach {
            builder.append(it.name)

            if (it != newList.last()) {
                builder.append(" and ")
            }
        }

        // When the country has no state-1 brand, the lead-in text, the brand list and the closing
        // text are all hidden rather than showing an empty sentence.
        if (newList.isEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_we_now_support).visibility = View.GONE
            rootView.findViewById<TextView>(R.id.tv_tv_support_brand_end).visibility = View.GONE
            tv_support.visibility = View.GONE
        } else {
            tv_support.text = builder
        }

        mTitleBar = rootView.findViewById(com.solrazo.cycle.adr.R.id.title_bar)
        mTitleBar.setOnTitleItemActionListener(this)


        // Toggles the torch first, then reports AC_FLASH to the listener; if no listener was set,
        // the report is skipped.
        tv_flash.setOnClickListener {
            flash()
            mOnGCUnlockScanFragmentActionListener?.onGCUnlockScanFragmentAction(AC_FLASH)
        }

        // Hands over to the activity's manual-input fragment instead of scanning.
        mTv_unlock_input.setOnClickListener {
            (activity as GCFetchBikeNoActivity).showFragment(GCFetchBikeNoActivity.UNLOCK_INPUT_FRAGMENT)
        }
    }

    /**
     * get brand list
     */
    private fun getBrandList(): MutableList<GCBrandBean> {
        // Brands are looked up by the map service's current country code; a null result leaves
        // newList unchanged.
        brandBeanList = GCMarketPlaceManager.getInstance().getBrandsByCountryCode(GCMapService.getMapService().countryCode)

        if (brandBeanList != null) {

            for (brandBean in brandBeanList!!) {
                // only brands with state 1 are listed as supported
                if (brandBean.state == 1) {
                    newList.add(brandBean)
                }

            }

        }
        return newList
    }

    private fun setDrawableTop(resId: Int) {
        val drawable = resources.getDrawable(resId)
        // setCompoundDrawables draws a drawable within its bounds, so the bounds are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv_flash.setCompoundDrawables(null, drawable, null, null)
    }


    override fun onResume() {
        super.onResume()
        // Clearing the container before adding a freshly inflated scanner keeps exactly one
        // scanner view in it on each resume.
        zxing_barcode_scanner_container.removeAllViews()
        barcodeScannerView = activity.layoutInflater.inflate(R.layout.scan, null) as DecoratedBarcodeView
        barcodeScannerView.setTorchListener(this)

        zxing_barcode_scanner_container.addView(barcodeScannerView)

        barcodeScannerView.resume()

        // Restores the torch from the activity's flag, so a torch left on stays on after a pause
        // or fragment switch.
        if ((activity as GCFetchBikeNoActivity).isFlashOn) {
            barcodeScannerView.setTorchOn()
        }
        // decodeSingle delivers one result and then stops decoding, so each resume allows a single
        // scan, starting 1000 ms after the view is added.
        barcodeScannerView.postDelayed({
            barcodeScannerView.decodeSingle(this)
        }, 1000)
    }

    override fun onPause() {
        super.onPause()
        // Pausing the scanner view stops the camera preview while the fragment is not visible.
        barcodeScannerView.pause()
    }


    /**
     * Intermediate result points are ignored; only the final barcodeResult is used.
     */
    override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}

    /**
     * flash torch on or off
     */
    fun flash() {
        // The current state is read from the activity's flag, which changes only through onTorchOn
        // and onTorchOff.
        if (!(activity as GCFetchBikeNoActivity).isFlashOn) {
            barcodeScannerView.setTorchOn()
            setDrawableTop(R.drawable.unlock_scan_flash_on)
        } else {
            barcodeScannerView.setTorchOff()
            setDrawableTop(R.drawable.unlock_scan_flash_off)
        }

    }

    /**
     * Torch callbacks from the scanner view keep the activity's isFlashOn in step with the real
     * torch state.
     */
    override fun onTorchOn() {
        (activity as GCFetchBikeNoActivity).isFlashOn = true
    }

    override fun onTorchOff() {
        (activity as GCFetchBikeNoActivity).isFlashOn = false
    }


    /**
     * Synchronized on the fragment instance, so two results cannot be handled at the same time.
     */
    @Synchronized
    override fun barcodeResult(result: BarcodeResult) {
        LogUtil.e("GCUnlockScanFragment ", "barcodeResult: " + result.text)

        if (activity.intent != null) {
            // Feedback launches only need the bike's brand, so they return before any pre-order is
            // requested.
            if (activity.intent.getBooleanExtra("isFeedback", false)) {
                (activity as GCFetchBikeNoActivity).requestBikeBrand(result.text)
                return
            }
        }

        (activity as GCFetchBikeNoActivity).requestPreOrder(result.text, -1, "")
    }

    companion object {
        const val AC_FLASH = "AC_FLASH"
    }
}
