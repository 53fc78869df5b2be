/*
 * Robolectric tests that start the app the way the launcher does and check which screen follows
 * the splash. The outcome depends on whether a local ApiServer answers, what its country data
 * holds, whether a log-in was stored, and whether the device has a network. The launch,
 * nextStarted and open helpers are chained: launch starts the splash, nextStarted takes the intent
 * it started, and open brings that intent up as the expected activity class.
 */
package net.calroren.tennisbook;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.login.LoginActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apiserver.ApiServer;

import static net.calroren.tennisbook.JobTestSupport.launch;
import static net.calroren.tennisbook.JobTestSupport.nextStarted;
import static net.calroren.tennisbook.JobTestSupport.open;
import static net.calroren.tennisbook.JobTestSupport.prefs;
import static net.calroren.tennisbook.JobTestSupport.registerAndLogIn;
import static net.calroren.tennisbook.JobTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: start-up from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Set only by tests that start a server, so it stays null for the no-server and offline tests.
     */
    private ApiServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs after every test, including failed ones, so no server is left running into the next
     * test.
     */
    @After
    public void stopServer() {
        // The null check covers the tests that never start a server.
        if (server != null) server.stop();
    }

    @Test
    public void launcherStartsSplashThenErrorScreenWhenNoServerAnswers() {
        // The application under test must be the app's own App class, which the start-up code
        // depends on.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Activity splash = launch();
        assertNotNull(splash.findViewById(R.id.splash_img));
        // No server was started here, so the splash's requests get no answer and it moves on to
        // the application error screen.
        open(nextStarted(splash), ApplicationErrorActivity.class);
    }

    @Test
    public void firstStartStoresSettingsAndCountriesThenShowsLogInAsVisitor() throws Exception {
        server = startServer();
        Activity login = open(nextStarted(launch()), LoginActivity.class);
        // The stored slide-menu and countries responses must begin with "[", so each one holds a
        // JSON array.
        assertTrue(prefs().getString("tennis_book.slide_menu_response", "").startsWith("["));
        assertTrue(prefs().getString("tennis_book.countries_response", "").startsWith("["));
        assertEquals("1", prefs().getString("tennis_book.application_status", ""));
        assertEquals("visitor", prefs().getString("tennis_book.login.user_mode", ""));
        assertNotNull(login.findViewById(R.id.btn_login_login));
    }

    @Test
    public void anEmptyCountriesListShowsTheNetworkErrorScreen() throws Exception {
        // Builds a private copy of the stub data so that only countries.json differs; the shared
        // folder is never touched.
        File data = folder.newFolder();
        for (File file : new File("stubs/server/data").listFiles()) Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        // Writes an empty countries array, which the start-up treats as a network error rather
        // than as a valid empty list.
        Files.write(new File(data, "countries.json").toPath(), "{\"countries\": []}".getBytes(StandardCharsets.UTF_8));
        // Uses the fixed port 8080 directly instead of startServer, so this server serves the
        // altered copy.
        server = ApiServer.start(8080, data);
        open(nextStarted(launch()), NetworkErrorActivity.class);
    }

    @Test
    public void storedCredentialsLogInAgainAndReachLanding() throws Exception {
        server = startServer();
        registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Kept so the token from the next start can be compared against it.
        String firstToken = prefs().getString("tennis_book.user_token", "");

        // The next start signs in again with what the log-in stored, and gets a new token.
        open(nextStarted(launch()), LandingActivity.class);
        assertEquals("ana@example.com", prefs().getString("tennis_book.user_email", ""));
        // The second start logged in again and stored a fresh token, so the stored value must
        // differ from the first one.
        assertTrue(!prefs().getString("tennis_book.user_token", "").equals(firstToken));
    }

    @Test
    public void offlineStartShowsNetworkErrorScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees the device as offline before making any
        // request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(nextStarted(launch()), NetworkErrorActivity.class);
    }
}
