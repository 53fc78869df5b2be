/*
 * Shows a paged list of players fetched from the server and lets the user pick one for a match,
 * follow a player, or open a profile. onCreateView builds the views, attaches the listeners and
 * calls findUsers, which posts to a URL chosen by fromType and appends each page to
 * listSearchDefault. When rows remain beyond the server's total, a trailing "loadplayers" row is
 * added, and scrolling to the bottom past it requests the next page. Typing a keyword calls
 * searchUsers, which fills the separate listSearch and sets search_mode. Clearing the keyword
 * swaps listSearchDefault back into the same RecyclerView. Tapping a row hands the player to the
 * host through OnFragmentInteractionListener and pops this fragment off the back stack.
 */
package net.calroren.tennisbook.newMatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.wallPost.WallPostsRepo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in mutable fields shared by the scroll listener, the query listener, the adapter
 * click listeners and the Volley callbacks. Volley delivers its callbacks on the main thread, so
 * these fields are read and written from one thread. search_mode and page decide which list and
 * which page every later step works on.
 */
public class AddPlayerFragment extends Fragment {
    /**
     * Bundle keys for the five string arguments. newInstance writes them and onCreate reads them
     * back, so both must use these same constants.
     */
    private final static String FROM_TYPE = "from_type";
    private final static String PLAYER_TYPE = "playertype";
    private final static String PLAYER_2_ID = "player1id";
    private final static String PLAYER_3_ID = "player3id";
    private final static String PLAYER_4_ID = "player4id";
    private final static String TAG = "addPlayerFragment";
    /**
     * Selects the screen variant: "follow", "like-list", or any other value for player search. It
     * picks the header, the request URL, the JSON array key and whether the search box is shown.
     * Several switch statements use it, and a null value makes them throw NullPointerException, so
     * callers must pass a non-null value.
     */
    private String fromType;
    /**
     * Returned unchanged to the host in selectMatchPlayer. In "like-list" mode it is also sent to
     * the server as post_id.
     */
    private String playerType;
    /**
     * Ids of players already chosen for the match. A row whose id equals any of them is refused
     * with a message. A null id never matches, because String.equals(null) is false.
     */
    private String player2id;
    private String player3id;
    private String player4id;
    /**
     * Set in onAttach and cleared in onDetach. The profile button checks it for null; the
     * row-selection path calls it directly.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Rows of the default list, built up page after page by findUsers. Its last element may be the
     * "loadplayers" placeholder. onDestroyView sets it to null and setViews recreates it.
     */
    private ArrayList<SearchPlayersList> listSearchDefault = new ArrayList<>();
    /**
     * Rows for the current keyword. It is emptied at the start of every new search and whenever
     * the default list is restored.
     */
    private ArrayList<SearchPlayersList> listSearch = new ArrayList<>();

    /**
     * The latest keyword request, kept so the next searchUsers call can cancel it before sending
     * its own.
     */
    private StringRequest searchRequest;

    private View view;

    /**
     * Holds the signed-in user's id and token under "tennis_book.user_id" and
     * "tennis_book.user_token". Every request reads them.
     */
    private SharedPreferences prefs;

    private RecyclerView recyclerViewSearch;
    /**
     * Replaced by a new adapter each time the shown list changes or a first page arrives.
     * Pagination only calls notifyDataSetChanged on the current adapter.
     */
    private SearchPlayersAdapter adapterSearch;

    private SearchView searchView;
    /**
     * Made visible only in "follow" mode. The first findUsers response or error hides it again.
     */
    private RelativeLayout loadingLayout;

    /**
     * One page counter serves both lists. It is reset to 1 whenever a new keyword search starts and
     * set back to defaultPage, the last page requested for the default list, when it is restored.
     */
    private Integer page = 1;
    private Integer defaultPage = 1;
    private String searchWord = "";

    /**
     * Set to true when a scroll starts a page request, and back to false when that response or
     * error arrives. While it is true, further page requests and row taps are ignored.
     */
    private boolean isLoading = false;
    /**
     * True while keyword results are shown. The scroll listener and the click listeners read it to
     * decide whether positions index listSearch or listSearchDefault.
     */
    private boolean search_mode = false;

    public AddPlayerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment AddPlayerFragment.
     */

    public static AddPlayerFragment newInstance(String fromType, String playerType, String player2id, String player3id, String player4id) {
        // The arguments go into a Bundle so they survive the framework recreating the fragment
        // through the empty constructor.
        AddPlayerFragment fragment = new AddPlayerFragment();
        Bundle args = new Bundle();
        args.putString(FROM_TYPE, fromType);
        args.putString(PLAYER_TYPE, playerType);
        args.putString(PLAYER_2_ID, player2id);
        args.putString(PLAYER_3_ID, player3id);
        args.putString(PLAYER_4_ID, player4id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null. A later switch on fromType would then throw.
        if (getArguments() != null) {
            fromType = getArguments().getString(FROM_TYPE);
            playerType = getArguments().getString(PLAYER_TYPE);
            player2id = getArguments().getString(PLAYER_2_ID);
            player3id = getArguments().getString(PLAYER_3_ID);
            player4id = getArguments().getString(PLAYER_4_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_add_player, container, false);
        try {
            // Uses the application context, so the preferences do not depend on the host
            // activity's lifetime.
            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            // The order matters. setListeners attaches to recyclerViewSearch, searchView and
            // adapterSearch, all created in setViews. findUsers comes last because its response
            // replaces adapterSearch.
            setViews();
            setListeners();

            // Requests the first page of the default list with page still at 1. The answer arrives
            // asynchronously, so the header set below is in place before it.
            findUsers("default");

            // Sets the header and the analytics screen name for each variant. In "follow" mode it
            // also shows the loading overlay until the first findUsers callback hides it.
            switch (fromType) {
                case "follow":
                    loadingLayout.setVisibility(View.VISIBLE);
                    General.setIncludeHeaderLayout(view, "SUGGESTIONS", 0, true, R.drawable.followers_icon);
                    Analytics.sendScreen("SUGGESTIONS");
                    break;
                case "like-list":
                    General.setIncludeHeaderLayout(view, "LIKES", 0, true, R.drawable.like_icon);
                    Analytics.sendScreen("LIKES");
                    break;
                default:
                    General.setIncludeHeaderLayout(view, "SEARCH PLAYERS", 0, true, R.drawable.search_icon);
                    Analytics.sendScreen("SEARCH PLAYERS");
                    break;

            }
        } catch (Exception e) {
            // Any exception during setup is logged and reported, and the view is still returned,
            // possibly only partly set up.
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setListeners() {
        try {
            /*
             * scroll to down to add more players on the list
             * */
            recyclerViewSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        // With no network the scroll is ignored silently. No page is requested and
                        // no error is shown.
                        if (!General.isNetworkAvailable()) return;

                        try {
                            // The two branches are the same except for the list checked and the
                            // request made: listSearch with searchUsers, or listSearchDefault with
                            // findUsers.
                            if (search_mode) {
                                try {
                                    // Only downward scrolls can trigger a page load.
                                    if (dy > 0) //check for scroll down
                                    {
                                        // A page is requested only when none is in flight and the
                                        // last row is the "loadplayers" placeholder, meaning the
                                        // server total is not yet reached. For example, total 45
                                        // with 20 rows loaded gives 20 rows plus the placeholder.
                                        // An empty list makes get(size - 1) throw
                                        // IndexOutOfBoundsException, which the enclosing catch
                                        // logs.
                                        if (!isLoading && listSearch.get(listSearch.size() - 1).getId().equals("loadplayers")) {
                                            try {
                                                // canScrollVertically(1) returns false once the list
                                                // cannot move further down, that is, when the user
                                                // is at the bottom.
                                                if (!recyclerView.canScrollVertically(1))
                                                { // 1 is for down
                                                    // The flag is set before the request so that the
                                                    // many onScrolled calls of one fling cannot send
                                                    // duplicate page requests.
                                                    isLoading = true;
                                                    // page is incremented before the request because
                                                    // getParams reads the field when the body is built.
                                                    // For example, 1 becomes 2 and "page=2" is sent.
                                                    page++;

                                                    searchUsers(searchWord, "pagination");
                                                }
                                            } catch (Exception e) {
                                                if (Constants.DEBUG_MODE)
                                                    Log.e(TAG, "onScrolled: ", e);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", e);
                                }
                            } else {
                                try {
                                    if (dy > 0) //check for scroll down
                                    {
                                        if (!isLoading && listSearchDefault.get(listSearchDefault.size() - 1).getId().equals("loadplayers")) {
                                            try {
                                                if (!recyclerView.canScrollVertically(1)) { // 1 is for down
                                                    isLoading = true;
                                                    page++;
                                                    // Remembers how far the default list has been paged,
                                                    // so that restoring it after a search resumes from
                                                    // this page instead of page 1.
                                                    defaultPage = page;

                                                    // "pagination" makes the response notify the
                                                    // existing adapter rather than installing a new one.
                                                    findUsers("pagination");
                                                }
                                            } catch (Exception e) {
                                                if (Constants.DEBUG_MODE)
                                                    Log.e(TAG, "onScrolled: ", e);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", e);
                                }
                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", e);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            /*
             * search players by keyword
             * */
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    try {
                        // A query of only blank characters, as judged by General.isEmptySpace, is
                        // treated as empty.
                        if (General.isEmptySpace(query)) query = "";
                        // Stored in the field so that scroll-triggered pagination can repeat the
                        // same keyword.
                        searchWord = query;
                        // Passes only when both the SearchView's current text and the submitted
                        // query are non-empty. Otherwise the else branch restores the default
                        // list.
                        if (searchView.getQuery().length() != 0 && !searchView.getQuery().toString().equals("") && !query.equals("") && query.length() != 0 && query.length() > 0) {
                            if (General.isEmptySpace(query)) query = "";
                            if (query.length() == 0) {
                                try {
                                    search_mode = false;

                                    listSearch.clear();
                                    page = 1;

                                    adapterSearch = new SearchPlayersAdapter(listSearchDefault, fromType);
                                    recyclerViewSearch.setAdapter(adapterSearch);
                                    adapterSearch.notifyDataSetChanged();
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onQueryTextSubmit: ", e);
                                }
                            } else {
                                try {
                                    // A new keyword restarts at page 1 and drops the previous
                                    // results before the request is sent.
                                    page = 1;
                                    listSearch.clear();
                                    searchUsers(query, "default");
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onQueryTextSubmit: ", e);
                                }
                            }
                        } else {
                            try {
                                // Restores the default list: search mode off, page back to
                                // defaultPage, keyword rows discarded. For example, if the default
                                // list had reached page 3 and a search reached page 2, page
                                // becomes 3 again, so the next bottom scroll asks for page 4.
                                search_mode = false;
                                page = defaultPage;

                                listSearch.clear();
                                adapterSearch = new SearchPlayersAdapter(listSearchDefault, fromType);
                                recyclerViewSearch.setAdapter(adapterSearch);
                                adapterSearch.notifyDataSetChanged();
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onQueryTextSubmit: ", e);
                            }
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onQueryTextSubmit: ", e);
                        Analytics.sendCrashReport(e);
                    }
                    // Returning false lets the SearchView carry out its own default handling of
                    // the submit.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        // Same flow as onQueryTextSubmit, run on every keystroke.
                        if (General.isEmptySpace(newText)) newText = "";
                        searchWord = newText;
                        if (searchView.getQuery().length() != 0 && !searchView.getQuery().toString().equals("") && !newText.equals("") && newText.length() != 0 && newText.length() > 0) {
                            if (General.isEmptySpace(newText)) newText = "";
                            if (newText.length() == 0) {
                                try {
                                    search_mode = false;
                                    page = 1;

                                    listSearch.clear();

                                    adapterSearch = new SearchPlayersAdapter(listSearchDefault, fromType);
                                    recyclerViewSearch.setAdapter(adapterSearch);
                                    adapterSearch.notifyDataSetChanged();
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onQueryTextChange: ", e);
                                }
                            } else if (newText.length() >= 3) {
                                try {
                                    page = 1;
                                    listSearch.clear();

                                    searchUsers(newText, "default");
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onQueryTextChange: ", e);
                                }
                            }
                        } else {
                            try {
                                search_mode = false;
                                // Emptying the box restores the default list and its page counter,
                                // in the same way as an empty submit.
                                page = defaultPage;

                                listSearch.clear();
                                adapterSearch = new SearchPlayersAdapter(listSearchDefault, fromType);
                                recyclerViewSearch.setAdapter(adapterSearch);
                                adapterSearch.notifyDataSetChanged();
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onQueryTextChange: ", e);
                            }
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onQueryTextChange: ", e);
                        Analytics.sendCrashReport(e);
                    }

                    // Returning false leaves the text change to the SearchView's default handling.
                    return false;
                }
            });

            /*
             * select a player for the match
             * */
            adapterSearch.setOnMenuItemClickListener(new SearchPlayersAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Taps are dropped while a page request is in flight. isLoading is set by
                        // scroll pagination and cleared by the responses.
                        if (!isLoading) {
                            // The keyboard is closed before any message or navigation, so it does
                            // not cover the status message or the next screen.
                            General.closeKeyboard(getActivity());

                            if (search_mode) {
                                try {
                                    // The signed-in user cannot pick themselves. If no id is
                                    // stored, the empty string default is compared.
                                    if (listSearch.get(position).getId().equals(prefs.getString("tennis_book.user_id", ""))) {
                                        MyMessage.showStatusMessages("You cannot select yourself.", MyMessage.MSG_LENGTH, 0);
                                    } else {
                                        // "noResults" is the single placeholder row that
                                        // searchUsers inserts when the server reports no matches.
                                        if (listSearch.get(position).getId().equals("noResults")) {
                                            MyMessage.showStatusMessages("Please select a player.", MyMessage.MSG_LENGTH, 0);
                                        } else {
                                            // Refuses a player who is already in one of the other
                                            // match slots.
                                            if (!(listSearch.get(position).getId().equals(player2id) || listSearch.get(position).getId().equals(player3id) || listSearch.get(position).getId().equals(player4id))) {
                                                // In "follow" mode a tap does nothing. In every
                                                // other mode the row's id, name, image and nation id
                                                // go to the host, and the fragment is removed at
                                                // once with popBackStackImmediate.
                                                switch (fromType) {
                                                    case "follow":
                                                        break;
                                                    default:
                                                        mListener.selectMatchPlayer(1, playerType, listSearch.get(position).getId(), listSearch.get(position).getName(), listSearch.get(position).getImg(), listSearch.get(position).getNation_id());
                                                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                                                        break;
                                                }
                                            } else {
                                                MyMessage.showStatusMessages("You cannot select the same player twice.", MyMessage.MSG_LENGTH, 0);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                                }
                             } else {
                                try {
                                    // The default-list branch runs the same self and duplicate
                                    // checks. It has no "noResults" check, since findUsers never
                                    // adds that row.
                                    if (listSearchDefault.get(position).getId().equals(prefs.getString("tennis_book.user_id", ""))) {
                                        MyMessage.showStatusMessages("You cannot select yourself.", MyMessage.MSG_LENGTH, 0);
                                    } else {
                                        if (!(listSearchDefault.get(position).getId().equals(player2id) || listSearchDefault.get(position).getId().equals(player3id) || listSearchDefault.get(position).getId().equals(player4id))) {
                                            switch (fromType) {
                                                case "follow":
                                                    break;
                                                default:
                                                    mListener.selectMatchPlayer(1, playerType, listSearchDefault.get(position).getId(), listSearchDefault.get(position).getName(), listSearchDefault.get(position).getImg(), listSearchDefault.get(position).getNation_id());
                                                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                                                    break;
                                            }
                                        } else {
                                            MyMessage.showStatusMessages("You cannot select the same player twice.", MyMessage.MSG_LENGTH, 0);
                                        }
                                    }
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            /*
             * open the player's profile
             * */
            adapterSearch.setOnMenuItemButtonClickListener(new SearchPlayersAdapter.OnMenuItemButtonClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (!isLoading) {
                            try {
                                General.closeKeyboard(getActivity());

                                // Opens the tapped player's profile from whichever list is shown.
                                // mListener is null-checked because onDetach clears it.
                                if (search_mode) {
                                    try {
                                        if (mListener != null) {
                                            mListener.goToUserProfile("add", "view", listSearch.get(position).getId());
                                        }
                                    } catch (Exception e) {
                                        if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                                    }
                                } else {
                                    try {
                                        if (mListener != null) {
                                            mListener.goToUserProfile("add", "view", listSearchDefault.get(position).getId());
                                        }
                                    } catch (Exception e) {
                                        if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                                    }
                                }
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                            }
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            adapterSearch.setOnMenuItemFollowButtonClickListener(new SearchPlayersAdapter.OnMenuItemFollowButtonClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Without a network an error is shown and the follow state is left unchanged.
                    if (!General.isNetworkAvailable()) {
                        General.openNetworkError(getActivity(), 1);
                    } else {
                        // The follow flag is flipped and redrawn before the request is sent.
                        // An error answer or a failed request puts it back.
                        SearchPlayersList club = listSearchDefault.get(position);

                        // The row is always taken from listSearchDefault. An ifollow of 1 means
                        // the user already follows this player, so the tap unfollows; any other
                        // value follows. The id is parsed to int for the request.
                        if (club.getIfollow() == 1) {
                            listSearchDefault.get(position).setIfollow(0);
                            adapterSearch.notifyItemChanged(position);
                            unFollowUser(position, Integer.parseInt(club.getId()));
                        } else {
                            listSearchDefault.get(position).setIfollow(1);
                            adapterSearch.notifyItemChanged(position);
                            followUser(position, Integer.parseInt(club.getId()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Posts an unfollow for viewId. The position is kept so that a failure can put the row's
     * ifollow back to 1.
     */
    private void unFollowUser(final int position, final int viewId) {
        String unFollowUserUrl = getString(R.string.user_follow_delete_following);

        StringRequest unFollowUserRequest = new StringRequest(Request.Method.POST, unFollowUserUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("DELETEFOLLOWERRESPONSE", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    // Only a "success" status keeps the new state and raises
                    // WallPostsRepo.toForceReload. Any other status, or a body that is not JSON
                    // with a "status" field, restores the followed state.
                    if (status.equals("success")) {
                        WallPostsRepo.toForceReload = true;
                    } else setFollowState(position, 1);
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                    setFollowState(position, 1);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error also restores the followed state.
                setFollowState(position, 1);
                // getLocalizedMessage can return null, and Log.d throws on a null message. The
                // catch keeps that from escaping the callback.
                try {
                    Log.d("Error.Response", error.getLocalizedMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The body carries the user's id, the id to unfollow under "following_id" and the
                // token after General.decryptToken.
                params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                params.put("following_id", String.valueOf(viewId));
                params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                if (Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params);
                return params;
            }
        };

        MyRequests.getInstance(getActivity()).addToRequestQueue(unFollowUserRequest, getClass().getName());
    }

    /**
     * Mirror of unFollowUser for following. A failure restores ifollow to 0, and the id is sent as
     * "follower_id".
     */
    private void followUser(final int position, final int viewId) {
        String followUserUrl = getString(R.string.user_follow_add_follower);

        StringRequest followUserRequest = new StringRequest(Request.Method.POST, followUserUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("FOLLOWUSERRESPONSE", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    // Success raises WallPostsRepo.toForceReload. Any other status or unparsable
                    // body sets the row back to not followed.
                    if (status.equals("success")) {
                        WallPostsRepo.toForceReload = true;
                    } else setFollowState(position, 0);
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                    setFollowState(position, 0);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                setFollowState(position, 0);
                try {
                    Log.d("Error.Response", error.getLocalizedMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                params.put("follower_id", String.valueOf(viewId));
                params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                if (Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params);
                return params;
            }
        };

        MyRequests.getInstance(getActivity()).addToRequestQueue(followUserRequest, getClass().getName());
    }

    private void setFollowState(int position, int iFollow) {
        // A late answer after onDestroyView finds the list null and changes nothing. The size
        // check skips positions that no longer exist. The position must not be negative.
        if (listSearchDefault != null && position < listSearchDefault.size()) {
            listSearchDefault.get(position).setIfollow(iFollow);
            adapterSearch.notifyItemChanged(position);
        }
    }

    private void setViews() {
        try {
            // onDestroyView sets both lists to null, so a rebuilt view recreates them here.
            if (listSearchDefault == null) listSearchDefault = new ArrayList<>();
            if (listSearch == null) listSearch = new ArrayList<>();

            // The first adapter wraps the still-empty listSearch. The first findUsers response
            // replaces it with one over listSearchDefault.
            adapterSearch = new SearchPlayersAdapter(listSearch, fromType);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

            recyclerViewSearch = (RecyclerView) view.findViewById(R.id.recycler_players_search);
            recyclerViewSearch.setLayoutManager(layoutManager);
            // The list grows with each page, so the RecyclerView is not declared fixed-size.
            // Nested scrolling is turned off.
            recyclerViewSearch.setHasFixedSize(false);
            recyclerViewSearch.setNestedScrollingEnabled(false);
            recyclerViewSearch.setAdapter(adapterSearch);

            searchView = (SearchView) view.findViewById(R.id.search_players);
            // Walks the SearchView's internal child views to reach its text field: child 0, then
            // its child 2, then its child 1, then its child 0. It then styles the field. Any
            // exception here skips the rest of setViews through the catch below.
            LinearLayout linearLayout1 = (LinearLayout) searchView.getChildAt(0);
            LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
            LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
            AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);

            autoComplete.setTextSize(16);
            autoComplete.setTypeface(General.getLightTypeface());
            autoComplete.setHintTextColor(Color.BLACK);

            // Only the player-search variant keeps the search box. "follow" and "like-list" hide
            // it, so search_mode stays false there.
            switch (fromType) {
                case "follow":
                    searchView.setVisibility(View.GONE);
                    break;
                case "like-list":
                    searchView.setVisibility(View.GONE);
                    break;
            }

            loadingLayout = (RelativeLayout) view.findViewById(R.id.add_progress_layout);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener. Otherwise attaching
        // throws RuntimeException.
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
        // Cleared so that later callbacks do not reach a host that is no longer attached.
        mListener = null;
    }

    private void searchUsers(final String searchWord, final String sourceFrom) {
        try {
            // Without a network an error is shown and nothing changes. search_mode, page and the
            // list keep their values.
            if (!General.isNetworkAvailable()) {
                General.openNetworkError(getActivity(), 1);
                return;
            }

            // Cancelling the earlier request means Volley does not deliver its response, so
            // results for an older keyword cannot be mixed into the new one.
            if(searchRequest!=null) searchRequest.cancel();

            // Set before the request so that scrolling and taps switch to listSearch at once.
            search_mode = true;

            // The trailing placeholder is removed before the next page, so new rows follow the
            // real rows. The response adds it back at the end if needed.
            if (listSearch.size() > 0) {
                if (listSearch.get(listSearch.size() - 1).getId().equals("loadplayers")) {
                    listSearch.remove(listSearch.size() - 1);
                }
            }

            String searchUsersUrl = getString(R.string.search_players_url);

            searchRequest = new StringRequest(Request.Method.POST, searchUsersUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // A response arriving after the view is gone or the default list was restored
                    // is dropped.
                    if (listSearch == null || !search_mode) {
                        isLoading = false;
                        return;
                    }
                    try {
                        JSONObject obj = new JSONObject(response);

                        // An empty JSON object adds nothing but still clears isLoading and
                        // refreshes the adapter.
                        if (obj.length() > 0) {
                            if (Constants.DEBUG_MODE) Log.d(TAG, "onResponse() returned: " + obj);

                            // A "status" key is read as "no matches". The list becomes the single
                            // "noResults" row and the method returns before isLoading is cleared.
                            if (obj.has("status")) {
                                listSearch.clear();

                                listSearch.add(new SearchPlayersList("noResults", "No Results", "noResults", "No Results", "No Results", "", "", 0, 0));
                                adapterSearch = new SearchPlayersAdapter(listSearch, fromType);
                                recyclerViewSearch.setAdapter(adapterSearch);
                                return;
                            } else {
                                // total is the server's count for the whole search. It is compared
                                // with the number of rows held so far to decide whether more pages
                                // exist.
                                int total = obj.getInt("total");
                                JSONArray jUserList = obj.getJSONArray("users");

                                for (int i = 0; i < jUserList.length(); i++) {
                                    JSONObject jUserInsert = jUserList.getJSONObject(i);

                                    listSearch.add(new SearchPlayersList(jUserInsert.get("user_id").toString(),
                                            jUserInsert.getString("nickname"),
                                            jUserInsert.getString("firstname"),
                                            jUserInsert.getString("lastname"),
                                            jUserInsert.getString("search_key"),
                                            jUserInsert.getString("image"),
                                            jUserInsert.getString("nationality_id"), 0, 0
                                    ));
                                }

                                // For example, total 45: after page 1 the list holds 20 rows, 20
                                // is not 45, so the placeholder is added. After page 3 it holds 45
                                // rows and no placeholder is added. If the count passes total, for
                                // example through duplicates, the placeholder is still added.
                                if (listSearch.size() != total) {
                                    listSearch.add(new SearchPlayersList("loadplayers",
                                            "loadplayers",
                                            "loadplayers",
                                            "loadplayers",
                                            "loadplayers",
                                            "loadplayers",
                                            "loadplayers",
                                            0, 0));
                                }
                            }
                        }

                        isLoading = false;

                        // Pagination keeps the current adapter and only notifies it. A first-page
                        // result installs a new adapter over listSearch.
                        if (sourceFrom.equals("pagination")) adapterSearch.notifyDataSetChanged();
                        else {
                            adapterSearch = new SearchPlayersAdapter(listSearch, fromType);
                            recyclerViewSearch.setAdapter(adapterSearch);
                        }
                    } catch (JSONException e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoading = false;
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // page is read from the field when Volley builds the body, so it carries the
                    // value set by the scroll listener or the query listener.
                    params.put("page", String.valueOf(page));
                    // The method parameter is sent here, not the searchWord field it shadows.
                    params.put("keyword", searchWord);
                    params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                    params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                    if (Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params);

                    return params;
                }
            };

            MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(searchRequest, getClass().getName());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "searchUsers: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void findUsers(final String sourceFrom) {
        try {
            // The default list becomes the active one as soon as this runs, even when there is no
            // network.
            search_mode = false;
            if (!General.isNetworkAvailable()) {
                General.openNetworkError(getActivity(), 1);
            } else {
                // Removes the trailing placeholder before the next page is appended. The response
                // adds it back if rows are still missing.
                if (listSearchDefault.size() > 0) {
                    if (listSearchDefault.get(listSearchDefault.size() - 1).getId().equals("loadplayers")) {
                        listSearchDefault.remove(listSearchDefault.size() - 1);
                    }
                }

                String findUsersUrl = "";
                // Each variant reads from its own endpoint: followers, post likes, or friends for
                // player search.
                switch (fromType) {
                    case "follow":
                        findUsersUrl = getActivity().getResources().getString(R.string.search_followers);
                        break;
                    case "like-list":
                        findUsersUrl = getActivity().getResources().getString(R.string.wall_like_list);
                        break;
                    default:
                        findUsersUrl = getActivity().getResources().getString(R.string.search_friends_url);
                        break;
                }

                StringRequest findUserRequest = new StringRequest(Request.Method.POST, findUsersUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response arriving after the view is gone is dropped.
                        if (listSearchDefault == null) return;
                        try {
                            // The loading overlay is hidden on any response, before the body is
                            // parsed.
                            loadingLayout.setVisibility(View.GONE);

                            JSONObject obj = new JSONObject(response);
                            if (obj.length() > 0) {

                                int total = obj.getInt("total");

                                JSONArray UserList = new JSONArray();

                                // "follow" and "like-list" read the "data" array, and other
                                // variants read "users". In the first two, a total of 0 shows the
                                // no-data layout and returns before isLoading is cleared and
                                // before the adapter is updated.
                                switch (fromType) {
                                    case "follow":
                                        UserList = obj.getJSONArray("data");
                                        if(total == 0) {
                                            General.setIncludeNoDataLayout(view, "There are no likes in this post", true);
                                           return;
                                        }
                                        break;
                                    case "like-list":
                                        UserList = obj.getJSONArray("data");
                                        if(total == 0) {
                                            General.setIncludeNoDataLayout(view, "There are no likes in this post", true);
                                            return;
                                        }
                                        break;
                                    default:
                                        UserList = obj.getJSONArray("users");
                                        break;
                                }

                                for (int i = 0; i < UserList.length(); i++) {
                                    JSONObject jUserInsert = UserList.getJSONObject(i);

                                    // Like-list rows carry only search_key, so it fills the name
                                    // fields. Other variants use nickname, first name and last
                                    // name. ifollow and is_club come from optInt, which gives 0
                                    // when the key is missing.
                                    if (fromType.equals("like-list")) {
                                            listSearchDefault.add(new SearchPlayersList(jUserInsert.get("user_id").toString(),
                                                    jUserInsert.optString("search_key"),
                                                    jUserInsert.getString("search_key"),
                                                    jUserInsert.getString("search_key"),
                                                    jUserInsert.getString("search_key"),
                                                    jUserInsert.getString("image"),
                                                    jUserInsert.getString("nationality_id"), jUserInsert.optInt("ifollow"), jUserInsert.optInt("is_club")
                                            ));
                                    } else {
                                        if (listSearchDefault != null) {
                                            listSearchDefault.add(new SearchPlayersList(jUserInsert.get("user_id").toString(),
                                                    jUserInsert.optString("nickname"),
                                                    jUserInsert.getString("firstname"),
                                                    jUserInsert.getString("lastname"),
                                                    jUserInsert.getString("search_key"),
                                                    jUserInsert.getString("image"),
                                                    jUserInsert.getString("nationality_id"),
                                                    jUserInsert.optInt("ifollow"),
                                                    jUserInsert.optInt("is_club")));
                                        }
                                    }
                                }

                                try {
                                    // Same placeholder rule as in searchUsers: a row count
                                    // different from total adds "loadplayers" at the end.
                                    if ((listSearchDefault != null) && (listSearchDefault.size() != total)) {
                                        listSearchDefault.add(new SearchPlayersList("loadplayers",
                                                "loadplayers",
                                                "loadplayers",
                                                "loadplayers",
                                                "loadplayers",
                                                "loadplayers",
                                                "loadplayers",
                                                0, 0));
                                    }
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                    Analytics.sendCrashReport(e);
                                }
                            }

                            isLoading = false;

                            try {
                                // For "pagination" the current adapter is notified. For the first
                                // page a new adapter over listSearchDefault replaces the initial
                                // one over listSearch, and this is what first makes the default
                                // list visible. Both references are null after onDestroyView, so
                                // nothing is touched then.
                                if (sourceFrom != null) {
                                    if (sourceFrom.equals("pagination")) {
                                        if (adapterSearch != null) adapterSearch.notifyDataSetChanged();
                                    } else {
                                        if (adapterSearch != null && recyclerViewSearch != null) {
                                            adapterSearch = new SearchPlayersAdapter(listSearchDefault, fromType);
                                            recyclerViewSearch.setAdapter(adapterSearch);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clears the flag so that a later scroll can try again, and hides the
                        // overlay. page keeps its incremented value.
                        isLoading = false;
                        if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // page is read when the body is built. In "like-list" mode playerType is
                        // sent as post_id.
                        params.put("page", String.valueOf(page));
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (fromType.equals("like-list")) {
                            params.put("post_id", playerType);
                        }
                        if (Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params);
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(findUserRequest, getClass().getName());
            }
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "findUsers: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Releases the recycled row views and drops the references. The Volley callbacks check
            // the lists for null and return, and setViews recreates the lists if the view is built
            // again. page, defaultPage, search_mode and isLoading keep their values across a
            // rebuild.
            if(recyclerViewSearch!=null) {
                recyclerViewSearch.getRecycledViewPool().clear();
                recyclerViewSearch = null;
            }
            if(adapterSearch!=null) adapterSearch = null;
            if(listSearch!=null) listSearch = null;
            if(listSearchDefault!=null) listSearchDefault = null;
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }
}
