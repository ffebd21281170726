package com.solrazo.cycle.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in (test scope) for the three servers the app talks to, which command locks and are not
 * rebuilt: the app's backend on http://127.0.0.1:18080 ({@link AppApi}), and on https://127.0.0.1:443
 * the AnyBike lock gateway ({@link AnyBikeGateway}) and the BelvaRa open API ({@link BelvaRaOpenApi}),
 * whose host names stubs/hosts maps to 127.0.0.1. The HTTPS key pair is made by keytool in the build
 * (target/tls/server.p12, or the system property {@code standin.keystore}). All answers come from
 * the request and the in-memory {@link State}; billing stays unpaid and unlinked unless test code
 * calls the setters below.
 */
public final class BackendStandIn {
    static final String HOST = "127.0.0.1";
    static final int APP_PORT = 18080, TLS_PORT = 443;
    static final String BASE_URL = "http://" + HOST + ":" + APP_PORT;
    private static final char[] PASSWORD = "changeit".toCharArray();

    static volatile State state = new State();
    private static HttpServer http;
    private static HttpsServer https;

    private BackendStandIn() {
    }

    /** Starts both servers; a second call while running does nothing. */
    public static synchronized void start() throws IOException {
        if (http != null) return;
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/tls/server.p12"))) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(HOST, TLS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException("HTTPS set-up failed", e);
        }
        https.createContext("/api/grab/", new AnyBikeGateway());
        https.createContext("/api/v2/third-party/", new BelvaRaOpenApi());
        http = HttpServer.create(new InetSocketAddress(HOST, APP_PORT), 0);
        http.createContext("/", new AppApi());
        https.start();
        http.start();
    }

    /** Stops both servers and forgets every user, bike and order. */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
        state = new State();
    }

    // ---- billing state, for test code only: the servers themselves never pay or link ----

    /** account: the token the user got at sign-in, or the Grab auth code it signed in with. */
    public static void setDepositPaid(String account) {
        synchronized (state) {
            State.User u = user(account);
            u.deposit = true;
            state.addTxn(u, "Deposit", State.DEPOSIT_CENTS, true);
        }
    }

    public static void setMembershipPaid(String account, int days) {
        synchronized (state) {
            State.User u = user(account);
            u.memberStart = state.now();
            u.memberEnd = u.memberStart + days * State.DAY;
        }
    }

    public static void setGrabPayLinked(String account, String balance) {
        synchronized (state) {
            State.User u = user(account);
            u.linked = true;
            u.balanceCents = (int) Math.round(Double.parseDouble(balance) * 100);
        }
    }

    /** Reports every pending payment of the user paid, so its deposit, fare or plan takes effect. */
    public static void setPaymentsPaid(String account) {
        synchronized (state) {
            State.User u = user(account);
            for (State.Payment p : state.payments.values()) if (p.user == u) state.paid(p);
        }
    }

    /** The rider's account is suspended: the backend refuses its sign-in. */
    public static void setSuspended(String account) {
        synchronized (state) {
            user(account).suspended = true;
        }
    }

    /**
     * The reports received so far, oldest first: a damage report as {id, user, data JSON, photos
     * (List of byte[])}, a help-feedback form as {id, JSON body}. For test code only.
     */
    public static List<Object[]> feedback() {
        synchronized (state) {
            return new ArrayList<>(state.feedback);
        }
    }

    private static State.User user(String account) {
        State.User u = state.byToken(account);
        return u != null ? u : state.userFor(account);
    }

    // ---- plumbing shared by the handlers ----

    static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** multipart/form-data: text parts by name; the bytes of the file parts under "name#n". */
    static Map<String, Object> multipart(byte[] body, String contentType) {
        Map<String, Object> parts = new LinkedHashMap<>();
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        int files = 0;
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                parts.put(name + "#" + files++, content);
            } else {
                parts.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
