/*
 * Robolectric end-to-end tests of inviting a player, booking a club court and running clubs, each
 * driving the real landing activity against a local API server that start() opens fresh and stop()
 * closes. Each test first seeds the server directly: account() registers and logs in an account
 * whose profile gives the id and token that signed() adds to every later post, and aceClub() and
 * joinClub() build clubs and memberships on those accounts. The test then signs in through the app
 * and walks its screens with small helpers that poll with waitFor until the asynchronous network
 * work shows up. Activities the app starts are opened by hand and their results handed back with
 * receiveResult, since Robolectric does not return them on its own. Checks are made both on the
 * screens and on the server's state, read through serverTable, pushed() and further signed()
 * queries.
 */
package net.calroren.tennisbook;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.onesignal.OneSignal;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import net.calroren.tennisbook.clubs.AddClubActivity;
import net.calroren.tennisbook.clubs.AddMessageActivity;
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.invite.BookRequestActivity;
import net.calroren.tennisbook.invite.InviteFragment;
import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.mapSearch.MapSearchActivity;
import net.calroren.tennisbook.mapView.MapViewActivity;
import net.calroren.tennisbook.profile.GalleryActivity;
import net.calroren.tennisbook.profile.PhotoSelectActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import apiserver.ApiServer;

import static net.calroren.tennisbook.JobTestSupport.placeDevice;
import static net.calroren.tennisbook.JobTestSupport.parceled;
import static net.calroren.tennisbook.JobTestSupport.lastMessage;
import static net.calroren.tennisbook.JobTestSupport.map;
import static net.calroren.tennisbook.JobTestSupport.nextStarted;
import static net.calroren.tennisbook.JobTestSupport.open;
import static net.calroren.tennisbook.JobTestSupport.post;
import static net.calroren.tennisbook.JobTestSupport.registerAndLogIn;
import static net.calroren.tennisbook.JobTestSupport.serverTable;
import static net.calroren.tennisbook.JobTestSupport.startServer;
import static net.calroren.tennisbook.JobTestSupport.waitFor;
import static net.calroren.tennisbook.JobTestSupport.waitTwoSeconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 (invite a player, book a club court) and J18 (clubs), from the landing screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFusedLocation.class, ShadowFusedLocation.Client.class})
public class ClubTest {

    // Server for the current test only: created in start(), stopped in stop(), and read by
    // pushed() and serverTable, which is why pushed() is an instance method while the other
    // helpers are static.
    private ApiServer server;

    /** The device is near Athens, where the players and Ace Club are. */
    @Before
    public void start() throws Exception {
        // Called through the class, so whatever the location shadow holds is shared across tests
        // and has to be reset before each one.
        ShadowFusedLocation.reset();
        server = startServer();
        // Fine location is granted before any activity is started, so the screens that use the
        // device's place run without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Latitude comes first and longitude second here, while the server's fields are the other
        // way round: geoy holds latitude and geox longitude, as the seeded player at geox 23.74,
        // geoy 37.99 shows, 0.02 degrees from the device on each axis.
        placeDevice(RuntimeEnvironment.getApplication(), 37.97, 23.72);
    }

    @After
    public void stop() {
        // Runs after every test, pass or fail, so no server outlives its test.
        server.stop();
    }

    // Full booking round trip with a two-court club: the second player is put online near the
    // device first so he is row 0 of the invite list; the registering player books through his
    // room, the owner confirms through the server with the token from his own booking push, and
    // the push stored for the booking player is fed to OneSignal to close the waiting screen.
    @Test
    public void invitePlayerBookCourtAndInvitedSeesIt() throws Exception {
        JSONObject owner = aceClub("2");
        JSONObject bo = account("bo@example.com", "Bo", "Player", "1");
        // status 1 with a place and an online mark is what makes this player the first row of the
        // invite list that clubsToBook() taps.
        signed("get_invite", bo, "status", "1", "geox", "23.74", "geoy", "37.99", "online", "now");

        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        RecyclerView clubs = clubsToBook(landing);
        // Ace Club is the only club seeded, so it is row 0 of the clubs that can be booked.
        assertEquals("Ace Club", ((TextView) row(clubs, 0).findViewById(R.id.txt_book_club_name)).getText().toString());
        row(clubs, 0).findViewById(R.id.find_club_map_layout).performClick();
        // The map tap starts an activity rather than a fragment; its intent carries the address,
        // and opening it by hand shows the marker.
        Intent map = nextStarted(landing);
        assertEquals("1 Court Road", map.getStringExtra("address"));
        // The club's map shows its marker at its place.
        Marker marker = map(open(map, MapViewActivity.class).findViewById(R.id.club_map_view)).getMarkers().get(0);
        assertEquals("1 Court Road", marker.getTitle());
        // The marker's latitude comes from the club's geoy (37.98) and its longitude from geox
        // (23.73), matching how aceClub() posted them.
        assertEquals(37.98, marker.getPosition().latitude, 1e-9);
        assertEquals(23.73, marker.getPosition().longitude, 1e-9);
        row(clubs, 0).findViewById(R.id.find_club_book_layout).performClick();

        // The booking screen opens inside the landing activity as BookClubFragment, with the
        // invited player's full name as the opponent.
        View book = fragment(landing, "BookClubFragment").getView();
        assertEquals("Bo Player", ((TextView) book.findViewById(R.id.txt_pl2_match)).getText().toString());
        RecyclerView weather = book.findViewById(R.id.recycler_weather_hourly);
        // The hourly weather list has to be filled before the date and times are set; the test
        // does not go on until at least one hour is listed.
        waitFor("the weather", () -> weather.getAdapter().getItemCount() > 0);
        // day is the date string in d-M-yyyy form, the same form the server returns for the
        // invitation.
        String day = bookTomorrow(landing, book, 10, 12);

        // After the confirm dialog, the next activity is the waiting screen, titled with the club
        // name.
        Intent waiting = nextStarted(landing);
        assertEquals("Ace Club", waiting.getStringExtra("title"));
        Activity request = open(waiting, BookRequestActivity.class);
        // The invitation is read back as the invited player, so the check is on what the server
        // stored for him, not on what the app showed.
        JSONObject invitation = new JSONObject(signed("get_invite", bo))
                .getJSONArray("invites").getJSONObject(0);
        assertEquals("Ana Ivanovic", invitation.getString("user"));
        assertEquals("Ace Club", invitation.getString("club"));
        // The three fields are joined into one string, so with 10 and 12 picked the expected text
        // is the day followed by " 10:00-12:00".
        assertEquals(day + " 10:00-12:00", invitation.getString("date") + " " + invitation.getString("time") + "-" + invitation.getString("time_to"));

        // The owner accepts the request that his push named; the push the server stores for the player
        // closes the waiting screen and takes the player back to the room.
        signed("confirm_book", owner, "token", pushed(owner.getInt("id")).getJSONObject("details").getString("token"), "status_id", "1");
        // The booking player's own id is read from the app's preferences, where it is kept as a
        // string; an absent id gives "" and parseInt then throws, failing the test here.
        JSONObject answer = pushed(Integer.parseInt(JobTestSupport.prefs().getString("tennis_book.user_id", "")));
        // The stored push data is handed to OneSignal as if it had arrived on the device; the
        // waiting screen must react by finishing.
        OneSignal.receive(landing, "Booking", "Your booking has been accepted", answer);
        assertTrue(request.isFinishing());
        // Robolectric does not return the finished screen's result by itself, so it is handed to
        // the landing activity, which then shows the message and leaves the booking screen.
        shadowOf(landing).receiveResult(waiting, shadowOf(request).getResultCode(), shadowOf(request).getResultIntent());
        assertEquals("Your booking has been accepted", lastMessage());
        waitFor("back in the room", () -> landing.getSupportFragmentManager().findFragmentByTag("BookClubFragment") == null);
    }

    // Checks that a clubs request answered after its screen is gone does not stop the app: the
    // request is held in a stopped Volley queue, the room is left, the server is stopped, and only
    // then is the queue restarted so the request fails late.
    @Test
    public void leavingTheInviteRoomBeforeItsClubsFailKeepsTheAppRunning() throws Exception {
        JSONObject bo = account("bo@example.com", "Bo", "Player", "1");
        signed("get_invite", bo, "status", "1", "geox", "23.74", "geoy", "37.99", "online", "now");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        InviteFragment invite = (InviteFragment) homeTab(landing, R.id.layout_invite, "InviteFragment");
        // A network that fails: the clubs request waits in the queue while the player goes back, then finds no server.
        RequestQueue queue = MyRequests.getInstance(landing).getRequestQueue();
        queue.stop();
        row(invite.getView().findViewById(R.id.recycler_invite), 0).findViewById(R.id.invite_btn_layout).performClick();
        // Waiting for the room's view makes sure the room has been created, and its clubs request
        // queued, before back is pressed.
        fragment(landing, "InviteRoomFragment");
        landing.onBackPressed();
        server.stop();
        // Restarting only after the server is down makes the held request fail while no room is
        // there to receive it.
        queue.start();
        waitTwoSeconds();
        // This lookup is the test's only check: the invite list must still be found, with its
        // view, two seconds after the failure.
        fragment(landing, "InviteFragment");
    }

    // With a one-court club already taken tomorrow from 11:00 to 12:30 by another pair, checks the
    // booking screen's time rules: 10 to 15 is five hours and is refused with the end left blank,
    // 10 to 12 overlaps 11:00-12:30 and the server refuses it, and 13 to 14 goes through.
    @Test
    public void aBookingEndsWithinFourHoursAndNeedsAFreeCourt() throws Exception {
        aceClub("1");
        JSONObject bo = account("bo@example.com", "Bo", "Player", "1");
        signed("get_invite", bo, "status", "1", "geox", "23.74", "geoy", "37.99", "online", "now");
        JSONObject cy = account("cy@example.com", "Cy", "Carter", "1");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // This booking fills the club's only court, since aceClub("1") gave it one; its date uses
        // the same d-M-yyyy form that bookTomorrow() returns.
        signed("post_invite", cy, "opponent_id", bo.getString("id"),
                "club_id", "1", "date", new SimpleDateFormat("d-M-yyyy").format(tomorrow.getTime()), "time", "11:00", "time_to", "12:30");

        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        row(clubsToBook(landing), 0).findViewById(R.id.find_club_book_layout).performClick();
        View book = fragment(landing, "BookClubFragment").getView();
        pickTime(landing, book, R.id.layout_booking_from, "timePickerDialogFrom", 10);
        pickTime(landing, book, R.id.layout_booking_to, "timePickerDialogTo", 15);
        assertEquals("Please select valid time.", lastMessage());
        // The refused end time is not kept: the to field stays empty.
        assertEquals("", ((TextView) book.findViewById(R.id.txt_set_book__to_time)).getText().toString());

        // Sets the date and 10 to 12, which passes the screen's checks but overlaps the
        // 11:00-12:30 booking on the single court.
        bookTomorrow(landing, book, 10, 12);
        waitFor("the answer", () -> lastMessage().equals("All courts of Ace Club are booked at that time"));
        // No waiting screen is started when the server refuses the booking.
        assertNull(shadowOf(landing).getNextStartedActivity());
        // Once the match ends at 12:00 it cannot start later; the end goes first.
        pickTime(landing, book, R.id.layout_booking_from, "timePickerDialogFrom", 13);
        // The start of 13 is refused because it is after the end of 12:00 still set, so the field
        // keeps 10:00.
        assertEquals("10:00", ((TextView) book.findViewById(R.id.txt_set_book__from_time)).getText().toString());
        // With the end moved to 14 first, 13 becomes a valid start, giving 13:00-14:00, which
        // begins after the other booking ends at 12:30 and so finds the court free.
        pickTime(landing, book, R.id.layout_booking_to, "timePickerDialogTo", 14);
        pickTime(landing, book, R.id.layout_booking_from, "timePickerDialogFrom", 13);
        // The date set by bookTomorrow() is still on the screen, so only the confirmation is
        // repeated.
        confirmBooking(landing, book);
        assertEquals(BookRequestActivity.class.getName(), nextStarted(landing).getComponent().getClassName());
    }

    // Searching for "ker" matches both seeded players, one already a member and one not; picking
    // the member is refused, picking the other twice keeps one pick, and sending leaves the club
    // with two members on the server: the existing one and the one just invited.
    @Test
    public void membersPickedAreNeitherMembersNorPickedTwice() throws Exception {
        JSONObject owner = aceClub("2");
        JSONObject cy = account("cy@example.com", "Cy", "Walker", "1");
        JSONObject bo = account("bo@example.com", "Bo", "Baker", "1");
        // Adds this player to club 1 through the server with no join step, which is enough for the
        // add screen to treat him as a member.
        signed("add_members_club", owner, "club_id", "1", "members", "[" + cy.getString("id") + "]");

        // The owner account was registered by aceClub() with the password that account() gives
        // every account.
        LandingActivity landing = JobTestSupport.logIn("olga@example.com", "secret12");
        RecyclerView clubs = homeTab(landing, R.id.layout_my_book, "MyBookParentFragment").getView().findViewById(R.id.recycler_my_clubs);
        row(clubs, 0).findViewById(R.id.container_my_clubs).performClick();
        fragment(landing, "ViewClubFragment").getView().findViewById(R.id.btn_view_club_members).performClick();
        View members = fragment(landing, "ClubMembersFragment").getView();
        // Waits for the existing member's row, so the member list has loaded before the add screen
        // is opened.
        row(members.findViewById(R.id.recycler_members), 0);
        members.findViewById(R.id.add_member).performClick();
        View adding = fragment(landing, "AddClubMembersFragment").getView();
        // Search results show the last name first, as "Walker Cy" below; "ker" is in both last
        // names.
        RecyclerView found = search(adding, "ker");
        RecyclerView picked = adding.findViewById(R.id.recycler_member_players);

        pick(found, "Walker Cy");
        assertEquals("This player is already a Member in this Club.", lastMessage());
        pick(found, "Baker Bo");
        pick(found, "Baker Bo");
        assertEquals("You cannot select the same player twice", lastMessage());
        // Only the second player stayed picked: the refused member and the repeated tap added
        // nothing.
        assertEquals(1, picked.getAdapter().getItemCount());
        adding.findViewById(R.id.txt_member_add_btn).performClick();
        waitFor("the invitation", () -> lastMessage().equals("1 invitation has been sent"));
        // total, from page 1 of the club's member list, counts the member added before and the
        // player just invited.
        assertEquals(2, new JSONObject(signed("members_club/a?page=1", owner, "club_id", "1")).getInt("total"));
    }

    /** Types into the search of players once the list of players is in; returns the list when the search has answered. */
    private static RecyclerView search(View adding, String text) {
        // The full list has to arrive first; otherwise its adapter would be captured before it is
        // set, and the change checked below could be that first load instead of the search.
        RecyclerView found = adding.findViewById(R.id.recycler_member_search);
        waitFor("the players", () -> found.getAdapter().getItemCount() > 0);
        // The search answer is recognised by a new adapter on the list, so the one showing the
        // full list is kept to compare against; a search that refilled the same adapter would
        // never satisfy the wait.
        RecyclerView.Adapter<?> players = found.getAdapter();
        ((SearchView) adding.findViewById(R.id.search_members)).setQuery(text, false);
        // Passing false does not submit the query, so the search has to run on the text change
        // alone.
        waitFor("the players found", () -> found.getAdapter() != players);
        return found;
    }

    /** Taps the search result of that name. */
    private static void pick(RecyclerView found, String name) {
        // The check itself taps: it goes through the rows currently laid out, clicks the first
        // whose name matches exactly, and returns true so the wait ends after that one click; rows
        // not laid out are never looked at.
        waitFor(name, () -> {
            for (int i = 0; i < found.getChildCount(); i++) {
                if (((TextView) found.getChildAt(i).findViewById(R.id.search_name)).getText().toString().equals(name)) {
                    found.getChildAt(i).findViewById(R.id.container_search_players).performClick();
                    return true;
                }
            }
            return false;
        });
    }

    /** From the home screen to the clubs where a court can be booked with the first player near. */
    private static RecyclerView clubsToBook(LandingActivity landing) {
        // Row 0 of the invite list is the first player near, so a seeded online player must exist
        // before this is called.
        InviteFragment invite = (InviteFragment) homeTab(landing, R.id.layout_invite, "InviteFragment");
        row(invite.getView().findViewById(R.id.recycler_invite), 0).findViewById(R.id.invite_btn_layout).performClick();
        View room = fragment(landing, "InviteRoomFragment").getView();
        // The clubs list belongs to the room's view, so it is returned from there; callers reach
        // its rows through row(), which waits for them.
        room.findViewById(R.id.invite_book_layout).performClick();
        return room.findViewById(R.id.recycler_find_club);
    }

    /** Books tomorrow between the hours on the booking screen, and says yes to the question; returns the day as sent. */
    private static String bookTomorrow(LandingActivity landing, View book, int from, int to) {
        // Tomorrow is taken from the current clock on each call, and the same value sets the
        // picker and the returned string.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        book.findViewById(R.id.txt_book_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is 0-based, as is the month updateDate() takes, so it passes unchanged;
        // the returned string uses the 1-based month from SimpleDateFormat, with no zero padding
        // for one-digit days and months.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The start is picked before the end, and each pick is a whole hour through pickTime().
        pickTime(landing, book, R.id.layout_booking_from, "timePickerDialogFrom", from);
        pickTime(landing, book, R.id.layout_booking_to, "timePickerDialogTo", to);
        confirmBooking(landing, book);
        return new SimpleDateFormat("d-M-yyyy").format(tomorrow.getTime());
    }

    // Taps confirm, answers yes in the question screen it starts, and hands that screen's result
    // back to the landing activity, after which the booking goes to the server and the waiting
    // screen is started.
    private static void confirmBooking(LandingActivity landing, View book) {
        book.findViewById(R.id.txt_book_confirm).performClick();
        Intent confirm = nextStarted(landing);
        Activity dialog = open(confirm, MyGeneralAlertDialogActivity.class);
        dialog.findViewById(R.id.btn_ok).performClick();
        // Robolectric records the dialog's result but does not deliver it; without this call the
        // landing activity would never learn the answer.
        shadowOf(landing).receiveResult(confirm, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** Taps a button of the home screen; the first tap of a new account only closes the home tour. */
    private static Fragment homeTab(LandingActivity landing, int button, String tag) {
        // Waits for the home fragment and its view, since a freshly logged-in activity may not
        // have it yet.
        View home = fragment(landing, "HomeFragment").getView();
        // Runs a second of the main looper's scheduled work before the tap, so delayed work the
        // home screen posted, such as showing the tour, has run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(button).performClick();
        waitFor("the tap", () -> true);
        // A new account's first tap only closes the tour, so the tab is tapped again while its
        // fragment is still absent; when the first tap already opened it, this second tap is
        // skipped.
        if (landing.getSupportFragmentManager().findFragmentByTag(tag) == null) home.findViewById(button).performClick();
        return fragment(landing, tag);
    }

    // An owner with no clubs adds one through the add screen, whose address comes from the map
    // search and a places search; then, with two videos posted through the server, the owner adds
    // a picture, removes the second video, shares the club and deletes the picture again from the
    // gallery.
    @Test
    public void ownerAddsClubAndEditsItsPicturesAndVideosThenSharesIt() throws Exception {
        JSONObject owner = account("olga@example.com", "Olga", "Owner", "2");
        LandingActivity landing = JobTestSupport.logIn("olga@example.com", "secret12");
        Fragment myClubs = homeTab(landing, R.id.layout_my_book, "MyBookParentFragment");
        RecyclerView clubs = myClubs.getView().findViewById(R.id.recycler_my_clubs);
        // A new owner account has no clubs, so the empty layout is shown first.
        waitFor("no clubs yet", () -> myClubs.getView().findViewById(R.id.no_clubs_layout).isShown());

        // Add a club: name, courts, phone, and the place picked on the map screen.
        myClubs.getView().findViewById(R.id.add_club).performClick();
        Intent adding = nextStarted(landing);
        Activity add = open(adding, AddClubActivity.class);
        ((EditText) add.findViewById(R.id.edit_add_club_title)).setText("Riverside Club");
        ((EditText) add.findViewById(R.id.edit_add_club_courts)).setText("3");
        ((EditText) add.findViewById(R.id.edit_add_club_phone)).setText("2101234567");
        add.findViewById(R.id.txt_add_club_address).performClick();
        Intent picking = nextStarted(add);
        Activity search = open(picking, MapSearchActivity.class);
        // Once the map has loaded at the device's place, the search field opens the places search.
        waitFor("the map", () -> search.findViewById(R.id.search_places).hasOnClickListeners());
        search.findViewById(R.id.search_places).performClick();
        Intent searching = nextStarted(search);
        Activity places = open(searching, PlaceAutocompleteActivity.class);
        ((EditText) places.findViewById(android.R.id.edit)).setText("river athens");
        ListView found = places.findViewById(android.R.id.list);
        // The text must give exactly one place, which is tapped below.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // Each finished activity's result is handed back to the one that started it, innermost
        // first: places to map search, then map search to the add screen, then the add screen to
        // landing.
        shadowOf(search).receiveResult(searching, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("5 River Street, Athens", ((TextView) search.findViewById(R.id.search_places)).getText().toString());
        search.findViewById(R.id.btn_add_address).performClick();
        shadowOf(add).receiveResult(picking, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        add.findViewById(R.id.btn_add_club).performClick();
        // The add screen finishes once the server has taken the club.
        waitFor("the club added", add::isFinishing);
        // Only the result code is passed, with no data, and the list then shows the new club.
        shadowOf(landing).receiveResult(adding, shadowOf(add).getResultCode(), null);
        waitFor("the club listed", () -> clubs.getAdapter().getItemCount() == 1);
        assertEquals("Riverside Club", ((TextView) row(clubs, 0).findViewById(R.id.txt_my_club_title)).getText().toString());
        JSONObject added = serverTable(server, "clubs").get(0);
        // The picked place reaches the server in the same fields as seeded clubs: geox 23.7 is the
        // longitude and geoy 37.95 the latitude, joined after the street into one string for a
        // single check.
        assertEquals("5 River Street, Athens 23.7 37.95", added.getString("street") + " " + added.getString("geox") + " " + added.getString("geoy"));

        // The club just added is club 1 on the fresh server; two videos are posted to it directly,
        // with titles to tell them apart later.
        signed("owner_video_post_url", owner, "clubid", "1", "url", "dQw4w9WgXcQ", "video_title", "Opening day");
        signed("owner_video_post_url", owner, "clubid", "1", "url", "aqz-KE-bpKQ", "video_title", "Night match");

        // The owner opens it for editing, adds a picture from the gallery and removes a video.
        row(clubs, 0).findViewById(R.id.container_my_clubs).performClick();
        Fragment club = fragment(landing, "ViewClubFragment");
        View view = club.getView();
        RecyclerView videos = view.findViewById(R.id.recycler_club_videos);
        // Both server-posted videos must be listed before the editing begins.
        waitFor("the club's videos", () -> videos.getAdapter().getItemCount() == 2);
        assertEquals("5 River Street, Athens", ((TextView) view.findViewById(R.id.txt_view_club_address)).getText().toString());
        // The add-picture button is shown to the owner; the member test checks it is hidden for
        // others.
        assertTrue(view.findViewById(R.id.add_club_image).isShown());
        view.findViewById(R.id.add_club_image).performClick();
        Intent choosing = nextStarted(landing);
        Activity chooser = open(choosing, PhotoSelectActivity.class);
        chooser.findViewById(R.id.btn_choose_gallery).performClick();
        // The chooser's answer goes to landing, which then starts the picture pick as a
        // GET_CONTENT request.
        shadowOf(landing).receiveResult(choosing, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        Intent getting = nextStarted(landing);
        assertEquals(Intent.ACTION_GET_CONTENT, getting.getAction());
        // A real 40 by 30 JPEG is written to the cache so that the app gets a file it can decode
        // and upload.
        File picture = new File(landing.getCacheDir(), "court.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file's Uri comes back as the picked content with RESULT_OK.
        shadowOf(landing).receiveResult(getting, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        RecyclerView images = view.findViewById(R.id.recycler_club_images);
        // Waiting for the animation to end keeps row() from reading a row that is still being
        // inserted.
        waitFor("the picture", () -> images.getAdapter().getItemCount() == 1 && !images.isAnimating());
        // The new picture's progress layout is gone once its upload has finished.
        waitFor("the picture sent", () -> row(images, 0).findViewById(R.id.add_progress_layout).getVisibility() == View.GONE);
        // Row 1 is the second video; the one left must then be the first, titled Opening day.
        row(videos, 1).findViewById(R.id.removeVidBtn).performClick();
        Intent confirm = nextStarted(landing);
        Activity dialog = open(confirm, MyGeneralAlertDialogActivity.class);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(landing).receiveResult(confirm, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        waitFor("the video removed", () -> videos.getAdapter().getItemCount() == 1);
        assertEquals("Opening day", ((TextView) row(videos, 0).findViewById(R.id.txtVideoTitle)).getText().toString());
        JSONObject stored = new JSONObject(signed("view_club", owner, "club_id", "1"));
        // The one picture uploaded is stored as the main picture, ismain "1".
        assertEquals("1", stored.getJSONArray("images").getJSONObject(0).getString("ismain"));
        assertEquals(1, stored.getJSONArray("video").length());

        view.findViewById(R.id.btn_view_club_share).performClick();
        Intent share = nextStarted(landing);
        // The share intent is a chooser: the inner intent in EXTRA_INTENT carries the club card as
        // a stream Uri.
        Uri card = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Decoding the Uri through the content resolver checks that the card is a real image, with
        // a height above zero.
        assertTrue(BitmapFactory.decodeStream(landing.getContentResolver().openInputStream(card)).getHeight() > 0);

        // The picture, opened in the gallery, is deleted there.
        row(images, 0).findViewById(R.id.container_club_images).performClick();
        Intent viewing = nextStarted(landing);
        Activity gallery = open(parceled(viewing), GalleryActivity.class);
        gallery.findViewById(R.id.photo_delete).performClick();
        Intent asking = nextStarted(gallery);
        Activity question = open(asking, MyGeneralAlertDialogActivity.class);
        question.findViewById(R.id.btn_ok).performClick();
        shadowOf(gallery).receiveResult(asking, shadowOf(question).getResultCode(), shadowOf(question).getResultIntent());
        // The gallery finishes once the picture is deleted; its result then empties the picture
        // list.
        waitFor("the picture deleted", gallery::isFinishing);
        shadowOf(landing).receiveResult(viewing, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(0, images.getAdapter().getItemCount());
    }

    // An owner with one confirmed member and one booking request sends the members a message and
    // passes it on to the wall post screen, invites and then removes another player, and reads the
    // club's bookings before and after one is accepted, filtered to the unanswered one.
    @Test
    public void ownerMessagesInvitesAndRemovesMembersAndSeesTheBookings() throws Exception {
        JSONObject owner = aceClub("2");
        JSONObject cy = account("cy@example.com", "Cy", "Carter", "1");
        JSONObject bo = account("bo@example.com", "Bo", "Baker", "1");
        signed("add_members_club", owner, "club_id", "1", "members", "[" + cy.getString("id") + "]");
        // Confirming the join alert makes this player a confirmed member, the one the message goes
        // to.
        joinClub(cy, "1");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String day = new SimpleDateFormat("d-M-yyyy").format(tomorrow.getTime());
        // This request at 18:00-19:30 tomorrow is the club's first booking, so it is index 0 in
        // the server's bookings table.
        signed("post_invite", bo, "opponent_id", cy.getString("id"),
                "club_id", "1", "date", day, "time", "18:00", "time_to", "19:30", "reminder", "");

        LandingActivity landing = JobTestSupport.logIn("olga@example.com", "secret12");
        RecyclerView clubs = homeTab(landing, R.id.layout_my_book, "MyBookParentFragment").getView().findViewById(R.id.recycler_my_clubs);
        row(clubs, 0).findViewById(R.id.container_my_clubs).performClick();
        View club = fragment(landing, "ViewClubFragment").getView();
        // Waits for the club details, whose member count includes only the member who joined.
        waitFor("the club", () -> ((TextView) club.findViewById(R.id.txt_view_club_members)).getText().toString().equals("Members: 1"));
        club.findViewById(R.id.btn_view_club_members).performClick();
        Fragment members = fragment(landing, "ClubMembersFragment");
        RecyclerView list = members.getView().findViewById(R.id.recycler_members);
        assertEquals("Confirmed", ((TextView) row(list, 0).findViewById(R.id.member_status)).getText().toString());

        // A message to the confirmed members, which the owner may then post on the wall too.
        members.getView().findViewById(R.id.txt_send_message_btn).performClick();
        Intent writing = nextStarted(landing);
        Activity write = open(writing, AddMessageActivity.class);
        // The message screen counts confirmed members only: one.
        assertEquals("Confirmed Members: 1", ((TextView) write.findViewById(R.id.txt_members_num)).getText().toString());
        ((EditText) write.findViewById(R.id.edit_message_add)).setText("Courts close early on Friday");
        write.findViewById(R.id.btn_message_post).performClick();
        shadowOf(landing).receiveResult(writing, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        // After the post, landing starts another screen carrying the message text, the wall post
        // the owner may make.
        assertEquals("Courts close early on Friday", nextStarted(landing).getStringExtra("fromClubMessageText"));
        assertEquals("Your message has been sent to 1 member", lastMessage());

        // Bo is found by name and invited; the list shows him until he is removed.
        members.getView().findViewById(R.id.add_member).performClick();
        View adding = fragment(landing, "AddClubMembersFragment").getView();
        RecyclerView found = search(adding, "Baker");
        assertEquals("Baker Bo", ((TextView) row(found, 0).findViewById(R.id.search_name)).getText().toString());
        row(found, 0).findViewById(R.id.container_search_players).performClick();
        adding.findViewById(R.id.txt_member_add_btn).performClick();
        // The add screen returns to the member list, whose view is rebuilt; both checks are needed
        // before reading its list again.
        waitFor("back to the members", () -> members.getView() != null && members.isResumed());
        // The list is looked up again because the member fragment's view was recreated.
        RecyclerView again = members.getView().findViewById(R.id.recycler_members);
        // Row 1 is the invited player, still unconfirmed; row 0 remains the joined member.
        assertEquals("Not yet confirmed", ((TextView) row(again, 1).findViewById(R.id.member_status)).getText().toString());
        row(again, 1).findViewById(R.id.delete_member_img).performClick();
        Intent confirm = nextStarted(landing);
        Activity dialog = open(confirm, MyGeneralAlertDialogActivity.class);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(landing).receiveResult(confirm, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The list is fetched anew inside the wait, as its view may be replaced again.
        waitFor("Bo removed", () -> ((RecyclerView) members.getView().findViewById(R.id.recycler_members)).getAdapter().getItemCount() == 1);

        // Today's booking requests of the club.
        landing.onBackPressed();
        View clubAgain = fragment(landing, "ViewClubFragment").getView();
        clubAgain.findViewById(R.id.btn_view_club_bookings).performClick();
        RecyclerView bookings = fragment(landing, "MyBookingsFragment").getView().findViewById(R.id.recycler_my_bookings);
        // Row 0 is a section header, not a booking; bookings start at row 1.
        assertEquals("Not Answered", ((TextView) row(bookings, 0).findViewById(R.id.txt_my_bookings_section_desc)).getText().toString());
        assertEquals("Bo Baker", ((TextView) row(bookings, 1).findViewById(R.id.txt_booking_player)).getText().toString());
        assertEquals("From: 18:00", ((TextView) row(bookings, 1).findViewById(R.id.txt_booking_from)).getText().toString());

        // With Cy's booking accepted, the unanswered filter lists Bo's alone, and a tap opens his profile.
        signed("post_invite", cy, "opponent_id", bo.getString("id"),
                "club_id", "1", "date", day, "time", "10:00", "time_to", "11:00", "reminder", "");
        // Index 1 is the second booking stored, the one just posted the other way round; the owner
        // accepts it with its token through the server.
        signed("confirm_book", owner, "token", serverTable(server, "bookings").get(1).getString("token"), "status_id", "1");
        // Going back and reopening bookings makes the list load again with the accepted booking.
        landing.onBackPressed();
        fragment(landing, "ViewClubFragment").getView().findViewById(R.id.btn_view_club_bookings).performClick();
        View booked = fragment(landing, "MyBookingsFragment").getView();
        RecyclerView both = booked.findViewById(R.id.recycler_my_bookings);
        // Four rows are expected: each of the two bookings, one accepted and one not answered,
        // under its own header, as rows 0 and 1 showed for a single booking.
        waitFor("both bookings", () -> both.getAdapter() != null && both.getAdapter().getItemCount() == 4);
        ((Spinner) booked.findViewById(R.id.bookings_filters_spinner)).setSelection(3);
        // Position 3 of the spinner is the unanswered filter; it leaves one row, the booking
        // without a header.
        waitFor("the unanswered one", () -> both.getAdapter().getItemCount() == 1);
        // A tap on that booking opens the requesting player's profile, shown with the last name
        // first.
        row(both, 0).findViewById(R.id.container_my_bookings).performClick();
        waitFor("Bo's profile", () -> landing.findViewById(R.id.txt_profile_nickname) != null
                && "Baker Bo".equals(((TextView) landing.findViewById(R.id.txt_profile_nickname)).getText().toString()));
    }

    // A member of a distant club sees only that club as his own and only the nearby club on the
    // near-clubs screen; the nearby club opens both from its marker label and from its list row,
    // with the owner's controls hidden.
    @Test
    public void playerSeesHisClubsAndTheClubsNearOnTheMapScreenAndViewsOne() throws Exception {
        JSONObject owner = aceClub("2");
        signed("add_club_post", owner, "title", "North Club",
                "street", "9 Port Road", "geox", "22.94", "geoy", "40.64", "courts", "4", "phone", "231000");
        JSONObject bo = account("bo@example.com", "Bo", "Baker", "1");
        signed("add_members_club", owner, "club_id", "2", "members", "[" + bo.getString("id") + "]");
        joinClub(bo, "2");

        LandingActivity landing = JobTestSupport.logIn("bo@example.com", "secret12");
        View myClubs = homeTab(landing, R.id.layout_my_book, "MyBookParentFragment").getView();
        RecyclerView mine = myClubs.findViewById(R.id.recycler_my_clubs);
        assertEquals("North Club", ((TextView) row(mine, 0).findViewById(R.id.txt_my_club_title)).getText().toString());
        assertEquals(1, mine.getAdapter().getItemCount());
        // A player account gets no add-club button, and with one club the empty text is hidden.
        assertFalse(myClubs.findViewById(R.id.add_club).isShown());
        assertFalse(myClubs.findViewById(R.id.no_data_text).isShown());

        // The clubs within the distance of the device, on the map and in the list.
        myClubs.findViewById(R.id.near_by_clubs_layout).performClick();
        View near = fragment(landing, "ClubsMapFragment").getView();
        RecyclerView clubs = near.findViewById(R.id.recycler_clubs_map);
        // The distant club is left out of the near list, leaving one row.
        waitFor("the clubs near", () -> clubs.getAdapter().getItemCount() == 1);
        assertEquals("Ace Club", ((TextView) row(clubs, 0).findViewById(R.id.txt_my_club_title)).getText().toString());
        GoogleMap map = map(near.findViewById(R.id.clubs_map_view));
        waitFor("the club's marker", () -> map.getMarkers().size() == 1 && "Ace Club".equals(map.getMarkers().get(0).getTitle()));
        // A tap on the marker's label (its info window) opens the club.
        ViewGroup labels = (ViewGroup) ((ViewGroup) near.findViewById(R.id.clubs_map_view)).getChildAt(0);
        // The map view's first child holds the info window labels; its first label is the one
        // club's.
        assertEquals("Ace Club", ((TextView) labels.getChildAt(0)).getText().toString());
        labels.getChildAt(0).performClick();
        waitFor("the club from its marker", () -> landing.getSupportFragmentManager().findFragmentByTag("ViewClubFragment") != null);
        landing.onBackPressed();
        // Waits until the club fragment is gone, so the list row below belongs to the near-clubs
        // screen again.
        waitFor("back to the clubs near", () -> landing.getSupportFragmentManager().findFragmentByTag("ViewClubFragment") == null);
        row(clubs, 0).findViewById(R.id.container_my_clubs).performClick();
        View club = fragment(landing, "ViewClubFragment").getView();
        // Courts: 2 comes from aceClub("2") and shows that the details have loaded.
        waitFor("the club", () -> ((TextView) club.findViewById(R.id.txt_view_club_courts)).getText().toString().equals("Courts: 2"));
        assertEquals("1 Court Road", ((TextView) club.findViewById(R.id.txt_view_club_address)).getText().toString());
        // The members and add-picture buttons are owner controls and stay hidden for a member.
        assertFalse(club.findViewById(R.id.btn_view_club_members).isShown());
        assertFalse(club.findViewById(R.id.add_club_image).isShown());
    }

    // Going offline on the invite screen hides the registering player from others and blocks
    // inviting, though the list still shows the online player; going online again makes the
    // registering player findable again.
    @Test
    public void offlinePlayersAreNotListedAndCannotInvite() throws Exception {
        JSONObject bo = account("bo@example.com", "Bo", "Baker", "1");
        signed("get_invite", bo, "status", "1", "geox", "23.74", "geoy", "37.99", "online", "now");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        InviteFragment invite = (InviteFragment) homeTab(landing, R.id.layout_invite, "InviteFragment");
        RecyclerView players = invite.getView().findViewById(R.id.recycler_invite);
        CheckBox online = invite.getView().findViewById(R.id.chk_invite_status);
        // A new account starts in online mode.
        assertTrue(online.isChecked());

        online.setChecked(false);
        // The app records the mode in its preferences as the text "false" or "true", which marks
        // when the change has gone through.
        waitFor("offline", () -> JobTestSupport.prefs().getString("tennis_book.user.online", "").equals("false"));
        // Counted from the other player's side: with the registering player offline, nobody near
        // is there to invite.
        assertEquals(0, playersNear(bo));
        // The row is still shown after going offline; the tap is refused with a message and no
        // room opens.
        row(players, 0).findViewById(R.id.invite_btn_layout).performClick();
        assertEquals("You must be online to invite a player!", lastMessage());
        assertNull(landing.getSupportFragmentManager().findFragmentByTag("InviteRoomFragment"));

        online.setChecked(true);
        waitFor("online", () -> JobTestSupport.prefs().getString("tennis_book.user.online", "").equals("true"));
        assertEquals(1, playersNear(bo));
    }

    // An account disabled through the server starts offline; checking the online box is undone and
    // asks a question, and only once it is answered yes is the account enabled, the box checked
    // and online mode shown, with the server's invite status at 1.
    @Test
    public void aDisabledAccountIsEnabledAgainBeforeGoingOnline() throws Exception {
        JSONObject ana = account("ana@example.com", "Ana", "Ivanovic", "1");
        // status 0 disables the account on the server before the app logs in.
        signed("user_status_profile", ana, "status", "0");
        LandingActivity landing = JobTestSupport.logIn("ana@example.com", "secret12");
        View invite = homeTab(landing, R.id.layout_invite, "InviteFragment").getView();
        CheckBox online = invite.findViewById(R.id.chk_invite_status);
        assertFalse(online.isChecked());

        online.setChecked(true);
        // The box does not stay checked while the question is open.
        assertFalse(online.isChecked());
        Intent asking = nextStarted(landing);
        Activity dialog = open(asking, MyGeneralAlertDialogActivity.class);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(landing).receiveResult(asking, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        waitFor("the account enabled", () -> lastMessage().equals("Your account is enabled"));
        assertTrue(online.isChecked());
        assertEquals("Online mode", ((TextView) invite.findViewById(R.id.txt_invite_mode)).getText().toString());
        // The status is read as the account itself, to confirm that enabling reached the server.
        JSONObject status = new JSONObject(signed("get_invite", ana));
        assertEquals("1", status.getString("invite_status"));
    }

    /** How many players the account finds to invite around its place. */
    private static int playersNear(JSONObject account) throws Exception {
        // Queries page 1 of players within distance 10 of the same place the seeded player posted,
        // and returns the total the server reports.
        return new JSONObject(signed("get_invite_users/a?page=1", account, "distance", "10", "geox", "23.74", "geoy", "37.99")).getInt("total");
    }

    /** Opens the time picker behind the button and picks that hour. */
    private static void pickTime(LandingActivity landing, View screen, int button, String tag, int hour) {
        screen.findViewById(button).performClick();
        // The time picker is a platform fragment, so it is found through getFragmentManager(), not
        // the support manager used for the screens.
        waitFor(tag, () -> landing.getFragmentManager().findFragmentByTag(tag) != null);
        TimePickerDialog picker = (TimePickerDialog) landing.getFragmentManager().findFragmentByTag(tag);
        // The listener is called directly with minute 0 and second 0, so every pick is a whole
        // hour, 13 giving 13:00; the dial is never touched.
        picker.getOnTimeSetListener().onTimeSet(picker, hour, 0, 0);
        picker.dismiss();
    }

    // Waits until the list has bound a view holder at that adapter position, which happens only
    // for rows laid out, and returns its item view.
    private static View row(RecyclerView list, int position) {
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Fragment fragment(LandingActivity landing, String tag) {
        // A one-element array lets the lambda keep the fragment it found, since the lambda cannot
        // assign a local variable.
        Fragment[] found = new Fragment[1];
        // The fragment counts only once its view exists, so callers can use getView() at once.
        waitFor(tag, () -> (found[0] = landing.getSupportFragmentManager().findFragmentByTag(tag)) != null && found[0].getView() != null);
        return found[0];
    }

    /** The player accepts the club's invitation from his join-club alert, as its screen does. */
    private static void joinClub(JSONObject player, String clubId) throws Exception {
        // The club id passed in is used for every join-club alert found in the inbox; with none
        // found, nothing is posted.
        JSONArray alerts = new JSONObject(signed("get_inbox", player)).getJSONArray("notifications");
        for (int i = 0; i < alerts.length(); i++) {
            if (alerts.getJSONObject(i).getString("type").equals("join-club")) {
                signed("member_confrim", player, "club_id", clubId, "notification_token", alerts.getJSONObject(i).getString("token"));
            }
        }
    }

    /** Olga, a club owner, and her Ace Club near the players; her profile with "token". */
    private static JSONObject aceClub(String courts) throws Exception {
        // The owner account is type "2"; its club is the first one posted on the fresh server,
        // which is why the tests call it club 1.
        JSONObject owner = account("olga@example.com", "Olga", "Parker", "2");
        signed("add_club_post", owner, "title", "Ace Club", "street", "1 Court Road", "geox", "23.73", "geoy", "37.98",
                "courts", courts, "phone", "210000");
        return owner;
    }

    /** The data of the last booking push (alert) that the server stored for the account with that id. */
    private JSONObject pushed(int userId) throws Exception {
        // Reads the stored "book" alert of that user from the server and returns its data object;
        // in the first test the owner's data holds details.token.
        return JobTestSupport.alert(server, userId, "book").getJSONObject("data");
    }

    /** Posts to the server as the account (its profile with "token"). */
    private static String signed(String endpoint, JSONObject account, String... namesAndValues) throws Exception {
        // Four slots more than the caller's pairs: user_id and user_token go first, then the
        // caller's names and values in order, so one name and value give six entries.
        String[] all = new String[namesAndValues.length + 4];
        all[0] = "user_id";
        all[1] = account.getString("id");
        all[2] = "user_token";
        all[3] = account.getString("token");
        System.arraycopy(namesAndValues, 0, all, 4, namesAndValues.length);
        return post(endpoint, all);
    }

    /** Registers an account of the given type through the server and signs it in there: its profile with "token". */
    private static JSONObject account(String email, String first, String last, String type) throws Exception {
        // ut carries the account type; the tests pass "2" for club owners and "1" for players.
        // Every account gets the password secret12, which the app logins in the tests also use.
        post("register_post_url", "email", email, "firstname", first, "lastname", last, "pass1", "secret12", "pass2", "secret12",
                "ut", type, "gender_id", "2", "hand_id", "2", "lv", "3", "birth", "1-5-1992", "c", "5", "n", "5", "s", "1",
                "mobile", "6900000001", "country_code", "+30");
        // The login expects the password as the SHA-256 of its UTF-8 bytes in lowercase hex: each
        // byte becomes two digits, so 0x0a gives "0a", and the whole is 64 characters.
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest("secret12".getBytes(StandardCharsets.UTF_8))) {
            hash.append(String.format("%02x", b));
        }
        // The profile returned by login carries the id and token that signed() reads.
        return new JSONObject(post("login_post_url", "e", email, "p", hash.toString())).getJSONObject("profile");
    }
}
