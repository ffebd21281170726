package com.solrazo.cycle.android.modules.usercenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.launch.GCNewFeatureActivity;
import com.solrazo.cycle.android.modules.usercenter.logout.GCLogoutActivity;
import com.solrazo.cycle.stub.server.BackendStandIn;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Settings (change location, about us, logout) and the logout screen. */
@RunWith(RobolectricTestRunner.class)
public class GCSettingActivityTest {

    @Before
    public void startBackend() throws IOException {
        BackendStandIn.start();
    }

    @After
    public void stopBackend() {
        BackendStandIn.stop();
    }

    /** Waits for the sign-in screen; the server then no longer knows the token and the phone keeps none. */
    private static void signedOut(Activity from, String token) throws IOException {
        // waitFor polls until an activity start is recorded; peek leaves that start queued, so the
        // get on the next line still finds it.
        AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(GCNewFeatureActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
        // The token from before logout is sent to getUserByToken, and errorCode 2000 is the answer
        // this check expects for a token the server no longer knows.
        assertEquals(2000, AppRun.backend("/MKcore/user/getUserByToken", token, "{}").get("errorCode").getAsInt());
        assertTrue(TextUtils.isEmpty(GCUserInfoManager.getInstance().getUserInfoFromLocal().getToken()));
    }

    @Test
    public void settingsPickACountryShowAboutUsAndLogOut() throws IOException {
        // The token the server issued is kept so that signedOut can confirm the server drops it
        // after logout.
        String token = AppRun.signIn("settings-rider");
        // Not located yet (no location permission): the change-location row shows.
        GCBaseMapService.getMapService().setCountryCode("");
        ActivityController<GCSettingActivity> controller = Robolectric.buildActivity(GCSettingActivity.class).setup();
        GCSettingActivity settings = controller.get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_change_location).getVisibility());

        settings.findViewById(R.id.tv_change_location).performClick();
        GCChangeLocationActivity location = AppRun.follow(settings);
        location.findViewById(R.id.tv_malaysia).performClick();
        assertEquals("MY", GCBaseMapService.getMapService().getCountryCode());
        location.findViewById(R.id.tv_singapore).performClick();
        assertEquals("SG", GCBaseMapService.getMapService().getCountryCode());
        assertTrue(location.findViewById(R.id.tv_singapore).isSelected());
        assertFalse(location.findViewById(R.id.tv_malaysia).isSelected());
        // The row is checked again only after pause and resume, so the settings screen can see the
        // country picked on the other screen; with SG set, the row must be GONE.
        controller.pause().resume();
        assertEquals(View.GONE, settings.findViewById(R.id.tv_change_location).getVisibility());

        settings.findViewById(R.id.tv_about_us).performClick();
        GCAboutUsActivity about = AppRun.follow(settings);
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        settings.findViewById(R.id.tv_logout).performClick();
        signedOut(settings, token);

        // The logout screen, opened by its launch. With a session ended elsewhere it tells why and stays.
        AppRun.signIn("settings-rider");
        // A server-side sign-in for the same rider, made outside the app, is what the test relies
        // on to end the session the app just got.
        AppRun.backend("/MKcore/user/userOauth", null, "{\"accessToken\":\"settings-rider\"}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        GCLogoutActivity.launch(home);
        GCLogoutActivity logout = AppRun.follow(home);
        assertEquals("Rider 1", ((TextView) logout.findViewById(R.id.name_textview)).getText().toString());
        logout.findViewById(R.id.logout_textview).performClick();
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your session has expired, please sign in again", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the expiry toast, so the same instance is clicked again
        // below.
        assertFalse(logout.isFinishing());

        // A fresh sign-in makes the app's session valid again, so this click really logs out, and
        // signedOut checks the new token.
        token = AppRun.signIn("settings-rider");
        logout.findViewById(R.id.logout_textview).performClick();
        signedOut(logout, token);
    }
}
