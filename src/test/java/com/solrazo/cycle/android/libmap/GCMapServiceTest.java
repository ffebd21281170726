/*
 * Drives the map service singleton with location fixes simulated through Robolectric's
 * LocationManager shadow, then reads back what the service recorded. setUp initializes the service
 * with a data source whose accuracy threshold is 50, clears the country code and makes AsyncTask
 * work run inline, so each test starts from the same state. The first test shows that every
 * delivered fix becomes the current location, but only accurate ones become the filtered location,
 * and that fixes stop counting after updates are stopped. The second resolves the last fix to a
 * country through the Geocoder, or to an error when the Geocoder has no address. fix and deliver
 * are static so the map view test can reuse them.
 */
package com.solrazo.cycle.android.libmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Location fixes set on the host reach the map service; the country comes from the Geocoder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GCMapServiceTest {
    /**
     * A singleton, so state from an earlier test may remain; setUp re-initializes it and clears
     * its country code before each test.
     */
    private final GCBaseMapService service = GCBaseMapService.getMapService();
    /**
     * Listener calls in order: "lat,lon" for each location update, "error" for each error.
     */
    private final List<String> events = new ArrayList<>();
    private final GCBaseMapService.OnMapServiceListener listener = new GCBaseMapService.OnMapServiceListener() {
        @Override
        public void onUpdateLocationFinished(GCBaseMapService.Coordinate2D coord) {
            events.add(coord.getLatitude() + "," + coord.getLongitude());
        }

        @Override
        public void onErrorOccured(GCBaseMapService.Error error) {
            events.add("error");
        }
    };
    private LocationManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        service.initialize(app, new GCBaseMapService.GCMapDataSource() {
            @Override
            public Map<String, String> getEnclosureMap() {
                return null;
            }

            @Override
            public int getMaxAccuracyThreshold() {
                // A fix with accuracy 80 falls outside this threshold and one with 10 falls
                // inside; the first test delivers both to land on either side.
                return 50;
            }
        });
        service.setCountryCode("");
        // Runs any AsyncTask work the service starts on the calling thread, so it has finished by
        // the time the test idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * time is the wall-clock time stored on the Location. The tests use small values such as 1000,
     * which getFilteredCurLocationTimestamp returns unchanged.
     */
    static Location fix(double latitude, double longitude, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    private void deliver(Location location) {
        deliver(manager, location);
    }

    /** Sends a fix once the requested intervals (at most 10 s) have passed. */
    static void deliver(LocationManager manager, Location location) {
        // Advancing the main looper 10 s first lets any minimum interval the service requested
        // pass before the fix arrives. The fix is then stamped with the current elapsed realtime,
        // and the final idle runs the callbacks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyFixIsCurrentButOnlyAccurateOnesAreFiltered() {
        // A first screen asks for fixes without a listener.
        service.startUpdatingLocation(null, 1000);
        deliver(fix(1.30, 103.80, 10, 1000));
        deliver(fix(1.40, 103.90, 80, 2000));

        // The 80 fix replaced the current location even though it misses the threshold. The
        // filtered location and its timestamp stayed at the 10 fix from time 1000.
        assertEquals(1.40, service.getCurLocation().getLatitude(), 1e-9);
        assertEquals(103.90, service.getCurLocation().getLongitude(), 1e-9);
        assertEquals(1.30, service.getFilteredCurLocation().getLatitude(), 1e-9);
        assertEquals(1000, service.getFilteredCurLocationTimestamp());

        // After stopping, a new accurate fix at 1.50 leaves the current location at 1.40.
        service.stopUpdatingLocation();
        deliver(fix(1.50, 104.00, 10, 3000));
        assertEquals(1.40, service.getCurLocation().getLatitude(), 1e-9);

        // Another screen starts them again: its listener hears the fixes.
        service.startUpdatingLocation(listener, 1000);
        deliver(fix(1.60, 104.10, 10, 4000));
        // Only the fix delivered after restarting with a listener is heard; 1.60 and 104.10 print
        // as 1.6 and 104.1 through double-to-string concatenation.
        assertEquals(Collections.singletonList("1.6,104.1"), events);
        service.stopUpdatingLocation();
    }

    @Test
    public void lastFixGivesTheCountryOrAnError() throws Exception {
        // No updates are started in this test, so this fix only becomes the location manager's
        // last known location.
        deliver(fix(1.35, 103.82, 5, 4000));
        service.getLastLocationAndCountry(listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The Geocoder shadow has no addresses yet, so the lookup reports one error and no
        // location.
        assertEquals(Collections.singletonList("error"), events);

        Address address = new Address(Locale.US);
        address.setCountryCode("SG");
        // The service's private geocoder field is read by reflection so that its shadow can be
        // given an address with country code SG. The second lookup then reports the fix and stores
        // that code.
        Field geocoder = GCMapService.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(service)).setFromLocation(Collections.singletonList(address));
        service.getLastLocationAndCountry(listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1.35,103.82", events.get(1));
        assertEquals("SG", service.getCountryCode());
        // The same call also sets the current location from the last fix.
        assertEquals(103.82, service.getCurLocation().getLongitude(), 1e-9);
    }
}
