package com.solrazo.cycle.android.modules.deposit;

import static com.solrazo.cycle.android.modules.usercenter.grabpay.GCWalletActivityTest.pagesThrough;
import static com.solrazo.cycle.android.modules.usercenter.grabpay.GCWalletActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DialogFragment;
import android.view.View;

import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar;
import com.solrazo.cycle.stub.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The deposit paid, its refund through two dialogs, and the paged deposit history. */
@RunWith(RobolectricTestRunner.class)
public class DepositActivityTest {

    @Before
    public void start() throws Exception {
        BackendStandIn.start();
    }

    @After
    public void stop() {
        BackendStandIn.stop();
    }

    /**
     * Waits until a dialog fragment with that tag has been added, then returns its window's root
     * view so the dialog's own views can be found.
     */
    private static View dialog(DepositActivity screen, String tag) {
        AppRun.waitFor(() -> screen.getFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void refundsTheDepositAndPagesItsHistory() throws Exception {
        // Twenty-one deposits are recorded for the rider before sign-in, with a 2 ms sleep between
        // them so their times differ.
        for (int i = 0; i < 21; i++) {
            BackendStandIn.setDepositPaid("deposit-rider");
            Thread.sleep(2);
        }
        AppRun.signIn("deposit-rider");
        DepositActivity screen = Robolectric.buildActivity(DepositActivity.class).setup().get();
        assertEquals("SGD 49.00", text(screen, R.id.tv_deposit_money));

        // The screen's refund button opens the request dialog, and that dialog's own btn_refund
        // confirms. The submitted dialog then shows the refunded 49.00, while the screen drops to
        // 0.00 and disables its button.
        screen.findViewById(R.id.btn_refund).performClick();
        dialog(screen, "depositRequestDialog").findViewById(R.id.btn_refund).performClick();
        View submitted = dialog(screen, "depositRequestSubmittedDialog");
        assertEquals("SGD 49.00", text(submitted, R.id.tv_deposit_money));
        assertEquals("SGD 0.00", text(screen, R.id.tv_deposit_money));
        assertFalse(screen.findViewById(R.id.btn_refund).isEnabled());

        // The title bar's right text view, found by its tag, opens the history screen that follow
        // returns.
        screen.findViewById(com.solrazo.cycle.adr.R.id.title_bar).findViewWithTag(GCTitleBar.TAG_TV_RIGHT).performClick();
        DepositListAcitivy history = AppRun.follow(screen);
        // pagesThrough is given 22, one more than the 21 deposits set up above.
        pagesThrough(history, 22);
    }
}
