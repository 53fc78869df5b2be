// Stand-in for OneSignal's NotificationExtenderService: subclasses restyle a notification through OverrideSettings.
package com.onesignal;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.List;

public abstract class NotificationExtenderService extends Service {

    private static int nextNotificationId = 1;

    private OSNotificationPayload payload;
    private OSNotificationDisplayedResult displayed;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    // Shows the payload's title and body through the extender, under a fresh id.
    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(payload.title)
                .setContentText(payload.body);
        if (overrideSettings != null && overrideSettings.extender != null)
            builder = overrideSettings.extender.extend(builder);

        displayed = new OSNotificationDisplayedResult();
        displayed.androidNotificationId = nextNotificationId++;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(displayed.androidNotificationId, builder.build());
        return displayed;
    }

    // As the SDK does with an arriving push: the service that the app declares for
    // com.onesignal.NotificationExtender processes it. null when none is declared or none was shown.
    static OSNotificationDisplayedResult process(Context context, OSNotificationReceivedResult received) {
        Intent intent = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName());
        List<ResolveInfo> declared = context.getPackageManager().queryIntentServices(intent, 0);
        if (declared.isEmpty()) return null;
        try {
            NotificationExtenderService service = (NotificationExtenderService) Class.forName(declared.get(0).serviceInfo.name,
                    true, context.getClassLoader()).newInstance();
            service.attachBaseContext(context);
            service.onCreate();
            service.payload = received.payload;
            // The returned flag is ignored here, so a notification appears only when the subclass
            // calls displayNotification, whereas OneSignal shows the notification itself when this
            // method returns false.
            service.onNotificationProcessing(received);
            return service.displayed;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
