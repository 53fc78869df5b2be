// Stand-in API server: start-up settings, countries, registration, log-in, forgotten password, log-out (J1, J3, J4).
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

class AccountApi {

    static void register(ApiServer server) {
        server.on("init_url", call -> call.server.data("init.json"));
        server.on("countries_url", call -> call.server.data("countries.json"));
        server.on("register_post_url", AccountApi::registerAccount);
        server.on("login_post_url", AccountApi::logIn);
        server.on("forget_pass_post_url", AccountApi::forgotPassword);
        server.on("log_out", AccountApi::logOut);
    }

    private static Object registerAccount(Call call) throws Exception {
        String email = call.p("email").trim();
        if (email.isEmpty() || !email.contains("@")) throw new Call.ApiError("Please enter a valid e-mail");
        if (call.p("pass1").length() < 6) throw new Call.ApiError("The password needs at least 6 characters");
        if (!call.p("pass1").equals(call.p("pass2"))) throw new Call.ApiError("The passwords do not match");
        synchronized (call.store) {
            if (call.store.userByEmail(email) != null) throw new Call.ApiError("This e-mail is already registered");
            int id = call.store.nextId("users");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String first = call.p("firstname");
            String last = call.p("lastname");
            JSONObject user = new JSONObject()
                    .put("id", id)
                    .put("email", email)
                    .put("user_type", call.p("ut"))
                    .put("permissions", "1")
                    .put("subscription_status", "0")
                    .put("status", "1")
                    .put("invite_status", "1")
                    .put("first_name", first)
                    .put("last_name", last)
                    .put("nickname", (first + " " + last).trim())
                    .put("profile_name", (first + " " + last).trim())
                    .put("profile_small_name", first.isEmpty() ? "" : first.charAt(0) + ". " + last)
                    .put("mobile", call.p("mobile"))
                    .put("country_code", call.p("country_code"))
                    .put("gender_id", call.p("gender_id"))
                    .put("hand_id", call.p("hand_id"))
                    .put("level_id", call.p("lv"))
                    .put("birth", call.p("birth"))
                    .put("age", String.valueOf(age(call.p("birth"))))
                    .put("country_id", call.p("c"))
                    .put("nationality_id", call.p("n"))
                    .put("court_id", call.p("s"))
                    .put("video_url", "")
                    .put("facebook", "")
                    .put("twitter", "")
                    .put("created_at", now)
                    .put("updated_at", now)
                    .put("last_login", "")
                    .put("messages", 0)
                    .put("notifications", 0);
            call.store.users.put(id, user);
            call.store.passwords.put(id, sha256(call.p("pass1")));
        }
        return Call.success("Account created for " + email + ", you can sign in now");
    }

    /** The app sends the e-mail as "e" and the password's SHA-256 as "p". */
    private static Object logIn(Call call) throws Exception {
        JSONObject user = call.store.userByEmail(call.p("e"));
        if (user == null || !call.p("p").equalsIgnoreCase(call.store.passwords.get(user.getInt("id")))) {
            throw new Call.ApiError("Wrong e-mail or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        call.store.tokens.put(token, user.getInt("id"));
        user.put("last_login", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (!call.p("d").isEmpty()) user.put("device_id", call.p("d"));
        return loginAnswer(call, user, token);
    }

    /** What log-in answers: the profile with its token, beside the account's media, clubs and comments. */
    static JSONObject loginAnswer(Call call, JSONObject user, String token) throws JSONException {
        JSONObject profile = new JSONObject(user.toString()).put("token", token);
        profile.remove("device_id");
        int id = user.getInt("id");
        return new JSONObject()
                .put("profile", profile)
                .put("images", ofUser(call, "images", id))
                .put("video", ofUser(call, "videos", id))
                .put("clubs", ofUser(call, "clubs", id))
                .put("comments", ofUser(call, "comments", id));
    }

    private static JSONArray ofUser(Call call, String table, int userId) {
        JSONArray list = new JSONArray();
        for (JSONObject row : call.store.table(table)) {
            if (row.optInt("user_id") == userId) list.put(row);
        }
        return list;
    }

    private static Object forgotPassword(Call call) throws Exception {
        JSONObject user = call.store.userByEmail(call.p("e"));
        if (user == null) throw new Call.ApiError("There is no account with this e-mail");
        call.store.table("password_resets").add(new JSONObject()
                .put("id", call.store.nextId("password_resets"))
                .put("user_id", user.getInt("id"))
                .put("code", UUID.randomUUID().toString()));
        return Call.success("We have sent an e-mail to " + user.getString("email") + " to set a new password");
    }

    /** Ends the session: the token no longer signs anything in. The log-out screens show a failure's "error". */
    private static Object logOut(Call call) throws Exception {
        JSONObject user;
        try {
            user = call.user();
        } catch (Call.ApiError e) {
            return Call.error(e.getMessage()).put("error", e.getMessage());
        }
        call.store.tokens.remove(call.p("user_token"));
        user.remove("device_id");
        return Call.success(null);
    }

    static String sha256(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Birth dates come as d-M-yyyy. */
    private static int age(String birth) {
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("d-M-yyyy").parse(birth));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            return now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
        } catch (ParseException e) {
            return 0;
        }
    }
}
