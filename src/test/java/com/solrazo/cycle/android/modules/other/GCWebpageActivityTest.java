package com.solrazo.cycle.android.modules.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.main.GCMarketPlaceManager;
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCShareActivity;
import com.solrazo.cycle.stub.server.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.function.Consumer;

/** The user guide, agreement and T&C pages by country, a failed load, and the share screen. */
@RunWith(RobolectricTestRunner.class)
public class GCWebpageActivityTest {

    /**
     * Runs the given launcher against home, takes the screen that home started through
     * AppRun.follow, and returns its web view so callers can read shadow state such as the last
     * loaded URL.
     */
    private static WebView page(Activity home, Consumer<Activity> launch) {
        launch.accept(home);
        GCWebpageActivity page = AppRun.follow(home);
        return page.findViewById(R.id.wv_content);
    }

    /** The web engine reports that the page (main frame) or one of its images failed to load. */
    private static void loadFails(WebView page, boolean mainFrame) {
        // A dynamic proxy implements the WebResourceRequest interface. getUrl answers with the URL
        // the page last loaded, isForMainFrame answers with the flag, and every other method
        // returns null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(GCWebpageActivityTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl")
                        ? Uri.parse(shadowOf(page).getLastLoadedUrl()) : method.getName().equals("isForMainFrame") ? mainFrame : null);
        // Calls the client the activity installed, as the engine would, so the activity's own
        // error handling decides what the screen shows.
        shadowOf(page).getWebViewClient().onReceivedError(page, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }

    @Test
    public void pagesFollowTheCountryAndShowAFailedLoad() throws Exception {
        BackendStandIn.start();
        try {
            GCMarketPlaceManager.getInstance().getCountryBrandFromNetwork();
            AppRun.waitFor(() -> GCMarketPlaceManager.getInstance().getCountryBrandList() != null);
        } finally {
            BackendStandIn.stop();
        }
        Activity home = Robolectric.buildActivity(GCBaseActivity.class).setup().get();
        String prefix = GCWebpageActivity.HTML_PREFIX;
        // This test sets no country before this launch, and the guide is expected from the SG
        // folder under the shared prefix.
        assertEquals(prefix + "SG/user_guide.html", shadowOf(page(home, GCWebpageActivity::launchUserGuide)).getLastLoadedUrl());
        GCBaseMapService.getMapService().setCountryCode("MY");
        assertEquals(prefix + "MY/user_agreement.html", shadowOf(page(home, GCWebpageActivity::launchUserAgreement)).getLastLoadedUrl());
        // A country without a marketplace gets Singapore's page.
        GCBaseMapService.getMapService().setCountryCode("JP");
        WebView clause = page(home, GCWebpageActivity::launchClause);
        assertEquals(prefix + "SG/terms_and_conditions.html", shadowOf(clause).getLastLoadedUrl());
        // The page must be fetched over https, which is checked on the scheme of the loaded URL.
        assertEquals("https", Uri.parse(shadowOf(clause).getLastLoadedUrl()).getScheme());

        // An image of the page fails: the page stays. The page's own host does not resolve: the
        // error view shows.
        View error = clause.getRootView().findViewById(R.id.tip_error);
        // The image failure goes first. Once the main-frame failure has made the error view
        // visible, a later check could no longer show that an image failure leaves it hidden.
        loadFails(clause, false);
        assertEquals(View.GONE, error.getVisibility());
        loadFails(clause, true);
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void shareOffersNetworksAndClosesOnTheEmptyArea() {
        Activity ride = Robolectric.buildActivity(GCBaseActivity.class).setup().get();
        GCShareActivity.launch(ride);
        GCShareActivity share = AppRun.follow(ride);
        share.findViewById(R.id.twitter_layout).performClick();
        assertEquals(share.getString(R.string.share_coming_soon), ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.empty_view).performClick();
        assertTrue(share.isFinishing());
    }
}
