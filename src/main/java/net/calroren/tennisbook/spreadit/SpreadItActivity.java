/*
 * Lets the user share the app's store link, read from shared preferences, in two ways: through one
 * messaging app fixed by package name, or through the system share chooser. A close button
 * finishes the activity. onCreate loads the preferences, finds the views, wires the three click
 * handlers, then sets the header and records the analytics screen. Errors in any step are logged
 * in debug mode and reported through Analytics.sendCrashReport instead of propagating.
 */
package net.calroren.tennisbook.spreadit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

public class SpreadItActivity extends AppCompatActivity {

    private static final String TAG = "spreadItActivity" ;
    private LinearLayout layoutInviteFriends,layoutShare,btn_close;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spread_it);

        try {
            // Both share methods read the store link from this file. If the key is missing, they
            // send an empty string as the text.
            prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);
            setViews();
            // setListeners depends on the layouts found by setViews. If those are null, it throws
            // here and the catch skips the header setup and the analytics call.
            setListeners();
            General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(),
                                            "SPREAD IT", 0, true, R.drawable.share);
            Analytics.sendScreen("SPREAD IT");
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "onCreate: ",e );
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews(){
        try {
            TextView tennis_spread_descr_text = (TextView) findViewById(R.id.tennis_spread_descr_text);
            layoutInviteFriends = (LinearLayout) findViewById(R.id.invite_friends_layout);
            layoutShare = (LinearLayout) findViewById(R.id.share_layout);
            btn_close = (LinearLayout) findViewById(R.id.img_close);
            tennis_spread_descr_text.setText("Spread Tennis Book and Invite your Friends");
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setViews: ",e );
            Analytics.sendCrashReport(e);
        }

    }

    private void setListeners(){
        layoutInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToMessenger();
            }
        });

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToEveryOne();
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void shareToMessenger() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Tennis Book");
            intent.putExtra(android.content.Intent.EXTRA_TEXT,
                    prefs.getString("tennis_book.play_store_url", ""));

            intent.setType("text/plain");
            // setPackage limits the intent to that one app. If it is not installed, startActivity
            // throws ActivityNotFoundException, which the inner catch turns into a status message
            // instead of a crash report.
            intent.setPackage("com.facebook.orca");

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                MyMessage.showStatusMessages("Please Install Facebook Messenger.",
                        MyMessage.MSG_LENGTH, 0);
            }
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "shareToMessegner: ",e );
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Sends the same text without a subject, so any app accepting text/plain can take it.
     */
    private void shareToEveryOne(){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT,
                    prefs.getString("tennis_book.play_store_url", ""));

            // The chooser makes the user pick a target each time rather than going straight to a
            // default app.
            startActivity(Intent.createChooser(intent, "Tennis Book"));
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "shareToEveryOne: ",e );
            Analytics.sendCrashReport(e);
        }
    }
}
