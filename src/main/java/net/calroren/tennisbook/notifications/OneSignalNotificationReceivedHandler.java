/*
 * Reacts to OneSignal notifications as they arrive, using the payload's JSON additionalData. If a
 * speech string is present it may be spoken aloud, then the type field selects the action: chat
 * messages and club member updates go to NotificationHandler, booking status updates close an open
 * booking response screen, and toOwner switches the stored user type. Payloads without
 * additionalData or without a type are ignored.
 */
package net.calroren.tennisbook.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.MyUser;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.Speaker;
import net.calroren.tennisbook.invite.BookingResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {


    private static final String TAG = "OsNotReceivedHandler";


    @Override
    public void notificationReceived(OSNotification notification) {

        try {

            final Context context = App.getAppContext();
            final SharedPreferences sharedPreferences = context.getSharedPreferences("my_preferences", 0);
            JSONObject data = notification.payload.additionalData;


            if (data != null) {

                if (Constants.DEBUG_MODE)
                    Log.i("OneSignalReceivedData", "data value: " + data);

                if (data.has("type")) {

                    // Speech is handled before the type switch, so a payload with a speech field
                    // can be spoken whatever its type.
                    if (data.has("speech"))
                        setSpeech(data.getString("speech"));

                    // Types other than the four cases match nothing in the switch and do nothing.
                    switch (data.getString("type")) {
                        case "message":


                            NotificationHandler.onMessageReceived(
                                    data.getString("from_user"),
                                    data.getString("to_user"),
                                    notification.androidNotificationId);

                            break;
                        case "booking":

                            // details must be a JSON object; if it is missing or not an object,
                            // getJSONObject throws and the catch below reports it.
                            JSONObject details = data.getJSONObject("details");

                            // Only notifications addressed to someone other than the owner are
                            // acted on; a missing push_to also skips them.
                            if (data.has("push_to") && !data.getString("push_to").equals("owner")) {

                                if (details.has("status_id")) {

                                    // status_id 1 closes the booking response screen with true, 2
                                    // and 3 with false, and any other value does nothing; nothing
                                    // happens unless that screen is open.
                                    if (details.getString("status_id").equals("1")) {

                                        if (App.isBookingResponseActivityOpen()) {
                                            BookingResponseHandler.closeBookingResponse(true);
                                        }
                                    } else if (details.getString("status_id").equals("2")) {

                                        if (App.isBookingResponseActivityOpen()) {
                                            BookingResponseHandler.closeBookingResponse(false);
                                        }
                                    } else if (details.getString("status_id").equals("3")) {

                                        if (App.isBookingResponseActivityOpen()) {
                                            BookingResponseHandler.closeBookingResponse(false);
                                        }
                                    }

                                }


                            }

                            break;
                        case "club-members":

                            NotificationHandler.onClubMemberResponse(data.getString("club_id"));

                            break;
                        case "toOwner":

                            // apply updates the in-memory preferences at once, so the new user
                            // type 2 is already visible when addUserToFireBase runs.
                            sharedPreferences.edit().putString("tennis_book.user_type", "2").apply();
                            MyUser.addUserToFireBase();

                            break;
                    }


                }


            }


        } catch (JSONException e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "notificationReceived: ", e);
            Analytics.sendCrashReport(e);
        }


    }


    private void setSpeech(String text) {

        final Context context = App.getAppContext();
        final SharedPreferences sharedPreferences = context.getSharedPreferences("my_preferences", 0);
        // Speech needs non-empty text and the speech setting stored as the string true; a missing
        // setting reads as an empty string and counts as off.
        if (!text.equals("") && sharedPreferences.getString("tennis_book:settings_notifications_speech_enabled", "").equals("true")) {

            Speaker speaker = new Speaker(text);
            speaker.initTtts();

        }

    }


}
