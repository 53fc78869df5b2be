// Stand-in API server: invitations to play, court bookings, clubs (J17, J18).
// Tables: clubs (user_id is the owner), club_members (status 0 invited, 1 member; notification_token
// of its join-club alert), invites, bookings (status_id 0 unanswered, 1 accepted, 2 or 3 declined; info
// is what the booking screen shows). A club's pictures and videos are rows of the shared images
// (bytes in image_files, served by profile_image) and videos tables with its club_id.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class ClubApi {

    private static final int PAGE = 20;
    private static final String BASE = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/";
    private static final String NO_IMAGE = BASE + "images/clubs/no-image.png";

    static void register(ApiServer server) {
        on(server, "get_invite_users", ClubApi::inviteUsers);
        on(server, "get_invite", ClubApi::inviteStatus);
        on(server, "user_status_profile", ClubApi::accountStatus);
        on(server, "get_invite_clubs", ClubApi::inviteClubs);
        on(server, "post_invite", ClubApi::postInvite);
        on(server, "near_clubs", ClubApi::nearClubs);
        on(server, "user_clubs", ClubApi::userClubs);
        on(server, "add_club_post", ClubApi::addClub);
        on(server, "view_club", ClubApi::viewClub);
        on(server, "owner_img_post", ClubApi::addPicture);
        // Also the club's pictures deleted in GalleryActivity (ProfileApi's, registered earlier, knows no videos).
        on(server, "owner_media_delete_post", ClubApi::deleteMedia);
        on(server, "members_club", ClubApi::members);
        on(server, "delete_members_club", ClubApi::deleteMember);
        on(server, "add_members_club", ClubApi::addMembers);
        on(server, "send_owner_message", ClubApi::messageMembers);
        on(server, "my_club_bookings", ClubApi::bookings);
    }

    private static void on(ApiServer server, String name, ApiServer.Endpoint endpoint) {
        server.on(name, call -> {
            synchronized (call.store) {
                return endpoint.answer(call);
            }
        });
    }

    // ---- invitations to play (J17) ----

    /** Players near the caller who are online, page by page; the caller's place and time are kept. */
    private static Object inviteUsers(Call call) throws Exception {
        JSONObject me = call.user();
        remember(call, me);
        double radius = number(call.p("distance"), settings(call).getDouble("invite_default_distance"));
        double[] here = place(me);
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject user : call.store.users.values()) {
            double[] there = place(user);
            if (user == me || here == null || there == null || !"1".equals(user.optString("status"))
                    || !"1".equals(user.optString("invite_status"))) continue;
            double km = km(here, there);
            if (km <= radius) near.add(player(call, user).put("distance", round(km)));
        }
        near.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return new JSONObject().put("total", near.size()).put("data", page(near, call.intParam("page", 1)));
    }

    /** Online (1) or offline (0) for invitations; also lists the invitations sent to the caller. */
    private static Object inviteStatus(Call call) throws Exception {
        JSONObject me = call.user();
        remember(call, me);
        if (call.p("status").equals("0") || call.p("status").equals("1")) me.put("invite_status", call.p("status"));
        JSONArray invites = new JSONArray();
        for (JSONObject invite : call.store.table("invites")) {
            if (invite.getInt("opponent_id") != me.getInt("id")) continue;
            JSONObject club = club(call, invite.optString("club_id"));
            invites.put(new JSONObject(invite.toString())
                    .put("user", call.store.user(invite.getInt("user_id")).optString("profile_name")).put("club", title(club)));
        }
        return Call.success(null).put("invite_status", me.optString("invite_status")).put("invites", invites);
    }

    /** Enables (1) or disables (0) the account; a disabled account is not offered for invitations. */
    private static Object accountStatus(Call call) throws Exception {
        JSONObject me = call.user();
        String status = call.p("status");
        if (!status.equals("0") && !status.equals("1")) throw new Call.ApiError("Unknown account status");
        me.put("status", status);
        if (status.equals("0")) me.put("invite_status", "0");
        return Call.success(status.equals("1") ? "Your account is enabled" : "Your account is disabled");
    }

    /** The clubs the inviter ("from") can book, nearest first, with the time a booking waits for its answer. */
    private static Object inviteClubs(Call call) throws Exception {
        JSONObject me = call.user();
        double[] here = place(me);
        double radius = settings(call).getDouble("club_max_distance");
        List<JSONObject> clubs = new ArrayList<>();
        for (JSONObject club : call.store.table("clubs")) {
            Double km = here == null ? null : km(here, place(club));
            if (km != null && km > radius) continue;
            clubs.add(new JSONObject()
                    .put("id", club.optString("id"))
                    .put("title", title(club))
                    .put("street", club.optString("street"))
                    .put("distance", km == null ? "" : String.valueOf(round(km)))
                    .put("court_per_hour", club.optString("court_per_hour"))
                    .put("club_img", mainPicture(call, club).isEmpty() ? NO_IMAGE : mainPicture(call, club))
                    .put("geox", club.optString("geox"))
                    .put("geoy", club.optString("geoy"))
                    .put("ownerid", owner(club))
                    .put("time_to_response", String.valueOf(settings(call).getInt("wait_to_book_default"))));
        }
        clubs.sort((a, b) -> Double.compare(a.optDouble("distance", 0), b.optDouble("distance", 0)));
        return new JSONObject().put("match", new JSONArray(clubs));
    }

    /** Invites a player to a match at a club court: an invitation and a booking that the club's owner is alerted to answer. */
    private static Object postInvite(Call call) throws Exception {
        JSONObject me = call.user();
        JSONObject opponent = call.store.user(call.intParam("opponent_id", -1));
        if (opponent == null) throw new Call.ApiError("This player does not exist");
        if (opponent == me) throw new Call.ApiError("You cannot invite yourself");
        JSONObject club = club(call, call.p("club_id"));
        Date day = date(call.p("date"));
        int from = minutes(call.p("time"));
        int to = minutes(call.p("time_to"));
        if (to <= from) throw new Call.ApiError("The match must end after it starts");
        int taken = 0;
        for (JSONObject booking : call.store.table("bookings")) {
            if (same(booking, "club_id", club) && booking.has("hour_from") && date(booking.getString("date")).equals(day)
                    && booking.optString("status_id", "0").matches("[01]")
                    && minutes(booking.getString("hour_from")) < to && from < minutes(booking.getString("hour_to"))) {
                taken++;
            }
        }
        if (taken >= club.optInt("courts", 1)) throw new Call.ApiError("All courts of " + title(club) + " are booked at that time");
        int inviteId = call.store.nextId("invites");
        int bookingId = call.store.nextId("bookings");
        String token = UUID.randomUUID().toString().replace("-", "");
        String created = new SimpleDateFormat("d-M-yyyy HH:mm:ss").format(new Date());
        JSONObject info = new JSONObject().put("club_id", club.optString("id")).put("title", title(club))
                .put("user_name", me.optString("profile_name")).put("opponent_name", opponent.optString("profile_name"))
                .put("user_img", userPicture(me.getInt("id"))).put("opponent_img", userPicture(opponent.getInt("id")))
                .put("user_nation", me.optString("nationality_id")).put("opponent_nation", opponent.optString("nationality_id"))
                .put("date", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(day))
                .put("match_hour", call.p("time")).put("match_hour_to", call.p("time_to")).put("status_id", "0");
        call.store.table("invites").add(new JSONObject()
                .put("id", inviteId).put("user_id", me.getInt("id")).put("opponent_id", opponent.getInt("id"))
                .put("club_id", club.optInt("id")).put("booking_id", bookingId)
                .put("date", call.p("date")).put("time", call.p("time")).put("time_to", call.p("time_to"))
                .put("reminder", call.p("reminder")).put("status", "0").put("created_at", created));
        call.store.table("bookings").add(new JSONObject()
                .put("id", bookingId).put("club_id", club.optInt("id")).put("user_id", me.getInt("id"))
                .put("opponent_id", opponent.getInt("id")).put("invite_id", inviteId)
                .put("date", call.p("date")).put("hour_from", call.p("time")).put("hour_to", call.p("time_to"))
                .put("status_id", "0").put("token", token).put("info", info.toString()).put("created_at", created));
        // What the owner's booking push carries: the booking opens to be answered.
        InboxApi.alert(call.store, Integer.parseInt(owner(club)), "book", "Booking request",
                title(club), me.optString("profile_name") + " asks for a court on " + info.getString("date") + " at " + call.p("time"),
                new JSONObject().put("type", "booking").put("push_to", "owner").put("info", info.toString())
                        .put("details", new JSONObject().put("token", token))).put("club_id", club.optString("id"));
        return Call.success("Your request was sent to " + title(club));
    }

    // ---- clubs (J18) ----

    /** Clubs within the distance of the place sent, nearest first; without a place, every club. */
    private static Object nearClubs(Call call) throws Exception {
        call.user();
        double[] here = call.p("geox").isEmpty() || call.p("geoy").isEmpty() ? null
                : new double[]{number(call.p("geoy"), 0), number(call.p("geox"), 0)};
        double radius = number(call.p("distance"), settings(call).getDouble("club_default_distance"));
        List<JSONObject> clubs = new ArrayList<>();
        for (JSONObject club : call.store.table("clubs")) {
            Double km = here == null ? null : km(here, place(club));
            if (km == null || km <= radius) clubs.add(listed(call, club).put("distance", km == null ? "" : String.valueOf(round(km))));
        }
        clubs.sort((a, b) -> Double.compare(a.optDouble("distance", 0), b.optDouble("distance", 0)));
        return new JSONObject().put("clubs", new JSONArray(clubs));
    }

    /** The clubs a player owns or is a member of; current_user is the one asking. */
    private static Object userClubs(Call call) throws Exception {
        Integer viewer = call.store.tokens.get(call.p("user_token"));
        if (viewer == null || (!call.p("current_user").isEmpty() && !call.p("current_user").equals(String.valueOf(viewer)))) {
            throw new Call.ApiError("Your session has expired, please sign in again");
        }
        return new JSONObject().put("clubs", clubsOf(call, String.valueOf(call.intParam("user_id", viewer))));
    }

    private static JSONArray clubsOf(Call call, String userId) throws JSONException {
        JSONArray clubs = new JSONArray();
        for (JSONObject club : call.store.table("clubs")) {
            JSONObject row = membership(call, club, userId);
            if (owner(club).equals(userId) || (row != null && row.optString("status").equals("1"))) clubs.put(listed(call, club));
        }
        return clubs;
    }

    /** A club owner (user_type 2) adds a club; the answer lists the owner's clubs. */
    private static Object addClub(Call call) throws Exception {
        JSONObject me = call.user();
        if (!"2".equals(me.optString("user_type"))) throw new Call.ApiError("Only club owners can add a club");
        String title = call.p("title").trim();
        if (title.length() < 3) throw new Call.ApiError("Enter the club name");
        if (call.p("street").trim().isEmpty() || call.p("geox").isEmpty() || call.p("geoy").isEmpty()) {
            throw new Call.ApiError("Pick the club's place on the map");
        }
        int courts = call.intParam("courts", 0);
        if (courts < 1) throw new Call.ApiError("Enter the number of courts");
        call.store.table("clubs").add(new JSONObject()
                .put("id", call.store.nextId("clubs")).put("user_id", me.getInt("id")).put("title", title)
                .put("street", call.p("street").trim()).put("geox", call.p("geox")).put("geoy", call.p("geoy"))
                .put("courts", courts).put("phone", call.p("phone").trim())
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return Call.success(title + " has been added").put("clubs", clubsOf(call, me.getString("id")));
    }

    /** One club with its pictures, videos, members and ratings. */
    private static Object viewClub(Call call) throws Exception {
        call.user();
        JSONObject club = club(call, call.p("club_id"));
        JSONObject owner = call.store.user(Integer.parseInt(owner(club)));
        return listed(call, club)
                .put("phone", club.optString("phone"))
                .put("country_code", owner == null ? "" : owner.optString("country_code"))
                .put("images", new JSONArray(media(call, "images", club)))
                .put("video", new JSONArray(media(call, "videos", club)))
                .put("no-image", NO_IMAGE);
    }

    /** The owner adds a picture (base64 JPEG "img"); the club's first picture is its main one (1), the others 2. */
    private static Object addPicture(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("clubid"));
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(call.p("img"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length < 4 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8) {
            throw new Call.ApiError("The picture could not be read. Try again.");
        }
        int id = call.store.nextId("images");
        String url = ProfileApi.IMAGE_URL + owner(club) + "/" + id;
        call.store.table("images").add(new JSONObject().put("id", id).put("club_id", club.optString("id"))
                .put("owner_id", owner(club)).put("ismain", mainPicture(call, club).isEmpty() ? "1" : "2")
                .put("url", url).put("url_thumb", url));
        call.store.table("image_files").add(new JSONObject().put("id", id).put("data", Base64.getEncoder().encodeToString(bytes)));
        return Call.success("The picture has been added").put("images", new JSONArray(media(call, "images", club)));
    }

    /**
     * The owner removes a video ("type" video, from the club's screen) or a picture (from the gallery);
     * when the main picture goes, the next one becomes main.
     */
    private static Object deleteMedia(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("clubid"));
        boolean video = call.p("type").equals("video");
        JSONObject removed = null;
        for (JSONObject row : media(call, video ? "videos" : "images", club)) {
            if (row.optString("id").equals(call.p("id"))) removed = row;
        }
        if (removed == null) throw new Call.ApiError(video ? "This video does not exist" : "This photo does not exist");
        call.store.table(video ? "videos" : "images").remove(removed);
        if (!video) {
            call.store.table("image_files").removeIf(row -> row.optString("id").equals(call.p("id")));
            List<JSONObject> left = media(call, "images", club);
            if (removed.optString("ismain").equals("1") && !left.isEmpty()) left.get(0).put("ismain", "1");
        }
        return Call.success("Deleted").put("images", new JSONArray(media(call, "images", club)))
                .put("video", new JSONArray(media(call, "videos", club)));
    }

    // ---- members, messages and bookings of a club (J18) ----

    /** The club's members (invited and confirmed), page by page. */
    private static Object members(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("club_id"));
        List<JSONObject> members = new ArrayList<>();
        int confirmed = 0;
        for (JSONObject row : call.store.table("club_members")) {
            JSONObject user = call.store.user(row.optInt("user_id"));
            if (!same(row, "club_id", club) || user == null) continue;
            if (row.optString("status").equals("1")) confirmed++;
            members.add(new JSONObject().put("id", user.getInt("id")).put("user", user.optString("profile_name"))
                    .put("img", userPicture(user.getInt("id"))).put("token", row.optString("token"))
                    .put("confirmed", row.optString("status")).put("nation_id", user.optString("nationality_id"))
                    .put("status", user.optString("status")));
        }
        return new JSONObject().put("total", members.size()).put("confirm_members", confirmed)
                .put("members", page(members, call.intParam("page", 1)));
    }

    private static Object deleteMember(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("club_id"));
        boolean removed = call.store.table("club_members").removeIf(row ->
                same(row, "club_id", club) && row.optString("token").equals(call.p("token")));
        if (!removed) throw new Call.ApiError("This member does not exist");
        return Call.success("The member has been removed from " + title(club));
    }

    /** The owner invites players (a JSON body with a "members" array of ids): each gets a join-club alert to answer. */
    private static Object addMembers(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("club_id"));
        JSONArray ids = new JSONArray(call.p("members").isEmpty() ? "[]" : call.p("members"));
        int added = 0;
        for (int i = 0; i < ids.length(); i++) {
            JSONObject user = call.store.user(Integer.parseInt(ids.get(i).toString()));
            if (user == null || owner(club).equals(user.getString("id")) || membership(call, club, user.getString("id")) != null) continue;
            JSONObject alert = InboxApi.alert(call.store, user.getInt("id"), "join-club", title(club), "",
                    "You are invited to join " + title(club), new JSONObject().put("club_id", club.optString("id")));
            alert.put("club_id", club.optString("id")).getJSONObject("data").put("notification_token", alert.getString("token"));
            call.store.table("club_members").add(new JSONObject().put("id", call.store.nextId("club_members"))
                    .put("club_id", club.optInt("id")).put("user_id", user.getInt("id")).put("status", "0")
                    .put("token", UUID.randomUUID().toString()).put("notification_token", alert.getString("token")));
            added++;
        }
        if (added == 0) throw new Call.ApiError("These players are already members of " + title(club));
        return Call.success(added + (added == 1 ? " invitation has" : " invitations have") + " been sent");
    }

    /** The owner's message reaches every member as a club-message alert. */
    private static Object messageMembers(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("club_id"));
        String message = call.p("message").trim();
        if (message.isEmpty()) throw new Call.ApiError("Please write something");
        int sent = 0;
        for (JSONObject row : new ArrayList<>(call.store.table("club_members"))) {
            if (!same(row, "club_id", club) || !row.optString("status").equals("1")) continue;
            InboxApi.alert(call.store, row.optInt("user_id"), "club-message", title(club), "", message,
                    new JSONObject().put("club_id", club.optString("id"))).put("club_id", club.optString("id"));
            sent++;
        }
        if (sent == 0) throw new Call.ApiError("The club has no confirmed members yet");
        return Call.success("Your message has been sent to " + sent + (sent == 1 ? " member" : " members"));
    }

    /** The booking requests the club received between "from" and "to" (d-M-yyyy), by the owner's answer. */
    private static Object bookings(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("club_id"));
        Date from = date(call.p("from"));
        Date to = date(call.p("to"));
        JSONArray accept = new JSONArray(), decline = new JSONArray(), notAnswer = new JSONArray();
        for (JSONObject booking : call.store.table("bookings")) {
            if (!same(booking, "club_id", club) || !booking.has("created_at")) continue;
            Date made = date(booking.getString("created_at").split(" ")[0]);
            JSONObject player = call.store.user(booking.optInt("user_id"));
            if (made.before(from) || made.after(to) || player == null) continue;
            JSONObject row = new JSONObject().put("id", booking.optInt("id")).put("player_id", player.getInt("id"))
                    .put("player", player.optString("profile_name")).put("player_img", userPicture(player.getInt("id")))
                    .put("player_status", player.optString("status")).put("date", booking.getString("date"))
                    .put("hour_from", booking.getString("hour_from")).put("hour_to", booking.getString("hour_to"));
            String status = booking.optString("status_id", "0");
            (status.equals("1") ? accept : status.equals("0") ? notAnswer : decline).put(row);
        }
        return new JSONObject().put("accept", accept).put("decline", decline).put("not_answer", notAnswer);
    }

    // ---- helpers ----

    private static JSONObject settings(Call call) throws Exception {
        return ((JSONObject) call.server.data("init.json")).getJSONObject("settings");
    }

    /** Keeps the place (geox longitude, geoy latitude) and the time that the app sent with the caller's account. */
    private static void remember(Call call, JSONObject me) throws JSONException {
        if (!call.p("geox").isEmpty() && !call.p("geoy").isEmpty()) me.put("geox", call.p("geox")).put("geoy", call.p("geoy"));
        if (!call.p("online").isEmpty()) me.put("last_online", call.p("online"));
    }

    /** {latitude, longitude} of a row with geoy/geox, or null. */
    private static double[] place(JSONObject row) {
        try {
            return new double[]{Double.parseDouble(row.getString("geoy")), Double.parseDouble(row.getString("geox"))};
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    private static Double km(double[] a, double[] b) {
        if (b == null) return null;
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static double number(String text, double fallback) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONArray page(List<JSONObject> rows, int page) {
        JSONArray slice = new JSONArray();
        for (int i = Math.max(0, (page - 1) * PAGE); i < Math.min(rows.size(), page * PAGE); i++) slice.put(rows.get(i));
        return slice;
    }

    /** A date d-M-yyyy. */
    private static Date date(String text) throws Call.ApiError {
        try {
            SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy");
            format.setLenient(false);
            return format.parse(text.trim());
        } catch (ParseException e) {
            throw new Call.ApiError("Please select a valid date");
        }
    }

    /** Minutes of a time HH:mm. */
    private static int minutes(String text) throws Call.ApiError {
        String[] parts = text.trim().split(":");
        try {
            int hours = Integer.parseInt(parts[0]), minutes = Integer.parseInt(parts[1]);
            if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59) throw new NumberFormatException();
            return hours * 60 + minutes;
        } catch (RuntimeException e) {
            throw new Call.ApiError("Please select a valid time");
        }
    }

    /** Whether the row's field names the club (ids are kept as numbers or as text). */
    private static boolean same(JSONObject row, String field, JSONObject club) {
        return row.optString(field).equals(club.optString("id"));
    }

    /** The owner's id; clubs that other areas keep may name it owner_id. */
    private static String owner(JSONObject club) {
        return club.optString("user_id", club.optString("owner_id"));
    }

    private static String title(JSONObject club) {
        return club.optString("title", club.optString("name"));
    }

    private static JSONObject club(Call call, String id) throws Call.ApiError {
        for (JSONObject club : call.store.table("clubs")) {
            if (!id.trim().isEmpty() && club.optString("id").equals(id.trim())) return club;
        }
        throw new Call.ApiError("This club does not exist");
    }

    /** The caller's own club. */
    private static JSONObject ownClub(Call call, String id) throws Exception {
        JSONObject me = call.user();
        JSONObject club = club(call, id);
        if (!owner(club).equals(me.getString("id"))) throw new Call.ApiError("Only the club's owner can do this");
        return club;
    }

    /** The player's row of the club's members, or null. */
    private static JSONObject membership(Call call, JSONObject club, String userId) {
        for (JSONObject row : call.store.table("club_members")) {
            if (same(row, "club_id", club) && row.optString("user_id").equals(userId)) return row;
        }
        return null;
    }

    /** The club's rows of the images or videos table. */
    private static List<JSONObject> media(Call call, String table, JSONObject club) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : call.store.table(table)) {
            if (same(row, "club_id", club)) rows.add(row);
        }
        return rows;
    }

    private static String mainPicture(Call call, JSONObject club) {
        for (JSONObject image : media(call, "images", club)) {
            if (image.optString("ismain").equals("1")) return image.optString("url_thumb");
        }
        return "";
    }

    /** A club as the clubs lists show it: counts of its members and of the votes of the club_votes table. */
    private static JSONObject listed(Call call, JSONObject club) throws JSONException {
        int members = 0;
        for (JSONObject row : call.store.table("club_members")) {
            if (same(row, "club_id", club) && row.optString("status").equals("1")) members++;
        }
        int[] stars = new int[6];
        int votes = 0, sum = 0;
        for (JSONObject vote : call.store.table("club_votes")) {
            int score = vote.optInt("score");
            if (!same(vote, "club_id", club) || score < 1 || score > 5) continue;
            stars[score]++;
            votes++;
            sum += score;
        }
        JSONObject details = new JSONObject();
        for (int i = 1; i <= 5; i++) details.put("star" + i, String.valueOf(stars[i]));
        return new JSONObject().put("id", club.optString("id")).put("owner_id", owner(club))
                .put("title", title(club)).put("street", club.optString("street"))
                .put("geox", club.optString("geox")).put("geoy", club.optString("geoy"))
                .put("img", mainPicture(call, club)).put("members", String.valueOf(members))
                .put("courts", club.optString("courts")).put("user_voted", String.valueOf(votes))
                .put("average", String.valueOf(votes == 0 ? 0 : round((double) sum / votes))).put("score_details", details);
    }

    /** A player's picture as served (ProfileApi); the app's lists load it as is. */
    private static String userPicture(int userId) {
        return ProfileApi.IMAGE_URL + userId;
    }

    /** A player as the invitation list shows one. */
    private static JSONObject player(Call call, JSONObject user) throws Exception {
        String level = "";
        JSONArray levels = ((JSONObject) call.server.data("init.json")).getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).getString("id").equals(user.optString("level_id"))) level = levels.getJSONObject(i).getString("title");
        }
        String hand = user.optString("hand_id").equals("1") ? "Left" : user.optString("hand_id").equals("2") ? "Right" : "";
        return new JSONObject().put("id", user.getString("id")).put("img", userPicture(user.getInt("id")))
                .put("user", user.optString("profile_name")).put("hand", hand).put("level", level)
                .put("age", user.optString("age")).put("nation_id", user.optString("nationality_id"))
                .put("last_online", user.optString("last_online")).put("gender_id", user.optString("gender_id"));
    }
}
