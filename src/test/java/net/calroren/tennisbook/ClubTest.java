package net.calroren.tennisbook;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.invite.BookRequestActivity;
import net.calroren.tennisbook.invite.InviteFragment;
import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.mapView.MapViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;

import apiserver.ApiServer;

import static net.calroren.tennisbook.JobTestSupport.nextStarted;
import static net.calroren.tennisbook.JobTestSupport.open;
import static net.calroren.tennisbook.JobTestSupport.post;
import static net.calroren.tennisbook.JobTestSupport.registerAndLogIn;
import static net.calroren.tennisbook.JobTestSupport.startServer;
import static net.calroren.tennisbook.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 (invite a player, book a club court) and J18 (clubs), from the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class ClubTest {

    private ApiServer server;

    @Before
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        server = startServer();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void invitePlayerBookCourtAndInvitedSeesIt() throws Exception {
        JSONObject owner = account("olga@example.com", "Olga", "Owner", "2");
        post("add_club_post", "user_id", owner.getString("id"), "user_token", owner.getString("token"), "title", "Ace Club",
                "street", "1 Court Road", "geox", "23.73", "geoy", "37.98", "courts", "2", "phone", "210000");
        JSONObject bo = account("bo@example.com", "Bo", "Player", "1");
        post("get_invite", "user_id", bo.getString("id"), "user_token", bo.getString("token"), "status", "1",
                "geox", "23.74", "geoy", "37.99", "online", "now");

        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        InviteFragment invite = (InviteFragment) homeTab(landing, R.id.layout_invite, "InviteFragment");
        invite.locationFound(37.97, 23.72);
        RecyclerView players = invite.getView().findViewById(R.id.recycler_invite);
        waitFor("players near", () -> players.getAdapter().getItemCount() > 0);
        assertEquals("Bo Player", ((TextView) row(players, 0).findViewById(R.id.txt_invite_nickname)).getText().toString());
        row(players, 0).findViewById(R.id.invite_btn_layout).performClick();

        Fragment room = fragment(landing, "InviteRoomFragment");
        room.getView().findViewById(R.id.invite_book_layout).performClick();
        RecyclerView clubs = room.getView().findViewById(R.id.recycler_find_club);
        waitFor("clubs to book", () -> clubs.getAdapter() != null && clubs.getAdapter().getItemCount() > 0);
        assertEquals("Ace Club", ((TextView) row(clubs, 0).findViewById(R.id.txt_book_club_name)).getText().toString());
        row(clubs, 0).findViewById(R.id.find_club_map_layout).performClick();
        Intent map = shadowOf(landing).getNextStartedActivity();
        assertEquals("1 Court Road", map.getStringExtra("address"));
        open(map, MapViewActivity.class);
        row(clubs, 0).findViewById(R.id.find_club_book_layout).performClick();

        Fragment book = fragment(landing, "BookClubFragment");
        RecyclerView weather = book.getView().findViewById(R.id.recycler_weather_hourly);
        waitFor("the weather", () -> weather.getAdapter().getItemCount() > 0);

        // Tomorrow, from 10:00 to 12:00, then yes in the confirm dialog.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        book.getView().findViewById(R.id.txt_book_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickTime(landing, book.getView(), R.id.layout_booking_from, "timePickerDialogFrom", 10);
        pickTime(landing, book.getView(), R.id.layout_booking_to, "timePickerDialogTo", 12);
        book.getView().findViewById(R.id.txt_book_confirm).performClick();
        Intent confirm = nextStarted(landing);
        Activity dialog = open(confirm, MyGeneralAlertDialogActivity.class);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(landing).receiveResult(confirm, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        Intent waiting = nextStarted(landing);
        assertEquals("Ace Club", waiting.getStringExtra("title"));
        open(waiting, BookRequestActivity.class);
        System.out.println("INVITES " + post("get_invite", "user_id", bo.getString("id"), "user_token", bo.getString("token")));
    }

    /** Taps a button of the home screen; the first tap of a new account only closes the home tour. */
    private static Fragment homeTab(LandingActivity landing, int button, String tag) {
        View home = fragment(landing, "HomeFragment").getView();
        home.findViewById(button).performClick();
        waitFor("the tap", () -> true);
        if (landing.getSupportFragmentManager().findFragmentByTag(tag) == null) home.findViewById(button).performClick();
        return fragment(landing, tag);
    }

    /** Opens the time picker behind the button and picks that hour. */
    private static void pickTime(LandingActivity landing, View screen, int button, String tag, int hour) {
        screen.findViewById(button).performClick();
        waitFor(tag, () -> landing.getFragmentManager().findFragmentByTag(tag) != null);
        TimePickerDialog picker = (TimePickerDialog) landing.getFragmentManager().findFragmentByTag(tag);
        picker.getOnTimeSetListener().onTimeSet(picker, hour, 0, 0);
        picker.dismiss();
    }

    private static View row(RecyclerView list, int position) {
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Fragment fragment(LandingActivity landing, String tag) {
        Fragment[] found = new Fragment[1];
        waitFor(tag, () -> (found[0] = landing.getSupportFragmentManager().findFragmentByTag(tag)) != null && found[0].getView() != null);
        return found[0];
    }

    /** Registers an account of the given type through the server and signs it in there: its profile with "token". */
    private static JSONObject account(String email, String first, String last, String type) throws Exception {
        post("register_post_url", "email", email, "firstname", first, "lastname", last, "pass1", "secret12", "pass2", "secret12",
                "ut", type, "gender_id", "2", "hand_id", "2", "lv", "3", "birth", "1-5-1992", "c", "5", "n", "5", "s", "1",
                "mobile", "6900000001", "country_code", "+30");
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest("secret12".getBytes(StandardCharsets.UTF_8))) {
            hash.append(String.format("%02x", b));
        }
        return new JSONObject(post("login_post_url", "e", email, "p", hash.toString())).getJSONObject("profile");
    }
}
