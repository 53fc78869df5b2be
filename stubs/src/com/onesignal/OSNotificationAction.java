// Stand-in for OneSignal's OSNotificationAction: the tap type and the pressed button id.
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType {
        Opened, ActionTaken
    }

    public ActionType type;
    public String actionID;
}
