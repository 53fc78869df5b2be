/*
 * Shows one-time tutorial spotlights over app views, or opens the help chat instead when the
 * chat-tutorial constant is set. Each show method checks the global tutorial flags and, except on
 * the forced path, the "tennis_book:settings_active_tutorial" preference. It then builds a
 * SpotlightView from a shared config, adjusts it for tablets, and stores it in a static field.
 * clearOnDetach and removeSpotLightView reset that field, so only the latest view is tracked. Some
 * spotlights pass the clicked usage id to one static listener, and the reset methods clear the
 * library's stored usage ids so spotlights can appear again. The show and reset methods catch
 * their own exceptions, log them in debug mode and send them to Analytics.
 */
package net.calroren.tennisbook.showCases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.prefs.PreferencesManager;
import com.wooplr.spotlight.utils.SpotlightListener;
import com.wooplr.spotlight.utils.SpotlightSequence;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.firebaseDB.ChatActivity;
import net.calroren.tennisbook.helpers.Analytics;

public class MyShowCase {

    private static final String TAG = "myShowCase";
    public static final int TITLE_SIZE = 32, SUB_TITLE_SIZE = 16;
    private static final int SEQUENCE_TITLE_SIZE = 26, SEQUENCE_SUB_TITLE_SIZE = 14, SUB_TITLE_TABLET_SIZE = 22, TITLE__TABLET_SIZE = 37;
    /**
     * The most recently shown single spotlight. Every show method except the sequence sets it, and
     * it is nulled when that same view detaches or when removeSpotLightView hides it on Lollipop
     * and later.
     */
    static private SpotlightView spotlightView;
    /**
     * Shared preferences handle that each show or reset method reassigns; openChatTutorial loads
     * it only while it is still null.
     */
    private static SharedPreferences prefs;

    private static onShowCaseListener showCaseListener;

    /**
     * Although this is an instance method, it writes the static field, so the last listener set on
     * any instance receives the clicks from every spotlight that forwards them.
     */
    public void setOnShowCaseClickListener(onShowCaseListener caseClickListener) {
        showCaseListener = caseClickListener;
    }

    public interface onShowCaseListener {
        /**
         * Receives the usage id of the spotlight the user tapped, as the library passes it to
         * onUserClicked.
         */
        void onItemClick(String tutorialKey);
    }

    public static void showNewCase(Activity mActivity, View view, String title, String msg, String tutorialKey)
    {

        // The chat check comes before HAS_TUTORIALS, so the chat opens even when tutorials are
        // turned off.
        if(Constants.CHAT_TUTORIAL) {
            openChatTutorial();
            return;
        }

        if (!Constants.HAS_TUTORIALS)
            return;

        try {
            prefs = mActivity.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            // The setting is stored as the string "true". A missing value defaults to empty, and
            // then nothing is shown.
            if (prefs.getString("tennis_book:settings_active_tutorial", "").equals("true")) {

                Boolean allowTargetArc = false;

                // Phones draw the target arc and tablets hide it.
                if(General.isTablet()) {
                    allowTargetArc = false;
                }
                else {
                    allowTargetArc = true;
                }

                spotlightView = new SpotlightView.Builder(mActivity)
                        .showTargetArc(allowTargetArc).enableDismissAfterShown(true)
                        .setConfiguration(getConfig())
                        .target(view)
                        .headingTvText(title)
                        .subHeadingTvText(msg)
                        .usageId(tutorialKey)
                        .show();
                // Registers the detach hook so the static reference does not outlive this view's
                // window.
                clearOnDetach(spotlightView);

            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "showNewCase: ", e);

            Analytics.sendCrashReport(e);
        }
    }


    public static void openChatTutorial() {

        // The show methods may not have run yet, so the preferences are loaded from the
        // application context on demand.
        if (prefs==null)
            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

        // Fill the intent and start the ChatActivity.
        Intent intent = new Intent(App.getAppContext(), ChatActivity.class);
        // The help chat id is stored as an int and passed on as a string; with no stored id this
        // sends "0".
        intent.putExtra("chat_activity.user_id", String.valueOf(prefs.getInt("tennis_book.help_chat_id",0)));
        intent.putExtra("chat_activity.title", App.getAppContext().getString(R.string.chat_with_tennis_book));
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getAppContext().startActivity(intent);

    }

    public static void showNewCaseWithHeadSize(Activity mActivity, View view, String title, String msg, String tutorialKey, int titleSize)
    {
        if(Constants.CHAT_TUTORIAL) {
            openChatTutorial();
            return;
        }

        if (!Constants.HAS_TUTORIALS)
            return;

        try {
            prefs = mActivity.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            if (prefs.getString("tennis_book:settings_active_tutorial", "").equals("true")) {
                Boolean allowTargetArc = false;

                if(General.isTablet()) {
                    allowTargetArc = false;
                    // On tablets the caller's titleSize is replaced; for example, a requested 30
                    // becomes 37.
                    titleSize = TITLE__TABLET_SIZE;
                }
                else {
                    allowTargetArc = true;
                }

                spotlightView = new SpotlightView.Builder(mActivity)
                        .showTargetArc(allowTargetArc).enableDismissAfterShown(true)
                        .setConfiguration(getConfig())
                        .target(view)
                        .headingTvSize(titleSize)
                        .headingTvText(title)
                        .subHeadingTvText(msg)
                        .usageId(tutorialKey)
                        .show();
                clearOnDetach(spotlightView);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "showNewCaseWithHeadSize: ", e);

            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Unlike the other show methods, this one skips the chat-tutorial check, reads preferences
     * from the application context and cannot be dismissed by touch. Its taps are forwarded
     * through the static listener.
     */
    public static void showNewCaseWithHeadAndSubSize(Activity mainActivity, View controlView, String spotlightTitle, String spotlightSubTitle, String tutorialKey, int spotlightTitleSize, int spotlightSubSize) {

        if (!Constants.HAS_TUTORIALS)
            return;

        try {

            WeakReference<Activity> mActivity = new WeakReference<>(mainActivity);

            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            if (prefs.getString("tennis_book:settings_active_tutorial", "").equals("true")) {
                Boolean allowTargetArc = false;

                if (General.isTablet()) {
                    allowTargetArc = false;
                    // Tablets override both sizes with 37 and 22, whatever the caller passed.
                    spotlightTitleSize = TITLE__TABLET_SIZE;
                    spotlightSubSize = SUB_TITLE_TABLET_SIZE;
                } else {
                    allowTargetArc = true;
                }

                spotlightView = new SpotlightView.Builder(mActivity.get())
                        .showTargetArc(allowTargetArc)
                        .dismissOnTouch(false)
                        .enableDismissAfterShown(true)
                        .setConfiguration(getConfig())
                        .target(controlView)
                        .headingTvSize(spotlightTitleSize)
                        .subHeadingTvSize(spotlightSubSize)
                        .headingTvText(spotlightTitle)
                        .subHeadingTvText(spotlightSubTitle)
                        .usageId(tutorialKey)
                        .show();

                clearOnDetach(spotlightView);
                // The listener is attached after show() and relays the clicked usage id to
                // showCaseListener. Exceptions thrown by the callback are only logged, not
                // reported.
                spotlightView.setListener(new SpotlightListener() {
                    @Override
                    public void onUserClicked(String s) {
                        try {
                            if (showCaseListener!=null)
                                showCaseListener.onItemClick(s);

                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onUserClicked: ", e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "showNewCaseWithHeadAndSubSize: ", e);

            Analytics.sendCrashReport(e);

        }
    }


    /**
     * Shows several spotlights one after another using the smaller sequence text sizes. Each entry
     * passes only its view, title, description and usage id to the library.
     */
    private static void showNewCaseSequence(Activity mainActivity, ArrayList<ShowCaseSequenceList> showCaseSequenceLists) {

        if(Constants.CHAT_TUTORIAL) {
            openChatTutorial();
            return;
        }

        if (!Constants.HAS_TUTORIALS)
            return;

        try {

            WeakReference<Activity> mActivity = new WeakReference<>(mainActivity);

            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            if (prefs.getString("tennis_book:settings_active_tutorial", "").equals("true")) {

                SpotlightSequence sequence = SpotlightSequence.getInstance(mActivity.get(), getSequenceConfig());

                // Clear the stored usage ids so every spotlight of the sequence is shown again
                PreferencesManager pref = new PreferencesManager(App.getAppContext());

                for (int i = 0; i < showCaseSequenceLists.size(); i++) {
                    pref.reset(showCaseSequenceLists.get(i).getUsageId());
                }

                // Every id is reset before any spotlight is added, and the sequence starts only
                // once all entries are queued.
                for (int i = 0; i < showCaseSequenceLists.size(); i++) {
                    sequence.addSpotlight(showCaseSequenceLists.get(i).getView(), showCaseSequenceLists.get(i).getTitle(), showCaseSequenceLists.get(i).getDescr(), showCaseSequenceLists.get(i).getUsageId());
                }

                sequence.startSequence();
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "showNewCaseSequence: ", e);
            }

            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Base config for single spotlights: 400 ms intro, text-fade and line animations, a white
     * subheading, heading and line colours from the tutorial resource, and sizes of 32 and 16,
     * which builder calls can override. Clicks are not passed through to the target.
     */
    private static SpotlightConfig getConfig() {
        SpotlightConfig config = new SpotlightConfig();
        config.setIntroAnimationDuration(400L);
        config.setRevealAnimationEnabled(true);
        config.setPerformClick(false);
        config.setFadingTextDuration(400L);
        config.setHeadingTvColor(ContextCompat.getColor(App.getAppContext(), R.color.tutorial_head_tv_color));
        config.setHeadingTvSize(TITLE_SIZE);
        config.setSubHeadingTvColor(Color.parseColor("#ffffff"));
        config.setSubHeadingTvSize(SUB_TITLE_SIZE);
        config.setMaskColor(Color.parseColor("#b3e87b12"));
        config.setLineAnimationDuration(400L);
        config.setLineAndArcColor(ContextCompat.getColor(App.getAppContext(), R.color.tutorial_head_tv_color));
        return config;
    }


    /**
     * Identical to getConfig except for the heading and subheading sizes, which are 26 and 14.
     */
    private static SpotlightConfig getSequenceConfig() {
        SpotlightConfig config = new SpotlightConfig();
        config.setIntroAnimationDuration(400L);
        config.setRevealAnimationEnabled(true);
        config.setPerformClick(false);
        config.setFadingTextDuration(400L);
        config.setHeadingTvColor(ContextCompat.getColor(App.getAppContext(), R.color.tutorial_head_tv_color));
        config.setHeadingTvSize(SEQUENCE_TITLE_SIZE);
        config.setSubHeadingTvColor(Color.parseColor("#ffffff"));
        config.setSubHeadingTvSize(SEQUENCE_SUB_TITLE_SIZE);
        config.setMaskColor(Color.parseColor("#b3e87b12"));
        config.setLineAnimationDuration(400L);
        config.setLineAndArcColor(ContextCompat.getColor(App.getAppContext(), R.color.tutorial_head_tv_color));
        return config;
    }

    /**
     * Returns true only when a shown spotlight was taken down. It returns false when none is
     * tracked, when it is not shown, or when an exception occurs.
     */
    public static boolean removeSpotLightView() {
        try {
            if (spotlightView != null) {
                if (spotlightView.isShown()) {
                    // Below Lollipop the view fades out over 50 ms and the static reference stays
                    // set until the view detaches. Otherwise it is hidden and cleared at once, and
                    // the reference is dropped.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)  {
                        startFadeout();
                    }
                    else {
                        spotlightView.setVisibility(View.GONE);
                        spotlightView.removeAllViews();
                        spotlightView = null;
                    }
                    return true;
                } else return false;

            } else {
                if(Constants.DEBUG_MODE)
                    System.out.println("Spotlight is null");

                return false;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "removeSpotLightView: ", e);
            }

            return false;
        }
    }

    /**
     * Clears every usage id the library has stored, then sets the tutorial-active switch and three
     * per-screen tutorial flags to the string "true", each in its own asynchronous edit.
     */
    public static void resetAllShowCases(Context mContext) {
        if (!Constants.HAS_TUTORIALS)
            return;

        try {
            PreferencesManager pref = new PreferencesManager(mContext);

            pref.resetAll();

            prefs = mContext.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            prefs.edit().putString("tennis_book.tutorials_new_match", "true").apply();
            prefs.edit().putString("tennis_book.tutorials_home", "true").apply();
            prefs.edit().putString("tennis_book:settings_active_tutorial", "true").apply();
            prefs.edit().putString("tennis_book.tutorials_my_book", "true").apply();

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "resetAllShowCases: ", e);


            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Resets one usage id and shows its spotlight at once, ignoring the tutorial-active setting.
     * fetchFromRemoteConfig only skips this method's chat redirect: showForceNewCase checks
     * CHAT_TUTORIAL again and still opens the chat when that flag is set.
     */
    public static void resetAndShowCase(boolean fetchFromRemoteConfig, boolean letCallerSetTextSize, Integer updatedTitleSize, Integer updatedSubTitleSize, Activity mainActivity, View controlView, String spotlightTitle, String spotlightSubTitle, String tutorialKey) {

        if(Constants.CHAT_TUTORIAL && !fetchFromRemoteConfig) {
            openChatTutorial();
            return;
        }

        if (!Constants.HAS_TUTORIALS)
            return;

        try {
            PreferencesManager pref = new PreferencesManager(App.getAppContext());
            // Clearing the key first lets the spotlight appear again even if it has been shown
            // before.
            pref.reset(tutorialKey);

            WeakReference<Activity> mActivity = new WeakReference<>(mainActivity);

            showForceNewCase(letCallerSetTextSize,updatedTitleSize, updatedSubTitleSize, mActivity.get(), controlView, spotlightTitle, spotlightSubTitle, tutorialKey);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "resetAndShowCase: ", e);
            }

            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Builds the spotlight without reading the tutorial-active preference. Text sizes come from
     * the caller only when letCallerSetTextSize is true; otherwise getConfig's 32 and 16 apply.
     */
    private static void showForceNewCase(Boolean letCallerSetTextSize, Integer updatedTitleSize, Integer updatedSubTitleSize, Activity mainActivity, View controlView, String spotlightTitle, String spotlightSubTitle, String tutorialKey) {

        if(Constants.CHAT_TUTORIAL) {
            openChatTutorial();
            return;
        }

        if (!Constants.HAS_TUTORIALS)
            return;

        try {

            WeakReference<Activity> mActivity = new WeakReference<>(mainActivity);

            Boolean allowTargetArc = false;

            Integer numSequenceTitle = updatedTitleSize;

            Integer numSequenceSubTitle = updatedSubTitleSize;

            if (General.isTablet()) {
                allowTargetArc = false;
                // Tablets always take the sized branch with 37 and 22, so the caller's flag and
                // sizes have no effect there.
                letCallerSetTextSize = true;
                numSequenceTitle = TITLE__TABLET_SIZE;
                numSequenceSubTitle = SUB_TITLE_TABLET_SIZE;
            } else {
                allowTargetArc = true;
            }

            if (letCallerSetTextSize) {
                spotlightView = new SpotlightView.Builder(mActivity.get())
                        .showTargetArc(allowTargetArc)
                        .enableDismissAfterShown(true)
                        .setConfiguration(getConfig())
                        .target(controlView)
                        .headingTvText(spotlightTitle)
                        .headingTvSize(numSequenceTitle)
                        .subHeadingTvSize(numSequenceSubTitle)
                        .subHeadingTvText(spotlightSubTitle)
                        .usageId(tutorialKey)
                        .show();
            } else {
                spotlightView = new SpotlightView.Builder(mActivity.get())
                        .showTargetArc(allowTargetArc)
                        .enableDismissAfterShown(true)
                        .setConfiguration(getConfig())
                        .target(controlView)
                        .headingTvText(spotlightTitle)
                        .subHeadingTvText(spotlightSubTitle)
                        .usageId(tutorialKey)
                        .show();
            }

            clearOnDetach(spotlightView);
            // Forwards clicks the same way as showNewCaseWithHeadAndSubSize, using its own log
            // tag.
            spotlightView.setListener(new SpotlightListener() {
                @Override
                public void onUserClicked(String s) {
                    try {

                        if (showCaseListener!=null) {
                            showCaseListener.onItemClick(s);
                        }

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e("showCaseListener", "onUserClicked: ", e);
                    }
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e("showForceNewCase", "showForceNewCase: ", e);
            }

            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Fades the tracked view from opaque to transparent over 50 ms. setFillAfter keeps it
     * invisible until the end callback removes it.
     */
    private static void startFadeout() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        // The static field may be replaced or cleared during the fade, so the view is captured in
        // a local variable first.
        final SpotlightView fadingView = spotlightView;

        alphaAnimation.setDuration(50);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This runs 50 ms later and acts on the view the fade started on.
                fadingView.setVisibility(View.GONE);
                fadingView.removeView(fadingView);
                fadingView.removeAllViews();
                fadingView.removeAllViewsInLayout();
                fadingView.removeViewInLayout(fadingView);
                // The library's own removal runs last, after the view's children have been
                // cleared.
                fadingView.removeSpotlightView(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        spotlightView.startAnimation(alphaAnimation);
    }

    /**
     * Clears the static field when this view leaves its window, but only if the field still points
     * at it, so a later spotlight already stored there is kept.
     */
    private static void clearOnDetach(SpotlightView view) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (spotlightView == v)
                    spotlightView = null;
            }
        });
    }
}
