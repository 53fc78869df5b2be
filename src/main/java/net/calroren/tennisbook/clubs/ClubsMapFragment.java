/*
 * Shows the clubs near the player as a list and as map markers, both built from one server answer.
 * onCreateView sets up the list and the map, asks for clubs straight away and starts
 * LocationService; when locationFound delivers a fix, the coordinates are stored and the request
 * is sent again with them. setClubs refills the shared list, keeps the raw clubs array and asks
 * the map for a callback, and onMapReady then draws the markers from that array. Each marker's tag
 * is its index in the array, and openClub uses it as a list position, since the list is filled in
 * the same order. MapView needs every lifecycle call passed on to it, from onCreateView through
 * onDestroyView.
 */
package net.calroren.tennisbook.clubs;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.helpers.location.LocationService;
import net.calroren.tennisbook.helpers.location.LocationView;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The clubs near the player, as markers on a map and as a list. Tapping a row or a marker's info
 * window opens the club.
 */
public class ClubsMapFragment extends Fragment implements OnMapReadyCallback, LocationView {
    private static final String TAG = "clubsMapFragment";
    private static final String TITLE = "title";
    /**
     * Request code for the location permission; onRequestPermissionsResult only acts on answers
     * carrying it.
     */
    private static final int LOCATION_PERMISSIONS = 401;
    private String title;
    private View view;
    private SharedPreferences prefs;
    private MapView mapView;
    private RecyclerView recyclerView;
    private MyClubsAdapter adapter;
    /**
     * Owned here and handed to the adapter by reference; setClubs clears and refills it in place
     * instead of replacing it, so the adapter keeps seeing the current rows.
     */
    private ArrayList<MyClubsList> list = new ArrayList<>();
    // The clubs as the server sent them, read again for the markers' positions.
    private JSONArray clubs = new JSONArray();
    /**
     * Null until locationFound stores a fix; getParams and onMapReady both check for null before
     * using them.
     */
    private Double latitude, longitude;
    /**
     * Kept so that locationFound and onDestroyView can disconnect it.
     */
    private LocationService locationService;
    /**
     * Set in onAttach and cleared in onDetach; openClub checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    public ClubsMapFragment() {
        // Required empty public constructor
    }

    /**
     * The title travels in the arguments bundle, which the framework keeps when it re-creates the
     * fragment; onCreate reads it back from there.
     */
    public static ClubsMapFragment newInstance(String title) {
        ClubsMapFragment fragment = new ClubsMapFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_clubs_map, container, false);
        try {
            // Holds the user id, the stored token and the default search distance, all read later
            // by getParams.
            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            General.setIncludeHeaderLayout(view, title, 0, true, R.drawable.clubs_top);
            setViews();
            mapView = (MapView) view.findViewById(R.id.clubs_map_view);
            // The saved state is passed to MapView, which must receive onCreate before getMapAsync
            // is used in setClubs.
            mapView.onCreate(savedInstanceState);
            // The clubs are asked for at once; when a location fix arrives they are asked for
            // again around it.
            getNearClubs();
            getLocation();
            Analytics.sendScreen(title);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setViews() {
        try {
            adapter = new MyClubsAdapter(list);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_clubs_map);
            recyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            // The position a row reports is used by openClub directly as an index into list.
            adapter.setOnMenuItemClickListener(new MyClubsAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    openClub(position);
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void getLocation() {
        try {
            // Builds a new service each time; after the permission is granted,
            // onRequestPermissionsResult calls this again and the reference is replaced.
            locationService = new LocationService(this, getActivity());
            locationService.connect();
        } catch (Exception e) {
            // Only logged, with no crash report, unlike the other handlers.
            if (Constants.DEBUG_MODE) Log.e(TAG, "getLocation: ", e);
        }
    }

    private void getNearClubs() {
        try {
            // When offline, the network error screen is shown and nothing is sent.
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.near_clubs);
                // Volley calls getParams when it builds the body, so the coordinates sent are
                // those stored at that moment, not when this object is made.
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE) Log.d(TAG, "onResponse() returned: " + response);
                        setClubs(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only logged; the list and map keep whatever they already showed.
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        // The stored token goes through General.decryptToken before it is sent.
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        // An empty string is sent if no default distance was ever saved.
                        params.put("distance", prefs.getString(Constants.CLUB_DEFAULT_DISTANCE, ""));
                        // Without a location fix both are sent empty.
                        params.put("geox", longitude == null ? "" : String.valueOf(longitude));
                        params.put("geoy", latitude == null ? "" : String.valueOf(latitude));
                        if (Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                // An answer still on its way, asked for without the fix, must not replace this one.
                MyRequests.getInstance(getActivity()).cancelRequest(getClass().getName());
                // Queued under the class name as tag, the same tag that cancelRequest above is
                // given.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getNearClubs: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setClubs(String response) {
        // The response can arrive after the view is gone.
        if (view == null || recyclerView == null) {
            return;
        }
        // Both the rows and the array are reset before parsing, so nothing from an earlier answer
        // can remain.
        list.clear();
        clubs = new JSONArray();
        try {
            // A non-JSON answer or one without "clubs" throws here, leaving the list and the array
            // empty, so the no-data message appears.
            clubs = new JSONObject(response).getJSONArray("clubs");
            for (int i = 0; i < clubs.length(); i++) {
                JSONObject clubObj = clubs.getJSONObject(i);
                // Every field is read with getString, so a club missing any of them throws and
                // stops the loop; the clubs added before it stay.
                list.add(new MyClubsList(
                        clubObj.getString("id"),
                        clubObj.getString("owner_id"),
                        clubObj.getString("title"),
                        clubObj.getString("img"),
                        clubObj.getString("members"),
                        clubObj.getString("courts"),
                        clubObj.getString("user_voted"),
                        clubObj.getString("average")
                ));
            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setClubs: ", e);
        }
        // Called even after a parse failure, so the list shows exactly what was parsed.
        adapter.notifyDataSetChanged();
        // No clubs: the list is hidden and the no-data layout shows near_clubs_error; otherwise
        // that layout is hidden with an empty text.
        if (list.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            General.setIncludeNoDataLayout(view, getString(R.string.near_clubs_error), true);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            General.setIncludeNoDataLayout(view, "", false);
        }
        // onMapReady runs once the map is ready and redraws the markers; each answer causes a new
        // redraw.
        mapView.getMapAsync(this);
    }

    /**
     * Position comes from a list row or from a marker's tag, and names the same club in list
     * either way.
     */
    private void openClub(int position) {
        try {
            if (General.isNetworkAvailable()) {
                // mListener is null after onDetach, so a tap arriving then does nothing.
                if (mListener != null) {
                    mListener.goToClubProfile("replace", list.get(position).getId(), list.get(position).getTitle(), "", "view", list.get(position).getOwnerId());
                }
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "openClub: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Removes the markers of an earlier answer, since every answer calls getMapAsync
            // again.
            googleMap.clear();
            LatLng first = null;
            for (int i = 0; i < clubs.length(); i++) {
                JSONObject clubObj = clubs.getJSONObject(i);
                // Clubs without coordinates stay in the list only.
                if (clubObj.optString("geox").equals("") || clubObj.optString("geoy").equals("")) {
                    continue;
                }
                // geox is the longitude and geoy the latitude, as MapSearchActivity returns them.
                LatLng position = new LatLng(Double.parseDouble(clubObj.getString("geoy")), Double.parseDouble(clubObj.getString("geox")));
                if (first == null) {
                    first = position;
                }
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(position)
                        .title(clubObj.getString("title"))
                        .icon(BitmapDescriptorFactory.fromBitmap(General.resizeOrangeMarkerIcon())));
                // The tag is the array index, so the third club in the answer gets 2 whether or
                // not earlier clubs had coordinates.
                marker.setTag(i);
            }
            // Set again on every redraw, replacing the previous listener.
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    openClub((Integer) marker.getTag());
                }
            });
            // Centred at zoom 12 on the player's fix when there is one, else on the first club
            // that has coordinates; with neither, the camera stays where it was.
            if (latitude != null && longitude != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12));
            } else if (first != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(first, 12));
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onMapReady: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void locationFound(Double latitude, Double longitude) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            // One fix is enough.
            locationService.disconnect();
            // Sends again with the stored fix; getNearClubs first cancels the request still on its
            // way.
            getNearClubs();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "locationFound: ", e);
        }
    }

    @Override
    public void locationFailed() {
        // Only logged; the list from the request sent without a location stays on screen.
        if (Constants.DEBUG_MODE) Log.d(TAG, "locationFailed() returned: no location");
    }

    /**
     * LocationView callback: asks for coarse location under LOCATION_PERMISSIONS, and the answer
     * arrives in onRequestPermissionsResult.
     */
    @Override
    public void requestPermissions() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result restarts the location lookup; after a denial the list stays
        // as it was first asked for.
        if (requestCode == LOCATION_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is null if onCreateView failed before setting it, or after onDestroyView, so
        // each forwarded call checks it first.
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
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
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Disconnecting stops a late fix from sending another request after the view is gone.
            if (locationService != null)
                locationService.disconnect();
            if (mapView != null)
                mapView.onDestroy();
            // These are nulled so setClubs' guard can tell that the view is gone.
            mapView = null;
            recyclerView = null;
            view = null;
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host makes
        // attaching fail with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
