/*
 * Shows the welcome screen with a single continue control that opens the landing screen and closes
 * this one. onCreate looks up the control before attaching its listener, and reports any failure
 * to crash analytics, logging it only in debug mode. Pressing back goes to the device home screen
 * instead of returning to the join screen, which was already finished.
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
import net.calroren.tennisbook.landing.LandingActivity;

public class WelcomeViewActivity extends AppCompatActivity {

    private static final String TAG = "welcomeViewActivity";

    private TextView contBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_view);
        try {
            // Must run before setListeners, because the listener is attached to the field that
            // setView fills.
            setView();
            setListeners();
            Analytics.sendScreen("WELCOME");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreate: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }


    /**
     * initializes views
     */
    private void setView() {
        try {
            contBtn = (TextView) findViewById(R.id.welcome_continue_login);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * initializes listeners
     */
    private void setListeners() {
        contBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(WelcomeViewActivity.this, LandingActivity.class);
                    startActivity(intent);
                    // Closing this screen keeps it off the back stack, so back on the landing
                    // screen does not show it again.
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
            // This replaces the default back action: it opens the home screen in a new task and
            // leaves this activity running.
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
