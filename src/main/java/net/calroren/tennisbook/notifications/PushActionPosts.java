/*
 * Sends the user's choice from a booking notification's action buttons to the server and reports
 * the outcome. bookingPost queues a Volley POST to the confirm_book URL with the booking token,
 * the chosen status and the stored user credentials. On success it cancels the original OneSignal
 * notification; on a server error, a Volley error or no network it shows a result notification
 * through sendResultNotification.
 */
package net.calroren.tennisbook.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.landing.LandingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains methods for handling responses from the user
 * through the Onesignal notifications action buttons.
 */
class PushActionPosts {

    private static final String TAG = "pushActionPost";


    /**
     * Method used for handling the responses from the booking notification
     * buttons. Sets the status of the booking to approved, declined or spam.
     *
     * @param bookingStatus shows if the booking was accepted, declined or reported as spam.
     * @param token         used for making the posts.
     */
    static void bookingPost(final int bookingStatus, final String token, final int notId) {


        // Without a network no request is queued; the user gets the connection notification at
        // once and the original notification stays.
        if (General.isNetworkAvailable()) {


            StringRequest postRequest = new StringRequest(Request.Method.POST, App.getAppContext().getString(R.string.confirm_book),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            if (Constants.DEBUG_MODE)
                                Log.d("bookingPost", "onResponse() returned: " + response);

                            // An empty response body is ignored, leaving the original notification
                            // in place.
                            if (response.length() >= 1) {
                                JSONObject jsonResponse;
                                try {

                                    jsonResponse = new JSONObject(response);

                                    // Only status success or error changes anything: success just
                                    // cancels the notification with id notId, error also shows the
                                    // server's title and message; any other status, or none,
                                    // leaves it.
                                    if (jsonResponse.length() >= 1 && jsonResponse.has("status")) {
                                        if (jsonResponse.getString("status").equals("success")) {

                                            OneSignal.cancelNotification(notId);

                                        } else if (jsonResponse.getString("status").equals("error")) {

                                            OneSignal.cancelNotification(notId);
                                            sendResultNotification(jsonResponse.getString("title"), jsonResponse.getString("message"));

                                        }
                                    }

                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e("bookingPost", "onResponse: ", e);
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (Constants.DEBUG_MODE)
                        Log.e("bookingPost", "onErrorResponse: ", volleyError);

                    // Any Volley failure, including an HTTP error status, is shown as the same
                    // connection message.
                    sendResultNotification("Connection", "There was a connection issue.");
                }
            }) {
                // Volley calls getParams when it builds the request body, so the values are read
                // from preferences at send time, not when bookingPost is called.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> postMap = new HashMap<>();
                    postMap.put("token", token);
                    // bookingStatus goes out as a decimal string, so status 1 is sent as
                    // status_id=1.
                    postMap.put("status_id", String.valueOf(bookingStatus));
                    final SharedPreferences prefs = App.getAppContext().getSharedPreferences("my_preferences", 0);
                    // A missing user id or user token falls back to an empty string; the stored
                    // user token is decrypted before sending.
                    postMap.put("user_id", prefs.getString("tennis_book.user_id", ""));
                    postMap.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                    // Only the parameter names are logged, the values hold tokens
                    if (Constants.DEBUG_MODE)
                        Log.d("bookingPost", "getParams() returned: " + postMap.keySet());

                    return postMap;


                }
            };


            // The request is tagged with this class's name in the shared MyRequests queue.
            MyRequests.getInstance(App.getAppContext()).addToRequestQueue(postRequest, PushActionPosts.class.getName());


        } else {

            sendResultNotification("Connection", "There was a connection issue.");

        }

    }


    /**
     * This method sends a theme themed notification to the user with the response the server
     * sent back from the push action posts.
     *
     * @param title   notification title.
     * @param message notification message.
     */
    private static void sendResultNotification(String title, String message) {

        try {


            Intent intent = new Intent(App.getAppContext(), LandingActivity.class);
            // Tapping the result opens LandingActivity; FLAG_ACTIVITY_CLEAR_TOP brings an existing
            // instance forward and closes activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_ONE_SHOT lets this PendingIntent be used for only one launch.
            PendingIntent pendingIntent = PendingIntent.getActivity(App.getAppContext(), 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(App.getAppContext())
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);


            // The fixed id 0 means each new result notification replaces the previous one rather
            // than stacking.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());


        } catch (Exception e) {
            // Failures are logged in debug mode only; no crash report is sent from here.
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "sendResultNotification: ", e);
        }

    }


}
