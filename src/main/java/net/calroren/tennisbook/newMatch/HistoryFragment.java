/*
 * Shows the signed-in user's recent match history in a list and lets the user filter it by
 * court-surface tabs. onCreateView binds the views, highlights the "all" tab, wires the tab
 * listeners and empties the match lists. getMatches then sends a POST request whose form fields
 * depend on the stored player count ("2" or "4"). Its response fills list from the "friendly" JSON
 * array and shows it, or shows an error text. Each tab click copies the entries of list whose
 * court_id matches the tab's code into listFiltered, rebinds the recycler to that copy and then
 * restyles the tabs. list, listFiltered and the pending request are shared by all these paths.
 */
package net.calroren.tennisbook.newMatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the last fetched history in list and the tab's filtered copy in listFiltered; the recycler
 * always shows one of the two or is hidden behind the description layout.
 */
public class HistoryFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; setViews finds every child view through it, so it must
     * be set before setViews runs.
     */
    private View view;
    private static final String TAG = "historyFragment";
    /**
     * Indicator images under the five tabs; each tab-styling method leaves exactly one of them
     * visible.
     */
    private ImageView imgTabAll,imgTabGrass,imgTabHard,imgTabClay,imgTabCarpet;
    private RecyclerView recyclerView;
    /**
     * Endpoint chosen from the player count on each getMatches call that sends a request.
     */
    private String url;
    /**
     * Full history from the latest response; getSelectedMatches only reads it, and the adapter
     * starts out bound to this list while it is still empty.
     */
    private List<HistoryList> list=new ArrayList<>();
    /**
     * Rebuilt from list on every tab click, so it never outlives the next filter.
     */
    private List<HistoryList> listFiltered=new ArrayList<>();
    private HistoryAdapter adapter;
    private SharedPreferences prefs;
    /**
     * Latest request handed to the queue, kept so clearListsAndRequest, getMatches and
     * onDestroyView can cancel it before its callbacks run.
     */
    private StringRequest request;
    private TextView txtHistoryDescr,txtAll,txtGrass,txtHard,txtClay,txtCarpet,txtConfirmed,txtUnconfirmed;
    private LinearLayout layoutDescrHistory;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * fragment takes no arguments.
     */
    public HistoryFragment() {
    }

    /**
     * Takes no arguments and sets no bundle, so it is the same as calling the constructor.
     */
    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_history, container, false);
        // The setup steps run in this order because setFirstTab and setListeners dereference the
        // views that setViews looks up. If setViews fails part way, later steps hit null fields,
        // and their exceptions are caught in their own methods.
        try {
            // prefs must exist before getMatches or any error method runs, because they all read
            // the player count from it.
            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setViews();
            setFirstTab();
            setListeners();
            // Emptying the lists here means the next getMatches call finds list empty and sends a
            // fresh request even when changingHistory is false, since the fields outlive a
            // destroyed view.
            clearListsAndRequest();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onCreateView: ",e );
            Analytics.sendCrashReport(e);
        }
        return  view;
    }

    /**
     * Finds every view the other methods touch and applies the light or medium typefaces from
     * General.
     */
    private void setViews() {
        try {
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_history);
            // A vertical linear layout manager is attached before the adapter so the recycler can
            // lay out rows as soon as data arrives.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            // Fixed size tells the recycler that content changes do not alter its own bounds. With
            // nested scrolling off, it does not take part in nested scrolling with a scrolling
            // parent.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            // The first adapter wraps list, which is still empty here; getMatches and
            // getSelectedMatches later replace it with new adapters.
            adapter = new HistoryAdapter(list);
            recyclerView.setAdapter(adapter);
            layoutDescrHistory= (LinearLayout) view.findViewById(R.id.history_descr_layout);
            txtHistoryDescr= (TextView) view.findViewById(R.id.history_descr_text);
            txtHistoryDescr.setTypeface(General.getLightTypeface());
            //Tabs views
            txtAll= (TextView) view.findViewById(R.id.txt_history_all);
            txtGrass= (TextView) view.findViewById(R.id.txt_history_grass);
            txtHard= (TextView) view.findViewById(R.id.txt_history_hard);
            txtClay= (TextView) view.findViewById(R.id.txt_history_clay);
            txtCarpet= (TextView) view.findViewById(R.id.txt_history_carpet);
            ((TextView)view.findViewById(R.id.txt_last_matches)).setTypeface(General.getMediumTypeface());
            imgTabAll= (ImageView) view.findViewById(R.id.img_all_tab);
            imgTabGrass= (ImageView) view.findViewById(R.id.img_grass_tab);
            imgTabHard= (ImageView) view.findViewById(R.id.img_hard_tab);
            imgTabClay= (ImageView) view.findViewById(R.id.img_clay_tab);
            imgTabCarpet= (ImageView) view.findViewById(R.id.img_carpet_tab);
            txtConfirmed= (TextView) view.findViewById(R.id.txt_confirmed);
            txtUnconfirmed= (TextView) view.findViewById(R.id.txt_pending);
            txtConfirmed.setTypeface(General.getLightTypeface());
            txtUnconfirmed.setTypeface(General.getLightTypeface());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ",e );
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Each tab filters first and restyles second. The grass tab matches court_id "2", hard "3",
     * clay "1" and carpet "4", and "all" copies every entry.
     */
    private void setListeners() {
        try {
            txtAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While list is empty getSelectedMatches changes nothing, so the tab highlight
                    // moves but the shown content stays as it was.
                    getSelectedMatches("all");
                    setFirstTab();
                }
            });

            txtGrass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSelectedMatches("2");
                    setGrassTab();
                }
            });
            txtHard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSelectedMatches("3");
                    setHardTab();
                }
            });
            txtClay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSelectedMatches("1");
                    setClayTab();
                }
            });
            txtCarpet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSelectedMatches("4");
                    setCarpetTab();
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setListeners: ",e );
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Marks the carpet tab as selected and resets the other four. A background resource of 0
     * removes the tab drawable, and a shadow radius of 0 removes the shadow that the selected tab
     * gets with radius 2 and offset -2.
     */
    private void setCarpetTab() {
        try {
            txtCarpet.setBackgroundResource(R.drawable.tab_selected_bg);
            txtCarpet.setTextColor(ContextCompat.getColor(getContext(),R.color.selector_text));
            txtCarpet.setShadowLayer(2,0,-2, Color.BLACK);
            txtAll.setBackgroundResource(0);
            txtAll.setTextColor(Color.BLACK);
            txtAll.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtAll.setShadowLayer(0,0,0,0);
            txtGrass.setBackgroundResource(0);
            txtGrass.setTextColor(Color.BLACK);
            txtGrass.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtGrass.setShadowLayer(0,0,0,0);
            txtHard.setBackgroundResource(0);
            txtHard.setTextColor(Color.BLACK);
            txtHard.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtHard.setShadowLayer(0,0,0,0);
            txtClay.setBackgroundResource(0);
            txtClay.setTextColor(Color.BLACK);
            txtClay.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtClay.setShadowLayer(0,0,0,0);
            imgTabAll.setVisibility(View.GONE);
            imgTabGrass.setVisibility(View.GONE);
            imgTabHard.setVisibility(View.GONE);
            imgTabClay.setVisibility(View.GONE);
            // Only the carpet indicator stays visible; the other four are set to GONE so they take
            // no space.
            imgTabCarpet.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setCarpetTab: ",e );
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Same styling pattern as the other tab methods, with clay as the selected tab.
     */
    private void setClayTab() {
        try {
            txtClay.setBackgroundResource(R.drawable.tab_selected_bg);
            txtClay.setTextColor(ContextCompat.getColor(getContext(),R.color.selector_text));
            txtClay.setShadowLayer(2,0,-2, Color.BLACK);
            txtAll.setBackgroundResource(0);
            txtAll.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtAll.setShadowLayer(0,0,0,0);
            txtGrass.setBackgroundResource(0);
            txtGrass.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtGrass.setShadowLayer(0,0,0,0);
            txtHard.setBackgroundResource(0);
            txtHard.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtHard.setShadowLayer(0,0,0,0);
            txtCarpet.setBackgroundResource(0);
            txtCarpet.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtCarpet.setShadowLayer(0,0,0,0);
            imgTabAll.setVisibility(View.GONE);
            imgTabGrass.setVisibility(View.GONE);
            imgTabHard.setVisibility(View.GONE);
            // Only the clay indicator is shown.
            imgTabClay.setVisibility(View.VISIBLE);
            imgTabCarpet.setVisibility(View.GONE);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setClayTab: ",e );
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Same styling pattern, with hard court as the selected tab.
     */
    private void setHardTab() {
        try {
            txtHard.setBackgroundResource(R.drawable.tab_selected_bg);
            txtHard.setTextColor(ContextCompat.getColor(getContext(),R.color.selector_text));
            txtHard.setShadowLayer(2,0,-2, Color.BLACK);
            txtAll.setBackgroundResource(0);
            txtAll.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtAll.setShadowLayer(0,0,0,0);
            txtGrass.setBackgroundResource(0);
            txtGrass.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtGrass.setShadowLayer(0,0,0,0);
            txtClay.setBackgroundResource(0);
            txtClay.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtClay.setShadowLayer(0,0,0,0);
            txtCarpet.setBackgroundResource(0);
            txtCarpet.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtCarpet.setShadowLayer(0,0,0,0);
            imgTabAll.setVisibility(View.GONE);
            imgTabGrass.setVisibility(View.GONE);
            // Only the hard-court indicator is shown.
            imgTabHard.setVisibility(View.VISIBLE);
            imgTabClay.setVisibility(View.GONE);
            imgTabCarpet.setVisibility(View.GONE);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setHardTab: ",e );
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Same styling pattern, with grass as the selected tab. Its catch only logs in debug mode.
     */
    private void setGrassTab() {
        try {
            txtGrass.setBackgroundResource(R.drawable.tab_selected_bg);
            txtGrass.setTextColor(ContextCompat.getColor(getContext(),R.color.selector_text));
            txtGrass.setShadowLayer(2,0,-2, Color.BLACK);
            txtAll.setBackgroundResource(0);
            txtAll.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtAll.setShadowLayer(0,0,0,0);
            txtHard.setBackgroundResource(0);
            txtHard.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtHard.setShadowLayer(0,0,0,0);
            txtClay.setBackgroundResource(0);
            txtClay.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtClay.setShadowLayer(0,0,0,0);
            txtCarpet.setBackgroundResource(0);
            txtCarpet.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtCarpet.setShadowLayer(0,0,0,0);
            imgTabAll.setVisibility(View.GONE);
            // Only the grass indicator is shown.
            imgTabGrass.setVisibility(View.VISIBLE);
            imgTabHard.setVisibility(View.GONE);
            imgTabClay.setVisibility(View.GONE);
            imgTabCarpet.setVisibility(View.GONE);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setGrassTab: ",e );
        }
    }

    /**
     * Selects the "all" tab; onCreateView calls it for the initial state and the "all" listener
     * calls it after filtering.
     */
    private void setFirstTab() {
        try {
            txtAll.setBackgroundResource(R.drawable.tab_selected_bg);
            txtAll.setTextColor(ContextCompat.getColor(getContext(),R.color.selector_text));
            txtAll.setShadowLayer(2,0,-2, Color.BLACK);
            txtGrass.setBackgroundResource(0);
            txtGrass.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtGrass.setShadowLayer(0,0,0,0);
            txtHard.setBackgroundResource(0);
            txtHard.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtHard.setShadowLayer(0,0,0,0);
            txtClay.setBackgroundResource(0);
            txtClay.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtClay.setShadowLayer(0,0,0,0);
            txtCarpet.setBackgroundResource(0);
            txtCarpet.setTextColor(ContextCompat.getColor(getContext(),R.color.score_txt));
            txtCarpet.setShadowLayer(0,0,0,0);
            // Only the "all" indicator is shown.
            imgTabAll.setVisibility(View.VISIBLE);
            imgTabGrass.setVisibility(View.GONE);
            imgTabHard.setVisibility(View.GONE);
            imgTabClay.setVisibility(View.GONE);
            imgTabCarpet.setVisibility(View.GONE);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setFirstTab: ",e );
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * A request still in flight is cancelled with the view, so its callbacks never run on a
     * fragment that has left its activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // request is null when no fetch was ever queued, or after clearListsAndRequest cleared it.
        if (request != null)
            request.cancel();
    }

    /**
     * Resets the fragment's data state: both lists are emptied, and any pending request is
     * cancelled and dropped. Nulling the field keeps onDestroyView from cancelling the same
     * request again.
     */
    private void clearListsAndRequest() {
        try {
            this.list.clear();
            this.listFiltered.clear();
            if (request!=null){
                request.cancel();
                request=null;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "clearListsAndRequest: ",e );
        }
    }

    /**
     * Starts an asynchronous fetch and returns at once; results arrive later in the Volley
     * callbacks. user2 is sent only for a player count of "2" or "4", and user3 and user4 only for
     * "4". changingHistory set to true forces a refetch by clearing both lists first.
     */
    public void getMatches(final String user2, final String user3, final String user4, final Boolean changingHistory){
        try {
            // Without a network connection, no request is built; only the connection message is
            // shown and both lists keep their contents.
            if (General.isNetworkAvailable()) {
                try {
                    if (Constants.DEBUG_MODE)
                        Log.d(TAG, "getMatches() returned: " + "On Change History");
                    if (changingHistory){
                        this.list.clear();
                        this.listFiltered.clear();
                    }
                    // A request is sent only when there is no history yet. For example, a first
                    // call with changingHistory false and an empty list sends one. A repeat call
                    // after a non-empty response sends nothing and keeps the old rows. An empty
                    // response leaves list empty, so the next call fetches again.
                    if (list.isEmpty()) {
                        // Cancelling the earlier request means its listeners are not called, so
                        // two responses cannot both append to list.
                        if (request!=null)
                            request.cancel();
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getMatches() returned: " + "changingHistory");
                        // The player count picks one of two endpoint string resources. The same
                        // preference later picks the form fields and the error texts.
                        if (prefs.getString("tennis_book.match.players.count","").equals("2")){
                            url=getString(R.string.matches_history_2);
                        }else if (prefs.getString("tennis_book.match.players.count","").equals("4")){
                            url=getString(R.string.matches_history_4);
                        }
                        //POST request
                        request = new StringRequest(Request.Method.POST, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // A body that is not a JSON object throws here and
                                            // lands in the outer catch, which only logs and
                                            // reports; the display is left as it was.
                                            JSONObject objec = new JSONObject(response);
                                            if (Constants.DEBUG_MODE)
                                                Log.d(TAG, "Match History onResponse() returned: " + objec);
                                            // An empty object skips parsing, leaves list empty and
                                            // so falls through to the error text below.
                                            if (objec.length() > 0) {
                                                try {
                                                    // Only the "friendly" array is read. A missing key
                                                    // or field throws JSONException into the inner
                                                    // catch, but rows added before the failing entry
                                                    // stay in list.
                                                    JSONArray friendly = objec.getJSONArray("friendly");
                                                    if (friendly.length()>0){
                                                        for (int i = 0; i < friendly.length(); i++) {
                                                            JSONObject jsonObject = friendly.getJSONObject(i);
                                                            // Scores come as strings and are parsed to int. The
                                                            // constructor order is match id, date, court id,
                                                            // time of day, first score and nickname, second
                                                            // score and nickname, then confirmed.
                                                            list.add(new HistoryList(jsonObject.getString("match_id"),
                                                                    jsonObject.getString("match_date"),
                                                                    jsonObject.getString("court_id"),
                                                                    jsonObject.getString("time_of_day"),
                                                                    Integer.parseInt(jsonObject.getString("us1")),
                                                                    jsonObject.getString("us1_nickname"),
                                                                    Integer.parseInt(jsonObject.getString("us2")),
                                                                    jsonObject.getString("us2_nickname"),
                                                                    jsonObject.getString("confirmed")));
                                                        }
                                                    }
                                                } catch (JSONException ex) {
                                                    // The error text depends on the player count,
                                                    // singles for "2" and doubles for "4". Any other
                                                    // count leaves the display unchanged.
                                                    if (prefs.getString("tennis_book.match.players.count","").equals("2"))
                                                        setErrorLayout(getString(R.string.all_terains_single_history_error));
                                                    else if (prefs.getString("tennis_book.match.players.count","").equals("4"))
                                                        setErrorLayout(getString(R.string.all_terains_double_history_error));
                                                    if (Constants.DEBUG_MODE)
                                                        Log.e(TAG, "onResponse: ",ex );
                                                    Analytics.sendCrashReport(ex);
                                                }
                                            }
                                            // When list holds rows, the recycler gets a new
                                            // adapter over the full list, even if an error text
                                            // was just shown or a surface tab is highlighted;
                                            // otherwise the count-specific error text replaces the
                                            // list.
                                            if (list.size() > 0) {
                                                layoutDescrHistory.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.VISIBLE);
                                                // A new adapter replaces whichever adapter was
                                                // attached, such as one over listFiltered, so the
                                                // full list is shown again.
                                                adapter = new HistoryAdapter(list);
                                                recyclerView.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();
                                            }else {
                                                if (prefs.getString("tennis_book.match.players.count","").equals("2"))
                                                    setErrorLayout(getString(R.string.all_terains_single_history_error));
                                                else if (prefs.getString("tennis_book.match.players.count","").equals("4"))
                                                    setErrorLayout(getString(R.string.all_terains_double_history_error));
                                            }
                                        } catch (JSONException e) {
                                            if (Constants.DEBUG_MODE)
                                                Log.e(TAG, "onResponse: ",e );
                                            Analytics.sendCrashReport(e);
                                        }

                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any Volley failure, such as a timeout or an HTTP error status,
                                // shows the count-specific error text and leaves list untouched.
                                if (prefs.getString("tennis_book.match.players.count","").equals("2"))
                                    setErrorLayout(getString(R.string.all_terains_single_history_error));
                                else if (prefs.getString("tennis_book.match.players.count","").equals("4"))
                                    setErrorLayout(getString(R.string.all_terains_double_history_error));
                            }
                        }) {
                            // Post   parameters
                            @Override
                            protected Map<String, String> getParams() {
                                // Volley calls this when it builds the form-encoded POST body.
                                // user1 and user_id both carry the stored user id.
                                Map<String, String> params = new HashMap<String, String>();
                                if (prefs.getString("tennis_book.match.players.count","").equals("2")){
                                    params.put("user1", prefs.getString("tennis_book.user_id",""));
                                    params.put("user2",user2);
                                }else if (prefs.getString("tennis_book.match.players.count","").equals("4")){
                                    params.put("user1", prefs.getString("tennis_book.user_id",""));
                                    params.put("user2",user2);
                                    params.put("user3",user3);
                                    params.put("user4",user4);
                                }
                                params.put("user_id", prefs.getString("tennis_book.user_id",""));
                                // The stored token goes through General.decryptToken before it is
                                // sent.
                                params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token","")));
                                return params;
                            }

                        };
                        // The request joins the shared queue from MyRequests, tagged with this
                        // class's name.
                        MyRequests.getInstance(getActivity()).addToRequestQueue(request, getClass().getName());
                    }
                } catch (Resources.NotFoundException e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "getMatches: ",e );
                    Analytics.sendCrashReport(e);
                }

            } else {
                // This message is a literal string, not a string resource like the other error
                // texts.
                setErrorLayout("Connection Error.");
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "getMatches: ",e );
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * The error text replaces the match list by hiding the recycler and showing the description
     * layout. Showing matches again hides the layout.
     */
    private void setErrorLayout(String strError) {
        try {
            recyclerView.setVisibility(View.GONE);
            txtHistoryDescr.setText(strError);
            layoutDescrHistory.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setErrorLayout: ",e );
        }
    }

    /**
     * Builds listFiltered from new HistoryList objects with the same field values as the entries
     * in list. For example, court ids "1", "2", "2" with code "2" give two copies, and "all"
     * copies all three. With an empty list nothing happens: no adapter change and no error text.
     */
    private void getSelectedMatches(String code) {
        try {
            this.listFiltered.clear();
            if (list.size() > 0) {
                if (code.equals("all")) {
                    for (int i = 0; i < list.size(); i++) {
                        this.listFiltered.add(new HistoryList(list.get(i).getMatch_id(),
                                list.get(i).getMatch_date(),
                                list.get(i).getCourt_id(),
                                list.get(i).getTime_of_day(),
                                list.get(i).getUser_1_score(),
                                list.get(i).getUser_1_nickname(),
                                list.get(i).getUser_2_score(),
                                list.get(i).getUser_2_nickname(),
                                list.get(i).getConfirmed()));
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        // court_id is compared as a string, so only an exact match such as "2"
                        // selects an entry.
                        if (list.get(i).getCourt_id().equals(code)) {
                            this.listFiltered.add(new HistoryList(list.get(i).getMatch_id(),
                                    list.get(i).getMatch_date(),
                                    list.get(i).getCourt_id(),
                                    list.get(i).getTime_of_day(),
                                    list.get(i).getUser_1_score(),
                                    list.get(i).getUser_1_nickname(),
                                    list.get(i).getUser_2_score(),
                                    list.get(i).getUser_2_nickname(),
                                    list.get(i).getConfirmed()));
                        }
                    }
                }
                // A non-empty result hides the description layout and binds a new adapter to
                // listFiltered; an empty one shows the surface-specific error.
                if (listFiltered.size() > 0) {
                    layoutDescrHistory.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter = new HistoryAdapter(listFiltered);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    setErrorsBasedOnType(code);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "getSelectedMatches: ",e );
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Picks the "no matches on this surface" text for the player count. "all" shows nothing,
     * because getSelectedMatches copies every entry for "all" and so never reaches here with that
     * code. Unknown codes also show nothing.
     */
    private void setErrorsBasedOnType(String code) {
        try {
            switch (code){
                case "all":
                    break;
                // Codes "1" to "4" all use the same pair of surface messages; only the player
                // count changes the text.
                case "1":
                    if (prefs.getString("tennis_book.match.players.count","").equals("2"))
                        setErrorLayout(getString(R.string.surfaces_single_no_history_error));
                    else if (prefs.getString("tennis_book.match.players.count","").equals("4"))
                        setErrorLayout(getString(R.string.surfaces_double_no_history_error));
                    break;
                case "2":
                    if (prefs.getString("tennis_book.match.players.count","").equals("2"))
                        setErrorLayout(getString(R.string.surfaces_single_no_history_error));
                    else if (prefs.getString("tennis_book.match.players.count","").equals("4"))
                        setErrorLayout(getString(R.string.surfaces_double_no_history_error));
                    break;
                case "3":
                    if (prefs.getString("tennis_book.match.players.count","").equals("2"))
                        setErrorLayout(getString(R.string.surfaces_single_no_history_error));
                    else if (prefs.getString("tennis_book.match.players.count","").equals("4"))
                        setErrorLayout(getString(R.string.surfaces_double_no_history_error));
                    break;
                case "4":
                    if (prefs.getString("tennis_book.match.players.count","").equals("2"))
                        setErrorLayout(getString(R.string.surfaces_single_no_history_error));
                    else if (prefs.getString("tennis_book.match.players.count","").equals("4"))
                        setErrorLayout(getString(R.string.surfaces_double_no_history_error));
                    break;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setErrorsBasedOnType: ",e );
            Analytics.sendCrashReport(e);
        }
    }




}
