/*
 * Robolectric tests drive the app's inbox, conversations, Firebase chat and push handling from end
 * to end. Most tests start a local API server, register accounts through JobTestSupport and post
 * server actions to create alerts, messages, bookings and comments. They then click views, deliver
 * FCM or OneSignal pushes, and wait for fragments (found by tag) or list rows to appear. Helpers
 * read Firebase nodes through single-value listeners, bind adapter rows off screen, take started
 * activities from the shadow application and parse the last logged FCM body. Setup and teardown
 * clear the chats among the account ids used here, because that data outlives a test.
 */
package net.calroren.tennisbook;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import net.calroren.tennisbook.firebaseDB.ChatActivity;
import net.calroren.tennisbook.firebaseDB.FireBaseChatList;
import net.calroren.tennisbook.firebaseDB.FirebaseDbUser;
import net.calroren.tennisbook.landing.LandingActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import apiserver.ApiServer;

import static net.calroren.tennisbook.JobTestSupport.post;
import static net.calroren.tennisbook.JobTestSupport.registerAndLogIn;
import static net.calroren.tennisbook.JobTestSupport.serverTable;
import static net.calroren.tennisbook.JobTestSupport.startServer;
import static net.calroren.tennisbook.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 inbox and alerts, J22 chat, J27 push notifications. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * Started inside each test that needs it, not in setup, so the push-only and paging tests
     * leave it null. That is why the teardown checks for null.
     */
    private ApiServer server;

    @Before
    public void freshApp() throws Exception {
        // Gives each test its own preferences, so a stored login or setting from an earlier test
        // does not leak in.
        JobTestSupport.userPrefsOfThisTest();
        // The open-chat flag is static app state and one test sets it to true. Resetting it keeps
        // chat pushes from being silently dropped in later tests.
        App.setChatActivityOpen(false);
        // The ids are those these tests use: accounts 1 and 2 on a fresh server, and 50 and 51 in
        // the paging test.
        freshChats("1", "2", "50", "51");
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // Cleared again afterwards, so chats written here don't reach tests in other classes
        // either.
        freshChats("1", "2", "50", "51");
    }

    @Test
    public void inboxAlertsOpenAConversationToReplyToAndDeleteAComment() throws Exception {
        // Server ids start fresh, so the first account registered gets id 1. That is why later
        // posts hard-code "1".
        server = startServer();
        LandingActivity landing = registerAndLogIn("ann@example.com", "Ann", "Smith");
        // The second account gets id 2, which matches the club owner user_id and the "2" used in
        // the message lookup below.
        JSONObject ben = account("ben@example.com", "Ben", "Jones");
        // Ann books a court at Ben's club and Ben accepts: the answer is listed among the alerts too.
        serverTable(server, "clubs").add(new JSONObject("{id:1,title:'Ace Club',user_id:2,courts:1}"));
        // Invites the second account to club 1, which that account owns, so it is asked to answer
        // the booking.
        post("post_invite", "user_id", "1", "user_token", token(), "opponent_id", ben.getString("id"), "club_id", "1",
                "date", "1-3-2030", "time", "10:00", "time_to", "11:00");
        // Status 1 with the booking's own token accepts it, which posts the acceptance alert into
        // the first account's inbox.
        post("confirm_book", "token", serverTable(server, "bookings").get(0).getString("token"), "status_id", "1",
                "user_id", ben.getString("id"), "user_token", ben.getString("token"));
        // A match to confirm is listed among the alerts, as the message and the comment are.
        post("match_post", "user_id", ben.getString("id"), "creator", ben.getString("id"), "user_token", ben.getString("token"),
                "users", "2-1", "players", "2", "date", "1-3-2024", "court_id", "4", "time_of_day", "Day",
                "score", "[{\"set\":\"1\",\"score1\":\"6\",\"score2\":\"4\"}]");
        post("message_to_user", "to_user_id", "1", "body", "Fancy a match on Sunday?", "user_id", ben.getString("id"),
                "user_token", ben.getString("token"));
        post("post_comments", "from", ben.getString("id"), "to", "1", "text", "Great backhand!",
                "user_id", ben.getString("id"), "user_token", ben.getString("token"));

        // The inbox is the fourth tab of the own profile, opened from home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Opens the own profile from home. The inbox alerts sit on one of its tabs.
        landing.findViewById(R.id.layout_profile).performClick();
        waitFor("the profile", () -> visible(landing, "ProfilePagerFragment"));
        // A TabLayout's first child is the strip holding the tab views, so child 3 of it is the
        // fourth tab.
        TabLayout tabs = landing.findViewById(R.id.profile_tabs_top);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        // Four alerts are expected: the booking answer, the match to confirm, the message and the
        // comment.
        RecyclerView alerts = rows(landing, R.id.recycler_alerts, 4);
        assertEquals("Ben Jones", text(alerts, 0, R.id.txt_alerts_name));
        // Finds the row by its description, since the order of the other rows is not asserted,
        // then checks the title that row shows.
        assertEquals("New match", text(row(alerts, R.id.txt_alerts_descr, "B. Jones added a match with you. Please confirm it."),
                R.id.txt_alerts_name));

        // A comment alert is deleted when opened.
        row(alerts, R.id.txt_alerts_descr, "Great backhand!").findViewById(R.id.container_alerts).performClick();
        // Opening the comment alert removes it, so the list drops from four rows to three.
        waitFor("the comment alert to go", () -> alerts.getChildCount() == 3);
        // The server's inbox must agree with the list, so the deletion is checked as stored and
        // not only as shown.
        JSONArray annAlerts = new JSONObject(post("get_inbox", "user_id", "1", "user_token", token()))
                .getJSONArray("notifications");
        assertEquals(3, annAlerts.length());
        assertEquals("message", annAlerts.getJSONObject(0).getString("type"));

        // The booking's answer opens the booking.
        row(alerts, R.id.txt_alerts_descr, "Your booking has been accepted").findViewById(R.id.container_alerts).performClick();
        waitFor("the booking", () -> visible(landing, "BookingResponseFragment"));
        // Back must return to the same alerts list, which is reused below without looking it up
        // again.
        landing.onBackPressed();
        waitFor("the alerts", () -> alerts.isShown());

        // The message alert opens the conversation, where Ann answers.
        row(alerts, R.id.txt_alerts_descr, "Fancy a match on Sunday?").findViewById(R.id.container_alerts).performClick();
        waitFor("the conversation", () -> visible(landing, "MessageReplyFragment"));
        RecyclerView conversation = landing.findViewById(R.id.messages_reply_recycler);
        waitFor("Ben's message", () -> shows(conversation, R.id.txt_left, "Fancy a match on Sunday?"));
        ((EditText) landing.findViewById(R.id.edit_msg_reply)).setText("Yes, at ten?");
        landing.findViewById(R.id.btn_reply_msg).performClick();
        waitFor("the reply", () -> shows(conversation, R.id.txt_right, "Yes, at ten?"));
        // Both sides of the conversation are returned, the received message first and the reply
        // second, so index 1 must be the reply from account 1.
        JSONArray stored = new JSONArray(post("message_details", "user1", "1", "user2", "2",
                "user_id", ben.getString("id"), "user_token", ben.getString("token")));
        assertEquals(2, stored.length());
        assertEquals("1", stored.getJSONObject(1).getString("from_user_id"));
        assertEquals("Yes, at ten?", stored.getJSONObject(1).getString("body"));
        long sent = stored.getJSONObject(0).getLong("timestamp");
        // bound is used because the first row may not be laid out. Its date text must be
        // General.getDate and General.getTime of the stored timestamp, joined by ", ".
        assertEquals(General.getDate(sent) + ", " + General.getTime(sent), text(bound(conversation, 0), R.id.txt_msg_date));
        // Replying also creates an inbox notification for the other account, titled with the
        // sender's full name and holding the reply text.
        JSONObject benAlert = new JSONObject(post("get_inbox", "user_id", ben.getString("id"), "user_token", ben.getString("token")))
                .getJSONArray("notifications").getJSONObject(0);
        assertEquals("Ann Smith", benAlert.getString("title"));
        assertEquals("Yes, at ten?", benAlert.getString("body"));
    }

    @Test
    public void chatWithTheHelpAccountReachesItByPushAndIsAnswered() throws Exception {
        server = startServer();
        // Registered first, the help account gets id 1. The chat assertions below rely on that.
        registerAndLogIn("help@example.com", "Help", "Desk");
        // Clears the stored login and the pending activity queue, so the second registration
        // behaves like a fresh install.
        otherPhone();
        LandingActivity landing = registerAndLogIn("ann@example.com", "Ann", "Smith");

        // The tutorial button of a new match opens the chat with the help account (init's help_chat_id).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        landing.findViewById(R.id.layout_new_match).performClick();
        waitFor("the new match", () -> landing.findViewById(R.id.match_date_tut_btn) != null);
        landing.findViewById(R.id.match_date_tut_btn).performClick();
        // The tutorial button starts ChatActivity through an intent. The test builds the activity
        // from the intent that was recorded.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started(ChatActivity.class)).setup().get();
        waitFor("the chat", () -> chat.findViewById(R.id.edit_chat_reply) != null);
        ((EditText) chat.findViewById(R.id.edit_chat_reply)).setText("How do I record a match?");
        chat.findViewById(R.id.btn_reply_msg).performClick();
        RecyclerView mine = rows(chat, R.id.recycler_view_chat, 1);
        assertEquals("How do I record a match?", text(mine, 0, R.id.text_view_chat_message));
        // The room key joins the sender id and the receiver id, here 2 then 1; the paging test
        // uses the same form. The first message is read back as the app's own chat model.
        FireBaseChatList sent = firebase("tennis_book:chat/2_1").getChildren().iterator().next().getValue(FireBaseChatList.class);
        assertEquals("2", sent.senderUid);
        assertEquals("Desk Help", sent.receiver);
        // The receiver's chat list must also name the room, or the conversation would not show up
        // on the receiving side.
        assertTrue(firebase("tennis_book:users_chats/user_1").hasChild("2_1"));
        // The push is addressed to the receiver's per-user Android topic and carries the sender's
        // uid in its data.
        JSONObject push = fcmPush();
        assertEquals("/topics/tennis_book_user_1_android", push.getString("to"));
        assertEquals("2", push.getJSONObject("data").getString("uid"));
        chat.findViewById(R.id.img_close).performClick();

        // On the help account's phone the push shows a notification, which opens the chat there.
        otherPhone();
        JobTestSupport.logIn("help@example.com", "secret12");
        // Copies the data object into a string map, the form a RemoteMessage carries, so the push
        // can be delivered as it would arrive.
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = push.getJSONObject("data").keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, push.getJSONObject("data").getString(key));
        }
        FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), new RemoteMessage(data));
        // Chat notifications are posted under the sender's uid as their id, here 2.
        Notification shown = notifications().getNotification(2);
        assertEquals("Ann Smith", shadowOf(shown).getContentTitle().toString());
        assertEquals("How do I record a match?", shadowOf(shown).getContentText().toString());
        // Opening the notification is simulated by starting LandingActivity with the intent saved
        // in its content PendingIntent.
        LandingActivity help = Robolectric.buildActivity(LandingActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        waitFor("the chat with Ann", () -> visible(help, "FirebaseChatFragment"));
        RecyclerView helpChat = rows(help, R.id.recycler_view_chat, 1);
        assertEquals("How do I record a match?", text(helpChat, 0, R.id.text_view_chat_message));
        // The other party's label begins with the sender's full name followed by " - ". The rest
        // is not asserted.
        assertTrue(text(helpChat, 0, R.id.txt_chat_other_Name).startsWith("Ann Smith - "));
        ((EditText) help.findViewById(R.id.edit_chat_reply)).setText("Tap New match on home.");
        help.findViewById(R.id.btn_reply_msg).performClick();
        waitFor("the answer", () -> helpChat.getChildCount() == 2);

        // Back from a chat opened by a push goes to the messages tab, where the conversation shows its last message.
        help.onBackPressed();
        waitFor("the messages tab", () -> visible(help, "ProfilePagerFragment"));
        ViewPager pager = help.findViewById(R.id.profile_pager);
        // Page index 2 is the third tab, the messages tab.
        assertEquals(2, pager.getCurrentItem());
        RecyclerView conversations = rows(help, R.id.recycler_messages, 1);
        // The conversation list shows the name with the last name first.
        waitFor("Ann's name", () -> text(conversations, 0, R.id.txt_msg_name).equals("Smith Ann"));
        assertEquals("Tap New match on home.", text(conversations, 0, R.id.txt_msg_descr));
    }

    @Test
    public void messagePushIsShownRenewsAnOpenConversationAndOpensIt() throws Exception {
        server = startServer();
        registerAndLogIn("ann@example.com", "Ann", "Smith");
        JSONObject ben = account("ben@example.com", "Ben", "Jones");
        // A token refresh must store the current FCM token in preferences under firebaseToken.
        FirebaseInstanceIdService.tokenRefreshed(RuntimeEnvironment.getApplication());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), JobTestSupport.prefs().getString("firebaseToken", ""));
        post("message_to_user", "to_user_id", "1", "body", "Fancy a match on Sunday?", "user_id", ben.getString("id"),
                "user_token", ben.getString("token"));

        // The push arrives: OneSignal shows it restyled by the app, and opening it shows the conversation.
        OSNotification push = OneSignal.receive(RuntimeEnvironment.getApplication(), "Ben Jones", "Fancy a match on Sunday?",
                new JSONObject().put("type", "message").put("from_user", "2").put("to_user", "1"));
        Notification shown = notifications().getNotification(push.androidNotificationId);
        // The app restyles OneSignal's notification with its own small icon and a black accent
        // colour.
        assertEquals(R.drawable.ic_stat_name, shown.getSmallIcon().getResId());
        assertEquals(Color.BLACK, shown.color);
        // The null second argument opens the push without an action button.
        OneSignal.open(push, null);
        LandingActivity opened = Robolectric.buildActivity(LandingActivity.class, started(LandingActivity.class)).setup().get();
        waitFor("the conversation", () -> visible(opened, "MessageReplyFragment"));
        RecyclerView conversation = opened.findViewById(R.id.messages_reply_recycler);
        waitFor("Ben's message", () -> shows(conversation, R.id.txt_left, "Fancy a match on Sunday?"));

        // A further message pushed while the conversation is open reloads it there.
        post("message_to_user", "to_user_id", "1", "body", "Or Monday?", "user_id", ben.getString("id"),
                "user_token", ben.getString("token"));
        // No new activity is built here. The open conversation must reload itself in place when
        // the same kind of push arrives.
        OneSignal.receive(RuntimeEnvironment.getApplication(), "Ben Jones", "Or Monday?",
                new JSONObject().put("type", "message").put("from_user", "2").put("to_user", "1"));
        waitFor("Ben's second message", () -> shows(conversation, R.id.txt_left, "Or Monday?"));
    }

    @Test
    public void openedPushesRouteToTheScreenOfTheirType() throws Exception {
        server = startServer();
        registerAndLogIn("ann@example.com", "Ann", "Smith");
        // The server makes the account an owner before it pushes toOwner.
        post("change_user_type", "user_id", "1", "user_token",
                General.decryptToken(JobTestSupport.prefs().getString("tennis_book.user_token", "")));
        // Each pair holds a push's extra data, written in org.json's lenient form with single
        // quotes and bare keys, and the tag of the fragment that opening it must show. Any unknown
        // type falls back to home.
        String[][] routes = {
                {"{type:'comment'}", "ProfilePagerFragment"},
                {"{type:'alerts'}", "ProfilePagerFragment"},
                {"{type:'message', from_user:'2'}", "MessageReplyFragment"},
                {"{type:'join-club', club_id:'3', notification_token:'t1'}", "ClubMembersConfirmFragment"},
                {"{type:'confirm', token:'t2', result:'{}', match_type:'1'}", "MatchConfirm"},
                {"{type:'decline', token:'t3', result:'{}', match_type:'1', can_edit:'1', reason:'2'}", "MatchConfirm"},
                {"{type:'invitation', details:{info:'{}', match_type:'1', users:[{id:'1', notification_token:'t4'}]}}", "InvitationConfirm"},
                {"{type:'membership'}", "MembershipFragment"},
                {"{type:'toOwner'}", "MembershipFragment"},
                {"{type:'club-members', club_id:'3', 'club-name':'Riverside'}", "ClubMembersFragment"},
                {"{type:'booking', push_to:'player', info:'{}', details:{token:'t5'}}", "BookingResponseFragment"},
                {"{type:'booking', push_to:'owner', info:'{}', details:{token:'t6'}}", "BookingResponseFragment"},
                {"{type:'welcome'}", "MyStatusFragment"},
                {"{type:'followers', profile_id:'1'}", "ProfilePagerFragment"},
                {"{type:'unknown'}", "HomeFragment"}};
        for (String[] route : routes) {
            // The payload doubles as the message text, and every push is opened as soon as it is
            // received.
            OneSignal.open(OneSignal.receive(RuntimeEnvironment.getApplication(), "TennisBook", route[0], new JSONObject(route[0])), null);
            // Each opened push starts LandingActivity afresh, so a new instance is built for every
            // route and none reuses the last screen.
            LandingActivity opened = Robolectric.buildActivity(LandingActivity.class, started(LandingActivity.class)).setup().get();
            waitFor(route[1] + " for " + route[0], () -> visible(opened, route[1]));
        }
        // The toOwner push made the account an owner, here and in its Firebase entry.
        assertEquals("2", JobTestSupport.prefs().getString("tennis_book.user_type", ""));
        waitFor("the owner's Firebase entry", () -> userType("1") == 2);

        // A chat push (FCM) opens the chat when it comes from messages, else the invitation room.
        String[][] chats = {{"2", "message", "FirebaseChatFragment"}, {"3", "invite", "InviteRoomFragment"}};
        for (String[] chat : chats) {
            FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), chatPush(chat[0], "Hi", chat[1]));
            LandingActivity opened = Robolectric.buildActivity(LandingActivity.class,
                    shadowOf(notifications().getNotification(Integer.parseInt(chat[0])).contentIntent).getSavedIntent()).setup().get();
            waitFor(chat[2], () -> visible(opened, chat[2]));
        }
    }

    @Test
    public void chatPushIsShownUnlessTheChatWithItsSenderIsOpen() {
        // No server is needed: the chat push is handled locally and shown under id 7, taken from
        // its uid.
        FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), chatPush("7", "First", "message"));
        assertEquals("First", shadowOf(notifications().getNotification(7)).getContentText().toString());
        // With the chat open to sender 7, a push from 7 is dropped. The notification therefore
        // still shows "First".
        App.setChatActivityOpen(true);
        App.setChatUserId("7");
        FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), chatPush("7", "Second", "message"));
        assertEquals("First", shadowOf(notifications().getNotification(7)).getContentText().toString());
        // A chat open with another user (8) no longer suppresses pushes from 7, so the third text
        // replaces the shown one.
        App.setChatUserId("8");
        FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), chatPush("7", "Third", "message"));
        assertEquals("Third", shadowOf(notifications().getNotification(7)).getContentText().toString());
    }

    @Test
    public void pushSpeechIsSpokenOnlyWithTheSpeechSettingOn() {
        // The setting is stored as the string "false" or "true", not as a boolean.
        JobTestSupport.prefs().edit().putString("tennis_book:settings_notifications_speech_enabled", "false").commit();
        OneSignal.receive(RuntimeEnvironment.getApplication(), "TennisBook", "Quiet", speech("Quiet please"));
        // With speech off, no TextToSpeech engine is created at all.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        JobTestSupport.prefs().edit().putString("tennis_book:settings_notifications_speech_enabled", "true").commit();
        OneSignal.receive(RuntimeEnvironment.getApplication(), "TennisBook", "Match", speech("Your match is confirmed"));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Speaking waits for the engine's init callback, so the test fires SUCCESS by hand before
        // checking.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Your match is confirmed", tts.getLastSpokenText());
        assertEquals(Locale.US, tts.getCurrentLanguage());
    }

    @Test
    public void chatShowsItsNewestPageAndLoadsTheOlderOneAtTheTop() throws Exception {
        FirebaseDbUser coach = new FirebaseDbUser();
        coach.setId(50);
        coach.setFirstName("Carl");
        coach.setLastName("Coach");
        coach.setUserStatus(1);
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child("tennis_book:users").child("50").setValue(coach);
        // Starts 100 seconds in the past, so all 25 timestamps, start+1 through start+25, are
        // older than now and sort in order.
        long start = System.currentTimeMillis() - 100000;
        for (int i = 1; i <= 25; i++) {
            root.child("tennis_book:chat").child("51_50").child(String.valueOf(start + i))
                    .setValue(new FireBaseChatList("user", "Carl Coach", "51", "50", "Message " + i, start + i, "1", "1"));
        }
        // The chat is viewed as account 51 with account 50, matching the room key "51_50".
        JobTestSupport.prefs().edit().putString("tennis_book.user_id", "51").commit();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra(ChatActivity.CHAT_ACTIVITY_USER_ID, "50")).setup().get();
        waitFor("the chat", () -> chat.findViewById(R.id.recycler_view_chat) != null);
        RecyclerView list = chat.findViewById(R.id.recycler_view_chat);
        // Only the newest 20 messages load first. Position 19, the last, must be Message 25.
        waitFor("the newest page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        assertEquals("Message 25", messageAt(list, 19));
        list.smoothScrollToPosition(0);
        // Scrolling to the top loads the 5 older messages, and the list then reads Message 1 to
        // Message 25 in order.
        waitFor("the older page", () -> list.getAdapter().getItemCount() == 25);
        for (int i = 0; i < 25; i++) assertEquals("Message " + (i + 1), messageAt(list, i));
        // A second scroll to the top, with nothing older left, must neither add nor repeat
        // messages.
        list.smoothScrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(25, list.getAdapter().getItemCount());
    }

    /** The account type in the account's Firebase entry, -1 without one. */
    private static int userType(String id) {
        FirebaseDbUser user = firebase("tennis_book:users/" + id).getValue(FirebaseDbUser.class);
        // Reads the entry through the app's own model class, so the field mapping the app depends
        // on is what gets tested.
        return user == null ? -1 : user.getUserType();
    }

    /** The node at the path of the Firebase stand-in, read as the app reads it. */
    private static DataSnapshot firebase(String path) {
        // A one-element array holds the result, because the anonymous listener can only write
        // through an effectively final reference.
        DataSnapshot[] node = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                node[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires asynchronously, so this polls until the snapshot has arrived.
        waitFor(path, () -> node[0] != null);
        return node[0];
    }

    private static String messageAt(RecyclerView list, int position) {
        return text(bound(list, position), R.id.text_view_chat_message);
    }

    /** The row at the position of the list's adapter, shown or not. */
    private static View bound(RecyclerView list, int position) {
        // Creates and binds a new holder for the position instead of using laid-out children. This
        // lets rows that are off screen be read, without attaching them to the list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static JSONObject speech(String text) {
        try {
            // JSONException is checked, and it is rethrown unchecked so the test methods using
            // this don't need to declare it.
            return new JSONObject().put("type", "info").put("speech", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A chat push as FcmNotificationBuilder makes it, from the account uid. */
    private static RemoteMessage chatPush(String uid, String text, String origin) {
        // Holds exactly these six keys, as strings, which is how a RemoteMessage carries its data.
        // uid doubles as the notification id.
        Map<String, String> data = new HashMap<>();
        data.put("title", "Ben Jones");
        data.put("text", text);
        data.put("username", "Ben Jones");
        data.put("gender_id", "1");
        data.put("uid", uid);
        data.put("origin", origin);
        return new RemoteMessage(data);
    }

    private static ShadowNotificationManager notifications() {
        // Robolectric's shadow of the notification manager records posted notifications so they
        // can be read back by id.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Waits for the activity to show the list with that many rows. */
    private static RecyclerView rows(Activity activity, int listId, int count) {
        // Waits for exactly that many laid-out children, not for the adapter's item count, and
        // then looks the list up again.
        waitFor(count + " rows", () -> {
            RecyclerView list = activity.findViewById(listId);
            return list != null && list.getChildCount() == count;
        });
        return activity.findViewById(listId);
    }

    /** Whether a row of the list shows the text in that text view. */
    private static boolean shows(RecyclerView list, int textId, String text) {
        // Only rows that are laid out as children are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && view.getText().toString().equals(text)) return true;
        }
        return false;
    }

    /** The app as on another phone: nothing stored, no screen pending. */
    private static void otherPhone() {
        // Clears every stored preference, including the login, with commit so the clearing is
        // written before the next step.
        JobTestSupport.prefs().edit().clear().commit();
        // Drains the queue of started activities, so a later started() call cannot pick up an
        // intent from the first phone.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** The push to Android that FcmNotificationBuilder built last (FCM itself can't be reached here). */
    private static JSONObject fcmPush() throws Exception {
        String json = "";
        // The last matching log line wins, so this returns the push built most recently.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FcmNotificationBuilder")) {
            // 36 is the length of the prefix "getValidAndroidJsonBody() returned: ", so only the
            // JSON after it remains.
            if (item.msg.startsWith("getValidAndroidJsonBody() returned: ")) json = item.msg.substring(36);
        }
        return new JSONObject(json);
    }

    private static String text(RecyclerView list, int row, int textId) {
        return text(list.getChildAt(row), textId);
    }

    private static String text(View row, int textId) {
        // Throws if the row lacks the view, because the result of findViewById is cast and read
        // directly.
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    /** Drops the chat rooms and chat lists of these accounts from the Firebase stand-in, which outlives a test. */
    private static void freshChats(String... ids) {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // Covers every ordered pair of the ids, including an id paired with itself, so rooms keyed
        // either way are removed.
        for (String a : ids) {
            root.child("tennis_book:users_chats").child("user_" + a).removeValue();
            for (String b : ids) root.child("tennis_book:chat").child(a + "_" + b).removeValue();
        }
    }

    /** The next activity started of this class, passing over others started before it (such as an ad). */
    private static Intent started(Class<?> activity) {
        Intent[] next = new Intent[1];
        waitFor(activity.getSimpleName(), () -> {
            // Consumes the queue and skips activities of other classes. A poll that fails has
            // drained everything, so the next poll sees only newly started ones.
            while ((next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next[0].getComponent().getClassName().equals(activity.getName())) return true;
            }
            return false;
        });
        return next[0];
    }

    private static boolean visible(LandingActivity landing, String tag) {
        Fragment fragment = landing.getSupportFragmentManager().findFragmentByTag(tag);
        // Being present is not enough: the fragment must also be visible, so one hidden behind
        // another doesn't count.
        return fragment != null && fragment.isVisible();
    }

    /** The row of the list whose text view shows the text. */
    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        // Failing here as an assertion gives a readable message instead of a null pointer at the
        // click.
        throw new AssertionError("no row shows " + text);
    }

    private static String token() {
        // The token is stored encrypted in preferences and must be decrypted before it is sent.
        return General.decryptToken(JobTestSupport.prefs().getString("tennis_book.user_token", ""));
    }

    /** Registers an account through the server's API and signs it in there: its profile with the token. */
    private static JSONObject account(String email, String first, String last) throws Exception {
        // All three names come from the caller. Everything else is the fixed profile data of a
        // player account.
        post("register_post_url", "email", email, "firstname", first, "lastname", last,
                "pass1", "secret12", "pass2", "secret12", "ut", "1", "gender_id", "1", "hand_id", "1", "lv", "2",
                "birth", "1-5-1990", "c", "5", "n", "5", "s", "1", "mobile", "6900000001", "country_code", "+30");
        // The login expects the password's SHA-256 as lowercase hex. "%064x" pads it to 64 digits,
        // so leading zero bytes are kept.
        String hash = String.format("%064x", new BigInteger(1,
                MessageDigest.getInstance("SHA-256").digest("secret12".getBytes(StandardCharsets.UTF_8))));
        // Only the profile object is returned, with the id and token that the tests pass back into
        // later posts.
        return new JSONObject(post("login_post_url", "e", email, "p", hash)).getJSONObject("profile");
    }
}
