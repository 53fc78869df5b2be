package net.calroren.tennisbook.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.helpers.Analytics;

/**
 * Stores each refreshed Firebase token under "firebaseToken" in the "my_preferences" store. A
 * later refresh overwrites the earlier value.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the instance token is refreshed.
     */
    @Override
    public void onTokenRefresh() {

        // Any failure is reported through Analytics and logged only in debug builds. It never
        // propagates out of the callback.
        try {

            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (Constants.DEBUG_MODE)
                Log.d(TAG, "Refreshed token: " + refreshedToken);

            // Save Firebase token to shared preferences
            saveTokenToPreferences(refreshedToken);

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onTokenRefresh: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Method for saving the refreshed token to the Application's shared preferences.
     *
     * @param token the token to be saved.
     */
    private void saveTokenToPreferences(String token) {

        try {

            final Context context = App.getAppContext();
            // Mode 0 is MODE_PRIVATE.
            final SharedPreferences sharedPreferences = context.getSharedPreferences("my_preferences", 0);
            // apply() returns at once and writes to disk in the background. Under the
            // SharedPreferences editor contract, a null token removes the key instead of storing a
            // value.
            sharedPreferences.edit().putString("firebaseToken", token).apply();

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "saveTokenToPreferences: ", e);
            Analytics.sendCrashReport(e);
        }

    }

}
