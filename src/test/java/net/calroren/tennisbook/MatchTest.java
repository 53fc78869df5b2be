package net.calroren.tennisbook;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.newMatch.AddSetsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import apiserver.ApiServer;

import static net.calroren.tennisbook.JobTestSupport.open;
import static net.calroren.tennisbook.JobTestSupport.post;
import static net.calroren.tennisbook.JobTestSupport.registerAndLogIn;
import static net.calroren.tennisbook.JobTestSupport.serverTable;
import static net.calroren.tennisbook.JobTestSupport.startServer;
import static net.calroren.tennisbook.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J14, J15, J16: record a match, a player's matches, confirm or decline. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        server = startServer();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void recordsAFriendlySinglesMatchFromTheHomeScreen() throws Exception {
        register("bob@example.com", "Bob", "Builder");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        landing.findViewById(R.id.layout_new_match).performClick();
        Fragment date = shown(landing, "MatchDateFragment");
        date.getView().findViewById(R.id.select_date_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Fragment type = shown(landing, "MatchMatchTypeFragment");
        waitFor("match types", () -> ((ViewPager) type.getView().findViewById(R.id.view_pager_match_type)).getAdapter() != null);
        type.getView().findViewById(R.id.txt_match_type_phase).performClick();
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

        score.getView().findViewById(R.id.add_set_layout).performClick();
        Intent addSets = shadowOf(landing).peekNextStartedActivityForResult().intent;
        AddSetsActivity sets = open(parceled(shadowOf(landing).getNextStartedActivity()), AddSetsActivity.class);
        addSet(sets, "6", "4");
        addSet(sets, "3", "6");
        addSet(sets, "7", "5");
        sets.findViewById(R.id.btn_sets_confirmation).performClick();
        shadowOf(landing).receiveResult(addSets, Activity.RESULT_OK, parceled(shadowOf(sets).getResultIntent()));
        waitFor("sets", () -> score.getView().findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
        score.getView().findViewById(R.id.btn_confirm).performClick();

        Fragment result = shown(landing, "MatchResultFragment");
        assertEquals("2", text(result, R.id.txt_score_1));
        assertEquals("1", text(result, R.id.txt_score_2));
        List<JSONObject> matches = serverTable(server, "matches");
        assertEquals(1, matches.size());
        JSONObject match = matches.get(0);
        assertEquals("3", match.getString("court_id"));
        assertEquals("Night", match.getString("time_of_day"));
        assertEquals("1", match.getString("winner"));
        assertEquals(3, match.getJSONArray("score").length());
        assertEquals(0, match.getInt("confirmed"));
    }

    private static void register(String email, String first, String last) throws Exception {
        post("register_post_url", "email", email, "firstname", first, "lastname", last,
                "pass1", "secret12", "pass2", "secret12", "ut", "1", "gender_id", "1", "hand_id", "1", "lv", "2",
                "birth", "1-5-1990", "c", "5", "n", "5", "s", "1", "mobile", "6900000001", "country_code", "+30");
    }

    private static Fragment shown(LandingActivity landing, String tag) {
        Fragment[] found = new Fragment[1];
        waitFor(tag, () -> (found[0] = landing.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && found[0].isResumed() && found[0].getView() != null);
        return found[0];
    }

    /** Shows one page of a step's pager and taps the step's label, as a user swipes and taps. */
    private static void pick(Fragment step, int pager, int page, int label) {
        ((ViewPager) step.getView().findViewById(pager)).setCurrentItem(page);
        step.getView().findViewById(label).performClick();
    }

    private static void addSet(AddSetsActivity sets, String games1, String games2) {
        ((EditText) sets.findViewById(R.id.edit_set1)).setText(games1);
        ((EditText) sets.findViewById(R.id.edit_set2)).setText(games2);
        sets.findViewById(R.id.btn_add_set).performClick();
    }

    /** The intent as another activity gets it: through a parcel, so its lists are copies. */
    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
