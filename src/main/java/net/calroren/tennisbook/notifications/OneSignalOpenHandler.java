/*
 * Decides what happens when the user taps a OneSignal notification or one of its action buttons.
 * Without additional data it restarts the app at SplashActivity. With data, and only when
 * Constants.ENABLED_NOTIFICATIONS is set, a plain tap saves the payload to shared preferences and
 * opens LandingActivity, while a tap on a booking action button passes the booking token and a
 * status to PushActionPosts.bookingPost. Exceptions are logged in debug mode and sent as crash
 * reports.
 */
package net.calroren.tennisbook.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.SplashActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.landing.LandingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalOpenHandler implements OneSignal.NotificationOpenedHandler {


    private static final String TAG = "OneSignalOpenHandler";

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        try {

            // An empty JSONObject prints as {} rather than an empty string, so it takes the else
            // branch, where the length and has checks below stop it from doing anything.
            if (result.notification.payload.additionalData == null || result.notification.payload.additionalData.toString().isEmpty()) {

                try {

                    final Intent toClub = new Intent(App.getAppContext(), SplashActivity.class);

                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context rather than from an Activity.
                    toClub.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    App.getAppContext().startActivity(toClub);


                } catch (Exception e) {

                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "notificationOpened: ", e);

                    Analytics.sendCrashReport(e);

                }


            } else {


                if (Constants.DEBUG_MODE && result.notification.payload.additionalData.toString() != null)
                    Log.i("OneSignalOpenedData", "" + result.notification.payload.additionalData.toString());

                if (Constants.ENABLED_NOTIFICATIONS) {

                    OSNotificationAction.ActionType actionType = result.action.type;
                    if (Constants.DEBUG_MODE)
                        Log.i("ActionType", "" + actionType.toString());
                    // The action type is matched by its enum name: Opened for a tap on the
                    // notification itself, ActionTaken for a tap on an action button.
                    if (actionType.toString().equals("Opened")) {

                        JSONObject data = result.notification.payload.additionalData;

                        if (data.length() > 0) {

                            if (Constants.DEBUG_MODE)
                                Log.i("OneSignalData", data.toString());

                            final Context context = App.getAppContext();
                            final SharedPreferences sharedPreferences = context.getSharedPreferences("my_preferences", 0);

                            if (data.length() > 0) {
                                // The whole payload is stored as a JSON string under
                                // tennis_book.notification_data before LandingActivity is started.
                                sharedPreferences.edit().putString("tennis_book.notification_data", data.toString()).apply();
                                if (Constants.DEBUG_MODE)
                                    Log.i("OneSignalData", data.toString());
                            }


                            final Intent toClub = new Intent(App.getAppContext(), LandingActivity.class);
                            toClub.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            App.getAppContext().startActivity(toClub);


                        }
                    } else if (actionType.toString().equals("ActionTaken")) {

                        if (Constants.DEBUG_MODE)
                            Log.i("ActionButtonsID", "From ActionId " + result.action.actionID);

                        try {

                            JSONObject data = result.notification.payload.additionalData;

                            // Action buttons are handled only for booking notifications; other
                            // types are ignored.
                            if (data.has("type") && (data.getString("type")).equals("booking")) {

                                // Each button id maps to a booking status: accept_book to 1,
                                // decline_book to 2 and spam to 3, which bookingPost sends as
                                // status_id.
                                switch (result.action.actionID) {
                                    case "accept_book":

                                        // getString on details returns its JSON text, so the
                                        // emptiness check passes for an object such as
                                        // {"token":"abc"}; getJSONObject then throws if details is
                                        // a plain string, and the catch below reports it.
                                        if (data.has("details") && !(data.getString("details")).isEmpty() && data.getString("details").length() >= 1) {

                                            PushActionPosts.bookingPost(
                                                    1,
                                                    data.getJSONObject("details").getString("token"),
                                                    result.notification.androidNotificationId);
                                        }

                                        break;
                                    case "decline_book":
                                        // There is no has check in this case, so a missing details
                                        // key makes getString throw JSONException and no post is
                                        // made.
                                        if (!(data.getString("details")).isEmpty() && data.getString("details").length() >= 1) {
                                            PushActionPosts.bookingPost(
                                                    2,
                                                    data.getJSONObject("details").getString("token"),
                                                    result.notification.androidNotificationId);

                                        }

                                        break;
                                    case "spam":
                                        if (!(data.getString("details")).isEmpty() && data.getString("details").length() >= 1) {

                                            PushActionPosts.bookingPost(
                                                    3,
                                                    data.getJSONObject("details").getString("token"),
                                                    result.notification.androidNotificationId);
                                        }
                                        break;

                                }
                            }


                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "notificationOpened: ", e);
                            Analytics.sendCrashReport(e);
                        }

                    }

                }

            }


        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "notificationOpened: ", e);
            Analytics.sendCrashReport(e);
        }

    }

}
