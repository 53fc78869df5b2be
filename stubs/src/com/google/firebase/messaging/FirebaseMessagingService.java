// Stand-in for the Firebase Cloud Messaging service: deliver hands a message to the app's service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    // As FCM does with an arriving message: the service that the app declares for
    // com.google.firebase.MESSAGING_EVENT receives it. Nothing happens when none is declared.
    public static void deliver(Context context, RemoteMessage message) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> declared = context.getPackageManager().queryIntentServices(intent, 0);
        if (declared.isEmpty()) return;
        try {
            FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(declared.get(0).serviceInfo.name,
                    true, context.getClassLoader()).newInstance();
            service.attachBaseContext(context);
            service.onCreate();
            service.onMessageReceived(message);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
