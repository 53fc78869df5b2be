// Stand-in API server: settings, membership and donation, info screens, news, weather (J23 to J26).
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

class SettingsApi {

    static void register(ApiServer server) {
        server.on("get_settings", SettingsApi::getSettings);
        server.on("post_settings", SettingsApi::postSettings);
        server.on("my_subscription", SettingsApi::mySubscription);
        server.on("validate_code", SettingsApi::validateCode);
        server.on("get_brain_tree_token", SettingsApi::brainTreeToken);
        server.on("make_brain_tree_payment", SettingsApi::brainTreePayment);
        server.on("contact_post_url", SettingsApi::contact);
        server.on("terms_url", call -> page(call, "terms.html"));
        server.on("sponsor_url", call -> page(call, "sponsors.html"));
        server.on("donate_url", call -> page(call, "donate.html"));
        server.on("atp_feed", SettingsApi::news);
        server.on("weather_api", SettingsApi::weather);
    }

    private static final String[] SETTINGS = {"media", "stats", "comments", "allow_tag"};

    /** The account's row of "settings": what it posted last, over the defaults (everything shared). */
    static JSONObject settingsOf(Call call, int userId) throws JSONException {
        for (JSONObject row : call.store.table("settings")) {
            if (row.optInt("user_id") == userId) return row;
        }
        JSONObject defaults = new JSONObject().put("user_id", userId);
        for (String name : SETTINGS) defaults.put(name, "1");
        return defaults;
    }

    /** The app reads the first object of an array. */
    private static Object getSettings(Call call) throws Exception {
        JSONObject row = settingsOf(call, call.user().getInt("id"));
        JSONObject answer = new JSONObject();
        for (String name : SETTINGS) answer.put(name, row.get(name));
        return new JSONArray().put(answer);
    }

    /** A JSON body with user_id, user_token and each setting as 0 or 1. */
    private static Object postSettings(Call call) throws Exception {
        int userId = call.user().getInt("id");
        synchronized (call.store) {
            JSONObject row = settingsOf(call, userId);
            for (String name : SETTINGS) {
                String value = call.p(name);
                if (value.isEmpty()) continue;
                if (!value.equals("0") && !value.equals("1")) throw new Call.ApiError("Unknown value for " + name);
                row.put(name, value);
            }
            if (!row.has("id")) call.store.table("settings").add(row.put("id", call.store.nextId("settings")));
        }
        return Call.success("Your settings have been saved");
    }

    /** Days left of the latest period the account holds in a table of {user_id, until: yyyy-MM-dd}; -1 when none is running. */
    private static long daysLeft(Call call, String table, int userId) {
        long days = -1;
        for (JSONObject row : call.store.table(table)) {
            if (row.optInt("user_id") == userId) {
                days = Math.max(days, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(row.optString("until"))));
            }
        }
        return days;
    }

    private static JSONObject period(long days, String none) throws JSONException {
        return new JSONObject().put("status", days < 0 ? "0" : "1")
                .put("remaining_days", String.valueOf(Math.max(days, 0)))
                .put("descr", days < 0 ? none : days + " days left");
    }

    /** Paid periods are rows of "subscriptions" (the payment stand-in never adds one); promo periods come from codes. */
    private static Object mySubscription(Call call) throws Exception {
        JSONObject user = call.user();
        int id = user.getInt("id");
        return new JSONObject().put("user_type", user.optString("user_type"))
                .put("subscription", period(daysLeft(call, "subscriptions", id), "No active membership"))
                .put("coupon", period(daysLeft(call, "coupon_redemptions", id), "No active promo code"));
    }

    /** Codes of data/coupons.json, each good once per account, add their days after any running promo period. */
    private static Object validateCode(Call call) throws Exception {
        int userId = call.user().getInt("id");
        String code = call.p("code").trim();
        JSONArray coupons = (JSONArray) call.server.data("coupons.json");
        JSONObject coupon = null;
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("code").equalsIgnoreCase(code)) coupon = coupons.getJSONObject(i);
        }
        if (coupon == null) throw new Call.ApiError("The promo code " + code + " is not valid");
        synchronized (call.store) {
            for (JSONObject row : call.store.table("coupon_redemptions")) {
                if (row.optInt("user_id") == userId && row.optString("code").equalsIgnoreCase(code)) {
                    throw new Call.ApiError("You have already used this promo code");
                }
            }
            LocalDate from = LocalDate.now().plusDays(Math.max(daysLeft(call, "coupon_redemptions", userId), 0));
            call.store.table("coupon_redemptions").add(new JSONObject()
                    .put("id", call.store.nextId("coupon_redemptions"))
                    .put("user_id", userId)
                    .put("code", coupon.getString("code"))
                    .put("until", from.plusDays(coupon.getInt("days")).toString()));
        }
        return Call.success("Promo code activated: " + coupon.getInt("days") + " days of membership");
    }

    /** A client token for the payment screen, kept for the account it was handed to. */
    private static Object brainTreeToken(Call call) throws Exception {
        int userId = call.user().getInt("id");
        String token = UUID.randomUUID().toString();
        synchronized (call.store) {
            call.store.table("brain_tree_tokens").add(new JSONObject()
                    .put("id", call.store.nextId("brain_tree_tokens")).put("user_id", userId).put("token", token));
        }
        return Call.success(null).put("token", token);
    }

    /** No payment gateway answers here: a well-formed payment is recorded as declined, and nothing becomes paid. */
    private static Object brainTreePayment(Call call) throws Exception {
        boolean session = false;
        for (JSONObject row : call.store.table("brain_tree_tokens")) {
            session |= row.optString("token").equals(call.p("client_token")) && String.valueOf(row.optInt("user_id")).equals(call.p("user_id"));
        }
        if (!session) throw new Call.ApiError("Your payment session has expired, please try again");
        JSONObject pack = null;
        JSONObject packages = ((JSONObject) call.server.data("init.json")).getJSONObject("packages");
        for (String kind : new String[]{"player", "owner"}) {
            JSONArray list = packages.getJSONArray(kind);
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("id").equals(call.p("package_id"))) pack = list.getJSONObject(i);
            }
        }
        if (pack == null || !pack.getString("price").equals(call.p("amount"))) throw new Call.ApiError("This package is not available");
        synchronized (call.store) {
            call.store.table("payments").add(new JSONObject().put("id", call.store.nextId("payments"))
                    .put("user_id", call.intParam("user_id", 0)).put("package_id", pack.getString("id"))
                    .put("amount", call.p("amount")).put("nonce", call.p("payment_method_nonce")).put("status", "declined"));
        }
        throw new Call.ApiError("The payment was declined");
    }

    /** The form's first and last name, e-mail, theme and message as f, l, e, s and m. */
    private static Object contact(Call call) throws Exception {
        for (String name : new String[]{"f", "l", "e", "s", "m"}) {
            if (call.p(name).trim().isEmpty()) throw new Call.ApiError("Please fill in all the fields");
        }
        if (!call.p("e").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Call.ApiError("Please enter a valid e-mail");
        synchronized (call.store) {
            call.store.table("contact_messages").add(new JSONObject()
                    .put("id", call.store.nextId("contact_messages"))
                    .put("first_name", call.p("f")).put("last_name", call.p("l")).put("email", call.p("e"))
                    .put("subject", call.p("s")).put("message", call.p("m"))
                    .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
        return Call.success("Thank you " + call.p("f") + ", your message has been sent");
    }

    /** A page of data/, served as HTML. */
    private static Object page(Call call, String fileName) throws Exception {
        return new String(Files.readAllBytes(new File(call.server.dataDir, fileName).toPath()), StandardCharsets.UTF_8);
    }

    /** atp_feed is the RSS feed of data/news.xml; atp_feed/N is the page of its N-th item, which the item links to. */
    private static Object news(Call call) throws Exception {
        File feed = new File(call.server.dataDir, "news.xml");
        if (call.rest.isEmpty()) return Files.readAllBytes(feed.toPath());
        NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(feed).getElementsByTagName("item");
        int n = call.rest.matches("\\d+") ? Integer.parseInt(call.rest) : 0;
        if (n < 1 || n > items.getLength()) throw new Call.ApiError("There is no such article");
        Element item = (Element) items.item(n - 1);
        return "<html><body><h1>" + text(item, "title") + "</h1><p><i>" + text(item, "pubDate") + "</i></p><p>"
                + text(item, "description") + "</p></body></html>";
    }

    private static String text(Element item, String tag) {
        return item.getElementsByTagName(tag).item(0).getTextContent().replace("&", "&amp;").replace("<", "&lt;");
    }

    /**
     * weather_api/KEY/LAT,LNG?units=auto|si|us|ca|uk2 in the forecast shape: the weather of the place of
     * data/weather.json nearest to the point (values kept in si), for the current hour and the hours after it.
     */
    private static Object weather(Call call) throws Exception {
        String[] parts = call.rest.split("/");
        String key = ((JSONObject) call.server.data("init.json")).getJSONObject("settings").getString("weather_key");
        if (parts.length != 2 || !parts[0].equals(key)) throw new Call.ApiError("Permission denied: unknown API key");
        String[] point = parts[1].split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(point[0]);
            lng = Double.parseDouble(point[1]);
        } catch (RuntimeException e) {
            throw new Call.ApiError("Poorly formatted request: " + parts[1]);
        }
        JSONArray places = (JSONArray) call.server.data("weather.json");
        JSONObject place = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double dLat = p.getDouble("latitude") - lat;
            double dLng = (p.getDouble("longitude") - lng) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                place = p;
            }
        }
        String units = call.p("units").matches("si|us|ca|uk2") ? call.p("units") : place.getString("units");
        long hour = System.currentTimeMillis() / 3600000 * 3600;
        JSONArray hours = place.getJSONArray("hourly");
        JSONArray data = new JSONArray();
        for (int i = 0; i < hours.length(); i++) {
            data.put(inUnits(hours.getJSONObject(i), units).put("time", hour + 3600L * (i + 1)));
        }
        return new JSONObject().put("latitude", lat).put("longitude", lng).put("timezone", place.getString("timezone"))
                .put("currently", inUnits(place.getJSONObject("currently"), units).put("time", System.currentTimeMillis() / 1000))
                .put("hourly", new JSONObject().put("summary", hours.getJSONObject(0).getString("summary"))
                        .put("icon", hours.getJSONObject(0).getString("icon")).put("data", data))
                .put("flags", new JSONObject().put("units", units));
    }

    /** A copy of si values: temperatures in F for us, wind in mph for us and uk2, in km/h for ca. */
    private static JSONObject inUnits(JSONObject si, String units) throws JSONException {
        JSONObject copy = new JSONObject(si.toString());
        for (String name : new String[]{"temperature", "apparentTemperature"}) {
            if (units.equals("us") && copy.has(name)) copy.put(name, Math.round((copy.getDouble(name) * 9 / 5 + 32) * 100) / 100.0);
        }
        double factor = units.equals("ca") ? 3.6 : units.matches("us|uk2") ? 2.23694 : 1;
        if (copy.has("windSpeed")) copy.put("windSpeed", Math.round(copy.getDouble("windSpeed") * factor * 100) / 100.0);
        return copy;
    }
}
