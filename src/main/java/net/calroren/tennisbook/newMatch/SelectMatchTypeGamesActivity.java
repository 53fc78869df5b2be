/*
 * Shows a list of leagues, tournaments or ladders and returns the one the user picks to the
 * calling activity. The int "matchType" extra chooses the kind, and the "games" extra supplies the
 * entries as a JSON array string. onCreate finds the views, wires the close button and reads both
 * extras into SELECTED_TYPE and games. setItems then sets the header, description and analytics
 * screen name and calls one of setLadder, setTournament or setLeague. Each of these parses games
 * into its own list, binds an adapter and a click listener; tapping an available row stores the
 * entry in shared preferences and finishes with RESULT_OK.
 */
package net.calroren.tennisbook.newMatch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMatchTypeGamesActivity extends AppCompatActivity {

    private static final String TAG = "selectMatchTypeGames";

    /**
     * Match type codes compared with the int "matchType" extra; the click handlers also write the
     * same values as the strings "2", "3" and "4" to the "tennis_book.match.type" preference.
     */
    private static final Integer TOURNAMENTS_TYPE = 3;
    private static final Integer LEAGUE_TYPE = 4;
    private static final Integer LADDER_TYPE = 2;

    /**
     * Set from the intent in getData and left at 0 when the extra is absent; 0 matches no branch
     * in setItems, so the screen then gets no header, description or list.
     */
    private int SELECTED_TYPE = 0;
    /**
     * Raw JSON array text from the "games" extra; getStringExtra returns null when that extra is
     * missing, and the isEmpty checks in the set methods then throw, which the enclosing try
     * blocks catch and report.
     */
    private String games = "";

    private LinearLayout btn_close;
    private TextView txtDescr;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected SelectTournamentAdapter adapterTournament;
    protected SelectLadderAdapter adapterLadder;
    protected SelectLeagueAdapter adapterLeague;

    /**
     * One list per type; only the list matching SELECTED_TYPE is filled, and its click listener
     * indexes into it by adapter position.
     */
    private List<SelectLeagueList> listLeague = new ArrayList<SelectLeagueList>();
    private List<SelectTournamentList> listTournament = new ArrayList<SelectTournamentList>();
    private List<SelectLadderList> listLadder = new ArrayList<SelectLadderList>();

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_match_type_games);

        // The order matters: setViews must run before setListeners, which uses btn_close, and
        // getData must run before setItems, which branches on SELECTED_TYPE. An exception at any
        // step skips the remaining steps and is sent as a crash report.
        try {
            prefs = getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            setViews();
            setListeners();

            getData();

            setItems();
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onCreate: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Chooses the screen from SELECTED_TYPE; for example, matchType 3 sets the "SELECT TOURNAMENT"
     * header with the tournament icon and the tournament description, sends that screen name to
     * analytics and calls setTournament.
     */
    private void setItems() {
        try {
            if (SELECTED_TYPE == LEAGUE_TYPE) { //Leagues
                General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(), "SELECT LEAGUE", 0, true, R.drawable.league_main_small);

                txtDescr.setText("Select the League which you would like to Submit a New Match.");

                Analytics.sendScreen("SELECT LEAGUE");
                setLeague();
            } else if (SELECTED_TYPE == TOURNAMENTS_TYPE) { //Tournaments
                General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(), "SELECT TOURNAMENT", 0, true, R.drawable.tournament_main_small);

                txtDescr.setText("Select the Tournament which you would like to Submit a New Match.");

                Analytics.sendScreen("SELECT TOURNAMENT");
                setTournament();
            } else if (SELECTED_TYPE == LADDER_TYPE) { //Ladder
                General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(), "SELECT LADDER", 0, true, R.drawable.ladder_main_small);

                txtDescr.setText("Select the Ladder which you would like to Submit a New Match.");

                Analytics.sendScreen("SELECT LADDER");
                setLadder();
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setItems: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    private void getData() {
        try {
            if (getIntent() != null) {
                Intent intent = getIntent();
                if (intent != null) {
                    // Defaults to 0 when the caller sent no "matchType" extra.
                    SELECTED_TYPE = intent.getIntExtra("matchType", 0);
                    games = intent.getStringExtra("games");
                }
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "getData: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    private void setListeners() {
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling setResult, so the caller receives RESULT_CANCELED and no
                // matchType extra.
                finish();
            }
        });
    }

    /**
     * Looks up the close button, the description text and the recycler view, and gives the
     * recycler a vertical, non-reversed linear layout; the adapter is attached later by the set
     * method for the chosen type.
     */
    private void setViews() {
        try {
            btn_close = (LinearLayout) findViewById(R.id.img_close);
            txtDescr = (TextView) findViewById(R.id.select_game_match_type_descr_text);
            txtDescr.setTypeface(General.getLightTypeface());

            recyclerView = (RecyclerView) findViewById(R.id.recycler_match_types_games);
            layoutManager = new LinearLayoutManager(SelectMatchTypeGamesActivity.this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Builds ladder rows from games; each array element needs "id", "name", "players_left",
     * "available" and "players" keys, otherwise getString throws JSONException, no adapter is
     * attached and the error is reported. An empty array "[]" also leaves the recycler without an
     * adapter.
     */
    private void setLadder() {
        try {
            if (!games.isEmpty()) {
                try {
                    JSONArray jsonArray = new JSONArray(games);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            SelectLadderList slt = new SelectLadderList(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("players_left"), jsonObject.getString("available"), jsonObject.getString("players"));
                            listLadder.add(slt);
                        }

                        adapterLadder = new SelectLadderAdapter(listLadder);
                        recyclerView.setAdapter(adapterLadder);

                        // Only rows whose "available" value is exactly "yes" are returned to the
                        // caller; any other value shows a status message and keeps the screen
                        // open.
                        adapterLadder.setOnMenuItemClickListener(new SelectLadderAdapter.OnMenuItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                try {
                                    if (listLadder.get(position).getAvailable().equals("yes")) {
                                        try {
                                            // Three separate edits, each applied on its own, store
                                            // the row's player data, the ladder id and the type
                                            // code under fixed preference keys before the activity
                                            // finishes.
                                            prefs.edit().putString("tennis_book.match.type.players", listLadder.get(position).getPlayers()).apply();
                                            prefs.edit().putString("tennis_book.match.type.ladder_id", listLadder.get(position).getId()).apply();

                                            prefs.edit().putString("tennis_book.match.type", "2").apply(); // LADDER_TYPE = 2

                                            Intent returnIntent = new Intent();
                                            // The result carries the type as a String ("2"), not
                                            // as the int the activity was started with, so the
                                            // receiver has to read it with getStringExtra.
                                            returnIntent.putExtra("matchType", String.valueOf(LADDER_TYPE));
                                            setResult(RESULT_OK, returnIntent);
                                            finish();
                                        } catch (Exception ex) {
                                            if (Constants.DEBUG_MODE)
                                                Log.e(TAG, "onItemClick: ", ex);
                                        }
                                    } else {
                                        try {
                                            MyMessage.showStatusMessages("There are no available opponents for you in this Ladder", MyMessage.MSG_LENGTH, 0);
                                        } catch (Exception ex) {
                                            if (Constants.DEBUG_MODE)
                                                Log.e(TAG, "onItemClick: ", ex);
                                        }
                                    }
                                } catch (Exception ex) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onItemClick: ", ex);
                                    Analytics.sendCrashReport(ex);
                                }
                            }
                        });
                    }
                } catch (JSONException ex) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "setLadder: ", ex);
                    Analytics.sendCrashReport(ex);
                }
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setLadder: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Same flow as setLadder, but tournament rows read "play-with" instead of "players_left" and
     * "players", and that value is what gets stored as the players preference.
     */
    private void setTournament() {
        try {
            if (!games.isEmpty()) {
                try {
                    JSONArray jsonArray = new JSONArray(games);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            SelectTournamentList slt = new SelectTournamentList(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("play-with"), jsonObject.getString("available"));
                            listTournament.add(slt);
                        }

                        adapterTournament = new SelectTournamentAdapter(listTournament);
                        recyclerView.setAdapter(adapterTournament);

                        adapterTournament.setOnMenuItemClickListener(new SelectTournamentAdapter.OnMenuItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // This listener has no try around the preference writes and
                                // finish, unlike the ladder and league listeners, so exceptions
                                // from them are not caught here.
                                if (listTournament.get(position).getAvailable().equals("yes")) {
                                    prefs.edit().putString("tennis_book.match.type.players", listTournament.get(position).getPlaywith()).apply();
                                    prefs.edit().putString("tennis_book.match.type.tournament_id", listTournament.get(position).getId()).apply();

                                    prefs.edit().putString("tennis_book.match.type", "3").apply(); // TOURNAMENTS_TYPE = 3

                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("matchType", String.valueOf(TOURNAMENTS_TYPE));
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                } else {
                                    try {
                                        MyMessage.showStatusMessages("There are no available opponents for you in this Tournament", MyMessage.MSG_LENGTH, 0);
                                    } catch (Exception ex) {
                                        if (Constants.DEBUG_MODE)
                                            Log.e(TAG, "onItemClick: ", ex);
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException ex) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "setLadder: ", ex);
                    Analytics.sendCrashReport(ex);
                }
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setTournament: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Same flow as setLadder for league rows, but only JSONException is caught here; a null games
     * or any other runtime error propagates to the catch in setItems, which logs and reports it.
     */
    private void setLeague() {
        if (!games.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(games);

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SelectLeagueList slt = new SelectLeagueList(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("players_left"), jsonObject.getString("available"), jsonObject.getString("players"));
                        listLeague.add(slt);
                    }

                    adapterLeague = new SelectLeagueAdapter(listLeague);
                    recyclerView.setAdapter(adapterLeague);

                    adapterLeague.setOnMenuItemClickListener(new SelectLeagueAdapter.OnMenuItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                if (listLeague.get(position).getAvailable().equals("yes")) {
                                    prefs.edit().putString("tennis_book.match.type.players", listLeague.get(position).getPlayers()).apply();
                                    prefs.edit().putString("tennis_book.match.type.league_id", listLeague.get(position).getId()).apply();

                                    prefs.edit().putString("tennis_book.match.type", "4").apply(); // LEAGUE_TYPE = 4

                                    Intent returnIntent = new Intent();
                                    // As with the other types, the type goes back as the String
                                    // "4".
                                    returnIntent.putExtra("matchType", String.valueOf(LEAGUE_TYPE));
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                } else {
                                    try {
                                        MyMessage.showStatusMessages("There are no available opponents for you in this League", MyMessage.MSG_LENGTH, 0);
                                    } catch (Exception ex) {
                                        if (Constants.DEBUG_MODE)
                                            Log.e(TAG, "onItemClick: ", ex);
                                    }
                                }
                            } catch (Exception ex) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onItemClick: ", ex);
                                Analytics.sendCrashReport(ex);
                            }
                        }
                    });
                }
            } catch (JSONException ex) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "setLeague: ", ex);
                Analytics.sendCrashReport(ex);
            }
        }
    }

}
