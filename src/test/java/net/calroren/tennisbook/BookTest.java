/*
 * Tests ladders, leagues, tournaments, progress charts and the status page against a local
 * ApiServer that setUp starts for each test. The job tests set up other players and their matches
 * by posting to the server's API through register, create, ladder, record, friendly and confirm.
 * They then drive LandingActivity through its side menu and fragments and check what the screens
 * show; the rule tests check only the server's JSON replies. serverTable exposes the server's
 * stored rows, which member writes to and alert reads, so both use the server field. The tests
 * rely on user ids following registration order, starting at 1.
 */
package net.calroren.tennisbook;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.progress.FindMyOpponentsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;

import static net.calroren.tennisbook.JobTestSupport.addSets;
import static net.calroren.tennisbook.JobTestSupport.pick;
import static net.calroren.tennisbook.JobTestSupport.lastMessage;
import static net.calroren.tennisbook.JobTestSupport.shown;
import static net.calroren.tennisbook.JobTestSupport.post;
import static net.calroren.tennisbook.JobTestSupport.registerAndLogIn;
import static net.calroren.tennisbook.JobTestSupport.serverTable;
import static net.calroren.tennisbook.JobTestSupport.startServer;
import static net.calroren.tennisbook.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19, J20: ladders, leagues and tournaments; progress, opponents and status. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

    /**
     * Set by setUp for each test; member, alert and every serverTable read go through it.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void stopServer() {
        // Stays null when startServer throws in setUp, and then there is nothing to stop.
        if (server != null) server.stop();
    }

    @Test
    public void aMemberCreatesALeagueFromTheSideMenuAndItsPlayersAreInvited() throws Exception {
        // Bob, Cid and Dan, registered first through the API, take ids 1 to 3, and Ana, registered
        // and logged in through the app, takes id 4.
        register("bob@example.com", "Bob", "Builder");
        register("cid@example.com", "Cid", "Cole");
        register("dan@example.com", "Dan", "Dale");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Creating a league needs a membership, as creatingNeedsAMembershipAndALadderAClubOwner
        // checks.
        member(4);

        menu(landing, "NEW LEAGUE");
        Fragment letsPlay = shown(landing, "LetsPlayFragment");
        // The page's title changes after it opens, so the test waits for the league title before
        // tapping its phase row.
        waitFor("league page", () -> "NEW LEAGUE".equals(text(letsPlay.getView(), R.id.txt_match_type_phase)));
        letsPlay.getView().findViewById(R.id.match_type_phase_layout).performClick();
        View name = shown(landing, "AddLLTNameFragment").getView();
        ((EditText) name.findViewById(R.id.edit_llt_name)).setText("Spring League");
        name.findViewById(R.id.btn_confirm_name).performClick();

        View players = shown(landing, "AddLLTPlayersFragment").getView();
        RecyclerView list = players.findViewById(R.id.recycler_players_search);
        // The search lists the three other registered players, and all three are selected.
        waitFor("players", () -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) list.getChildAt(i).findViewById(R.id.container_search_players).performClick();
        // The submit button counts the selected players.
        assertEquals("SUBMIT (3)", text(players, R.id.txt_llt_add_btn));
        players.findViewById(R.id.txt_llt_add_btn).performClick();

        // After the league is created the app returns to the home fragment.
        waitFor("back home", () -> shownNow(landing, "HomeFragment"));
        JSONObject league = serverTable(server, "leagues").get(0);
        assertEquals("Spring League", league.getString("name"));
        assertEquals(3, league.getJSONArray("players").length());
        // Each player gets an invitation whose push names his own token.
        for (int id = 1; id <= 3; id++) {
            // alert returns the player's latest invitation; its users array follows ids 1 to 3, so
            // index id - 1 is the invited player himself.
            JSONObject details = alert(id, "invitation").getJSONObject("data").getJSONObject("details");
            assertEquals("4", details.getString("match_type"));
            assertEquals("Spring League", details.getString("info"));
            JSONObject invited = details.getJSONArray("users").getJSONObject(id - 1);
            assertEquals(String.valueOf(id), invited.getString("id"));
            // Each player's entry carries the same token as his own invitation alert.
            assertEquals(alert(id, "invitation").getString("token"), invited.getString("notification_token"));
        }
    }

    @Test
    public void aLeagueShowsItsTableResultsAndProgramAndAPlayerPlaysHisGameFromIt() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        register("cid@example.com", "Cid", "Cole");
        register("dan@example.com", "Dan", "Dale");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Bob, id 1, owns the league here, so he is the one who holds the membership.
        member(1);
        String bob = token("bob@example.com");
        // The players are Bob, Ana, Cid and Dan by id.
        create("league_post_url", 1, bob, "Club League", "1", "4", "2", "3");
        // Bob beats Ana in their game, and she confirms it; Cid's match against Dan waits for Dan.
        record("league_post", 1, bob, "1", "1-1-4", "1-4", "[{set:1,score1:6,score2:3},{set:2,score1:6,score2:2}]");
        // Bob's recorded win over Ana was 6-3, 6-2, so Ana won 3 + 2 = 5 games; confirm answers
        // the latest confirm alert for her, the one that record raised.
        confirm(4, token("ana@example.com"));
        // Cid's win is left unconfirmed, so it counts in none of the views below.
        record("league_post", 2, token("cid@example.com"), "1", "1-2-3", "2-3", "[{set:1,score1:6,score2:4},{set:2,score1:6,score2:4}]");

        menu(landing, landing.getString(R.string.my_tennis_book_title));
        View book = shown(landing, "MyTennisBookFragment").getView();
        // The My TennisBook page opens on its leagues type, shown by its title.
        waitFor("my leagues", () -> "MY LEAGUES".equals(text(book, R.id.txt_match_type_phase)));
        book.findViewById(R.id.txt_match_type_phase).performClick();
        RecyclerView leagues = shown(landing, "MyLeaguesFragment").getView().findViewById(R.id.recycler_my_leagues);
        waitFor("leagues", () -> leagues.getChildCount() == 1);
        assertEquals("In progress", text(leagues.getChildAt(0), R.id.txt_my_League_state));
        leagues.getChildAt(0).findViewById(R.id.container_my_leagues).performClick();

        View view = shown(landing, "LeagueViewFragment").getView();
        // Four players who each meet once play three rounds.
        assertEquals("3", text(view, R.id.txt_llt_view_rounds_title));
        RecyclerView table = view.findViewById(R.id.recycler_league_scores);
        // One row per player: Bob leads with the confirmed win, Ana is last with one loss and her
        // 5 games won, and Cid's unconfirmed win changes no row.
        waitFor("table", () -> table.getChildCount() == 4);
        assertEquals("B. Builder", text(table.getChildAt(0), R.id.txt_league_player));
        assertEquals("1", text(table.getChildAt(0), R.id.txt_league_matches_won));
        assertEquals("A. Ivanovic", text(table.getChildAt(3), R.id.txt_league_player));
        assertEquals("1", text(table.getChildAt(3), R.id.txt_league_matches_lost));
        assertEquals("5", text(table.getChildAt(3), R.id.txt_leagues_games_won));

        // The results list the confirmed match only, and open it.
        view.findViewById(R.id.tab_league_results).performClick();
        // rows keeps only game rows and skips the section headers.
        List<View> results = rows(view.findViewById(R.id.recycler_league_results), R.id.container_games_layout);
        assertEquals(1, results.size());
        // Bob's score on the results row is 2, the sets he won.
        assertEquals("2", text(results.get(0), R.id.txt_history_score_1));
        results.get(0).findViewById(R.id.container_games_layout).performClick();
        // The confirmed match opens MatchConfirm with Bob as the first name.
        assertEquals("B. Builder", text(shown(landing, "MatchConfirm").getView(), R.id.score_list_name1));

        // The program: three rounds of two games; Ana may play her two open games, Cid's match awaits Dan.
        view.findViewById(R.id.tab_league_schedule).performClick();
        // Three rounds of two games give six program rows.
        List<View> program = rows(view.findViewById(R.id.recycler_league_program), R.id.container_games_layout);
        assertEquals(6, program.size());
        List<View> open = new java.util.ArrayList<>();
        for (View game : program) {
            // The play image shows only on games the user can still record: Ana's games with Cid
            // and Dan, not her finished one with Bob or Cid's pending one with Dan.
            if (game.findViewById(R.id.imgProgramMatch).getVisibility() == View.VISIBLE) open.add(game);
        }
        assertEquals(2, open.size());
        assertEquals("C. Cole", text(open.get(0), R.id.txt_league_player_2));

        // She plays her first round game from the program: the new match knows the league game and her opponent.
        open.get(0).findViewById(R.id.imgProgramMatch).performClick();
        // Recording a match steps through the date, surface, day or night and score fragments in
        // this order.
        pickDate(shown(landing, "MatchDateFragment"));
        pick(shown(landing, "MatchSurfaceFragment"), R.id.view_pager_surface, 0, R.id.txt_surface_type_phase);
        pick(shown(landing, "MatchDayNightFragment"), R.id.view_pager_dayOrNight, 0, R.id.txt_dayNight_type_phase);
        Fragment score = shown(landing, "MatchScoreFragment");
        // The score step already names the opponent taken from the program row.
        waitFor("opponent", () -> "C. Cole".equals(text(score.getView(), R.id.txt_one_nickname_2)));
        addSets(landing, score, "6", "2", "6", "2");
        waitFor("sets", () -> score.getView().findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
        score.getView().findViewById(R.id.btn_confirm).performClick();
        shown(landing, "MatchResultFragment");
        // Index 2 is the third match on the server, after the two recorded above; it has type "4",
        // the match type the league invitation carried, and the program game's id.
        JSONObject match = serverTable(server, "matches").get(2);
        assertEquals("4", match.getString("match_type"));
        assertEquals("1-2-4", match.getString("league_game_id"));
    }

    @Test
    public void aPlayerRecordsHisTournamentGameFromTheTableAndTheWinnerGoesOnToTheFinal() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        register("cid@example.com", "Cid", "Cole");
        register("dan@example.com", "Dan", "Dale");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        member(1);
        String bob = token("bob@example.com"), cid = token("cid@example.com");
        // Ana, Bob, Cid and Dan by id enter Bob's tournament.
        create("tournament_post_url", 1, bob, "Spring Open", "4", "1", "2", "3");
        // Cid beats Dan in game 1-2-3, 6-1, 6-1, and Dan confirms it.
        record("tournament_post", 2, cid, "1", "1-2-3", "2-3", "[{set:1,score1:6,score2:1},{set:2,score1:6,score2:1}]");
        confirm(3, token("dan@example.com"));

        View view = openTournament(landing);
        RecyclerView table = view.findViewById(R.id.recycler_tournament_table);
        // Round one shows as one table row holding all four names, with Ana first and Cid third.
        waitFor("round 1", () -> table.getChildCount() == 1);
        assertEquals("A. Ivanovic", text(table.getChildAt(0), R.id.txt_tour_player_1));
        assertEquals("C. Cole", text(table.getChildAt(0), R.id.txt_tour_player_3));
        // Ana's game with Bob is still open, so the table offers to play it.
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutTournamentPlayMatch).getVisibility());

        // Ana plays her game from the table: the new match knows the tournament and her opponent.
        view.findViewById(R.id.layoutTournamentPlayMatch).performClick();
        pickDate(shown(landing, "MatchDateFragment"));
        pick(shown(landing, "MatchSurfaceFragment"), R.id.view_pager_surface, 0, R.id.txt_surface_type_phase);
        pick(shown(landing, "MatchDayNightFragment"), R.id.view_pager_dayOrNight, 0, R.id.txt_dayNight_type_phase);
        Fragment score = shown(landing, "MatchScoreFragment");
        waitFor("opponent", () -> "B. Builder".equals(text(score.getView(), R.id.txt_one_nickname_2)));
        addSets(landing, score, "6", "4", "7", "5");
        waitFor("sets", () -> score.getView().findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
        score.getView().findViewById(R.id.btn_confirm).performClick();
        shown(landing, "MatchResultFragment");
        // The second match on the server holds Ana's game and its tournament game id.
        JSONObject match = serverTable(server, "matches").get(1);
        assertEquals("1-1-4", match.getString("tournament_game_id"));
        // Bob confirms the match that names him, so Ana's win counts.
        confirm(1, bob);

        // The table shows her win, and the final of Ana against Cid.
        view = openTournament(landing);
        // The tournament is opened again so the table loads the confirmed result; Ana's score
        // reads 2, her sets won 6-4 and 7-5.
        RecyclerView round1 = view.findViewById(R.id.recycler_tournament_table);
        waitFor("score", () -> round1.getChildCount() == 1 && "2".equals(text(round1.getChildAt(0), R.id.txt_tour_player_1_score)));
        RecyclerView stages = view.findViewById(R.id.recycler_tournament_stages);
        // The second stage is the final, which pairs the two semi-final winners.
        assertEquals("Final", text(stages.getChildAt(1), R.id.txt_tournament_stages));
        stages.getChildAt(1).findViewById(R.id.container_tournament_stages).performClick();
        RecyclerView fin = view.findViewById(R.id.recycler_tournament_table);
        waitFor("final", () -> fin.getChildCount() == 1 && "C. Cole".equals(text(fin.getChildAt(0), R.id.txt_tour_player_2)));
        assertEquals("A. Ivanovic", text(fin.getChildAt(0), R.id.txt_tour_player_1));

        // The results list both confirmed semi-finals and open them.
        view.findViewById(R.id.txt_result_tab).performClick();
        // Both confirmed semi-finals are listed.
        List<View> results = rows(view.findViewById(R.id.recycler_tour_results), R.id.container_tour_results);
        assertEquals(2, results.size());
        results.get(0).findViewById(R.id.container_tour_results).performClick();
        // The first result opens MatchConfirm with Bob second.
        assertEquals("B. Builder", text(shown(landing, "MatchConfirm").getView(), R.id.score_list_name2));
    }

    @Test
    public void aClubOwnerCreatesALadderAndRemovesAndAddsItsPlayersAsItsMatchesMoveThem() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        register("cid@example.com", "Cid", "Cole");
        register("dan@example.com", "Dan", "Dale");
        // Ana is registered as type "2", a club owner, since only club owners may create a ladder;
        // she then logs in through the app with the shared password.
        register("ana@example.com", "Ana", "Ivanovic", "2");
        LandingActivity landing = JobTestSupport.logIn("ana@example.com", "secret12");
        member(4);

        menu(landing, "NEW LADDER");
        Fragment letsPlay = shown(landing, "LetsPlayFragment");
        waitFor("ladder page", () -> "NEW LADDER".equals(text(letsPlay.getView(), R.id.txt_match_type_phase)));
        letsPlay.getView().findViewById(R.id.match_type_phase_layout).performClick();
        View name = shown(landing, "AddLLTNameFragment").getView();
        ((EditText) name.findViewById(R.id.edit_llt_name)).setText("Club Ladder");
        ((EditText) name.findViewById(R.id.edit_llt_invite_number)).setText("1");
        ((Spinner) name.findViewById(R.id.spinnerllt_replace_move)).setSelection(0);
        ((Spinner) name.findViewById(R.id.spinnerllt_ladder_exists)).setSelection(0);
        // One challenge position and the first item of each ladder spinner were set above; this
        // pause lets the selections register before confirming.
        waitFor("a moment", () -> true);
        name.findViewById(R.id.btn_confirm_name).performClick();
        View players = shown(landing, "AddLLTPlayersFragment").getView();
        RecyclerView list = players.findViewById(R.id.recycler_players_search);
        waitFor("players", () -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) list.getChildAt(i).findViewById(R.id.container_search_players).performClick();
        players.findViewById(R.id.txt_llt_add_btn).performClick();
        waitFor("back home", () -> shownNow(landing, "HomeFragment"));
        JSONObject ladder = serverTable(server, "ladders").get(0);
        // The first item of the replace-or-move spinner is stored as score type "1", the Replace
        // rule.
        assertEquals("1", ladder.getString("score_type"));
        assertEquals("0", ladder.getString("is_exists"));

        // Dan accepts, and his win over Bob, first, swaps them ("Replace").
        post("invitation_confirmation", "user_id", "3", "user_token", token("dan@example.com"), "match_type", "2",
                "token", ladder.getJSONArray("players").getJSONObject(2).getString("token"));
        // Dan, the third player chosen, accepted above with the token on his ladder entry; his
        // 6-0, 6-0 win over Bob (users 3-1) goes to ladder 1 with no game id.
        record("ladder_post", 3, token("dan@example.com"), "1", "", "3-1", "[{set:1,score1:6,score2:0},{set:2,score1:6,score2:0}]");
        confirm(1, token("bob@example.com"));

        View view = openLadder(landing);
        RecyclerView ranking = view.findViewById(R.id.recycler_ladder_view);
        // Replace swaps Dan, third, with Bob, first, so Dan leads and Bob is last; only Dan
        // accepted his invitation, so only he shows as Confirmed.
        waitFor("ranking", () -> ranking.getChildCount() == 3);
        assertEquals("Dan Dale", text(ranking.getChildAt(0), R.id.lad_name));
        assertEquals("Confirmed", text(ranking.getChildAt(0), R.id.lad_status));
        assertEquals("Bob Builder", text(ranking.getChildAt(2), R.id.lad_name));
        assertEquals("Not yet confirmed", text(ranking.getChildAt(2), R.id.lad_status));
        // One game has been played on the ladder.
        assertEquals("1", text(view, R.id.txt_llt_view_games_title));

        // The owner removes Cid, second, then adds him again: at the bottom.
        ranking.getChildAt(1).findViewById(R.id.delete_player_img).performClick();
        // Removing Cid's row first asks for confirmation through an activity for result, answered
        // here with RESULT_OK.
        Intent sure = shadowOf(landing).getNextStartedActivityForResult().intent;
        shadowOf(landing).receiveResult(sure, Activity.RESULT_OK, new Intent());
        waitFor("removed", () -> ranking.getChildCount() == 2);
        // Bob moves up to second once Cid's row is gone.
        assertEquals("Bob Builder", text(ranking.getChildAt(1), R.id.lad_name));
        view.findViewById(R.id.header_icon).performClick();
        View add = shown(landing, "AddLLTPlayersFragment").getView();
        RecyclerView more = add.findViewById(R.id.recycler_players_search);
        waitFor("players", () -> more.getChildCount() == 3);
        // The second search row is Cid, as the check below confirms.
        more.getChildAt(1).findViewById(R.id.container_search_players).performClick();
        add.findViewById(R.id.txt_llt_add_btn).performClick();
        RecyclerView again = shown(landing, "LadderViewFragment").getView().findViewById(R.id.recycler_ladder_view);
        waitFor("added", () -> again.getChildCount() == 3);
        assertEquals("Cid Cole", text(again.getChildAt(2), R.id.lad_name));
        // A player added again goes to the bottom, position 3.
        assertEquals("3", text(again.getChildAt(2), R.id.lad_pos_txt));
        // The ladder's banner opens the page that init names for it: the sponsors.
        shown(landing, "LadderViewFragment").getView().findViewById(R.id.ladder_bottom_banner).performClick();
        shown(landing, "SponsorsFragment");
    }

    @Test
    public void progressChartsHoldTheConfirmedMatchesAgainstTheOpponentAndOnTheSurfacePicked() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        register("cid@example.com", "Cid", "Cole");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        String ana = token("ana@example.com"), bob = token("bob@example.com");
        // On clay Bob beats Ana, then loses to her on hard; she beats Cid on clay; Bob's last match awaits her.
        friendly(1, bob, "1-3", "1-3-2024", "1", "Day", "[{set:1,score1:6,score2:3},{set:2,score1:6,score2:4}]");
        // Ana is id 3 here; each confirm answers the match just recorded before the next is
        // posted, since confirm reads only the latest alert.
        confirm(3, ana);
        friendly(1, bob, "1-3", "1-3-2024", "3", "Day", "[{set:1,score1:2,score2:6},{set:2,score1:3,score2:6}]");
        confirm(3, ana);
        friendly(2, token("cid@example.com"), "2-3", "1-3-2024", "1", "Day", "[{set:1,score1:1,score2:6},{set:2,score1:1,score2:6}]");
        confirm(3, ana);
        // Bob's last clay win is never confirmed, so no chart below counts it.
        friendly(1, bob, "1-3", "1-3-2024", "1", "Day", "[{set:1,score1:6,score2:0},{set:2,score1:6,score2:0}]");

        // Waits until tutorials_home reads false before tapping the profile.
        waitFor("first-run tour over", () -> JobTestSupport.prefs().getString("tennis_book.tutorials_home", "").equals("false"));
        landing.findViewById(R.id.layout_profile).performClick();
        View profile = shown(landing, "ProfilePagerFragment").getView();
        ((TabLayout) profile.findViewById(R.id.profile_tabs_top)).getTabAt(4).select();
        // Tab 4 of the profile pager is the progress filters page.
        waitFor("progress", () -> profile.findViewById(R.id.progress_opponent) != null && profile.findViewById(R.id.progress_opponent).isShown());
        profile.findViewById(R.id.progress_opponent).performClick();
        RecyclerView opponents = shown(landing, "FindMyOpponentsFragment").getView().findViewById(R.id.recycler_find_opponent);
        // Two opponents have confirmed matches with Ana: Cid first, then Bob.
        waitFor("opponents", () -> opponents.getChildCount() == 2);
        assertEquals("C. Cole", text(opponents.getChildAt(0), R.id.search_name));
        opponents.getChildAt(1).findViewById(R.id.container_select_players).performClick();
        waitFor("opponent", () -> "B. Builder".equals(text(profile, R.id.txt_progress_name)));
        profile.findViewById(R.id.progress_surface).performClick();
        waitFor("surfaces", () -> landing.getSupportFragmentManager().findFragmentByTag("SurfacesFragment") != null);
        // SurfacesFragment is a dialog fragment, so its list is found in its dialog.
        RecyclerView surfaces = ((DialogFragment) landing.getSupportFragmentManager().findFragmentByTag("SurfacesFragment"))
                .getDialog().findViewById(R.id.recycler_surfaces);
        waitFor("surfaces", () -> surfaces.getChildCount() == 5);
        // Row 1 of the five surfaces is Clay, as the wait below confirms.
        surfaces.getChildAt(1).findViewById(R.id.container_surfaces).performClick();
        waitFor("clay", () -> "Clay".equals(text(profile, R.id.txt_surface)));
        // A refused From date leaves the bound that the To date is checked against as it was.
        View dates = null;
        // The date rows sit on the ProgressFragment page among the pager's child fragments.
        for (Fragment page : shown(landing, "ProfilePagerFragment").getChildFragmentManager().getFragments()) {
            if (page instanceof net.calroren.tennisbook.progress.ProgressFragment) dates = page.getView();
        }
        pickDate(dates, R.id.layout_booking_from, 1);
        pickDate(dates, R.id.layout_booking_to, 9);
        // From 20 would fall after To 9, so it is refused with a toast.
        pickDate(dates, R.id.layout_booking_from, 20);
        assertEquals("Please select valid dates.", lastMessage());
        // To 15 is accepted, which holds only if From is still 1 and not the refused 20.
        pickDate(dates, R.id.layout_booking_to, 15);
        assertEquals("15 Mar 2024", text(dates, R.id.txt_date_to));
        profile.findViewById(R.id.btn_submit).performClick();

        View view = shown(landing, "ProgressViewFragment").getView();
        PieChart matches = view.findViewById(R.id.idPieChartMatches);
        waitFor("charts", () -> matches.getData() != null);
        // With Bob, Clay and 1 to 15 March, only Bob's confirmed 6-3, 6-4 win counts: Ana lost 1
        // of 1 matches (100 percent), lost 6 + 6 = 12 games and won no set; the hard-court match
        // and the unconfirmed one are left out.
        assertEquals("Won Matches (0)", slice(matches, 0).getLabel());
        assertEquals("Lost Matches (1)", slice(matches, 1).getLabel());
        assertEquals(100f, slice(matches, 1).getY(), 0.01f);
        assertEquals("Lost Games (12)", slice(view.findViewById(R.id.idPieChartGames), 1).getLabel());
        assertEquals("Won Sets (0)", slice(view.findViewById(R.id.idPieChartSets), 0).getLabel());
        // The chart page's caption ends with the chosen surface and opponent.
        assertTrue(text(view, R.id.txt_nav_text).endsWith("Clay | B. Builder"));

        // Back on the filters, the opponent still shown is in the same submit's charts again.
        landing.onBackPressed();
        // Back returns to the filters, which still show the opponent chosen before; submitting
        // again gives the same charts.
        View filters = shown(landing, "ProfilePagerFragment").getView();
        waitFor("filters", () -> filters.findViewById(R.id.btn_submit) != null && filters.findViewById(R.id.btn_submit).isShown());
        assertEquals("B. Builder", text(filters, R.id.txt_progress_name));
        filters.findViewById(R.id.btn_submit).performClick();
        PieChart matchesAgain = shown(landing, "ProgressViewFragment").getView().findViewById(R.id.idPieChartMatches);
        waitFor("charts again", () -> matchesAgain.getData() != null);
        assertEquals("Won Matches (0)", slice(matchesAgain, 0).getLabel());

        // Bob's matches, seen from his profile opened from the opponents, and back: the list, built again, holds the two players once.
        landing.onBackPressed();
        View pick = shown(landing, "ProfilePagerFragment").getView();
        waitFor("filters", () -> pick.findViewById(R.id.progress_opponent) != null && pick.findViewById(R.id.progress_opponent).isShown());
        pick.findViewById(R.id.progress_opponent).performClick();
        RecyclerView listed = shown(landing, "FindMyOpponentsFragment").getView().findViewById(R.id.recycler_find_opponent);
        waitFor("opponents", () -> listed.getChildCount() == 2);
        // Counts finished requests tagged with FindMyOpponentsFragment's class name, so the test
        // can wait for the list to be fetched again.
        AtomicInteger answers = new AtomicInteger();
        RequestQueue.RequestFinishedListener<Object> answered = request -> {
            // Only requests with this tag are counted.
            if (FindMyOpponentsFragment.class.getName().equals(request.getTag())) answers.incrementAndGet();
        };
        MyRequests.getInstance(landing).getRequestQueue().addRequestFinishedListener(answered);
        // The avatar opens Bob's profile, and its link opens all his matches.
        listed.getChildAt(1).findViewById(R.id.search_img).performClick();
        waitFor("Bob's profile", () -> landing.findViewById(R.id.txt_profile_view_all_matches) != null);
        landing.findViewById(R.id.txt_profile_view_all_matches).performClick();
        shown(landing, "AllMatchesFragment");
        landing.onBackPressed();
        // Going back sends one new opponents request; waiting for it makes sure the rebuilt list
        // is complete before it is counted.
        waitFor("the opponents again", () -> answers.get() == 1);
        MyRequests.getInstance(landing).getRequestQueue().removeRequestFinishedListener(answered);
        landing.onBackPressed();
        RecyclerView again = shown(landing, "FindMyOpponentsFragment").getView().findViewById(R.id.recycler_find_opponent);
        // The rebuilt list holds Bob and Cid once each.
        assertEquals(2, again.getAdapter().getItemCount());
    }

    @Test
    public void myStatusFromTheSettingsTicksTheStepsTheAccountHasDone() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Bob, id 1, beats Ana, id 2, and she confirms it.
        friendly(1, token("bob@example.com"), "1-2", "1-3-2024", "1", "Day", "[{set:1,score1:6,score2:3},{set:2,score1:6,score2:4}]");
        confirm(2, token("ana@example.com"));

        menu(landing, "SETTINGS");
        RecyclerView settings = shown(landing, "SettingsFragment").getView().findViewById(R.id.settingsRecycler);
        waitFor("settings", () -> settings.getChildCount() > 0);
        // findText returns the text view itself; the loop climbs to its first ancestor with a
        // click listener, the row.
        View row = findText(settings, "Profile");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        View details = shown(landing, "SettingsDetailsFragment").getView();
        waitFor("my status button", () -> details.findViewById(R.id.btnSettingsBottom).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.btnSettingsBottom).performClick();

        View status = shown(landing, "MyStatusFragment").getView();
        RecyclerView steps = status.findViewById(R.id.recycler_my_status);
        // Five status steps; only Sign up and First match are done, so only they show a tick.
        waitFor("steps", () -> steps.getChildCount() == 5);
        String[] done = {"Sign up", "First match"};
        for (int i = 0; i < 5; i++) {
            boolean ticked = java.util.Arrays.asList(done).contains(text(steps.getChildAt(i), R.id.txt_status));
            assertEquals(ticked ? View.VISIBLE : View.GONE, steps.getChildAt(i).findViewById(R.id.chk_my_status).getVisibility());
        }
        PieChart pie = status.findViewById(R.id.my_status_pie_chart);
        // Two of five steps done give the first slice 40 percent.
        assertEquals(40f, slice(pie, 0).getY(), 0.01f);
        assertEquals("To do", slice(pie, 1).getLabel());
    }

    // ---- the rules these jobs rest on

    @Test
    public void creatingNeedsAMembershipAndALadderAClubOwner() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        register("cid@example.com", "Cid", "Cole");
        register("dan@example.com", "Dan", "Dale");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Ana, id 4, has no membership yet.
        String ana = token("ana@example.com");

        // Without a membership the app asks for one, and the server refuses too.
        menu(landing, "NEW TOURNAMENT");
        Fragment letsPlay = shown(landing, "LetsPlayFragment");
        waitFor("tournament page", () -> "NEW TOURNAMENT".equals(text(letsPlay.getView(), R.id.txt_match_type_phase)));
        letsPlay.getView().findViewById(R.id.match_type_phase_layout).performClick();
        // The app refuses before calling the server.
        assertEquals("Please Subscribe to add a new TOURNAMENT.", lastMessage());
        // The server refuses the same request with its own reason.
        assertEquals("Please subscribe to add a new tournament.", create("tournament_post_url", 4, ana, "Open", "1", "2", "3", "4").getString("reason"));

        // A member creates tournaments of 4, 8, 16, 32 or 64 players, and no two of a name; a ladder only as a club owner.
        member(4);
        // Three players is not one of the allowed sizes.
        assertEquals("A tournament has 4, 8, 16, 32 or 64 players.", create("tournament_post_url", 4, ana, "Open", "1", "2", "3").getString("reason"));
        assertEquals("success", create("tournament_post_url", 4, ana, "Open", "1", "2", "3", "4").getString("status"));
        // "open" differs from "Open" only in case, yet counts as the same name.
        assertEquals("Dublicate", create("tournament_post_url", 4, ana, "open", "1", "2", "3", "4").getString("status"));
        // Ana is a player, type "1", so the ladder is refused even with a membership.
        assertEquals("Only club owners can create a ladder.", create("ladder_post_url", 4, ana, "Ladder", "1", "2").getString("reason"));
        JSONArray types = new JSONArray(post("lets_play", "user_id", "4", "user_token", ana));
        assertEquals("1", types.getJSONObject(1).getString("subscription"));
        assertEquals("0", types.getJSONObject(2).getString("enable"));
    }

    @Test
    public void aLadderMovesOnlyForAConfirmedWinFromBelowAsItsScoreTypeSays() throws Exception {
        // Ace, id 1, is the club owner who creates both ladders.
        register("ace@example.com", "Ace", "Ames", "2");
        register("bea@example.com", "Bea", "Bell");
        register("cal@example.com", "Cal", "Cruz");
        register("dee@example.com", "Dee", "Dunn");
        // Index 0 is empty so that t[id] is the token of the player with that id.
        String[] t = {"", token("ace@example.com"), token("bea@example.com"), token("cal@example.com"), token("dee@example.com")};
        member(1);
        // Ladder 1 uses score type "2" and ladder 2 score type "1", both with players 1 to 4 in
        // that order.
        ladder("ladder_post_url", 1, t[1], "Replace and move", "2", "1", "2", "3", "4");
        ladder("ladder_post_url", 1, t[1], "Replace", "1", "1", "2", "3", "4");
        String win = "[{set:1,score1:6,score2:2},{set:2,score1:6,score2:2}]";

        // Dee, fourth, beats Bea, second: "Replace and move" puts her second and moves Bea and Cal down one.
        record("ladder_post", 4, t[4], "1", "", "4-2", win);
        confirm(2, t[2]);
        // Ace, first, beats Dee: nothing moves; Cal's win over Ace is not confirmed yet.
        record("ladder_post", 1, t[1], "1", "", "1-4", win);
        confirm(4, t[4]);
        // Cal's win over Ace is never confirmed, so the ranking ignores it.
        record("ladder_post", 3, t[3], "1", "", "3-1", win);
        assertEquals("[1, 4, 2, 3]", ranking(1, t[1]));
        // On the "Replace" ladder the same win swaps Dee and Bea.
        record("ladder_post", 4, t[4], "2", "", "4-2", win);
        confirm(2, t[2]);
        assertEquals("[1, 4, 3, 2]", ranking(2, t[1]));
    }

    @Test
    public void aLeagueTableRanksByWinsThenGamesDifferenceAndOddPlayersEachSitOneRoundOut() throws Exception {
        // Ids 1 to 5 follow this order; Eve's token is never needed, as she never confirms.
        for (String name : new String[]{"Ace", "Bea", "Cal", "Dee", "Eve"}) register(name.toLowerCase() + "@example.com", name, name + "son");
        String[] t = {"", token("ace@example.com"), token("bea@example.com"), token("cal@example.com"), token("dee@example.com")};
        member(1);
        create("league_post_url", 1, t[1], "Five", "1", "2", "3", "4", "5");
        // Ace beats Bea 6-0, 6-0.
        record("league_post", 1, t[1], "1", "1-1-2", "1-2", "[{set:1,score1:6,score2:0},{set:2,score1:6,score2:0}]");
        confirm(2, t[2]);
        // Cal beats Dee 6-4, 6-4.
        record("league_post", 3, t[3], "1", "1-3-4", "3-4", "[{set:1,score1:6,score2:4},{set:2,score1:6,score2:4}]");
        confirm(4, t[4]);
        // Bea beats Cal 7-5, 7-5.
        record("league_post", 2, t[2], "1", "1-2-3", "2-3", "[{set:1,score1:7,score2:5},{set:2,score1:7,score2:5}]");
        confirm(3, t[3]);
        // Dee's win over Eve waits for Eve.
        record("league_post", 4, t[4], "1", "1-4-5", "4-5", "[{set:1,score1:6,score2:0},{set:2,score1:6,score2:0}]");

        JSONObject league = new JSONObject(post("league_details", "league_id", "1", "user_id", "1", "user_token", t[1]));
        JSONArray table = league.getJSONArray("score");
        String order = "";
        for (int i = 0; i < table.length(); i++) order += table.getJSONObject(i).getString("user_id");
        // Ace leads with one win. Cal and Bea have one win each: Cal won 12 + 10 = 22 games and
        // lost 8 + 14 = 22, a difference of 0, while Bea won 14 and lost 12 + 10 = 22, a
        // difference of -8, so Cal is second. Eve, with no confirmed game, has a difference of 0
        // and stays above Dee, who won 8 and lost 12, -4.
        assertEquals("13254", order);
        JSONObject cal = table.getJSONObject(1);
        assertEquals("C. Calson 2 1 1 22 22", cal.getString("name") + " " + cal.getString("completed_games") + " " + cal.getString("w")
                + " " + cal.getString("l") + " " + cal.getString("games_won") + " " + cal.getString("games_lost"));
        // Five rounds of two games and one player out; every two players meet once.
        JSONArray games = league.getJSONArray("games");
        // Five players need five rounds; each round holds two games and one bye entry, 15 in all.
        assertEquals(15, games.length());
        java.util.Set<String> pairs = new java.util.HashSet<>();
        int byes = 0;
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            if (game.getString("match_type").equals("dayoff")) byes++;
            else pairs.add(game.getString("match_id"));
        }
        assertEquals(5, byes);
        // Ten distinct game ids cover the 5 × 4 / 2 pairs.
        assertEquals(10, pairs.size());
        // Dee's unconfirmed game reports confirmed as "2".
        assertEquals("2", games.getJSONObject(gameAt(games, "1-4-5")).getString("confirmed"));
    }

    @Test
    public void aTournamentOffersTheNextOpponentOnceBothGamesBeforeAreConfirmedAndNamesItsWinner() throws Exception {
        for (String name : new String[]{"Ace", "Bea", "Cal", "Dee"}) register(name.toLowerCase() + "@example.com", name, name + "son");
        String[] t = {"", token("ace@example.com"), token("bea@example.com"), token("cal@example.com"), token("dee@example.com")};
        member(1);
        create("tournament_post_url", 1, t[1], "Cup", "1", "2", "3", "4");
        String win = "[{set:1,score1:6,score2:3},{set:2,score1:6,score2:3}]";
        // Before any result, Ace is offered Bea in semi-final game 1-1-2.
        assertEquals("2 1-1-2", nextOpponent(1, t[1]));
        record("tournament_post", 1, t[1], "1", "1-1-2", "1-2", win);
        // Once recorded and waiting for Bea, the game is no longer offered.
        assertEquals("", nextOpponent(1, t[1]));
        confirm(2, t[2]);
        // Ace won her semi-final; the final waits for the other one.
        assertEquals("", nextOpponent(1, t[1]));
        record("tournament_post", 4, t[4], "1", "1-3-4", "4-3", win);
        confirm(3, t[3]);
        // With both semi-finals confirmed, Ace is offered Dee in the final, game 1-1-4.
        assertEquals("4 1-1-4", nextOpponent(1, t[1]));

        record("tournament_post", 4, t[4], "1", "1-1-4", "4-1", win);
        confirm(1, t[1]);
        JSONObject cup = new JSONObject(post("my_tournaments_post_url", "user_id", "1", "user_token", t[1])).getJSONArray("tournaments").getJSONObject(0);
        // After the confirmed final the tournament reports status "2" and names Dee as winner, and
        // Dee's stats count one tournament win.
        assertEquals("2", cup.getString("status"));
        assertEquals("Winner: D. Deeson", cup.getString("message"));
        assertEquals(1, new JSONObject(post("player_stats_url", "user_id", "4", "user_token", t[4])).getInt("tournament_wins"));
    }

    @Test
    public void progressCountsTheConfirmedMatchesInsideItsFilters() throws Exception {
        for (String name : new String[]{"Ace", "Bea", "Cal", "Dee"}) register(name.toLowerCase() + "@example.com", name, name + "son");
        String[] t = {"", token("ace@example.com"), token("bea@example.com"), token("cal@example.com"), token("dee@example.com")};
        // Ace wins on clay by day, loses on hard by night, wins a doubles with Cal; her last match is not confirmed.
        friendly(1, t[1], "1-2", "1-3-2024", "1", "Day", "[{set:1,score1:6,score2:4},{set:2,score1:3,score2:6},{set:3,score1:6,score2:1}]");
        confirm(2, t[2]);
        // Ace loses to Bea on hard by night, 2-6, 2-6.
        friendly(1, t[1], "1-2", "10-3-2024", "3", "Night", "[{set:1,score1:2,score2:6},{set:2,score1:2,score2:6}]");
        confirm(2, t[2]);
        // Four players, Ace and Cal against Bea and Dee; each of the other three confirms.
        friendly(1, t[1], "1-3-2-4", "5-3-2024", "1", "Day", "[{set:1,score1:6,score2:0},{set:2,score1:6,score2:0}]");
        for (int player = 2; player <= 4; player++) confirm(player, t[player]);
        // Left unconfirmed, so none of the totals below include it.
        friendly(1, t[1], "1-2", "12-3-2024", "1", "Day", "[{set:1,score1:6,score2:0},{set:2,score1:6,score2:0}]");

        // Singles only: clay 6-4, 3-6, 6-1 gives sets 2-1 and games 15-11, and hard 2-6, 2-6 gives
        // 0-2 and 4-12; together 1-1, 2-3 and 19-23.
        assertEquals("matches 1-1, sets 2-3, games 19-23", progress(t[1], "players", "2"));
        // day "2" keeps only the night match.
        assertEquals("matches 0-1, sets 0-2, games 4-12", progress(t[1], "players", "2", "day", "2"));
        // The dates, clay and Bea together leave only the first match.
        assertEquals("matches 1-0, sets 2-1, games 15-11",
                progress(t[1], "players", "2", "from", "1-3-2024", "to", "9-3-2024", "surface", "1", "opponent", "2"));
        // players "4" keeps only the doubles, won 6-0, 6-0.
        assertEquals("matches 1-0, sets 2-0, games 12-0", progress(t[1], "players", "4"));
    }

    // ---- helpers

    /** Ace's progress_stats totals for the filters, as the progress view asks. */
    private static String progress(String token, String... filters) throws Exception {
        // Puts user_id 1 and its token in front of the filters, as one key-value list for post.
        String[] all = new String[filters.length + 4];
        System.arraycopy(new String[]{"user_id", "1", "user_token", token}, 0, all, 0, 4);
        System.arraycopy(filters, 0, all, 4, filters.length);
        JSONObject total = new JSONObject(post("progress_stats", all)).getJSONObject("total");
        return "matches " + total.getInt("match_won") + "-" + total.getInt("match_lost") + ", sets " + total.getInt("set_won") + "-"
                + total.getInt("set_lost") + ", games " + total.getInt("game_won") + "-" + total.getInt("game_lost");
    }

    /** The opponent (and game) that a new tournament match offers the player, "" when none. */
    private static String nextOpponent(int player, String token) throws Exception {
        JSONArray types = new JSONArray(post("new_match_match_type_url", "user_id", String.valueOf(player), "user_token", token));
        // Reads the first game of entry 2 of the match types, and that game's play-with list.
        JSONArray with = types.getJSONObject(2).getJSONArray("games").getJSONObject(0).getJSONArray("play-with");
        // An empty list means no opponent is offered yet.
        return with.length() == 0 ? "" : with.getJSONObject(0).getString("id") + " " + with.getJSONObject(0).getString("tmatch_id");
    }

    /** The ladder's player ids by position. */
    private static String ranking(int ladder, String token) throws Exception {
        JSONArray score = new JSONObject(post("view_ladder", "ladder_id", String.valueOf(ladder), "user_id", "1", "user_token", token)).getJSONArray("score");
        List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < score.length(); i++) ids.add(score.getJSONObject(i).getString("user_id"));
        // List.toString gives the "[1, 4, 2, 3]" form the tests compare against.
        return ids.toString();
    }

    private static int gameAt(JSONArray games, String id) throws Exception {
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getString("match_id").equals(id)) return i;
        }
        // Returns -1 when the id is absent, which makes the caller's getJSONObject throw.
        return -1;
    }

    /** Records a friendly match (team one first in users) as the creator's device does. */
    private static void friendly(int player, String token, String users, String date, String court, String time, String sets) throws Exception {
        // players is the number of ids in users: "1-2" gives 2 and "1-3-2-4" gives 4. The sets are
        // written with unquoted keys, which org.json accepts, and are sent back out as standard
        // JSON.
        post("match_post", "user_id", String.valueOf(player), "creator", String.valueOf(player), "user_token", token,
                "users", users, "players", String.valueOf(users.split("-").length), "date", date, "court_id", court, "time_of_day", time,
                "score", new JSONArray(sets).toString());
    }

    private static PieEntry slice(PieChart chart, int index) {
        // The entry at index in the chart's data set.
        return chart.getData().getDataSet().getValues().get(index);
    }

    /** The view, or one inside it, that shows the text. */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        // Depth first; the instanceof check in the loop condition ends the loop at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** From the side menu: My TennisBook, its ladders page, the first ladder. */
    private static View openLadder(LandingActivity landing) {
        menu(landing, landing.getString(R.string.my_tennis_book_title));
        View book = shown(landing, "MyTennisBookFragment").getView();
        ViewPager types = book.findViewById(R.id.view_pager_my_book_type);
        // Waits for the three book types before moving the pager to page 2, the ladders.
        waitFor("types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        types.setCurrentItem(2);
        book.findViewById(R.id.txt_match_type_phase).performClick();
        RecyclerView list = shown(landing, "MyLaddersFragment").getView().findViewById(R.id.recycler_my_ladders);
        waitFor("ladders", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.container_my_ladders).performClick();
        return shown(landing, "LadderViewFragment").getView();
    }

    /** From the My Book banner page: My TennisBook, its tournaments page, the first tournament. */
    private static View openTournament(LandingActivity landing) {
        // Opens My Book from its banner page instead of the side menu, then pager page 1, the
        // tournaments, whose title the assertion checks.
        landing.openSpecificView("myBook");
        shown(landing, "MyBookParentFragment").getView().findViewById(R.id.my_book_layout).performClick();
        View book = shown(landing, "MyTennisBookFragment").getView();
        ViewPager types = book.findViewById(R.id.view_pager_my_book_type);
        waitFor("types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        types.setCurrentItem(1);
        assertEquals("MY TOURNAMENTS", text(book, R.id.txt_match_type_phase));
        book.findViewById(R.id.txt_match_type_phase).performClick();
        RecyclerView list = shown(landing, "MyTournamentFragment").getView().findViewById(R.id.recycler_my_tournament);
        waitFor("tournaments", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.container_tournaments).performClick();
        return shown(landing, "TournamentViewFragment").getView();
    }

    /** Picks yesterday on the new match's date step. */
    private static void pickDate(Fragment date) {
        date.getView().findViewById(R.id.select_date_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, hence getMonthValue() - 1.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks a day of March 2024 on the progress page's From or To date. */
    private static void pickDate(View page, int field, int day) {
        page.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 2 is March.
        picker.updateDate(2024, 2, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so the date listener has acted before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String token(String email) throws Exception {
        String hash = "";
        // The log-in sends the SHA-256 hash of secret12, the password every register call sets, as
        // lowercase hex with two digits per byte.
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest("secret12".getBytes("UTF-8"))) {
            hash += String.format("%02x", b);
        }
        // Each call logs in again and returns the token from the reply's profile.
        return new JSONObject(post("login_post_url", "e", email, "p", hash)).getJSONObject("profile").getString("token");
    }

    /** Creates a ladder, tournament or league through the server's API, as the owner's device does. */
    private static JSONObject create(String endpoint, int owner, String token, String name, String... players) throws Exception {
        // Passes score type "2" to ladder, so the request has the same shape for all three kinds.
        return ladder(endpoint, owner, token, name, "2", players);
    }

    /** As create, for a ladder with its score type and one challenge position. */
    private static JSONObject ladder(String endpoint, int owner, String token, String name, String scoreType, String... players) throws Exception {
        // The challenge count and is_exists are fixed at "1" and "0".
        return new JSONObject(post(endpoint, "user_id", String.valueOf(owner), "user_token", token, "owner", String.valueOf(owner),
                "name", name, "players", new JSONArray(players).toString(), "score_type", scoreType, "invite", "1", "is_exists", "0"));
    }

    /** Records a singles match as the player's device does: for a ladder, league or tournament (and its game), on its endpoint. */
    private static JSONObject record(String endpoint, int player, String token, String competition, String game,
                                     String users, String sets) throws Exception {
        // "league_post" gives "league" and "tournament_post" gives "tournament"; the competition
        // id goes under that name, or under ladder_id for "ladder", and the game goes under
        // "<kind>_game_id".
        String kind = endpoint.replace("_post", "");
        return new JSONObject(post(endpoint, "user_id", String.valueOf(player), "creator", String.valueOf(player), "user_token", token,
                "users", users, "players", "2", "date", "1-3-2024", "court_id", "1", "time_of_day", "Day",
                kind.equals("ladder") ? "ladder_id" : kind, competition, kind + "_game_id", game, "score", new JSONArray(sets).toString()));
    }

    /** The player confirms the last match that asked him to. */
    private void confirm(int player, String token) throws Exception {
        // Uses the player's latest confirm alert, so each confirm must follow the record it
        // answers before that player gets another one.
        post("matches_confirmation", "user_id", String.valueOf(player), "user_token", token,
                "token", alert(player, "confirm").getJSONObject("data").getString("token"));
    }

    /** The rows of a list (sectioned lists hold headers too) that hold the view, each scrolled into sight. */
    private static List<View> rows(RecyclerView list, int id) {
        // Waits until the adapter has items and at least one row is laid out.
        waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into sight so that its view holder exists.
            list.scrollToPosition(i);
            waitFor("a moment", () -> true);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Keeps only rows that hold the view; headers and other rows are dropped.
            if (row.findViewById(id) != null) rows.add(row);
        }
        return rows;
    }

    /** Registers a player through the server's API, as his own device would. */
    private static void register(String email, String first, String last) throws Exception {
        // Defaults to a player, type "1".
        register(email, first, last, "1");
    }

    /** Registers a player ("1") or club owner ("2"). */
    private static void register(String email, String first, String last, String type) throws Exception {
        // Every account shares the password secret12, which token relies on.
        post("register_post_url", "email", email, "firstname", first, "lastname", last,
                "pass1", "secret12", "pass2", "secret12", "ut", type, "gender_id", "1", "hand_id", "1", "lv", "2",
                "birth", "1-5-1990", "c", "5", "n", "5", "s", "1", "mobile", "6900000001", "country_code", "+30");
    }

    /** A paid membership for the account, as only a test may set. */
    private void member(int userId) throws Exception {
        // Written straight into the server's subscriptions table, valid until 30 days from today.
        serverTable(server, "subscriptions").add(new JSONObject().put("id", userId).put("user_id", userId)
                .put("until", LocalDate.now().plusDays(30).toString()));
    }

    private JSONObject alert(int userId, String type) throws Exception {
        JSONObject found = null;
        for (JSONObject alert : serverTable(server, "alerts")) {
            // A later match overwrites an earlier one, so the latest alert of the type is
            // returned, or null when there is none.
            if (alert.getInt("user_id") == userId && alert.getString("type").equals(type)) found = alert;
        }
        return found;
    }

    /** Opens the side menu and taps its row with the title. */
    private static void menu(LandingActivity landing, String title) {
        landing.findViewById(R.id.btn_menu).performClick();
        RecyclerView left = landing.findViewById(R.id.drawRecyclerView_left);
        // Opens the drawer and taps the first row whose title matches; no match fails the test.
        for (View row : rows(left, R.id.containerd)) {
            if (title.equals(text(row, R.id.navDrawerTextView))) {
                row.findViewById(R.id.containerd).performClick();
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shownNow(LandingActivity landing, String tag) {
        Fragment fragment = landing.getSupportFragmentManager().findFragmentByTag(tag);
        // True only when the fragment is found, resumed, not hidden and has a view, so a wait ends
        // once it is actually on screen.
        return fragment != null && fragment.isResumed() && !fragment.isHidden() && fragment.getView() != null;
    }

}
