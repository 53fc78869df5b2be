/*
 * Shows a user's won and lost tennis matches, sets and games as three pie charts, filtered by
 * criteria passed in when the fragment is created. newInstance packs a JSON filter string plus
 * user and opponent values into the arguments, and onCreate copies them into fields. onCreateView
 * then looks up the views and calls getData, which turns the JSON into filter fields, writes a
 * one-line summary into the header and posts a request for the totals. The response callback
 * stores the six counters in fields. It then either hides the progress bar and shows the no-data
 * layout, or starts a chain in which each chart method sets up the next one.
 */
package net.calroren.tennisbook.progress;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;

import org.json.JSONException;
import org.json.JSONObject;

import static net.calroren.tennisbook.Constants.DEBUG_MODE;

public class ProgressViewFragment extends Fragment {
    /**
     * Tag used for every log line written by this fragment, including those from the value
     * formatter.
     */
    private static final String TAG = "matchesProgress";
    // the fragment initialization parameters
    private static final String SHOW_DATA = "show_data";
    private static final String USER_ID = "userid";
    private static final String OPPONENT_ID = "opponentid";
    private static final String OPPONENT_NAME = "opponentname";

    /**
     * Opened in onCreateView and read later in getParams, so it must be set before any request is
     * sent.
     */
    private SharedPreferences prefs;

    /**
     * JSON text holding the filter criteria; getData parses it, and an empty string leaves every
     * filter unset.
     */
    private String show_data;
    private String userid;
    private String opponentid;
    private String opponentName;

    /**
     * Totals taken from the server's "total" object; they start at 0 and keep their last value
     * when a key is missing from a response.
     */
    private Integer matchWon = 0, matchLost = 0, setWon = 0, setLost = 0, gameWon = 0, gameLost = 0;
    private PieChart pieChartMatches, pieChartGames, pieChartSets;

    /**
     * layoutProgress is shown or hidden by the response handlers, while layoutMainProgress is only
     * made visible once the matches chart is built.
     */
    private LinearLayout layoutMainProgress, layoutProgress;
    private TextView txtNavBar;
    /**
     * Stays visible until a response, an error response or the matches chart hides it.
     */
    private View progressBar;

    /**
     * Root of the inflated layout, kept so that helper methods and the network callbacks can find
     * views and attach the no-data layout.
     */
    private View view;
    //Header Requests
    private String datefrom = "", dateto = "", datefromDescr = "", datetoDescr = "", daynight = "",
            courtid = "", players = "";

    public ProgressViewFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the four values into the fragment's arguments rather than its constructor, so they are
     * there again when the system re-creates the fragment.
     */
    public static ProgressViewFragment newInstance(String show_data, String userid, String opponentid, String opponentName) {
        ProgressViewFragment fragment = new ProgressViewFragment();

        Bundle args = new Bundle();
        args.putString(SHOW_DATA, show_data);
        args.putString(USER_ID, userid);
        args.putString(OPPONENT_ID, opponentid);
        args.putString(OPPONENT_NAME, opponentName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the four fields stay null, and getData then stops at
        // show_data.length() before building the header or sending a request.
        if (getArguments() != null) {
            show_data = getArguments().getString(SHOW_DATA);
            userid = getArguments().getString(USER_ID);
            opponentid = getArguments().getString(OPPONENT_ID);
            opponentName = getArguments().getString(OPPONENT_NAME);


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_progress_view, container, false);
        // The order matters: prefs must be set before the request's getParams runs, and setViews
        // must run before getData because the callbacks and setHeader use the views it finds.
        try {
            prefs = App.getAppContext().getSharedPreferences("my_preferences", 0);
            // Fills the shared header include with the screen title and icon; the arguments are
            // passed through to General unchanged.
            General.setIncludeHeaderLayout(view, "MATCHES PROGRESS", 0, true, R.drawable.progress_small);

            Analytics.sendScreen("MATCHES PROGRESS");

            setViews();
            // Starts the header text and the network request; the charts are filled in
            // asynchronously once the response comes back.
            getData();
        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;

    }

    /**
     * Caches every view that the header, the callbacks and the chart methods touch; a missing ID
     * only causes a failure later, when that view is used.
     */
    private void setViews() {
        try {
            layoutProgress = (LinearLayout) view.findViewById(R.id.progress_layout_main);

            pieChartMatches = (PieChart) view.findViewById(R.id.idPieChartMatches);
            pieChartGames = (PieChart) view.findViewById(R.id.idPieChartGames);
            pieChartSets = (PieChart) view.findViewById(R.id.idPieChartSets);
            progressBar = view.findViewById(R.id.progress_bar);
            txtNavBar = (TextView) view.findViewById(R.id.txt_nav_text);
            layoutMainProgress = (LinearLayout) view.findViewById(R.id.progress_view_layout);
        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Builds the nav-bar summary by appending pieces separated by " | ". For example,
     * datefromDescr "A", datetoDescr "B", daynight "1", courtid "3", players "2" and an empty
     * opponentName give "A | B | Day | Hard | Single".
     */
    private void setHeader() {
        try {
            // Only this step replaces the text; if datefromDescr is empty, the later appends add
            // to whatever text the view already holds.
            if (!datefromDescr.equals(""))
                txtNavBar.setText(datefromDescr + " | ");
            if (!datetoDescr.equals(""))
                txtNavBar.setText(txtNavBar.getText() + datetoDescr + " | ");

            // Only "1" and "2" add a label; any other non-empty value adds nothing.
            if (!daynight.equals("")) {
                if (daynight.equals("1"))
                    txtNavBar.setText(txtNavBar.getText() + "Day | ");
                else if (daynight.equals("2"))
                    txtNavBar.setText(txtNavBar.getText() + "Night | ");
            }
            if (!courtid.equals("")) {
                // Court IDs 1 to 4 map to surface names; any other ID adds nothing to the header.
                switch (courtid) {
                    case "1":
                        txtNavBar.setText(txtNavBar.getText() + "Clay | ");
                        break;
                    case "2":
                        txtNavBar.setText(txtNavBar.getText() + "Grass | ");
                        break;
                    case "3":
                        txtNavBar.setText(txtNavBar.getText() + "Hard | ");
                        break;
                    case "4":
                        txtNavBar.setText(txtNavBar.getText() + "Carpet | ");
                        break;
                }
            }
            // A null or empty opponentName ends the header with "Single" when players is "2" and
            // "Double" for any other value, including an empty one.
            if (opponentName != null) {
                if (opponentName.equals("")) {
                    if (players.equals("2"))
                        txtNavBar.setText(txtNavBar.getText() + "Single");
                    else
                        txtNavBar.setText(txtNavBar.getText() + "Double");
                } else if (players.equals("2") && opponentName != null && !opponentName.equals("")) {
                    txtNavBar.setText(txtNavBar.getText() + opponentName);
                }
            } else {
                if (players.equals("2"))
                    txtNavBar.setText(txtNavBar.getText() + "Single");
                else
                    txtNavBar.setText(txtNavBar.getText() + "Double");
            }
        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "setHeader: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Fills the filter fields from show_data, then builds the header and sends the request. A JSON
     * parse error is reported but the method still goes on with whichever fields were already set.
     */
    private void getData() {
        try {
            if (show_data.length() >= 1) {
                try {
                    JSONObject jsonObject = new JSONObject(show_data);
                    // An empty JSON object leaves every filter as its empty default, so the
                    // request is sent with no filters.
                    if (jsonObject.length() >= 1) {
                        if (jsonObject.has("datefrom")) datefrom = jsonObject.getString("datefrom");
                        if (jsonObject.has("dateto")) dateto = jsonObject.getString("dateto");
                        if (jsonObject.has("datefromdescr"))
                            datefromDescr = jsonObject.getString("datefromdescr");
                        if (jsonObject.has("datetodescr"))
                            datetoDescr = jsonObject.getString("datetodescr");
                        if (jsonObject.has("daynight")) daynight = jsonObject.getString("daynight");
                        if (jsonObject.has("courtid")) courtid = jsonObject.getString("courtid");
                        if (jsonObject.has("players")) players = jsonObject.getString("players");
                    }

                } catch (JSONException e) {
                    if (DEBUG_MODE) Log.e(TAG, "getData: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
            // The header is built only after parsing, because it reads the filter fields filled in
            // above.
            setHeader();
            // Only four filters are passed in; players and opponentid are read straight from the
            // fields when the request builds its parameters.
            requestData(datefrom, dateto, daynight, courtid);
        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "getData: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Posts the filters to the progress_stats URL through the app's shared Volley queue. Success
     * fills the counters and starts the charts, and both failure paths show the no-data layout.
     */
    private void requestData(final String dateFrom, final String dateTo, final String day, final String surface) {
        try {
            // With no network, no request is made and the progress bar is left as it is while
            // General shows its network-error screen.
            if (General.isNetworkAvailable()) {
                try {
                    final String URL = getString(R.string.progress_stats);
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    // An empty body is ignored, so the progress bar stays on
                                    // screen.
                                    if (response.length() > 0) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (DEBUG_MODE)
                                                Log.d(TAG, "onResponse() returned: " + jsonObject);
                                            if (jsonObject.length() >= 1) {
                                                if (DEBUG_MODE)
                                                    Log.d("ProgressViewData", String.valueOf(jsonObject));

                                                // When "total" is missing, this is treated the same
                                                // as having no data.
                                                if (jsonObject.has("total")) {
                                                    // getString returns the value as text even when it
                                                    // is a nested object, and that text is then parsed
                                                    // again into its own JSONObject.
                                                    JSONObject jsonObjectDet = new JSONObject(jsonObject.getString("total"));
                                                    if (jsonObjectDet.has("match_won"))
                                                        matchWon = jsonObjectDet.getInt("match_won");
                                                    if (jsonObjectDet.has("match_lost"))
                                                        matchLost = jsonObjectDet.getInt("match_lost");

                                                    if (jsonObjectDet.has("set_won"))
                                                        setWon = jsonObjectDet.getInt("set_won");
                                                    if (jsonObjectDet.has("set_lost"))
                                                        setLost = jsonObjectDet.getInt("set_lost");

                                                    if (jsonObjectDet.has("game_won"))
                                                        gameWon = jsonObjectDet.getInt("game_won");
                                                    if (jsonObjectDet.has("game_lost"))
                                                        gameLost = jsonObjectDet.getInt("game_lost");


                                                    // Only the match counts decide whether anything is
                                                    // shown; zero games or sets with some matches still
                                                    // draw all three charts.
                                                    if (matchWon != 0 || matchLost != 0) {
                                                        layoutProgress.setVisibility(View.VISIBLE);
                                                        setPieMatches();

                                                    } else {
                                                        try {
                                                            progressBar.setVisibility(View.GONE);
                                                            // Hides the chart container so that only the no-data
                                                            // message remains.
                                                            layoutProgress
                                                                    .setVisibility(View.GONE);
                                                            General
                                                                    .setIncludeNoDataLayout(
                                                                            view,
                                                                            getString(R.string.progress_error_no_data),
                                                                            true);
                                                        } catch (Exception e) {
                                                            if (DEBUG_MODE)
                                                                Log.e(TAG, "onResponse: ", e);
                                                        }
                                                    }
                                                } else {
                                                    progressBar.setVisibility(View.GONE);
                                                    layoutProgress
                                                            .setVisibility(View.GONE);
                                                    // getString needs the fragment to be attached, and
                                                    // the response can arrive after it has been removed.
                                                    if (isAdded()) {
                                                        General
                                                                .setIncludeNoDataLayout(
                                                                        view,
                                                                        getString(R.string.progress_error_no_data),
                                                                        true);
                                                    }
                                                }
                                            }

                                        } catch (JSONException e) {
                                            if (DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                            Analytics.sendCrashReport(e);
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley failure, such as a timeout or an HTTP error, ends in the
                            // same no-data screen as an empty result.
                            if (DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                            progressBar.setVisibility(View.GONE);
                            layoutProgress.setVisibility(View.GONE);
                            // Guards the resource lookup for the same reason as in the response
                            // handler.
                            if (isAdded()) {
                                General.setIncludeNoDataLayout(view, getString(R.string.progress_error_no_data), true);
                            }

                        }

                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Volley calls this when the body is built. Both branches of each test
                            // put the value unchanged, so from, to, day, surface and players are
                            // always sent, with empty strings when unset.
                            Map<String, String> params = new HashMap<>();
                            if (!dateFrom.equals(""))
                                params.put("from", dateFrom);
                            else {
                                params.put("from", "");
                            }
                            if (!dateTo.equals(""))
                                params.put("to", dateTo);
                            else {
                                params.put("to", "");
                            }
                            if (!day.equals(""))
                                params.put("day", day);
                            else {
                                params.put("day", "");
                            }
                            if (!surface.equals(""))
                                params.put("surface", surface);
                            else {
                                params.put("surface", "");
                            }
                            // The opponent key is added only when players is "2"; for any other
                            // value the server gets no opponent parameter at all.
                            if (!players.equals("")) {
                                params.put("players", players);

                                // opponentid must be non-null here, since equals is called on it
                                // directly.
                                if (players.equals("2")) {
                                    if (!opponentid.equals(""))
                                        params.put("opponent", opponentid);
                                    else {
                                        params.put("opponent", "");
                                    }
                                }
                            } else {
                                params.put("players", "");
                            }


                            // Both values come from preferences stored under the app's keys; a
                            // missing entry gives an empty string, and the token is passed through
                            // General.decryptToken before it is sent.
                            params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                            params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                            // only the parameter names are logged, the token stays out of the log
                            if (DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params.keySet());
                            return params;
                        }
                    };

                    // The request is tagged with this class's name when added to the MyRequests
                    // queue.
                    MyRequests.getInstance(getActivity()).addToRequestQueue(stringRequest, getClass().getName());
                } catch (Exception e) {
                    if (DEBUG_MODE) Log.e(TAG, "requestData: ", e);
                    // A failure while building or queueing the request shows the no-data layout
                    // right away, with no crash report.
                    General.setIncludeNoDataLayout(view, getString(R.string.progress_error_no_data), true);

                }
            } else {
                // The second argument is passed to General unchanged.
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "requestData: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * First link of the chart chain: it hides the progress bar, draws the matches chart and then
     * calls setPieGames, which calls setpieSets. An exception here is caught before the next call,
     * so the later charts are not drawn.
     */
    private void setPieMatches() {
        try {
            progressBar.setVisibility(View.GONE);
            layoutMainProgress.setVisibility(View.VISIBLE);


            if (DEBUG_MODE) Log.i(TAG, "Matches Won " + matchWon + " Matches Lost " + matchLost);
            // An empty description stops the chart from drawing its default description text.
            Description description = new Description();
            description.setText("");
            pieChartMatches.setDescription(description);
            pieChartMatches.setDrawHoleEnabled(true);
            pieChartMatches.setHoleRadius(7);
            pieChartMatches.setTransparentCircleRadius(10);
            pieChartMatches.setRotationAngle(0);
            pieChartMatches.setRotationEnabled(false);
            pieChartMatches.setTransparentCircleAlpha(0);
            // Slice labels are turned off, so the names below appear only in the legend.
            pieChartMatches.setDrawEntryLabels(false);

            ArrayList<PieEntry> yValues = new ArrayList<>();


            // Each slice is the share from General.getPercentage of the won plus lost total.
            float value1 = General.getPercentage(matchWon, matchWon + matchLost);
            float value2 = General.getPercentage(matchLost, matchWon + matchLost);
            // value4 is used only in the log line below.
            float value4 = (value1 + value2);

            // keep the rounded percentages from adding up to more than 100
            if (Math.round(value1) + Math.round(value2) > 100) {
                // One slice loses 0.1 so that both labels round to a total of 100. For example, if
                // getPercentage gives 62.5 and 37.5, Math.round gives 63 + 38 = 101; value1
                // becomes 62.4 and the labels read 62% and 38%.
                if (value1 > value2) {
                    value1 = value1 - 0.1f;
                } else {
                    value2 = value2 - 0.1f;
                }
            }
            Log.d(TAG, "setPieMatches() returned: Total is: " + value4 + " Value1: " + value1 + " Value2: " + value2);

            float[] values = new float[]{value1, value2};
            // The legend shows the raw counts in brackets, because the slice values are
            // percentages.
            String[] names = new String[]{"Won Matches (" + matchWon + ")", "Lost Matches (" + matchLost + ")"};
            for (int i = 0; i < values.length; i++) {
                // Entries are added in the order won then lost, and the colours below follow the
                // same order.
                yValues.add(new PieEntry(values[i], names[i]));
            }

            PieDataSet dataSet = new PieDataSet(yValues, "");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);


            final int LOGO_BLUE = ContextCompat.getColor(getContext(), R.color.LOGO_BLUE);
            final int LOGO_ORANGE = ContextCompat.getColor(getContext(), R.color.LOGO_ORANGE);

            ArrayList<Integer> colors = new ArrayList<>();
            // Blue marks the won slice and orange the lost slice, matching the order of the
            // entries.
            colors.add(LOGO_BLUE);
            colors.add(LOGO_ORANGE);

            dataSet.setColors(colors);

            dataSet.setValueTypeface(General.getLightTypeface());
            dataSet.setValueTextSize(14f);

            PieData data = new PieData(dataSet);

            // The formatter rounds each value to a whole percent and leaves slices under 1
            // unlabelled.
            data.setValueFormatter(new MyValueFormatter());
            data.setValueTextSize(14f);
            data.setValueTextColor(Color.WHITE);
            data.setValueTypeface(General.getLightTypeface());


            pieChartMatches.setData(data);
            pieChartMatches.setEntryLabelTextSize(14f);
            // Clears any selected slice left from earlier data.
            pieChartMatches.highlightValues(null);
            pieChartMatches.invalidate();
            // Each chart animates for 1400 ms on both axes.
            pieChartMatches.animateXY(1400, 1400);


            com.github.mikephil.charting.components.Legend l = pieChartMatches.getLegend();
            l.setTypeface(General.getLightTypeface());
            l.setTextSize(14f);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);

            pieChartMatches.setVisibility(View.VISIBLE);
            // Moves on to the games chart only after the matches chart has been built without
            // error.
            setPieGames();
        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "setPieStatus: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Second link of the chain: builds the games chart in the same way as the matches chart, then
     * calls setpieSets.
     */
    private void setPieGames() {
        try {

            if (DEBUG_MODE) Log.i(TAG, "Games Won " + gameWon + " Games Lost " + gameLost);
            Description description = new Description();
            description.setText("");
            pieChartGames.setDescription(description);
            pieChartGames.setDrawHoleEnabled(true);
            pieChartGames.setHoleRadius(7);
            pieChartGames.setTransparentCircleRadius(10);
            pieChartGames.setRotationAngle(0);
            pieChartGames.setRotationEnabled(false);
            pieChartGames.setTransparentCircleAlpha(0);
            pieChartGames.setDrawEntryLabels(false);

            ArrayList<PieEntry> yValues = new ArrayList<>();


            float value1 = General.getPercentage(gameWon, gameWon + gameLost);
            float value2 = General.getPercentage(gameLost, gameWon + gameLost);
            float value4 = (value1 + value2);

            // keep the rounded percentages from adding up to more than 100
            if (Math.round(value1) + Math.round(value2) > 100) {
                if (value1 > value2) {
                    value1 = value1 - 0.1f;
                } else {
                    value2 = value2 - 0.1f;
                }
            }

            Log.d(TAG, "setPieMatches() returned: Total is: " + value4 + " Value1: " + value1 + " Value2: " + value2);

            float[] values = new float[]{value1, value2};
            String[] names = new String[]{"Won Games (" + gameWon + ")", "Lost Games (" + gameLost + ")"};
            for (int i = 0; i < values.length; i++) {
                yValues.add(new PieEntry(values[i], names[i]));
            }

            PieDataSet dataSet = new PieDataSet(yValues, "");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);


            final int LOGO_BLUE = ContextCompat.getColor(getContext(), R.color.LOGO_BLUE);
            final int LOGO_ORANGE = ContextCompat.getColor(getContext(), R.color.LOGO_ORANGE);

            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(LOGO_BLUE);
            colors.add(LOGO_ORANGE);

            dataSet.setColors(colors);

            dataSet.setValueTypeface(General.getLightTypeface());
            dataSet.setValueTextSize(14f);

            PieData data = new PieData(dataSet);

            data.setValueFormatter(new MyValueFormatter());
            data.setValueTextSize(14f);
            data.setValueTextColor(Color.WHITE);
            data.setValueTypeface(General.getLightTypeface());


            pieChartGames.setData(data);
            pieChartGames.setEntryLabelTextSize(14f);
            pieChartGames.highlightValues(null);
            pieChartGames.invalidate();
            pieChartGames.animateXY(1400, 1400);


            com.github.mikephil.charting.components.Legend l = pieChartGames.getLegend();
            l.setTypeface(General.getLightTypeface());
            l.setTextSize(14f);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);

            pieChartGames.setVisibility(View.VISIBLE);
            // Moves on to the sets chart, the last one in the chain.
            setpieSets();
        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "setPieStatus: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Last link of the chain: builds the sets chart in the same way as the others and calls
     * nothing further.
     */
    private void setpieSets() {
        try {

            if (DEBUG_MODE) Log.i(TAG, "Set Won " + setWon + " Set Lost " + setLost);
            Description description = new Description();
            description.setText("");
            pieChartSets.setDescription(description);
            pieChartSets.setDrawHoleEnabled(true);
            pieChartSets.setHoleRadius(7);
            pieChartSets.setTransparentCircleRadius(10);
            pieChartSets.setRotationAngle(0);
            pieChartSets.setRotationEnabled(false);
            pieChartSets.setTransparentCircleAlpha(0);
            pieChartSets.setDrawEntryLabels(false);


            ArrayList<PieEntry> yValues = new ArrayList<>();


            float value1 = General.getPercentage(setWon, setWon + setLost);
            float value2 = General.getPercentage(setLost, setWon + setLost);
            float value4 = (value1 + value2);

            // keep the rounded percentages from adding up to more than 100
            if (Math.round(value1) + Math.round(value2) > 100) {
                if (value1 > value2) {
                    value1 = value1 - 0.1f;
                } else {
                    value2 = value2 - 0.1f;
                }
            }
            Log.d(TAG, "setPieMatches() returned: Total is: " + value4 + " Value1: " + value1 + " Value2: " + value2);

            float[] values = new float[]{value1, value2};
            String[] names = new String[]{"Won Sets (" + setWon + ")", "Lost Sets (" + setLost + ")"};
            for (int i = 0; i < values.length; i++) {
                yValues.add(new PieEntry(values[i], names[i]));
            }

            PieDataSet dataSet = new PieDataSet(yValues, "");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);


            final int LOGO_BLUE = ContextCompat.getColor(getContext(), R.color.LOGO_BLUE);
            final int LOGO_ORANGE = ContextCompat.getColor(getContext(), R.color.LOGO_ORANGE);

            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(LOGO_BLUE);
            colors.add(LOGO_ORANGE);

            dataSet.setColors(colors);

            dataSet.setValueTypeface(General.getLightTypeface());
            dataSet.setValueTextSize(14f);

            PieData data = new PieData(dataSet);

            data.setValueFormatter(new MyValueFormatter());
            data.setValueTextSize(14f);
            data.setValueTextColor(Color.WHITE);
            data.setValueTypeface(General.getLightTypeface());


            pieChartSets.setData(data);
            pieChartSets.setEntryLabelTextSize(14f);
            pieChartSets.highlightValues(null);
            pieChartSets.invalidate();
            pieChartSets.animateXY(1400, 1400);


            com.github.mikephil.charting.components.Legend l = pieChartSets.getLegend();
            l.setTypeface(General.getLightTypeface());
            l.setTextSize(14f);
            // Word wrap is turned on only for this legend, so its labels can break onto more
            // lines.
            l.setWordWrapEnabled(true);

            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            pieChartSets.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "setPieStatus: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Drops the chart references when the view is torn down; the other view fields, the counters
     * and the filters are kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            pieChartMatches = null;
            pieChartSets = null;
            pieChartGames = null;
        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Labels each slice with its value rounded to a whole percent, for example 62.4 becomes "62%".
     */
    private class MyValueFormatter implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

            // Any value below 1 casts to 0 and gets no label, so a 0.7 slice is drawn without
            // text.
            if ((int) value == 0) {
                return "";
            }
            Log.d(TAG, "getUnFormattedValue() returned: " + value);

            return Math.round(value) + "%";
        }


    }


}
