// Stand-in for OneSignal's OSNotificationPayload: the title, the body and the additionalData the app reads.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public String title;
    public String body;
    public JSONObject additionalData;
}
