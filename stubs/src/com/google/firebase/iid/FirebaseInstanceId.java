// Stand-in for Firebase Instance ID: one generated token per process, shaped like an FCM token
// ("<11-character instance id>:APA91b<140 characters>").
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private static FirebaseInstanceId instance;

    private final String token = random(11) + ":APA91b" + random(140);

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken() {
        return token;
    }

    private static String random(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return builder.toString();
    }
}
