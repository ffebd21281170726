package com.solrazo.cycle.android.modules.usercenter.grabpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.modules.deposit.DepositActivity;
import com.solrazo.cycle.stub.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The wallet's membership card, GrabPay credits and links; the paged transaction list. */
@RunWith(RobolectricTestRunner.class)
public class GCWalletActivityTest {

    @Before
    public void start() throws IOException {
        BackendStandIn.start();
    }

    @After
    public void stop() {
        BackendStandIn.stop();
    }

    public static String text(Activity screen, int id) {
        // Searching from the decor view finds any view in the window, not only those under the
        // content view.
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        // findViewById returns null for an id it cannot find, so an absent id here throws
        // NullPointerException, and the id must belong to a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Leaves the screen and comes back, as the rider does after paying elsewhere. */
    private static void comeBack(ActivityController<GCWalletActivity> wallet) {
        wallet.pause().stop().restart().start().resume();
    }

    @Test
    public void walletShowsTheMembershipAndGrabPayAndLeadsOn() throws IOException {
        String token = AppRun.signIn("wallet-rider");
        ActivityController<GCWalletActivity> controller = Robolectric.buildActivity(GCWalletActivity.class).setup();
        GCWalletActivity wallet = controller.get();
        // A rider with no plan sees the no-member layout and the offer to subscribe.
        assertEquals(true, shown(wallet, R.id.no_member_layout));
        // The plan offer keeps clear of the card's bottom strip.
        assertEquals(true, ((ViewGroup.MarginLayoutParams) wallet.findViewById(R.id.no_member_layout).getLayoutParams()).bottomMargin > 0);
        assertEquals(true, shown(wallet, R.id.donot_any_subscription_layout));
        wallet.findViewById(R.id.subscribe_tv).performClick();
        // Subscribing opens the next screen with extra_type 2, while renewing an expired plan
        // further down uses 0.
        assertEquals(2, shadowOf(wallet).getNextStartedActivity().getIntExtra("extra_type", -1));

        // A paid membership with the value 2 shows up as "2 days", and the linked balance as
        // "12.50".
        BackendStandIn.setMembershipPaid(token, 2);
        BackendStandIn.setGrabPayLinked(token, "12.50");
        comeBack(controller);
        AppRun.waitFor(() -> text(wallet, R.id.member_status).equals("Active"));
        // The expected date is built from the same locally stored end time in milliseconds, with
        // the screen's "dd MMM yyyy" English format.
        double end = GCUserInfoManager.getInstance().getUserInfoFromLocal().getMembershipEnd();
        assertEquals("2 days", text(wallet, R.id.member_duration_tv));
        assertEquals("Valid until " + new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date((long) end)),
                text(wallet, R.id.member_valid_range_tv));
        assertEquals(true, shown(wallet, R.id.renew_tv));
        assertEquals("GrabPay credits (SGD)", text(wallet, R.id.grab_pay_balance_str_tv));
        assertEquals("12.50", text(wallet, R.id.balance_tv));

        wallet.findViewById(R.id.top_up_tv).performClick();
        Intent grabApp = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " grab://open", grabApp.getAction() + " " + grabApp.getData());

        // The value -1 turns the card to Expired on the next return.
        BackendStandIn.setMembershipPaid(token, -1);
        comeBack(controller);
        AppRun.waitFor(() -> text(wallet, R.id.member_status).equals("Expired"));
        assertEquals(true, text(wallet, R.id.member_valid_range_tv).startsWith("Subscription expired on "));
        assertEquals(true, shown(wallet, R.id.renew_your_subscripitin_plan));
        wallet.findViewById(R.id.renew_tv).performClick();
        assertEquals(0, shadowOf(wallet).getNextStartedActivity().getIntExtra("extra_type", -1));

        wallet.findViewById(R.id.tv_details).performClick();
        assertEquals(GCTransactionListActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        wallet.findViewById(R.id.deposit_layout).performClick();
        assertEquals(DepositActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    /** Pulls the list down to refresh, as the rider's swipe does. */
    static void pullToRefresh(Activity screen) throws ReflectiveOperationException {
        SwipeRefreshLayout layout = screen.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection. setRefreshing(true) first leaves the layout in the state a
        // real swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Shows the list from its first page, then scrolls to its end until all count rows have loaded. */
    public static void pagesThrough(Activity screen, int count) throws ReflectiveOperationException {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        pullToRefresh(screen);
        // After the refresh, the first page is complete when the adapter holds 21 items. Scrolling
        // to position 20, the last of them, makes the list fetch the next page until the adapter
        // holds count items.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == count);
    }

    @Test
    public void transactionsPageByLastTime() throws Exception {
        String token = AppRun.signIn("ledger-rider");
        GCTransactionListActivity screen = Robolectric.buildActivity(GCTransactionListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // An empty ledger shows a single row with the "No details yet" tip.
        AppRun.waitFor(() -> list.getChildCount() == 1 && "No details yet".equals(text(list.getChildAt(0), R.id.tip_text)));

        // The 2 ms pause between the 23 deposit payments gives each record its own millisecond, so
        // records paged by time never share a time at a page boundary.
        for (int i = 0; i < 23; i++) {
            BackendStandIn.setDepositPaid(token);
            Thread.sleep(2);
        }
        // 23 records give a first page of 21 items and then 23 items once the rest have loaded.
        pagesThrough(screen, 23);
        assertEquals("SGD 49.00", text(list.getChildAt(0), R.id.tv_price));
    }
}
