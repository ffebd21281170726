/*
 * Routes an incoming link by the URI's screenType query parameter: the pay value opens
 * GCPaymentActivity, and every other value, or none, opens GCSplashActivity. Without link data it
 * only closes. In every case it finishes itself, so it never stays on the back stack.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.modules.launch.GCSplashActivity;

public class GCOpenActivity extends GCBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // There is no link to route, so the activity closes without opening another screen.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }
        if (intent.getData().getQueryParameter("screenType") != null) {
            switch (intent.getData().getQueryParameter("screenType")) {
                case "PAYWITHGRABPAY":
                    startActivity(new Intent(this, GCPaymentActivity.class));
                    finish();
                    break;
                case "MAIN":
                    startActivity(new Intent(this, GCSplashActivity.class));
                    finish();
                    break;
                // Unknown screenType values take the same path as MAIN.
                default:
                    startActivity(new Intent(this, GCSplashActivity.class));
                    finish();
            }
        } else {
            startActivity(new Intent(this, GCSplashActivity.class));
            finish();
        }
    }

}
