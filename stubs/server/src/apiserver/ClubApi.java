// Stand-in API server: invitations to play, court bookings, clubs (J17, J18).
// Tables: clubs (user_id is the owner; images and videos are arrays in the row), club_members,
// bookings, invites, club_pictures (the bytes of the clubs' pictures), messages.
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
        on(server, "weather_api", ClubApi::weather);
        on(server, "near_clubs", ClubApi::nearClubs);
        on(server, "user_clubs", ClubApi::userClubs);
        on(server, "add_club_post", ClubApi::addClub);
        on(server, "view_club", ClubApi::viewClub);
        on(server, "owner_img_post", ClubApi::addPicture);
        on(server, "club_image", ClubApi::picture);
        on(server, "owner_media_delete_post", ClubApi::deleteMedia);
        on(server, "members_club", ClubApi::members);
        on(server, "delete_members_club", ClubApi::deleteMember);
        on(server, "add_members_club", ClubApi::addMembers);
        on(server, "send_owner_message", ClubApi::messageMembers);
        on(server, "my_club_bookings", ClubApi::bookings);
        // Endpoints of other areas that these jobs pass through; theirs, when registered, are kept.
        if (!server.has("owner_video_post_url")) on(server, "owner_video_post_url", ClubApi::addVideo);
        if (!server.has("search_players_url")) on(server, "search_players_url", ClubApi::searchPlayers);
        if (!server.has("member_confrim")) on(server, "member_confrim", ClubApi::confirmMembership);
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
            JSONObject club = find(call, "clubs", invite.getInt("club_id"));
            invites.put(new JSONObject(invite.toString())
                    .put("user", call.store.user(invite.getInt("user_id")).optString("profile_name"))
                    .put("club", club == null ? "" : club.getString("title")));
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
                    .put("id", club.getString("id"))
                    .put("title", club.getString("title"))
                    .put("street", club.getString("street"))
                    .put("distance", km == null ? "" : String.valueOf(round(km)))
                    .put("court_per_hour", club.optString("court_per_hour"))
                    .put("club_img", mainPicture(club).isEmpty() ? NO_IMAGE : mainPicture(club))
                    .put("geox", club.getString("geox"))
                    .put("geoy", club.getString("geoy"))
                    .put("ownerid", club.getString("user_id"))
                    .put("time_to_response", String.valueOf(settings(call).getInt("wait_to_book_default"))));
        }
        clubs.sort((a, b) -> Double.compare(a.optDouble("distance", 0), b.optDouble("distance", 0)));
        return new JSONObject().put("match", new JSONArray(clubs));
    }

    /** Invites a player to a match at a club court: an invitation and a booking the club's owner answers. */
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
            if (booking.getInt("club_id") == club.getInt("id") && date(booking.getString("date")).equals(day)
                    && !booking.getString("status_id").equals("2") && !booking.getString("status_id").equals("3")
                    && minutes(booking.getString("hour_from")) < to && from < minutes(booking.getString("hour_to"))) {
                taken++;
            }
        }
        if (taken >= club.getInt("courts")) throw new Call.ApiError("All courts of " + club.getString("title") + " are booked at that time");
        int inviteId = call.store.nextId("invites");
        int bookingId = call.store.nextId("bookings");
        String created = new SimpleDateFormat("d-M-yyyy HH:mm:ss").format(new Date());
        call.store.table("invites").add(new JSONObject()
                .put("id", inviteId).put("user_id", me.getInt("id")).put("opponent_id", opponent.getInt("id"))
                .put("club_id", club.getInt("id")).put("booking_id", bookingId)
                .put("date", call.p("date")).put("time", call.p("time")).put("time_to", call.p("time_to"))
                .put("reminder", call.p("reminder")).put("status", "0").put("created_at", created));
        call.store.table("bookings").add(new JSONObject()
                .put("id", bookingId).put("club_id", club.getInt("id")).put("user_id", me.getInt("id"))
                .put("opponent_id", opponent.getInt("id")).put("invite_id", inviteId)
                .put("date", call.p("date")).put("hour_from", call.p("time")).put("hour_to", call.p("time_to"))
                .put("status_id", "0").put("token", UUID.randomUUID().toString()).put("created_at", created));
        return Call.success("Your request was sent to " + club.getString("title"));
    }

    /**
     * The weather service: weather_api/<key>/<latitude>,<longitude>?units=auto, answered in its shape
     * (currently, hourly.data, flags.units) from the place and the hour: warmer towards the equator
     * and in the afternoon of that place, in Fahrenheit inside the United States.
     */
    private static Object weather(Call call) throws Exception {
        String[] parts = call.rest.split("/");
        if (parts.length < 2 || !parts[0].equals(settings(call).getString("weather_key"))) {
            throw new Call.ApiError("Invalid API key");
        }
        String[] latLng = parts[1].split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(latLng[0]);
            lng = Double.parseDouble(latLng[1]);
        } catch (RuntimeException e) {
            throw new Call.ApiError("Invalid location");
        }
        boolean us = lat > 24 && lat < 50 && lng > -125 && lng < -66;
        long hour = System.currentTimeMillis() / 3600000 * 3600;
        JSONArray hours = new JSONArray();
        for (int i = 0; i <= 48; i++) hours.put(hourWeather(hour + i * 3600L, lat, lng, us));
        JSONObject now = hourWeather(System.currentTimeMillis() / 1000, lat, lng, us)
                .put("precipProbability", 0).put("humidity", round(0.4 + Math.abs(lat) / 300));
        return new JSONObject().put("latitude", lat).put("longitude", lng).put("currently", now)
                .put("hourly", new JSONObject().put("summary", now.getString("summary")).put("data", hours))
                .put("flags", new JSONObject().put("units", us ? "us" : "si"));
    }

    private static JSONObject hourWeather(long time, double lat, double lng, boolean us) throws JSONException {
        double solarHour = ((time / 3600.0 + lng / 15) % 24 + 24) % 24;
        boolean day = solarHour >= 6 && solarHour < 19;
        double celsius = 27 - 0.35 * Math.abs(lat) + 6 * Math.sin((solarHour - 9) / 24 * 2 * Math.PI);
        double wind = round(2 + Math.abs(Math.sin(Math.toRadians(lat + lng))) * 6);
        double temperature = us ? celsius * 9 / 5 + 32 : celsius;
        return new JSONObject().put("time", time).put("summary", day ? "Clear" : "Clear night")
                .put("icon", day ? "clear-day" : "clear-night").put("temperature", round(temperature))
                .put("apparentTemperature", round(temperature - wind / 2)).put("windSpeed", wind);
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

    /** The clubs a player owns or is a confirmed member of; current_user is the one asking. */
    private static Object userClubs(Call call) throws Exception {
        Integer viewer = call.store.tokens.get(call.p("user_token"));
        if (viewer == null || (!call.p("current_user").isEmpty() && !call.p("current_user").equals(String.valueOf(viewer)))) {
            throw new Call.ApiError("Your session has expired, please sign in again");
        }
        return new JSONObject().put("clubs", clubsOf(call, call.intParam("user_id", viewer)));
    }

    private static JSONArray clubsOf(Call call, int userId) throws JSONException {
        JSONArray clubs = new JSONArray();
        for (JSONObject club : call.store.table("clubs")) {
            if (club.getInt("user_id") == userId || membership(call, club.getInt("id"), userId, "1") != null) {
                clubs.put(listed(call, club));
            }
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
        int id = call.store.nextId("clubs");
        call.store.table("clubs").add(new JSONObject()
                .put("id", id).put("user_id", me.getInt("id")).put("title", title)
                .put("street", call.p("street").trim()).put("geox", call.p("geox")).put("geoy", call.p("geoy"))
                .put("courts", courts).put("phone", call.p("phone").trim())
                .put("images", new JSONArray()).put("videos", new JSONArray())
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return Call.success(title + " has been added").put("clubs", clubsOf(call, me.getInt("id")));
    }

    /** One club with its pictures, videos, members and ratings. */
    private static Object viewClub(Call call) throws Exception {
        call.user();
        JSONObject club = club(call, call.p("club_id"));
        JSONObject owner = call.store.user(club.getInt("user_id"));
        return listed(call, club)
                .put("phone", club.optString("phone"))
                .put("country_code", owner == null ? "" : owner.optString("country_code"))
                .put("images", club.getJSONArray("images"))
                .put("video", club.getJSONArray("videos"))
                .put("no-image", NO_IMAGE);
    }

    /** The owner adds a picture (base64 "img"); the club's first picture is its main one. */
    private static Object addPicture(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("clubid"));
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(call.p("img"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) throw new Call.ApiError("The picture could not be read");
        int id = call.store.nextId("club_media");
        call.store.table("club_pictures").add(new JSONObject().put("id", id).put("club_id", club.getInt("id"))
                .put("data", Base64.getEncoder().encodeToString(bytes)));
        String url = BASE + "club_image/" + id;
        JSONArray images = club.getJSONArray("images");
        images.put(new JSONObject().put("id", String.valueOf(id)).put("url", url).put("url_thumb", url)
                .put("ismain", mainPicture(club).isEmpty() ? "1" : "0"));
        return Call.success("The picture has been added").put("images", images);
    }

    /** The bytes of a club picture: club_image/<id>. */
    private static Object picture(Call call) throws Exception {
        for (JSONObject picture : call.store.table("club_pictures")) {
            if (String.valueOf(picture.getInt("id")).equals(call.rest)) return Base64.getDecoder().decode(picture.getString("data"));
        }
        throw new Call.ApiError("No such picture");
    }

    /** The owner removes a picture or a video; a remaining picture becomes main if the main one went. */
    private static Object deleteMedia(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("clubid"));
        JSONArray images = club.getJSONArray("images");
        JSONArray videos = club.getJSONArray("videos");
        JSONObject removed = remove(images, call.p("id"));
        if (removed != null) {
            call.store.table("club_pictures").removeIf(p -> String.valueOf(p.optInt("id")).equals(call.p("id")));
            if (removed.getString("ismain").equals("1") && images.length() > 0) images.getJSONObject(0).put("ismain", "1");
        } else if (remove(videos, call.p("id")) == null) {
            throw new Call.ApiError("This picture or video does not exist");
        }
        return Call.success("Deleted").put("images", images).put("video", videos);
    }

    /** The owner adds a YouTube video ("url" is its id) to the club. */
    private static Object addVideo(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("clubid"));
        if (call.p("url").trim().isEmpty()) throw new Call.ApiError("Choose a video");
        JSONArray videos = club.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("url").equals(call.p("url"))) throw new Call.ApiError("This video is already in the club");
        }
        videos.put(new JSONObject().put("id", String.valueOf(call.store.nextId("club_media"))).put("url", call.p("url"))
                .put("video_title", call.p("video_title")).put("ismain", videos.length() == 0 ? "1" : "0"));
        return Call.success("The video has been added").put("video", videos);
    }

    // ---- members, messages and bookings of a club (J18) ----

    /** The club's members (invited and confirmed), page by page. */
    private static Object members(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("club_id"));
        List<JSONObject> members = new ArrayList<>();
        int confirmed = 0;
        for (JSONObject row : call.store.table("club_members")) {
            JSONObject user = call.store.user(row.getInt("user_id"));
            if (row.getInt("club_id") != club.getInt("id") || user == null || row.getString("confirmed").equals("2")) continue;
            if (row.getString("confirmed").equals("1")) confirmed++;
            members.add(new JSONObject().put("id", user.getInt("id")).put("user", user.optString("profile_name"))
                    .put("img", userPicture(call, user.getInt("id"))).put("token", row.getString("token"))
                    .put("confirmed", row.getString("confirmed")).put("nation_id", user.optString("nationality_id"))
                    .put("status", user.optString("status")));
        }
        return new JSONObject().put("total", members.size()).put("confirm_members", confirmed)
                .put("members", page(members, call.intParam("page", 1)));
    }

    private static Object deleteMember(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("club_id"));
        boolean removed = call.store.table("club_members").removeIf(row ->
                row.optInt("club_id") == club.optInt("id") && row.optString("token").equals(call.p("token")));
        if (!removed) throw new Call.ApiError("This member does not exist");
        return Call.success("The member has been removed from " + club.getString("title"));
    }

    /** The owner invites players (a JSON body with a "members" array of ids); each must then confirm. */
    private static Object addMembers(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("club_id"));
        JSONArray ids = new JSONArray(call.p("members").isEmpty() ? "[]" : call.p("members"));
        int added = 0;
        for (int i = 0; i < ids.length(); i++) {
            JSONObject user = call.store.user(Integer.parseInt(ids.get(i).toString()));
            if (user == null || user.getInt("id") == club.getInt("user_id")) continue;
            JSONObject row = membership(call, club.getInt("id"), user.getInt("id"), null);
            if (row != null && !row.getString("confirmed").equals("2")) continue;
            if (row != null) call.store.table("club_members").remove(row);
            call.store.table("club_members").add(new JSONObject().put("id", call.store.nextId("club_members"))
                    .put("club_id", club.getInt("id")).put("user_id", user.getInt("id"))
                    .put("token", UUID.randomUUID().toString()).put("confirmed", "0"));
            added++;
        }
        if (added == 0) throw new Call.ApiError("These players are already members of " + club.getString("title"));
        return Call.success(added + (added == 1 ? " invitation has" : " invitations have") + " been sent");
    }

    /** The owner's message goes to every confirmed member's inbox. */
    private static Object messageMembers(Call call) throws Exception {
        JSONObject club = ownClub(call, call.p("club_id"));
        String message = call.p("message").trim();
        if (message.isEmpty()) throw new Call.ApiError("Please write something");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        int sent = 0;
        for (JSONObject row : new ArrayList<>(call.store.table("club_members"))) {
            if (row.getInt("club_id") != club.getInt("id") || !row.getString("confirmed").equals("1")) continue;
            call.store.table("messages").add(new JSONObject().put("id", call.store.nextId("messages"))
                    .put("from_user", club.getInt("user_id")).put("to_user", row.getInt("user_id"))
                    .put("club_id", club.getInt("id")).put("message", message).put("is_read", "0").put("created_at", now));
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
            Date made = date(booking.getString("created_at").split(" ")[0]);
            if (booking.getInt("club_id") != club.getInt("id") || made.before(from) || made.after(to)) continue;
            JSONObject player = call.store.user(booking.getInt("user_id"));
            JSONObject row = new JSONObject().put("id", booking.getInt("id")).put("player_id", player.getInt("id"))
                    .put("player", player.optString("profile_name")).put("player_img", userPicture(call, player.getInt("id")))
                    .put("player_status", player.optString("status")).put("date", booking.getString("date"))
                    .put("hour_from", booking.getString("hour_from")).put("hour_to", booking.getString("hour_to"));
            String status = booking.getString("status_id");
            (status.equals("1") ? accept : status.equals("0") ? notAnswer : decline).put(row);
        }
        return new JSONObject().put("accept", accept).put("decline", decline).put("not_answer", notAnswer);
    }

    /** An invited player confirms the membership of the club. */
    private static Object confirmMembership(Call call) throws Exception {
        JSONObject me = call.user();
        JSONObject row = membership(call, club(call, call.p("club_id")).getInt("id"), me.getInt("id"), "0");
        if (row == null) throw new Call.ApiError("You have no invitation to this club");
        row.put("confirmed", "1");
        return Call.success("You confirmed your membership");
    }

    /** Players whose names hold the keyword; no match answers with a status, as the app expects. */
    private static Object searchPlayers(Call call) throws Exception {
        call.user();
        String keyword = call.p("keyword").trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject user : call.store.users.values()) {
            String names = (user.optString("first_name") + " " + user.optString("last_name") + " " + user.optString("nickname")).toLowerCase();
            if (keyword.isEmpty() || !names.contains(keyword)) continue;
            found.add(new JSONObject().put("user_id", user.getInt("id")).put("nickname", user.optString("nickname"))
                    .put("firstname", user.optString("first_name")).put("lastname", user.optString("last_name"))
                    .put("search_key", user.optString("profile_name")).put("image", userPicture(call, user.getInt("id")))
                    .put("nationality_id", user.optString("nationality_id")));
        }
        if (found.isEmpty()) throw new Call.ApiError("No players found");
        return new JSONObject().put("total", found.size()).put("users", page(found, call.intParam("page", 1)));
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

    private static JSONObject find(Call call, String table, int id) {
        for (JSONObject row : call.store.table(table)) {
            if (row.optInt("id") == id) return row;
        }
        return null;
    }

    private static JSONObject club(Call call, String id) throws Call.ApiError {
        JSONObject club = id.trim().matches("\\d+") ? find(call, "clubs", Integer.parseInt(id.trim())) : null;
        if (club == null) throw new Call.ApiError("This club does not exist");
        return club;
    }

    /** The caller's own club. */
    private static JSONObject ownClub(Call call, String id) throws Exception {
        JSONObject me = call.user();
        JSONObject club = club(call, id);
        if (club.getInt("user_id") != me.getInt("id")) throw new Call.ApiError("Only the club's owner can do this");
        return club;
    }

    /** The player's membership row of the club, with that "confirmed" value (any, if null). */
    private static JSONObject membership(Call call, int clubId, int userId, String confirmed) {
        for (JSONObject row : call.store.table("club_members")) {
            if (row.optInt("club_id") == clubId && row.optInt("user_id") == userId
                    && (confirmed == null || confirmed.equals(row.optString("confirmed")))) return row;
        }
        return null;
    }

    /** A club as the clubs lists show it: counts of confirmed members and of the votes of the club_votes table. */
    private static JSONObject listed(Call call, JSONObject club) throws JSONException {
        int members = 0;
        for (JSONObject row : call.store.table("club_members")) {
            if (row.optInt("club_id") == club.getInt("id") && row.optString("confirmed").equals("1")) members++;
        }
        int[] stars = new int[6];
        int votes = 0, sum = 0;
        for (JSONObject vote : call.store.table("club_votes")) {
            int score = vote.optInt("score");
            if (vote.optInt("club_id") != club.getInt("id") || score < 1 || score > 5) continue;
            stars[score]++;
            votes++;
            sum += score;
        }
        JSONObject details = new JSONObject();
        for (int i = 1; i <= 5; i++) details.put("star" + i, String.valueOf(stars[i]));
        return new JSONObject().put("id", club.getString("id")).put("owner_id", club.getString("user_id"))
                .put("title", club.getString("title")).put("street", club.getString("street"))
                .put("geox", club.getString("geox")).put("geoy", club.getString("geoy"))
                .put("img", mainPicture(club)).put("members", String.valueOf(members))
                .put("courts", club.getString("courts")).put("user_voted", String.valueOf(votes))
                .put("average", String.valueOf(votes == 0 ? 0 : round((double) sum / votes))).put("score_details", details);
    }

    private static String mainPicture(JSONObject club) throws JSONException {
        JSONArray images = club.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            if (images.getJSONObject(i).getString("ismain").equals("1")) return images.getJSONObject(i).getString("url_thumb");
        }
        return "";
    }

    /** The main picture of a player (images table), else the default one of the player's gender. */
    private static String userPicture(Call call, int userId) {
        for (JSONObject image : call.store.table("images")) {
            if (image.optInt("user_id") == userId && image.optString("ismain").equals("1")) return image.optString("url_thumb");
        }
        return BASE + (call.store.user(userId).optString("gender_id").equals("2") ? "images/users/woman.png" : "images/users/man.png");
    }

    /** A player as the invitation list shows one. */
    private static JSONObject player(Call call, JSONObject user) throws Exception {
        String level = "";
        JSONArray levels = ((JSONObject) call.server.data("init.json")).getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).getString("id").equals(user.optString("level_id"))) level = levels.getJSONObject(i).getString("title");
        }
        String hand = user.optString("hand_id").equals("1") ? "Left" : user.optString("hand_id").equals("2") ? "Right" : "";
        return new JSONObject().put("id", user.getString("id")).put("img", userPicture(call, user.getInt("id")))
                .put("user", user.optString("profile_name")).put("hand", hand).put("level", level)
                .put("age", user.optString("age")).put("nation_id", user.optString("nationality_id"))
                .put("last_online", user.optString("last_online")).put("gender_id", user.optString("gender_id"));
    }

    private static JSONObject remove(JSONArray array, String id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString("id").equals(id)) return (JSONObject) array.remove(i);
        }
        return null;
    }
}
