/*
 * Hosts the app's main screen: one content frame whose fragments are swapped through a single
 * FragmentManager, a left slide menu built from a cached server menu, and a right drawer whose
 * entries setRightMenu discards. onCreate sets things up in a fixed order. It then either routes a
 * notification to its screen and sets notMode, or shows HomeFragment without a back-stack entry
 * and possibly an ad. Notifications come from launch-intent extras or a pending JSON string in the
 * preferences. Child fragments call back through the listener interfaces to open screens, hand
 * picked players, photos, scores and answers to the fragment currently under a given tag, and
 * close confirmations. onBackPressed checks a fixed priority list of visible tags, and notMode
 * decides whether going home rebuilds HomeFragment or pops the whole stack.
 */
package net.calroren.tennisbook.landing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.MyUser;
import net.calroren.tennisbook.MyViewsActions;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.addVideos.AddVideosFragment;
import net.calroren.tennisbook.ads.AdActivity;
import net.calroren.tennisbook.allMatches.AllMatchesFragment;
import net.calroren.tennisbook.allMatches.MatchShareView;
import net.calroren.tennisbook.clubs.AddClubMembersFragment;
import net.calroren.tennisbook.clubs.ClubMembersFragment;
import net.calroren.tennisbook.clubs.ClubMembersList;
import net.calroren.tennisbook.clubs.ClubsMapFragment;
import net.calroren.tennisbook.clubs.MyBookingsFragment;
import net.calroren.tennisbook.clubs.ViewClubFragment;
import net.calroren.tennisbook.cms.TermsOfUseFragment;
import net.calroren.tennisbook.contact.ContactFragment;
import net.calroren.tennisbook.deepLinks.BookingResponseFragment;
import net.calroren.tennisbook.deepLinks.ClubMembersConfirmFragment;
import net.calroren.tennisbook.deepLinks.InvitationConfirm;
import net.calroren.tennisbook.deepLinks.MatchConfirm;
import net.calroren.tennisbook.dialogs.GuestDialogFragment;
import net.calroren.tennisbook.donate.DonateFragment;
import net.calroren.tennisbook.firebaseDB.FirebaseChatFragment;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyBounceInterpolator;
import net.calroren.tennisbook.helpers.MyTransitions;
import net.calroren.tennisbook.helpers.Speaker;
import net.calroren.tennisbook.helpers.youtubeClasses.VideoBinder;
import net.calroren.tennisbook.home.HomeFragment;
import net.calroren.tennisbook.inbox.AlertsFragment;
import net.calroren.tennisbook.inbox.InboxFragment;
import net.calroren.tennisbook.inbox.MessageReplyFragment;
import net.calroren.tennisbook.invite.InviteRoomFragment;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.listeners.onPushNotificationListener;
import net.calroren.tennisbook.login.LogOutActivity;
import net.calroren.tennisbook.login.LoginActivity;
import net.calroren.tennisbook.membership.MembershipFragment;
import net.calroren.tennisbook.myBook.LetsPlayFragment;
import net.calroren.tennisbook.myBook.MyTennisBookFragment;
import net.calroren.tennisbook.myStatus.MyStatusFragment;
import net.calroren.tennisbook.newMatch.HistoryFragment;
import net.calroren.tennisbook.newMatch.MatchDayNightFragment;
import net.calroren.tennisbook.newMatch.MatchMatchTypeFragment;
import net.calroren.tennisbook.newMatch.MatchPlayersFragment;
import net.calroren.tennisbook.newMatch.MatchScoreFragment;
import net.calroren.tennisbook.newMatch.MatchSurfaceFragment;
import net.calroren.tennisbook.newMatch.SumFragment;
import net.calroren.tennisbook.news.NewsRssFragment;
import net.calroren.tennisbook.notifications.NotificationHandler;
import net.calroren.tennisbook.profile.MediaFragment;
import net.calroren.tennisbook.profile.ProfileFragment;
import net.calroren.tennisbook.profile.ProfilePagerFragment;
import net.calroren.tennisbook.progress.ProgressFragment;
import net.calroren.tennisbook.register.SurfacesFragment;
import net.calroren.tennisbook.settings.SettingsFragment;
import net.calroren.tennisbook.showCases.MyShowCase;
import net.calroren.tennisbook.sponsors.SponsorsFragment;
import net.calroren.tennisbook.tags.UserTags;
import net.calroren.tennisbook.wallPost.WallListeners;
import net.calroren.tennisbook.wallPost.WallPost;
import net.calroren.tennisbook.wallPost.WallPostActivity;
import net.calroren.tennisbook.wallPost.WallPostDetailsFragment;
import net.calroren.tennisbook.wallPost.WallPostsRepo;
import net.calroren.tennisbook.wallPost.WallServices;
import net.calroren.tennisbook.weather.WeatherFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static net.calroren.tennisbook.Constants.DEBUG_MODE;

/**
 * Every fragment reaches the activity through these interfaces. Most callbacks find their target
 * with fmgr.findFragmentByTag and act only when that fragment exists and is visible. The tag
 * strings passed to changeFragment and addFragment must therefore match the lookups exactly. A
 * result aimed at a fragment that is hidden, gone or stored under another tag is dropped without
 * notice.
 */
public class LandingActivity extends AppCompatActivity implements OnFragmentInteractionListener,
        onPushNotificationListener, SurfacesFragment.InterfaceCommunicator, MatchShareView.OnUriImageCreated,
        MyViewsActions.OnActionSelected, WallListeners.WallDataListeners {

    private static final String TAG = "landingActivity";
    /**
     * Request code for AdActivity, started from showAd. onActivityResult compares against it and,
     * on RESULT_OK, opens the view named by the returned type extra.
     */
    private static final int AD_ACTIVITY_RESULT = 403;
    /**
     * Request code for WallPostActivity, started from openAddPost. A RESULT_OK answer reloads the
     * wall through reloadPosts.
     */
    private static final int WALL_POST_ACTIVITY_RESULT = 75;
    /**
     * Private store named my_preferences. It is set first in onCreate because nearly every method
     * here reads from it: login state, user mode, the user id, the cached slide menu, cached
     * banners or pending notification data.
     */
    private SharedPreferences prefs;
    /**
     * True while the shown screen was reached from a notification, a push or a reply flow rather
     * than from home. In onCreate it stops HomeFragment and the ad from loading, so no home may
     * lie underneath. The logo click and the back fallback then build a fresh HomeFragment instead
     * of popping the back stack, and both reset the flag to false.
     */
    private boolean notMode = false;
    private ImageView btn_menuRight, imgLogo, btn_menu_Left, btn_menu_closeRight, btn_menu_closeLeft;
    private DrawerLayout drawlayout;
    /**
     * Support fragment manager for content_frame, set early in onCreate before any routing.
     * changeFragment, addFragment, the back-stack helpers and all the tag lookups go through it.
     */
    private FragmentManager fmgr;
    /**
     * Bounce animation played on the logo when a tap leaves a screen other than home. It stays
     * null if the resource lookup throws.
     */
    private Animation logoAnimation;
    /**
     * Fragments opened as top-level destinations, from menu rows and some notifications.
     * onBackPressed looks each one up by its tag; if one is visible, back goes home instead of
     * popping a single entry. Entries are only ever appended, and the same tag may appear many
     * times.
     */
    private ArrayList<Fragment> menuFragments = new ArrayList<>();
    /**
     * Rows of the left drawer, built by setLeftMenu. The adapter is given this same list, so a
     * click position indexes straight into it.
     */
    private List<SlideMenuList> drawerLeftList = new ArrayList<>();
    /**
     * Rows of the right drawer. btn_menuRight opens the drawer only when this list has entries and
     * otherwise starts WallPostActivity.
     */
    private List<SlideMenuList> drawerRightList = new ArrayList<>();

    /**
     * Created in setViews with this activity as its data listener. checkNotifications uses it to
     * fetch a wall post, and the answer arrives in wallPostDetailsLoaded or wallPostDetailsError.
     */
    WallServices wallServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        // Without a network the error screen opens and the activity finishes at once, so none of
        // the setup below runs.
        if (!General.isNetworkAvailable()) {
            General.openNetworkError(this, 1);
            finish();
        } else {
            // The order matters. prefs and fmgr are read by every later step. setViews must find
            // drawlayout and create wallServices before setListeners, setRightMenu and
            // checkNotifications use them. Both notification checks must run before notMode is
            // read below.
            try {
                setPreferences();
                setFragmentManager();
                setNotificationHandler();
                setLogoAnimation();
                setViews();
                setListeners();
                setLeftMenu();
                setRightMenu();
                // Notification routing runs before the home screen is chosen. Either check may set
                // notMode and commit its target with a back-stack entry.
                checkChatNotification();
                // Notifications are routed only when this setting is stored as the string true.
                // This applies both to the intent alert path and to the stored data inside
                // checkNotifications.
                if (prefs.getString("tennis_book:user_notifications_enabled", "").equals("true")) {
                    checkNotifications();
                }
                // A screen opened from a notification is left in place. Otherwise HomeFragment
                // fills content_frame without a back-stack entry.
                if (!notMode) {
                    initOnOpen();
                }
                // Guests get the one-time guest dialog and never the ad. Logged-in users see the
                // ad only on a normal open, not when a notification chose the screen.
                if (!prefs.getString("tennis_book.logged_in", "").equals("true")) {
                    showGuestDialog();
                } else {
                    if (!notMode) {
                        showAd();
                    }
                }
            } catch (Exception ex) {
                // Any setup failure is logged in debug builds and reported. The activity stays
                // open with whatever steps completed before the exception.
                if (DEBUG_MODE) {
                    Log.e(TAG, "onCreate: ", ex);
                }
                Analytics.sendCrashReport(ex);
            }
        }
    }

    /**
     * Shows GuestDialogFragment at most once while the stored flag remains. The flag is written
     * right after show, so later launches skip the dialog.
     */
    private void showGuestDialog() {
        if (!prefs.getString("tennis_book:guest_dialog_shown", "").equals("true")) {
            GuestDialogFragment guestDialogFragment = GuestDialogFragment.newInstance();
            guestDialogFragment.show(getSupportFragmentManager(), "GuestDialogFragment");
            prefs.edit().putString("tennis_book:guest_dialog_shown", "true").apply();
        }
    }

    private void setFragmentManager() {
        try {
            fmgr = getSupportFragmentManager();
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setFragmentManager: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Every value this activity reads lives in the private file my_preferences. If this call
     * fails, prefs stays null and the first read in onCreate throws into its catch.
     */
    private void setPreferences() {
        try {
            prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setPreferences: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    private void setLogoAnimation() {
        try {
            AlphaAnimation blinkAnimation = new AlphaAnimation(1, 0);
            blinkAnimation.setDuration(300);
            blinkAnimation.setInterpolator(new LinearInterpolator());
            blinkAnimation.setRepeatCount(1);
            blinkAnimation.setRepeatMode(Animation.REVERSE);

            ScaleAnimation scaleAnimation = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            scaleAnimation.setDuration(200);
            // Only this loaded bounce animation is kept in a field. Its interpolator is replaced
            // by a MyBounceInterpolator built with amplitude 0.2 and frequency 20, and a missing
            // resource leaves logoAnimation null.
            logoAnimation = AnimationUtils.loadAnimation(LandingActivity.this, R.anim.bounce);
            double mAmplitude = 0.2;
            double mFrequency = 20;
            MyBounceInterpolator interpolator = new MyBounceInterpolator(mAmplitude, mFrequency);
            logoAnimation.setInterpolator(interpolator);

        } catch (Resources.NotFoundException ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setLogoAnimation: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    private void setNotificationHandler() {
        try {
            WeakReference<Activity> activity = new WeakReference<Activity>(this);
            NotificationHandler notificationHandler = new NotificationHandler(activity.get());
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setNotificationHandler: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Handles a chat push carried in the launch intent. Each extra defaults to an empty string
     * when absent. Only pushType inviteChat with a non-empty receiver_uid acts: it sets notMode
     * and pushes a chat or invite-room screen for that receiver with a back-stack entry. Any other
     * push type leaves the screen choice to the rest of onCreate.
     */
    private void checkChatNotification() {
        try {
            if (getIntent() != null) {
                // Empty strings stand for missing extras, so the equals checks below need no null
                // test for absent keys.
                String pushType = "", receiverUid = "", receiver = "", receiverImg = "", gender = "", origin = "";

                if (getIntent().hasExtra("pushType")) {
                    pushType = getIntent().getStringExtra("pushType");
                }
                if (getIntent().hasExtra("receiver")) {
                    receiver = getIntent().getStringExtra("receiver");
                }
                if (getIntent().hasExtra("receiver_uid")) {
                    receiverUid = getIntent().getStringExtra("receiver_uid");
                }
                if (getIntent().hasExtra("receiver_img")) {
                    receiverImg = getIntent().getStringExtra("receiver_img");
                }
                if (getIntent().hasExtra("receiver_gender_id")) {
                    gender = getIntent().getStringExtra("receiver_gender_id");
                }
                if (getIntent().hasExtra("origin")) {
                    origin = getIntent().getStringExtra("origin");
                }
                if (DEBUG_MODE) {
                    if (!pushType.equals("")) {
                        Log.i("PushNotificationType: ", "Type is: " + pushType);
                    }
                    if (!receiverUid.equals("")) {
                        Log.i("NotificationSenderId: ", "Sender is: " + receiverUid);
                    }
                }
                if (!pushType.equals("")) {
                    switch (pushType) {
                        case "inviteChat":
                            if (!receiverUid.equals("")) {
                                notMode = true;
                                // Origin message opens FirebaseChatFragment; any other origin
                                // opens InviteRoomFragment from home. onBackPressed later sends a
                                // FirebaseChatFragment whose origin is message and whose
                                // getFromPush is true to the messages page instead of popping it.
                                if (origin != null && origin.equals("message")) {
                                    changeFragment(FirebaseChatFragment.newInstance(receiverUid, gender, receiverImg, receiver, "", "", "", "", "", false, "", "message", true), "FirebaseChatFragment");
                                } else {
                                    changeFragment(InviteRoomFragment.newInstance(receiverUid, receiverImg, gender, "home", receiver, "", "", "", "", ""), "InviteRoomFragment");
                                }
                            }
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "checkChatNotification: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Routes a notification to its screen from one of two sources. An intent with isAlert true is
     * handled from its extras alone, and the method returns. Otherwise a JSON string stored under
     * tennis_book.notification_data is read, consumed and dispatched on its type field. Most types
     * pick a target fragment and tag, and one block after the switch clears the back stack and
     * pushes it. wall-comment instead requests the post and finishes in wallPostDetailsLoaded.
     */
    private void checkNotifications() {
        if (getIntent() != null) {
            // Only alertType booking is handled here. The alertData JSON must hold info and
            // details.token, which open BookingResponseFragment in view mode; offline, the
            // activity shows the error screen and finishes.
            if (getIntent().hasExtra("isAlert") && getIntent().getStringExtra("isAlert").equals("true")) {
                try {
                    Intent intent = getIntent();
                    String info = "", token = "";
                    switch (intent.getStringExtra("alertType")) {
                        case "booking":
                            if (General.isNetworkAvailable()) {
                                notMode = true;
                                JSONObject details;
                                JSONObject jsonObject = new JSONObject(intent.getStringExtra("alertData"));
                                info = jsonObject.getString("info");
                                details = jsonObject.getJSONObject("details");
                                token = details.getString("token");
                                changeFragment(BookingResponseFragment.newInstance(info, "home",
                                        "view", token), "BookingResponseFragment");
                            } else {
                                General.openNetworkError(this, 1);
                                finish();
                            }
                            break;
                    }

                } catch (JSONException e) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "checkNotifications: ", e);
                    }
                }
                // Returns even when the alert type did not match or parsing failed. The stored
                // notification data is not read or cleared on this path and stays pending for a
                // later launch.
                return;
            }
        }
        String notificationData = prefs.getString("tennis_book.notification_data", "");
        // The stored string is cleared before it is parsed. Each stored notification is therefore
        // handled at most once, even when parsing fails or its screen cannot open.
        prefs.edit().putString("tennis_book.notification_data", "").apply();
        // An empty string means nothing is pending.
        if (notificationData.equals("") || notificationData.length() < 1) {
            return;
        }
        try {
            JSONObject details;
            Fragment targetFragment = null;
            String fragmentTag = "";
            JSONObject jsonObject = new JSONObject(notificationData);
            if (jsonObject.length() > 0) {
                if (DEBUG_MODE) {
                    Log.d(TAG, "checkNotifications() returned: " + jsonObject);
                }
                if (jsonObject.has("type")) {
                    // notMode is set inside most cases and again just before the push. Cases that
                    // add their target to menuFragments make back return home from it. The other
                    // targets have their own branches in onBackPressed: MessageReplyFragment,
                    // MatchConfirm, InvitationConfirm, BookingResponseFragment and
                    // MyStatusFragment.
                    switch (jsonObject.getString("type")) {
                        case "comment":
                            notMode = true;
                            targetFragment = ProfilePagerFragment.newInstance("edit", "", "comments");
                            fragmentTag = "ProfilePagerFragment";
                            menuFragments.add(targetFragment);
                            break;
                        // No fragment is chosen here. The post id, read as a long and sent as
                        // text, is requested with the stored user id and token, and the screen
                        // opens later in wallPostDetailsLoaded. With targetFragment still null,
                        // the block after the switch does nothing unless the device is offline.
                        case "wall-comment":
                            notMode = true;
                            wallServices.getMyPostDetails(prefs.getString("tennis_book.user_id", ""), String.valueOf(jsonObject.getLong("post-id")), prefs.getString("tennis_book.user_token", ""));
                            break;
                        case "alerts":
                            notMode = true;
                            targetFragment = ProfilePagerFragment.newInstance("edit", "", "alerts");
                            fragmentTag = "ProfilePagerFragment";
                            menuFragments.add(targetFragment);
                            break;
                        case "message":
                            notMode = true;
                            // from_user and the current user id go to MessageReplyFragment with
                            // home as the first argument. onBackPressed opens the profile's
                            // messages page from this screen unless the fragment's getFrom is
                            // messages.
                            targetFragment = MessageReplyFragment.newInstance("home",
                                    jsonObject.getString("from_user"), prefs.getString("tennis_book.user_id", ""));
                            fragmentTag = "MessageReplyFragment";
                            break;
                        case "join-club":
                            notMode = true;
                            if (General.isNetworkAvailable()) {
                                targetFragment = ClubMembersConfirmFragment.newInstance("home", jsonObject.getString("club_id"),
                                        jsonObject.getString("notification_token"), false, "");
                                fragmentTag = "ClubMembersConfirmFragment";
                                menuFragments.add(targetFragment);
                            } else {
                                General.openNetworkError(this, 1);
                                finish();
                            }
                            break;
                        case "confirm":
                            notMode = true;
                            // Both token and result must be non-empty, otherwise nothing opens.
                            // is_walkover and walkover_winner are read with optString, so a
                            // missing key gives an empty string instead of an exception.
                            if (jsonObject.has("token") && jsonObject.getString("token").length() >= 1) {
                                if (jsonObject.has("result") && jsonObject.getString("result").length() > 0) {
                                    targetFragment = MatchConfirm.newInstance("confirm", "home",
                                            jsonObject.getString("result"), jsonObject.getString("token"),
                                            jsonObject.getString("match_type"), "null",
                                            jsonObject.getString("match_type"), jsonObject.optString("is_walkover"),
                                            jsonObject.optString("walkover_winner"));
                                    fragmentTag = "MatchConfirm";
                                }
                            }
                            break;
                        case "decline":
                            notMode = true;
                            if (jsonObject.has("result") && jsonObject.getString("result").length() > 0) {
                                String action;
                                // can_edit equal to the string 1 opens the editable decline. Any
                                // other value gives action decline_view; for example, can_edit 0
                                // gives decline_view.
                                if (jsonObject.getString("can_edit").equals("1")) {
                                    action = "decline";
                                } else {
                                    action = "decline" + "_view";
                                }
                                targetFragment = MatchConfirm.newInstance(action, "home",
                                        jsonObject.getString("result"), jsonObject.getString("token"),
                                        jsonObject.getString("match_type"), "null",
                                        jsonObject.getString("reason"), jsonObject.optString("is_walkover"),
                                        jsonObject.optString("walkover_winner"));
                                fragmentTag = "MatchConfirm";
                            }
                            break;
                        case "invitation":
                            notMode = true;
                            // The current user's notification_token is taken from the
                            // details.users entry whose id matches the stored user id. If several
                            // entries match, the last one wins; if none does, notToken stays null
                            // and no screen opens. Example: users with ids 5 and 9 carrying tokens
                            // a and b, and stored id 9, give token b.
                            if (jsonObject.has("details") && jsonObject.getString("details").length() >= 1) {
                                String notToken = null;
                                details = jsonObject.getJSONObject("details");
                                final JSONArray users = details.getJSONArray("users");
                                if (users.length() >= 1) {
                                    for (int i = 0; i < users.length(); i++) {
                                        JSONObject obj = users.getJSONObject(i);
                                        if (obj.getString("id").equals(prefs.getString("tennis_book.user_id", ""))) {
                                            notToken = obj.getString("notification_token");
                                        }
                                    }
                                }
                                if (notToken != null) {
                                    targetFragment = InvitationConfirm.newInstance("home", jsonObject.getJSONObject("details")
                                            .getString("info"), jsonObject.getJSONObject("details").getString("users"),
                                            jsonObject.getJSONObject("details").getString("match_type"), notToken);
                                    fragmentTag = "InvitationConfirm";
                                }
                            }
                            break;
                        // Both types open MembershipFragment, titled with the header of the cached
                        // slide-menu entry of type membership; the last such entry wins. A missing
                        // or malformed cached menu only leaves the title empty, and the screen
                        // still opens.
                        case "membership":
                        case "toOwner":
                            notMode = true;
                            if (General.isNetworkAvailable()) {
                                String title = "";
                                try {
                                    JSONArray menuResults = new JSONArray(prefs.getString("tennis_book.slide_menu_response", ""));
                                    for (int i = 0; i < menuResults.length(); i++) {
                                        JSONObject jsonMenuObj = menuResults.getJSONObject(i);
                                        if (jsonMenuObj.getString("type").equals("membership")) {
                                            title = jsonMenuObj.getString("header");
                                        }
                                    }
                                } catch (JSONException e) {
                                    if (DEBUG_MODE) {
                                        Log.e(TAG, "checkNotifications: ", e);
                                    }
                                }
                                targetFragment = MembershipFragment.newInstance(title);
                                fragmentTag = "MembershipFragment";
                                menuFragments.add(targetFragment);
                            } else {
                                General.openNetworkError(this, 1);
                                finish();
                            }
                            break;
                        case "club-members":
                            notMode = true;
                            if (General.isNetworkAvailable()) {
                                targetFragment = ClubMembersFragment.newInstance(jsonObject.getString("club_id"), "edit", jsonObject.getString("club-name"), jsonObject.optString("club-image"));
                                fragmentTag = "ClubMembersFragment";
                                menuFragments.add(targetFragment);
                            } else {
                                General.openNetworkError(this, 1);
                                finish();
                            }
                            break;
                        // push_to player opens the booking in view mode and checks the network
                        // first. push_to owner opens it in answer mode without a check here; the
                        // block below still tests the network before pushing. A missing or other
                        // push_to value opens nothing.
                        case "booking":
                            if (jsonObject.has("push_to")) {
                                if (jsonObject.getString("push_to").equals("player")) {
                                    if (General.isNetworkAvailable()) {
                                        notMode = true;
                                        details = jsonObject.getJSONObject("details");
                                        targetFragment = BookingResponseFragment.newInstance(jsonObject.getString("info"),
                                                "home", "view", details.getString("token"));
                                        fragmentTag = "BookingResponseFragment";
                                    } else {
                                        General.openNetworkError(this, 1);
                                    }
                                } else if (jsonObject.getString("push_to").equals("owner")) {
                                    details = jsonObject.getJSONObject("details");
                                    targetFragment = BookingResponseFragment.newInstance(jsonObject.getString("info"),
                                            "home", "answer", details.getString("token"));
                                    fragmentTag = "BookingResponseFragment";
                                }
                            }
                            break;
                        case "welcome":
                            if (General.isNetworkAvailable()) {
                                notMode = true;
                                targetFragment = MyStatusFragment.newInstance("home");
                                fragmentTag = "MyStatusFragment";
                            } else {
                                General.openNetworkError(this, 1);
                                finish();
                            }
                            break;
                        case "followers":
                            notMode = true;
                            // A followers notification about the user's own id opens the own
                            // profile in edit mode; any other id opens that profile in view mode.
                            // Example: profile_id 12 with stored user id 12 gives edit mode.
                            ProfilePagerFragment ppf = ProfilePagerFragment.newInstance("view", jsonObject.getString("profile_id"), "profile");
                            targetFragment = jsonObject.getString("profile_id").equals(prefs.getString("tennis_book.user_id", "")) ?
                                    ProfilePagerFragment.newInstance("edit", "", "profile") : ppf;
                            fragmentTag = "ProfilePagerFragment";
                            menuFragments.add(targetFragment);
                            break;
                    }
                    // A chosen target first clears the whole back stack and is then pushed with a
                    // back-stack entry. Offline, the error screen opens and the activity finishes
                    // whether or not a case matched.
                    if (General.isNetworkAvailable()) {
                        if (targetFragment != null) {
                            clearBackStackAll();
                            notMode = true;
                            changeFragment(targetFragment, fragmentTag);
                        }
                    } else {
                        General.openNetworkError(this, 1);
                        finish();
                    }
                }
            }
        } catch (JSONException e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "checkNotifications: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Starts AdActivity only when all of these hold: the device is online,
     * tennis_book.tutorials_home is not the string true, and the cached banners list has an entry
     * for position main whose status is 1. The answer returns through onActivityResult.
     */
    private void showAd() {
        if (General.isNetworkAvailable()) {
            if (!prefs.getString("tennis_book.tutorials_home", "").equals("true")) {
                if (!prefs.getString("tennis_book.banners_response", "").equals("")) {
                    try {
                        Integer status = 0;
                        JSONArray jsonArray = new JSONArray(prefs.getString("tennis_book.banners_response", ""));
                        if (jsonArray.length() >= 1) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Only the first entry with position main counts. With none,
                                // status stays 0 and no ad starts.
                                if (jsonObject.getString("position").equals("main")) {
                                    status = jsonObject.getInt("status");
                                    break;
                                }
                            }
                            if (status == 1) {
                                startActivityForResult(new Intent(this, AdActivity.class), AD_ACTIVITY_RESULT);
                            }
                        }
                    } catch (JSONException e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "showAd: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            }
        }
    }

    /**
     * Finds the toolbar and drawer views, and creates wallServices with this activity as its
     * listener. setListeners, setRightMenu and checkNotifications depend on these being set first.
     */
    private void setViews() {
        try {
            btn_menu_Left = findViewById(R.id.btn_menu);
            btn_menu_closeLeft = findViewById(R.id.slider_close_btn_left);
            btn_menuRight = findViewById(R.id.toolbar_right_menu);
            btn_menu_closeRight = findViewById(R.id.slider_close_btn_right);
            drawlayout = findViewById(R.id.drawer_layout);
            imgLogo = findViewById(R.id.toolbar_img);
            wallServices = new WallServices();
            wallServices.setWallDataListeners(this);
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setViews: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Wires the toolbar buttons, the logo and the drawer listener. Opening one drawer closes the
     * other. The two toggles close the keyboard and remove any showcase spotlight before moving a
     * drawer.
     */
    private void setListeners() {
        try {
            btn_menu_Left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        General.closeKeyboard(LandingActivity.this);
                        MyShowCase.removeSpotLightView();
                        if (drawlayout.isDrawerOpen(Gravity.LEFT)) {
                            drawlayout.closeDrawer(Gravity.LEFT);
                        } else {
                            drawlayout.openDrawer(Gravity.LEFT);
                            drawlayout.closeDrawer(Gravity.RIGHT);
                        }
                    } catch (Exception ex) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", ex);
                        }
                        Analytics.sendCrashReport(ex);
                    }
                }
            });
            btn_menu_closeLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        General.closeKeyboard(LandingActivity.this);
                        if (drawlayout.isDrawerOpen(Gravity.LEFT)) {
                            drawlayout.closeDrawer(Gravity.LEFT);
                        }
                    } catch (Exception ex) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", ex);
                        }
                        Analytics.sendCrashReport(ex);
                    }
                }
            });
            btn_menuRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // With no right-menu entries this button starts WallPostActivity for a new
                        // post. setRightMenu empties the list whenever it parses the cached menu,
                        // so this is the usual path.
                        if (drawerRightList.isEmpty()) {
                            openAddPost();
                        } else {
                            General.closeKeyboard(LandingActivity.this);
                            MyShowCase.removeSpotLightView();
                            if (drawlayout.isDrawerOpen(Gravity.RIGHT)) {
                                drawlayout.closeDrawer(Gravity.RIGHT);
                            } else {
                                drawlayout.openDrawer(Gravity.RIGHT);
                                drawlayout.closeDrawer(Gravity.LEFT);
                            }
                        }
                    } catch (Exception ex) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", ex);
                        }
                        Analytics.sendCrashReport(ex);
                    }
                }
            });
            btn_menu_closeRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        General.closeKeyboard(LandingActivity.this);
                        if (drawlayout.isDrawerOpen(Gravity.RIGHT)) {
                            drawlayout.closeDrawer(Gravity.RIGHT);
                        }
                    } catch (Exception ex) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", ex);
                        }
                        Analytics.sendCrashReport(ex);
                    }
                }
            });
            imgLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setImageLogoClick();
                }
            });
            // On every drawer open the keyboard is hidden, the spotlight removed and focus moved
            // to the drawer layout. The other drawer events need no handling.
            drawlayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    try {
                        General.closeKeyboard(LandingActivity.this);
                        MyShowCase.removeSpotLightView();
                        drawlayout.requestFocus();
                    } catch (Exception ex) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onDrawerOpened: ", ex);
                        }
                        Analytics.sendCrashReport(ex);
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {

                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setListeners: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * The request code lets onActivityResult reload the wall once a post was created. A failure to
     * start the activity is only logged in debug builds.
     */
    private void openAddPost() {
        try {
            startActivityForResult(new Intent(this, WallPostActivity.class),WALL_POST_ACTIVITY_RESULT);

        } catch (Exception ec) {
            if (DEBUG_MODE) {
                Log.e(TAG, "openPostActivity: ", ec);
            }
        }
    }

    /**
     * Logo tap. When HomeFragment is visible it stays: an open tutorial menu is hidden and the
     * wall reloads, with no animation. From any other screen the logo bounces. In notMode the flag
     * is cleared and a new HomeFragment replaces the content, since a home may not lie underneath.
     * Otherwise the whole back stack is popped down to the base screen.
     */
    private void setImageLogoClick() {
        try {
            if (DEBUG_MODE) {
                General.showMemory();
            }
            MyShowCase.removeSpotLightView();
            General.closeKeyboard(LandingActivity.this);
            boolean shouldReload = true;
            if (fmgr.findFragmentByTag("HomeFragment") != null && fmgr.findFragmentByTag("HomeFragment").isVisible()) {
                shouldReload = false;
                if (((HomeFragment) fmgr.findFragmentByTag("HomeFragment")).isTutClicked()) {
                    ((HomeFragment) fmgr.findFragmentByTag("HomeFragment")).hideTutorialMenu();
                }
                ((HomeFragment) fmgr.findFragmentByTag("HomeFragment")).reloadWall();
            }
            if (shouldReload) {
                imgLogo.startAnimation(logoAnimation);
                if (notMode) {
                    notMode = false;
                    initOnOpen();
                } else {
                    clearBackToHome();
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onClick: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Rebuilds the left drawer from the cached slide-menu JSON. Server entries of type rss and
     * weather go under USEFUL, and contact, settings and account go under OPTIONS, each group in
     * server order. With no cached menu the list stays empty and the drawer shows no rows.
     */
    private void setLeftMenu() {
        try {
            drawerLeftList.clear();
            if (prefs.getString("tennis_book.slide_menu_response", "").length() > 0) {
                try {
                    JSONArray jsonArray = new JSONArray(prefs.getString("tennis_book.slide_menu_response", ""));

                    // Rows of type split act as section headers; their header column repeats the
                    // word split. The fixed rows are added only after the JSON has parsed. Ladder
                    // appears only for user_type 2.
                    drawerLeftList.add(new SlideMenuList("split", "MY BOOK", "split", "", "split", ""));
                    drawerLeftList.add(new SlideMenuList("mybook", getString(R.string.my_tennis_book_title), getString(R.string.my_tennis_book_title), "", "mybook", ""));

                    drawerLeftList.add(new SlideMenuList("tournament", "NEW TOURNAMENT", "NEW TOURNAMENT", "", "tournament", ""));
                    drawerLeftList.add(new SlideMenuList("league", "NEW LEAGUE", "NEW LEAGUE", "", "league", ""));
                    if (prefs.getString("tennis_book.user_type", "").equals("2")) {
                        drawerLeftList.add(new SlideMenuList("ladder", "NEW LADDER", "NEW LADDER", "", "ladder", ""));
                    }

                    drawerLeftList.add(new SlideMenuList("split", "USEFUL", "split", "", "split", ""));

                    for (int arraySize = 0; arraySize < jsonArray.length(); arraySize++) {
                        JSONObject predictionObject = jsonArray.getJSONObject(arraySize);
                        // position must be the JSON number 1. get returns an Integer for it, and
                        // Integer 1 never equals a string 1 or a decimal 1.0, so such entries are
                        // skipped.
                        if (predictionObject.get("position").equals(1)) {
                            if (predictionObject.getString("type").equals("rss") || predictionObject.getString("type").equals("weather")) {
                                drawerLeftList.add(new SlideMenuList(predictionObject.getString("id"), predictionObject.getString("name"),
                                        predictionObject.getString("header"), predictionObject.getString("icon"), predictionObject.getString("type"), ""
                                ));
                            }
                        }
                    }

                    drawerLeftList.add(new SlideMenuList("split", "OPTIONS", "split", "", "split", ""));

                    for (int arraySize = 0; arraySize < jsonArray.length(); arraySize++) {
                        JSONObject predictionObject = jsonArray.getJSONObject(arraySize);
                        if (predictionObject.get("position").equals(1)) {
                            if (predictionObject.getString("type").equals("contact") ||
                                    predictionObject.getString("type").equals("settings") ||
                                    predictionObject.getString("type").equals("account")) {
                                drawerLeftList.add(new SlideMenuList(predictionObject.getString("id"), predictionObject.getString("name"),
                                        predictionObject.getString("header"), predictionObject.getString("icon"), predictionObject.getString("type"), ""
                                ));
                            }
                        }
                    }
                    // The account row's title decides what a click does in openMenuFragments: SIGN
                    // OUT starts LogOutActivity and SIGN IN starts LoginActivity. Any logged_in
                    // value other than true counts as signed out.
                    if (prefs.getString("tennis_book.logged_in", "").equals("true")) {
                        for (int i = 0; i < drawerLeftList.size(); i++) {
                            if (drawerLeftList.get(i).getType().equals("account")) {
                                drawerLeftList.get(i).setTitle("SIGN OUT");
                            }
                        }
                    } else if (!prefs.getString("tennis_book.logged_in", "").equals("true")) {
                        for (int i = 0; i < drawerLeftList.size(); i++) {
                            if (drawerLeftList.get(i).getType().equals("account")) {
                                drawerLeftList.get(i).setTitle("SIGN IN");
                            }
                        }
                    }
                } catch (JSONException ex) {
                    // A malformed menu is only logged. The rows added before the failure still
                    // reach the adapter below.
                    if (DEBUG_MODE) {
                        Log.e(TAG, "setLeftMenu: ", ex);
                    }
                }
            }
            // The adapter is created even for an empty list. It receives drawerLeftList itself,
            // which is why a click position can index that list directly.
            SlideMenuAdapterLeft adapter = new SlideMenuAdapterLeft(getApplicationContext(), drawerLeftList);
            RecyclerView rvDrawerLeft = findViewById(R.id.drawRecyclerView_left);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            linearLayoutManager.setAutoMeasureEnabled(true);
            rvDrawerLeft.setLayoutManager(linearLayoutManager);
            rvDrawerLeft.setHasFixedSize(true);
            rvDrawerLeft.setNestedScrollingEnabled(false);
            rvDrawerLeft.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // A click closes the left drawer, then passes the row's type, header and title to
            // openMenuFragments. Those three fields alone decide the destination.
            adapter.setOnMenuItemClickListener(new SlideMenuAdapterLeft.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (drawlayout.isDrawerOpen(Gravity.LEFT)) {
                        drawlayout.closeDrawer(Gravity.LEFT);
                    }
                    openMenuFragments(drawerLeftList.get(position).getType(), drawerLeftList.get(position).getHeader(), drawerLeftList.get(position).getTitle());
                }
            });
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setLeftMenu: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Collects the server entries whose position is the number 2, then discards them. When the
     * cached menu parses, the list therefore ends empty: the right drawer is locked closed, and
     * the method returns before any adapter is attached. The sign-in title loops match the left
     * menu's and run only if entries remain.
     */
    private void setRightMenu() {
        try {
            drawerRightList.clear();
            if (prefs.getString("tennis_book.slide_menu_response", "").length() > 0) {
                try {
                    JSONArray jsonArray = new JSONArray(prefs.getString("tennis_book.slide_menu_response", ""));
                    for (int arraySize = 0; arraySize < jsonArray.length(); arraySize++) {
                        JSONObject predictionObject = jsonArray.getJSONObject(arraySize);
                        if (predictionObject.get("position").equals(2)) {
                            drawerRightList.add(new SlideMenuList(predictionObject.getString("id"), predictionObject.getString("name"),
                                    predictionObject.getString("header"), predictionObject.getString("icon"), predictionObject.getString("type"), ""
                            ));
                        }
                    }
                    // The right drawer is disabled: its items are dropped and the drawer stays locked
                    drawerRightList.clear();
                    // The return skips the adapter setup below, so the right RecyclerView gets no
                    // adapter in this case.
                    if (drawerRightList.isEmpty()) {
                        drawlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
                        return;
                    } else {
                        if (prefs.getString("tennis_book.logged_in", "").equals("true")) {
                            for (int i = 0; i < drawerRightList.size(); i++) {
                                if (drawerRightList.get(i).getType().equals("account")) {
                                    drawerRightList.get(i).setTitle("SIGN OUT");
                                }
                            }
                        } else if (!prefs.getString("tennis_book.logged_in", "").equals("true")) {
                            for (int i = 0; i < drawerRightList.size(); i++) {
                                if (drawerRightList.get(i).getType().equals("account")) {
                                    drawerRightList.get(i).setTitle("SIGN IN");
                                }
                            }
                        }
                    }
                } catch (JSONException ex) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "setRightMenu: ", ex);
                    }
                    Analytics.sendCrashReport(ex);
                }
            }

            SlideMenuAdapterRight adapter = new SlideMenuAdapterRight(getApplicationContext(), drawerRightList);
            RecyclerView rvDrawerRight = findViewById(R.id.drawRecyclerViewRight);
            rvDrawerRight.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            rvDrawerRight.setHasFixedSize(true);
            rvDrawerRight.setNestedScrollingEnabled(false);
            rvDrawerRight.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setOnMenuItemClickListener(new SlideMenuAdapterRight.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (drawlayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawlayout.closeDrawer(Gravity.RIGHT);
                    }
                    openMenuFragments(drawerRightList.get(position).getType(), drawerRightList.get(position).getHeader(), drawerRightList.get(position).getTitle());
                }
            });
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setRightMenu: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Maps a menu row to its destination. account starts LoginActivity or LogOutActivity depending
     * on the row's title, and home rebuilds HomeFragment. Every other known type builds a
     * fragment, mostly given header as an argument, adds it to menuFragments and pushes it with a
     * back-stack entry. Offline, types that need the network show the error screen. profile,
     * inbox, settings and clubs send visitors to LoginActivity. An unknown type does nothing.
     */
    private void openMenuFragments(String type, String header, String title) {
        Fragment f = null;
        try {
            String fragmentTag = "";
            if (type.equals("account")) {
                if (title.equals("SIGN IN")) {
                    startActivity(new Intent(LandingActivity.this, LoginActivity.class));
                } else if (title.equals("SIGN OUT")) {
                    startActivity(new Intent(LandingActivity.this, LogOutActivity.class));
                }
            } else {
                switch (type) {
                    case "profile":
                        if (General.isNetworkAvailable()) {
                            if (prefs.getString("tennis_book.login.user_mode", "").equals("visitor")) {
                                startActivity(new Intent(LandingActivity.this, LoginActivity.class));
                            } else {
                                f = ProfilePagerFragment.newInstance("edit", "", "profile");
                                menuFragments.add(f);
                                fragmentTag = "ProfilePagerFragment";
                            }
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                    case "home":
                        initOnOpen();
                        break;
                    case "contact":
                        f = ContactFragment.newInstance(header, "menu");
                        menuFragments.add(f);
                        fragmentTag = "ContactFragment";
                        break;
                    case "cms":
                        if (General.isNetworkAvailable()) {
                            f = TermsOfUseFragment.newInstance(header);
                            menuFragments.add(f);
                            fragmentTag = "TermsOfUseFragment";
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                    case "membership":
                        if (General.isNetworkAvailable()) {
                            f = MembershipFragment.newInstance(header);
                            menuFragments.add(f);
                            fragmentTag = "MembershipFragment";
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                    case "sponsor":
                        if (General.isNetworkAvailable()) {
                            f = SponsorsFragment.newInstance(header);
                            menuFragments.add(f);
                            fragmentTag = "SponsorsFragment";
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                    case "inbox":
                        if (General.isNetworkAvailable()) {
                            if (prefs.getString("tennis_book.login.user_mode", "").equals("visitor")) {
                                startActivity(new Intent(LandingActivity.this, LoginActivity.class));
                            } else {
                                f = InboxFragment.newInstance("");
                                menuFragments.add(f);
                                fragmentTag = "InboxFragment";
                            }
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                    case "settings":
                        if (General.isNetworkAvailable()) {
                            if (prefs.getString("tennis_book.login.user_mode", "").equals("visitor")) {
                                startActivity(new Intent(LandingActivity.this, LoginActivity.class));
                            } else {
                                f = SettingsFragment.newInstance(header);
                                menuFragments.add(f);
                                fragmentTag = "SettingsFragment";
                            }
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                    case "clubs":
                        if (General.isNetworkAvailable()) {
                            if (prefs.getString("tennis_book.login.user_mode", "").equals("visitor")) {
                                startActivity(new Intent(LandingActivity.this, LoginActivity.class));
                            } else {
                                f = ClubsMapFragment.newInstance(header);
                                menuFragments.add(f);
                                fragmentTag = "ClubsMapFragment";
                            }
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                    case "donate":
                        if (General.isNetworkAvailable()) {
                            f = DonateFragment.newInstance(header);
                            menuFragments.add(f);
                            fragmentTag = "DonateFragment";
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                    case "rss":
                        if (General.isNetworkAvailable()) {
                            f = NewsRssFragment.newInstance(header);
                            menuFragments.add(f);
                            fragmentTag = "NewsRssFragment";
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                    case "weather":
                        if (General.isNetworkAvailable()) {
                            f = WeatherFragment.newInstance(header);
                            menuFragments.add(f);
                            fragmentTag = "WeatherFragment";
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                    case "mybook":
                        if (General.isNetworkAvailable()) {
                            f = MyTennisBookFragment.newInstance();
                            menuFragments.add(f);
                            fragmentTag = "MyTennisBookFragment";
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                    // tournament, league and ladder all open LetsPlayFragment, with arguments 1, 0
                    // and 2 respectively. All three are stored under the one shared tag
                    // LetsPlayFragment.
                    case "tournament":
                        if (General.isNetworkAvailable()) {
                            f = LetsPlayFragment.newInstance(1);
                            menuFragments.add(f);
                            fragmentTag = "LetsPlayFragment";
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                    case "league":
                        if (General.isNetworkAvailable()) {
                            f = LetsPlayFragment.newInstance(0);
                            menuFragments.add(f);
                            fragmentTag = "LetsPlayFragment";
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                    case "ladder":
                        if (General.isNetworkAvailable()) {
                            f = LetsPlayFragment.newInstance(2);
                            menuFragments.add(f);
                            fragmentTag = "LetsPlayFragment";
                        } else {
                            General.openNetworkError(this, 1);
                        }
                        break;
                }
                // Only a built fragment with a tag is pushed. The account, home, visitor and
                // offline paths leave f null and end here.
                if (f != null && !fragmentTag.equals("")) {
                    changeFragment(f, fragmentTag);
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "openMenuFragments: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }

    }

    /**
     * Replaces content_frame with a fresh HomeFragment without a back-stack entry. It commits
     * allowing state loss, so the call does not throw after the activity state is saved. Existing
     * back-stack entries are not popped.
     */
    private void initOnOpen() {
        try {
            changeFragmentNoBackStack(HomeFragment.newInstance("", ""), "HomeFragment");
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "initOnOpen: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void changeDefaultImage() {
        try {
            // Refreshes the images on the profile pager's media page when both the pager and that
            // page exist.
            if (fmgr.findFragmentByTag("ProfilePagerFragment") != null) {
                Fragment mediaFragment = ((ProfilePagerFragment) fmgr.findFragmentByTag("ProfilePagerFragment")).getMediaFragment();
                if (mediaFragment != null) {
                    ((MediaFragment) mediaFragment).getMyImages();
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "changeDefaultImage: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void goToHome() {
        // A fragment asking to go home gets a fresh HomeFragment through initOnOpen, without a
        // back-stack entry.
        initOnOpen();
    }

    @Override
    public void selectMatchPlayer(int step, String partner, String opponent, String partner_id, String name, String nickname) {
        try {
            // Only step 1 is forwarded, to the MatchScoreFragment under its tag; other steps are
            // ignored.
            if (step == 1) {
                if (fmgr.findFragmentByTag("MatchScoreFragment") != null) {
                    ((MatchScoreFragment) fmgr.findFragmentByTag("MatchScoreFragment")).setPlayer(partner, opponent, partner_id, name, nickname);
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "selectMatchPlayer: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void sendPlayer(int step, String partner, String opponent, String tokens, String partner_id, String opponent_id, String nickname) {
        try {
            // Step 3 fills the summary page of MatchScoreFragment with the chosen players, tokens
            // and ids. The page is reached through getSummaryFragment; other steps, and a missing
            // summary page, are ignored.
            if (step == 3) {
                if (fmgr.findFragmentByTag("MatchScoreFragment") != null) {
                    MatchScoreFragment matchScore = (MatchScoreFragment) fmgr.findFragmentByTag("MatchScoreFragment");
                    if (matchScore != null) {
                        Fragment sumFragment = matchScore.getSummaryFragment();
                        if (sumFragment != null) {
                            ((SumFragment) sumFragment).initList(partner, opponent, tokens, partner_id, opponent_id, nickname);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "sendPlayer: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void setMatchScore(String sets, String games) {
        try {
            // An empty sets or games string leaves the score untouched.
            if (!sets.equals("") && !games.equals("")) {
                Fragment matchScoreFragment = fmgr.findFragmentByTag("MatchScoreFragment");
                if (matchScoreFragment != null) {
                    ((MatchScoreFragment) matchScoreFragment).setScore(sets, games);
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setMatchScore: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void setMatchHistory(String token1, String token2, String token3, Boolean first) {
        try {
            // Forwards the three tokens and the first flag to the history page of the current
            // MatchScoreFragment.
            MatchScoreFragment matchScore = (MatchScoreFragment) fmgr.findFragmentByTag("MatchScoreFragment");
            if (matchScore != null) {
                ((HistoryFragment) matchScore.getHistoryFragment()).getMatches(token1, token2, token3, first);
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setMatchHistory: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Moves through the steps of the new-match flow. Target matchTypes, surface, dayNight or
     * players picks the next screen. It replaces the current one under its class name as both tag
     * and back-stack name, so back returns to the previous step. An unknown target opens nothing.
     */
    @Override
    public void goToNextMatchFragment(String target, String samePlayers) {
        try {
            if (getSupportFragmentManager() != null) {
                Fragment targetFragment = null;
                String fragmentTag = "";
                switch (target) {
                    case "matchTypes":
                        targetFragment = MatchMatchTypeFragment.newInstance(samePlayers);
                        fragmentTag = "MatchMatchTypeFragment";
                        break;
                    case "surface":
                        targetFragment = MatchSurfaceFragment.newInstance(samePlayers);
                        fragmentTag = "MatchSurfaceFragment";
                        break;
                    case "dayNight":
                        targetFragment = MatchDayNightFragment.newInstance(samePlayers);
                        fragmentTag = "MatchDayNightFragment";
                        break;
                    case "players":
                        targetFragment = MatchPlayersFragment.newInstance(samePlayers);
                        fragmentTag = "MatchPlayersFragment";
                        break;
                }
                if (targetFragment != null) {
                    getSupportFragmentManager().beginTransaction().addToBackStack(fragmentTag).replace(R.id.content_frame,
                            targetFragment, fragmentTag).commit();
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "goToNextMatchFragment: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void goToMatchScoreFragment(String samePlayers, String submitType) {
        try {
            // Pushes a new MatchScoreFragment under the tag that the match callbacks above look
            // up.
            MatchScoreFragment matchScoreFragment = MatchScoreFragment.newInstance(samePlayers, submitType);
            getSupportFragmentManager().beginTransaction().addToBackStack("MatchScoreFragment")
                    .replace(R.id.content_frame, matchScoreFragment, "MatchScoreFragment").commit();
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "goToMatchScoreFragment: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Standard navigation: replaces content_frame and records a back-stack entry named like the
     * tag. If commit throws, for example after the activity state is saved, the same change is
     * retried on a new transaction with commitAllowingStateLoss. A second failure is only
     * reported.
     */
    @Override
    public void changeFragment(Fragment targetFragment, String fragmentTag) {
        try {
            fmgr.beginTransaction().replace(R.id.content_frame, targetFragment, fragmentTag).addToBackStack(fragmentTag).commit();
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "changeFragment: ", ex);
            }
            try {
                fmgr.beginTransaction().replace(R.id.content_frame, targetFragment, fragmentTag).addToBackStack(fragmentTag).commitAllowingStateLoss();
            } catch (Exception mex) {
                if (DEBUG_MODE) {
                    Log.e(TAG, "changeFragment: ", ex);
                }
                Analytics.sendCrashReport(mex);
            }
        }
    }

    @Override
    public void goToContact(String origin) {
        try {
            String title = "";
            try {
                // The contact screen title comes from the cached menu entry of type contact, and
                // the last such entry wins. An unreadable cache leaves the title empty; the screen
                // still opens and is recorded as a menu destination.
                JSONArray menuResults = new JSONArray(prefs.getString("tennis_book.slide_menu_response", ""));
                for (int i = 0; i < menuResults.length(); i++) {
                    JSONObject jsonMenuObj = menuResults.getJSONObject(i);
                    if (jsonMenuObj.getString("type").equals("contact")) {
                        title = jsonMenuObj.getString("header");
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "goToContact: ", e);
            }
            ContactFragment fragment = ContactFragment.newInstance(title, origin);
            menuFragments.add(fragment);
            changeFragment(fragment, "ContactFragment");
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "goToContact: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void openHomeTabs(Fragment f, String type, String value, ImageView imgView, String transition, String tag) {
        try {
            MyShowCase.removeSpotLightView();
            // Only user mode may open home tabs. profile opens the own profile under the caller's
            // tag. invite, and any type without its own branch, animate the shared image out of
            // HomeFragment. clubs replaces the screen plainly. Visitors go to LoginActivity, and
            // any other mode does nothing. Only profile, invite and the visitor path check the
            // network.
            if (prefs.getString("tennis_book.login.user_mode", "").equals("user")) {
                if (type.equals("profile")) {
                    if (General.isNetworkAvailable()) {
                        Fragment profileFragment = ProfilePagerFragment.newInstance("edit", "", "profile");
                        changeFragment(profileFragment, tag);
                    } else {
                        General.openNetworkError(this, 1);
                    }
                } else if (type.equals("invite")) {
                    if (General.isNetworkAvailable()) {
                        MyTransitions.openFragmentWithImageTransition(fmgr, fmgr.findFragmentByTag("HomeFragment"),
                                f, imgView, transition, tag);
                    } else {
                        General.openNetworkError(this, 1);
                    }
                } else if (type.equals("clubs")) {
                    changeFragment(f, tag);
                } else {
                    MyTransitions.openFragmentWithImageTransition(fmgr, fmgr.findFragmentByTag("HomeFragment"),
                            f, imgView, transition, tag);
                }
            } else if (prefs.getString("tennis_book.login.user_mode", "").equals("visitor")) {
                if (General.isNetworkAvailable()) {
                    startActivity(new Intent(LandingActivity.this, LoginActivity.class));
                } else {
                    General.openNetworkError(this, 1);
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "openHomeTabs: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void openViewMatch(String action, String from, String date, String time, String surface, String players, String opponents, String type, String id) {
        try {
            // Added on top of the current fragment instead of replacing it, so back reveals the
            // screen underneath unchanged.
            addFragment(MatchConfirm.newInstance(action, from, date, time, surface, players, opponents, type, id), "MatchConfirm");
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "openViewMatch: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void openSpecificView(String view) {
        try {
            // account and createClub open activities and are allowed for visitors. Every other
            // view needs a non-visitor and opens as a fragment through MyViewsActions.
            if (view.equals("account") || view.equals("createClub")) {
                new MyViewsActions(this).openSpecificActivity(view);
            } else {
                if (prefs.getString("tennis_book.login.user_mode", "").equals("visitor")) {
                    startActivity(new Intent(LandingActivity.this, LoginActivity.class));
                } else {
                    new MyViewsActions(this).openSpecificFragment(view, true);
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "openSpecificView: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void openAddVideoFragment(String from, String caller) {
        try {
            changeFragment(AddVideosFragment.newInstance(from, caller), "AddVideosFragment");
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "openAddVideoFragment: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void getPhotoResult(String from, String type, String tag, String path) {
        try {
            // Routes a picked photo by owner and type. For user photos, profile and media go to
            // ProfilePagerFragment and any other type goes to ProfileFragment. Club photos go to
            // ViewClubFragment. The target must be visible; otherwise, or for any other owner, the
            // result is dropped.
            if (from.equals("user")) {
                switch (type) {
                    case "profile":
                        if (fmgr.findFragmentByTag("ProfilePagerFragment") != null && fmgr.findFragmentByTag("ProfilePagerFragment").isVisible()) {
                            Fragment resultFragment = fmgr.findFragmentByTag("ProfilePagerFragment");
                            if (resultFragment != null) {
                                ((ProfilePagerFragment) resultFragment).setPictures(type, tag, path);
                            }
                        }
                        break;
                    case "media":
                        if (fmgr.findFragmentByTag("ProfilePagerFragment") != null && fmgr.findFragmentByTag("ProfilePagerFragment").isVisible()) {
                            Fragment resultFragment = fmgr.findFragmentByTag("ProfilePagerFragment");
                            if (resultFragment != null) {
                                ((ProfilePagerFragment) resultFragment).setPictures(type, tag, path);
                            }
                        }
                        break;
                    default:
                        if (fmgr.findFragmentByTag("ProfileFragment") != null && fmgr.findFragmentByTag("ProfileFragment").isVisible()) {
                            Fragment resultFragment = fmgr.findFragmentByTag("ProfileFragment");
                            if (resultFragment != null) {
                                ((ProfileFragment) resultFragment).setPicture(tag, path);
                            }
                        }
                        break;
                }
            } else if (from.equals("club")) {
                if (fmgr.findFragmentByTag("ViewClubFragment") != null && fmgr.findFragmentByTag("ViewClubFragment").isVisible()) {
                    Fragment resultFragment = fmgr.findFragmentByTag("ViewClubFragment");
                    if (resultFragment != null) {
                        ((ViewClubFragment) resultFragment).setClubPictures(tag, path);
                    }
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "getPhotoResult: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void getVideoResult(String path) {
        try {
            // A picked video path reaches only a visible ProfilePagerFragment; otherwise it is
            // dropped.
            if (fmgr.findFragmentByTag("ProfilePagerFragment") != null &&
                    fmgr.findFragmentByTag("ProfilePagerFragment").isVisible()) {
                Fragment resultFragment = fmgr.findFragmentByTag("ProfilePagerFragment");
                if (resultFragment != null) {
                    ((ProfilePagerFragment) resultFragment).setVideos(path);
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "getVideoResult: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void goToClubProfile(String mode, String id, String name, String image, String key, String owner) {
        // Nothing opens when id or name is null. Mode add stacks ViewClubFragment over the current
        // screen with the given key; any other mode replaces the screen.
        if (id != null && name != null){
            try {
                if (mode.equals("add")) {
                    addFragment(ViewClubFragment.newInstance(id, name, key, owner), "ViewClubFragment");
                } else {
                    //replace
                    if (!prefs.getString("tennis_book.user_clubs", "").equals("")) {
                        // When the user has cached clubs, the key is recomputed: edit if owner
                        // equals the stored user id as integers, view otherwise. Example: owner 17
                        // and user id 17 give edit, while owner 17 and user id 20 give view. If
                        // either value is not an integer, NumberFormatException skips the open
                        // entirely. With no cached clubs the given key is kept.
                        try {
                            JSONArray userClubs = new JSONArray(prefs.getString("tennis_book.user_clubs", ""));
                            if (userClubs.length() > 0) {
                                int ownerId = Integer.parseInt(owner);
                                int myId = Integer.parseInt(prefs.getString("tennis_book.user_id", ""));
                                boolean isUserClub = false;
                                if (DEBUG_MODE){
                                    Log.d(TAG, "goToClubProfile() returned: ownerId "+ownerId+" my id "+ myId);
                                }
                                if (ownerId == myId){
                                    isUserClub = true;
                                }
                                Fragment fragment;
                                if (isUserClub){
                                    fragment = ViewClubFragment.newInstance(id, name, "edit", owner);
                                }else{
                                    fragment = ViewClubFragment.newInstance(id, name, "view", owner);
                                }
                                changeFragment(fragment, "ViewClubFragment");
                            } else {
                                changeFragment(ViewClubFragment.newInstance(id, name, key, owner), "ViewClubFragment");
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "goToClubProfile: ", e);
                        }
                    } else {
                        changeFragment(ViewClubFragment.newInstance(id, name, key, owner), "ViewClubFragment");
                    }
                }
            } catch (NumberFormatException e) {
                if (DEBUG_MODE) {
                    Log.e(TAG, "goToClubProfile: ", e);
                }
                Analytics.sendCrashReport(e);
            }
        }
    }

    @Override
    public void goToUserProfile(String mode, String viewMode, String id) {
        //add or replace in backstack
        try {
            if (General.isNetworkAvailable()) {
                if (mode != null && viewMode != null && id != null) {
                    Fragment friendsFragment;
                    friendsFragment = ProfilePagerFragment.newInstance(viewMode, id, "profile");
                    // The user's own id always opens the own profile in edit mode, replacing the
                    // screen whatever mode says.
                    if (id.equals(prefs.getString("tennis_book.user_id", ""))) {
                        friendsFragment = ProfilePagerFragment.newInstance("edit", "", "profile");
                        changeFragment(friendsFragment,"ProfilePagerFragment");
                    } else {
                        if (friendsFragment != null) {
                                // replace tags another user's profile as ProfilePagerFragment plus
                                // the id, for example ProfilePagerFragment42, so lookups by the
                                // plain tag elsewhere do not find it. add slides the profile in
                                // over the current screen under the plain tag. Any other mode does
                                // nothing.
                                if (mode.equals("replace")) {
                                changeFragment(friendsFragment, "ProfilePagerFragment" + id);
                            } else if (mode.equals("add")) {
                                fmgr.beginTransaction()
                                        .setCustomAnimations(R.anim.slide_left, 0)
                                        .add(R.id.content_frame, friendsFragment, "ProfilePagerFragment")
                                        .addToBackStack("ProfilePagerFragment").commit();
                            }
                        }
                    }
                }
            } else {
                General.openNetworkError(this, 1);
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "goToUserProfile: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void openAllMatches(String id, String from, String mode, String source, String status, String result) {
        // The opener callbacks from here on push their screen with a back-stack entry named like
        // its class; changeFragment itself reports any commit failure.
        changeFragment(AllMatchesFragment.newInstance(id, from, mode, source, status, result), "AllMatchesFragment");
    }

    @Override
    public void openAddMembers(String clubId, ArrayList<ClubMembersList> members) {
        try {
            changeFragment(AddClubMembersFragment.newInstance(clubId, members), "AddClubMembersFragment");
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "openAddMembers: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void openClubMembersFragment(String id, String mode, String name, String image) {
        try {
            changeFragment(ClubMembersFragment.newInstance(id, mode, name, image), "ClubMembersFragment");
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "openClubMembersFragment: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void openMyBookingsFragment(String from, String type, String clubId, String user, String caller) {
        try {
            changeFragment(MyBookingsFragment.newInstance(from, type, clubId, user, caller), "MyBookingsFragment");
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "openMyBookingsFragment: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /** The progress screen: opened under its own tag, or the last page of the player's own profile. */
    private Fragment progressFragment() {
        // Example: with no ProgressFragment tag and no profile pager, the tagged lookup runs
        // anyway and returns null.
        if (fmgr.findFragmentByTag("ProgressFragment") != null || fmgr.findFragmentByTag("ProfilePagerFragment") == null) {
            return fmgr.findFragmentByTag("ProgressFragment");
        }
        for (Fragment page : fmgr.findFragmentByTag("ProfilePagerFragment").getChildFragmentManager().getFragments()) {
            if (page instanceof ProgressFragment) return page;
        }
        return null;
    }

    @Override
    public void getOpponentPlayer(String from, String id, String name, String image) {
        try {
            // Only the progress caller is handled: the chosen opponent's id and name go to the
            // progress screen that progressFragment finds.
            if (from.equals("progress")) {
                if (progressFragment() != null) {
                    Fragment progressFragment = progressFragment();
                    if (progressFragment != null) {
                        ((ProgressFragment) progressFragment).setDifferentPlayer(id, name);
                    }
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "getOpponentPlayer: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void openTimePicker(TimePickerDialog tpd, String tag) {
        try {
            // The picker is shown through the platform fragment manager, not fmgr, so the
            // duplicate check looks there as well. A dialog already added under the same tag is
            // not shown a second time.
            if (getFragmentManager().findFragmentByTag(tag) == null || !getFragmentManager().findFragmentByTag(tag).isAdded()) {
                tpd.show(getFragmentManager(), tag);
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "openTimePicker: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void onAnserFromResponseActivity(Boolean accepted) {
        try {
            // Booking answers from the response activity take the same path as onBookingAnswer.
            onBookingAnswer(accepted);
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onAnserFromResponseActivity: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void openInviteRoomFragment(String action, String from, String name, String image, String token, String clubId, String clubName, String arena, String type, String gender) {
        try {
            changeFragment(InviteRoomFragment.newInstance(action, from, name, image, token, clubId, clubName, arena, type, gender), "InviteRoomFragment");
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "openInviteRoomFragment: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Alerts of type invitation change nothing. When the inbox exists, the alert with this id is
     * removed from its alerts tab if the inbox and that tab are visible. A match alert also resets
     * the stats of a visible profile pager. Without an inbox, the alert id goes to a visible
     * profile pager instead.
     */
    @Override
    public void reloadAlerts(String type, String id) {
        try {
            if (type.equals("invitation")) {
                return;
            }
            if (fmgr.findFragmentByTag("InboxFragment") != null) {
                if (fmgr.findFragmentByTag("InboxFragment").isVisible()) {
                    Fragment inboxFragment = fmgr.findFragmentByTag("InboxFragment");
                    if (inboxFragment != null && ((InboxFragment) inboxFragment).getAlertsFragment() != null) {
                        Fragment alertFragment = ((InboxFragment) inboxFragment).getAlertsFragment();
                        if (alertFragment != null) {
                            if (alertFragment.isVisible()) {
                                ((AlertsFragment) alertFragment).removeAlert(id);
                            }
                        }
                    }
                }
                if (type.equals("match")) {
                    if (fmgr.findFragmentByTag("ProfilePagerFragment") != null &&
                            fmgr.findFragmentByTag("ProfilePagerFragment").isVisible()) {
                        Fragment profileFragment = fmgr.findFragmentByTag("ProfilePagerFragment");
                        if (profileFragment != null) {
                            ((ProfilePagerFragment) profileFragment).resetStats();
                        }
                    }
                }
            } else {
                if (fmgr.findFragmentByTag("ProfilePagerFragment") != null &&
                        fmgr.findFragmentByTag("ProfilePagerFragment").isVisible()) {
                    Fragment profileFragment = fmgr.findFragmentByTag("ProfilePagerFragment");
                    if (profileFragment != null) {
                        ((ProfilePagerFragment) profileFragment).setAlerts(id);
                    }
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "reloadAlerts: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void slideToComments() {
        try {
            // Moves a visible profile pager to its comments page; nothing happens otherwise.
            if (fmgr.findFragmentByTag("ProfilePagerFragment") != null &&
                    fmgr.findFragmentByTag("ProfilePagerFragment").isVisible()) {
                Fragment profileFragment = fmgr.findFragmentByTag("ProfilePagerFragment");
                if (profileFragment != null) {
                    ((ProfilePagerFragment) profileFragment).slideToCommnets();
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "slideToComments: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void closeMatchConfirm(String from) {
        try {
            // A match confirmation opened from alerts closes itself. One from any other origin
            // sends the user to a new HomeFragment.
            if (from.equals("alerts")) {
                if (fmgr.findFragmentByTag("MatchConfirm") != null && fmgr.findFragmentByTag("MatchConfirm").isVisible()) {
                    Fragment matchConfirm = fmgr.findFragmentByTag("MatchConfirm");
                    if (matchConfirm != null) {
                        ((MatchConfirm) matchConfirm).closeFragment();
                    }
                }
            } else {
                initOnOpen();
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "closeMatchConfirm: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void closeMemberConfirm(String from) {
        try {
            // Same rule for club-member confirmations: from alerts the screen closes itself;
            // otherwise home is rebuilt.
            if (from.equals("alerts")) {
                if (fmgr.findFragmentByTag("ClubMembersConfirmFragment") != null &&
                        fmgr.findFragmentByTag("ClubMembersConfirmFragment").isVisible()) {
                    Fragment confirmFragment = fmgr.findFragmentByTag("ClubMembersConfirmFragment");
                    if (confirmFragment != null) {
                        ((ClubMembersConfirmFragment) confirmFragment).closeFragment();
                    }
                }
            } else {
                initOnOpen();
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "closeMemberConfirm: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Back checks a fixed priority list, and the first match wins: a showcase spotlight, then
     * fullscreen video, then an open drawer, then screens identified by visible tag, and last the
     * menuFragments fallback. Many screens reached from a notification return to a new
     * HomeFragment. Those opened from lists inside the app pop one entry normally.
     */
    @Override
    public void onBackPressed() {
        try {
            if (DEBUG_MODE) {
                Log.i("BackStackCount", "BackCount " + String.valueOf(fmgr.getBackStackEntryCount()));
            }
            // A true answer from removeSpotLightView ends the press there.
            if (MyShowCase.removeSpotLightView()) {
                return;
            }
            // A fullscreen video player only leaves fullscreen; no navigation happens.
            if (VideoBinder.isFullScreen) {
                VideoBinder.youTubePlayer.setFullscreen(false);
                return;
            }
            if (drawlayout.isDrawerOpen(Gravity.LEFT)) {
                drawlayout.closeDrawer(Gravity.LEFT);
            } else if (drawlayout.isDrawerOpen(Gravity.RIGHT)) {
                drawlayout.closeDrawer(Gravity.RIGHT);
            } else if (fmgr.findFragmentByTag("HomeFragment") != null && fmgr.findFragmentByTag("HomeFragment").isVisible()) {
                // On a visible home, back closes an open tutorial menu. Otherwise it starts the
                // launcher home screen, sending the app to the background without finishing this
                // activity.
                Fragment homeFragment = fmgr.findFragmentByTag("HomeFragment");
                if (homeFragment != null) {
                    if (((HomeFragment) homeFragment).isTutClicked()) {
                        ((HomeFragment) homeFragment).hideTutorialMenu();
                    } else {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
            } else if (fmgr.findFragmentByTag("ProfileFragment") != null && fmgr.findFragmentByTag("ProfileFragment").isVisible()) {
                // ProfileFragment is popped and a new HomeFragment is pushed with a back-stack
                // entry. The pop is queued first, so the push applies after it.
                fmgr.popBackStack();
                changeFragment(HomeFragment.newInstance("", ""), "HomeFragment");
            } else if (fmgr.findFragmentByTag("MatchResultFragment") != null && fmgr.findFragmentByTag("MatchResultFragment").isVisible()) {
                changeFragment(HomeFragment.newInstance("", ""), "HomeFragment");
            } else if (fmgr.findFragmentByTag("MatchConfirm") != null && fmgr.findFragmentByTag("MatchConfirm").isVisible()) {
                // MatchConfirm with getFrom alerts, allMatches or other pops normally; any other
                // value opens a new HomeFragment.
                Fragment matchConfirm = fmgr.findFragmentByTag("MatchConfirm");
                if (matchConfirm != null) {
                    String from = ((MatchConfirm) matchConfirm).getFrom();
                    switch (from) {
                        case "alerts":
                            super.onBackPressed();
                            break;
                        case "allMatches":
                            super.onBackPressed();
                            break;
                        case "other":
                            super.onBackPressed();
                            break;
                        default:
                            changeFragment(HomeFragment.newInstance("", ""), "HomeFragment");
                            break;
                    }
                }
            } else if (fmgr.findFragmentByTag("InvitationConfirm") != null && fmgr.findFragmentByTag("InvitationConfirm").isVisible()) {
                Fragment invitationConfirm = fmgr.findFragmentByTag("InvitationConfirm");
                if (invitationConfirm != null) {
                    if (((InvitationConfirm) invitationConfirm).getFrom().equals("alerts")) {
                        super.onBackPressed();
                    } else {
                        changeFragment(HomeFragment.newInstance("", ""), "HomeFragment");
                    }
                }
            } else if (fmgr.findFragmentByTag("InviteRoomFragment") != null && fmgr.findFragmentByTag("InviteRoomFragment").isVisible()) {
                // An invite room under a visible booking or club screen, or one whose getFrom is
                // invite, pops normally; otherwise back opens a new HomeFragment.
                Fragment inviteFragment = fmgr.findFragmentByTag("InviteRoomFragment");
                if (inviteFragment != null) {
                    Log.d(TAG, "onBackPressed() returned: "+inviteFragment.isVisible());
                    if (fmgr.findFragmentByTag("BookClubFragment") != null && fmgr.findFragmentByTag("BookClubFragment").isVisible()) {
                        super.onBackPressed();
                    } else if (fmgr.findFragmentByTag("ViewClubFragment") != null && fmgr.findFragmentByTag("ViewClubFragment").isVisible()) {
                        super.onBackPressed();
                    } else {
                        if (((InviteRoomFragment) inviteFragment).getFrom().equals("invite")) {
                            super.onBackPressed();
                        } else {
                            changeFragment(HomeFragment.newInstance("", ""), "HomeFragment");
                        }
                    }
                }
            } else if (fmgr.findFragmentByTag("BookingResponseFragment") != null && fmgr.findFragmentByTag("BookingResponseFragment").isVisible()) {
                Fragment bookingResponseFragment = fmgr.findFragmentByTag("BookingResponseFragment");
                if (bookingResponseFragment != null) {
                    if (((BookingResponseFragment) bookingResponseFragment).getFrom().equals("alerts")) {
                        super.onBackPressed();
                    } else {
                        changeFragment(HomeFragment.newInstance("", ""), "HomeFragment");
                    }
                }
            } else if (fmgr.findFragmentByTag("MessageReplyFragment") != null && fmgr.findFragmentByTag("MessageReplyFragment").isVisible()) {
                // A reply not opened from messages leads to the profile's messages page. That page
                // is recorded as a menu destination with notMode set, so the next back rebuilds
                // home.
                Fragment messageReplyFragment = fmgr.findFragmentByTag("MessageReplyFragment");
                if (messageReplyFragment != null) {
                    if (((MessageReplyFragment) messageReplyFragment).getFrom().equals("messages")) {
                        super.onBackPressed();
                    } else {
                        notMode = true;
                        Fragment messagesFragment = ProfilePagerFragment.newInstance("edit", "", "messages");
                        menuFragments.add(messagesFragment);
                        changeFragment(messagesFragment, "ProfilePagerFragment");
                    }
                }
            } else if (fmgr.findFragmentByTag("FirebaseChatFragment") != null && fmgr.findFragmentByTag("FirebaseChatFragment").isVisible()) {
                // A chat opened from a message push goes to the messages page the same way; any
                // other chat pops normally.
                Fragment firebaseFragment = fmgr.findFragmentByTag("FirebaseChatFragment");
                if (firebaseFragment != null) {
                    if (((FirebaseChatFragment) firebaseFragment).getOrigin().equals("message") && ((FirebaseChatFragment) firebaseFragment).getFromPush()) {
                        notMode = true;
                        Fragment messagesFragment = ProfilePagerFragment.newInstance("edit", "", "messages");
                        menuFragments.add(messagesFragment);
                        changeFragment(messagesFragment, "ProfilePagerFragment");
                    } else {
                        super.onBackPressed();
                    }
                }
            } else if (fmgr.findFragmentByTag("MyStatusFragment") != null && fmgr.findFragmentByTag("MyStatusFragment").isVisible()) {
                Fragment myStatusFragment = fmgr.findFragmentByTag("MyStatusFragment");
                if (myStatusFragment != null) {
                    if (((MyStatusFragment) myStatusFragment).getFrom().equals("myBook")) {
                        super.onBackPressed();
                    } else {
                        changeFragment(HomeFragment.newInstance("", ""), "HomeFragment");
                    }
                }
            } else {
                // Fallback: if any fragment recorded in menuFragments is visible, back goes home.
                // In notMode it clears the flag and rebuilds HomeFragment; otherwise it pops the
                // whole stack. If none is visible, default handling pops one entry or finishes the
                // activity when the stack is empty.
                boolean found = false;
                for (int i = 0; i < menuFragments.size(); i++) {
                    if (fmgr.findFragmentByTag(menuFragments.get(i).getTag()) != null) {
                        Fragment fragmentToCheck = fmgr.findFragmentByTag(menuFragments.get(i).getTag());
                        if (fragmentToCheck.isVisible()) {
                            found = true;
                            if (DEBUG_MODE) {
                                Log.i(TAG, "onBackPressed: Fragment " + fragmentToCheck.getTag() + " is visible.");
                            }
                            break;
                        }
                    }
                }
                if (found) {
                    if (notMode) {
                        notMode = false;
                        initOnOpen();
                    } else {
                        clearBackToHome();
                    }
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onBackPressed: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Shows a status message either way. On acceptance a visible booking screen is popped, and a
     * visible invite room is told the booking was accepted. The pop is only queued, so the
     * invite-room check runs before it applies.
     */
    @Override
    public void onBookingAnswer(boolean status) {
        try {
            if (DEBUG_MODE) {
                System.out.println("Booking status is " + status);
            }
            if (status) {
                MyMessage.showStatusMessages("Your booking has been accepted", MyMessage.MSG_LENGTH, 1);
                if (fmgr.findFragmentByTag("BookClubFragment") != null && fmgr.findFragmentByTag("BookClubFragment").isVisible()) {
                    fmgr.popBackStack();
                }
                if (fmgr.findFragmentByTag("InviteRoomFragment") != null && fmgr.findFragmentByTag("InviteRoomFragment").isVisible()) {
                    ((InviteRoomFragment) fmgr.findFragmentByTag("InviteRoomFragment")).inviteBookingAccepted();
                }
            } else {
                MyMessage.showStatusMessages("Your booking has been declined", MyMessage.MSG_LENGTH, 0);
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onBookingAnswer: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void onMessageReceived(String message, String sender, int type) {
        try {
            // New chat messages are delivered only to a visible reply screen.
            if (fmgr.findFragmentByTag("MessageReplyFragment") != null && fmgr.findFragmentByTag("MessageReplyFragment").isVisible()) {
                ((MessageReplyFragment) fmgr.findFragmentByTag("MessageReplyFragment")).renewMessages(message, sender, type);
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onMessageReceived: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void onClubMemberRespond(String accepted) {
        try {
            // A member's answer reloads a visible members list; otherwise it is dropped.
            if (fmgr.findFragmentByTag("ClubMembersFragment") != null && fmgr.findFragmentByTag("ClubMembersFragment").isVisible()) {
                ((ClubMembersFragment) fmgr.findFragmentByTag("ClubMembersFragment")).reloadMembers(accepted);
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onClubMemberRespond: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * A surface chosen in the menu goes, with its uid and id, to the progress screen that
     * progressFragment finds.
     */
    @Override
    public void sendSurfaceBack(String uid, String id, String name) {
        try {
            if (fmgr != null && progressFragment() != null) {
                ((ProgressFragment) progressFragment())
                        .setSurfceFromMenu(uid, id);
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "sendSurfaceBack: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void onUriCreated(Uri uri) {
        try {
            // Passes the rendered match image to MatchConfirm for sharing. Unlike most callbacks
            // here, it needs the fragment only to exist, not to be visible.
            if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag("MatchConfirm") != null) {
                ((MatchConfirm) getSupportFragmentManager().findFragmentByTag("MatchConfirm")).shareMatch(uri);
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onUriCreated: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An ad closed with RESULT_OK returns a type extra that opens the matching view. A new
        // wall post with RESULT_OK reloads the wall. Other request codes and results are ignored.
        if (requestCode == AD_ACTIVITY_RESULT) {
            if (resultCode == RESULT_OK) {
                try {
                    openSpecificView(data.getStringExtra("type"));
                } catch (Exception ex) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "onActivityResult: ", ex);
                    }
                    Analytics.sendCrashReport(ex);
                }
            }
        }else{
            try {
                if (requestCode == WALL_POST_ACTIVITY_RESULT ){
                    if (resultCode == RESULT_OK) {
                        reloadPosts();
                    }
                }
            } catch (Exception ex) {
                if (DEBUG_MODE) {
                    Log.e(TAG, "onActivityResult: ", ex);
                }
                Analytics.sendCrashReport(ex);
            }
        }
    }

    private void reloadPosts() {
        // A visible home reloads its wall in place. From any other screen the shared force-reload
        // flag is set before a new HomeFragment is shown.
        if (fmgr.findFragmentByTag("HomeFragment") != null && fmgr.findFragmentByTag("HomeFragment").isVisible()) {
            ((HomeFragment) fmgr.findFragmentByTag("HomeFragment")).reloadWall();
        }else{
            WallPostsRepo.toForceReload = true;
            goToHome();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            General.closeKeyboard(this);
            new Speaker("").destroy();
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onDestroy: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            General.closeKeyboard(this);
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onStop: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Stacks a fragment over the current one and records the entry under the tag. It commits
     * allowing state loss, so it does not throw after the state is saved, though that change may
     * not survive a restore.
     */
    @Override
    public void addFragment(Fragment fragment, String tag) {
        try {
            fmgr.beginTransaction().add(R.id.content_frame, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(tag, "addFragment: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void addFragmentAndHide(Fragment toHide, Fragment toAdd, String tag) {
        try {
            // toHide is hidden rather than removed, so its view and state stay. The unnamed
            // back-stack entry makes back remove toAdd and show toHide again.
            FragmentTransaction t = fmgr.beginTransaction();
            t.hide(toHide);
            t.add(R.id.content_frame, toAdd, tag);
            t.addToBackStack(null);
            t.commit();
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(tag, "addFragmentAndHide: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }

    @Override
    public void changeFragmentNoBackStack(Fragment targetFragment, String fragmentTag) {
        try {
            // Replaces content_frame without recording an entry, so back cannot return to the
            // replaced screen through this change.
            fmgr.beginTransaction().replace(R.id.content_frame, targetFragment, fragmentTag).commitAllowingStateLoss();
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e(fragmentTag, "changeFragmentNoBackStack: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void clearBackStackAll() {
        try {
            if (fmgr != null) {
                // Clears only when content_frame holds a fragment that has a view; otherwise
                // nothing is popped.
                Fragment f = fmgr.findFragmentById(R.id.content_frame);
                if (f != null && f.getView() != null) {
                    // Pops from the first entry inclusive, so every entry goes. The pop is queued
                    // before any changeFragment that follows, so that one starts from the cleared
                    // stack, and a calling fragment stays attached until then.
                    General.clearChildBackStack(fmgr);
                }
            }
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.i("ViewNotFound", "ClearBackStackAllError " + ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void clearBackToHome() {
        try {
            // Pops every back-stack entry and leaves whatever was committed without one, which
            // after a normal open is the HomeFragment from initOnOpen.
            fmgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception ex) {
            if (DEBUG_MODE) {
                Log.e("clearBackToHome", "clearBackToHome: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void actionSelected(boolean stack, Fragment fragment, String tag) {
        // stack true pushes with a back-stack entry through changeFragment; false replaces the
        // screen without one.
        if (stack) {
            changeFragment(fragment, tag);
        } else {
            changeFragmentNoBackStack(fragment, tag);
        }
    }


    @Override
    protected void onResume() {
        // Each return to the foreground runs the stored user token check.
        super.onResume();
        try {
            if (DEBUG_MODE) {
                Log.d(TAG, "onResume() returned:");
            }
            MyUser.checkUserToken();
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onResume: ", e);
            }
        }
    }

    /**
     * Left empty: the only wall request this activity issues is for post details.
     */
    @Override
    public void wallDataLoaded(ArrayList<WallPost> posts) {

    }

    /**
     * Answer to the wall-comment notification. The post is serialized to JSON for
     * WallPostDetailsFragment, which opens on a cleared back stack as a menu destination with
     * notMode set. Offline, the error screen opens and the activity finishes.
     */
    @Override
    public void wallPostDetailsLoaded(WallPost post) {
        Fragment f = WallPostDetailsFragment.newInstance("COMMENTS", App.getGson().toJson(post),"0",false);
        if (General.isNetworkAvailable()) {
            if (f != null){
                menuFragments.add(f);
                clearBackStackAll();
                notMode = true;
                changeFragment(f, WallPostDetailsFragment.class.getName());
            }
        } else {
            General.openNetworkError(this, 1);
            finish();
        }
    }

    /**
     * If the post cannot be loaded, the user lands on a new HomeFragment.
     */
    @Override
    public void wallPostDetailsError() {
        goToHome();
    }

    @Override
    public void wallPostTagsLoaded(ArrayList<UserTags> data) {

    }

    @Override
    public void wallPostDeleted(int post, String error) {

    }
}
