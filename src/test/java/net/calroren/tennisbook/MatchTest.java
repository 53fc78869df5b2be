package net.calroren.tennisbook;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.newMatch.AddSetsActivity;
import net.calroren.tennisbook.newMatch.SelectMatchTypeGamesActivity;
import net.calroren.tennisbook.newMatch.WalkOverActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import apiserver.ApiServer;

import static net.calroren.tennisbook.JobTestSupport.addSets;
import static net.calroren.tennisbook.JobTestSupport.addSet;
import static net.calroren.tennisbook.JobTestSupport.pick;
import static net.calroren.tennisbook.JobTestSupport.parceled;
import static net.calroren.tennisbook.JobTestSupport.register;
import static net.calroren.tennisbook.JobTestSupport.lastMessage;
import static net.calroren.tennisbook.JobTestSupport.shown;
import static net.calroren.tennisbook.JobTestSupport.open;
import static net.calroren.tennisbook.JobTestSupport.post;
import static net.calroren.tennisbook.JobTestSupport.registerAndLogIn;
import static net.calroren.tennisbook.JobTestSupport.serverTable;
import static net.calroren.tennisbook.JobTestSupport.startServer;
import static net.calroren.tennisbook.JobTestSupport.waitFor;
import static net.calroren.tennisbook.JobTestSupport.waitTwoSeconds;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J14, J15, J16: record a match, a player's matches, confirm or decline. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    /**
     * Holds a fresh server for each test, because JUnit builds a new instance of the class per
     * test; its tables start from the stub data directory each time.
     */
    private ApiServer server;

    /**
     * Starts the server before each test; if port 8080 cannot be bound, the IOException fails that
     * test.
     */
    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    /**
     * Stops the server after each test so the next test can bind the same port.
     */
    @After
    public void stopServer() {
        // The server stays null if startServer threw, and then there is nothing to stop.
        if (server != null) server.stop();
    }

    /**
     * Records a three-set friendly singles from the home screen, after first checking the history
     * page against an earlier match between the same two players.
     */
    @Test
    public void recordsAFriendlySinglesMatchFromTheHomeScreen() throws Exception {
        // Bob registers first and gets id 1, which is the "1" that recordMatch's "users" value
        // names as Ana's opponent.
        register("bob@example.com", "Bob", "Builder");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");

        // An earlier friendly match between the two, on clay.
        recordMatch("match_post", "users", myId() + "-1", "players", "2", "court_id", "1",
                "score", "[{\"set\":\"1\",\"score1\":\"2\",\"score2\":\"6\"},{\"set\":\"2\",\"score1\":\"4\",\"score2\":\"6\"}]");

        // The player goes through the date, match type, surface, day/night and player-count steps
        // and then picks Bob as the opponent.
        Fragment score = singlesAgainstBob(landing);

        // The history of friendly matches against this opponent.
        score.getView().findViewById(R.id.tab_history).performClick();
        // Index 1 among the score screen's child fragments is the history page; it is looked up
        // only after the history tab has been tapped.
        RecyclerView history = score.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycler_history);
        // Waits for both the adapter's count and the laid-out child count: the answer comes on
        // Volley's threads, and getChildAt only sees rows that have been laid out.
        waitFor("history", () -> history.getAdapter().getItemCount() == 1 && history.getChildCount() == 1);
        // The earlier match was 2-6 and 4-6, so Ana won 0 sets and Bob won 2; the row shows 0 here
        // and 2 on the next line.
        assertEquals("0", ((TextView) history.getChildAt(0).findViewById(R.id.txt_history_score_1)).getText().toString());
        assertEquals("2", ((TextView) history.getChildAt(0).findViewById(R.id.txt_history_score_2)).getText().toString());
        // Grass has no match between them and says so; the all tab shows the list again without that text.
        View historyPage = score.getChildFragmentManager().getFragments().get(1).getView();
        // Grass has no earlier match between the two, so the empty-state text becomes visible.
        historyPage.findViewById(R.id.txt_history_grass).performClick();
        assertEquals(View.VISIBLE, historyPage.findViewById(R.id.history_descr_layout).getVisibility());
        // Tapping the all filter lists the match again and hides the empty-state text.
        historyPage.findViewById(R.id.txt_history_all).performClick();
        assertEquals(View.GONE, historyPage.findViewById(R.id.history_descr_layout).getVisibility());
        // Returns to the summary tab, where the add-set control and the confirm button live.
        score.getView().findViewById(R.id.tab_sum).performClick();

        // The sets go in as 6-4, 3-6 and 7-5, so Ana wins two sets and Bob wins one.
        addSets(landing, score, "6", "4", "3", "6", "7", "5");
        // The confirm button is checked only once it has become visible, after the sets have
        // reached the score screen.
        waitFor("sets", () -> score.getView().findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
        score.getView().findViewById(R.id.btn_confirm).performClick();

        // The result screen shows the sets won by each side: 2 for Ana and 1 for Bob.
        Fragment result = shown(landing, "MatchResultFragment");
        assertEquals("2", text(result, R.id.txt_score_1));
        assertEquals("1", text(result, R.id.txt_score_2));
        // The table holds two rows, the earlier match and this one, and the new match is the
        // second.
        List<JSONObject> matches = serverTable(server, "matches");
        assertEquals(2, matches.size());
        JSONObject match = matches.get(1);
        // The test expects the surface page and day/night page picked in singlesAgainstBob to be
        // sent as court 3 and "Night"; the earlier match was posted with court 1 and "Day".
        assertEquals("3", match.getString("court_id"));
        assertEquals("Night", match.getString("time_of_day"));
        // Winner "1" is the first side, Ana's, who took two of the three sets.
        assertEquals("1", match.getString("winner"));
        assertEquals(3, match.getJSONArray("score").length());
        // A new match stays unconfirmed until the opponent answers.
        assertEquals(0, match.getInt("confirmed"));
        // The result screen's banner opens the page that init names for it: the donation.
        result.getView().findViewById(R.id.img_banner).performClick();
        // shown waits until the donation fragment is resumed, visible and has its view.
        shown(landing, "DonateFragment");
    }

    /**
     * Covers the singles and doubles lists in the profile, editing the score of a declined
     * singles, and sharing a confirmed doubles as a picture.
     */
    @Test
    public void listsAPlayersSinglesAndDoublesAndEditsTheScoreOfADeclinedMatch() throws Exception {
        // Bob, Cid and Dan get ids 1, 2 and 3; Ana, who registers last, gets id 4.
        register("bob@example.com", "Bob", "Builder");
        register("cid@example.com", "Cid", "Cole");
        register("dan@example.com", "Dan", "Dale");
        // Dan's portrait link is broken: the shared picture goes without it.
        serverTable(server, "images").add(new JSONObject().put("user_id", 3).put("ismain", "1").put("url_thumb", "http://127.0.0.1:8080/missing/dan.png"));
        // Registers Ana and logs her in through the app's own log-in screen.
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // "4-1" is Ana against Bob, recorded as a singles on court 3 and won 6-4 6-4.
        recordMatch("match_post", "users", "4-1", "players", "2", "court_id", "3", "score", SETS_6_4_6_4);
        // Bob declines the singles with reason 1, after which its creator may edit the score.
        post("decline_match", "user_id", "1", "user_token", logInToken("bob@example.com"),
                "token", push(1, "confirm").getString("token"), "reason", "1", "match_type", "1");
        // "4-2-1-3" puts Ana with Cid against Bob with Dan, as the names checked later on the
        // doubles screen show.
        recordMatch("match_post", "users", "4-2-1-3", "players", "4", "court_id", "2", "score", SETS_6_4_6_4);
        // The three others confirm the doubles.
        for (String[] player : new String[][]{{"1", "bob"}, {"2", "cid"}, {"3", "dan"}}) {
            // Each player confirms with his own log-in token and the token from his latest confirm
            // push; alert takes the last match, so Bob's token here is the doubles one and not the
            // declined singles.
            post("matches_confirmation", "user_id", player[0], "user_token", logInToken(player[1] + "@example.com"),
                    "token", push(Integer.parseInt(player[0]), "confirm").getString("token"), "match_type", "1");
        }

        // Lets queued main-looper work and timers run for a second before the profile is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Opens the profile, whose link to all matches exists only once the profile's page has
        // been inflated.
        landing.findViewById(R.id.layout_profile).performClick();
        waitFor("profile", () -> landing.findViewById(R.id.txt_profile_view_all_matches) != null);
        landing.findViewById(R.id.txt_profile_view_all_matches).performClick();
        Fragment all = shown(landing, "AllMatchesFragment");
        RecyclerView list = all.getView().findViewById(R.id.recycler_all_match);
        // The first tab lists singles only, so its single row is the declined singles; the doubles
        // appear on the second tab.
        waitFor("singles", () -> list.getAdapter() != null && list.getChildCount() == 1);
        // The opponent is shown by initial and surname.
        assertEquals("B. Builder", ((TextView) list.getChildAt(0).findViewById(R.id.txt_pl2_match)).getText().toString());
        list.getChildAt(0).findViewById(R.id.container_match).performClick();

        Fragment confirm = shown(landing, "MatchConfirm");
        // As the creator of a declined match, Ana sees the decline button labelled EDIT.
        assertEquals("EDIT", text(confirm, R.id.btn_match_unconfirm));
        confirm.getView().findViewById(R.id.btn_match_unconfirm).performClick();
        // The result request is peeked first to keep its intent for receiveResult; the next call
        // then takes the same intent off the queue.
        Intent edit = shadowOf(landing).peekNextStartedActivityForResult().intent;
        AddSetsActivity sets = open(parceled(shadowOf(landing).getNextStartedActivity()), AddSetsActivity.class);
        // The edited score is 6-4, 2-6 and 6-1, so Ana's side wins two sets.
        addSet(sets, "6", "4");
        addSet(sets, "2", "6");
        addSet(sets, "6", "1");
        sets.findViewById(R.id.btn_sets_confirmation).performClick();
        // Hands AddSetsActivity's result back to the landing screen as Android would on finish,
        // with the intent passed through a parcel.
        shadowOf(landing).receiveResult(edit, Activity.RESULT_OK, parceled(shadowOf(sets).getResultIntent()));
        // The summary now counts Ana's 2 sets.
        assertEquals("2", text(confirm, R.id.score_list_score_one_1));
        confirm.getView().findViewById(R.id.btn_match_confirmation).performClick();
        // The confirm screen removes itself once the edited match has been sent.
        waitFor("edited", () -> !confirm.isAdded());
        // The singles was recorded first, so it is row 0; editing it sent three sets and cleared
        // the decline.
        JSONObject single = serverTable(server, "matches").get(0);
        assertEquals(3, single.getJSONArray("score").length());
        assertEquals("0", single.getString("declined"));
        assertEquals(2, single.getInt("sets1"));

        ((TabLayout) all.getView().findViewById(R.id.matches_mode_tabs)).getTabAt(1).select();
        // Tab 1 holds the doubles; the row must have its doubles container before it can be
        // tapped.
        waitFor("doubles", () -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.container_match_double) != null);
        list.getChildAt(0).findViewById(R.id.container_match_double).performClick();
        // Ana's side is listed first with Cid as her partner.
        waitFor("doubles match", () -> "Ana Ivanovi./C. Cole".equals(text(shown(landing, "MatchConfirm"), R.id.score_list_name1)));
        Fragment doubles = shown(landing, "MatchConfirm");
        assertEquals("B. Builder/D. Dale", text(doubles, R.id.score_list_name2));

        // The confirmed doubles is shared as a picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Sharing asks for read access to storage, which is granted just before this.
        doubles.getView().findViewById(R.id.match_icon_share).performClick();
        // The share choices open as a bottom sheet dialog fragment under this tag.
        waitFor("share choices", () -> landing.getSupportFragmentManager().findFragmentByTag("BottomSheetBuilder") != null);
        RecyclerView choices = ((DialogFragment) landing.getSupportFragmentManager().findFragmentByTag("BottomSheetBuilder"))
                .getDialog().findViewById(R.id.recyclerViewBottomSheet);
        // Two choices are offered; the first one leads to the system chooser.
        waitFor("share choices", () -> choices.getChildCount() == 2);
        choices.getChildAt(0).findViewById(R.id.containerBottomSheet).performClick();
        Intent[] chooser = new Intent[1];
        waitFor("share chooser", () -> (chooser[0] = shadowOf(landing).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the real share intent, which sends an image.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
    }

    /**
     * Checks that leaving all matches before their answer arrives does not crash the app.
     */
    @Test
    public void leavingAPlayersMatchesBeforeTheyArriveKeepsTheAppRunning() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Lets the landing screen's startup work run before the profile is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        landing.findViewById(R.id.layout_profile).performClick();
        waitFor("profile", () -> landing.findViewById(R.id.txt_profile_view_all_matches) != null);
        // A slow network: the request waits in the queue while the player goes back.
        RequestQueue queue = MyRequests.getInstance(landing).getRequestQueue();
        // Stopping the queue holds the all-matches request unsent, like a slow network.
        queue.stop();
        landing.findViewById(R.id.txt_profile_view_all_matches).performClick();
        shown(landing, "AllMatchesFragment");
        // The player goes back while the request is still held.
        landing.onBackPressed();
        // Restarting the queue sends the held request, so its answer arrives after its fragment
        // has gone.
        queue.start();
        // Gives the late answer time to be delivered on the main looper; a crash there would fail
        // the test.
        waitTwoSeconds();
        // The profile pager is showing again after the back press.
        shown(landing, "ProfilePagerFragment");
    }

    /**
     * Same check as above, for an empty history on the score screen.
     */
    @Test
    public void leavingTheScoreScreenBeforeAnEmptyHistoryArrivesKeepsTheAppRunning() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Bob and Ana have played no match, so the history answer is empty.
        Fragment score = singlesAgainstBob(landing);
        // The history of the two, who have played no match, waits in the queue while the player goes back.
        RequestQueue queue = MyRequests.getInstance(landing).getRequestQueue();
        // Stopping the queue holds the history request.
        queue.stop();
        score.getView().findViewById(R.id.tab_history).performClick();
        // Waits until the pager has moved to page 1, the history page, which asks for the history.
        waitFor("the history page", () -> ((ViewPager) score.getView().findViewById(R.id.match_pager)).getCurrentItem() == 1);
        // The player goes back while the history request is still held.
        landing.onBackPressed();
        queue.start();
        waitTwoSeconds();
        // After the late empty answer, the previous step's fragment is showing.
        shown(landing, "MatchPlayersFragment");
    }

    /**
     * The opponent opens the confirm push, confirms, and moves on to the wall post; the creator is
     * then alerted.
     */
    @Test
    public void anOpponentConfirmsAMatchFromItsNotification() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        // Ana is user 2; Bob, as user 1, posts the match with his own token, as his device would.
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Bob records a match against Ana on his device.
        post("match_post", "user_id", "1", "creator", "1", "user_token", logInToken("bob@example.com"), "users", "1-2",
                "players", "2", "date", "1-3-2024", "court_id", "4", "time_of_day", "Night", "score", SETS_6_4_6_4);

        // Confirming goes on to a picture of the match, which needs read access to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // push(2, "confirm") is the data of the last confirm alert the server stored for Ana.
        Fragment confirm = shown(openPush(landing, push(2, "confirm")), "MatchConfirm");
        // Bob, as the creator, is listed first with 2 sets after 6-4 6-4.
        assertEquals("B. Builder", text(confirm, R.id.score_list_name1));
        assertEquals("2", text(confirm, R.id.score_list_score_one_1));
        confirm.getView().findViewById(R.id.btn_match_confirmation).performClick();

        // optInt gives 0 while the row has no confirmed flag, so the wait holds until the server
        // sets it to 1.
        waitFor("confirmed", () -> serverTable(server, "matches").get(0).optInt("confirmed") == 1);
        // The confirmed match goes on to the wall-post screen as a picture.
        Intent[] wallPost = new Intent[1];
        // The confirm fragment's activity starts the wall-post screen.
        waitFor("wall post", () -> (wallPost[0] = shadowOf(confirm.getActivity()).getNextStartedActivity()) != null);
        // The confirmed match is the server's first row, with id 1.
        assertEquals("1", wallPost[0].getStringExtra("matchId"));
        // Bob, as the creator, gets an alert of type "alerts" with this title.
        assertEquals("Match confirmed", alert(1, "alerts").getString("title"));
    }

    /**
     * Checks the decline reasons offered for a walk-over and for a friendly, and that the creator
     * may then edit the match.
     */
    @Test
    public void declinesWithTheReasonsThatFitTheMatchAndTheCreatorMayThenEditIt() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Bob's token lets the test post both matches as his device would.
        String bob = logInToken("bob@example.com");
        // A tournament walk-over with no sets.
        post("tournament_post", "user_id", "1", "creator", "1", "user_token", bob, "users", "1-2", "players", "2",
                "date", "1-3-2024", "court_id", "1", "time_of_day", "Day", "tournament", "7", "is_walk_over", "1", "walkover", "1", "score", "[]");
        // Each push is read straight after its post, because push returns Ana's last confirm alert
        // and would give the friendly one once that is posted.
        JSONObject walkover = push(2, "confirm");
        post("match_post", "user_id", "1", "creator", "1", "user_token", bob, "users", "1-2", "players", "2",
                "date", "2-3-2024", "court_id", "1", "time_of_day", "Day", "score", SETS_6_4_6_4);
        JSONObject friendly = push(2, "confirm");

        // A walk-over can be declined as not one, or for its score; not as a match never played.
        Fragment confirm = shown(landing = openPush(landing, walkover), "MatchConfirm");
        // A walk-over asks to confirm the walk-over itself.
        assertEquals("Please confirm that this match was a walkover.", text(confirm, R.id.edit_match_descr_text));
        // reasons maps each shown reason name to its id; the walk-over offers two reasons, the
        // first with id 2.
        assertEquals("2", reasons(landing, confirm).get(0));
        assertEquals(2, reasons(landing, confirm).size());
        ((DialogFragment) landing.getSupportFragmentManager().findFragmentByTag("UnConfirmFragment")).dismiss();

        // Reopens the landing screen from the friendly's push.
        confirm = shown(landing = openPush(landing, friendly), "MatchConfirm");
        // A friendly offers three reasons.
        assertEquals(3, reasons(landing, confirm).size());
        // Taps the first reason in the list.
        RecyclerView list = shown(landing, "UnConfirmFragment").getView().findViewById(R.id.recycler_reasons);
        list.getChildAt(0).findViewById(R.id.container_reasons).performClick();
        // The friendly is the second row; optString gives "" until the server sets the decline.
        waitFor("declined", () -> "1".equals(serverTable(server, "matches").get(1).optString("declined")));
        // The server keeps the reason's name with the declined match.
        assertEquals("I did not play this match", serverTable(server, "matches").get(1).getString("decline_reason"));

        // Bob's device (a fresh app) gets the decline; as the match is his, he may edit it.
        JSONObject declined = push(1, "decline");
        // Bob created the match, so the decline push to him allows editing.
        assertEquals("1", declined.getString("can_edit"));
        // Clearing the preferences makes the app start logged out, as on Bob's own device; launch
        // points the static holders at these preferences again.
        JobTestSupport.prefs().edit().clear().commit();
        // Bob logs in through the log-in screen and then opens the decline push.
        Fragment edit = shown(openPush(JobTestSupport.logIn("bob@example.com", "secret12"), declined), "MatchConfirm");
        // The match screen offers EDIT in place of decline.
        assertEquals("EDIT", text(edit, R.id.btn_match_unconfirm));
    }

    /**
     * Answers a ladder invitation, a club membership request (accepting one and declining another)
     * and a court booking, each opened from its push.
     */
    @Test
    public void answersAnInvitationAClubMembershipAndABookingFromTheirNotifications() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // What the other areas keep: Bob's ladder (Bob has no picture) with Ana invited, his club inviting her, a booking there.
        JSONArray invited = new JSONArray()
                .put(new JSONObject("{id:'1',name:'B. Builder',img:'',token:'t1',notification_token:'n1',confirm:1}"))
                .put(new JSONObject("{id:'2',name:'A. Ivanovic',img:'" + PICTURE + "',token:'t2',notification_token:'n2',confirm:0}"));
        // The test keeps the same JSONArray object that sits in the server's ladder row, so the
        // later wait sees the server's change without reading the table again.
        serverTable(server, "ladders").add(new JSONObject().put("id", 1).put("name", "Spring ladder").put("user_id", 1).put("players", invited));
        // Ana owns Ace Club, id 3, and Bob owns Net Club, id 4.
        serverTable(server, "clubs").add(new JSONObject("{id:3,title:'Ace Club',user_id:2}"));
        serverTable(server, "clubs").add(new JSONObject("{id:4,title:'Net Club',user_id:1}"));
        // Rows 1 and 3 are Ana's two pending invitations to Net Club, with notification tokens m1
        // and m2; row 2 is Bob's active membership of Ace Club.
        serverTable(server, "club_members").add(new JSONObject("{id:1,club_id:4,user_id:2,status:'0',notification_token:'m1'}"));
        serverTable(server, "club_members").add(new JSONObject("{id:2,club_id:3,user_id:1,status:'1'}"));
        serverTable(server, "club_members").add(new JSONObject("{id:3,club_id:4,user_id:2,status:'0',notification_token:'m2'}"));
        // The booking is at Ace Club, Ana's, so Ana answers it as the owner.
        JSONObject booking = new JSONObject("{club_id:'3',user_name:'B. Builder',opponent_name:'C. Cole',date:'12 Mar 2030',"
                + "match_hour:'10:00',match_hour_to:'11:00',user_img:'" + PICTURE + "',opponent_img:'" + PICTURE + "',user_nation:'5',opponent_nation:'5'}");
        serverTable(server, "bookings").add(new JSONObject().put("id", 1).put("token", "b1").put("user_id", 1).put("club_id", 3)
                .put("status_id", "0").put("info", booking));

        // The invitation push carries the ladder's name, its players and match type 2.
        Fragment invitation = shown(landing = openPush(landing, new JSONObject().put("type", "invitation").put("details",
                new JSONObject().put("info", "Spring ladder").put("users", invited).put("match_type", "2"))), "InvitationConfirm");
        RecyclerView players = invitation.getView().findViewById(R.id.recycler_invitation);
        // Waits for both invited players to be laid out.
        waitFor("players", () -> players.getChildCount() == 2);
        // Bob's entry has confirm 1 and is shown as Confirmed.
        assertEquals("Confirmed", ((TextView) players.getChildAt(0).findViewById(R.id.txt_invitation_status)).getText().toString());
        invitation.getView().findViewById(R.id.btn_invitation_confirmation).performClick();
        // Accepting sets Ana's confirm to 1 in the shared array.
        waitFor("invitation accepted", () -> invited.optJSONObject(1).optInt("confirm") == 1);

        // The first membership push carries token m1, which matches row 1.
        Fragment member = shown(landing = openPush(landing, new JSONObject("{type:'join-club',club_id:'4',notification_token:'m1'}")),
                "ClubMembersConfirmFragment");
        member.getView().findViewById(R.id.btn_invitation_confirmation).performClick();
        // Accepting sets that membership's status to "1".
        waitFor("membership accepted", () -> "1".equals(serverTable(server, "club_members").get(0).optString("status")));
        // Bob, as the club's owner, gets a push naming the club.
        assertEquals("4", push(1, "club-members").getString("club_id"));
        // A second invitation to the club is declined, with one of the reasons from init.
        member = shown(landing = openPush(landing, new JSONObject("{type:'join-club',club_id:'4',notification_token:'m2'}")),
                "ClubMembersConfirmFragment");
        // The second membership push, with token m2, is declined.
        member.getView().findViewById(R.id.btn_invitation_decline).performClick();
        RecyclerView reasons = shown(landing, "UnConfirmFragment").getView().findViewById(R.id.recycler_reasons);
        // Three decline reasons are offered; the first one is picked.
        waitFor("reasons", () -> reasons.getChildCount() == 3);
        reasons.getChildAt(0).findViewById(R.id.container_reasons).performClick();
        // Declining removes the membership row, leaving two of the three.
        waitFor("membership declined", () -> serverTable(server, "club_members").size() == 2);

        // The booking push is addressed to the owner and carries the booking's info as a string
        // and its token inside details.
        Fragment answer = shown(openPush(landing, new JSONObject().put("type", "booking").put("push_to", "owner")
                .put("info", booking.toString()).put("details", new JSONObject().put("token", "b1"))), "BookingResponseFragment");
        assertEquals("B. Builder", text(answer, R.id.txt_pl1_match));
        answer.getView().findViewById(R.id.layout_accept_book).performClick();
        // Accepting hides the answer buttons and shows the calendar.
        waitFor("booking accepted", () -> answer.getView().findViewById(R.id.layoutbook_response).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, answer.getView().findViewById(R.id.layoutbook_calendar).getVisibility());
        assertEquals("1", serverTable(server, "bookings").get(0).getString("status_id"));
        // The player who booked gets a push addressed to the player.
        assertEquals("player", push(1, "book").getString("push_to"));
    }

    /**
     * Picks a ladder with an opponent left and records a ladder match in it.
     */
    @Test
    public void withSeveralLaddersThePlayerPicksOneWithOpponentsLeftAndRecordsALadderMatch() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Winter ladder has only Ana in it, so it offers her no opponent; Spring ladder has both
        // players.
        serverTable(server, "ladders").add(new JSONObject("{id:1,name:'Winter ladder',user_id:2,players:['2']}"));
        serverTable(server, "ladders").add(new JSONObject("{id:2,name:'Spring ladder',user_id:1,players:['1','2']}"));

        // Match-type page 1 leads to choosing a ladder in SelectMatchTypeGamesActivity, started
        // for a result.
        pick(newMatch(landing), R.id.view_pager_match_type, 1, R.id.txt_match_type_phase);
        Intent request = shadowOf(landing).peekNextStartedActivityForResult().intent;
        Activity games = open(shadowOf(landing).getNextStartedActivity(), SelectMatchTypeGamesActivity.class);
        RecyclerView ladders = games.findViewById(R.id.recycler_match_types_games);
        waitFor("ladders", () -> ladders.getChildCount() == 2);
        // Row 0 is Winter ladder, which only shows a message.
        ladders.getChildAt(0).findViewById(R.id.container_select_ladder).performClick();
        assertEquals("There are no available opponents for you in this Ladder", lastMessage());
        // Row 1 is Spring ladder, whose choice sets the activity's result.
        ladders.getChildAt(1).findViewById(R.id.container_select_ladder).performClick();
        // Passes that result code and intent back to the landing screen.
        shadowOf(landing).receiveResult(request, shadowOf(games).getResultCode(), parceled(shadowOf(games).getResultIntent()));

        // Page 0 is picked on the surface pager and on the day/night pager.
        pick(shown(landing, "MatchSurfaceFragment"), R.id.view_pager_surface, 0, R.id.txt_surface_type_phase);
        pick(shown(landing, "MatchDayNightFragment"), R.id.view_pager_dayOrNight, 0, R.id.txt_dayNight_type_phase);
        Fragment score = shown(landing, "MatchScoreFragment");
        // Taps the opponent's place, which lists the ladder opponents.
        score.getView().findViewById(R.id.img_one_player_2).performClick();
        RecyclerView opponents = shown(landing, "SelectPlayersFragment").getView().findViewById(R.id.recycler_select_player);
        // Bob is Ana's only opponent in Spring ladder.
        waitFor("ladder opponents", () -> opponents.getChildCount() == 1);
        opponents.getChildAt(0).findViewById(R.id.container_select_players).performClick();
        // 6-1 and 6-1: Ana wins both sets.
        addSets(landing, score, "6", "1", "6", "1");
        score.getView().findViewById(R.id.btn_confirm).performClick();

        shown(landing, "MatchResultFragment");
        JSONObject match = serverTable(server, "matches").get(0);
        // The server keeps match type 2, the ladder's id 2, and users with Ana first.
        assertEquals("2", match.getString("match_type"));
        assertEquals("2", match.getString("ladder_id"));
        assertEquals("[\"2\",\"1\"]", match.getJSONArray("users").toString());
    }

    /**
     * Records a tournament match won by walk-over, with no sets.
     */
    @Test
    public void aTournamentMatchWonByWalkOverIsSentWithoutSets() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Tournament 5 has both players in it.
        serverTable(server, "tournaments").add(new JSONObject("{id:5,name:'Open',user_id:1,players:['1','2']}"));

        // Match-type page 2 is the tournament.
        pick(newMatch(landing), R.id.view_pager_match_type, 2, R.id.txt_match_type_phase);
        pick(shown(landing, "MatchSurfaceFragment"), R.id.view_pager_surface, 0, R.id.txt_surface_type_phase);
        pick(shown(landing, "MatchDayNightFragment"), R.id.view_pager_dayOrNight, 0, R.id.txt_dayNight_type_phase);
        Fragment score = shown(landing, "MatchScoreFragment");
        // The tournament's next opponent is set by itself.
        waitFor("opponent", () -> "B. Builder".equals(text(score, R.id.txt_one_nickname_2)));

        // Opens AddSetsActivity for a result from the score screen.
        score.getView().findViewById(R.id.add_set_layout).performClick();
        Intent request = shadowOf(landing).peekNextStartedActivityForResult().intent;
        AddSetsActivity sets = open(parceled(shadowOf(landing).getNextStartedActivity()), AddSetsActivity.class);
        // A tournament match offers a walk-over, while a friendly does not.
        assertEquals(View.VISIBLE, sets.findViewById(R.id.walkover_layout).getVisibility());
        sets.findViewById(R.id.walkover_btn).performClick();
        Intent walkoverRequest = shadowOf(sets).peekNextStartedActivityForResult().intent;
        Activity walkover = open(shadowOf(sets).getNextStartedActivity(), WalkOverActivity.class);
        // Confirming with no player checked only shows a message.
        walkover.findViewById(R.id.btn_walkover_confirmation).performClick();
        assertEquals("Please select the Walkover player", lastMessage());
        // Checks the second player, Bob.
        walkover.findViewById(R.id.chk_walk_over_player_2).performClick();
        walkover.findViewById(R.id.btn_walkover_confirmation).performClick();
        // The inner result goes back to AddSetsActivity first, then AddSetsActivity's result goes
        // to the landing screen.
        shadowOf(sets).receiveResult(walkoverRequest, shadowOf(walkover).getResultCode(), parceled(shadowOf(walkover).getResultIntent()));
        shadowOf(landing).receiveResult(request, shadowOf(sets).getResultCode(), parceled(shadowOf(sets).getResultIntent()));
        // The confirm button appears once the walk-over has reached the score screen.
        waitFor("walk-over", () -> score.getView().findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
        score.getView().findViewById(R.id.btn_confirm).performClick();

        Fragment result = shown(landing, "MatchResultFragment");
        // The shown name ends in a space after the walk-over mark.
        assertEquals("B. Builder (Walkover) ", text(result, R.id.score_list_name2));
        JSONObject match = serverTable(server, "matches").get(0);
        assertEquals("5", match.getString("tournament_id"));
        assertEquals("1", match.getString("is_walkover"));
        assertEquals("1", match.getString("walkover_winner"));
        assertEquals("2", match.getString("winner"));
        // A walk-over is sent with an empty score array.
        assertEquals(0, match.getJSONArray("score").length());
    }

    /**
     * Records a doubles with its history, then checks that the list puts Ana's partner on her
     * side.
     */
    @Test
    public void recordsADoublesMatchWithItsHistoryAndListsItWithThePartnerOnTheSameSide() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        register("cid@example.com", "Cid", "Cole");
        register("dan@example.com", "Dan", "Dale");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Ana and Cid lost to Bob and Dan before.
        recordMatch("match_post", "users", "4-2-1-3", "players", "4", "court_id", "1",
                "score", "[{\"set\":\"1\",\"score1\":\"1\",\"score2\":\"6\"},{\"set\":\"2\",\"score1\":\"1\",\"score2\":\"6\"}]");

        // Match-type page 0 is a friendly, and players page 1 is doubles.
        pick(newMatch(landing), R.id.view_pager_match_type, 0, R.id.txt_match_type_phase);
        pick(shown(landing, "MatchSurfaceFragment"), R.id.view_pager_surface, 0, R.id.txt_surface_type_phase);
        pick(shown(landing, "MatchDayNightFragment"), R.id.view_pager_dayOrNight, 0, R.id.txt_dayNight_type_phase);
        pick(shown(landing, "MatchPlayersFragment"), R.id.view_pager_players, 1, R.id.txt_players_type_phase);
        Fragment score = shown(landing, "MatchScoreFragment");
        // Ana's partner goes in place 2 and the opponents in places 3 and 4.
        choose(landing, score, R.id.img_two_player_2, "Cid Cole");
        choose(landing, score, R.id.img_two_player_3, "Bob Builder");
        choose(landing, score, R.id.img_two_player_4, "Dan Dale");

        score.getView().findViewById(R.id.tab_history).performClick();
        // The history page is the score screen's second child fragment.
        RecyclerView history = score.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycler_history);
        waitFor("doubles history", () -> history.getAdapter().getItemCount() == 1 && history.getChildCount() == 1);
        // Ana's side lost 1-6 1-6 before, so it shows 0 sets.
        assertEquals("0", ((TextView) history.getChildAt(0).findViewById(R.id.txt_history_score_1)).getText().toString());
        score.getView().findViewById(R.id.tab_sum).performClick();
        // Ana's side wins 6-3 6-3.
        addSets(landing, score, "6", "3", "6", "3");
        score.getView().findViewById(R.id.btn_confirm).performClick();
        shown(landing, "MatchResultFragment");
        // Users go in the same order as the earlier doubles: Ana, Cid, Bob, Dan.
        assertEquals("[\"4\",\"2\",\"1\",\"3\"]", serverTable(server, "matches").get(1).getJSONArray("users").toString());

        // All matches opened on doubles, as the profile does when it shows the doubles stats.
        landing.openAllMatches("mine", "4", "4", "Ana Ivanovic", PICTURE, "5");
        RecyclerView list = shown(landing, "AllMatchesFragment").getView().findViewById(R.id.recycler_all_match);
        // Both doubles are listed.
        waitFor("doubles", () -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.container_match_double).performClick();
        // Ana's side, with Cid, comes first on the match screen.
        waitFor("doubles match", () -> "Ana Ivanovi./C. Cole".equals(text(shown(landing, "MatchConfirm"), R.id.score_list_name1)));
    }

    /** Taps a player's place on the score screen and picks him from the players list. */
    private static void choose(LandingActivity landing, Fragment score, int place, String name) {
        // Opens the player search for one place.
        score.getView().findViewById(place).performClick();
        Fragment add = shown(landing, "AddPlayerFragment");
        RecyclerView players = add.getView().findViewById(R.id.recycler_players_search);
        // Waits until every row is laid out and more than one player is listed, so the loop sees
        // every row.
        waitFor("players", () -> players.getChildCount() == players.getAdapter().getItemCount() && players.getChildCount() > 1);
        for (int i = 0; i < players.getChildCount(); i++) {
            // Matches on the surname, for example "Cole" from "Cid Cole"; each row whose name
            // contains it is tapped.
            if (((TextView) players.getChildAt(i).findViewById(R.id.search_name)).getText().toString().contains(name.split(" ")[1])) {
                players.getChildAt(i).findViewById(R.id.container_search_players).performClick();
            }
        }
        // The search fragment leaving shows that the pick was taken.
        waitFor(name, () -> !add.isAdded());
    }

    @Test
    public void setScoresFollowTheRulesOfASet() throws Exception {
        // The score summary rows are built as the score screen passes them; "from" is "add" and
        // match type "1" is a friendly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSetsActivity.class).putExtra("from", "add")
                .putExtra("matchType", "1").putParcelableArrayListExtra("ScoreList", scoreRows("Ivanovic A.", "Bob Builder"));
        // Built straight from an intent, so no server or log-in is needed.
        AddSetsActivity sets = Robolectric.buildActivity(AddSetsActivity.class, intent).setup().get();
        // A friendly match has no walk-over.
        assertEquals(View.GONE, sets.findViewById(R.id.walkover_layout).getVisibility());
        // Two empty boxes give "Add scores please".
        addSet(sets, "", "");
        assertEquals("Add scores please", lastMessage());
        // An empty box counts as 0, so "0" and "" are both zero.
        addSet(sets, "0", "");
        assertEquals("Scores cannot be both zero", lastMessage());
        addSet(sets, "4", "4");
        assertEquals("Scores cannot have the same value", lastMessage());
        // One empty box counts as 0.
        addSet(sets, "6", "");
        assertEquals("6", ((TextView) sets.findViewById(R.id.score_set_one_1)).getText().toString());
        assertEquals("0", ((TextView) sets.findViewById(R.id.score_set_two_1)).getText().toString());
        // With 3-6 added the match stands at one set each, so confirming is refused.
        addSet(sets, "3", "6");
        sets.findViewById(R.id.btn_sets_confirmation).performClick();
        assertEquals("A match result cannot be equal", lastMessage());
        // 7-6, 2-6 and 6-4 bring the match to five sets, 3-2 to Ana; a sixth set, 6-1, is refused.
        addSet(sets, "7", "6");
        addSet(sets, "2", "6");
        addSet(sets, "6", "4");
        addSet(sets, "6", "1");
        assertEquals("You can add up to 5 sets.", lastMessage());
        // The preferences keep the set count and the five sets.
        assertEquals("5", JobTestSupport.prefs().getString("tennis_book.match.gameset", ""));
        assertEquals(5, new JSONObject(JobTestSupport.prefs().getString("tennis_book.match.scores", "")).getJSONArray("score").length());
        // The summary shows 3 sets for Ana and 2 for Bob.
        assertEquals("3", ((TextView) sets.findViewById(R.id.score_list_score_one_1)).getText().toString());
        assertEquals("2", ((TextView) sets.findViewById(R.id.score_list_score_two_1)).getText().toString());
        sets.findViewById(R.id.btn_sets_confirmation).performClick();
        // A decided match confirms with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(sets).getResultCode());
    }

    /** The two rows of the score summary, as the score screen hands them to AddSetsActivity. */
    private static ArrayList<Parcelable> scoreRows(String... names) throws ReflectiveOperationException {
        java.lang.reflect.Field creator = Class.forName("net.calroren.tennisbook.newMatch.ScoreList").getField("CREATOR");
        creator.setAccessible(true);
        ArrayList<Parcelable> rows = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Parcel parcel = Parcel.obtain();
            // Each parcel holds eleven strings: the row's number from 1, the name, then blanks
            // apart from the fifth string, "0".
            for (String value : new String[]{String.valueOf(i + 1), names[i], "", "", "0", "", "", "", "", "", ""}) parcel.writeString(value);
            // Rewinds the parcel so the creator reads it from the start.
            parcel.setDataPosition(0);
            rows.add((Parcelable) ((Parcelable.Creator<?>) creator.get(null)).createFromParcel(parcel));
            // Each parcel is recycled once its row has been read.
            parcel.recycle();
        }
        return rows;
    }

    private static final String PICTURE = "http://127.0.0.1:8080/images/players/man.png";

    /** Taps decline on the match screen and returns the ids of the reasons offered. */
    private static List<String> reasons(LandingActivity landing, Fragment confirm) {
        confirm.getView().findViewById(R.id.btn_match_unconfirm).performClick();
        // shown waits for the reasons dialog fragment before its list is read.
        RecyclerView list = shown(landing, "UnConfirmFragment").getView().findViewById(R.id.recycler_reasons);
        List<String> ids = new ArrayList<>();
        try {
            JSONArray all = new JSONArray(JobTestSupport.prefs().getString("tennis_book.match_decline", ""));
            // Reads rows by index up to the adapter's count, so every row must be laid out; a name
            // that matches several entries adds each of their ids.
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                for (int j = 0; j < all.length(); j++) {
                    if (all.getJSONObject(j).getString("name").equals(((TextView) list.getChildAt(i).findViewById(R.id.txt_res)).getText().toString())) {
                        ids.add(all.getJSONObject(j).getString("id"));
                    }
                }
            }
        } catch (org.json.JSONException e) {
            // A malformed stored list fails the test as an unchecked exception.
            throw new IllegalStateException(e);
        }
        return ids;
    }

    /** Opens a push as the player's device does: the OneSignal handler stores it and starts the landing screen. */
    private static LandingActivity openPush(Activity current, JSONObject data) {
        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        opened.notification = new OSNotification();
        opened.notification.payload = new OSNotificationPayload();
        opened.notification.payload.additionalData = data;
        opened.action = new OSNotificationAction();
        // The action type is Opened, as when the notification itself is tapped.
        opened.action.type = OSNotificationAction.ActionType.Opened;
        OneSignal.notificationOpenedHandler.notificationOpened(opened);
        // The handler starts the landing screen from the application, so that is where the next
        // started intent is read.
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), LandingActivity.class);
    }

    /**
     * Two sets, both 6-4 to the first side.
     */
    private static final String SETS_6_4_6_4 =
            "[{\"set\":\"1\",\"score1\":\"6\",\"score2\":\"4\"},{\"set\":\"2\",\"score1\":\"6\",\"score2\":\"4\"}]";

    /**
     * Reads the last alert of this type for this player from the server's alert table, or null if
     * there is none.
     */
    private JSONObject alert(int userId, String type) throws Exception {
        return JobTestSupport.alert(server, userId, type);
    }

    /**
     * The push data of that alert; with no matching alert this call fails.
     */
    private JSONObject push(int userId, String type) throws Exception {
        return alert(userId, type).getJSONObject("data");
    }

    /** Logs a player in through the server's API, as his own device would, and returns his token. */
    private static String logInToken(String email) throws Exception {
        String hash = "";
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest("secret12".getBytes("UTF-8"))) {
            hash += String.format("%02x", b);
        }
        // The login answer's profile object carries the token.
        return new JSONObject(post("login_post_url", "e", email, "p", hash)).getJSONObject("profile").getString("token");
    }

    /**
     * The logged-in player's id from the app's preferences, or "" before log-in.
     */
    private static String myId() {
        return JobTestSupport.prefs().getString("tennis_book.user_id", "");
    }

    /** Records a match as the player logged in through the app, the way the score screen sends it. */
    private static JSONObject recordMatch(String endpoint, String... values) throws Exception {
        // The array's ten extra slots hold those five pairs.
        String[] all = new String[values.length + 10];
        System.arraycopy(new String[]{"user_id", myId(), "creator", myId(), "date", "1-3-2024", "time_of_day", "Day",
                "user_token", General.decryptToken(JobTestSupport.prefs().getString("tennis_book.user_token", ""))}, 0, all, 0, 10);
        System.arraycopy(values, 0, all, 10, values.length);
        return new JSONObject(post(endpoint, all));
    }

    /** From the home screen's new-match button, a date (yesterday), up to the match types. */
    /** A new friendly singles, on hard at night, up to the score screen with Bob picked as the opponent. */
    private static Fragment singlesAgainstBob(LandingActivity landing) {
        pick(newMatch(landing), R.id.view_pager_match_type, 0, R.id.txt_match_type_phase);
        pick(shown(landing, "MatchSurfaceFragment"), R.id.view_pager_surface, 1, R.id.txt_surface_type_phase);
        pick(shown(landing, "MatchDayNightFragment"), R.id.view_pager_dayOrNight, 1, R.id.txt_dayNight_type_phase);
        pick(shown(landing, "MatchPlayersFragment"), R.id.view_pager_players, 0, R.id.txt_players_type_phase);

        Fragment score = shown(landing, "MatchScoreFragment");
        score.getView().findViewById(R.id.img_one_player_2).performClick();
        Fragment add = shown(landing, "AddPlayerFragment");
        RecyclerView players = add.getView().findViewById(R.id.recycler_players_search);
        waitFor("players", () -> players.getAdapter().getItemCount() == 1 && players.getChildCount() == 1);
        players.getChildAt(0).findViewById(R.id.container_search_players).performClick();
        waitFor("opponent", () -> "Bob Builder".equals(text(score, R.id.txt_one_nickname_2)));
        return score;
    }

    /**
     * From the home screen, opens a new match, sets yesterday's date, and returns the match-type
     * step once its pager has an adapter.
     */
    private static Fragment newMatch(LandingActivity landing) {
        // Lets the landing screen's startup work run before the new-match button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        landing.findViewById(R.id.layout_new_match).performClick();
        Fragment date = shown(landing, "MatchDateFragment");
        date.getView().findViewById(R.id.select_date_layout).performClick();
        // The date dialog is the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Yesterday is found by calendar arithmetic, so a month or year boundary is handled; the
        // zero-based month passes straight to the dialog.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fragment type = shown(landing, "MatchMatchTypeFragment");
        // The match-type pages can be picked only once the pager has its adapter.
        waitFor("match types", () -> ((ViewPager) type.getView().findViewById(R.id.view_pager_match_type)).getAdapter() != null);
        return type;
    }

    /**
     * Reads a view's text; buttons work here too, since Button is a TextView.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
