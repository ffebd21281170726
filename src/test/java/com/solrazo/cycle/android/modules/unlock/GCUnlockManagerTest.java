package com.solrazo.cycle.android.modules.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvara.framework.BelvaRaSDK;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.ralredex.openlock.admin.AnyBikeSDK;
import com.ralredex.openlock.callback.GrabError;
import com.ralredex.openlock.callback.LockListener;
import com.ralredex.openlock.http.resp.GrabOrder;
import com.ralredex.openlock.request.UnlockRequest;
import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.TestHost;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.main.GCMarketPlaceManager;
import com.solrazo.cycle.android.modules.main.GCUseStateManager;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.android.modules.unlock.activity.GCFetchBikeNoActivity;
import com.solrazo.cycle.android.modules.unlock.activity.GCLockedRequestActivity;
import com.solrazo.cycle.android.modules.unlock.activity.GCUnlockRequestActivity;
import com.solrazo.cycle.android.modules.unlock.bean.GCPreOrderBean;
import com.solrazo.cycle.android.modules.unlock.fragment.GCUnlockScanFragment;
import com.solrazo.cycle.android.modules.unlock.listener.IUnlockListener;
import com.solrazo.cycle.stub.lock.LockStandIn;
import com.solrazo.cycle.stub.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Rides as the rider takes them, from home through the unlock screens, each brand's
 * lock SDK and the order polling, back home riding, and the ride's end.
 */
@RunWith(RobolectricTestRunner.class)
public class GCUnlockManagerTest {

    /** A phone with Bluetooth, camera and a fix in Singapore, and the app's brand list from the backend stand-in. */
    static void readyToRide() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        BackendStandIn.start();
        TestHost.bluetoothOn(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppRun.locationFix(1.3521, 103.8198, "SG");
        // Asks the map service for the last location, so the fixed coordinates and their country
        // reach the service.
        GCBaseMapService.getMapService().getLastLocationAndCountry(null);
        // The app asked for the brand list at its start, before the stand-in was up.
        GCMarketPlaceManager.getInstance().getCountryBrandFromNetwork();
        // The country and the brand list arrive asynchronously, so the wait holds until both are
        // present.
        AppRun.waitFor(() -> "SG".equals(GCBaseMapService.getMapService().getCountryCode())
                && GCMarketPlaceManager.getInstance().getBrandsByCountryCode("SG") != null);
    }

    /** The camera decodes a QR code: its text goes to the scan fragment's BarcodeCallback. */
    static void scan(GCFetchBikeNoActivity screen, String text) {
        ((GCUnlockScanFragment) screen.getFragmentManager().findFragmentById(R.id.scan_fragment_container))
                .barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    /** On the number-entry screen: types the number and picks the brand (its place in the picker). */
    static void type(GCFetchBikeNoActivity screen, String number, int brand) {
        ((TextView) screen.findViewById(R.id.et_bike_num)).setText(number);
        // A negative brand leaves the brand unselected. Otherwise the brand dialog is opened, its
        // picker is set to that place, and the finish button confirms the choice.
        if (brand >= 0) {
            screen.findViewById(R.id.tv_brand_select).performClick();
            // The picker is found relative to the dialog's finish button, as the second child of
            // the button's grandparent, so this walk depends on the dialog's layout.
            View done = ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish);
            ((NumberPicker) ((ViewGroup) done.getParent().getParent()).getChildAt(1)).setValue(brand);
            done.performClick();
        }
    }

    /**
     * Waits until from has started an activity, then follows into it. The type parameter lets
     * callers assign the result to the screen class they expect, and the cast happens at that
     * assignment.
     */
    static <T extends Activity> T next(Activity from) {
        AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppRun.follow(from);
    }

    @Before
    public void setUp() throws IOException {
        readyToRide();
    }

    @After
    public void tearDown() {
        BackendStandIn.stop();
    }

    @Test
    public void anyWheelScannedRiddenAndReturned() throws IOException {
        // The rider has only a deposit, which is why the ride ends in STOP rather than NONE.
        BackendStandIn.setDepositPaid("grab-rider-aw");
        AppRun.signIn("grab-rider-aw");
        GCMainActivity home = Robolectric.buildActivity(GCMainActivity.class).setup().get();
        home.findViewById(R.id.iv_unlock).performClick();
        GCFetchBikeNoActivity scanning = next(home);
        scan(scanning, "https://cycle.example/qr?m=200000001");
        // The scan leads to the unlock screen. The next step waits until that screen starts home,
        // which it must do only once the ride is under way.
        GCUnlockRequestActivity unlocking = next(scanning);
        home = next(unlocking);
        assertTrue(unlocking.isFinishing());
        assertEquals(GCUseStateManager.Status.USE, GCUseStateManager.getInstance().getStatus());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cv_riding).getVisibility());

        // The return button on the riding card opens the return screen, and the test waits until
        // that screen finishes by itself.
        home.findViewById(R.id.tv_return).performClick();
        GCLockedRequestActivity returning = next(home);
        AppRun.waitFor(returning::isFinishing);
        // A rider on deposit pays for the ride.
        assertEquals(GCUseStateManager.Status.STOP, GCUseStateManager.getInstance().getStatus());
    }

    @Test
    public void belvaRaTypedRiddenAndEndedByClosingTheLock() throws IOException {
        LockStandIn lock = new LockStandIn("100000001", "C0:00:00:00:00:01");
        BackendStandIn.setMembershipPaid("grab-rider-br", 30);
        AppRun.signIn("grab-rider-br");
        GCMainActivity home = Robolectric.buildActivity(GCMainActivity.class).setup().get();
        home.findViewById(R.id.iv_unlock).performClick();
        GCFetchBikeNoActivity scanning = next(home);
        scanning.findViewById(R.id.tv_unlock_input).performClick();
        // A bike number beginning with 1 is picked at place 0 in the brand picker.
        type(scanning, "100000001", 0);
        scanning.findViewById(R.id.btn_next).performClick();
        GCUnlockRequestActivity unlocking = next(scanning);
        home = next(unlocking);
        assertTrue(lock.isOpen());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cv_riding).getVisibility());

        // Home watches the lock while riding: the rider closes it and the ride ends.
        lock.close();
        AppRun.waitFor(() -> GCUseStateManager.getInstance().getStatus() == GCUseStateManager.Status.NONE);
        // After the ride ends, the lock must hold no records.
        assertEquals(0, lock.recordCount());
    }

    @Test
    public void belvaRaReturnedByHand() throws IOException {
        LockStandIn lock = new LockStandIn("100000003", "C0:00:00:00:00:03");
        String token = AppRun.signIn("grab-rider-br2");
        BackendStandIn.setMembershipPaid(token, 30);
        // Unlocks through the manager directly, skipping the screens. The ride's order is then
        // taken from the use state to build the return intent.
        GCUnlockManager.Companion.getInstance().unlock(preOrder(token, "100000003"), new TestListener());
        AppRun.waitFor(() -> GCUseStateManager.getInstance().getStatus() == GCUseStateManager.Status.USE);
        GCOrderBean ride = (GCOrderBean) GCUseStateManager.getInstance().getBean();

        // The phone's screen goes off and on while the bike is being locked.
        GCLockedRequestActivity returning = Robolectric.buildActivity(GCLockedRequestActivity.class, returnIntent(ride))
                .setup().pause().stop().start().resume().get();
        // The return screen is cycled through pause, stop, start and resume before the lock
        // completes, and it must still finish with the ride at NONE.
        AppRun.waitFor(returning::isFinishing);
        assertEquals(GCUseStateManager.Status.NONE, GCUseStateManager.getInstance().getStatus());

        // Returned again once ended: the lock is refused, the screen shows it, and "try again"
        // (its click set in the layout) watches the lock instead: its closing record is taken.
        GCLockedRequestActivity again = Robolectric.buildActivity(GCLockedRequestActivity.class, returnIntent(ride)).setup().get();
        ImageView image = again.findViewById(R.id.iv_locked_img);
        // The return is expected to fail this time, shown when the lock image switches to the
        // failed drawable.
        AppRun.waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.unlock_request_failed);
        // performClick returns true only when a click listener ran, so this also checks that the
        // layout wired the button.
        assertTrue(again.findViewById(R.id.btn_try_again).performClick());
        lock.close();
        // Closing the lock must clear the lock's records, which shows the retry was watching it.
        AppRun.waitFor(() -> lock.recordCount() == 0);
    }

    @Test
    public void failedUnlockShowsTheServersReasonAndUnlockAgain() throws IOException {
        String token = AppRun.signIn("grab-rider-nb");
        BackendStandIn.setMembershipPaid(token, 30);
        // The pre-order is made for a real bike. Only its number is swapped afterwards, so the
        // order id and signature stay as the backend issued them.
        GCPreOrderBean order = preOrder(token, "100000002");
        // A bike whose number the lock's open API doesn't know.
        order.setBikeNo("199999999");
        GCUnlockRequestActivity unlocking = Robolectric.buildActivity(GCUnlockRequestActivity.class, unlockIntent(order)).setup().get();
        View again = unlocking.findViewById(R.id.btn_action);
        AppRun.waitFor(() -> again.getVisibility() == View.VISIBLE);
        // The order read back from the backend must have status 4. Its errorMsg must be the text
        // shown under the failed-unlock title.
        JsonObject failed = AppRun.backend("/MKridingorder/ridingOrder/getRidingOrderInfo", token,
                "{\"orderId\":" + order.getOrderId() + ",\"scene\":1}");
        assertEquals(4, failed.get("status").getAsInt());
        assertEquals(unlocking.getString(R.string.unlock_failed), ((TextView) unlocking.findViewById(R.id.tv_unlock_status)).getText().toString());
        assertEquals(failed.get("errorMsg").getAsString(), ((TextView) unlocking.findViewById(R.id.tv_unlock_status_des)).getText().toString());
        assertEquals(unlocking.getString(R.string.unlock_again), ((TextView) again).getText().toString());
        again.performClick();
        // Tapping the button, which now reads unlock again, finishes the screen with
        // GCUnlockRequestActivity.RESULT_CODE.
        assertEquals(GCUnlockRequestActivity.RESULT_CODE, shadowOf(unlocking).getResultCode());
        assertTrue(unlocking.isFinishing());
    }

    @Test
    public void unlockingGoesOnAfterTheRiderLeftTheAppAndCameBack() throws IOException {
        String token = AppRun.signIn("grab-rider-bg");
        BackendStandIn.setMembershipPaid(token, 30);
        // The screen is taken to the background and back before the main looper is idled.
        GCUnlockRequestActivity unlocking = Robolectric.buildActivity(GCUnlockRequestActivity.class, unlockIntent(preOrder(token, "100000002")))
                .setup().pause().stop().start().resume().get();
        // The hints still change every 12 s, and the order's detail still takes the rider on.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        // Idling 14 s covers one 12 s hint change, so the status shows the hint that follows the
        // first one.
        assertEquals("Keep your phone within 1m of\nthe bicycle when unlocking & locking\n",
                ((TextView) unlocking.findViewById(R.id.tv_unlock_status)).getText().toString());
        // Sends the order-detail broadcast synchronously with an empty order. The screen must
        // finish on receiving it, even after the trip through the background.
        LocalBroadcastManager.getInstance(unlocking).sendBroadcastSync(new Intent(GCUnlockManager.BROADCAST_order_detail)
                .putExtra(GCUnlockManager.EXTRA_ORDER_DETAIL, new GCOrderBean()));
        assertTrue(unlocking.isFinishing());
    }

    @Test
    public void anyWheelUnlockedAndReturnedSouthAndWestOfZeroDegrees() throws IOException {
        // Negative latitude and longitude test coordinates south and west of zero degrees. The
        // wait holds until the service reports CL, so the pre-order below is made for that
        // country.
        AppRun.locationFix(-33.4489, -70.6693, "CL");
        GCBaseMapService.getMapService().getLastLocationAndCountry(null);
        AppRun.waitFor(() -> "CL".equals(GCBaseMapService.getMapService().getCountryCode()));
        String token = AppRun.signIn("grab-rider-cl");
        BackendStandIn.setDepositPaid(token);
        GCPreOrderBean order = preOrder(token, "200000002");
        // A one-element array lets the anonymous listener hand its result back. The wait polls
        // until either callback has set it.
        String[] result = {null};
        // Calls AnyBikeSDK directly with the pre-order's bike number, area code, merchant user id
        // and signature, merchant id 2 and the rider's fix.
        AnyBikeSDK.getInstance().unlock(new UnlockRequest.Builder().bikeNo(order.getBikeNo()).countryCode(order.getAreaCode())
                .merchantId("2").merchantUserId(order.getMerchantUserId()).sign(order.getSign())
                .latitude(-33.4489).longitude(-70.6693).build(), new LockListener() {
            @Override
            public void onUnlockSuccess(String orderNo) {
                result[0] = orderNo;
            }

            @Override
            public void onUnlockFailed(GrabError error) {
                // A failure stores the error's name, so it shows up as a mismatch in the assertion
                // below rather than as a hang.
                result[0] = error.name();
            }

            @Override
            public void onLocked(GrabOrder grabOrder) {
            }
        });
        AppRun.waitFor(() -> result[0] != null);
        // The expected order number is the string AW followed by the pre-order's id.
        assertEquals("AW" + order.getOrderId(), result[0]);

        // Returned where it stands: the lock request carries the rider's fix.
        GCOrderBean ride = new Gson().fromJson(AppRun.backend("/MKridingorder/ridingOrder/getRidingOrderInfo", token,
                "{\"orderId\":" + order.getOrderId() + ",\"scene\":1}"), GCOrderBean.class);
        // forcedLocking reports through a callback. A boxed Boolean array tells "not called yet"
        // (null) apart from false.
        Boolean[] locked = {null};
        GCUnlockManager.Companion.getInstance().forcedLocking(ride, successful -> locked[0] = successful);
        AppRun.waitFor(() -> locked[0] != null);
        assertTrue(locked[0]);
    }

    /** The app's pre-order for a bike; a bike number starts with its brand. */
    @Test
    public void belvaRaFailedAtOnceLeavesTheNextTryItsTime() throws IOException {
        String token = AppRun.signIn("grab-rider-le");
        BackendStandIn.setMembershipPaid(token, 30);
        // Without Bluetooth LE both tries fail, the second at once: the lock's number is known by then.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        long failedAt = 0;
        for (int i = 0; i < 2; i++) {
            TestListener tried = new TestListener();
            // The time is taken just before each try. After the loop it holds the start of the
            // second try.
            failedAt = SystemClock.uptimeMillis();
            GCUnlockManager.Companion.getInstance().unlock(preOrder(token, "100000002"), tried);
            AppRun.waitFor(() -> tried.failed);
        }
        // With Bluetooth back, a try made shortly before the unlock timeout has passed since then.
        TestHost.bluetoothOn(RuntimeEnvironment.getApplication());
        long timeout = BelvaRaSDK.getInstance().getUnlockTimeout();
        // Advances the main looper to 3000 ms before failedAt plus the unlock timeout. For
        // example, with a timeout of 30000 ms it idles until 27000 ms after the second try began.
        // The 4 s idle after the new try then passes that timeout mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(failedAt + timeout - 3000 - SystemClock.uptimeMillis()));
        GCUnlockManager.Companion.getInstance().unlock(preOrder(token, "100000002"), new TestListener());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        LockStandIn lock = new LockStandIn("100000002", "C0:00:00:00:00:02");
        AppRun.waitFor(lock::isOpen);
    }

    /**
     * Requests a pre-order from the backend. The brand id is the bike number's first character,
     * written unquoted into the JSON: "100000002" gives brandId 1.
     */
    private static GCPreOrderBean preOrder(String token, String bikeNo) throws IOException {
        return new Gson().fromJson(AppRun.backend("/MKridingorder/ridingOrder/preRidingOrder", token,
                "{\"bikeNo\":\"" + bikeNo + "\",\"brandId\":" + bikeNo.charAt(0) + "}"), GCPreOrderBean.class);
    }

    private static Intent unlockIntent(GCPreOrderBean order) {
        // An explicit intent carrying the pre-order under preOrderBean, used to build the unlock
        // screen directly without walking the earlier screens.
        return new Intent(RuntimeEnvironment.getApplication(), GCUnlockRequestActivity.class).putExtra("preOrderBean", order);
    }

    private static Intent returnIntent(GCOrderBean ride) {
        // An explicit intent carrying the ride's order under orderBean, used to build the return
        // screen directly.
        return new Intent(RuntimeEnvironment.getApplication(), GCLockedRequestActivity.class).putExtra("orderBean", ride);
    }

    /**
     * Records only whether the unlock failed. The field is volatile so a write made from another
     * thread is seen by the lambda that AppRun.waitFor polls.
     */
    private static final class TestListener implements IUnlockListener {
        volatile boolean failed;

        @Override
        public void onUnlockSuccess(GCOrderBean order) {
        }

        @Override
        public void onUnlockFailed(int errorCode, String errorMsg) {
            failed = true;
        }

        @Override
        public void onLocked() {
        }
    }
}
