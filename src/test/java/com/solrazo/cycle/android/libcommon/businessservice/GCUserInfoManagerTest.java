package com.solrazo.cycle.android.libcommon.businessservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.modules.launch.GCNewFeatureActivity;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.stub.server.BackendStandIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The session: the signed-in rider is kept across a restart and refreshed from the server;
 * a token the server no longer knows signs the rider out.
 */
@RunWith(RobolectricTestRunner.class)
public class GCUserInfoManagerTest {

    @Before
    public void setUp() throws IOException {
        BackendStandIn.start();
    }

    @After
    public void tearDown() {
        BackendStandIn.stop();
    }

    @Test
    public void sessionIsKeptRefreshedAndEndedByTheServer() throws IOException {
        String token = AppRun.signIn("grab-rider");
        // Meanwhile the rider links GrabPay: the server knows it, the phone not yet.
        BackendStandIn.setGrabPayLinked(token, "12.50");

        AppRun.restart();
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter(GCUserInfoManager.BROADCAST_UserInfoUpdate);
        filter.addAction(GCUserInfoManager.BROADCAST_Logout);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        GCUserInfoManager session = GCUserInfoManager.getInstance();
        assertEquals(token, session.getUserInfoFromLocal().getToken());
        AppRun.waitFor(() -> session.getUserInfoFromLocal().getGrabPayStatus() == 1);
        assertEquals("12.50", session.getUserInfoFromLocal().getBalance());
        assertEquals(Arrays.asList(GCUserInfoManager.BROADCAST_UserInfoUpdate), heard);

        // The rider leaves the app, the session ends at the server, and back in the app the next
        // check (the ride state) is refused: the rider is signed out.
        ActivityController<GCMainActivity> home = Robolectric.buildActivity(GCMainActivity.class).setup().pause().stop();
        AppRun.backend("/MKcore/user/logout", token, "{}");
        home.restart().resume();
        AppRun.waitFor(home.get()::isFinishing);
        Intent next, last = null;
        while ((next = shadowOf(home.get()).getNextStartedActivity()) != null) {
            last = next;
        }
        assertEquals(GCNewFeatureActivity.class.getName(), last.getComponent().getClassName());
        assertEquals(GCUserInfoManager.BROADCAST_Logout, heard.get(heard.size() - 1));
        AppRun.restart();
        assertEquals("", GCUserInfoManager.getInstance().getUserInfoFromLocal().getToken());
    }
}
