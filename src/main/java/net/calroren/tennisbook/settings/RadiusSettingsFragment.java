/*
 * Lets the user choose a search radius in kilometres on a seek bar, saves it in shared
 * preferences, and draws a circle of that radius around the user's current position on a map.
 * onCreateView looks up the views, sets up the seek bar from the stored preferences, creates the
 * MapView and starts a LocationService lookup. When a position arrives, locationFound stores it in
 * loclatlng and requests the map asynchronously, and onMapReady reads the stored radius and draws
 * the circle. Releasing the seek bar saves the new value and redraws the map. The lifecycle
 * callbacks pass their calls on to the MapView, and a granted permission or a matching activity
 * result starts the location lookup again.
 */
package net.calroren.tennisbook.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Timer;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.location.LocationService;
import net.calroren.tennisbook.helpers.location.LocationView;

/**
 * As a LocationView, it receives the LocationService callbacks locationFound, locationFailed and
 * requestPermissions.
 */
public class RadiusSettingsFragment extends Fragment implements
        OnMapReadyCallback,
        LocationView {

    private static final String TAG = "radiusFragment";
    private static final String TITLE = "title";
    /**
     * Request code for the location permission request, matched again in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSIONS = 400;
    /**
     * Preferences named "my_preferences" are read for radius_max, user.radius.value and
     * invite_default_distance, and user.radius.value is also written here; an empty string means
     * the key is unset.
     */
    private SharedPreferences prefs;
    private View view;
    private MapView mapView;
    private Timer timer = new Timer();
    private Handler handler = new Handler();
    private double latitude;
    private double longitude;
    boolean isOnUpdate = false;
    private String title;
    private SeekBar seekBar;
    private TextView textView;
    /**
     * Markers whose positions feed the camera bounds in onMapReady; cleared at the start of each
     * redraw.
     */
    private ArrayList<Marker> mMarkers = new ArrayList<>();
    private LocationService locationService;
    /**
     * Last position found. It stays null until locationFound runs, and both onMapReady paths use
     * it as the circle centre.
     */
    private LatLng loclatlng;

    public RadiusSettingsFragment() {
    }

    /**
     * The title goes into the arguments Bundle so it survives when the fragment is recreated;
     * onCreate reads it back.
     */
    public static RadiusSettingsFragment newInstance(String title) {
        RadiusSettingsFragment fragment = new RadiusSettingsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_radius, container, false);
        // Any setup exception is logged and reported, and the partly built view is still returned,
        // so mapView may be null afterwards.
        try {
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            General.setIncludeHeaderLayout(view, title, 0, true, R.drawable.radius);
            // setViews must run before setSeekBar, which uses the seekBar and textView it assigns.
            setViews();
            setSeekBar();
            mapView = (MapView) view.findViewById(R.id.map_view);
            // The MapView must get onCreate with the saved state before getMapAsync is called on
            // it.
            mapView.onCreate(savedInstanceState);
            // The map is not drawn here; drawing waits for locationFound to supply a position.
            getLocation();
            // The screen name is the title with "DISTANCE" appended.
            Analytics.sendScreen(title + "DISTANCE");
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", ex);
            Analytics.sendCrashReport(ex);
        }
        return view;
    }

    /**
     * The maximum is radius_max, or 6 when it is unset. The starting value is the user's saved
     * radius, then the invite default, then 5. Example: radius_max "10", no user value, invite
     * default "3" gives max 10, progress 3 and the label "Cover: 3 km".
     */
    private void setSeekBar() {
        try {
            int radiusMax = 6;
            if (!prefs.getString("tennis_book.radius_max", "").equals(""))
                radiusMax = Integer.parseInt(prefs.getString("tennis_book.radius_max", ""));
            // The maximum is set before the progress, because the SeekBar clamps progress to the
            // current maximum.
            seekBar.setMax(radiusMax);
            if (!prefs.getString("tennis_book.user.radius.value", "").equals("")) {
                // A radius the user saved earlier takes priority over the invite default distance.
                seekBar.setProgress(Integer.parseInt(prefs.getString("tennis_book.user.radius.value", "")));
            } else {
                if (!prefs.getString("tennis_book.invite_default_distance", "").equals("")) {
                    seekBar.setProgress(Integer.parseInt(prefs.getString("tennis_book.invite_default_distance", "")));
                } else {
                    seekBar.setProgress(5);
                }
            }
            seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.LOGO_ORANGE), PorterDuff.Mode.MULTIPLY));
            textView.setText("Cover: " + seekBar.getProgress() + " km");

            // Work happens only when the thumb is released, so dragging neither writes preferences
            // nor redraws the map at each step.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int progress = 0;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                    progress = progresValue;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The value is read again from the bar on release rather than from the field,
                    // so it is correct even if no change event fired.
                    progress = seekBar.getProgress();
                    textView.setText("Cover: " + progress + " km");
                    // Stored as a string, because setSeekBar and onMapReady both parse this key
                    // from a string.
                    prefs.edit().putString("tennis_book.user.radius.value", String.valueOf(progress)).apply();
                    if (Constants.DEBUG_MODE) Log.i("InviteRadius", String.valueOf(progress));
                    // The map is only redrawn while location is enabled and a position is known,
                    // since the circle is centred on loclatlng.
                    if (General.isLocationEnabled(getActivity()) && loclatlng != null) getMap();
                }
            });

        } catch (NumberFormatException ex) {
            // A non-numeric stored value stops setup at the failing parse, so the steps after it,
            // including attaching the listener, do not run.
            if (Constants.DEBUG_MODE) Log.e(TAG, "setSeekBar: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    private void setViews() {
        try {
            seekBar = (SeekBar) view.findViewById(R.id.seekBarRadius);
            textView = (TextView) view.findViewById(R.id.textViewRadius);
            TextView txtDescr = (TextView) view.findViewById(R.id.txt_descr);
            txtDescr.setTypeface(General.getLightTypeface());
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Each call makes the MapView call onMapReady again, and that call clears the map and draws
     * everything afresh.
     */
    private void getMap() {
        mapView.getMapAsync(this);
    }

    /**
     * Builds and connects a new LocationService on every call. Callers are onCreateView,
     * onActivityResult and a granted permission result. The "location disabled" message is shown
     * but does not stop the connect attempt.
     */
    private void getLocation() {
        try {
            locationService = new LocationService(this, getActivity());
            locationService.connect();
            if (!General.isLocationEnabled(getActivity()))
                MyMessage.showBottomGeneralMessage(getString(R.string.location_error));
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getLocation: ", ex);
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Clearing first stops redraws from stacking circles and markers on top of earlier
            // ones.
            googleMap.clear();
            mMarkers.clear();
            double radius = 0;
            // The radius is chosen in the same order as in setSeekBar: the user's value, then the
            // invite default. If both are empty, parsing throws NumberFormatException, which the
            // outer catch handles after the map has already been cleared.
            if (!prefs.getString("tennis_book.user.radius.value", "").equals(""))
                radius = Double.parseDouble(prefs.getString("tennis_book.user.radius.value", ""));
            else
                radius = Double.parseDouble(prefs.getString("tennis_book.invite_default_distance", ""));
            // A radius of 0 skips the circle and just centres the camera on the position at zoom
            // 15.
            if (radius != 0) {
                if (Constants.DEBUG_MODE) Log.i("DistanceCircle", "Radius is " + radius);
                int fillColor = ContextCompat.getColor(getContext(), R.color.radius_fill_color);
                int strokeColor = ContextCompat.getColor(getContext(), R.color.radius_stroke_color);
                // The preference is in kilometres and CircleOptions expects metres; for example, 5
                // km becomes 5000 m.
                googleMap.addCircle(new CircleOptions().center(loclatlng)
                        .radius(radius * 1000)
                        .strokeColor(strokeColor)
                        .fillColor(fillColor));
                Marker mMarker = googleMap.addMarker(new MarkerOptions().position(loclatlng).icon(BitmapDescriptorFactory.fromBitmap(General.resizeWhiteMarkerIcon())));
                mMarkers.add(mMarker);
                googleMap.addMarker(new MarkerOptions().position(loclatlng).icon(BitmapDescriptorFactory.fromBitmap(General.resizeWhiteMarkerIcon())));

                try {

                    // The bounds cover the markers plus four points one radius away at headings 0,
                    // 90, 180 and 270 degrees (north, east, south and west). For 5 km this gives a
                    // box about 10 km across, so the whole circle fits in view.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : mMarkers) {
                        builder.include(marker.getPosition());
                    }
                    builder.include(SphericalUtil.computeOffset(loclatlng, radius * 1000, 0));
                    builder.include(SphericalUtil.computeOffset(loclatlng, radius * 1000, 90));
                    builder.include(SphericalUtil.computeOffset(loclatlng, radius * 1000, 180));
                    builder.include(SphericalUtil.computeOffset(loclatlng, radius * 1000, 270));
                    LatLngBounds bounds = builder.build();
                    // Padding, in pixels, is larger on tablets: 50 instead of 20.
                    if (General.isTablet())
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                    else
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
                } catch (Exception ex) {
                    // A camera failure is only logged, so the circle and markers already drawn
                    // stay on the map.
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onMapReady: ", ex);
                }

            } else {
                googleMap.addMarker(new MarkerOptions().position(loclatlng).icon(BitmapDescriptorFactory.fromBitmap(General.resizeWhiteMarkerIcon())));
                // A fixed zoom of 15 is used because there is no circle to frame.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(loclatlng.latitude, loclatlng.longitude), 15));
            }
        } catch (NumberFormatException ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onMapReady: ", ex);
            Analytics.sendCrashReport(ex);
        }

    }

    /**
     * MapView needs each host lifecycle call forwarded to it. The null checks cover the cases where
     * onCreateView failed before mapView was set or the view has already been destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cancels the timer, disconnects location updates and destroys the MapView. Setting
        // mapView to null afterwards makes the later onDestroy, onPause and similar null checks
        // skip it.
        super.onDestroyView();
        try {
            if (timer != null) timer.cancel();
            timer = null;
            handler = null;
            if (locationService != null) locationService.disconnect();
            if (mapView != null) mapView.onDestroy();
            mapView = null;
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (Constants.DEBUG_MODE)
                Log.d("InviteDistance", "onActivityResult() returned: resultCode " + resultCode);
            // The lookup is retried only when both the request code and the result code equal 1.
            if (resultCode == 1 && requestCode == 1)
                getLocation();
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onActivityResult: ", ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if (Constants.DEBUG_MODE)
                Log.d("InviteDistance", "onRequestPermissionsResult() returned: " + requestCode);
            switch (requestCode) {
                case LOCATION_PERMISSIONS:
                    // Only the first result is checked, which belongs to ACCESS_FINE_LOCATION in
                    // the request array. An empty array, as returned when the request is
                    // interrupted, counts as not granted.
                    if ((grantResults.length > 0)
                            && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        getLocation();
                    } else
                        if (Constants.DEBUG_MODE) Log.d("InviteDistance", "onRequestPermissionsResult() returned: Permissions not granted");
                    break;
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onRequestPermissionsResult: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void requestPermissions() {
        // Called by LocationService through LocationView. The system sends the user's answer to
        // onRequestPermissionsResult with LOCATION_PERMISSIONS.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSIONS);
    }

    @Override
    public void locationFound(Double latitude, Double longitude) {
        // The service is disconnected after the first fix, so one position is used until
        // getLocation runs again.
        locationService.disconnect();
        if (Constants.DEBUG_MODE) {
            Log.i("MyLatitude", String.valueOf(latitude));
            Log.i("MyLongitude", String.valueOf(longitude));
        }
        // Storing the position before getMap ensures onMapReady and later seek bar redraws have a
        // centre to draw around.
        loclatlng = new LatLng(latitude, longitude);
        getMap();
    }

    @Override
    public void locationFailed() {
        // loclatlng is left untouched, so no map is drawn from this path unless an earlier fix
        // exists.
        latitude = 0.0;
        longitude = 0.0;
        MyMessage.showBottomGeneralMessage(getString(R.string.location_error));
    }
}
