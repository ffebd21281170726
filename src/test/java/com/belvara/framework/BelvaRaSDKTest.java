package com.belvara.framework;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.belvara.framework.api.Error;
import com.belvara.framework.api.LocationAgent;
import com.belvara.framework.api.LockListener;
import com.belvara.framework.api.LockManuallyRequest;
import com.belvara.framework.api.UnlockRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrazo.cycle.android.TestHost;
import com.solrazo.cycle.stub.lock.LockStandIn;
import com.solrazo.cycle.stub.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job 7: a BelvaRa bike (brand 1) unlocked over Bluetooth, as UnlockBelvaRaTask calls the SDK: the
 * open-API stand-in over HTTPS, BleService and the lock stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BelvaRaSDKTest {
    private final List<String> events = new ArrayList<>();
    private final LockListener listener = new LockListener() {
        @Override
        public void onUnlockSuccess() {
            events.add("unlocked");
        }

        @Override
        public void onUnlockFailed(Error error) {
            events.add("failed " + error.errorCode);
        }

        @Override
        public void onLocked() {
            events.add("locked");
        }
    };
    private final LocationAgent here = new LocationAgent() {
        @Override
        public double latitude() {
            return 1.3521;
        }

        @Override
        public double longitude() {
            return 103.8198;
        }
    };

    @Before
    public void setUp() throws IOException {
        BackendStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestHost.bluetoothOn(app);
        TestHost.bindBleService(app);
        BelvaRaSDK.init(app);
        BelvaRaSDK.getInstance().clearToken();

    }

    @After
    public void tearDown() {
        BackendStandIn.stop();
    }

    @Test
    public void unlockThenLockObservedThenSecondRideLockedByHand() throws IOException {
        LockStandIn lock = new LockStandIn("100000001", "C0:00:00:00:00:01");
        String token = signIn("grab-rider-1");
        BackendStandIn.setMembershipPaid(token, 30);

        JsonObject order = preOrder(token, "100000001");
        BelvaRaSDK.getInstance().unlock(unlockRequest(order), listener, here);
        awaitEvent("unlocked");
        assertTrue(lock.isOpen());
        assertEquals(0, lock.recordCount());
        assertEquals(1, orderStatus(token, order));

        BelvaRaSDK.getInstance().setLockObserver(unlockRequest(order), listener, here);
        lock.close();
        awaitEvent("locked");
        assertEquals(0, lock.recordCount());
        assertEquals(3, orderStatus(token, order));

        order = preOrder(token, "100000001");
        BelvaRaSDK.getInstance().unlock(unlockRequest(order), listener, here);
        awaitEvent("unlocked");
        BelvaRaSDK.getInstance().lockManually(new LockManuallyRequest.Builder().bikeId(order.get("bikeNo").getAsString())
                .countryCode(65).merchantId("20001").merchantUserId(order.get("merchantUserId").getAsString())
                .sign(order.get("sign").getAsString()).build(), ok -> events.add("lock result " + ok));
        awaitEvent("lock result true");
        assertEquals(3, orderStatus(token, order));
    }

    @Test
    public void unknownBikeFailsAtItsLockNumber() throws IOException {
        String token = signIn("grab-rider-2");
        BackendStandIn.setMembershipPaid(token, 30);
        JsonObject order = preOrder(token, "100000002");
        order.addProperty("bikeNo", "199999999");

        BelvaRaSDK.getInstance().unlock(unlockRequest(order), listener, here);
        awaitEvent("failed " + Error.UNLOCK_ERROR_INTERNET);
    }

    private static UnlockRequest unlockRequest(JsonObject order) {
        return new UnlockRequest.Builder().bikeId(order.get("bikeNo").getAsString()).countryCode(65)
                .merchantId("20001").merchantUserId(order.get("merchantUserId").getAsString())
                .sign(order.get("sign").getAsString()).nickname("").phone("").email("").build();
    }

    /** Lets the app's looper and the network run until the event arrives; it must be the next one. */
    private void awaitEvent(String event) {
        int seen = events.size();
        for (int i = 0; i < 3000 && events.size() == seen; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(event, events.size() > seen ? events.get(seen) : "nothing");
    }

    private static String signIn(String grabCode) throws IOException {
        return app("/MKcore/user/userOauth", "{\"data\":{\"accessToken\":\"" + grabCode + "\"}}").get("token").getAsString();
    }

    private static JsonObject preOrder(String token, String bikeNo) throws IOException {
        return app("/MKridingorder/ridingOrder/preRidingOrder",
                "{\"token\":\"" + token + "\",\"data\":{\"bikeNo\":\"" + bikeNo + "\",\"brandId\":1}}");
    }

    /** 1 riding, 3 ended and paid (the rider has a plan). */
    private static int orderStatus(String token, JsonObject order) throws IOException {
        return app("/MKridingorder/ridingOrder/getRidingOrderInfo", "{\"token\":\"" + token + "\",\"data\":{\"orderId\":"
                + order.get("orderId").getAsLong() + "}}").get("status").getAsInt();
    }

    /** The app's backend protocol: form field data = Base64 of the JSON; the reply is Base64 of the envelope. */
    private static JsonObject app(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("X-Unencrypted", "false");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(Base64.getEncoder().encodeToString(json.getBytes(UTF_8)), "UTF-8")).getBytes(UTF_8));
        }
        String reply = new String(Base64.getDecoder().decode(c.getInputStream().readAllBytes()), UTF_8);
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
    }
}
