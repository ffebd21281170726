/*
 * Drives the landing screen's sign-in button under Robolectric against a local backend that each
 * test starts and stops. The signIn helper clicks the button, takes the intent the screen
 * launched, and feeds back a result built from that same intent. Each scenario therefore supplies
 * only a result code and a function that produces the external app's reply. The success test
 * checks the outgoing request, waits for the screen to finish, then reads the stored rider and the
 * next started activity. The failure test runs several attempts in a row on one screen, so each
 * check depends on the toasts and launch queue left by the steps before it.
 */
package com.solrazo.cycle.android.modules.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.stub.server.BackendStandIn;

import java.io.IOException;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * "Sign in with Grab" on the landing screen hands off to the Grab app, whose answer (played
 * here) goes to the backend; the rider is stored and home opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GCNewFeatureActivityTest {
    /**
     * One screen per test; the failure test reuses it for every attempt, so its state carries over
     * between them.
     */
    private GCNewFeatureActivity screen;

    @Before
    public void setUp() throws IOException {
        // The backend is started before the screen is built, so anything the screen requests
        // during setup() can be answered.
        BackendStandIn.start();
        screen = Robolectric.buildActivity(GCNewFeatureActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        BackendStandIn.stop();
    }

    /** Taps sign-in, has the Grab app answer the request it gets, and returns that request. */
    private Intent signIn(int resultCode, UnaryOperator<Intent> grabApp) {
        screen.findViewById(R.id.sign_into_grab).performClick();
        // Taking the intent off Robolectric's launch queue means later getNextStartedActivity
        // calls see only what the screen starts after this sign-in.
        Intent request = shadowOf(screen).getNextStartedActivity();
        // The reply is built from the request itself, so a helper can echo request data back; the
        // cancel case passes a function returning null, so no data intent comes back.
        shadowOf(screen).receiveResult(request, resultCode, grabApp.apply(request));
        return request;
    }

    @Test
    public void grabSignInStoresTheRiderAndOpensHome() {
        // Makes the external sign-in app appear installed; without it the click takes the
        // store-page path checked in the other test.
        AppRun.grabAppInstalled();
        Intent request = signIn(Activity.RESULT_OK, grab -> AppRun.grabSignInResult(grab, "grab-code-1"));
        // The request names the external app's auth activity by explicit component and carries the
        // partner id and the comma-separated permission scopes as string extras.
        assertEquals("com.pridatro.pax.sdk.auth.activities.GrabAuthActivity", request.getComponent().getClassName());
        assertEquals("grabcycle-android", request.getStringExtra("GRAB_SDK_PARTNER_APP_ID"));
        assertEquals("name,phone_no,email", request.getStringExtra("GRAB_SDK_PERMISSIONS"));
        // Waits for the screen to finish before reading the stored rider and the started home
        // screen.
        AppRun.waitFor(screen::isFinishing);

        GCUserInfoBean rider = GCUserInfoManager.getInstance().getUserInfoFromLocal();
        assertEquals("Rider 1", rider.getName());
        // Only non-emptiness is checked, as the token's value comes from the backend.
        assertFalse(rider.getToken().isEmpty());
        // Home is the next started activity because signIn already removed the sign-in request
        // from the queue.
        assertEquals(GCMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedSignInsKeepTheRiderOnTheLandingScreen() {
        // No Grab app: a toast, then its store page.
        screen.findViewById(R.id.sign_into_grab).performClick();
        // With no external app installed, the click shows the missing-app warning and opens a
        // market: URI for the store listing instead of sending a sign-in request.
        assertEquals(screen.getString(R.string.grab_sdk_warn_missing_grab_pax), ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.solrazo.passenger", shadowOf(screen).getNextStartedActivity().getDataString());

        // From here on the app counts as installed, so each later click launches a sign-in
        // request.
        AppRun.grabAppInstalled();
        // The Grab app refuses this partner app.
        signIn(Activity.RESULT_OK, request -> new Intent().putExtra("GRAB_SDK_ERROR",
                "[{\"code\":10004,\"msg\":\"Partner app unauthorized\",\"httpStatus\":401}]"));
        // The error extra is a JSON array holding code, msg and httpStatus; the rider sees the
        // fixed label PARTNER_APP_UNAUTHORIZED rather than the raw message.
        assertEquals("PARTNER_APP_UNAUTHORIZED", ShadowToast.getTextOfLatestToast());
        // A token altered on its way fails its MAC.
        signIn(Activity.RESULT_OK, request -> {
            // Starts from a valid reply for the same code and rewrites only the accessToken field
            // inside the authentication-result JSON.
            Intent result = AppRun.grabSignInResult(request, "grab-code-1");
            JsonObject json = JsonParser.parseString(result.getStringExtra("GRAB_SDK_AUTHENTICATION_RESULT")).getAsJsonObject();
            String token = json.get("accessToken").getAsString();
            // Keeps everything from the first colon onward and replaces what comes before it with
            // a fixed prefix, so the token keeps its colon-separated form.
            json.addProperty("accessToken", "AAAAAAAAAAAAAAAAAAAAAA==" + token.substring(token.indexOf(':')));
            return result.putExtra("GRAB_SDK_AUTHENTICATION_RESULT", json.toString());
        });
        // This gives a different toast from the unauthorized case above.
        assertEquals("TOKEN_MALFORMED", ShadowToast.getTextOfLatestToast());
        // The rider backs out of the Grab app: nothing is said or sent.
        ShadowToast.reset();
        // Toasts were reset first, so the null check below shows that cancelling adds none, not
        // merely that the earlier TOKEN_MALFORMED toast is still there.
        signIn(Activity.RESULT_CANCELED, request -> null);
        assertNull(ShadowToast.getLatestToast());
        // Nothing new is started, and the loading view, found by its tv_text id, is no longer in
        // the screen's hierarchy.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull("loading view left", screen.findViewById(R.id.tv_text));

        // The backend refuses the rider: its message in a dialog.
        BackendStandIn.setSuspended("grab-code-2");
        // A separate code is used so the suspension set just above affects only this attempt.
        signIn(Activity.RESULT_OK, request -> AppRun.grabSignInResult(request, "grab-code-2"));
        // The dialog is started after the backend replies, so the test peeks without taking it
        // until something appears.
        AppRun.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(screen).getNextStartedActivity();
        assertEquals(GCCommonDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Your account is suspended, please contact support", dialog.getStringExtra("content"));
        // The stored token stays empty and the screen stays open for another try.
        assertEquals("", GCUserInfoManager.getInstance().getUserInfoFromLocal().getToken());
        assertNull("loading view left", screen.findViewById(R.id.tv_text));
        assertFalse(screen.isFinishing());
    }
}
