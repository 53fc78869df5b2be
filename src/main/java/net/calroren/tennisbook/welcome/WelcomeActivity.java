/*
 * Shows the join screen with two controls: one opens the login screen and keeps this screen
 * underneath it, the other opens the welcome view screen and closes this one. onCreate looks up
 * the views first, then attaches listeners that use those fields. Each step catches its own
 * exceptions, logs them only when debug mode is on, and sends them as crash reports. Pressing back
 * sends the user to the device home screen instead of closing this screen.
 */
package net.calroren.tennisbook.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.login.LoginActivity;

public class WelcomeActivity extends AppCompatActivity {

    private static final String TAG = "welcomeActivity";

    private TextView btnLogin, btnVisitor;
    /**
     * Shared by both click handlers and replaced on every click.
     */
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        try {
            // Must run before setListeners. If a lookup fails, setViews reports it, leaves the
            // field null, and the listener setup then throws into the catch below.
            setViews();
            setListeners();
            Analytics.sendScreen("JOIN");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreate: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }


    /**
     * sets Views for welcome Activity
     */
    private void setViews() {
        try {
            btnLogin = (TextView) findViewById(R.id.img_login);
            btnVisitor = (TextView) findViewById(R.id.img_visitor);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * sets listeners for welcome Activity
     */
    private void setListeners() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // This screen is not finished here, so pressing back on the login screen
                    // returns to it.
                    intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onClick: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        });

        btnVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    intent = new Intent(WelcomeActivity.this, WelcomeViewActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so the user cannot return
                    // to it from the welcome view.
                    finish();
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onClick: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        try {
            // The home intent with the new-task flag moves the app to the background.
            // super.onBackPressed is never called, so this activity is not destroyed.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onBackPressed: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }


}
