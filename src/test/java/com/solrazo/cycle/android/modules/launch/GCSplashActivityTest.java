/*
 * Checks the launcher's routing by building the splash screen twice in one test: first with no
 * stored user, then after a user with a token is stored. The launch helper advances the main
 * looper by two seconds of simulated time so the splash's delayed work runs, asserts that the
 * splash finished, and returns the activity it started.
 */
package com.solrazo.cycle.android.modules.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens sign-in without a stored token and home with one. */
@RunWith(RobolectricTestRunner.class)
public class GCSplashActivityTest {

    private Intent launch() {
        GCSplashActivity splash = Robolectric.buildActivity(GCSplashActivity.class).setup().get();
        // Idling the looper runs posted and delayed work at once, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void routesBySignInState() {
        assertEquals(GCNewFeatureActivity.class.getName(), launch().getComponent().getClassName());

        GCUserInfoBean user = new GCUserInfoBean();
        user.setToken("t-1");
        // Stored through the user manager so that the second launch finds a token; only the token
        // field is set.
        GCUserInfoManager.getInstance().updateUserInfo(user);
        assertEquals(GCMainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
