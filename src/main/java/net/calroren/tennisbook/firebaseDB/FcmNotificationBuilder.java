/*
 * Collects the fields of one chat push notification through chained setters and then sends it as
 * two separate posts to the FCM send endpoint. One post goes to an Android topic and one to an iOS
 * topic. Callers start with initialize(), set fields, and call send(); a field that is never set
 * stays null and, since org.json's put drops null values, is left out of the payload. The Android
 * body carries only a data object. The iOS body also adds a notification block and a sound. Each
 * post runs asynchronously through OkHttp, and its outcome is only logged in debug mode or
 * reported through Analytics.
 */
package net.calroren.tennisbook.firebaseDB;

import android.util.Log;

import java.io.IOException;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.helpers.Analytics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmNotificationBuilder {

    private static final String TAG = "FcmNotificationBuilder";

    private static final String SERVER_API_KEY = "YOUR_SERVER_API_KEY";
    /**
     * Sent unchanged as the Authorization header value of both requests.
     */
    private static final String AUTH_KEY = "key=YOUR_SERVER_API_KEY";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";
    private static final String AUTHORIZATION = "Authorization";

    private static final String FCM_URL = "https://fcm.googleapis.com/fcm/send";

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "text";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_USER_GENDER_ID = "gender_id";
    private static final String KEY_UID = "uid";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_ORIGIN = "origin";

    private static final String KEY_TO = "to";
    /**
     * Prefixed to a topic name to form the "to" target, so topic "abc" becomes "/topics/abc".
     */
    private static final String KEY_TOPIC = "/topics/";
    private static final String KEY_DATA = "data";

    /**
     * Used as the request body's media type; the Content-Type header is also added explicitly on
     * each request.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private String mTitle;
    private String mMessage;
    private String mUsername;
    private String mUserImg;
    private String mUserGenderId;
    private String mUid;
    private String mFirebaseToken;
    private String mReceiverAndroidFirebaseTopic;
    private String mReceiverIosFirebaseTopic;
    private String mOrigin;

    /**
     * The private constructor means instances come only from initialize().
     */
    private FcmNotificationBuilder() {
    }

    public static FcmNotificationBuilder initialize() {
        return new FcmNotificationBuilder();
    }

    public FcmNotificationBuilder title(String title) {
        mTitle = title;
        return this;
    }

    public FcmNotificationBuilder message(String message) {
        mMessage = message;
        return this;
    }

    public FcmNotificationBuilder username(String username) {
        mUsername = username;
        return this;
    }

    public FcmNotificationBuilder userIMG(String userIMG) {
        mUserImg = userIMG;
        return this;
    }

    public FcmNotificationBuilder userGenderId(String userGenderId) {
        mUserGenderId = userGenderId;
        return this;
    }

    public FcmNotificationBuilder uid(String uid) {
        mUid = uid;
        return this;
    }

    public FcmNotificationBuilder firebaseToken(String firebaseToken) {
        mFirebaseToken = firebaseToken;
        return this;
    }

    public FcmNotificationBuilder receiverAndroidFirebaseTopic(String firebaseToken) {
        mReceiverAndroidFirebaseTopic = firebaseToken;
        return this;
    }

    public FcmNotificationBuilder receiverIosFirebaseTopic(String firebaseToken) {
        mReceiverIosFirebaseTopic = firebaseToken;
        return this;
    }

    public FcmNotificationBuilder receiverOrigin(String origin) {
        mOrigin = origin;
        return this;
    }

    /**
     * Posts the Android payload first, then the iOS one. Each method catches its own exceptions,
     * so a failure building or queuing the first request does not stop the second.
     */
    public void send() {

        // Send notification to Android users
        sendToAndroid();

        // Send notification to iOS users
        sendToIos();
    }


    private void sendToAndroid() {

        try {

            RequestBody requestBody = null;

            // The inner try only catches errors building the JSON; they are logged in debug mode
            // and sent as a crash report.
            try {
                //--- Body -------------------------------------------------------------------------------------------------------------
                requestBody = RequestBody.create(MEDIA_TYPE_JSON, getValidAndroidJsonBody().toString());
                //----------------------------------------------------------------------------------------------------------------------

            } catch (JSONException e) {

                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "send: ", e);
                }

                Analytics.sendCrashReport(e);
            }


            Request request = new Request.Builder()
                    .addHeader(
                            CONTENT_TYPE,
                            APPLICATION_JSON)
                    .addHeader(
                            AUTHORIZATION,
                            AUTH_KEY)
                    .url(FCM_URL)
                    .post(requestBody)
                    .build();


            // A new OkHttpClient is created for every request, so nothing is shared between the
            // two posts.
            OkHttpClient client = new OkHttpClient();

            Call response = client.newCall(request);

            // enqueue returns immediately and runs the callbacks on an OkHttp background thread,
            // not on the caller's thread.
            response.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onGetAllUsersFailure: " + e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (Constants.DEBUG_MODE) {
                        // The response text is read and logged only in debug mode; outside debug
                        // mode the body is not read.
                        Log.e(TAG, "onResponse: " + response.body().string());
                    }
                    // Closing the response releases its connection, whether or not the body was
                    // read above.
                    response.close();
                }
            });


        } catch (Exception e) {

            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "send: ", e);
            }

            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Same request flow as sendToAndroid, but with the iOS body and the iOS topic.
     */
    private void sendToIos() {

        try {

            RequestBody requestBody = null;

            try {
                //--- Body -------------------------------------------------------------------------------------------------------------
                requestBody = RequestBody.create(MEDIA_TYPE_JSON, getValidIosJsonBody().toString());
                //----------------------------------------------------------------------------------------------------------------------

            } catch (JSONException e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "send: ", e);
                }
                Analytics.sendCrashReport(e);
            }


            Request request = new Request.Builder()
                    .addHeader(
                            CONTENT_TYPE,
                            APPLICATION_JSON)
                    .addHeader(
                            AUTHORIZATION,
                            AUTH_KEY)
                    .url(FCM_URL)
                    .post(requestBody)
                    .build();


            OkHttpClient client = new OkHttpClient();

            Call response = client.newCall(request);

            response.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onGetAllUsersFailure: " + e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onResponse: " + response.body().string());
                    }
                    response.close();
                }
            });


        } catch (Exception e) {

            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "send: ", e);
            }

            Analytics.sendCrashReport(e);
        }
    }


    /**
     * The Android body holds only a data object, so the receiving app handles every field itself.
     * "content-available" and high priority are set on the top-level message.
     */
    private JSONObject getValidAndroidJsonBody() throws JSONException {

        JSONObject jBody = new JSONObject();
        jBody.put(KEY_TO, KEY_TOPIC + mReceiverAndroidFirebaseTopic);

        JSONObject data = new JSONObject();
        data.put(KEY_TITLE, mTitle);
        data.put(KEY_MESSAGE, mMessage);
        data.put(KEY_USERNAME, mUsername);
        data.put(KEY_USER_GENDER_ID, mUserGenderId);
        data.put(KEY_UID, mUid);
        data.put(KEY_FCM_TOKEN, mFirebaseToken);
        data.put(KEY_ORIGIN, mOrigin);

        jBody.put(KEY_DATA, data);
        jBody.put("content-available", true);
        jBody.put("priority", "high"); // The values for this key can be "normal" or "high"

        if (Constants.DEBUG_MODE) {
            Log.d(TAG, "getValidAndroidJsonBody() returned: " + jBody);
        }

        return jBody;
    }

    /**
     * Built like the Android body, but aimed at the iOS topic and with two additions. It adds a
     * sound file name and a notification block whose title is the sender's username and whose body
     * is the message text, so the system can show the alert itself.
     */
    private JSONObject getValidIosJsonBody() throws JSONException {

        JSONObject jBody = new JSONObject();
        jBody.put(KEY_TO, KEY_TOPIC + mReceiverIosFirebaseTopic);

        JSONObject data = new JSONObject();
        data.put(KEY_TITLE, mTitle);
        data.put(KEY_MESSAGE, mMessage);
        data.put(KEY_USERNAME, mUsername);
        data.put(KEY_USER_GENDER_ID, mUserGenderId);
        data.put(KEY_UID, mUid);
        data.put(KEY_FCM_TOKEN, mFirebaseToken);
        data.put(KEY_ORIGIN, mOrigin);

        jBody.put(KEY_DATA, data);
        jBody.put("content-available", true);
        jBody.put("priority", "high"); // The values for this key can be "normal" or "high"
        jBody.put("sound", "tennisserve.mp3");

        JSONObject notification = new JSONObject();
        notification.put("title", mUsername); // Notification title
        notification.put("body", mMessage); // Notification body
        jBody.put("notification", notification);

        if (Constants.DEBUG_MODE) {
            Log.d(TAG, "getValidiOSJsonBody() returned: " + jBody);
        }

        return jBody;
    }

}
