package com.solrazo.cycle.android.libcommon.businessservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.solrazo.cycle.android.libcommon.GCBaseApplication;
import com.solrazo.cycle.android.libcommon.bean.GCBillingModelBean;
import com.solrazo.cycle.android.libcommon.businessservice.generalconfigs.GCGeneralConfigsManager;
import com.solrazo.cycle.android.libcommon.businessservice.generalconfigs.GCGeneralConfigsRequestModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** On the first start, before any server reply, the configs come from the bundled resource. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GCBaseApplication.class)
public class GCGeneralConfigsManagerTest {

    @Test
    public void firstStartReadsTheBundledConfigs() throws ReflectiveOperationException {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        java.lang.reflect.Field instance = GCGeneralConfigsManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);

        GCGeneralConfigsManager.initializeInstance(app, new GCGeneralConfigsManager.BGGeneralConfigsDataSource() {
            @Override
            public String getCountryCode() {
                return "SG";
            }

            @Override
            public double getLatitude() {
                return 0;
            }

            @Override
            public double getLongitude() {
                return 0;
            }
        });
        GCGeneralConfigsManager configs = GCGeneralConfigsManager.getInstance();

        GCBillingModelBean billing = configs.getBillingModelWithId("1");
        assertEquals("SGD", billing.getCurrency());
        assertEquals("1.00 / 30 min", billing.getPriceDes());
        assertNull(configs.getBillingModelWithId("9"));
        assertEquals("00B14F", configs.getViewModelWithId("2").getColor());
        assertEquals("1|Smooth ride;2|Clean bike;3|Easy to unlock;4|Good brakes", configs.getRatingTags());
        assertEquals(3, configs.getMembershipNotifyDaysRemaining());
        // The next request tells the server which version is held.
        assertEquals("0", new GCGeneralConfigsRequestModel().dataParams().get("a"));
    }
}
