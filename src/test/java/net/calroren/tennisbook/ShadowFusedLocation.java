/*
 * Fakes the fused location API and its client for Robolectric tests through shared static state
 * that every shadowed instance reads and writes. Client.connect sets the connected flag and posts
 * onConnected to registered callbacks. requestLocationUpdates then posts the LocationManager's
 * last location to the listener. Every callback is posted to the main looper and checks the flags
 * again when it runs, so a test must idle the main looper before any callback fires.
 */
package net.calroren.tennisbook;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play services' fused location provider, which is not here, answering with the last location
 * of Robolectric's LocationManager (ShadowLocationManager): the GoogleApiClient connects at once, and
 * location updates deliver that location on the main looper; with setMissing() the client fails to
 * connect as it does without Play services. Shadows of play-services 16's implementation classes:
 * the client (zaaw) and FusedLocationApi (zzq). Call reset() before each test.
 */
@Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
public class ShadowFusedLocation {

    /**
     * Static, so they outlive a single test until reset() clears them; connected gates both
     * connection callbacks and location delivery, while missing makes connect report failure
     * instead.
     */
    private static boolean connected, missing;
    private static final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
    private static final List<GoogleApiClient.OnConnectionFailedListener> failedListeners = new ArrayList<>();

    /**
     * Without this, listeners registered in an earlier test would still receive callbacks from a
     * later test's connect.
     */
    static void reset() {
        connected = false;
        missing = false;
        callbacks.clear();
        failedListeners.clear();
    }

    /** Play services missing: each connect fails with SERVICE_MISSING. */
    static void setMissing() {
        missing = true;
    }

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first and the network provider only when GPS has no last location; at most
        // one location is posted per request, and none if neither provider has one.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                // The location is taken when the request is made but delivered only when the
                // looper runs, and only if the client is still connected then.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (connected) listener.onLocationChanged(last);
                });
                break;
            }
        }
        // No PendingResult is produced.
        return null;
    }

    @Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
    public static class Client {

        @Implementation
        protected void connect() {
            if (missing) {
                // The failure is posted rather than delivered at once, and connected stays false.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Iterates over a copy so a listener may unregister itself during the loop.
                    for (GoogleApiClient.OnConnectionFailedListener listener : new ArrayList<>(failedListeners)) {
                        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                    }
                });
            } else if (!connected) {
                connected = true;
                for (GoogleApiClient.ConnectionCallbacks callback : new ArrayList<>(callbacks)) onConnected(callback);
            }
        }

        @Implementation
        protected void disconnect() {
            connected = false;
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected boolean isConnecting() {
            // connect sets the flag at once, so there is never a pending state to report.
            return false;
        }

        @Implementation
        protected void registerConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
            callbacks.add(callback);
            // A callback registered after connecting is still notified.
            if (connected) onConnected(callback);
        }

        @Implementation
        protected void unregisterConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
            callbacks.remove(callback);
        }

        @Implementation
        protected void registerConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
            failedListeners.add(listener);
        }

        @Implementation
        protected void unregisterConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
            failedListeners.remove(listener);
        }

        private static void onConnected(GoogleApiClient.ConnectionCallbacks callback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                // Checked at run time, so a disconnect or unregister before the looper runs
                // cancels the call; the connection hint is always null.
                if (connected && callbacks.contains(callback)) callback.onConnected(null);
            });
        }
    }
}
