/*
 * Serves the lock-gateway paths under /api/v2/third-party/ from the shared State. handle strips
 * the prefix, reads the "value" field, and decrypts it with decryptValue. It then calls answer
 * while holding the State's monitor, passing the Bearer token or an empty string. Any
 * RuntimeException becomes a failure body with code 400, still sent with HTTP 200. A null answer
 * gives an empty 404. answer lets user/channel through after checking the merchant id and sign,
 * and stores a fresh beToken. Every other path needs that beToken and moves the rider's current
 * BelvaRa order through State's unlocked, locked and fail.
 */
package com.solrazo.cycle.stub.server;

import static com.solrazo.cycle.stub.server.AppApi.num;
import static com.solrazo.cycle.stub.server.AppApi.str;
import static com.solrazo.cycle.stub.server.BackendStandIn.map;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in (test scope) for the BelvaRa open API (https://open-api.service.example/api/v2/
 * third-party/...). Bodies are {"value": hex} as CryptoHelper builds them, with this project's
 * BelvaRa parameters; replies are plain JSON {success, data} or {success: false, data: {code,
 * error}}. The lock's own records (lockMessage) move the rider's order: "00" opened, "01" closed.
 */
public final class BelvaRaOpenApi implements HttpHandler {
    private static final Gson GSON = new Gson();
    private static final String KEY = "belvara-open-255", IV = "belvara-iv-00001", SALT = "belvara-salt-255";
    private static final String PREFIX = "/api/v2/third-party/";

    /**
     * Reverses CryptoHelper.buildPayload: AES/CBC/PKCS5Padding of {@code json + "&" +
     * sha256hex(json + "&" + salt)}; checks the digest and returns the JSON.
     */
    public static String decryptValue(String hex) {
        String text;
        try {
            byte[] raw = new byte[hex.length() / 2];
            for (int i = 0; i < raw.length; i++) raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            text = new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("not an encrypted request", e);
        }
        int amp = text.lastIndexOf('&');
        String json = amp < 0 ? text : text.substring(0, amp);
        if (amp < 0 || !State.sha256Hex(json + "&" + SALT).equals(text.substring(amp + 1))) {
            throw new IllegalArgumentException("digest mismatch");
        }
        return json;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        String body = new String(BackendStandIn.body(ex), StandardCharsets.UTF_8);
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        State s = BackendStandIn.state;
        Map<String, Object> reply;
        try {
            String value = JsonParser.parseString(body).getAsJsonObject().get("value").getAsString();
            JsonObject q = JsonParser.parseString(decryptValue(value)).getAsJsonObject();
            synchronized (s) {
                reply = answer(s, path, q, auth.startsWith("Bearer ") ? auth.substring(7) : "");
            }
        } catch (RuntimeException e) {
            reply = failure(400, "Bad request");
        }
        if (reply == null) {
            BackendStandIn.send(ex, 404, "text/plain", new byte[0]);
        } else {
            BackendStandIn.send(ex, 200, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> answer(State s, String path, JsonObject q, String token) {
        if (path.equals("user/channel")) {
            State.User u = s.find(x -> x.merchantUserId().equals(str(q, "merchantUserId")));
            if (u == null || !State.MERCHANT[1].equals(str(q, "merchantId"))
                    || !State.sign(1, u.merchantUserId()).equals(str(q, "sign"))) {
                return failure(400, "Merchant user verification failed");
            }
            u.beToken = s.randomHex(16);
            return success(map("token", u.beToken, "resourceOwnerId", u.memberId(), "merchantId", State.MERCHANT[1]));
        }
        State.User u = token.isEmpty() ? null : s.find(x -> token.equals(x.beToken));
        if (u == null) return failure(401, "Unauthorized");
        State.Order o = s.current(u);
        String bikeId = str(q, "bikeId");
        boolean thisBike = o != null && o.bike.brand == 1 && o.bike.no.equals(bikeId);
        switch (path) {
            case "user/system":
            case "bike/hisLockMessage":
                return success(map("message", "ok"));
            case "bike/lockNo": {
                State.Bike b = s.bikes.get(bikeId);
                if (b == null || b.brand != 1) return failure(1001, "Unknown bike");
                return success(map("bikeId", b.no, "lockNo", b.no, "lockType", 1, "faultBike", b.broken));
            }
            case "bike/unlockPass": {
                if (!thisBike || o.status != 0) return failure(3005, "No unlock is pending for this bike");
                String keys = State.sha256Hex(str(q, "keySource") + ":" + o.bike.no).substring(0, 24).toUpperCase(Locale.ROOT);
                return success(map("keys", keys, "encryptionKey", 1, "serverTime", s.now(), "tradeId", "BR" + o.id));
            }
            case "bike/lockMessage": {
                State.User owner = s.find(x -> x.memberId() == (long) num(q, "memberId"));
                State.Order ride = owner == null ? null : s.current(owner);
                if (ride != null && ride.bike.brand == 1) {
                    if ("00".equals(str(q, "transtype"))) s.unlocked(ride);
                    if ("01".equals(str(q, "transtype"))) s.locked(ride, num(q, "longi"), num(q, "lati"));
                }
                return success(map("message", "ok"));
            }
            case "bike/handLock":
                if (!thisBike || o.status != 1) return failure(4004, "No ride on this bike");
                s.locked(o, 0, 0);
                return success(map("message", "ok"));
            case "bike/unlock-fail":
                if (thisBike) s.fail(o, str(q, "remark").isEmpty() ? "Unlock failed" : str(q, "remark"));
                return success(map("message", "ok"));
            default:
                return null;
        }
    }

    private static Map<String, Object> success(Object data) {
        return map("success", true, "data", data);
    }

    private static Map<String, Object> failure(int code, String error) {
        return map("success", false, "data", map("code", code, "error", error));
    }
}
