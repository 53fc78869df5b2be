/*
 * Shows one club location on a Google map, using coordinates passed in the launching intent.
 * onCreate fills the header and close button, parses the extras into loclatlng and address, then
 * creates the MapView and asks for the map asynchronously. onMapReady later reads those two fields
 * to place a single marker and move the camera to it. The other overrides pass each activity
 * lifecycle event on to the MapView, which needs them to draw and to release its resources.
 */
package net.calroren.tennisbook.mapView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

public class MapViewActivity extends AppCompatActivity implements OnMapReadyCallback{

    private static final String TAG = "mapViewActivity";
    private MapView mapView;
    /**
     * Built in getLocationData before the map is requested and read by onMapReady; it stays null
     * if the extras could not be parsed.
     */
    private LatLng loclatlng;
    private String address;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);

        // The location fields are filled before getMapAsync, so they are already set when
        // onMapReady reads them.
        try {
            setTitle();
            setViews();
            getLocationData();

           mapView = (MapView)findViewById(R.id.club_map_view);
           // The MapView must receive onCreate with the saved state before any other call,
           // including getMapAsync.
           mapView.onCreate(savedInstanceState);

           // onMapReady runs once the map is ready, after onCreate has returned.
           mapView.getMapAsync(this);

        } catch ( Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreate: ", e);
        }


    }

    private void setViews() {
        try {
            //back
            LinearLayout btnClose = (LinearLayout)findViewById(R.id.img_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch ( Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setTitle() {
        try {
            //Title
            General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(),"CLUB LOCATION", 1, true , R.drawable.map_icon);
        } catch ( Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setTitle: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void getLocationData() {
        try {
            Intent extra = getIntent();
            // The extras arrive as strings. A missing extra gives null and a non-numeric one
            // throws NumberFormatException; both are caught below.
            Double x = Double.valueOf(extra.getStringExtra("geox"));
            Double y = Double.valueOf(extra.getStringExtra("geoy"));
            address = extra.getStringExtra("address");
            // LatLng takes latitude first, so geoy is the latitude and geox the longitude; for
            // example geox "-0.1" and geoy "51.5" give LatLng(51.5, -0.1).
            loclatlng = new LatLng(y,x);

        } catch ( Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getLocationData: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try{
            // Clearing first leaves exactly one marker, even if the map already held overlays.
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions()
                    .position(loclatlng)
                    .title(address)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(General.resizeOrangeMarkerIcon())));

            // The camera animates to the marker rather than jumping, using the shared zoom
            // constant.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition
                    (new CameraPosition.Builder().target(loclatlng).zoom(Constants.MAPS_ZOOM.floatValue()).build()));
        } catch ( Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onMapReady: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onStart(){
        super.onStart();

        // mapView is null if onCreate threw before assigning it, so these callbacks check before
        // forwarding.
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop(){
        super.onStop();

        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

}
