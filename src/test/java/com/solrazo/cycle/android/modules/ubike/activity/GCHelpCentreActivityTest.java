package com.solrazo.cycle.android.modules.ubike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.main.GCUseStateManager;
import com.solrazo.cycle.android.modules.other.GCWebpageActivity;
import com.solrazo.cycle.android.modules.unlock.activity.GCLockedRequestActivity;
import com.solrazo.cycle.stub.server.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The help centre's rows and the help feedback form. */
@RunWith(RobolectricTestRunner.class)
public class GCHelpCentreActivityTest {

    /**
     * Launches the help centre from an empty Activity with the riding flag and order, and returns
     * the screen that launch started.
     */
    private static GCHelpCentreActivity help(boolean riding, GCOrderBean order) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        GCHelpCentreActivity.launch(home, riding, order);
        return AppRun.follow(home);
    }

    /**
     * Describes the next started intent as its class name, a space and its web URL extra. It
     * returns null when nothing was started, so a click that leads nowhere can be asserted with
     * assertNull. getNextStartedActivity consumes the intent, so each call sees only what was
     * started after the previous call.
     */
    private static String next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName() + " " + next.getStringExtra(GCWebpageActivity.WEBURL_EXTRA_KEY);
    }

    @Test
    public void rowsLeadToReturnAndToPagesByCountry() {
        GCHelpCentreActivity help = help(false, null);
        // Opened with riding false and no order, both ride rows must be hidden.
        assertEquals(View.GONE, help.findViewById(R.id.ll_not_end).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.ll_not_work).getVisibility());
        // Without a country the page rows stay put; Malaysia and Singapore have their own pages.
        help.findViewById(R.id.ll_illegally).performClick();
        assertNull(next(help));
        GCBaseMapService.getMapService().setCountryCode("MY");
        help.findViewById(R.id.ll_illegally).performClick();
        // In Malaysia the illegal-parking row opens the web page screen with a form address. The
        // website row, checked next, gives a Malaysian help address and then, after the switch to
        // SG, a Singapore category page.
        assertEquals(GCWebpageActivity.class.getName() + " https://goo.gl/forms/dfqjGXE5Re3tyzrP2", next(help));
        help.findViewById(com.solrazo.cycle.adr.R.id.ll_website).performClick();
        assertEquals(GCWebpageActivity.class.getName() + " https://help.cycle.example/hc/ms", next(help));
        GCBaseMapService.getMapService().setCountryCode("SG");
        help.findViewById(com.solrazo.cycle.adr.R.id.ll_website).performClick();
        assertEquals(GCWebpageActivity.class.getName() + " https://help.cycle.example/hc/en-sg/categories/360000004548", next(help));

        // While riding, both ride rows open the return-bike screen for the ride and close the menu.
        GCOrderBean order = new Gson().fromJson("{\"id\":7,\"bikeNo\":\"200000001\",\"brandId\":2,\"status\":1}", GCOrderBean.class);
        // The shared use state is set to USE with this order before any screen opens, matching the
        // riding flag passed to help.
        GCUseStateManager.getInstance().setStatusAndBean(GCUseStateManager.Status.USE, order);
        for (int row : new int[] {R.id.ll_not_end, R.id.ll_not_work}) {
            // Each row gets a fresh help screen, because a click on either row is expected to
            // finish the screen it was made on.
            help = help(true, order);
            help.findViewById(row).performClick();
            Intent lock = shadowOf(help).getNextStartedActivity();
            assertEquals(GCLockedRequestActivity.class.getName(), lock.getComponent().getClassName());
            // The extra comes back as a Serializable and is cast to the order type. getId is cast
            // to long, so assertEquals compares two longs with 7L.
            assertEquals(7L, (long) ((GCOrderBean) lock.getSerializableExtra("orderBean")).getId());
            assertTrue(help.isFinishing());
        }
    }

    @Test
    public void feedbackFormReportsItsType() throws Exception {
        BackendStandIn.start();
        try {
            String[][] types = {{GCHelpCentreActivity.TYPE_NOT_WORK, "I can't lock the bike"}, {GCHelpCentreActivity.TYPE_NOT_END, "I can't end my trip"}};
            for (String[] type : types) {
                GCHelpCentreFeedbackActivity form = form(type[0]);
                assertEquals(type[1], ((TextView) form.findViewById(R.id.tv_title_large)).getText().toString());
                ((EditText) form.findViewById(R.id.et_bikeno)).setText("200000001");
                form.findViewById(R.id.tv_submits).performClick();
                AppRun.waitFor(form::isFinishing);
                assertEquals("Report Success!", ShadowToast.getTextOfLatestToast());
            }
            // Exactly two requests are expected, one for each submitted form. Element 1 of each
            // recorded entry is the JSON body as a String, and its type field must equal the type
            // submitted in the same position.
            List<Object[]> sent = BackendStandIn.feedback();
            assertEquals(2, sent.size());
            for (int i = 0; i < 2; i++) {
                assertEquals(types[i][0], JsonParser.parseString((String) sent.get(i)[1]).getAsJsonObject().get("type").getAsString());
            }

            // A damaged-bike report here asks for its parts first.
            GCHelpCentreFeedbackActivity form = form(GCHelpCentreActivity.TYPE_PROBLEMATIC);
            // The problematic type shows the damaged-parts section. Submitting with only a bike
            // number must stop at a toast asking for the parts.
            assertEquals(View.VISIBLE, form.findViewById(R.id.ll_problematic).getVisibility());
            ((EditText) form.findViewById(R.id.et_bikeno)).setText("200000001");
            form.findViewById(R.id.tv_submits).performClick();
            assertEquals("Select the damaged parts", ShadowToast.getTextOfLatestToast());
        } finally {
            BackendStandIn.stop();
        }
    }

    /**
     * Launches the feedback form of the given type from an empty host activity and returns the
     * followed form, in the same way as help.
     */
    private static GCHelpCentreFeedbackActivity form(String type) {
        Activity help = Robolectric.buildActivity(Activity.class).setup().get();
        GCHelpCentreFeedbackActivity.launch(help, type);
        return AppRun.follow(help);
    }
}
