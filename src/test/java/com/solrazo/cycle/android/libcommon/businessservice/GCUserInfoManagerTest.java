package com.solrazo.cycle.android.libcommon.businessservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.solrazo.cycle.android.libcommon.GCBaseApplication;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The signed-in user is kept across a restart of the process, and a logout survives it too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GCBaseApplication.class)
public class GCUserInfoManagerTest {

    private static final String SIGN_IN_REPLY = "{\"name\":\"Ana\",\"email\":\"ana@example.com\",\"token\":\"t-1\","
            + "\"grabPayStatus\":1,\"balance\":\"5.00\",\"currency\":\"SGD\",\"membershipEnd\":1.5E12,\"leanplumId\":\"lp-1\"}";

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Offline, so the refresh that a cached token starts fails before anything is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        restart();
    }

    /** What a new process does: a fresh manager that loads the cache. */
    private static void restart() {
        try {
            java.lang.reflect.Field instance = GCUserInfoManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        GCUserInfoManager.initializeInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signedInUserIsReloadedAfterRestartAndLogoutIsKept() {
        AtomicInteger updates = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.incrementAndGet();
            }
        }, new IntentFilter(GCUserInfoManager.BROADCAST_UserInfoUpdate));

        GCUserInfoBean signedIn = new Gson().fromJson(SIGN_IN_REPLY, GCUserInfoBean.class);
        assertTrue(GCUserInfoManager.getInstance().updateUserInfo(signedIn));
        // The same user again changes nothing and is not announced.
        assertFalse(GCUserInfoManager.getInstance().updateUserInfo(new Gson().fromJson(SIGN_IN_REPLY, GCUserInfoBean.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates.get());

        restart();
        GCUserInfoBean reloaded = GCUserInfoManager.getInstance().getUserInfoFromLocal();
        assertEquals(signedIn, reloaded);
        assertEquals("t-1", reloaded.getToken());
        assertEquals(1.5E12, reloaded.getMembershipEnd(), 0);

        GCUserInfoManager.getInstance().clearUserInfo();
        restart();
        assertEquals("", GCUserInfoManager.getInstance().getUserInfoFromLocal().getToken());
    }
}
