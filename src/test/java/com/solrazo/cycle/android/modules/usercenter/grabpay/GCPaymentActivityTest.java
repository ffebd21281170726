package com.solrazo.cycle.android.modules.usercenter.grabpay;

import static com.solrazo.cycle.android.modules.usercenter.grabpay.GCWalletActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.bean.GCSubscriptionOrDepositInfoBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.modules.launch.GCSplashActivity;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.stub.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

/**
 * The plans and the deposit offered, then GrabPay payment in its three flows: linking
 * through the Grab app and its return link, paying (the stand-in stays unpaid until the test
 * reports it paid) and topping up for an unpaid ride.
 */
@RunWith(RobolectricTestRunner.class)
public class GCPaymentActivityTest {

    @Before
    public void start() throws IOException {
        BackendStandIn.start();
    }

    @After
    public void stop() {
        BackendStandIn.stop();
    }

    /** Lets the app's clock run on, its polls asking the backend every 10 s. */
    private static void runFor(int seconds) {
        // Stepping 10 s at a time, with AppRun.quiet() after each step, gives every poll its own
        // turn instead of idling the whole span at once. The loop rounds up: runFor(60) makes six
        // steps, and runFor(5) still makes one 10 s step.
        for (int s = 0; s < seconds; s += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            AppRun.quiet();
        }
    }

    /** Picks the given row of the plan list and continues; returns the payment screen it opens. */
    private static ActivityController<GCPaymentActivity> choose(int row, String expectedFrom) {
        GCChoosePaymentTypeActivity choose = Robolectric.buildActivity(GCChoosePaymentTypeActivity.class).setup().get();
        RecyclerView plans = choose.findViewById(R.id.recycler_view);
        // The plan list fills in after the screen is set up, so its children are read only once
        // all three rows exist.
        AppRun.waitFor(() -> plans.getChildCount() == 3);
        // This fixes the row order that the callers' indices rely on: 0 is the 30-day plan, 1 the
        // 90-day plan and 2 the deposit.
        assertEquals("30-day plan|90-day plan|Deposit", text(plans.getChildAt(0), R.id.tv_title) + "|"
                + text(plans.getChildAt(1), R.id.tv_title) + "|" + text(plans.getChildAt(2), R.id.tv_title));
        plans.getChildAt(row).performClick();
        choose.findViewById(R.id.continue_tv).performClick();
        // The chooser's intent is only recorded, not launched, so the payment screen is built from
        // it below and receives the same extras, including "from".
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(expectedFrom, next.getStringExtra("from"));
        ActivityController<GCPaymentActivity> payment = Robolectric.buildActivity(GCPaymentActivity.class, next).setup();
        AppRun.quiet();
        return payment;
    }

    /** The pay-item row: name, amount and whether it is marked satisfied. */
    static String row(Activity payment) {
        View row = ((ViewGroup) payment.findViewById(R.id.pay_items_content_layout)).getChildAt(0);
        // getCreatedFromResId gives the drawable resource set on the tick icon, so comparing it
        // with icon_selected tells a satisfied row from an unsatisfied one.
        int icon = shadowOf(((ImageView) row.findViewById(R.id.is_selected_iv)).getDrawable()).getCreatedFromResId();
        return text(row, R.id.payment_name_tv) + " " + text(row, R.id.amount_tv) + (icon == R.drawable.icon_selected ? " satisfied" : " not satisfied");
    }

    @Test
    public void linksGrabPayForTheDepositThroughTheGrabApp() throws Exception {
        AppRun.signIn("deposit-payer");
        // Row 2 is the deposit, which must open the payment screen with FROM_DEPOSIT_AND_BALANCE.
        ActivityController<GCPaymentActivity> controller = choose(2, GCPaymentActivity.FROM_DEPOSIT_AND_BALANCE);
        GCPaymentActivity payment = controller.get();
        assertEquals("Pay with GrabPay", text(payment, R.id.title_textview));
        assertEquals("Deposit SGD 49.00 not satisfied", row(payment));
        // The rider has no GrabPay link here, and the screen has already started a screen titled
        // "Top up first" as soon as it opened.
        assertEquals("Top up first", shadowOf(payment).getNextStartedActivity().getStringExtra("title"));

        payment.findViewById(R.id.next_btn).performClick();
        AppRun.quiet();
        Uri grabApp = shadowOf(payment).getNextStartedActivity().getData();
        assertEquals("grab://open?screenType=GRABPAY_LINK", grabApp.toString().substring(0, 35));
        // This builds the intent the Grab app would fire when it sends the rider back, using the
        // return link the app put in partnerRedirectDeeplink.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(grabApp.getQueryParameter("partnerRedirectDeeplink")));
        PackageManager apps = RuntimeEnvironment.getApplication().getPackageManager();
        // The manifest must route that return link to GCOpenActivity, otherwise the Grab app could
        // not bring the rider back.
        assertEquals(GCOpenActivity.class.getName(), apps.resolveActivity(back, 0).activityInfo.name);
        GCOpenActivity open = Robolectric.buildActivity(GCOpenActivity.class, back).setup().get();
        assertTrue(open.isFinishing());
        Intent toPayment = shadowOf(open).getNextStartedActivity();
        // The payment screen is singleTask, so the forwarded intent reaches the existing screen as
        // a new intent rather than a second copy, and controller.newIntent plays that delivery.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, apps.getActivityInfo(toPayment.getComponent(), 0).launchMode);
        controller.newIntent(toPayment);
        runFor(60);
        assertEquals("Sorry, linking GrabPay failed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(payment.findViewById(R.id.next_btn).isEnabled());

        // A return link with any other screenType leads to the splash screen instead of the
        // payment screen.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("grabcycle://open?screenType=MAIN"));
        open = Robolectric.buildActivity(GCOpenActivity.class, other).setup().get();
        assertEquals(GCSplashActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paysForAPlanOnceGrabPayReportsItPaid() throws IOException {
        String token = AppRun.signIn("plan-payer");
        // A linked account with 100.00 credit, against which the 9.90 plan row must show as
        // satisfied.
        BackendStandIn.setGrabPayLinked(token, "100.00");
        GCPaymentActivity payment = choose(0, GCPaymentActivity.FROM_SUBSCRIPTION).get();
        assertEquals("Pay with GrabPay credits 100.00", text(payment, R.id.title_textview) + " " + text(payment, R.id.grabpay_balance_textview));
        assertEquals("30-day plan SGD 9.90 satisfied", row(payment));

        payment.findViewById(R.id.next_btn).performClick();
        AppRun.quiet();
        runFor(60);
        assertEquals("Payment failed, please try again.", ShadowToast.getTextOfLatestToast());

        payment.findViewById(R.id.next_btn).performClick();
        AppRun.quiet();
        // Marking payments paid before the second attempt's first poll means a single 10 s step is
        // enough to see success.
        BackendStandIn.setPaymentsPaid(token);
        runFor(10);
        assertEquals("Successful", ShadowToast.getTextOfLatestToast());
        // The switch to the main screen is only checked after one more second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(GCMainActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        assertTrue(payment.isFinishing());
        AppRun.quiet();
        // After success, the locally stored user info must show membership status 1.
        assertEquals(1, GCUserInfoManager.getInstance().getUserInfoFromLocal().getMembershipStatus());
    }

    @Test
    public void aPlanRowRedrawnForAPlanWithoutPricesShowsNoPrices() throws IOException {
        AppRun.signIn("plan-browser");
        GCChoosePaymentTypeActivity choose = Robolectric.buildActivity(GCChoosePaymentTypeActivity.class).setup().get();
        RecyclerView plans = choose.findViewById(R.id.recycler_view);
        AppRun.waitFor(() -> plans.getChildCount() == 3);
        ((GCChoosePaymentTypeAdapter) plans.getAdapter()).setData(new Gson().fromJson(
                "{\"memberships\":[{\"title\":\"Trial\",\"duration\":7}],\"depositStatus\":1}", GCSubscriptionOrDepositInfoBean.class));
        AppRun.waitFor(() -> plans.getChildCount() == 1);
        // Both price views must come out empty, which gives "Trial||" when the three texts are
        // joined.
        assertEquals("Trial||", text(plans.getChildAt(0), R.id.tv_title) + "|" + text(plans.getChildAt(0), R.id.tv_origin_price)
                + "|" + text(plans.getChildAt(0), R.id.tv_cur_price));
    }

    /** A ride on AnyWheel bike 200000001 that the lock gateway opened and closed, its fare unpaid. */
    private static String unpaidRide(String token) throws IOException {
        // This opens a ride order for bike 200000001 under brand 2. The returned orderId,
        // merchantUserId and sign feed the gateway calls that follow.
        JsonObject order = AppRun.backend("/MKridingorder/ridingOrder/preRidingOrder", token, "{\"bikeNo\":\"200000001\",\"brandId\":2}");
        JSONObject lock = new JSONObject();
        // The gateway identifies the ride by "AW" followed by the orderId, and the "status" call
        // reports the lock as opened.
        lock.put("outTradeNo", "AW" + order.get("orderId").getAsString());
        AppRun.gateway("status", lock);
        // The close call needs the order's merchantUserId and sign plus merchant 2 and the bike
        // number, so these are added only after the status call.
        lock.put("merchantUserId", order.get("merchantUserId").getAsString());
        lock.put("merchantId", "2");
        lock.put("sign", order.get("sign").getAsString());
        lock.put("bikeNo", "200000001");
        AppRun.gateway("close", lock);
        return order.get("orderId").getAsString();
    }

    @Test
    public void unpaidRideWithTooLittleCreditGoesToTopUp() throws IOException {
        String token = AppRun.signIn("ride-payer");
        // With the deposit paid and 0.00 GrabPay credit, the unpaid fare cannot be covered, which
        // is what sends next_btn to a top-up.
        BackendStandIn.setDepositPaid(token);
        BackendStandIn.setGrabPayLinked(token, "0.00");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is launched from a bare activity with FROM_PAYMENT_FAILED and the unpaid
        // order's id. AppRun.follow then builds the screen that was started.
        GCPaymentActivity.launch(home, GCPaymentActivity.FROM_PAYMENT_FAILED, unpaidRide(token), "");
        GCPaymentActivity payment = AppRun.follow(home);
        AppRun.quiet();
        View rent = ((ViewGroup) payment.findViewById(R.id.pay_items_content_layout)).getChildAt(0);
        TextView amount = rent.findViewById(R.id.amount_tv_payment_failed);
        assertEquals("Ride fare SGD 1.00", text(rent, R.id.total_rent_tv_payment_failed) + " " + amount.getText());
        // The unpaid fare amount is drawn in color_e45f4f.
        assertEquals(payment.getResources().getColor(R.color.color_e45f4f), amount.getCurrentTextColor());

        payment.findViewById(R.id.next_btn).performClick();
        assertEquals("grab://open", shadowOf(payment).getNextStartedActivity().getDataString());
    }
}
