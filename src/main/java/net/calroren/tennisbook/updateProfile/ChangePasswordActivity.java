/*
 * Lets a signed-in user change their password using three fields: old, new and confirm. The fields
 * are checked as the user types and again when the change button is pressed, and then the
 * encrypted old and new passwords are posted as JSON to the change-password URL. onCreate must run
 * setViews before setTextInputTypefaces and setListeners, because both dereference the views it
 * assigns. changePass fills the shared json field and calls sendPass, which turns that field into
 * a Volley POST body. On a success status the typed new password is handed to MyUser and the user
 * is sent to LandingActivity.
 */
package net.calroren.tennisbook.updateProfile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.MyUser;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.login.ForgetPassActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    private static final String TAG = "changePasswordActivity";
    /**
     * The old, new and confirmation password inputs; the text watchers and changePass both read
     * them.
     */
    private EditText newPass, newPasConfirm, oldpass;
    private LinearLayout img_close, btnChangePass;
    /**
     * Floating-label wrappers around the three inputs, used here only to give them a bold
     * typeface.
     */
    private TextInputLayout oldpasss, newpass, repass;
    private RelativeLayout forgotPass;
    private SharedPreferences prefs;
    /**
     * Request body, built by changePass and read by sendPass. It lives as long as the activity,
     * and each put overwrites the same five keys, so a second attempt replaces the fields rather
     * than adding new ones.
     */
    private JSONObject json = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Any setup exception is logged in debug builds and sent as a crash report, so the screen
        // still opens but the steps after the failing one never run.
        try{
        prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);

        // Must run first, since the next two calls use the views assigned here.
        setViews();
        setTextInputTypefaces();
        setListeners();
        // Fills the shared header layout with the change-password title and icon.
        General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(),
                getString(R.string.change_pass_header), 0, true, R.drawable.forgot_pass_header);
            Analytics.sendScreen(getString(R.string.change_pass_header));
        }catch (Exception e) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreate: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Looks up every view from activity_change_password. A failed lookup or cast is reported, and
     * the fields after it stay unassigned.
     */
    private void setViews() {
        try {
            newPass = (EditText) findViewById(R.id.change_pass_new);
            newPasConfirm = (EditText) findViewById(R.id.change_pass_confirm);
            oldpass = (EditText) findViewById(R.id.change_old_pass);
            btnChangePass = (LinearLayout) findViewById(R.id.btnChange_change_pass);
            img_close = (LinearLayout) findViewById(R.id.img_close);
            oldpasss = (TextInputLayout) findViewById(R.id.old_passsss);
            newpass = (TextInputLayout) findViewById(R.id.new_pass);
            repass = (TextInputLayout) findViewById(R.id.re_new_pass);
            forgotPass = (RelativeLayout) findViewById(R.id.forgot_pass_layout);
        }catch (Exception e) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setTextInputTypefaces() {
        try {
            oldpasss.setTypeface(General.getBoldTypeface());
            repass.setTypeface(General.getBoldTypeface());
            newpass.setTypeface(General.getBoldTypeface());
        }catch (Exception e) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "setTextInputTypefaces: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Wires the change, close and forgot-password buttons, and adds live length checks to the
     * three password inputs.
     */
    private void setListeners() {
        //********************************
        //* Listener added to the button  *
        //********************************
        btnChangePass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changePass();
            }
        });
        //********************************************************************
        //* Listener added to the Layout for closing activity and finishing   *
        //********************************************************************
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard, then ends this activity without sending anything.
                General.closeKeyboard(ChangePasswordActivity.this);
                ChangePasswordActivity.this.finish();
            }
        });
        //**************************************************************************
        //* Listener added to the forgot pass button so user enters forgot pass   *
        //**************************************************************************
        forgotPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens ForgetPassActivity on top of this screen; this activity is not finished,
                // so going back returns here.
                Intent i = new Intent(ChangePasswordActivity.this, ForgetPassActivity.class);
                startActivity(i);
            }
        });

        oldpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sets the length error on every keystroke while the text is under 8 characters,
                // for example after typing 'abc'. requestFocus keeps the cursor in this field.
                if (oldpass.getText().toString().length() < 8) {
                    oldpass.requestFocus();
                    oldpass.setError(getString(R.string.error_password_characters));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Applies the same 8-character minimum to the new password on each keystroke.
                if (newPass.getText().toString().length() < 8) {
                    newPass.requestFocus();
                    newPass.setError(getString(R.string.error_password_characters));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newPasConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two checks run in order on each keystroke. When both fail, the mismatch message
                // set second replaces the length message: with new 'secret12' and confirm 'secr',
                // only the mismatch error shows.
                if (newPasConfirm.getText().toString().length() < 8) {
                    newPasConfirm.requestFocus();
                    newPasConfirm.setError(getString(R.string.error_password_characters));
                }
                // Compares against newPass as it is right now; editing newPass afterwards does not
                // re-run this check.
                if (!newPasConfirm.getText().toString().equals(newPass.getText().toString())) {
                    newPasConfirm.requestFocus();
                    newPasConfirm.setError(getString(R.string.error_password_match));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Validates the fields in a fixed order and stops at the first failure, putting an error on
     * that field. Only when every check passes does it build the request body and send it.
     */
    private void changePass() {
        //**************************************************************************
        //* Method where initially user input is validated, and creates a JSON    *
        //* object to send to the server                                          *
        //**************************************************************************

        //*****************************************************
        //* Validate user inputted data.                      *
        //* If there are mistakes in the data an error shows  *
        //*****************************************************
        if (oldpass.getText().toString().length() > 0 && !General.isEmptySpace(oldpass.getText().toString())) {
            // Reached only for non-empty text that General.isEmptySpace does not flag. The typed
            // value must equal the password MyUser holds, so a wrong old password is rejected
            // locally before any request is made.
            if (!oldpass.getText().toString().equals(MyUser.getUserTokenPass())) {
                oldpass.requestFocus();
                oldpass.setError(getString(R.string.error_no_old_password));
                return;
            }
        } else {
            // An empty or space-only old password gets the same error text as a wrong one.
            oldpass.requestFocus();
            oldpass.setError(getString(R.string.error_no_old_password));
            return;
        }

        // This length check runs after the equality check, so it only fires when the stored
        // password itself is shorter than 8. For example, a stored 'abc1234' that is typed
        // correctly still fails here.
        if (oldpass.getText().toString().length() < 8) {
            oldpass.requestFocus();
            oldpass.setError(getString(R.string.error_no_old_password));
            return;
        }
        // The new password needs at least 8 characters and must not be flagged by
        // General.isEmptySpace.
        if (newPass.getText().toString().length() < 8 || General.isEmptySpace(newPass.getText().toString())) {
            newPass.requestFocus();
            newPass.setError("Invalid Password");
            return;
        }
        // The confirmation must match exactly, including case; the error is shown on the
        // confirmation field.
        if (!newPass.getText().toString().equals(newPasConfirm.getText().toString())) {
            newPasConfirm.requestFocus();
            newPasConfirm.setError("Passwords don't match");
            return;
        }
            //* ************************************************
            //* Create a JSON Object and enter data accordingly *
            //* ************************************************
            try {
                // The user's identity comes from values saved in my_preferences, and any missing
                // key becomes an empty string. The token is stored encrypted and is decrypted here
                // before sending.
                json.put("user_id", prefs.getString("tennis_book.user_id", ""));
                json.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                json.put("email", prefs.getString("tennis_book.user_email", ""));
                // Both passwords pass through General.EncryptPass: key1 carries the old one and
                // key2 the new one.
                json.put("key1", General.EncryptPass(oldpass.getText().toString()));
                json.put("key2", General.EncryptPass(newPass.getText().toString()));
                General.closeKeyboard(this);
                sendPass();
                if (Constants.DEBUG_MODE) {
                    // Logs only the key names, never their values.
                    Log.i("changePassJson", String.valueOf(json.names()));
                }
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "changePass: ", e);
                }
                Analytics.sendCrashReport(e);
            }

    }

    /**
     * Turns the json field into a UTF-8 JSON POST body and acts on the status in the server's
     * reply.
     */
    private void sendPass() {
        //**************************************************************************
        //* A String Request to the server where we send the json object and      *
        //* parse the results from the server.                                    *
        //**************************************************************************

        if (json.length() == 0) {
            // Nothing is sent if json holds no keys, for example when the first put in changePass
            // threw.
            return;
        }

        String url = getResources().getString(R.string.change_pass_url);
        // The body is fixed here, so later changes to json do not alter a request that is already
        // queued.
        final String requestBody = json.toString();

        // prepare the Request
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //****************************************************************************
                        //* If request is successful we store the new password                        *
                        //****************************************************************************
                        try {
                            // An empty reply is ignored. A reply with no status key, or with a
                            // status other than error or success, also shows nothing.
                            if (response.length() > 0) {
                                JSONObject jsonObject = new JSONObject(response);
                                if(Constants.DEBUG_MODE){
                                    Log.d(TAG, "onResponse() returned: " + jsonObject);
                                }
                                if (jsonObject.has("status")) {
                                    // Error replies show the server's reason, or a default text
                                    // when there is none, using type 0; success replies use type
                                    // 1.
                                    if (jsonObject.getString("status").equals("error")) {
                                        if (jsonObject.has("reason")) {
                                            MyMessage.showStatusMessages(jsonObject.getString("reason"), 3000, 0);
                                        } else {
                                            MyMessage.showStatusMessages("Password did not change. Try again later", 3000, 0);
                                        }

                                    } else if (jsonObject.getString("status").equals("success")) {
                                        if (jsonObject.has("message")) {
                                            MyMessage.showStatusMessages(jsonObject.getString("message"), 3000, 1);
                                        } else {
                                            MyMessage.showStatusMessages("Password changed", 3000, 1);
                                        }
                                        // The typed new password is handed to MyUser, so the next
                                        // changePass compares the old-password field against it.
                                        // After that, LandingActivity opens and this screen
                                        // finishes.
                                        MyUser.storeUserTokenPass(newPass.getText().toString());
                                        Intent intent = new Intent(ChangePasswordActivity.this, LandingActivity.class);
                                        startActivity(intent);
                                        ChangePasswordActivity.this.finish();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when the reply is not valid JSON; the error is only logged
                            // and reported, and the user sees no message.
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onResponse: ", e);
                            }
                            Analytics.sendCrashReport(e);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Do something when error occurred
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "onErrorResponse: ", error);
                }
                // Every network or HTTP error shows the same generic failure text.
                MyMessage.showStatusMessages("Password did not change. Try again later", 3000, 0);
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Marks the body as UTF-8 JSON instead of Volley's default form encoding.
                // String.format with no arguments returns the text unchanged.
                return String.format("application/json; charset=utf-8");
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // requestBody comes from json.toString() and so is not null here. The bytes
                    // are UTF-8 to match the declared charset.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    if (Constants.DEBUG_MODE) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    }
                    return null;
                }

            }

        };
        // Queued on the app's shared MyRequests queue without caching, tagged with this class
        // name.
        MyRequests.getInstance(this).addToRequestQueueNoCache(jsonObjectRequest, getClass().getName());
    }
}
