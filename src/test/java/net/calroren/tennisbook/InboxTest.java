package net.calroren.tennisbook;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.calroren.tennisbook.firebaseDB.ChatActivity;
import net.calroren.tennisbook.landing.LandingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import apiserver.ApiServer;

import static net.calroren.tennisbook.JobTestSupport.post;
import static net.calroren.tennisbook.JobTestSupport.registerAndLogIn;
import static net.calroren.tennisbook.JobTestSupport.startServer;
import static net.calroren.tennisbook.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 inbox and alerts, J22 chat, J27 push notifications. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    private ApiServer server;

    @Before
    public void logcat() {
        ShadowLog.stream = System.out;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void inboxAlertsOpenAConversationToReplyToAndDeleteAComment() throws Exception {
        server = startServer();
        LandingActivity landing = registerAndLogIn("ann@example.com", "Ann", "Smith");
        JSONObject ben = account("ben@example.com", "Ben", "Jones");
        post("message_to_user", "to_user_id", "1", "body", "Fancy a match on Sunday?", "user_id", ben.getString("id"),
                "user_token", ben.getString("token"));
        post("post_comments", "from", ben.getString("id"), "to", "1", "text", "Great backhand!",
                "user_id", ben.getString("id"), "user_token", ben.getString("token"));

        // The inbox is the fourth tab of the own profile, opened from home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        landing.findViewById(R.id.layout_profile).performClick();
        waitFor("the profile", () -> landing.findViewById(R.id.profile_tabs_top) != null);
        TabLayout tabs = landing.findViewById(R.id.profile_tabs_top);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        RecyclerView alerts = landing.findViewById(R.id.recycler_alerts);
        waitFor("the alerts", () -> alerts.getAdapter() != null && alerts.getAdapter().getItemCount() == 2);

        // A comment alert is deleted when opened.
        row(alerts, R.id.txt_alerts_descr, "Great backhand!").findViewById(R.id.container_alerts).performClick();
        waitFor("the comment alert to go", () -> alerts.getAdapter().getItemCount() == 1);
        JSONArray annAlerts = new JSONObject(post("get_inbox", "user_id", "1", "user_token", token(landing)))
                .getJSONArray("notifications");
        assertEquals(1, annAlerts.length());
        assertEquals("message", annAlerts.getJSONObject(0).getString("type"));

        // The message alert opens the conversation, where Ann answers.
        row(alerts, R.id.txt_alerts_descr, "Fancy a match on Sunday?").findViewById(R.id.container_alerts).performClick();
        waitFor("the conversation", () -> visible(landing, "MessageReplyFragment"));
        RecyclerView conversation = landing.findViewById(R.id.messages_reply_recycler);
        waitFor("Ben's message", () -> conversation.getAdapter() != null && conversation.getAdapter().getItemCount() == 2);
        System.out.println("CONV " + conversation.getChildCount());
        ((EditText) landing.findViewById(R.id.edit_msg_reply)).setText("Yes, at ten?");
        landing.findViewById(R.id.btn_reply_msg).performClick();
        waitFor("the reply", () -> conversation.getAdapter().getItemCount() == 3);
        assertEquals("Yes, at ten?", ((TextView) row(conversation, R.id.txt_right, "Yes, at ten?").findViewById(R.id.txt_right)).getText().toString());
        JSONObject benAlert = new JSONObject(post("get_inbox", "user_id", ben.getString("id"), "user_token", ben.getString("token")))
                .getJSONArray("notifications").getJSONObject(0);
        assertEquals("Yes, at ten?", benAlert.getString("body"));
        assertEquals("Ann Smith", benAlert.getString("title"));
    }

    @Test
    public void chatWithTheHelpAccountReachesItByPushAndIsAnswered() throws Exception {
        server = startServer();
        freshChats("1", "2");
        registerAndLogIn("help@example.com", "Help", "Desk");
        otherPhone();
        LandingActivity landing = registerAndLogIn("ann@example.com", "Ann", "Smith");

        // The tutorial button of a new match opens the chat with the help account (init's help_chat_id).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        landing.findViewById(R.id.layout_new_match).performClick();
        waitFor("the new match", () -> landing.findViewById(R.id.match_date_tut_btn) != null);
        landing.findViewById(R.id.match_date_tut_btn).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started(ChatActivity.class)).setup().get();
        waitFor("the chat", () -> chat.findViewById(R.id.edit_chat_reply) != null);
        ((EditText) chat.findViewById(R.id.edit_chat_reply)).setText("How do I record a match?");
        chat.findViewById(R.id.btn_reply_msg).performClick();
        RecyclerView mine = chat.findViewById(R.id.recycler_view_chat);
        waitFor("the sent message", () -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 1);
        assertEquals("How do I record a match?", text(mine, 0, R.id.text_view_chat_message));
        JSONObject push = fcmPush();
        assertEquals("/topics/tennis_book_user_1_android", push.getString("to"));
        chat.findViewById(R.id.img_close).performClick();

        // On the help account's phone the push shows a notification, which opens the chat there.
        otherPhone();
        JobTestSupport.logIn("help@example.com", "secret12");
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = push.getJSONObject("data").keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, push.getJSONObject("data").getString(key));
        }
        FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), new RemoteMessage(data));
        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("Ann Smith", shadowOf(shown).getContentTitle().toString());
        assertEquals("How do I record a match?", shadowOf(shown).getContentText().toString());
        LandingActivity help = Robolectric.buildActivity(LandingActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        waitFor("the chat with Ann", () -> visible(help, "FirebaseChatFragment"));
        RecyclerView helpChat = help.findViewById(R.id.recycler_view_chat);
        waitFor("Ann's message", () -> helpChat.getAdapter() != null && helpChat.getChildCount() == 1);
        assertEquals("How do I record a match?", text(helpChat, 0, R.id.text_view_chat_message));
        assertTrue(text(helpChat, 0, R.id.txt_chat_other_Name).startsWith("Ann Smith - "));
        ((EditText) help.findViewById(R.id.edit_chat_reply)).setText("Tap New match on home.");
        help.findViewById(R.id.btn_reply_msg).performClick();
        waitFor("the answer", () -> helpChat.getChildCount() == 2);

        // Back from a chat opened by a push goes to the messages tab, where the conversation shows its last message.
        help.onBackPressed();
        waitFor("the messages tab", () -> visible(help, "ProfilePagerFragment"));
        ViewPager pager = help.findViewById(R.id.profile_pager);
        assertEquals(2, pager.getCurrentItem());
        RecyclerView conversations = help.findViewById(R.id.recycler_messages);
        waitFor("the conversation", () -> conversations.getChildCount() == 1
                && text(conversations, 0, R.id.txt_msg_name).equals("Smith Ann"));
        assertEquals("Tap New match on home.", text(conversations, 0, R.id.txt_msg_descr));
    }

    /** The app as on another phone: nothing stored, no screen pending. */
    private static void otherPhone() {
        JobTestSupport.prefs().edit().clear().commit();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** The push to Android that FcmNotificationBuilder built last (FCM itself can't be reached here). */
    private static JSONObject fcmPush() throws Exception {
        String json = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FcmNotificationBuilder")) {
            if (item.msg.startsWith("getValidAndroidJsonBody() returned: ")) json = item.msg.substring(36);
        }
        return new JSONObject(json);
    }

    private static String text(RecyclerView list, int row, int textId) {
        return ((TextView) list.getChildAt(row).findViewById(textId)).getText().toString();
    }

    /** Drops the chat rooms and chat lists of these accounts from the Firebase stand-in, which outlives a test. */
    private static void freshChats(String... ids) {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        for (String a : ids) {
            root.child("tennis_book:users_chats").child("user_" + a).removeValue();
            for (String b : ids) root.child("tennis_book:chat").child(a + "_" + b).removeValue();
        }
    }

    /** The next activity started of this class, passing over others started before it (such as an ad). */
    private static Intent started(Class<?> activity) {
        Intent[] next = new Intent[1];
        waitFor(activity.getSimpleName(), () -> {
            while ((next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next[0].getComponent().getClassName().equals(activity.getName())) return true;
            }
            return false;
        });
        return next[0];
    }

    private static boolean visible(LandingActivity landing, String tag) {
        Fragment fragment = landing.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /** The row of the list whose text view shows the text. */
    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    private static String token(LandingActivity landing) {
        return General.decryptToken(JobTestSupport.prefs().getString("tennis_book.user_token", ""));
    }

    /** Registers an account through the server's API and signs it in there: its profile with the token. */
    private static JSONObject account(String email, String first, String last) throws Exception {
        post("register_post_url", "email", email, "firstname", first, "lastname", last,
                "pass1", "secret12", "pass2", "secret12", "ut", "1", "gender_id", "1", "hand_id", "1", "lv", "2",
                "birth", "1-5-1990", "c", "5", "n", "5", "s", "1", "mobile", "6900000001", "country_code", "+30");
        String hash = String.format("%064x", new BigInteger(1,
                MessageDigest.getInstance("SHA-256").digest("secret12".getBytes(StandardCharsets.UTF_8))));
        return new JSONObject(post("login_post_url", "e", email, "p", hash)).getJSONObject("profile");
    }
}
