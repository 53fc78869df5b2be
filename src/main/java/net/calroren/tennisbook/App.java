/*
 * Application subclass that, when the process starts, initializes the third-party SDKs, sets an
 * English default locale and a default font, and caches shared objects in static fields for the
 * rest of the app. onCreate runs its setup steps in a fixed order and sends a missing-resource
 * error to Analytics instead of letting it escape. The static getters for the database, storage
 * and Google API client create their object when the field is still null, so they work before or
 * without the eager setup. Static flags and a chat user id let other components record which
 * screen is open.
 */
package net.calroren.tennisbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.notifications.OneSignalNotificationReceivedHandler;
import net.calroren.tennisbook.notifications.OneSignalOpenHandler;

public class App extends MultiDexApplication {

    /**
     * Stays empty until setChatUserId stores an id.
     */
    private static String chatUserId = "";
    private static final String TAG = "tbInitialize";
    /**
     * Set from getApplicationContext() in onCreate, and read by getGoogleApiClient, so it must be
     * set before that getter runs.
     */
    private static Context mAppContext;
    private static boolean sIsChatActivityOpen;
    private static boolean sIsBookingResponseActivityOpen;
    /**
     * These public fields can also be read directly, and such reads see null until onCreate or a
     * lazy getter has filled them.
     */
    public static DatabaseReference mDatabase;
    public static StorageReference storageRef;
    public static GoogleApiClient googleApiClient;
    public static Gson gson;
    private SharedPreferences prefs;

    public static Gson getGson() {
        return gson;
    }

    /**
     * Replaces any earlier instance on each call; onCreate calls it once at startup.
     */
    public static void setGson() {
        gson = new Gson();
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static void setAppContext(Context context) {
        mAppContext = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            if (Constants.DEBUG_MODE) Log.d(TAG, "onCreate() returned: Application Created.");

            MyRequests.getInstance(this);

            // FirebaseDatabase and FirebaseStorage need a default FirebaseApp, so this must run
            // before setFirebaseInstance and setFirebaseStorageInstance.
            FirebaseApp.initializeApp(this);

            // Crash reporting is attached only in release builds.
            if (!Constants.DEBUG_MODE)
                Fabric.with(this, new Crashlytics());

            // Fresco must be initialized before any of its image views are inflated.
            Fresco.initialize(this);

            // Mode 0 is Context.MODE_PRIVATE; prefs must be set before setOneSignal, whose
            // callback writes to it.
            prefs = getSharedPreferences("my_preferences", 0);

            setAppContext(getApplicationContext());
            // Maps the MONOSPACE font slot to the name in the my_font string resource. If that
            // resource is missing, NotFoundException is caught below and the later steps are
            // skipped.
            FontsOverride.setDefaultFont("MONOSPACE", getResources().getString(R.string.my_font));
            setDefaultLocale();
            setOneSignal();
            setFirebaseInstance();
            setFirebaseStorageInstance();
            setGson();

        } catch (Resources.NotFoundException e) {
            // Logs only in debug builds, but always forwards the exception to the crash reporter.
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreate: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setFirebaseInstance() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Returns the root reference of the default database, creating it on first use if onCreate has
     * not done so yet.
     */
    public static DatabaseReference getFirebaseDatabaseInstance() {
        if (mDatabase == null)
            mDatabase = FirebaseDatabase.getInstance().getReference();

        return mDatabase;
    }

    public static StorageReference getFirebaseStorageInstance() {
        if (storageRef == null)
            storageRef = FirebaseStorage.getInstance().getReference();

        return storageRef;
    }

    private void setFirebaseStorageInstance() {
        storageRef = FirebaseStorage.getInstance().getReference();
    }

    /**
     * Built on first call with the Places geo data and location APIs; build() only creates the
     * client and does not connect it.
     */
    public static GoogleApiClient getGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getAppContext())
                    .addApi(Places.GEO_DATA_API).addApi(LocationServices.API).build();
        }
        return googleApiClient;
    }

    /**
     * Sets up push notifications without a location prompt, shows them while the app is in the
     * foreground, and routes received and opened events to the two handlers.
     */
    private void setOneSignal() {
        try {
            OneSignal.startInit(this)
                    .autoPromptLocation(false)
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .setNotificationReceivedHandler(new OneSignalNotificationReceivedHandler())
                    .setNotificationOpenedHandler(new OneSignalOpenHandler())
                    .init();

            // Saves the push user id under tennis_book.user_one_signal_id; a null id leaves the
            // stored value unchanged.
            OneSignal.idsAvailable((userId, registrationId) -> {
                if (Constants.DEBUG_MODE && userId != null) Log.i("OneSignalUserId", userId);
                if (userId != null)
                    prefs.edit().putString("tennis_book.user_one_signal_id", userId).apply();
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setOneSignal: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Sets the JVM default locale to English, which changes default-locale formatting such as
     * String.format for the whole process.
     */
    private void setDefaultLocale() {
        try {
            final String lan = "en";
            Locale locale = new Locale(lan);
            Locale.setDefault(locale);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setDefaultLocale: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    public static boolean isChatActivityOpen() {
        return sIsChatActivityOpen;
    }

    /**
     * Held in a static field, so the flag is shared across the process and is lost when the
     * process ends.
     */
    public static void setChatActivityOpen(boolean sIsChatActivityOpen) {
        App.sIsChatActivityOpen = sIsChatActivityOpen;
    }

    public static boolean isBookingResponseActivityOpen() {
        return sIsBookingResponseActivityOpen;
    }

    public static void setBookingResponseActivityOpen(boolean sIsBookingResponseActivityOpen) {
        App.sIsBookingResponseActivityOpen = sIsBookingResponseActivityOpen;
    }

    public static String getChatUserId() {
        return chatUserId;
    }

    public static void setChatUserId(String chatUserId) {
        App.chatUserId = chatUserId;
    }
}
