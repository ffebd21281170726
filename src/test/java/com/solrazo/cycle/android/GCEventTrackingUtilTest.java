/*
 * Taps buttons on the landing screen and checks the events that reach Leanplum.track. A
 * Robolectric shadow records each call's name and a copy of its parameters, then passes the call
 * on to the real method through a direct reflector. The first tap happens before any location is
 * known and the second after a fix and a geocoded country, so the test shows which parameters the
 * app adds in each case.
 */
package com.solrazo.cycle.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import com.leanplum.Leanplum;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.launch.GCNewFeatureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** A tap's analytics event reaches Leanplum with the name and parameters the app builds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GCEventTrackingUtilTest.LeanplumTrack.class)
public class GCEventTrackingUtilTest {

    /** Leanplum.track as the app calls it: each call noted, then handed on to Leanplum itself. */
    @Implements(Leanplum.class)
    public static class LeanplumTrack {
        /**
         * Static so the test can read the calls back after the taps. It outlives a single test, so
         * the test clears it first.
         */
        static final List<Object[]> calls = new ArrayList<>();

        @Implementation
        protected static void track(String event, Map<String, ?> params) {
            // Copying the parameters means later changes by the caller cannot alter what was
            // recorded, and the test can remove entries from its own copy.
            calls.add(new Object[] {event, new HashMap<>(params)});
            // Going through the @Direct reflector reaches Leanplum's own track instead of
            // re-entering this shadow, which would recurse.
            reflector(LeanplumReflector.class).track(event, params);
        }
    }

    /**
     * Gives the shadow a handle on the unshadowed static Leanplum.track.
     */
    @ForType(Leanplum.class)
    interface LeanplumReflector {
        @Static
        @Direct
        void track(String event, Map<String, ?> params);
    }

    /**
     * Asserts that the index-th recorded call carries the given event name, and returns that
     * call's recorded parameter map, the mutable copy.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> tracked(int index, String event) {
        assertEquals(event, LeanplumTrack.calls.get(index)[0]);
        return (Map<String, Object>) LeanplumTrack.calls.get(index)[1];
    }

    @Test
    public void landingTapsReachLeanplumWithStateTimeAndPlace() {
        LeanplumTrack.calls.clear();
        GCNewFeatureActivity screen = Robolectric.buildActivity(GCNewFeatureActivity.class).setup().get();
        long before = System.currentTimeMillis();

        // Before the app knows where the phone is, the place is left out.
        screen.findViewById(R.id.download_grab_now).performClick();
        Map<String, Object> install = tracked(0, "INSTALL_GRAB");
        // remove rather than get, so the isEmpty check at the end proves no other parameter was
        // sent.
        assertEquals("LANDING_PAGE", install.remove("STATE_NAME"));
        long time = (Long) install.remove("TIMESTAMP");
        // The timestamp must lie between the screen's setup and now, meaning it was taken at the
        // tap, in milliseconds.
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertTrue(install.isEmpty());

        // Once it has located the phone (as home does when location access is granted), it is sent.
        AppRun.locationFix(1.3521, 103.8198, "SG");
        // The country arrives asynchronously, so waitFor keeps idling the main looper until the
        // map service holds a non-empty country code.
        GCBaseMapService.getMapService().getLastLocationAndCountry(null);
        AppRun.waitFor(() -> !GCBaseMapService.getMapService().getCountryCode().isEmpty());
        screen.findViewById(R.id.sign_into_grab).performClick();
        Map<String, Object> signIn = tracked(1, "SIGN_IN");
        assertEquals("LANDING_PAGE", signIn.get("STATE_NAME"));
        assertEquals("SG", signIn.get("CURRENT_COUNTRY"));
        // The fix's latitude and longitude, joined by a comma exactly as they were passed to
        // locationFix.
        assertEquals("1.3521,103.8198", signIn.get("CURRENT_LAT_LONG"));
        // Exactly two calls: each tap sent one event and nothing else was tracked.
        assertEquals(2, LeanplumTrack.calls.size());
    }
}
