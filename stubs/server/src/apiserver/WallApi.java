// Stand-in API server: landing banners, home feed, posts, comments and polls (J5, J6, J7, J8).
// Tables: posts {id, user_id, is_club, token, post_type_id, date, descr, image, thumb, video, video_title, url,
// web_title, web_descr, web_img, thumb_ratio, loc_name, latitude, longitude, tags[]}, wall_likes and wall_smashes
// {id, post_id, user_id, date}, wall_comments {id, post_id, parent_id, user_id, is_club, text, date}, reports,
// banner_clicks, wall_pushes, files {id, path, data}; it reads users, clubs, follows {user_id, follow_id} and settings.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

class WallApi {

    private static final String BASE = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/";
    private static final int POSTS_PAGE = 10, COMMENTS_PAGE = 10, USERS_PAGE = 20;

    static void register(ApiServer server) {
        server.on("send_banner_click", WallApi::bannerClick);
        server.on("get_wall_posts", WallApi::wall);
        server.on("wall_posts_details", call -> postJson(call, post(call, call.p("post_id")), null, call.user().getInt("id")));
        server.on("wall_post", call -> savePost(call, false));
        server.on("wall_posts_edit", call -> savePost(call, true));
        server.on("wall_posts_delete", WallApi::deletePost);
        server.on("wall_posts_like", call -> toggle(call, "wall_likes", true));
        server.on("wall_posts_unlike", call -> toggle(call, "wall_likes", false));
        server.on("wall_posts_smash", call -> toggle(call, "wall_smashes", true));
        server.on("wall_posts_un_smash", call -> toggle(call, "wall_smashes", false));
        server.on("wall_posts_report", call -> report(call, "post"));
        server.on("report_comms", call -> report(call, "comment"));
        server.on("wall_posts_comments", call -> comments(call, 0));
        server.on("wall_posts_comments_replies", call -> comments(call, call.intParam("comment_id", -1)));
        server.on("wall_posts_comment_add", call -> addComment(call, false));
        server.on("wall_posts_comment_add_reply", call -> addComment(call, true));
        server.on("wall_posts_comment_edit", call -> changeComment(call, false));
        server.on("wall_posts_comment_delete", call -> changeComment(call, true));
        server.on("wall_tag_list", WallApi::tagList);
        server.on("search_players_url", WallApi::searchPlayers);
        server.on("wall_post_send", call -> push(call, false));
        server.on("wall_post_push_edit_tags_send", call -> push(call, true));
        server.on("storage", WallApi::storage);
        server.on("page", WallApi::page);
    }

    /** A banner of init's list, found by its token; the click is kept with the account and device. */
    private static Object bannerClick(Call call) throws Exception {
        JSONObject user = call.user();
        JSONArray banners = ((JSONObject) call.server.data("init.json")).getJSONArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            if (banners.getJSONObject(i).getString("token").equals(call.p("token"))) {
                add(call, "banner_clicks", new JSONObject().put("user_id", user.getInt("id")).put("token", call.p("token"))
                        .put("os", call.p("os")).put("device", call.p("device")).put("date", now()));
                return Call.success("Banner click saved");
            }
        }
        throw new Call.ApiError("Unknown banner");
    }

    /** One page of a wall: my_posts 1 gives user_id's own posts and smashes, 0 also those of whom they follow and posts they are tagged in. */
    private static Object wall(Call call) throws Exception {
        Integer viewer = call.store.tokens.get(call.p("user_token"));
        if (viewer == null || !call.p("current_user").equals(String.valueOf(viewer))) {
            throw new Call.ApiError("Your session has expired, please sign in again");
        }
        int owner = call.intParam("user_id", viewer);
        boolean own = call.p("my_posts").equals("1");
        List<Integer> authors = new ArrayList<>();
        authors.add(owner);
        if (!own) {
            for (JSONObject follow : rows(call, "follows")) {
                if (follow.optInt("user_id") == owner) authors.add(follow.optInt("follow_id"));
            }
        }
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject post : rows(call, "posts")) {
            boolean mine = authors.contains(post.optInt("is_club") == 0 ? post.getInt("user_id") : author(call, post).optInt("owner"));
            if (mine || (!own && ids(post).contains(owner))) {
                entries.add(new JSONObject().put("post", post).put("at", post.getLong("date")));
            }
        }
        for (JSONObject smash : rows(call, "wall_smashes")) {
            JSONObject post = find(call, "posts", smash.getInt("post_id"));
            if (post != null && authors.contains(smash.getInt("user_id"))) {
                entries.add(new JSONObject().put("post", post).put("smash", smash).put("at", smash.getLong("date")));
            }
        }
        entries.sort(Comparator.comparingLong((JSONObject e) -> e.optLong("at"))
                .thenComparingInt(e -> e.optJSONObject("smash") == null ? e.optJSONObject("post").optInt("id") : Integer.MAX_VALUE).reversed());
        int page = Math.max(1, call.intParam("page", 1));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * POSTS_PAGE; i < Math.min(entries.size(), page * POSTS_PAGE); i++) {
            JSONObject entry = entries.get(i);
            data.put(postJson(call, entry.getJSONObject("post"), entry.optJSONObject("smash"), viewer));
        }
        return new JSONObject().put("total", entries.size()).put("page", page).put("data", data);
    }

    /** A post as the feed and Gson (WallPost) read it, for the viewer; a smash makes it a repost entry. */
    private static JSONObject postJson(Call call, JSONObject post, JSONObject smash, int viewer) throws JSONException {
        int id = post.getInt("id");
        JSONObject author = author(call, post);
        JSONArray tagUsers = new JSONArray();
        for (int tagged : ids(post)) {
            JSONObject user = call.store.user(tagged);
            if (user != null) tagUsers.put(new JSONObject().put("user_id", String.valueOf(tagged)).put("search_key", fullName(user)));
        }
        JSONObject json = new JSONObject()
                .put("id", id).put("user_id", post.getInt("user_id")).put("token", post.getString("token"))
                .put("post_type_id", post.getInt("post_type_id")).put("date", post.getLong("date"))
                .put("name", author.optString("nickname", author.optString("name"))).put("fullname", author.optString("fullname"))
                .put("user_img", author.optString("img"))
                .put("is_club", post.optInt("is_club")).put("owner_club_id", author.optLong("owner"))
                .put("likes", count(call, "wall_likes", id, -1)).put("i_like", count(call, "wall_likes", id, viewer))
                .put("reposts", count(call, "wall_smashes", id, -1)).put("i_repost", count(call, "wall_smashes", id, viewer))
                .put("comments", count(call, "wall_comments", id, -1))
                .put("is_repost", smash == null ? 0 : 1)
                .put("tag_count", tagUsers.length()).put("tag_users", tagUsers);
        for (String key : new String[]{"descr", "thumb", "image", "video", "video_title", "url", "web_title", "web_descr", "web_img", "loc_name"}) {
            json.put(key, post.optString(key));
        }
        json.put("thumb_ratio", post.optDouble("thumb_ratio", 0)).put("latitude", post.optDouble("latitude", 0))
                .put("longitude", post.optDouble("longitude", 0));
        if (smash != null) {
            JSONObject smasher = call.store.user(smash.getInt("user_id"));
            json.put("repost_id", String.valueOf(smasher.getInt("id"))).put("repost_name", fullName(smasher))
                    .put("repost_img", BASE + "profile_image/" + smasher.getInt("id"));
        }
        return json;
    }

    /** Who a post is by: the account, or for is_club 1 the club (its owner in "owner"). */
    private static JSONObject author(Call call, JSONObject post) throws JSONException {
        if (post.optInt("is_club") == 1) {
            JSONObject club = find(call, "clubs", post.getInt("user_id"));
            String name = club == null ? "" : club.optString("name");
            return new JSONObject().put("name", name).put("fullname", name)
                    .put("img", club == null || club.optString("img").isEmpty() ? BASE + "club_image/" + post.getInt("user_id") : club.getString("img"))
                    .put("owner", club == null ? 0 : club.optInt("user_id"));
        }
        JSONObject user = call.store.user(post.getInt("user_id"));
        return new JSONObject().put("nickname", user.optString("nickname")).put("fullname", fullName(user))
                .put("img", BASE + "profile_image/" + user.getInt("id")).put("owner", 0);
    }

    /** New post (wall_post) or edit (wall_posts_edit with post_id): an edit keeps the attachments it sends none of. */
    private static Object savePost(Call call, boolean edit) throws Exception {
        JSONObject account = account(call);
        int type = call.intParam("post_type_id", 1);
        String text = call.p("text").trim();
        if ((type == 1 || type == 7) && text.isEmpty()) throw new Call.ApiError("Please write something.");
        if (!edit && (type == 2 || type == 6) && call.p("image").isEmpty()) throw new Call.ApiError("The photo is missing");
        if (!edit && type == 5 && call.p("url").isEmpty()) throw new Call.ApiError("The link is missing");
        List<Integer> tags = new ArrayList<>();
        for (String tag : call.p("tags").split(",")) {
            if (tag.trim().isEmpty()) continue;
            int tagged = Integer.parseInt(tag.trim());
            if (call.store.user(tagged) == null) throw new Call.ApiError("There is no player " + tagged + " to tag");
            if (!tags.contains(tagged)) tags.add(tagged);
        }
        JSONObject post;
        synchronized (call.store) {
            if (edit) {
                post = post(call, call.p("post_id"));
                if (!mayChange(call, post, account)) throw new Call.ApiError("You can only edit your own posts");
            } else {
                post = add(call, "posts", new JSONObject().put("user_id", call.intParam("user_id", 0))
                        .put("is_club", call.intParam("is_club", 0)).put("date", now())
                        .put("token", UUID.randomUUID().toString().replace("-", "")));
            }
            post.put("post_type_id", type).put("descr", text).put("tags", new JSONArray(tags))
                    .put("loc_name", call.p("loc_name")).put("is_double", call.p("is_double")).put("match_id", call.p("match_id"));
            for (String key : new String[]{"image", "thumb", "video", "video_title", "url", "web_title", "web_descr", "web_img"}) {
                if (!edit || !call.p(key).isEmpty()) post.put(key, call.p(key));
            }
            if (!call.p("image").isEmpty()) post.put("thumb_ratio", number(call, "thumb_ratio"));
            post.put("latitude", number(call, "latitude")).put("longitude", number(call, "longitude"));
        }
        return Call.success(null).put("reason", edit ? "Your post has been updated" : "Your post has been published")
                .put("post_id", String.valueOf(post.getInt("id")));
    }

    private static Object deletePost(Call call) throws Exception {
        JSONObject account = call.user();
        synchronized (call.store) {
            JSONObject post = post(call, call.p("post_id"));
            if (!mayChange(call, post, account)) throw new Call.ApiError("You can only delete your own posts");
            int id = post.getInt("id");
            call.store.table("posts").remove(post);
            for (String table : new String[]{"wall_likes", "wall_smashes", "wall_comments"}) {
                call.store.table(table).removeIf(row -> row.optInt("post_id") == id);
            }
        }
        return Call.success(null).put("reason", "Your post has been deleted");
    }

    /** Like/unlike or smash/un-smash; both answers carry the new count, which the app reads either way. */
    private static Object toggle(Call call, String table, boolean on) throws Exception {
        int user = call.user().getInt("id");
        String countKey = table.equals("wall_likes") ? "likes" : "reposts";
        String what = table.equals("wall_likes") ? "like" : "smash";
        synchronized (call.store) {
            int id = post(call, call.p("post_id")).getInt("id");
            boolean was = count(call, table, id, user) > 0;
            String reason;
            if (on == was) {
                reason = on ? "You already " + what + " this post" : "You do not " + what + " this post";
            } else if (on) {
                add(call, table, new JSONObject().put("post_id", id).put("user_id", user).put("date", now()));
                reason = "You " + what + " this post";
            } else {
                call.store.table(table).removeIf(row -> row.optInt("post_id") == id && row.optInt("user_id") == user);
                reason = "You no longer " + what + " this post";
            }
            return new JSONObject().put("status", on == was ? "error" : "success").put("reason", reason)
                    .put(countKey, count(call, table, id, -1));
        }
    }

    /** A report of a post (by its token) or of a player's comment, with one of init's report reasons. */
    private static Object report(Call call, String kind) throws Exception {
        JSONObject user = call.user();
        boolean known = false;
        for (JSONObject row : rows(call, kind.equals("post") ? "posts" : "comments")) {
            known |= call.p("token").equals(row.optString("token", row.optString("id")));
        }
        if (!known) throw new Call.ApiError("There is nothing to report");
        JSONArray reasons = ((JSONObject) call.server.data("init.json")).getJSONArray("comments");
        for (int i = 0; i < reasons.length(); i++) {
            if (reasons.getJSONObject(i).getString("id").equals(call.p("reason"))) {
                add(call, "reports", new JSONObject().put("user_id", user.getInt("id")).put("kind", kind)
                        .put("token", call.p("token")).put("reason", call.p("reason")).put("date", now()));
                return Call.success("Thank you, your report about \"" + reasons.getJSONObject(i).getString("title") + "\" has been sent");
            }
        }
        throw new Call.ApiError("Please choose a reason");
    }

    /** One page of a post's comments (parent 0) or of the replies to a comment, oldest first. */
    private static Object comments(Call call, int parent) throws Exception {
        int viewer = call.user().getInt("id");
        int id = post(call, call.p("post_id")).getInt("id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject comment : rows(call, "wall_comments")) {
            if (comment.getInt("post_id") == id && comment.getInt("parent_id") == parent) list.add(comment);
        }
        int page = Math.max(1, call.intParam("page", 1));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * COMMENTS_PAGE; i < Math.min(list.size(), page * COMMENTS_PAGE); i++) {
            JSONObject comment = list.get(i);
            JSONObject user = call.store.user(comment.getInt("user_id"));
            data.put(new JSONObject().put("comment_id", comment.getInt("id")).put("is_club", comment.getInt("is_club"))
                    .put("user_id", user.getInt("id")).put("search_key", fullName(user))
                    .put("image", BASE + "profile_image/" + user.getInt("id")).put("nationality_id", user.optInt("nationality_id"))
                    .put("ifollow", follows(call, viewer, user.getInt("id")) ? 1 : 0)
                    .put("date", comment.getLong("date")).put("text", comment.getString("text")));
        }
        return new JSONObject().put("total", list.size()).put("data", data);
    }

    private static Object addComment(Call call, boolean reply) throws Exception {
        int user = call.user().getInt("id");
        if (call.p("text").trim().isEmpty()) throw new Call.ApiError("Please write a comment");
        synchronized (call.store) {
            int id = post(call, call.p("post_id")).getInt("id");
            int parent = reply ? call.intParam("comment_id", 0) : 0;
            JSONObject parentComment = find(call, "wall_comments", parent);
            if (reply && (parentComment == null || parentComment.getInt("post_id") != id)) {
                throw new Call.ApiError("This comment no longer exists");
            }
            add(call, "wall_comments", new JSONObject().put("post_id", id).put("parent_id", parent).put("user_id", user)
                    .put("is_club", call.intParam("is_club", 0)).put("text", call.p("text").trim()).put("date", now()));
        }
        return Call.success(null).put("reason", reply ? "Your reply has been added" : "Your comment has been added");
    }

    /** Its writer edits a comment; its writer or the post's author deletes it, with its replies. */
    private static Object changeComment(Call call, boolean delete) throws Exception {
        JSONObject account = call.user();
        int user = account.getInt("id");
        synchronized (call.store) {
            JSONObject post = post(call, call.p("post_id"));
            JSONObject comment = find(call, "wall_comments", call.intParam("comment_id", 0));
            if (comment == null || comment.getInt("post_id") != post.getInt("id")) throw new Call.ApiError("This comment no longer exists");
            boolean writer = comment.getInt("user_id") == user;
            if (!writer && !(delete && mayChange(call, post, account))) {
                throw new Call.ApiError(delete ? "You cannot delete this comment" : "You can only edit your own comments");
            }
            if (delete) {
                int id = comment.getInt("id");
                call.store.table("wall_comments").removeIf(row -> row.optInt("id") == id || row.optInt("parent_id") == id);
                return Call.success(null).put("reason", "The comment has been deleted");
            }
            if (call.p("text").trim().isEmpty()) throw new Call.ApiError("Please write a comment");
            comment.put("text", call.p("text").trim());
        }
        return Call.success(null).put("reason", "Your comment has been updated");
    }

    /** The players tagged in a post, a page at a time. */
    private static Object tagList(Call call) throws Exception {
        int viewer = call.user().getInt("id");
        List<Integer> tags = ids(post(call, call.p("post_id")));
        int page = Math.max(1, call.intParam("page", 1));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * USERS_PAGE; i < Math.min(tags.size(), page * USERS_PAGE); i++) {
            JSONObject user = call.store.user(tags.get(i));
            if (user != null) data.put(playerJson(call, user, viewer).put("user_id", user.getInt("id")));
        }
        return new JSONObject().put("total", tags.size()).put("data", data);
    }

    /** Players other than the caller whose names contain the keyword, a page at a time. */
    private static Object searchPlayers(Call call) throws Exception {
        int viewer = call.user().getInt("id");
        String keyword = call.p("keyword").trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject user : call.store.users.values()) {
            String names = (user.optString("first_name") + " " + user.optString("last_name") + " " + user.optString("nickname")).toLowerCase();
            if (user.getInt("id") != viewer && !keyword.isEmpty() && names.contains(keyword)) found.add(user);
        }
        if (found.isEmpty()) throw new Call.ApiError("No players found");
        found.sort(Comparator.comparing(WallApi::fullName));
        int page = Math.max(1, call.intParam("page", 1));
        JSONArray users = new JSONArray();
        for (int i = (page - 1) * USERS_PAGE; i < Math.min(found.size(), page * USERS_PAGE); i++) {
            JSONObject user = found.get(i);
            users.put(playerJson(call, user, viewer).put("user_id", user.getInt("id")).put("nickname", user.optString("nickname"))
                    .put("firstname", user.optString("first_name")).put("lastname", user.optString("last_name"))
                    .put("nationality_id", user.optString("nationality_id")));
        }
        return new JSONObject().put("total", found.size()).put("users", users);
    }

    /** Whether the player lets others tag him: his "allow_tag" setting, 1 unless he set it. */
    static int allowTag(Call call, int id) {
        int allowTag = 1;
        for (JSONObject settings : rows(call, "settings")) {
            if (settings.optInt("user_id") == id && settings.has("allow_tag")) allowTag = settings.optInt("allow_tag");
        }
        return allowTag;
    }

    private static JSONObject playerJson(Call call, JSONObject user, int viewer) throws JSONException {
        int id = user.getInt("id");
        int allowTag = allowTag(call, id);
        return new JSONObject().put("search_key", fullName(user)).put("image", BASE + "profile_image/" + id)
                .put("ifollow", follows(call, viewer, id) ? 1 : 0).put("follows_me", follows(call, id, viewer) ? 1 : 0)
                .put("status", user.optInt("status", 1)).put("allow_tag", allowTag);
    }

    /**
     * The pushes of a new post (to the author's followers and the tagged players) or of an edit that tags
     * players anew (new_tags, to those of them the post tags); kept in wall_pushes.
     */
    private static Object push(Call call, boolean newTags) throws Exception {
        JSONObject account = account(call);
        JSONObject post = post(call, call.p("post_id"));
        if (!mayChange(call, post, account)) throw new Call.ApiError("You can only announce your own posts");
        List<Integer> tags = ids(post);
        List<Integer> to = new ArrayList<>();
        if (newTags) {
            for (String id : call.p("new_tags").split(",")) {
                if (!id.trim().isEmpty() && tags.contains(Integer.parseInt(id.trim()))) to.add(Integer.parseInt(id.trim()));
            }
        } else {
            to.addAll(tags);
            for (JSONObject follow : rows(call, "follows")) {
                if (post.optInt("is_club") == 0 && follow.optInt("follow_id") == post.getInt("user_id") && !to.contains(follow.optInt("user_id"))) {
                    to.add(follow.optInt("user_id"));
                }
            }
        }
        for (int user : to) {
            add(call, "wall_pushes", new JSONObject().put("post_id", post.getInt("id")).put("user_id", user)
                    .put("from_id", account.getInt("id")).put("type", newTags || tags.contains(user) ? "tag" : "post").put("date", now()));
        }
        return Call.success(null).put("reason", "Sent to " + to.size() + " players").put("sent", to.size());
    }

    /** The Firebase storage stand-in's files: a form with "data" (Base64) keeps the bytes under the path, else they are served. */
    private static Object storage(Call call) throws Exception {
        synchronized (call.store) {
            for (JSONObject file : call.store.table("files")) {
                if (file.getString("path").equals(call.rest)) {
                    if (!call.p("data").isEmpty()) file.put("data", call.p("data"));
                    return call.p("data").isEmpty() ? Base64.getDecoder().decode(file.getString("data")) : Call.success(null);
                }
            }
            if (call.p("data").isEmpty()) throw new Call.ApiError("No file at " + call.rest);
            add(call, "files", new JSONObject().put("path", call.rest).put("data", call.p("data")));
        }
        return Call.success(null);
    }

    /** A post's web page (page/<post id>), with the meta tags that link previews read. */
    private static Object page(Call call) throws Exception {
        JSONObject post = post(call, call.rest);
        JSONObject author = author(call, post);
        String image = post.optString("image").isEmpty() ? author.getString("img") : post.getString("image");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(author.getString("fullname")) + "</title>"
                + "<meta property=\"og:title\" content=\"" + html(author.getString("fullname")) + "\">"
                + "<meta property=\"og:description\" content=\"" + html(post.optString("descr")) + "\">"
                + "<meta property=\"og:image\" content=\"" + html(image) + "\"></head>"
                + "<body><h1>" + html(author.getString("fullname")) + "</h1><p>" + html(post.optString("descr")) + "</p></body></html>";
    }

    // ---- helpers

    /** The signed-in account; for a club post (is_club 1, and its pushes) user_id names the club, which must be the account's. */
    private static JSONObject account(Call call) throws Exception {
        Integer id = call.store.tokens.get(call.p("user_token"));
        if (!call.p("is_club").equals("1") && (id == null || call.p("user_id").equals(String.valueOf(id)))) return call.user();
        JSONObject club = find(call, "clubs", call.intParam("user_id", 0));
        if (id == null) throw new Call.ApiError("Your session has expired, please sign in again");
        if (club == null || club.optInt("user_id") != id) throw new Call.ApiError("You can only post for your own club");
        return call.store.user(id);
    }

    private static boolean mayChange(Call call, JSONObject post, JSONObject account) throws JSONException {
        return post.getInt("user_id") == account.getInt("id") && post.optInt("is_club") == 0
                || post.optInt("is_club") == 1 && author(call, post).optInt("owner") == account.getInt("id");
    }

    private static JSONObject post(Call call, String id) throws Call.ApiError {
        try {
            JSONObject post = find(call, "posts", Integer.parseInt(id.trim()));
            if (post != null) return post;
        } catch (NumberFormatException ignored) {
            // not a post id
        }
        throw new Call.ApiError("This post no longer exists");
    }

    private static boolean follows(Call call, int user, int followed) {
        for (JSONObject follow : rows(call, "follows")) {
            if (follow.optInt("user_id") == user && follow.optInt("follow_id") == followed) return true;
        }
        return false;
    }

    /** Rows of the table for the post (user -1: all users'). */
    private static int count(Call call, String table, int postId, int user) {
        int n = 0;
        for (JSONObject row : rows(call, table)) {
            if (row.optInt("post_id") == postId && (user < 0 || row.optInt("user_id") == user)
                    && row.optInt("parent_id") == 0) n++;
        }
        return n;
    }

    private static JSONObject find(Call call, String table, int id) {
        for (JSONObject row : rows(call, table)) {
            if (row.optInt("id") == id) return row;
        }
        return null;
    }

    private static List<JSONObject> rows(Call call, String table) {
        synchronized (call.store) {
            return new ArrayList<>(call.store.table(table));
        }
    }

    private static JSONObject add(Call call, String table, JSONObject row) throws JSONException {
        synchronized (call.store) {
            row.put("id", call.store.nextId(table));
            call.store.table(table).add(row);
        }
        return row;
    }

    static String fullName(JSONObject user) {
        return (user.optString("first_name") + " " + user.optString("last_name")).trim();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A number the app sends, 0 when it sends none ("null" for no place). */
    private static double number(Call call, String name) {
        try {
            return Double.parseDouble(call.p(name));
        } catch (NumberFormatException none) {
            return 0;
        }
    }

    /** The player ids a post tags. */
    private static List<Integer> ids(JSONObject post) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        JSONArray tags = post.getJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) ids.add(tags.getInt(i));
        return ids;
    }
}
