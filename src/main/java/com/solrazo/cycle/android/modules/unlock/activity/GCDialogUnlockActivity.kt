/*
 * Shows the Bluetooth dialog layout as its own activity, which closes when the close image is
 * tapped. The companion launch starts it from any activity without extras and without waiting for
 * a result.
 */
package com.solrazo.cycle.android.modules.unlock.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.solrazo.cycle.android.R

class GCDialogUnlockActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_layout_bluetooth)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
    }

    companion object {

        fun launch(activity: Activity) {
            val intent = Intent(activity, GCDialogUnlockActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
