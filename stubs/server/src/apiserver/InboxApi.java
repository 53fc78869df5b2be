// Stand-in API server: inbox messages, replies, alerts (J21, J22, J27).
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Messages between players are rows of "messages" (from_user_id, to_user_id, body, is_read,
 * timestamp in seconds). Alerts are rows of "alerts": user_id (who sees it), token, type, title,
 * subtitle, body, is_read, date, timestamp, optional club_id and match_type, and "data", the object
 * that alert_click answers for its type (e.g. from_user for "message"). Other areas raise alerts
 * through {@link #alert}.
 */
class InboxApi {

    static void register(ApiServer server) {
        server.on("get_inbox", InboxApi::inbox);
        server.on("message_to_user", InboxApi::sendMessage);
        server.on("message_details", InboxApi::conversation);
        server.on("alert_click", InboxApi::openAlert);
        server.on("alert_delete", InboxApi::deleteAlert);
        // Comments on a player's profile (the comments screen of J2): the source of "comment" alerts.
        server.on("post_comments", InboxApi::commentOnProfile);
    }

    /** Adds an alert for the account; data is what alert_click answers for it. */
    static JSONObject alert(Store store, int userId, String type, String title, String subtitle, String body,
                            JSONObject data) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        JSONObject alert = new JSONObject()
                .put("id", store.nextId("alerts"))
                .put("user_id", userId)
                .put("token", UUID.randomUUID().toString().replace("-", ""))
                .put("type", type)
                .put("title", title)
                .put("subtitle", subtitle)
                .put("body", body)
                .put("is_read", "0")
                .put("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date(now * 1000)))
                .put("timestamp", now)
                .put("data", data == null ? new JSONObject() : data);
        store.table("alerts").add(alert);
        return alert;
    }

    /** The account's alerts, newest first, and its messages; InboxFragment reads "notifications". */
    private static Object inbox(Call call) throws Exception {
        int me = call.user().getInt("id");
        JSONArray alerts = new JSONArray();
        for (JSONObject row : newestFirst(call.store.table("alerts"))) {
            if (row.optInt("user_id") != me) continue;
            JSONObject alert = new JSONObject(row.toString());
            alert.remove("data");
            alerts.put(alert);
        }
        JSONArray messages = new JSONArray();
        for (JSONObject row : newestFirst(call.store.table("messages"))) {
            if (row.optInt("from_user_id") == me || row.optInt("to_user_id") == me) messages.put(messageAnswer(call, row));
        }
        return new JSONObject().put("messages", messages).put("notifications", alerts);
    }

    /** A message from the signed-in account to to_user_id; the recipient gets a "message" alert. */
    private static Object sendMessage(Call call) throws Exception {
        JSONObject from = call.user();
        JSONObject to = call.store.user(call.intParam("to_user_id", -1));
        if (to == null) throw new Call.ApiError("This player does not exist");
        if (call.p("body").trim().isEmpty()) throw new Call.ApiError("Please write a message");
        int fromId = from.getInt("id");
        JSONObject message = new JSONObject()
                .put("id", call.store.nextId("messages"))
                .put("from_user_id", fromId)
                .put("to_user_id", to.getInt("id"))
                .put("body", call.p("body"))
                .put("is_read", "0")
                .put("timestamp", System.currentTimeMillis() / 1000);
        call.store.table("messages").add(message);
        // One alert per conversation: a newer message replaces the sender's earlier alert.
        call.store.table("alerts").removeIf(row -> row.optInt("user_id") == to.optInt("id")
                && row.optString("type").equals("message")
                && String.valueOf(fromId).equals(dataOf(row).optString("from_user")));
        alert(call.store, to.getInt("id"), "message", from.optString("profile_name"), "sent you a message",
                call.p("body"), new JSONObject().put("from_user", String.valueOf(fromId)));
        return Call.success("Your message has been sent");
    }

    /** The messages between user1 and user2, oldest first; those to the caller become read. */
    private static Object conversation(Call call) throws Exception {
        int me = call.user().getInt("id");
        int user1 = call.intParam("user1", -1), user2 = call.intParam("user2", -1);
        if (me != user1 && me != user2) throw new Call.ApiError("This conversation is not yours");
        JSONArray answer = new JSONArray();
        for (JSONObject row : call.store.table("messages")) {
            int from = row.optInt("from_user_id"), to = row.optInt("to_user_id");
            if ((from == user1 && to == user2) || (from == user2 && to == user1)) {
                if (to == me) row.put("is_read", "1");
                answer.put(messageAnswer(call, row));
            }
        }
        return answer;
    }

    private static Object openAlert(Call call) throws Exception {
        JSONObject alert = alertOf(call);
        alert.put("is_read", "1");
        return new JSONObject(dataOf(alert).toString()).put("status", "success");
    }

    private static Object deleteAlert(Call call) throws Exception {
        call.store.table("alerts").remove(alertOf(call));
        return Call.success(null);
    }

    /** A comment from the signed-in account on the profile of "to", who gets a "comment" alert. */
    private static Object commentOnProfile(Call call) throws Exception {
        JSONObject from = call.user();
        JSONObject to = call.store.user(call.intParam("to", -1));
        if (to == null) throw new Call.ApiError("This player does not exist");
        if (call.p("text").trim().isEmpty()) throw new Call.ApiError("Please write a comment");
        long now = System.currentTimeMillis() / 1000;
        call.store.table("comments").add(new JSONObject()
                .put("id", call.store.nextId("comments"))
                .put("user_id", to.getInt("id"))
                .put("from_id", from.getString("id"))
                .put("from", from.optString("profile_name"))
                .put("image", mainImage(call, from.getInt("id")))
                .put("descr", call.p("text"))
                .put("cdate", new SimpleDateFormat("dd/MM/yyyy").format(new Date(now * 1000)))
                .put("status", 1)
                .put("token", UUID.randomUUID().toString().replace("-", "")));
        if (to.getInt("id") != from.getInt("id")) {
            alert(call.store, to.getInt("id"), "comment", from.optString("profile_name"), "commented on your profile",
                    call.p("text"), null);
        }
        return Call.success("Your comment has been posted");
    }

    /** The caller's alert named by "token". */
    private static JSONObject alertOf(Call call) throws Exception {
        int me = call.user().getInt("id");
        for (JSONObject row : call.store.table("alerts")) {
            if (row.optInt("user_id") == me && row.optString("token").equals(call.p("token"))) return row;
        }
        throw new Call.ApiError("This alert is no longer available");
    }

    /** A message as MessageReplyFragment reads it: both sides' names and images, date and time. */
    private static JSONObject messageAnswer(Call call, JSONObject row) throws JSONException {
        JSONObject from = call.store.user(row.getInt("from_user_id")), to = call.store.user(row.getInt("to_user_id"));
        Date when = new Date(row.getLong("timestamp") * 1000);
        return new JSONObject()
                .put("id", String.valueOf(row.getInt("id")))
                .put("from_user_id", String.valueOf(row.getInt("from_user_id")))
                .put("from_name", from.optString("profile_name"))
                .put("from_img", mainImage(call, row.getInt("from_user_id")))
                .put("to_user_id", String.valueOf(row.getInt("to_user_id")))
                .put("to_name", to.optString("profile_name"))
                .put("to_img", mainImage(call, row.getInt("to_user_id")))
                .put("date", new SimpleDateFormat("dd/MM/yyyy").format(when))
                .put("time", new SimpleDateFormat("HH:mm").format(when))
                .put("body", row.getString("body"))
                .put("is_read", row.getString("is_read"))
                .put("timestamp", row.getLong("timestamp"));
    }

    /** The thumbnail of the account's main image, or "". */
    private static String mainImage(Call call, int userId) {
        for (JSONObject image : call.store.table("images")) {
            if (image.optInt("user_id") == userId && image.optString("ismain").equals("1")) return image.optString("url_thumb");
        }
        return "";
    }

    private static JSONObject dataOf(JSONObject alert) {
        JSONObject data = alert.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    /** Rows by timestamp, newest first; rows of the same second by id, last added first. */
    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> a.optLong("timestamp") != b.optLong("timestamp")
                ? Long.compare(b.optLong("timestamp"), a.optLong("timestamp")) : b.optInt("id") - a.optInt("id"));
        return sorted;
    }
}
