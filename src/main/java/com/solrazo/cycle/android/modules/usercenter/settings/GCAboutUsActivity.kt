/*
 * Shows the installed version name and two text links, and keeps the Leanplum state at the
 * about-us value between onStart and onStop. Tapping a link records a deep-link event with its
 * channel name, then sends an ACTION_VIEW intent so another app opens the URL. The title bar's
 * left button goes back and records a back event.
 */
package com.solrazo.cycle.android.modules.usercenter.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.solrazo.cycle.android.GCEventTrackingUtil
import com.solrazo.cycle.android.R
import com.solrazo.cycle.android.base.GCBaseActivity
import com.solrazo.cycle.android.libcommon.utils.FontUtil
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar
import com.leanplum.Leanplum

/**
 * About us, opened from the settings screen: the app's version, and links to the website and the
 * Facebook page. Each link is tracked with its channel name and opened by the app that handles it.
 */
class GCAboutUsActivity : GCBaseActivity() {

    companion object {
        private const val WEBSITE_URL = "https://www.cycle.example"
        private const val FACEBOOK_URL = "https://www.facebook.com/cycle.example"

        /**
         * A plain explicit intent with no extras, since onCreate reads nothing from it.
         */
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, GCAboutUsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)

        val titleBar = findViewById<GCTitleBar>(com.solrazo.cycle.adr.R.id.title_bar)
        titleBar.setOnTitleItemActionListener { _, tag ->
            if (tag == GCTitleBar.TAG_BTN_LEFT) {
                // Only the left button is handled; the back event is recorded after onBackPressed
                // has started leaving the screen.
                onBackPressed()
                GCEventTrackingUtil.trackBack(GCEventTrackingUtil.STATE_ABOUT_US)
            }
        }

        val tvVersion = findViewById<TextView>(R.id.tv_version)
        tvVersion.typeface = FontUtil.getSanomatSansRegular()
        // The versionName that the package manager reports for this app's own package fills the
        // placeholder of about_us_version.
        tvVersion.text = getString(R.string.about_us_version,
                packageManager.getPackageInfo(packageName, 0).versionName)

        val tvWebsite = findViewById<TextView>(R.id.tv_website)
        tvWebsite.typeface = FontUtil.getSanomatSansRegular()
        tvWebsite.setOnClickListener { openChannel("website", WEBSITE_URL) }
        val tvFacebook = findViewById<TextView>(R.id.tv_facebook)
        tvFacebook.typeface = FontUtil.getSanomatSansRegular()
        tvFacebook.setOnClickListener { openChannel("facebook", FACEBOOK_URL) }
    }

    /**
     * The event is recorded before startActivity, so a tap is counted even when opening the link
     * goes no further.
     */
    private fun openChannel(channel: String, url: String) {
        GCEventTrackingUtil.trackDeepLink(channel)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onStart() {
        super.onStart()
        // Marks this screen as the current Leanplum state while it is visible.
        Leanplum.advanceTo(GCEventTrackingUtil.STATE_ABOUT_US)
    }

    override fun onStop() {
        super.onStop()
        // Clears the state set in onStart, so Leanplum is not left on this screen once it is
        // hidden.
        Leanplum.advanceTo(null)
    }
}
