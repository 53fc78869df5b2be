/*
 * Lets the user pick one player for a new match from a list stored as JSON in shared preferences,
 * then hands the choice back to the host activity. newInstance packs the player type and four
 * already-chosen player IDs into the arguments, and onCreate reads them back. onCreateView builds
 * the recycler and adapter, attaches the click handlers and then fills the list, in that order,
 * because the handlers and the fill both use the adapter. The stored match type decides what
 * appears: "4" loads league entries with the chosen players filtered out, and "2" loads ladder
 * entries. Picking a row reports that player through the listener and closes the screen.
 */
package net.calroren.tennisbook.newMatch;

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

import java.util.ArrayList;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPlayersFragment extends Fragment {

    private final static String TAG = "selectPlayerFragment";
    private SharedPreferences prefs;

    private TextView txtSelectDescr;

    /**
     * Argument keys under which newInstance stores the player type and the four player IDs;
     * onCreate reads the same keys, so both places must use them alike.
     */
    private static final String PLAYER_TYPE = "playerType";
    private static final String PLAYER_1_ID = "pl1";
    private static final String PLAYER_2_ID = "pl2";
    private static final String PLAYER_3_ID = "pl3";
    private static final String PLAYER_4_ID = "pl4";
    /**
     * Filled from the arguments in onCreate. The type is passed unchanged to selectMatchPlayer,
     * and the four IDs are used only to filter the league list.
     */
    private String playerType;
    private String player2Id;
    private String player1Id;
    private String player3Id;
    private String player4Id;

    /**
     * Host activity, set in onAttach and cleared in onDetach; the click handlers call it to return
     * the chosen player or to open a profile.
     */
    private OnFragmentInteractionListener mListener;

    protected RecyclerView recyclerView;
    protected SelectPlayerAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Rows shown by the adapter; it is handed to the adapter in setViews and filled afterwards by
     * setLadderPlayers or setLeaguePlayers, followed by notifyDataSetChanged so the recycler
     * redraws.
     */
    private ArrayList<SelectPlayerList> list = new ArrayList<>();

    private View view;

    public SelectPlayersFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory instead of the constructor: the values go into the arguments bundle, which
     * Android keeps when it recreates the fragment, and onCreate restores them from there.
     */
    public static SelectPlayersFragment newInstance(String playerType, String player1Id, String player2Id, String player3Id, String player4Id) {
        SelectPlayersFragment fragment = new SelectPlayersFragment();
        Bundle args = new Bundle();
        args.putString(PLAYER_TYPE, playerType);
        args.putString(PLAYER_1_ID, player1Id);
        args.putString(PLAYER_2_ID, player2Id);
        args.putString(PLAYER_3_ID, player3Id);
        args.putString(PLAYER_4_ID, player4Id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all five fields stay null; the league filter then excludes nothing,
        // because equals(null) is false for every ID.
        if (getArguments() != null) {
            playerType = getArguments().getString(PLAYER_TYPE);
            player1Id = getArguments().getString(PLAYER_1_ID);
            player2Id = getArguments().getString(PLAYER_2_ID);
            player3Id = getArguments().getString(PLAYER_3_ID);
            player4Id = getArguments().getString(PLAYER_4_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_players_dialog, container, false);
        try {
            // This preferences file holds the match type and the JSON player list that are read
            // below.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // Order matters: setViews creates the adapter that setListeners and setItems use, so
            // calling either of them first would hit a null adapter and end in the catch below.
            setViews();
            setListeners();
            setItems();
            try {
                // Header title, icon and analytics screen name follow the same match type check as
                // setItems; for any other type no header is set and no screen is sent.
                if (prefs.getString("tennis_book.match.type", "").equals("4")) {
                    General.setIncludeHeaderLayout(view, "LEAGUE OPPONENTS", 0, true, R.drawable.league_main_small);
                    Analytics.sendScreen("LEAGUE OPPONENTS");
                } else if (prefs.getString("tennis_book.match.type", "").equals("2")) {
                    General.setIncludeHeaderLayout(view, "LADDER OPPONENTS", 0, true, R.drawable.ladder_main_small);
                    Analytics.sendScreen("LADDER OPPONENTS");
                }
            } catch (Exception ex) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setItems: ", ex);
                }
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
        return view;
    }

    private void setListeners() {
        adapter.setOnMenuItemClickListener(new SelectPlayerAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Saves the picked row's game ID under tennis_book.match.type.league_game_id
                    // before the player is reported to the host.
                    prefs.edit().putString("tennis_book.match.type.league_game_id", list.get(position).getGameId()).apply();
                    //click on item
                    mListener.selectMatchPlayer(
                        1,
                        playerType,
                        list.get(position).getId(),
                        list.get(position).getName(),
                        list.get(position).getImg(),
                        list.get(position).getNation());

                    // Closes this screen at once so the previous one shows the selection; it runs
                    // only if the listener call returned without throwing.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                } catch (Exception ex) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onItemClick: ", ex);
                    }
                    Analytics.sendCrashReport(ex);
                }
            }
        });
        adapter.setOnMenuItemButtonClickListener(new SelectPlayerAdapter.OnMenuItemButtonClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    //click on item button: open the player's profile
                    if (mListener != null) {
                        // Only opens the profile; unlike a row click, it leaves the stored game ID
                        // and the back stack unchanged.
                        mListener.goToUserProfile("add", "view", list.get(position).getId());
                    }
                } catch (Exception ex) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onItemClick: ", ex);
                    }
                    Analytics.sendCrashReport(ex);
                }
            }
        });
    }

    private void setItems() {
        try {
            // Only types "4" and "2" fill the list; any other stored value, or none at all, leaves
            // it empty.
            if (prefs.getString("tennis_book.match.type", "").equals("4")) {
                setLeaguePlayers();
            } else if (prefs.getString("tennis_book.match.type", "").equals("2")) {
                setLadderPlayers();
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setItems: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    private void setViews() {
        try {
            txtSelectDescr = (TextView) view.findViewById(R.id.select_players_descr_text);
            txtSelectDescr.setTypeface(General.getLightTypeface());

            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_select_player);
            // Vertical and not reversed, so rows appear in the order of the JSON array.
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new SelectPlayerAdapter(list);
            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    private void setLadderPlayers() {
        // An empty or missing preference skips parsing, so the list stays empty without an
        // exception.
        if (!prefs.getString("tennis_book.match.type.players", "").isEmpty()) {
            try {
                JSONArray array = new JSONArray(prefs.getString("tennis_book.match.type.players", ""));
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        // Ladder entries have no league game ID, so an empty string is passed in
                        // its place; a missing "id", "name", "img" or "nationality_id" key throws
                        // JSONException and stops the loop at that entry.
                        list.add(new SelectPlayerList(
                                object1.getString("id"),
                                object1.getString("name"),
                                object1.getString("img"),
                                "",
                                object1.getString("nationality_id")));
                    }

                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException ex) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setLadderPlayers: ", ex);
                }
                Analytics.sendCrashReport(ex);
            }
        }
    }

    private void setLeaguePlayers() {
        if (!prefs.getString("tennis_book.match.type.players", "").isEmpty()) {
            try {
                JSONArray array = new JSONArray(prefs.getString("tennis_book.match.type.players", ""));
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object1 = array.getJSONObject(i);

                        // Keeps an entry only if its ID matches none of the four players already
                        // in the match; for example, with player1Id "17", entries "17" and "22"
                        // yield just "22". The & operator evaluates all four comparisons each
                        // time, and the result is the same as with &&.
                        if (!object1.getString("id").equals(player1Id) &
                            !object1.getString("id").equals(player2Id) &
                            !object1.getString("id").equals(player3Id) &
                            !object1.getString("id").equals(player4Id)) {
                            // League entries also need "league_game_id"; without it, JSONException
                            // ends parsing at that entry.
                            list.add(new SelectPlayerList(
                            object1.getString("id"),
                            object1.getString("name"),
                            object1.getString("img"),
                            object1.getString("league_game_id"),
                            object1.getString("nationality_id")));
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException ex) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setLeaguePlayers: ", ex);
                }
                Analytics.sendCrashReport(ex);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails at once with a
        // RuntimeException rather than at the first click.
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
        // Cleared on detach so the fragment holds no reference to the old activity; the profile
        // button checks for null before using it.
        mListener = null;
    }
}
