package com.solrazo.cycle.android.modules.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.modules.ubike.activity.GCHelpCentreActivity;
import com.solrazo.cycle.android.modules.unlock.activity.GCFetchBikeNoActivity;
import com.solrazo.cycle.android.modules.usercenter.settings.GCChangeLocationActivity;
import com.solrazo.cycle.stub.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/** A rider reports a damaged bike from the help centre, with or without a ride's order. */
@RunWith(RobolectricTestRunner.class)
public class GCFeedbackBikeActivityTest {

    /**
     * The CAMERA grant here is revoked again by the denial test, which needs the opposite.
     */
    @Before
    public void start() throws Exception {
        // The rider allows the camera when the report screen asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BackendStandIn.start();
        AppRun.signIn("report-rider");
    }

    @After
    public void stop() {
        BackendStandIn.stop();
    }

    /** The help centre's "problematic" row, opened with the given order (or none). */
    private static GCFeedbackBikeActivity open(GCOrderBean order) {
        // A bare activity stands in for the caller. launch starts the help centre from it, follow
        // yields that started activity, and the row click in turn starts the report.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        GCHelpCentreActivity.launch(home, false, order);
        GCHelpCentreActivity help = AppRun.follow(home);
        help.findViewById(R.id.ll_problematic).performClick();
        return AppRun.follow(help);
    }

    /** The camera app answers the capture intent: a 1600x1200 JPEG written where the app asked. */
    private static void takePhoto(Activity report) throws Exception {
        report.findViewById(R.id.iv_camera).performClick();
        // 2002 is the request code the report uses for the capture. The JPEG is written to the
        // EXTRA_OUTPUT uri the report chose, before the result is delivered, as a camera app would
        // do.
        ShadowActivity.IntentForResult capture = startedForResult(report, 2002);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri target = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = report.getContentResolver().openOutputStream(target)) {
            // A 1600x1200 image, so its longer side is 1600 before the app scales it to 1280.
            ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        shadowOf(report).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** The screen that the app has started last, once it is one for the given request code. */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, int requestCode) {
        // Peeks rather than takes, so the wait only ends once the next started activity has this
        // request code, and only then is it removed.
        AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null
                && shadowOf(from).peekNextStartedActivityForResult().requestCode == requestCode);
        return shadowOf(from).getNextStartedActivityForResult();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void reportsTheOrdersBikeWithAPhoto() throws Exception {
        GCOrderBean order = new Gson().fromJson("{\"id\":7,\"bikeNo\":\"200000001\",\"brandId\":2}", GCOrderBean.class);
        GCFeedbackBikeActivity report = open(order);
        // With an order, the title is the any-wheel one, the number is filled from the order and
        // the scan icon is hidden.
        assertEquals(report.getString(R.string.feedback_any_wheel_title), text(report, R.id.tv_page_title));
        assertEquals("200000001", text(report, R.id.tv_bike_no));
        assertEquals(View.GONE, report.findViewById(R.id.iv_scan).getVisibility());

        // The two parts chosen here reach the server as brokenParts "2,7".
        report.findViewById(R.id.tv_wheel).performClick();
        report.findViewById(R.id.tv_lock).performClick();
        ((EditText) report.findViewById(R.id.et_problem)).setText("Flat tyre");
        // The counter shows the 9 characters of "Flat tyre" against the 200 limit.
        assertEquals("9/200", text(report, R.id.tv_problem_input_num));
        takePhoto(report);
        assertEquals(View.VISIBLE, report.findViewById(R.id.iv_delete_pic).getVisibility());

        report.findViewById(R.id.tv_submit).performClick();
        AppRun.waitFor(report::isFinishing);
        assertEquals(report.getString(R.string.successful), ShadowToast.getTextOfLatestToast());
        // Each recorded feedback call is an array: element 2 is the JSON data string and element 3
        // the list of photo bytes.
        Object[] sent = BackendStandIn.feedback().get(0);
        JsonObject data = JsonParser.parseString((String) sent[2]).getAsJsonObject();
        assertEquals("2,7", data.get("brokenParts").getAsString());
        assertEquals("Flat tyre", data.get("comment").getAsString());
        assertEquals(2, data.get("brandId").getAsInt());
        @SuppressWarnings("unchecked")
        List<byte[]> photos = (List<byte[]>) sent[3];
        // The photo goes up as a part of its own, scaled down to 1280 on its longest side.
        assertEquals(1280, ImageIO.read(new ByteArrayInputStream(photos.get(0))).getWidth());
    }

    @Test
    public void reportsAScannedBikeOnceAPartIsChosen() throws Exception {
        // A fix with country SG is set before opening, for the country lookup that tapping the
        // number triggers.
        AppRun.locationFix(1.3521, 103.8198, "SG");
        GCFeedbackBikeActivity report = open(null);
        assertEquals(View.VISIBLE, report.findViewById(R.id.iv_scan).getVisibility());
        // With no order and no number entered yet, submit only shows the enter_bike_id toast.
        report.findViewById(R.id.tv_submit).performClick();
        assertEquals(report.getString(R.string.enter_bike_id), ShadowToast.getTextOfLatestToast());

        // Tapping the number finds the country, then the scanner reads the bike's QR code.
        report.findViewById(R.id.tv_bike_no).performClick();
        // 101 is the scan's request code. The scanner is built from the very intent the report
        // sent, and its fragment is fed a QR result as the camera would feed it.
        ShadowActivity.IntentForResult scan = startedForResult(report, 101);
        GCFetchBikeNoActivity scanner = Robolectric.buildActivity(GCFetchBikeNoActivity.class, scan.intent).setup().get();
        BarcodeCallback camera = (BarcodeCallback) scanner.getFragmentManager().findFragmentById(R.id.scan_fragment_container);
        camera.barcodeResult(new BarcodeResult(new Result("https://qr.cycle.example/?m=200000002", null, null, BarcodeFormat.QR_CODE), null));
        AppRun.waitFor(scanner::isFinishing);
        // The scanner's result code and intent are handed back to the report by hand, because the
        // two activities were built separately.
        shadowOf(report).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("200000002", text(report, R.id.tv_bike_no));

        // A photo taken and deleted is not sent; nothing goes out before a part is chosen.
        takePhoto(report);
        // Deleting the photo hides the delete icon. With no part chosen yet, submit shows
        // select_damaged_part and sends nothing.
        report.findViewById(R.id.iv_delete_pic).performClick();
        assertEquals(View.GONE, report.findViewById(R.id.iv_delete_pic).getVisibility());
        report.findViewById(R.id.tv_submit).performClick();
        assertEquals(report.getString(R.string.select_damaged_part), ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.tv_chain).performClick();
        report.findViewById(R.id.tv_submit).performClick();
        AppRun.waitFor(report::isFinishing);

        // Exactly one report went out, carrying the scanned number, the chain as "4" and an empty
        // photo list.
        List<Object[]> sent = BackendStandIn.feedback();
        assertEquals(1, sent.size());
        JsonObject data = JsonParser.parseString((String) sent.get(0)[2]).getAsJsonObject();
        assertEquals("200000002", data.get("bikeNo").getAsString());
        assertEquals("4", data.get("brokenParts").getAsString());
        assertTrue(((List<?>) sent.get(0)[3]).isEmpty());
    }

    @Test
    public void comingBackFromSettingsAfterACameraDenialStaysOnTheReport() {
        // Revokes the camera permission granted in setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        GCFeedbackBikeActivity report = open(null);
        // The denial result is fed in directly. The dialog's positive button then starts the
        // app-details settings screen.
        report.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(report).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // After the cancelled return, every activity the report starts is drained. None may be the
        // change-location screen, and intents without a component compare as null.
        shadowOf(report).receiveResult(settings, Activity.RESULT_CANCELED, null);
        for (Intent next; (next = shadowOf(report).getNextStartedActivity()) != null; ) {
            assertNotEquals(GCChangeLocationActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }
}
