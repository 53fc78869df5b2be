/*
 * Lets a user ask the server for a password-reset email and then returns to the login screen.
 * onCreate sets up views and listeners, and the send button calls forgetPass. forgetPass checks
 * the typed address, POSTs it with Volley and reads the JSON status. On success, a user whose
 * stored mode is "visitor" goes straight to goToNext. Any other user first passes through
 * removeOneSignalId, which posts the stored user id, device id and decrypted token to the log-out
 * URL; goToNext then clears user data and restarts LoginActivity. All these steps share the
 * onForgetPass flag, which blocks a second send while one is running.
 */
package net.calroren.tennisbook.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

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

public class ForgetPassActivity extends AppCompatActivity{
    private static final String TAG = "ForgotPasswordResponse";
    private EditText edtForgetEmail;
    private LinearLayout btn_forget_pass_send,btn_close;
    /**
     * Read for the user mode on success and for the ids and token sent by removeOneSignalId.
     */
    private SharedPreferences prefs;
    /**
     * Set to true when the send button starts a request. It is reset to false on forgetPass's
     * validation, network, status and parse failure paths, and when the log-out response arrives,
     * so the button works again.
     */
    private boolean onForgetPass = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        // Any exception during setup is logged in debug mode and reported to Analytics, and the
        // activity stays open with whatever was set up so far.
        try {
            prefs = this.getSharedPreferences("my_preferences", MODE_PRIVATE);
            setViews();
            setListeners();
            General.closeKeyboard(this);
            // Keeps the window from resizing or panning when the keyboard opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(),getString(R.string.forgot_password_header_title),0,true, R.drawable.forgot_pass_header);
            // The screen is reported under the same localized string used as the header title.
            Analytics.sendScreen(getString(R.string.forgot_password_header_title));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreate: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }
    private void setViews(){
        try {
            btn_forget_pass_send = (LinearLayout) findViewById(R.id.btn_forget_pass_send);
            edtForgetEmail = (EditText) findViewById(R.id.edit_forget_email);
            btn_close = findViewById(R.id.img_close);
            // SRC_ATOP tints the field's background drawable white without changing its shape.
            edtForgetEmail.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Must run after setViews, because it dereferences the view fields. If setViews failed, the
     * resulting NullPointerException is caught by onCreate's try.
     */
    private void setListeners(){
        btn_forget_pass_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click while a request is pending does nothing; only a reset of onForgetPass
                // re-enables sending.
                if (!onForgetPass){
                    onForgetPass = true;
                    forgetPass();
                }
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hides the keyboard and finishes without sending anything.
                General.closeKeyboard(ForgetPassActivity.this);
                finish();
            }
        });

        edtForgetEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. Text shorter than three characters gets the error, and
                // a non-matching address gets it again. For example, "ab" fails the length check,
                // and "abc" passes it but still has to pass validateEmail.
                try {
                    if (edtForgetEmail.getText().length() < 3) {
                        edtForgetEmail.requestFocus();
                        edtForgetEmail.setError(getString(R.string.forgot_pass_email_error));
                    }
                    // validateEmail returns a Boolean compared with equals(false), so only an
                    // explicit false sets the error; a null result does not.
                    if (General.validateEmail(edtForgetEmail.getText().toString()).equals(false)) {
                        edtForgetEmail.requestFocus();
                        edtForgetEmail.setError(getString(R.string.forgot_pass_email_error));
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onTextChanged: ", e);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The checks run in this order: length and blank text, then address format, then network. Each
     * early exit clears onForgetPass, so the user can correct the field and press send again.
     */
    private void forgetPass() {
        try {
            // Text shorter than three characters, or text that General.isEmptySpace reports, is
            // rejected before the format check.
            if (edtForgetEmail.getText().length() < 3 || General.isEmptySpace((edtForgetEmail.getText().toString()))) {
                edtForgetEmail.requestFocus();
                edtForgetEmail.setError(getString(R.string.forgot_pass_email_error));
                onForgetPass = false;
                return;
            }

            if (General.validateEmail(edtForgetEmail.getText().toString()).equals(false)) {
                edtForgetEmail.requestFocus();
                edtForgetEmail.setError(getString(R.string.forgot_pass_email_error));
                onForgetPass = false;
                return;
            }

            // With no network, the flag is reset and the shared network error screen opens instead
            // of a request.
            if (General.isNetworkAvailable()) {
                String url = getResources().getString(R.string.forget_pass_post_url);
                StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                JSONObject jsonRes;
                                try {
                                    // A body that is not JSON throws JSONException: the flag is
                                    // reset and a crash report is sent, but no message is shown.
                                    jsonRes = new JSONObject(response);
                                    if (Constants.DEBUG_MODE) {
                                        Log.d(TAG, "onResponse() returned: " + jsonRes);
                                    }
                                    // Status is compared case-sensitively, so "error" and "Error"
                                    // are separate branches with different fallback text. Any
                                    // other status, or none, shows "Try again".
                                    if (jsonRes.has("status")){
                                        if (jsonRes.getString("status").equals("error")){
                                            onForgetPass = false;
                                            if (jsonRes.has("reason")) {
                                                MyMessage.showStatusMessages(jsonRes.getString("reason"), 3000, 0);
                                            }else{
                                                MyMessage.showStatusMessages("Your request failed. Try again later.", 3000, 0);
                                            }
                                            General.closeKeyboard(ForgetPassActivity.this);
                                        }else
                                        if (jsonRes.getString("status").equals("Error")){
                                            onForgetPass = false;
                                            if (jsonRes.has("reason")) {
                                                MyMessage.showStatusMessages(jsonRes.getString("reason"), 3000, 0);
                                            } else {
                                                MyMessage.showStatusMessages("Try again", 3000, 0);
                                            }
                                            General.closeKeyboard(ForgetPassActivity.this);
                                        }else if (jsonRes.getString("status").equals("success")){
                                            if (prefs.getString("tennis_book.login.user_mode", "").equals("visitor")){
                                                if (jsonRes.has("message")) {
                                                    MyMessage.showEmailMessage(jsonRes.getString("message"), 10000);
                                                }else{
                                                    MyMessage.showEmailMessage("Check your email to change your password", 10000);
                                                }
                                                goToNext();
                                            }else{
                                                // The original response is passed along so that its
                                                // message can be shown once the log-out call
                                                // succeeds.
                                                removeOneSignalId(jsonRes);
                                            }
                                        }else{
                                            // A status key with any other value, for example
                                            // "pending", shows "Try again".
                                            onForgetPass = false;
                                            MyMessage.showStatusMessages("Try again", 3000, 0);
                                        }
                                    }else{
                                        onForgetPass = false;
                                        MyMessage.showStatusMessages("Try again", 3000, 0);
                                    }
                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", e);
                                    }
                                    onForgetPass = false;
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "onErrorResponse: ", error);
                                }
                                onForgetPass = false;
                                MyMessage.showStatusMessages("Try again", 3000, 0);
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("e", edtForgetEmail.getText().toString());
                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "getParams() returned: " + params);
                        }
                        return params;
                    }
                };
                // Tagged with the class name, so requests from this screen can be cancelled
                // together by that tag.
                MyRequests.getInstance(this).addToRequestQueue(jsonObjectRequest, this.getClass().getName());
            }else{
                onForgetPass = false;
                General.openNetworkError(this,1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "forgetPass: ", e);
            }
            onForgetPass = false;
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * POSTs the stored user id, device id and decrypted token to the log-out URL. On a success
     * status it shows the reset message taken from the forgot-password response and calls
     * goToNext. On any other status it shows an error and stays on this screen. If the body has no
     * status key, only the flag is reset.
     */
    private void removeOneSignalId(final JSONObject jsonRes) {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.log_out);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (Constants.DEBUG_MODE) {
                                    Log.d(TAG, "onResponse() returned: " + response);
                                }
                                try {
                                    // Cleared before parsing, so every response outcome, including
                                    // a parse failure, lets the button send again.
                                    onForgetPass = false;
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.has("status")){
                                        if (jsonObject.getString("status").equals("success")){
                                            if (Constants.DEBUG_MODE){
                                                Log.i(TAG, "onResponse: " + "OneSignalId removed");
                                            }
                                            if (jsonRes.has("message")) {
                                                MyMessage.showEmailMessage(jsonRes.getString("message"), 10000);
                                            }else{
                                                MyMessage.showEmailMessage("Check your email to change your password", 10000);
                                            }
                                            goToNext();
                                        }else{
                                            String msgStr = "There was an error. Try again later.";
                                            // A server-supplied error text replaces the default
                                            // message when present.
                                            if(jsonObject.has("error")) msgStr = jsonObject.getString("error");
                                            MyMessage.showStatusMessages(msgStr, MyMessage.MSG_LENGTH, 0);
                                        }
                                    }
                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", e);
                                    }
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE){
                                    Log.e(TAG, "onErrorResponse: ", error);
                                }
                                // A failed log-out request still moves on to the login screen, and
                                // no message is shown.
                                goToNext();
                            }
                        }){
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // Missing preferences are sent as empty strings rather than being left
                        // out.
                        params.put("user_id", prefs.getString("tennis_book.user_id",""));
                        params.put("device_id", prefs.getString("tennis_book.user_one_signal_id",""));
                        // The token is stored encrypted and decrypted only for this request body.
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE) {
                            // Only the keys are logged so the user token stays out of the log
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        }
                        return params;
                    }
                };
                MyRequests.getInstance(this).addToRequestQueue(stringRequest, this.getClass().getName());
            }else{
                onForgetPass = false;
                General.openNetworkError(this,1);
            }
        }catch(Exception e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "removeOneSignalId: ", e);
            }
            // An exception here is reported but leaves onForgetPass set, so the send button stays
            // blocked on this screen.
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Ends the flow: clears stored user data with MyUser.removeUserData and opens LoginActivity.
     * NEW_TASK with CLEAR_TASK removes every activity in the existing task, so back cannot return
     * here; finish then closes this screen.
     */
    private void goToNext(){
        General.closeKeyboard(this);
        MyUser.removeUserData();
        Intent login = new Intent(this,LoginActivity.class);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        finish();
    }
}
