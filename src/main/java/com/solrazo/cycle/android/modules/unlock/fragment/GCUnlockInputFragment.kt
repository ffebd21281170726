/*
 * Collects a bike number and a brand choice, then hands both to the host GCFetchBikeNoActivity to
 * continue an unlock or a feedback flow. onCreateView wires the views, loads the brands for the
 * current country code from GCMarketPlaceManager, and keeps the state-1 brands in two parallel
 * lists. The brand picker and the text watcher share `index`, and the Next button proceeds only
 * when text is present and a brand is chosen. Title bar taps either report a flash toggle through
 * the listener or return to the scan fragment, and onResume refreshes the flash icon from the
 * activity's state.
 */
package com.solrazo.cycle.android.modules.unlock.fragment

import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.listener.CustomListener
import com.solrazo.cycle.android.R
import com.solrazo.cycle.android.bean.GCBrandBean
import com.solrazo.cycle.android.libcommon.utils.FontUtil
import com.solrazo.cycle.android.libcommon.utils.KeyboardUtil
import com.solrazo.cycle.android.libcommon.utils.ToastUtil
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar
import com.solrazo.cycle.android.libmap.GCMapService
import com.solrazo.cycle.android.modules.main.GCMarketPlaceManager
import com.solrazo.cycle.android.modules.unlock.activity.GCFetchBikeNoActivity

class GCUnlockInputFragment : Fragment(), GCTitleBar.OnTitleItemActionListener {
		private var brandBeanList: List<GCBrandBean?>? = null
		internal lateinit var bikeNumEditText: EditText
		private lateinit var mTitleBar: GCTitleBar
		/**
		 * newList and brandItems are filled together, so entry i of each describes the same brand
		 * and a picker position can index newList directly.
		 */
		internal var newList: MutableList<GCBrandBean> = ArrayList()
		internal var mPvOptions: OptionsPickerView<Any>? = null
		internal val brandItems = ArrayList<String?>()
		private lateinit var mNext: Button
		/**
		 * -1 means no brand has been picked yet; any other value is a position in newList set by
		 * the picker callback.
		 */
		internal var index = -1

		private var mOnGCUnlockInputFragmentActionListener: OnGCUnlockInputFragmentActionListener? = null

		/**
		 * Reads the flash state held by the host activity and shows the matching icon; the cast
		 * assumes the host is GCFetchBikeNoActivity.
		 */
		fun flash() {
				val activity = activity as GCFetchBikeNoActivity
				if (activity.isFlashOn) {
						mTitleBar.rightButtonDrawable = resources.getDrawable(R.drawable.unlock_input_flash_on)
				} else {
						mTitleBar.rightButtonDrawable = resources.getDrawable(R.drawable.unlock_input_flash_off)
				}
		}

		override fun onTitleItemAction(v: View, clickId: String) {
				when (clickId) {
						GCTitleBar.TAG_BTN_RIGHT -> {
								// The listener is told before flash() reads isFlashOn, so if the
								// listener flips the activity's flag, the icon shows the new
								// state.
								mOnGCUnlockInputFragmentActionListener?.onGCUnlockInputFragmentAction(AC_FLASH)
								flash()
						}
						GCTitleBar.TAG_BTN_LEFT -> {
								(activity as GCFetchBikeNoActivity).showFragment(GCFetchBikeNoActivity.UNLOCK_SCAN_FRAGMENT)
								KeyboardUtil.hideSoftInput(bikeNumEditText)
						}
				}
		}

		fun setOnGCUnlockInputFragmentActionListener(listener: OnGCUnlockInputFragmentActionListener) {
				mOnGCUnlockInputFragmentActionListener = listener
		}

		override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
				val view = inflater.inflate(R.layout.fragment_unlock_input, null)
				bikeNumEditText = view.findViewById(R.id.et_bike_num)
				mNext = view.findViewById(R.id.btn_next)
				bikeNumEditText.requestFocus()
				mTitleBar = view.findViewById(com.solrazo.cycle.adr.R.id.title_bar)
				mTitleBar.setOnTitleItemActionListener(this)
				view.findViewById<TextView>(R.id.tv_brand_select).typeface = FontUtil.getSanomatSansBold()
				mNext.typeface = FontUtil.getSanomatSansRegular()
				bikeNumEditText.addTextChangedListener(object : TextWatcher {
						override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

						}

						override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
								// Next is highlighted only when some text is entered and a brand
								// is chosen. The brand picker applies the same rule when a
								// brand is picked.
								if (s?.length!! > 0 && index != -1) {
										mNext.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.bg_unlock_button_select))
								}
						}

						override fun afterTextChanged(s: Editable?) {

						}
				})
				brandBeanList = GCMarketPlaceManager.getInstance().getBrandsByCountryCode(GCMapService.getMapService().countryCode)
				mNext.setOnClickListener(object : View.OnClickListener {
						override fun onClick(view: View?) {
								// An empty number or no picked brand only shows a toast. Otherwise
								// the number is trimmed of spaces and control characters at both
								// ends, e.g. " 12345 " becomes "12345", and sent with
								// newList[index].id.
								if (TextUtils.isEmpty(bikeNumEditText.text) || index == -1) {
										ToastUtil.showToastGravity(getString(R.string.enter_the_number_unlock))
								} else {
										// With the isFeedback extra set to true, the number and
										// brand id go to setBikeId. Otherwise requestPreOrder gets
										// an empty first argument, then the brand id, then the
										// number.
										if (activity.intent != null && activity.intent.getBooleanExtra("isFeedback", false)) {
												(activity as GCFetchBikeNoActivity).setBikeId(bikeNumEditText.text.toString().trim { it <= ' ' }, newList[index].id)
										} else {
												(activity as GCFetchBikeNoActivity).requestPreOrder("", newList[index].id, bikeNumEditText.text.toString().trim { it <= ' ' })
										}
								}
						}

				})
				if (brandBeanList != null) {
						// only brands with state 1 are offered in the picker
						for (item in brandBeanList!!) {
								if (item!!.state == 1) {
										brandItems.add(item.name)
										newList.add(item)
								}
						}
				}
				// With no brand in state 1, the label says none is available. The label's click
				// handler then returns early, so the picker never opens on an empty list.
				if (newList.isEmpty()) {
						view.findViewById<TextView>(R.id.tv_brand_select).text = getString(R.string.unlock_input_select_ont_avalabble)
				}
				view.findViewById<TextView>(R.id.tv_brand_select).setOnClickListener(object : View.OnClickListener {
						override fun onClick(v: View?) {
								if (newList.isEmpty()) {
										return
								}
								KeyboardUtil.hideSoftInput(bikeNumEditText)
								// The picker has a single level, so only options1 is used. It
								// becomes `index` and selects the label text from brandItems.
								val pvOptionsBuilder = OptionsPickerView.Builder(activity, OptionsPickerView.OnOptionsSelectListener { options1, options2, options3, v ->
										view.findViewById<TextView>(R.id.tv_brand_select).text = brandItems[options1]

										index = options1
										val s = bikeNumEditText.text
										if (s.length != 0) {
												mNext.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.bg_unlock_button_select))
										}
										//返回的分别是三个级别的选中位置
								})
										.setContentTextSize(23)
										.setTextColorCenter(Color.parseColor("#292929"))//设置选中项的颜色
										.setLineSpacingMultiplier(2.5f).setOutSideCancelable(false)
										.setLayoutRes(R.layout.pickerview_custom_options, CustomListener { v ->
												val tvFinish = v.findViewById<TextView>(R.id.tv_finish)
												val ivCancel = v.findViewById<TextView>(R.id.iv_cancel)

												// The custom layout supplies its own buttons. Finish
												// calls returnData, which fires the select callback
												// above with the current position, and then
												// dismisses. Cancel dismisses and leaves `index`
												// unchanged.
												tvFinish.setOnClickListener {
														mPvOptions?.returnData()
														mPvOptions?.dismiss()
												}

												ivCancel.setOnClickListener { mPvOptions?.dismiss() }
										})
								// A new picker is built on every label tap, and mPvOptions always
								// refers to the latest one, which the custom buttons act on.
								mPvOptions = pvOptionsBuilder.build()
								mPvOptions?.setPicker(brandItems)
								mPvOptions?.show()
						}

				})

				return view
		}

		override fun onResume() {
				super.onResume()
				// Refreshes the icon when the fragment becomes visible again, in case the
				// activity's flash state changed while it was hidden.
				flash()
		}

		override fun onPause() {
				super.onPause()
				KeyboardUtil.hideSoftInput(bikeNumEditText)
		}

		/**
		 * Empty input is ignored. Setting the text runs the text watcher, so Next is highlighted
		 * if a brand is already picked.
		 */
		fun setBikeNo(bikeNo: String) {
				if (TextUtils.isEmpty(bikeNo)) {
						return
				}
				KeyboardUtil.hideSoftInput(bikeNumEditText)
				bikeNumEditText.setText(bikeNo)
		}

		/**
		 * Host callback for title bar actions; the only action this fragment sends is AC_FLASH.
		 */
		interface OnGCUnlockInputFragmentActionListener {
				fun onGCUnlockInputFragmentAction(action: String)
		}

		companion object {
				const val AC_FLASH = "AC_FLASH"
		}
}
