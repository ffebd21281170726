package com.solrazo.cycle.android.modules.usercenter.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.main.GCMarketPlaceManager;
import com.solrazo.cycle.stub.server.BackendStandIn;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The marketplace shows the country's brands, the chosen available one first. */
@RunWith(RobolectricTestRunner.class)
public class GCMarketPlaceActivityTest {

    /** Up before the app starts, which loads the brand list at start-up. */
    @BeforeClass
    public static void startBackend() throws IOException {
        BackendStandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    private static <T extends Activity> T open(String country, boolean old) {
        // Launching before the brand list exists would leave the screen nothing to build its cards
        // from.
        AppRun.waitFor(() -> GCMarketPlaceManager.getInstance().getCountryBrandList() != null);
        // The country code is set before launch because the screen picks the brands shown by
        // country.
        GCBaseMapService.getMapService().setCountryCode(country);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        if (old) {
            GCMarketplaceActivity2.launch(home, GCMarketPlaceActivity.DISPLAY_ID_ANYWHEEL);
        } else {
            GCMarketPlaceActivity.launch(home, GCMarketPlaceActivity.DISPLAY_ID_ANYWHEEL);
        }
        return AppRun.follow(home);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void brandCardsComeAvailableFirstAndATitleTapBringsItsCardUpOnBothScreens() {
        GCMarketPlaceActivity market = open("SG", false);
        ViewGroup cards = market.findViewById(R.id.frame_container);
        // The newer screen shows four cards, and only the first three are checked.
        assertEquals(4, cards.getChildCount());
        View anyWheel = cards.getChildAt(0), belvaRa = cards.getChildAt(1), popScoot = cards.getChildAt(2);
        assertEquals(market.getString(R.string.any_wheel_brand_des), text(anyWheel, R.id.brand_des_tv));
        assertEquals("SGD 1.00/30 min", text(anyWheel, R.id.price_des_tv));
        assertEquals(View.GONE, anyWheel.findViewById(R.id.go_right_iv).getVisibility());
        assertEquals("SGD 0.50/15 min", text(belvaRa, R.id.price_des_tv));
        assertEquals("Coming soon", text(popScoot, R.id.price_des_tv));
        // A coming-soon card is greyed with #c9c9c9 and gets no click listener on its title, so it
        // cannot be brought up.
        assertEquals(Color.parseColor("#c9c9c9"), ((TextView) popScoot.findViewById(R.id.price_des_tv)).getCurrentTextColor());
        assertFalse(popScoot.findViewById(R.id.title_layout).hasOnClickListeners());
        // The chosen AnyWheel card starts on top with no vertical offset.
        assertEquals(0, anyWheel.getTranslationY(), 0);

        belvaRa.findViewById(R.id.title_layout).performClick();
        // After the tap, BelvaRa takes the top position and AnyWheel is pushed down. waitFor lets
        // that move finish.
        AppRun.waitFor(() -> belvaRa.getTranslationY() == 0 && anyWheel.getTranslationY() > 0);
        ViewPager features = belvaRa.findViewById(R.id.viewpager);
        assertEquals(4, features.getAdapter().getCount());
        belvaRa.findViewById(R.id.go_right_iv).performClick();
        assertEquals(1, features.getCurrentItem());
        // Idling the looper lets the pager lay out page 1 before its child is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(market.getString(R.string.belvara_brand_viewpager_string3), text(features.getChildAt(1), R.id.textView));

        // An empty country code and "JP" both have no brands, so the tip replaces the card
        // container.
        for (String country : new String[] {"", "JP"}) {
            GCMarketPlaceActivity none = open(country, false);
            assertEquals(View.VISIBLE, none.findViewById(R.id.tipview).getVisibility());
            assertEquals(market.getString(R.string.market_place_not_available), text(none.findViewById(R.id.tipview), R.id.tip_text));
            assertEquals(View.GONE, none.findViewById(R.id.frame_container).getVisibility());
        }

        // The older screen, by its own launch, stacks the same brands in the same order.
        GCMarketplaceActivity2 old = open("SG", true);
        ViewGroup content = old.findViewById(R.id.content_layout);
        // The older screen adds its brand views after launch, so the test waits for all four.
        AppRun.waitFor(() -> content.getChildCount() == 4);
        // Each view's R.id.name tag holds its brand name, and the order matches the newer screen.
        assertEquals("AnyWheel", content.getChildAt(0).getTag(R.id.name));
        assertEquals("BelvaRa", content.getChildAt(1).getTag(R.id.name));
        assertEquals("Coming soon", text(content.getChildAt(3), R.id.price_des_tv));

        View oldBelvaRa = content.getChildAt(1);
        oldBelvaRa.findViewById(R.id.title_layout).performClick();
        // The older screen brings a card up by setting its top margin to 0 rather than by
        // translation, and its brandview_index tag stays 1.
        AppRun.waitFor(() -> ((ViewGroup.MarginLayoutParams) oldBelvaRa.getLayoutParams()).topMargin == 0);
        assertEquals(1, oldBelvaRa.getTag(R.id.brandview_index));
    }
}
