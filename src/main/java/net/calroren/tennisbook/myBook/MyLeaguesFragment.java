/*
 * Shows the signed-in user's leagues in a RecyclerView and opens a league's detail screen when a
 * row is tapped. onCreateView builds the header and views, then either reuses the league list
 * already held in memory or POSTs to the leagues endpoint with the user id and decrypted token
 * from shared preferences. The JSON reply refills the same list object the adapter reads, and the
 * adapter is then notified. Tapping a row sends a second POST for that league's games and score,
 * and passes the reply with the row's stored fields to a new LeagueViewFragment that replaces this
 * one on the back stack. The isClicked flag allows only one detail request at a time.
 */
package net.calroren.tennisbook.myBook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLeaguesFragment extends Fragment {

    private static final String TAG = "myLeaguesFragment";                // text for TAG in logs
    private View view;                                                    // main view of the fragment

    //List
    private ArrayList<MyLeaguesList> list = new ArrayList<>();            // list of leagues
    /**
     * Guards against repeated taps: set when a detail request starts and reset on every outcome
     * path (reply, JSON error, request error, no network or exception), so a row can be tapped
     * again afterwards.
     */
    private boolean isClicked = false;

    //List
    private MyLeaguesAdapter adapter;                                     // adapter - to fill leagues list
    private RecyclerView recyclerView;                                    // recyclerView - to show leagues list

    //Layouts
    private RelativeLayout loadingLayout;                                 // progress layout to show while getting data
    /**
     * Made visible when the list is short: 5 or fewer leagues on a tablet, 2 or fewer on a phone.
     */
    private ImageView imgFill;

    //SharedPreferences
    private SharedPreferences prefs;                                      // saved preferences data

    /**
     * No arguments bundle is set, so the fragment's data comes only from its fields and the
     * server.
     */
    public static MyLeaguesFragment newInstance() {                       // create a new fragment instance and return it
        return new MyLeaguesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is rebuilt each time the fragment returns from the back stack, but the list
        // field lives as long as the fragment instance, which is why setLeagues can skip the
        // network call.
        view = inflater.inflate(R.layout.fragment_my_leagues, container, false);
        prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        // Order matters: setViews creates the adapter, recycler view, fill image and loading
        // layout that setLeagues and setListeners use. An exception in any step skips the
        // remaining steps and is only logged.
        try {
            General.setIncludeHeaderLayout(view, "MY LEAGUES", 0, true, R.drawable.league_main_small);
            setViews();
            setLeagues();
            setListeners();
            Analytics.sendScreen("MY LEAGUES");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
        }
        return view;
    }

    /** set leagues list or get from server */
    private void setLeagues() {
        try {
            // An empty list means no successful load yet, so it is fetched. A non-empty list, for
            // example after returning from a league's detail view, is shown straight away.
            if (list != null) {
                if (list.size() <= 0) getLeagues();
                else {
                    recyclerView.setVisibility(View.VISIBLE);
                    if(General.isTablet()){
                        // Example: a phone with 2 leagues shows the fill image and one with 3 does
                        // not; on a tablet the cut-off is 5.
                        if (list.size() <= 5) imgFill.setVisibility(View.VISIBLE);
                    }
                    else {
                        if (list.size() <= 2) imgFill.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setLeagues: ", e);
        }
    }

    /** set click listener for items in the list - click to open the league view fragment */
    private void setListeners() {
        try {
            // The listener works from the adapter position, so list.get(position) must still refer
            // to the same league that was drawn in that row.
            adapter.setOnMenuItemClickListener(new MyLeaguesAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if(!isClicked) {
                            isClicked = true;
                            // The league id is read now, but getLeagueDetails reads the other
                            // league fields from list at the same position when the reply arrives.
                            getLeagueDetails(position, list.get(position).getId());
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
        }
    }

    /** set all views */
    private void setViews() {
        try {
            // The adapter gets the fragment's own list object, not a copy, so the response handler
            // can clear and add to list and then call notifyDataSetChanged.
            adapter = new MyLeaguesAdapter(list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_my_leagues);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Fixed size and disabled nested scrolling let the list scroll with its parent layout
            // rather than on its own.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            imgFill = (ImageView) view.findViewById(R.id.my_book_fill_img);
            loadingLayout = (RelativeLayout) view.findViewById(R.id.add_progress_layout);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
        }
    }

    /** get leagues list from server */
    private void getLeagues() {
        try {
            // Shown before the network check, and hidden again when the network error is opened
            // instead.
            loadingLayout.setVisibility(View.VISIBLE);
            if (General.isNetworkAvailable()) {
                try {
                    String url = getResources().getString(R.string.my_leagues_post_url);
                    StringRequest updateLocationReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (Constants.DEBUG_MODE) Log.d(TAG, "onResponse() returned: " + response);
                                loadingLayout.setVisibility(View.GONE);
                                if (response.length() > 0) {
                                    try {
                                        // A reply without a "leagues" array throws a JSONException
                                        // here, which is logged and leaves the current list
                                        // unchanged.
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray jsonArray = jsonObject.getJSONArray("leagues");
                                        try {
                                            // An empty leagues array leaves the list as it was and
                                            // does not change the recycler view or fill image.
                                            if (jsonArray.length() > 0) {
                                                list.clear();
                                                if (jsonArray.length() > 0) {
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject friendArray = jsonArray.getJSONObject(i);
                                                        // Required keys use getString, which throws
                                                        // JSONException when a key is missing and stops the
                                                        // loop there. owner_name and owner_id use optString,
                                                        // which gives an empty string instead. The two empty
                                                        // strings fill constructor slots that this reply
                                                        // does not supply.
                                                        if (list != null)
                                                            list.add(new MyLeaguesList(friendArray.getString( "id"), friendArray.getString( "name"), friendArray.getString( "rounds"), friendArray.getString( "status"),  friendArray.getString( "status_label"), friendArray.getString( "status_color"),
                                                                    "", "", friendArray.getString( "date"), friendArray.getString( "show_message"), friendArray.getString("message"), friendArray.optString( "owner_name"), friendArray.optString( "owner_id")));
                                                    }
                                                    // The list is shown once leagues have been added;
                                                    // the loading layout is hidden on every reply,
                                                    // request error or missing network.
                                                    if (adapter != null && list.size() != 0) {
                                                        loadingLayout.setVisibility(View.GONE);
                                                        recyclerView.setVisibility(View.VISIBLE);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                                if (list != null) {
                                                    if(General.isTablet()){
                                                        if (list.size() <= 5) imgFill.setVisibility(View.VISIBLE);
                                                    }
                                                    else {
                                                        if (list.size() <= 2) imgFill.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                        }
                                    } catch (JSONException e) {
                                        if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                    }
                                }
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("id", prefs.getString("tennis_book.user_id", ""));
                            params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                            params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                            // only the keys are logged, the token stays out of the log
                            if (Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params.keySet());
                            return params;
                        }
                    };
                    // Sent without caching, so each load asks the server again; the request is
                    // tagged with this class's name.
                    MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(updateLocationReq, getClass().getName());
                } catch (Resources.NotFoundException e) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "getLeagues: ", e);
                }
            } else {
                loadingLayout.setVisibility(View.GONE);
                // The second argument is passed through to General.openNetworkError unchanged; the
                // detail request passes the same value.
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getLeagues: ", e);
        }
    }

    /** get league details from server , show detailed info about the league */
    private void getLeagueDetails(final int position, final String id) {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.league_details);
                StringRequest eventsRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE) Log.d(TAG, "onResponse() returned: " + response);
                        try {
                            // Reset before parsing so that a failure further on, including an
                            // out-of-range position, still lets the user tap again.
                            isClicked = false;
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply can arrive after the fragment has left its activity; in
                            // that case no transaction is started.
                            if(getActivity() == null) return;
                            if (getActivity().getSupportFragmentManager() != null) {
                                // Only games and score come from this reply, each passed on as a
                                // JSON array string; the name, rounds, status, date, message and
                                // owner fields come from the list row at the tapped position.
                                LeagueViewFragment leagueViewFragment = LeagueViewFragment.newInstance(list.get(position).getId(), jsonObject.getJSONArray("games").toString(), jsonObject.getJSONArray("score").toString(), list.get(position).getRounds(), list.get(position).getStatus(), list.get(position).getLabelStatus(), list.get(position).getName(), list.get(position).getDate(), list.get(position).getShowMessage(), list.get(position).getMessage(), list.get(position).getOwnerName(), list.get(position).getOwnerId());
                                // replace with addToBackStack lets Back bring this fragment back,
                                // where onCreateView runs again and setLeagues reuses the loaded
                                // list. commitAllowingStateLoss lets the commit go through even
                                // when the reply arrives after the activity's state has been
                                // saved.
                                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("LeagueViewFragment").replace(R.id.content_frame, leagueViewFragment, "LeagueViewFragment").commitAllowingStateLoss();
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                            isClicked = false;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                        isClicked = false;
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // league_id is the id captured at click time, sent with the same user id
                        // and decrypted token as the list request.
                        params.put("league_id", id);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        // only the keys are logged, the token stays out of the log
                        if (Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                // Unlike the league list, this request goes through addToRequestQueue rather than
                // the no-cache variant, again tagged with this class's name.
                MyRequests.getInstance(getActivity()).addToRequestQueue(eventsRequest, getClass().getName());
            } else {
                isClicked = false;
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            // Reset here as well, so an exception thrown while building or queuing the request
            // does not leave every row unclickable.
            isClicked = false;
            if (Constants.DEBUG_MODE) Log.e(TAG, "getLeagueDetails: ", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any spotlight view left by MyShowCase each time the fragment comes back to the
        // foreground.
        MyShowCase.removeSpotLightView();
    }
}
