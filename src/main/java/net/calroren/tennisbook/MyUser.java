/*
 * Keeps the signed-in user's profile in the "my_preferences" shared preferences, so any part of
 * the app can read it by key without holding an object. saveUserData copies a server response into
 * those keys, marks the app as logged in, and then mirrors the user to Firebase through
 * addUserToFireBase; removeUserData clears most of them and switches to visitor mode.
 * checkUserToken compares the stored expiry with the clock and, when the token nears its end,
 * getUserToken logs in again with the stored email and the password from getUserTokenPass, feeding
 * the response back into saveUserData. The password for these re-logins is written by
 * storeUserTokenPass into PasswordStorageHelper.
 */
package net.calroren.tennisbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.firebaseDB.FirebaseDbUser;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.helpers.secure.PasswordStorageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUser {

    private static final String REMOVE_USER_DATA_TAG = "removeUserData";
    private static final String SAVE_USER_DATA_TAG = "saveUserData";
    private static final String TAG = "myUser";
    /**
     * Opened once when the class loads, so App must already provide an application context by
     * then. Every method except checkUserToken uses this instance.
     */
    private static SharedPreferences prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
    private static String userImage;

    /**
     * Saves the user data from JSON to Shared Preferences.
     * This method uses shared prefs to be easier to implement in any part of the app with different scope.
     *
     * @param userData JSONObject
     */
    public static void saveUserData(JSONObject userData) {
        if (userData != null) {
            try {
                if (Constants.DEBUG_MODE) {
                    Log.i(SAVE_USER_DATA_TAG, "saveUserData: Saving User Data");
                    Log.d(SAVE_USER_DATA_TAG, "saveUserData: Response" + userData.toString());
                }

                JSONObject data = null;
                //  Set main object to profile so I can utilize this easier
                if (userData.has("profile")) {
                    data = userData.getJSONObject("profile");
                }
                if (data == null) return;


                if (data.has("token")) {
                    //  In this step the user token is set in shared preferences encrypted.
                    prefs.edit().putString("tennis_book.user_token", General.encryptToken(data.getString("token"))).apply();
                }

                //  Set user token valid time in milliseconds

                //  Full time token is valid in hours
                int timeValid = prefs.getInt("tennis_book.token_valid_time", 0) / 60;
                //  Get actual time user token will expire.
                long userTokenExpireTime = System.currentTimeMillis() - 1000 + timeValid * 1 * 60 * 60 * 1000;
                //  Save this value to preferences so you later use it when the user returns
                prefs.edit().putLong("tennis_book.user_token_expire_time", userTokenExpireTime).apply();

                if (data.has("user_type")) {
                    prefs.edit().putString("tennis_book.user_type", data.getString("user_type")).apply();
                }

                if (data.has("id")) {
                    // The id is read as a number and stored as its decimal text, so a non-numeric
                    // id throws and aborts the rest of the save.
                    prefs.edit().putString("tennis_book.user_id", String.valueOf(data.getInt("id"))).apply();
                }

                if (data.has("email")) {
                    prefs.edit().putString("tennis_book.user_email", data.getString("email")).apply();
                }
                if (data.has("permissions")) {
                    prefs.edit().putString("tennis_book.user_permissions", data.getString("permissions")).apply();
                }
                if (data.has("subscription_status")) {
                    prefs.edit().putString("tennis_book.user_subscription_status", data.getString("subscription_status")).apply();
                }
                if (data.has("last_login")) {
                    prefs.edit().putString("tennis_book.user_last_login", data.getString("last_login")).apply();
                }
                if (data.has("first_name")) {
                    prefs.edit().putString("tennis_book.user_first_name", data.getString("first_name")).apply();
                }
                if (data.has("last_name")) {
                    prefs.edit().putString("tennis_book.user_last_name", data.getString("last_name")).apply();
                }
                if (data.has("nickname")) {
                    prefs.edit().putString("tennis_book.user_nickname", data.getString("nickname")).apply();
                }
                if (data.has("mobile")) {
                    prefs.edit().putString("tennis_book.user_mobile", data.getString("mobile")).apply();
                }
                if (data.has("country_code")) {
                    prefs.edit().putString("tennis_book.user_mobile_code", data.getString("country_code")).apply();
                }
                if (data.has("gender_id")) {
                    prefs.edit().putString("tennis_book.user_gender_id", data.getString("gender_id")).apply();
                }
                if (data.has("hand_id")) {
                    prefs.edit().putString("tennis_book.user_hand_id", data.getString("hand_id")).apply();
                }
                if (data.has("level_id")) {
                    // The age is stored under user_birth and the birth date under
                    // user_date_of_birth; addUserToFireBase reads user_birth as the age.
                    prefs.edit().putString("tennis_book.user_level", data.getString("level_id")).apply();
                }
                if (data.has("age")) {
                    prefs.edit().putString("tennis_book.user_birth", data.getString("age")).apply();
                }
                if (data.has("birth")) {
                    prefs.edit().putString("tennis_book.user_date_of_birth", data.getString("birth")).apply();
                }
                if (data.has("country_id")) {
                    prefs.edit().putString("tennis_book.user_country_id", data.getString("country_id")).apply();
                }
                if (data.has("nationality_id")) {
                    prefs.edit().putString("tennis_book.user_nation_id", data.getString("nationality_id")).apply();
                }
                if (data.has("court_id")) {
                    prefs.edit().putString("tennis_book.user_court_id", data.getString("court_id")).apply();
                }
                if (data.has("video_url")) {
                    prefs.edit().putString("tennis_book.user_video_url", data.getString("video_url")).apply();
                }
                if (data.has("facebook")) {
                    prefs.edit().putString("tennis_book.user_facebook", data.getString("facebook")).apply();
                }
                if (data.has("twitter")) {
                    prefs.edit().putString("tennis_book.user_twitter", data.getString("twitter")).apply();
                }
                if (data.has("created_at")) {
                    prefs.edit().putString("tennis_book.user_created_at", data.getString("created_at")).apply();
                }
                if (data.has("updated_at")) {
                    prefs.edit().putString("tennis_book.user_updated_at", data.getString("updated_at")).apply();
                }
                if (data.has("profile_small_name")) {
                    prefs.edit().putString("tennis_book.user_small_name", data.getString("profile_small_name")).apply();
                }
                if (data.has("profile_name")) {
                    prefs.edit().putString("tennis_book.profile_name", data.getString("profile_name")).apply();
                }
                if (data.has("messages") && data.has("notifications")) {
                    // The inbox count is the sum of both counts, stored as text: 3 messages and 2
                    // notifications give "5". It is updated only when both fields are present.
                    prefs.edit().putString("tennis_book.user_inbox_number", String.valueOf(data.getInt("messages") + data.getInt("notifications"))).apply();
                }
                if (data.has("status")) {
                    prefs.edit().putString("tennis_book.user_account_status", data.getString("status")).apply();
                }
                if (userData.has("images")) {
                    // These arrays are stored as their JSON text, so readers must parse them back
                    // into arrays.
                    prefs.edit().putString("tennis_book.user_images", String.valueOf(userData.getJSONArray("images"))).apply();
                }
                if (userData.has("video")) {
                    prefs.edit().putString("tennis_book.user_videos", String.valueOf(userData.getJSONArray("video"))).apply();
                }
                if (userData.has("clubs")) {
                    prefs.edit().putString("tennis_book.user_clubs", String.valueOf(userData.getJSONArray("clubs"))).apply();
                }
                if (userData.has("comments")) {
                    prefs.edit().putString("tennis_book.user_comments", String.valueOf(userData.getJSONArray("comments"))).apply();
                }
                //  Online status for user
                if (data.getString("invite_status").equals("1")) {
                    prefs.edit().putString("tennis_book.user.online", "true").apply();
                } else {
                    prefs.edit().putString("tennis_book.user.online", "false").apply();
                }


                //  Get string for gender based on ID
                if (prefs.getString("tennis_book.user_gender_id", "").equals("1")) {
                    prefs.edit().putString("tennis_book.user_gender", "Male").apply();
                } else if (prefs.getString("tennis_book.user_gender_id", "").equals("2")) {
                    prefs.edit().putString("tennis_book.user_gender", "Female").apply();
                }
                //  Get string for hand based on ID
                if (prefs.getString("tennis_book.user_hand_id", "").equals("1")) {
                    prefs.edit().putString("tennis_book.user_hand", "Left").apply();
                } else if (prefs.getString("tennis_book.user_hand_id", "").equals("2")) {
                    prefs.edit().putString("tennis_book.user_hand", "Right").apply();
                }

                //  Change user status to logged in
                prefs.edit().putString("tennis_book.logged_in", "true").apply();
                //  Set user app mode to "user"
                prefs.edit().putString("tennis_book.login.user_mode", "user").apply();

                if (Constants.DEBUG_MODE) {
                    Log.i(SAVE_USER_DATA_TAG, "saveUserData: User Data saved");
                }

                // Runs last so that Firebase receives the values just written to preferences.
                addUserToFireBase();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Removed the user data from Shared Preferences when the user logs out, account is deleted etc.
     * This method uses shared prefs to be easier to implement in any part of the app with different scope.
     */
    public static void removeUserData() {
        if (Constants.DEBUG_MODE) {
            Log.i(REMOVE_USER_DATA_TAG, "removeUserData: removing user data");
        }

        // Each key is removed with its own apply. The subscription status, account status, mobile
        // code, gender and hand text, and token expire time are not among them, so they keep their
        // last values.
        prefs.edit().remove("tennis_book.user_token").apply();
        prefs.edit().remove("tennis_book.user_type").apply();
        prefs.edit().remove("tennis_book.user_id").apply();
        prefs.edit().remove("tennis_book.user_email").apply();
        prefs.edit().remove("tennis_book.user_permissions").apply();
        prefs.edit().remove("tennis_book.user_last_login").apply();
        prefs.edit().remove("tennis_book.user_first_name").apply();
        prefs.edit().remove("tennis_book.user_last_name").apply();
        prefs.edit().remove("tennis_book.user_nickname").apply();
        prefs.edit().remove("tennis_book.user_mobile").apply();
        prefs.edit().remove("tennis_book.user_gender_id").apply();
        prefs.edit().remove("tennis_book.user_hand_id").apply();
        prefs.edit().remove("tennis_book.user_level").apply();
        prefs.edit().remove("tennis_book.user_birth").apply();
        prefs.edit().remove("tennis_book.user_date_of_birth").apply();
        prefs.edit().remove("tennis_book.user_country_id").apply();
        prefs.edit().remove("tennis_book.user_nation_id").apply();
        prefs.edit().remove("tennis_book.user_court_id").apply();
        prefs.edit().remove("tennis_book.user_video_url").apply();
        prefs.edit().remove("tennis_book.user_facebook").apply();
        prefs.edit().remove("tennis_book.user_twitter").apply();
        prefs.edit().remove("tennis_book.user_created_at").apply();
        prefs.edit().remove("tennis_book.user_updated_at").apply();
        prefs.edit().remove("tennis_book.user_small_name").apply();
        prefs.edit().remove("tennis_book.profile_name").apply();
        prefs.edit().remove("tennis_book.user_inbox_number").apply();
        prefs.edit().remove("tennis_book.user_images").apply();
        prefs.edit().remove("tennis_book.user_videos").apply();
        prefs.edit().remove("tennis_book.user_clubs").apply();
        prefs.edit().remove("tennis_book.user_comments").apply();
        prefs.edit().remove("tennis_book.user_opponents").apply();
        prefs.edit().remove("tennis_book.user.online").apply();
        prefs.edit().remove("tennis_book.user_gender_id").apply();
        prefs.edit().remove("tennis_book.user_hand_id").apply();
        prefs.edit().remove("tennis_book.user_video_url").apply();
        prefs.edit().remove("tennis_book.user_video_url").apply();
        prefs.edit().remove("tennis_book.user_video_url").apply();
        prefs.edit().remove("tennis_book.user_video_url").apply();

        //  Change user status from logged in
        prefs.edit().putString("tennis_book.logged_in", "false").apply();
        //  Set user app mode to "visitor"
        prefs.edit().putString("tennis_book.login.user_mode", "visitor").apply();

        if (Constants.DEBUG_MODE) {
            Log.i(REMOVE_USER_DATA_TAG, "removeUserData: user data removed");
        }
    }

    /**
     * Add created / logged user to firebase
     */
    public static void addUserToFireBase() {
        try {
            // The topic subscription comes first, so it is made even when a later parse fails.
            // With no stored id, the topic name has no id part between the prefix and the resource
            // string.
            FirebaseMessaging.getInstance().subscribeToTopic("tennis_book_user_" + prefs.getString("tennis_book.user_id", "") + App.getAppContext().getString(R.string.FCM_TOKEN_ANDROID));
            FirebaseDbUser user = new FirebaseDbUser();
            // Each numeric field is parsed from its stored text. A missing key yields "", which
            // throws NumberFormatException; that is caught below and leaves the database entry
            // unwritten.
            user.setId(Long.parseLong(prefs.getString("tennis_book.user_id", "")));
            user.setFirstName(prefs.getString("tennis_book.user_first_name", ""));
            user.setLastName(prefs.getString("tennis_book.user_last_name", ""));
            user.setUserType(Integer.parseInt(prefs.getString("tennis_book.user_type", "")));
            user.setLevelId(Integer.valueOf(prefs.getString("tennis_book.user_level", "")));
            user.setAge(Integer.valueOf(prefs.getString("tennis_book.user_birth", "")));
            user.setHandId(Integer.valueOf(prefs.getString("tennis_book.user_hand_id", "")));
            user.setUserStatus(Integer.valueOf(prefs.getString("tennis_book.user_account_status", "")));
            user.setNationalityId(Integer.valueOf(prefs.getString("tennis_book.user_nation_id", "")));
            user.setLastOnline(getCurrentDateAndTime());

            // The record is stored under "tennis_book:users", keyed by the user id text, and is
            // replaced whole by setValue.
            App.getFirebaseDatabaseInstance().child("tennis_book:users").child(prefs.getString("tennis_book.user_id", "")).setValue(user);
        } catch (NumberFormatException ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "addUserToFireBase: ", ex);
            }
        }
    }

    /**
     * Formats the current time in seconds through General's date and time helpers as "date |
     * time". On any failure it reports the crash and returns an empty string, which then becomes
     * the last-online value.
     */
    private static String getCurrentDateAndTime() {
        String date = "";
        try {
            date = General.getDate(System.currentTimeMillis() / 1000) + " | " + General.getTime(System.currentTimeMillis() / 1000);
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setCurrentDateAndTime: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
        return date;
    }


    /**
     * This method will check the user token expiration and will request a now token if the current one is expired.
     * This way the user token is always active when used.
     */
    public static void checkUserToken() {
        SharedPreferences prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        // Refreshes only in user mode with a stored token; visitors and users without a token are
        // skipped.
        if (prefs.getString("tennis_book.login.user_mode", "").equals("user") && !prefs.getString("tennis_book.user_token", "").isEmpty()) {
            long currentLocalTimeStamp = System.currentTimeMillis() - 1000;
            //  Treat the token as expired 2 hours before the stored expire time
            long userTokenTimeExpire = prefs.getLong("tennis_book.user_token_expire_time", 0) - (2 * 3600 * 1000);

            if (Constants.DEBUG_MODE) {
                Log.d(TAG, "checkUserToken() returned: Token expire timestamp: " + userTokenTimeExpire);
                Log.d(TAG, "checkUserToken() returned: Current timestamp: " + currentLocalTimeStamp);
            }

            // Example: a 24-hour token saved at time t expires at t + 86,399,000, and the
            // threshold is t + 79,199,000, so the refresh starts about 22 hours after saving. A
            // missing expiry reads as 0, which always counts as expired.
            if (currentLocalTimeStamp > userTokenTimeExpire) {
                //  User token expired. Get new token
                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "checkUserToken() returned: Token expired. Requesting new.");
                }
                // The one-signal id key is read here but never written in this class; when it is
                // missing, an empty string is sent.
                getUserToken(prefs.getString("tennis_book.user_email", ""), getUserTokenPass(), prefs.getString("tennis_book.user_one_signal_id", ""));
            } else {
                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "checkUserToken() returned: Token is still valid.");
                }
            }
        }
    }

    /**
     * Get user token based on user email and pass
     *
     * @param userEmail         user email
     * @param userPass          user password
     * @param userOneSignalData user OneSignal ID
     */
    private static void getUserToken(final String userEmail, final String userPass, final String userOneSignalData) {

        if (Constants.DEBUG_MODE) {
            Log.d(TAG, "getUserToken() returned: Requesting user token again.");
        }
        //  Login end point post url for authentication
        String url = App.getAppContext().getResources().getString(R.string.login_post_url);

        //  Send request to the post url with user details
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            //  Here I used this particular one because there is always an object returned instead of JSONArray
                            if (response.length() >= 1) {
                                if (Constants.DEBUG_MODE) {
                                    Log.d(TAG, "Login Post onResponse() returned: " + response);
                                }
                                JSONObject obj = new JSONObject(response);
                                //  A response with a status is an error and is ignored
                                if (obj.has("status")) {
                                    if (obj.getString("status").equals("Error")) {
                                    } else if (obj.getString("status").equals("error")) {
                                    }
                                } else if (!obj.has("status")) { //  If request is successful then save user details to shared preferences
                                    MyUser.saveUserData(obj);
                                    if (Constants.DEBUG_MODE) {
                                        Log.d(TAG, "getUserToken() returned: User new token saved.");
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onResponse: ", ex);
                            }
                            Analytics.sendCrashReport(ex);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "Login onErrorResponse: ", error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("e", userEmail);
                // The password passes through General.EncryptPass before it is sent under "p". The
                // email goes as "e", and the one-signal id as "d".
                params.put("p", General.EncryptPass(userPass));
                params.put("d", userOneSignalData);
                params.put("os", "ANDROID");
                params.put("device", General.getDeviceName());
                params.put("version", General.getDeviceOsVersion());
                params.put("app_version", General.getAppVersion());
                if (Constants.DEBUG_MODE) {
                    //  The password is left out of the log
                    Map<String, String> loggedParams = new HashMap<>(params);
                    loggedParams.remove("p");
                    Log.d(TAG, "Login getParams() returned: " + loggedParams);
                }
                return params;
            }
        };
        // The request is tagged with MyUser's class name in the shared MyRequests queue.
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(stringRequest, MyUser.class.getName());
    }

    /**
     * In this method you encrypt and store user pass for future re-login
     *
     * @param userPass UserPass
     */
    public static void storeUserTokenPass(String userPass) {
        // Base64-encodes the password bytes in the platform default charset, then hands that
        // text's bytes to PasswordStorageHelper under the key below. getUserTokenPass reverses the
        // Base64 step after reading them back.
        byte[] enc = Base64.encode(userPass.getBytes(), Base64.DEFAULT);
        String encryptedData = new String(enc);

        //  Encrypted string that will be stored
        //      It will be store with key "tennis_book.login.user_pass_token"
        PasswordStorageHelper pass_encrypt = new PasswordStorageHelper(App.getAppContext());
        pass_encrypt.setData("tennis_book.login.user_pass_token", encryptedData.getBytes());
    }


    /**
     * Returns the stored re-login password, or an empty string if any step throws.
     */
    public static String getUserTokenPass() {
        try {
            byte[] decode;

            //  Move a password kept in the old preference key into the password storage
            if (!prefs.getString("tennis_book.login.password", "").equals("") && !prefs.getString("tennis_book.login.password", "").isEmpty()) {
                storeUserTokenPass(new String(Base64.decode(prefs.getString("tennis_book.login.password", ""), Base64.DEFAULT)));
                prefs.edit().putString("tennis_book.login.password", "").apply();
            }

            PasswordStorageHelper pass_decrypt = new PasswordStorageHelper(App.getAppContext());
            // Mirrors storeUserTokenPass: the bytes read back are turned into text and
            // Base64-decoded to give the original password.
            decode = Base64.decode(new String(pass_decrypt.getData("tennis_book.login.user_pass_token")), Base64.DEFAULT);
            return new String(decode);
        } catch (Exception e) {
            return "";
        }
    }
}
