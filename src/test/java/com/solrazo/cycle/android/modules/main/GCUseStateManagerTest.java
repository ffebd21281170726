/*
 * Exercises the ride-state flow across the home screen, the backend and the lock's gateway. Each
 * test starts a fresh backend and signs a rider in. It then changes server-side state through
 * backend endpoints or gateway calls, after which the home screen's polling, or a stop and resume,
 * shows the new state. The lock calls use the order id, bike number, merchant user id and sign
 * returned by the booking, so a booking always comes first. The helpers read views and started
 * activities from whichever home activity was built last.
 */
package com.solrazo.cycle.android.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.android.modules.main.service.GCUploadService;
import com.solrazo.cycle.android.modules.usercenter.grabpay.GCPaymentActivity;
import com.solrazo.cycle.android.modules.usercenter.grabpay.GCWalletActivity;
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCOrderDetailActivity;
import com.solrazo.cycle.stub.server.BackendStandIn;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** The polled ride state drives the home screen; the location upload while riding. */
@RunWith(RobolectricTestRunner.class)
public class GCUseStateManagerTest {
    /**
     * Reassigned whenever a test builds a new home screen; the helpers always read the latest one.
     */
    private ActivityController<GCMainActivity> home;

    @Before
    public void startServer() throws IOException {
        BackendStandIn.start();
    }

    @After
    public void stopServer() {
        BackendStandIn.stop();
    }

    /** The rider books an AnyWheel bike (the app's pre-order); returns its orderId, bikeNo, sign and merchantUserId. */
    private static JsonObject book(String token, String bike) throws IOException {
        // The body is built by string concatenation, so the bike number goes in as written;
        // brandId 2 matches merchantId 2 in the gateway calls below.
        return AppRun.backend("/MKridingorder/ridingOrder/preRidingOrder", token, "{\"bikeNo\":\"" + bike + "\",\"brandId\":2}");
    }

    /** The AnyWheel lock as its gateway hears it: order/status (the lock opened) or order/close (locked). */
    private static void lock(String call, JsonObject order) throws IOException {
        JSONObject query = new JSONObject();
        // The gateway trade number is the booking's numeric order id with an AW prefix, so order
        // 42 becomes AW42.
        query.put("outTradeNo", "AW" + order.get("orderId").getAsLong());
        query.put("bikeNo", order.get("bikeNo").getAsString());
        query.put("merchantId", "2");
        query.put("merchantUserId", order.get("merchantUserId").getAsString());
        // The sign and merchantUserId are copied unchanged from the booking reply.
        query.put("sign", order.get("sign").getAsString());
        // A fixed position in Singapore, the same coordinates as the SG location fixes used in
        // these tests.
        query.put("userLng", 103.8198);
        query.put("userLat", 1.3521);
        AppRun.gateway(call, query);
    }

    /** The rider leaves the app and comes back to the home screen. */
    private void comeBack() {
        // A full stop and restart, not just pause and resume, so the screen's start and resume
        // callbacks both run again.
        home.pause().stop();
        home.restart().resume();
    }

    private boolean shown(int id) {
        // Throws instead of returning false if the id is not in the current layout.
        return home.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) home.get().findViewById(id)).getText().toString();
    }

    private Intent next() {
        // Peeks first so the wait does not consume the intent, then takes it so the next call sees
        // only later launches.
        AppRun.waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        return shadowOf(home.get()).getNextStartedActivity();
    }

    @Test
    public void theRideStateDrivesTheHomeScreenFromUnlockingToTheRideSummary() throws IOException {
        // A paid deposit lets this rider book; the unlock button checked next is the idle state
        // before any order exists.
        BackendStandIn.setDepositPaid("state-rider");
        String token = AppRun.signIn("state-rider");
        home = Robolectric.buildActivity(GCMainActivity.class).setup();
        assertTrue(shown(R.id.iv_unlock));
        // Booked straight through the backend, so the open screen learns of it only after coming
        // back.
        JsonObject order = book(token, "200000001");
        comeBack();
        AppRun.waitFor(() -> shown(R.id.ll_unlocking));
        assertFalse(shown(R.id.iv_unlock));

        // The lock opens; a poll finds the ride.
        lock("status", order);
        AppRun.waitFor(() -> shown(R.id.cv_riding));
        assertFalse(shown(R.id.ll_unlocking));
        assertEquals("AnyWheel", text(R.id.tv_title));
        assertEquals("Bike ID 200000001", text(R.id.tv_no));
        // A fresh ride shows 00:01 because elapsed time is shown as hours:minutes rounded up, so
        // any started minute counts.
        assertEquals("00:01", text(R.id.tv_time));
        assertEquals("Fare (SGD) 1.00", text(R.id.tv_balance));
        assertEquals("Keep your phone online while riding", text(R.id.tv_riding_tip));
        // The return button is still hidden at the start of a ride.
        assertFalse(shown(R.id.tv_return));

        // Locked with the fare unpaid: a poll shows the banner and opens payment; so does the banner.
        lock("close", order);
        AppRun.waitFor(() -> shown(R.id.ll_unpay));
        String orderId = String.valueOf(order.get("orderId").getAsLong());
        // The screen opened by the poll carries the order id as a string extra, so the id is
        // compared as a decimal string.
        assertEquals(orderId, next().getStringExtra("orderId"));
        home.get().findViewById(R.id.ll_unpay).performClick();
        // Tapping the banner opens the payment screen again, this time checked by class.
        assertEquals(GCPaymentActivity.class.getName(), next().getComponent().getClassName());

        // Paid in the Grab app: back home, the ride summary opens once.
        BackendStandIn.setGrabPayLinked(token, "5.00");
        // Links a balance, calls the recharge endpoint for this order and marks the payments paid,
        // all on the server side before the screen comes back.
        AppRun.backend("/MKPay/pay/grabPay/recharge", token, "{\"scene\":2,\"orderId\":" + orderId + "}");
        BackendStandIn.setPaymentsPaid(token);
        comeBack();
        // The summary is the first activity started after coming back; its serialized order bean
        // carries the same id.
        Intent summary = next();
        assertEquals(GCOrderDetailActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(orderId, String.valueOf(((GCOrderBean) summary.getSerializableExtra(GCOrderDetailActivity.ORDER_BEAN)).getId()));
        // Once the app is quiet, the screen is back to idle and the null check shows that no
        // second summary was started.
        AppRun.quiet();
        assertTrue(shown(R.id.iv_unlock));
        assertFalse(shown(R.id.ll_unpay));
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void theMembershipBannersShowUntilDismissed() throws IOException {
        AppRun.locationFix(1.3521, 103.8198, "SG");
        // The last argument is the days left on the plan, which the banner prints as "ends in 2
        // days"; -1 below gives a plan that has already ended.
        BackendStandIn.setMembershipPaid("plan-ending", 2);
        AppRun.signIn("plan-ending");
        home = Robolectric.buildActivity(GCMainActivity.class).setup();
        assertTrue(shown(R.id.ll_membership_notify));
        assertEquals("Your plan ends in 2 days", text(R.id.tv_membership_notify));
        home.get().findViewById(R.id.ll_membership_notify).performClick();
        assertEquals(GCWalletActivity.class.getName(), next().getComponent().getClassName());
        // A new home screen built after the banner was tapped no longer shows it, so the dismissal
        // outlives the activity.
        home = Robolectric.buildActivity(GCMainActivity.class).setup();
        assertFalse(shown(R.id.ll_membership_notify));

        BackendStandIn.setDepositPaid("plan-ended");
        BackendStandIn.setMembershipPaid("plan-ended", -1);
        AppRun.signIn("plan-ended");
        home = Robolectric.buildActivity(GCMainActivity.class).setup();
        // For an ended plan only the expired banner shows, not the ending-soon one.
        assertTrue(shown(R.id.ll_membership_expired));
        assertFalse(shown(R.id.ll_membership_notify));
        home.get().findViewById(R.id.ll_membership_expired).performClick();
        // Tapping the expired banner likewise hides it from later home screens.
        home = Robolectric.buildActivity(GCMainActivity.class).setup();
        assertFalse(shown(R.id.ll_membership_expired));
    }

    @Test
    public void whileRidingTheLocationIsUploadedInTheForegroundUntilTheRideEnds() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.locationFix(1.3521, 103.8198, "SG");
        BackendStandIn.setDepositPaid("upload-rider");
        String token = AppRun.signIn("upload-rider");
        JsonObject order = book(token, "200000002");
        lock("status", order);
        // Drains every service start and stop recorded so far, so the checks below see only those
        // caused by the ride-state change.
        while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStoppedService() != null) {
            // the services started and stopped before the ride
        }
        // The unlock flow hands the open bike on to the ride state.
        GCUseStateManager.getInstance().setStatusAndBean(1, null);
        // Status 1 with a null bean starts the upload service once the app has gone quiet.
        AppRun.quiet();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GCUploadService.class.getName(), start.getComponent().getClassName());
        // The service is built from the captured intent and sent a start command by hand, because
        // Robolectric does not run started services by itself.
        ServiceController<GCUploadService> service = Robolectric.buildService(GCUploadService.class, start).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Riding", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text shows whole elapsed minutes, 0 or 1 depending on how long the test has run so
        // far.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches("[01] min"));
        // The latest wake lock is taken to be the service's; it is held now and is checked as
        // released after destroy.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        AppRun.locationFix(1.3530, 103.8205, "SG");
        AppRun.quiet();
        JsonObject ride = AppRun.backend("/MKridingorder/ridingOrder/getRidingOrderInfo", token, "{\"orderId\":" + order.get("orderId") + ",\"scene\":1}");
        // The new fix while riding is uploaded and becomes the ride path's last point, written as
        // longitude,latitude with six decimals.
        assertTrue(ride.get("path").getAsString().endsWith(";103.820500,1.353000"));

        // The ride ends: a poll stops the service; a fix it still uploads is refused (2003) and stops it too.
        lock("close", order);
        // Waits for the polled status to reach STOP; the service stop it causes is the first stop
        // recorded since the drain above.
        AppRun.waitFor(() -> GCUseStateManager.getInstance().getStatus() == GCUseStateManager.Status.STOP);
        assertEquals(GCUploadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop is only recorded, so the service object stays alive; after 30 s of looper time
        // the next fix is still uploaded, and the backend's refusal records a second stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AppRun.locationFix(1.3540, 103.8210, "SG");
        AppRun.quiet();
        assertEquals(GCUploadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Destroying the service releases its wake lock.
        assertFalse(wakeLock.isHeld());
    }
}
