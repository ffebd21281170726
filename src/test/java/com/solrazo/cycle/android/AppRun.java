package com.solrazo.cycle.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralredex.openlock.util.CryptoUtil2;
import com.ralredex.openlock.util.RequestEncryptor;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpClient;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.main.GCUseStateManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** What the tests and the start command do as the rider, the phone and the run's side. */
public final class AppRun {
    private AppRun() {
    }

    /**
     * Signs a rider in at the backend stand-in with a Grab auth code and keeps the user as the app
     * does after sign-in: stored, then the ride state fetched. The app's start-up requests, sent
     * before anyone signed in, are answered first (their token errors sign out). Returns the
     * session token.
     */
    public static String signIn(String grabCode) throws IOException {
        quiet();
        JsonObject user = backend("/MKcore/user/userOauth", null, "{\"accessToken\":\"" + grabCode + "\"}");
        GCUserInfoManager.getInstance().updateUserInfo(new Gson().fromJson(user, GCUserInfoBean.class));
        GCUseStateManager.getInstance().fetchState();
        quiet();
        return user.get("token").getAsString();
    }

    /** Runs the main looper until every request the app sent has been answered. */
    public static void quiet() {
        waitFor(() -> {
            try {
                Field requests = GCHttpClient.class.getDeclaredField("mRequestMap");
                requests.setAccessible(true);
                return ((Map<?, ?>) requests.get(GCHttpClient.getInstance())).isEmpty();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * A call in the app's backend protocol (form field data, Base64 both ways) with the given token
     * (or none) and data object; returns the envelope's data, or the envelope when it has none.
     */
    public static JsonObject backend(String path, String token, String dataJson) throws IOException {
        String json = "{" + (token == null ? "" : "\"token\":\"" + token + "\",") + "\"data\":" + dataJson + "}";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("X-Unencrypted", "false");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(Base64.getEncoder().encodeToString(json.getBytes(UTF_8)), "UTF-8")).getBytes(UTF_8));
        }
        String reply = new String(Base64.getDecoder().decode(c.getInputStream().readAllBytes()), UTF_8);
        JsonObject envelope = JsonParser.parseString(reply).getAsJsonObject();
        return envelope.has("data") && envelope.get("data").isJsonObject() ? envelope.getAsJsonObject("data") : envelope;
    }

    /**
     * A call to the AnyBike lock gateway as the lock's side of a ride makes it (order/status: the
     * lock opened, order/close: locked), the query sealed with RequestEncryptor; it must succeed.
     */
    public static void gateway(String operation, JSONObject query) throws IOException {
        String seed = CryptoUtil2.randomString(16);
        HttpURLConnection c = (HttpURLConnection) new URL("https://appgw.main.service.example/api/grab/order/" + operation).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("in=" + URLEncoder.encode(RequestEncryptor.getInstance().encrypt(query, seed), "UTF-8") + "&seed=" + seed).getBytes(UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), UTF_8).contains("\"success\":true"));
    }

    /** Runs the app's main looper, letting the network threads answer, until done holds (at most 20 s). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The phone's position: location permission granted, a GPS fix, and the geocoder's country for it. */
    public static void locationFix(double latitude, double longitude, String countryCode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Address address = new Address(Locale.US);
        address.setCountryCode(countryCode);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        try {
            Field geocoder = GCBaseMapService.getMapService().getClass().getDeclaredField("geocoder");
            geocoder.setAccessible(true);
            shadowOf((Geocoder) geocoder.get(GCBaseMapService.getMapService())).setFromLocation(Collections.singletonList(address));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that the given one started last, as the system would; null when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A new start of the app's process: the singletons emptied and GCApplication created again. */
    public static void restart() {
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The Grab passenger app: installed, new enough, with its sign-in screen. */
    public static void grabAppInstalled() {
        PackageInfo grab = new PackageInfo();
        grab.packageName = "com.solrazo.passenger";
        grab.versionName = "5.0.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(grab);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName(grab.packageName, "com.pridatro.pax.sdk.auth.activities.GrabAuthActivity"));
    }

    /**
     * The Grab app's answer to a sign-in request: the auth code encrypted (AES/CBC, HmacSHA256 over
     * iv and ciphertext) under two fresh keys, each sealed with RSA to the public key in the request.
     */
    public static Intent grabSignInResult(Intent request, String authCode) {
        try {
            PublicKey partner = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                    Base64.getMimeDecoder().decode(request.getStringExtra("GRAB_SDK_PUBLIC_KEY"))));
            SecureRandom random = new SecureRandom();
            byte[] aesKey = new byte[16], macKey = new byte[32], iv = new byte[16];
            random.nextBytes(aesKey);
            random.nextBytes(macKey);
            random.nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            byte[] cipherText = aes.doFinal(authCode.getBytes(UTF_8));
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(macKey, "HmacSHA256"));
            hmac.update(iv);
            Base64.Encoder b64 = Base64.getEncoder();
            JsonObject result = new JsonObject();
            result.addProperty("accessToken", b64.encodeToString(iv) + ":" + b64.encodeToString(hmac.doFinal(cipherText))
                    + ":" + b64.encodeToString(cipherText));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, partner);
            result.addProperty("encryptedConfidentialityKey", b64.encodeToString(rsa.doFinal(b64.encode(aesKey))));
            result.addProperty("encryptedIntegrityKey", b64.encodeToString(rsa.doFinal(b64.encode(macKey))));
            return new Intent().putExtra("GRAB_SDK_AUTHENTICATION_RESULT", result.toString());
        } catch (GeneralSecurityException e) {
            throw new AssertionError(e);
        }
    }
}
