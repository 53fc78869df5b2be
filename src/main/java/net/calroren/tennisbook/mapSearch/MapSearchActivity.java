/*
 * Lets the user pick a location on a map and returns it to the caller. onCreate wires the views
 * and starts a LocationService; its LocationView callbacks set latitude and longitude, and
 * getLocationData then picks the start point (edit extras or the current fix) before the map is
 * requested. onMapReady draws one draggable marker at loclatlng. Dragging it, or choosing a place
 * in the Places autocomplete screen opened from the search text or the info window, sets address,
 * geox (longitude) and geoy (latitude). The add button returns those three values as string extras
 * with RESULT_OK.
 */
package net.calroren.tennisbook.mapSearch;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.location.LocationService;
import net.calroren.tennisbook.helpers.location.LocationView;

public class MapSearchActivity extends AppCompatActivity implements OnMapReadyCallback, PlaceSelectionListener, GoogleMap.OnMapLoadedCallback, LocationView {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * answer.
     */
    private static final int PERMISSION_ACCESS_COARSE_LOCATION = 654;
    private static final String TAG = "mapSearchActivity";
    Intent placeAutoCompleteIntent;                                                  //autocomplete  google places service call intent
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 439;                  //request code for the above intent
    private TextView addAddress,searchViewPlaces;                                                        //add location textview
    private ImageView geo_autocomplete_clear;                                               //search view clear icon
    private String address;                                                                  //location address string var
    /**
     * geox always holds longitude and geoy latitude. Both are set together with address, either on
     * drag end or on a place pick.
     */
    private Double geox,geoy;                                                                //location longitude and latitude var
    private MapView mapView;                                                                        //map view
    private LatLng loclatlng;                                                                //location lat and lng combination
    private Double latitude;                                                                 //current location latitute var
    private Double longitude; //current location longitude var
    private LocationService locationService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setup view
        setContentView(R.layout.activity_map_search);

        // Everything runs inside one try, so an exception in a step skips every later step. For
        // example, a failing mapView.onCreate leaves location lookup and place search unset, and
        // this is only logged in debug mode.
        try {
            //setup ui
            setTitle();
            setViews();
            setListeners();

            //setup map
            mapView = (MapView) findViewById(R.id.club_map_view);
            // MapView needs its host's lifecycle forwarded, starting here with onCreate and
            // continuing in the overrides below.
            mapView.onCreate(savedInstanceState);

            //get data
            getLocation();

        //get places autocomplete api link
            setPlaceSearch();

        //send google analytics data
            Analytics.sendScreen("CLUB LOCATION");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreate: ", e);
        }

    }

    /**
     * Called from locationFound and locationFailed, each after getLocationData, so onMapReady
     * first runs after loclatlng has been set.
     */
    private void getMap() {
        mapView.getMapAsync(this);
    }

    private void setPlaceSearch() {

        try {
            List<Integer> filterTypes = new ArrayList<Integer>();
            filterTypes.add(34);

            //how to filter results
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(34)
                    .setTypeFilter(2)
                    .setTypeFilter(34)
                    .setTypeFilter(1001)
                    .setTypeFilter(1002)
                    // Only the last type counts. 0 (no filter) keeps places, street addresses
                    // and areas alike.
                    .setTypeFilter(0)
                    .build();

            //setup google places integration (overlay mode)
            placeAutoCompleteIntent =
                    new PlaceAutocomplete.IntentBuilder(2)
                            .setFilter(typeFilter)
                            .build(this);

        } catch (GooglePlayServicesRepairableException e) {
            // On either Play Services failure placeAutoCompleteIntent stays null. The search-field
            // listener in onMapLoaded checks for this before launching.
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }


    }

    private void setTitle() {
        // Failures are caught and reported here, so a broken header does not stop the rest of
        // onCreate.
        try {
            View view = getWindow().getDecorView().getRootView();
            General.setIncludeHeaderLayout(view, "CLUB LOCATION", 0, true, R.drawable.clubs_top);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setTitle: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews() {
        try {
            ((LinearLayout) findViewById(R.id.img_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes without setResult, so the caller receives the default
                    // RESULT_CANCELED and no extras.
                    finish();
                }
            });
            addAddress = (TextView) findViewById(R.id.btn_add_address);
            searchViewPlaces = (TextView) findViewById(R.id.search_places);
            searchViewPlaces.setTypeface(General.getLightTypeface());
            geo_autocomplete_clear = (ImageView) findViewById(R.id.geo_autocomplete_clear);

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    private void setListeners() {
        try {

            // The add button returns a result only when address is non-empty and both coordinates
            // are set. Any missing value shows the same street-address error and keeps the
            // activity open.
            addAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // address, geox and geoy are assigned only in onMarkerDragEnd and
                        // onActivityResult. Until the user has dragged the marker or picked a
                        // place, this first check fails.
                        if (address == null) {
                            MyMessage.showBottomGeneralMessage(getString(R.string.club_street_address_error));
                            return;
                        }
                        if (address.length() < 1) {
                            MyMessage.showBottomGeneralMessage(getString(R.string.club_street_address_error));
                            return;
                        }
                        if (geox == null) {
                            MyMessage.showBottomGeneralMessage(getString(R.string.club_street_address_error));
                            return;
                        }
                        if (geoy == null) {
                            MyMessage.showBottomGeneralMessage(getString(R.string.club_street_address_error));
                            return;
                        }
                        if (Constants.DEBUG_MODE) Log.i("geox", String.valueOf(geox));
                        if (Constants.DEBUG_MODE) Log.i("geoy", String.valueOf(geoy));
                        Intent i = new Intent();
                        i.putExtra("address", address);
                        // Coordinates are sent as strings, so the caller must parse them. For
                        // example, a geox of -0.1276 arrives as "-0.1276".
                        i.putExtra("geox", String.valueOf(geox));
                        i.putExtra("geoy", String.valueOf(geoy));
                        // setResult has to precede finish, or the caller would not receive these
                        // extras.
                        setResult(RESULT_OK, i);
                        finish();
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }

                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
        }
    }

    private void getLocation() {
        //get current location
        try {
            // getLocation runs again after a permission grant, so any earlier service is
            // disconnected before it is replaced.
            if (locationService != null) locationService.disconnect();
            // The activity implements LocationView, and its requestPermissions, locationFound and
            // locationFailed methods drive the rest of the setup.
            locationService = new LocationService(this, this);
            locationService.connect();
            //check if GPS enabled
            if (!General.isLocationEnabled(this)) {
                MyMessage.showBottomGeneralMessage(getString(R.string.location_error));
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getLocation: ", e);
        }
    }

    /**
     * Picks the map's start point. If "fromEdit" is "1", the "lat" and "lng" extras are used, so
     * "51.5" and "-0.12" give LatLng(51.5, -0.12). If "fromEdit" is present with any other value,
     * loclatlng is left as it was. A bad number is caught, which also leaves loclatlng unchanged.
     */
    private void getLocationData() {
        //do location stuff
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("fromEdit")) {
                if (intent.getStringExtra("fromEdit").equals("1")) {
                    loclatlng = new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lng")));
                }
            } else {
                // latitude and longitude are always set just before this call, either to the fix
                // in locationFound or to 0.0 in locationFailed.
                loclatlng = new LatLng(latitude, longitude);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getLocationData: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        // Runs after every getMapAsync call, both the first load and each place pick. The map is
        // cleared first, so only one marker, at the current loclatlng, remains.
        try {
            //setup
            googleMap.setOnMapLoadedCallback(this); //get notified when ready

            //remove any existing markers
            googleMap.clear();

            //add marker
            googleMap.addMarker(new MarkerOptions()
                    .position(loclatlng)
                    .title(General.getCompleteAddressString(getBaseContext(), loclatlng.latitude, loclatlng.longitude))
                    .icon(BitmapDescriptorFactory.
                            fromBitmap(General.resizeOrangeMarkerIcon()))
                    .draggable(true));

            //get drag events for marker
            googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                // The title describes the old position, so it is hidden while the marker moves.
                @Override
                public void onMarkerDragStart(Marker marker) {
//hide infowindow
                    marker.hideInfoWindow();
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    try {
                        //display geolocation
                        if (Constants.DEBUG_MODE) Log.d(TAG, "latitude : " + marker.getPosition().latitude);
                        // The marker title, the search text and address are all reverse-geocoded
                        // from the dropped position. Longitude then goes into geox and latitude
                        // into geoy, matching the place-pick path.
                        marker.setTitle(General.getCompleteAddressString(getBaseContext(), marker.getPosition().latitude, marker.getPosition().longitude));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                        // The add button is shown only once a location has been chosen.
                        addAddress.setVisibility(View.VISIBLE); //show add address button
                        marker.showInfoWindow();
                        searchViewPlaces.setText(General.getCompleteAddressString(getBaseContext(), marker.getPosition().latitude, marker.getPosition().longitude));
                        address = General.getCompleteAddressString(getBaseContext(), marker.getPosition().latitude, marker.getPosition().longitude);
                        geo_autocomplete_clear.setVisibility(View.VISIBLE);
                        Log.d(TAG, "onMarkerDragEnd() returned: " + address);
                        geox = marker.getPosition().longitude;
                        geoy = marker.getPosition().latitude;
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onMarkerDragEnd: ", e);
                    }

                }

                // Required by the listener interface. Only the end position matters, so nothing is
                // tracked mid-drag.
                @Override
                public void onMarkerDrag(Marker marker) {
                }
            });
            // Showing the marker and centering the camera.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(loclatlng)
                    .zoom(Constants.MAPS_ZOOM.floatValue()).build()));

            //get click events for info window
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker markerInfo) {

                    try {
                        // This writes into the shared intent, so the marker title stays as the
                        // prefilled query for later launches from the search field as well.
                        placeAutoCompleteIntent.putExtra("initial_query",  markerInfo.getTitle()); //copy marker text contents to search auto complete search string
                        addAddress.setVisibility(View.VISIBLE); //show add address button
                        // The chosen place comes back through onActivityResult under this request
                        // code.
                        startActivityForResult(placeAutoCompleteIntent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onInfoWindowClick: ", e);
                    }
                }
            });


        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onMapReady: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * lifecycle events - use the mapview lifecycle events
     */

    @Override
    public void onResume() {
        super.onResume();

        // mapView stays null if onCreate threw before assigning it, so every lifecycle forward
        // checks for that.
        if (mapView != null) {
            mapView.onResume();

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();

        }
        // Releases the service if no fix or failure arrived before the activity closed.
        // locationFound disconnects on its own after the first fix.
        if (locationService != null) {
            locationService.disconnect();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick (back pressed) matches neither branch and leaves the current location
        // untouched.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                Log.i(TAG, "Place: " + place.getName());

//now process place
                loclatlng = place.getLatLng();
                geox = place.getLatLng().longitude;
                geoy = place.getLatLng().latitude;
                address = place.getAddress().toString();
                searchViewPlaces.setText(place.getAddress());
                Log.d(TAG, "onItemClick() returned: " + "GEOX: " + geox + " " + "GEOY: " + geoy);
                mapView.getMapAsync(this);
                addAddress.setVisibility(View.VISIBLE);
                geo_autocomplete_clear.setVisibility(View.VISIBLE);

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);

                // Errors are only logged, and the previous marker, address and coordinates stay as
                // they were.
                Log.i(TAG, status.getStatusMessage());
            }
        }
    }

    @Override
    public void onMapLoaded() {

        // The search text opens the autocomplete screen only after the map has loaded. onMapReady
        // registers this callback on each run, and each registration replaces the previous click
        // listener rather than adding one.
        searchViewPlaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (placeAutoCompleteIntent != null) {
                    startActivityForResult(placeAutoCompleteIntent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                }
            }
        });
    }

    /**
     * Left empty: the place search runs as a separate activity, so errors arrive in
     * onActivityResult.
     */
    @Override
    public void onError(Status status) {

    }

    /**
     * Left empty: selections arrive through onActivityResult, not this listener.
     */
    @Override
    public void onPlaceSelected(Place place) {

    }

    @Override
    public void requestPermissions() {
        // The answer arrives in onRequestPermissionsResult under
        // PERMISSION_ACCESS_COARSE_LOCATION.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_ACCESS_COARSE_LOCATION);
    }

    @Override
    public void locationFound(Double latitude, Double longitude) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            locationService.disconnect(); //only need one update
            if (Constants.DEBUG_MODE) Log.i("lat", String.valueOf(latitude));
            if (Constants.DEBUG_MODE) Log.i("lng", String.valueOf(longitude));
            //load data into view
            getLocationData();
            getMap(); //load map
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "locationFound: ", e);
        }
    }

    @Override
    public void locationFailed() {
        try {
            // The map is still requested here, starting at the edit coordinates if supplied,
            // otherwise at 0,0.
            this.latitude = 0.0;
            this.longitude = 0.0;
            // Shows the same location error as getLocation before falling back to the default
            // start point.
            MyMessage.showBottomGeneralMessage(getString(R.string.location_error));
            getLocationData();
            getMap();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "locationFailed: ", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //only handle location
        if (requestCode == PERMISSION_ACCESS_COARSE_LOCATION) {
            try {
                // grantResults can be empty when the request is interrupted, which is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //get location and kick off system
                    getLocation();

                } else {
                    //permissions not granted
                    if (Constants.DEBUG_MODE)
                        Log.d(TAG, "onRequestPermissionsResult() returned: " + "Permissions not granted");
                    // A denial still shows the map, starting at the edit coordinates or at 0,0, so
                    // the user can place the marker by hand.
                    locationFailed();
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) Log.e(TAG, "onRequestPermissionsResult: ", e);
                Analytics.sendCrashReport(e);
            }

        }
    }
}
