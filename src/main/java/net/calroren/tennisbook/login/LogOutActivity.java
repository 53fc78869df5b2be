/*
 * Signs the current user out. When the sign-out button is tapped and the network is up, the device
 * is unsubscribed from a per-user Firebase Messaging topic and the stored user id, device id and
 * decrypted token are posted to the log-out endpoint. A "success" status or any Volley error leads
 * to goToNext, which clears local user data, sets the mode to visitor and restarts at
 * LoginActivity in a fresh task. Any other status shows the server's error message and keeps the
 * user here. All reads of the user's values go through prefs, which onCreate opens before the
 * listeners exist.
 */
package net.calroren.tennisbook.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.MyUser;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class LogOutActivity extends AppCompatActivity {


    private final static String TAG = "logOutActivity";

    private LinearLayout btn_close;
    private LinearLayout signOutBtn;

    private SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_out);
        // prefs, views and listeners are set up in this order because setListeners dereferences
        // the views that setViews finds, and the click handlers read prefs. An exception anywhere
        // here is reported and leaves the screen without handlers.
        try {
            prefs = getSharedPreferences("my_preferences",MODE_PRIVATE);
            setViews();
            setListeners();
            General.setIncludeHeaderLayout(this.getWindow().getDecorView().getRootView(), getString(R.string.sign_out_title),0, true,R.drawable.logout);
            Analytics.sendScreen(getString(R.string.sign_out_title));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onCreate: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews(){
        try {
            signOutBtn = (LinearLayout) findViewById(R.id.btn_log_out);
            btn_close = (LinearLayout) findViewById(R.id.img_close);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners(){

        signOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Offline, neither step runs and the network error screen opens instead, so
                    // the user stays signed in.
                    if (General.isNetworkAvailable()) {
                        // The topic unsubscribe is not awaited; whether the screen is left depends
                        // only on the request's outcome.
                        unSubscribeFromFirebase();
                        removeOneSignalId();
                    } else {
                        General.openNetworkError(LogOutActivity.this,1);
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Runs only from the request callbacks. By then getParams has already read the user id and
     * token from prefs, so clearing them here cannot empty the request.
     */
    private void goToNext(){
        try {
            MyUser.removeUserData();
            prefs.edit().putString("tennis_book.login.user_mode", "visitor").apply();
            Intent intent = new Intent(LogOutActivity.this, LoginActivity.class);
            // CLEAR_TASK with NEW_TASK makes LoginActivity the root of a new task, so Back cannot
            // return to screens opened while signed in.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "goToNext: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void unSubscribeFromFirebase(){
        try {
            // The topic is "tennis_book_user_" plus the stored user id plus the FCM_TOKEN_ANDROID
            // string; for user id "42" it begins "tennis_book_user_42". With no stored id, only
            // the prefix and the suffix remain.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("tennis_book_user_"+prefs.getString("tennis_book.user_id","")+getString(R.string.FCM_TOKEN_ANDROID));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "unsubscribeFromFirebase: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void removeOneSignalId() {
        try {
            // If the network dropped since the click, nothing is sent and the user stays on this
            // screen without a message.
            if (General.isNetworkAvailable()) {
                String removeOneSignalIdUrl = getString(R.string.log_out);
                StringRequest removeOneSignalIdRequest = new StringRequest(Request.Method.POST, removeOneSignalIdUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "onResponse() returned: " + response);
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // A response without a "status" key is ignored: no sign-out and no
                            // message.
                            if (responseJson.has("status")) {
                                if (responseJson.getString("status").equals("success")) {
                                    if (Constants.DEBUG_MODE)
                                        Log.i(TAG, "onResponse: OneSignalId removed");
                                    goToNext();
                                } else {
                                    // Fallback text, used when the status is not "success" and the
                                    // body has no "error" key.
                                    String msg = "There was an error. Try again later.";
                                    if (responseJson.has("error"))
                                        msg = responseJson.getString("error");
                                    MyMessage.showStatusMessages(msg, MyMessage.MSG_LENGTH, 0);
                                }
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onResponse: ", e);
                            Analytics.sendCrashReport(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onErrorResponse: ", error);
                        // Any Volley failure, including a timeout or a non-2xx reply, still signs
                        // out locally, so a failed request cannot keep the user signed in.
                        goToNext();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // Volley calls this when it builds the request body, after
                        // removeOneSignalId returns but before either callback. Missing values are
                        // sent as empty strings.
                        params.put("user_id", prefs.getString("tennis_book.user_id",""));
                        params.put("device_id", prefs.getString("tennis_book.user_one_signal_id",""));
                        params.put("user_token",General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                MyRequests.getInstance(this).addToRequestQueue(removeOneSignalIdRequest, getClass().getName());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "removeOneSignalId: ", e);
            Analytics.sendCrashReport(e);
        }
    }


}
