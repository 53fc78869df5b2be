/*
 * Shows the clubs available for an invitation between two ids and lets the user view, map or book
 * one of them. newInstance packs the ids and user details into the fragment arguments, and
 * onCreate reads them back. onCreateView builds the list over the shared `list` field, posts a
 * request for clubs and then wires the row click handlers. The response fills `list` and a
 * parallel `listclubs`, and the handlers either open a club profile through the host listener,
 * start MapViewActivity, or push a BookClubFragment that receives `listclubs`. The request is
 * queued under the class name so that onDestroyView can cancel it by that same name.
 */
package net.calroren.tennisbook.invite;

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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.mapView.MapViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteSelectClubFragment extends Fragment {

    private static final String TAG = "inviteSelectClub";
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Argument keys are shared by newInstance and onCreate, so a key renamed in one place must be
     * renamed in the other.
     */
    private static final String FROM_ID = "fromid";
    private static final String TO_ID = "toid";
    private static final String USER_NAME = "user_name";
    private static final String USER_IMG = "user_img";
    private static final String USER_NATION_ID = "user_nation_id";

    private View view;
    private String fromid, toid, userName, userImg, usernationid;
    SharedPreferences prefs;
    private RecyclerView recyclerView;
    /**
     * The adapter is built over this same list instance, so clearing or adding here and then
     * calling notifyDataSetChanged updates the rows. Reassigning the field would detach it from
     * the adapter.
     */
    private List<FindClubList> list = new ArrayList<>();
    private FindClubAdapter adapter;
    /**
     * Holds one BookClubsList per entry in `list`, in the same order, each built with a false
     * flag. It is handed whole to BookClubFragment.
     */
    private ArrayList<BookClubsList> listclubs = new ArrayList<>();

    /**
     * Values go through the argument Bundle rather than fields, so the framework keeps them when
     * it re-creates the fragment.
     */
    public static InviteSelectClubFragment newInstance(String fromid, String toid, String userName, String userImg, String usernationid) {
        InviteSelectClubFragment fragment = new InviteSelectClubFragment();
        Bundle args = new Bundle();
        args.putString(FROM_ID, fromid);
        args.putString(TO_ID, toid);
        args.putString(USER_NAME, userName);
        args.putString(USER_IMG, userImg);
        args.putString(USER_NATION_ID, usernationid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was created without newInstance, the fields stay null and are sent that
        // way in the request parameters.
        if (getArguments() != null) {
            fromid = getArguments().getString(FROM_ID);
            toid = getArguments().getString(TO_ID);
            userName = getArguments().getString(USER_NAME);
            userImg = getArguments().getString(USER_IMG);
            usernationid = getArguments().getString(USER_NATION_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.view = inflater.inflate(R.layout.fragment_invite_select_club, container, false);
        try {
            if (view != null) {
                // prefs must be set before getClubs, because getParams reads the user id and token
                // from it when the request is sent.
                prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

                // setViews must run before setListeners, which uses the adapter created there. The
                // clubs response arrives later through Volley's callbacks, after all three calls
                // have returned.
                setViews();
                getClubs();
                setListeners();
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    private void setViews() {
        try {
            final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_find_club);
            adapter = new FindClubAdapter(list);
            recyclerView.setLayoutManager(layoutManager);
            // Fixed size tells the RecyclerView that changes to its items do not change its own
            // dimensions.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            ((TextView)view.findViewById(R.id.descr_text)).setTypeface(General.getLightTypeface());

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {

            // `pos` indexes the same `list` the adapter displays, so each handler reads the tapped
            // club straight from it.
            adapter.setOnMenuItemClickListener(new FindClubAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    try {
                        if (General.isNetworkAvailable()) {

                            // The literal arguments are passed through exactly as they stand; only
                            // the club id, title and owner id come from the tapped row.
                            mListener.goToClubProfile("add", list.get(pos).getId(), list.get(pos).getTitle(),"","view", list.get(pos).getOwnerId());


                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onItemClick: ", e);
                        Analytics.sendCrashReport(e);
                    }

                }
            });

            adapter.setOnMapItemClickListener(new FindClubAdapter.OnMapItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    if (General.isNetworkAvailable()) {
                        try {
                            // The map opens only when both coordinates are non-null and non-empty.
                            // Otherwise the tap does nothing, and no error is shown.
                            if(list.get(pos).getGeox()!=null && list.get(pos).getGeoy()!=null
                                    && !list.get(pos).getGeox().equals("") && !list.get(pos).getGeoy().equals("")) {
                                Intent Map = new Intent(getActivity(), MapViewActivity.class);
                                Map.putExtra("clubName", list.get(pos).getTitle());
                                // No phone number is known here, so an empty string is sent.
                                Map.putExtra("phone", "");
                                Map.putExtra("geox", list.get(pos).getGeox());
                                Map.putExtra("geoy", list.get(pos).getGeoy());
                                Map.putExtra("address", list.get(pos).getStreet());
                                startActivity(Map);
                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onItemClick: ", e);
                            Analytics.sendCrashReport(e);
                        }
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                }
            });


            // Booking passes toid rather than fromid, the tapped club's id, the user details, and
            // the whole `listclubs`. `listclubs` is filled in the same callback that shows the
            // rows, so it is complete before any row can be tapped.
            adapter.setOnBokItemClickListener(new FindClubAdapter.OnMenuBookClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    try {

                        if (General.isNetworkAvailable()) {

                            try {
                                BookClubFragment fragment = BookClubFragment.newInstance(toid, list.get(pos).getId(), userName, userImg, usernationid, listclubs);
                                // Unlike the profile handler, this one checks the listener first
                                // and does nothing once the fragment is detached.
                                if (mListener != null) {
                                    mListener.addFragment(fragment, "BookClubFragment");
                                }

                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onItemClick: ", e);
                            }

                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onItemClick: ", e);
                        Analytics.sendCrashReport(e);
                    }

                }
            });


        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void getClubs() {

        try {
            if (General.isNetworkAvailable()) {

                // The endpoint address comes from a string resource. The request is a form POST
                // whose fields come from getParams below.
                String url = getString(R.string.get_invite_clubs);

                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // An empty body leaves the list and screen as they were, and no
                        // empty-state message is shown.
                        if (response.length() > 0) {
                            try {

                                if (Constants.DEBUG_MODE)
                                    Log.d(TAG, "onResponse() returned: " + response);

                                // Both lists are cleared before parsing, so a repeated response
                                // replaces the clubs rather than appending duplicates.
                                list.clear();
                                listclubs.clear();
                                JSONObject object_response = new JSONObject(response);

                                // An empty JSON object skips everything below, including the
                                // empty-state check, so the screen is left unchanged.
                                if (object_response.length() >= 1) {

                                    // Without a "match" array the list stays empty, and the
                                    // no-data layout is shown further down.
                                    if (object_response.has("match")) {

                                        try {
                                            if (object_response.getJSONArray("match").length() >= 1) {

                                                    for (int i = 0; i < object_response.getJSONArray("match").length(); i++) {

                                                        JSONObject json_club = object_response.getJSONArray("match").getJSONObject(i);
                                                        try {
                                                            if (list != null) {

                                                                // getString throws JSONException when id, title,
                                                                // street, court_per_hour, ownerid or
                                                                // time_to_response is missing. The inner catch then
                                                                // drops only that club. The optString fields default
                                                                // to an empty string instead. For example, three
                                                                // clubs where the second lacks ownerid leave two
                                                                // entries in the list.
                                                                FindClubList club = new FindClubList(json_club.getString("id"),
                                                                        json_club.getString("title"), json_club.getString("street"), json_club.optString("distance"),
                                                                        json_club.getString("court_per_hour"), json_club.optString("club_img"), json_club.optString("geox"),
                                                                        json_club.optString("geoy"), json_club.getString("ownerid"), json_club.getString("time_to_response"));

                                                                list.add(club);
                                                            }

                                                        } catch (JSONException e) {
                                                            if (Constants.DEBUG_MODE)
                                                                Log.e(TAG, "onResponse: ", e);
                                                        }
                                                    }

                                                }
                                        } catch (JSONException e) {
                                            if (Constants.DEBUG_MODE)
                                                Log.e(TAG, "onResponse: ", e);
                                        }

                                    }

                                    try {

                                        if (list != null) {

                                            // A response with no usable club hides the list and
                                            // shows the no-data layout with the booking error
                                            // text.
                                            if (list.isEmpty()) {

                                                recyclerView.setVisibility(View.GONE);

                                                if (view != null) {
                                                    General.setIncludeNoDataLayout(view, getString(R.string.no_clubs_to_book_error), true);
                                                }
                                            } else {
                                                if (recyclerView != null && adapter != null && listclubs != null) {
                                                    // The adapter is set again before notifying, which
                                                    // rebinds the RecyclerView to the current list
                                                    // contents.
                                                    recyclerView.setAdapter(adapter);
                                                    adapter.notifyDataSetChanged();

                                                    // Builds the parallel booking list from the parsed
                                                    // clubs, index for index, copying id, title, image,
                                                    // coordinates and response time.
                                                    for(int i=0;i<list.size();i++)
                                                    { listclubs.add(new BookClubsList(list.get(i).getId(),
                                                            list.get(i).getTitle(),list.get(i).getImg(),
                                                            list.get(i).getGeox(),list.get(i).getGeoy(),list.get(i).getTimeToResponse(),false));
                                                    }
                                                }
                                            }

                                        }

                                    } catch (Exception e) {
                                        if (Constants.DEBUG_MODE)
                                            Log.e(TAG, "onResponse: ", e);
                                    }
                                }

                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onErrorResponse: ", e);
                                // A body that is not valid JSON ends here: the list is hidden, the
                                // no-data layout is shown and a crash report is sent.
                                recyclerView.setVisibility(View.GONE);
                                General.setIncludeNoDataLayout(view, getString(R.string.no_clubs_to_book_error), true);
                                Analytics.sendCrashReport(e);
                            }

                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onErrorResponse: ", error);

                        // A transport or HTTP error hides the list and shows the same no-data
                        // text. No retry is attempted.
                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.GONE);

                            if (view != null) {
                                General.setIncludeNoDataLayout(view, getString(R.string.no_clubs_to_book_error), true);
                            }
                        }

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("from", fromid);
                        params.put("to", toid);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        // The logged copy is a separate map, so removing the token from it leaves
                        // the sent parameters intact.
                        if (Constants.DEBUG_MODE) {
                            // the token is left out of the log
                            Map<String, String> loggedParams = new HashMap<String, String>(params);
                            loggedParams.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + loggedParams);
                        }
                        return params;
                    }
                };
                // The class name serves as the queue tag, the same one onDestroyView passes to
                // cancelRequest.
                MyRequests.getInstance(getActivity()).addToRequestQueue(request, getClass().getName());


            } else {
                // When offline, no request is made. The list is hidden and a fixed message is
                // shown instead of the string resource.
                recyclerView.setVisibility(View.GONE);
                General.setIncludeNoDataLayout(view, "There was an error. Please try again.", true);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "getClubs: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement the listener fails immediately on attach,
        // instead of later on a row tap.
        if (context instanceof OnFragmentInteractionListener) {
            this.mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets the activity be released. Afterwards, the booking handler's
        // null check skips navigation.
        mListener = null;
    }

    /**
     * The clubs request is cancelled with the view, so its callbacks never run on a fragment that
     * has left its activity. onCreateView asks again when the view is built again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyRequests.getInstance(getActivity()).cancelRequest(getClass().getName());
    }

}
