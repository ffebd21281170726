/*
 * Tests the home screen's map, side drawer, launching-soon panel, riding card and Bluetooth
 * handling under Robolectric. One backend serves every test in the class: it is started before the
 * first test and stopped after the last, so each test signs in a different rider to keep their
 * server-side state apart. openHome builds a home activity, takes the map view from the map
 * container's first child and captures the map from its async callback. The marker helpers and
 * touch then work on that map. touch converts map coordinates to screen points through the map's
 * projection, so the points it hits depend on the current camera.
 */
package com.solrazo.cycle.android.modules.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libmap.GCBaseMap;
import com.solrazo.cycle.android.modules.main.fragment.GCMainMapFragment;
import com.solrazo.cycle.android.modules.ubike.activity.GCHelpCentreActivity;
import com.solrazo.cycle.android.modules.other.GCWebpageActivity;
import com.solrazo.cycle.android.modules.unlock.activity.GCDialogUnlockActivity;
import com.solrazo.cycle.android.modules.usercenter.grabpay.GCChoosePaymentTypeActivity;
import com.solrazo.cycle.android.modules.usercenter.marketplace.GCMarketPlaceActivity;
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCOrderListActivity;
import com.solrazo.cycle.android.modules.usercenter.settings.GCSettingActivity;
import com.solrazo.cycle.stub.server.BackendStandIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home screen's map, drawer and launching-soon panel; unlocking with Bluetooth off. */
@RunWith(RobolectricTestRunner.class)
public class GCMainActivityTest {
    /**
     * Set by openHome; map stays null until the map's async callback has run.
     */
    private ActivityController<GCMainActivity> controller;
    private GCMainActivity main;
    private MapView mapView;
    private GoogleMap map;

    /** Up before each test's app starts, as a phone finds its servers: the start-up requests are answered. */
    @BeforeClass
    public static void startServer() throws IOException {
        BackendStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        BackendStandIn.stop();
    }

    private void openHome() {
        controller = Robolectric.buildActivity(GCMainActivity.class).setup();
        main = controller.get();
        // The map view is taken to be the container's first child; any other view there would fail
        // the cast.
        mapView = (MapView) ((ViewGroup) main.findViewById(R.id.fl_map_container)).getChildAt(0);
        mapView.getMapAsync(googleMap -> map = googleMap);
    }

    private List<Marker> bikes() {
        List<Marker> bikes = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // Only markers tagged with a map annotation count as bikes, which is how the later
            // wait can expect 6 bikes among 9 markers, leaving 3 others.
            if (marker.getTag() instanceof GCBaseMap.MapAnnotation) {
                bikes.add(marker);
            }
        }
        return bikes;
    }

    private Marker bike(String no) {
        for (Marker marker : bikes()) {
            // Matches on the annotation's id, the bike-number string.
            if (((GCBaseMap.MapAnnotation) marker.getTag()).getId().equals(no)) {
                return marker;
            }
        }
        // Fails with the missing bike number rather than returning null to the caller.
        throw new AssertionError("no bike " + no);
    }

    /** A finger on the map from one place to another: a tap when they are the same, else a drag. */
    private void touch(LatLng from, LatLng to) {
        Point a = map.getProjection().toScreenLocation(from);
        Point b = map.getProjection().toScreenLocation(to);
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and no move events come between them, so the gesture
        // consists only of its start and end positions.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, a.x, a.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, b.x, b.y, 0));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void nearbyBikesShowOnTheMapWithTheirDetailAndAreFetchedAgainWhenTheMapMoves() throws IOException {
        String token = AppRun.signIn("home-map");
        // A broken-part report on bike 100000001, filed before the map opens, is what later makes
        // its broken icon visible.
        AppRun.backend("/MKfeedback/feedback/feedback", token, "{\"type\":1,\"brandId\":1,\"bikeNo\":\"100000001\",\"brokenParts\":\"2\",\"comment\":\"\"}");
        // Location allowed before the home screen opens; its map gets the next fix.
        AppRun.locationFix(1.3521, 103.8198, "SG");
        openHome();
        AppRun.locationFix(1.3521, 103.8198, "SG");
        AppRun.waitFor(() -> bikes().size() == 6 && map.getMarkers().size() == 9);
        for (Marker marker : map.getMarkers()) {
            BitmapDescriptor icon = marker.getIcon();
            // Every marker, bike or not, must have an icon from either a bitmap or a resource id.
            assertTrue(icon.getBitmap() != null || icon.getResourceId() != 0);
        }

        // Tapping a marker at its own position opens the detail panel for that bike.
        touch(bike("100000001").getPosition(), bike("100000001").getPosition());
        assertEquals(View.VISIBLE, visibility(R.id.ll_bikedetail));
        assertEquals("BelvaRa", text(R.id.tv_brand));
        assertEquals("SGD 0.50/15 min", text(R.id.tv_price));
        assertEquals(View.VISIBLE, visibility(R.id.iv_broken));
        touch(bike("200000001").getPosition(), bike("200000001").getPosition());
        assertEquals("AnyWheel", text(R.id.tv_brand));
        assertEquals("SGD 1.00/30 min", text(R.id.tv_price));
        // The brand card colour is compared as an ARGB int.
        assertEquals(0xFFFF8A00, ((CardView) main.findViewById(R.id.cv_brand)).getCardBackgroundColor().getDefaultColor());
        // INVISIBLE rather than GONE, so the icon keeps its place in the layout.
        assertEquals(View.INVISIBLE, visibility(R.id.iv_broken));
        LatLng here = map.getCameraPosition().target;
        // A point 0.001° north of the camera target, away from the markers, so tapping it closes
        // the panel.
        LatLng noMarker = new LatLng(here.latitude + 0.001, here.longitude);
        touch(noMarker, noMarker);
        assertEquals(View.INVISIBLE, visibility(R.id.ll_bikedetail));

        // A drag of about 300 m fetches again and keeps the bikes already shown; one of 100 m
        // more fetches nothing.
        List<Marker> shown = bikes();
        // 0.0027° of longitude near latitude 1.35 is about 0.0027 × 111 km ≈ 300 m, enough to show
        // the refresh spinner; after the fetch the bike markers are the same objects as before.
        touch(here, new LatLng(here.latitude, here.longitude + 0.0027));
        assertEquals(View.VISIBLE, visibility(R.id.pb_refresh));
        AppRun.waitFor(() -> visibility(R.id.pb_refresh) == View.INVISIBLE);
        assertEquals(shown, bikes());
        // The target is read again because the drag moved the camera.
        here = map.getCameraPosition().target;
        // 0.0009° is about 100 m, too short to fetch, so the spinner stays hidden.
        touch(here, new LatLng(here.latitude, here.longitude + 0.0009));
        assertEquals(View.INVISIBLE, visibility(R.id.pb_refresh));
    }

    @Test
    public void theDrawerOpensEachScreenAndTheLaunchingSoonPanelListsTheCountrysBrands() throws IOException {
        AppRun.signIn("home-drawer");
        AppRun.locationFix(1.3521, 103.8198, "SG");
        openHome();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.iv_usercenter).performClick();
        // The drawer slides in as the screen is drawn (Robolectric draws no frames).
        AppRun.waitFor(() -> {
            // computeScroll advances the drawer's slide by hand on each poll.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
        // The drawer header shows the stored rider's name.
        assertEquals(GCUserInfoManager.getInstance().getUserInfoFromLocal().getName(), text(R.id.tv_name));

        ListView list = main.findViewById(R.id.lv_user_center);
        // Six entries, matched index for index to the screens array below; performItemClick passes
        // i as both position and id.
        assertEquals(6, list.getAdapter().getCount());
        Class<?>[] screens = {GCChoosePaymentTypeActivity.class, GCOrderListActivity.class, GCMarketPlaceActivity.class,
                GCWebpageActivity.class, GCHelpCentreActivity.class, GCSettingActivity.class};
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i, i);
            // The wallet of a rider without GrabPay first finds the country.
            AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Entry 3 is the web page screen, labelled User Guide; getView builds a fresh row to read
        // that label from.
        assertEquals("User Guide", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.tv_text)).getText());

        // Back from those screens, the country now known: the launching-soon panel lists its brands.
        controller.pause().stop();
        controller.restart().resume();
        // The message icon shows once the country is known.
        assertEquals(View.VISIBLE, visibility(R.id.iv_message));
        main.findViewById(R.id.iv_message).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.ll_launching_soon));
        // Slots 1 and 4 show brand names; slot 2 opens the marketplace, while slot 3 starts
        // nothing.
        assertEquals("BelvaRa", text(R.id.tv_launching_soon_1));
        assertEquals("GBikes", text(R.id.tv_launching_soon_4));
        main.findViewById(R.id.ll_launching_soon_2).performClick();
        assertEquals(GCMarketPlaceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_launching_soon_3).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theRidingCardRoundsTheTimeUpAndOffersTheReturnOnceTheManualReturnTimeHasPassed() throws IOException {
        AppRun.signIn("home-riding");
        openHome();
        // The riding card is driven directly through the fragment, without the backend.
        GCMainMapFragment card = (GCMainMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainmap_fragment);
        GCOrderBean order = new GCOrderBean();
        order.setBrandId(1);
        order.setBrandName("BelvaRa");
        order.setBikeNo("100000002");
        order.setUseTime(59);
        card.setStatusAndBean(1, order);
        // 59 s shows 00:01 because time rounds up to whole minutes; 3599 s later shows 01:00, that
        // is 60 minutes as hours:minutes.
        assertEquals("00:01", text(R.id.tv_time));
        // Brand 1 gets the Bluetooth tip, while brand 2 in the ride-state test gets the
        // stay-online tip.
        assertEquals("Keep Bluetooth on and your phone near the bike while riding", text(R.id.tv_riding_tip));
        assertEquals(View.INVISIBLE, visibility(R.id.tv_return));
        order.setUseTime(3599);
        card.setStatusAndBean(1, order);
        assertEquals("01:00", text(R.id.tv_time));
        // The return button is invisible at 59 s and visible at 3599 s, so the manual return time
        // falls between the two.
        assertEquals(View.VISIBLE, visibility(R.id.tv_return));
    }

    @Test
    public void unlockingWithBluetoothOffAsksForItAndItsChangesShowToasts() throws IOException {
        BackendStandIn.setDepositPaid("home-bluetooth");
        AppRun.signIn("home-bluetooth");
        openHome();
        Application app = RuntimeEnvironment.getApplication();
        // The shadow adapter's state is changed and then announced with an explicit broadcast,
        // which is what produces the toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bluetooth is off", ShadowToast.getTextOfLatestToast());

        // With Bluetooth off, unlock opens the unlock dialog, and its close button finishes it.
        main.findViewById(R.id.iv_unlock).performClick();
        GCDialogUnlockActivity dialog = AppRun.follow(main);
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(dialog.isFinishing());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Waits for the exact text, because the "off" toast stays the latest until the new one
        // shows.
        AppRun.waitFor(() -> "Bluetooth is on".equals(ShadowToast.getTextOfLatestToast()));
    }
}
