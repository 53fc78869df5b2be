/*
 * Shows a league's game schedule as a list grouped into round sections and lets the user open a
 * game. newInstance stores the games JSON, round count, status and league id as arguments, and
 * onCreate reads them back. onCreateView then builds the list and calls getProgram, which parses
 * the games into the list shared with LeagueProgramAdapter and wraps that adapter in a
 * SimpleSectionedRecyclerViewAdapter. Tapping a confirmed game posts a request for its details
 * and, on success, hands them to the host through openViewMatch; tapping the match icon of an
 * unconfirmed game opens MatchDateFragment. The matchClicked flag blocks a second details request
 * while one is pending.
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
import com.android.volley.Response;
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
import net.calroren.tennisbook.newMatch.MatchDateFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Fragment} subclass.
 * Use the {@link LeagueProgramFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LeagueProgramFragment extends Fragment {

    private static final String GAMES = "games";
    private static final String ROUNDS = "rounds";
    private static final String STATUS = "status";
    private static final String LEAGUEID = "leagueid";
    private static final String TAG = "leagueProgramFragment";
    /**
     * Opened in onCreateView; it supplies the user id for the adapter, and the user id and stored
     * token sent with the details request.
     */
    SharedPreferences prefs;
    private RecyclerView recyclerView;
    private LeagueProgramAdapter adapter;
    /**
     * The same list object is handed to LeagueProgramAdapter in setViews, so getProgram's clear
     * and add calls change what the adapter shows, and click positions are used as indexes into
     * it.
     */
    private ArrayList<LeagueProgramList> list = new ArrayList<>();
    /**
     * Holds the start position and title of each round header built in getProgram; setViews makes
     * a fresh list each time it runs.
     */
    private List<SimpleSectionedRecyclerViewAdapter.Section> sections;
    private View view;
    /**
     * Copied from the arguments in onCreate; they stay null if the fragment was created without
     * arguments.
     */
    private String games, rounds, status, leagueId;
    private OnFragmentInteractionListener mListener;
    /**
     * True from the moment a details request is queued until its response or error arrives, so
     * repeated taps on a confirmed game send only one request.
     */
    private boolean matchClicked = false;

    public LeagueProgramFragment() {
        // Required empty public constructor
    }


    /**
     * This method is responsible for creating the fragment by passing the required information to the fragment.
     *
     * @param games which is the JSON array of league games to be viewed.
     * @return A new instance of fragment LeagueProgramFragment.
     */
    public static LeagueProgramFragment newInstance(String games, String rounds, String status, String leagueId) {
        LeagueProgramFragment fragment = new LeagueProgramFragment();
        Bundle args = new Bundle();
        args.putString(GAMES, games);
        args.putString(ROUNDS, rounds);
        args.putString(STATUS, status);
        args.putString(LEAGUEID, leagueId);
        // The framework keeps arguments when the fragment is recreated, which is why the values
        // are read back in onCreate rather than passed through the constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            games = getArguments().getString(GAMES);
            rounds = getArguments().getString(ROUNDS);
            status = getArguments().getString(STATUS);
            leagueId = getArguments().getString(LEAGUEID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_league_program, container, false);
        try {
            // prefs must be set before setViews, which reads the user id from it. setViews must
            // run before getProgram, which uses the adapter, recycler view and sections list that
            // setViews creates.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setViews();
            getProgram();
            Analytics.sendScreen("League Program");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    /**
     * This method is responsible for setting initial views with default values.
     */
    private void setViews()
    {
        try {
            // The signed-in user's id is passed to the adapter; an empty string is used when none
            // is stored.
            adapter = new LeagueProgramAdapter(list, prefs.getString("tennis_book.user_id", ""));
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_league_program);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);

            this.sections = new ArrayList<>();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * This method is responsible for showing the league program in the form of the view. It splits the games into round sections and sets them on the adapter.
     */
    private void getProgram()
    {
        try {
            // The list is cleared first so that a rebuild replaces the games instead of appending
            // them a second time.
            list.clear();
            // An empty games string leaves the list empty and no adapter is set on the recycler
            // view.
            if (games.length() > 0) {
                try {
                    // Every game must carry all twelve keys; a missing one throws JSONException,
                    // which stops the loop and skips the adapter setup below.
                    JSONArray array = new JSONArray(games);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            list.add(new LeagueProgramList(
                                    obj.getString("match_id"),
                                    obj.getString("user1"),
                                    obj.getString("user2"),
                                    obj.getString("user1_id"),
                                    obj.getString("user2_id"),
                                    obj.getString("round"),
                                    obj.getString("score1"),
                                    obj.getString("score2"),
                                    obj.getString("confirmed"),
                                    obj.getString("match_type"),
                                    obj.getString("walkover"),
                                    obj.getString("walkover_player_id")
                            ));
                        }

                        // l is the number of games per header. Example: 12 games with rounds "3"
                        // give l = 4, so headers start at positions 0, 4 and 8, each titled with
                        // the round of the game at that position. With 10 games and 3 rounds, l =
                        // 3 and headers fall at 0, 3, 6 and 9. Math.max keeps l at 1 when there
                        // are fewer games than rounds, which gives one header per game. A
                        // non-numeric rounds value throws NumberFormatException.
                        int r = Integer.parseInt(rounds);
                        int l = Math.max(1, list.size()/r);

                        for (int i=0; i < list.size(); i=i+l) {
                            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(i, list.get(i).getRound()));
                        }

                        // This array only gives toArray its element type and size; because its
                        // length already matches, toArray fills it in place.
                        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
                        // The program adapter is wrapped so that section headers, inflated from
                        // R.layout.section with the round shown in R.id.txt_round, are inserted
                        // between its rows.
                        SimpleSectionedRecyclerViewAdapter simpleSectionedGridRecyclerViewAdapter = new SimpleSectionedRecyclerViewAdapter(getContext(),
                                R.layout.section,R.id.txt_round, adapter);
                        simpleSectionedGridRecyclerViewAdapter.setSections(sections.toArray(dummy));

                        recyclerView.setAdapter(simpleSectionedGridRecyclerViewAdapter);
                        adapter.notifyDataSetChanged();

                        adapter.setOnMenuItemClickListener(new LeagueProgramAdapter.OnMenuItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Only games whose confirmed value is "1" have details to fetch;
                                // any other value shows a message instead.
                                if (list.get(position).getConfirmed().equals("1")) {
                                    if (!matchClicked) {
                                        getMatchDetails(leagueId, list.get(position).getMatchId());
                                    }
                                } else {
                                    MyMessage.showStatusMessages("This match is not confirmed.", MyMessage.MSG_LENGTH, 0);
                                }
                            }

                            @Override
                            public void onMatchIconClick(View view, int position) {
                                // Only games with confirmed "0" open MatchDateFragment to set a
                                // date; for any other value the icon tap does nothing.
                                if (list.get(position).getConfirmed().equals("0")) {
                                    try {
                                        String matchId = list.get(position).getMatchId();
                                        JSONObject fragmentData = new JSONObject();
                                        fragmentData.put("match_id", matchId);
                                        fragmentData.put("competition_id", leagueId);
                                        // The match and league ids are sent as a JSON string, with
                                        // the same match type "4" that goToMatchDetails uses.
                                        MatchDateFragment matchDateFragment = MatchDateFragment.newInstance("toplay", fragmentData.toString(), "4");
                                        if (mListener != null) {
                                            mListener.changeFragment(matchDateFragment, "MatchDateFragment");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "getProgram: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        } catch (NumberFormatException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getProgram: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Navigation to other screens goes through this listener, so the host activity must
        // implement it; otherwise attaching fails at once.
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
        // Cleared so that callbacks arriving after detach, such as a late network response, skip
        // navigation instead of calling the old host.
        mListener = null;
    }
    /**
     * This method is responsible for making a network call to receive the match details and load them accordingly.
     *
     * @param leagueId which is required in the parameters in the network call.
     * @param matchId which is required in the parameters in the network call
     */
    private void getMatchDetails(final String leagueId, final String matchId) {
        try
        {
            if (General.isNetworkAvailable())
            {
                String MatchDetails_url = getString(R.string.league_match_detail);

                // A POST whose form fields come from getParams below; Volley delivers both
                // listeners on the main thread.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, MatchDetails_url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The flag is cleared first so the game can be tapped again whatever the
                        // response holds; an empty response shows nothing.
                        matchClicked = false;

                        if(response.length()>0){
                            try {
                                JSONObject result = new JSONObject(response);

                                if (Constants.DEBUG_MODE) {
                                    Log.d(TAG, "onResponse() returned: " + result);
                                }

                                // A status key marks a failed lookup: its reason is shown when
                                // present, otherwise a generic message. A reply without that key
                                // is taken as the match data.
                                if (result.has("status")){
                                    matchClicked = false;
                                    if (result.has("reason")) {
                                        MyMessage.showStatusMessages(result.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                    } else {
                                        MyMessage.showStatusMessages("Try again Later",MyMessage.MSG_LENGTH,0);

                                    }
                                }else {
                                    goToMatchDetails(result, matchId);
                                }

                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "onResponse: ", e);
                                }
                                matchClicked = false;
                                Analytics.sendCrashReport(e);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE) {
                            Log.d("Error.Response", String.valueOf(error));
                        }
                        matchClicked = false;
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("league_id", leagueId);
                        params.put("match_id", matchId);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "getParams() returned: " + params);
                        }
                        return params;
                    }
                };
                // The flag is set only once the request is built, just before it is queued; the
                // response and error listeners clear it again.
                matchClicked = true;
                MyRequests.getInstance(getActivity()).addToRequestQueue(stringRequest, getClass().getName());
            }
            else
            {
                General.openNetworkError(getActivity(), 1);
            }

        }catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getMatchDetails: ", e);
            }
            matchClicked = false;
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * It changes the fragment by passing the match details to the fragment
     *
     * @param obj which is the JSONObject to be passed to the fragment
     * @param matchId to get the match details
     */
    private void goToMatchDetails(JSONObject obj, String matchId) {
        try {
            matchClicked = false;
            // The match fields come from the nested result object, while can_edit, is_walkover and
            // walkover_winner are read from the top level. A missing result or is_walkover throws
            // JSONException and nothing opens; the other keys use optString and become empty
            // strings when absent.
            JSONObject mainObj = obj.getJSONObject("result");
            JSONObject dataObj = new JSONObject();

            dataObj.put("match_id", matchId);
            // Two players and match type "4" are fixed for every game opened from this list.
            dataObj.put("players", "2");
            dataObj.put("match_type", "4");
            dataObj.put("player1", mainObj.optString("player1"));
            dataObj.put("player2", mainObj.optString("player2"));
            dataObj.put("player1_id", mainObj.optString("player1_id"));
            dataObj.put("player2_id", mainObj.optString("player2_id"));
            dataObj.put("player1_img", mainObj.optString("player1_img"));
            dataObj.put("player2_img", mainObj.optString("player2_img"));
            dataObj.put("player1_nation", mainObj.optString("player1_nation"));
            dataObj.put("player2_nation", mainObj.optString("player2_nation"));
            dataObj.put("court_id", mainObj.optString("court_id"));
            dataObj.put("match_date", mainObj.optString("match_date"));
            dataObj.put("time_of_day", mainObj.optString("time_of_day"));
            dataObj.put("score1", mainObj.optString("score1"));
            dataObj.put("score2", mainObj.optString("score2"));
            dataObj.put("details", mainObj.optString("details"));
            dataObj.put("can_edit", obj.optString("can_edit"));
            dataObj.put("confirmed", mainObj.optString("confirmed"));

            if (mListener != null) {
                // Arguments follow openViewMatch's parameter order; the literal "null" values are
                // passed as text, not as null references.
                mListener.openViewMatch("view", "other", dataObj.toString(), "null", "3", "null", "", obj.getString("is_walkover"), obj.optString("walkover_winner"));
            }
            if (Constants.DEBUG_MODE) {
                Log.i("MatchObj", dataObj.toString());
            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "goToMatchDetails: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

}
