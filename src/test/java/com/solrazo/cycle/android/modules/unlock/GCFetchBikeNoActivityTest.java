package com.solrazo.cycle.android.modules.unlock;

import static com.solrazo.cycle.android.modules.unlock.GCUnlockManagerTest.scan;
import static com.solrazo.cycle.android.modules.unlock.GCUnlockManagerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageButton;

import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.modules.unlock.activity.GCFetchBikeNoActivity;
import com.solrazo.cycle.stub.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The bike-number screen: what stops an unlock there, picking a bike for feedback, the torch. */
@RunWith(RobolectricTestRunner.class)
public class GCFetchBikeNoActivityTest {

    @Before
    public void setUp() throws IOException {
        GCUnlockManagerTest.readyToRide();
    }

    @After
    public void tearDown() {
        BackendStandIn.stop();
    }

    private static GCFetchBikeNoActivity open(boolean feedback) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GCFetchBikeNoActivity.class);
        // Builds and sets up the screen from an explicit intent. In feedback mode the intent
        // carries isFeedback set to true; otherwise it carries no extra.
        return Robolectric.buildActivity(GCFetchBikeNoActivity.class, feedback ? intent.putExtra("isFeedback", true) : intent).setup().get();
    }

    @Test
    public void refusedOrIncompleteUnlocksStayOnTheScreen() throws IOException {
        AppRun.signIn("grab-rider-new");
        GCFetchBikeNoActivity screen = open(false);

        // 3005: no deposit and no plan; the server's message is shown.
        scan(screen, "https://cycle.example/qr?m=200000002");
        // The refused unlock is reported through a started activity, so the test polls until one
        // appears before taking it.
        AppRun.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(screen).getNextStartedActivity();
        assertEquals(GCCommonDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Please pay the deposit or buy a plan before you ride", dialog.getCharSequenceExtra("content").toString());

        // 1001: not one of the bikes; the number is asked for instead.
        scan(screen, "https://cycle.example/qr?m=900000009");
        // After the unknown bike the number-entry container must become visible, and the screen
        // must not be left in a fetching state.
        AppRun.waitFor(() -> screen.findViewById(R.id.input_fragment_container).getVisibility() == View.VISIBLE);
        assertFalse(screen.isFetching());

        // Next needs both a number and a brand.
        int toasts = ShadowToast.shownToastCount();
        // A brand place of -1 skips the picker, so only the number is filled in and the brand
        // stays unset.
        type(screen, "200000002", -1);
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals(screen.getString(R.string.enter_the_number_unlock), ShadowToast.getTextOfLatestToast());
        // Place 1 in the picker sets a brand, but the number is now empty, so this attempt is also
        // refused.
        type(screen, "", 1);
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(screen.isFetching());
        // Neither refused attempt started an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void feedbackGetsTheBikeByScanOrNumber() throws IOException {
        AppRun.signIn("grab-rider-fb");
        GCFetchBikeNoActivity scanned = open(true);
        // In feedback mode a scan finishes the screen with the bike instead of unlocking it. A
        // number beginning with 1 is expected to come back with brand id 1.
        scan(scanned, "https://cycle.example/qr?m=100000002");
        AppRun.waitFor(scanned::isFinishing);
        assertBike(scanned, "100000002", 1);

        GCFetchBikeNoActivity typed = open(true);
        typed.findViewById(R.id.tv_unlock_input).performClick();
        // The number is typed with spaces around it and must come back without them. Picker place
        // 1 must yield brand id 2.
        type(typed, " 200000003 ", 1);
        typed.findViewById(R.id.btn_next).performClick();
        assertTrue(typed.isFinishing());
        assertBike(typed, "200000003", 2);
    }

    @Test
    public void torchFromBothScreensAndOneDarknessHint() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The light sensor is added to the shadow sensor manager before the screen opens, so it is
        // already present when the screen looks for sensors.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowSensors.addSensor(light);
        GCFetchBikeNoActivity screen = open(true);

        screen.findViewById(R.id.tv_flash).performClick();
        assertTrue(screen.isFlashOn());
        screen.findViewById(R.id.tv_unlock_input).performClick();
        // The number-entry screen's torch button is in the input fragment's view. Its icon must
        // already show the torch on, because the torch was switched on from the scan screen.
        View inputTitle = screen.getFragmentManager().findFragmentById(R.id.input_fragment_container).getView();
        ImageButton torch = inputTitle.findViewById(R.id.btn_right);
        assertEquals(R.drawable.unlock_input_flash_on, shadowOf(torch.getDrawable()).getCreatedFromResId());
        torch.performClick();
        // Tapping the torch on the number-entry screen turns off the same torch the scan screen
        // controls, and the icon changes to the off image.
        assertFalse(screen.isFlashOn());
        assertEquals(R.drawable.unlock_input_flash_off, shadowOf(torch.getDrawable()).getCreatedFromResId());

        int toasts = ShadowToast.shownToastCount();
        SensorEvent dark = SensorEventBuilder.newBuilder(light, new float[] {8}).build();
        // The same dark reading is sent twice, yet the toast count must rise by exactly one, so
        // the darkness hint is shown only once.
        shadowSensors.sendSensorEventToListeners(dark);
        shadowSensors.sendSensorEventToListeners(dark);
        assertEquals(screen.getString(R.string.open_flash), ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    private static void assertBike(Activity screen, String bikeNo, int brandId) {
        // The screen must finish with RESULT_OK and an intent that carries the bike number and
        // brand id. The brand is read with a default of 0, so a missing extra fails against any
        // expected id.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(bikeNo, shadowOf(screen).getResultIntent().getStringExtra(GCFetchBikeNoActivity.EXTRA_BIKE_BIKE_NO));
        assertEquals(brandId, shadowOf(screen).getResultIntent().getIntExtra(GCFetchBikeNoActivity.EXTRA_BIKE_BRAND_ID, 0));
    }
}
