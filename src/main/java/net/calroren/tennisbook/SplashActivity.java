/*
 * Runs the launch screen and decides where the app goes next. onCreate draws the splash image,
 * seeds default preferences on first run and, if a network is available, posts the init request. A
 * successful init response is cached field by field into the shared preferences. If the
 * application status is "1", the code then fetches countries when none are cached, or goes
 * straight to loginPost, which signs in again with the stored credentials. Most outcomes go
 * through continueToNextScreen, which waits SPLASH_DISPLAY_LENGTH ms before opening the login,
 * landing or network-error screen. The prefs field, the destroyed flag and the handler field are
 * shared by all of these steps, and prefs must be assigned before any of them runs.
 */
package net.calroren.tennisbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.helpers.Speaker;
import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.login.LoginActivity;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "splashActivity";
    /**
     * Holds the Handler from the most recent delayed step. continueToNextScreen and
     * onActivityResult each replace it with a new one, and onDestroy clears the pending posts of
     * whichever Handler it holds at that moment.
     */
    private Handler handler;
    /**
     * Set to true in onDestroy. The init callbacks and continueToNextScreen check it, so a network
     * response that arrives after the splash is gone does not start another activity.
     */
    private boolean destroyed = false;
    /**
     * Delay in milliseconds before navigating: 3000 is 3 seconds. It counts from the moment the
     * last network step finishes, so the splash stays visible for the request time plus 3 seconds.
     */
    private int SPLASH_DISPLAY_LENGTH = 3000;

    /**
     * Assigned in onCreate before setFirstTime or any request is made. Almost every other method
     * reads or writes it, so calling them before that assignment would throw NullPointerException.
     */
    private SharedPreferences prefs;

    /**
     * Written only by checkLogin and read right after it in loginPost. If checkLogin catches an
     * exception, this keeps its previous value, which is false on a fresh instance.
     */
    private Boolean loggedIn = false;
    /**
     * Codes passed to continueToNextScreen. Any other value falls into its final else branch,
     * which behaves the same as WELCOME.
     */
    private static final int SPLASH_NEXT_SCREEN_WELCOME = 0;
    private static final int SPLASH_NEXT_SCREEN_LANDING = 1;
    private static final int SPLASH_NEXT_SCREEN_NETWORK = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // One catch covers the whole startup sequence. If any step throws, the steps after it are
        // skipped, nothing is scheduled, and the activity stays on the splash image.
        try {

            setSplashBg();

            // Must come before setFirstTime and getJsonInit, because both use prefs immediately.
            prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);

            setFirstTime();

            // With a connection, the init request starts at once. Without one, the network-error
            // screen is shown after the usual delay.
            if (General.isNetworkAvailable()) {
                if (Constants.DEBUG_MODE) {
                    Log.i("ApplicationNetwork", "Available");
                }
                getJsonInit();
            } else {
                if (Constants.DEBUG_MODE) {
                    Log.i("ApplicationNetwork", "NotAvailable");
                }
                // We're offline stay on the same screen and show an error network
                continueToNextScreen(SPLASH_NEXT_SCREEN_NETWORK);

            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreate: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }


    /**
     * Function responsible for setting the splash image and logo.
     */
    private void setSplashBg() {
        // Catches only Resources.NotFoundException. Any other exception here, such as a failed
        // cast of a view, reaches the catch in onCreate, which then skips the preference setup and
        // the init request.
        try {
            SimpleDraweeView draw = (SimpleDraweeView) findViewById(R.id.splash_img);

            // The Fresco request is built only to get the Uri of the raw resource. That Uri is
            // handed to the controller, and auto-play means an animated resource starts playing on
            // its own.
            ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(R.raw.photo_splash).build();

            draw.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(request.getSourceUri())
                    .setAutoPlayAnimations(true)
                    .build());

            ImageView spashLogo = (ImageView) findViewById(R.id.splash_logo);

            TextView splashDescr = (TextView) findViewById(R.id.txt_splash_descr);

            // Only the description text gets the light typeface; the logo view is looked up but
            // not changed.
            splashDescr.setTypeface(General.getLightTypeface());
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setSplashBg: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Function responsible for assign default values to the preferences file.
     */
    private void setFirstTime() {
        // The string "true" under the first-time key marks seeding as done. A missing value or any
        // other value triggers a full reseed, which overwrites any settings, tutorial flags and
        // showcases the user had changed. Each put uses its own apply, so the values are written
        // asynchronously, one edit at a time.
        try {
            // On the first launch getString returns the default "", which is not "true", so every
            // default below is written.
            if (!prefs.getString("tennis_book:first_time_app", "").equals("true")) {
                prefs.edit().putString("tennis_book:first_time_app", "true").apply();
                prefs.edit().putString("tennis_book:user_notifications_enabled", "true").apply();
                prefs.edit().putString("tennis_book:settings_notifications_speech_enabled", "true").apply();
                prefs.edit().putString("tennis_book:settings_tap_to_talk", "false").apply();
                prefs.edit().putString("tennis_book:settings_active_menu_bar", "false").apply();
                prefs.edit().putString("tennis_book:settings_active_tutorial", "true").apply();
                // Assign default values to the tutorial flags
                prefs.edit().putString("tennis_book.tutorials_home", "true").apply();
                prefs.edit().putString("tennis_book.tutorials_new_match", "true").apply();
                prefs.edit().putString("tennis_book.tutorials_my_book", "true").apply();

                // Resets the showcases together with the tutorial flags so that a first run shows
                // every guided hint.
                MyShowCase.resetAllShowCases(getApplicationContext());

            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setFirstTime: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Function responsible to get the API JSON URL.
     */
    private void getJsonInit() {
        // Sends a POST with no body parameters to the init URL. Only a missing URL resource is
        // caught here; network and parse failures are handled inside the two listeners.
        try {
            String url = getResources().getString(R.string.init_url);
            // Start the request
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The response can arrive after onDestroy. Returning here avoids
                            // writing preferences and starting activities for a finished splash.
                            if (destroyed) {
                                return;
                            }
                            try {
                                JSONObject json = new JSONObject(response);
                                // An empty object such as {} has length 0. Nothing is stored and
                                // nothing is scheduled, so the splash stays where it is.
                                if (json.length() > 0) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.d(TAG, "Init onResponse() returned: " + json);
                                    }
                                    // Each getJSONArray or getJSONObject throws JSONException when
                                    // its key is missing or holds the wrong type, and that leads
                                    // to the catch below. Values already written before the
                                    // failing key stay in preferences.
                                    prefs.edit().putString("tennis_book.slide_menu_response", json.getJSONArray("menu").toString()).apply();
                                    prefs.edit().putString("tennis_book.courts_response", json.getJSONArray("courts").toString()).apply();
                                    prefs.edit().putString("tennis_book.level_response", json.getJSONArray("levels").toString()).apply();
                                    prefs.edit().putString("tennis_book.banners_response", json.getJSONArray("banners").toString()).apply();
                                    prefs.edit().putString("tennis_book.banners_packages", json.getJSONObject("packages").toString()).apply();
                                    prefs.edit().putString("tennis_book.match_decline", json.getJSONArray("declines").toString()).apply();
                                    prefs.edit().putString("tennis_book.report_reasons", json.getJSONArray("comments").toString()).apply();
                                    prefs.edit().putString("tennis_book.club_members_reasons", json.getJSONArray("member_declines").toString()).apply();

                                    /*
                                    Get the JSON object of settings
                                     */
                                    JSONObject settings = json.getJSONObject("settings");
                                    // Some numeric settings are stored as strings through
                                    // String.valueOf and others with putInt, so readers must use
                                    // the matching getter. For example, a min_distance of 25 is
                                    // stored as "25", and getInt on that key would throw
                                    // ClassCastException.
                                    prefs.edit().putString("tennis_book.videos_api_key", settings.getString("youtube_key")).apply();
                                    prefs.edit().putString("tennis_book.videos_results", String.valueOf(settings.getInt("youtube_search_results"))).apply();
                                    prefs.edit().putString("tennis_book.radius_min", String.valueOf(settings.getInt("min_distance"))).apply();
                                    prefs.edit().putString("tennis_book.radius_max", String.valueOf(settings.getInt("max_distance"))).apply();
                                    prefs.edit().putString("tennis_book.club_max_distance", String.valueOf(settings.getInt("club_max_distance"))).apply();
                                    prefs.edit().putString("tennis_book.book_wait_to_book", String.valueOf(settings.getInt("wait_to_book_default"))).apply();
                                    prefs.edit().putString("tennis_book.analytics_track_id", settings.getString("trackid")).apply();
                                    prefs.edit().putString("tennis_book.donate_color", settings.getString("donate_color")).apply();
                                    prefs.edit().putString("tennis_book.donate_text_color", settings.getString("donate_text_color")).apply();
                                    prefs.edit().putString("tennis_book.donate_url", settings.getString("donate_url")).apply();
                                    prefs.edit().putString("tennis_book.invite_default_distance", String.valueOf(settings.getInt("invite_default_distance"))).apply();
                                    prefs.edit().putString("tennis_book.club_default_distance", String.valueOf(settings.getInt("club_default_distance"))).apply();
                                    prefs.edit().putString("tennis_book.application_status", String.valueOf(settings.getInt("app_status"))).apply();
                                    prefs.edit().putString("tennis_book.weather_key", settings.getString("weather_key")).apply();
                                    prefs.edit().putInt("tennis_book.club_max_book_date", settings.getInt("club_max_book_date")).apply();
                                    prefs.edit().putInt("tennis_book.club_response_max", settings.getInt("club_response_max")).apply();
                                    prefs.edit().putInt("tennis_book.club_response_min", settings.getInt("club_response_min")).apply();
                                    prefs.edit().putInt("tennis_book.chat_paginate", settings.getInt("chat_paginate_value")).apply();
                                    // optString returns "" when the key is absent, so these two
                                    // store URLs are optional. Every getString and getInt above is
                                    // required.
                                    prefs.edit().putString("tennis_book.app_store_url", settings.optString("ios_url")).apply();
                                    prefs.edit().putString("tennis_book.play_store_url", settings.optString("android_url")).apply();
                                    // Tutorials are read from the top-level object, not from
                                    // settings.
                                    prefs.edit().putString("tennis_book.tutorials_videos", json.getJSONArray("tutorials").toString()).apply();
                                    prefs.edit().putInt("tennis_book.token_valid_time", settings.getInt("token_valid_time")).apply();

                                    prefs.edit().putInt("tennis_book.help_chat_id", settings.getInt("help_chat_id")).apply();
                                    prefs.edit().putInt("tennis_book.subscription_popup", settings.getInt("subscription_popup")).apply();
                                    // The screen event is sent only after every required field has
                                    // parsed.
                                    Analytics.sendScreen("SPLASH");
                                    // The status is compared as the string "1" because it was
                                    // stored through String.valueOf. A status of 0, or any other
                                    // number, opens ApplicationErrorActivity.
                                    if (prefs.getString("tennis_book.application_status", "").equals("1")) {
                                        // Get Countries
                                        if (prefs.getString("tennis_book.countries_response", "").equals("")) {
                                            // The countries list stays cached across launches and
                                            // is fetched only while its preference is still empty.
                                            getCountries();
                                        } else {
                                            loginPost();
                                        }
                                    } else {
                                        Intent i = new Intent(SplashActivity.this, ApplicationErrorActivity.class);
                                        // Clearing the task means the back button cannot return to
                                        // the splash or to anything opened before it.
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        finish();
                                    }
                                }
                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "onResponse: ", e);
                                }
                                // A malformed or incomplete init payload opens the
                                // application-error screen right away, with no splash delay.
                                Intent i = new Intent(SplashActivity.this, ApplicationErrorActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                                Analytics.sendCrashReport(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (destroyed) {
                                return;
                            }
                            // A network or server error also opens the application-error screen
                            // immediately. The debug log is written after finish.
                            Intent i = new Intent(SplashActivity.this, ApplicationErrorActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                            if (Constants.DEBUG_MODE) {
                                Log.d(TAG, "Init onErrorResponse() returned: " + error);
                            }
                        }
                    }
            );
            // Every request in this activity is queued with the class name as its tag.
            MyRequests.getInstance(SplashActivity.this).addToRequestQueue(request, getClass().getName());
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getJson: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Function responsible to call the countries request and assign values to be able to replicate once needed.
     */
    private void getCountries() {
        // Reached only from the init response, when no countries are cached. It runs without a try
        // block, so a missing URL resource is not caught here.
        String url = getResources().getString(R.string.countries_url);
        // Start the request
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty body, a missing "countries" key or an empty array shows the
                            // network error screen.
                            if (response.length() > 0) {
                                JSONObject json = new JSONObject(response);
                                if (Constants.DEBUG_MODE) {
                                    Log.d(TAG, "CountriesResponseonResponse() returned: " + json);
                                }
                                if (json.has("countries")) {
                                    // For example, {"countries": []} passes the has check but has
                                    // length 0, so it goes to the network-error screen and no
                                    // cache is written.
                                    if (json.getJSONArray("countries").length() >= 1) {
                                        prefs.edit().putString("tennis_book.countries_response", json.getJSONArray("countries").toString()).apply();
                                        // With no stored email there are no credentials, so the
                                        // user goes to the welcome screen without a login attempt.
                                        if (prefs.getString("tennis_book.user_email", "").equals("")) {
                                            continueToNextScreen(SPLASH_NEXT_SCREEN_WELCOME);
                                        } else {
                                            loginPost();
                                        }
                                    } else {
                                        continueToNextScreen(SPLASH_NEXT_SCREEN_NETWORK);
                                    }
                                } else {
                                    continueToNextScreen(SPLASH_NEXT_SCREEN_NETWORK);
                                }
                            } else {
                                continueToNextScreen(SPLASH_NEXT_SCREEN_NETWORK);
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onResponse: ", e);
                            }
                            continueToNextScreen(SPLASH_NEXT_SCREEN_NETWORK);
                            Analytics.sendCrashReport(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any transport or server error for countries shows the network-error
                        // screen, and no cache is written.
                        continueToNextScreen(SPLASH_NEXT_SCREEN_NETWORK);
                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "Countries onErrorResponse() returned: " + error);
                        }
                    }
                }

        );


        MyRequests.getInstance(SplashActivity.this).addToRequestQueue(request, getClass().getName());

    }


    @Override
    protected void onDestroy() {
        // Callbacks already posted to the Handler are removed before the reference is cleared.
        super.onDestroy();
        // Set after super.onDestroy. Volley callbacks and Handler posts run on the main thread, so
        // none can run between these statements.
        destroyed = true;
        if (handler != null) {
            // A null token removes every pending callback and message on this Handler, so a
            // pending navigation does not fire after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        General.closeKeyboard(this);
        // Destroy the speaker object
        Speaker speaker = new Speaker("");
        speaker.destroy();
    }

    /**
     * Function responsible to check if the user email and password is saved in the preferences then login via post and keep
     * users logged in.
     */
    private void loginPost() {
        // checkLogin runs synchronously and sets loggedIn before the branch below reads it.
        checkLogin();
        if (!loggedIn) {
            continueToNextScreen(SPLASH_NEXT_SCREEN_WELCOME);
        } else {
            // Valid email and password are found in the preferences, then login user.
            String url = getResources().getString(R.string.login_post_url);
            // Post request to be able to send parameters
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Response is not empty
                                if (response.length() >= 1) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.d(TAG, "Login Post onResponse() returned: " + response);
                                    }
                                    JSONObject jObj = new JSONObject(response);
                                    // there's a status
                                    if (jObj.has("status")) {
                                        // Only the exact values "Error" and "error" count as
                                        // failure. Any other status value, such as "ok", matches
                                        // neither branch, so nothing is scheduled and the splash
                                        // stays.
                                        if (jObj.getString("status").equals("Error") || jObj.getString("status").equals("error")) {
                                            MyUser.removeUserData();
                                            // The topic name joins a fixed prefix, the stored user
                                            // id and the FCM_TOKEN_ANDROID string resource.
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic("tennis_book_user_" + prefs.getString("tennis_book.user_id", "") + getString(R.string.FCM_TOKEN_ANDROID));
                                            continueToNextScreen(SPLASH_NEXT_SCREEN_WELCOME);
                                        }
                                    }
                                    // Fresh Login
                                    if (!jObj.has("status")) {
                                        // A missing status means success. The whole object goes to
                                        // MyUser.saveUserData, the anonymous Firebase sign-in
                                        // starts without being awaited, and the landing screen
                                        // opens after the delay.
                                        MyUser.saveUserData(jObj);
                                        authUser();
                                        continueToNextScreen(SPLASH_NEXT_SCREEN_LANDING);
                                    }
                                } else {
                                    // No Response meaning auth fail, so remove saved data and back to Login page
                                    MyUser.removeUserData();
                                    continueToNextScreen(SPLASH_NEXT_SCREEN_WELCOME);
                                }

                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "onResponse: ", e);
                                }
                                // Malformed JSON sends the user to welcome but keeps the stored
                                // credentials, because removeUserData is not called on this path.
                                continueToNextScreen(SPLASH_NEXT_SCREEN_WELCOME);
                                Analytics.sendCrashReport(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "Login onErrorResponse: ", error);
                            }
                            // A network failure also goes to welcome and leaves the saved user
                            // data as it is.
                            continueToNextScreen(SPLASH_NEXT_SCREEN_WELCOME);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("e", prefs.getString("tennis_book.user_email", ""));
                    params.put("p", General.EncryptPass(MyUser.getUserTokenPass()));
                    params.put("d", prefs.getString("tennis_book.user_one_signal_id", ""));
                    params.put("os", "ANDROID");
                    params.put("device", General.getDeviceName());
                    params.put("version", General.getDeviceOsVersion());
                    params.put("app_version", General.getAppVersion());
                    if (Constants.DEBUG_MODE) {
                        // Log the parameters without the password
                        Map<String, String> loggedParams = new HashMap<>(params);
                        loggedParams.remove("p");
                        Log.d(TAG, "Login getParams() returned: " + loggedParams);
                    }

                    return params;
                }
            };
            MyRequests.getInstance(SplashActivity.this).addToRequestQueue(request, getClass().getName());
        }
    }

    /**
     * Starts an anonymous Firebase sign-in. The result is only logged, and navigation never waits
     * for it. The listener is scoped to this activity, so it is dropped if the activity stops
     * before the task completes.
     */
    private void authUser() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        mAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInAnonymously:success");
                        } else {
                            Log.w(TAG, "signInAnonymously:failure", task.getException());
                        }
                    }
                });

    }

    /**
     * Every screen change except the application-error path goes through here. Volley delivers
     * responses on the main thread, so new Handler() binds to the main looper. For example, an
     * init response at 1.2 s leads to navigation at about 4.2 s.
     */
    private void continueToNextScreen(final int NextScreen) {
        if (destroyed) {
            return;
        }
        // A new Handler replaces any earlier one in the field. onDestroy can then clear only this
        // latest one.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NextScreen == SPLASH_NEXT_SCREEN_WELCOME) {
                        // Set User mode to be Visitor in the preferences
                        prefs.edit().putString("tennis_book.login.user_mode", "visitor").apply();
                        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();

                    } else if (NextScreen == SPLASH_NEXT_SCREEN_LANDING) {

                        Intent i = new Intent(SplashActivity.this, LandingActivity.class);
                        startActivity(i);
                        finish();
                    } else if (NextScreen == SPLASH_NEXT_SCREEN_NETWORK) {
                        // The network-error path does not finish the splash, so the user can come
                        // back to it.
                        General.openNetworkError(SplashActivity.this, 0);
                    } else {
                        // Set User mode to be Visitor in the preferences
                        prefs.edit().putString("tennis_book.login.user_mode", "visitor").apply();
                        // The fallback for unknown codes repeats the WELCOME behaviour.
                        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                } catch (Exception e) {
                    // A failure during navigation is logged and reported, and the splash stays
                    // open.
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "run: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    /**
     * Function responsible to check whether a user is saved in the preferences or not.
     */
    private void checkLogin() {
        // Both the stored email and the token password must be non-empty. For example, an email
        // that is set with an empty token gives false and writes visitor mode.
        try {
            if (prefs.getString("tennis_book.user_email", "").equals("") || MyUser.getUserTokenPass().equals("")) {
                loggedIn = false;
                prefs.edit().putString("tennis_book.login.user_mode", "visitor").apply();
            } else {
                loggedIn = true;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "checkLogin: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Function responsible for showing an Alert dialog.
     */
    private void showInternetAlert() {
        // Builds a three-button dialog. Cancel closes the splash, the settings button opens the
        // Wi-Fi settings with request code 1, and retry sends the init request again.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Alert Title
        alertDialogBuilder.setTitle(R.string.dialog_error_internet);
        // Alert Message
        alertDialogBuilder.setMessage(R.string.dialog_error_internet_msg);
        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel btn action
                dialog.dismiss();
                finish();
            }
        });
        alertDialogBuilder.setNeutralButton(R.string.dialog_error_internet_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // open settings
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);

            }
        });
        alertDialogBuilder.setPositiveButton(R.string.dialog_retry_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // Retry calls getJsonInit again without checking the network first. If that
                // request fails, its error listener opens the application-error screen.
                getJsonInit();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from Wi-Fi settings, a working connection leads to an init retry after the
        // splash delay. No connection leads to the network-error screen. Exceptions here are
        // logged in debug mode but not reported.
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the Wi-Fi settings screen
        if (requestCode == 1) {
            try {
                if (General.isNetworkAvailable()) {
                    // The retry is posted on the handler field, so onDestroy cancels it if the
                    // activity is destroyed before the delay ends.
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getJsonInit();
                        }
                    }, SPLASH_DISPLAY_LENGTH);
                } else {
                    continueToNextScreen(SPLASH_NEXT_SCREEN_NETWORK);
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "onActivityResult: ", e);
                }
            }
        }
    }

}
