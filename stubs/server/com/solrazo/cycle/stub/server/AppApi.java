package com.solrazo.cycle.stub.server;

import static com.solrazo.cycle.stub.server.BackendStandIn.map;
import static com.solrazo.cycle.stub.server.State.CURRENCY;
import static com.solrazo.cycle.stub.server.State.money;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in (test scope) for the app's backend API (http://127.0.0.1:18080). A request carries the
 * form field (or multipart part) {@code data}: Base64 of the JSON {clientInfo, token, version,
 * lang, con, data:{...}}; the reply body is Base64 of {errorCode, errorMsg, data, tm}. The help
 * feedback form (Retrofit) posts plain JSON and gets plain JSON {errorCode, errorMsg, data}.
 */
final class AppApi implements HttpHandler {
    static final String HELP_FEEDBACK = "/MKfeedback/feedback/helpFeedback";
    private static final Gson GSON = new Gson();
    private static final String CONFIG_VERSION = "2";
    private static final String[] COUNTRIES = {"SG", "MY", "TH", "ID", "PH", "VN"};
    private static final String[] IMAGES = {"bike1", "00B140", "bike2", "FF8A00", "park", "1E88E5"};

    /** An answer with a non-zero errorCode, which the app handles by code. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class NotFound extends RuntimeException {
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().trim();
        try {
            if (path.startsWith("/img/")) {
                image(ex, path.substring(5).replace(".png", ""));
                return;
            }
            byte[] body = BackendStandIn.body(ex);
            State s = BackendStandIn.state;
            if (path.equals(HELP_FEEDBACK)) {
                JsonElement form = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                long id;
                synchronized (s) {
                    id = s.newId();
                    s.feedback.add(new Object[] {id, form.toString()});
                }
                BackendStandIn.send(ex, 200, "application/json; charset=utf-8", GSON.toJson(
                        map("errorCode", 0, "errorMsg", "", "data", map("feedbackId", String.valueOf(id))))
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, Object> parts = type.startsWith("multipart/") ? BackendStandIn.multipart(body, type)
                    : new LinkedHashMap<>(BackendStandIn.form(new String(body, StandardCharsets.UTF_8)));
            Map<String, Object> reply;
            try {
                String data = (String) parts.get("data");
                if (data == null) throw new ApiError(1003, "Invalid request");
                String json = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
                JsonObject root = JsonParser.parseString(json).getAsJsonObject();
                Object result;
                synchronized (s) {
                    result = answer(s, path, root, parts);
                }
                reply = map("errorCode", 0, "errorMsg", "", "data", result, "tm", s.now());
            } catch (ApiError e) {
                reply = map("errorCode", e.code, "errorMsg", e.getMessage(), "tm", s.now());
            }
            String out = Base64.getEncoder().encodeToString(GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            BackendStandIn.send(ex, 200, "text/plain; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
        } catch (NotFound e) {
            BackendStandIn.send(ex, 404, "text/plain", new byte[0]);
        } catch (RuntimeException e) {
            e.printStackTrace();
            BackendStandIn.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(State s, String path, JsonObject root, Map<String, Object> parts) {
        JsonObject d = root.has("data") && root.get("data").isJsonObject() ? root.getAsJsonObject("data") : new JsonObject();
        State.User u = s.byToken(str(root, "token"));
        switch (path) {
            case "/MKcore/configs/generalConfig":
                return configs(d);
            case "/MKcore/bike/getSupportBrand":
                return brands();
            case "/MKcore/bike/nearbyBikes":
                return nearby(s, d);
            case "/bike/getBikeBrand": {
                State.Bike b = bikeFromQr(s, str(d, "url"));
                return map("bikeNo", b.no, "brandId", b.brand);
            }
            case "/MKcore/user/userOauth":
                return signIn(s, d);
            case "/MKcore/user/getUserByToken":
                return user(s, need(u));
            case "/MKcore/user/logout":
                need(u).token = null;
                return map();
            case "/MKcore/user/state":
                return useState(s, need(u));
            case "/MKridingorder/ridingOrder/uploadLocation": {
                State.Order o = s.current(need(u));
                if (o == null || o.status != 1) throw new ApiError(2003, "No ride in progress");
                s.addPoint(o, num(d, "longitude"), num(d, "latitude"));
                return map("distance", String.valueOf(Math.round(o.distance)));
            }
            case "/MKridingorder/ridingOrder/preRidingOrder":
                return preOrder(s, need(u), d);
            case "/MKridingorder/ridingOrder/getRidingOrderInfo":
                return orderInfo(s, need(u), d);
            case "/MKridingorder/ridingOrder/getRidingOrderList":
                return orderList(s, need(u), d);
            case "/MKridingorder/ridingOrder/ridingOrderReview":
                return review(s, need(u), d);
            case "/MKcore/pay/getPaymentOptionInfo":
                return paymentOptions(s, need(u));
            case "/MKcore/member/getMemberships":
                return memberships(need(u));
            case "/MKcore/pay/payInfo":
                return payInfo(s, need(u), d);
            case "/MKcore/pay/getUserPayBindInfo":
                return map("grabPayStatus", need(u).linked ? "1" : "0");
            case "/MKPay/pay/bind/pax": {
                String link = "grab://open?screenType=GRABPAY_LINK&partnerUserId=" + need(u).merchantUserId();
                return map("nativeLink", map("adr", link, "ios", link));
            }
            case "/MKPay/pay/unbind/pax":
                need(u).linked = false;
                u.balanceCents = 0;
                return map("grabPayStatus", "0");
            case "/MKPay/pay/grabPay/recharge":
                return recharge(s, need(u), d);
            case "/MKPay/pay/grabPay/paymentDetail": {
                State.Payment p = s.payments.get((long) num(d, "paymentId"));
                if (p == null || p.user != need(u)) throw new ApiError(4004, "Payment not found");
                return map("status", p.paid ? "1" : "0");
            }
            case "/MKPay/pay/grabPay/refund":
                return refund(s, need(u));
            case "/MKPay/pay/grabPay/depositPaymentDetailList":
                return transactions(s, need(u), d, true);
            case "/MKPay/pay/grabPay/paymentDetailList":
                return transactions(s, need(u), d, false);
            case "/MKfeedback/feedback/feedback":
                return feedback(s, need(u), d, parts);
            default:
                throw new NotFound();
        }
    }

    private static State.User need(State.User u) {
        if (u == null) throw new ApiError(2000, "Your session has expired, please sign in again");
        return u;
    }

    private Object signIn(State s, JsonObject d) {
        String code = str(d, "accessToken");
        if (code.isEmpty()) throw new ApiError(1002, "Sign in with Grab failed, please try again");
        State.User u = s.userFor(code);
        u.token = s.randomHex(16);
        if (d.has("longitude")) s.placeAround(num(d, "longitude"), num(d, "latitude"));
        return user(s, u);
    }

    private Map<String, Object> user(State s, State.User u) {
        int membership = s.membershipStatus(u);
        long left = membership == 1 ? (u.memberEnd - s.now() + State.DAY - 1) / State.DAY : 0;
        return map("name", u.name, "email", u.email, "phone", u.phone, "token", u.token,
                "grabPayStatus", u.linked ? 1 : 0, "balance", u.linked ? money(u.balanceCents) : "",
                "currency", u.linked ? CURRENCY : "", "creditCardNo", "", "creditCardIcon", "",
                "depositStatus", u.deposit ? 1 : 0, "depositPaid", u.deposit ? money(State.DEPOSIT_CENTS) : "",
                "depositCurrency", u.deposit ? CURRENCY : "", "membershipStatus", membership,
                "membershipStart", u.memberStart, "membershipEnd", u.memberEnd, "membershipLeftDays", left,
                "membershipNotifyDays", 3, "leanplumId", u.merchantUserId());
    }

    /** type 0 unlocking, 1 riding, 2 ended and unpaid, 3 none (with the last ride's summary once). */
    private Object useState(State s, State.User u) {
        State.Order o = s.current(u);
        if (o != null) return map("type", o.status == 0 ? 0 : 1, "info", order(s, o));
        State.Order last = s.latest(u);
        if (last != null && last.status == 2) return map("type", 2, "info", order(s, last));
        if (last != null && last.status == 3 && !last.summaryShown) {
            last.summaryShown = true;
            return map("type", 3, "info", order(s, last));
        }
        return map("type", 3);
    }

    private Object configs(JsonObject sent) {
        List<Object> billing = new ArrayList<>(), views = new ArrayList<>();
        for (int brand = 1; brand <= 2; brand++) {
            billing.add(map("id", "" + brand, "currency", CURRENCY, "priceDes", priceDes(brand)));
            views.add(map("id", "" + brand, "img", BackendStandIn.BASE_URL + "/img/bike" + brand + ".png",
                    "color", IMAGES[brand * 2 - 1]));
        }
        Object[] all = {"a", billing, "b", views, "c", value("10"), "d", value("3"), "e", value("3"),
                "f", value("30"), "g", value("500"), "k", value("40"), "l", value("60"), "m", value(State.RATING_TAGS),
                "i", value("0|Start unlock;10|Please wait patiently;20|It's going to be a success;30|Change a bicycle to unlock it!")};
        Map<String, Object> changed = new LinkedHashMap<>();
        for (int i = 0; i < all.length; i += 2) {
            if (!CONFIG_VERSION.equals(str(sent, (String) all[i]))) {
                changed.put((String) all[i], map("version", CONFIG_VERSION, "data", all[i + 1]));
            }
        }
        return changed;
    }

    private static Object value(String value) {
        return map("value", value);
    }

    private static String priceDes(int brand) {
        return money(State.UNIT_CENTS[brand]) + "/" + State.UNIT_MINUTES[brand] + " min";
    }

    private Object brands() {
        List<Object> brands = new ArrayList<>(), countries = new ArrayList<>();
        for (int id = 1; id < State.BRANDS.length; id++) {
            brands.add(map("id", id, "state", id <= 2 ? 1 : 0, "name", State.BRANDS[id],
                    "priceDes", id <= 2 ? CURRENCY + " " + priceDes(id) : ""));
        }
        for (String abbr : COUNTRIES) countries.add(map("abbr", abbr, "brands", brands));
        return map("countries", countries);
    }

    private Object nearby(State s, JsonObject d) {
        double lng = num(d, "longitude"), lat = num(d, "latitude");
        int type = d.has("type") ? (int) num(d, "type") : 3;
        s.placeAround(lng, lat);
        List<Object> bikes = new ArrayList<>(), parks = new ArrayList<>();
        for (State.Bike b : s.bikes.values()) {
            if ((type & 1) != 0 && !s.inUse(b) && State.meters(lng, lat, b.lng, b.lat) < 1500) {
                bikes.add(map("no", b.no, "billingId", "" + b.brand, "viewId", "" + b.brand, "longitude", b.lng,
                        "latitude", b.lat, "broken", b.broken, "brandName", State.BRANDS[b.brand]));
            }
        }
        for (int i = 0; i < s.parks.size(); i++) {
            double[] p = s.parks.get(i);
            if ((type & 2) != 0 && State.meters(lng, lat, p[0], p[1]) < 1500) {
                parks.add(map("id", "P" + (i + 1), "img", BackendStandIn.BASE_URL + "/img/park.png",
                        "longitude", p[0], "latitude", p[1]));
            }
        }
        return map("bikes", bikes, "parks", parks);
    }

    /** A bike QR code holds the bike number after "m=" (or as its last path segment). */
    private static State.Bike bikeFromQr(State s, String url) {
        String no = url.contains("m=") ? url.substring(url.indexOf("m=") + 2) : url.substring(url.lastIndexOf('/') + 1);
        State.Bike b = s.bikes.get(no.trim());
        if (b == null) throw new ApiError(1001, "This QR code is not one of our bikes");
        return b;
    }

    private Object preOrder(State s, State.User u, JsonObject d) {
        State.Bike b = d.has("bikeNo") ? s.bikes.get(str(d, "bikeNo")) : bikeFromQr(s, str(d, "url"));
        if (b == null || d.has("brandId") && num(d, "brandId") != b.brand) {
            throw new ApiError(1001, "No bike has this number, please check it");
        }
        State.Order last = s.latest(u);
        if (s.current(u) != null) throw new ApiError(3005, "You already have a ride in progress");
        if (last != null && last.status == 2) throw new ApiError(3005, "Please pay for your last ride first");
        if (!u.deposit && s.membershipStatus(u) != 1) {
            throw new ApiError(3005, "Please pay the deposit or buy a plan before you ride");
        }
        if (b.broken) throw new ApiError(3005, "This bike is under repair, please choose another one");
        if (s.inUse(b)) throw new ApiError(3005, "This bike is in use, please choose another one");
        State.Order o = new State.Order();
        o.id = s.newId();
        o.user = u;
        o.bike = b;
        o.begin = s.now();
        s.orders.put(o.id, o);
        return map("brandId", b.brand, "bikeNo", b.no, "orderId", o.id, "sign", State.sign(b.brand, u.merchantUserId()),
                "merchantUserId", u.merchantUserId(), "areaCode", State.AREA_CODE);
    }

    private Map<String, Object> order(State s, State.Order o) {
        List<String> labels = new ArrayList<>();
        for (String id : o.tagIds.split(",")) {
            for (String tag : State.RATING_TAGS.split(";")) if (tag.startsWith(id + "|")) labels.add(tag.substring(id.length() + 1));
        }
        int brand = o.bike.brand;
        return map("sign", State.sign(brand, o.user.merchantUserId()), "merchantUserId", o.user.merchantUserId(),
                "id", o.id, "status", o.status, "beginTime", o.begin, "useTime", o.useSeconds(s.now()),
                "distance", Math.round(o.distance), "path", o.path.toString(),
                "price", money(o.status == 1 ? s.fare(o) : o.cents), "currency", CURRENCY, "priceDes", priceDes(brand),
                "bikeNo", o.bike.no, "brandId", brand, "areaCode", State.AREA_CODE, "errorMsg", o.errorMsg,
                "ridingDes", o.status == 1 ? "Lock the bike to end your ride" : "", "rating", o.rating,
                "ratingTags", String.join(",", labels), "brandName", State.BRANDS[brand]);
    }

    private State.Order owned(State s, State.User u, JsonObject d) {
        State.Order o = d.has("orderId") ? s.orders.get((long) num(d, "orderId")) : null;
        if (o == null || o.user != u) throw new ApiError(4004, "Ride not found");
        return o;
    }

    /** scene 0 is sent after the lock SDK failed: an unlock still pending then fails. */
    private Object orderInfo(State s, State.User u, JsonObject d) {
        if (!d.has("orderId")) {
            State.Order last = s.latest(u);
            return last == null ? null : order(s, last);
        }
        State.Order o = owned(s, u, d);
        s.current(u);
        if (num(d, "scene") == 0) s.fail(o, "Unlock failed, please try another bike");
        return order(s, o);
    }

    private Object orderList(State s, State.User u, JsonObject d) {
        double before = num(d, "lastBeginTime");
        int size = d.has("pageSize") ? (int) num(d, "pageSize") : 20;
        List<State.Order> mine = new ArrayList<>();
        for (State.Order o : s.orders.values()) {
            if (o.user == u && (o.status == 2 || o.status == 3) && (before == 0 || o.begin < before)) mine.add(0, o);
        }
        List<Object> page = new ArrayList<>();
        double last = before;
        for (State.Order o : mine.subList(0, Math.min(size, mine.size()))) {
            page.add(order(s, o));
            last = o.begin;
        }
        return map("orderList", page, "lastBeginTime", last);
    }

    private Object review(State s, State.User u, JsonObject d) {
        State.Order o = owned(s, u, d);
        int rating = (int) num(d, "rating");
        if (o.status != 2 && o.status != 3) throw new ApiError(4006, "Only a finished ride can be rated");
        if (o.rating != 0) throw new ApiError(4005, "This ride is already rated");
        if (rating < 1 || rating > 5) throw new ApiError(1003, "Please rate from 1 to 5 stars");
        o.rating = rating;
        o.tagIds = str(d, "ratingTags");
        return map();
    }

    private static List<Object> plans() {
        List<Object> plans = new ArrayList<>();
        for (int[] p : State.PLANS) {
            plans.add(map("id", p[0], "title", p[1] + "-day plan", "des", "Unlimited rides for " + p[1] + " days",
                    "duration", p[1], "currency", CURRENCY, "price", money(p[2]), "primePrice", money(p[3])));
        }
        return plans;
    }

    private Object paymentOptions(State s, State.User u) {
        return map("depositStatus", u.deposit ? 1 : 0, "depositTitle", "Deposit", "depositDes", "Refundable at any time",
                "specialPriceDes", "Save with a plan", "memberships", plans(), "payItems", List.of(map("name", "Deposit",
                        "currency", CURRENCY, "price", money(State.DEPOSIT_CENTS), "primePrice", money(State.DEPOSIT_CENTS))));
    }

    private Object memberships(State.User u) {
        return map("depositStatus", u.deposit ? 1 : 0, "memberships", plans(),
                "membershipDes", "Ride free during your plan", "depositDes", "Or pay a refundable deposit and pay per ride");
    }

    /** What a payment of this scene would cost: 1 deposit, 2 an unpaid ride, 3 a plan. */
    private State.Payment due(State s, State.User u, JsonObject d) {
        State.Payment p = new State.Payment();
        p.user = u;
        p.scene = (int) num(d, "scene");
        if (p.scene == 1) {
            if (u.deposit) throw new ApiError(4007, "Your deposit is already paid");
            p.cents = State.DEPOSIT_CENTS;
        } else if (p.scene == 2) {
            State.Order o = d.has("orderId") ? s.orders.get((long) num(d, "orderId")) : s.latest(u);
            if (o == null || o.user != u || o.status != 2) throw new ApiError(4004, "No unpaid ride");
            p.orderId = o.id;
            p.cents = o.cents;
        } else if (p.scene == 3) {
            int[] plan = s.plan((int) num(d, "membershipId"));
            if (plan == null) throw new ApiError(4008, "Please choose a plan");
            p.planId = plan[0];
            p.cents = plan[2];
        } else {
            throw new ApiError(1003, "Invalid request");
        }
        return p;
    }

    private Object payInfo(State s, State.User u, JsonObject d) {
        State.Payment p = due(s, u, d);
        String name = p.scene == 1 ? "Deposit" : p.scene == 2 ? "Ride fare" : s.plan(p.planId)[1] + "-day plan";
        return map("grabPayStatus", u.linked ? 1 : 0, "grabPayNotBindDes", "Link GrabPay to pay",
                "grabPayType", "GrabPay Wallet", "payItemDes", "", "creditCardNo", "", "creditCardIcon", "",
                "currency", CURRENCY, "balance", money(u.balanceCents), "payItems", List.of(map("name", name,
                        "currency", CURRENCY, "price", money(p.cents), "primePrice", money(p.cents),
                        "satisfied", u.linked && u.balanceCents >= p.cents ? 1 : 0)));
    }

    /** Starts a GrabPay payment; it stays unpaid unless test code reports it paid. */
    private Object recharge(State s, State.User u, JsonObject d) {
        State.Payment p = due(s, u, d);
        if (!u.linked) throw new ApiError(4003, "Please link GrabPay first");
        if (u.balanceCents < p.cents) throw new ApiError(4009, "Your GrabPay balance is too low, please top up");
        p.id = s.newId();
        s.payments.put(p.id, p);
        return map("paymentId", String.valueOf(p.id));
    }

    private Object refund(State s, State.User u) {
        if (!u.deposit) throw new ApiError(4001, "You have no deposit to refund");
        if (s.current(u) != null) throw new ApiError(4002, "Please end your ride first");
        u.deposit = false;
        s.addTxn(u, "Deposit refund", -State.DEPOSIT_CENTS, true);
        return map("refund", money(State.DEPOSIT_CENTS));
    }

    private Object transactions(State s, State.User u, JsonObject d, boolean depositOnly) {
        double before = num(d, "lastTime");
        int size = d.has("pageSize") ? (int) num(d, "pageSize") : 20;
        List<Object> page = new ArrayList<>();
        double last = before;
        for (State.Txn t : s.txns.get(u)) {
            if (page.size() < size && (!depositOnly || t.deposit) && (before == 0 || t.time < before)) {
                page.add(map("currency", CURRENCY, "price", money(t.cents), "time", t.time, "name", t.name));
                last = t.time;
            }
        }
        return map("transactionList", page, "lastTime", last);
    }

    /** A damage report (type 1) with its photos; the bike is then under repair. */
    private Object feedback(State s, State.User u, JsonObject d, Map<String, Object> parts) {
        State.Bike b = s.bikes.get(str(d, "bikeNo"));
        if (b == null || b.brand != num(d, "brandId")) throw new ApiError(1001, "No bike has this number, please check it");
        List<byte[]> photos = new ArrayList<>();
        for (Map.Entry<String, Object> e : parts.entrySet()) if (e.getKey().startsWith("images#")) photos.add((byte[]) e.getValue());
        if (num(d, "type") == 1) b.broken = true;
        long id = s.newId();
        s.feedback.add(new Object[] {id, u, d.toString(), photos});
        return map("feedbackId", String.valueOf(id));
    }

    private void image(HttpExchange ex, String name) throws IOException {
        for (int i = 0; i < IMAGES.length; i += 2) {
            if (IMAGES[i].equals(name)) {
                BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setColor(new Color(Integer.parseInt(IMAGES[i + 1], 16)));
                g.fillOval(4, 4, 40, 40);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                BackendStandIn.send(ex, 200, "image/png", png.toByteArray());
                return;
            }
        }
        throw new NotFound();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        try {
            String v = str(o, key);
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (RuntimeException e) {
            throw new ApiError(1003, "Invalid request");
        }
    }
}
