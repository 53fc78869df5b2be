/*
 * Robolectric tests that drive the app's settings, membership, contact, info, news, weather and
 * map screens against a local ApiServer, checking both what the screens show and what the server
 * stored. Each test gets a fresh server from setUp and registers or logs in an account. It then
 * reaches screens through the side menu or the landing, and taps rows that it finds by their
 * visible text. The server's tables are read, and at times changed, through reflection on the
 * server's private store, so a test can seed data mid-flow. The location shadow's static state is
 * reset before each test, and the server is stopped after it.
 */
package net.calroren.tennisbook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.braintreepayments.api.dropin.DropInActivity;

import net.calroren.tennisbook.ads.AdActivity;
import net.calroren.tennisbook.cms.TermsOfUseActivity;
import com.google.android.gms.maps.GoogleMap;

import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.mapView.MapViewActivity;
import net.calroren.tennisbook.membership.MembershipDetailActivity;
import net.calroren.tennisbook.spreadit.SpreadItActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.Scanner;

import apiserver.ApiServer;

import static android.os.Looper.getMainLooper;
import static net.calroren.tennisbook.JobTestSupport.placeDevice;
import static net.calroren.tennisbook.JobTestSupport.lastMessage;
import static net.calroren.tennisbook.JobTestSupport.shown;
import static net.calroren.tennisbook.JobTestSupport.launch;
import static net.calroren.tennisbook.JobTestSupport.map;
import static net.calroren.tennisbook.JobTestSupport.logIn;
import static net.calroren.tennisbook.JobTestSupport.nextStarted;
import static net.calroren.tennisbook.JobTestSupport.open;
import static net.calroren.tennisbook.JobTestSupport.post;
import static net.calroren.tennisbook.JobTestSupport.prefs;
import static net.calroren.tennisbook.JobTestSupport.registerAndLogIn;
import static net.calroren.tennisbook.JobTestSupport.startServer;
import static net.calroren.tennisbook.JobTestSupport.waitFor;
import static net.calroren.tennisbook.JobTestSupport.waitTwoSeconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 to J26: settings, membership and donation, contact and info screens, news, weather, maps and location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFusedLocation.class, ShadowFusedLocation.Client.class})
public class SettingsTest {

    // Started before each test and stopped after it; the news test swaps in a new instance partway
    // through, and serverTable always reads whichever instance this field holds at that moment.
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The location shadow is set up through static calls such as setMissing, so its state
        // would carry from one test into the next without this reset.
        ShadowFusedLocation.reset();
        server = startServer();
    }

    // Runs after each test, whether it passed or failed.
    @After
    public void stopServer() {
        // Stops the instance the field holds now; in the news test that is the second server,
        // started after the first was stopped.
        server.stop();
    }

    /** J23 */
    @Test
    public void settingsChangedOnTheirScreensAreWhatTheAppUsesOnItsNextStart() throws Exception {
        // Each test starts a fresh server, and the server-side checks below look rows up by user
        // id 1 for this account.
        LandingActivity landing = registerAndLogIn("steffi@example.com", "Steffi", "Graf");
        placeDevice(landing, 48.14, 11.58);
        // With the fine location permission already granted, the screens that use the location
        // need not request it; the permission test further down covers the path where they do.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RecyclerView settings = openSettings(landing);
        tapRow(settings, "Profile");
        // Share Stats starts checked. The click turns it off, and going back from the profile
        // screen is what posts the values, so the stored stats value becomes "0".
        CheckBox stats = checkBox(shown(landing, "SettingsDetailsFragment"), R.id.recycler_settings_details, "Share Stats");
        assertTrue(stats.isChecked());
        stats.performClick();
        landing.onBackPressed();
        // serverRow returns an empty object until the row exists, and optString on that gives an
        // empty string, so the condition stays false instead of throwing.
        waitFor("the settings stored", () -> "0".equals(serverRow("settings", 1).optString("stats")));

        // Tutorials must be off before the relaunch below; the helper also returns to the settings
        // list, so the same RecyclerView can be tapped again.
        tutorialsOff(landing, settings);

        // The device is placed again at a second spot, and the map check below expects the radius
        // circle centred on latitude 37.97, not on the first placement.
        placeDevice(landing, 37.97, 23.72);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tapRow(settings, "Invite");
        Fragment radius = shown(landing, "RadiusSettingsFragment");
        SeekBar bar = radius.getView().findViewById(R.id.seekBarRadius);
        // The slider starts at 10 before any change.
        assertEquals(10, bar.getProgress());
        // A touch that does not move the bar keeps its value.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The label is checked after the stop-tracking callback, because the test drives that
        // callback by hand rather than through a real drag.
        assertEquals("Cover: 10 km", text(radius.getView(), R.id.textViewRadius));
        // setProgress alone does not call onStopTrackingTouch, so the test calls the listener
        // again after it; only then does the label read 25.
        bar.setProgress(25);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("Cover: 25 km", text(radius.getView(), R.id.textViewRadius));
        // The map holds the circle of that radius around the device.
        GoogleMap map = map(radius.getView().findViewById(R.id.map_view));
        // The slider's 25 becomes a circle radius of 25 × 1000 = 25000, the kilometres shown on
        // the label converted to the metres the map uses.
        assertEquals(25000, map.getCircles().get(0).getRadius(), 0);
        assertEquals(37.97, map.getCircles().get(0).getCenter().latitude, 1e-9);

        // The next start: with the tutorials off the landing shows its ad, and the settings read back.
        LandingActivity next = open(nextStarted(launch()), LandingActivity.class);
        // With tutorials off, the first activity the new landing starts is the ad.
        assertEquals(AdActivity.class.getName(), nextStarted(next).getComponent().getClassName());
        settings = openSettings(next);
        tapRow(settings, "Profile");
        assertFalse(checkBox(shown(next, "SettingsDetailsFragment"), R.id.recycler_settings_details, "Share Stats").isChecked());
        next.onBackPressed();
        tapRow(settings, "Invite");
        // The radius saved as 25 reads back on the new start, not the default of 10.
        assertEquals(25, ((SeekBar) shown(next, "RadiusSettingsFragment").getView().findViewById(R.id.seekBarRadius)).getProgress());
    }

    /** J24 */
    @Test
    public void membershipFromTheStartAdShowsPackagesTakesAPromoCodeAndPaymentStaysUnpaid() throws Exception {
        LandingActivity landing = registerAndLogIn("venus@example.com", "Venus", "Williams");
        // Turning the tutorials off makes the next start open the ad, which tapStartAd needs in
        // order to reach the membership page.
        tutorialsOff(landing, openSettings(landing));
        LandingActivity next = open(nextStarted(launch()), LandingActivity.class);
        Fragment membership = tapStartAd(next);
        View view = membership.getView();
        // A fresh account has no membership, so the page reports none once its data has loaded.
        waitFor("the membership", () -> text(view, R.id.txt_membership_expire_date).equals("No active membership"));
        // The name is shown as last name, then first name.
        assertEquals("Williams Venus", text(view, R.id.txt_membership_name));
        RecyclerView packages = view.findViewById(R.id.recycler_packages);
        assertEquals(2, packages.getAdapter().getItemCount());

        ((EditText) view.findViewById(R.id.edit_promo_code)).setText("welcome30");
        // The code was typed in lower case; the redemption row below stores it in upper case.
        view.findViewById(R.id.txt_validate_coupon).performClick();
        // The 30 days come from the promo code alone, since this account has no paid period.
        waitFor("the promo days", () -> text(view, R.id.txt_membership_expire_date).equals("30 Days"));
        assertEquals("WELCOME30", serverRow("coupon_redemptions", 1).optString("code"));

        // A package: the payment screen opens, and the drop-in stand-in answers as a failed payment.
        packages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container_packages).performClick();
        // The second package (adapter position 1) is the one priced 49.99, passed to the detail
        // screen as a string extra.
        Intent detailIntent = nextStarted(next);
        assertEquals("49.99", detailIntent.getStringExtra("amount"));
        MembershipDetailActivity detail = open(detailIntent, MembershipDetailActivity.class);
        detail.findViewById(R.id.membership_buy_layout).performClick();
        Intent dropIn = nextStarted(detail);
        // Tapping buy asks the server for a payment client token before the drop-in opens, which
        // leaves exactly one token row.
        assertEquals(1, serverTable("brain_tree_tokens").size());
        DropInActivity payment = open(dropIn, DropInActivity.class);
        // Robolectric does not deliver activity results by itself; the result code and intent that
        // the payment activity set are handed back to the detail screen here.
        shadowOf(detail).receiveResult(dropIn, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        waitFor("the answer", () -> "Please try again".equals(lastMessage()));
        // After a failed payment there is no payment row, the detail screen stays open, and the
        // stored subscription status is "0".
        assertTrue(serverTable("payments").isEmpty());
        assertFalse(detail.isFinishing());
        assertEquals("0", prefs().getString("tennis_book.user_subscription_status", ""));
    }

    /** J24: donating, and J25: sponsors; banners name these pages to the landing (no side menu row opens them). */
    @Test
    public void donateAndSponsorPagesComeFromTheServerAndSponsorsLeadToTheContactForm() throws Exception {
        LandingActivity landing = registerAndLogIn("chris@example.com", "Chris", "Evert");
        // Opens the page by the same name that a banner passes to the landing, since no side-menu
        // row leads here.
        landing.openSpecificView("donate");
        View donate = shown(landing, "DonateFragment").getView();
        // The WebView loads the URL from the string resource, and fetch then checks that the
        // server really serves that page.
        assertEquals(landing.getString(R.string.donate_url), shadowOf((WebView) donate.findViewById(R.id.webview_donate)).getLastLoadedUrl());
        assertTrue(fetch(landing.getString(R.string.donate_url)).contains("Support the app"));
        donate.findViewById(R.id.txt_donate_btn).performClick();
        // The browser intent is taken straight from the shadow because it is only inspected, never
        // opened.
        Intent browser = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The donate button sends an ACTION_VIEW intent to the server's donate page.
        assertEquals("http://127.0.0.1:8080/donate_url", browser.getDataString());

        landing.openSpecificView("sponsor");
        View sponsors = shown(landing, "SponsorsFragment").getView();
        assertEquals(landing.getString(R.string.sponsor_url), shadowOf((WebView) sponsors.findViewById(R.id.webview_sponsor)).getLastLoadedUrl());
        assertTrue(fetch(landing.getString(R.string.sponsor_url)).contains("Our sponsors"));
        // The contact button swaps the landing's content to the contact form instead of starting a
        // new activity.
        sponsors.findViewById(R.id.txt_contact_btn).performClick();
        View contact = shown(landing, "ContactFragment").getView();
        ((EditText) contact.findViewById(R.id.editTextMessage)).setText("We would like to sponsor a junior tournament.");
        // Only the message is filled in here; the stored email and last name come from the
        // logged-in account.
        submit(contact);
        waitFor("the message stored", () -> serverTable("contact_messages").size() == 1);
        JSONObject message = serverTable("contact_messages").get(0);
        assertEquals("chris@example.com", message.getString("email"));
        assertEquals("Evert", message.getString("last_name"));
        // When opened from the sponsors page, the form's subject is Information; compare Other for
        // theme index 2 and Delete Account from the general settings.
        assertEquals("Information", message.getString("subject"));
        assertEquals("We would like to sponsor a junior tournament.", message.getString("message"));
        waitFor("the thank-you message", () -> "Thank you Chris, your message has been sent".equals(lastMessage()));
        // After a successful send, the landing is back on its home fragment.
        shown(landing, "HomeFragment");
    }

    /** J25: the contact form of the side menu, and the terms of use from the settings. */
    @Test
    public void contactFormOfTheSideMenuIsStoredAndTermsOfUseShowTheServersPage() throws Exception {
        LandingActivity landing = registerAndLogIn("martina@example.com", "Martina", "Hingis");
        openMenu(landing, "CONTACT");
        View contact = shown(landing, "ContactFragment").getView();
        assertEquals("CONTACT", text(contact, R.id.general_header_title));
        // The email field is filled in beforehand with the account's address.
        assertEquals("martina@example.com", text(contact, R.id.editTextEmail));
        ((Spinner) contact.findViewById(R.id.spinnerContactTheme)).setSelection(2);
        ((EditText) contact.findViewById(R.id.editTextMessage)).setText("The app is great.");
        // With spinner index 2 chosen, the stored subject reads Other.
        submit(contact);
        waitFor("the message stored", () -> serverTable("contact_messages").size() == 1);
        assertEquals("Other", serverTable("contact_messages").get(0).getString("subject"));
        waitFor("the thank-you message", () -> "Thank you Martina, your message has been sent".equals(lastMessage()));

        RecyclerView settings = openSettings(landing);
        tapRow(settings, "Terms Of Use");
        // Unlike the contact form, the terms of use open as a separate activity that the landing
        // starts.
        TermsOfUseActivity terms = open(nextStarted(landing), TermsOfUseActivity.class);
        // The header is searched from the activity's content root, because the activity itself is
        // not a View.
        assertEquals("TERMS OF USE", text(terms.findViewById(android.R.id.content), R.id.general_header_title));
        assertEquals(landing.getString(R.string.terms_url), shadowOf((WebView) terms.findViewById(R.id.webview_terms)).getLastLoadedUrl());
        assertTrue(fetch(landing.getString(R.string.terms_url)).contains("<h1>Terms of use</h1>"));
        // The close image finishes the terms activity.
        terms.findViewById(R.id.img_close).performClick();
        assertTrue(terms.isFinishing());
    }

    /** J25: the news feed (RSS through org.json's XML) and an article. */
    @Test
    public void newsOfTheSideMenuListTheFeedAndOpenAnArticle() throws Exception {
        LandingActivity landing = registerAndLogIn("monica@example.com", "Monica", "Seles");
        // Without the server the feed fails; with it back, two quick taps on reload list each article once.
        server.stop();
        openMenu(landing, "NEWS");
        View news = shown(landing, "NewsRssFragment").getView();
        waitFor("the error", () -> news.findViewById(R.id.news_error_layout).isShown());
        // The field is reassigned, so the @After method and serverTable use the new instance.
        server = startServer();
        // Two quick reloads. The wait below passes once three articles appear, and the extra two
        // seconds let any late second load finish, so the exact count of 3 shows that no article
        // is added twice.
        news.findViewById(R.id.news_reload_btn).performClick();
        news.findViewById(R.id.news_reload_btn).performClick();
        RecyclerView list = news.findViewById(R.id.recycler_news);
        waitFor("the articles", () -> list.getAdapter().getItemCount() >= 3);
        waitTwoSeconds();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, news.findViewById(R.id.news_error_layout).getVisibility());
        // The date text is trimmed before the comparison.
        assertEquals("Mon, 08 Apr 2024", text(list.getChildAt(0), R.id.txt_news_date).trim());
        tapRow(list, "Doubles team wins its third title of the year");
        View article = shown(landing, "NewsRssDetailsFragment").getView();
        assertEquals("Doubles team wins its third title of the year", text(article, R.id.news_title));
        String link = shadowOf((WebView) article.findViewById(R.id.webView_rss_article)).getLastLoadedUrl();
        // The article's WebView loads the item's own link on the server, and fetch confirms that
        // the page carries the article text.
        assertEquals("http://127.0.0.1:8080/atp_feed/2", link);
        assertTrue(fetch(link).contains("came back from a set down"));
    }

    /** J25: the weather for the device's location (Robolectric's LocationManager through LocationService). */
    @Test
    public void weatherOfTheSideMenuShowsTheForecastForTheDeviceLocation() throws Exception {
        LandingActivity landing = registerAndLogIn("serena@example.com", "Serena", "Williams");
        placeDevice(landing, 37.97, 23.72);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openMenu(landing, "WEATHER");
        View weather = shown(landing, "WeatherFragment").getView();
        // At this placement the current temperature reads 24 with a separate C symbol, and the
        // wind reads in m/s; the other weather test, with a different placement, sees mph.
        waitFor("the weather", () -> text(weather, R.id.txt_weather_current_temp).equals("24°"));
        assertEquals("C", text(weather, R.id.txt_weather_current_temp_symbol));
        assertEquals("Clear", text(weather, R.id.txt_current_weather_summary));
        assertEquals("3 m/s", text(weather, R.id.txt_wind_speed));
        assertEquals("48%", text(weather, R.id.txt_humidity));
        // The hourly list holds four entries for this forecast.
        assertEquals(4, ((RecyclerView) weather.findViewById(R.id.recycler_weather_hourly)).getAdapter().getItemCount());
    }

    /** J25: spreading the app from the home screen's share button. */
    @Test
    public void spreadItFromHomeSharesTheStoreLink() throws Exception {
        LandingActivity landing = registerAndLogIn("arantxa@example.com", "Arantxa", "Sanchez");
        shown(landing, "HomeFragment").getView().findViewById(R.id.home_share_btn).performClick();
        SpreadItActivity spread = open(nextStarted(landing), SpreadItActivity.class);
        assertEquals("SPREAD IT", text(spread.findViewById(android.R.id.content), R.id.general_header_title));
        spread.findViewById(R.id.share_layout).performClick();
        Intent chooser = shadowOf(spread).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and the link is in that inner
        // intent's EXTRA_TEXT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:8080/android_url", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** J26: the club map screen, opened with the extras the club finder hands it (the place itself goes to the map only). */
    @Test
    public void clubMapScreenOpensWithItsHeaderAndCloses() throws Exception {
        LandingActivity landing = registerAndLogIn("justine@example.com", "Justine", "Henin");
        // geoy carries 37.97 and geox carries 23.72, the same latitude and longitude pair used
        // with placeDevice elsewhere in this file; both are passed as strings.
        Intent map = new Intent(landing, MapViewActivity.class).putExtra("clubName", "Athens Tennis Club").putExtra("phone", "")
                .putExtra("geox", "23.72").putExtra("geoy", "37.97").putExtra("address", "Vasilissis Olgas 2");
        MapViewActivity screen = open(map, MapViewActivity.class);
        assertEquals("CLUB LOCATION", text(screen.findViewById(android.R.id.content), R.id.general_header_title));
        // The map view is laid out and visible in the opened screen.
        assertTrue(screen.findViewById(R.id.club_map_view).isShown());
        screen.findViewById(R.id.img_close).performClick();
        assertTrue(screen.isFinishing());
    }

    // ---- rules and branches the jobs rest on

    /** LocationService: without a location permission the screen asks for it; without Play services it reports the failure. */
    @Test
    public void locationAsksForThePermissionFirstAndReportsWhenItCannotBeHad() throws Exception {
        LandingActivity landing = registerAndLogIn("kim@example.com", "Kim", "Clijsters");
        placeDevice(landing, 51.5, -0.12);
        openMenu(landing, "WEATHER");
        View weather = shown(landing, "WeatherFragment").getView();
        // No permission was granted before opening the weather, so the landing has requested fine
        // location.
        ShadowActivity.PermissionsRequest asked = shadowOf(landing).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow grants the permission first, so any permission check made inside this
        // callback already sees it as granted.
        landing.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor("the weather", () -> text(weather, R.id.txt_current_weather_summary).equals("Light Rain"));
        // Wind here is given in mph, unlike the m/s seen at the other placement.
        assertEquals("12 mph", text(weather, R.id.txt_wind_speed));

        // From here on the location shadow reports location as unavailable, so a reload ends in
        // the location_error message.
        ShadowFusedLocation.setMissing();
        weather.findViewById(R.id.weather_reload_btn).performClick();
        waitFor("the failure", () -> landing.getString(R.string.location_error).equals(lastMessage()));
    }

    /** Profile settings post all four values on leaving: the ones without a row keep what the server had. */
    @Test
    public void leavingProfileSettingsKeepsTheValuesItHasNoRowFor() throws Exception {
        LandingActivity landing = registerAndLogIn("li@example.com", "Li", "Na");
        // Seeded before the screen opens, so the screen loads these four values from the server
        // rather than using its own defaults.
        serverTable("settings").add(new JSONObject().put("id", 1).put("user_id", 1)
                .put("media", "0").put("stats", "1").put("comments", "0").put("allow_tag", "1"));
        tapRow(openSettings(landing), "Profile");
        checkBox(shown(landing, "SettingsDetailsFragment"), R.id.recycler_settings_details, "Allow Tags").performClick();
        landing.onBackPressed();
        // Only allow_tag was toggled, from "1" to "0"; the three checks below show that the others
        // were posted back as seeded, including stats at "1".
        waitFor("the settings stored", () -> "0".equals(serverRow("settings", 1).optString("allow_tag")));
        JSONObject row = serverRow("settings", 1);
        assertEquals("0", row.getString("media"));
        assertEquals("0", row.getString("comments"));
        assertEquals("1", row.getString("stats"));
    }

    /** Notification switches carry each other: notifications off turn speech off, speech on turns notifications on. */
    @Test
    public void notificationAndSpeechSwitchesCarryEachOther() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        tapRow(openSettings(landing), "Notifications");
        Fragment notifications = shown(landing, "SettingsDetailsFragment");
        CheckBox enable = checkBox(notifications, R.id.recycler_settings_details, "Enable Notification");
        assertTrue(enable.isChecked());
        // Turning notifications off also unchecks speech, the row at position 1, and saves it as
        // the string "false".
        enable.performClick();
        waitFor("a moment", () -> true);
        CheckBox speech = checkBoxAt(notifications.getView().findViewById(R.id.recycler_settings_details), 1);
        assertFalse(speech.isChecked());
        assertEquals("false", prefs().getString("tennis_book:settings_notifications_speech_enabled", ""));
        // Turning speech back on re-checks Enable Notification and saves that key as "true".
        speech.performClick();
        waitFor("a moment", () -> true);
        assertTrue(enable.isChecked());
        assertEquals("true", prefs().getString("tennis_book:user_notifications_enabled", ""));
    }

    /** Tutorial rows: the master row is on while any section is, and turning it off writes every section off. */
    @Test
    public void tutorialMasterRowFollowsTheSections() throws Exception {
        LandingActivity landing = registerAndLogIn("jelena@example.com", "Jelena", "Jankovic");
        RecyclerView settings = openSettings(landing);
        tapRow(settings, "Tutorials");
        RecyclerView rows = shown(landing, "TutorialSettingsFragment").getView().findViewById(R.id.recycler_tutorial_settings);
        // Sections are turned off one by one. After Home, New Match and My Book are still on;
        // after New Match, My Book is on; after My Book, none is. So the master row at position 0
        // stays checked until the last step, which is why that step skips the check.
        for (String section : new String[]{"Home", "New Match", "My Book"}) {
            CheckBox box = checkBox(rows, section);
            if (box.isChecked()) box.performClick();
            if (!section.equals("My Book")) assertTrue(checkBoxAt(rows, 0).isChecked());
        }
        assertFalse(checkBoxAt(rows, 0).isChecked());
        // The master key is saved as the string "false" once no section is on.
        assertEquals("false", prefs().getString("tennis_book:settings_active_tutorial", ""));
        // Turning on a single section turns the master row back on.
        checkBox(rows, "New Match").performClick();
        assertTrue(checkBoxAt(rows, 0).isChecked());
        assertEquals("true", prefs().getString("tennis_book.tutorials_new_match", ""));
        checkBoxAt(rows, 0).performClick();
        for (String key : new String[]{"tennis_book:settings_active_tutorial", "tennis_book.tutorials_home",
                "tennis_book.tutorials_new_match", "tennis_book.tutorials_my_book"}) {
            // The key doubles as the assertion message, so a failure names the preference that was
            // not written.
            assertEquals(key, "false", prefs().getString(key, ""));
        }
    }

    /** Promo codes: an empty one is not sent, an unknown one and a second use are refused with the server's reason. */
    @Test
    public void promoCodesAreCheckedBeforeAndByTheServer() throws Exception {
        LandingActivity landing = registerAndLogIn("lindsay@example.com", "Lindsay", "Davenport");
        tutorialsOff(landing, openSettings(landing));
        View view = tapStartAd(open(nextStarted(launch()), LandingActivity.class)).getView();
        EditText code = view.findViewById(R.id.edit_promo_code);
        // With an empty field the click only sets an error on the EditText; the single redemption
        // counted at the end shows that nothing was stored for it.
        view.findViewById(R.id.txt_validate_coupon).performClick();
        assertEquals("Please add a promo code", code.getError().toString());
        code.setText("NOPE");
        view.findViewById(R.id.txt_validate_coupon).performClick();
        waitFor("the refusal", () -> "The promo code NOPE is not valid".equals(lastMessage()));
        // A valid code in lower case, worth 7 days.
        code.setText("summer7");
        view.findViewById(R.id.txt_validate_coupon).performClick();
        waitFor("the promo days", () -> text(view, R.id.txt_membership_expire_date).equals("7 Days"));
        // The same code, still in the field, is sent a second time and refused.
        view.findViewById(R.id.txt_validate_coupon).performClick();
        waitFor("the refusal", () -> "You have already used this promo code".equals(lastMessage()));
        assertEquals(1, serverTable("coupon_redemptions").size());
    }

    /** The days shown add a paid period (set here by test code: the payment stand-in never pays) and a promo period. */
    @Test
    public void membershipDaysAddPaidAndPromoPeriodsAndAnOwnerWithoutOneIsOfferedAPromoCode() throws Exception {
        // Registers straight through the server's register form, with ut set to "2", then logs in
        // with the same password.
        post("register_post_url", "email", "owner@example.com", "firstname", "Olga", "lastname", "Owner", "pass1", "secret12",
                "pass2", "secret12", "ut", "2", "gender_id", "2", "hand_id", "1", "lv", "3", "birth", "1-5-1980", "c", "5", "n", "5", "s", "1");
        LandingActivity landing = logIn("owner@example.com", "secret12");
        tutorialsOff(landing, openSettings(landing));
        LandingActivity next = open(nextStarted(launch()), LandingActivity.class);
        View view = tapStartAd(next).getView();
        waitFor("the membership", () -> text(view, R.id.txt_membership_expire_date).equals("No active membership"));
        // With no membership, the request-promo-code layout is visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.request_promo_code_layout).getVisibility());
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.recycler_packages)).getAdapter().getItemCount());

        // Added after the page has loaded; the server reads it when the code is validated. Three
        // paid days plus the code's 90 give 93 Days.
        serverTable("subscriptions").add(new JSONObject().put("id", 1).put("user_id", 1).put("until", LocalDate.now().plusDays(3).toString()));
        ((EditText) view.findViewById(R.id.edit_promo_code)).setText("CLUB90");
        view.findViewById(R.id.txt_validate_coupon).performClick();
        waitFor("the days", () -> text(view, R.id.txt_membership_expire_date).equals("93 Days"));
        // With days shown, the request-promo-code layout is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.request_promo_code_layout).getVisibility());

        serverTable("subscriptions").clear();
        serverTable("coupon_redemptions").clear();
        // A subscription that ends today, with no redemptions, makes the next start show Last Day
        // instead of a count.
        serverTable("subscriptions").add(new JSONObject().put("id", 2).put("user_id", 1).put("until", LocalDate.now().toString()));
        LandingActivity third = open(nextStarted(launch()), LandingActivity.class);
        View again = tapStartAd(third).getView();
        waitFor("the last day", () -> text(again, R.id.txt_membership_expire_date).equals("Last Day"));
        // The request-promo-code layout leads to the contact form inside the landing.
        again.findViewById(R.id.request_promo_code_layout).performClick();
        shown(third, "ContactFragment");
    }

    /** The general settings' delete button opens the contact form with the delete theme chosen. */
    @Test
    public void deleteAccountFromTheGeneralSettingsSendsADeleteRequest() throws Exception {
        LandingActivity landing = registerAndLogIn("amelie@example.com", "Amelie", "Mauresmo");
        tapRow(openSettings(landing), "General");
        View general = shown(landing, "SettingsDetailsFragment").getView();
        // The bottom button of the general settings carries the delete-account label.
        assertEquals(landing.getString(R.string.delete_account_btn), text(general, R.id.txtBtnSettingsBottom));
        general.findViewById(R.id.btnSettingsBottom).performClick();
        View contact = shown(landing, "ContactFragment").getView();
        // Submitting with an empty message sets contact_error_message on the message field and
        // stores nothing.
        submit(contact);
        assertEquals(landing.getString(R.string.contact_error_message), ((EditText) contact.findViewById(R.id.editTextMessage)).getError().toString());
        ((EditText) contact.findViewById(R.id.editTextMessage)).setText("Please delete my account.");
        submit(contact);
        waitFor("the message stored", () -> serverTable("contact_messages").size() == 1);
        // The subject is Delete Account, the theme chosen when the form is opened from this
        // button.
        assertEquals("Delete Account", serverTable("contact_messages").get(0).getString("subject"));
    }

    // ---- helpers

    private static void openMenu(LandingActivity landing, String title) {
        // The drawer's rows are looked up only after the menu button is clicked; tapRow then waits
        // until the left list has rows.
        landing.findViewById(R.id.btn_menu).performClick();
        tapRow(landing.findViewById(R.id.drawRecyclerView_left), title);
    }

    // Returns the settings list itself, so callers can tap several rows in turn and come back to
    // it after going back.
    private static RecyclerView openSettings(LandingActivity landing) {
        openMenu(landing, "SETTINGS");
        return shown(landing, "SettingsFragment").getView().findViewById(R.id.settingsRecycler);
    }

    /** Turns all tutorials off on their settings screen, and goes back. */
    private static void tutorialsOff(LandingActivity landing, RecyclerView settings) {
        tapRow(settings, "Tutorials");
        // Position 0 is the master row for all tutorials.
        CheckBox all = checkBoxAt(shown(landing, "TutorialSettingsFragment").getView().findViewById(R.id.recycler_tutorial_settings), 0);
        assertTrue(all.isChecked());
        all.performClick();
        // One section key is checked to confirm that turning off the master row wrote the sections
        // too; going back returns to the settings list.
        assertEquals("false", prefs().getString("tennis_book.tutorials_home", ""));
        landing.onBackPressed();
    }

    /** Taps the ad that the landing opens at its start, which hands its page back to the landing. */
    private static Fragment tapStartAd(LandingActivity landing) {
        // The ad must be the next activity the landing started, so this works only straight after
        // a start with tutorials off.
        Intent adIntent = nextStarted(landing);
        AdActivity ad = open(adIntent, AdActivity.class);
        ad.findViewById(R.id.img_main_ad).performClick();
        assertTrue(ad.isFinishing());
        // The ad's result is handed back by hand, and that makes the landing show its membership
        // fragment.
        shadowOf(landing).receiveResult(adIntent, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
        return shown(landing, "MembershipFragment");
    }

    /** Submits the contact form as a finger does: its button acts when the touch ends. */
    private static void submit(View contact) {
        // Lets the form settle after the fields were set, before the touch is sent.
        waitFor("a moment", () -> true);
        // A single ACTION_UP event, with no down event before it, at position 0,0 and with zero
        // times.
        contact.findViewById(R.id.contact_submit).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    // Reads a URL's whole body as text, decoded as UTF-8.
    private static String fetch(String url) throws Exception {
        // The delimiter \A matches only at the start of input, so next() returns the whole stream
        // as one token; an empty body makes next() throw NoSuchElementException.
        // try-with-resources closes the stream.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    // Throws ClassCastException if the id names a view that is not a TextView.
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Waits until the adapter exists and has at least one row, then binds each position in
        // turn, because a RecyclerView holds views only for the rows laid out on screen.
        waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            // Positions whose holder is still null are skipped; the first row that contains the
            // exact text wins.
            if (row != null && findText(row, text) != null) return row;
        }
        // Fails the test if no row shows that text.
        throw new AssertionError("no row shows " + text);
    }

    private static View rowAt(RecyclerView list, int position) {
        // Scrolling alone only marks the position. Idling the main looper runs the layout that
        // binds a holder there, and the holder can still be null if no layout took place.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Taps the row that shows the text where it listens for taps. */
    private static void tapRow(RecyclerView list, String text) {
        View row = row(list, text);
        // Walks up from the matching TextView to the first ancestor with a click listener. The
        // walk stops at the row itself, which is then clicked even if it has no listener.
        View view = findText(row, text);
        while (view != row && !view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Ends each tap with a wait whose condition already holds, before the caller looks at the
        // screen it opened.
        waitFor("a moment", () -> true);
    }

    // Looks up the list by id inside the fragment's view, then matches the row by its text.
    private static CheckBox checkBox(Fragment fragment, int listId, String text) {
        return checkBox((RecyclerView) fragment.getView().findViewById(listId), text);
    }

    private static CheckBox checkBox(RecyclerView list, String text) {
        // Every settings row keeps its checkbox under the same id, so the row match decides which
        // checkbox is returned.
        return row(list, text).findViewById(R.id.chk_setting_status);
    }

    // Finds a checkbox by position, not by text; used for the master tutorial row at 0 and the
    // speech row at 1.
    private static CheckBox checkBoxAt(RecyclerView list, int position) {
        return rowAt(list, position).findViewById(R.id.chk_setting_status);
    }

    // Depth-first search for a TextView whose whole text equals the given string; children are
    // tried in order, and the first hit is returned.
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // The cast is unchecked because the list comes back from Method.invoke as a plain Object.
    @SuppressWarnings("unchecked")
    private List<JSONObject> serverTable(String name) {
        try {
            // Reads the private store field of ApiServer and calls its table method on the current
            // server. The list is the server's own, so rows added or cleared here change what it
            // answers, as the membership tests rely on.
            java.lang.reflect.Field store = ApiServer.class.getDeclaredField("store");
            store.setAccessible(true);
            java.lang.reflect.Method table = store.getType().getDeclaredMethod("table", String.class);
            table.setAccessible(true);
            return (List<JSONObject>) table.invoke(store.get(server), name);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so callers, including waitFor lambdas,
            // need not declare them.
            throw new IllegalStateException(e);
        }
    }

    /** The row of a server table that belongs to the account. */
    private JSONObject serverRow(String table, int userId) {
        // optInt gives 0 for a row without user_id, so such rows never match an id of 1. With no
        // match an empty object is returned, and optString on it gives an empty string.
        for (JSONObject row : serverTable(table)) if (row.optInt("user_id") == userId) return row;
        return new JSONObject();
    }
}
