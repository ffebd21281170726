package com.solrazo.cycle.android.modules.launch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.leanplum.Leanplum;
import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;

/**
 * The launcher: shows the splash image for a moment, then opens the home screen when a user is
 * signed in and the sign-in screen otherwise, and finishes so Back does not return to it. The wait
 * pauses while the screen is hidden.
 */
public class GCSplashActivity extends AppCompatActivity {

    private static final long SPLASH_MILLIS = 1500;

    private final GCCountDownTimer timer = new GCCountDownTimer(SPLASH_MILLIS, SPLASH_MILLIS) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            GCUserInfoBean userInfo = GCUserInfoManager.getInstance().getUserInfoFromLocal();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                GCMainActivity.launch(GCSplashActivity.this);
            } else {
                GCNewFeatureActivity.launch(GCSplashActivity.this);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Leanplum.advanceTo(GCEventTrackingUtil.STATE_SPLASH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        timer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        timer.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Leanplum.advanceTo(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
