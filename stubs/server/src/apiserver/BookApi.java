// Stand-in API server: ladders, leagues, tournaments, progress, opponents, status (J19, J20).
//
// Rows of "ladders", "leagues" and "tournaments": id, name, user_id (the owner), date (d MMM yyyy),
// players (objects with id, name, img, token, notification_token and confirm, in the order they
// were added: MatchApi reads them), and for a ladder score_type ("1" Replace, "2" Replace and move),
// invite (the positions a player may challenge) and is_exists. A league or tournament that is over
// gets winner_id when its last match is confirmed (MatchApi calls settle; ProfileApi counts titles
// by it). Everything else is computed from the matches that MatchApi keeps: a league game between
// players a and b is "<league id>-<min>-<max>", and so is a tournament game; a game is "0" to play,
// "2" recorded and awaiting its confirmation, "1" confirmed. Only confirmed matches move a ladder, count in a league table or advance a tournament.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class BookApi {

    /** By type id as MatchApi keeps them: "2" ladder, "3" tournament, "4" league; the app lists them league first. */
    private static final String[] TYPES = {"4", "3", "2"};
    private static final String[] NAMES = {"", "", "LADDER", "TOURNAMENT", "LEAGUE"};
    private static final String[] TABLES = {"", "", "ladders", "tournaments", "leagues"};
    private static final String[] ID_KEYS = {"", "", "ladder_id", "tournament_id", "league_id"};
    private static final String[] SCORE_TYPES = {"", "Replace", "Replace and move"};

    static void register(ApiServer server) {
        server.on("player_data", call -> types(call, false));
        server.on("lets_play", call -> types(call, true));
        server.on("ladder_post_url", call -> create(call, 2));
        server.on("tournament_post_url", call -> create(call, 3));
        server.on("league_post_url", call -> create(call, 4));
        server.on("my_ladders_post_url", BookApi::myLadders);
        server.on("my_tournaments_post_url", call -> myCompetitions(call, 3));
        server.on("my_leagues_post_url", call -> myCompetitions(call, 4));
        server.on("view_ladder", BookApi::viewLadder);
        server.on("add_to_ladder", BookApi::addToLadder);
        server.on("delete_ladder", BookApi::removeFromLadder);
        server.on("league_details", BookApi::leagueDetails);
        server.on("league_match_detail", call -> matchDetail(call, 4));
        server.on("tournament_matches", BookApi::tournamentMatches);
        server.on("tournament_table_match_post_url", call -> matchDetail(call, 3));
        server.on("progress_stats", BookApi::progress);
        server.on("find_opponents", BookApi::opponents);
        server.on("my_status", BookApi::status);
    }

    // ---- the three kinds, and creating one ----

    /** My TennisBook (player_data): enabled where the player takes part; let's play: what he may create. */
    private static Object types(Call call, boolean create) throws Exception {
        JSONObject me = call.user();
        String member = member(call, me.getInt("id")) ? "1" : "0";
        JSONArray types = new JSONArray();
        for (String type : TYPES) {
            int t = Integer.parseInt(type);
            boolean enable = create ? t != 2 || "2".equals(me.optString("user_type")) : !mine(call, t, id(me)).isEmpty();
            JSONObject entry = new JSONObject().put("id", type).put("name", NAMES[t]).put("enable", enable ? "1" : "0")
                    .put("tips", create ? "Create a " + NAMES[t].toLowerCase(Locale.ROOT) + " and invite its players."
                            : "Your " + NAMES[t].toLowerCase(Locale.ROOT) + "s.");
            types.put(create ? entry.put("subscription", member) : entry);
        }
        return types;
    }

    /** A new ladder, tournament or league from a JSON body (name, owner, players and the ladder's rules); its players are invited. */
    private static Object create(Call call, int type) throws Exception {
        JSONObject me = call.user();
        if (!member(call, me.getInt("id"))) throw new Call.ApiError("Please subscribe to add a new " + NAMES[type].toLowerCase(Locale.ROOT) + ".");
        if (type == 2 && !"2".equals(me.optString("user_type"))) throw new Call.ApiError("Only club owners can create a ladder.");
        String name = call.p("name").trim();
        if (name.length() < 2) throw new Call.ApiError("Please add a name.");
        List<String> ids = playerIds(call);
        int invite = call.intParam("invite", 0);
        if (type == 4 && ids.size() < 3) throw new Call.ApiError("Add at least 3 players.");
        if (type == 3 && !Integer.toBinaryString(ids.size()).matches("10{2,6}")) throw new Call.ApiError("A tournament has 4, 8, 16, 32 or 64 players.");
        if (type == 2 && (invite < 1 || ids.size() < invite + 1)) throw new Call.ApiError("Add at least " + (Math.max(invite, 1) + 1) + " players.");
        synchronized (call.store) {
            for (JSONObject row : call.store.table(TABLES[type])) {
                if (row.optString("user_id").equals(id(me)) && row.optString("name").equalsIgnoreCase(name)) {
                    return new JSONObject().put("status", "Dublicate").put("message", "You already have a " + NAMES[type].toLowerCase(Locale.ROOT) + " named " + name + ".");
                }
            }
            JSONObject row = new JSONObject().put("id", call.store.nextId(TABLES[type])).put("name", name).put("user_id", id(me))
                    .put("date", new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new Date())).put("players", new JSONArray());
            if (type == 2) row.put("score_type", "1".equals(call.p("score_type")) ? "1" : "2").put("invite", String.valueOf(invite))
                    .put("is_exists", "0".equals(call.p("is_exists")) ? "0" : "1");
            call.store.table(TABLES[type]).add(row);
            invite(call, me, row, type, ids);
        }
        return Call.success(title(NAMES[type]) + " created. Your players are invited to join it.");
    }

    /** Adds the players to the row and sends each of the others an invitation that InvitationConfirm answers. */
    private static void invite(Call call, JSONObject me, JSONObject row, int type, List<String> ids) throws JSONException {
        JSONArray players = row.getJSONArray("players");
        List<JSONObject> added = new ArrayList<>();
        for (String id : ids) {
            JSONObject user = call.store.user(Integer.parseInt(id));
            JSONObject player = new JSONObject().put("id", id).put("name", user.optString("profile_small_name"))
                    .put("img", MatchApi.image(call, user)).put("token", UUID.randomUUID().toString().replace("-", ""))
                    .put("notification_token", "").put("confirm", id.equals(id(me)) ? 1 : 0);
            players.put(player);
            added.add(player);
        }
        for (JSONObject player : added) {
            if (player.getInt("confirm") == 1) continue;
            // The push carries them in details; alert_click answers them at the top.
            JSONObject data = new JSONObject().put("type", "invitation").put("info", row.getString("name")).put("users", players)
                    .put("match_type", String.valueOf(type));
            data.put("details", new JSONObject(data, new String[]{"info", "users", "match_type"}));
            JSONObject alert = InboxApi.alert(call.store, player.getInt("id"), "invitation", title(NAMES[type]) + " invitation", row.getString("name"),
                    me.optString("profile_small_name") + " invited you to " + row.getString("name") + ".", data);
            player.put("notification_token", alert.getString("token"));
        }
    }

    /** The player ids of a JSON body's "players", each an account, none twice. */
    private static List<String> playerIds(Call call) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray list = new JSONArray(call.p("players").isEmpty() ? "[]" : call.p("players"));
        for (int i = 0; i < list.length(); i++) {
            String id = list.getString(i).trim();
            if (!id.matches("\\d+") || call.store.user(Integer.parseInt(id)) == null) throw new Call.ApiError("Unknown player " + id);
            if (ids.contains(id)) throw new Call.ApiError("You cannot select the same player twice");
            ids.add(id);
        }
        return ids;
    }

    // ---- my ladders, tournaments and leagues ----

    private static Object myLadders(Call call) throws Exception {
        JSONObject me = call.user();
        JSONArray ladders = new JSONArray();
        for (JSONObject row : mine(call, 2, id(me))) {
            JSONObject owner = call.store.user(row.optInt("user_id"));
            ladders.put(new JSONObject().put("id", id(row)).put("name", row.optString("name")).put("date", row.optString("date"))
                    .put("is_owner", row.optString("user_id").equals(id(me)) ? "1" : "0")
                    .put("players", String.valueOf(row.getJSONArray("players").length())).put("invite_number", row.optString("invite", "1"))
                    .put("score_type", SCORE_TYPES["1".equals(row.optString("score_type")) ? 1 : 2]).put("owner_id", row.optString("user_id"))
                    .put("owner_name", owner == null ? "" : owner.optString("profile_name")));
        }
        return new JSONObject().put("ladders", ladders);
    }

    private static Object myCompetitions(Call call, int type) throws Exception {
        JSONObject me = call.user();
        JSONArray list = new JSONArray();
        for (JSONObject row : mine(call, type, id(me))) {
            JSONObject owner = call.store.user(row.optInt("user_id"));
            String winner = type == 4 ? league(call, row).optString("winner") : tournament(call, row).optString("winner");
            list.put(new JSONObject().put("id", id(row)).put("name", row.optString("name")).put("date", row.optString("date"))
                    .put("rounds", String.valueOf(type == 4 ? schedule(row).size() : Integer.numberOfTrailingZeros(ids(row).size())))
                    .put("status", winner.isEmpty() ? "1" : "2").put("status_label", winner.isEmpty() ? "In progress" : "Completed")
                    .put("status_color", winner.isEmpty() ? "#1E88E5" : "#43A047")
                    .put("show_message", winner.isEmpty() ? "0" : "1").put("message", winner.isEmpty() ? "" : "Winner: " + name(call, winner))
                    .put("owner_id", row.optString("user_id")).put("owner_name", owner == null ? "" : owner.optString("profile_name")));
        }
        return new JSONObject().put(type == 4 ? "leagues" : "tournaments", list);
    }

    // ---- ladders ----

    /** The ladder's players by position, after its confirmed ladder matches. */
    private static Object viewLadder(Call call) throws Exception {
        call.user();
        JSONObject row = row(call, 2, call.p("ladder_id"));
        JSONArray score = new JSONArray();
        List<String> order = ladder(call, row);
        for (int i = 0; i < order.size(); i++) {
            JSONObject player = player(row, order.get(i)), user = call.store.user(Integer.parseInt(order.get(i)));
            score.put(new JSONObject().put("position", String.valueOf(i + 1)).put("user_id", order.get(i))
                    .put("name", user.optString("profile_small_name")).put("full_name", user.optString("profile_name"))
                    .put("img", player.optString("img")).put("confirm", String.valueOf(player.optInt("confirm"))));
        }
        return new JSONObject().put("score", score);
    }

    /**
     * The players in the order they were added, moved by each confirmed ladder match in the order it was
     * recorded: when the lower placed player wins, "Replace" swaps the two, "Replace and move" puts the
     * winner in the loser's place and moves the loser and all between down one.
     */
    static List<String> ladder(Call call, JSONObject row) throws JSONException {
        List<String> order = ids(row);
        for (JSONObject match : rows(call, "matches")) {
            if (!"2".equals(match.optString("match_type")) || !id(row).equals(match.optString("ladder_id"))
                    || match.optInt("confirmed") != 1 || match.getJSONArray("users").length() != 2) continue;
            String winner = match.getJSONArray("winners").getString(0);
            JSONArray users = match.getJSONArray("users");
            String loser = users.getString(0).equals(winner) ? users.getString(1) : users.getString(0);
            int w = order.indexOf(winner), l = order.indexOf(loser);
            if (w < 0 || l < 0 || w < l) continue;
            if ("1".equals(row.optString("score_type"))) {
                Collections.swap(order, w, l);
            } else {
                order.add(l, order.remove(w));
            }
        }
        return order;
    }

    /** The owner adds players (JSON body: ladder_id, players) at the bottom of his ladder. */
    private static Object addToLadder(Call call) throws Exception {
        JSONObject me = call.user();
        List<String> ids = playerIds(call);
        synchronized (call.store) {
            JSONObject row = ownLadder(call, me, call.p("ladder_id"));
            ids.removeAll(ids(row));
            if (ids.isEmpty()) throw new Call.ApiError("These players are already in this ladder.");
            invite(call, me, row, 2, ids);
        }
        return Call.success(ids.size() == 1 ? "Player added" : ids.size() + " players added");
    }

    /** The owner (owner_id, with his user_token) removes the player user_id from his ladder. */
    private static Object removeFromLadder(Call call) throws Exception {
        Integer owner = call.store.tokens.get(call.p("user_token"));
        if (owner == null || !String.valueOf(owner).equals(call.p("owner_id"))) throw new Call.ApiError("Your session has expired, please sign in again");
        synchronized (call.store) {
            JSONObject row = ownLadder(call, call.store.user(owner), call.p("ladder_id"));
            int at = ids(row).indexOf(call.p("user_id"));
            if (at >= 0) {
                row.getJSONArray("players").remove(at);
                return Call.success(name(call, call.p("user_id")) + " was removed from the ladder");
            }
        }
        throw new Call.ApiError("This player is not in this ladder.");
    }

    private static JSONObject ownLadder(Call call, JSONObject me, String ladderId) throws Exception {
        JSONObject row = row(call, 2, ladderId);
        if (!row.optString("user_id").equals(id(me))) throw new Call.ApiError("Only the ladder's owner can change its players.");
        return row;
    }

    // ---- leagues ----

    /** The league's program (games, round by round) and its table (score). */
    private static Object leagueDetails(Call call) throws Exception {
        call.user();
        JSONObject league = league(call, row(call, 4, call.p("league_id")));
        return new JSONObject().put("games", league.getJSONArray("games")).put("score", league.getJSONArray("score"));
    }

    /** Round robin (the circle method): each round pairs the players, one sitting out ("" ) when they are odd. */
    private static List<List<String[]>> schedule(JSONObject row) throws JSONException {
        List<String> ids = ids(row);
        if (ids.size() % 2 == 1) ids.add("");
        List<List<String[]>> rounds = new ArrayList<>();
        for (int r = 0; r < ids.size() - 1; r++) {
            List<String[]> round = new ArrayList<>();
            for (int i = 0; i < ids.size() / 2; i++) round.add(new String[]{ids.get(i), ids.get(ids.size() - 1 - i)});
            rounds.add(round);
            ids.add(1, ids.remove(ids.size() - 1));
        }
        return rounds;
    }

    /**
     * games, score (the table: most matches won first, then the better games difference, then more
     * games won) and winner, once every game is confirmed.
     */
    static JSONObject league(Call call, JSONObject row) throws JSONException {
        List<String> ids = ids(row);
        int[][] totals = new int[ids.size()][5];
        JSONArray games = new JSONArray();
        boolean over = true;
        List<List<String[]>> rounds = schedule(row);
        for (int r = 0; r < rounds.size(); r++) {
            for (String[] pair : rounds.get(r)) {
                JSONObject game;
                if (pair[0].isEmpty() || pair[1].isEmpty()) {
                    String player = pair[0].isEmpty() ? pair[1] : pair[0];
                    game = new JSONObject().put("match_id", "").put("user1_id", player).put("user1", name(call, player)).put("user2_id", "")
                            .put("user2", "").put("score1", "0").put("score2", "0").put("confirmed", "2").put("match_type", "dayoff")
                            .put("walkover", "0").put("walkover_player_id", "");
                } else {
                    String gameId = gameId(row, pair[0], pair[1]);
                    JSONObject match = match(call, 4, id(row), gameId);
                    game = game(call, pair[0], pair[1], match).put("match_id", gameId).put("match_type", "league");
                    over &= game.getString("confirmed").equals("1");
                    if (game.getString("confirmed").equals("1")) count(match, pair, ids, totals);
                }
                games.put(game.put("round", "Round " + (r + 1)));
            }
        }
        List<Integer> table = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) table.add(i);
        table.sort((a, b) -> totals[a][1] != totals[b][1] ? totals[b][1] - totals[a][1]
                : totals[a][3] - totals[a][4] != totals[b][3] - totals[b][4] ? (totals[b][3] - totals[b][4]) - (totals[a][3] - totals[a][4])
                : totals[b][3] - totals[a][3]);
        JSONArray score = new JSONArray();
        for (int i : table) {
            score.put(new JSONObject().put("user_id", ids.get(i)).put("name", name(call, ids.get(i))).put("completed_games", String.valueOf(totals[i][0]))
                    .put("w", String.valueOf(totals[i][1])).put("l", String.valueOf(totals[i][2]))
                    .put("games_won", String.valueOf(totals[i][3])).put("games_lost", String.valueOf(totals[i][4])));
        }
        String winner = over && !ids.isEmpty() ? ids.get(table.get(0)) : "";
        return new JSONObject().put("games", games).put("score", score).put("winner", winner);
    }

    /** Adds a confirmed league match to both players' games, wins, losses and games won and lost. */
    private static void count(JSONObject match, String[] pair, List<String> ids, int[][] totals) throws JSONException {
        String winner = won(match, pair[0], pair[1]);
        for (String player : pair) {
            int[] t = totals[ids.indexOf(player)];
            boolean first = match.getJSONArray("users").getString(0).equals(player);
            t[0]++;
            t[winner.equals(player) ? 1 : 2]++;
            JSONArray sets = match.getJSONArray("score");
            for (int i = 0; i < sets.length(); i++) {
                t[3] += sets.getJSONObject(i).getInt(first ? "score1" : "score2");
                t[4] += sets.getJSONObject(i).getInt(first ? "score2" : "score1");
            }
        }
    }

    // ---- tournaments ----

    private static Object tournamentMatches(Call call) throws Exception {
        call.user();
        return new JSONObject().put("matches", tournament(call, row(call, 3, call.p("tournament_id"))).getJSONArray("matches"));
    }

    /**
     * The knock-out (matches: its rounds) and its winner: round 1 pairs the players in the order they were
     * added, first with second and so on; a game's confirmed winner goes on to its game_to_upd, the game
     * "<round>-<number>" of the next round, where two games in a couple meet.
     */
    static JSONObject tournament(Call call, JSONObject row) throws JSONException {
        List<String> entrants = ids(row);
        JSONArray rounds = new JSONArray();
        String winner = "";
        for (int r = 1, count = entrants.size() / 2; count >= 1; r++, count /= 2) {
            List<String> next = new ArrayList<>();
            JSONArray couples = new JSONArray();
            for (int g = 0; g < count; g++) {
                String a = entrants.get(2 * g), b = entrants.get(2 * g + 1);
                boolean set = !a.isEmpty() && !b.isEmpty();
                JSONObject match = set ? match(call, 3, id(row), gameId(row, a, b)) : null;
                JSONObject game = game(call, a, b, match).put("id", set ? gameId(row, a, b) : "").put("game", r + "-" + (g + 1))
                        .put("game_to_upd", count > 1 ? (r + 1) + "-" + (g / 2 + 1) : "");
                if (!set) game.put("confirmed", "");
                next.add(game.getString("confirmed").equals("1") ? won(match, a, b) : "");
                if (g % 2 == 0) couples.put(new JSONArray());
                couples.getJSONArray(couples.length() - 1).put(game);
            }
            rounds.put(new JSONObject().put("round", String.valueOf(r)).put("games", new JSONObject().put("couples", couples))
                    .put("caption", count == 1 ? "Final" : count == 2 ? "Semi-finals" : count == 4 ? "Quarter-finals" : "Round of " + 2 * count));
            if (count == 1) winner = next.get(0);
            entrants = next;
        }
        return new JSONObject().put("matches", rounds).put("winner", winner);
    }

    /** MatchApi calls this when a match is confirmed: a league or tournament it ends gets its winner_id. */
    static void settle(Call call, JSONObject match) throws JSONException {
        int type = match.optInt("match_type");
        for (JSONObject row : type == 3 || type == 4 ? rows(call, TABLES[type]) : new ArrayList<JSONObject>()) {
            if (id(row).equals(match.optString(ID_KEYS[type]))) {
                row.put("winner_id", (type == 3 ? tournament(call, row) : league(call, row)).getString("winner"));
            }
        }
    }

    /** MatchApi offers a tournament's player this opponent only: the one he meets in his next game, "" when there is none. */
    static String tournamentOpponent(Call call, JSONObject row, String me) throws JSONException {
        JSONArray rounds = tournament(call, row).getJSONArray("matches");
        for (int r = 0; r < rounds.length(); r++) {
            JSONArray couples = rounds.getJSONObject(r).getJSONObject("games").getJSONArray("couples");
            for (int c = 0; c < couples.length(); c++) {
                for (int g = 0; g < couples.getJSONArray(c).length(); g++) {
                    JSONObject game = couples.getJSONArray(c).getJSONObject(g);
                    if (!game.getString("confirmed").equals("0")) continue;
                    if (game.getString("user1_id").equals(me)) return game.getString("user2_id");
                    if (game.getString("user2_id").equals(me)) return game.getString("user1_id");
                }
            }
        }
        return "";
    }

    // ---- games and their matches ----

    /** What the match screen shows of a league or tournament game's match (match_id: its game id). */
    private static Object matchDetail(Call call, int type) throws Exception {
        JSONObject me = call.user();
        String competition = call.p(type == 4 ? "league_id" : "tournament_id");
        row(call, type, competition);
        JSONObject match = match(call, type, competition, call.p("match_id"));
        if (match == null) throw new Call.ApiError("This match has not been played yet.");
        return new JSONObject().put("result", MatchApi.matchData(call, match))
                .put("can_edit", id(me).equals(match.getString("creator")) && match.getInt("confirmed") == 0 ? "1" : "0")
                .put("is_walkover", match.getString("is_walkover")).put("walkover_winner", match.getString("walkover_winner"));
    }

    private static String gameId(JSONObject row, String a, String b) {
        return id(row) + "-" + Math.min(Integer.parseInt(a), Integer.parseInt(b)) + "-" + Math.max(Integer.parseInt(a), Integer.parseInt(b));
    }

    /** The latest match recorded for the game. */
    private static JSONObject match(Call call, int type, String competition, String gameId) {
        JSONObject found = null;
        for (JSONObject match : rows(call, "matches")) {
            if (String.valueOf(type).equals(match.optString("match_type")) && competition.equals(match.optString(ID_KEYS[type]))
                    && gameId.equals(match.optString(type == 4 ? "league_game_id" : "tournament_game_id"))) found = match;
        }
        return found;
    }

    /** A game between a and b as the lists read it: score1 is a's sets. */
    private static JSONObject game(Call call, String a, String b, JSONObject match) throws JSONException {
        boolean first = match == null || match.getJSONArray("users").getString(0).equals(a);
        return new JSONObject().put("user1_id", a).put("user1", name(call, a)).put("user2_id", b).put("user2", name(call, b))
                .put("score1", match == null ? "0" : String.valueOf(match.getInt(first ? "sets1" : "sets2")))
                .put("score2", match == null ? "0" : String.valueOf(match.getInt(first ? "sets2" : "sets1")))
                .put("confirmed", match == null ? "0" : match.getInt("confirmed") == 1 ? "1" : "2")
                .put("walkover", match == null ? "0" : match.getString("is_walkover"))
                .put("walkover_player_id", match == null ? "" : match.getString("walkover_winner"));
    }

    private static String won(JSONObject match, String a, String b) throws JSONException {
        return match.getJSONArray("winners").getString(0).equals(a) ? a : b;
    }

    // ---- progress, opponents, status ----

    /** Matches, sets and games won and lost in the player's counted matches that fit the filters. */
    private static Object progress(Call call) throws Exception {
        String me = id(call.user());
        Date from = date(call.p("from")), to = date(call.p("to"));
        int[] t = new int[6];
        for (JSONObject match : rows(call, "matches")) {
            List<String> users = ProfileApi.players(match);
            int at = users.indexOf(me);
            Date played = date(match.optString("date"));
            if (at < 0 || !ProfileApi.counts(match) || (!call.p("players").isEmpty() && !call.p("players").equals(String.valueOf(users.size())))
                    || (from != null && played != null && played.before(from)) || (to != null && played != null && played.after(to))
                    || (call.p("day").equals("1") && !match.optString("time_of_day").equals("Day"))
                    || (call.p("day").equals("2") && !match.optString("time_of_day").equals("Night"))
                    || (!call.p("surface").isEmpty() && !call.p("surface").equals(match.optString("court_id")))
                    || (!call.p("opponent").isEmpty() && (users.size() != 2 || !users.get(1 - at).equals(call.p("opponent"))))) continue;
            boolean sideOne = at < users.size() / 2;
            t[match.optString("winner").equals(sideOne ? "1" : "2") ? 0 : 1]++;
            JSONArray sets = ProfileApi.sets(match);
            for (int i = 0; i < sets.length(); i++) {
                int mine = sets.getJSONObject(i).getInt(sideOne ? "score1" : "score2"), theirs = sets.getJSONObject(i).getInt(sideOne ? "score2" : "score1");
                t[mine > theirs ? 2 : 3]++;
                t[4] += mine;
                t[5] += theirs;
            }
        }
        return new JSONObject().put("total", new JSONObject().put("match_won", t[0]).put("match_lost", t[1])
                .put("set_won", t[2]).put("set_lost", t[3]).put("game_won", t[4]).put("game_lost", t[5]));
    }

    /** The players met across the net, latest first. */
    private static Object opponents(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (String other : ProfileApi.opponents(call, id(call.user()))) {
            JSONObject user = call.store.user(Integer.parseInt(other));
            if (user == null) continue;
            list.put(new JSONObject().put("id", other).put("name", user.optString("profile_small_name")).put("img", MatchApi.image(call, user))
                    .put("status", String.valueOf(ProfileApi.visible(user))).put("nation_id", user.optString("nationality_id")));
        }
        return list;
    }

    /** The steps of the account, each "1" done or "0" still to do. */
    private static Object status(Call call) throws Exception {
        JSONObject me = call.user();
        int id = me.getInt("id");
        boolean picture = false, match = false, club = false;
        for (JSONObject image : rows(call, "images")) picture |= image.optInt("user_id") == id && "1".equals(image.optString("ismain"));
        for (JSONObject row : rows(call, "matches")) match |= ProfileApi.players(row).contains(String.valueOf(id)) && ProfileApi.counts(row);
        for (JSONObject row : rows(call, "club_members")) club |= row.optInt("user_id") == id && "1".equals(row.optString("status"));
        for (JSONObject row : rows(call, "clubs")) club |= row.optInt("user_id") == id;
        Object[][] steps = {
                {"signup", "Sign up", "Your account is ready.", true},
                {"image", "Profile picture", "Add a picture of yourself to your profile.", picture},
                {"match", "First match", "Record a match and have your opponent confirm it.", match},
                {"club", "Club", "Join a club, or add your own.", club},
                {"subscription", "Membership", "Become a member to create tournaments, leagues and ladders.", member(call, id)}};
        JSONArray list = new JSONArray();
        for (Object[] step : steps) {
            list.put(new JSONObject().put("type", step[0]).put("title", step[1]).put("descr", step[2]).put("status", (Boolean) step[3] ? "1" : "0"));
        }
        return list;
    }

    // ---- helpers ----

    /** A running paid (subscriptions) or promo (coupon_redemptions) period, as SettingsApi keeps them. */
    private static boolean member(Call call, int userId) {
        for (String table : new String[]{"subscriptions", "coupon_redemptions"}) {
            for (JSONObject row : rows(call, table)) {
                if (row.optInt("user_id") == userId && !LocalDate.parse(row.optString("until")).isBefore(LocalDate.now())) return true;
            }
        }
        return false;
    }

    /** The rows of a kind that the player owns or plays in. */
    private static List<JSONObject> mine(Call call, int type, String me) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows(call, TABLES[type])) {
            if (row.optString("user_id").equals(me) || ids(row).contains(me)) list.add(row);
        }
        return list;
    }

    private static JSONObject row(Call call, int type, String id) throws Call.ApiError {
        for (JSONObject row : rows(call, TABLES[type])) {
            if (id(row).equals(id)) return row;
        }
        throw new Call.ApiError("There is no such " + NAMES[type].toLowerCase(Locale.ROOT) + ".");
    }

    private static List<String> ids(JSONObject row) throws JSONException {
        List<String> ids = new ArrayList<>();
        JSONArray players = row.getJSONArray("players");
        for (int i = 0; i < players.length(); i++) {
            Object item = players.get(i);
            ids.add(item instanceof JSONObject ? ((JSONObject) item).optString("id") : String.valueOf(item));
        }
        return ids;
    }

    private static JSONObject player(JSONObject row, String id) throws JSONException {
        JSONArray players = row.getJSONArray("players");
        for (int i = 0; i < players.length(); i++) {
            if (players.optJSONObject(i) != null && players.getJSONObject(i).optString("id").equals(id)) return players.getJSONObject(i);
        }
        return new JSONObject();
    }

    private static List<JSONObject> rows(Call call, String table) {
        synchronized (call.store) {
            return new ArrayList<>(call.store.table(table));
        }
    }

    private static String id(JSONObject row) {
        return String.valueOf(row.opt("id"));
    }

    private static String name(Call call, String id) {
        JSONObject user = id.matches("\\d+") ? call.store.user(Integer.parseInt(id)) : null;
        return user == null ? "" : user.optString("profile_small_name");
    }

    /** "League" of "LEAGUE". */
    private static String title(String name) {
        return name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT);
    }

    /** d-m-yyyy as the app sends it; null when empty or unreadable. */
    private static Date date(String text) {
        try {
            return text.isEmpty() ? null : new SimpleDateFormat("d-M-yyyy").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
