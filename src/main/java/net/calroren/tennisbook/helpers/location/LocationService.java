/*
 * Connects a Google Play services client, taken from App, and forwards location fixes to a
 * LocationView. startLocationServices connects first if needed. Once connected, it either asks the
 * view for permissions or subscribes this object to low-power fused location updates. onConnected
 * calls startLocationServices again, so a call made before connecting resumes once the connection
 * is up. Each fix goes to the view as latitude and longitude, and a failed or suspended connection
 * calls locationFailed.
 */
package net.calroren.tennisbook.helpers.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;

public class LocationService implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        LocationListener
{
    private static final String TAG = LocationService.class.getName();

    /**
     * Client returned by App.getGoogleApiClient() at construction; every connect, disconnect and
     * update request goes through it.
     */
    private GoogleApiClient googleApiClient;
    private LocationView mView;
    private Context context;

    public LocationService(LocationView view, Context context) {
        this.mView = view;
        this.context = context;
        googleApiClient = App.getGoogleApiClient();
    }

    @SuppressWarnings("MissingPermission")
    public void startLocationServices() {
        if (googleApiClient.isConnected()) {
            LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_LOW_POWER);
            // Updates are requested when fine or coarse permission is granted; only when both are
            // denied does the view get asked, and nothing here retries after permissions change.
            if ((ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)) {
                    mView.requestPermissions();
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        } else {
            // After connecting, onConnected calls this method again, which then reaches the
            // permission check.
            connect();
        }
    }

    public void connect() {
        googleApiClient.connect();
        googleApiClient.registerConnectionCallbacks(this);
        googleApiClient.registerConnectionFailedListener(this);
    }

    public void disconnect() {
        googleApiClient.disconnect();
        // Removing the callbacks stops this instance from getting later connection events from the
        // client.
        googleApiClient.unregisterConnectionCallbacks(this);
        googleApiClient.unregisterConnectionFailedListener(this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (Constants.DEBUG_MODE) Log.d(TAG, "onConnectionFailed() returned: " + connectionResult.getErrorMessage());
        mView.locationFailed();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationServices();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (Constants.DEBUG_MODE) Log.d(TAG, "onConnectionSuspended() returned: " + cause);
        mView.locationFailed();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (Constants.DEBUG_MODE) Log.d(TAG, "onLocationChanged() returned: " + location.getLatitude() + " " + location.getLongitude());
        // The primitive coordinates are autoboxed to the Double parameters of LocationView.
        mView.locationFound(location.getLatitude(), location.getLongitude());
    }
}
