/*
 * Passes an answer to the booking request screen that is currently waiting for one. Creating a
 * handler with an activity stores that activity in a static field. A later call to
 * closeBookingResponse hands the answer to it once and then forgets it.
 */
package net.calroren.tennisbook.invite;

import android.app.Activity;
import android.util.Log;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.listeners.onBookingResponseActivity;

public class BookingResponseHandler {
    private static final String TAG = "bookingResponseHandler";
    /**
     * Static, so it holds the last activity passed in after the handler instance is gone,
     * until closeBookingResponse releases it.
     * closeBookingResponse reaches whichever activity registered most recently.
     */
    private static onBookingResponseActivity listener;

    BookingResponseHandler(Activity activity) {
        // A null activity leaves the stored listener unchanged.
        if(activity!=null) {
            try {
                if (activity instanceof onBookingResponseActivity) {
                    listener = (onBookingResponseActivity) activity;
                } else {
                    // The exception is thrown only to be caught just below, so an activity that
                    // lacks the interface is reported and the previous listener stays registered.
                    throw new RuntimeException(activity.toString() + " must implement BookingResponseHandler");
                }

            } catch (RuntimeException e) {
                if (Constants.DEBUG_MODE) Log.e(TAG, "BookingResponseHandler: ", e);
                Analytics.sendCrashReport(e);
            }
        }
    }

    public static void closeBookingResponse(boolean response){
        try {
            onBookingResponseActivity current = listener;
            // The field is cleared before the call, so a second call for the same request only
            // logs that no listener exists.
            listener = null;
            if (current!=null)
                current.closeResponseActivity(response);
            else if (Constants.DEBUG_MODE)Log.i(TAG, "closeBookingResponse: Listener is null");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "closeBookingResponse: ", e);
            Analytics.sendCrashReport(e);
        }
    }
}
