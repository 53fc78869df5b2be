/*
 * Lets the user pick players for a league, tournament or ladder, then sends the selection to the
 * server, either to create the competition or to add players to an existing ladder. onCreate reads
 * the strings passed to newInstance, and onCreateView builds the views, attaches the listeners and
 * requests the first page of the user's friends list. One search RecyclerView shows either the
 * friends list (listSearchDefault) or keyword results (listSearch), and search_mode says which one
 * the scroll and tap handlers read. Tapped rows go into listPlayers, shown in a horizontal strip.
 * The confirm button checks the player count for the type, then calls createJson and postLllt, or
 * addLadderPlayers and postLadderPlayers when opened from "ladderAdd". The onRequest flag guards
 * those POSTs and isLoading guards paging.
 */
package net.calroren.tennisbook.myBook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.clubs.AddMembersAdapter;
import net.calroren.tennisbook.clubs.AddMembersList;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.newMatch.SearchPlayersAdapter;
import net.calroren.tennisbook.newMatch.SearchPlayersList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static net.calroren.tennisbook.Constants.DEBUG_MODE;

/**
 * The host activity must implement OnFragmentInteractionListener, because onAttach throws
 * otherwise. The listener is used for profile navigation and for returning home after a successful
 * create.
 */
public class AddLLTPlayersFragment extends Fragment {

    /**
     * Keys for the argument Bundle written by newInstance and read back in onCreate. NAME, PLAYERS
     * and SCORE_TYPE are also used as field names in the JSON body built by createJson, and
     * LADDER_ID and PLAYERS in the body built by addLadderPlayers, so renaming one of them changes
     * what the server receives.
     */
    private static final String FROM = "from";
    private static final String TYPE = "llt_type";
    private static final String NAME = "name";
    private static final String PLAYERS = "players";
    private static final String SCORE_TYPE = "score_type";
    private static final String INVITE_TYPE = "invite_type";
    private static final String LADDER_EXISTS = "ladder_exist";
    private static final String LADDER_ID = "ladder_id";
    private static final String TAG = "addLLtPlayers";
    private TextView txtLLTName;
    private TextView txtLLTNameDescr;
    private TextView txtAddDescr;
    private LinearLayout addPlayersLayout;
    /**
     * Compared only in the confirm click handler: the value "ladderAdd" sends the selection to an
     * existing ladder instead of creating a new competition.
     */
    private String from;
    /**
     * Expected to be "league", "tournament" or "ladder". Every switch in this class branches on
     * it. Any other value makes those switches do nothing, and a null value throws
     * NullPointerException at the switch, which the surrounding catch reports.
     */
    private String type;
    private String ladder_id;
    private String name;
    /**
     * Read only for tournaments. It holds the exact number of players required, as a decimal
     * string that is parsed each time confirm is pressed.
     */
    private String players;
    /**
     * Only the exact value "Replace" is sent as score_type "1". Every other non-null value is sent
     * as "2".
     */
    private String scoreType;
    /**
     * For a new ladder this value is sent unchanged as "invite" and is also parsed as an int. The
     * minimum player count is that number plus one.
     */
    private String inviteType;
    private String ladder_exists;
    private RecyclerView recyclerViewSearch;
    /**
     * Keyword results live in listSearch and the friends pages in listSearchDefault. Either list
     * may end with a "loadplayers" sentinel row meaning more pages exist. listSearch may instead
     * hold a single "noResults" row.
     */
    private SearchPlayersAdapter adapterSearch;
    private ArrayList<SearchPlayersList> listSearchDefault = new ArrayList<>();
    private ArrayList<SearchPlayersList> listSearch = new ArrayList<>();
    /**
     * Page numbers start at 1. One counter serves both the default friends list and the keyword
     * search. It is reset to 1 whenever a new query starts and set back to defaultPage when the
     * default list is restored.
     */
    private Integer page = 1;
    /**
     * Last page requested for the default friends list.
     */
    private Integer defaultPage = 1;
    /**
     * The last query text, set to "" when General.isEmptySpace reports true. The scroll listener
     * passes it to searchUsers to fetch further pages of the same search.
     */
    private String searchWord = "";
    /**
     * Set to true just before a page request is sent from the scroll listener, and set back to
     * false when a response or error arrives or a search is cancelled. While true, no further page
     * is requested and taps on search rows are ignored.
     */
    private boolean isLoading = false;
    /**
     * True after searchUsers starts a keyword search, false after findUsers or after the query is
     * cleared. It decides whether scroll paging and row taps use listSearch or listSearchDefault.
     */
    private boolean search_mode = false;


    private RecyclerView recyclerViewPlayers;
    private AddMembersAdapter adapterPlayers;
    /**
     * The players chosen so far, each id at most once, in the order they were tapped. Their ids
     * are sent in that order as the "players" array.
     */
    private ArrayList<AddMembersList> listPlayers = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManagerPlayers;
    private SearchView searchView;

    private TextView btn_confirm;

    private OnFragmentInteractionListener mListener;
    /**
     * True while a create or add-players POST is in flight. createJson, and the ladderAdd branch
     * of confirm, do nothing while it is set, so repeated taps do not send the same request twice.
     */
    boolean onRequest = false;

    /**
     * Kept so that a running keyword search can be cancelled when a new search starts, when the
     * query is cleared or when the view is destroyed.
     */
    private StringRequest searchRequest;
    private SharedPreferences prefs;
    private View view;

    /**
     * The request body is built here by createJson or addLadderPlayers, and postLllt or
     * postLadderPlayers serialises it, so the build step must run before the post.
     */
    private JSONObject jsonLltObject;

    public AddLLTPlayersFragment() {
        // Required empty public constructor
    }

    /**
     * Stores all eight strings as arguments so they survive fragment re-creation. Which ones
     * matter depends on type and from: players is read only for tournaments, scoreType, inviteType
     * and ladder_exists only for new ladders, and ladder_id only for "ladderAdd".
     */
    public static AddLLTPlayersFragment newInstance(String from, String type,
                                                    String name, String players,
                                                    String scoreType, String inviteType,
                                                    String ladder_exists, String ladder_id) {
        AddLLTPlayersFragment fragment = new AddLLTPlayersFragment();
        Bundle args = new Bundle();
        args.putString(FROM, from);
        args.putString(TYPE, type);
        args.putString(NAME, name);
        args.putString(PLAYERS, players);
        args.putString(SCORE_TYPE, scoreType);
        args.putString(INVITE_TYPE, inviteType);
        args.putString(LADDER_EXISTS, ladder_exists);
        args.putString(LADDER_ID, ladder_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments every field stays null. The first switch on type then throws, and the
     * catch blocks report it, so the screen gets no texts, header or confirm listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            from = getArguments().getString(FROM);
            type = getArguments().getString(TYPE);
            name = getArguments().getString(NAME);
            players = getArguments().getString(PLAYERS);
            scoreType = getArguments().getString(SCORE_TYPE);
            inviteType = getArguments().getString(INVITE_TYPE);
            ladder_exists = getArguments().getString(LADDER_EXISTS);
            ladder_id = getArguments().getString(LADDER_ID);
        }
        // ADJUST_NOTHING keeps the window from resizing when the keyboard opens, so the player
        // lists do not jump while the user types in the SearchView.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * The order of the calls matters. setViews creates the views and adapterSearch that
     * setListeners attaches to, and page must be 1 before findUsers because the request's
     * getParams reads that field. Any exception is logged and reported, and the view is still
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_add_lltplayers, container, false);
        // These preferences supply the user id, the user token passed through
        // General.decryptToken, and the user type that every request in this class sends.
        prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        try {
            setViews();
            setScreen();
            setListeners();
            // The fragment instance can outlive its view, so page may still hold the last value
            // paged to. Resetting it makes the first friends request ask for page 1.
            page = 1;
            findUsers("default");
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    /**
     * onDestroyView sets the three lists to null, so they are re-created here when the view is
     * rebuilt. adapterSearch starts on the empty listSearch, and the first findUsers response
     * replaces it with an adapter over listSearchDefault.
     */
    private void setViews() {
        try {
            if (listSearchDefault == null) {
                listSearchDefault = new ArrayList<>();
            }
            if (listSearch == null) {
                listSearch = new ArrayList<>();
            }
            if (listPlayers == null) {
                listPlayers = new ArrayList<>();
            }
            btn_confirm = (TextView) view.findViewById(R.id.txt_llt_add_btn);

            // Initialize RecyclerViews
            // *********** search list ****************
            adapterSearch = new SearchPlayersAdapter(listSearch, "searchLlt");
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

            recyclerViewSearch = (RecyclerView) view.findViewById(R.id.recycler_players_search);
            recyclerViewSearch.setLayoutManager(layoutManager);
            // Fixed size tells the RecyclerView that adapter changes do not alter its own
            // dimensions, so it can skip re-measuring.
            recyclerViewSearch.setHasFixedSize(true);
            recyclerViewSearch.setNestedScrollingEnabled(false);
            recyclerViewSearch.setAdapter(adapterSearch);

            // *********** selected players list ****************
            adapterPlayers = new AddMembersAdapter(listPlayers);
            // Horizontal orientation shows the selected players as a single scrolling row.
            // addToMemberList scrolls this row to its last item.
            layoutManagerPlayers = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

            recyclerViewPlayers = (RecyclerView) view.findViewById(R.id.recycler_players);
            recyclerViewPlayers.setLayoutManager(layoutManagerPlayers);
            recyclerViewPlayers.setHasFixedSize(true);
            recyclerViewPlayers.setNestedScrollingEnabled(false);
            recyclerViewPlayers.setAdapter(adapterPlayers);
            // SearchView
            searchView = (SearchView) view.findViewById(R.id.search_players);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/CFAstyStd-Light.otf");
            // Reach the search text field through the SearchView's child layouts
            LinearLayout llSearch = (LinearLayout) searchView.getChildAt(0);
            llSearch = (LinearLayout) llSearch.getChildAt(2);
            llSearch = (LinearLayout) llSearch.getChildAt(1);
            AutoCompleteTextView searchText = (AutoCompleteTextView) llSearch.getChildAt(0);
            searchText.setTextSize(16);
            searchText.setTypeface(font);
            searchText.setHintTextColor(Color.BLACK);
            addPlayersLayout = (LinearLayout) view.findViewById(R.id.add_players_descr_layout);
            txtAddDescr = (TextView) view.findViewById(R.id.add_players_descr_text);
            txtAddDescr.setTypeface(General.getLightTypeface());

            txtLLTName = (TextView) view.findViewById(R.id.txt_llt_name);
            txtLLTNameDescr = (TextView) view.findViewById(R.id.txt_llt_type);

            txtLLTName.setTypeface(General.getMediumTypeface());
            txtLLTNameDescr.setTypeface(General.getMediumTypeface());

            // Must come after txtLLTName, txtLLTNameDescr and txtAddDescr are assigned, since
            // setTextsByType writes into all three.
            setTextsByType();
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Picks the title and hint strings for the type. For an unknown type the layout's own texts
     * stay, but the competition name is still set.
     */
    private void setTextsByType() {
        try {
            switch (type) {
                case "league":
                    txtLLTNameDescr.setText(R.string.lets_play_players_league_title);
                    txtAddDescr.setText(R.string.lets_play_players_league_descr);
                    break;
                case "tournament":
                    txtLLTNameDescr.setText(R.string.lets_play_players_tournament_title);
                    txtAddDescr.setText(R.string.lets_play_players_tournament_descr);
                    break;
                case "ladder":
                    txtLLTNameDescr.setText(R.string.lets_play_players_ladder_title);
                    txtAddDescr.setText(R.string.lets_play_players_ladder_descr);
                    break;
            }
            txtLLTName.setText(name);
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setTextsByType: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Sets the header title and icon and reports the screen name for the type. For an unknown type
     * neither happens.
     */
    private void setScreen() {
        try {
            switch (type) {
                case "league":
                    General.setIncludeHeaderLayout(view, "ADD LEAGUE PLAYERS", 0, true, R.drawable.league_main_small);
                    Analytics.sendScreen("ADD LEAGUE PLAYERS");
                    break;
                case "tournament":
                    General.setIncludeHeaderLayout(view, "ADD TOURNAMENTS PLAYERS", 0, true, R.drawable.tournament_main_small);
                    Analytics.sendScreen("ADD TOURNAMENTS PLAYERS");
                    break;
                case "ladder":
                    General.setIncludeHeaderLayout(view, "ADD LADDER PLAYERS", 0, true, R.drawable.ladder_main_small);
                    Analytics.sendScreen("ADD LADDER PLAYERS");
                    break;
            }

        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setScreen: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Attaches every handler: the confirm button, bottom-of-list paging, the query listener, taps
     * on search rows and their buttons, and taps on selected players. The two search handlers are
     * attached to the adapterSearch instance that exists at this point.
     */
    private void setListeners() {
        try {
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // listPlayers is null only after onDestroyView. In that case the click
                        // does nothing.
                        if (listPlayers != null) {
                            switch (type) {
                                case "league":
                                    // A league needs at least 3 players. With 2 selected, a
                                    // message is shown and nothing is sent.
                                    if (listPlayers.size() < 3) {
                                        MyMessage.showStatusMessages("Add at least 3 players.", MyMessage.MSG_LENGTH, 0);
                                    } else {
                                        createJson();
                                    }
                                    break;
                                case "tournament":
                                    // A tournament needs exactly the given count. With players
                                    // "8": 7 selected gives "Add at least 8 players.", 9 gives
                                    // "You added more than 8 players.", and exactly 8 calls
                                    // createJson. A non-numeric value throws
                                    // NumberFormatException, which the catch below reports.
                                    int x = Integer.parseInt(players);
                                    if (listPlayers.size() < x) {
                                        MyMessage.showStatusMessages("Add at least " + players + " players.", MyMessage.MSG_LENGTH, 0);
                                    } else if (listPlayers.size() > x) {
                                        MyMessage.showStatusMessages("You added more than " + players + " players.", MyMessage.MSG_LENGTH, 0);
                                    } else {
                                        createJson();
                                    }
                                    break;
                                case "ladder":
                                    // Adding to an existing ladder has no count check, so an empty
                                    // selection posts an empty players array. The onRequest test
                                    // keeps a second tap from posting while the first request is
                                    // running.
                                    if (from.equals("ladderAdd")) {
                                        if (!onRequest) {
                                            addLadderPlayers();
                                        }
                                    } else {
                                        // The minimum is inviteType plus one. With inviteType "2",
                                        // y becomes 3, so fewer than 3 selected players shows "Add
                                        // at least 3 players.".
                                        int y = Integer.parseInt(inviteType);
                                        y += 1;
                                        if (listPlayers.size() < y) {
                                            MyMessage.showStatusMessages("Add at least " + y + " players.", MyMessage.MSG_LENGTH, 0);
                                        } else {
                                            createJson();
                                        }
                                    }
                                    break;

                            }
                        }

                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            // When Search view scroll
            recyclerViewSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        if (General.isNetworkAvailable()) {
                            if (search_mode) {
                                try {
                                    if (dy > 0) {
                                        // Only downward scrolls (dy > 0) are considered. On an
                                        // empty list, get(-1) throws, and the catch below swallows
                                        // it, so no page is requested.
                                        if (!isLoading && listSearch.get(listSearch.size() - 1).getId().equals("loadplayers")) {
                                            // canScrollVertically(1) is false once the list cannot
                                            // move further down, meaning the sentinel row is in
                                            // view at the bottom.
                                            if (!recyclerView.canScrollVertically(1)) {
                                                // isLoading is set before the request so that
                                                // further scroll events cannot ask for the same page
                                                // again. page is incremented first because getParams
                                                // reads the field when the request is sent.
                                                isLoading = true;
                                                page++;
                                                searchUsers(searchWord, "pagination");
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    if (DEBUG_MODE) {
                                        Log.e(TAG, "onScrolled: ", e);
                                    }
                                }
                            } else {
                                try {
                                    if (dy > 0) {
                                        if (!isLoading && listSearchDefault.get(listSearchDefault.size() - 1).getId().equals("loadplayers")) {
                                            if (!recyclerView.canScrollVertically(1)) {
                                                isLoading = true;
                                                page++;
                                                // findUsers also copies page into defaultPage, so
                                                // the friends paging position is remembered when a
                                                // search later replaces the list.
                                                findUsers("pagination");
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    if (DEBUG_MODE) {
                                        Log.e(TAG, "onScrolled: ", e);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onScrolled: ", e);
                        }
                    }

                }
            });

            // Submit and text change share the same rules, except that submit searches with any
            // non-empty text, while text change needs at least 3 characters.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    try {
                        try {
                            // When General.isEmptySpace reports true, the query is treated as
                            // empty. It is then stored in searchWord, which the scroll listener
                            // uses for later pages.
                            if (General.isEmptySpace(query)) {
                                query = "";
                            }
                            searchWord = query;


                            // The default list comes back when either the SearchView's current
                            // text or the submitted text is empty. The friends already loaded in
                            // listSearchDefault are shown again without a new request.
                            if (searchView.getQuery().length() == 0 ||
                                    searchView.getQuery().toString().equals("") ||
                                    query.equals("") ||
                                    query.length() == 0 ||
                                    query.length() <= 0) {
                                try {
                                    search_mode = false;
                                    page = 1;
                                    listSearch.clear();
                                    adapterSearch = new SearchPlayersAdapter(listSearchDefault, "searchLlt");
                                    recyclerViewSearch.setAdapter(adapterSearch);
                                    adapterSearch.notifyDataSetChanged();
                                } catch (Exception e) {
                                    if (DEBUG_MODE) {
                                        Log.e(TAG, "onQueryTextSubmit: ", e);
                                    }
                                }
                            } else {
                                if (General.isEmptySpace(query)) {
                                    query = "";
                                }
                                if (query.length() == 0) {
                                    try {
                                        search_mode = false;
                                        page = 1;
                                        listSearch.clear();
                                        adapterSearch = new SearchPlayersAdapter(listSearchDefault, "searchLlt");
                                        recyclerViewSearch.setAdapter(adapterSearch);
                                        adapterSearch.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        if (DEBUG_MODE) {
                                            Log.e(TAG, "onQueryTextSubmit: ", e);
                                        }
                                    }
                                } else {
                                    try {
                                        page = 1;
                                        listSearch.clear();
                                        // page returns to 1 and the old results are cleared first.
                                        // searchUsers then cancels any search still running and
                                        // fetches page 1 for the new query.
                                        searchUsers(query, "default");
                                    } catch (Exception e) {
                                        if (DEBUG_MODE) {
                                            Log.e(TAG, "onQueryTextSubmit: ", e);
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            if (DEBUG_MODE) {
                                Log.e(TAG, "onQueryTextSubmit: ", e);
                            }
                        }


                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onQueryTextSubmit: ", e);
                        }
                    }

                    // Returning false leaves the submit to the SearchView's default handling as
                    // well.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        try {
                            if (General.isEmptySpace(newText)) {
                                newText = "";
                            }
                            searchWord = newText;


                            if (searchView.getQuery().length() == 0 ||
                                    searchView.getQuery().toString().equals("") ||
                                    newText.equals("") ||
                                    newText.length() == 0 ||
                                    newText.length() <= 0) {
                                try {
                                    // A cancelled Volley request delivers neither a response nor
                                    // an error, so isLoading is cleared here; otherwise a page
                                    // load cut off by the clear would keep blocking paging and
                                    // taps.
                                    if (search_mode && searchRequest != null) {
                                        searchRequest.cancel();
                                        isLoading = false;
                                    }
                                    search_mode = false;
                                    // Restoring defaultPage resumes friends paging where it
                                    // stopped. If pages 1 to 3 were loaded before searching, the
                                    // next bottom scroll after clearing asks for page 4.
                                    page = defaultPage;
                                    listSearch.clear();
                                    adapterSearch = new SearchPlayersAdapter(listSearchDefault, "searchLlt");
                                    recyclerViewSearch.setAdapter(adapterSearch);
                                    adapterSearch.notifyDataSetChanged();
                                } catch (Exception e) {
                                    if (DEBUG_MODE) {
                                        Log.e(TAG, "onQueryTextChange: ", e);
                                    }
                                }
                            } else {
                                if (General.isEmptySpace(newText)) {
                                    newText = "";
                                }
                                if (newText.length() == 0) {
                                    try {
                                        search_mode = false;
                                        page = 1;
                                        listSearch.clear();
                                        adapterSearch = new SearchPlayersAdapter(listSearchDefault, "searchLlt");
                                        recyclerViewSearch.setAdapter(adapterSearch);
                                        adapterSearch.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        if (DEBUG_MODE) {
                                            Log.e(TAG, "onQueryTextChange: ", e);
                                        }
                                    }
                                } else if (newText.length() >= 3) {
                                    try {
                                        page = 1;
                                        listSearch.clear();
                                        searchUsers(newText, "default");
                                    } catch (Exception e) {
                                        if (DEBUG_MODE) {
                                            Log.e(TAG, "onQueryTextChange: ", e);
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            if (DEBUG_MODE) {
                                Log.e(TAG, "onQueryTextChange: ", e);
                            }
                        }

                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onQueryTextChange: ", e);
                        }
                    }

                    return false;
                }
            });

            // A tap on a search row adds that player to the selection, reading the row from the
            // list that search_mode says is shown. Sentinel and "noResults" rows are ignored, and
            // so is every tap while a page is loading.
            adapterSearch.setOnMenuItemClickListener(new SearchPlayersAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int plc) {
                    try {
                        if (!isLoading) {
                            General.closeKeyboard(getActivity());
                            if (search_mode) {
                                try {
                                    if (listSearch.get(plc).getId().equals("loadplayers")) {
                                        return;
                                    }
                                    if (!listSearch.get(plc).getId().equals("noResults")) {
                                        addToMemberList(listSearch.get(plc).getId(),
                                                listSearch.get(plc).getName(),
                                                listSearch.get(plc).getImg());
                                    }

                                } catch (Exception e) {
                                    if (DEBUG_MODE) {
                                        Log.e(TAG, "onItemClick: ", e);
                                    }
                                }
                            } else {
                                try {
                                    if (listSearchDefault.get(plc).getId().equals("loadplayers")) {
                                        return;
                                    }
                                    if (!listSearchDefault.get(plc).getId().equals("noResults")) {
                                        addToMemberList(listSearchDefault.get(plc).getId(),
                                                listSearchDefault.get(plc).getName(),
                                                listSearchDefault.get(plc).getImg());
                                    }

                                } catch (Exception e) {
                                    if (DEBUG_MODE) {
                                        Log.e(TAG, "onItemClick: ", e);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            // A tap on a row's button opens that user's profile through the host listener. It is
            // ignored while a page is loading.
            adapterSearch.setOnMenuItemButtonClickListener(new SearchPlayersAdapter.OnMenuItemButtonClickListener() {
                @Override
                public void onItemClick(View view, int plc) {

                    try {
                        if (isLoading) {
                            return;
                        }
                        try {
                            General.closeKeyboard(getActivity());
                            if (search_mode) {
                                try {
                                    if (mListener != null) {
                                        mListener.goToUserProfile("add", "view", listSearch.get(plc).getId());

                                    }
                                } catch (Exception e) {
                                    if (DEBUG_MODE) {
                                        Log.e(TAG, "onItemClick: ", e);
                                    }
                                }
                            } else {
                                try {
                                    if (mListener != null) {
                                        mListener.goToUserProfile("add", "view", listSearchDefault.get(plc).getId());

                                    }
                                } catch (Exception e) {
                                    if (DEBUG_MODE) {
                                        Log.e(TAG, "onItemClick: ", e);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            if (DEBUG_MODE) {
                                Log.e(TAG, "onItemClick: ", e);
                            }
                        }
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            // A tap on a selected player removes every entry with that id from the selection.
            adapterPlayers.setOnMenuItemClickListener(new AddMembersAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int plc) {
                    try {
                        deleteMember(listPlayers.get(plc).getId());
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });

        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setListeners: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Builds the body for adding players to an existing ladder: ladder_id, the selected ids in
     * order, the user's id and the token passed through General.decryptToken. It then posts the
     * body. A JSONException stops the method before anything is sent.
     */
    private void addLadderPlayers() {
        try {
            JSONArray jsonArray = new JSONArray();
            jsonLltObject = new JSONObject();
            for (int i = 0; i < listPlayers.size(); i++) {
                jsonArray.put(listPlayers.get(i).getId());
            }
            jsonLltObject.put(LADDER_ID, ladder_id);
            jsonLltObject.put(PLAYERS, jsonArray);
            jsonLltObject.put("user_id", prefs.getString("tennis_book.user_id", ""));
            jsonLltObject.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

            // Post the ladder players
            postLadderPlayers();
        } catch (JSONException e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "addLadderPlayers: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Builds the create body for the current type from the selected ids, the name and the owner
     * id, plus score_type, invite and is_exists for ladders. It then appends the credentials and
     * calls postLllt. Nothing happens while onRequest is set.
     */
    private void createJson() {
        try {
            if (!onRequest) {
                jsonLltObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < listPlayers.size(); i++) {
                    jsonArray.put(listPlayers.get(i).getId());
                }
                switch (type) {
                    // In case of league
                    case "league":
                        jsonLltObject = new JSONObject();
                        jsonLltObject.put(NAME, name);
                        jsonLltObject.put("owner", prefs.getString("tennis_book.user_id", ""));
                        jsonLltObject.put(PLAYERS, jsonArray);
                        break;
                    // In case of tournament
                    case "tournament":
                        jsonLltObject.put(NAME, name);
                        jsonLltObject.put("owner", prefs.getString("tennis_book.user_id", ""));
                        jsonLltObject.put(PLAYERS, jsonArray);
                        break;
                    // In case of ladder
                    case "ladder":
                        jsonLltObject.put(NAME, name);
                        jsonLltObject.put("owner", prefs.getString("tennis_book.user_id", ""));
                        // A null scoreType or ladder_exists throws NullPointerException here. The
                        // JSONException catch does not handle it, so it reaches the confirm
                        // click's catch and nothing is sent.
                        if (scoreType.equals("Replace")) {
                            jsonLltObject.put(SCORE_TYPE, "1");
                        } else {
                            jsonLltObject.put(SCORE_TYPE, "2");
                        }
                        jsonLltObject.put("invite", inviteType);
                        // Only "New", as the name screen's spinner offers it, marks the ladder as
                        // not existing ("0"). Any other non-null value sends "1".
                        if (ladder_exists.equals("New")) {
                            jsonLltObject.put("is_exists", "0");
                        } else {
                            jsonLltObject.put("is_exists", "1");
                        }
                        jsonLltObject.put(PLAYERS, jsonArray);
                        break;
                }
                // The object is empty only when type matched none of the cases. In that case no
                // credentials are added and no request is sent.
                if (jsonLltObject.length() >= 1) {
                    jsonLltObject.put("user_id", prefs.getString("tennis_book.user_id", ""));
                    jsonLltObject.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                    postLllt();
                }
            }
        } catch (JSONException e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "createJson: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Sends the create request for the current type. onRequest is set first, and the early exit
     * and every error path set it back to false, so the user can submit again.
     */
    private void postLllt() {
        try {
            if (General.isNetworkAvailable()) {
                try {
                    onRequest = true;

                    String url = "";
                    switch (type) {
                        case "league":
                            url = getResources().getString(R.string.league_post_url);
                            break;
                        case "tournament":
                            url = getResources().getString(R.string.tournament_post_url);
                            break;
                        case "ladder":
                            url = getResources().getString(R.string.ladder_post_url);
                            break;
                    }
                    if (url.equals("")) {
                        MyMessage.showStatusMessages("Something went wrong try again later.",
                                MyMessage.MSG_LENGTH, 0);
                        onRequest = false;
                        return;
                    }
                    // The body is fixed as a String now. The anonymous getBody returns these
                    // bytes, so changes to jsonLltObject after this point do not affect the
                    // request.
                    final String requestBody = jsonLltObject.toString();
                    // A copy of the body without user_token is logged, so the token never appears
                    // in debug logs.
                    if (DEBUG_MODE) {
                        JSONObject loggedObject = new JSONObject(requestBody);
                        loggedObject.remove("user_token");
                        Log.d(TAG, "postLllt JSON DATA:" + loggedObject);
                    }
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject resObject;
                                        // onRequest is cleared as soon as a response arrives,
                                        // empty or not, before its status is checked, so the user
                                        // can submit again after a "Dublicate" or "error"
                                        // reply.
                                        onRequest = false;
                                        // An empty response only clears onRequest. No message is
                                        // shown and the screen stays open.
                                        if (response.length() > 0) {
                                            resObject = new JSONObject(response);
                                            if (DEBUG_MODE) {
                                                Log.d(TAG, "onResponse() returned: " + resObject
                                                );
                                            }
                                            if (resObject.length() > 0) {
                                                // Only "success", "Dublicate" and "error" produce a
                                                // message. A response with any other status, or with
                                                // no status key, clears onRequest and shows nothing.
                                                if (resObject.has("status")) {
                                                    // In case of success
                                                    if (resObject.getString("status").equals("success")) {
                                                        if (resObject.has("message")) {
                                                            MyMessage.showStatusMessages(resObject.getString("message"),
                                                                    MyMessage.MSG_LENGTH, 1);
                                                        } else {
                                                            switch (type) {
                                                                case "league":
                                                                    MyMessage.showStatusMessages("League Created",
                                                                            MyMessage.MSG_LENGTH, 1);
                                                                    break;
                                                                case "tournament":
                                                                    MyMessage.showStatusMessages("Tournament Created",
                                                                            MyMessage.MSG_LENGTH, 1);
                                                                    break;
                                                                case "ladder":
                                                                    MyMessage.showStatusMessages("Ladder Created",
                                                                            MyMessage.MSG_LENGTH, 1);
                                                                    break;
                                                            }

                                                        }
                                                        // On success the analytics event is sent before
                                                        // navigating home. The null check covers a fragment
                                                        // that was detached while the request was running.
                                                        sendEvent();
                                                        if (mListener != null) {
                                                            mListener.goToHome();
                                                        }
                                                    } else if (resObject.getString("status").equals("Dublicate")) {
                                                        MyMessage.showStatusMessages(resObject.getString("message"),
                                                                MyMessage.MSG_LENGTH, 0);
                                                        onRequest = false;
                                                    } else if (resObject.getString("status").equals("error")) {
                                                        MyMessage.showStatusMessages(resObject.getString("reason"),
                                                                MyMessage.MSG_LENGTH, 0);
                                                        onRequest = false;
                                                    }

                                                }

                                            }

                                        }
                                    } catch (JSONException e) {
                                        if (DEBUG_MODE) {
                                            Log.e(TAG, "onResponse: ", e);
                                        }
                                        onRequest = false;
                                        Analytics.sendCrashReport(e);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (DEBUG_MODE) {
                                Log.e(TAG, "onErrorResponse: ", error);
                            }
                            onRequest = false;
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

                    // The request is tagged with this class's name, which is the tag this class
                    // passes to every queued request.
                    MyRequests.getInstance(getActivity()).addToRequestQueue(stringRequest, this.getClass().getName());

                } catch (Resources.NotFoundException e) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "postLllt: ", e);
                    }
                    onRequest = false;
                }
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "postLllt: ", e);
            }
            onRequest = false;
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Same flow as postLllt, against the add-to-ladder URL. On success the fragment is popped off
     * the back stack instead of going home, and no analytics event is sent.
     */
    private void postLadderPlayers() {
        try {
            if (General.isNetworkAvailable()) {
                try {
                    onRequest = true;

                    String url = getResources().getString(R.string.add_to_ladder);
                    if (url.equals("")) {
                        MyMessage.showStatusMessages("Something went wrong try again later.",
                                MyMessage.MSG_LENGTH, 0);
                        onRequest = false;
                        return;
                    }
                    final String requestBody = jsonLltObject.toString();
                    if (DEBUG_MODE) {
                        JSONObject loggedObject = new JSONObject(requestBody);
                        loggedObject.remove("user_token");
                        Log.d(TAG, "postLadderPlayers JSON DATA:" + loggedObject);
                    }
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject resObject;
                                        onRequest = false;
                                        if (response.length() > 0) {
                                            resObject = new JSONObject(response);
                                            if (DEBUG_MODE) {
                                                Log.d(TAG, "onResponse() returned: " + resObject
                                                );
                                            }
                                            if (resObject.length() > 0) {
                                                if (resObject.has("status")) {
                                                    // In case of success
                                                    if (resObject.getString("status").equals("success")) {
                                                        if (resObject.has("message")) {
                                                            MyMessage.showStatusMessages(resObject.getString("message"),
                                                                    MyMessage.MSG_LENGTH, 1);
                                                        } else {
                                                            MyMessage.showStatusMessages("Player Added",
                                                                    MyMessage.MSG_LENGTH, 1);
                                                        }
                                                        // getActivity() returns null if the fragment was
                                                        // detached before the response arrived. The pop is
                                                        // skipped in that case.
                                                        if (getActivity() != null) {
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                        }
                                                    } else if (resObject.getString("status").equals("error")) {
                                                        MyMessage.showStatusMessages(resObject.getString("reason"),
                                                                MyMessage.MSG_LENGTH, 0);
                                                    }

                                                }

                                            }

                                        }
                                    } catch (JSONException e) {
                                        if (DEBUG_MODE) {
                                            Log.e(TAG, "onResponse: ", e);
                                        }
                                        onRequest = false;
                                        Analytics.sendCrashReport(e);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (DEBUG_MODE) {
                                Log.e(TAG, "onErrorResponse: ", error);
                            }
                            onRequest = false;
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
                    MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(stringRequest, this.getClass().getName());
                } catch (Resources.NotFoundException e) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "postLadderPlayers: ", e);
                    }
                    onRequest = false;
                }
            } else {
                // onRequest is reset even though it is set only inside the network branch. It
                // stays false either way.
                onRequest = false;
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "postLadderPlayers: ", e);
            }
            onRequest = false;
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Reports a creation event for the current type. It runs only after a successful create
     * response.
     */
    private void sendEvent() {
        try {
            switch (type) {
                case "league":
                    Analytics.sendEvent("LEAGUE", "LEAGUE CREATED");
                    break;
                case "tournament":
                    Analytics.sendEvent("TOURNAMENT", "TOURNAMENT CREATED");
                    break;
                case "ladder":
                    Analytics.sendEvent("LADDER", "LADDER CREATED");
                    break;
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "sendEvent: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Adds a player to the selection unless that id is already in it. The strip is then shown, the
     * hint hidden and the strip scrolled to the new last item. With 2 players selected, adding a
     * third sets the button to "SUBMIT (3)".
     */
    private void addToMemberList(String id, String name, String img) {
        try {
            boolean proceed = true;
            try {
                if (listPlayers.size() != 0) {
                    for (int i = 0; i < listPlayers.size(); i++) {
                        if (listPlayers.get(i).getId().equals(id)) {
                            MyMessage.sendGeneralMessage("You cannot select the same player twice");
                            proceed = false;

                            break;
                        }
                    }
                }
            } catch (Exception e) {
                if (DEBUG_MODE) {
                    Log.e(TAG, "addToMemberList: ", e);
                }
            }
            // A duplicate id stops here after its message, so the selection and the button label
            // stay unchanged.
            if (proceed == false) {
                return;
            }
            try {
                listPlayers.add(new AddMembersList(id, name, img));
                adapterPlayers.notifyDataSetChanged();
                if (listPlayers.size() != 0) {
                    recyclerViewPlayers.setVisibility(View.VISIBLE);
                    addPlayersLayout.setVisibility(View.GONE);
                }
                if (listPlayers.size() != 0) {
                    // Scrolling to getItemCount() - 1 brings the newly appended player into view
                    // at the end of the horizontal strip.
                    recyclerViewPlayers.getLayoutManager()
                            .smoothScrollToPosition(recyclerViewPlayers,
                                    null,
                                    adapterPlayers.getItemCount() - 1);
                }
                btn_confirm.setText("SUBMIT (" + listPlayers.size() + ")");
            } catch (Exception e) {
                if (DEBUG_MODE) {
                    Log.e(TAG, "addToMemberList: ", e);
                }
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "addToMemberList: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Runs a keyword search for the current page. Any earlier search is cancelled first so its
     * response cannot mix into listSearch, and search_mode is set so the scroll and tap handlers
     * switch to keyword results.
     */
    private void searchUsers(final String keyword, final String loadPagination) {
        try {
            if (General.isNetworkAvailable()) {
                if (searchRequest != null) {
                    searchRequest.cancel();
                }
                search_mode = true;
                // The trailing sentinel is removed before the request, so the next page's rows are
                // appended directly after the real rows already in the list.
                if (listSearch.size() > 0) {
                    if (listSearch.get(listSearch.size() - 1).getId().equals("loadplayers")) {
                        listSearch.remove(listSearch.size() - 1);
                    }
                }
                String url = getString(R.string.search_players_url);
                searchRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject resObject = new JSONObject(response);
                                    if (resObject.length() > 0) {
                                        if (DEBUG_MODE) {
                                            Log.d(TAG, "onResponse() returned: " + resObject);
                                        }
                                        if (resObject.has("status")) {
                                            // Any response carrying a "status" key counts as no
                                            // matches. The list becomes a single "noResults" row
                                            // with its own adapter. isLoading is cleared here, since
                                            // the method returns before the adapter handling below.
                                            listSearch.clear();
                                            listSearch.add(new SearchPlayersList("noResults", "No Results",
                                                    "noResults", "No Results", "No Results", "", "", 0, 0));
                                            adapterSearch = new SearchPlayersAdapter(listSearch, "searchLlt");
                                            recyclerViewSearch.setAdapter(adapterSearch);
                                            isLoading = false;
                                            return;
                                        } else {
                                            // total is the full match count. After the rows are
                                            // appended, a list shorter than total gets a sentinel.
                                            // With total 45 and 20 users per page, pages 1 and 2
                                            // each end with a sentinel, and no sentinel is added
                                            // once all 45 users are listed.
                                            int count = resObject.getInt("total");
                                            JSONArray jsonArray = resObject.getJSONArray("users");
                                            // Loop through every object in the users array and create a player object
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject userObject = jsonArray.getJSONObject(i);
                                                // Add data into object
                                                SearchPlayersList listData = new SearchPlayersList(userObject.get("user_id").toString(),
                                                        userObject.getString("nickname"),
                                                        userObject.getString("firstname"),
                                                        userObject.getString("lastname"),
                                                        userObject.getString("search_key"),
                                                        userObject.getString("image"),
                                                        userObject.getString("nationality_id"),
                                                        0, 0);

                                                listSearch.add(listData);
                                            }
                                            if (listSearch.size() != count) {
                                                listSearch.add(new SearchPlayersList("loadplayers", "loadplayers",
                                                        "loadplayers", "loadplayers", "loadplayers",
                                                        "loadplayers", "loadplayers", 0, 0));
                                            }
                                        }

                                    }
                                    isLoading = false;
                                    // Paging reuses the current adapter and refreshes it. A fresh
                                    // search installs a new adapter over listSearch, which also
                                    // scrolls the list back to the top.
                                    if (loadPagination.equals("pagination")) {
                                        adapterSearch.notifyDataSetChanged();
                                    } else {
                                        adapterSearch = new SearchPlayersAdapter(listSearch, "searchLlt");
                                        recyclerViewSearch.setAdapter(adapterSearch);
                                    }


                                } catch (JSONException e) {
                                    if (DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", e);
                                    }
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onResponse: ", error);
                        }
                        isLoading = false;
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("page", String.valueOf(page));
                        params.put("keyword", keyword);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (DEBUG_MODE) {
                            Map<String, String> loggedParams = new HashMap<>(params);
                            loggedParams.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + loggedParams);
                        }
                        return params;
                    }
                };

                // Add the request to the RequestQueue.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(searchRequest, this.getClass().getName());
            } else {

                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "searchUsers: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Loads one page of the friends list. search_mode is cleared and page is recorded as
     * defaultPage before the network check, so the paging position is saved even when offline. The
     * trailing sentinel is removed before the new rows are appended.
     */
    private void findUsers(final String loadPagination) {
        try {
            search_mode = false;
            defaultPage = page;
            if (General.isNetworkAvailable()) {
                if (listSearchDefault.size() > 0) {
                    if (listSearchDefault.get(listSearchDefault.size() - 1).getId().equals("loadplayers")) {
                        listSearchDefault.remove(listSearchDefault.size() - 1);
                    }
                }
                String url = getActivity().getResources().getString(R.string.search_friends_url);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject resObject = new JSONObject(response);
                                    if (resObject.length() > 0) {
                                        Log.d(TAG, "onResponse() returned: " + resObject);
                                        int count = resObject.getInt("total");
                                        JSONArray jsonArray = resObject.getJSONArray("users");
                                        // Loop through every object in the users array and create a player object
                                        if (listSearchDefault == null) {
                                            return;
                                        }
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject userObject = jsonArray.getJSONObject(i);
                                            // Add data into object
                                            SearchPlayersList listData = new SearchPlayersList(userObject.get("user_id").toString(),
                                                    userObject.getString("nickname"),
                                                    userObject.getString("firstname"),
                                                    userObject.getString("lastname"),
                                                    userObject.getString("search_key"),
                                                    userObject.getString("image"),
                                                    userObject.getString("nationality_id"),
                                                    0, 0);
                                            if (listSearchDefault != null) {
                                                listSearchDefault.add(listData);
                                            }
                                        }
                                        // As in searchUsers, the sentinel is added while the list
                                        // is shorter than total, so the scroll listener can
                                        // request the next page.
                                        if (listSearchDefault.size() != count) {
                                            listSearchDefault.add(new SearchPlayersList("loadplayers", "loadplayers",
                                                    "loadplayers", "loadplayers", "loadplayers",
                                                    "loadplayers", "loadplayers", 0, 0));
                                        }

                                    }
                                    isLoading = false;
                                    // For paging, the adapter is only refreshed, and the null
                                    // check covers a response arriving after onDestroyView. For
                                    // the first page, a new adapter over listSearchDefault is
                                    // installed.
                                    if (loadPagination.equals("pagination")) {
                                        if (adapterSearch != null) {
                                            adapterSearch.notifyDataSetChanged();
                                        }

                                    } else {
                                        adapterSearch = new SearchPlayersAdapter(listSearchDefault, "searchLlt");
                                        if (recyclerViewSearch != null) {
                                            recyclerViewSearch.setAdapter(adapterSearch);
                                        }

                                    }

                                } catch (JSONException e) {
                                    if (DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", e);
                                    }
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onErrorResponse: ", error);
                        }
                        isLoading = false;
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("page", String.valueOf(page));
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        // When the stored user type is "2", the request also carries members "3".
                        if (prefs.getString("tennis_book.user_type", "").equals("2")) {
                            params.put("members", "3");
                        }
                        if (DEBUG_MODE) {
                            Map<String, String> loggedParams = new HashMap<>(params);
                            loggedParams.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + loggedParams);
                        }
                        return params;
                    }
                };

                // Add the request to the RequestQueue.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(stringRequest, this.getClass().getName());
            } else {

                General.openNetworkError(getActivity(), 1);
            }
        } catch (Resources.NotFoundException e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "findUsers: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Removes the entries with the given id and refreshes the strip and the button count. When the
     * selection becomes empty, the label returns to "SUBMIT" and the hint is shown again.
     */
    private void deleteMember(String id) {
        try {
            for (int i = 0; i < listPlayers.size(); i++) {
                if (listPlayers.get(i).getId().equals(id)) {
                    listPlayers.remove(i);
                }
            }
            adapterPlayers.notifyDataSetChanged();
            btn_confirm.setText("SUBMIT (" + listPlayers.size() + ")");
            if (listPlayers.size() == 0) {
                btn_confirm.setText("SUBMIT");
                addPlayersLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "deleteMember: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * A host that does not implement OnFragmentInteractionListener makes attachment throw, so
     * mListener is always set while the fragment is attached.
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
     * Clearing the listener means a response that arrives after detach skips profile and home
     * navigation, because those calls check mListener for null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Releases the views, adapters, lists and the request body, and cancels any running keyword
     * search. The selection is lost as well: setViews re-creates empty lists when the view is
     * rebuilt. isLoading is cleared so that paging works on the new view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (recyclerViewPlayers != null) {
                recyclerViewPlayers.getRecycledViewPool().clear();
                recyclerViewPlayers = null;
            }
            if (recyclerViewSearch != null) {
                recyclerViewSearch.getRecycledViewPool().clear();
                recyclerViewSearch = null;
            }
            if (adapterPlayers != null) {
                adapterPlayers = null;
            }
            if (adapterSearch != null) {
                adapterSearch = null;
            }
            if (listPlayers != null) {
                listPlayers = null;
            }
            if (listSearch != null) {
                listSearch = null;
            }
            if (listSearchDefault != null) {
                listSearchDefault = null;
            }
            if (jsonLltObject != null) {
                jsonLltObject = null;
            }
            if (layoutManagerPlayers != null) {
                layoutManagerPlayers = null;
            }
            if (searchRequest != null) {
                searchRequest.cancel();
            }
            isLoading = false;
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onDestroyView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }
}
