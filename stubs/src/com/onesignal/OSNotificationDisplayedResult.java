// Stand-in for OneSignal's OSNotificationDisplayedResult: the id the notification was shown under.
package com.onesignal;

public class OSNotificationDisplayedResult {

    public int androidNotificationId;
}
