package com.ralredex.openlock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.solrazo.cycle.stub.server.AnyBikeGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The gateway's field "in": only the request's own seed opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestEncryptorTest {

    @Test
    public void gatewayOpensWithTheSeedOnly() {
        JSONObject payload = new JSONObject();
        payload.put("bikeNo", "200000001");
        payload.put("merchantUserId", "U1");
        String seed = CryptoUtil2.randomString(16);

        String in = RequestEncryptor.getInstance().encrypt(payload, seed);

        assertEquals(payload.toJSONString(), AnyBikeGateway.decryptIn(in, seed));
        assertNotEquals(in, RequestEncryptor.getInstance().encrypt(payload, seed));
        assertThrows(IllegalArgumentException.class, () -> AnyBikeGateway.decryptIn(in, seed + "x"));
    }
}
