package net.calroren.tennisbook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import apiserver.ApiServer;

import static net.calroren.tennisbook.JobTestSupport.launch;
import static net.calroren.tennisbook.JobTestSupport.nextStarted;
import static net.calroren.tennisbook.JobTestSupport.open;
import static net.calroren.tennisbook.JobTestSupport.post;
import static net.calroren.tennisbook.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: start-up from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("my_preferences", 0);
    }

    @Test
    public void launcherStartsSplashThenErrorScreenWhenNoServerAnswers() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Activity splash = launch();
        assertNotNull(splash.findViewById(R.id.splash_img));
        open(nextStarted(splash), ApplicationErrorActivity.class);
    }

    @Test
    public void firstStartStoresSettingsAndCountriesThenShowsLogInAsVisitor() throws Exception {
        server = ApiServer.start(8080, new File("stubs/server/data"));
        Activity login = open(nextStarted(launch()), LoginActivity.class);
        assertTrue(prefs().getString("tennis_book.slide_menu_response", "").startsWith("["));
        assertTrue(prefs().getString("tennis_book.countries_response", "").startsWith("["));
        assertEquals("1", prefs().getString("tennis_book.application_status", ""));
        assertEquals("visitor", prefs().getString("tennis_book.login.user_mode", ""));
        assertNotNull(login.findViewById(R.id.btn_login_login));
    }

    @Test
    public void storedCredentialsLogInAgainAndReachLanding() throws Exception {
        server = ApiServer.start(8080, new File("stubs/server/data"));
        post("register_post_url", "email", "ana@example.com", "firstname", "Ana", "lastname", "Ivanovic",
                "pass1", "secret12", "pass2", "secret12", "ut", "1", "gender_id", "2", "hand_id", "1", "lv", "2");
        Activity login = open(nextStarted(launch()), LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_login_email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.edit_login_password)).setText("secret12");
        login.findViewById(R.id.btn_login_login).performClick();
        open(nextStarted(login), LandingActivity.class);
        String firstToken = prefs().getString("tennis_book.user_token", "");

        // The next start signs in again with what the log-in stored, and gets a new token.
        open(nextStarted(launch()), LandingActivity.class);
        assertEquals("ana@example.com", prefs().getString("tennis_book.user_email", ""));
        assertTrue(!prefs().getString("tennis_book.user_token", "").equals(firstToken));
    }

    @Test
    public void offlineStartShowsNetworkErrorScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(nextStarted(launch()), NetworkErrorActivity.class);
    }
}
