// Stand-in for the OneSignal push SDK: the init builder keeps the handlers in static fields; no push service.
package com.onesignal;

import android.content.Context;
import android.util.Log;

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

    public static void cancelNotification(int id) {
        Log.i(TAG, "cancelNotification: " + id);
    }

    public static void setSubscription(boolean enable) {
        Log.i(TAG, "setSubscription: " + enable);
    }
}
