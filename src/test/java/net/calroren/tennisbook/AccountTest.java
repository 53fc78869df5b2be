/*
 * Drives the app's account screens in Robolectric against a local ApiServer that startApi starts
 * before each test and stopServer stops after it. Each test launches the app and follows the
 * activities it starts with nextStarted and open. It types and picks as a user would through the
 * private helpers, then checks the toast from lastMessage, the values stored under the
 * "tennis_book." preference keys, and what the server answers when posted to directly. Clicks that
 * reach the server are answered later, so tests use waitFor before checking.
 */
package net.calroren.tennisbook;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.login.ForgetPassActivity;
import net.calroren.tennisbook.login.LogOutActivity;
import net.calroren.tennisbook.login.LoginActivity;
import net.calroren.tennisbook.register.RegisterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

import static net.calroren.tennisbook.JobTestSupport.lastMessage;
import static net.calroren.tennisbook.JobTestSupport.launch;
import static net.calroren.tennisbook.JobTestSupport.logIn;
import static net.calroren.tennisbook.JobTestSupport.nextStarted;
import static net.calroren.tennisbook.JobTestSupport.open;
import static net.calroren.tennisbook.JobTestSupport.post;
import static net.calroren.tennisbook.JobTestSupport.prefs;
import static net.calroren.tennisbook.JobTestSupport.registerAndLogIn;
import static net.calroren.tennisbook.JobTestSupport.startServer;
import static net.calroren.tennisbook.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J3 register an account, J4 log in, visitor, forgotten password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reassigned before every test and stopped after every test, so the requests in a test go to
     * the server started for that test.
     */
    private ApiServer server;

    @Before
    public void startApi() throws Exception {
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registerFromLogInScreenThenLogInWithTheNewAccount() throws Exception {
        // The app's launch leads to the log-in screen, whose join image opens registration.
        Activity login = open(nextStarted(launch()), LoginActivity.class);
        login.findViewById(R.id.img_login_join).performClick();
        RegisterActivity register = open(nextStarted(login), RegisterActivity.class);
        fillRegisterForm(register, "maria@example.com", "secret123", "secret123");
        // Checked after fillRegisterForm, none of whose steps types into this field, so the app
        // filled it in itself.
        assertEquals("+30", text(register, R.id.edit_register_mobile_code));
        register.findViewById(R.id.img_register_create_account).performClick();

        // A created account returns the user to the log-in screen with a toast naming the e-mail.
        open(nextStarted(register), LoginActivity.class);
        assertEquals("Account created for maria@example.com, you can sign in now", lastMessage());
        logIn("maria@example.com", "secret123");
        // Each expected value traces to a pick in fillRegisterForm: "Club Owner / Court Owner" is
        // stored as type 2, Female as gender 2, France as nation 3, Greece as country 5, Right as
        // hand 2, Hard as court 3 and Pro as level 4, and the names are stored in capitals. The
        // birth date 14-5-1992 comes from updateDate(1992, 4, 14), whose month counts from 0.
        String[][] stored = {{"user_first_name", "MARIA"}, {"user_last_name", "SAKKARI"}, {"user_type", "2"},
                {"user_country_id", "5"}, {"user_nation_id", "3"}, {"user_mobile_code", "+30"}, {"user_mobile", "6912345678"},
                {"user_gender_id", "2"}, {"user_hand_id", "2"}, {"user_court_id", "3"}, {"user_level", "4"},
                {"user_date_of_birth", "14-5-1992"}};
        // The key is the assertion message, so a failure names the preference that differs.
        for (String[] field : stored) assertEquals(field[0], field[1], prefs().getString("tennis_book." + field[0], ""));
    }

    @Test
    public void wrongPasswordShowsTheReasonAndStaysThenTheGoodOneLogsIn() throws Exception {
        // registerOnServer sets the password secret12, so the secret123 typed first must be
        // refused.
        registerOnServer("nick@example.com");
        Activity login = open(nextStarted(launch()), LoginActivity.class);
        type(login, R.id.edit_login_email, "nick@example.com");
        type(login, R.id.edit_login_password, "secret123");
        login.findViewById(R.id.btn_login_login).performClick();
        // The answer arrives after the click, so the test polls for the toast instead of reading
        // it at once.
        waitFor("the reason", () -> lastMessage().equals("Wrong e-mail or password"));
        assertFalse(login.isFinishing());
        // A refused log-in starts no activity and keeps the stored mode at visitor.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("visitor", prefs().getString("tennis_book.login.user_mode", ""));

        // The correct eight-character password now logs in and opens the landing screen.
        type(login, R.id.edit_login_password, "secret12");
        login.findViewById(R.id.btn_login_login).performClick();
        open(nextStarted(login), LandingActivity.class);
        assertEquals("user", prefs().getString("tennis_book.login.user_mode", ""));
        assertEquals("nick@example.com", prefs().getString("tennis_book.user_email", ""));
        // The stored token is kept encrypted; a successful log_out with the decrypted value shows
        // that the app stored a token the server accepts.
        assertEquals("success", new JSONObject(post("log_out", "user_id", prefs().getString("tennis_book.user_id", ""),
                "user_token", General.decryptToken(prefs().getString("tennis_book.user_token", "")))).getString("status"));
    }

    @Test
    public void visitorClosesLogInAndBrowsesTheLandingScreenWithTheGuestDialog() {
        Activity login = open(nextStarted(launch()), LoginActivity.class);
        // Closing the log-in screen goes on as a visitor instead of signing in.
        login.findViewById(R.id.img_close).performClick();
        LandingActivity landing = open(nextStarted(login), LandingActivity.class);
        // The guest dialog is added after the landing screen opens, so the test waits for its
        // fragment tag.
        waitFor("the guest dialog", () -> landing.getSupportFragmentManager().findFragmentByTag("GuestDialogFragment") != null);
        View guest = landing.getSupportFragmentManager().findFragmentByTag("GuestDialogFragment").getView();
        assertEquals("Register now and get 30 days of free membership.", text(guest, R.id.txt_guest_descr));
        guest.findViewById(R.id.txt_guest_register_btn).performClick();
        open(nextStarted(landing), RegisterActivity.class);
    }

    @Test
    public void forgottenPasswordForUnknownThenKnownEmail() throws Exception {
        registerOnServer("elena@example.com");
        Activity login = open(nextStarted(launch()), LoginActivity.class);
        login.findViewById(R.id.txt_login_forgot_pass).performClick();
        Activity forget = open(nextStarted(login), ForgetPassActivity.class);
        // No account has this e-mail, so the server's reason is shown and the screen stays open.
        type(forget, R.id.edit_forget_email, "nobody@example.com");
        forget.findViewById(R.id.btn_forget_pass_send).performClick();
        waitFor("the reason", () -> lastMessage().equals("There is no account with this e-mail"));
        assertFalse(forget.isFinishing());

        // The registered e-mail succeeds and returns to the log-in screen with the confirmation
        // toast.
        type(forget, R.id.edit_forget_email, "elena@example.com");
        forget.findViewById(R.id.btn_forget_pass_send).performClick();
        open(nextStarted(forget), LoginActivity.class);
        assertEquals("We have sent an e-mail to elena@example.com to set a new password", lastMessage());
    }

    @Test
    public void logOutFromTheSideMenuEndsTheSessionOnTheServer() throws Exception {
        LandingActivity landing = registerAndLogIn("coco@example.com", "COCO", "GAUFF");
        // The user id and raw token are read before logging out, which clears the stored token.
        String userId = prefs().getString("tennis_book.user_id", "");
        String token = General.decryptToken(prefs().getString("tennis_book.user_token", ""));
        landing.findViewById(R.id.btn_menu).performClick();
        // tapRow finds the drawer row by its visible text.
        tapRow(landing.findViewById(R.id.drawRecyclerView_left), "SIGN OUT");
        Activity logOut = open(nextStarted(landing), LogOutActivity.class);
        logOut.findViewById(R.id.btn_log_out).performClick();

        Activity login = open(nextStarted(logOut), LoginActivity.class);
        assertEquals("visitor", prefs().getString("tennis_book.login.user_mode", ""));
        assertEquals("", prefs().getString("tennis_book.user_token", ""));
        // The old token now gets the session-expired error, which shows that the server ended the
        // session and not only the app.
        JSONObject again = new JSONObject(post("log_out", "user_id", userId, "user_token", token));
        assertEquals("Your session has expired, please sign in again", again.getString("error"));
        login.findViewById(R.id.img_close).performClick();
        LandingActivity visitor = open(nextStarted(login), LandingActivity.class);
        // As a visitor the drawer offers SIGN IN in place of SIGN OUT, and it leads back to the
        // log-in screen.
        tapRow(visitor.findViewById(R.id.drawRecyclerView_left), "SIGN IN");
        open(nextStarted(visitor), LoginActivity.class);
    }

    @Test
    public void registerFormStopsAtTheFirstMissingChoiceAndSendsNothing() throws Exception {
        // An empty form stops at the player type, the first choice, and reports it as the text of
        // that spinner's selected view.
        RegisterActivity register = openRegister();
        register.findViewById(R.id.img_register_create_account).performClick();
        assertEquals(register.getString(R.string.error_player_type),
                ((TextView) ((Spinner) register.findViewById(R.id.register_spin_user_type)).getSelectedView()).getText().toString());

        fillRegisterForm(register, "iga@example.com", "secret123", "secret123");
        // fillRegisterForm has already ticked the terms box, so this click unticks it and leaves
        // terms of use as the only missing item.
        register.findViewById(R.id.chkbox_sign_up).performClick();
        register.findViewById(R.id.img_register_create_account).performClick();
        assertEquals(register.getString(R.string.error_terms_of_use), ((CheckBox) register.findViewById(R.id.chkbox_sign_up)).getError());
        // waitFor with a condition that is already true serves as a short pause before checking
        // that no activity was started.
        waitFor("a moment", () -> true);
        assertNull(shadowOf(register).getNextStartedActivity());
        // The server finds no account for this e-mail, which shows that the form sent nothing.
        assertEquals("error", new JSONObject(post("forget_pass_post_url", "e", "iga@example.com")).getString("status"));
    }

    @Test
    public void registerFormAsksForEightCharactersAndTheSamePasswordTwice() {
        RegisterActivity register = openRegister();
        // Passwords that differ in one character are refused on the retype field.
        fillRegisterForm(register, "iga@example.com", "secret123", "secret124");
        register.findViewById(R.id.img_register_create_account).performClick();
        assertEquals(register.getString(R.string.error_password_match),
                ((EditText) register.findViewById(R.id.edit_register_retype_password)).getError());

        // Matching but seven-character passwords are refused on the password field, while eight
        // characters, as in secret12, are accepted elsewhere.
        type(register, R.id.edit_register_password, "short12");
        type(register, R.id.edit_register_retype_password, "short12");
        register.findViewById(R.id.img_register_create_account).performClick();
        assertEquals(register.getString(R.string.error_password_characters),
                ((EditText) register.findViewById(R.id.edit_register_password)).getError());
        waitFor("a moment", () -> true);
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registeringAnEmailTwiceShowsTheServersReasonAndKeepsTheFormUsable() throws Exception {
        // The e-mail already exists on the server, so the register request gets its duplicate
        // reason.
        registerOnServer("iga@example.com");
        RegisterActivity register = openRegister();
        fillRegisterForm(register, "iga@example.com", "secret123", "secret123");
        register.findViewById(R.id.img_register_create_account).performClick();
        waitFor("the reason", () -> lastMessage().equals("This e-mail is already registered"));
        assertFalse(register.isFinishing());

        // Only the e-mail changes; the rest of the form stays filled, and the second submit
        // succeeds.
        type(register, R.id.edit_register_email, "iga.s@example.com");
        register.findViewById(R.id.img_register_create_account).performClick();
        open(nextStarted(register), LoginActivity.class);
    }

    @Test
    public void logInFormSendsNothingForABadEmailOrAShortPassword() throws Exception {
        registerOnServer("nick@example.com");
        Activity login = open(nextStarted(launch()), LoginActivity.class);
        // The e-mail check fails first, so the error lands on the e-mail field and nothing is
        // sent.
        type(login, R.id.edit_login_email, "nick@example");
        type(login, R.id.edit_login_password, "secret12");
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals(login.getString(R.string.error_invalid_email), ((EditText) login.findViewById(R.id.edit_login_email)).getError());

        type(login, R.id.edit_login_email, "nick@example.com");
        // secret1 has seven characters, one fewer than secret12, which the log-in accepts.
        type(login, R.id.edit_login_password, "secret1");
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals(login.getString(R.string.error_password), ((EditText) login.findViewById(R.id.edit_login_password)).getError());
        waitFor("a moment", () -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
        // No request logged in, so the mode stays visitor.
        assertEquals("visitor", prefs().getString("tennis_book.login.user_mode", ""));
    }

    /**
     * Reaches registration the way a user does, from the log-in screen's join image.
     */
    private static RegisterActivity openRegister() {
        Activity login = open(nextStarted(launch()), LoginActivity.class);
        login.findViewById(R.id.img_login_join).performClick();
        return open(nextStarted(login), RegisterActivity.class);
    }

    /** An account with the password secret12, registered through the server's API. */
    private static void registerOnServer(String email) throws Exception {
        // Creates the account with secret12 in both password fields and fixed choice ids, so it
        // exists before the app is opened.
        post("register_post_url", "email", email, "firstname", "NICK", "lastname", "KYRGIOS", "pass1", "secret12",
                "pass2", "secret12", "ut", "1", "gender_id", "1", "hand_id", "2", "lv", "3", "birth", "27-4-1995",
                "c", "1", "n", "1", "s", "3", "mobile", "412345678", "country_code", "+61");
    }

    /** Fills the form as a user does, from the settings and countries the start-up stored. */
    private static void fillRegisterForm(RegisterActivity register, String email, String pass, String retype) {
        pick(register, R.id.register_spin_user_type, "Club Owner / Court Owner");
        type(register, R.id.edit_register_first_name, "Maria");
        type(register, R.id.edit_register_last_name, "Sakkari");
        type(register, R.id.edit_register_email, email);
        type(register, R.id.edit_register_password, pass);
        type(register, R.id.edit_register_retype_password, retype);
        register.findViewById(R.id.register_birth_date).performClick();
        waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 4 is May and the stored birth date reads
        // 14-5-1992.
        picker.updateDate(1992, 4, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(register, R.id.register_spin_gender, "Female");
        // Nationality and country are chosen in dialog fragments found by their tags, not in
        // spinners.
        chooseRow(register, R.id.register_nationality, "dialogFrag1", R.id.recyclerNations, "France");
        chooseRow(register, R.id.register_country, "dialogFrag2", R.id.recyclerCountries, "Greece");
        type(register, R.id.edit_register_mobile, "6912345678");
        pick(register, R.id.register_spin_hand, "Right");
        chooseRow(register, R.id.register_surface, "SurfacesFragment", R.id.recycler_surfaces, "Hard");
        pick(register, R.id.update_spin_exp, "Pro");
        register.findViewById(R.id.chkbox_sign_up).performClick();
        // Lets the checkbox click and the earlier selections settle before the caller submits.
        waitFor("the form", () -> true);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Searches from the window's decor view so that the View overload can do the lookup.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void pick(Activity activity, int id, String item) {
        Spinner spinner = activity.findViewById(id);
        // Scans every item the spinner reports; if several match, the last one stays selected, and
        // if none matches, the wait below is never met.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        // The chosen text shows only after layout, so the wait checks what the closed spinner
        // displays.
        waitFor(item, () -> item.equals(((TextView) spinner.getSelectedView()).getText().toString()));
    }

    /** Opens a chooser dialog from its row on the form and taps the row that shows the text. */
    private static void chooseRow(AppCompatActivity activity, int opener, String tag, int listId, String text) {
        activity.findViewById(opener).performClick();
        // A one-element array lets the lambda below keep the fragment it finds, since a lambda can
        // capture only effectively final locals.
        DialogFragment[] dialog = new DialogFragment[1];
        // Waits until the dialog is added under its tag and has created its view, because the list
        // is looked up inside that view.
        waitFor(tag, () -> (dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && dialog[0].getView() != null);
        tapRow(dialog[0].getView().findViewById(listId), text);
        // Tapping a row is expected to close the dialog; waiting until it is removed keeps the
        // next step from seeing it.
        waitFor(tag + " closed", () -> !dialog[0].isAdded());
    }

    /** Scrolls the list to the row that shows the text and taps it, as a finger would. */
    private static void tapRow(RecyclerView list, String text) {
        waitFor("rows", () -> list.getChildCount() > 0);
        // RecyclerView builds holders only for rows near the screen, so each position is scrolled
        // to before its holder is read; otherwise findViewHolderForAdapterPosition would return
        // null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            waitFor("layout", () -> true);
            // Uses the first TextView in the row, found depth first.
            TextView name = findText(list.findViewHolderForAdapterPosition(i).itemView);
            // The click goes to the text's parent view, the row layout, not to the TextView
            // itself.
            if (name != null && text.equals(name.getText().toString())) {
                ((View) name.getParent()).performClick();
                return;
            }
        }
        // No row shows the text, so the test fails with that text in the message.
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search that returns the row itself when it is a TextView, else the first
     * TextView among its descendants, or null when there is none.
     */
    private static TextView findText(View row) {
        if (row instanceof TextView) return (TextView) row;
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) row).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

}
