/*
 * Shows a waiting screen while a booking request awaits an answer, and returns that answer to the
 * caller through setResult. In onCreate the activity marks itself open in App, registers with
 * BookingResponseHandler and starts a countdown of timeToResponse seconds. The request ends in one
 * of two ways. If BookingResponseHandler.closeBookingResponse calls closeResponseActivity first,
 * the result is "answered" with the given response. If the timer runs out first, the result is
 * "failed" with false. Both paths clear the App flag and finish with RESULT_OK, so the caller must
 * read response_status to tell them apart.
 */
package net.calroren.tennisbook.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.listeners.onBookingResponseActivity;

public class BookRequestActivity extends Activity implements onBookingResponseActivity {
    private static final String TAG = "bookResponseActivity";
    /**
     * Set only by the timer's onFinish; until then the back button is refused.
     */
    private boolean isFinished = false;
    /**
     * The wait in seconds; it stays 0 when the extra is missing.
     */
    private int responseTime = 0;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_request);
        // Each helper catches its own exceptions, so a failure in one step does not stop the steps
        // after it.
        try {
            App.setBookingResponseActivityOpen(true);
            setViews();
            // The handler keeps this activity in a static field so that closeBookingResponse can
            // reach it later; the handler object itself is discarded.
            new BookingResponseHandler(BookRequestActivity.this);
            startResponseCount();
            setTitle();
            Analytics.sendScreen("BOOK REQUEST");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreate: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setTitle() {
        try {
            if (getIntent() != null && getIntent().hasExtra("title")) {
                General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(), "BOOK REQUEST: " + getIntent().getStringExtra("title"), 0, true, R.drawable.clubs_top);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setTitle: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews() {
        TextView descr;
        try {
            descr = (TextView) findViewById(R.id.descr_text);
            descr.setTypeface(General.getLightTypeface());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void startResponseCount() {
        try {
            if (getIntent() != null && getIntent().hasExtra("timeToResponse")) {
                // The extra must be a string such as "30", which gives 30 seconds; text that is
                // not a number throws NumberFormatException, which is caught and reported, and no
                // timer starts.
                responseTime = Integer.parseInt(getIntent().getStringExtra("timeToResponse"));
            }
            if (Constants.DEBUG_MODE) Log.d(TAG, "startResponseCount() returned: Response Time: " + responseTime);
            // For "30" the timer runs 30 000 ms and ticks each 1000 ms; with no extra the length
            // is 0, and CountDownTimer then calls onFinish as soon as start runs, so the activity
            // fails at once.
            long interval = responseTime * 1000;
            countDownTimer = new MyCountDownTimer(interval, 1000);
            countDownTimer.start();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "startResponseCount: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    @Override
    public void closeResponseActivity(Boolean response) {
        try {
            // The timer is cancelled first so that its onFinish cannot later replace the answered
            // result with a failed one.
            if (countDownTimer != null) countDownTimer.cancel();
            Intent i = new Intent();
            App.setBookingResponseActivityOpen(false);
            i.putExtra("response_status", "answered");
            i.putExtra("response", response);
            setResult(Activity.RESULT_OK, i);
            finish();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "closeResponseActivity: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Leaving is allowed only after the timer has finished; before that the user sees a
            // status message instead.
            if (isFinished) {
                App.setBookingResponseActivityOpen(false);
                super.onBackPressed();
            } else {
                MyMessage.showStatusMessages("You can't leave right now.", MyMessage.MSG_LENGTH, 0);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onBackPressed: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private class MyCountDownTimer extends CountDownTimer {
        MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            try {
                // isFinished is set before finish so a back press arriving during the close is
                // passed on rather than refused.
                isFinished = true;
                Intent i = new Intent();
                i.putExtra("response_status", "failed");
                i.putExtra("response", false);
                App.setBookingResponseActivityOpen(false);
                setResult(Activity.RESULT_OK, i);
                finish();
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) Log.e(TAG, "onFinish: ", e);
                Analytics.sendCrashReport(e);
            }
        }

        @Override
        public void onTick(long l) {
        }
    }

}
