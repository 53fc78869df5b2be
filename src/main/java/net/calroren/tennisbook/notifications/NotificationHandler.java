/*
 * Relays push events to whichever Activity last registered itself by constructing a
 * NotificationHandler; the static methods are called by the OneSignal received handler in this
 * package and forward each event to that listener.
 */
package net.calroren.tennisbook.notifications;

import android.app.Activity;
import android.util.Log;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.listeners.onPushNotificationListener;

/**
 * This class works as a bridge class for the onNotificationReceivedHandler classes.
 * Gives the ability to send calls to the active ui fragment or any changes needed
 * according to the notification received.
 */
public class NotificationHandler {


    private static final String TAG = "notificationHandler";
    /**
     * Static, so one listener is shared by all instances: each construction with a non-null
     * Activity replaces it, and a null Activity leaves it unchanged.
     */
    private static onPushNotificationListener listener;



    public NotificationHandler(Activity a) {
        if (a != null) {
            // An Activity that does not implement onPushNotificationListener is rejected with a
            // RuntimeException rather than stored.
            if (!(a instanceof onPushNotificationListener)) {
                throw new RuntimeException(a.toString()
                        + " must implement onPushNotificationListener");
            } else {
                listener = (onPushNotificationListener) a;
            }
        }
    }


    static void onMessageReceived(String fromUserId, String toUserId, int notificationId) {

        try {

            // With no listener registered the event is dropped, logged only in debug mode.
            if (listener != null) {

                listener.onMessageReceived(fromUserId, toUserId, notificationId);

            } else if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onMessageReceived: The listener is null.");
            }


        } catch (RuntimeException e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onMessageReceived: ", e);
        }

    }


    static void onClubMemberResponse(String clubId) {

        try {

            if (listener != null) {

                listener.onClubMemberRespond(clubId);

            } else if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onClubMemberResponse: The listener is null.");

            }

        } catch (RuntimeException e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onClubMemberResponse: ", e);
        }

    }

}
