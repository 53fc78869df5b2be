/*
 * Sends screen views and events to Google Analytics, screen views to Firebase, and caught
 * exceptions to Crashlytics. Each static Google Analytics sender builds a fresh Analytics object
 * and asks its getTracker for a Tracker. getTracker reads a tracking id from the "my_preferences"
 * shared preferences and builds a tracker only when that id is non-empty and Constants.ANALYTICS
 * is on. Errors in these paths are logged in debug mode and passed to sendCrashReport, which
 * swallows its own failures. Network availability gates the Google Analytics and Crashlytics
 * sends, while the Firebase path checks only the analytics flag.
 */
package net.calroren.tennisbook.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;

public class Analytics {

    private static final String TAG = "analytics";

    /**
     * Cached per instance only; since every static sender creates a new Analytics, this starts
     * null on each send and getTracker builds a new tracker each time.
     */
    private Tracker mTracker;

    /***
     * Google Firebase method for sending values
     * @param screen_name
     */
    public static void sendFirebaseEvent(String screen_name) {
        // Only the Constants.ANALYTICS flag gates this path; unlike the other senders there is no
        // network check.
        if (Constants.ANALYTICS) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(App.getAppContext());
            if (firebaseAnalytics != null) {
                Bundle bundle= new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screen_name);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            }
        }
    }

    /***
     * Google Analytics method for sending values
     * @param screen_name
     */
    public static void sendScreen(String screen_name){
        try {
            // When offline the whole call does nothing, including the debug log.
            if (General.isNetworkAvailable()) {
                Analytics analytics = new Analytics();
                if (screen_name != null) {
                    Tracker mTracker = analytics.getTracker();
                    if (mTracker != null){
                        // An empty name still sends a screen-view hit, just without setting a
                        // screen name on the new tracker.
                        if (!screen_name.isEmpty()){
                            mTracker.setScreenName(General.capitalize(screen_name));
                        }
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    }

                    if (Constants.DEBUG_MODE){
                        String localName = screen_name;
                        Log.i("GoogleAnalytics", "Analytics screen name: " + localName);
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "sendScreen: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    public static void sendEvent(String category, String action){
        try {
            if (General.isNetworkAvailable()) {
                Analytics analytics = new Analytics();
                // Category and action are passed through unchecked; with no stored tracking id the
                // tracker is null and only the debug log runs.
                Tracker mTracker = analytics.getTracker();
                if (mTracker != null){
                    mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
                }

                if (Constants.DEBUG_MODE){
                    Log.i("GoogleAnalytics", "Analytics event category is: " + category + " action" +
                            " is: " + action);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "sendEvent: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * get their unique track id
     * @return Tracker
     */
    private synchronized Tracker getTracker() {
        try {
            SharedPreferences settings = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            // The empty default means a missing key and a stored empty id behave the same:
            // mTracker stays null and callers skip sending.
            if (!settings.getString("tennis_book.analytics_track_id", "").equals("")) {
                if (Constants.ANALYTICS){
                    if (mTracker == null) {
                        mTracker = GoogleAnalytics.getInstance(App.getAppContext()).newTracker(settings.getString("tennis_book.analytics_track_id", ""));
                    }
                }

            }
            // Null here when there is no tracking id or Constants.ANALYTICS is off.
            return mTracker;
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getTracker: ", e);
            Analytics.sendCrashReport(e);
        }

        return null;
    }

    public static void sendCrashReport(Throwable throwable){
        try {
            if (General.isNetworkAvailable()){
                // Offline, the throwable is dropped, not queued.
                Crashlytics.logException(throwable);
            }
        } catch (Exception e){
            // This catch keeps reporting from throwing back into the catch blocks that call it.
            if (Constants.DEBUG_MODE) Log.e("sendCrashReport", "sendCrashReport: ", e);
        }
    }
}
