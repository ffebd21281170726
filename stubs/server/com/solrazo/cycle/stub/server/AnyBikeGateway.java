/*
 * Answers the lock gateway's create, status and close calls in-process from the shared
 * BackendStandIn.state, which the app API handler also changes, rather than reaching a remote
 * gateway, and holds that State's monitor for each answer. Only brand-2 orders count. A request
 * whose in cannot be decrypted or parsed gets errcode 3625. A path it does not serve gets an empty
 * 404, but only once the user and sign have matched.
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
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in (test scope) for the AnyBike lock gateway (https://appgw.main.service.example/api/grab/
 * order/create, status, close). The form fields are {@code in}, the encrypted JSON, and
 * {@code seed}; replies are plain JSON {success, data: order, errcode}. There is no lock to play
 * here: an unlock the gateway accepted is reported open at the next status query.
 */
public final class AnyBikeGateway implements HttpHandler {
    private static final Gson GSON = new Gson();

    /**
     * Reverses RequestEncryptor.encrypt(json, seed): {@code in} is Base64 of a 16-byte IV followed
     * by AES/CBC/PKCS5Padding ciphertext under the first 16 bytes of SHA-256(seed).
     */
    private static String decryptIn(String in, String seed) {
        try {
            byte[] raw = Base64.getMimeDecoder().decode(in);
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(raw, 0, 16));
            return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("not an encrypted request", e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = BackendStandIn.form(new String(BackendStandIn.body(ex), StandardCharsets.UTF_8));
        State s = BackendStandIn.state;
        Map<String, Object> reply;
        try {
            JsonObject q = JsonParser.parseString(decryptIn(form.get("in"), form.get("seed"))).getAsJsonObject();
            synchronized (s) {
                reply = answer(s, path, q);
            }
        } catch (RuntimeException e) {
            reply = failure(3625);
        }
        if (reply == null) {
            BackendStandIn.send(ex, 404, "text/plain", new byte[0]);
        } else {
            BackendStandIn.send(ex, 200, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> answer(State s, String path, JsonObject q) {
        if (path.endsWith("/order/status")) {
            String no = str(q, "outTradeNo");
            State.Order o = no.startsWith("AW") ? s.orders.get(Long.parseLong(no.substring(2))) : null;
            if (o == null || o.bike.brand != 2 || o.status == 4) return failure(3628);
            s.unlocked(o);
            return map("success", true, "data", order(s, o));
        }
        State.User u = s.find(x -> x.merchantUserId().equals(str(q, "merchantUserId")));
        if (u == null || !State.MERCHANT[2].equals(str(q, "merchantId"))
                || !State.sign(2, u.merchantUserId()).equals(str(q, "sign"))) {
            return failure(3625);
        }
        State.Order o = s.current(u);
        boolean thisBike = o != null && o.bike.brand == 2 && o.bike.no.equals(str(q, "bikeNo"));
        if (path.endsWith("/order/create")) {
            if (o != null && o.status == 1) return failure(3627);
            return thisBike ? map("success", true, "data", order(s, o)) : failure(3628);
        }
        if (path.endsWith("/order/close")) {
            if (!thisBike || o.status != 1) return failure(3628);
            s.locked(o, num(q, "userLng"), num(q, "userLat"));
            return map("success", true, "data", order(s, o));
        }
        return null;
    }

    private static Map<String, Object> failure(int errcode) {
        return map("success", false, "errcode", errcode);
    }

    /** Gateway status: 0 unlocking, 1 open, 3 locked. */
    private static Map<String, Object> order(State s, State.Order o) {
        return map("bikeNo", o.bike.no, "status", o.status >= 2 ? 3 : o.status, "orderNo", "AW" + o.id,
                "ridingTime", o.useSeconds(s.now()), "countryCode", Integer.parseInt(State.AREA_CODE),
                "unitMinutes", State.UNIT_MINUTES[2], "baseFee", State.money(State.UNIT_CENTS[2]),
                "unlockTime", o.begin, "lockTime", o.end, "longitude", o.bike.lng, "latitude", o.bike.lat,
                "actualPrice", State.money(o.cents), "actualCurrency", State.CURRENCY, "actualCurrencySymbol", "S$");
    }
}
