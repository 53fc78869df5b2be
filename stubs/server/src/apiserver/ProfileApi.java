// Stand-in API server: profiles, media, videos, profile updates, following, search (J9 to J13).
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class ProfileApi {

    /** Where the kept pictures are served (R.string.profile_image): profile_image/<user>[/<image>]. */
    static final String IMAGE_URL = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/profile_image/";
    private static final int MAX_MEDIA = 5;
    private static final int PAGE = 20;

    static void register(ApiServer server) {
        server.on("view_profiles", ProfileApi::viewProfile);
        server.on("player_stats_url", ProfileApi::playerStats);
        server.on("img_profile_post", ProfileApi::addImage);
        server.on("profile_image", ProfileApi::image);
        server.on("media_delete_post", ProfileApi::deleteMedia);
        server.on("video_post_url", ProfileApi::addVideo);
        server.on("owner_video_post_url", ProfileApi::addClubVideo);
        server.on("update_profile_url", ProfileApi::updateProfile);
        server.on("change_pass_url", ProfileApi::changePassword);
        server.on("change_user_type", ProfileApi::changeType);
        server.on("user_follow", ProfileApi::followCounts);
        server.on("user_follow_add_follower", ProfileApi::follow);
        server.on("user_follow_delete_following", ProfileApi::unfollow);
        server.on("user_followers_list", call -> followList(call, true));
        server.on("user_following_list", call -> followList(call, false));
        server.on("home_search", ProfileApi::search);
    }

    // ---- accounts -------------------------------------------------------------------------

    /** The signed-in account by its token alone: these requests name another player as user_id. */
    private static JSONObject viewer(Call call) throws Call.ApiError {
        Integer id = call.store.tokens.get(call.p("user_token"));
        if (id == null) throw new Call.ApiError("Your session has expired, please sign in again");
        return call.store.user(id);
    }

    private static JSONObject player(Call call, String id) throws Call.ApiError {
        JSONObject user = null;
        try {
            user = call.store.user(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (user == null) throw new Call.ApiError("This player does not exist");
        return user;
    }

    private static String id(JSONObject row) {
        return row.optString("id");
    }

    private static String fullName(JSONObject user) {
        return (user.optString("last_name") + " " + user.optString("first_name")).trim();
    }

    static int visible(JSONObject user) {
        return "1".equals(user.optString("status", "1")) ? 1 : 0;
    }

    /** A setting of the player ("stats", "media" ...) from the shared settings table, on unless set to 0. */
    private static boolean allowed(Call call, String userId, String setting) {
        for (JSONObject row : rows(call, "settings")) {
            if (userId.equals(row.optString("user_id")) && row.has(setting)) return !"0".equals(row.optString(setting));
        }
        return true;
    }

    private static List<JSONObject> rows(Call call, String table) {
        synchronized (call.store) {
            return new ArrayList<>(call.store.table(table));
        }
    }

    /** The club a picture or video belongs to, "" for a player's own. */
    private static String clubOf(JSONObject row) {
        return row.optString("club_id", row.optString("clubid"));
    }

    private static JSONArray ofUser(Call call, String table, String userId) {
        JSONArray list = new JSONArray();
        for (JSONObject row : rows(call, table)) {
            if (userId.equals(row.optString("user_id")) && clubOf(row).isEmpty()) list.put(row);
        }
        return list;
    }

    private static JSONArray ofClub(Call call, String table, String clubId) {
        JSONArray list = new JSONArray();
        for (JSONObject row : rows(call, table)) {
            if (clubId.equals(clubOf(row))) list.put(row);
        }
        return list;
    }

    /** The player's profile picture as served (the app's lists load it as is, so never ""). */
    private static String picture(String userId) {
        return IMAGE_URL + userId;
    }

    // ---- profile and stats ----------------------------------------------------------------

    private static Object viewProfile(Call call) throws Exception {
        JSONObject me = viewer(call);
        JSONObject user = player(call, call.p("user_id"));
        String userId = id(user);
        boolean stats = allowed(call, userId, "stats");
        JSONObject profile = new JSONObject()
                .put("id", userId)
                .put("fullname", fullName(user))
                .put("name", user.optString("profile_small_name"))
                .put("gender_id", user.optString("gender_id"))
                .put("hand_id", user.optString("hand_id"))
                .put("age", user.optString("age"))
                .put("level_id", user.optString("level_id"))
                .put("court_id", user.optString("court_id", "0"))
                .put("nation_id", user.optString("nationality_id"))
                .put("account_progress_status", user.optString("account_progress_status", "0"))
                .put("allow_stats", stats ? "1" : "0")
                .put("following", follows(call, id(me), userId) ? 1 : 0)
                .put("tournament_wins", wins(call, "tournaments", userId))
                .put("league_wins", wins(call, "leagues", userId));
        boolean media = allowed(call, userId, "media");
        return new JSONObject()
                .put("profile", profile)
                .put("images", media ? ofUser(call, "images", userId) : new JSONArray())
                .put("video", media ? ofUser(call, "videos", userId) : new JSONArray())
                .put("stats", stats ? statsOf(call, userId) : new JSONObject());
    }

    private static Object playerStats(Call call) throws Exception {
        JSONObject user = call.user();
        String userId = id(user);
        JSONObject answer = statsOf(call, userId)
                .put("status", "success")
                .put("account_progress_status", user.optString("account_progress_status", "0"))
                .put("tournament_wins", wins(call, "tournaments", userId))
                .put("league_wins", wins(call, "leagues", userId));
        JSONArray opponents = new JSONArray();
        for (String other : opponents(call, userId)) {
            JSONObject opponent = call.store.user(Integer.parseInt(other));
            if (opponent == null) continue;
            opponents.put(new JSONObject().put("id", other).put("name", opponent.optString("profile_small_name"))
                    .put("img", picture(other)).put("status", visible(opponent)));
        }
        return answer.put("opponents", opponents);
    }

    /** Titles: rows of the tournaments or leagues table whose winner is the player. */
    private static int wins(Call call, String table, String userId) {
        int wins = 0;
        for (JSONObject row : rows(call, table)) {
            if (userId.equals(row.optString("winner_id", row.optString("winner")))) wins++;
        }
        return wins;
    }

    /** The players of a recorded match, team one first: "users" as "1-2[-3-4]" or an array. */
    static List<String> players(JSONObject match) {
        List<String> ids = new ArrayList<>();
        Object users = match.opt("users");
        if (users instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) users).length(); i++) ids.add(((JSONArray) users).optString(i).trim());
        } else if (users != null) {
            for (String part : users.toString().split("-")) ids.add(part.trim());
        }
        return ids;
    }

    static JSONArray sets(JSONObject match) {
        Object score = match.opt("score");
        if (score instanceof JSONArray) return (JSONArray) score;
        try {
            return score == null ? new JSONArray() : new JSONArray(score.toString());
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** A match counts once its players confirmed it (rows without the flags count as they are). */
    static boolean counts(JSONObject match) {
        return match.optInt("confirmed", 1) == 1 && !"1".equals(match.optString("declined"))
                && !match.optString("status").equalsIgnoreCase("declined");
    }

    /** {"single":{...},"double":{...}} counted from the matches table: 2 players singles, 4 doubles. */
    private static JSONObject statsOf(Call call, String userId) throws JSONException {
        int[][] totals = new int[2][7];
        for (JSONObject match : rows(call, "matches")) {
            List<String> ids = players(match);
            int at = ids.indexOf(userId);
            if (at < 0 || !counts(match) || (ids.size() != 2 && ids.size() != 4)) continue;
            int[] t = totals[ids.size() == 2 ? 0 : 1];
            boolean teamOne = at < ids.size() / 2;
            int setsWon = 0, setsLost = 0;
            JSONArray sets = sets(match);
            for (int i = 0; i < sets.length(); i++) {
                JSONObject set = sets.optJSONObject(i);
                if (set == null) continue;
                int mine = set.optInt(teamOne ? "score1" : "score2"), theirs = set.optInt(teamOne ? "score2" : "score1");
                t[5] += mine;
                t[6] += theirs;
                if (mine > theirs) setsWon++;
                else if (theirs > mine) setsLost++;
            }
            // "winner" is the winning side, "1" or "2" (a walkover has no sets); else the sets decide.
            String winner = match.optString("winner");
            t[0]++;
            if (winner.isEmpty() ? setsWon > setsLost : winner.equals(teamOne ? "1" : "2")) t[1]++;
            else if (!winner.isEmpty() || setsLost > setsWon) t[2]++;
            t[3] += setsWon;
            t[4] += setsLost;
        }
        String[] keys = {"total", "match_won", "match_lost", "sets_won", "sets_lost", "games_won", "games_lost"};
        JSONObject answer = new JSONObject();
        for (int k = 0; k < 2; k++) {
            JSONObject block = new JSONObject();
            for (int i = 0; i < keys.length; i++) block.put(keys[i], String.valueOf(totals[k][i]));
            answer.put(k == 0 ? "single" : "double", block);
        }
        return answer;
    }

    /** The players met across the net, latest match first. */
    static Set<String> opponents(Call call, String userId) {
        Set<String> result = new LinkedHashSet<>();
        List<JSONObject> matches = rows(call, "matches");
        for (int m = matches.size() - 1; m >= 0; m--) {
            List<String> ids = players(matches.get(m));
            int at = ids.indexOf(userId);
            if (at < 0 || !counts(matches.get(m))) continue;
            int half = ids.size() / 2;
            for (int i = 0; i < ids.size(); i++) {
                if ((i < half) != (at < half) && !ids.get(i).isEmpty()) result.add(ids.get(i));
            }
        }
        return result;
    }

    // ---- pictures and videos ----------------------------------------------------------------

    /** Keeps an uploaded picture: ismain "1" replaces the profile picture, "2" adds one to the media. */
    private static Object addImage(Call call) throws Exception {
        JSONObject user = call.user();
        String userId = id(user);
        String ismain = call.p("ismain").equals("1") ? "1" : "2";
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(call.p("img"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length < 4 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8) {
            throw new Call.ApiError("The picture could not be read. Try again.");
        }
        synchronized (call.store) {
            List<JSONObject> images = call.store.table("images");
            int count = 0;
            for (Iterator<JSONObject> it = images.iterator(); it.hasNext(); ) {
                JSONObject row = it.next();
                if (!userId.equals(row.optString("user_id")) || !clubOf(row).isEmpty()) continue;
                if (ismain.equals("1") && "1".equals(row.optString("ismain"))) {
                    it.remove();
                    removeFile(call, id(row));
                } else if ("2".equals(row.optString("ismain"))) {
                    count++;
                }
            }
            if (ismain.equals("2") && count >= MAX_MEDIA) throw new Call.ApiError("You can upload up to 5 photos");
            int imageId = call.store.nextId("images");
            String url = IMAGE_URL + userId + "/" + imageId;
            images.add(new JSONObject().put("id", imageId).put("user_id", userId).put("ismain", ismain)
                    .put("url", url).put("url_thumb", url));
            call.store.table("image_files").add(new JSONObject().put("id", imageId)
                    .put("data", Base64.getEncoder().encodeToString(bytes)));
        }
        return Call.success(ismain.equals("1") ? "Profile Picture has changed." : "Photo added to your media.")
                .put("images", ofUser(call, "images", userId));
    }

    private static void removeFile(Call call, String imageId) {
        call.store.table("image_files").removeIf(row -> imageId.equals(id(row)));
    }

    /** The bytes of a kept picture: profile_image/<user> is the profile picture, profile_image/<user>/<image> one picture. */
    private static Object image(Call call) throws Exception {
        String[] parts = call.rest.split("/");
        String userId = parts[0];
        String imageId = parts.length > 1 ? parts[1] : null;
        if (imageId == null) {
            for (JSONObject row : rows(call, "images")) {
                if (userId.equals(row.optString("user_id")) && "1".equals(row.optString("ismain"))) imageId = id(row);
            }
        }
        for (JSONObject file : rows(call, "image_files")) {
            if (id(file).equals(imageId)) return Base64.getDecoder().decode(file.getString("data"));
        }
        throw new Call.ApiError("No picture");
    }

    /** Deletes a picture of the player (the gallery sends clubid, "" for own pictures) or a video (the media screen). */
    private static Object deleteMedia(Call call) throws Exception {
        JSONObject user = call.user();
        String userId = id(user);
        String table = call.params.containsKey("clubid") ? "images" : "videos";
        synchronized (call.store) {
            if (!call.store.table(table).removeIf(row -> id(row).equals(call.p("id"))
                    && userId.equals(row.optString("user_id")) && clubOf(row).isEmpty())) {
                throw new Call.ApiError("This " + (table.equals("images") ? "photo" : "video") + " does not exist");
            }
            if (table.equals("images")) removeFile(call, call.p("id"));
        }
        return Call.success("Deleted").put("images", ofUser(call, "images", userId)).put("video", ofUser(call, "videos", userId));
    }

    /** The club's owner, from the shared clubs table. */
    private static void checkOwner(Call call, JSONObject user, String clubId) throws Call.ApiError {
        for (JSONObject club : rows(call, "clubs")) {
            if (id(club).equals(clubId) && id(user).equals(club.optString("owner_id", club.optString("user_id")))) return;
        }
        throw new Call.ApiError("Only the club's owner can change its media");
    }

    /** A YouTube video by its id ("url") and title; "limit" past five. */
    private static Object addVideo(Call call) throws Exception {
        JSONObject user = call.user();
        String userId = id(user);
        if (call.p("url").trim().isEmpty()) throw new Call.ApiError("No video was chosen");
        synchronized (call.store) {
            if (ofUser(call, "videos", userId).length() >= MAX_MEDIA) {
                return new JSONObject().put("status", "limit").put("reason", "You can upload up to 5 videos");
            }
            call.store.table("videos").add(new JSONObject().put("id", call.store.nextId("videos")).put("user_id", userId)
                    .put("url", call.p("url").trim()).put("video_title", call.p("video_title")).put("ismain", "0"));
        }
        return Call.success("Video added").put("video", ofUser(call, "videos", userId));
    }

    private static Object addClubVideo(Call call) throws Exception {
        JSONObject user = call.user();
        String clubId = call.p("clubid");
        checkOwner(call, user, clubId);
        if (call.p("url").trim().isEmpty()) throw new Call.ApiError("No video was chosen");
        synchronized (call.store) {
            if (ofClub(call, "videos", clubId).length() >= MAX_MEDIA) {
                return new JSONObject().put("status", "limit").put("reason", "A club can have up to 5 videos");
            }
            call.store.table("videos").add(new JSONObject().put("id", call.store.nextId("videos")).put("club_id", clubId)
                    .put("owner_id", id(user)).put("url", call.p("url").trim()).put("video_title", call.p("video_title")).put("ismain", "0"));
        }
        return Call.success("Video added").put("video", ofClub(call, "videos", clubId));
    }

    // ---- profile updates ------------------------------------------------------------------

    private static Object updateProfile(Call call) throws Exception {
        JSONObject user = call.user();
        String first = call.p("f").trim(), last = call.p("l").trim();
        if (first.length() < 2 || last.length() < 2) throw new Call.ApiError("Please enter your first and last name");
        if (call.p("n").isEmpty() || call.p("c").isEmpty()) throw new Call.ApiError("Please choose your nationality and country");
        int age = age(call.p("birth"));
        synchronized (call.store) {
            user.put("first_name", first).put("last_name", last)
                    .put("nickname", first + " " + last).put("profile_name", first + " " + last)
                    .put("profile_small_name", first.charAt(0) + ". " + last)
                    .put("mobile", call.p("m")).put("country_code", call.p("country_code"))
                    .put("gender_id", call.p("gid")).put("hand_id", call.p("hid"))
                    .put("nationality_id", call.p("n")).put("country_id", call.p("c"))
                    .put("court_id", call.p("s")).put("level_id", call.p("lv"))
                    .put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            if (age >= 0) user.put("birth", call.p("birth")).put("age", String.valueOf(age));
        }
        return Call.success("Your profile has been updated").put("age", user.optString("age")).put("birth", user.optString("birth"));
    }

    /** Birth dates come as d-M-yyyy; -1 when none or unreadable. */
    private static int age(String birth) {
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("d-M-yyyy").parse(birth));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            return now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
        } catch (ParseException e) {
            return -1;
        }
    }

    /** key1 and key2 are the SHA-256 of the old and the new password, the form log-in compares. */
    private static Object changePassword(Call call) throws Exception {
        JSONObject user = call.user();
        int id = user.getInt("id");
        if (!call.p("key1").equalsIgnoreCase(call.store.passwords.get(id))) throw new Call.ApiError("Your current password is wrong");
        if (!call.p("key2").matches("[0-9a-fA-F]{64}")) throw new Call.ApiError("Please enter a new password");
        call.store.passwords.put(id, call.p("key2").toLowerCase());
        return Call.success("Your password has been changed");
    }

    /** A player becomes a club or court owner (user_type 2). */
    private static Object changeType(Call call) throws Exception {
        JSONObject user = call.user();
        if ("2".equals(user.optString("user_type"))) throw new Call.ApiError("Your account is already a club owner account");
        user.put("user_type", "2");
        return Call.success("Your account is now a club owner account");
    }

    // ---- following --------------------------------------------------------------------------

    /** Rows {id, user_id, follow_id}: user_id follows follow_id. */
    private static boolean follows(Call call, String userId, String followId) {
        for (JSONObject row : rows(call, "follows")) {
            if (userId.equals(row.optString("user_id")) && followId.equals(row.optString("follow_id"))) return true;
        }
        return false;
    }

    private static Object followCounts(Call call) throws Exception {
        viewer(call);
        String userId = id(player(call, call.p("user_id")));
        int followers = 0, following = 0, posts = 0;
        for (JSONObject row : rows(call, "follows")) {
            if (userId.equals(row.optString("follow_id"))) followers++;
            if (userId.equals(row.optString("user_id"))) following++;
        }
        for (JSONObject row : rows(call, "posts")) {
            if (userId.equals(row.optString("user_id"))) posts++;
        }
        return new JSONObject().put("status", new JSONObject().put("followers", followers).put("following", following).put("posts", posts));
    }

    /** The app sends the player to follow as follower_id. */
    private static Object follow(Call call) throws Exception {
        String me = id(call.user());
        JSONObject other = player(call, call.p("follower_id"));
        if (me.equals(id(other))) throw new Call.ApiError("You cannot follow yourself");
        synchronized (call.store) {
            if (follows(call, me, id(other))) throw new Call.ApiError("You already follow " + fullName(other));
            call.store.table("follows").add(new JSONObject().put("id", call.store.nextId("follows"))
                    .put("user_id", me).put("follow_id", id(other)));
        }
        return new JSONObject().put("status", "success").put("reason", "You now follow " + fullName(other));
    }

    private static Object unfollow(Call call) throws Exception {
        String me = id(call.user());
        JSONObject other = player(call, call.p("following_id"));
        synchronized (call.store) {
            if (!call.store.table("follows").removeIf(row -> me.equals(row.optString("user_id"))
                    && id(other).equals(row.optString("follow_id")))) {
                throw new Call.ApiError("You do not follow " + fullName(other));
            }
        }
        return new JSONObject().put("status", "success").put("reason", "You no longer follow " + fullName(other));
    }

    /** user_followers_list or user_following_list of user_id, page by page, flags seen by current_user. */
    private static Object followList(Call call, boolean followers) throws Exception {
        String me = id(viewer(call));
        String userId = id(player(call, call.p("user_id")));
        List<String> ids = new ArrayList<>();
        for (JSONObject row : rows(call, "follows")) {
            if (userId.equals(row.optString(followers ? "follow_id" : "user_id"))) ids.add(row.optString(followers ? "user_id" : "follow_id"));
        }
        JSONArray data = new JSONArray();
        int page = Math.max(1, call.intParam("page", 1));
        for (int i = (page - 1) * PAGE; i < Math.min(ids.size(), page * PAGE); i++) {
            JSONObject user = call.store.user(Integer.parseInt(ids.get(i)));
            if (user == null) continue;
            data.put(new JSONObject().put("id", user.getInt("id")).put("name", user.optString("profile_small_name"))
                    .put("fullname", fullName(user)).put("img", picture(ids.get(i)))
                    .put("ifollow", follows(call, me, ids.get(i)) ? 1 : 0)
                    .put("follows_me", follows(call, ids.get(i), me) ? 1 : 0)
                    .put("status", visible(user)).put("allow_tag", WallApi.allowTag(call, user.getInt("id"))));
        }
        return new JSONObject().put("data", data).put("total", ids.size());
    }

    // ---- search -----------------------------------------------------------------------------

    /** Players (type "1") and clubs (type "2") whose name holds the keyword. */
    private static Object search(Call call) throws Exception {
        viewer(call);
        String keyword = call.p("keyword").trim().toLowerCase();
        if (keyword.isEmpty()) throw new Call.ApiError("Please type a name to search");
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> users = new ArrayList<>(call.store.users.values());
        users.sort((a, b) -> a.optInt("id") - b.optInt("id"));
        for (JSONObject user : users) {
            String names = (user.optString("first_name") + " " + user.optString("last_name") + " " + user.optString("nickname")).toLowerCase();
            if (names.contains(keyword)) {
                found.add(new JSONObject().put("id", id(user)).put("name", fullName(user)).put("image", picture(id(user)))
                        .put("type", "1").put("nationality", user.optString("nationality_id")).put("owner_id", ""));
            }
        }
        for (JSONObject club : rows(call, "clubs")) {
            String name = club.optString("name", club.optString("title"));
            if (name.toLowerCase().contains(keyword)) {
                found.add(new JSONObject().put("id", id(club)).put("name", name)
                        .put("image", club.optString("image", club.optString("img", IMAGE_URL + "club/" + id(club))))
                        .put("type", "2").put("nationality", club.optString("country_id"))
                        .put("owner_id", club.optString("owner_id", club.optString("user_id"))));
            }
        }
        int page = Math.max(1, call.intParam("page", 1));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) data.put(found.get(i));
        return new JSONObject().put("data", data).put("total", found.size());
    }
}
