/*
 * Screen step for recording a tennis match: it shows the signed-in user and the chosen partner or
 * opponents, lets the user add sets through AddSetsActivity, and posts the finished result as a
 * plain match, league, tournament or ladder game. Most match settings come from SharedPreferences
 * keys written elsewhere. Picked players arrive through setPlayer, either from callers outside
 * this class or from delayed Handler tasks for preset opponents. Set results come back in
 * onActivityResult, feed SumFragment and the host listener, and unlock the confirm button.
 * Confirming builds a JSON payload, sends it with Volley, and on success replaces this screen with
 * MatchResultFragment.
 */
package net.calroren.tennisbook.newMatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The root view is cached in a field, so once it is built, later onCreateView calls return the
 * same view and none of the setup runs again. State is shared in two places: the slot, walkover
 * and sum fields here, and SharedPreferences, which this class both reads and writes (the count,
 * match type, league and tournament keys).
 */
public class MatchScoreFragment extends Fragment {

    private static final String TAG = "matchScoreFragment";
    private static final String PLAYERS = "players";
    private static final String NAV_TITLE = "navTitle";
    /**
     * Request code given to startActivityForResult when AddSetsActivity is opened;
     * onActivityResult ignores results that carry any other code.
     */
    private static final int ADD_SETS_RESULT = 3489;

    /**
     * Player count as a string, "2" for singles or "4" for doubles. onCreateView replaces the
     * argument value with the stored tennis_book.match.players.count preference, so the preference
     * is what decides the layout.
     */
    private String players;
    private String navTitle;
    private View view;
    private LinearLayout txtAddsets;
    /**
     * A new adapter is built on every setScoreLayout call, and setScoreLayout runs each time
     * setPlayer assigns a player.
     */
    public SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager selectionPager;
    /**
     * Backing list for the pager pages, where index 0 is a SumFragment and index 1 a
     * HistoryFragment. Each SectionsPagerAdapter construction appends another pair, but getItem,
     * getSummaryFragment and getHistoryFragment read only indices 0 and 1, which is the first pair
     * added.
     */
    private ArrayList<Fragment> fragment = new ArrayList<>();
    private ImageView img_one_player_1,img_one_player_2,img_two_player_1,img_two_player_2,img_two_player_3,img_two_player_4;
    private LinearLayout layout_two_players, layout_four_players,scoreLayout,layout4playersOpponents;
    private TextView txt_sum, txt_his, txt_one_nickname_1, txt_one_nickname_2, txt_two_nickname_1, txt_two_nickname_2,txt_two_nickname_3,txt_two_nickname_4,txt_one_sum1,txt_one_sum2,txt_two_sum1,txt_two_sum2,txt_table,btn_confirm;
    private ImageView imgTabSum,imgTabHis,imgTabTable,imgTutorial;
    private SharedPreferences prefs;
    /**
     * Copy of the players-count preference that setPlayer takes. It stays empty until the first
     * setPlayer call, so until then the add-set click takes neither branch and setScore changes no
     * label.
     */
    private String gametype = "";
    private OnFragmentInteractionListener mListener;
    /**
     * Slot 1 is the signed-in user and slots 2 to 4 are filled by setPlayer. An empty string marks
     * a slot as not chosen yet, and the add-set, history and tutorial checks test for exactly that
     * value.
     */
    private String player_1_id = "";
    private String player_1_nickname = "";
    private String player_2_id = "";
    private String player_2_nickname = "";
    private String player_3_id = "";
    private String player_3_nickname = "";
    private String player_4_id = "";
    private String player_4_nickname = "";
    /**
     * Nationality id for each slot, passed on to MatchResultFragment. natpl1 comes from the user's
     * nation preference; the others are set by setPlayer only when a matching flag icon was found.
     */
    private String natpl1,natpl2,natpl3,natpl4;
    private ImageView img_nat_s_1,img_nat_s_2,img_nat_d_1,img_nat_d_2,img_nat_d_3,img_nat_d_4;
    /**
     * Image source for each slot: a thumbnail URL, or the marker "defaultMan" or "defaultWoman"
     * that setPlayer1 writes and the singles branch of setPlayer recognises.
     */
    private String imgpl1,imgpl2,imgpl3,imgpl4;
    private ImageView singleCirclePl2,doubleCirclePl2,doubleCirclePl3,doubleCirclePl4,imgCourt;
    /**
     * Request bodies, one per kind of submission. Because they are fields, a second submission
     * calls put again on the same object and overwrites the earlier keys instead of starting from
     * an empty object.
     */
    private JSONObject jsonMatch = new JSONObject();
    private JSONObject jsonLeague = new JSONObject();
    private JSONObject jsonLadder = new JSONObject();
    private JSONObject jsonTournament = new JSONObject();
    /**
     * Set totals for each side, as last passed to setScore. The confirm handler refuses a result
     * when the two strings are equal.
     */
    private String sum1 = "";
    private String sum2 = "";
    /**
     * Hold the most recent delayed preset-player task so that onDestroyView can cancel it.
     * setFixedOpponent, setTournamentPlayer and setLeaguePlayer each replace both fields.
     */
    private Handler handlerMatch = null;
    private Runnable runnableMatch = null;
    /**
     * Title and description text sizes passed to MyShowCase for every tutorial except the
     * confirm-button one, which uses 17 for its title.
     */
    private int tutHeadSize = 20;
    private int tutSubSize = 14;
    /**
     * Filled from the AddSetsActivity result: walkOverStatus becomes "true" when that activity
     * reports a walkover, and walkOverId holds the id it returned. Both are cleared before each
     * new result is read.
     */
    private String walkOverStatus = "";
    private String walkOverId = "";
    private String walkOverName = "";
    /**
     * Set once checkIfTournament sees match type "3"; the pager listener checks it when switching
     * tabs.
     */
    private boolean tourMode = false;
    /**
     * Passed to the host through setMatchHistory. It is set at creation and after each setPlayer
     * call, and cleared after the History tab has passed it on once, so repeat visits without a
     * lineup change send false.
     */
    private boolean changeHistory = false;
    /**
     * Guards against a double submission. The confirm handler sets it before sending, and the
     * handled failure paths reset it so the user can try again. After a successful response it
     * stays set.
     */
    private boolean confirmedClicked = false;
    /**
     * Becomes true after the first accepted AddSetsActivity result; for scored matches,
     * setButtonVisibility shows the confirm button only after that.
     */
    boolean setsAdded = false;

    /**
     * Empty public constructor so the framework can recreate the fragment; use newInstance to
     * supply arguments.
     */
    public MatchScoreFragment() {
    }

    /**
     * Packs the player count and the nav-bar title into the argument bundle, which survives
     * fragment recreation; onCreate reads both back.
     */
    public static MatchScoreFragment newInstance(String players, String navTitle) {
        MatchScoreFragment fragment = new MatchScoreFragment();
        Bundle args = new Bundle();
        args.putString(PLAYERS, players);
        args.putString(NAV_TITLE, navTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them, players and navTitle stay null until onCreateView
        // reloads players from preferences; navTitle stays null.
        if (getArguments() != null) {
            players = getArguments().getString(PLAYERS);
            navTitle = getArguments().getString(NAV_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // The view is inflated only on the first call. Returning to this fragment from the
            // back stack shows the existing view with its chosen players and scores, instead of
            // rebuilding it and running the setup below again.
            if (view == null) {

                view = inflater.inflate(R.layout.fragment_match_score, container, false);

                prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

                // The order matters. prefs must exist before getPlayers. setViews must run before
                // any step that touches a view field. setLayout and setPlayer1 read players.
                // setCourtImg runs before any delayed setPlayer call reaches setScoreLayout, which
                // hides the court image and clears its field.
                getPlayers();
                setViews();
                setHeaderBar();
                setListeners();
                setLayout(players);
                setPlayer1();
                setCourtImg();
                // Set so that the first visit to the History tab asks the host to load history.
                changeHistory = true;
                // Both checks can schedule a delayed preset-player task. If both fire, the later
                // one is the task held in handlerMatch and runnableMatch.
                checkIfTournament();
                checkIfFixedOpponent();
                setTutorials();

                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "onCreateView() returned: MatchScore created");
                }

            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    /**
     * Shows the navigation bar with the title from the arguments, and turns the add button into a
     * back arrow.
     */
    private void setHeaderBar() {
        try {
            LinearLayout headerLayout = view.findViewById(R.id.match_header_layout);
            LinearLayout navBar = view.findViewById(R.id.match_nav_bar);
            TextView addingMatchText = view.findViewById(R.id.txt_adding_new_match);
            ImageView addButton = view.findViewById(R.id.new_match_add_btn);
            TextView navText = view.findViewById(R.id.txt_nav_text);
            navText.setTypeface(General.getMediumTypeface());

            navBar.setVisibility(View.VISIBLE);
            navText.setText(navTitle);

            addButton.setImageResource(R.drawable.back);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pops the activity's fragment back stack, not this fragment's child stack.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setHeaderBar: ", e);
            }
            Log.e(TAG, "setHeaderBar: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Nothing runs here when match.from.id is "toplay". Otherwise a spotlight on the opponent
     * picker (singles) or the partner picker (doubles) is shown only when both tutorial flags are
     * "true". The help button is bound to replay that spotlight whatever the flags say.
     */
    private void setTutorials() {
        try {
            if (!prefs.getString("tennis_book.match.from.id", "").equals("toplay")) {
                if (prefs.getString("tennis_book:settings_active_tutorial", "").equals("true")) {
                    if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {
                        // Any count other than "2" is treated as doubles here.
                        if (players.equals("2")) {
                            if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {
                                MyShowCase.showNewCaseWithHeadAndSubSize(getActivity(), img_one_player_2,
                                        getString(R.string.show_case_match_single_match_opponent_title),
                                        getString(R.string.show_case_match_single_match_opponent_descr),
                                        getString(R.string.show_case_match_single_match_opponent_id), tutHeadSize, tutSubSize);
                            }
                        } else {
                            if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {
                                MyShowCase.showNewCaseWithHeadAndSubSize(getActivity(), img_two_player_2,
                                        getString(R.string.show_case_match_double_match_partner_title),
                                        getString(R.string.show_case_match_double_match_partner_descr),
                                        getString(R.string.show_case_match_double_match_partner_id), tutHeadSize, tutSubSize);
                            }
                        }
                    }
                }

                // The help button is bound to the picker the user has to use next, so tapping it
                // replays that spotlight.
                if (players.equals("2")) {
                    setTutorialBtn(img_one_player_2,
                            getString(R.string.show_case_match_single_match_opponent_title),
                            getString(R.string.show_case_match_single_match_opponent_descr),
                            getString(R.string.show_case_match_single_match_opponent_id), tutHeadSize, tutSubSize);
                } else {
                    setTutorialBtn(img_two_player_2,
                            getString(R.string.show_case_match_double_match_partner_title),
                            getString(R.string.show_case_match_double_match_partner_descr),
                            getString(R.string.show_case_match_double_match_partner_id), tutHeadSize, tutSubSize);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setTutorials: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Binds the help image to replay one spotlight. Each call replaces the previous listener, so
     * the last caller decides which step the button explains. The arguments are final so the click
     * closure can capture them.
     */
    private void setTutorialBtn(final View tutView, final String title, final String descr, final String id, final int headSize, final int subSize) {
        try {
            if (imgTutorial != null) {
                imgTutorial.setOnClickListener(null);
                imgTutorial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyShowCase.resetAndShowCase(false, true,
                                headSize, subSize, getActivity(),
                                tutView, title, descr, id);
                    }
                });
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setTutorialBtn: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Runs only when match.from.id is "toplay". match.from.type then decides where the preset
     * opponent is read from: "1" uses match.from.data through setFixedOpponent, "3" uses the
     * stored tournament players, and "4" uses the league data. Any other type leaves every slot
     * open.
     */
    private void checkIfFixedOpponent() {
        try {
            if (prefs.getString("tennis_book.match.from.id", "").equals("toplay")) {
                if (Constants.DEBUG_MODE) {
                    Log.i("MatchFromData", prefs.getString("tennis_book.match.from.data", ""));
                }
                // Each branch reads the same preference again; the three values tested are
                // distinct, so at most one branch runs.
                if (prefs.getString("tennis_book.match.from.type", "").equals("1")) {
                    setFixedOpponent();
                } else if (prefs.getString("tennis_book.match.from.type", "").equals("3")) {
                    setTournamentPlayer();
                } else if (prefs.getString("tennis_book.match.from.type", "").equals("4")) {
                    setLeaguePlayer();
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "checkIfFixedOpponent: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Waits 100 ms on the main thread before filling slot 2, so the work lands after onCreateView
     * has returned. It copies the competition and match ids from match.from.data into the league
     * preferences that sendLeague later sends, and forces a singles count.
     */
    private void setLeaguePlayer() {
        try {
            handlerMatch = new Handler();
            runnableMatch = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Expects an object with competition_id, match_id, id, name, img and
                        // nation. A missing key or malformed text throws JSONException, which is
                        // only printed; the league ids written before the failure stay stored, and
                        // slot 2 stays empty.
                        JSONObject object = new JSONObject(prefs.getString("tennis_book.match.from.data", ""));
                        prefs.edit().putString("tennis_book.match.type.league_id", object.getString("competition_id")).apply();
                        prefs.edit().putString("tennis_book.match.type.league_game_id", object.getString("match_id")).apply();
                        // Stored before setPlayer because setPlayer reads gametype from this
                        // preference; with the count written afterwards, setPlayer could take
                        // another branch.
                        prefs.edit().putString("tennis_book.match.players.count", "2").apply();
                        setPlayer("2", object.getString("id"), object.getString("name"), object.getString("img"), object.getString("nation"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            handlerMatch.postDelayed(runnableMatch, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whenever match.type is "3", the opponent is taken from the stored tournament players list,
     * whatever the entry point, and tourMode is switched on for the pager listener.
     */
    private void checkIfTournament() {
        try {
            if (prefs.getString("tennis_book.match.type","").equals("3")) {
                setTournamentPlayer();
                tourMode = true;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "checkIfTournament: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Overwrites the players argument with the stored count. An empty preference leaves players as
     * "". setLayout then keeps the default singles layout, while setPlayer1 and setTutorials take
     * their doubles branches.
     */
    private void getPlayers() {
        try {
            players = prefs.getString("tennis_book.match.players.count", "");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getPlayers: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Maps match.court "1" to "4" to clay, grass, hard and carpet backgrounds. For court "1", only
     * an exact "Day" or "Night" loads an image; for the other courts, anything other than "Day"
     * picks the night image. An unknown court value loads nothing. NO_CACHE and NO_STORE make
     * Picasso neither read from nor write to its memory cache.
     */
    private void setCourtImg() {
        try {
            String court = prefs.getString("tennis_book.match.court", "");
            String time = prefs.getString("tennis_book.match.time", "");

            // The application context is used for loading, not the fragment's context, so the load
            // does not depend on the fragment staying attached.
            switch (court) {
                case "1":
                    if (time.equals("Day")) {
                        Picasso.with(App.getAppContext()).load(R.drawable.clay_day).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgCourt);
                    } else if (time.equals("Night")) {
                        Picasso.with(App.getAppContext()).load(R.drawable.clay_night).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgCourt);
                    }
                    break;
                case "2":
                    if (time.equals("Day")) {
                        Picasso.with(App.getAppContext()).load(R.drawable.grass_day).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgCourt);
                    } else {
                        Picasso.with(App.getAppContext()).load(R.drawable.grass_night).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgCourt);
                    }
                    break;
                case "3":
                    if (time.equals("Day")) {
                        Picasso.with(App.getAppContext()).load(R.drawable.hard_day).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgCourt);
                    } else {
                        Picasso.with(App.getAppContext()).load(R.drawable.hard_night).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgCourt);
                    }
                    break;
                case "4":
                    if (time.equals("Day")) {
                        Picasso.with(App.getAppContext()).load(R.drawable.carpet_day).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgCourt);
                    } else {
                        Picasso.with(App.getAppContext()).load(R.drawable.carpet_night).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgCourt);
                    }
                    break;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setCourtImage: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Fills slot 2 from match.from.data after 100 ms. The data's "player" field holds a JSON
     * array, and its first element supplies id, name, img and nationality_id. After setPlayer
     * returns, match.type and the count are stored as "1" and "2"; a JSONException while reading
     * the element skips both writes.
     */
    private void setFixedOpponent() {
        try {
            handlerMatch = new Handler();
            runnableMatch = new Runnable() {
                @Override
                public void run() {
                    // An empty data string skips everything, since parsing "" as JSON would throw.
                    if (!prefs.getString("tennis_book.match.from.data", "").equals("")) {
                        try {
                            JSONObject object = new JSONObject(prefs.getString("tennis_book.match.from.data", ""));
                            if (Constants.DEBUG_MODE) {
                                Log.i("MatchFromDataJsonObject", String.valueOf(object));
                            }
                            // An empty object has no "player" field and is skipped here as well.
                            if (object.length() > 0) {
                                JSONArray array = new JSONArray(object.getString("player"));
                                try {
                                    if (Constants.DEBUG_MODE) {
                                        Log.i("MatchFromDataJsonArray", String.valueOf(array));
                                    }
                                    setPlayer("2", array.getJSONObject(0).getString("id"), array.getJSONObject(0).getString("name"), array.getJSONObject(0).getString("img"), array.getJSONObject(0).getString("nationality_id"));
                                    prefs.edit().putString("tennis_book.match.type", "1").apply();
                                    prefs.edit().putString("tennis_book.match.players.count", "2").apply();
                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "setFixedOpponent: ", e);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "setFixedOpponent: ", e);
                            }
                        }
                    }

                }
            };
            try {
                handlerMatch.postDelayed(runnableMatch, 100);
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setFixedOpponent: ", e);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setFixedOpponent: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * After 100 ms, takes the first entry of match.type.players as the opponent. It stores that
     * entry's tmatch_id as the tournament game id that sendTournament posts, and forces a singles
     * count. An empty preference or an empty array leaves slot 2 unset.
     */
    private void setTournamentPlayer() {
        try {
            handlerMatch = new Handler();
            runnableMatch = new Runnable() {
                @Override
                public void run() {
                    // The raw string is checked before parsing, because new JSONArray("") throws.
                    if (!prefs.getString("tennis_book.match.type.players", "").equals("")) {
                        try {
                            JSONArray array = new JSONArray(prefs.getString("tennis_book.match.type.players", ""));
                            if (array.length() > 0) {
                                try {
                                    // Both preference writes come before setPlayer, which reads
                                    // the count to pick its singles branch; a missing tmatch_id
                                    // throws here and skips setPlayer entirely.
                                    prefs.edit().putString("tennis_book.match.type.tournament_game_id", array.getJSONObject(0).getString("tmatch_id")).apply();
                                    prefs.edit().putString("tennis_book.match.players.count", "2").apply();
                                    setPlayer("2", array.getJSONObject(0).getString("id"), array.getJSONObject(0).getString("name"), array.getJSONObject(0).getString("img"), array.getJSONObject(0).getString("nationality_id"));
                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "setTournamentPlayer: ", e);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "setTournamentPlayer: ", e);
                            }
                        }

                    }

                }
            };
            try {
                handlerMatch.postDelayed(runnableMatch, 100);
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setTournamentPlayer: ", e);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setTournamentPlayer: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Called after every player assignment. It reveals the score area, hides the court picture for
     * good (the field is cleared, so later calls skip it), builds a fresh two-page pager and
     * resets the tabs to Sum. It then shows the tutorial for the user's next step: add sets in
     * singles, pick opponents in doubles when only the partner is set, or add sets once both
     * opponents are set.
     */
    private void setScoreLayout() {
        try {
            scoreLayout.setVisibility(View.VISIBLE);
            if (imgCourt != null) {
                imgCourt.setVisibility(View.GONE);
                imgCourt = null;
            }
            // With getChildFragmentManager the pages stay nested inside this fragment. The adapter
            // constructor also appends another SumFragment and HistoryFragment to the shared list.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            selectionPager = view.findViewById(R.id.match_pager);
            selectionPager.setAdapter(mSectionsPagerAdapter);
            // A limit of 2 with only two pages keeps both pages alive, so the summary page that
            // holds the score list stays alive while the user looks at history.
            selectionPager.setOffscreenPageLimit(2);
            selectionPager.setCurrentItem(0);

            txt_sum.setBackgroundResource(R.drawable.tab_selected_bg);
            txt_sum.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_text));
            txt_sum.setShadowLayer(2, 0, -2, Color.BLACK);
            txt_his.setShadowLayer(0, 0, 0, 0);
            txt_his.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));
            txt_his.setBackgroundResource(0);

            imgTabSum.setVisibility(View.VISIBLE);
            imgTabHis.setVisibility(View.GONE);

            // Keeps the tab highlight in step with swipes as well as taps, since the tab click
            // handlers only move the pager.
            selectionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Returning to Sum checks the confirm button again and shows the help button
                    // again; in tourMode the table tab's highlight is also cleared.
                    if (position == 0) {
                        try {
                            txt_sum.setBackgroundResource(R.drawable.tab_selected_bg);
                            txt_sum.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_text));
                            txt_sum.setShadowLayer(2, 0, -2, Color.BLACK);
                            txt_his.setShadowLayer(0, 0, 0, 0);
                            txt_his.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));
                            txt_his.setBackgroundResource(0);
                            imgTabSum.setVisibility(View.VISIBLE);
                            imgTabHis.setVisibility(View.GONE);

                            setButtonVisibility();
                            imgTutorial.setVisibility(View.VISIBLE);

                            if (tourMode) {
                                txt_table.setShadowLayer(0, 0, 0, 0);
                                txt_table.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));
                                txt_table.setBackgroundResource(0);
                                imgTabTable.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onPageSelected: ", e);
                            }
                            Analytics.sendCrashReport(e);
                        }
                    } else if (position == 1) {
                        // On History the confirm and help buttons are hidden. The host is asked
                        // for history only once slot 2 holds an id, and it is passed
                        // changeHistory, which is then cleared.
                        try {
                            txt_his.setBackgroundResource(R.drawable.tab_selected_bg);
                            txt_his.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_text));
                            txt_his.setShadowLayer(2, 0, -2, Color.BLACK);
                            txt_sum.setShadowLayer(0, 0, 0, 0);
                            txt_sum.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));
                            txt_sum.setBackgroundResource(0);
                            imgTabSum.setVisibility(View.GONE);
                            imgTabHis.setVisibility(View.VISIBLE);
                            if (!player_2_id.equals("")) {
                                mListener.setMatchHistory(player_2_id, player_3_id, player_4_id, changeHistory);
                                changeHistory = false;
                            }
                            btn_confirm.setVisibility(View.GONE);
                            imgTutorial.setVisibility(View.GONE);

                            if (tourMode) {
                                txt_table.setShadowLayer(0, 0, 0, 0);
                                txt_table.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));
                                txt_table.setBackgroundResource(0);
                                imgTabTable.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onPageSelected: ", e);
                            }
                            Analytics.sendCrashReport(e);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // Singles: a spotlight on the add-set control when both tutorial flags are on, and the
            // help button is bound to that step either way.
            if (players.equals("2")) {
                try {
                    if (prefs.getString("tennis_book:settings_active_tutorial", "").equals("true")) {
                        if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {
                            if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {

                                MyShowCase.showNewCaseWithHeadAndSubSize(getActivity(), txtAddsets,
                                        getString(R.string.show_case_match_single_match_add_set_title),
                                        getString(R.string.show_case_match_single_match_add_set_descr),
                                        getString(R.string.show_case_match_single_match_add_set_id), tutHeadSize, tutSubSize);
                            }
                        }
                    }

                    setTutorialBtn(txtAddsets,
                            getString(R.string.show_case_match_single_match_add_set_title),
                            getString(R.string.show_case_match_single_match_add_set_descr),
                            getString(R.string.show_case_match_single_match_add_set_id), tutHeadSize, tutSubSize);


                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setScoreLayout: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }

            } else if (players.equals("4")) {
                if (!player_2_id.equals("")) { // check if you have chosen player_2

                    if (player_3_id.equals("")) { // check if you have chosen opponents
                        // Doubles with a partner but no first opponent: the opponents area is
                        // highlighted. This branch tests only tutorials_new_match, not the
                        // settings switch that the singles branch also checks.
                        try {
                            if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {
                                if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {

                                    MyShowCase.showNewCaseWithHeadAndSubSize(getActivity(), layout4playersOpponents,
                                            getString(R.string.show_case_match_double_match_opponents_title),
                                            getString(R.string.show_case_match_double_match_opponents_descr),
                                            getString(R.string.show_case_match_double_match_opponents_id), tutHeadSize, tutSubSize);
                                }
                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "setScoreLayout: ", e);
                            }
                        }
                        setTutorialBtn(layout4playersOpponents,
                                getString(R.string.show_case_match_double_match_opponents_title),
                                getString(R.string.show_case_match_double_match_opponents_descr),
                                getString(R.string.show_case_match_double_match_opponents_id), tutHeadSize, tutSubSize);

                    } else {
                        try {
                            // Both opponents must be set before the add-set step is highlighted
                            // and bound; with only slot 3 filled, the help button keeps its
                            // previous binding.
                            if (!player_4_id.equals("") && !player_3_id.equals("")) {
                                if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {
                                    if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {

                                        MyShowCase.showNewCaseWithHeadAndSubSize(getActivity(), txtAddsets,
                                                getString(R.string.show_case_match_double_match_add_set_title),
                                                getString(R.string.show_case_match_double_match_add_set_descr),
                                                getString(R.string.show_case_match_double_match_add_set_id), tutHeadSize, tutSubSize);
                                    }
                                }

                                setTutorialBtn(txtAddsets,
                                        getString(R.string.show_case_match_double_match_add_set_title),
                                        getString(R.string.show_case_match_double_match_add_set_descr),
                                        getString(R.string.show_case_match_double_match_add_set_id), tutHeadSize, tutSubSize);

                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "setScoreLayout: ", e);
                            }
                            Analytics.sendCrashReport(e);
                        }

                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setScoreLayout: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Looks up every view once and starts with the singles layout showing; setLayout switches it
     * later. A view id that is absent from the inflated layout gives null.
     */
    private void setViews() {
        try {
            //tutorial view
            imgTutorial = view.findViewById(R.id.match_score_tut_btn);


            layout_two_players = view.findViewById(R.id.layout_2_players_score);
            layout_four_players = view.findViewById(R.id.layout_4_players_score);
            scoreLayout = view.findViewById(R.id.score_layout);

            layout4playersOpponents = view.findViewById(R.id.layout_4_players_opponents);

            // === 2 Players ===
            img_one_player_1 = view.findViewById(R.id.img_one_player_1);
            img_one_player_2 = view.findViewById(R.id.img_one_player_2);

            // === 4 Players ===
            img_two_player_1 = view.findViewById(R.id.img_two_player_1);
            img_two_player_2 = view.findViewById(R.id.img_two_player_2);
            img_two_player_3 = view.findViewById(R.id.img_two_player_3);
            img_two_player_4 = view.findViewById(R.id.img_two_player_4);

            // === Nicknames ===
            txt_one_nickname_1 = view.findViewById(R.id.txt_one_nickname_1);
            txt_one_nickname_2 = view.findViewById(R.id.txt_one_nickname_2);

            txt_two_nickname_1 = view.findViewById(R.id.txt_two_nickname_1);
            txt_two_nickname_2 = view.findViewById(R.id.txt_two_nickname_2);

            txt_two_nickname_3 = view.findViewById(R.id.txt_two_nickname_3);
            txt_two_nickname_4 = view.findViewById(R.id.txt_two_nickname_4);

            // === Default Layout ===
            layout_two_players.setVisibility(View.VISIBLE);
            layout_four_players.setVisibility(View.GONE);

            txt_sum = view.findViewById(R.id.tab_sum);
            txt_his = view.findViewById(R.id.tab_history);
            txtAddsets = view.findViewById(R.id.add_set_layout);

            // === 2 Players - addset
            txt_one_sum1 = view.findViewById(R.id.txt_two_players_1_set);
            txt_one_sum2 = view.findViewById(R.id.txt_two_player_2_set);

            // === 4 Players - addset
            txt_two_sum1 = view.findViewById(R.id.txt_four_players_1_set);
            txt_two_sum2 = view.findViewById(R.id.txt_four_player_2_set);

            btn_confirm = view.findViewById(R.id.btn_confirm);
            imgTabSum = view.findViewById(R.id.img_sum_tab);
            imgTabHis = view.findViewById(R.id.img_his_tab);
            imgTabTable = view.findViewById(R.id.img_table_tab);

            // === Singles ===
            img_nat_s_1 = view.findViewById(R.id.img_pl1_nationality);
            img_nat_s_2 = view.findViewById(R.id.img_pl2_nationality);

            // === Doubles ===
            img_nat_d_1 = view.findViewById(R.id.img_pl1_double_nationality);
            img_nat_d_2 = view.findViewById(R.id.img_pl2_double_nationality);
            img_nat_d_3 = view.findViewById(R.id.img_pl3_double_nationality);
            img_nat_d_4 = view.findViewById(R.id.img_pl4_double_nationality);

            singleCirclePl2 = view.findViewById(R.id.single_pl2_circle);
            doubleCirclePl2 = view.findViewById(R.id.double_pl2_circle);
            doubleCirclePl3 = view.findViewById(R.id.double_pl3_circle);
            doubleCirclePl4 = view.findViewById(R.id.double_pl4_circle);
            imgCourt = view.findViewById(R.id.court_img);

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Confirm is shown in two cases: a scores preference exists and sets were added on this
     * screen, or no scores are stored but the last AddSetsActivity result was a walkover. With
     * scores stored but setsAdded still false, the button's visibility is left as it is.
     */
    public void setButtonVisibility() {
        try {
            if (!prefs.getString("tennis_book.match.scores", "").equals("")) {
                // setsAdded ties the button to a result received on this screen, not just to a
                // scores preference that may already be stored.
                if (setsAdded) {
                    btn_confirm.setVisibility(View.VISIBLE);

                    if (prefs.getString("tennis_book:settings_active_tutorial", "").equals("true")) {
                        if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {
                            if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {

                                // The confirm-step spotlight uses a title size of 17 instead of
                                // tutHeadSize.
                                MyShowCase.showNewCaseWithHeadAndSubSize(getActivity(), btn_confirm,
                                        getString(R.string.show_case_match_match_btn_confirm_title),
                                        getString(R.string.show_case_match_match_btn_confirm_descr),
                                        getString(R.string.show_case_match_match_btn_confirm_id), 17, tutSubSize);
                            }
                        }
                    }

                    setTutorialBtn(btn_confirm,
                            getString(R.string.show_case_match_match_btn_confirm_title),
                            getString(R.string.show_case_match_match_btn_confirm_descr),
                            getString(R.string.show_case_match_match_btn_confirm_id), 17, tutSubSize);


                }
            } else {
                // With no stored scores, only a walkover result makes the match submittable.
                if (walkOverStatus.equals("true")) {
                    btn_confirm.setVisibility(View.VISIBLE);
                } else {
                    btn_confirm.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setButtonVisibility: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Fills slot 1 with the signed-in user: picture, abbreviated name and id, then the nationality
     * flag. The picture and name are set only when tennis_book.logged_in is "true"; the flag
     * lookup runs in any case.
     */
    private void setPlayer1() {
        if (prefs.getString("tennis_book.logged_in", "").equals("true")) {
            try {
                if (!prefs.getString("tennis_book.user_images", "").equals("")) {
                    String userImages = prefs.getString("tennis_book.user_images", "");
                    // user_images is a JSON array of image objects. The loop does not stop at the
                    // first match, so when several entries have ismain "1", the last one's
                    // url_thumb wins. An entry without ismain throws and abandons the whole
                    // picture step. An empty preference skips the step entirely, and no picture is
                    // loaded.
                    JSONArray array = new JSONArray(userImages);
                    try {
                        if (array.length() > 0) {
                            Log.e("Images", String.valueOf(array));
                            String imgThumb = "";
                            for (int m = 0; m < array.length(); m++) {
                                JSONObject object = array.getJSONObject(m);
                                if (object.getString("ismain").equals("1")) {
                                    object.getString("url");
                                    imgThumb = object.getString("url_thumb");
                                }
                            }

                            ImageView imgPlHolder;
                            // Which slot-1 image view is used depends on the count: the singles
                            // view for "2", the doubles view otherwise.
                            imgPlHolder = players.equals("2") ? img_one_player_1 : img_two_player_1;

                            if (!imgThumb.equals("")) {
                                Picasso.with(getContext())
                                        .load(imgThumb)
                                        .transform(new CircleTransform())
                                        .error(R.drawable.logo)
                                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                        .into(imgPlHolder);

                                // imgpl1 holds either the URL or a gender marker, and the value is
                                // passed unchanged to MatchResultFragment.
                                imgpl1 = imgThumb;
                            } else {
                                // Gender id "1" picks the man icon; any other value, including
                                // empty, picks the woman icon.
                                if (prefs.getString("tennis_book.user_gender_id", "").equals("1")) {
                                    Picasso.with(getContext())
                                            .load(R.drawable.icon_man)
                                            .transform(new CircleTransform())
                                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                            .into(imgPlHolder);

                                    imgpl1 = "defaultMan";
                                } else {
                                    Picasso.with(getContext())
                                            .load(R.drawable.icon_woman)
                                            .transform(new CircleTransform())
                                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                            .into(imgPlHolder);

                                    imgpl1 = "defaultWoman";
                                }
                            }
                        } else {
                            ImageView imgPlHolder;
                            imgPlHolder = players.equals("2") ? img_one_player_1 : img_two_player_1;
                            if (prefs.getString("tennis_book.user_gender_id", "").equals("1")) {
                                Picasso.with(getContext())
                                        .load(R.drawable.icon_man)
                                        .transform(new CircleTransform())
                                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                        .into(imgPlHolder);
                                imgpl1 = "defaultMan";
                            } else {
                                Picasso.with(getContext())
                                        .load(R.drawable.icon_woman)
                                        .transform(new CircleTransform())
                                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                        .into(imgPlHolder);
                                imgpl1 = "defaultWoman";
                            }
                        }
                    } catch (JSONException e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "setPlayer1: ", e);
                        }
                    }
                }

                // The name and id are stored only when both first and last name are non-empty. The
                // display form is the last name, a space, the first initial and a dot: first name
                // "Xa" and last name "Yb" give "Yb X.".
                if (!prefs.getString("tennis_book.user_first_name", "").equals("") &&
                        !prefs.getString("tennis_book.user_last_name", "").equals("")) {

                    try {
                        String initial = prefs.getString("tennis_book.user_first_name", "").substring(0, 1);
                        String fullNickname = prefs.getString("tennis_book.user_last_name", "") + " " + initial + ".";

                        if (txt_one_nickname_1 != null) {
                            txt_one_nickname_1.setText(fullNickname);
                        }
                        if (txt_two_nickname_1 != null) {
                            txt_two_nickname_1.setText(fullNickname);
                        }

                        // player_1_id is set only here. Without a logged-in user who has both
                        // names, the add-set and submit checks see slot 1 as empty.
                        player_1_id = prefs.getString("tennis_book.user_id", "");
                        player_1_nickname = fullNickname;
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "setPlayer1: ", e);
                        }
                    }
                }

            } catch (JSONException e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setPlayer1: ", e);
                }
            }
        }
        try {
            // countries_response is a JSON array of objects with id and icon. The first object
            // whose id equals user_nation_id sets natpl1 and loads its icon into both the singles
            // and doubles flag views, and then the loop stops. A missing or empty preference
            // throws and is reported.
            JSONArray array = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (prefs.getString("tennis_book.user_nation_id", "").equals(object.getString("id"))) {
                    natpl1 = object.getString("id");
                    try {
                        if (img_nat_s_1 != null) {
                            img_nat_s_1.setVisibility(View.VISIBLE);
                            Picasso.with(getContext())
                                    .load(object.getString("icon"))
                                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                    .into(img_nat_s_1);
                        }
                        if (img_nat_d_1 != null) {
                            img_nat_d_1.setVisibility(View.VISIBLE);
                            Picasso.with(getContext())
                                    .load(object.getString("icon"))
                                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                    .into(img_nat_d_1);
                        }
                        break;
                    } catch (JSONException e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "setPlayer1: ", e);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setPlayer1: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Connects the tab labels to the pager, the slot images to the player picker, the add-set
     * control to AddSetsActivity and the confirm button to submission. The slot-1 images get no
     * listener; slot 1 is filled only by setPlayer1.
     */
    private void setListeners() {
        try {
            txt_sum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectionPager.setCurrentItem(0);

                }
            });

            txt_his.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectionPager.setCurrentItem(1);

                }
            });
            // The singles opponent view and the doubles partner view both target slot "2".
            img_one_player_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkToSelectPlayers("2");
                }
            });

            img_two_player_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkToSelectPlayers("2");
                }
            });

            img_two_player_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkToSelectPlayers("3");
                }
            });

            img_two_player_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkToSelectPlayers("4");
                }
            });

            txtAddsets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (gametype.equals("2")) { // singles
                            // The branch is picked by gametype, not by players. The singles launch
                            // passes the match type, both ids and both image sources, plus the
                            // current score list from the summary page.
                            if (!player_1_id.equals("") && !player_2_id.equals("")) {
                                try {
                                    SumFragment sumFragment = (SumFragment) getSummaryFragment();
                                    Intent intent = new Intent(getActivity(), AddSetsActivity.class);
                                    intent.putExtra("from", "add");
                                    intent.putExtra("matchType", prefs.getString("tennis_book.match.type", ""));
                                    intent.putExtra("player1Id", player_1_id);
                                    intent.putExtra("player2Id", player_2_id);
                                    intent.putExtra("player1Img", imgpl1);
                                    intent.putExtra("player2Img", imgpl2);
                                    intent.putParcelableArrayListExtra("ScoreList", (ArrayList<? extends Parcelable>) sumFragment.getScoreList());
                                    startActivityForResult(intent, ADD_SETS_RESULT);

                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onClick: ", e);
                                    }
                                }
                            } else {
                                if (getActivity() != null) {
                                    MyMessage.showStatusMessages("Please select your opponent first.", MyMessage.MSG_LENGTH, 0);

                                }
                            }
                        } else
                        if (gametype.equals("4")) { // doubles
                            // Doubles needs all four ids before sets can be added. Only the origin
                            // flag and the score list are passed, with no ids or images.
                            if (!player_1_id.equals("") && !player_2_id.equals("") && !player_3_id.equals("") && !player_4_id.equals("")) {
                                try {
                                    SumFragment sumFragment = (SumFragment) getSummaryFragment();
                                    Intent intent = new Intent(getActivity(), AddSetsActivity.class);
                                    intent.putExtra("from", "add");
                                    intent.putParcelableArrayListExtra("ScoreList", (ArrayList<? extends Parcelable>) sumFragment.getScoreList());
                                    startActivityForResult(intent, ADD_SETS_RESULT);

                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onClick: ", e);
                                    }
                                }
                            } else {
                                if (getActivity() != null) {
                                    MyMessage.showStatusMessages("Please select your teammate and your opponents first.", MyMessage.MSG_LENGTH, 0);

                                }
                            }
                        }

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The flag is set before any network work, so a second tap while a request
                        // is running does nothing.
                        if (!confirmedClicked){
                            confirmedClicked = true;
                            // A walkover skips the score checks; only the league ("4") and
                            // tournament ("3") types are submitted as walkovers.
                            if (walkOverStatus.equals("true")) {
                                if (prefs.getString("tennis_book.match.type", "").equals("4")) {
                                    sendLeague();
                                } else if (prefs.getString("tennis_book.match.type", "").equals("3")) {
                                    sendTournament();
                                }
                            } else {
                                if (!prefs.getString("tennis_book.match.scores", "").equals("")) {
                                    // Totals are compared as strings: "2" and "2" are refused with
                                    // the equal-result message, while "2" and "1" go through.
                                    if (!sum1.equals(sum2)) {
                                        try {
                                            // match.type chooses the payload and endpoint: "1"
                                            // plain match, "4" league, "3" tournament, "2" ladder.
                                            if (prefs.getString("tennis_book.match.type", "").equals("1")) {
                                                sendMatch();
                                            } else if (prefs.getString("tennis_book.match.type", "").equals("4")) {
                                                sendLeague();
                                            } else if (prefs.getString("tennis_book.match.type", "").equals("3")) {
                                                sendTournament();
                                            } else if (prefs.getString("tennis_book.match.type", "").equals("2")) {
                                                sendLadder();
                                            }
                                        } catch (Exception e) {
                                            if (Constants.DEBUG_MODE) {
                                                Log.e(TAG, "onClick: ", e);
                                            }
                                            confirmedClicked = false;
                                        }
                                    } else {
                                        if (getActivity() != null) {
                                            MyMessage.showStatusMessages("A match result cannot be equal", MyMessage.MSG_LENGTH, 0);
                                        }
                                        confirmedClicked = false;
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        MyMessage.showStatusMessages("Please add match sets first.", MyMessage.MSG_LENGTH, 0);
                                        confirmedClicked = false;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setListeners: ", e);
            }
            confirmedClicked = false;
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Opens a player picker for the given slot through the host, passing the ids already in the
     * slots. Nothing opens when match.from.id is "toplay", nor for match type "3" or any other
     * type not listed. Type "1" uses AddPlayerFragment, and types "4" and "2" use
     * SelectPlayersFragment.
     */
    private void checkToSelectPlayers(String player) {
        try {
            if (!prefs.getString("tennis_book.match.from.id", "").equals("toplay")) {
                if (prefs.getString("tennis_book.match.type", "").equals("1")) {
                    AddPlayerFragment fragment = AddPlayerFragment.newInstance("", player, player_2_id, player_3_id, player_4_id);
                    if (mListener != null) {
                        mListener.addFragment(fragment, "AddPlayerFragment");
                    }
                } else if (prefs.getString("tennis_book.match.type", "").equals("4")) {
                    SelectPlayersFragment fragment = SelectPlayersFragment.newInstance(player, player_1_id, player_2_id, player_3_id, player_4_id);
                    if (mListener != null) {
                        mListener.addFragment(fragment, "SelectPlayersFragment");
                    }
                } else if (prefs.getString("tennis_book.match.type", "").equals("2")) {
                    SelectPlayersFragment fragment = SelectPlayersFragment.newInstance(player, player_1_id, player_2_id, player_3_id, player_4_id);
                    if (mListener != null) {
                        mListener.addFragment(fragment, "SelectPlayersFragment");
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onClick: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Switches between the singles and doubles rows; any other count leaves both visibilities as
     * they are.
     */
    public void setLayout(String players) {

        try {
            if (players.equals("2")) {
                layout_two_players.setVisibility(View.VISIBLE);
                layout_four_players.setVisibility(View.GONE);

            } else if (players.equals("4")) {
                layout_four_players.setVisibility(View.VISIBLE);
                layout_two_players.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setLayout: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Puts a chosen player into a slot and refreshes the screen. The parameter names are those of
     * slot 2, but doubles slots "3" and "4" reuse them, and they shadow the fields, hence the
     * this. prefixes. Steps: resolve the flag URL, read the count into gametype, update the slot's
     * label, picture, flag and id, rebuild the score layout and report the slot to the host
     * through sendPlayer. An empty nickname shows "NICKNAME", an empty image shows the logo, and
     * an empty id keeps the previous id.
     */
    public void setPlayer(String players_slot, final String player_2_id, final String player_2_nickname, String imgPlayer2, String natpl2) {

        try {
            // Confirm is hidden on every lineup change. It reappears only through
            // setButtonVisibility, which runs when the Sum page is selected or an AddSetsActivity
            // result arrives.
            btn_confirm.setVisibility(View.GONE);

            String url = "";

            // The loop keeps scanning after a hit, so with duplicate ids the last icon wins. No
            // hit leaves url empty, and the flag view and the nationality field are left
            // unchanged.
            if (!natpl2.equals("")) {
                try {
                    JSONArray array = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        if (natpl2.equals(object.getString("id"))) {
                            url = object.getString("icon");
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setPlayer: ", e);
                    }
                }
            }
            // Read on every call rather than cached, so the preset-player tasks that store the
            // count before calling here decide which branch runs.
            gametype = prefs.getString("tennis_book.match.players.count", "");
            if (gametype.equals("2")) {
                try {
                    // In singles, only slot "2" changes a view or a field, but the score layout
                    // rebuild and the host notification run for any slot value.
                    if (players_slot.equals("2")) {
                        if (!player_2_nickname.equals("")) {
                            txt_one_nickname_2.setText(player_2_nickname);
                            this.player_2_nickname = player_2_nickname;
                        } else {
                            txt_one_nickname_2.setText("NICKNAME");
                        }
                        if (!imgPlayer2.equals("")) {
                            // The gender markers map to bundled icons; any other non-empty value
                            // is loaded as a URL.
                            switch (imgPlayer2) {
                                case "defaultMan":
                                    imgpl2 = imgPlayer2;
                                    singleCirclePl2.setVisibility(View.VISIBLE);
                                    Picasso.with(getContext())
                                            .load(R.drawable.icon_man)
                                            .transform(new CircleTransform())
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .into(img_one_player_2);
                                    break;
                                case "defaultWoman":
                                    imgpl2 = imgPlayer2;
                                    singleCirclePl2.setVisibility(View.VISIBLE);
                                    Picasso.with(getContext())
                                            .load(R.drawable.icon_woman)
                                            .transform(new CircleTransform())
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .into(img_one_player_2);
                                    break;
                                default:
                                    singleCirclePl2.setVisibility(View.VISIBLE);
                                    imgpl2 = imgPlayer2;
                                    Picasso.with(getContext())
                                            .load(imgPlayer2)
                                            .transform(new CircleTransform())
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .into(img_one_player_2);
                                    break;
                            }
                        } else {
                            singleCirclePl2.setVisibility(View.VISIBLE);
                            Picasso.with(getContext())
                                    .load(R.drawable.logo)
                                    .transform(new CircleTransform())
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .into(img_one_player_2);
                        }
                        if (!url.equals("")) {
                            this.natpl2 = natpl2;
                            img_nat_s_2.setVisibility(View.VISIBLE);
                            Picasso.with(getContext())
                                    .load(url)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .into(img_nat_s_2);
                        }
                        // An empty id keeps whatever id the slot already had.
                        if (!player_2_id.equals("")) {
                            this.player_2_id = player_2_id;
                        }
                    }
                    setScoreLayout();
                    if (mListener != null) {
                        // The stored fields are sent rather than the arguments, so an empty
                        // argument reports the slot's earlier value.
                        mListener.sendPlayer(3, gametype, "2", this.player_2_id, this.player_2_nickname, "", "");
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setPlayer: ", e);
                    }
                }
            } else if (gametype.equals("4")) {
                try {
                    // In the doubles cases the image argument is loaded as a URL; the gender
                    // markers are recognised only in singles.
                    switch (players_slot) {
                        case "2":
                            if (!player_2_nickname.equals("")) {
                                txt_two_nickname_2.setText(player_2_nickname);
                                this.player_2_nickname = player_2_nickname;
                            } else {
                                txt_two_nickname_2.setText("NICKNAME");
                            }
                            if (!imgPlayer2.equals("")) {
                                imgpl2 = imgPlayer2;
                                Picasso.with(getContext())
                                        .load(imgPlayer2)
                                        .transform(new CircleTransform())
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .into(img_two_player_2);
                                doubleCirclePl2.setVisibility(View.VISIBLE);
                            } else {
                                Picasso.with(getContext())
                                        .load(R.drawable.logo)
                                        .transform(new CircleTransform())
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .into(img_two_player_2);
                                doubleCirclePl2.setVisibility(View.VISIBLE);
                            }
                            if (!url.equals("")) {
                                this.natpl2 = natpl2;
                                img_nat_d_2.setVisibility(View.VISIBLE);
                                Picasso.with(getContext())
                                        .load(url)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .into(img_nat_d_2);
                            }
                            if (!player_2_id.equals("")) {
                                this.player_2_id = player_2_id;
                            }
                            setScoreLayout();
                            if (mListener != null) {
                                mListener.sendPlayer(3, gametype, "2", this.player_2_id, this.player_2_nickname, "", "");
                            }
                            break;
                        // Same steps as slot 2, writing the slot-3 fields and views and reporting
                        // slot "3"; the slot "4" case below does the same for slot 4.
                        case "3":
                            if (!player_2_nickname.equals("")) {
                                txt_two_nickname_3.setText(player_2_nickname);
                                this.player_3_nickname = player_2_nickname;
                            } else {
                                txt_two_nickname_3.setText("NICKNAME");
                            }
                            if (!imgPlayer2.equals("")) {
                                imgpl3 = imgPlayer2;
                                Picasso.with(getContext())
                                        .load(imgPlayer2)
                                        .transform(new CircleTransform())
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .into(img_two_player_3);
                                doubleCirclePl3.setVisibility(View.VISIBLE);
                            } else {
                                Picasso.with(getContext())
                                        .load(R.drawable.logo)
                                        .transform(new CircleTransform())
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .into(img_two_player_3);
                                doubleCirclePl3.setVisibility(View.VISIBLE);
                            }
                            if (!url.equals("")) {
                                natpl3 = natpl2;
                                img_nat_d_3.setVisibility(View.VISIBLE);
                                Picasso.with(getContext())
                                        .load(url)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .into(img_nat_d_3);
                            }
                            if (!player_2_id.equals("")) {
                                this.player_3_id = player_2_id;
                            }
                            setScoreLayout();
                            if (mListener != null) {
                                mListener.sendPlayer(3, gametype, "3", this.player_3_id, this.player_3_nickname, "", "");
                            }
                            break;
                        case "4":
                            if (!player_2_nickname.equals("")) {
                                txt_two_nickname_4.setText(player_2_nickname);
                                this.player_4_nickname = player_2_nickname;
                            } else {
                                txt_two_nickname_4.setText("NICKNAME");
                            }
                            if (!imgPlayer2.equals("")) {
                                imgpl4 = imgPlayer2;
                                Picasso.with(getContext())
                                        .load(imgPlayer2)
                                        .transform(new CircleTransform())
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .into(img_two_player_4);
                                doubleCirclePl4.setVisibility(View.VISIBLE);
                            } else {
                                Picasso.with(getContext())
                                        .load(R.drawable.logo)
                                        .transform(new CircleTransform())
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .into(img_two_player_4);
                                doubleCirclePl4.setVisibility(View.VISIBLE);
                            }
                            if (!url.equals("")) {
                                natpl4 = natpl2;
                                img_nat_d_4.setVisibility(View.VISIBLE);
                                Picasso.with(getContext())
                                        .load(url)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .into(img_nat_d_4);
                            }
                            if (!player_2_id.equals("")) {
                                this.player_4_id = player_2_id;
                            }
                            setScoreLayout();
                            if (mListener != null) {
                                mListener.sendPlayer(3, gametype, "4", this.player_4_id, this.player_4_nickname, "", "");
                            }
                            break;

                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setPlayer: ", e);
                    }
                }
            }
            // Marks the lineup as changed so that the next History visit asks the host to reload.
            // It runs for every count, even when no branch matched.
            changeHistory = true;
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setPlayer: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Precondition: setScoreLayout must have run at least once. Before that the list is empty, and
     * get(0) throws IndexOutOfBoundsException.
     */
    public Fragment getSummaryFragment() {
        return fragment.get(0);
    }

    /**
     * Same precondition as getSummaryFragment; it returns the first HistoryFragment added.
     */
    public Fragment getHistoryFragment() {
        return fragment.get(1);
    }

    /**
     * Shows the two set totals in the row that matches gametype, and stores them for the
     * equal-totals check and for MatchResultFragment. While gametype is still empty no label
     * changes, but the values are still stored.
     */
    public void setScore(String sum_1, String sum_2) {
        try {
            // Cleared first, so a failure while updating the labels leaves both sums empty, and
            // confirm then sees them as equal.
            sum1 = "";
            sum2 = "";

            if (gametype.equals("2")) {
                txt_one_sum1.setText(sum_1);
                txt_one_sum2.setText(sum_2);
            } else if (gametype.equals("4")) {
                txt_two_sum1.setText(sum_1);
                txt_two_sum2.setText(sum_2);
            }

            sum1 = sum_1;
            sum2 = sum_2;

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setScore: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Builds the plain-match payload from preferences and slot ids, then posts it. time_of_day is
     * "Day" only for an exact "Day" preference and "Night" otherwise. The score array is the
     * "score" field of the stored scores JSON; a parse error stops before posting and is reported.
     */
    public void sendMatch() {
        try {
            String currentDate = prefs.getString("tennis_book.match.date", "");
            // Every space in the stored date becomes a hyphen, so "a b c" becomes "a-b-c".
            String date = currentDate.replaceAll(" ", "-");
            jsonMatch.put("date", date);
            if (gametype.equals("2")) {
                jsonMatch.put("players", "2");
            } else {
                jsonMatch.put("players", "4");
            }
            jsonMatch.put("creator", prefs.getString("tennis_book.user_id", ""));
            jsonMatch.put("match_type_id", "1");
            jsonMatch.put("gameset", prefs.getString("tennis_book.match.gameset", ""));
            if (gametype.equals("2")) {
                // users joins the ids with hyphens, for example "7-12" in singles and "7-12-15-20"
                // in doubles; an empty slot leaves an empty part, such as "7-".
                jsonMatch.put("users", player_1_id + "-" + player_2_id);
            } else {
                jsonMatch.put("users", player_1_id + "-" + player_2_id + "-" + player_3_id + "-" + player_4_id);
            }
            jsonMatch.put("court_id", prefs.getString("tennis_book.match.court", ""));
            if (prefs.getString("tennis_book.match.time", "").equals("Day")) {
                jsonMatch.put("time_of_day", "Day");
            } else {
                jsonMatch.put("time_of_day", "Night");
            }

            String matchScores = prefs.getString("tennis_book.match.scores", "");
            JSONObject matchObject = new JSONObject(matchScores); // match score get
            JSONArray array = matchObject.getJSONArray("score"); // { score : [ ... ] }
            jsonMatch.put("score", array);

            jsonMatch.put("user_id", prefs.getString("tennis_book.user_id", ""));
            // The stored token is decrypted with General.decryptToken and sent along with the user
            // id.
            jsonMatch.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
            sendMatchPost();
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendMatch: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Sends the same fields as sendMatch, without match_type_id, plus league and league_game_id
     * from preferences such as those setLeaguePlayer writes. A walkover sends is_walk_over 1, the
     * walkover id and an empty score array; otherwise it sends is_walk_over 0, an empty walkover
     * field and the stored scores. On a JSON error the confirm guard is reset.
     */
    private void sendLeague() {
        try {
            String currentDate = prefs.getString("tennis_book.match.date", "");
            String date = currentDate.replaceAll(" ", "-");
            jsonLeague.put("date", date);
            if (gametype.equals("2")) {
                jsonLeague.put("players", "2");
            } else {
                jsonLeague.put("players", "4");
            }
            jsonLeague.put("creator", prefs.getString("tennis_book.user_id", ""));
            jsonLeague.put("league", prefs.getString("tennis_book.match.type.league_id", ""));
            jsonLeague.put("league_game_id", prefs.getString("tennis_book.match.type.league_game_id", ""));
            jsonLeague.put("court_id", prefs.getString("tennis_book.match.court", ""));
            if (prefs.getString("tennis_book.match.time", "").equals("Day")) {
                jsonLeague.put("time_of_day", "Day");
            } else {
                jsonLeague.put("time_of_day", "Night");
            }
            jsonLeague.put("gameset", prefs.getString("tennis_book.match.gameset", ""));
            if (gametype.equals("2")) {
                jsonLeague.put("users", player_1_id + "-" + player_2_id);
            } else {
                jsonLeague.put("users", player_1_id + "-" + player_2_id + "-" + player_3_id + "-" + player_4_id);
            }
            // walkOverStatus is set only in onActivityResult, so a league walkover comes from an
            // AddSetsActivity result.
            if (walkOverStatus.equals("true")) {
                jsonLeague.put("is_walk_over", 1);
                jsonLeague.put("walkover", walkOverId);
                JSONArray array = new JSONArray();
                jsonLeague.put("score", array);
            } else {
                jsonLeague.put("is_walk_over", 0);
                jsonLeague.put("walkover", "");
                String leagueScores = prefs.getString("tennis_book.match.scores", "");
                JSONObject leagueObject = new JSONObject(leagueScores); // league score get
                JSONArray array = leagueObject.getJSONArray("score"); // { score : [ ... ] }
                jsonLeague.put("score", array);
            }
            jsonLeague.put("user_id", prefs.getString("tennis_book.user_id", ""));
            jsonLeague.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
            sendLeaguePost();
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendLeague: ", e);
            }
            confirmedClicked = false;
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The tournament counterpart of sendLeague: tournament comes from match.type.tournament_id,
     * and tournament_game_id is the value setTournamentPlayer stores.
     */
    private void sendTournament() {
        try {
            String currentDate = prefs.getString("tennis_book.match.date", "");
            String date = currentDate.replaceAll(" ", "-");
            jsonTournament.put("date", date);
            if (gametype.equals("2")) {
                jsonTournament.put("players", "2");
            } else {
                jsonTournament.put("players", "4");
            }
            jsonTournament.put("creator", prefs.getString("tennis_book.user_id", ""));
            jsonTournament.put("tournament", prefs.getString("tennis_book.match.type.tournament_id", ""));
            jsonTournament.put("tournament_game_id", prefs.getString("tennis_book.match.type.tournament_game_id", ""));
            jsonTournament.put("gameset", prefs.getString("tennis_book.match.gameset", ""));
            if (gametype.equals("2")) {
                jsonTournament.put("users", player_1_id + "-" + player_2_id);
            } else {
                jsonTournament.put("users", player_1_id + "-" + player_2_id + "-" + player_3_id + "-" + player_4_id);
            }
            jsonTournament.put("court_id", prefs.getString("tennis_book.match.court", ""));
            if (prefs.getString("tennis_book.match.time", "").equals("Day")) {
                jsonTournament.put("time_of_day", "Day");
            } else {
                jsonTournament.put("time_of_day", "Night");
            }
            if (walkOverStatus.equals("true")){
                jsonTournament.put("is_walk_over", 1);
                jsonTournament.put("walkover", walkOverId);
                JSONArray array = new JSONArray();
                jsonTournament.put("score", array);
            } else {
                jsonTournament.put("is_walk_over", 0);
                jsonTournament.put("walkover", "");
                String tournamentScores = prefs.getString("tennis_book.match.scores", "");
                JSONObject tournamentObject = new JSONObject(tournamentScores); // tournament score get
                JSONArray array = tournamentObject.getJSONArray("score"); // { score : [ ... ] }
                jsonTournament.put("score", array);
            }
            jsonTournament.put("user_id", prefs.getString("tennis_book.user_id", ""));
            jsonTournament.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
            sendTournamentPost();
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendTournament: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Ladder payload: ladder_id takes the place of a competition id, there is no players or
     * match_type_id field, and users is added only in singles, so a doubles ladder submission has
     * no users key.
     */
    private void sendLadder() {
        try {
            String currentDate = prefs.getString("tennis_book.match.date", "");
            String date = currentDate.replaceAll(" ", "-");
            jsonLadder.put("date", date);
            jsonLadder.put("ladder_id", prefs.getString("tennis_book.match.type.ladder_id", ""));
            jsonLadder.put("gameset", prefs.getString("tennis_book.match.gameset", ""));
            jsonLadder.put("creator", prefs.getString("tennis_book.user_id", ""));
            // gametype "2" is singles; any other value adds no users field.
            if (gametype.equals("2")) {
                jsonLadder.put("users", player_1_id + "-" + player_2_id);
            }
            jsonLadder.put("court_id", prefs.getString("tennis_book.match.court", ""));
            if (prefs.getString("tennis_book.match.time", "").equals("Day")) {
                jsonLadder.put("time_of_day", "Day");
            } else {
                jsonLadder.put("time_of_day", "Night");
            }
            String ladderScores = prefs.getString("tennis_book.match.scores", "");
            JSONObject ladderObject = new JSONObject(ladderScores); // ladder score get
            JSONArray array = ladderObject.getJSONArray("score"); // { score : [ ... ] }
            jsonLadder.put("score", array);
            jsonLadder.put("user_id", prefs.getString("tennis_book.user_id", ""));
            jsonLadder.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
            sendLadderPost();
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendLadder: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Posts jsonLadder as a UTF-8 JSON body through Volley when the network is available. To move
     * on, the response must be a JSON object whose status is "success"; its message or a default
     * text is shown, and goToMatchResult receives the posted payload text. Any other status shows
     * the reason or a generic error and resets the confirm guard, and network errors do the same.
     * With no network, the guard is reset and General.openNetworkError is called.
     */
    private void sendLadderPost() {
        try {
            if (General.isNetworkAvailable()) {
                String url = getResources().getString(R.string.ladder_post);
                // Serialised once here. The final string is what getBody returns on every attempt,
                // so later changes to jsonLadder do not affect this request.
                final String requestBody = jsonLadder.toString();

                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "sendLadderPost() returned: " + requestBody);
                }
                StringRequest sendLadderRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (Constants.DEBUG_MODE) {
                                        Log.d(TAG, "sendLadder onResponse() returned: " + response);
                                    }
                                    // An empty body, an empty object or an object without status
                                    // shows no message and leaves the confirm guard set.
                                    if (response.length() > 0) {
                                        JSONObject object = new JSONObject(response);
                                        if (object.length() > 0) {
                                            if (object.has("status")) {
                                                if (object.getString("status").equals("success")) {

                                                    if (object.has("message")) {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages(object.getString("message"), MyMessage.MSG_LENGTH, 1);

                                                        }
                                                    } else {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages("Ladder game added", MyMessage.MSG_LENGTH, 1);

                                                        }
                                                    }
                                                    // The request body text, not the server response, is
                                                    // passed on as the result data.
                                                    goToMatchResult(String.valueOf(jsonLadder));

                                                } else {
                                                    // Reset before the message, so the user can confirm
                                                    // again after a refusal from the server.
                                                    confirmedClicked = false;
                                                    if (object.has("reason")) {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages(object.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                                        }
                                                    } else {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", e);
                                    }
                                    if (getActivity() != null) {
                                        MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);

                                    }
                                    confirmedClicked = false;
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onErrorResponse: ", error);
                            }
                            if (getActivity() != null) {
                                MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);

                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onErrorResponse: ", e);
                            }
                        }
                        confirmedClicked = false;
                    }
                }) {
                    @Override
                    public String getBodyContentType() {
                        // Declares the body as JSON in UTF-8, matching the bytes that getBody
                        // produces.
                        return String.format("application/json; charset=utf-8");
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            // requestBody comes from toString, so it is not null here, and its
                            // UTF-8 bytes are returned; the encoding branch logs the failure and
                            // sends no body.
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }
                };
                // Queued through MyRequests, tagged with this class's name.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(sendLadderRequest, getClass().getName());
            } else {
                // Without a network the request is never built, so the guard is cleared at once
                // and the network error screen is opened.
                confirmedClicked = false;
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendLadderPost: ", e);
            }
            confirmedClicked = false;
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Same flow as sendLadderPost, using the tournament endpoint and jsonTournament; it logs the
     * parsed response object rather than the raw text.
     */
    private void sendTournamentPost() {
        try {
            if (General.isNetworkAvailable()) {
                String url = getResources().getString(R.string.tournament_post);
                final String requestBody = jsonTournament.toString();

                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "sendTournamentPost() returned: " + requestBody);
                }
                StringRequest sendTournamentRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (response.length() > 0) {
                                        JSONObject object = new JSONObject(response);
                                        if (Constants.DEBUG_MODE) {
                                            Log.d(TAG, "sendTournament onResponse() returned: " + object);
                                        }
                                        if (object.length() > 0) {
                                            if (object.has("status")) {
                                                if (object.getString("status").equals("success")) {

                                                    if (object.has("message")) {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages(object.getString("message"), MyMessage.MSG_LENGTH, 1);

                                                        }
                                                    } else {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages("Tournament game added", MyMessage.MSG_LENGTH, 1);

                                                        }
                                                    }

                                                    goToMatchResult(String.valueOf(jsonTournament));

                                                } else {
                                                    confirmedClicked = false;
                                                    if (object.has("reason")) {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages(object.getString("reason"), MyMessage.MSG_LENGTH, 0);

                                                        }
                                                    } else {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", e);
                                    }
                                    if (getActivity() != null) {
                                        MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);
                                    }
                                    confirmedClicked = false;
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onErrorResponse: ", error);
                            }
                            if (getActivity() != null) {
                                MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);

                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onErrorResponse: ", e);
                            }
                        }
                        confirmedClicked = false;
                    }
                }) {
                    @Override
                    public String getBodyContentType() {
                        return String.format("application/json; charset=utf-8");
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(sendTournamentRequest, getClass().getName());
            } else {
                confirmedClicked = false;
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendTournamentPost: ", e);
            }
            confirmedClicked = false;
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Same flow as sendLadderPost, posting jsonLeague to the league endpoint; when the server
     * sends no message, success shows "League game added".
     */
    private void sendLeaguePost() {
        try {
            if (General.isNetworkAvailable()) {
                String url = getResources().getString(R.string.league_post);
                final String requestBody = jsonLeague.toString();

                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "sendLeaguePost() returned: " + requestBody);
                }
                StringRequest sendLeagueRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                try {
                                    if (Constants.DEBUG_MODE) {
                                        Log.d(TAG, "sendLeague onResponse() returned: " + response);
                                    }
                                    if (response.length() > 0) {
                                        JSONObject object = new JSONObject(response);
                                        if (object.length() > 0) {
                                            if (object.has("status")) {
                                                if (object.getString("status").equals("success")) {

                                                    if (object.has("message")) {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages(object.getString("message"), MyMessage.MSG_LENGTH, 1);
                                                        }
                                                    } else {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages("League game added", MyMessage.MSG_LENGTH, 1);
                                                        }
                                                    }
                                                    goToMatchResult(String.valueOf(jsonLeague));

                                                } else {
                                                    confirmedClicked = false;
                                                    if (object.has("reason")) {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages(object.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                                        }
                                                    } else {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", e);
                                    }
                                    if (getActivity() != null) {
                                        MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);
                                    }
                                    confirmedClicked = false;
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onErrorResponse: ", error);
                            }
                            if (getActivity() != null) {
                                MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);
                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onErrorResponse: ", e);
                            }
                        }
                        confirmedClicked = false;
                    }
                }) {
                    @Override
                    public String getBodyContentType() {
                        return String.format("application/json; charset=utf-8");
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(sendLeagueRequest, getClass().getName());
            } else {
                confirmedClicked = false;
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendLeaguePost: ", e);
            }
            confirmedClicked = false;
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Same flow for plain matches, posting jsonMatch to the match endpoint.
     */
    private void sendMatchPost() {
        try {
            if (General.isNetworkAvailable()) {
                String url = getResources().getString(R.string.match_post);
                final String requestBody = jsonMatch.toString();

                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "sendMatchPost() returned: " + requestBody);
                }

                StringRequest sendMatchRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (Constants.DEBUG_MODE) {
                                        Log.d(TAG, "sendMatch onResponse() returned: " + response);
                                    }
                                    if (response.length() > 0) {
                                        JSONObject object = new JSONObject(response);
                                        if (object.length() > 0) {
                                            if (object.has("status")) {
                                                if (object.getString("status").equals("success")) {
                                                    if (object.has("message")) {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages(object.getString("message"), MyMessage.MSG_LENGTH, 1);
                                                        }
                                                    } else {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages("Match game added", MyMessage.MSG_LENGTH, 1);
                                                        }
                                                    }
                                                    goToMatchResult(String.valueOf(jsonMatch));

                                                } else {
                                                    confirmedClicked = false;
                                                    if (object.has("reason")) {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages(object.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                                        }
                                                    } else {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", e);
                                    }
                                    if (getActivity() != null) {
                                        MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);

                                    }
                                    confirmedClicked = false;
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Here the guard is reset before the error message is shown, so an
                        // exception inside the message code still leaves confirm usable.
                        confirmedClicked = false;
                        try {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onErrorResponse: ", error);
                            }
                            if (getActivity() != null) {
                                MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);
                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onErrorResponse: ", e);
                            }
                        }
                    }
                }) {
                    @Override
                    public String getBodyContentType() {
                        return String.format("application/json; charset=utf-8");
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(sendMatchRequest, getClass().getName());
            } else {
                confirmedClicked = false;
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendMatchPost: ", e);
            }
            confirmedClicked = false;
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Leaves this screen for the result view. It clears this fragment's child stack, then the
     * stack of the fragment manager that holds it and, through the host, all back stacks. Finally
     * it swaps in a MatchResultFragment carrying the match type, count, walkover data, totals and,
     * for each slot, the id, nickname, image and nationality.
     */
    private void goToMatchResult(final String sendId) {
        try {
            try {
                // Each clearing step has its own catch, so a failure here still lets the parent
                // stack be cleared below.
                General.clearChildBackStack(getChildFragmentManager());
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.i("ViewNotFound", "ClearChildBackStackError " + e);
                }
            }

            try {
                // Clears the stack of the fragment manager holding this fragment before the host
                // clears all back stacks.
                General.clearChildBackStack(getFragmentManager());
                if (mListener != null) {
                    mListener.clearBackStackAll();
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.i("ViewNotFound", "ClearBackStackAllError " + e);
                }
            }

            // sendId is the submitted payload text. The count and type are read again from
            // preferences, so values written by the preset-player tasks are included.
            MatchResultFragment fragment = MatchResultFragment.newInstance(sendId,prefs.getString("tennis_book.match.type", ""), prefs.getString("tennis_book.match.players.count", ""),
                    walkOverStatus, walkOverId, sum1, sum2,
                    player_1_id, player_2_id, player_3_id, player_4_id,
                    player_1_nickname, player_2_nickname, player_3_nickname, player_4_nickname,
                    imgpl1, imgpl2, imgpl3, imgpl4,
                    natpl1, natpl2, natpl3, natpl4);

            if (mListener != null) {
                mListener.changeFragment(fragment, "MatchResultFragment");
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "goToMatchResult: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The host context must implement OnFragmentInteractionListener; otherwise attaching fails
     * with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the host reference. Callbacks that arrive later, such as Volley responses, then skip
     * the host calls guarded by a null check.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Cancels the pending preset-player task, so that it does not call setPlayer while the view is
     * being torn down; only the task held in the fields is removed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (handlerMatch != null) {
                if (runnableMatch != null) {
                    handlerMatch.removeCallbacks(runnableMatch);
                    runnableMatch = null;
                }
                handlerMatch = null;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onDestroyView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Handles the AddSetsActivity result: it reads the ScoreList, records the walkover state,
     * hands the list to the summary page, marks sets as added, passes both sides' totals to the
     * host and checks the confirm button again. The list must hold at least two entries, side one
     * first; a shorter list throws after the summary and setsAdded are updated, so only the host
     * update and the button check are skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_SETS_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        SumFragment sumFragment = (SumFragment) getSummaryFragment();
                        List<ScoreList> list = data.getParcelableArrayListExtra("ScoreList");
                        // The walkover fields are cleared first, so a scored result that follows a
                        // walkover is submitted with scores again.
                        walkOverStatus = "";
                        walkOverId = "";

                        if (data.hasExtra("walkOver")) {
                            // The walkOver extra must be exactly "true"; any other value, or no
                            // extra at all, counts as a scored result.
                            if (data.getStringExtra("walkOver").equals("true")) {
                                walkOverStatus = "true";
                                walkOverId = data.getStringExtra("walkOverId");
                                sumFragment.setItems(list, "true", data.getStringExtra("walkOverId"));


                            } else {
                                sumFragment.setItems(list,"false","");
                            }
                        } else {
                            sumFragment.setItems(list,"false","");
                        }
                        setsAdded = true;

                        // List index 0 is side one and index 1 is side two; each getSum value goes
                        // to the host.
                        mListener.setMatchScore(list.get(0).getSum(), list.get(1).getSum());
                        setButtonVisibility();

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onActivityResult: ", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes any tutorial spotlight still on screen whenever the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyShowCase.removeSpotLightView();
    }

    /**
     * Serves the outer fragment list as two fixed pages, Sum at position 0 and History at position
     * 1.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Every construction appends a fresh pair to the shared list, while getItem keeps
         * returning indices 0 and 1, the first pair ever added.
         */
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            fragment.add(SumFragment.newInstance());
            fragment.add(HistoryFragment.newInstance());
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return fragment.get(0);
            } else if (position == 1) {
                return fragment.get(1);
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // On a data-set change, pages found in the list keep their index and any others are
            // dropped.
            if (fragment.indexOf(object) >= 0) {
                return fragment.indexOf(object);
            } else {
                return POSITION_NONE;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Passes straight through to the superclass; the cast does not change the returned
            // object.
            return (Fragment) super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Sum";
                case 1:
                    return "History";
            }
            return null;
        }
    }

}
