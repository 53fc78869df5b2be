/*
 * Shows one tournament from a JSON string of rounds passed in as arguments: a horizontal strip of
 * stages, a bracket table for one round, a list of confirmed results grouped by round caption,
 * header figures and an optional bottom banner. onCreateView clears the lists, builds the stage
 * strip, resets navigation to round "1", finds views, then fills the table, the results, the
 * banner and the headers in that order. Tapping a stage or a table arrow updates the shared fields
 * sR, stagePos, sID1, sID2 and arrowType and then rebuilds the table through getTableGames.
 * Tapping a confirmed match posts to the server, and a good reply is handed to the host activity,
 * which must implement OnFragmentInteractionListener. matchClicked blocks a second request while
 * one is pending.
 */
package net.calroren.tennisbook.myBook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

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
 * This Fragment Holds the Tournaments view page
 *
 */
public class TournamentViewFragment extends Fragment {

    /* Debug tag */
    private static final String TAG = "tournamentViewFragment";

    /**
     * Private preferences file "my_preferences", read for the user id, the user token and the
     * cached banner response. It is assigned only in onCreateView, so every method that reads it
     * depends on onCreateView having run first.
     */
    private SharedPreferences prefs;
    /**
     * Root of the inflated layout; every findViewById in this class searches under it, so it must
     * be set before setStages, setViews and the rest are called.
     */
    private View view;

    // Tournament Arguments
    private String tourid, tourname, tourrounds, tourdate, tourstatus, tourstatuslabel;
    /**
     * matches is a JSON array string with one object per round, each holding "round", "caption"
     * and "games". "games" is itself a JSON string whose "couples" array holds arrays of match
     * objects. showMessage must be "1" for the description block to appear.
     */
    private String matches, showMessage, message, ownerName, ownerId;

    /**
     * layoutBottomTournament is made visible by getTableGames when the user has a match to play,
     * and by setAd when a banner is configured.
     */
    private RelativeLayout layoutBottomTournament, layoutResults, layoutTournamentPlayMatch;
    private ImageView imgTrTable, imgTrResults;
    /**
     * The *Title views are filled by setHeaders; they are found in setViews, so setHeaders has to
     * run after it.
     */
    private TextView txtTableTab, txtResultsTab, txtDateTitle, txtGamesTitle, txtRoundsTitle, txtStatusTitle, txtTourOwnerName;
    private LinearLayout layoutTable;
    private SimpleDraweeView imgBanner;

    // Arguments keys
    private static final String MATCHES = "matches";
    /**
     * Each key is used both to write the Bundle in newInstance and to read it in onCreate; both
     * places must use the same string or the value arrives as null.
     */
    private static final String TOUR_ID = "tour_id";
    private static final String TOUR_NAME = "tour_name";
    private static final String TOUR_ROUNDS = "tour_rounds";
    private static final String TOUR_DATE = "tour_date";
    private static final String TOUR_STATUS = "tour_status";
    private static final String TOUR_STATUS_LABEL = "tour_status_label";
    private static final String SHOW_MESSAGE = "showMesage";
    private static final String MESSAGE = "message";
    private static final String OWNER_NAME = "ownerName";
    private static final String OWNER_ID = "ownerId";

    // Stages list
    private ArrayList<TournamentStagesList> stagesLists = new ArrayList<>();
    /**
     * Adapter for the stage strip. It is bound to stagesLists, which is changed in place, so every
     * change is followed by notifyDataSetChanged.
     */
    private TournamentStagesAdapter adapterHor;

    // Table
    private ArrayList<TournamentTableList> tableList = new ArrayList<>();
    /**
     * Recreated on each getTableGames call. It receives type, sID1, sID2, arrowType and sR as they
     * are at construction time, so those fields must be updated before the rebuild.
     */
    private TournamentTableAdapter adapterTable;
    /**
     * Table list view; scrollToSelected scrolls it after a rebuild.
     */
    private RecyclerView recyclerViewTable;

    // Tournament Results
    private ArrayList<TourResultsList> resList = new ArrayList<>();

    /* My Variables */
    private String type = "";
    /**
     * Ids of the game or couple to scroll to after arrow navigation. The right arrow stores couple
     * ids, the left arrows store game ids, and a stage tap clears both.
     */
    private String sID1 = "";
    private String sID2 = "";
    /**
     * "" at start, "none" after a stage tap, "right" or "left" after an arrow tap. It is passed to
     * the adapter and decides how scrollToSelected searches the rows.
     */
    private String arrowType = "";
    /**
     * Current round id as a string. The arrow handlers parse it to step it, for example "2"
     * becomes "3" on a right tap or "1" on a left tap.
     */
    private String sR = "";
    /**
     * Index into stagesLists for the highlighted stage. The arrows move it by one in step with sR,
     * and a stage tap sets it to the tapped position.
     */
    private Integer stagePos = 0;
    /**
     * Set true before a match-details request is sent. It is cleared on each error or empty-reply
     * path and in goToMatchDetails, so only one request runs at a time.
     */
    private boolean matchClicked = false;

    /**
     * Set in onAttach and cleared in onDetach; every use checks it for null so that taps after
     * detaching do nothing.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TournamentViewFragment.
     */
    public static TournamentViewFragment newInstance(String matches, String tour_id, String tour_name, String tour_rounds,
                                                     String tour_date, String tour_status, String tour_status_label,
                                                     String showMesage, String message, String ownerName, String ownerId) {
        // Stores all eleven values in the argument Bundle. The framework keeps the arguments when
        // it recreates the fragment, and onCreate reads them back.
        TournamentViewFragment fragment = new TournamentViewFragment();
        Bundle args = new Bundle();

        args.putString(MATCHES, matches);
        args.putString(TOUR_ID, tour_id);
        args.putString(TOUR_NAME, tour_name);
        args.putString(TOUR_ROUNDS, tour_rounds);
        args.putString(TOUR_DATE, tour_date);
        args.putString(TOUR_STATUS, tour_status);
        args.putString(TOUR_STATUS_LABEL, tour_status_label);
        args.putString(SHOW_MESSAGE, showMesage);
        args.putString(MESSAGE, message);
        args.putString(OWNER_NAME, ownerName);
        args.putString(OWNER_ID, ownerId);

        fragment.setArguments(args);
        return fragment;
    }

    public TournamentViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null, and the later parsing of matches then fails
        // inside the try blocks that surround it.
        if (getArguments() != null) {
            matches = getArguments().getString(MATCHES);
            tourid = getArguments().getString(TOUR_ID);
            tourname = getArguments().getString(TOUR_NAME);
            tourrounds = getArguments().getString(TOUR_ROUNDS);
            tourdate = getArguments().getString(TOUR_DATE);
            tourstatus = getArguments().getString(TOUR_STATUS);
            tourstatuslabel = getArguments().getString(TOUR_STATUS_LABEL);
            showMessage = getArguments().getString(SHOW_MESSAGE);
            message = getArguments().getString(MESSAGE);
            ownerName = getArguments().getString(OWNER_NAME);
            ownerId = getArguments().getString(OWNER_ID);
        }
    }

    /**
     * The order of calls below matters: setViews assigns the views that getTableGames, setAd and
     * setHeaders write to, and setAd runs after getTableGames so that its banner settings are
     * applied last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_view_tournament, container, false);

        // Must be set before getTableGames, which compares match players with the stored user id.
        prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

        try {
            // Skips all setup when the fragment is not attached, because getContext and the
            // listener would be missing.
            if (isAdded() && view != null) {

                //==================================//
                // clear the lists before anything //
                //==================================//

                resList.clear();
                // The lists are fields that outlive a destroyed view, so without clearing them a
                // recreated view would show every row twice.
                tableList.clear();
                stagesLists.clear();

                // Builds the stage strip and its tap listener; it needs only view, so it can run
                // before setViews.
                setStages();

                // set the round to 1st round
                sR = "1";
                // Navigation starts at round id "1" and stage index 0. arrowType is "", which
                // scrollToSelected treats as neither direction, so no scroll happens on the first
                // table build.
                stagePos = 0;
                sID1 = "";
                sID2 = "";
                arrowType = "";

                // Must come before getTableGames, because that method changes the visibility of
                // layoutTournamentPlayMatch, layoutBottomTournament and imgBanner, which are
                // assigned here.
                setViews();

                // get first round stage table
                getTableGames(sR);

                // The results are built from the same matches string, independent of the selected
                // round.
                setResults();

                // Matches the default tab state set in setViews, where the table tab is marked as
                // selected.
                layoutTable.setVisibility(View.VISIBLE);

                // Runs after getTableGames, so an active banner of type 1, 4 or 5 sets imgBanner
                // visible again even when getTableGames hid it to show the play-match button.
                setAd();
                setHeaders();

                Analytics.sendScreen("TOURNAMENT VIEW");
            }
        } catch (Exception e) {
            // Any exception during setup is logged in debug mode and reported, and the view is
            // still returned, possibly only partly filled.
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }

            Analytics.sendCrashReport(e);
        }

        return view;
    }

    /**
     * Fills the header block. The games count comes from getGames, which parses matches again, so
     * the count covers every round, not only the one shown.
     */
    private void setHeaders() {
        try {
            // The header title is "TOURNAMENT: " followed by the tournament name.
            General.setIncludeHeaderLayout(view, "TOURNAMENT: " + tourname, 0, true, R.drawable.tournament_main_small);

            // set the headers
            txtDateTitle.setText(tourdate);
            // Shown as a decimal string; an unparsable matches string shows "0".
            txtGamesTitle.setText(String.valueOf(getGames()));
            txtRoundsTitle.setText(tourrounds);
            txtStatusTitle.setText(tourstatuslabel);

            // check if show message is 1
            LinearLayout showlayout = (LinearLayout) view.findViewById(R.id.tour_descr_layout);
            TextView txtMessage = (TextView) view.findViewById(R.id.tour_descr_text);

            txtMessage.setTypeface(General.getLightTypeface());

            // set tournament owner name
            txtTourOwnerName.setText(ownerName);

            // Any value other than "1" leaves the description block at the visibility the layout
            // gives it. A null showMessage throws here and is caught and reported below.
            if (showMessage.equals("1")) {
                txtMessage.setText(message);
                showlayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setHeaders: ", e);
            }

            Analytics.sendCrashReport(e);

        }
    }

    /**
     * Finds the tab, layout and header views, wires the tab and play-match clicks and applies the
     * default table-tab look. Only Resources.NotFoundException is caught here; other exceptions
     * reach the catch in onCreateView.
     */
    private void setViews() {
        try {

            layoutTournamentPlayMatch = (RelativeLayout) view.findViewById(R.id.layoutTournamentPlayMatch);
            layoutBottomTournament = (RelativeLayout) view.findViewById(R.id.layoutBottomTournament);

            // Let's Set our tabs
            txtTableTab = (TextView) view.findViewById(R.id.txt_table_tab);
            txtResultsTab = (TextView) view.findViewById(R.id.txt_result_tab);
            imgTrTable = (ImageView) view.findViewById(R.id.img_table_tab);
            imgTrResults = (ImageView) view.findViewById(R.id.img_results_tab);
            layoutTable = (LinearLayout) view.findViewById(R.id.tour_table_layout);
            layoutResults = (RelativeLayout) view.findViewById(R.id.tour_results_layout);

            // Arrow Image state
            txtTableTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        imgTrTable.setVisibility(View.VISIBLE);
                        imgTrResults.setVisibility(View.GONE);

                        txtTableTab.setBackgroundResource(R.drawable.tab_selected_bg);
                        txtResultsTab.setBackgroundResource(0);

                        txtTableTab.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_text));
                        txtResultsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));

                        layoutTable.setVisibility(View.VISIBLE);
                        layoutResults.setVisibility(View.GONE);

                        txtTableTab.setShadowLayer(2, 0, -2, Color.BLACK);
                        txtResultsTab.setShadowLayer(0, 0, 0, 0);

                        Analytics.sendScreen("TOURNAMENT TABLE");

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }

                        Analytics.sendCrashReport(e);

                    }
                }
            });


            // Shows the results layout and hides the table, the reverse of the table tab handler
            // above.
            txtResultsTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        imgTrResults.setVisibility(View.VISIBLE);
                        imgTrTable.setVisibility(View.GONE);

                        txtTableTab.setBackgroundResource(0);
                        txtResultsTab.setBackgroundResource(R.drawable.tab_selected_bg);

                        txtTableTab.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));
                        txtResultsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_text));

                        layoutTable.setVisibility(View.GONE);
                        layoutResults.setVisibility(View.VISIBLE);

                        txtResultsTab.setShadowLayer(2, 0, -2, Color.BLACK);
                        txtTableTab.setShadowLayer(0, 0, 0, 0);

                        Analytics.sendScreen("TOURNAMENT RESULTS");

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }

                        Analytics.sendCrashReport(e);

                    }
                }
            });

            // Opens the new-match flow for this tournament; the button is made visible only by
            // getTableGames.
            layoutTournamentPlayMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMatch();
                }
            });

            // Set first tab selected
            imgTrTable.setVisibility(View.VISIBLE);
            // Same look as a table-tab click, applied without sending the analytics screen event.
            imgTrResults.setVisibility(View.GONE);
            txtTableTab.setBackgroundResource(R.drawable.tab_selected_bg);
            txtResultsTab.setBackgroundResource(0);

            txtTableTab.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_text));
            txtResultsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));
            txtTableTab.setShadowLayer(2, 0, -2, Color.BLACK);
            txtResultsTab.setShadowLayer(0, 0, 0, 0);

            // The bottom banner image; getTableGames hides it and setAd shows it.
            imgBanner = (SimpleDraweeView) view.findViewById(R.id.tournament_bottom_banner);

            // Headers Views
            TextView txtDateDescr = (TextView) view.findViewById(R.id.txt_llt_view_date_descr);
            // Only the *Title views and the owner name are kept in fields; the *Descr labels are
            // local because they only need a typeface.
            txtDateTitle = (TextView) view.findViewById(R.id.txt_llt_view_date_title);
            TextView txtGamesDescr = (TextView) view.findViewById(R.id.txt_llt_view_games_descr);
            txtGamesTitle = (TextView) view.findViewById(R.id.txt_llt_view_games_title);
            TextView txtRoundsDescr = (TextView) view.findViewById(R.id.txt_llt_view_rounds_descr);
            txtRoundsTitle = (TextView) view.findViewById(R.id.txt_llt_view_rounds_title);
            TextView txtStatusDescr = (TextView) view.findViewById(R.id.txt_llt_view_status_descr);
            txtStatusTitle = (TextView) view.findViewById(R.id.txt_llt_view_status_title);
            TextView txtOwnerDescr = (TextView) view.findViewById(R.id.txt_owner_name_descr);
            txtTourOwnerName = (TextView) view.findViewById(R.id.txt_owner_name_title);

            // Set the font
            txtDateDescr.setTypeface(General.getLightTypeface());
            // Every header label and value uses the light typeface from General.
            txtDateTitle.setTypeface(General.getLightTypeface());
            txtGamesDescr.setTypeface(General.getLightTypeface());
            txtGamesTitle.setTypeface(General.getLightTypeface());
            txtRoundsDescr.setTypeface(General.getLightTypeface());
            txtRoundsTitle.setTypeface(General.getLightTypeface());
            txtStatusDescr.setTypeface(General.getLightTypeface());
            txtStatusTitle.setTypeface(General.getLightTypeface());
            txtOwnerDescr.setTypeface(General.getLightTypeface());
            txtTourOwnerName.setTypeface(General.getLightTypeface());
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }

            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Builds {"competition_id": tourid} and passes it as a string to MatchDateFragment.newInstance
     * along with the literals "toplay" and "3", then asks the host to show that fragment.
     */
    private void openMatch() {
        try {

            JSONObject infoTour = new JSONObject();
            infoTour.put("competition_id", tourid);

            MatchDateFragment fragment = MatchDateFragment.newInstance("toplay", infoTour.toString(), "3");
            // When detached there is no host to swap fragments, so the tap does nothing.
            if (mListener != null) {
                mListener.changeFragment(fragment, "MatchDateFragment");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts every match object in every couple of every round; the innermost loop adds one per
     * element, which amounts to adding play.length(). For example, a round with couples
     * [[a,b],[c,d]] plus a round with [[e]] gives 5. An empty matches string fails to parse, so
     * the result is 0 and a crash report is sent; a failure part way through returns the count
     * reached so far.
     */
    private int getGames() {
        int nGames = 0;
        try {

            JSONArray rounds = new JSONArray(matches);
            if (rounds.length() > 0) {
                for (int i = 0; i < rounds.length(); i++) {
                    JSONObject sides = rounds.getJSONObject(i);
                    // "games" holds JSON as a string, so it is parsed a second time before
                    // "couples" can be read.
                    JSONObject games = new JSONObject(sides.getString("games"));
                    JSONArray couples = games.getJSONArray("couples");

                    if (couples.length() > 0) {
                        for (int j = 0; j < couples.length(); j++) {
                            JSONArray play = couples.getJSONArray(j);

                            if (play.length() > 0) {
                                for (int k = 0; k < play.length(); k++) {
                                    nGames++;
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getGames: ", e);
            }

            Analytics.sendCrashReport(e);
        }


        return nGames;
    }

    /**
     * Binds the stage adapter, fills stagesLists with one entry per round in array order, marks
     * the first as selected, and sets the tap listener that switches the table to another round.
     */
    private void setStages() {
        try {

            // The adapter is bound while the list is still empty; the rows are added afterwards
            // and announced with notifyDataSetChanged.
            adapterHor = new TournamentStagesAdapter(stagesLists);
            RecyclerView recycler_view_horizontal = (RecyclerView) view.findViewById(R.id.recycler_tournament_stages);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recycler_view_horizontal.setHasFixedSize(true);
            recycler_view_horizontal.setFocusable(false);
            recycler_view_horizontal.setLayoutManager(layoutManager);
            recycler_view_horizontal.setAdapter(adapterHor);

            // An empty matches string leaves the strip empty, but the tap listener is still
            // attached below.
            if (!matches.equals("")) {
                try {
                    JSONArray rounds = new JSONArray(matches);
                    if (rounds.length() > 0) {
                        for (int i = 0; i < rounds.length(); i++) {
                            JSONObject sides = rounds.getJSONObject(i);

                            // Each entry keeps the round id, its caption and the raw games string,
                            // and starts unselected.
                            stagesLists.add(new TournamentStagesList(sides.getString("round"), sides.getString("caption"), sides.getString("games"), false));
                        }

                        if (stagesLists.size() > 0) {
                            // Set first one always selected
                            stagesLists.get(0).setSelected(true);

                            adapterHor.notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    // A parse error keeps the stages added before it, without highlighting any of
                    // them or notifying the adapter; only a debug log is written.
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setStages: ", e);
                    }
                }

            }

            // A stage tap clears the scroll targets and sets arrowType to "none" so
            // scrollToSelected does nothing. It sets sR before calling getTableGames because the
            // new table adapter is built from the field sR, while the argument only chooses which
            // round's games to load.
            adapterHor.setOnMenuItemClickListener(new TournamentStagesAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        sID1 = "";
                        sID2 = "";
                        arrowType = "none";

                        sR = stagesLists.get(position).getRound_id();
                        getTableGames(stagesLists.get(position).getRound_id());

                        adapterHor.notifyDataSetChanged();

                        stagePos = null;
                        // Storing the tapped position keeps later arrow steps relative to this
                        // stage.
                        stagePos = position;

                        // Moves the highlight to the tapped stage and refreshes the strip.
                        setSelectedStage(position);

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                    }
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setStages: ", e);
            }

            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Collects every confirmed match from all rounds, in round order, into resList. It then marks
     * a section at the first row of each distinct round caption and shows the list through
     * SimpleSectionedRecyclerViewAdapter, or shows a no-data message when there are no rows.
     */
    private void setResults() {
        try {

            // The plain results adapter; further down it is wrapped in the sectioned adapter,
            // which draws the round headers.
            final TourResultsAdapter adapter = new TourResultsAdapter(resList);

            RecyclerView recycler_view = (RecyclerView) view.findViewById(R.id.recycler_tour_results);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setHasFixedSize(true);
            recycler_view.setFocusable(false);
            recycler_view.setLayoutManager(layoutManager);
            recycler_view.setAdapter(adapter);

            // Each Section pairs a row index in resList with a caption string.
            List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>();

            // resList is shared with the adapter created above, so it is emptied in place rather
            // than replaced.
            resList.clear();

            // With an empty matches string neither the list nor the no-data message is set up
            // here.
            if (!matches.equals("")) {
                try {
                    JSONArray rounds = new JSONArray(matches);
                    if (rounds.length() > 0) {
                        for (int i = 0; i < rounds.length(); i++) {
                            JSONObject sides = rounds.getJSONObject(i);
                            JSONObject games = new JSONObject(sides.getString("games"));
                            JSONArray couples = games.getJSONArray("couples");

                            if (couples.length() > 0) {
                                for (int j = 0; j < couples.length(); j++) {
                                    JSONArray play = couples.getJSONArray(j);

                                    if (play.length() > 0) {
                                        for (int k = 0; k < play.length(); k++) {
                                            JSONObject score = play.getJSONObject(k);
                                            // Only matches whose "confirmed" is "1" are listed;
                                            // all others are skipped without notice.
                                            if (score.getString("confirmed").equals("1")) {
                                                // Each row copies the match fields plus the round id
                                                // and caption of its round. A missing key throws
                                                // JSONException, which jumps to the catch below and
                                                // skips the section and empty-list handling.
                                                resList.add(new TourResultsList(score.getString("id"), score.getString("game"),
                                                        score.getString("user1_id"), score.getString("user1"),
                                                        score.getString("user2_id"), score.getString("user2"),
                                                        score.getString("score1"), score.getString("score2"),
                                                        score.getString("confirmed"), score.getString("game_to_upd"),
                                                        sides.getString("round"), sides.getString("caption"), score.getString("walkover"), score.getString("walkover_player_id"))
                                                );
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // When nothing is confirmed the list is hidden and the no-data layout shows
                    // the message instead.
                    if (resList.size() == 0) {
                        recycler_view.setVisibility(View.GONE);
                        General.setIncludeNoDataLayout(view, "There are no confirmed matches yet.", true);
                    } else {
                        recycler_view.setVisibility(View.VISIBLE);
                        /* Loop through and group the rounds */
                        int sectionedPosition = 0;
                        // A section is added at the index where a caption first appears. For
                        // captions [R1, R1, SF, F] the sections are (0, R1), (2, SF) and (3, F). A
                        // caption already used is never added again, even if it comes back later
                        // in the list.
                        for (int j = 0; j < resList.size(); j++) {
                            if (sections.size() == 0) {
                                sections.add(new SimpleSectionedRecyclerViewAdapter.Section(sectionedPosition, resList.get(j).getRoundCaption()));
                            } else {
                                boolean found = false;
                                for (SimpleSectionedRecyclerViewAdapter.Section section : sections) {
                                    if (section.getTitle().toString().equals(resList.get(j).getRoundCaption()))
                                        found = true;
                                }

                                if (!found)
                                    sections.add(new SimpleSectionedRecyclerViewAdapter.Section(sectionedPosition, resList.get(j).getRoundCaption()));

                            }

                            sectionedPosition++;
                        }

                        // Sized to match sections so that toArray fills it directly.
                        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];

                        // Section headers use the section_tour_results layout, with the caption
                        // written into txt_round.
                        SimpleSectionedRecyclerViewAdapter mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(getContext(), R.layout.section_tour_results, R.id.txt_round, adapter);
                        mSectionedAdapter.setSections(sections.toArray(dummy));

                        // set the adapter
                        recycler_view.setAdapter(mSectionedAdapter);

                        adapter.notifyDataSetChanged();

                        // Row taps request match details only while no other request is pending;
                        // matchClicked is set before the network call.
                        adapter.setOnMenuItemClickListener(new TourResultsAdapter.OnMenuItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                try {

                                    if (!matchClicked) {

                                        matchClicked = true;

                                        // resList is a field that is always initialised, so this
                                        // check always passes.
                                        if (resList != null) {

                                            // get the id
                                            if (resList.get(position).getConfirmed().equals("1")) {

                                                // The id sent is the row's match "id", which becomes
                                                // match_id in the request.
                                                getMatchDetails(resList.get(position).getId());

                                            } else {
                                                MyMessage.showStatusMessages("This match is not confirmed.", MyMessage.MSG_LENGTH, 0);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onItemClick: ", e);
                                    }

                                    // Clears the guard when the tap handler throws, so later taps
                                    // still work.
                                    matchClicked = false;
                                }
                            }
                        });
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setResults: ", e);
            }

            Analytics.sendCrashReport(e);

        }
    }

    /**
     * Rebuilds the table for the given round id. It finds the round's couples, shows the
     * play-match button when the current user has an unconfirmed match in a running tournament,
     * turns each couple into one row, marks the round as final when the last couple has one match,
     * then swaps in a new adapter and reattaches all click listeners.
     */
    private void getTableGames(String round) {
        try {

            // An adapter is bound at once so that the listeners below have a target even when no
            // rows are found. It gets the previous value of type, which is recomputed further
            // down.
            adapterTable = new TournamentTableAdapter(tableList, type, sID1, sID2, arrowType, sR);
            recyclerViewTable = (RecyclerView) view.findViewById(R.id.recycler_tournament_table);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerViewTable.setHasFixedSize(true);
            recyclerViewTable.setFocusable(false);
            recyclerViewTable.setLayoutManager(layoutManager);
            recyclerViewTable.setAdapter(adapterTable);

            // tableList is shared with the adapter that was just created, so it is emptied in
            // place.
            tableList.clear();

            if (!matches.equals("")) {
                try {
                    JSONArray rounds = new JSONArray(matches);
                    if (rounds.length() > 0) {
                        // Starts empty. If no round has a matching "round" value, it stays empty
                        // and no rows are built; if several match, the last one wins.
                        JSONObject games = new JSONObject();

                        for (int i = 0; i < rounds.length(); i++) {
                            JSONObject sides = rounds.getJSONObject(i);

                            if (sides.getString("round").equals(round)) {
                                games = new JSONObject(sides.getString("games"));
                            }
                        }

                        // An empty games object means the round was not found, so the table stays
                        // empty.
                        if (games.length() > 0) {

                            JSONArray couples = games.getJSONArray("couples");
                            // After the loop this holds the last couple, which is used below to
                            // detect the final round.
                            JSONArray play = new JSONArray();

                            // Games
                            if (couples.length() > 0) {
                                for (int j = 0; j < couples.length(); j++) {
                                    play = couples.getJSONArray(j);

                                    // when a user has a next game in specific tourn
                                    // show the view for playing the game
                                    // for the ones that we are going to play
                                    // only
                                    if (tourstatus.equals("1")) {
                                        // Runs only when tourstatus is "1". The current user's id
                                        // from prefs is compared with both players of each match,
                                        // and the first unconfirmed match found shows the
                                        // play-match bar. break only leaves this inner loop, so
                                        // the couple is still added as a row. Nothing here hides
                                        // the bar again.
                                        if (play.length() > 0) {
                                            for (int k = 0; k < play.length(); k++) {

                                                if ((play.getJSONObject(k).getString("user1_id").equals(prefs.getString("tennis_book.user_id", "")) ||
                                                        play.getJSONObject(k).getString("user2_id").equals(prefs.getString("tennis_book.user_id", ""))) &&
                                                        play.getJSONObject(k).getString("confirmed").equals("0")) {
                                                    // show the view for playing / sending result
                                                    layoutTournamentPlayMatch.setVisibility(View.VISIBLE);
                                                    layoutBottomTournament.setVisibility(View.VISIBLE);
                                                    imgBanner.setVisibility(View.GONE);

                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // A one-match couple fills the second-game fields with "".
                                    // Otherwise the first two matches fill both halves of the row,
                                    // and any match after the second is not used.
                                    if (play.length() == 1) {
                                        tableList.add(new TournamentTableList(
                                                play.getJSONObject(0).getString("id"), "", play.getJSONObject(0).getString("game"), "",
                                                play.getJSONObject(0).getString("user1_id"), play.getJSONObject(0).getString("user1"),
                                                play.getJSONObject(0).getString("user2_id"), play.getJSONObject(0).getString("user2"),
                                                "", "", "", "",
                                                play.getJSONObject(0).getString("score1"), play.getJSONObject(0).getString("score2"),
                                                "", "",
                                                play.getJSONObject(0).getString("confirmed"), play.getJSONObject(0).getString("game_to_upd"),
                                                "", ""
                                        ));
                                    } else {
                                        // In a two-match row, only the first match's confirmed
                                        // value and game_to_upd go into the first-game slots, and
                                        // only the second match's go into the second-game slots.
                                        tableList.add(new TournamentTableList(
                                                play.getJSONObject(0).getString("id"), play.getJSONObject(1).getString("id"),
                                                play.getJSONObject(0).getString("game"), play.getJSONObject(1).getString("game"),
                                                play.getJSONObject(0).getString("user1_id"), play.getJSONObject(0).getString("user1"),
                                                play.getJSONObject(0).getString("user2_id"), play.getJSONObject(0).getString("user2"),
                                                play.getJSONObject(1).getString("user1_id"), play.getJSONObject(1).getString("user1"),
                                                play.getJSONObject(1).getString("user2_id"), play.getJSONObject(1).getString("user2"),
                                                play.getJSONObject(0).getString("score1"), play.getJSONObject(0).getString("score2"),
                                                play.getJSONObject(1).getString("score1"), play.getJSONObject(1).getString("score2"),
                                                play.getJSONObject(0).getString("confirmed"), play.getJSONObject(0).getString("game_to_upd"),
                                                play.getJSONObject(1).getString("confirmed"), play.getJSONObject(1).getString("game_to_upd")
                                                )
                                        );
                                    }


                                }
                            }

                            // a single game in the last couple marks the final round
                            if (play.length() == 1) {
                                // For example, a last couple [[m]] makes type "final", while [[a,
                                // b]] leaves it "".
                                type = "final";
                            } else {
                                type = "";
                            }

                        }

                        if (tableList.size() > 0) {
                            // Recreated so that the adapter receives the type just computed; the
                            // adapter created at the start still had the old value.
                            adapterTable = new TournamentTableAdapter(tableList, type, sID1, sID2, arrowType, sR);

                            recyclerViewTable.setAdapter(adapterTable);
                            adapterTable.notifyDataSetChanged();

                            // Runs after the new adapter is set so the scroll targets the new
                            // rows.
                            scrollToSelected(arrowType);

                            // type is reset so that the next rebuild starts from "" no matter
                            // which round was shown.
                            if (type.equals("final")) {
                                type = "";
                            }
                        }
                    }

                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "getTableGames: ", e);
                    }
                }

            }

            // The listeners are attached to whichever adapter is current at this point: the
            // replacement when rows exist, otherwise the empty one from the start of the method.
            adapterTable.setOnMatch1ItemClickListener(new TournamentTableAdapter.OnMatch1ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // The first game of a row opens details only when its confirmed value is "1";
                    // otherwise a message says it is not confirmed.
                    if (!matchClicked) {

                        // check if g1 is confirmed
                        if (tableList.get(position).getG1_confirmed().equals("1")) {

                            matchClicked = true;

                            // Only the tap on a confirmed game sets matchClicked, and
                            // getMatchDetails clears it again.
                            getMatchDetails(tableList.get(position).getId_1());
                        } else {
                            MyMessage.showStatusMessages("This match is not confirmed.", MyMessage.MSG_LENGTH, 0);
                        }
                    }
                }
            });

            // Same as the first-game handler, but it uses the second game's confirmed flag and id.
            adapterTable.setOnMatch2ItemClickListener(new TournamentTableAdapter.OnMatch2ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    if (!matchClicked) {

                        // check if g2 is confirmed
                        if (tableList.get(position).getG2_confirmed().equals("1")) {
                            matchClicked = true;
                            getMatchDetails(tableList.get(position).getId_2());
                        } else {
                            MyMessage.showStatusMessages("This match is not confirmed.", MyMessage.MSG_LENGTH, 0);
                        }
                    }
                }
            });

            // The right arrow moves to the next round. It stores the row's two couple ids so that
            // scrollToSelected can find the next-round row whose game ids equal either one. For
            // example, sR "1" becomes "2" and stagePos 0 becomes 1.
            adapterTable.setOnArrowRightItemClickListener(new TournamentTableAdapter.OnArrowRightItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    if (tableList.size() > 0) {

                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "onItemClick() returned: " + "Couple1ID" + tableList.get(position).getG1_couple_id() + "Couple2ID" + tableList.get(position).getG2_couple_id());
                        }

                        // Called on the old adapter before getTableGames replaces it.
                        adapterTable.destroyHandler();

                        sID1 = tableList.get(position).getG1_couple_id();
                        sID2 = tableList.get(position).getG2_couple_id();

                        arrowType = "right";

                        // sR must hold an integer string; anything else throws
                        // NumberFormatException, which is not caught in this handler.
                        int res = Integer.parseInt(sR);
                        res++;
                        sR = String.valueOf(res);

                        // call method that sets the selected stage from the horizontal recycler based on arrow
                        stagePos++;
                        // Moves the highlight in the stage strip so it stays in step with the
                        // round loaded next.
                        setSelectedStage(stagePos);

                        getTableGames(String.valueOf(res));
                    }
                }
            });

            // The left arrow of the first game moves back one round. It stores that game's id in
            // sID1 so that scrollToSelected("left") can find the earlier row whose first couple id
            // equals it.
            adapterTable.setOnArrowLeft1ItemClickListener(new TournamentTableAdapter.OnArrowLeft1ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    if (tableList.size() > 0) {

                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "onItemClick() returned: " + "Couple1ID" + tableList.get(position).getG1_couple_id());
                        }

                        adapterTable.destroyHandler();

                        // The game id is used here, while the right arrow stores couple ids;
                        // scrollToSelected compares the ids in the opposite way.
                        sID1 = tableList.get(position).getGame1_id();
                        sID2 = "";

                        arrowType = "left";

                        // Steps the round back by one, for example "3" to "2", and stagePos is
                        // lowered in step below.
                        int res = Integer.parseInt(sR);
                        res--;
                        sR = String.valueOf(res);

                        // call method that sets the selected stage from the horizontal recycler based on arrow
                        stagePos--;
                        setSelectedStage(stagePos);

                        // Call get games
                        getTableGames(String.valueOf(res));
                    }
                }
            });

            // The second game's left arrow does the same as the first, but stores the second
            // game's id in sID2 and clears sID1.
            adapterTable.setOnArrowLeft2ItemClickListener(new TournamentTableAdapter.OnArrowLeft2ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    if (Constants.DEBUG_MODE) {
                        Log.d(TAG, "onItemClick() returned: " + "Couple2ID" + tableList.get(position).getGame2_id());
                    }

                    adapterTable.destroyHandler();

                    sID1 = "";
                    sID2 = tableList.get(position).getGame2_id();

                    arrowType = "left";


                    // Same round step as the other left arrow, for example "3" to "2".
                    int res = Integer.parseInt(sR);
                    res--;
                    sR = String.valueOf(res);

                    // call method that sets the selected stage from the horizontal recycler based on arrow
                    stagePos--;
                    setSelectedStage(stagePos);

                    // Call get Table games
                    getTableGames(String.valueOf(res));

                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getTableGames: ", e);
            }
        }
    }

    /* This method get a match id and loads his info */
    private void getMatchDetails(final String match) {
        // Posts the tournament id, match id, user id and decrypted token to the match-details URL.
        // A reply that has "status" counts as an error and shows "reason" or a fallback message;
        // any other reply goes to goToMatchDetails. matchClicked is cleared on each failure path
        // here, and on success by goToMatchDetails.
        try {
            // Without a network the request is not sent; the network error is shown and the guard
            // is released.
            if (General.isNetworkAvailable()) {
                String url = getResources().getString(R.string.tournament_table_match_post_url);

                StringRequest myReq = new StringRequest(Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // An empty reply only releases the guard, with no message to the
                                // user.
                                if (response.length() > 0) {
                                    try {
                                        JSONObject ojres = new JSONObject(response);

                                        if (Constants.DEBUG_MODE) {
                                            Log.d(TAG, "onResponse() returned: " + ojres);
                                        }

                                        //============================//
                                        // check if there is an error //
                                        //============================//

                                        if (ojres.has("status")) {

                                            // reset matchClickedVariable
                                            matchClicked = false;

                                            // A server reason is shown as is; without one, a
                                            // generic retry message is shown.
                                            if (ojres.has("reason"))
                                                MyMessage.showStatusMessages(ojres.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                            else
                                                MyMessage.showStatusMessages("Try again Later", MyMessage.MSG_LENGTH, 0);
                                        } else {
                                            // No error go to match details activity
                                            goToMatchDetails(ojres, match);
                                        }


                                    } catch (JSONException e) {
                                        if (Constants.DEBUG_MODE) {
                                            Log.e(TAG, "onResponse: ", e);
                                        }

                                        // reset matchClickedVariable
                                        matchClicked = false;
                                    }

                                } else {
                                    // reset matchClickedVariable
                                    matchClicked = false;
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE) {
                                    Log.d("Error.Response", String.valueOf(error));
                                }

                                // reset matchClickedVariable
                                matchClicked = false;
                            }
                        }
                ) {
                    // Volley calls this while building the request body, so the user id and token
                    // are read from prefs when the request is sent.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("tournament_id", tourid);
                        params.put("match_id", match);
                        // The user id comes from the same preference key that getTableGames uses
                        // to spot the user's own matches.
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        if (Constants.DEBUG_MODE) {
                            // keep the user token out of the log
                            Map<String, String> logParams = new HashMap<String, String>(params);
                            logParams.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + logParams);
                        }

                        return params;
                    }
                };

                // Requests are tagged with this class name in the shared queue.
                MyRequests.getInstance(getActivity()).addToRequestQueue(myReq, this.getClass().getName());

            } else {
                // Calls General.openNetworkError with the activity and the code 1.
                General.openNetworkError(getActivity(), 1);

                // reset matchClickedVariable
                matchClicked = false;
            }

        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getMatchDetails: ", e);
            }

            // reset matchClickedVariable
            matchClicked = false;
        }
    }

    /* This method goes to single match details view passing all
    * that info it needs
    * */
    private void goToMatchDetails(JSONObject obj, String game_id) {
        // Clears the guard first, then flattens the reply's "result" object and the top-level
        // can_edit into a new JSON object for the host's match view. optString turns a missing
        // field into "", but a missing "result" or "is_walkover" throws before navigation, with
        // only a debug log.
        try {
            // reset matchClickedVariable
            matchClicked = false;

            JSONObject res = obj.getJSONObject("result");

            JSONObject data = new JSONObject();

            // match_id is the id that was tapped, not a value from the reply.
            data.put("match_id", game_id);
            // Fixed values written for every tournament match opened from this screen.
            data.put("players", "2");
            data.put("match_type", "3");
            data.put("player1", res.optString("player1"));
            data.put("player2", res.optString("player2"));
            data.put("player1_id", res.optString("player1_id"));
            data.put("player2_id", res.optString("player2_id"));
            data.put("player1_img", res.optString("player1_img"));
            data.put("player2_img", res.optString("player2_img"));
            data.put("player1_nation", res.optString("player1_nation"));
            data.put("player2_nation", res.optString("player2_nation"));
            data.put("court_id", res.optString("court_id"));
            data.put("match_date", res.optString("match_date"));
            data.put("time_of_day", res.optString("time_of_day"));
            data.put("score1", res.optString("score1"));
            data.put("score2", res.optString("score2"));
            data.put("details", res.optString("details"));
            data.put("can_edit", obj.optString("can_edit"));
            data.put("confirmed", res.optString("confirmed"));

            // The host receives the data as a string; walkover_winner uses optString, so it is ""
            // when absent.
            if (mListener != null) {
                // go next
                mListener.openViewMatch("view", "other", data.toString(), "null", "3", "null", "", obj.getString("is_walkover"), obj.optString("walkover_winner"));
            }

            if (Constants.DEBUG_MODE) {
                Log.i("MatchObj", data.toString());
            }


        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "goToMatchDetails: ", e);
            }
        }
    }

    /**
     * After a rebuild, scrolls to the row tied to the last arrow tap. For "right" it compares each
     * row's game1 and game2 ids with sID1 and sID2; for "left" it compares each row's G1 couple id
     * with them. Each matching row starts a smooth scroll, and any direction other than "right" or
     * "left" does nothing.
     */
    private void scrollToSelected(String direction) {
        try {
            if (!direction.equals("none")) {
                if (direction.equals("right")) {

                    for (int i = 0; i < tableList.size(); i++) {
                        // Checks rows in index order; a row can match more than one of the four
                        // tests.
                        if (tableList.get(i).getGame1_id().equals(sID1)) {
                            recyclerViewTable.getLayoutManager().smoothScrollToPosition(recyclerViewTable, null, i);
                        }

                        if (tableList.get(i).getGame2_id().equals(sID1)) {
                            recyclerViewTable.getLayoutManager().smoothScrollToPosition(recyclerViewTable, null, i);
                        }

                        if (tableList.get(i).getGame1_id().equals(sID2)) {
                            recyclerViewTable.getLayoutManager().smoothScrollToPosition(recyclerViewTable, null, i);
                        }

                        if (tableList.get(i).getGame2_id().equals(sID2)) {
                            recyclerViewTable.getLayoutManager().smoothScrollToPosition(recyclerViewTable, null, i);
                        }
                    }

                } else if (direction.equals("left")) {

                    for (int i = 0; i < tableList.size(); i++) {

                        // Only the first-game couple id of each row is checked here.
                        if (tableList.get(i).getG1_couple_id().equals(sID1)) {
                            recyclerViewTable.getLayoutManager().smoothScrollToPosition(recyclerViewTable, null, i);
                        }

                        if (tableList.get(i).getG1_couple_id().equals(sID1)) {
                            recyclerViewTable.getLayoutManager().smoothScrollToPosition(recyclerViewTable, null, i);
                        }

                        if (tableList.get(i).getG1_couple_id().equals(sID2)) {
                            recyclerViewTable.getLayoutManager().smoothScrollToPosition(recyclerViewTable, null, i);
                        }

                        if (tableList.get(i).getG1_couple_id().equals(sID2)) {
                            recyclerViewTable.getLayoutManager().smoothScrollToPosition(recyclerViewTable, null, i);
                        }
                    }

                }
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "scrollToSelected: ", e);
            }
        }
    }

    /**
     * Clears every stage's selection and then selects the given index. An index outside the list,
     * or a null Integer, throws and is caught, which leaves no stage selected and the strip not
     * refreshed.
     */
    private void setSelectedStage(Integer round) {
        try {
            if (Constants.DEBUG_MODE) {
                Log.i(TAG, "setSelectedStage: Round = " + round);
            }

            // Clearing all flags first means only one stage is shown as selected.
            for (int i = 0; i < stagesLists.size(); i++) {
                stagesLists.get(i).setSelected(false);
            }

            // Set true
            stagesLists.get(round).setSelected(true);

            adapterHor.notifyDataSetChanged();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setSelectedStage: ", e);
            }
        }
    }

    /**
     * Reads the cached banner array from prefs, takes "status" from the last entry whose position
     * is "tournament", and continues only if it is 1. It then reads that entry's fields and, by
     * type_id, shows an image ("1"), an image that opens a URL ("4"), or an image that opens an
     * in-app page ("5"). Other type ids show nothing.
     */
    private void setAd() {
        if (!prefs.getString("tennis_book.banners_response", "").equals("")) {
            try {
                // get the banner status for the tournament position
                Integer status = 0;
                String banner_type_id, token_string = "", ad_image, url, page;
                JSONArray jArray = new JSONArray(prefs.getString("tennis_book.banners_response", ""));
                if (jArray.length() >= 1) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj = jArray.getJSONObject(i);
                        // When several entries have position "tournament", the last one decides
                        // the status.
                        if (obj.getString("position").equals("tournament")) status = obj.getInt("status");
                    }

                    if (status == 1) {
                        if (jArray.length() > 0) {
                            banner_type_id = "";
                            token_string = "";
                            ad_image = "";
                            url = "";
                            page = "";
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject obj = jArray.getJSONObject(i);

                                if (obj.getString("position").equals("tournament")) {
                                    banner_type_id = obj.getString("type_id");
                                    // The result of this getString is discarded, but a missing key
                                    // still throws JSONException and skips the whole banner; the
                                    // same applies to video, color_type and close_btn.
                                    obj.getString("type");
                                    token_string = obj.getString("token");
                                    ad_image = obj.getString("img");
                                    url = obj.getString("url");
                                    obj.getString("video");
                                    page = obj.getString("page");
                                    obj.getString("color_type");
                                    obj.getString("close_btn");
                                }
                            }

                            switch (banner_type_id) {
                                case "1":
                                    // Type "1" loads the image only when its URL is not empty, and
                                    // sets no click handler.
                                    if (ad_image.length() >= 1) {
                                        Uri uri = Uri.parse(ad_image);
                                        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                                .setUri(uri)
                                                .setAutoPlayAnimations(true)
                                                .build();
                                        imgBanner.setController(draweeController);
                                        imgBanner.setVisibility(View.VISIBLE);
                                        // Shown for the banner even when getTableGames has already
                                        // shown it for the play-match button.
                                        layoutBottomTournament.setVisibility(View.VISIBLE);
                                    }


                                    break;
                                case "4":
                                    // Type "4" loads the image without checking its length, then
                                    // opens the banner URL in an external app when tapped.
                                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                            .setUri(Uri.parse(ad_image))
                                            .setAutoPlayAnimations(true)
                                            .build();
                                    imgBanner.setController(draweeController);
                                    imgBanner.setVisibility(View.VISIBLE);

                                    // Copied into final locals so the click listener can use them.
                                    final String finalToken_string66 = token_string;
                                    final String finalUrl5 = url;
                                    layoutBottomTournament.setVisibility(View.VISIBLE);
                                    imgBanner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Reports the click before leaving the app, so it is
                                            // sent even if no app can open the URL.
                                            sendClick(finalToken_string66);
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl5));
                                            // startActivity throws when no installed app can
                                            // handle the URL; this catch keeps that from crashing
                                            // the click.
                                            try {
                                                startActivity(browserIntent);
                                            } catch (Exception e) {
                                                if (Constants.DEBUG_MODE) {
                                                    Log.e(TAG, "onClick: ", e);
                                                }
                                            }
                                        }
                                    });

                                    break;
                                case "5":
                                    // Type "5" loads the image only when the URL is longer than
                                    // one character, but the click handler below is set in either
                                    // case.
                                    if (ad_image.length() > 1) {
                                        Uri uri11 = Uri.parse(ad_image);
                                        AbstractDraweeController draweeControllerImg = Fresco.newDraweeControllerBuilder()
                                                .setUri(uri11)
                                                .setAutoPlayAnimations(true)
                                                .build();
                                        imgBanner.setController(draweeControllerImg);
                                        imgBanner.setVisibility(View.VISIBLE);
                                        layoutBottomTournament.setVisibility(View.VISIBLE);
                                    }

                                    final String finalPage = page;
                                    final String finalToken_string6 = token_string;
                                    imgBanner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                sendClick(finalToken_string6);

                                                // The page value is passed to the host unchanged;
                                                // without a host the click only records the tap.
                                                if (mListener != null)
                                                    mListener.openSpecificView(finalPage);

                                            } catch (Exception e) {
                                                if (Constants.DEBUG_MODE) {
                                                    Log.e(TAG, "onClick: ", e);
                                                }
                                            }
                                        }
                                    });
                                    break;
                            }
                        }
                    }

                }


            } catch (JSONException e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setAd: ", e);
                }
            }

        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; any other context makes
     * attaching fail with a RuntimeException.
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
     * Dropping the reference stops callbacks from reaching an activity this fragment no longer
     * belongs to.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mListener != null) {
            mListener = null;
        }
    }

    /**
     * Records a banner tap as an analytics event and posts it to the banner-click URL with the OS,
     * device name, banner token, user id and decrypted token. The reply is only logged. Without a
     * network nothing is sent, and General.openNetworkError is called instead.
     */
    private void sendClick(final String finalToken_string) {
        if (General.isNetworkAvailable()) {
            try {
                // The analytics event is sent before the request is built, so it is recorded even
                // if the request setup throws.
                Analytics.sendEvent("BANNER-TOURNAMENT", finalToken_string);
                String url = getString(R.string.send_banner_click);

                StringRequest myReq = new StringRequest(Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (Constants.DEBUG_MODE) {
                                    Log.d(TAG, "onResponse() returned: " + response);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE) {
                                    Log.d("Error.Response", String.valueOf(error));
                                }
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("os", "ANDROID");
                        params.put("device", General.getDeviceName());
                        params.put("token", finalToken_string);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));


                        if (Constants.DEBUG_MODE) {
                            // keep the user token out of the log
                            Map<String, String> logParams = new HashMap<String, String>(params);
                            logParams.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + logParams);
                        }

                        return params;
                    }
                };

                // Uses the same shared queue and class-name tag as the match-details request.
                MyRequests.getInstance(getActivity()).addToRequestQueue(myReq, this.getClass().getName());
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "sendClick: ", e);
                }
            }
        } else {
            General.openNetworkError(getActivity(), 1);
        }
    }

}
