/*
 * Signs a user in with email and password. onCreate wires watchers that flag field errors as the
 * user types. The login button is guarded by onLogin against double taps, and loginPost
 * re-validates through checkLogin before posting the credentials and device details. A response
 * with no "status" key is taken as the user record. It is saved through MyUser, a login event and
 * an anonymous Firebase sign-in follow, and LandingActivity replaces this screen. A "status" of
 * "error" shows the server's reason. A cached tutorial of type "register" is shown in a tappable
 * layout that opens YoutubeActivity. checkedLogin and onLogin are shared by the listeners, the
 * validator and the request callbacks.
 */
package net.calroren.tennisbook.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.MyUser;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.addVideos.YoutubeActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.register.RegisterActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private final static String TAG = "loginActivity";

    private LinearLayout btn_close;
    private TextView loginBtn;
    private LinearLayout joinBtn;
    private TextView btn_forget_pass;
    private EditText edtEmail;
    private EditText edtPass;
    RelativeLayout videoLayout;
    TextView videoTitle;
    /**
     * Stays null unless setVideo finds a tutorial of type "register".
     */
    String videoUrl;

    FirebaseAuth mAuth;

    private SharedPreferences prefs;
    /**
     * Only the last validation's verdict. loginPost rewrites it through checkLogin just before
     * deciding, so the watchers' values never decide a submission on their own.
     */
    private boolean checkedLogin = false;
    /**
     * Set when a login starts. It is cleared on failed validation, when offline, in both Volley
     * callbacks and on a JSON parse failure, so a second tap cannot send a duplicate request.
     */
    private boolean onLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        try {
            // prefs must be opened before setVideo reads the cached tutorials, and setViews must
            // run before setVideo and setListeners, which use the views it finds.
            prefs = getSharedPreferences("my_preferences",MODE_PRIVATE);
            setViews();
            setVideo();
            setListeners();
            Analytics.sendScreen("SIGNIN");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onCreate: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setVideo(){

        // With no cached tutorial list, the video layout keeps the visibility set in the layout
        // file.
        if(!prefs.getString("tennis_book.tutorials_videos","").equals("")){
            try {
                JSONArray tutorials = new JSONArray(prefs.getString("tennis_book.tutorials_videos",""));
                if(tutorials.length() > 0){
                    boolean show_layout = false;
                    // Each entry whose type is "register" overwrites the url and title, so the
                    // last match wins. With entries A and B both "register", B's url and title are
                    // used. An entry missing "type" throws JSONException and ends the loop early.
                    for(int i=0;i<tutorials.length();i++){
                        JSONObject tutorial = tutorials.getJSONObject(i);
                        if(tutorial.getString("type").equals("register")){
                            videoUrl = tutorial.getString("url");
                            // The title gets a suffix: "Sign up" is shown as "Sign up TUTORIAL".
                            videoTitle.setText(tutorial.getString("title") +" TUTORIAL");
                            show_layout = true;
                        }
                    }
                    if(show_layout){
                        videoLayout.setVisibility(View.VISIBLE);
                    }else {
                        // When nothing matches, only the title is hidden; the layout itself keeps
                        // its default visibility.
                        videoTitle.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void setViews(){
        try {
            btn_close = (LinearLayout) findViewById(R.id.img_close);
            joinBtn = (LinearLayout) findViewById(R.id.img_login_join);
            loginBtn = (TextView) findViewById(R.id.btn_login_login);
            btn_forget_pass = (TextView) findViewById(R.id.txt_login_forgot_pass);

            edtEmail = (EditText) findViewById(R.id.edit_login_email);
            edtPass= (EditText) findViewById(R.id.edit_login_password);

            edtPass.setTypeface(General.getBoldTypeface());

            videoLayout = (RelativeLayout)findViewById(R.id.video_layout);
            videoTitle = (TextView)findViewById(R.id.txtVideoTitle);
            videoTitle.setTypeface(General.getBoldTypeface());

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners(){

        try {
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A visitor goes on browsing the landing screen, the one below if there is one.
                    Intent intentToLanding = new Intent(LoginActivity.this, LandingActivity.class);
                    intentToLanding.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intentToLanding);
                    finish();
                }
            });

            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps while a request is in flight. The flag is set before loginPost
                    // so even a fast double tap sends one request.
                    if(!onLogin){
                        onLogin = true;
                        General.closeKeyboard(LoginActivity.this);
                        loginPost();
                    }
                }
            });

            joinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Register opens on top, so Back returns to this screen.
                    Intent intentToNext = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intentToNext);
                }
            });

            btn_forget_pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    General.closeKeyboard(LoginActivity.this);
                    Intent intentToNext = new Intent(LoginActivity.this, ForgetPassActivity.class);
                    startActivity(intentToNext);
                }
            });

            edtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The hint is cleared while the field has focus and restored with fixed
                        // English text when it loses focus.
                        edtEmail.setHint("");
                    }else{
                        edtEmail.setHint("Email");
                    }
                }
            });



            edtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        edtPass.setHint("");
                    }else{
                        edtPass.setHint("Password");
                    }
                }
            });

            edtEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty address, one shorter than 3 characters, or one that fails
                    // validateEmail shows the error and clears checkedLogin. A valid address sets
                    // nothing, so checkedLogin keeps whatever the password watcher last wrote.
                    if (edtEmail.getText().toString().equals("")) {
                        edtEmail.setError(getResources().getString(R.string.error_invalid_email));
                        checkedLogin = false;
                    } else if (edtEmail.getText().length() < 3) {
                        edtEmail.setError(getResources().getString(R.string.error_invalid_email));
                        checkedLogin = false;
                    } else if (General.validateEmail(edtEmail.getText().toString()).equals(false)) {
                            edtEmail.setError(getResources().getString(R.string.error_invalid_email));
                            checkedLogin = false;

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            edtPass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Passwords under 8 characters are flagged: "abc1234" (7) fails and "abc12345"
                    // passes. These flags only drive the error hints, because loginPost recomputes
                    // checkedLogin before sending.
                    if(edtPass.getText().toString().equals("")){
                        edtPass.setError(getString(R.string.error_password));
                        checkedLogin = false;
                    }else if(edtPass.getText().length()<8){
                        edtPass.setError(getString(R.string.error_password));
                        checkedLogin = false;
                    }else{
                        checkedLogin = true;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginActivity.this,YoutubeActivity.class);
                    // The url chosen by setVideo is passed under the key "VidUrl".
                    intent.putExtra("VidUrl",videoUrl);
                    startActivity(intent);
                }
            });




        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    private void loginPost(){
        try {
            // Rewrites checkedLogin from the current field contents, with field errors shown,
            // before anything is sent.
            checkLogin();
            if(!checkedLogin){
                onLogin = false;
                return;
            }
            if (General.isNetworkAvailable()){
                String loginPostUrl = getResources().getString(R.string.login_post_url);
                StringRequest LoginPostRequest = new StringRequest(Request.Method.POST, loginPostUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Cleared first, so every path through this response leaves
                                    // the button usable again.
                                    onLogin = false;
                                    // An empty body ends the attempt with no message.
                                    if (response.length() > 0) {
                                        JSONObject data = new JSONObject(response);
                                        if (Constants.DEBUG_MODE)
                                            Log.d("LoginPostResponse", "onResponse() returned: " + data);
                                        onLogin = false;
                                        // The presence of "status" marks a failure. Only "error"
                                        // produces a message, using "reason" when present, and any
                                        // other status value is shown nothing.
                                        if (data.has("status") ) {
                                            if (data.getString("status").equals("error")) {
                                                if (Constants.DEBUG_MODE)
                                                    Log.i(TAG, "onResponse: Login was unsuccessful ");
                                                if(data.has("reason")){
                                                    MyMessage.showStatusMessages(data.getString("reason"), 3000, 0);
                                                }else{
                                                    MyMessage.showStatusMessages("Sign in failed", 3000, 0);
                                                }
                                            }
                                        } else {
                                            if(!data.has("status")) {
                                                if (Constants.DEBUG_MODE)
                                                    Log.i(TAG, "onResponse: Login was successful");
                                                MyMessage.showStatusMessages("Successfully Sign in", 1500, 1);
                                                // Success path order: the typed password goes to
                                                // MyUser, the response object is saved as the user
                                                // data, then analytics and Firebase run before
                                                // navigation.
                                                MyUser.storeUserTokenPass(edtPass.getText().toString());
                                                MyUser.saveUserData(data);
                                                sendLoginEvent();
                                                authToFirebase();
                                                Intent intentToNext = new Intent(LoginActivity.this, LandingActivity.class);
                                                // With CLEAR_TOP, an existing LandingActivity in the
                                                // task is brought forward and the activities above
                                                // it are removed. finish() then drops this screen.
                                                intentToNext.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intentToNext);
                                                finish();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Reached when the body is not valid JSON or an expected key
                                    // has the wrong type.
                                    onLogin = false;
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onResponse: ", e);
                                    Analytics.sendCrashReport(e);
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures only re-enable the button; no message is shown
                        // to the user.
                        onLogin = false;
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onErrorResponse: ", error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // The email is sent exactly as typed, untrimmed. The password goes through
                        // General.EncryptPass, and a missing stored device id is sent as an empty
                        // string. Only the keys are logged, never the values.
                        params.put("e", edtEmail.getText().toString());
                        params.put("p", General.EncryptPass(edtPass.getText().toString()));
                        params.put("os","ANDROID");
                        params.put("device",General.getDeviceName());
                        params.put("d",prefs.getString("tennis_book.user_one_signal_id",""));
                        params.put("version",General.getDeviceOsVersion());
                        params.put("app_version",General.getAppVersion());
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                // Sent through the request queue's no-cache path, so a stored response is never
                // returned for a login.
                MyRequests.getInstance(this).addToRequestQueueNoCache(LoginPostRequest, this.getClass().getName());
            }else{
                // Offline, the flag is cleared here because no callback will run, and the network
                // error screen opens.
                onLogin = false;
                General.openNetworkError(this,1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "loginPost: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Anonymous Firebase sign-in runs asynchronously. MyUser.addUserToFireBase is called only
     * after it succeeds, and a failure is just logged, so login itself never depends on Firebase.
     */
    private void authToFirebase(){
        try {
            mAuth = FirebaseAuth.getInstance();
            mAuth.signInAnonymously()
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                MyUser.addUserToFireBase();
                                Log.d(TAG, "signInAnonymously:success");
                            } else {
                                Log.w(TAG, "signInAnonymously:failure", task.getException());
                            }
                        }
                    });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "authToFirebase: ", e);
        }
    }

    private void checkLogin(){
        try {
            if (edtEmail.getText().toString().equals("") || General.isEmptySpace(edtEmail.getText().toString())) {
                edtEmail.setError(getResources().getString(R.string.error_invalid_email));
                checkedLogin = false;
            } else if (edtEmail.getText().length() < 3 || General.isEmptySpace(edtEmail.getText().toString())) {
                edtEmail.setError(getResources().getString(R.string.error_invalid_email));
                checkedLogin = false;
            } else {
                if (General.validateEmail(edtEmail.getText().toString()).equals(false)) {
                    edtEmail.setError(getResources().getString(R.string.error_invalid_email));
                    checkedLogin = false;
                } else {
                    if (edtPass.getText().toString().equals("") || General.isEmptySpace(edtPass.getText().toString())) {
                        edtPass.setError(getString(R.string.error_password));
                        checkedLogin = false;
                    } else if (edtPass.getText().length() < 8) {
                        edtPass.setError(getString(R.string.error_password));
                        checkedLogin = false;
                    } else {
                        checkedLogin = true;
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "checkLogin: ", e);
            Analytics.sendCrashReport(e);
            // Any exception counts as invalid, so loginPost aborts and clears onLogin.
            checkedLogin = false;
        }
    }

    /**
     * Wrapped on its own because onResponse's catch handles only JSONException. An analytics
     * failure here therefore cannot stop the sign-in from reaching LandingActivity.
     */
    private void sendLoginEvent(){
        try {
            Analytics.sendEvent("LOGIN","USER LOGIN");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "sendLoginEvent: ", e);
            Analytics.sendCrashReport(e);
        }
    }
}
