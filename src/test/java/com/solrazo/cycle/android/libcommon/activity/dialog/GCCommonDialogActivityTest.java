/*
 * Drives GCCommonDialogActivity through its launch helpers. Each helper starts the dialog from a
 * caller activity, and the test builds the dialog from the intent recorded for that start. The
 * first test checks that GCDialogManger refuses an equal DialogTag while the dialog is open and
 * accepts the tag again once the dialog is destroyed. The second checks which button each mode
 * shows and which result code a tap sets.
 */
package com.solrazo.cycle.android.libcommon.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.GCBaseApplication;
import com.solrazo.cycle.android.libcommon.R;
import com.solrazo.cycle.android.libcommon.businessservice.dialog.DialogTag;
import com.solrazo.cycle.android.libcommon.businessservice.dialog.GCDialogManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A dialog's tag keeps a second dialog with the same tag away until the first one is gone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GCBaseApplication.class)
public class GCCommonDialogActivityTest {

    @Test
    public void tagIsHeldUntilTheDialogCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GCCommonDialogActivity.launchWithSingleButtonMode(caller, "We Can't Find You", "Turn on location.", "OK", false);
        Intent started = shadowOf(caller).getNextStartedActivity();
        // The tag the helper attached to the started intent under dialog_tag.
        DialogTag tag = (DialogTag) started.getSerializableExtra("dialog_tag");
        GCDialogManger manager = GCDialogManger.getInstance(caller);
        // An equal tag (same level and uuid) is refused while the dialog is up.
        DialogTag copy = parceledCopy(started);
        // Being a different object that is still refused shows canShow compares tags by value, not
        // by identity.
        assertNotSame(tag, copy);
        // The tag is refused before the dialog activity is even created, so it is held from the
        // launch call onward.
        assertFalse(manager.canShow(copy));

        // setup runs create, start and resume, so the views checked below are already filled from
        // the intent's extras.
        ActivityController<GCCommonDialogActivity> dialog = Robolectric.buildActivity(GCCommonDialogActivity.class, started).setup();
        TextView title = dialog.get().findViewById(R.id.tv_title);
        assertEquals("We Can't Find You", title.getText().toString());
        // Single-button mode hides the two-button row.
        assertEquals(View.GONE, dialog.get().findViewById(R.id.ll_double).getVisibility());
        dialog.get().findViewById(R.id.tv_single).performClick();
        // The tap finishes the dialog. The lifecycle is then run through destroy and the looper
        // idled, so whatever step releases the tag has run before canShow is asked again.
        assertTrue(dialog.get().isFinishing());
        dialog.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(manager.canShow(tag));
    }

    /** Two-button mode reports the tapped button; a single button started for a result cancels. */
    @Test
    public void buttonsReturnTheirResultCodes() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // buttons and results are parallel arrays: case i taps buttons[i] and expects results[i].
        // The last case uses single-button mode launched for a result.
        int[] buttons = {R.id.tv_left, R.id.tv_right, R.id.tv_single};
        int[] results = {GCCommonDialogActivity.RESULT_CODE_LEFT, GCCommonDialogActivity.RESULT_CODE_RIGHT, Activity.RESULT_CANCELED};
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == R.id.tv_single) {
                GCCommonDialogActivity.launchWithRequestCodeSingleButtonMode(caller, "We Can't Find You", "Select your location instead.", "Next", true, 7);
            } else {
                GCCommonDialogActivity.launchWithDoubleButtonMode(caller, "Pay now?", "S$ 1.00", "Later", "Pay", false, 7);
            }
            ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
            // Both helpers pass request code 7 through to the start for a result.
            assertEquals(7, started.requestCode);
            GCCommonDialogActivity dialog = Robolectric.buildActivity(GCCommonDialogActivity.class, started.intent).setup().get();
            TextView button = dialog.findViewById(buttons[i]);
            // OR-ing the parent's and the button's visibility gives VISIBLE (0) only when both are
            // VISIBLE, since INVISIBLE and GONE are non-zero. For example, a gone row gives 8 | 0
            // = 8.
            assertEquals(View.VISIBLE, ((View) button.getParent()).getVisibility() | button.getVisibility());
            button.performClick();
            assertTrue(dialog.isFinishing());
            // The single-button tap reports RESULT_CANCELED rather than a button code.
            assertEquals(results[i], shadowOf(dialog).getResultCode());
        }
    }

    /** The tag as another process would read it back from the intent: a separate, equal object. */
    private static DialogTag parceledCopy(Intent intent) {
        // Writing the intent to a Parcel and reading it back serializes the extras, so the copy's
        // DialogTag is a new object rebuilt from bytes.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The class loader lets the unparceled extras find the DialogTag class when the extra is
        // read.
        copy.setExtrasClassLoader(DialogTag.class.getClassLoader());
        return (DialogTag) copy.getSerializableExtra("dialog_tag");
    }
}
