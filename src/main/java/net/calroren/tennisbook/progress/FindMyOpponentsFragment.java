/*
 * Fetches the user's opponents from a server with a POST request and shows them in a list, so the
 * user can pick one to hand back to the hosting activity or open that player's profile.
 * onCreateView reads shared preferences, binds the RecyclerView to the shared list, starts the
 * request and then attaches the click listeners. The asynchronous answer refills that same list in
 * place and also keeps the raw JSONArray, because only the array carries each entry's "status".
 * The host activity must implement OnFragmentInteractionListener; it is set in onAttach, cleared
 * in onDetach, and clicks use it only while it is non-null.
 */
package net.calroren.tennisbook.progress;

import android.content.Context;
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
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.newMatch.SelectPlayerAdapter;
import net.calroren.tennisbook.newMatch.SelectPlayerList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindMyOpponentsFragment extends Fragment {
    private static final String TAG = "findMyOpponentsFragment";

    private View view;
    private SharedPreferences prefs;
    /**
     * Argument key under which newInstance stores the caller's tag; onCreate reads the tag back
     * into from, which is passed unchanged to getOpponentPlayer.
     */
    private static final String FROM = "from";
    private String from;

    RecyclerView recyclerView;
    TextView txtSelectDescr;
    private SelectPlayerAdapter adapter;
    //noinspection Convert2Diamond
    private ArrayList<SelectPlayerList> list = new ArrayList<SelectPlayerList>();
    /**
     * Raw server answer, used by isActive to read "status", which SelectPlayerList entries are not
     * given; null until the first answer arrives and set to null again in onDestroyView.
     */
    private JSONArray opponentsArray;

    private OnFragmentInteractionListener mListener;


    /**
     * The framework recreates fragments through this no-argument constructor, so any setup belongs
     * in newInstance arguments rather than here.
     */
    public FindMyOpponentsFragment() {
    }


    /**
     * Putting the tag in the arguments Bundle lets it survive recreation of the fragment, unlike a
     * plain field.
     */
    public static FindMyOpponentsFragment newInstance(String from) {
        FindMyOpponentsFragment fragment = new FindMyOpponentsFragment();
        Bundle args = new Bundle();
        args.putString(FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, from stays null and null is what getOpponentPlayer receives.
        if (getArguments() != null) {
            from = getArguments().getString(FROM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_find_my_opponent, container, false);
        try {
            // getParams reads prefs when Volley builds the request body, so prefs must be assigned
            // before the request is queued.
            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // The answer handler uses adapter and recyclerView, so the views are set up before the
            // request starts.
            setViews();

            getOpponents();

            setListeners();
            General.setIncludeHeaderLayout(view, "SELECT OPPONENT", 0, true, R.drawable.progress_small);
            Analytics.sendScreen("SELECT OPPONENT");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setViews() {
        try {
            // The adapter holds this same list instance; getOpponents clears and refills it in
            // place and then notifies, so list must not be reassigned.
            adapter = new SelectPlayerAdapter(list);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());

            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_find_opponent);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            txtSelectDescr = (TextView) view.findViewById(R.id.select_players_descr_text);
            txtSelectDescr.setTypeface(General.getLightTypeface());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            adapter.setOnMenuItemClickListener(new SelectPlayerAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // The position comes from the adapter; the row's id, name and img go to
                        // the host, and popping the back stack returns to the screen that opened
                        // this picker.
                        if (list != null && mListener != null && list.size() >= 1) {

                            mListener.getOpponentPlayer(from, list.get(position).getId(), list.get(position).getName(), list.get(position).getImg());

                            if (getActivity() != null) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });
            adapter.setOnMenuItemButtonClickListener(new SelectPlayerAdapter.OnMenuItemButtonClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // The profile opens only when isActive finds the row's id in the raw array
                        // with a status other than "0"; otherwise a status message is shown
                        // instead.
                        if (isActive(list.get(position).getId())) {
                            if (list != null && list.size() > 0 && mListener != null) {
                                mListener.goToUserProfile("add","view", list.get(position).getId());
                            }
                        } else {
                            MyMessage.showStatusMessages("This player profile is not visible", MyMessage.MSG_LENGTH, 0);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Scans opponentsArray in order for the first entry whose "id" equals userId and returns true
     * unless that entry's "status" is "0". For example, with [{"id":"7","status":"1"}], "7" gives
     * true; with status "0" it gives false, and "8" gives false because nothing matches. A JSON
     * error is reported and also yields false.
     */
    private Boolean isActive(String userId) {
        boolean isReturn = false;
        try {
            if (opponentsArray.length() > 0) {
                for (int i = 0; i < opponentsArray.length(); i++) {
                    JSONObject jsonObject = opponentsArray.getJSONObject(i);

                    if (jsonObject.getString("id").equals(userId)) {
                        if (jsonObject.getString("status").equals("0"))
                            break;
                        isReturn = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "isActive: ", e);
            Analytics.sendCrashReport(e);
        }
        return isReturn;
    }

    private void getOpponents() {
        try {
            // Without a network no request is sent, and General.openNetworkError is called with
            // the activity and 1.
            if (General.isNetworkAvailable()) {
                // The endpoint address comes from a string resource.
                String requestUrl = getString(R.string.find_opponents);
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        requestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "onResponse() returned: " + response);
                        // An empty body is treated as having no opponents.
                        if (response.length() >= 1) {
                            try {
                                // The list is filled again from this answer, in array order. If
                                // an entry is missing "id", "name" or "img", getString throws, and
                                // the earlier entries stay in the list while the list view is
                                // hidden.
                                opponentsArray = new JSONArray(response);
                                // Clearing first keeps a repeated answer from duplicating rows.
                                list.clear();
                                if (opponentsArray.length() > 0) {
                                    for (int i = 0; i < opponentsArray.length(); i++) {
                                        // "id", "name" and "img" are read with getString, which
                                        // throws when a key is absent, while optString lets
                                        // "nation_id" be missing; the fourth constructor argument
                                        // is always the empty string.
                                        JSONObject jsonObject = opponentsArray.getJSONObject(i);

                                        if (list != null) {
                                            //noinspection ConstantConditions
                                            list.add(new SelectPlayerList(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("img"), "",jsonObject.optString("nation_id")));
                                        }
                                    }
                                    if (list.size() > 0) {
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        // This branch runs only if the loop added nothing, which
                                        // for a non-empty array means an exception would already
                                        // have left the loop.
                                        recyclerView.setVisibility(View.GONE);
                                        showNoOpponents();
                                    }
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    showNoOpponents();
                                }
                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                Analytics.sendCrashReport(e);
                                recyclerView.setVisibility(View.GONE);
                                showNoOpponents();
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            showNoOpponents();
                        }
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError e) {
                                if (Constants.DEBUG_MODE)
                                    Log.d("Error.Response", String.valueOf(e));
                            }
                        }
                ) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        // The token is kept out of the log
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: user_id=" + params.get("user_id"));
                        return params;
                    }

                };

                // The request is queued under the fragment's class name as its tag.
                MyRequests.getInstance(getActivity()).addToRequestQueue(strReq, this.getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getOpponents: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws at once, so every later
        // use can rely on the cast.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes click handlers skip host calls after the fragment is
        // detached.
        mListener = null;
    }
    @Override
    public void onDestroyView () {
        super.onDestroyView() ;
        try {
            // The array is dropped together with the view; an answer that arrives later sets it
            // again.
            opponentsArray = null;
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Shows the no-opponents text, unless the answer arrives after the fragment has left
     * its activity.
     */
    private void showNoOpponents() {
        // getString needs the fragment to be attached to an activity, so a late answer after
        // detaching shows nothing.
        if (isAdded()) {
            General.setIncludeNoDataLayout(view, getString(R.string.no_opponents_error), true);
        }
    }
}
