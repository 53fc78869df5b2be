/*
 * Turns Firebase Cloud Messaging data messages into chat notifications. onMessageReceived reads
 * the sender's fields from the data payload and calls sendNotification unless the chat screen is
 * already open on that same sender. sendNotification builds an Intent for LandingActivity carrying
 * those fields, wraps it in a one-shot PendingIntent and posts a notification with a custom sound.
 * Both methods catch every exception, log it in debug mode and send a crash report, so a malformed
 * message yields no notification rather than a crash.
 */
package net.calroren.tennisbook.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.landing.LandingActivity;

/**
 * This service handles the data/notifications received from Firebase server.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "MyFirebaseMsgService";


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {

            if (Constants.DEBUG_MODE)
                Log.d(TAG, "From: " + remoteMessage.getFrom());


            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {

                Log.d(TAG, "Message data payload: " + remoteMessage.getData());

                String title = remoteMessage.getData().get("title");
                String text = remoteMessage.getData().get("text");
                String user_img = remoteMessage.getData().get("user_img");
                String user_name = remoteMessage.getData().get("username");
                String uId = remoteMessage.getData().get("uid");
                String gender_id = remoteMessage.getData().get("gender_id");
                String origin = remoteMessage.getData().get("origin");


                if (Constants.DEBUG_MODE)
                    Log.i(TAG, "isChatFragmentOpened " + App.isChatActivityOpen());

                // A notification is skipped only when the chat screen is open and its user id
                // equals the sender's uid; with the chat closed, or open on another user, the
                // message is shown as a notification.
                if (!App.isChatActivityOpen()) {
                    sendNotification(text, user_name, user_img, uId, gender_id, origin);
                } else if (!App.getChatUserId().equals(uId)) {
                    sendNotification(text, user_name, user_img, uId, gender_id, origin);
                }


            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onMessageReceived: ", e);
            Analytics.sendCrashReport(e);
        }

    }


    /**
     * Create and show a simple notification containing the received message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String receiverName, String receiverImg, String receiverUid, String receiverGenderId, String origin) {

        try {

            // The extras carry the sender's name, image, uid, gender id and origin, with pushType
            // fixed to inviteChat, while the payload's text becomes the notification body and the
            // username its title.
            Intent intent = new Intent(this, LandingActivity.class);
            intent.putExtra("pushType", "inviteChat");
            intent.putExtra("receiver", receiverName);
            intent.putExtra("receiver_img", receiverImg);
            intent.putExtra("receiver_uid", receiverUid);
            intent.putExtra("receiver_gender_id", receiverGenderId);
            intent.putExtra("origin", origin);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A unique action per notification keeps this Intent from matching earlier ones, so
            // with the shared request code 0 each PendingIntent keeps its own extras instead of
            // reusing a prior one.
            intent.setAction(Long.toString(System.currentTimeMillis()));

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            // Points at the tennisserve raw resource inside this app's own package.
            String soundUri = "android.resource://" + getPackageName() + "/raw/tennisserve";

            Uri defaultSoundUri = Uri.parse(soundUri);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setColor(Color.parseColor("#000000"))
                    .setContentTitle(receiverName)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            // The sender's uid doubles as the notification id, so a new message from the same
            // sender replaces its earlier notification; a missing or non-numeric uid makes
            // parseInt throw, which the catch below reports, and no notification is posted.
            notificationManager.notify(Integer.parseInt(receiverUid) /* ID of notification */, notificationBuilder.build());


        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "sendNotification: ", e);
            Analytics.sendCrashReport(e);
        }

    }

}
