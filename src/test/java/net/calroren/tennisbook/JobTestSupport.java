package net.calroren.tennisbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.login.LoginActivity;
import net.calroren.tennisbook.newMatch.AddSetsActivity;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's jobs as its users start them: from the launcher, against the API server stand-in. */
final class JobTestSupport {

    private JobTestSupport() {
    }

    /** The device is at the point. */
    static void placeDevice(Context context, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The map that a MapView hands out, once the screen's own map callbacks have run. */
    static GoogleMap map(View mapView) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapView).getMapAsync(ready -> map[0] = ready);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    /** Lets the main looper and the app's clock run until the condition holds (Volley answers on other threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's clock run for two seconds: time for an answer that may still come. */
    static void waitTwoSeconds() {
        long later = System.currentTimeMillis() + 2000;
        waitFor("two seconds", () -> System.currentTimeMillis() > later);
    }

    /** Waits for the activity to start another one and returns that intent. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("a screen after " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent, Class<T> expected) {
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The launcher's intent: the manifest's launcher activity after the App. */
    static Activity launch() {
        userPrefsOfThisTest();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(launch, SplashActivity.class);
    }

    /** The API server stand-in, in this process, on the port that the app's URLs name; stop it after the test. */
    static ApiServer startServer() throws IOException {
        return ApiServer.start(8080, new File("stubs/server/data"));
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("my_preferences", 0);
    }

    /** Registers an account on the server, then starts the app and logs in through its log-in screen. */
    static LandingActivity registerAndLogIn(String email, String firstName, String lastName) throws Exception {
        register(email, firstName, lastName);
        return logIn(email, "secret12");
    }

    /** Registers a player's account on the server, with the password "secret12". */
    static void register(String email, String firstName, String lastName) throws Exception {
        post("register_post_url", "email", email, "firstname", firstName, "lastname", lastName,
                "pass1", "secret12", "pass2", "secret12", "ut", "1", "gender_id", "1", "hand_id", "1", "lv", "2",
                "birth", "1-5-1990", "c", "5", "n", "5", "s", "1", "mobile", "6900000000", "country_code", "+30");
    }

    static LandingActivity logIn(String email, String password) {
        Activity login = open(nextStarted(launch()), LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_login_password)).setText(password);
        login.findViewById(R.id.btn_login_login).performClick();
        return open(nextStarted(login), LandingActivity.class);
    }

    /** Posts a form to one of the server's endpoints, as the app's Volley requests do. */
    static String post(String endpoint, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /**
     * MyUser and MyShowCase keep the preferences of the first test's App in static fields: point them at this
     * test's before the app starts.
     */
    static void userPrefsOfThisTest() {
        try {
            for (Class<?> owner : new Class<?>[]{MyUser.class, MyShowCase.class}) {
                Field field = owner.getDeclaredField("prefs");
                field.setAccessible(true);
                field.set(null, prefs());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows that the API server stand-in keeps in one of its tables (read, or set up for a test). */
    @SuppressWarnings("unchecked")
    static java.util.List<org.json.JSONObject> serverTable(ApiServer server, String name) {
        try {
            Field store = ApiServer.class.getDeclaredField("store");
            store.setAccessible(true);
            java.lang.reflect.Method table = store.getType().getDeclaredMethod("table", String.class);
            table.setAccessible(true);
            return (java.util.List<org.json.JSONObject>) table.invoke(store.get(server), name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last alert of one type the server sent to a player; its data is the push his device gets. */
    static org.json.JSONObject alert(ApiServer server, int userId, String type) throws org.json.JSONException {
        org.json.JSONObject found = null;
        for (org.json.JSONObject alert : serverTable(server, "alerts")) {
            if (alert.getInt("user_id") == userId && alert.getString("type").equals(type)) found = alert;
        }
        return found;
    }

    /** The fragment under the tag, once the landing screen shows it. */
    static Fragment shown(LandingActivity landing, String tag) {
        Fragment[] found = new Fragment[1];
        waitFor(tag, () -> (found[0] = landing.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && found[0].isResumed() && !found[0].isHidden() && found[0].getView() != null);
        return found[0];
    }

    /** The text of the app's latest status message (MyMessage's toast), "" before any. */
    static String lastMessage() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.my_message_text)).getText().toString();
    }

    /** Adds the sets on the score screen through AddSetsActivity, as the player taps them in. */
    static void addSets(LandingActivity landing, Fragment score, String... games) {
        score.getView().findViewById(R.id.add_set_layout).performClick();
        Intent request = shadowOf(landing).peekNextStartedActivityForResult().intent;
        AddSetsActivity sets = open(parceled(shadowOf(landing).getNextStartedActivity()), AddSetsActivity.class);
        for (int i = 0; i < games.length; i += 2) addSet(sets, games[i], games[i + 1]);
        sets.findViewById(R.id.btn_sets_confirmation).performClick();
        shadowOf(landing).receiveResult(request, Activity.RESULT_OK, parceled(shadowOf(sets).getResultIntent()));
    }

    /** Shows one page of a step's pager and taps the step's label, as a user swipes and taps. */
    static void pick(Fragment step, int pager, int page, int label) {
        ((ViewPager) step.getView().findViewById(pager)).setCurrentItem(page);
        step.getView().findViewById(label).performClick();
    }

    /** Types one set's games and adds it. */
    static void addSet(AddSetsActivity sets, String games1, String games2) {
        ((EditText) sets.findViewById(R.id.edit_set1)).setText(games1);
        ((EditText) sets.findViewById(R.id.edit_set2)).setText(games2);
        sets.findViewById(R.id.btn_add_set).performClick();
    }

    /** The intent as another activity gets it: through a parcel, so its lists are copies. */
    static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
