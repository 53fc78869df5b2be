/*
 * Shows the tournaments of the user stored in shared preferences and opens a tournament's detail
 * screen when a row is tapped. onCreateView binds the views, then either fetches the list with a
 * Volley POST or, when the list field already holds rows, shows them at once. Fetched rows go into
 * the one ArrayList that the adapter also reads, so a response fills it and then notifies the
 * adapter. A tap posts a second request for that tournament's matches and hands the result, with
 * the row's fields, to the host activity through OnFragmentInteractionListener, which onAttach
 * requires the host to implement.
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
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTournamentFragment extends Fragment {

    private static final String TAG = "myTournamentsFragment";

    /**
     * Root view inflated in onCreateView; setViews finds its children in it, so it must be
     * assigned before any setup step runs.
     */
    private View view;
    /**
     * Read when Volley builds each request body, for the stored user id and encrypted token.
     */
    private SharedPreferences prefs;

    private MyTournamentsAdapter adapter;
    private ImageView imgFill;
    private RecyclerView recyclerView;
    private RelativeLayout loadingLayout;

    /**
     * Shared with the adapter by reference, so clearing it and adding to it here changes what the
     * RecyclerView shows once notifyDataSetChanged runs. It belongs to the fragment instance, so
     * its rows outlive a rebuilt view.
     */
    private ArrayList<MyTournamentsList> list = new ArrayList<>();
    private OnFragmentInteractionListener mListener;

    /**
     * Set on a row tap and cleared on every outcome of getTournamentDetails (success, JSON error,
     * Volley error, no network, exception), so taps made while a details request is in flight are
     * ignored.
     */
    private boolean isClicked = false;

    public MyTournamentFragment() {
        // Required empty public constructor
    }

    public static MyTournamentFragment newInstance() {
        return new MyTournamentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_tournament, container, false);

        // Setting shared preferences
        prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

        // Order matters: setViews creates the adapter and finds recyclerView, imgFill and
        // loadingLayout, which setTournaments and setListeners then dereference. Any exception is
        // logged and reported, and the partly set up view is still returned.
        try {
            setViews();
            General.setIncludeHeaderLayout(view, "MY TOURNAMENTS", 0, true, R.drawable.tournament_main_small);
            setTournaments();
            setListeners();
            Analytics.sendScreen("MY TOURNAMENTS");
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    private void setViews() {
        try {
            // Set Adapter
            adapter = new MyTournamentsAdapter(list);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            recyclerView = view.findViewById(R.id.recycler_my_tournament);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            // Set fill image and loading layout
            imgFill = view.findViewById(R.id.my_book_fill_img);
            loadingLayout = view.findViewById(R.id.add_progress_layout);
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try{
            // The adapter reports its layout position, which indexes list directly because the
            // adapter displays that same list.
            adapter.setOnMenuItemClickListener(new MyTournamentsAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        if (!isClicked) {
                            isClicked = true;
                            getTournamentDetails(position, list.get(position).getId());
                        }
                    } catch (Exception e) {
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                    }
                }
            });
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setTournaments() {
        try {
            // An empty list triggers a fetch. A non-empty one, which only an earlier response can
            // have filled, is shown without a new request.
            if (list != null) {
                if (list.size() <= 0) {
                    getTournaments();
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    // The fill image appears only for a short list: 5 rows or fewer on a tablet, 2
                    // or fewer on a phone. For example, 3 rows leave it hidden on a phone but show
                    // it on a tablet.
                    if (General.isTablet()) {
                        if (list.size() <= 5) {
                            imgFill.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (list.size() <= 2) {
                            imgFill.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setTournaments: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Posts the tournament id with the user's credentials. On success it builds a
     * TournamentViewFragment from the response's matches array, passed as a JSON string, plus the
     * tapped row's fields, and asks the host to switch to it.
     */
    private void getTournamentDetails(final int position, final String id) {
        try {
            if(General.isNetworkAvailable()) {
                String url = getString(R.string.tournament_matches);
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE) Log.d(TAG, "onResponse() returned: " + response);
                        try {
                            isClicked = false;
                            JSONObject jsonObject = new JSONObject(response);
                            // Row fields are read from list when the response arrives, using the
                            // position captured at tap time. A missing "matches" key throws
                            // JSONException, which the catch below handles.
                            TournamentViewFragment firstFragment = TournamentViewFragment.newInstance(
                                    jsonObject.getJSONArray("matches").toString(),
                                    list.get(position).getId(),  list.get(position).getName(), list.get(position).getRounds(),
                                    list.get(position).getDate(), list.get(position).getStatus(), list.get(position).getLabelStatus(),
                                    list.get(position).getShowMessage(), list.get(position).getMessage(), list.get(position).getOwnerName(),
                                    list.get(position).getOwnerID());

                            // mListener is null after onDetach, so a response that arrives after
                            // the fragment has left its activity does not navigate.
                            if (mListener != null) {
                                mListener.changeFragment(firstFragment, "TournamentViewFragment");
                            }
                        } catch (JSONException e) {
                            if(Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                            isClicked = false;
                            Analytics.sendCrashReport(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                        isClicked = false;
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("tournament_id", id);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        // Only the keys are logged so the token stays out of the log
                        if(Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                // Tagged with the class name, like the list request.
                MyRequests.getInstance(getActivity()).addToRequestQueue(request, getClass().getName());
            } else {
                isClicked = false;
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            isClicked = false;
            if (Constants.DEBUG_MODE) Log.e(TAG, "getTournamentDetails: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Fetches the user's tournaments into list, then sets the visibility of the loading layout,
     * RecyclerView and fill image. Only Resources.NotFoundException is caught here; any other
     * exception reaches the catch in setTournaments.
     */
    private void getTournaments() {
        try{
            // The loading layout stays visible until a response arrives. An empty array or a
            // failed request hides it; bad JSON leaves it shown.
            loadingLayout.setVisibility(View.VISIBLE);
            if (General.isNetworkAvailable()) {
                String url = getResources().getString(R.string.my_tournaments_post_url);
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE) Log.d(TAG, "onResponse() returned: " + response);
                        // An empty body, or a JSON object with no keys, leaves the screen
                        // unchanged.
                        if (response.length() > 0) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.length() > 0) {
                                    // getJSONArray throws JSONException when "tournaments" is
                                    // absent or is not an array.
                                    JSONArray jsonArray = object.getJSONArray("tournaments");
                                    if (jsonArray.length() > 0) {
                                        // Cleared only once a non-empty array has arrived, so a
                                        // refill replaces the earlier rows instead of adding to
                                        // them.
                                        list.clear();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            if (list != null) {
                                                // getString throws for any missing required key,
                                                // while owner_name and owner_id use optString and
                                                // become empty strings when absent. Matches stay
                                                // empty in each row; getTournamentDetails fetches
                                                // them per tournament.
                                                list.add(new MyTournamentsList(jsonObject.getString("id"), jsonObject.getString("name"),
                                                        jsonObject.getString("rounds"), jsonObject.getString("status"),
                                                        jsonObject.getString("status_label"), jsonObject.getString("status_color"),
                                                        jsonObject.getString("date"), "",  jsonObject.getString("show_message"),
                                                        jsonObject.getString("message"), jsonObject.optString("owner_name"),
                                                        jsonObject.optString("owner_id")));
                                            }
                                        }
                                        try {
                                            if (adapter != null) {
                                                // The loop adds one row per array element, so list
                                                // is non-empty by this point.
                                                if (list.size() != 0) {
                                                    loadingLayout.setVisibility(View.GONE);
                                                    recyclerView.setVisibility(View.VISIBLE);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                            if (list != null) {
                                                // Same short-list rule as setTournaments: the fill
                                                // image shows at 5 rows or fewer on a tablet and 2
                                                // or fewer on a phone.
                                                if (General.isTablet()) {
                                                    if (list.size() <= 5) {
                                                        imgFill.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    if (list.size() <= 2) {
                                                        imgFill.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                        }
                                    } else {
                                        // An empty array hides the loading layout and shows the
                                        // fill image; the RecyclerView's visibility is left as it
                                        // was.
                                        loadingLayout.setVisibility(View.GONE);
                                        imgFill.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (JSONException e) {
                                if(Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                Analytics.sendCrashReport(e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                        loadingLayout.setVisibility(View.GONE);
                        // getActivity() returns null once the fragment is detached, so the error
                        // screen opens only while it is attached.
                        if (getActivity() != null) {
                            General.openNetworkError(getActivity(), 1);
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // The stored user id is sent twice, as both id and user_id.
                        params.put("id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        // Only the keys are logged so the token stays out of the log
                        if(Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params.keySet());
                        return params;
                    }
                };

                // Queued through addToRequestQueueNoCache, unlike the details request, and tagged
                // with the class name.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, getClass().getName());
            } else {
                General.openNetworkError(getActivity(),1);
            }
        } catch (Resources.NotFoundException e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "getTournaments: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Navigation goes through the host, so a host that does not implement the listener fails
        // at attach time with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any MyShowCase spotlight view each time the fragment resumes.
        MyShowCase.removeSpotLightView();
    }
}
