/*
 * Overrides how OneSignal displays incoming notifications, forcing a black accent colour and the
 * app's own small icon. onNotificationProcessing attaches a NotificationCompat.Extender to an
 * OverrideSettings object and calls displayNotification with it. The two branches apply identical
 * settings and their conditions together cover every API level, so every notification gets the
 * same look.
 */
package net.calroren.tennisbook.notifications;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.R;

public class OneSignalNotificationExtender extends NotificationExtenderService {

    private static final String TAG = "osNotificationExtender";

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            OverrideSettings overrideSettings = new OverrideSettings();
            // The extender edits OneSignal's builder, so these calls replace any colour or icon it
            // had already set.
            overrideSettings.extender = new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                    builder.setColor(Color.parseColor("#000000"));
                    builder.setSmallIcon(R.drawable.ic_stat_name);
                    return builder;
                }
            };

            // displayedResult.androidNotificationId is the Android id of the posted notification,
            // logged below in debug mode.
            OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);

            if (Constants.DEBUG_MODE)
                Log.d("OneSignalExample", "Notification displayed with id: " + displayedResult.androidNotificationId);
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            OverrideSettings overrideSettings = new OverrideSettings();
            overrideSettings.extender = new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                    builder.setColor(Color.parseColor("#000000"));
                    builder.setSmallIcon(R.drawable.ic_stat_name);
                    return builder;
                }
            };

            OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);

            if (Constants.DEBUG_MODE)
                Log.d("OneSignalExample", "Notification displayed with id: " + displayedResult.androidNotificationId);
        }


        // The method returns false on every path, after the notification has been displayed
        // through the override above.
        return false;
    }

}
