// Stand-in for OneSignal's OSNotificationReceivedResult: the payload handed to an extender.
package com.onesignal;

public class OSNotificationReceivedResult {

    public OSNotificationPayload payload;
}
