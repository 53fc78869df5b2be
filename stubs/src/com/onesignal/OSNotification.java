// Stand-in for OneSignal's OSNotification: the payload and the Android notification id.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
    public int androidNotificationId;
}
