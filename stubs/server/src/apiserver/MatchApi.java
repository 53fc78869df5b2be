// Stand-in API server: recording matches, all matches, confirming or declining (J14, J15, J16).
//
// A row of "matches": id, match_type ("1" friendly, "2" ladder, "3" tournament, "4" league),
// players ("2" or "4"), users (ids in the app's slot order: the creator, his partner, then the
// opponents), creator, date (d-m-yyyy), court_id, time_of_day, score (sets: set, score1, score2,
// timebreak; score1 is the creator's side), sets1, sets2, winner ("1" or "2", the winning side),
// winners (their ids), is_walkover ("0"/"1"), walkover_winner, confirmed (0/1), confirmations
// (ids), declined ("0"/"1"), decline_id, decline_reason, tokens (user id -> confirmation token),
// ladder_id, league_id, league_game_id, tournament_id, tournament_game_id.
// A push to a player is kept as one of InboxApi's alerts, with match_type and club_id, and data:
// the push payload that LandingActivity routes.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class MatchApi {

    private static final String[] TYPE_NAMES = {"", "Friendly Match", "Ladder", "Tournament", "League"};
    private static final String[] TABLES = {"", "", "ladders", "tournaments", "leagues"};
    private static final int PAGE = 20;

    static void register(ApiServer server) {
        server.on("new_match_match_type_url", MatchApi::matchTypes);
        server.on("search_friends_url", MatchApi::friends);
        server.on("wall_like_list", MatchApi::likeList);
        server.on("match_post", call -> recordMatch(call, "1"));
        server.on("ladder_post", call -> recordMatch(call, "2"));
        server.on("tournament_post", call -> recordMatch(call, "3"));
        server.on("league_post", call -> recordMatch(call, "4"));
        server.on("matches_history_2", MatchApi::history);
        server.on("matches_history_4", MatchApi::history);
        server.on("player_all_matches", MatchApi::allMatches);
        server.on("matches_confirmation", MatchApi::confirmMatch);
        server.on("decline_match", MatchApi::declineMatch);
        server.on("matches_edit", MatchApi::editMatch);
        server.on("invitation_confirmation", MatchApi::confirmInvitation);
        server.on("member_confrim", call -> answerMembership(call, true));
        server.on("decline_club_member", call -> answerMembership(call, false));
        server.on("confirm_book", MatchApi::answerBooking);
    }

    // ---- match types and players to choose from ----

    /** The four match types; ladders, tournaments and leagues list those the player is in, with the opponents left. */
    private static Object matchTypes(Call call) throws Exception {
        JSONObject me = call.user();
        String myId = id(me);
        JSONArray types = new JSONArray().put(new JSONObject().put("id", 1).put("name", TYPE_NAMES[1])
                .put("enable", 1).put("games", new JSONArray()));
        for (int type = 2; type <= 4; type++) {
            JSONArray games = new JSONArray();
            for (JSONObject row : call.store.table(TABLES[type])) {
                List<String> ids = memberIds(row);
                if (!ids.contains(myId)) continue;
                JSONArray opponents = new JSONArray();
                for (String id : ids) {
                    String gameId = row.get("id") + "-" + Math.min(Integer.parseInt(id), Integer.parseInt(myId))
                            + "-" + Math.max(Integer.parseInt(id), Integer.parseInt(myId));
                    JSONObject other = call.store.user(Integer.parseInt(id));
                    if (id.equals(myId) || other == null || (type != 2 && played(call, type, gameId))
                            || (type == 3 && !id.equals(BookApi.tournamentOpponent(call, row, myId)))) continue;
                    JSONObject player = new JSONObject().put("id", id).put("name", other.optString("profile_small_name"))
                            .put("img", image(call, other)).put("nationality_id", other.optString("nationality_id"));
                    if (type == 4) player.put("league_game_id", gameId);
                    if (type == 3) player.put("tmatch_id", gameId);
                    opponents.put(player);
                }
                JSONObject game = new JSONObject().put("id", String.valueOf(row.get("id")))
                        .put("name", row.optString("name", row.optString("title")))
                        .put("players_left", String.valueOf(opponents.length()))
                        .put("available", opponents.length() > 0 ? "yes" : "no");
                // A tournament offers its next opponent only: the one of the player's open game (BookApi).
                games.put(type == 3 ? game.put("play-with", opponents.length() > 0
                        ? new JSONArray().put(opponents.get(0)) : opponents) : game.put("players", opponents));
            }
            types.put(new JSONObject().put("id", type).put("name", TYPE_NAMES[type])
                    .put("enable", games.length() > 0 ? 1 : 0).put("games", games));
        }
        return types;
    }

    /** Players to add to a match, those the player follows first, a page of 20 at a time. */
    private static Object friends(Call call) throws Exception {
        JSONObject me = call.user();
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject user : call.store.users.values()) {
            if (user.getInt("id") != me.getInt("id")) others.add(user);
        }
        others.sort((a, b) -> follows(call, me, b) - follows(call, me, a) != 0 ? follows(call, me, b) - follows(call, me, a)
                : a.optString("last_name").compareToIgnoreCase(b.optString("last_name")));
        return page(call, me, others, "users");
    }

    /** The players who liked a post. */
    private static Object likeList(Call call) throws Exception {
        JSONObject me = call.user();
        List<JSONObject> likers = new ArrayList<>();
        for (JSONObject post : call.store.table("posts")) {
            if (!String.valueOf(post.opt("id")).equals(call.p("post_id"))) continue;
            for (String id : ids(post.opt("likes"))) {
                if (call.store.user(Integer.parseInt(id)) != null) likers.add(call.store.user(Integer.parseInt(id)));
            }
        }
        for (JSONObject like : call.store.table("likes")) {
            if (String.valueOf(like.opt("post_id")).equals(call.p("post_id"))) {
                JSONObject user = call.store.user(like.optInt("user_id"));
                if (user != null && !likers.contains(user)) likers.add(user);
            }
        }
        return page(call, me, likers, "data");
    }

    private static JSONObject page(Call call, JSONObject me, List<JSONObject> users, String key) throws JSONException {
        int from = (Math.max(call.intParam("page", 1), 1) - 1) * PAGE;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(from + PAGE, users.size()); i++) {
            JSONObject user = users.get(i);
            list.put(new JSONObject().put("user_id", user.getInt("id")).put("nickname", user.optString("nickname"))
                    .put("firstname", user.optString("first_name")).put("lastname", user.optString("last_name"))
                    .put("search_key", user.optString("profile_name")).put("image", image(call, user))
                    .put("nationality_id", user.optString("nationality_id")).put("ifollow", follows(call, me, user))
                    .put("is_club", 0));
        }
        return new JSONObject().put("total", users.size()).put(key, list);
    }

    // ---- recording a match ----

    /** match_post, ladder_post, tournament_post and league_post: the match as the app sent it, with its sets and winner. */
    private static Object recordMatch(Call call, String type) throws Exception {
        JSONObject me = call.user();
        String myId = id(me);
        List<String> users = new ArrayList<>();
        for (String id : call.p("users").split("-")) {
            if (!id.trim().isEmpty()) users.add(id.trim());
        }
        int count = "4".equals(call.p("players")) ? 4 : 2;
        if (users.size() != count || !users.get(0).equals(myId)) throw new Call.ApiError("Please select the players of the match");
        for (String id : users) {
            if (!id.matches("\\d+") || call.store.user(Integer.parseInt(id)) == null) throw new Call.ApiError("Unknown player " + id);
            if (users.indexOf(id) != users.lastIndexOf(id)) throw new Call.ApiError("A player cannot play twice in a match");
        }
        if (call.p("court_id").isEmpty() || call.p("date").isEmpty()) throw new Call.ApiError("Please select the date and the surface");
        boolean walkover = "1".equals(call.p("is_walk_over"));
        if (walkover && !users.contains(call.p("walkover"))) throw new Call.ApiError("Please select the walkover winner");
        JSONObject match = new JSONObject()
                .put("match_type", type)
                .put("players", String.valueOf(count))
                .put("users", new JSONArray(users))
                .put("creator", myId)
                .put("date", call.p("date"))
                .put("court_id", call.p("court_id"))
                .put("time_of_day", call.p("time_of_day"))
                .put("is_walkover", walkover ? "1" : "0")
                .put("walkover_winner", walkover ? call.p("walkover") : "")
                .put("ladder_id", call.p("ladder_id"))
                .put("league_id", call.p("league"))
                .put("league_game_id", call.p("league_game_id"))
                .put("tournament_id", call.p("tournament"))
                .put("tournament_game_id", call.p("tournament_game_id"))
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        setScore(match, walkover ? new JSONArray() : new JSONArray(call.p("score").isEmpty() ? "[]" : call.p("score")));
        synchronized (call.store) {
            match.put("id", call.store.nextId("matches"));
            call.store.table("matches").add(match);
            askToConfirm(call, match);
        }
        return Call.success(TYPE_NAMES[Integer.parseInt(type)] + " saved. Your opponents will be asked to confirm it.");
    }

    /** Sets the score and the sets won: a set goes to the side with more games; the side with more sets wins. */
    private static void setScore(JSONObject match, JSONArray sets) throws JSONException, Call.ApiError {
        int sets1 = 0, sets2 = 0;
        if (sets.length() > 5) throw new Call.ApiError("A match has up to 5 sets");
        for (int i = 0; i < sets.length(); i++) {
            JSONObject set = sets.getJSONObject(i);
            int games1 = Integer.parseInt(set.getString("score1").trim()), games2 = Integer.parseInt(set.getString("score2").trim());
            if (games1 == games2) throw new Call.ApiError("Set " + (i + 1) + " cannot end in a draw");
            if (games1 > games2) sets1++;
            else sets2++;
        }
        String winner;
        JSONArray users = match.getJSONArray("users");
        if ("1".equals(match.optString("is_walkover"))) {
            winner = indexOf(users, match.getString("walkover_winner")) < users.length() / 2 ? "1" : "2";
        } else if (sets1 == sets2) {
            throw new Call.ApiError("A match result cannot be equal");
        } else {
            winner = sets1 > sets2 ? "1" : "2";
        }
        JSONArray winners = new JSONArray();
        int half = users.length() / 2;
        for (int i = 0; i < users.length(); i++) {
            if ((i < half) == winner.equals("1")) winners.put(users.getString(i));
        }
        match.put("score", sets).put("sets1", sets1).put("sets2", sets2).put("winner", winner).put("winners", winners)
                .put("confirmed", 0).put("confirmations", new JSONArray())
                .put("declined", "0").put("decline_id", "").put("decline_reason", "");
    }

    /** Gives each other player a new confirmation token and pushes the match to him. */
    private static void askToConfirm(Call call, JSONObject match) throws JSONException {
        JSONObject tokens = new JSONObject();
        JSONArray users = match.getJSONArray("users");
        for (int i = 1; i < users.length(); i++) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(users.getString(i), token);
            JSONObject data = new JSONObject().put("type", "confirm").put("token", token)
                    .put("result", matchData(call, match).toString()).put("match_type", match.getString("match_type"))
                    .put("is_walkover", match.getString("is_walkover")).put("walkover_winner", match.getString("walkover_winner"));
            push(call, users.getInt(i), "confirm", "New match", creatorName(call, match) + " added a match with you. Please confirm it.", data);
        }
        match.put("tokens", tokens);
    }

    // ---- history and all matches ----

    /** Friendly matches between the players (singles: user1, user2; doubles: user1 and user2 against user3 and user4). */
    private static Object history(Call call) throws Exception {
        call.user();
        boolean doubles = !call.p("user3").isEmpty();
        JSONArray friendly = new JSONArray();
        for (JSONObject match : call.store.table("matches")) {
            JSONArray users = match.getJSONArray("users");
            if (!"1".equals(match.optString("match_type")) || users.length() != (doubles ? 4 : 2)) continue;
            int side = sideOf(users, call.p("user1"));
            if (side == 0) continue;
            boolean sameTeams = doubles
                    ? side == sideOf(users, call.p("user2")) && sideOf(users, call.p("user3")) == 3 - side && sideOf(users, call.p("user4")) == 3 - side
                    : sideOf(users, call.p("user2")) == 3 - side;
            if (!sameTeams) continue;
            friendly.put(new JSONObject()
                    .put("match_id", String.valueOf(match.get("id")))
                    .put("match_date", displayDate(match.getString("date")))
                    .put("court_id", match.getString("court_id"))
                    .put("time_of_day", match.getString("time_of_day"))
                    .put("us1", String.valueOf(match.getInt(side == 1 ? "sets1" : "sets2")))
                    .put("us1_nickname", names(call, doubles ? new String[]{call.p("user1"), call.p("user2")} : new String[]{call.p("user1")}))
                    .put("us2", String.valueOf(match.getInt(side == 1 ? "sets2" : "sets1")))
                    .put("us2_nickname", names(call, doubles ? new String[]{call.p("user3"), call.p("user4")} : new String[]{call.p("user2")}))
                    .put("confirmed", String.valueOf(match.getInt("confirmed"))));
        }
        return new JSONObject().put("friendly", friendly);
    }

    /** A player's singles and doubles, seen from his side (score1 is his). */
    private static Object allMatches(Call call) throws Exception {
        JSONObject viewer = call.user();
        String playerId = call.p("user_id");
        JSONObject player = playerId.matches("\\d+") ? call.store.user(Integer.parseInt(playerId)) : null;
        if (player == null) throw new Call.ApiError("There is no such player");
        JSONArray singles = new JSONArray(), doubles = new JSONArray();
        for (JSONObject match : call.store.table("matches")) {
            JSONArray users = match.getJSONArray("users");
            int index = indexOf(users, playerId);
            if (index < 0) continue;
            boolean first = index < users.length() / 2;
            JSONObject row = new JSONObject()
                    .put("match_id", match.getInt("id"))
                    .put("match_date", displayDate(match.getString("date")))
                    .put("court_id", match.getString("court_id"))
                    .put("confirmed", match.getInt("confirmed"))
                    .put("time_of_day", match.getString("time_of_day"))
                    .put("decline_id", match.getString("decline_id"))
                    .put("decline_reason", match.getString("decline_reason"))
                    .put("declined", match.getString("declined"))
                    .put("match_type", match.getString("match_type"))
                    .put("match_title", TYPE_NAMES[Integer.parseInt(match.getString("match_type"))].toUpperCase(Locale.ROOT))
                    .put("can_edit", id(viewer).equals(match.getString("creator")) ? 1 : 0)
                    .put("status", match.getString("winner").equals(first ? "1" : "2") ? "w" : "l")
                    .put("score1", String.valueOf(match.getInt(first ? "sets1" : "sets2")))
                    .put("score2", String.valueOf(match.getInt(first ? "sets2" : "sets1")))
                    .put("details", sets(match, first).toString())
                    .put("profile_img", image(call, player))
                    .put("is_walkover", match.getString("is_walkover"))
                    .put("walkover_id", match.getString("walkover_winner"))
                    .put("creator", match.getString("creator"));
            if (users.length() == 2) {
                JSONObject vs = call.store.user(users.getInt(1 - index));
                singles.put(row.put("vs_id", id(vs)).put("vs", vs.optString("profile_small_name"))
                        .put("vs_small", vs.optString("profile_small_name")).put("vs_full", vs.optString("profile_name"))
                        .put("vs_nation_id", vs.optString("nationality_id")).put("img", image(call, vs)));
            } else {
                int base = first ? 0 : 2;
                JSONObject team = call.store.user(users.getInt(base + 1 - (index - base)));
                JSONObject vs = call.store.user(users.getInt(2 - base)), vs2 = call.store.user(users.getInt(3 - base));
                doubles.put(row.put("team", team.optString("profile_small_name")).put("team_full", team.optString("profile_name"))
                        .put("team_img", image(call, team)).put("team_nation_id", team.optString("nationality_id"))
                        .put("vs", vs.optString("profile_small_name")).put("vs_full", vs.optString("profile_name"))
                        .put("vs_img", image(call, vs)).put("vs_nation_id", vs.optString("nationality_id"))
                        .put("2vs", vs2.optString("profile_small_name")).put("2vs_full", vs2.optString("profile_name"))
                        .put("2img", image(call, vs2)).put("2vs_nation_id", vs2.optString("nationality_id")));
            }
        }
        return new JSONObject().put("match", new JSONObject().put("singles", singles).put("doubles", doubles));
    }

    // ---- confirming, declining and editing ----

    private static Object confirmMatch(Call call) throws Exception {
        JSONObject me = call.user();
        synchronized (call.store) {
            JSONObject match = byToken(call, me);
            if (match.getInt("confirmed") == 1) throw new Call.ApiError("This match is already confirmed");
            JSONArray confirmations = match.getJSONArray("confirmations");
            if (indexOf(confirmations, id(me)) < 0) confirmations.put(id(me));
            if (confirmations.length() == match.getJSONArray("users").length() - 1) {
                match.put("confirmed", 1).put("declined", "0");
                BookApi.settle(call, match);
                push(call, match.getInt("creator"), "alerts", "Match confirmed",
                        me.optString("profile_small_name") + " confirmed your match.", new JSONObject().put("type", "alerts"));
            }
        }
        return Call.success("Match confirmed");
    }

    private static Object declineMatch(Call call) throws Exception {
        JSONObject me = call.user();
        String reasonName = reason(call, "declines", call.p("reason"));
        synchronized (call.store) {
            JSONObject match = byToken(call, me);
            if (match.getInt("confirmed") == 1) throw new Call.ApiError("This match is already confirmed");
            match.put("declined", "1").put("decline_id", call.p("reason")).put("decline_reason", reasonName)
                    .put("confirmations", new JSONArray());
            String creator = match.getString("creator");
            JSONObject data = new JSONObject().put("type", "decline").put("token", match.getJSONObject("tokens").optString(id(me)))
                    .put("result", matchData(call, match).put("matchCreatorId", creator).toString())
                    .put("match_type", match.getString("match_type")).put("reason", reasonName)
                    .put("can_edit", "1".equals(call.p("reason")) ? "1" : "0")
                    .put("is_walkover", match.getString("is_walkover")).put("walkover_winner", match.getString("walkover_winner"));
            push(call, Integer.parseInt(creator), "decline", "Match declined",
                    me.optString("profile_small_name") + " declined your match: " + reasonName + ".", data);
        }
        return Call.success("You declined this match");
    }

    /** The creator corrects the score of a declined match; the others are asked to confirm again. */
    private static Object editMatch(Call call) throws Exception {
        JSONObject me = call.user();
        synchronized (call.store) {
            JSONObject match = null;
            for (JSONObject row : call.store.table("matches")) {
                if (String.valueOf(row.get("id")).equals(call.p("match_id"))) match = row;
            }
            if (match == null) throw new Call.ApiError("There is no such match");
            if (!id(me).equals(match.getString("creator"))) throw new Call.ApiError("Only the player who added the match can edit it");
            if (match.getInt("confirmed") == 1) throw new Call.ApiError("This match is already confirmed");
            setScore(match, new JSONArray(call.p("score").isEmpty() ? "[]" : call.p("score")));
            askToConfirm(call, match);
        }
        return Call.success("The score has been changed. Your opponents will be asked to confirm it.");
    }

    // ---- invitations, club memberships, bookings ----

    /** The player accepts an invitation to a ladder ("2"), tournament ("3") or league ("4"). */
    private static Object confirmInvitation(Call call) throws Exception {
        JSONObject me = call.user();
        int type = call.intParam("match_type", 0);
        if (type < 2 || type > 4) throw new Call.ApiError("Unknown invitation");
        synchronized (call.store) {
            for (JSONObject row : call.store.table(TABLES[type])) {
                JSONArray players = row.optJSONArray("players");
                for (int i = 0; players != null && i < players.length(); i++) {
                    JSONObject player = players.optJSONObject(i);
                    if (player != null && id(me).equals(String.valueOf(player.opt("id")))
                            && call.p("token").equals(player.optString("token"))) {
                        if (player.optInt("confirm") == 1) throw new Call.ApiError("You have already accepted this invitation");
                        player.put("confirm", 1);
                        return Call.success("You joined " + row.optString("name", row.optString("title")));
                    }
                }
            }
        }
        throw new Call.ApiError("This invitation is no longer valid");
    }

    /** The invited player joins the club (member_confrim) or declines with a reason (decline_club_member). */
    private static Object answerMembership(Call call, boolean join) throws Exception {
        JSONObject me = call.user();
        String reasonName = join ? "" : reason(call, "member_declines", call.p("reason"));
        synchronized (call.store) {
            List<JSONObject> members = call.store.table("club_members");
            for (JSONObject member : members) {
                if (!String.valueOf(member.opt("club_id")).equals(call.p("club_id"))
                        || !id(me).equals(String.valueOf(member.opt("user_id")))) continue;
                if (!member.optString("notification_token").isEmpty() && !member.optString("notification_token").equals(call.p("notification_token"))) continue;
                if ("1".equals(member.optString("status"))) throw new Call.ApiError("You are already a member of this club");
                JSONObject club = null;
                for (JSONObject row : call.store.table("clubs")) {
                    if (String.valueOf(row.opt("id")).equals(call.p("club_id"))) club = row;
                }
                String clubName = club == null ? "the club" : club.optString("title", club.optString("name"));
                if (join) {
                    member.put("status", "1");
                } else {
                    members.remove(member);
                }
                if (club != null && club.optInt("user_id") > 0) {
                    push(call, club.getInt("user_id"), "club-members", join ? "New member" : "Membership declined",
                            me.optString("profile_small_name") + (join ? " joined " + clubName + "." : " declined to join " + clubName + ": " + reasonName + "."),
                            new JSONObject().put("type", "club-members").put("club_id", call.p("club_id"))
                                    .put("club-name", clubName).put("club-image", ""));
                }
                return Call.success(join ? "You are now a member of " + clubName : "You declined the membership");
            }
        }
        throw new Call.ApiError("There is no membership request for you in this club");
    }

    /** The club owner accepts (1), declines (2) or marks as spam (3) a booking; the player who booked is told. */
    private static Object answerBooking(Call call) throws Exception {
        JSONObject me = call.user();
        int status = call.intParam("status_id", 0);
        if (status < 1 || status > 3) throw new Call.ApiError("Unknown answer");
        synchronized (call.store) {
            for (JSONObject booking : call.store.table("bookings")) {
                if (!call.p("token").equals(booking.optString("token"))) continue;
                // The booking screen reads an error's title and message.
                if (!booking.optString("status_id", "0").equals("0")) return bookingError("This booking has already been answered");
                for (JSONObject club : call.store.table("clubs")) {
                    if (String.valueOf(club.opt("id")).equals(String.valueOf(booking.opt("club_id"))) && club.optInt("user_id") != me.optInt("id")) {
                        return bookingError("Only the club's owner can answer its bookings");
                    }
                }
                booking.put("status_id", String.valueOf(status));
                JSONObject info = new JSONObject(booking.optString("info").isEmpty() ? "{}" : booking.optString("info"));
                info.put("status_id", String.valueOf(status));
                push(call, booking.getInt("user_id"), "book", "Booking", status == 1 ? "Your booking has been accepted" : "Your booking has been declined",
                        new JSONObject().put("type", "booking").put("push_to", "player").put("info", info.toString())
                                .put("details", new JSONObject().put("token", booking.optString("token")).put("status_id", String.valueOf(status))));
                return Call.success(status == 1 ? "Booking accepted" : "Booking declined");
            }
        }
        throw new Call.ApiError("There is no such booking");
    }

    private static JSONObject bookingError(String message) throws JSONException {
        return Call.error(message).put("title", "Booking").put("message", message);
    }

    // ---- helpers ----

    /** The match that the confirmation token sent by this player belongs to. */
    private static JSONObject byToken(Call call, JSONObject me) throws Exception {
        for (JSONObject match : call.store.table("matches")) {
            JSONObject tokens = match.optJSONObject("tokens");
            if (tokens != null && !call.p("token").isEmpty() && call.p("token").equals(tokens.optString(id(me)))) return match;
        }
        throw new Call.ApiError("This match is no longer waiting for your answer");
    }

    /** What the match screens read: the creator's side is player1 (with player3 in doubles), score1 is its sets. */
    static JSONObject matchData(Call call, JSONObject match) throws JSONException {
        JSONArray users = match.getJSONArray("users");
        JSONObject data = new JSONObject()
                .put("match_id", String.valueOf(match.get("id")))
                .put("players", match.getString("players"))
                .put("match_type", match.getString("match_type"))
                .put("court_id", match.getString("court_id"))
                .put("match_date", displayDate(match.getString("date")))
                .put("time_of_day", match.getString("time_of_day"))
                .put("score1", String.valueOf(match.getInt("sets1")))
                .put("score2", String.valueOf(match.getInt("sets2")))
                .put("details", match.getJSONArray("score").toString())
                .put("confirmed", String.valueOf(match.getInt("confirmed")))
                .put("matchCreatorId", match.getString("creator"));
        int[] slots = users.length() == 2 ? new int[]{1, 2} : new int[]{1, 3, 2, 4};
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = call.store.user(users.getInt(i));
            data.put("player" + slots[i] + "_id", id(user)).put("player" + slots[i], user.optString("profile_small_name"))
                    .put("player" + slots[i] + "_img", image(call, user)).put("player" + slots[i] + "_nation", user.optString("nationality_id"));
        }
        return data;
    }

    private static void push(Call call, int userId, String type, String title, String body, JSONObject data) throws JSONException {
        InboxApi.alert(call.store, userId, type, title, "", body, data)
                .put("match_type", data.optString("match_type"))
                .put("club_id", data.optString("club_id"));
    }

    /** The sets seen from side one (as stored) or side two (games swapped). */
    private static JSONArray sets(JSONObject match, boolean sideOne) throws JSONException {
        JSONArray sets = new JSONArray();
        JSONArray score = match.getJSONArray("score");
        for (int i = 0; i < score.length(); i++) {
            JSONObject set = new JSONObject(score.getJSONObject(i).toString());
            if (!sideOne) set.put("score1", score.getJSONObject(i).getString("score2")).put("score2", score.getJSONObject(i).getString("score1"));
            sets.put(set);
        }
        return sets;
    }

    private static String id(JSONObject user) {
        return String.valueOf(user.opt("id"));
    }

    /** 1 or 2 for the side of the match the player is on, 0 if he did not play. */
    private static int sideOf(JSONArray users, String id) {
        int index = indexOf(users, id);
        return index < 0 ? 0 : index < users.length() / 2 ? 1 : 2;
    }

    private static int indexOf(JSONArray list, String id) {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.opt(i)).equals(id)) return i;
        }
        return -1;
    }

    private static boolean played(Call call, int type, String gameId) {
        for (JSONObject match : call.store.table("matches")) {
            if (String.valueOf(type).equals(match.optString("match_type"))
                    && gameId.equals(match.optString(type == 4 ? "league_game_id" : "tournament_game_id"))) return true;
        }
        return false;
    }

    /** The players of a ladder, league or tournament: ids, or objects with an id or user_id, or "1-2-3". */
    private static List<String> memberIds(JSONObject row) {
        for (String key : new String[]{"players", "users", "members"}) {
            if (row.has(key)) return ids(row.opt(key));
        }
        return new ArrayList<>();
    }

    private static List<String> ids(Object value) {
        List<String> ids = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                ids.add(item instanceof JSONObject ? String.valueOf(((JSONObject) item).has("id")
                        ? ((JSONObject) item).opt("id") : ((JSONObject) item).opt("user_id")) : String.valueOf(item));
            }
        } else if (value != null) {
            for (String id : String.valueOf(value).split("[-,]")) {
                if (!id.trim().isEmpty()) ids.add(id.trim());
            }
        }
        ids.removeIf(id -> !id.matches("\\d+"));
        return ids;
    }

    private static int follows(Call call, JSONObject me, JSONObject other) {
        for (JSONObject follow : call.store.table("follows")) {
            if (follow.optInt("user_id") == me.optInt("id")
                    && follow.optInt("following_id", follow.optInt("follow_id")) == other.optInt("id")) return 1;
        }
        return 0;
    }

    /** The player's main photo, else the default picture for his gender. */
    static String image(Call call, JSONObject user) {
        for (JSONObject image : call.store.table("images")) {
            if (image.optInt("user_id") == user.optInt("id") && "1".equals(image.optString("ismain"))) {
                return image.optString("url_thumb", image.optString("url"));
            }
        }
        return "http://127.0.0.1:8080/images/players/" + ("1".equals(user.optString("gender_id")) ? "man" : "woman") + ".png";
    }

    private static String names(Call call, String[] ids) {
        StringBuilder names = new StringBuilder();
        for (String id : ids) {
            JSONObject user = id.matches("\\d+") ? call.store.user(Integer.parseInt(id)) : null;
            names.append(names.length() > 0 ? "/" : "").append(user == null ? "" : user.optString("profile_small_name"));
        }
        return names.toString();
    }

    private static String creatorName(Call call, JSONObject match) {
        JSONObject creator = call.store.user(match.optInt("creator"));
        return creator == null ? "" : creator.optString("profile_small_name");
    }

    /** The name of a decline reason that init sends (declines or member_declines). */
    private static String reason(Call call, String list, String id) throws Exception {
        JSONArray reasons = ((JSONObject) call.server.data("init.json")).getJSONArray(list);
        for (int i = 0; i < reasons.length(); i++) {
            if (reasons.getJSONObject(i).getString("id").equals(id)) return reasons.getJSONObject(i).getString("name");
        }
        throw new Call.ApiError("Please choose a reason");
    }

    /** d-m-yyyy as the app sends it, shown as "5 Mar 2024". */
    static String displayDate(String date) {
        try {
            return new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new SimpleDateFormat("d-M-yyyy").parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
