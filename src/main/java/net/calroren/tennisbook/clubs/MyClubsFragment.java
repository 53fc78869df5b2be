/*
 * Shows the clubs of a user in a RecyclerView, fetched from the server, with an empty-state layout
 * when none are returned. newInstance packs mode, type and data into arguments, and onCreate reads
 * them back. onCreateView then runs setMode, setType, setViews, setListeners and setItems in that
 * order, because each step reads flags or views set by the ones before it. getUserClubs posts a
 * request and fills the shared list, swapping in a new adapter when the response arrives. The
 * add-club button and the nearby-clubs entry lead to other screens, and a successful add triggers
 * a refetch.
 */
package net.calroren.tennisbook.clubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClubsFragment extends Fragment {
    private static final String TAG = "myClubsFragment";
    /**
     * Raw argument strings; mode and type are turned into the viewMode and isOwner flags by
     * setMode and setType.
     */
    private String mode;
    private String type;
    private String data;
    private static final String MODE = "mode";
    private static final String TYPE = "type";
    private static final String DATA = "data";
    /**
     * Request code for AddClubActivity, matched again in onActivityResult.
     */
    private static final Integer ADD_CLUB_RESULT = 55;
    private OnFragmentInteractionListener mListener;
    private View view;
    /**
     * Shared by the adapter, the response handler and the item click listener; it is set to null
     * in onDestroyView and re-created on demand.
     */
    private ArrayList<MyClubsList> list = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private MyClubsAdapter adapter;
    private JSONObject jsonObject;
    /**
     * True when showing another user's clubs (mode "view"); this picks the request's user_id and
     * hides the add button.
     */
    private boolean viewMode = false;
    /**
     * Profile id read from the data JSON by setViewId; it is sent as user_id only in view mode.
     */
    String viewId;
    private RelativeLayout noClubsLayout, near_by_clubs_layout;
    private ImageView imgAddClub;
    /**
     * True for type "2"; together with viewMode it picks texts, the add button's visibility and
     * the club-profile mode.
     */
    private boolean isOwner = false;
    private SharedPreferences prefs;

    public MyClubsFragment() {
        // Required empty public constructor
    }

    /**
     * Expected values, as read by the code: mode "view" or "profile", type "1" (player), "2"
     * (owner) or the literal string "null", and data as a JSON object string. For example,
     * newInstance("view", "1", json) shows another player's clubs read-only.
     */
    public static MyClubsFragment newInstance(String mode, String type, String data) {
        MyClubsFragment fragment = new MyClubsFragment();
        Bundle args = new Bundle();
        args.putString(MODE, mode);
        args.putString(TYPE, type);
        args.putString(DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three stay null; setMode and setType then throw, and their catches
        // report the exception.
        if (getArguments() != null) {
            mode = getArguments().getString(MODE);
            type = getArguments().getString(TYPE);
            data = getArguments().getString(DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_clubs, container, false);
        try {
            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // setViews needs viewMode and isOwner, so both flag setters must run first. setItems
            // must run before setViewId because setViewId may hide recyclerView.
            setMode();
            setType();
            setViews();
            setListeners();
            setItems();
            // All four branches clear the list and fetch clubs; they differ only in the debug log
            // line.
            if (viewMode) {
                setViewId();
                if (isOwner) {
                    list.clear();
                    getUserClubs();
                    if (Constants.DEBUG_MODE) {
                        Log.d(TAG, "My Clubs  This is an owner in view mode");
                    }
                } else {
                    list.clear();
                    getUserClubs();
                    if (Constants.DEBUG_MODE) {
                        Log.d(TAG, "My Clubs  This is a player in view mode");
                    }
                }
            } else {
                if (isOwner) {
                    list.clear();
                    getUserClubs();
                    if (Constants.DEBUG_MODE) {
                        Log.d(TAG, "My Clubs  This is an owner in edit mode");
                    }
                } else {
                    if (Constants.DEBUG_MODE) {
                        Log.d(TAG, "My Clubs  This is a player in edit mode");
                    }
                    list.clear();
                    getUserClubs();
                }
            }
            // Any exception in setup is reported, and the partly built view is still returned.
            Analytics.sendScreen("My Clubs");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    /**
     * In view mode, the id of the profile being viewed comes from data. An empty object, a missing
     * "profile" or a missing "id" leaves viewId null and switches to the empty-state layout; the
     * request is still sent afterwards.
     */
    private void setViewId() {
        try {
            jsonObject = new JSONObject(data);
            if (jsonObject.length() > 0) {
                JSONObject profile = jsonObject.getJSONObject("profile");
                viewId = profile.getString("id");
            } else {
                recyclerView.setVisibility(View.GONE);
                noClubsLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViewClubs: ", e);
            }
            recyclerView.setVisibility(View.GONE);
            noClubsLayout.setVisibility(View.VISIBLE);
            Analytics.sendCrashReport(e);
        }
    }

    private void setType() {
        try {
            // A null type makes this switch throw NullPointerException, which the outer catch
            // reports; isOwner then keeps its default, false.
            switch (type) {
                case "1":
                    isOwner = false;
                    break;
                case "2":
                    isOwner = true;
                    break;
                // For the literal string "null", ownership is derived from profile.user_type in
                // jsonObject: any value other than "1" counts as owner. If jsonObject is null or
                // empty, isOwner stays false.
                case "null":
                    try {
                        if (jsonObject != null) {
                            if (jsonObject.length() > 0) {
                                JSONObject profile = jsonObject.getJSONObject("profile");
                                if (profile.has("user_type")) {
                                    isOwner = !profile.getString("user_type").equals("1");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "setType: ", e);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setType: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * A mode other than "view" or "profile" leaves viewMode at false, so the fragment behaves like
     * profile mode.
     */
    private void setMode() {
        try {
            if (mode.equals("view")) {
                viewMode = true;
            } else if (mode.equals("profile")) {
                viewMode = false;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setMode: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The list is wrapped in an initial adapter even while it is empty, so getUserClubs' adapter
     * null check passes once the response arrives.
     */
    private void setItems() {
        try {
            if (list == null) {
                list = new ArrayList<>();
            }
            adapter = new MyClubsAdapter(list);
            layoutManager = new LinearLayoutManager(App.getAppContext());
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_my_clubs);
            recyclerView.setLayoutManager(layoutManager);
            // Nested scrolling is off so the outer layout can scroll the list; fixed size assumes
            // that item changes do not resize the RecyclerView.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setItems: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            imgAddClub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Without a network the tap does nothing; the nearby-clubs tap shows a
                        // network error instead.
                        if (General.isNetworkAvailable()) {
                            Intent intent = new Intent(getActivity(), AddClubActivity.class);
                            startActivityForResult(intent, ADD_CLUB_RESULT);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });
            near_by_clubs_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (General.isNetworkAvailable()) {
                        // Visitors are sent to the login screen; signed-in users get the clubs map
                        // pushed through the host activity.
                        String mode = prefs.getString("tennis_book.login.user_mode", "");
                        if (mode.equals("visitor")) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        } else {

                            ClubsMapFragment clubsMapFragment = ClubsMapFragment.newInstance("CLUBS");

                            mListener.addFragment(clubsMapFragment, "ClubsMapFragment");
                        }
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setListeners: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The empty-state text and the add button depend on both flags: view mode gets its own text
     * and no button, while in profile mode only owners see the button. The title is the same for
     * owners and players outside view mode.
     */
    private void setViews() {
        try {
            noClubsLayout = (RelativeLayout) view.findViewById(R.id.no_clubs_layout);
            near_by_clubs_layout = (RelativeLayout) view.findViewById(R.id.near_by_clubs_layout);
            TextView noDataText = (TextView) view.findViewById(R.id.no_data_text);
            noDataText.setTypeface(General.getLightTypeface());
            if (viewMode) {
                noDataText.setText(R.string.my_clubs_view_error);
            } else {
                if (isOwner) {
                    noDataText.setText(R.string.my_clubs_owner_error);
                } else {
                    noDataText.setText(R.string.my_clubs_player_error);
                }
            }
            imgAddClub = (ImageView) view.findViewById(R.id.add_club);
            if (viewMode) {
                imgAddClub.setVisibility(View.GONE);
            } else {
                if (isOwner) {
                    imgAddClub.setVisibility(View.VISIBLE);
                } else {
                    imgAddClub.setVisibility(View.GONE);
                }
            }
            TextView titleView = (TextView) view.findViewById(R.id.my_clubs_title);
            if (viewMode) {
                titleView.setText(R.string.my_clubs_title);
            } else {
                if (isOwner) {
                    titleView.setText(R.string.clubs_title);
                } else {
                    titleView.setText(R.string.clubs_title);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Does nothing when the network is unavailable, so the old list contents stay on screen.
     * Otherwise it empties the list at once, so stale rows disappear before the response arrives.
     */
    public void getUserClubs() {
        try {
            if (General.isNetworkAvailable()) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The endpoint URL is a string resource, and getResources throws if the fragment
                // is not attached; the outer catch reports that.
                final String url = getResources().getString(R.string.user_clubs);
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "onResponse() returned: " + response);
                        }
                        // An empty body, invalid JSON, a missing "clubs" array, an empty array or
                        // a network error all end in the same empty-state layout.
                        if (response.length() > 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("clubs");
                                // Only the signed-in user's own clubs are cached in preferences,
                                // as the JSON array text, even when the array is empty.
                                if (!viewMode) {
                                    prefs.edit().putString("tennis_book.user_clubs", String.valueOf(jsonArray)).apply();
                                }
                                if (jsonArray.length() > 0) {
                                    if (list == null) {
                                        list = new ArrayList<>();
                                    }
                                    // Each club needs all eight keys. If one is missing, the
                                    // JSONException jumps to the empty-state branch, and any clubs
                                    // already added stay in the list without being displayed.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject clubObj = jsonArray.getJSONObject(i);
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
                                    try {
                                        // After onDestroyView has nulled adapter and recyclerView,
                                        // a late response fills the list but changes no views.
                                        if (adapter != null && recyclerView != null) {
                                            noClubsLayout.setVisibility(View.GONE);
                                            // A fresh adapter is bound on every successful load,
                                            // so the item click listener must be attached again
                                            // afterwards.
                                            adapter = new MyClubsAdapter(list);
                                            recyclerView.setVisibility(View.VISIBLE);
                                            recyclerView.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                            setAdapterListener();
                                        }
                                    } catch (Exception e) {
                                        if (Constants.DEBUG_MODE) {
                                            Log.e(TAG, "onResponse: ", e);
                                        }
                                    }
                                } else {
                                    if (noClubsLayout != null && recyclerView != null) {
                                        recyclerView.setVisibility(View.GONE);
                                        noClubsLayout.setVisibility(View.VISIBLE);
                                    }
                                }

                            } catch (JSONException e) {
                                if (noClubsLayout != null && recyclerView != null) {
                                    recyclerView.setVisibility(View.GONE);
                                    noClubsLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (noClubsLayout != null && recyclerView != null) {
                                recyclerView.setVisibility(View.GONE);
                                noClubsLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onErrorResponse: ", error);
                        }
                        if (noClubsLayout != null && recyclerView != null) {
                            recyclerView.setVisibility(View.GONE);
                            noClubsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // In view mode user_id is the viewed profile's id (viewId); otherwise it
                        // is the stored id of the signed-in user. current_user is always the
                        // stored id, and the stored token is decrypted before sending.
                        Map<String, String> myMap = new HashMap<>();
                        if (viewMode) {
                            myMap.put("user_id", viewId);
                        } else {
                            myMap.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        }
                        myMap.put("current_user", prefs.getString("tennis_book.user_id", ""));
                        myMap.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE) {
                            // only the keys are logged, the token stays out of the log
                            Log.d(TAG, "getParams() returned: " + myMap.keySet());
                        }
                        return myMap;
                    }
                };
                // The request is tagged with this class name and sent through the no-cache path of
                // the shared queue.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, getClass().getName());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getUserClubs: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Opens the tapped club's profile through the host activity. The mode is "edit" only for an
     * owner outside view mode, for example isOwner true and viewMode false; every other
     * combination gives "view". The position indexes the same list the adapter was built from.
     */
    private void setAdapterListener() {
        adapter.setOnMenuItemClickListener(new MyClubsAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (General.isNetworkAvailable()) {
                    try {
                        if (mListener != null) {
                            String mode;
                            if (viewMode) {
                                mode = "view";
                            } else {
                                if (isOwner) {
                                    mode = "edit";
                                } else {
                                    mode = "view";
                                }
                            }
                            mListener.goToClubProfile("replace", list.get(position).getId(), list.get(position).getTitle(), "", mode, list.get(position).getOwnerId());
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "setItems: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                } else {
                    General.openNetworkError(getActivity(), 1);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails fast with a
        // RuntimeException.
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

    /**
     * Drops the references to views and data so that they can be freed; getUserClubs and the
     * response handler re-create the list if it is needed again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (recyclerView != null) {
                recyclerView.getRecycledViewPool().clear();
                recyclerView = null;
            }
            if (layoutManager != null) {
                layoutManager = null;
            }
            if (adapter != null) {
                adapter = null;
            }
            if (list != null) {
                list = null;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onDestroyView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Refetches only after AddClubActivity returns RESULT_OK; a cancelled add leaves the
            // list as it is.
            if (requestCode == ADD_CLUB_RESULT && resultCode == Activity.RESULT_OK) {
                getUserClubs();
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onActivityResult: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }
}
