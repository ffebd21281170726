/*
 * Starts and stops plain activities under GCBaseApplication and records the foreground and
 * background local broadcasts it sends, to check when a move between the two states is announced.
 * The expected sequence is: a first start announces nothing, stopping the only started activity
 * announces background, starting again announces foreground, and a stop while another activity is
 * still started announces nothing.
 */
package com.solrazo.cycle.android.libcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The foreground and background broadcasts that the config refresh and the ride-state polling follow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GCBaseApplication.class)
public class GCBaseApplicationTest {

    @Test
    public void firstStartIsSilentThenEachMoveIsBroadcast() {
        List<String> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter(GCBaseApplication.BROADCAST_ApplicationForeground);
        filter.addAction(GCBaseApplication.BROADCAST_ApplicationBackground);
        // The receiver is registered before any activity starts, so no broadcast is missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        // Idling the main looper delivers any pending local broadcasts before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, received.size());
        first.stop();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        // A second started activity means that a later stop of one of them is not a move to the
        // background.
        Robolectric.buildActivity(Activity.class).create().start();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GCBaseApplication.BROADCAST_ApplicationBackground, received.get(0));
        assertEquals(GCBaseApplication.BROADCAST_ApplicationForeground, received.get(1));
        assertEquals(2, received.size());
        assertTrue(GCBaseApplication.isInForeground());
        second.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // The third activity is still started, so stopping second keeps the app in the foreground
        // and sends no broadcast.
        assertEquals(2, received.size());
    }
}
