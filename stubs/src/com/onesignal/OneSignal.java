// Stand-in for the OneSignal push SDK: the init builder keeps the handlers in static fields; receive
// and open hand a push to them as the SDK would.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class OneSignal {

    private static final String TAG = "OneSignal";

    public static NotificationReceivedHandler notificationReceivedHandler;
    public static NotificationOpenedHandler notificationOpenedHandler;
    public static IdsAvailableHandler idsAvailableHandler;

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {

        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;

        public Builder autoPromptLocation(boolean enable) {
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public void init() {
            notificationReceivedHandler = receivedHandler;
            notificationOpenedHandler = openedHandler;
        }
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    // No registration happens here, so the handler is only kept, never called.
    public static void idsAvailable(IdsAvailableHandler handler) {
        idsAvailableHandler = handler;
    }

    // A push arriving as the SDK hands it on: the app's extender service shows it, then the
    // received handler gets it.
    public static OSNotification receive(Context context, String title, String body, JSONObject additionalData) {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.title = title;
        notification.payload.body = body;
        notification.payload.additionalData = additionalData;
        OSNotificationReceivedResult received = new OSNotificationReceivedResult();
        received.payload = notification.payload;
        OSNotificationDisplayedResult displayed = NotificationExtenderService.process(context, received);
        if (displayed != null) notification.androidNotificationId = displayed.androidNotificationId;
        if (notificationReceivedHandler != null) notificationReceivedHandler.notificationReceived(notification);
        return notification;
    }

    // The user opens the notification, or presses its button actionId when that is not null.
    public static void open(OSNotification notification, String actionId) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        result.action = new OSNotificationAction();
        result.action.type = actionId == null ? OSNotificationAction.ActionType.Opened : OSNotificationAction.ActionType.ActionTaken;
        result.action.actionID = actionId;
        if (notificationOpenedHandler != null) notificationOpenedHandler.notificationOpened(result);
    }

    public static void cancelNotification(int id) {
        Log.i(TAG, "cancelNotification: " + id);
    }

    public static void setSubscription(boolean enable) {
        Log.i(TAG, "setSubscription: " + enable);
    }
}
