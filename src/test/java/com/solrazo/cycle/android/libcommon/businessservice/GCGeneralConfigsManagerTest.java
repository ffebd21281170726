package com.solrazo.cycle.android.libcommon.businessservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.bean.GCBrandBean;
import com.solrazo.cycle.android.libcommon.bean.GCViewModelBean;
import com.solrazo.cycle.android.libcommon.businessservice.generalconfigs.GCGeneralConfigsManager;
import com.solrazo.cycle.android.libcommon.businessservice.generalconfigs.GCGeneralConfigsRequestModel;
import com.solrazo.cycle.android.modules.main.GCMarketPlaceManager;
import com.solrazo.cycle.stub.server.BackendStandIn;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start's server data: the configs come from the bundled resource until the server's
 * replace them, and the brand list is loaded per country.
 */
@RunWith(RobolectricTestRunner.class)
public class GCGeneralConfigsManagerTest {

    @After
    public void tearDown() {
        BackendStandIn.stop();
    }

    @Test
    public void bundledConfigsUntilTheServersThenBrandsByCountry() throws Exception {
        // First start, before any server reply.
        GCGeneralConfigsManager configs = GCGeneralConfigsManager.getInstance();
        assertEquals("1.00 / 30 min", configs.getBillingModelWithId("1").getPriceDes());
        assertEquals(5000, configs.getRefreshLockStatusInterval());
        assertEquals("0", new GCGeneralConfigsRequestModel().dataParams().get("a"));
        // A bike's image while its server is down: the download fails, and a later look tries again.
        GCViewModelBean bike = new GCViewModelBean();
        bike.setImg("http://127.0.0.1:18080/img/bike1.png?v=2");
        assertNull(bike.getLoadedImg());
        // The sleep and the main-looper idle let the failed download finish before the server
        // comes up, so the later non-null image can only come from a retry.
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper();

        BackendStandIn.start();
        AppRun.waitFor(() -> bike.getLoadedImg() != null);
        // Both managers are fetched again after the restart. The wait ends only when the interval
        // has moved from the bundled 5000 to 3000 and a brand list is present, because both arrive
        // asynchronously.
        AppRun.restart();
        GCGeneralConfigsManager fetched = GCGeneralConfigsManager.getInstance();
        GCMarketPlaceManager brands = GCMarketPlaceManager.getInstance();
        AppRun.waitFor(() -> fetched.getRefreshLockStatusInterval() == 3000 && brands.getCountryBrandList() != null);
        assertEquals("0.50/15 min", fetched.getBillingModelWithId("1").getPriceDes());
        assertEquals("00B140", fetched.getViewModelWithId("1").getColor());
        assertEquals(60, fetched.getManualReturnAvailableTime());
        assertEquals("2", new GCGeneralConfigsRequestModel().dataParams().get("a"));

        // Brands are looked up by country code: entries 0 and 2 of the SG list carry states 1 and
        // 0, and a code with no entry gives null rather than an empty list.
        List<GCBrandBean> singapore = brands.getBrandsByCountryCode("SG");
        assertEquals("BelvaRa", singapore.get(0).getName());
        assertEquals(1, singapore.get(0).getState());
        assertEquals(0, singapore.get(2).getState());
        assertNull(brands.getBrandsByCountryCode("US"));
    }
}
