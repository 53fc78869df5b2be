// Stand-in for the Firebase Instance ID service: tokenRefreshed tells the app's service of the token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    // As Firebase does once the instance token is made: the service that the app declares for
    // com.google.firebase.INSTANCE_ID_EVENT is told. Nothing happens when none is declared.
    public static void tokenRefreshed(Context context) {
        Intent intent = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> declared = context.getPackageManager().queryIntentServices(intent, 0);
        if (declared.isEmpty()) return;
        try {
            FirebaseInstanceIdService service = (FirebaseInstanceIdService) Class.forName(declared.get(0).serviceInfo.name,
                    true, context.getClassLoader()).newInstance();
            service.attachBaseContext(context);
            service.onCreate();
            service.onTokenRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
