/*
 * Each older plan-choosing screen is launched from a bare home activity, a plan or the deposit is
 * picked, and then continue is tapped. The test checks that the intent started targets
 * GCPaymentActivity and carries the expected "from" and "memberShipId" extras. The rider is signed
 * in and the home activity is built before each test. The first screen's intent is also sent on
 * through home so the payment screen it opens can be built and checked.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import static com.solrazo.cycle.android.modules.usercenter.grabpay.GCPaymentActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.stub.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** Each older plan screen, opened by its launch, ends in the payment screen for the pick. */
@RunWith(RobolectricTestRunner.class)
public class OlderPlanScreensTest {
    /**
     * Every launch starts from this activity, and `opened` builds whatever it last started.
     */
    private Activity home;

    @Before
    public void start() throws IOException {
        BackendStandIn.start();
        AppRun.signIn("older-screens-rider");
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        BackendStandIn.stop();
    }

    private Activity opened() {
        Activity screen = AppRun.follow(home);
        AppRun.quiet();
        return screen;
    }

    /** Taps the grid's cell for the given plan once the grid has laid it out. */
    private static void pickPlan(Activity screen, int index) {
        GridView grid = screen.findViewById(R.id.gridview);
        // The grid lays out its two plan cells after loading, so index 0 is the first plan and
        // index 1 the second.
        AppRun.waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(index).findViewById(R.id.content_layout).performClick();
    }

    private static Intent continueTo(Activity screen, int button, String expected) {
        screen.findViewById(button).performClick();
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(GCPaymentActivity.class.getName(), payment.getComponent().getClassName());
        // Both extras are joined with a space, so an extra that was never set appears as "null",
        // as in the deposit case.
        assertEquals(expected, payment.getStringExtra("from") + " " + payment.getStringExtra("memberShipId"));
        return payment;
    }

    @Test
    public void eachContinuesToPaymentForThePick() {
        GCRenewMemebershipActivity.launch(home);
        Activity screen = opened();
        pickPlan(screen, 1);
        // The payment intent is started again from home so that `opened` can build it and read its
        // pay item.
        home.startActivity(continueTo(screen, R.id.next_btn, "from_subscription 2"));
        assertEquals("90-day plan SGD 24.90 not satisfied", row(opened()));

        GCRenewSubscriptionActivity.launch(home, GCRenewSubscriptionActivity.RENEW);
        screen = opened();
        screen.findViewById(R.id.memebership2_layout).performClick();
        continueTo(screen, R.id.continue_tv, "from_subscription 2");

        GCSubscriptionOrDepositActivity.launch(home);
        screen = opened();
        screen.findViewById(R.id.deposit_layout).performClick();
        continueTo(screen, R.id.continue_tv, "from_deposit_and_balance null");

        GCSubscriptionOrPayActivity.launch(home);
        screen = opened();
        // This screen shows its plan grid only after the subscription-or-deposit option is tapped.
        screen.findViewById(R.id.choose_a_subscription_plan_or_pay_a_deposit).performClick();
        pickPlan(screen, 0);
        continueTo(screen, R.id.continue_tv, "from_subscription 1");
    }
}
