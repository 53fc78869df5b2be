// Stand-in for OneSignal's NotificationExtenderService: subclasses restyle a notification through OverrideSettings.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public abstract class NotificationExtenderService extends Service {

    private static int nextNotificationId = 1;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    // Runs the extender over a builder and hands back a fresh id; nothing is posted.
    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        if (overrideSettings != null && overrideSettings.extender != null)
            overrideSettings.extender.extend(new NotificationCompat.Builder(this));

        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = nextNotificationId++;
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
