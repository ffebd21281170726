/*
 * Tests of ride history, in which 21 AnyWheel rides are recorded through the backend and the lock
 * gateway before the list is opened. The list first shows 20 rides and loads the 21st on
 * scrolling. The newest row's time, distance and rounded-up duration are checked against the
 * backend's own record. Opening a row shows the ride's summary with a three-point route and start
 * and end markers. Submitting a rating locks the stars and shows the chosen tags when the ride is
 * opened again.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCOrderDetailActivity;
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCOrderListActivity;
import com.solrazo.cycle.android.modules.usercenter.myrides.adapter.GCOrderListAdapter;
import com.solrazo.cycle.android.widget.GCRatingBar;
import com.solrazo.cycle.stub.server.BackendStandIn;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ride history pages, a ride's summary with its route, and rating it. */
@RunWith(RobolectricTestRunner.class)
public class GCOrderListActivityTest {
    /**
     * Every ride uses this bike, and its number must appear in the summary.
     */
    private static final String BIKE = "200000003";

    @Before
    public void startBackend() throws IOException {
        BackendStandIn.start();
    }

    @After
    public void stopBackend() {
        BackendStandIn.stop();
    }

    /** An AnyWheel ride as its lock gateway sees it: unlocked, one position upload, locked at the end. */
    private void ride(String token, double midLng, double endLng) throws IOException {
        JsonObject pre = AppRun.backend("/MKridingorder/ridingOrder/preRidingOrder", token, "{\"bikeNo\":\"" + BIKE + "\",\"brandId\":2}");
        // The gateway identifies the ride by "AW" followed by the orderId, and the "status" call
        // reports the lock as opened.
        AppRun.gateway("status", JSON.parseObject("{\"outTradeNo\":\"AW" + pre.get("orderId").getAsLong() + "\"}"));
        // One position upload at midLng becomes the middle point of the ride's route.
        AppRun.backend("/MKridingorder/ridingOrder/uploadLocation", token, "{\"longitude\":" + midLng + ",\"latitude\":1.35}");
        // The close call gives the end position at endLng, with the same latitude 1.35 throughout.
        AppRun.gateway("close", JSON.parseObject("{\"merchantId\":\"2\",\"merchantUserId\":\"" + pre.get("merchantUserId").getAsString() + "\",\"sign\":\""
                + pre.get("sign").getAsString() + "\",\"bikeNo\":\"" + BIKE + "\",\"userLng\":" + endLng + ",\"userLat\":1.35}"));
    }

    private static View child(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(View view, float x) {
        // Down and up share one timestamp and position, so the bar receives a single tap at x.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    private static void tapChip(RecyclerView chips, String label) {
        // Every child whose label matches is clicked, so only chips already laid out can be
        // picked.
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = chips.getChildAt(i).findViewById(R.id.tv_content);
            if (chip.getText().toString().equals(label)) {
                chip.performClick();
            }
        }
    }

    private static GCOrderDetailActivity openRow(GCOrderListActivity list, RecyclerView rides) {
        child(rides, 0).performClick();
        // peekNextStartedActivity waits without taking the intent, which leaves it for
        // AppRun.follow to build the detail screen.
        AppRun.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return AppRun.follow(list);
    }

    @Test
    public void ridesPageIntoTheListAndASummaryShowsTheRouteAndTakesARating() throws IOException {
        String token = AppRun.signIn("rides-rider");
        BackendStandIn.setMembershipPaid(token, 30);
        // 21 rides, each back and forth between 103.82 and 103.83 through 103.825 (555.8 m a leg).
        for (int i = 0; i < 21; i++) {
            // Even-numbered rides end at 103.83 and odd-numbered rides at 103.82. The newest, ride
            // 20, runs 103.82 to 103.825 to 103.83, two legs making 1111.6 m, and is shown as "1.2
            // km".
            ride(token, 103.825, i % 2 == 0 ? 103.83 : 103.82);
        }

        GCOrderListActivity list = Robolectric.buildActivity(GCOrderListActivity.class).setup().get();
        RecyclerView rides = list.findViewById(R.id.recycler_view);
        GCOrderListAdapter adapter = (GCOrderListAdapter) rides.getAdapter();
        // The first page holds items 0 to 19, and item 20 stays null until the list scrolls to it.
        AppRun.waitFor(() -> adapter.getItem(19) != null);
        assertNull(adapter.getItem(20));
        View newest = child(rides, 0);
        assertTrue(text(newest, R.id.time_tv).matches("\\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d"));
        assertEquals("1.2 km", text(newest, R.id.distance_tv));
        JsonObject last = AppRun.backend("/MKridingorder/ridingOrder/getRidingOrderList", token, "{\"pageSize\":1}")
                .getAsJsonArray("orderList").get(0).getAsJsonObject();
        // useTime is in seconds and rounded up to whole minutes: 61 s gives (61 + 59) / 60 = 2
        // min, and 0 s gives 0 min.
        String minutes = (last.get("useTime").getAsInt() + 59) / 60 + " min";
        assertEquals(minutes, text(newest, R.id.duration_tv));
        // Reaching position 20 makes the list load the second page, which holds the 21st ride.
        rides.scrollToPosition(20);
        AppRun.waitFor(() -> adapter.getItem(20) != null);

        rides.scrollToPosition(0);
        // Row 0 must be laid out again after scrolling back before it can be clicked.
        AppRun.waitFor(() -> child(rides, 0) != null);
        GCOrderDetailActivity detail = openRow(list, rides);
        View summary = detail.getWindow().getDecorView();
        assertEquals("AnyWheel", text(summary, R.id.tv_brand));
        assertTrue(text(summary, R.id.tv_start_time).startsWith("Start: "));
        assertEquals("Bike ID: " + BIKE, text(summary, R.id.tv_bike_id));
        assertEquals("1.2 km", text(summary, R.id.tv_distance_value));
        assertEquals(minutes, text(summary, R.id.tv_duration_value));
        assertEquals("SGD 0.00", text(summary, R.id.tv_total_fare_value));
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) ((ViewGroup) detail.findViewById(R.id.map_container)).getChildAt(0)).getMapAsync(m -> map[0] = m);
        // The route has three points: start, the uploaded middle position and end.
        assertEquals(3, map[0].getPolylines().get(0).getPoints().size());
        List<Marker> ends = map[0].getMarkers();
        assertEquals(2, ends.size());
        // For the newest ride, the first marker is the start at 103.82 and the second is the end
        // at 103.83.
        assertEquals(103.82, ends.get(0).getPosition().longitude, 1e-6);
        assertEquals(103.83, ends.get(1).getPosition().longitude, 1e-6);

        // Submit without stars asks for a rating first.
        detail.findViewById(R.id.btn_submit).performClick();
        Intent ask = shadowOf(detail).getNextStartedActivity();
        assertEquals("Please rate your ride", ask.getStringExtra("content"));

        GCRatingBar stars = detail.findViewById(R.id.rating_bar);
        // A tap at 70% of the bar's width is read back below as star step 4.
        tap(stars, stars.getWidth() * 0.7f);
        RecyclerView chips = detail.findViewById(R.id.rv_submit);
        tapChip(chips, "Clean bike");
        tapChip(chips, "Good brakes");
        detail.findViewById(R.id.btn_submit).performClick();
        // A successful submit hides the button and stops the stars from taking further taps.
        AppRun.waitFor(() -> detail.findViewById(R.id.btn_submit).getVisibility() == View.GONE);
        assertFalse(stars.isClickable());

        GCOrderDetailActivity rated = openRow(list, rides);
        GCRatingBar locked = rated.findViewById(R.id.rating_bar);
        assertEquals(4, locked.getStarStep(), 0);
        // A tap near the left edge of a rated ride's bar must leave its 4 stars unchanged.
        tap(locked, 1);
        assertEquals(4, locked.getStarStep(), 0);
        assertEquals(View.GONE, rated.findViewById(R.id.btn_submit).getVisibility());
        RecyclerView tags = rated.findViewById(R.id.rv_submit);
        // The chosen tags come back in the order they were picked.
        AppRun.waitFor(() -> tags.getChildCount() == 2);
        assertEquals("Clean bike", text(tags.getChildAt(0), R.id.tv_content));
        assertEquals("Good brakes", text(tags.getChildAt(1), R.id.tv_content));
    }
}
