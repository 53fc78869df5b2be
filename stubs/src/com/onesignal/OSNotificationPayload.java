// Stand-in for OneSignal's OSNotificationPayload: only the additionalData the app reads.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject additionalData;
}
