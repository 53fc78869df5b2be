/*
 * Shows a paged list of the users who follow, or are followed by, one user, and lets the logged-in
 * user follow or unfollow each row and open its profile. The type and viewed id come from the
 * arguments, onCreateView builds the views and asks for page 1, and getFollow appends the returned
 * rows to followerArrayList, the list the adapter draws from. When more rows remain, a row with id
 * "loadfollow" is added at the end as a marker, and the scroll listener requests the next page
 * once that marker is reached at the bottom. The page and isLoading fields coordinate that paging
 * between the listener and the request callbacks.
 */
package net.calroren.tennisbook.followers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.newMatch.AddPlayerFragment;
import net.calroren.tennisbook.spreadit.SpreadItActivity;
import net.calroren.tennisbook.wallPost.WallPostsRepo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersFollowingFragment extends Fragment {

    private static final String TYPE = "type";
    private static final String VIEW_ID = "view_id";
    private static final String TAG = "FollowersFragment";
    /**
     * Either "followers" or anything else; every branch on it tests only for "followers", so any
     * other value, including the empty default, takes the following path.
     */
    private String type = "";
    private OnFragmentInteractionListener mListener;
    /**
     * Id of the user whose list is shown. It is sent as user_id in getFollow and compared with the
     * logged-in id to choose the empty-state wording.
     */
    private String getViewId = "";
    /**
     * The adapter is given this same list object in setUI, so rows added or removed here show once
     * the adapter is notified. Besides real users it may end with the "loadfollow" marker row.
     */
    private ArrayList<Follower> followerArrayList = new ArrayList<>();
    RecyclerView recyclerView;
    FollowersAdapter followersAdapter;
    SharedPreferences preferences;
    private RelativeLayout layoutBtnSpreadIt, layoutBtnSearchFollowers;
    private TextView txtSpreadIt, txtSearchFriends;
    private RelativeLayout loadingLayout;
    /**
     * True while a next-page request is in flight. It stops the scroll listener from queuing a
     * second one, and each path in getFollow that ends a paged load resets it.
     */
    private boolean isLoading = false;
    /**
     * Page number sent in the request URL. It is reset to 1 in onCreateView, raised before each
     * scroll-triggered load, and lowered again when that load fails.
     */
    private Integer page = 1;
    private View view;
    /**
     * Empty-state texts, picked in setUI: one wording when the viewed id is the logged-in user's
     * own id, another for someone else's list.
     */
    String noFollowersDescr = "", noFollowingDescr = "";

    public FollowersFollowingFragment() {
    }

    /**
     * Stores both values in the arguments bundle so onCreate can read them back, including when
     * the fragment is recreated from that bundle.
     */
    public static FollowersFollowingFragment newInstance(String type, String view_id) {
        FollowersFollowingFragment fragment = new FollowersFollowingFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putString(VIEW_ID, view_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type and getViewId keep their empty defaults, so the following list
        // is requested with an empty user id.
        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
            getViewId = getArguments().getString(VIEW_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: preferences must exist before setUI reads them, and setUI must
        // create the adapter, list and buttons before setListeners attaches to them. The list and
        // page are reset because these fields outlive a destroyed view, and rebuilding it would
        // otherwise append page 1 to old rows. Any exception is only logged, and only in debug
        // mode, so the inflated view is still returned.
        view = inflater.inflate(R.layout.fragment_followers_following, container, false);
        try {
            preferences = getActivity().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setUI();
            followerArrayList.clear();
            page = 1;
            loadingLayout.setVisibility(View.VISIBLE);
            getFollow(false);
            setListeners();

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
        }
        return view;
    }

    private void setListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (positive dy) can trigger loading.
                if (dy > 0) {
                    try {
                        // This only proceeds while the last row is the marker, which exists only
                        // when more rows remain. On an empty list, get(-1) throws, and the outer
                        // catch only logs it.
                        if (!isLoading && followerArrayList.get(followerArrayList.size() - 1).getId().equals("loadfollow")) {
                            try {
                                // canScrollVertically(1) is false once the list cannot move
                                // further down, i.e. the marker row is fully in reach.
                                if (!recyclerView.canScrollVertically(1)) {
                                    // reached the bottom: load the next page
                                    if (General.isNetworkAvailable()) {
                                        isLoading = true;
                                        // This blocks touch scrolling while the next page loads.
                                        // It is undone, together with isLoading, when getFollow's
                                        // paginated request returns or fails.
                                        enableRecyclerViewScrolling(true);
                                        page++;
                                        getFollow(true);
                                    }
                                }
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", e);
                            }
                        }
                    } catch (Exception e) {
                        try {
                            if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", e);
                        } catch (Exception ex) {
                            if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", ex);
                            Analytics.sendCrashReport(ex);
                        }
                    }
                }
            }
        });
        // Follow toggle on a row. The row is flipped at once and redrawn, and the request runs
        // afterwards; followUser and unFollowUser flip it back through setFollowState if the
        // server does not answer with success.
        followersAdapter.setOnMenuItemButtonClickListener(new FollowersAdapter.OnMenuItemClickButtonListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (General.isNetworkAvailable()) {
                    Follower follower = followerArrayList.get(position);
                    if (follower.getId().equals("loadfollow")) return;
                    if (follower.getiFollow() == 1) {
                        followerArrayList.get(position).setiFollow(0);
                        followersAdapter.notifyItemChanged(position);
                        // Ids are built from JSON integers in getFollow, so valueOf parses them.
                        // The marker row, whose id is not numeric, has already returned above.
                        unFollowUser(position, Integer.valueOf(follower.getId()));
                    } else {
                        followerArrayList.get(position).setiFollow(1);
                        followersAdapter.notifyItemChanged(position);
                        followUser(position, Integer.valueOf(follower.getId()));
                    }
                } else {
                    General.openNetworkError(getActivity(), 1);
                }
            }
        });
        // Row tap. Opens the profile only when the row's status is 1, and does nothing at all
        // while no listener is attached.
        followersAdapter.setOnMenuItemClickListener(new FollowersAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, "onItemClick() returned: " + position);
                if (mListener != null) {
                    if (followerArrayList.get(position).getId().equals("loadfollow")) return;
                    if (followerArrayList.get(position).getStatus() == 1) {
                        mListener.goToUserProfile("replace", "view", followerArrayList.get(position).getId());
                    } else {
                        MyMessage.showStatusMessages("This player profile is not visible", MyMessage.MSG_LENGTH, 0);
                    }
                }
            }
        });
        layoutBtnSpreadIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpreadActivity();
            }
        });
        layoutBtnSearchFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
    }

    private void openSearch() {
        if (mListener != null) {
            // Opens the player search in its "follow" mode through the host, with the remaining
            // arguments left empty.
            Fragment fragment = AddPlayerFragment.newInstance("follow", "", "", "", "");
            mListener.changeFragment(fragment, "AddPlayerFragment");
        }
    }

    private void openSpreadActivity() {
        try {
            startActivity(new Intent(getActivity(), SpreadItActivity.class));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "openSpreadActivity: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Asks the server to drop following_id from the logged-in user's follows. On success a static
     * flag on WallPostsRepo is set; on a non-success status, unparsable JSON or a network error,
     * the row goes back to iFollow 1.
     */
    private void unFollowUser(final int position, final int following_id) {

        String url = getString(R.string.user_follow_delete_following);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DELETEFOLLOWERRESPONSE", response);
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getString("status").equals("success")) WallPostsRepo.toForceReload = true;
                    else setFollowState(position, 1);
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                    setFollowState(position, 1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setFollowState(position, 1);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The logged-in user's id and stored token, read from preferences at the moment
                // Volley builds the body.
                params.put("user_id", preferences.getString("tennis_book.user_id", ""));
                params.put("following_id", String.valueOf(following_id));
                params.put("user_token", General.decryptToken(preferences.getString("tennis_book.user_token","")));
                if (Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params);
                return params;
            }
        };
        // Queued through the shared MyRequests instance, tagged with this class's name.
        MyRequests.getInstance(getActivity()).addToRequestQueue(request, getClass().getName());
    }

    /**
     * Mirror of unFollowUser for adding a follow: sends follower_id to the add endpoint and, on
     * any failure, puts the row back to iFollow 0.
     */
    private void followUser(final int position, final int follower_id) {

        String url = getString(R.string.user_follow_add_follower);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("FOLLOWUSERRESPONSE", response);
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getString("status").equals("success")) WallPostsRepo.toForceReload = true;
                    else setFollowState(position, 0);
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                    setFollowState(position, 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setFollowState(position, 0);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", preferences.getString("tennis_book.user_id", ""));
                params.put("follower_id", String.valueOf(follower_id));
                params.put("user_token", General.decryptToken(preferences.getString("tennis_book.user_token","")));
                if (Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params);
                return params;
            }
        };
        MyRequests.getInstance(getActivity()).addToRequestQueue(request, getClass().getName());
    }

    /**
     * Rolls back the optimistic change made by the toggle click. The size check skips a position
     * that is no longer inside the list.
     */
    private void setFollowState(int position, int iFollow) {
        if (position < followerArrayList.size()) {
            followerArrayList.get(position).setiFollow(iFollow);
            followersAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Replaces any earlier touch listener. The name reads backwards: passing true makes onTouch
     * return true, which consumes every touch so the list cannot be dragged, and passing false
     * lets touches reach the list again.
     */
    private void enableRecyclerViewScrolling(final boolean enable) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return enable;
            }
        });
    }

    private void setUI() {
        // The adapter also receives the logged-in user's id from preferences. Change animations
        // are switched off at the end of this method, so notifyItemChanged on a follow toggle
        // redraws the row without a cross-fade.
        followersAdapter = new FollowersAdapter(followerArrayList, preferences.getString("tennis_book.user_id", ""));
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerFollowers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(followersAdapter);
        // Any type other than "followers" gets the following title, icon and analytics screen
        // name.
        if (type.equals("followers")) {
            Analytics.sendScreen("FOLLOWERS");
            General.setIncludeHeaderLayout(view, getString(R.string.followers_title), 0, true, R.drawable.followers_icon);
        } else {
            Analytics.sendScreen("FOLLOWING");
            General.setIncludeHeaderLayout(view, getString(R.string.following_title), 0, true, R.drawable.following_icon);
        }
        txtSearchFriends = (TextView) view.findViewById(R.id.txtFollowInviteFriends);
        // Both button captions get the light typeface.
        txtSpreadIt = (TextView) view.findViewById(R.id.txtFollowSearchFollowers);
        txtSearchFriends.setTypeface(General.getLightTypeface());
        txtSpreadIt.setTypeface(General.getLightTypeface());
        layoutBtnSpreadIt = (RelativeLayout) view.findViewById(R.id.layoutBtnSpreadIt);
        layoutBtnSearchFollowers = (RelativeLayout) view.findViewById(R.id.layoutBtnSearchFollowers);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.add_progress_layout);
        // Compares the stored logged-in id with the viewed id. An empty viewed id matches only
        // when no user id is stored either.
        if (preferences.getString("tennis_book.user_id", "").equals(getViewId)) {
            noFollowersDescr = getString(R.string.no_followers_error);
            noFollowingDescr = getString(R.string.no_following_error);
        } else {
            noFollowersDescr = getString(R.string.no_followers_error_other);
            noFollowingDescr = getString(R.string.no_following_error_other);
        }
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * fromRecyclerView tells apart the first load, which controls loadingLayout and the empty
     * state, from scroll-triggered pages, which only touch the list, isLoading and touch blocking.
     */
    private void getFollow(final boolean fromRecyclerView) {

        String url;
        // The page number goes in the query string and the ids in the POST body.
        if (type.equals("followers")) {
           url = getString(R.string.user_followers_list) + "/a?page=" + page;
        } else {
            url = getString(R.string.user_following_list) + "/a?page=" + page;
        }
        // drop the "load more" placeholder before appending the next page
        if ( followerArrayList.size() > 0 && followerArrayList.get(followerArrayList.size() - 1).getId().equals("loadfollow") ) {
            // The placeholder is taken out of the list before the request is queued, and the
            // adapter is told about it at once.
            followerArrayList.remove(followerArrayList.size() - 1);
            // After removing the last element, the new size equals the index the marker had, so
            // that is the position reported as removed.
            followersAdapter.notifyItemRemoved(followerArrayList.size());
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                // An empty response body matches no branch, so nothing in the view or paging state
                // changes.
                if (response.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // On the first load, an empty "data" array is treated as no results: the
                        // list is hidden and the empty-state text is shown.
                        if (jsonArray.length() > 0) {
                            int totalCount = 0;
                            // Without a "total" key, totalCount stays 0, so any non-empty list
                            // differs from it and a marker is added after every non-empty page.
                            if (jsonObject.has("total")) totalCount = jsonObject.getInt("total");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject rowObject = jsonArray.getJSONObject(i);
                                followerArrayList.add(new Follower(String.valueOf(rowObject.getInt("id")), rowObject.getString("name"), rowObject.getString("fullname"), rowObject.getString("img"), rowObject.getInt("ifollow"), rowObject.getInt("follows_me"), rowObject.getInt("status")));
                            }
                            Log.d(TAG, "onResponse() returned: FollowersListSize" + followerArrayList.size());
                            if ( followerArrayList.size() > 0 ) {
                                // The marker is added while fewer rows are held than the server's
                                // total. Example with total 45 and pages of 20: after page 1 the
                                // list holds 20 plus the marker (21). Page 2 removes it, reaches
                                // 40 and adds it again (41). Page 3 brings 5 rows to exactly 45,
                                // so no marker is added and scrolling stops loading.
                                if (followerArrayList.size() != totalCount)
                                    followerArrayList.add(new Follower("loadfollow", "", "", "", 0, 0, 0));
                                // A paged load also releases isLoading and the touch block. The
                                // first load instead hides the progress layout. Both reveal the
                                // list and hide the no-data layout.
                                if (fromRecyclerView) {
                                    followersAdapter.notifyDataSetChanged();
                                    isLoading = false;
                                    enableRecyclerViewScrolling(false);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    General.setIncludeNoDataLayout(view, "", false);
                                } else {
                                    followersAdapter.notifyDataSetChanged();
                                    loadingLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    General.setIncludeNoDataLayout(view, "", false);
                                }
                            }
                        } else if (fromRecyclerView) {
                            isLoading = false;
                            enableRecyclerViewScrolling(false);
                        } else {
                            try {
                                loadingLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                if (type.equals("followers")) {
                                    General.setIncludeNoDataLayout(view, noFollowersDescr, true);
                                } else {
                                    General.setIncludeNoDataLayout(view, noFollowingDescr, true);
                                }
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is treated like an empty first load: the list is hidden
                        // and the empty-state text for the current type is shown, whichever kind
                        // of load it was.
                        try {
                            loadingLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            if (type.equals("followers")) {
                                General.setIncludeNoDataLayout(view, noFollowersDescr, true);
                            } else {
                                General.setIncludeNoDataLayout(view, noFollowingDescr, true);
                            }
                        } catch (Exception ex) {
                            if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", ex);
                        }

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed first load ends in the same empty state as an empty result, and the
                // rows loaded so far are hidden.
                if (fromRecyclerView) {
                    // Keep the loaded rows and restore the placeholder and page so that the next
                    // scroll to the end tries again.
                    page--;
                    followerArrayList.add(new Follower("loadfollow", "", "", "", 0, 0, 0));
                    followersAdapter.notifyItemInserted(followerArrayList.size() - 1);
                    isLoading = false;
                    enableRecyclerViewScrolling(false);
                    return;
                }
                try {
                    loadingLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    if (type.equals("followers")) {
                        General.setIncludeNoDataLayout(view, noFollowersDescr, true);
                    } else {
                        General.setIncludeNoDataLayout(view, noFollowingDescr, true);
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // user_id is the viewed user, current_user is the logged-in user, and the token is
                // the stored value passed through General.decryptToken.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", getViewId);
                params.put("user_token", General.decryptToken(preferences.getString("tennis_book.user_token","")));
                params.put("current_user", preferences.getString("tennis_book.user_id",""));
                return params;
            }
        };
        MyRequests.getInstance(getActivity()).addToRequestQueue(request, getClass().getName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnFragmentInteractionListener fails at once
        // with a RuntimeException.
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
        // Cleared so the click handlers, which check for null, skip navigation after the fragment
        // has left its host.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // Only the base behaviour runs. The view, adapter and list fields are kept and are rebuilt
        // or reset in the next onCreateView.
        super.onDestroyView();
    }

}
