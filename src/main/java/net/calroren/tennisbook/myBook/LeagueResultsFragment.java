/*
 * Shows a league's confirmed matches as a list grouped under round headers, and opens a chosen
 * match's details. The games JSON text and the league id arrive in the argument bundle written by
 * newInstance and are read back in onCreate. onCreateView then inflates the layout, builds the
 * RecyclerView in setViews and fills it in getResults; setViews must run first because getResults
 * uses the recyclerView, adapter and sections it creates. Tapping a row calls getMatchDetails,
 * which posts to the server through Volley. A usable reply is turned into match JSON and handed to
 * the host activity through the listener attached in onAttach, and the matchClicked flag drops
 * taps while a request is pending.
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * <p>
 * Use the {@link LeagueResultsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LeagueResultsFragment extends Fragment {
    private static final String TAG = "leagueResultsFragment";
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use these same
     * constants.
     */
    private static final String GAMES = "games";
    private static final String ROUNDS = "rounds";
    private static final String LEAGUEID = "leagueid";


    /**
     * Handed to LeagueResultsAdapter in setViews; getResults clears and refills this list, and the
     * tap handler looks up match ids in it by position.
     */
    private ArrayList<LeagueResultsList> list = new ArrayList<>();

    /**
     * Raw JSON array text of the league's matches, parsed in getResults; an empty string gives no
     * rows.
     */
    private String games;
    private String rounds;
    /**
     * Sent as league_id with every match-detail request.
     */
    private String leagueId;

    /**
     * Set in onAttach from the host activity and cleared in onDetach; goToMatchDetails checks it
     * for null before calling it.
     */
    private OnFragmentInteractionListener mListener;

    private View view;

    /**
     * Plain row adapter; once getResults finds confirmed matches, it is wrapped by a
     * SimpleSectionedRecyclerViewAdapter that replaces it on the RecyclerView.
     */
    private LeagueResultsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Opened in onCreateView; getParams reads the stored user id and token from it each time a
     * request is sent.
     */
    SharedPreferences prefs;

    /**
     * Round headers built in getResults; each holds the list index of the first match of its
     * round, with the round text as its title.
     */
    private List<SimpleSectionedRecyclerViewAdapter.Section> sections;
    /**
     * Taps are ignored while this is set. The failure, error, empty-body and success paths of
     * getMatchDetails clear it.
     */
    private boolean matchClicked = false;

    public LeagueResultsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param games Parameter 1.
     * @param rounds Parameter 2.
     * @return A new instance of fragment LeagueResultsFragment.
     */
    public static LeagueResultsFragment newInstance(String games, String rounds, String leagueId) {
        LeagueResultsFragment fragment = new LeagueResultsFragment();
        // Values go through the argument bundle so that onCreate can read them back, including
        // when the system recreates the fragment from its saved arguments.
        Bundle args = new Bundle();
        args.putString(GAMES, games);
        args.putString(ROUNDS, rounds);
        args.putString(LEAGUEID, leagueId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, all three fields stay null.
        if (getArguments() != null) {
            games = getArguments().getString(GAMES);
            rounds = getArguments().getString(ROUNDS);
            leagueId = getArguments().getString(LEAGUEID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_league_results, container, false);
        try {
            // Must be set before any tap can reach getMatchDetails, whose getParams reads it.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // Order matters: getResults needs the recyclerView, adapter and sections that setViews
            // creates.
            setViews();
            getResults();

            Analytics.sendScreen("LEAGUE RESULTS");

        } catch (Exception e) {
            // Any exception here is logged only in debug builds and reported through Analytics;
            // the inflated view is returned either way.
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    /**
     * Attaches a LeagueResultsAdapter over the still-empty list, using a vertical
     * LinearLayoutManager with nested scrolling turned off.
     */
    private void setViews() {
        try {
            adapter = new LeagueResultsAdapter(list);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_league_results);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Created empty here; getResults only appends to it.
            sections = new ArrayList<>();

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Parses games into LeagueResultsList rows, keeping only entries whose confirmed field is the
     * string "1". It then shows either the no-data layout or the rows under round headers.
     */
    private void getResults() {
        try {
            // Clears the list in place, or creates a new one if it is null.
            if (list != null) {
                list.clear();
            } else {
                list = new ArrayList<>();
            }


            // An empty string skips parsing, and so does an empty array at the next check; in both
            // cases neither the no-data layout nor headers are set. Text that is not a JSON array
            // lands in the outer JSONException handler.
            if (games.length() > 0) {
                try {
                    JSONArray jsonArray = new JSONArray(games);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A missing key or a non-object element throws inside this inner try,
                            // so only that entry is dropped and the loop goes on.
                            JSONObject object = null;
                            try {
                                object = jsonArray.getJSONObject(i);
                                // Compared as the string "1"; any other value, such as "0", leaves
                                // the match out.
                                if (object.getString("confirmed").equals("1")) {
                                    if (list != null) {
                                        list.add(new LeagueResultsList(object.getString("match_id"), object.getString("user1"), object.getString("user2"),
                                                object.getString("user1_id"), object.getString("user2_id"), object.getString("round"),
                                                object.getString("score1"), object.getString("score2"), object.getString("confirmed"), object.getString("walkover"),
                                                object.getString("walkover_player_id")));
                                    }
                                }

                            } catch (JSONException js) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "getProgram: ", js);
                                }
                            }

                        }

                        // When every entry was unconfirmed or malformed, the list is hidden and
                        // General.setIncludeNoDataLayout shows the message instead.
                        if(list.size() == 0){
                            recyclerView.setVisibility(View.GONE);
                            General.setIncludeNoDataLayout(view,"There are no confirmed matches yet.", true);
                        }
                        else {
                            recyclerView.setVisibility(View.VISIBLE);

                            try {
                                // Adds a header at a row's index the first time its round text
                                // appears; index always equals i. For rounds ["1","1","2","1"],
                                // headers go at 0 for "1" and at 2 for "2", and row 3 gets no new
                                // header.
                                int index = 0;
                                for (int i = 0; i < list.size(); i++) {

                                    if (sections.size() == 0) {
                                        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(index, (list.get(i).getRound())));
                                    } else {
                                        boolean exist = false;

                                        for (SimpleSectionedRecyclerViewAdapter.Section s : sections) {
                                            // The title is compared through toString(), so a round
                                            // matches an existing header only by exact text.
                                            if (s.getTitle().toString().equals(list.get(i).getRound())) {
                                                exist = true;
                                            }
                                        }

                                        if (!exist) {
                                            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(index, (list.get(i).getRound())));
                                        }
                                    }
                                    index++;
                                }
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "getProgram: ", e);
                                }
                            }

                            try {
                                // The sized array only gives toArray its element type and length.
                                SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
                                // Wraps the row adapter so that headers inflated from
                                // R.layout.section, with the round text in R.id.txt_round, are
                                // drawn between rows.
                                SimpleSectionedRecyclerViewAdapter c = new SimpleSectionedRecyclerViewAdapter(getContext(), R.layout.section, R.id.txt_round, adapter);
                                c.setSections(sections.toArray(dummy));

                                recyclerView.setAdapter(c);
                                adapter.notifyDataSetChanged();
                                // The listener is set on the inner adapter, and the position it
                                // reports is used to index list for the match id.
                                adapter.setOnMenuItemClickListener(new LeagueResultsAdapter.OnMenuItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // Ignored while a detail request is in flight.
                                        if (!matchClicked) {
                                            getMatchDetails(leagueId, list.get(position).getMatchId());
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "getProgram: ", e);
                                }
                            }
                        }
                    }
                } catch (JSONException js) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "getProgram: ", js);
                    }
                }

            }

        } catch (NumberFormatException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getProgram: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Posts the league, match and user credentials to the league_match_detail URL through Volley.
     * A reply with a status key is shown as a message; any other JSON reply goes to
     * goToMatchDetails.
     */
    private void getMatchDetails(final String league_id, final String match_id){
        try {

            // With no network nothing is queued and matchClicked stays unchanged;
            // General.openNetworkError is shown instead.
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.league_match_detail);

                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new com.android.volley.Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                // response
                                JSONObject result;


                                // An empty body only re-enables taps, without any message.
                                if (response.length() > 0) {

                                    try {
                                        result = new JSONObject(response);

                                        if (Constants.DEBUG_MODE) {
                                            Log.d(TAG, "onResponse() returned: " + result);
                                        }

                                        // A status key marks a refused request: its reason is
                                        // shown if present, otherwise a generic retry message.
                                        if (result.has("status")) {
                                            matchClicked = false;
                                            if (result.has("reason"))
                                                MyMessage.showStatusMessages(result.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                            else
                                                MyMessage.showStatusMessages("Try again Later", MyMessage.MSG_LENGTH, 0);

                                        } else {
                                            // goToMatchDetails clears matchClicked itself.
                                            goToMatchDetails(result, match_id);
                                        }


                                    } catch (JSONException e) {
                                        // A reply that is not valid JSON re-enables taps and is
                                        // reported to Analytics.
                                        if (Constants.DEBUG_MODE) {
                                            Log.e(TAG, "onResponse: ", e);
                                        }
                                        matchClicked = false;
                                        Analytics.sendCrashReport(e);
                                    }
                                } else {
                                    matchClicked = false;
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE) {
                                    Log.d("Error.Response", String.valueOf(error));
                                }
                                // Network or HTTP failures only re-enable taps; the user sees no
                                // message.
                                matchClicked = false;
                            }
                        }
                ) {
                    // Volley calls this while building the POST body, so the user id and token are
                    // read from prefs at send time. Missing preferences give empty strings, and
                    // the token passes through General.decryptToken. The debug log prints only the
                    // key names.
                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("league_id", league_id);
                        params.put("match_id", match_id);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        }
                        return params;
                    }
                };
                // Set just before queuing, so later taps are dropped until a callback clears it;
                // the class name is the tag the request is queued under.
                matchClicked = true;
                MyRequests.getInstance(getActivity()).addToRequestQueue(postRequest, getClass().getName());
            } else {

                General.openNetworkError(getActivity(), 1);
            }
        }catch (Resources.NotFoundException e) {
            // Raised by getString for the URL resource; taps are re-enabled.
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getMatchDetails: ", e);
            }
            matchClicked = false;
            Analytics.sendCrashReport(e);
        }
    }



    /**
     * Copies the fields of the reply's result object into new match JSON for the view screen, with
     * players fixed to "2" and match_type to "4".
     */
    private void goToMatchDetails(JSONObject result, String matchId){


        try {

            // Cleared first, so taps work again even if a JSONException follows.
            matchClicked = false;

            // getJSONObject throws if result is absent, and the catch then skips navigation; the
            // optString calls below give "" for each missing field instead.
            JSONObject res = result.getJSONObject("result");
            JSONObject obj = new JSONObject();
            obj.put("match_id", matchId);
            obj.put("players", "2");
            obj.put("match_type", "4");
            obj.put("player1", res.optString("player1"));
            obj.put("player2", res.optString("player2"));
            obj.put("player1_id", res.optString("player1_id"));
            obj.put("player2_id", res.optString("player2_id"));
            obj.put("player1_img", res.optString("player1_img"));
            obj.put("player2_img", res.optString("player2_img"));
            obj.put("player1_nation", res.optString("player1_nation"));
            obj.put("player2_nation", res.optString("player2_nation"));
            obj.put("court_id", res.optString("court_id"));
            obj.put("match_date", res.optString("match_date"));
            obj.put("time_of_day", res.optString("time_of_day"));
            obj.put("score1", res.optString("score1"));
            obj.put("score2", res.optString("score2"));
            obj.put("details", res.optString("details"));
            // can_edit is taken from the top-level reply, not from result.
            obj.put("can_edit", result.optString("can_edit"));
            obj.put("confirmed", res.optString("confirmed"));


            if (mListener != null) {
                // is_walkover is read with getString while the arguments are evaluated, so a reply
                // without it throws before openViewMatch runs; walkover_winner falls back to "".
                mListener.openViewMatch("view", "other", obj.toString(),
                        "null", "3", "null", "", result.getString("is_walkover"), result.optString("walkover_winner"));
            }

            if(Constants.DEBUG_MODE){
                Log.i("MatchObj", obj.toString());

            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "goToMatchDetails: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws RuntimeException.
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
        // Cleared so that a network reply arriving after detach skips the openViewMatch call.
        mListener = null;
    }


}
