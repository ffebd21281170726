/*
 * Holds every user, bike, park, order, payment, report and transaction in insertion-ordered
 * collections with no locking of its own. The handlers and BackendStandIn synchronize on the
 * instance around each use. Orders change status only through unlocked (0 to 1), fail (0 to 4),
 * locked (1 to 2, or 3 when the fare is zero) and paid (2 to 3). current() fails any unlock older
 * than UNLOCK_EXPIRY as a side effect of looking it up. fare rounds the ride time up to whole
 * brand units, with at least one unit, and returns zero during an active membership. The
 * constructor places six bikes and two parks around the home spot.
 */
package com.solrazo.cycle.stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in state (test scope): the in-memory data of the backend stand-in, shared by the app's API,
 * the AnyBike gateway and the BelvaRa open API: users, bikes, parks, ride orders, payments and
 * transactions, and the rules that move an order from unlocking (0) to riding (1), to ended
 * unpaid (2) or paid (3), or to failed (4).
 */
final class State {
    static final String CURRENCY = "SGD";
    static final String AREA_CODE = "65";
    /** Merchant ids by brand: 1 BelvaRa, 2 AnyWheel. */
    static final String[] MERCHANT = {"", "20001", "2"};
    static final String[] BRANDS = {"", "BelvaRa", "AnyWheel", "PopScoot", "GBikes"};
    /** Fare by brand: cents per unit and unit minutes. */
    static final int[] UNIT_CENTS = {0, 50, 100}, UNIT_MINUTES = {0, 15, 30};
    static final int DEPOSIT_CENTS = 4900;
    /** Plans: id, days, cents, prime cents. */
    static final int[][] PLANS = {{1, 30, 990, 1490}, {2, 90, 2490, 4470}};
    static final String RATING_TAGS = "1|Smooth ride;2|Clean bike;3|Easy to unlock;4|Good brakes";
    static final double HOME_LNG = 103.8198, HOME_LAT = 1.3521;
    static final long UNLOCK_EXPIRY = 90_000, DAY = 86_400_000L;

    static final class User {
        long id;
        String code, token, beToken = "", name, email, phone;
        boolean deposit, linked, suspended;
        int balanceCents;
        long memberStart, memberEnd;

        String merchantUserId() {
            return "U" + id;
        }

        long memberId() {
            return 500000 + id;
        }
    }

    static final class Bike {
        String no;
        int brand;
        double lng, lat;
        boolean broken;
    }

    static final class Order {
        long id, begin, end;
        User user;
        Bike bike;
        int status, cents, rating;
        double distance, lastLng, lastLat;
        String errorMsg = "", tagIds = "";
        StringBuilder path = new StringBuilder();
        boolean summaryShown;

        long useSeconds(long now) {
            return status == 0 || status == 4 ? 0 : ((status == 1 ? now : end) - begin) / 1000;
        }
    }

    static final class Payment {
        long id, orderId;
        User user;
        int scene, planId, cents;
        boolean paid;
    }

    static final class Txn {
        String name;
        int cents;
        long time;
        boolean deposit;
    }

    final Map<String, User> usersByCode = new LinkedHashMap<>();
    final Map<String, Bike> bikes = new LinkedHashMap<>();
    final List<double[]> parks = new ArrayList<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<Long, Payment> payments = new LinkedHashMap<>();
    final List<Object[]> feedback = new ArrayList<>();
    final Map<User, List<Txn>> txns = new LinkedHashMap<>();
    private final int[] serial = {0, 0, 0};
    private long nextId = 1;
    private final SecureRandom random = new SecureRandom();

    State() {
        placeAround(HOME_LNG, HOME_LAT);
    }

    long now() {
        return System.currentTimeMillis();
    }

    long newId() {
        return nextId++;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    User userFor(String code) {
        User u = usersByCode.get(code);
        if (u == null) {
            u = new User();
            u.id = usersByCode.size() + 1;
            u.code = code;
            u.name = "Rider " + u.id;
            u.email = "rider" + u.id + "@users.cycle.example";
            u.phone = "+65 8000 " + (1000 + u.id);
            usersByCode.put(code, u);
            txns.put(u, new ArrayList<>());
        }
        return u;
    }

    User find(Predicate<User> test) {
        for (User u : usersByCode.values()) if (test.test(u)) return u;
        return null;
    }

    User byToken(String token) {
        return token == null || token.isEmpty() ? null : find(u -> token.equals(u.token));
    }

    /** The payment signature the app hands to the lock SDK, checked by both lock servers. */
    static String sign(int brand, String merchantUserId) {
        return sha256Hex("cycle-standin-sign:" + MERCHANT[brand] + ":" + merchantUserId).substring(0, 32);
    }

    /** 0 none, 1 active, 2 expired. */
    int membershipStatus(User u) {
        return u.memberEnd == 0 ? 0 : u.memberEnd > now() ? 1 : 2;
    }

    /** Places three bikes of each brand and two parks around a spot that has no bike within 1 km. */
    void placeAround(double lng, double lat) {
        for (Bike b : bikes.values()) if (meters(lng, lat, b.lng, b.lat) < 1000) return;
        for (int i = 0; i < 6; i++) {
            Bike b = new Bike();
            b.brand = 1 + i % 2;
            b.no = b.brand + String.format("%08d", ++serial[b.brand]);
            double angle = Math.PI / 3 * i, r = 0.0015 + 0.0007 * i;
            b.lng = lng + r * Math.cos(angle);
            b.lat = lat + r * Math.sin(angle);
            bikes.put(b.no, b);
        }
        parks.add(new double[] {lng + 0.002, lat - 0.001});
        parks.add(new double[] {lng - 0.0025, lat + 0.0015});
    }

    /** The user's order in progress (unlocking or riding); an unlock left too long fails here. */
    Order current(User u) {
        for (Order o : orders.values()) {
            if (o.user != u) continue;
            if (o.status == 0 && now() - o.begin > UNLOCK_EXPIRY) fail(o, "Unlock timed out, please try again");
            if (o.status == 0 || o.status == 1) return o;
        }
        return null;
    }

    Order latest(User u) {
        Order last = null;
        for (Order o : orders.values()) if (o.user == u) last = o;
        return last;
    }

    boolean inUse(Bike b) {
        for (Order o : orders.values()) if (o.bike == b && (o.status == 0 || o.status == 1)) return true;
        return false;
    }

    /** The lock reported open: the ride starts at the bike. */
    void unlocked(Order o) {
        if (o.status != 0) return;
        o.status = 1;
        o.begin = now();
        o.lastLng = o.bike.lng;
        o.lastLat = o.bike.lat;
        o.path.append(point(o.bike.lng, o.bike.lat));
    }

    void fail(Order o, String msg) {
        if (o.status != 0) return;
        o.status = 4;
        o.errorMsg = msg;
    }

    void addPoint(Order o, double lng, double lat) {
        if (lng == 0 && lat == 0) return;
        o.distance += meters(o.lastLng, o.lastLat, lng, lat);
        o.lastLng = lng;
        o.lastLat = lat;
        o.path.append(';').append(point(lng, lat));
    }

    /** The lock reported closed: the bike stays where the ride ended and the fare is due. */
    void locked(Order o, double lng, double lat) {
        if (o.status != 1) return;
        addPoint(o, lng, lat);
        o.end = now();
        o.bike.lng = o.lastLng;
        o.bike.lat = o.lastLat;
        o.cents = fare(o);
        o.status = o.cents == 0 ? 3 : 2;
    }

    int fare(Order o) {
        if (membershipStatus(o.user) == 1) return 0;
        long units = Math.max(1, (o.useSeconds(now()) + UNIT_MINUTES[o.bike.brand] * 60L - 1) / (UNIT_MINUTES[o.bike.brand] * 60L));
        return (int) units * UNIT_CENTS[o.bike.brand];
    }

    int[] plan(int id) {
        for (int[] p : PLANS) if (p[0] == id) return p;
        return null;
    }

    /** A payment reported paid: its deposit, fare or plan takes effect. */
    void paid(Payment p) {
        if (p.paid) return;
        p.paid = true;
        p.user.balanceCents = Math.max(0, p.user.balanceCents - p.cents);
        String name;
        if (p.scene == 1) {
            p.user.deposit = true;
            name = "Deposit";
        } else if (p.scene == 2) {
            Order o = orders.get(p.orderId);
            if (o != null && o.status == 2) o.status = 3;
            name = "Ride fare";
        } else {
            int[] plan = plan(p.planId);
            long from = Math.max(now(), p.user.memberEnd);
            if (membershipStatus(p.user) != 1) p.user.memberStart = now();
            p.user.memberEnd = from + plan[1] * DAY;
            name = plan[1] + "-day plan";
        }
        addTxn(p.user, name, p.cents, p.scene == 1);
    }

    void addTxn(User u, String name, int cents, boolean deposit) {
        Txn t = new Txn();
        t.name = name;
        t.cents = cents;
        t.time = now();
        t.deposit = deposit;
        txns.get(u).add(0, t);
    }

    static String point(double lng, double lat) {
        return String.format(Locale.ROOT, "%.6f,%.6f", lng, lat);
    }

    static String money(int cents) {
        return String.format("%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    static double meters(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static String sha256Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
