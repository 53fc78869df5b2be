/*
 * Builds a search screen fragment that, once its view exists, starts a chain of POST requests
 * through a shared Volley queue. The chain fetches player stats for opponents, then the accounts
 * followed, then the followers, and each step fills a horizontal row or shows that row's no-data
 * box. A separate search box runs paged keyword searches whose results collect in one shared list
 * shown in a vertical RecyclerView. Sentinel entries in that list mark "load more", "no results"
 * and a sign-in prompt for visitors. Every request reads the user id and token from the private
 * SharedPreferences that setUI loads, so setUI must run before any request is sent. Navigation
 * goes through the host activity as OnFragmentInteractionListener.
 */
package net.calroren.tennisbook.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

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
import net.calroren.tennisbook.followers.Follower;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.login.LoginActivity;
import net.calroren.tennisbook.newMatch.AddPlayerFragment;
import net.calroren.tennisbook.newMatch.MatchDateFragment;
import net.calroren.tennisbook.profile.MyOpponentsAdapter;
import net.calroren.tennisbook.profile.MyOpponentsList;
import net.calroren.tennisbook.spreadit.SpreadItActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen: shows the user's opponents, the accounts they follow and their followers as
 * horizontal rows, plus a search box whose results appear in a vertical list. The three rows load
 * one after another, opponents, then following, then followers, and the waiting overlay stays up
 * until the followers request finishes or the opponents request fails.
 */
public class SearchAllFragment extends Fragment {
    /**
     * Log tag for this class; most log calls using it run only when Constants.DEBUG_MODE is on.
     */
    private static final String TAG = SearchAllFragment.class.getName();
    NestedScrollView scrollViewSearchAll;
    /**
     * The first three are the horizontal rows filled by setOpponents, setFollowing and
     * setFollowers; recyclerSearchAnything is the vertical result list driven by search().
     */
    RecyclerView recycler_opponents,recycler_following,recycler_followers,recyclerSearchAnything;
    LinearLayout opponents_error_layout,following_error_layout,follower_error_layout;
    TextView txt_following,txt_followers,txt_followers_error,txt_following_error,txt_opponents_error,txt_opponents_error_start_match,txt_following_error_suggestions,txt_followers_error_spread;
    /**
     * Assigned in setUI and null before it; every getParams override and setOpponents read from
     * it, so no request may be built before setUI runs.
     */
    SharedPreferences prefs;
    RelativeLayout layoutWaiting, add_progress_layout,layoutSearchAnything;

    /**
     * Backing list of the search adapter, changed in place so that notifyDataSetChanged shows new
     * content. Results from later pages are appended. When more results remain, the last element
     * is the "loadmoresearch" sentinel, which the scroll listener looks for and search() removes
     * before fetching the next page.
     */
    private ArrayList<SearchAnyList> list = new ArrayList<>();
    /**
     * Declared as a plain RecyclerView.Adapter, but every assignment in this class creates a
     * SearchAnyAdapter, which is what setAdapterListener casts it to.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Replaced in setSearch by a vertical manager for the result list; the three rows each build
     * their own local horizontal manager instead.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Most recent search request, kept so that search() can cancel it before sending a newer one;
     * follow and stats requests are not stored here.
     */
    private StringRequest request;
    /**
     * Query sent as the "keyword" parameter. getParams reads this field when Volley builds the
     * request body, so the value used is the one current at that moment.
     */
    private String keyword = "";
    /**
     * One-based page number for the search endpoint; every new query resets it to 1 and the scroll
     * listener increments it.
     */
    private Integer page = 1;

    SearchView search_anything;
    /**
     * Set to false when a submitted query is empty; the scroll listener branches on it.
     */
    boolean search_mode = false;
    /**
     * Host activity set in onAttach; every navigation call checks it for null first.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Whether this code has already made layoutSearchAnything visible for the current query, so
     * visibility is set only on the first result; reset to false whenever the query becomes empty.
     */
    private boolean recyclerIsVisible = false;

    /**
     * Adapters for the three horizontal rows, rebuilt every time their data arrives.
     */
    MyOpponentsAdapter opponentsAdapter, followingAdapter,followersAdapter;

    /**
     * Backing list of opponentsAdapter. The adapter is created over this same list, which is then
     * cleared and refilled, so one notifyDataSetChanged shows the parsed opponents.
     */
    private List<MyOpponentsList> opponentsList = new ArrayList<>();
    /**
     * Set to true only when a search result opens a user or club profile, and set to false by
     * every other navigation. setUI reads it to show the result panel again when the view is
     * rebuilt.
     */
    boolean fromSearch = false;

    /**
     * Takes no arguments; the fragment needs no Bundle.
     */
    public static SearchAllFragment newInstance() {
        return new SearchAllFragment();
    }

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public SearchAllFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_all, container, false);
    }

    /**
     * Binds every view field, applies fonts and click handlers to the empty-state links, sets up
     * the header, and then calls setUI. That call must stay last because setUI and setSearch use
     * the fields bound here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        search_anything = view.findViewById(R.id.search_anything);
        scrollViewSearchAll = view.findViewById(R.id.scrollViewSearchAll);
        recycler_opponents = view.findViewById(R.id.recycler_opponents);
        recycler_following = view.findViewById(R.id.recycler_following);
        recycler_followers = view.findViewById(R.id.recycler_followers);
        recyclerSearchAnything = view.findViewById(R.id.recyclerSearchAnything);
        layoutSearchAnything = view.findViewById(R.id.layoutSearchAnything);

        opponents_error_layout = view.findViewById(R.id.opponents_error_layout);
        following_error_layout = view.findViewById(R.id.following_error_layout);
        follower_error_layout = view.findViewById(R.id.follower_error_layout);

        txt_following = view.findViewById(R.id.txt_following);
        txt_followers = view.findViewById(R.id.txt_followers);

        txt_followers_error = view.findViewById(R.id.txt_followers_error);
        txt_following_error = view.findViewById(R.id.txt_following_error);
        txt_opponents_error = view.findViewById(R.id.txt_opponents_error);
        txt_opponents_error_start_match = view.findViewById(R.id.txt_opponents_error_start_match);
        txt_following_error_suggestions = view.findViewById(R.id.txt_following_error_suggestions);
        txt_followers_error_spread = view.findViewById(R.id.txt_followers_error_spread);

        layoutWaiting = view.findViewById(R.id.layoutWaiting);
        add_progress_layout = view.findViewById(R.id.add_progress_layout);

        layoutManager = new LinearLayoutManager(getActivity());

        txt_followers_error.setTypeface(General.getLightTypeface());
        txt_following_error.setTypeface(General.getLightTypeface());
        txt_opponents_error.setTypeface(General.getLightTypeface());
        txt_opponents_error_start_match.setTypeface(General.getLightTypeface());
        txt_following_error_suggestions.setTypeface(General.getLightTypeface());
        txt_followers_error_spread.setTypeface(General.getLightTypeface());
        // Opens the match-date screen from the opponents empty state; setOpponents may later
        // replace this listener with an equivalent one.
        txt_opponents_error_start_match.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchDateFragment matchDateFragment = MatchDateFragment.newInstance("", "", "1");
                if (mListener != null) {
                    fromSearch = false;
                    mListener.changeFragment(matchDateFragment, "MatchDateFragment");
                }
            }
        });
        // Opens follow suggestions from the empty "following" row.
        txt_following_error_suggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromSearch = false;
                openSuggestions();
            }
        });
        // Opens the spread activity from the empty "followers" row.
        txt_followers_error_spread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromSearch = false;
                openSpreadActivity();
            }
        });
        General.setIncludeHeaderLayout(view,"SEARCH", 0, true, R.drawable.search_icon);

        // Starts loading data now that every view is bound.
        setUI();
    }

    /**
     * Loads the preferences first, because getLatestOpponents and every getParams override read
     * prefs. It then wires the search box, shows the loading overlays and starts the chain of row
     * requests.
     */
    private void setUI() {
        prefs = getActivity().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

        setSearch();
        // Both overlays are hidden when the followers request finishes or the opponents call
        // fails. If the opponents response lacks "opponents", or any later body is empty or not
        // JSON, the chain stops and they stay visible.
        add_progress_layout.setVisibility(View.VISIBLE);
        layoutWaiting.setVisibility(View.VISIBLE);
        getLatestOpponents();

        // When the user opened a profile from a search result and this view is rebuilt, the result
        // panel is shown again. setSearch has already attached a new adapter over the same list
        // field, so earlier results reappear.
        if (fromSearch)
            layoutSearchAnything.setVisibility(View.VISIBLE);

    }

    /**
     * Final step of the row chain: requests the followers list.
     */
    private void getFollowers() {
        getFollow("followers");
    }

    /**
     * Middle step of the row chain: requests the accounts the user follows.
     */
    private void getFollowing() {
        getFollow("following");
    }

    /**
     * POSTs page 1 of the followers or following list. On a non-empty "data" array it fills the
     * matching row; following then goes on to followers, while followers ends the chain and hides
     * the overlays. An empty array or a network error goes to showNoFollows instead.
     */
    private void getFollow(final String type) {
        // Only this exact string selects the followers URL and branch; any other type value is
        // treated as following.
        final String TAG_followers = "followers";
        try {

            // The rows always load the first page, independent of the search paging.
            String url = type.equals(TAG_followers) ?
                    getString(R.string.user_followers_list) + "/a?page=1" :
                    getString(R.string.user_following_list) + "/a?page=1";

            // The response listener runs on the main thread, which is why it can change views
            // directly.
            StringRequest followRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.d("Response", s);
                            // Local list that shadows the list field, so follow results never
                            // touch the search results.
                            ArrayList<Follower> list = new ArrayList<>();
                            if (s.length() > 0) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // A missing "data" key throws a JSONException, which the empty
                                    // catch below swallows, leaving the row and the overlays as
                                    // they were.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        // Each entry needs all seven keys, and id must be numeric
                                        // because it is read as an int and turned into a String.
                                        // One bad entry aborts parsing of the whole response.
                                        list.add(new Follower(String.valueOf(json.getInt("id")), json.getString("name"), json.getString("fullname"),
                                                json.getString("img"), json.getInt("ifollow"), json.getInt("follows_me"), json.getInt("status")));
                                    }
                                    if (list.size() > 0) {
                                        if (type.equals(TAG_followers)) {

                                            setFollowers(list);
                                            add_progress_layout.setVisibility(View.GONE);
                                            layoutWaiting.setVisibility(View.GONE);
                                        } else {

                                            // Following is filled first, then followers is
                                            // requested from this callback; this is what keeps the
                                            // two row requests in sequence.
                                            setFollowing(list);
                                            getFollowers();
                                        }
                                    } else {
                                        showNoFollows(type.equals(TAG_followers));
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network failure is handled like an empty list: the no-data box is
                            // shown and the chain goes on or ends.
                            showNoFollows(type.equals(TAG_followers));
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The same stored user id goes out twice, as user_id and as current_user.
                    params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                    // The stored token goes through General.decryptToken before it is sent.
                    params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                    params.put("current_user", prefs.getString("tennis_book.user_id", ""));

                    return params;
                }
            };

            // Queued under this class's name as the request tag.
            MyRequests.getInstance(getActivity()).addToRequestQueue(followRequest, this.getClass().getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens AddPlayerFragment in its "follow" mode; nothing happens if no host is attached.
     */
    private void openSuggestions() {
        if (mListener != null) {
            AddPlayerFragment followFragment = AddPlayerFragment.newInstance("follow", "", "", "", "");
            mListener.changeFragment(followFragment, "AddPlayerFragment");
        }
    }

    /**
     * Any exception from starting the activity is logged in debug builds and reported through
     * Analytics instead of being rethrown.
     */
    private void openSpreadActivity() {
        try {
            startActivity(new Intent(getActivity(), SpreadItActivity.class));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "openSpreadActivity: ", e);

            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Swaps the following row for its no-data box.
     */
    private void setFollowingError() {
        following_error_layout.setVisibility(View.VISIBLE);
        recycler_following.setVisibility(View.GONE);
    }

    /**
     * Swaps the followers row for its no-data box.
     */
    private void setFollowersError() {
        follower_error_layout.setVisibility(View.VISIBLE);
        recycler_followers.setVisibility(View.GONE);
    }

    /**
     * An empty or failed following or followers request: its row shows the no-data box. Following
     * goes on to followers; followers ends the chain and hides the overlays.
     */
    private void showNoFollows(boolean followers) {
        if (followers) {
            setFollowersError();
            add_progress_layout.setVisibility(View.GONE);
            layoutWaiting.setVisibility(View.GONE);
        } else {
            setFollowingError();
            getFollowers();
        }
    }

    /**
     * Converts the followed accounts into MyOpponentsList so this row can reuse the opponents
     * adapter type. A tap opens the profile only when the entry's status is 1; any other status
     * shows a "not visible" message.
     */
    private void setFollowing(ArrayList<Follower> list) {

        if (list.size() > 0) {

            // Final local copy captured by the click listener, so a tap at adapter position pos
            // reads this list even if the row is rebuilt later.
            final ArrayList<MyOpponentsList> followersList = getMyOpponentsListFromFollowers(list);

            followingAdapter = new MyOpponentsAdapter(getActivity(), followersList, MyOpponentsAdapter.TYPE_SEARCH_USERS);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recycler_following.setLayoutManager(layoutManager);
            recycler_following.setNestedScrollingEnabled(false);
            recycler_following.setAdapter(followingAdapter);

            if(followersList.size() >= 1){
                followingAdapter.setOnMenuItemClickListener(new MyOpponentsAdapter.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        try {
                            if (followersList.get(pos).getStatus() == 1) {
                                if (mListener != null) {
                                    fromSearch = false;
                                    mListener.goToUserProfile("replace", "view", followersList.get(pos).getId());
                                }
                            } else {
                                MyMessage.showStatusMessages("This player profile is not visible", MyMessage.MSG_LENGTH, 0);
                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onItemClick: ", e);

                            Analytics.sendCrashReport(e);
                        }
                    }
                });

            }

        } else {

            // Same state as setFollowingError.
            recycler_following.setVisibility(View.GONE);
            following_error_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as setFollowing, for the followers row.
     */
    private void setFollowers(ArrayList<Follower> list) {
        if (list.size() > 0) {
            final ArrayList<MyOpponentsList> followersList = getMyOpponentsListFromFollowers(list);

            followersAdapter = new MyOpponentsAdapter(getActivity(), followersList, MyOpponentsAdapter.TYPE_SEARCH_USERS);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recycler_followers.setLayoutManager(layoutManager);
            recycler_followers.setNestedScrollingEnabled(false);
            recycler_followers.setAdapter(followersAdapter);

            if(followersList.size() >= 1){
                followersAdapter.setOnMenuItemClickListener(new MyOpponentsAdapter.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        try {
                            if (followersList.get(pos).getStatus() == 1) {
                                if (mListener != null) {
                                    fromSearch = false;
                                    mListener.goToUserProfile("replace", "view", followersList.get(pos).getId());
                                }
                            } else {
                                MyMessage.showStatusMessages("This player profile is not visible", MyMessage.MSG_LENGTH, 0);
                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onItemClick: ", e);

                            Analytics.sendCrashReport(e);
                        }
                    }
                });
            }

        } else {
            recycler_followers.setVisibility(View.GONE);
            follower_error_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies id, name, img and status from each Follower in order; ifollow and follows_me are not
     * carried over.
     */
    private ArrayList<MyOpponentsList> getMyOpponentsListFromFollowers(ArrayList<Follower> list) {
        ArrayList<MyOpponentsList> followersList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            Follower follower = list.get(i);
            followersList.add(new MyOpponentsList(follower.getId(), follower.getName(), follower.getImg(), follower.getStatus()));
        }

        return followersList;
    }

    /**
     * Requests the player stats and caches its "opponents" array in prefs as JSON text.
     * setOpponents then parses that cached text, and getFollowing continues the chain. A network
     * error hides the overlays without requesting either follow list.
     */
    private void getLatestOpponents() {
        if (General.isNetworkAvailable()) {

            // getResources needs the fragment attached to an activity, so nothing is sent when it
            // is detached.
            if (isAdded()) {
                String GET_STATS_URL = getResources().getString(R.string.player_stats_url);

                StringRequest statsRequest = new StringRequest(Request.Method.POST, GET_STATS_URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {

                                    JSONObject jsonObject = new JSONObject(s);
                                    if (jsonObject.has("opponents")) {
                                        // String.valueOf on the JSONArray produces its JSON text;
                                        // this is the cache that setOpponents reads back.
                                        prefs.edit().putString("tennis_book.user_opponents", String.valueOf(jsonObject.getJSONArray("opponents"))).apply();
                                        setOpponents();
                                        getFollowing();
                                    }

                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onResponse: ", e);

                                    Analytics.sendCrashReport(e);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onErrorResponse: ", volleyError);
                                add_progress_layout.setVisibility(View.GONE);
                                layoutWaiting.setVisibility(View.GONE);
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();

                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        // Only the parameter names are logged, never the token
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + params.keySet());

                        return params;
                    }
                };

                MyRequests.getInstance(getActivity()).addToRequestQueue(statsRequest, this.getClass().getName());
            }

        } else {
            // Without a network the network-error screen opens and no request is made.
            General.openNetworkError(getActivity(), 1);
        }
    }

    /**
     * Attaches an adapter over opponentsList, clears that list, refills it from the cached JSON
     * and notifies the adapter. If the cache is absent or empty, the row is left with no items and
     * no error box. A cached empty array shows the start-match prompt instead.
     */
    private void setOpponents() {
        try {
            opponentsAdapter = new MyOpponentsAdapter(getActivity(), opponentsList, MyOpponentsAdapter.TYPE_SEARCH_USERS);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recycler_opponents.setLayoutManager(layoutManager);
            recycler_opponents.setNestedScrollingEnabled(false);
            recycler_opponents.setAdapter(opponentsAdapter);

            opponentsList.clear();

            if (!prefs.getString("tennis_book.user_opponents", "").equals("")) {

                JSONArray array;
                try {
                    array = new JSONArray(prefs.getString("tennis_book.user_opponents", ""));
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);

                            // Here id is read as a string, unlike the follow lists; each opponent
                            // needs id, name, img and status.
                            opponentsList.add(new MyOpponentsList(json.getString("id"), json.getString("name"), json.getString("img"), json.getInt("status")));
                        }

                        if (opponentsList.size() > 0) {
                            opponentsAdapter.notifyDataSetChanged();

                        }
                    } else {
                        recycler_opponents.setVisibility(View.GONE);
                        opponents_error_layout.setVisibility(View.VISIBLE);
                        // Replaces the listener set in onViewCreated with one that also catches
                        // and logs exceptions; this log call does not check DEBUG_MODE.
                        txt_opponents_error_start_match.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    MatchDateFragment matchDateFragment = MatchDateFragment.newInstance("", "", "1");
                                    if (mListener != null) {
                                        fromSearch = false;
                                        mListener.changeFragment(matchDateFragment, "MatchDateFragment");
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onClick: ", e);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "setOpponents: ", e);

                    Analytics.sendCrashReport(e);
                }
            }


            // A tap reads opponentsList at click time, not a copy, so a later reload changes which
            // entry a position points to. Only status 1 opens a profile.
            if(opponentsList.size() >= 1){
                opponentsAdapter.setOnMenuItemClickListener(new MyOpponentsAdapter.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        try {
                            if (opponentsList.get(pos).getStatus() == 1) {
                                if (mListener != null) {
                                    fromSearch = false;
                                    mListener.goToUserProfile("replace", "view", opponentsList.get(pos).getId());
                                }
                            } else {
                                MyMessage.showStatusMessages("This player profile is not visible", MyMessage.MSG_LENGTH, 0);
                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onItemClick: ", e);

                            Analytics.sendCrashReport(e);
                        }
                    }
                });
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setOpponents: ", e);

            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Attaches the result adapter, styles the search field and installs the query, scroll and
     * close listeners. All of this runs in one try block, so a failure at any step skips every
     * step after it, including the query listener.
     */
    private void setSearch() {
        try {

            if(list == null)
                list = new ArrayList<>();

            // The adapter receives the list field itself, so later clear and add calls on list
            // show up after notifyDataSetChanged.
            adapter = new SearchAnyAdapter(list);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerSearchAnything.setLayoutManager(layoutManager);
            recyclerSearchAnything.setHasFixedSize(true);
            recyclerSearchAnything.setNestedScrollingEnabled(false);
            recyclerSearchAnything.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Touching the results closes the keyboard; returning false lets the RecyclerView
            // still handle scrolls and item clicks.
            recyclerSearchAnything.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    General.closeKeyboard(getActivity());
                    return false;
                }
            });

            // The text field nested inside the SearchView's own layout
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) search_anything.getChildAt(0)).getChildAt(2)).getChildAt(1)).getChildAt(0);

            // setTextSize with a plain float uses scaled pixels: 20 on tablets, 16 otherwise.
            if(General.isTablet())
                searchTextView.setTextSize(20);
            else
                searchTextView.setTextSize(16);
            searchTextView.setTypeface(General.getLightTypeface());
            searchTextView.setHintTextColor(Color.BLACK);

            // Returns false so the SearchView still processes the touch after focus is requested.
            search_anything.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (Constants.DEBUG_MODE)
                        Log.i(TAG, "onClick: Search");

                    search_anything.requestFocus();
                    return false;
                }
            });

            // Only logs the focus change in debug builds.
            search_anything.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (Constants.DEBUG_MODE)
                        Log.i(TAG, "onFocusChange: Search" + hasFocus);
                }
            });

            search_anything.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String isQuery) {
                    try {
                        keyword = "";
                        list.clear();

                        // Whitespace-only text counts as an empty query.
                        if (General.isEmptySpace(isQuery))
                            isQuery = "";

                        if (isQuery.length() == 0) {
                            list.clear();
                            page = 1;
                            search_mode = false;
                            adapter = new SearchAnyAdapter(list);
                            adapter.notifyDataSetChanged();
                            layoutSearchAnything.setVisibility(View.GONE);
                            recyclerIsVisible = false;
                        } else {
                            list.clear();
                            keyword = isQuery;
                            page = 1;
                            search();
                        }

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onQueryTextSubmit: ", e);

                        Analytics.sendCrashReport(e);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String isQuery) {
                    try {
                        keyword = "";
                        list.clear();
                        adapter.notifyDataSetChanged();

                        if (General.isEmptySpace(isQuery))
                            isQuery = "";

                        if (isQuery.length() == 0) {
                            list.clear();
                            page = 1;
                            // The new adapter is attached here; setAdapterListener later puts the
                            // click listener on whichever adapter is current.
                            adapter = new SearchAnyAdapter(list);
                            recyclerSearchAnything.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            layoutSearchAnything.setVisibility(View.GONE);
                            recyclerIsVisible = false;
                        }  else if(isQuery.length() >= 3){
                            keyword = isQuery;
                            page = 1;
                            list.clear();
                            search();
                        }

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onQueryTextChange: ", e);

                        Analytics.sendCrashReport(e);
                    }
                    return false;
                }
            });

            // Loads the next page when the user scrolls down to the end of the results.
            recyclerSearchAnything.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only downward scrolls can trigger a load.
                    if (dy > 0) {
                        try {


                            // canScrollVertically(1) returns false once the list is at its bottom
                            // edge.
                            if (!recyclerView.canScrollVertically(1)) {
                                try {
                                    if (search_mode) {

                                        // The last element is the sentinel only when the server
                                        // total has not been reached, so no further page is
                                        // requested once everything is loaded.
                                        if (list.get(list.size() - 1).getId().equals("loadmoresearch")) {

                                            // page is incremented before search() so that
                                            // getParams sends the next page. search() then removes
                                            // the sentinel right away, so further scrolling at the
                                            // bottom does not send a duplicate request while this
                                            // one is pending.
                                            page++;
                                            search();
                                        }

                                    } else {
                                        if (list.get(list.size() - 1).getId().equals("loadmoresearch")) {
                                            page++;
                                            search();
                                        }
                                    }
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onScrolled: ", e);

                                    Analytics.sendCrashReport(e);
                                }

                            }
                        } catch (Exception e) {
                            try {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onScrolled: ", e);

                                Analytics.sendCrashReport(e);
                            } catch (Exception z) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onScrolled: ", z);

                                Analytics.sendCrashReport(z);
                            }
                        }
                    }
                }
            });

            // Closes the keyboard; returning false keeps the SearchView's default close behaviour.
            search_anything.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {

                    General.closeKeyboard(getActivity());

                    return false;
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setSearch: ", e);

            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Runs after every change to the results because the adapter may have been replaced. A tap
     * closes the keyboard, then acts on the entry's id or type. The load-more sentinel does
     * nothing, the visitor prompt opens LoginActivity, type "1" opens a user profile and type "2"
     * opens a club profile. Entries with any other type, such as the "noResults" entry whose type
     * is empty, do nothing.
     */
    private void setAdapterListener() {
        ((SearchAnyAdapter) adapter).setOnMenuItemClickListener(null);

        ((SearchAnyAdapter) adapter).setOnMenuItemClickListener(new SearchAnyAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                try {


                    if(getActivity() != null) {
                        General.closeKeyboard(getActivity());
                    }

                    if (list != null && list.size() > 0) {
                        if (!list.get(pos).getId().equals("loadmoresearch")) {

                            if(list.get(pos).getId().equals("isVisitor")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);

                            }else {

                                if (list.get(pos).getType().equals("1")) {
                                    if (mListener != null) {
                                        // Records that navigation came from search so that setUI
                                        // shows the results again when the view is rebuilt.
                                        fromSearch = true;
                                        mListener.goToUserProfile("replace", "view", list.get(pos).getId());
                                    }
                                } else if (list.get(pos).getType().equals("2")) {
                                    if (mListener != null) {
                                        fromSearch = true;
                                        // Club profiles also receive the entry's name and owner
                                        // id.
                                        mListener.goToClubProfile("replace", list.get(pos).getId(), list.get(pos).getName(), "", "view", list.get(pos).getOwnerId());
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onItemClick: ", e);

                    Analytics.sendCrashReport(e);
                }
            }
        });
    }

    /**
     * Sentinel entries count as entries, so a list holding only "No Results" is not empty.
     */
    public boolean listIsEmpty(){

        return list.size() <= 0;
    }

    /**
     * Clears the query without submitting it, drops focus and empties the result list.
     */
    public void emptyList() {
        try {

            search_anything.setQuery("", false);
            search_anything.clearFocus();
            list.clear();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

            if (Constants.DEBUG_MODE)
                Log.e(TAG, "emptyList: ", e);

            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Visitors get a sign-in prompt entry and no request is sent. Otherwise the previous search
     * request is cancelled, a trailing sentinel is removed, and the current page is POSTed.
     * Results are appended to list, and the sentinel is added back while the list is shorter than
     * "total". Example: with a total of 25 and pages of 10, page 1 gives 10 items plus the
     * sentinel. Page 2 gives 20 plus the sentinel, and page 3 gives 25 with no sentinel.
     */
    private void search() {
        try {

            if (General.isNetworkAvailable()) {

                // The prompt is appended to whatever the list holds; both callers clear the list
                // before calling.
                if(prefs.getString("tennis_book.login.user_mode","").equals("visitor")){
                    list.add(new SearchAnyList("isVisitor","You have to sign in","isVisitor","","", ""));
                    adapter.notifyDataSetChanged();
                    setAdapterListener();
                    if (!recyclerIsVisible) {
                        recyclerIsVisible = true;
                        layoutSearchAnything.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // A cancelled Volley request does not deliver its response, so only the newest
                // query's results reach the list.
                if (request != null)
                    request.cancel();

                // Removing the sentinel first keeps the new page's items directly after the
                // previous results.
                if (list.size() > 0) {
                    if (list.get(list.size() - 1).getId().equals("loadmoresearch")) {
                        list.remove(list.size() - 1);
                    }
                }

                String url = getString(R.string.home_search);

                request = new StringRequest(Request.Method.POST, url
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {

                            if (Constants.DEBUG_MODE)
                                Log.d(TAG, "onResponse() returned: " + response);

                            if (response.length() > 0) {
                                JSONObject main_object = new JSONObject(response);
                                // An empty JSON object changes nothing, and the panel is not
                                // shown.
                                if (main_object.length() > 0) {

                                    int count = 0;

                                    // Without "total", count stays 0. With no items the list stays
                                    // empty, so no sentinel is added and only the "No Results"
                                    // entry follows.
                                    if (main_object.has("total")) {

                                        count = main_object.getInt("total");
                                    }

                                    if (main_object.has("data")) {
                                        JSONArray data_array = main_object.getJSONArray("data");
                                        for (int i = 0; i < data_array.length(); i++) {
                                            JSONObject object = data_array.getJSONObject(i);
                                            try {

                                                if(list != null)
                                                    list.add(new SearchAnyList(
                                                            object.getString("id"),
                                                            object.getString("name"),
                                                            object.getString("image"),
                                                            object.getString("type"),
                                                            object.getString("nationality"),
                                                            object.getString("owner_id")));
                                            } catch (JSONException e) {
                                                if (Constants.DEBUG_MODE)
                                                    Log.e(TAG, "onResponse: ", e);
                                            }
                                        }
                                    }
                                    try {
                                        if (list != null) {

                                            // Compares the whole accumulated list with the total,
                                            // not this page's size.
                                            if (list.size() != count)
                                                list.add(new SearchAnyList(
                                                        "loadmoresearch",
                                                        "",
                                                        "",
                                                        "",
                                                        "",
                                                        ""));


                                            // Only reached with zero entries, so "No Results" is
                                            // the only item the user sees.
                                            if (list.size() == 0)
                                                list.add(new SearchAnyList(
                                                        "noResults",
                                                        "No Results",
                                                        "noResults",
                                                        "",
                                                        "",
                                                        ""));
                                        }
                                    } catch(Exception e) {
                                        if (Constants.DEBUG_MODE)
                                            Log.e(TAG, "onResponse: ", e);
                                    }

                                    try {

                                        adapter.notifyDataSetChanged();

                                        setAdapterListener();
                                        // Shows the panel only on the first result after the query
                                        // was last emptied.
                                        if (!recyclerIsVisible) {
                                            recyclerIsVisible = true;
                                            layoutSearchAnything.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        if (Constants.DEBUG_MODE)
                                            Log.e(TAG, "onResponse: ", e);
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onResponse: ", e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onErrorResponse: ", error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // Sends the current page and keyword fields as they are when Volley builds
                        // the body.
                        params.put("page", String.valueOf(page));
                        params.put("keyword", keyword);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("country_id", prefs.getString("tennis_book.user_country_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        // Only the parameter names are logged, never the token
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + params.keySet());

                        return params;
                    }
                };
                // Queued through addToRequestQueueNoCache under the class-name tag.
                MyRequests.getInstance(getActivity()).
                        addToRequestQueueNoCache(request, this.getClass().getName());

            } else {
                // Without a network the list keeps whatever the caller left in it, and no request
                // is sent.
                if (Constants.DEBUG_MODE)
                    Log.i(TAG, "search: No internet Connection");
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "search: ", e);

            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; any other context throws
     * right at attach time, before any click handler can use mListener.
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
}
