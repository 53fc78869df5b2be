/*
 * Shows one player's recorded tennis matches in a list that switches between a singles tab and a
 * doubles tab and can be narrowed by a five-entry filter spinner. When the view is built it posts
 * one request for the player's matches; the Volley callbacks fill listSingleAll and listDoubleAll,
 * set gamesLoaded and show the full list for the mode named by the type argument. The tab and
 * spinner handlers write gameMode, status and state, and setSingleMatches or setDoubleMatches then
 * rebuild the matching filtered list and a new adapter from those three fields. A tapped row is
 * turned into a JSON description of the match and sent with an action word to the host activity
 * through OnFragmentInteractionListener. In "other" mode the spinner is hidden and unconfirmed
 * matches are removed right after parsing.
 */
package net.calroren.tennisbook.allMatches;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, match lists, filter fields and flags are instance state shared by the lifecycle methods,
 * the request callbacks, the tab and spinner listeners and the row click handlers, so a change to
 * one field's meaning has to be followed through all of them.
 */
public class AllMatchesFragment extends Fragment {
    private static final String TAG = "allMatchesFragment";
    /**
     * Match-size codes: 2 for singles and 4 for doubles. They match the "2" and "4" values of the
     * type argument and the "players" value written into each match JSON, and gameMode always
     * holds one of them once onCreateView has run.
     */
    private final Integer SINGLE_MODE = 2, DOUBLE_MODE = 4;
    /**
     * Bundle keys written by newInstance and read back in onCreate. Both sides must use the same
     * constants, because the arguments Bundle is what the system hands back when it re-creates the
     * fragment.
     */
    private static final String MODE = "mode";
    private static final String TYPE = "type";
    private static final String USER_ID = "userid";
    private static final String USER_NAME = "username";
    private static final String USER_IMG = "userimg";
    private static final String USER_NATION = "usernation";
    /**
     * Argument values. mode "other" hides the filter spinner and drops unconfirmed matches; type
     * "2" starts on singles and any other value on doubles; userid, username and usernation
     * describe the player whose matches are listed and fill the player1 slots of every singles
     * match JSON.
     */
    private String mode, type, userid, username, userimg, usernation;
    /**
     * Values for state: MATCH_ALL keeps every result, MATCH_WON keeps rows whose status is "w" and
     * MATCH_LOST rows whose status is "l". They are compared with == against the int field state,
     * so the Integer constants are unboxed for each test.
     */
    private final static Integer MATCH_ALL = 5, MATCH_WON = 6, MATCH_LOST = 7;
    /**
     * Current filter. gameMode is SINGLE_MODE or DOUBLE_MODE; status is 0 for unconfirmed only, 1
     * for confirmed only and 2 for both; state is one of the MATCH_ constants. gameMode is set in
     * onCreateView and status and state in setItems, before any reply can arrive.
     */
    private int gameMode = 0, status = 0, declineReason = 0, state = 0;
    private RecyclerView recyclerView;
    private AllMatchesSingleAdapter adapterSingle;
    private AllMatchesDoubleAdapter adapterDouble;
    /**
     * Each mode keeps the complete parsed list and a filtered list. The filtered lists are cleared
     * and refilled in place by the filter methods, and a new adapter is built on them each time,
     * so a click handler must read the same list its adapter was built from or a tapped position
     * points at the wrong match.
     */
    private List<AllMatchesSingleList> listSingleAll = new ArrayList<>();
    private List<AllMatchesSingleList> listSinglefiltered = new ArrayList<>();
    private List<AllMatchesDoubleList> listDoubleAll = new ArrayList<>();
    private List<AllMatchesDoubleList> listDoublefiltered = new ArrayList<>();
    /**
     * Labels for the spinner. MyAdapter reads them by position to draw every row, so this list and
     * the adapter's contents are the same object.
     */
    private ArrayList<String> filters = new ArrayList<>();
    private TabLayout tabMode;
    private Spinner spinner;
    /**
     * Read when the request parameters are built, for the signed-in user's id and stored token.
     */
    SharedPreferences prefs;

    /**
     * Host activity, set in onAttach and cleared in onDetach. Every row tap calls openViewMatch on
     * it.
     */
    private OnFragmentInteractionListener mListener;
    private View view;
    /**
     * Hidden by both request callbacks. Nothing in this class shows it, so its visibility before
     * the reply comes from the layout.
     */
    private View progressBar;
    /**
     * False until the request has finished, with a reply or an error. The tab and spinner handlers
     * and both filter methods do nothing while it is false, so the selection callbacks fired while
     * the tabs and spinner are being set up change no list.
     */
    private boolean gamesLoaded = false;

    public AllMatchesFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the six strings in an arguments Bundle rather than in fields, so the values come back
     * in onCreate even when the system re-creates the fragment through the empty constructor.
     */
    public static AllMatchesFragment newInstance(String mode, String type, String userid, String username, String userimg, String usernation) {
        AllMatchesFragment fragment = new AllMatchesFragment();
        Bundle args = new Bundle();
        args.putString(MODE, mode);
        args.putString(TYPE, type);
        args.putString(USER_ID, userid);
        args.putString(USER_NAME, username);
        args.putString(USER_IMG, userimg);
        args.putString(USER_NATION, usernation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments Bundle the six fields keep their null defaults.
        if (getArguments() != null) {
            mode = getArguments().getString(MODE);
            type = getArguments().getString(TYPE);
            userid = getArguments().getString(USER_ID);
            username = getArguments().getString(USER_NAME);
            userimg = getArguments().getString(USER_IMG);
            usernation = getArguments().getString(USER_NATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because the filter methods and the request callbacks pass it to the
        // General layout helpers long after this method has returned.
        view = inflater.inflate(R.layout.fragment_all_matches, container, false);
        // All set-up steps share one try: an exception stops the steps after it, is logged in
        // debug builds and reported, and the partly set up view is still returned.
        try {
            // Loaded before getMatches is called, since the request's parameters are read from
            // these preferences.
            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // Must run first: the request callbacks and the filter methods use recyclerView and
            // progressBar, which are found here.
            setViews();
            // Type "2" starts in singles mode and every other value, such as "4", in doubles. The
            // same value is passed to getMatches and decides which list and which no-data message
            // the reply shows first.
            if (type.equals("2")) {
                gameMode = SINGLE_MODE;
                getMatches(SINGLE_MODE);
            } else {
                gameMode = DOUBLE_MODE;
                getMatches(DOUBLE_MODE);
            }
            // Tab listeners are attached before setItems adds the tabs, so adding the first tab
            // and selecting the second both reach onTabSelected; gamesLoaded is still false while
            // the view is being built, so those calls filter nothing.
            setListeners();
            General.setIncludeHeaderLayout(view, "ALL MATCHES", 0, true, R.drawable.set_new_match);
            setSpinner();
            // Adds the tabs and sets the starting filter to status 2 and MATCH_ALL, the values of
            // the spinner's first entry.
            setItems();
            Analytics.sendScreen("ALL MATCHES");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    /**
     * Finds the tab bar, list and progress bar in the inflated view, makes sure the four match
     * lists exist and sets the list up for a vertical layout.
     */
    private void setViews() {
        try {
            tabMode = (TabLayout) view.findViewById(R.id.matches_mode_tabs);
            // onDestroyView sets the single lists to null, so when the same fragment instance
            // builds its view again they are recreated here before any filter or reply touches
            // them.
            if (listSingleAll == null) {
                listSingleAll = new ArrayList<>();
            }
            if (listSinglefiltered == null) {
                listSinglefiltered = new ArrayList<>();
            }
            if (listDoubleAll == null) {
                listDoubleAll = new ArrayList<>();
            }
            if (listDoublefiltered == null) {
                listDoublefiltered = new ArrayList<>();
            }
            // The same RecyclerView shows every list; the filter methods and the reply handler
            // swap adapters on it instead of using one view per mode.
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_all_match);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // Tells RecyclerView that adapter changes do not change its own size, and turns off
            // nested scrolling so the list does not take part in an enclosing scrolling parent's
            // nested scroll handling.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setVisibility(View.VISIBLE);
            progressBar = view.findViewById(R.id.progress_bar);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            // Only selection is handled; unselect and reselect are empty, so tapping the tab that
            // is already selected keeps the current filter.
            tabMode.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Ignored until the reply or error has arrived, which covers the selections
                    // made while setItems adds the tabs.
                    if (gamesLoaded) {
                        try {
                            // Tab 0 is singles and tab 1 doubles, the order setItems adds them in.
                            // Switching resets the filter to status 2 and MATCH_ALL, redraws the
                            // new mode's list and moves the spinner back to "All Matches" so its
                            // label matches the filter.
                            if (tabMode.getSelectedTabPosition() == 0) {
                                gameMode = SINGLE_MODE;
                                status = 2;
                                state = MATCH_ALL;
                                setSingleMatches();
                                // If the spinner was on another entry, this change also reaches
                                // its item listener, which for position 0 applies the same status
                                // 2 and MATCH_ALL and redraws the list once more.
                                spinner.setSelection(0);
                            } else if (tabMode.getSelectedTabPosition() == 1) {
                                gameMode = DOUBLE_MODE;
                                status = 2;
                                state = MATCH_ALL;
                                setDoubleMatches();
                                spinner.setSelection(0);
                            }
                        } catch (Exception e) {
                            // Failures in this handler are only logged in debug builds and, unlike
                            // the other handlers, not sent as crash reports.
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onTabSelected: ", e);
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Fills the filter spinner and installs the handler that maps each entry to a status and state
     * pair before redrawing the current mode.
     */
    private void setSpinner() {
        try {
            spinner = (Spinner) view.findViewById(R.id.matches_filters_spinner);
            // For another player's matches the filter is hidden; the reply handler also removes
            // their unconfirmed matches, so only confirmed ones can be listed.
            if (mode.equals("other"))
                spinner.setVisibility(View.GONE);
            // The labels are display text only. The selection handler maps them by index, so their
            // order must match its branches. A rebuilt view starts the list again.
            filters.clear();
            filters.add("All Matches");
            filters.add("Confirmed");
            filters.add("Unconfirmed");
            filters.add("Won");
            filters.add("Lost");
            // The adapter is given the filters list itself, so the spinner and MyAdapter's label
            // lookup see the same five entries.
            MyAdapter spinnerAdapter = new MyAdapter(getContext(), R.layout.custom_spinner, filters);
            spinner.setAdapter(spinnerAdapter);
            // Position 0 keeps every match, 1 only confirmed, 2 only unconfirmed, 3 only wins and
            // 4 only losses. Wins and losses use status 2, so they include confirmed and
            // unconfirmed matches alike. Example: choosing "Won" on the doubles tab sets status 2
            // and MATCH_WON, and setDoubleMatches keeps only rows whose status is "w".
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The spinner also reports its initial selection after the adapter is set;
                        // that call arrives before the reply, while gamesLoaded is false, and does
                        // nothing.
                        if (gamesLoaded) {
                            if (position == 0) {
                                status = 2;
                                state = MATCH_ALL;
                                // gameMode, set by the tabs, decides which list is redrawn, so the
                                // same filter entry applies to whichever tab is showing.
                                if (gameMode == SINGLE_MODE) {
                                    setSingleMatches();
                                } else {
                                    setDoubleMatches();
                                }
                            } else if (position == 1) {
                                status = 1;
                                state = MATCH_ALL;
                                if (gameMode == SINGLE_MODE) {
                                    setSingleMatches();
                                } else {
                                    setDoubleMatches();
                                }
                            } else if (position == 2) {
                                status = 0;
                                state = MATCH_ALL;
                                if (gameMode == SINGLE_MODE) {
                                    setSingleMatches();
                                } else {
                                    setDoubleMatches();
                                }
                            } else if (position == 3) {
                                status = 2;
                                state = MATCH_WON;
                                if (gameMode == SINGLE_MODE) {
                                    setSingleMatches();
                                } else {
                                    setDoubleMatches();
                                }
                            } else if (position == 4) {
                                status = 2;
                                state = MATCH_LOST;
                                if (gameMode == SINGLE_MODE) {
                                    setSingleMatches();
                                } else {
                                    setDoubleMatches();
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onItemSelected: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setSpinner: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Builds the two tabs from the same custom tab layout, each with a white-tinted icon and a
     * bold label, and selects the starting tab.
     */
    private void setItems() {
        try {
            // Inflated with the application context and no parent; the TabLayout attaches it when
            // the tab is added below.
            LinearLayout tabBar1 = (LinearLayout) View.inflate(App.getAppContext(), R.layout.layout_match_tab, null);
            TextView tv = (TextView) tabBar1.findViewById(R.id.match_tab_txt);
            ImageView img = (ImageView) tabBar1.findViewById(R.id.match_tab_icon);
            img.setImageResource(R.drawable.onevs_small);
            // SRC_IN draws white wherever the icon is opaque and keeps its transparency, so only
            // the icon's shape shows, in white.
            img.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            tv.setText("SINGLE");
            tv.setTypeface(General.getBoldTypeface());
            // The first tab added to an empty TabLayout becomes selected, which fires
            // onTabSelected while gamesLoaded is still false.
            tabMode.addTab(tabMode.newTab().setCustomView(tabBar1));

            LinearLayout tabBar2 = (LinearLayout) View.inflate(App.getAppContext(), R.layout.layout_match_tab, null);
            TextView tv1 = (TextView) tabBar2.findViewById(R.id.match_tab_txt);
            ImageView img1 = (ImageView) tabBar2.findViewById(R.id.match_tab_icon);
            img1.setImageResource(R.drawable.twovs_small);
            img1.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            tv1.setText("DOUBLE");
            tv1.setTypeface(General.getBoldTypeface());
            tabMode.addTab(tabMode.newTab().setCustomView(tabBar2));
            // Doubles callers open on the second tab. The list shown first was already chosen by
            // gameMode in onCreateView, so this only changes which tab is selected; the listener
            // ignores it because no reply has arrived yet.
            if (type.equals("4"))
                tabMode.getTabAt(1).select();
            // Starting filter, the same pair the spinner's "All Matches" entry sets.
            status = 2;
            state = MATCH_ALL;
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setItems: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Rebuilds listSinglefiltered from listSingleAll using status and state and shows it, or shows
     * a no-data message. Example: with three rows (confirmed win, confirmed loss, unconfirmed
     * win), status 1 with MATCH_WON keeps only the first, while status 2 with MATCH_WON keeps the
     * first and third.
     */
    private void setSingleMatches() {
        if (gamesLoaded) {
            try {
                // With no singles at all, filtering is skipped and the general singles no-data
                // message is shown whatever entry is chosen.
                if (!listSingleAll.isEmpty()) {
                    try {
                        recyclerView.setVisibility(View.VISIBLE);
                        // Calls the no-data helper with false and an empty text, the opposite of
                        // the calls below that pass true and a message, before the list is
                        // refilled.
                        General.setIncludeNoDataLayout(view, "", false);
                        // Refilled in place; a new adapter is built on it below whenever the
                        // result has rows.
                        listSinglefiltered.clear();
                        // When gameMode is not SINGLE_MODE the cleared list stays empty and
                        // neither the adapter nor the message is changed.
                        if (gameMode == SINGLE_MODE) {
                            // Status 1 keeps rows with getConfirmed() == 1. The spinner pairs
                            // status 1 only with MATCH_ALL; the won and lost branches narrow
                            // further by the result letter when state says so.
                            if (status == 1) {
                                if (state == MATCH_ALL) {
                                    for (int i = 0; i < listSingleAll.size(); i++) {
                                        if (listSingleAll.get(i).getConfirmed() == 1) {
                                            listSinglefiltered.add(listSingleAll.get(i));
                                        }
                                    }
                                } else if (state == MATCH_LOST) {
                                    for (int i = 0; i < listSingleAll.size(); i++) {
                                        if ((listSingleAll.get(i).getConfirmed() == 1) && (listSingleAll.get(i).getStatus().equals("l"))) {
                                            listSinglefiltered.add(listSingleAll.get(i));
                                        }
                                    }
                                } else if (state == MATCH_WON) {
                                    for (int i = 0; i < listSingleAll.size(); i++) {
                                        if ((listSingleAll.get(i).getConfirmed() == 1) && (listSingleAll.get(i).getStatus().equals("w"))) {
                                            listSinglefiltered.add(listSingleAll.get(i));
                                        }
                                    }
                                }
                            } else if (status == 0) {
                                // Status 0 keeps rows with getConfirmed() == 0. The spinner pairs
                                // it only with MATCH_ALL, so its won and lost branches are reached
                                // only if another caller sets those pairs.
                                if (state == MATCH_ALL) {
                                    for (int i = 0; i < listSingleAll.size(); i++) {
                                        if (listSingleAll.get(i).getConfirmed() == 0) {
                                            listSinglefiltered.add(listSingleAll.get(i));
                                        }
                                    }
                                } else if (state == MATCH_LOST) {
                                    for (int i = 0; i < listSingleAll.size(); i++) {
                                        if ((listSingleAll.get(i).getConfirmed() == 0) && (listSingleAll.get(i).getStatus().equals("l"))) {
                                            listSinglefiltered.add(listSingleAll.get(i));
                                        }
                                    }
                                } else if (state == MATCH_WON) {
                                    for (int i = 0; i < listSingleAll.size(); i++) {
                                        if ((listSingleAll.get(i).getConfirmed() == 0) && (listSingleAll.get(i).getStatus().equals("w"))) {
                                            listSinglefiltered.add(listSingleAll.get(i));
                                        }
                                    }
                                }
                            } else if (status == 2) {
                                // Status 2 ignores confirmation: MATCH_ALL copies every row, and
                                // the won and lost branches used by spinner entries 3 and 4
                                // compare only the result letter.
                                if (state == MATCH_ALL) {
                                    for (int i = 0; i < listSingleAll.size(); i++) {
                                        listSinglefiltered.add(listSingleAll.get(i));
                                    }
                                } else if (state == MATCH_LOST) {
                                    for (int i = 0; i < listSingleAll.size(); i++) {
                                        // equals is called on the row's status string, so only the
                                        // exact lowercase letters "w" and "l" count as a loss or a
                                        // win.
                                        if ((listSingleAll.get(i).getStatus().equals("l"))) {
                                            listSinglefiltered.add(listSingleAll.get(i));
                                        }
                                    }
                                } else if (state == MATCH_WON) {
                                    for (int i = 0; i < listSingleAll.size(); i++) {
                                        if ((listSingleAll.get(i).getStatus().equals("w"))) {
                                            listSinglefiltered.add(listSingleAll.get(i));
                                        }
                                    }
                                }
                            }
                            if (Constants.DEBUG_MODE)
                                Log.d(TAG, "setMatches() returned: Single filtered list size " + listSinglefiltered.size());

                            // A non-empty result gets a fresh adapter and the filtered click
                            // handler, since positions now index into listSinglefiltered rather
                            // than listSingleAll.
                            if (listSinglefiltered.size() > 0) {
                                adapterSingle = new AllMatchesSingleAdapter(listSinglefiltered);
                                recyclerView.setAdapter(adapterSingle);
                                setSingleFilteredListeners();
                            } else if (status == 2) {
                                recyclerView.setVisibility(View.GONE);
                                General.setIncludeNoDataLayout(view, getString(R.string.all_matches_single_no_data_error), true);
                            } else if (status == 0) {
                                recyclerView.setVisibility(View.GONE);
                                General.setIncludeNoDataLayout(view, getString(R.string.all_matches_unconfirmed_matches_data_error), true);
                            } else if (status == 1) {
                                recyclerView.setVisibility(View.GONE);
                                General.setIncludeNoDataLayout(view, getString(R.string.all_matches_confirmed_matches_data_error), true);
                            }
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "setSingleMatches: ", e);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    General.setIncludeNoDataLayout(view, getString(R.string.all_matches_single_no_data_error), true);
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "setSingleMatches: ", e);
                Analytics.sendCrashReport(e);
            }
        }
    }

    /**
     * Doubles counterpart of setSingleMatches: the same status and state rules are applied to
     * listDoubleAll and the same no-data choices are made, with the doubles message for status 2.
     */
    private void setDoubleMatches() {
        if (gamesLoaded) {
            try {
                // With no doubles at all the doubles no-data message is shown whatever entry is
                // chosen.
                if (listDoubleAll.size() != 0) {
                    try {
                        // Unlike the singles method, the list is not made visible here; that
                        // happens below only once a non-empty result is ready.
                        General.setIncludeNoDataLayout(view, "", false);
                        listDoublefiltered.clear();
                        // When gameMode is not DOUBLE_MODE the cleared list stays empty and
                        // nothing on screen is changed.
                        if (gameMode == DOUBLE_MODE) {
                            // Status 1 keeps confirmed rows, status 0 unconfirmed rows and status
                            // 2 all rows, each narrowed to "w" or "l" results when state is
                            // MATCH_WON or MATCH_LOST.
                            if (status == 1) {
                                if (state == MATCH_ALL) {
                                    for (int i = 0; i < listDoubleAll.size(); i++) {
                                        if (listDoubleAll.get(i).getConfirmed() == 1) {
                                            listDoublefiltered.add(listDoubleAll.get(i));
                                        }
                                    }
                                } else if (state == MATCH_LOST) {
                                    for (int i = 0; i < listDoubleAll.size(); i++) {
                                        if ((listDoubleAll.get(i).getConfirmed() == 1) && (listDoubleAll.get(i).getStatus().equals("l"))) {
                                            listDoublefiltered.add(listDoubleAll.get(i));
                                        }
                                    }
                                } else if (state == MATCH_WON) {
                                    for (int i = 0; i < listDoubleAll.size(); i++) {
                                        if ((listDoubleAll.get(i).getConfirmed() == 1) && (listDoubleAll.get(i).getStatus().equals("w"))) {
                                            listDoublefiltered.add(listDoubleAll.get(i));
                                        }
                                    }
                                }
                            } else if (status == 0) {
                                if (state == MATCH_ALL) {
                                    for (int i = 0; i < listDoubleAll.size(); i++) {
                                        if (listDoubleAll.get(i).getConfirmed() == 0) {
                                            listDoublefiltered.add(listDoubleAll.get(i));
                                        }
                                    }
                                } else if (state == MATCH_LOST) {
                                    for (int i = 0; i < listDoubleAll.size(); i++) {
                                        if ((listDoubleAll.get(i).getConfirmed() == 0) && (listDoubleAll.get(i).getStatus().equals("l"))) {
                                            listDoublefiltered.add(listDoubleAll.get(i));
                                        }
                                    }
                                } else if (state == MATCH_WON) {
                                    for (int i = 0; i < listDoubleAll.size(); i++) {
                                        if ((listDoubleAll.get(i).getConfirmed() == 0) && (listDoubleAll.get(i).getStatus().equals("w"))) {
                                            listDoublefiltered.add(listDoubleAll.get(i));
                                        }
                                    }
                                }
                            } else if (status == 2) {
                                if (state == MATCH_ALL) {
                                    for (int i = 0; i < listDoubleAll.size(); i++) {
                                        listDoublefiltered.add(listDoubleAll.get(i));
                                    }
                                } else if (state == MATCH_LOST) {
                                    for (int i = 0; i < listDoubleAll.size(); i++) {
                                        if ((listDoubleAll.get(i).getStatus().equals("l"))) {
                                            listDoublefiltered.add(listDoubleAll.get(i));
                                        }
                                    }
                                } else if (state == MATCH_WON) {
                                    for (int i = 0; i < listDoubleAll.size(); i++) {
                                        if ((listDoubleAll.get(i).getStatus().equals("w"))) {
                                            listDoublefiltered.add(listDoubleAll.get(i));
                                        }
                                    }
                                }
                            }
                            if (Constants.DEBUG_MODE)
                                Log.d(TAG, "setMatches() returned: Double filtered list size " + listDoublefiltered.size());
                            // Failures while showing the result are only logged
                            try {
                                // A fresh adapter over listDoublefiltered needs the filtered click
                                // handler, so a tapped position reads the list the rows were drawn
                                // from.
                                if (listDoublefiltered.size() > 0) {
                                    adapterDouble = new AllMatchesDoubleAdapter(listDoublefiltered);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    recyclerView.setAdapter(adapterDouble);
                                    setDoubleFilteredListeners();
                                } else {
                                    // Example: choosing "Unconfirmed" when every double is
                                    // confirmed leaves the result empty with status 0, so the
                                    // unconfirmed message is shown and the list is hidden.
                                    if (status == 2) {
                                        recyclerView.setVisibility(View.GONE);
                                        General.setIncludeNoDataLayout(view, getString(R.string.all_matches_double_no_data_error), true);
                                    } else if (status == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        General.setIncludeNoDataLayout(view, getString(R.string.all_matches_unconfirmed_matches_data_error), true);
                                    } else if (status == 1) {
                                        recyclerView.setVisibility(View.GONE);
                                        General.setIncludeNoDataLayout(view, getString(R.string.all_matches_confirmed_matches_data_error), true);
                                    }
                                }
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "setDoubleMatches: ", e);
                            }
                        }
                    } catch (Exception e) {
                        // Failures in the filtering itself, outside the display step, are logged
                        // and also sent as crash reports.
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "setDoubleMatches: ", e);
                        Analytics.sendCrashReport(e);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    General.setIncludeNoDataLayout(view, getString(R.string.all_matches_double_no_data_error), true);
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "setDoubleMatches: ", e);
                Analytics.sendCrashReport(e);
            }
        }
    }

    /**
     * Click handler for an adapter built over listSingleAll, attached right after the reply. Its
     * positions index listSingleAll, so it must only be attached to such an adapter; the filtered
     * variant reads listSinglefiltered instead.
     */
    private void setSingleAllMatchesListeners() {
        try {
            // Setting null first and then the new handler leaves exactly one handler on this
            // adapter.
            adapterSingle.setOnMenuItemClickListener(null);
            adapterSingle.setOnMenuItemClickListener(new AllMatchesSingleAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Builds the match JSON for the view screen: player1 is the listed user,
                        // with id, name and nation from the arguments, player2 is the opponent
                        // from the row's vs fields, and players is "2" for singles.
                        JSONObject MatchObj = new JSONObject();
                        MatchObj.put("match_id", listSingleAll.get(position).getMatchId());
                        MatchObj.put("players", "2");
                        MatchObj.put("match_type", listSingleAll.get(position).getMatch_type());
                        MatchObj.put("player1_id", userid);
                        MatchObj.put("player2_id", listSingleAll.get(position).getVs_id());
                        MatchObj.put("player1", username);
                        MatchObj.put("player2", listSingleAll.get(position).getVs());
                        // player1_img comes from the row's profile image, not from the userimg
                        // argument.
                        MatchObj.put("player1_img", listSingleAll.get(position).getProfileImg());
                        MatchObj.put("player2_img", listSingleAll.get(position).getImg());
                        MatchObj.put("player1_nation", usernation);
                        MatchObj.put("player2_nation", listSingleAll.get(position).getVs_nationId());
                        MatchObj.put("court_id", listSingleAll.get(position).getCourtId());
                        MatchObj.put("match_date", listSingleAll.get(position).getMatchDate());
                        MatchObj.put("time_of_day", listSingleAll.get(position).getTimeofDay());
                        MatchObj.put("score1", listSingleAll.get(position).getScore1());
                        MatchObj.put("score2", listSingleAll.get(position).getScore2());
                        MatchObj.put("details", listSingleAll.get(position).getDetails());
                        MatchObj.put("can_edit", listSingleAll.get(position).getCan_edit());
                        MatchObj.put("confirmed", listSingleAll.get(position).getConfirmed());
                        MatchObj.put("matchCreatorId", listSingleAll.get(position).getMatchCreatorId());
                        if (Constants.DEBUG_MODE)
                            Log.i("Selected Match data: ", MatchObj.toString());
                        // Declined rows open as "decline" when decline_id is "1" and can_edit is
                        // 1, and as "decline_view" otherwise; every other row opens as "view".
                        // Each call passes "allMatches" as the source, the JSON text, the match
                        // type, the decline reason and the two walkover fields, with the text
                        // "null" in two slots.
                        if (listSingleAll.get(position).getDeclined().equals("1")) {
                            if (listSingleAll.get(position).getDecline_id().equals("1") && listSingleAll.get(position).getCan_edit() == 1) {
                                mListener.openViewMatch("decline", "allMatches", MatchObj.toString(), "null",
                                        listSingleAll.get(position).getMatch_type(), "null",
                                        listSingleAll.get(position).getDeclineReason(), listSingleAll.get(position).getWalkoverStatus(), listSingleAll.get(position).getWalkOverId());
                            } else {
                                mListener.openViewMatch("decline_view", "allMatches", MatchObj.toString(), "null",
                                        listSingleAll.get(position).getMatch_type(), "null",
                                        listSingleAll.get(position).getDeclineReason(), listSingleAll.get(position).getWalkoverStatus(), listSingleAll.get(position).getWalkOverId());
                            }
                        } else {
                            mListener.openViewMatch("view", "allMatches", MatchObj.toString(), "null",
                                    listSingleAll.get(position).getMatch_type(), "null",
                                    listSingleAll.get(position).getDeclineReason(), listSingleAll.get(position).getWalkoverStatus(), listSingleAll.get(position).getWalkOverId());
                        }
                    } catch (JSONException e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onItemClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setSingleAllMatchesListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Same JSON and actions as setSingleAllMatchesListeners, read from listSinglefiltered, the
     * list the filtered adapter is built on.
     */
    private void setSingleFilteredListeners() {
        try {
            adapterSingle.setOnMenuItemClickListener(null);
            adapterSingle.setOnMenuItemClickListener(new AllMatchesSingleAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        JSONObject MatchObj = new JSONObject();
                        MatchObj.put("match_id", listSinglefiltered.get(position).getMatchId());
                        MatchObj.put("players", "2");
                        MatchObj.put("match_type", listSinglefiltered.get(position).getMatch_type());
                        MatchObj.put("player1", username);
                        MatchObj.put("player2", listSinglefiltered.get(position).getVs());
                        MatchObj.put("player1_id", userid);
                        MatchObj.put("player2_id", listSinglefiltered.get(position).getVs_id());
                        MatchObj.put("player1_img", listSinglefiltered.get(position).getProfileImg());
                        MatchObj.put("player2_img", listSinglefiltered.get(position).getImg());
                        MatchObj.put("player1_nation", usernation);
                        MatchObj.put("player2_nation", listSinglefiltered.get(position).getVs_nationId());
                        MatchObj.put("court_id", listSinglefiltered.get(position).getCourtId());
                        MatchObj.put("match_date", listSinglefiltered.get(position).getMatchDate());
                        MatchObj.put("time_of_day", listSinglefiltered.get(position).getTimeofDay());
                        MatchObj.put("score1", listSinglefiltered.get(position).getScore1());
                        MatchObj.put("score2", listSinglefiltered.get(position).getScore2());
                        MatchObj.put("details", listSinglefiltered.get(position).getDetails());
                        MatchObj.put("can_edit", listSinglefiltered.get(position).getCan_edit());
                        MatchObj.put("confirmed", listSinglefiltered.get(position).getConfirmed());
                        MatchObj.put("matchCreatorId", listSinglefiltered.get(position).getMatchCreatorId());
                        if (Constants.DEBUG_MODE)
                            Log.i("MatchObj", MatchObj.toString());
                        // Here a declined row takes the decline paths only while it is
                        // unconfirmed; a declined row with confirmed 1 opens as "view".
                        if (listSinglefiltered.get(position).getDeclined().equals("1") && listSinglefiltered.get(position).getConfirmed() == 0) {
                            if (listSinglefiltered.get(position).getDecline_id().equals("1") && listSinglefiltered.get(position).getCan_edit() == 1) {
                                mListener.openViewMatch("decline", "allMatches", MatchObj.toString(), "null",
                                        listSinglefiltered.get(position).getMatch_type(), "null",
                                        listSinglefiltered.get(position).getDeclineReason(), listSinglefiltered.get(position).getWalkoverStatus(), listSinglefiltered.get(position).getWalkOverId());
                            } else {
                                mListener.openViewMatch("decline_view", "allMatches", MatchObj.toString(), "null",
                                        listSinglefiltered.get(position).getMatch_type(), "null",
                                        listSinglefiltered.get(position).getDeclineReason(), listSinglefiltered.get(position).getWalkoverStatus(), listSinglefiltered.get(position).getWalkOverId());
                            }
                        } else {
                            mListener.openViewMatch("view", "allMatches", MatchObj.toString(), "null",
                                    listSinglefiltered.get(position).getMatch_type(), "null",
                                    listSinglefiltered.get(position).getDeclineReason(), listSinglefiltered.get(position).getWalkoverStatus(), listSinglefiltered.get(position).getWalkOverId());
                        }
                    } catch (JSONException e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onItemClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setSingleFilteredListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Doubles click handler for an adapter over listDoubleAll, attached right after the reply. It
     * does nothing when no doubles adapter exists.
     */
    private void setDoubleAllMatchesListeners() {
        try {
            if (adapterDouble != null) {
                adapterDouble.setOnMenuItemClickListener(null);
                adapterDouble.setOnMenuItemClickListener(new AllMatchesDoubleAdapter.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            // Doubles JSON: players is "4" and player1 is the listed user's name;
                            // the player2 keys are filled from the row's Player3 getters and the
                            // player3 keys from its Player2 getters, while player4 is taken as is.
                            // No player ids are sent for doubles.
                            JSONObject MatchObj = new JSONObject();
                            MatchObj.put("match_id", listDoubleAll.get(position).getMatchID());
                            MatchObj.put("players", "4");
                            MatchObj.put("match_type", listDoubleAll.get(position).getMatchType());
                            MatchObj.put("player1", username);
                            MatchObj.put("player2", listDoubleAll.get(position).getPlayer3_small());
                            MatchObj.put("player3", listDoubleAll.get(position).getPlayer2_small());
                            MatchObj.put("player4", listDoubleAll.get(position).getPlayer4_small());
                            MatchObj.put("player1_img", listDoubleAll.get(position).getPlayer1Img());
                            MatchObj.put("player2_img", listDoubleAll.get(position).getPlayer3Img());
                            MatchObj.put("player3_img", listDoubleAll.get(position).getPlayer2Img());
                            MatchObj.put("player4_img", listDoubleAll.get(position).getPlayer4Img());
                            MatchObj.put("player1_nation", listDoubleAll.get(position).getPlayer1Nation());
                            MatchObj.put("player2_nation", listDoubleAll.get(position).getPlayer3Nation());
                            MatchObj.put("player3_nation", listDoubleAll.get(position).getPlayer2Nation());
                            MatchObj.put("player4_nation", listDoubleAll.get(position).getPlayer4Nation());
                            MatchObj.put("court_id", listDoubleAll.get(position).getCourtId());
                            MatchObj.put("match_date", listDoubleAll.get(position).getMatchDate());
                            MatchObj.put("time_of_day", listDoubleAll.get(position).getTimeOfDay());
                            MatchObj.put("score1", listDoubleAll.get(position).getScore1());
                            MatchObj.put("score2", listDoubleAll.get(position).getScore2());
                            MatchObj.put("details", listDoubleAll.get(position).getDetails());
                            MatchObj.put("can_edit", listDoubleAll.get(position).getCanEdit());
                            MatchObj.put("confirmed", listDoubleAll.get(position).getConfirmed());
                            MatchObj.put("matchCreatorId", listDoubleAll.get(position).getMatchCreatorId());
                            if (Constants.DEBUG_MODE)
                                Log.i("MatchObj", MatchObj.toString());
                            // Same decline rules as the singles handler, with empty strings in the
                            // walkover slots, since doubles rows are given no walkover fields when
                            // parsed.
                            if (listDoubleAll.get(position).getDeclined().equals("1")) {
                                if (listDoubleAll.get(position).getDeclineId().equals("1") && listDoubleAll.get(position).getCanEdit() == 1) {
                                    mListener.openViewMatch("decline", "allMatches", MatchObj.toString(), "null",
                                            listDoubleAll.get(position).getMatchType(), "null",
                                            listDoubleAll.get(position).getDeclineReason(), "", "");
                                } else {
                                    mListener.openViewMatch("decline_view", "allMatches", MatchObj.toString(), "null",
                                            listDoubleAll.get(position).getMatchType(), "null",
                                            listDoubleAll.get(position).getDeclineReason(), "", "");
                                }
                            } else {
                                mListener.openViewMatch("view", "allMatches", MatchObj.toString(), "null",
                                        listDoubleAll.get(position).getMatchType(), "null",
                                        listDoubleAll.get(position).getDeclineReason(), "", "");
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onItemClick: ", e);
                            Analytics.sendCrashReport(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setSingleAllMatchesListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Doubles click handler for an adapter over listDoublefiltered, so positions match the rows of
     * the current filter.
     */
    private void setDoubleFilteredListeners() {
        try {
            if (adapterDouble != null) {
                adapterDouble.setOnMenuItemClickListener(null);
                adapterDouble.setOnMenuItemClickListener(new AllMatchesDoubleAdapter.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            JSONObject MatchObj = new JSONObject();
                            MatchObj.put("match_id", listDoublefiltered.get(position).getMatchID());
                            MatchObj.put("players", "4");
                            MatchObj.put("match_type", listDoublefiltered.get(position).getMatchType());
                            MatchObj.put("player1", username);
                            MatchObj.put("player2", listDoublefiltered.get(position).getPlayer3_small());
                            MatchObj.put("player3", listDoublefiltered.get(position).getPlayer2_small());
                            MatchObj.put("player4", listDoublefiltered.get(position).getPlayer4_small());
                            MatchObj.put("player1_img", listDoublefiltered.get(position).getPlayer1Img());
                            MatchObj.put("player2_img", listDoublefiltered.get(position).getPlayer3Img());
                            MatchObj.put("player3_img", listDoublefiltered.get(position).getPlayer2Img());
                            MatchObj.put("player4_img", listDoublefiltered.get(position).getPlayer4Img());
                            MatchObj.put("player1_nation", listDoublefiltered.get(position).getPlayer1Nation());
                            MatchObj.put("player2_nation", listDoublefiltered.get(position).getPlayer3Nation());
                            MatchObj.put("player3_nation", listDoublefiltered.get(position).getPlayer2Nation());
                            MatchObj.put("player4_nation", listDoublefiltered.get(position).getPlayer4Nation());
                            MatchObj.put("court_id", listDoublefiltered.get(position).getCourtId());
                            MatchObj.put("match_date", listDoublefiltered.get(position).getMatchDate());
                            MatchObj.put("time_of_day", listDoublefiltered.get(position).getTimeOfDay());
                            MatchObj.put("score1", listDoublefiltered.get(position).getScore1());
                            MatchObj.put("score2", listDoublefiltered.get(position).getScore2());
                            MatchObj.put("details", listDoublefiltered.get(position).getDetails());
                            MatchObj.put("can_edit", listDoublefiltered.get(position).getCanEdit());
                            MatchObj.put("confirmed", listDoublefiltered.get(position).getConfirmed());
                            MatchObj.put("matchCreatorId", listDoublefiltered.get(position).getMatchCreatorId());
                            if (Constants.DEBUG_MODE)
                                Log.i("MatchObj", MatchObj.toString());
                            // Unlike the filtered singles handler, no confirmed check is made
                            // before the decline paths.
                            if (listDoublefiltered.get(position).getDeclined().equals("1")) {
                                if (listDoublefiltered.get(position).getDeclineId().equals("1") && listDoublefiltered.get(position).getCanEdit() == 1) {
                                    mListener.openViewMatch("decline", "allMatches", MatchObj.toString(), "null",
                                            listDoublefiltered.get(position).getMatchType(), "null",
                                            listDoublefiltered.get(position).getDeclineReason(), "", "");
                                } else {
                                    mListener.openViewMatch("decline_view", "allMatches", MatchObj.toString(), "null",
                                            listDoublefiltered.get(position).getMatchType(), "null",
                                            listDoublefiltered.get(position).getDeclineReason(), "", "");
                                }
                            } else {
                                mListener.openViewMatch("view", "allMatches", MatchObj.toString(), "null",
                                        listDoublefiltered.get(position).getMatchType(), "null",
                                        listDoublefiltered.get(position).getDeclineReason(), "", "");
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onItemClick: ", e);
                            Analytics.sendCrashReport(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setSingleAllMatchesListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Posts one request for the player's matches and handles the reply in the callbacks. Both
     * lists are parsed from the same reply; typeStats, the mode chosen in onCreateView, only picks
     * which list and which no-data message are shown first.
     */
    private void getMatches(final int typeStats) {
        try {
            // Without a network the request is not sent and the network error screen is opened;
            // gamesLoaded stays false, so the tabs and spinner stay inactive, and the progress bar
            // is not hidden here.
            if (General.isNetworkAvailable()) {
                // The endpoint URL is a string resource; a missing resource raises
                // Resources.NotFoundException, the only exception this method catches, and other
                // exceptions reach onCreateView's handler.
                String url = getResources().getString(R.string.player_all_matches);
                StringRequest MyRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Hidden before any parsing so it goes away on every reply.
                                // gamesLoaded is set at once, so the tabs and spinner work even if
                                // parsing below fails.
                                progressBar.setVisibility(View.GONE);
                                gamesLoaded = true;
                                if (Constants.DEBUG_MODE)
                                    Log.d(TAG, "onResponse() returned: " + response);
                                // An empty body ends here: no list and no message are shown.
                                if (response.length() > 0) {
                                    try {
                                        JSONObject main = new JSONObject(response);
                                        // An object with no keys is handled like an empty body.
                                        if (main.length() >= 1) {
                                            // A "status" of "error" shows the starting mode's
                                            // no-data message and returns, leaving both lists with
                                            // their current contents.
                                            if (main.has("status") && main.getString("status").equals("error")) {
                                                if (typeStats == SINGLE_MODE) {
                                                    recyclerView.setVisibility(View.GONE);
                                                    General.setIncludeNoDataLayout(view, getString(R.string.all_matches_single_no_data_error), true);
                                                } else {
                                                    recyclerView.setVisibility(View.GONE);
                                                    General.setIncludeNoDataLayout(view, getString(R.string.all_matches_double_no_data_error), true);
                                                }
                                                return;
                                            } else {
                                                // Otherwise the reply must hold a "match" object; a
                                                // missing one throws JSONException and goes to the
                                                // catch below. Either of the two arrays may be
                                                // absent.
                                                JSONObject matchObj = main.getJSONObject("match");
                                                JSONArray JArraySingle = matchObj.has("singles") ? matchObj.getJSONArray("singles") : null;
                                                JSONArray JArrayDouble = matchObj.has("doubles") ? matchObj.getJSONArray("doubles") : null;
                                                // A missing or empty array leaves the list as it was
                                                // instead of clearing it; on a first load the list
                                                // is then still empty.
                                                if (JArraySingle != null && JArraySingle.length() > 0) {
                                                    if (listSingleAll == null)
                                                        listSingleAll = new ArrayList<>();
                                                    // Cleared before refilling so a repeated load does
                                                    // not add the same rows twice.
                                                    listSingleAll.clear();
                                                    for (int i = 0; i < JArraySingle.length(); i++) {
                                                        JSONObject allMatches = JArraySingle.getJSONObject(i);
                                                        // getInt and getString throw when a key is missing,
                                                        // which abandons the rest of the reply through the
                                                        // catch below; optString is used for fields that may
                                                        // be absent and gives an empty string for them. The
                                                        // viewed player's id, name and nation come from the
                                                        // arguments, not from the reply.
                                                        listSingleAll.add(new AllMatchesSingleList(
                                                                allMatches.getInt("match_id"),
                                                                allMatches.getString("match_date"),
                                                                allMatches.getString("court_id"),
                                                                allMatches.getInt("confirmed"),
                                                                allMatches.getString("time_of_day"),
                                                                allMatches.getString("decline_id"),
                                                                allMatches.getString("decline_reason"),
                                                                allMatches.getString("match_type"),
                                                                allMatches.getString("match_title"),
                                                                allMatches.getInt("can_edit"),
                                                                allMatches.getString("status"),
                                                                allMatches.getString("score1"),
                                                                allMatches.getString("score2"),
                                                                allMatches.optString("vs_id"),
                                                                allMatches.getString("vs"),
                                                                allMatches.getString("vs_small"),
                                                                allMatches.getString("vs_full"),
                                                                allMatches.optString("vs_nation_id"),
                                                                allMatches.getString("img"),
                                                                userid,
                                                                username,
                                                                allMatches.getString("profile_img"),
                                                                usernation,
                                                                allMatches.optString("details"),
                                                                allMatches.optString("declined"),
                                                                allMatches.optString("is_walkover"),
                                                                allMatches.optString("walkover_id"),
                                                                allMatches.getString("creator")));
                                                    }

                                                }
                                                if (JArrayDouble != null && JArrayDouble.length() > 0) {
                                                    if (listDoubleAll == null)
                                                        listDoubleAll = new ArrayList<>();
                                                    listDoubleAll.clear();
                                                    for (int j = 0; j < JArrayDouble.length(); j++) {
                                                        JSONObject allMatches = JArrayDouble.getJSONObject(j);
                                                        // Doubles rows get the player's name twice from the
                                                        // arguments, the partner from the "team" keys and
                                                        // the two opponents from the "vs" and "2vs" keys.
                                                        // "creator" is optional here, while singles rows
                                                        // require it.
                                                        listDoubleAll.add(new AllMatchesDoubleList(
                                                                allMatches.getInt("match_id"),
                                                                allMatches.getString("match_date"),
                                                                allMatches.getString("court_id"),
                                                                allMatches.getInt("confirmed"),
                                                                allMatches.getString("time_of_day"),
                                                                allMatches.getString("decline_id"),
                                                                allMatches.getString("decline_reason"),
                                                                allMatches.getString("match_type"),
                                                                allMatches.getString("match_title"),
                                                                allMatches.getInt("can_edit"),
                                                                allMatches.optString("declined"),
                                                                allMatches.getString("status"),
                                                                allMatches.getString("score1"),
                                                                allMatches.getString("score2"),
                                                                username,
                                                                username,
                                                                allMatches.getString("profile_img"),
                                                                usernation,
                                                                allMatches.getString("team"),
                                                                allMatches.getString("team_full"),
                                                                allMatches.optString("team_img"),
                                                                allMatches.optString("team_nation_id"),
                                                                allMatches.getString("vs"),
                                                                allMatches.getString("vs_full"),
                                                                allMatches.getString("vs_img"),
                                                                allMatches.optString("vs_nation_id"),
                                                                allMatches.getString("2vs"),
                                                                allMatches.getString("2vs_full"),
                                                                allMatches.getString("2img"),
                                                                allMatches.optString("2vs_nation_id"),
                                                                allMatches.optString("details"),
                                                                allMatches.optString("creator")));
                                                    }
                                                }
                                                // In "other" mode only confirmed matches are kept.
                                                // The loops run from the last index down, so
                                                // removing an entry never shifts an entry still to
                                                // be visited, and this runs before anything is
                                                // shown, so the first display and every later filter
                                                // see the reduced lists. Errors here are only
                                                // logged.
                                                try {
                                                    if (mode.equals("other")) {
                                                        if (listSingleAll.size() > 0) {
                                                            for (int i = listSingleAll.size() - 1; i >= 0; i--) {
                                                                if (listSingleAll.get(i).getConfirmed() == 0)
                                                                    listSingleAll.remove(listSingleAll.get(i));
                                                            }
                                                        }
                                                        if (listDoubleAll.size() > 0) {
                                                            for (int i = listDoubleAll.size() - 1; i >= 0; i--) {
                                                                if (listDoubleAll.get(i).getConfirmed() == 0)
                                                                    listDoubleAll.remove(listDoubleAll.get(i));
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    if (Constants.DEBUG_MODE)
                                                        Log.e(TAG, "onResponse: ", e);
                                                }

                                                // The starting mode's full list is shown rather than
                                                // a filtered one, so the all-matches click handler
                                                // is attached; status 2 and MATCH_ALL from setItems
                                                // select the same rows, so a later filter call gives
                                                // the same list.
                                                if (typeStats == SINGLE_MODE) {
                                                    if (listSingleAll != null) {
                                                        if (listSingleAll.size() > 0) {
                                                            // recyclerView is null once the view is gone,
                                                            // and then no adapter is set.
                                                            if (recyclerView != null) {
                                                                adapterSingle = new AllMatchesSingleAdapter(listSingleAll);
                                                                recyclerView.setVisibility(View.VISIBLE);
                                                                recyclerView.setAdapter(adapterSingle);
                                                                setSingleAllMatchesListeners();
                                                            }
                                                        } else {
                                                            recyclerView.setVisibility(View.GONE);
                                                            General.setIncludeNoDataLayout(view, getString(R.string.all_matches_single_no_data_error), true);
                                                        }
                                                    } else {
                                                        recyclerView.setVisibility(View.GONE);
                                                        General.setIncludeNoDataLayout(view, getString(R.string.all_matches_single_no_data_error), true);
                                                    }
                                                } else {
                                                    // Doubles branch of the same display step, using
                                                    // adapterDouble and the doubles no-data message.
                                                    if (typeStats == DOUBLE_MODE) {
                                                        if (listDoubleAll != null) {
                                                            if (listDoubleAll.size() > 0) {
                                                                if (recyclerView != null) {
                                                                    adapterDouble = new AllMatchesDoubleAdapter(listDoubleAll);
                                                                    recyclerView.setVisibility(View.VISIBLE);
                                                                    recyclerView.setAdapter(adapterDouble);
                                                                    setDoubleAllMatchesListeners();
                                                                }
                                                            } else {
                                                                recyclerView.setVisibility(View.GONE);
                                                                General.setIncludeNoDataLayout(view, getString(R.string.all_matches_double_no_data_error), true);
                                                            }
                                                        } else {
                                                            recyclerView.setVisibility(View.GONE);
                                                            General.setIncludeNoDataLayout(view, getString(R.string.all_matches_double_no_data_error), true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A parse failure shows the starting mode's no-data
                                        // message. Rows added to a list before the failing key
                                        // stay in it, because the list was cleared before the loop
                                        // began.
                                        if (Constants.DEBUG_MODE)
                                            Log.e(TAG, "onResponse: ", e);
                                        if (typeStats == SINGLE_MODE) {
                                            recyclerView.setVisibility(View.GONE);
                                            General.setIncludeNoDataLayout(view, getString(R.string.all_matches_single_no_data_error), true);
                                        } else {
                                            recyclerView.setVisibility(View.GONE);
                                            General.setIncludeNoDataLayout(view, getString(R.string.all_matches_double_no_data_error), true);
                                        }
                                        gamesLoaded = true;
                                        Analytics.sendCrashReport(e);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onResponse: ", error);
                                progressBar.setVisibility(View.GONE);
                                if (typeStats == SINGLE_MODE) {
                                    recyclerView.setVisibility(View.GONE);
                                    General.setIncludeNoDataLayout(view, getString(R.string.all_matches_single_no_data_error), true);
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    General.setIncludeNoDataLayout(view, getString(R.string.all_matches_double_no_data_error), true);
                                }
                                gamesLoaded = true;
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", userid);
                        // The debug log runs before the current user and token are added, so it
                        // shows only user_id.
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + params);
                        params.put("current_user", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        return params;
                    }
                };
                // Tagged with the class name; onDestroyView passes the same tag to cancelRequest
                // when the view goes away.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(MyRequest, getClass().getName());
            } else
                General.openNetworkError(getActivity(), 1);
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "getMatches: ", e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; any other host fails at attach
        // time rather than at the first row tap.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

    /**
     * Cancels the matches request and drops the references to views, adapters and the single
     * lists when the view goes away. setViews and onResponse recreate the lists if the view is
     * built again, and onCreateView asks for the matches again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Uses the same tag that getMatches gives to addToRequestQueueNoCache.
            MyRequests.getInstance(getActivity()).cancelRequest(getClass().getName());
            if (recyclerView != null) {
                // Empties the cached row views before the RecyclerView reference is released.
                recyclerView.getRecycledViewPool().clear();
                recyclerView = null;
            }
            if (tabMode != null) {
                tabMode = null;
            }
            if (spinner != null) {
                // Listeners are removed before the references are dropped, since they are
                // anonymous classes that keep a reference to this fragment.
                spinner.setOnItemSelectedListener(null);
                spinner = null;
            }
            if (adapterSingle != null) {
                adapterSingle.setOnMenuItemClickListener(null);
                adapterSingle = null;
            }
            // The doubles adapter is cleared the same way as the singles one.
            if (adapterDouble != null) {
                adapterDouble.setOnMenuItemClickListener(null);
                adapterDouble = null;
            }
            // listDoubleAll and listDoublefiltered are not touched here, so a rebuilt view starts
            // with the doubles of the last reply until a new reply with doubles replaces them.
            if (listSingleAll != null) {
                listSingleAll = null;
            }
            if (listSinglefiltered != null) {
                listSinglefiltered = null;
            }
            if (view != null) {
                view = null;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Spinner adapter that draws the closed spinner and each drop-down row with the same
     * custom_spinner layout and a light typeface, taking the label from filters by position.
     */
    class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * A new row is inflated on every call and convertView is not reused. If the inflation
         * itself fails, the exception is logged and reported and null is returned.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View row = null;
            try {
                // Uses the activity's inflater, so the fragment must be attached; the parent is
                // passed only for layout parameters, with attachToRoot false.
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(R.layout.custom_spinner, parent, false);
                TextView label = (TextView) row.findViewById(R.id.text_main_seen);
                label.setTypeface(General.getLightTypeface());
                label.setText(filters.get(position));
            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "getCustomView: ", e);
                Analytics.sendCrashReport(e);
            }
            return row;
        }

    }
}
