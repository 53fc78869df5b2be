/*
 * Shows players near the device's location, fetched from the server a page at a time, and lets the
 * user switch their invite mode between online and offline. onCreateView builds the views and, if
 * the list is empty, getLocation starts a LocationService whose locationFound callback stores the
 * coordinates and calls getUsers. Each response appends rows to the shared list, plus a trailing
 * "loadinvite" placeholder while rows remain, and scrolling to the bottom past that placeholder
 * loads the next page. The checkbox sends the mode through checkStatus; for a disabled account it
 * opens a dialog whose OK result leads to resetModeAndStatus and sendAccountStatus.
 */
package net.calroren.tennisbook.invite;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.helpers.location.LocationService;
import net.calroren.tennisbook.helpers.location.LocationView;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragment Class is responsible for showing Users closest to Current
 * Location!
 */
public class InviteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        LocationView {

    /**
     * Request code passed to startActivityForResult for the account alert dialog and matched in
     * onActivityResult; only a RESULT_OK reply carrying this code re-enables the account.
     */
    private static final int ACCOUNT_STATUS_RESULT = 999;
    private static final String TAG = "inviteFragment";
    /**
     * Request code for the location permission request made in requestPermissions;
     * onRequestPermissionsResult acts only on this code and ignores any other.
     */
    private static final int LOCATION_PERMISSIONS = 200;
    /**
     * Looked up from the no_data_text view id, but it holds the mode description written by
     * setDescription, not a no-data message.
     */
    TextView txtInviteDescr;
    /**
     * This Variable is responsible all Users or Members
     */
    private ArrayList<InviteList> list = new ArrayList<>();
    /**
     * Its pull gesture is turned off in setViews, and it is only made visible once a non-empty
     * page has arrived or an existing list is shown again.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The hosting Activity, set in onAttach and cleared in onDetach; both row click handlers check
     * it for null before navigating.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    /**
     * Built around the fragment's list field, so rows that getUsers appends appear after
     * notifyDataSetChanged; a new adapter is made on every onCreateView.
     */
    private InviteAdapter adapter;
    /**
     * This Variable is responsible for holding whether the User is in Online mode
     */
    private boolean isOnline = false;
    /**
     * This Variable is responsible for holding the Online status sent to the server
     */
    private Integer status = 0;
    /**
     * This Variable is responsible hold current location lat
     */
    private double latitude;
    /**
     * This Variable is responsible hold current location long
     */
    private double longitude;
    /**
     * Holds the most recent LocationService made by getLocation; setPermisionError's retry click
     * reuses it rather than making a new one, and onDestroyView disconnects it only while no
     * position has arrived.
     */
    private LocationService locationService;
    /**
     * This Variable is responsible for progressbar before loading any data!
     */
    private RelativeLayout progressBar;
    /**
     * This Variable is responsible hold layout items such as checkbox,...
     */
    private RelativeLayout layoutInviteItems;
    /**
     * Its starting tick is set by setCheckBox before the change listener is attached, so the
     * initial state sends nothing to the server.
     */
    private CheckBox checkBox;
    private TextView txtMode, txtProgressWait;
    /**
     * Set to true only in setCheckBox when the "tennis_book.user_account_status" preference equals
     * "1"; the checkbox listener reads it to choose between changing mode and opening the account
     * dialog.
     */
    boolean isAccountEnabled = false;
    /**
     * Opened in onCreateView; each request builder reads the user id, token and search radius from
     * it when the request is sent, and the mode and account-status handlers write values back.
     */
    private SharedPreferences prefs;
    /**
     * Kept as a field so the response callbacks of getUsers can update the shared no-data layout
     * after onCreateView has returned.
     */
    private View view;
    /**
     * Page number appended to the user list URL; it starts at 1, is raised only in the scroll
     * listener just before getUsers, and is not reset here, so a rebuilt view keeps paging from
     * where the list stopped.
     */
    private Integer page = 1;
    private Runnable runnableInvite;
    boolean onRequest = false;
    /**
     * Starts false, so the first getUsers call made from locationFound runs without setting it.
     */
    private boolean isLoading = false;

    /**
     * static New Instance of {@link InviteFragment}
     *
     * @return Fragment
     */
    public static InviteFragment newInstance() {
        // Takes no arguments and stores no Bundle; all state is built later, in onCreateView and
        // the location callbacks.
        InviteFragment fragment = new InviteFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_invite, container, false);
        try {
            // The preference file is private to the app and is shared with other screens through
            // the "tennis_book." keys read below.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            General.setIncludeHeaderLayout(view, getString(R.string.invite_title), 0, true, R.drawable.invite_icon);
            setViews();
            // The list is a fragment field, so when only the view is recreated on the same
            // instance it can still hold rows; they are then shown again through the new adapter
            // without another location lookup or request.
            if (list.size() == 0) {
                getLocation();
            } else {
                adapter.notifyDataSetChanged();
                swipeRefresh.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                layoutInviteItems.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            // setCheckBox runs after setViews because it writes to checkBox, txtMode and
            // txtInviteDescr found there, and setListeners needs the adapter and recyclerView that
            // setViews creates.
            setCheckBox();
            setListeners();
            // Send Screen to Analytics
            Analytics.sendScreen(getString(R.string.invite_title));
        } catch (Exception ex) {
            // Any failure during setup is logged in debug builds and reported, and the partly
            // built view is still returned, so the screen can appear with some controls unset.
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", ex);
            Analytics.sendCrashReport(ex);
        }
        return view;
    }

    /**
     * Find and set all view items...
     */
    private void setViews() {
        // One failed lookup stops the remaining ones and leaves those fields null; the catch only
        // logs and reports, so later code that touches them throws and is caught there.
        try {
            progressBar = view.findViewById(R.id.progressIndicator);
            // Create Layout Manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            // Create Adapter
            recyclerView = view.findViewById(R.id.recycler_invite);
            // The adapter is handed the fragment's own list; getUsers edits that same list and
            // then calls notifyDataSetChanged to redraw it.
            adapter = new InviteAdapter(list);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            checkBox = view.findViewById(R.id.chk_invite_status);
            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setOnRefreshListener(this);
            txtMode = view.findViewById(R.id.txt_invite_mode);
            layoutInviteItems = view.findViewById(R.id.layout_invite_items);
            txtProgressWait = view.findViewById(R.id.txt_invite_wait);
            txtProgressWait.setTypeface(General.getMediumTypeface());
            // The pull-to-refresh gesture is turned off here, which leaves the empty onRefresh
            // with no gesture that triggers it.
            swipeRefresh.setEnabled(false);
            txtInviteDescr = view.findViewById(R.id.no_data_text);
            txtInviteDescr.setTypeface(General.getLightTypeface());
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Implement 3 listeners on 3 different section
     * 1 - Menu Item Layout
     * 2 - Menu Item ButtonLayout
     * 3 - RecyclerView
     */
    private void setListeners() {
        // Menu Item Listener
        /**
         * Visit User Profile when clicking on row...
         */
        adapter.setOnMenuItemClickListener(new InviteAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                try {
                    // Without a connection the network error screen opens with code 1 and the
                    // click does nothing else.
                    if (General.isNetworkAvailable()) {
                        try {
                            // Taps are ignored while a page is loading, and a tap on the
                            // "loadinvite" placeholder row opens no profile; any other row passes
                            // its id to goToUserProfile with "add" and "view".
                            if (list != null && !isLoading) {
                                // Check Size of list before we check is equal with `Loading` or not...
                                if (list.size() > 0) {
                                    if (!list.get(postion).getId().equals("loadinvite")) {
                                        if (mListener != null) {
                                            mListener.goToUserProfile("add", "view", list.get(postion).getId());
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Errors in this inner block are only logged in debug builds; unlike
                            // the outer catch, they send no crash report.
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onItemClick: ", ex);

                        }
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                } catch (Exception ex) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", ex);
                    Analytics.sendCrashReport(ex);
                }
            }
        });
        // MenuItem ButtonLayout Listener
        /**
         * Open the Invite Room when Clicking on Buttons
         */
        adapter.setOnMenuItemButtonClickListener(new InviteAdapter.OnMenuItemClickButtonListener() {
            @Override
            public void onItemClick(View view, int postion) {
                try {
                    if (General.isNetworkAvailable()) {
                        try {
                            if (list != null) {
                                if (list.size() > 0) {
                                    // Opening an invite room requires online mode; the row's
                                    // fields are passed as they came from the server, with empty
                                    // strings where optString found no value.
                                    if (isOnline) {
                                        if (mListener != null) {
                                            mListener.openInviteRoomFragment(list.get(postion).getId(), list.get(postion).getImg(),
                                                    list.get(postion).getGenderId(), "invite", list.get(postion).getName(), list.get(postion).getAge(),
                                                    list.get(postion).getLevel(), list.get(postion).getHand(),
                                                    list.get(postion).getLastOnline(), list.get(postion).getNationId());
                                        }
                                    } else if (getActivity() != null) {
                                        // The message is shown only while the fragment still has
                                        // an Activity; otherwise an offline tap does nothing.
                                        MyMessage.showStatusMessages("You must be online to invite a player!", MyMessage.MSG_LENGTH, 0);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", ex);
                        }
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                } catch (Exception ex) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", ex);
                    Analytics.sendCrashReport(ex);
                }
            }
        });
        // RecyclerView Scroll Listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls, with a positive dy, can trigger loading of another page.
                if (dy > 0) {
                    try {
                        try {
                            if (!isLoading) {
                                // A placeholder as the last row means the previous response found
                                // fewer rows than its total; on an empty list this get throws and
                                // the catch below logs it, so nothing loads.
                                if (list.get(list.size() - 1).getId().equals("loadinvite")) {
                                    try {
                                        // canScrollVertically(1) returning false means the list
                                        // has reached its bottom edge, so the placeholder is on
                                        // screen.
                                        if (!recyclerView.canScrollVertically(1)) {
                                            if (General.isNetworkAvailable()) {
                                                // isLoading is set before the request and cleared
                                                // when the getUsers response or error arrives.
                                                // While it is true, further page loads are
                                                // blocked and row clicks in onItemClick are ignored.
                                                isLoading = true;
                                                // Passing true makes the touch listener consume
                                                // every touch, so the list ignores drags until the
                                                // response or error handler passes false again.
                                                enableRecyclerViewScrolling(true);
                                                // The page is raised before the request because
                                                // getUsers builds its URL from this field; after
                                                // page 1 has loaded, the call asks for page=2.
                                                page++;
                                                getUsers();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        if (Constants.DEBUG_MODE)
                                            Log.e(TAG, "onScrolled: ", ex);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", ex);
                        }
                    } catch (Exception ex) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", ex);
                        Analytics.sendCrashReport(ex);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

    }

    /**
     * This Method is responsible for enable or disable recyclerView Scrolling
     */
    private void enableRecyclerViewScrolling(final boolean enable) {
        // Each call replaces the touch listener with one that returns the fixed flag: true reports
        // every touch as consumed so the RecyclerView never handles it, and false lets touches
        // reach normal scrolling.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return enable;
            }
        });
    }

    /**
     * This method is responsible for connecting the Location Service to get the Device
     * Current Location! If Location is not enabled, the failure is shown.
     */
    private void getLocation() {
        try {
            // Each call starts a new connection; the earlier service is disconnected before its
            // reference is overwritten.
            if (locationService != null) {
                locationService.disconnect();
            }
            locationService = new LocationService(InviteFragment.this, getActivity());
            locationService.connect();
            // connect runs even when location services are off; locationFailed then shows the
            // error and zeroes the coordinates, so a later getUsers call returns here.
            if (!General.isLocationEnabled(getActivity())) {
                locationFailed();
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getLocation: ", ex);
        }
    }

    /**
     * SwipRefreshLayout Listener ...
     */
    @Override
    public void onRefresh() {
    }

    /**
     * This Method is responsible for Getting Users Near Current Location!
     */
    private void getUsers() {
        try {
            // First Check `Lat` and `Long`
            if (latitude != 0 || longitude != 0) {
                if (General.isNetworkAvailable()) {
                    onRequest = true;
                    // We Must Delete `Loading` at the end of List
                    if (list.size() > 0) {
                        if (list.get(list.size() - 1).getId().equals("loadinvite")) {
                            list.remove(list.size() - 1);
                        }
                    }
                    // With page 2 the URL is the get_invite_users string resource followed by
                    // "/a?page=2".
                    String loadMore = getString(R.string.get_invite_users) + "/a?page=" + page;
                    StringRequest postRequest = new StringRequest(
                            Request.Method.POST,
                            loadMore,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        final JSONObject jsonObject = new JSONObject(response);
                                        if (Constants.DEBUG_MODE)
                                            Log.d("inviteFragment", "onResponse() returned: " + jsonObject);
                                        // An empty JSON object goes to the last branch, which
                                        // hides the list and its controls and shows the
                                        // invite_no_data_error message.
                                        if (jsonObject.length() > 0) {
                                            // Check total number of Users
                                            int total = 0;
                                            // A reply without "total" counts as 0 and is handled
                                            // like a result with no users.
                                            if (jsonObject.has("total")) {
                                                total = jsonObject.getInt("total");
                                            }
                                            if (total != 0) {
                                                // Avoid null pointer Exception
                                                if (recyclerView == null) return;
                                                recyclerView.setVisibility(View.VISIBLE);
                                                // Add All Users
                                                if (jsonObject.has("data")) {
                                                    // If "data" is missing or empty while total is
                                                    // non-zero, no rows are added, yet the size check
                                                    // below can still append a placeholder.
                                                    final JSONArray jsonArray = jsonObject.getJSONArray("data");
                                                    if (jsonArray.length() > 0) {
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            final JSONObject userDetailObject = jsonArray.getJSONObject(i);
                                                            if (list != null) {
                                                                // The fields id, img, user, hand, level and distance
                                                                // are read with getString and must be present. If
                                                                // one is missing, the JSONException skips the rest
                                                                // of this response: rows already added stay in the
                                                                // list, but no placeholder is added. The last four
                                                                // fields use
                                                                // optString and come back empty when absent.
                                                                list.add(new InviteList(userDetailObject.getString("id"),
                                                                        userDetailObject.getString("img"),
                                                                        userDetailObject.getString("user"),
                                                                        userDetailObject.getString("hand"),
                                                                        userDetailObject.getString("level"),
                                                                        userDetailObject.getString("distance"),
                                                                        "",
                                                                        "",
                                                                        userDetailObject.optString("age"),
                                                                        userDetailObject.optString("nation_id"),
                                                                        userDetailObject.optString("last_online"),
                                                                        userDetailObject.optString("gender_id")));
                                                            }
                                                        }
                                                    }
                                                }
                                                // Check `Users` List size with `TOTAL` number
                                                if (Constants.DEBUG_MODE)
                                                    Log.i(TAG, "onResponse: list size is " + list.size() + " and total size is " + total);
                                                // With total 25 and 10 real rows so far, 10 differs
                                                // from 25 and the placeholder makes 11 rows; once
                                                // all 25 real rows are in, the sizes match, no
                                                // placeholder is added and the scroll listener stops
                                                // loading.
                                                if (list.size() != total) {
                                                    // We should add `Loading` at the end of Items
                                                    list.add(new InviteList("loadinvite", "loadinvite", "loadinvite",
                                                            "loadinvite", "loadinvite", "loadinvite", "loadinvite",
                                                            "loadinvite", "loadinvite", "", "", ""));
                                                }
                                                try {
                                                    adapter.notifyDataSetChanged();
                                                    General.setIncludeNoDataLayout(view, "", false);
                                                    swipeRefresh.setVisibility(View.VISIBLE);
                                                    recyclerView.setVisibility(View.VISIBLE);
                                                    layoutInviteItems.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                    isLoading = false;
                                                    enableRecyclerViewScrolling(false);
                                                } catch (Exception ex) {
                                                    if (Constants.DEBUG_MODE)
                                                        Log.e(TAG, "onResponse: ", ex);
                                                }
                                            } else {
                                                try {
                                                    // A total of 0 hides the list and controls and shows
                                                    // the no-data message; rows from earlier pages stay
                                                    // in the list but are hidden.
                                                    recyclerView.setVisibility(View.GONE);
                                                    layoutInviteItems.setVisibility(View.GONE);
                                                    General.setIncludeNoDataLayout(view, getString(R.string.invite_no_data_error), true);
                                                    progressBar.setVisibility(View.GONE);
                                                    isLoading = false;
                                                    enableRecyclerViewScrolling(false);
                                                } catch (Exception ex) {
                                                    if (Constants.DEBUG_MODE)
                                                        Log.e(TAG, "onResponse: ", ex);
                                                }
                                            }
                                        } else {
                                            try {
                                                recyclerView.setVisibility(View.GONE);
                                                layoutInviteItems.setVisibility(View.GONE);
                                                General.setIncludeNoDataLayout(view, getString(R.string.invite_no_data_error), true);
                                            } catch (Exception ex) {
                                                if (Constants.DEBUG_MODE)
                                                    Log.e(TAG, "onResponse: ", ex);
                                            }
                                        }
                                    } catch (JSONException ex) {
                                        // Unparsable JSON or a missing required user field ends
                                        // here: rows added before the failure are redrawn and
                                        // touches are handed back to the list.
                                        if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", ex);
                                        Analytics.sendCrashReport(ex);
                                        adapter.notifyDataSetChanged();
                                        isLoading = false;
                                        enableRecyclerViewScrolling(false);
                                    }
                                }
                            }
                            ,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e("inviteFragment", "onErrorResponse: ", error);
                                    // On a network or server error the placeholder removed before
                                    // the request is not put back, so scrolling requests no
                                    // further page; rows already loaded are redrawn and touches
                                    // are handed back.
                                    adapter.notifyDataSetChanged();
                                    isLoading = false;
                                    enableRecyclerViewScrolling(false);
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Volley calls getParams when it builds the request body, so
                            // preferences, coordinates and time are read at send time, not when
                            // getUsers ran.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                            // An empty stored radius is replaced by the
                            // "tennis_book.invite_default_distance" value and saved, so later
                            // requests find it set; if that default is also empty, distance is
                            // sent as an empty string.
                            if (!prefs.getString("tennis_book.user.radius.value", "").equals("")) {
                                params.put("distance", prefs.getString("tennis_book.user.radius.value", ""));
                            } else {
                                prefs.edit().putString("tennis_book.user.radius.value", prefs.getString("tennis_book.invite_default_distance", "")).apply();
                                params.put("distance", prefs.getString("tennis_book.user.radius.value", ""));
                            }
                            // geox carries the longitude and geoy the latitude.
                            params.put("geox", String.valueOf(longitude));
                            params.put("geoy", String.valueOf(latitude));
                            params.put("online", getCurrentDateAndTime());
                            // The stored token goes through General.decryptToken before it is
                            // sent; the debug log below prints only the parameter names, not their
                            // values.
                            params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                            if (Constants.DEBUG_MODE)
                                Log.d("inviteFragment", "getParams() returned: " + params.keySet());
                            return params;
                        }
                    };
                    // Add Request to Queue
                    MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(postRequest, getClass().getName());
                } else {
                    // Without a connection the network error screen opens and the list stays as it
                    // is.
                    General.openNetworkError(getActivity(), 1);
                }
            } else {
                // If Lat and Long are ZERO
                // We should call Location again
                getLocation();
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getUsers: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * This Method is responsible Current Date Time
     *
     * @return Data and Time
     */
    private String getCurrentDateAndTime() {
        String dateTime = "";
        try {
            // Both parts are built from seconds since the epoch, milliseconds divided by 1000, and
            // joined with " | "; if either helper throws, an empty string is returned and sent as
            // "online".
            dateTime = General.getDate(System.currentTimeMillis() / 1000) + " | " + General.getTime(System.currentTimeMillis() / 1000);
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setCurrentDateAndTime: ", ex);
            Analytics.sendCrashReport(ex);
        }
        return dateTime;
    }

    /**
     * This Method is responsible Setting CheckBox to indicate Online User of offline
     */
    private void setCheckBox() {
        try {
            // Online is shown only when all three hold: account status "1", stored mode "true" and
            // location services on; with account "1", mode "true" and location off, the box shows
            // offline with status 0.
            if (prefs.getString("tennis_book.user_account_status", "").equals("1")) {
                isAccountEnabled = true;
                if (prefs.getString("tennis_book.user.online", "").equals("true")) {
                    if (General.isLocationEnabled(getContext())) {
                        isOnline = true;
                        // On the first call no change listener is attached yet, so this sends
                        // nothing; on a later call from resetModeAndStatus the listener from the
                        // earlier call is still attached and fires if the tick changes.
                        checkBox.setChecked(true);
                        status = 1;
                        txtMode.setText("Online mode");
                        setDescription(true);
                    } else {
                        isOnline = false;
                        status = 0;
                        checkBox.setChecked(false);
                        txtMode.setText("Offline mode");
                        setDescription(false);
                    }
                } else {
                    isOnline = false;
                    status = 0;
                    checkBox.setChecked(false);
                    txtMode.setText("Offline mode");
                    setDescription(false);
                }
            } else {
                isOnline = false;
                status = 0;
                checkBox.setChecked(false);
                txtMode.setText("Offline mode");
                setDescription(false);
            }
            // Replaces any listener set by an earlier call, so only one is ever attached to the
            // box.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean get) {
                    if (isAccountEnabled) {
                        if (get) {
                            // Turning online requires location services; turning offline needs no
                            // such check.
                            if (General.isLocationEnabled(getContext())) {
                                isOnline = true;
                                txtMode.setText("Online mode");
                                status = 1;
                                // status is set before checkStatus because that request's
                                // getParams reads the field when it is sent.
                                checkStatus();
                                setDescription(true);
                            } else {
                                MyMessage.showStatusMessages(getString(R.string.location_error), MyMessage.MSG_LENGTH, 0);
                                // The listener is detached while the tick is undone so the reset
                                // does not run this method again, then reattached.
                                checkBox.setOnCheckedChangeListener(null);
                                checkBox.setChecked(false);
                                checkBox.setOnCheckedChangeListener(this);
                            }
                        } else {
                            // Going offline sets isOnline and status first so checkStatus sends 0.
                            isOnline = false;
                            status = 0;
                            checkStatus();
                            isOnline = false;
                            txtMode.setText("Offline mode");
                            setDescription(false);
                        }
                    } else {
                        // A disabled account cannot change mode: the tick is undone without
                        // re-entering the listener and the alert dialog asks about re-enabling,
                        // with its answer arriving in onActivityResult under
                        // ACCOUNT_STATUS_RESULT.
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(false);
                        checkBox.setOnCheckedChangeListener(this);
                        Intent intent = new Intent(getActivity(), MyGeneralAlertDialogActivity.class);
                        intent.putExtra("msg", getString(R.string.invite_acount_status_error));
                        intent.putExtra("btn_ok_title", "Yes");
                        intent.putExtra("btn_cancel_title", "No");
                        intent.putExtra("title", "INVITE");
                        intent.putExtra("icon", R.drawable.invite_icon);
                        startActivityForResult(intent, ACCOUNT_STATUS_RESULT);
                    }
                }
            });
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setCheckBox: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * This Method is responsible for sending the Online or Offline status of User to the server
     * when User is changing mode from Online to Offline and vice versa
     */
    private void checkStatus() {
        try {
            if (General.isNetworkAvailable()) {
                // Posts the current status, coordinates and time to the get_invite URL; these
                // fields are read when Volley builds the body.
                String loadMore = getString(R.string.get_invite);
                StringRequest postRequest = new StringRequest(
                        Request.Method.POST,
                        loadMore,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    final JSONObject jsonObject = new JSONObject(response);
                                    if (Constants.DEBUG_MODE)
                                        Log.d("inviteFragment", "onResponse() returned: " + jsonObject);
                                    if (jsonObject.length() > 0) {
                                        if (jsonObject.has("status")) {
                                            if (jsonObject.getString("status").equals("success")) {
                                                if (jsonObject.has("invite_status")) {
                                                    // Get User Online Status from SERVER
                                                    if (jsonObject.getString("invite_status").equals("1")) {
                                                        isOnline = true;
                                                        prefs.edit().putString("tennis_book.user.online", "true").apply();
                                                    } else {
                                                        isOnline = false;
                                                        prefs.edit().putString("tennis_book.user.online", "false").apply();
                                                        setDescription(false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException ex) {
                                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", ex);
                                    Analytics.sendCrashReport(ex);
                                }
                            }
                        }
                        ,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed request is only logged in debug builds; isOnline and
                                // status keep the values the checkbox set.
                                if (Constants.DEBUG_MODE)
                                    Log.e("inviteFragment", "onErrorResponse: ", error);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("status", String.valueOf(status));
                        params.put("geox", String.valueOf(longitude));
                        params.put("geoy", String.valueOf(latitude));
                        params.put("online", getCurrentDateAndTime());
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE)
                            Log.d("inviteFragment", "getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                // Add Request to Queue
                MyRequests.getInstance(getActivity()).addToRequestQueue(postRequest, getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "checkStatus: ", ex);
            Analytics.sendCrashReport(ex);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Remove SpotLight When Fragment Resume
        MyShowCase.removeSpotLightView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement OnFragmentInteractionListener; otherwise attaching
        // throws a RuntimeException naming the context.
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
        // Cleared so the click handlers, which check for null, stop navigating once the fragment
        // has left its Activity.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the account dialog's OK result acts; a cancel or another request code leaves mode
        // and account status unchanged.
        if (requestCode == ACCOUNT_STATUS_RESULT) {
            if (resultCode == getActivity().RESULT_OK) {
                try {
                    // Set our user mode Online and status as `Enable` again
                    resetModeAndStatus();
                } catch (Exception ex) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onActivityResult: ", ex);
                    Analytics.sendCrashReport(ex);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        try {
            // Request Permission check
            if (Constants.DEBUG_MODE)
                Log.d(TAG, "onRequestPermissionsResult() returned: " + requestCode);
            switch (requestCode) {
                case LOCATION_PERMISSIONS: {
                    // An empty grantResults array counts as denied; only the first entry, fine
                    // location as ordered in requestPermissions, decides.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getLocation();
                    } else {
                        // Permission is denied
                        setPermisionError();
                    }
                    return;
                }
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onRequestPermissionsResult: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Reset MODE and Status
     */
    private void resetModeAndStatus() {
        try {
            // Change Mode to Online
            prefs.edit().putString("tennis_book.user.online", "true").apply();
            // Change Account Status
            prefs.edit().putString("tennis_book.user_account_status", "1").apply();
            setCheckBox();
            // Writes account status "1" to the server; on success the same value is stored in
            // preferences again and the server message is shown.
            sendAccountStatus("1");

        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "resetModeAndStatus: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Send a request to SERVER for Change User Status
     *
     * @param status Account Status
     */
    private void sendAccountStatus(final String status) {
        try {
            if (General.isNetworkAvailable()) {
                // Posts the user id, token and the given status to the user_status_profile URL.
                String url = getString(R.string.user_status_profile);
                StringRequest postRequest = new StringRequest(
                        Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (Constants.DEBUG_MODE)
                                    Log.d("inviteFragment", "AccountStatus onResponse() returned: " + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.length() >= 1) {
                                        if (jsonObject.has("status")) {
                                            // On "success" the status is stored and the server's
                                            // "message" shown with type 1; on "error" its "reason"
                                            // is shown with type 0; any other value shows nothing,
                                            // and a missing message or reason throws into the
                                            // catch below.
                                            if (jsonObject.getString("status").equals("success")) {
                                                // Change Account Status
                                                prefs.edit().putString("tennis_book.user_account_status", status).apply();
                                                MyMessage.showStatusMessages(jsonObject.getString("message"), MyMessage.MSG_LENGTH, 1);
                                            } else if (jsonObject.getString("status").equals("error")) {
                                                MyMessage.showStatusMessages(jsonObject.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        }
                        ,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures show the same "Try again" message as an
                                // unparsable reply.
                                MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onErrorResponse: ", error);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        params.put("status", status);
                        if (Constants.DEBUG_MODE)
                            Log.d("inviteFragment", "getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueue(postRequest, getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "sendAccountStatus: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (runnableInvite != null) {
                runnableInvite = null;
            }
            // Only while no fix has come: locationFound has already released the shared client
            // otherwise, and another screen may be using it now.
            if (locationService != null && latitude == 0 && longitude == 0) {
                locationService.disconnect();
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Set Description
     *
     * @param get in status
     */
    private void setDescription(Boolean get) {
        try {
            String descr;
            // true selects the online text and false the offline text; every caller passes the
            // mode it has just set.
            if (get) {
                // Online Mode
                descr = "Invite players near you.";
            } else {
                // Offline Mode
                descr = "Turn on your mode to be visible to other Players.";
            }
            txtInviteDescr.setText(descr);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setDescription: ", e);
        }
    }

    /**
     * Permission Error for Getting Location Permission
     */
    private void setPermisionError() {
        try {
            // Show the error and let the user retry
            txtProgressWait.setText("Click here to allow access on device location.");
            txtProgressWait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Retries through the existing locationService; if none has been made yet,
                        // the exception is caught, logged and reported.
                        locationService.connect();
                    } catch (Exception ex) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", ex);
                        Analytics.sendCrashReport(ex);
                    }
                }
            });
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setPermisionError: ", ex);
        }
    }

    @Override
    public void requestPermissions() {
        // The no-argument method comes from LocationView, and the call inside is Fragment's
        // overload taking permissions and a request code; fine and coarse location are asked for
        // together and the answer arrives in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSIONS);
        setPermisionError();
    }

    @Override
    public void locationFound(Double Latitude, Double Longitude) {
        try {
            // Save Current Lat , Long And Continue
            latitude = Latitude;
            longitude = Longitude;
            // The service is disconnected after the first position, and the list is then loaded
            // for that single position.
            locationService.disconnect();
            if (Constants.DEBUG_MODE)
                Log.i("MyLatitude", String.valueOf(Latitude));
            if (Constants.DEBUG_MODE)
                Log.i("MyLongitude", String.valueOf(Longitude));
            getUsers();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "locationFound: ", e);
        }
    }

    @Override
    public void locationFailed() {
        try {
            // Show the location error
            txtProgressWait.setText(getString(R.string.location_error));
            txtProgressWait.setOnClickListener(null);
            latitude = 0;
            longitude = 0;
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "locationFailed: ", e);
        }
    }
}
