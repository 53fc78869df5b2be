/*
 * Lets the user choose up to 50 people to tag in a post, or view the people already tagged in one,
 * and returns the choice to the caller. Intent extras pick the mode: edit fetches the post's
 * details through WallServices and preselects its tagged users before loading followers, view
 * fetches the post's tag list read-only, and the default loads the followers list straight away.
 * Typing in the search box switches to server search results held in a second list, and
 * userTagsAdapter is rebuilt over whichever list is showing, so search_mode tells every tap
 * handler which list an adapter position indexes. Both lists page by appending a sentinel row, and
 * selections live in userTagsSelectedArray, shown in a horizontal strip and sent back on confirm.
 */
package net.calroren.tennisbook.tags;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.wallPost.WallListeners;
import net.calroren.tennisbook.wallPost.WallPost;
import net.calroren.tennisbook.wallPost.WallServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTagsActivity extends AppCompatActivity implements WallListeners.WallDataListeners {
    private static final String TAG = UserTagsActivity.class.getName();
    /**
     * Intent extra keys read in getPassedData: the preselected list, edit and view flags, and the
     * post id as a long.
     */
    public static final String ARG_USER_TAG_SELECTED = "user_tag_selected";
    public static final String ARG_IS_EDIT = "user_tag_is_edit";
    public static final String ARG_IS_VIEW = "user_tag_is_view";
    public static final String ARG_USER_TAG_POST_ID = "user_tag_post_id";
    private RecyclerView recyclerViewFollowing;
    private SharedPreferences prefs;
    private StringRequest searchRequest;
    private SearchView searchTagUsers;
    private SelectedTagsAdapter selectedTagsAdapter;
    private UserTagsAdapter userTagsAdapter;
    private RecyclerView recyclerTagsSelected;
    private RelativeLayout noTagsSelectedLayout;
    private LinearLayout btnSubmitPollsConfirmation;
    View view;

    /**
     * Both page counters are 1-based and advance by one each time onScrolled reaches a sentinel
     * row; startSearch resets them to 1 when the query changes or is cleared.
     */
    private int page = 1;
    private int searchPage = 1;


    /**
     * userTagsArrayList backs the followers or post-tags view, searchTagsArrayList backs search
     * results, and userTagsSelectedArray is the same object handed to SelectedTagsAdapter, so it
     * is mutated in place and never reassigned after setUpViews.
     */
    private ArrayList<UserTags> userTagsArrayList = new ArrayList<>();
    private ArrayList<UserTags> searchTagsArrayList = new ArrayList<>();
    private ArrayList<UserTags> userTagsSelectedArray = new ArrayList<>();
    /**
     * Set when a page request starts and cleared when its rows are shown, so one scroll gesture
     * cannot queue several page requests.
     */
    private boolean isLoading = false;
    /**
     * True from the first network search until the query is cleared; the row tap and strip tap
     * handlers use it to choose between searchTagsArrayList and userTagsArrayList.
     */
    public boolean search_mode = false;
    int totalCount = 0;
    private String searchWord = "";
    boolean isView = false;
    boolean isEdit = false;
    String post_id = "";
    WallServices wallServices = new WallServices();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: getPassedData must fill userTagsSelectedArray before setUpViews hands it
        // to SelectedTagsAdapter, and setUpViews must set prefs and view before any loader or
        // setUpViewsByMode reads them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tags);
        wallServices.setWallDataListeners(this);
        getPassedData();
        setUpViews();
        if (isEdit)
            getWallPost();
        else if (isView)
            getTagsList();
        else
            getFollowing(false);
        setUpViewsByMode();

    }

    private void setUpViewsByMode() {
        // View mode hides the selection strip, its empty placeholder, the search box and the
        // submit button, and is the only mode that reports a screen to Analytics; edit and default
        // differ only in the header title.
        if (isView) {
            String view_title = getString(R.string.post_tags_title);
            General.setIncludeHeaderLayout(view, view_title, 0, true, R.drawable.tag_icon);
            Analytics.sendScreen(view_title);
            noTagsSelectedLayout.setVisibility(View.GONE);
            recyclerTagsSelected.setVisibility(View.GONE);
            searchTagUsers.setVisibility(View.GONE);
            btnSubmitPollsConfirmation.setVisibility(View.GONE);
        } else if (isEdit) {
            String view_title = getString(R.string.post_tags_title);
            General.setIncludeHeaderLayout(view, view_title, 0, true, R.drawable.tag_icon);
        } else {
            String view_title = getString(R.string.user_tags_title);
            General.setIncludeHeaderLayout(view, view_title, 0, true, R.drawable.tag_icon);
        }
    }

    private void getTagsList() {
        // Asks WallServices for one page of the post's tags; the result arrives through
        // wallPostTagsLoaded, since this activity registered itself as the listener in onCreate.
        wallServices.getWallTagsList(post_id, prefs.getString("tennis_book.user_id", ""), prefs.getString("tennis_book.user_token", ""), page);
    }

    private void getWallPost() {
        // The reply arrives in wallPostDetailsLoaded, which preselects the tagged users and then
        // loads followers; a failure goes to wallPostDetailsError, which does nothing.
        wallServices.getMyPostDetails(prefs.getString("tennis_book.user_id", ""), post_id, prefs.getString("tennis_book.user_token", ""));
    }

    private void getPassedData() {
        if (getIntent().hasExtra(ARG_USER_TAG_SELECTED)) {
            // The unchecked cast relies on the caller having put an ArrayList of UserTags under
            // this key; the received list replaces the empty default.
            userTagsSelectedArray = (ArrayList<UserTags>) getIntent().getSerializableExtra(ARG_USER_TAG_SELECTED);
        }
        if (getIntent().hasExtra(ARG_IS_EDIT)) {
            isEdit = getIntent().getBooleanExtra(ARG_IS_EDIT, false);
        }
        if (getIntent().hasExtra(ARG_IS_VIEW)) {
            isView = getIntent().getBooleanExtra(ARG_IS_VIEW, false);
        }
        if (getIntent().hasExtra(ARG_USER_TAG_POST_ID)) {
            // The id is sent as a long and kept as a string because WallServices takes it as text;
            // if the extra is present but holds no long, getLongExtra yields 0.
            post_id = String.valueOf(getIntent().getLongExtra(ARG_USER_TAG_POST_ID, 0));
        }
    }

    private void setUpViews() {
        recyclerViewFollowing = (RecyclerView) findViewById(R.id.recyclerViewFollowing);
        btnSubmitPollsConfirmation = (LinearLayout) findViewById(R.id.btnSubmitPollsConfirmation);
        recyclerViewFollowing.setLayoutManager(new LinearLayoutManager(this));
        // Credentials are read from this file on every request, so a signed-out user sends empty
        // id and token strings rather than failing here.
        prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);
        view = getWindow().getDecorView().getRootView();
        searchTagUsers = (SearchView) findViewById(R.id.searchTagUsers);
        noTagsSelectedLayout = (RelativeLayout) findViewById(R.id.noTagsSelectedLayout);

        LinearLayout img_close = (LinearLayout) findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        btnSubmitPollsConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the current selection to the caller and closes the screen.
                confirmTags();
            }
        });


        recyclerViewFollowing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    if (!search_mode) {
                        if (dy > 0 && !isLoading) {
                            try {
                                // Only the followers path appends "loadfollow", so a page is
                                // requested only when the last row is that sentinel and the list
                                // cannot scroll further down.
                                if (userTagsArrayList.get(userTagsArrayList.size() - 1).getId().equals("loadfollow")) {
                                    if ((!recyclerView.canScrollVertically(1))) {
                                        try {
                                            if (General.isNetworkAvailable()) {
                                                // Touch is blocked until setFollowing receives the
                                                // paginated rows and passes false to
                                                // enableRecyclerViewScrolling to release it.
                                                isLoading = true;
                                                enableRecyclerViewScrolling(true);
                                                page = page + 1;
                                                if (isView)
                                                    getTagsList();
                                                else
                                                    getFollowing(true);
                                            }
                                        } catch (Exception e) {
                                            if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", e);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", e);
                            }
                        }
                    } else {
                        if (dy > 0 && !isLoading) {
                            try {
                                // Search pagination uses its own "loadplayers" sentinel and its
                                // own page counter, and skips the network check because
                                // searchUsers performs one itself.
                                if (searchTagsArrayList.get(searchTagsArrayList.size() - 1).getId().equals("loadplayers")) {
                                    if (!recyclerView.canScrollVertically(1)) {
                                        try {
                                            isLoading = true;
                                            searchPage = searchPage + 1;
                                            searchUsers(searchWord, "pagination");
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
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", e);
                    Analytics.sendCrashReport(e);
                }

            }
        });

        searchTagUsers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and every keystroke both start a search; returning false leaves
                // SearchView's default handling in place.
                startSearch(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                startSearch(newText);
                return false;
            }
        });


        recyclerTagsSelected = (RecyclerView) findViewById(R.id.recyclerTagsSelected);
        // The strip of chosen users scrolls horizontally, and checkIfSelected and the tap handler
        // scroll it to the newest chip.
        recyclerTagsSelected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedTagsAdapter = new SelectedTagsAdapter(userTagsSelectedArray);
        recyclerTagsSelected.setAdapter(selectedTagsAdapter);

        // Reach the SearchView's inner text field to style it
        LinearLayout linearLayout1 = (LinearLayout) searchTagUsers.getChildAt(0);
        // The child indices 2, 1 and 0 follow the support SearchView's internal layout; if that
        // hierarchy changes, these casts throw and setUpViews stops here.
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
        LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);
        autoComplete.setTextSize(16);
        autoComplete.setTypeface(General.getLightTypeface());
        autoComplete.setHintTextColor(Color.BLACK);


        // Removing a chip also unticks the matching row by id in the list currently shown, so the
        // two views stay consistent; only that row is redrawn, and the loop stops at the first
        // match.
        selectedTagsAdapter.setOnMenuItemClickListener(new SelectedTagsAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                if (search_mode) {
                    for (int i = 0; i < searchTagsArrayList.size(); i++) {
                        if (searchTagsArrayList.get(i).getId().equals(userTagsSelectedArray.get(position).getId())) {
                            searchTagsArrayList.get(i).setSelected(false);
                            userTagsAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < userTagsArrayList.size(); i++) {
                        if (userTagsArrayList.get(i).getId().equals(userTagsSelectedArray.get(position).getId())) {
                            userTagsArrayList.get(i).setSelected(false);
                            userTagsAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                // The row lookup above reads the chip by position, so removal must come after it.
                userTagsSelectedArray.remove(position);
                selectedTagsAdapter.notifyItemRemoved(position);
                // The placeholder reappears only when the last chip is removed; adding a chip
                // hides it in the row tap handler and in checkIfSelected.
                if (userTagsSelectedArray.size() == 0) {
                    noTagsSelectedLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setAdapterListeners() {
        // Every new UserTagsAdapter needs this listener set again, which is why each place that
        // builds an adapter calls this method straight after.
        userTagsAdapter.setOnMenuItemClickListener(new UserTagsAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                try {
                    // In view mode rows are read-only, so taps are ignored.
                    if (isView) return;
                    // The cap is checked before the toggle, so at 50 selections every row tap
                    // shows the message; chips can still be removed from the strip.
                    if (userTagsSelectedArray.size() == 50) {
                        MyMessage.showStatusMessages("You can tag only 50 users in a single post", MyMessage.MSG_LENGTH, 0);
                        return;
                    }

                    if (search_mode) {
                        // A user cannot tag their own id, and a row whose allow_tag is anything
                        // other than 1 is refused with an error message.
                        if (prefs.getString("tennis_book.user_id", "").equals(searchTagsArrayList.get(position).getId())) {
                            MyMessage.showStatusMessages("You cannot tag yourself", MyMessage.MSG_LENGTH, 0);
                            return;
                        }
                        if (searchTagsArrayList.get(position).getAllowTag() != 1) {
                            MyMessage.showStatusMessages(getString(R.string.not_allow_tags_error), MyMessage.MSG_LENGTH, 0);
                            return;
                        }
                        // Tapping toggles the row; selecting appends the same UserTags object to
                        // the selection, and deselecting removes entries whose id matches.
                        searchTagsArrayList.get(position).setSelected(!searchTagsArrayList.get(position).isSelected());


                        if (searchTagsArrayList.get(position).isSelected()) {
                            userTagsSelectedArray.add(searchTagsArrayList.get(position));
                        } else {
                            for (int i = 0; i < userTagsSelectedArray.size(); i++) {
                                if (searchTagsArrayList.get(position).getId().equals(userTagsSelectedArray.get(i).getId())) {
                                    userTagsSelectedArray.remove(i);
                                }
                            }
                        }
                        selectedTagsAdapter.notifyDataSetChanged();
                        userTagsAdapter.notifyDataSetChanged();
                        // Scrolls the strip to its last chip, for example the 4th chip at index 3
                        // once a fourth user is added.
                        if (userTagsSelectedArray.size() != 0)
                            recyclerTagsSelected.getLayoutManager().smoothScrollToPosition(recyclerTagsSelected, null, selectedTagsAdapter.getItemCount() - 1);
                        noTagsSelectedLayout.setVisibility(View.GONE);
                        if (userTagsSelectedArray.size() == 0) {
                            noTagsSelectedLayout.setVisibility(View.VISIBLE);
                        }


                    } else {
                        // Same rules as the search branch, applied to the followers or post-tags
                        // list.
                        if (prefs.getString("tennis_book.user_id", "").equals(userTagsArrayList.get(position).getId())) {
                            MyMessage.showStatusMessages("You cannot tag yourself", MyMessage.MSG_LENGTH, 0);
                            return;
                        }
                        if (userTagsArrayList.get(position).getAllowTag() != 1) {
                            MyMessage.showStatusMessages(getString(R.string.not_allow_tags_error), MyMessage.MSG_LENGTH, 0);
                            return;
                        }
                        userTagsArrayList.get(position).setSelected(!userTagsArrayList.get(position).isSelected());


                        if (userTagsArrayList.get(position).isSelected()) {
                            userTagsSelectedArray.add(userTagsArrayList.get(position));
                        } else {
                            for (int i = 0; i < userTagsSelectedArray.size(); i++) {
                                if (userTagsArrayList.get(position).getId().equals(userTagsSelectedArray.get(i).getId())) {
                                    userTagsSelectedArray.remove(i);
                                }
                            }
                        }
                        selectedTagsAdapter.notifyDataSetChanged();
                        userTagsAdapter.notifyDataSetChanged();
                        if (userTagsSelectedArray.size() != 0)
                            recyclerTagsSelected.getLayoutManager().smoothScrollToPosition(recyclerTagsSelected, null, selectedTagsAdapter.getItemCount() - 1);
                        noTagsSelectedLayout.setVisibility(View.GONE);
                        if (userTagsSelectedArray.size() == 0) {
                            noTagsSelectedLayout.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {

                }
            }
        });
    }

    private void startSearch(String newText) {
        // Clearing the query leaves search mode and reloads followers from page 1 into a fresh
        // adapter; any other text restarts the search at page 1 as a "default" request.
        if (General.isEmptySpace(newText)) {
            userTagsArrayList.clear();
            page = 1;
            search_mode = false;
            getFollowing(false);
        } else {
            searchWord = newText;
            searchPage = 1;
            searchUsers(searchWord, "default");
        }

    }


    private void confirmTags() {
        Intent intent = new Intent();
        // The list goes into the intent as a Serializable, so the caller reads it back under the
        // key "userTagsData".
        intent.putExtra("userTagsData", userTagsSelectedArray);
        setResult(RESULT_OK, intent);
        finish();
    }


    // Consuming touches while a page loads keeps the list from scrolling
    private void enableRecyclerViewScrolling(final boolean enable) {

        // Passing true installs a listener that returns true and so consumes every touch; passing
        // false installs one that lets touches through. Only the followers pagination path calls
        // this.
        recyclerViewFollowing.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return enable;
            }
        });
    }

    private void getFollowing(final boolean fromPaginate) {
        try {
            // The page number rides in the query string while credentials go in the POST body from
            // getParams.
            String url = getString(R.string.user_following_list) + "/a?page=" + page;
            if (userTagsArrayList.size() > 0) {
                // The trailing sentinel is dropped before requesting so new rows append after the
                // real ones and a fresh sentinel can be added at the end.
                if (userTagsArrayList.get(userTagsArrayList.size() - 1).getId().equals("loadfollow")) {
                    userTagsArrayList.remove(userTagsArrayList.size() - 1);
                }
            }
            final StringRequest getFollow = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("Response", response);
                    // An empty body is ignored, so nothing on screen changes.
                    if (response.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray data = jsonObject.getJSONArray("data");
                            int total = 0;
                            // A missing total counts as 0, so any non-empty list differs from it
                            // and gets a sentinel.
                            if (jsonObject.has("total")) {
                                total = jsonObject.getInt("total");
                            }

                            JSONObject singleInstance;
                            for (int i = 0; i < data.length(); i++) {
                                singleInstance = data.getJSONObject(i);
                                // The loop appends to userTagsArrayList, so a paginated response
                                // extends the rows already shown; every row starts unselected, and
                                // checkIfSelected marks the chosen ones afterwards.
                                userTagsArrayList.add(new UserTags(String.valueOf(singleInstance.getInt("id")),
                                        singleInstance.getString("name"),
                                        singleInstance.getString("fullname"),
                                        singleInstance.getString("img"),
                                        singleInstance.getInt("ifollow"),
                                        singleInstance.getInt("follows_me"),
                                        singleInstance.getInt("status"),
                                        singleInstance.optInt("allow_tag"),
                                        false));
                            }
                            if (userTagsArrayList.size() > 0) {

                                // Example: a total of 45 with 20 rows per page gives 20, then 40
                                // rows plus a sentinel each time, and at 45 the sizes match and no
                                // sentinel is added, which ends paging.
                                if (userTagsArrayList.size() != total) {
                                    userTagsArrayList.add(new UserTags("loadfollow", "", "", "", 0, 0, 0, 0, false));
                                }
                                setFollowing(fromPaginate);
                            } else
                                setNoFollowers();
                        } catch (JSONException je) {
                            // A parse failure, a network error or any exception while building the
                            // request all end in the no-followers screen.
                            setNoFollowers();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setNoFollowers();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The user id goes both as user_id and current_user, and the stored token is
                    // decrypted just before it is sent.
                    params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                    params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                    params.put("current_user", prefs.getString("tennis_book.user_id", ""));

                    return params;
                }
            };
            // Requests are tagged with the activity class name in the shared MyRequests queue.
            MyRequests.getInstance(this).addToRequestQueue(getFollow, this.getClass().getName());
        } catch (Exception e) {
            setNoFollowers();
        }
    }

    private void setNoFollowers() {
        // Hides the list but still calls checkIfSelected, so users preselected from the intent or
        // the edited post still show in the strip.
        recyclerViewFollowing.setVisibility(View.GONE);
        General.setIncludeNoDataLayout(view, getString(R.string.no_following_error), true);
        checkIfSelected();
    }


    private void setFollowing(boolean isFromPaginate) {
        recyclerViewFollowing.setVisibility(View.VISIBLE);
        General.setIncludeNoDataLayout(view, getString(R.string.comment_error), false);
        // Clears the loading guard so onScrolled can request the next page.
        isLoading = false;
        // A paginated load refreshes the existing adapter and re-enables touch; a first load
        // builds a new adapter over userTagsArrayList and rebinds its listener.
        if (isFromPaginate) {
            enableRecyclerViewScrolling(false);
            userTagsAdapter.notifyDataSetChanged();
            checkIfSelected();
        } else {
            userTagsAdapter = new UserTagsAdapter(userTagsArrayList, prefs.getString("tennis_book.user_id", ""));
            recyclerViewFollowing.setAdapter(userTagsAdapter);
            setAdapterListeners();
            checkIfSelected();
        }
    }

    private void checkIfSelected() {
        // Marks every row, in both lists, whose id matches a selected user, so rows reloaded
        // unselected show their tick again; it never unticks a row.
        for (int j = 0; j < userTagsSelectedArray.size(); j++) {
            for (int i = 0; i < userTagsArrayList.size(); i++) {
                if (userTagsArrayList.get(i).getId().equals(userTagsSelectedArray.get(j).getId()))
                    userTagsArrayList.get(i).setSelected(true);
            }
            for (int i = 0; i < searchTagsArrayList.size(); i++) {
                if (searchTagsArrayList.get(i).getId().equals(userTagsSelectedArray.get(j).getId()))
                    searchTagsArrayList.get(i).setSelected(true);
            }
        }
        selectedTagsAdapter.notifyDataSetChanged();
        // When nothing is selected the placeholder keeps whatever visibility it already has.
        if (userTagsSelectedArray.size() != 0) {
            // No list adapter exists yet when loading followers failed or returned none
            if (userTagsAdapter != null)
                userTagsAdapter.notifyDataSetChanged();
            recyclerTagsSelected.getLayoutManager().smoothScrollToPosition(recyclerTagsSelected, null, selectedTagsAdapter.getItemCount() - 1);
            noTagsSelectedLayout.setVisibility(View.GONE);
        }


    }

    private void searchUsers(final String text, final String type) {
        try {

            if (General.isNetworkAvailable()) {
                // Search mode begins before the reply, so scrolling and taps refer to the search
                // list from this point on.
                search_mode = true;
                if (searchRequest != null) {
                    // Cancelling the previous request keeps a slower, older query from overwriting
                    // newer results.
                    searchRequest.cancel();
                }
                if (searchTagsArrayList.size() > 0) {
                    // As with followers, the "loadplayers" sentinel is removed before the next
                    // page is fetched and re-added after it if more remain.
                    if (searchTagsArrayList.get(searchTagsArrayList.size() - 1).getId().equals("loadplayers")) {
                        searchTagsArrayList.remove(searchTagsArrayList.size() - 1);
                    }
                }
                final String MY_SEARCH_PLAYERS_URL = getString(R.string.search_players_url); // Declaring our search url
                searchRequest = new StringRequest(Request.Method.POST, MY_SEARCH_PLAYERS_URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.length() > 0) {
                                if (searchTagsArrayList == null) {
                                    searchTagsArrayList = new ArrayList<>();
                                }
                                // A reply containing a status key clears the search results and
                                // changes no view.
                                if (jsonResponse.has("status")) {

                                    searchTagsArrayList.clear();
                                } else {

                                    int total_users = jsonResponse.getInt("total");
                                    totalCount = 0;
                                    totalCount = total_users;
                                    JSONArray users = jsonResponse.getJSONArray("users");
                                    JSONObject singleObject;
                                    // A "default" response replaces the search list; a
                                    // "pagination" response appends its page to it.
                                    if (type.equals("default"))
                                        searchTagsArrayList.clear();
                                    for (int _i = 0; _i < users.length(); _i++) {
                                        singleObject = users.getJSONObject(_i);
                                        // Search results carry no follow or status data, so those
                                        // fields are 0; the display name is built as last name, a
                                        // space, then first name.
                                        searchTagsArrayList.add(new UserTags(singleObject.get("user_id").toString(),
                                                singleObject.getString("nickname"),
                                                singleObject.getString("lastname") + " " + singleObject.getString("firstname"),
                                                singleObject.getString("image"),
                                                0,
                                                0,
                                                0,
                                                singleObject.optInt("allow_tag"),
                                                false));
                                    }

                                    // A "loadplayers" row is appended when fewer users came
                                    // back than the reported total.
                                    if (searchTagsArrayList.size() != total_users) {
                                        // Example: a total of 30 with 10 users per page gives 10,
                                        // then 20 rows plus a sentinel, and the third page makes
                                        // 30, ending paging.
                                        searchTagsArrayList.add(new UserTags("loadplayers", "", "", "", 0, 0, 0, 0, false));
                                    }
                                    if (searchTagsArrayList.size() > 0) {
                                        recyclerViewFollowing.setVisibility(View.VISIBLE);
                                        // "default" puts a new adapter over the search list and
                                        // rebinds its listeners. Any other type only refreshes the
                                        // current adapter. Both clear isLoading, since a new search
                                        // cancels a page request still in flight.
                                        if (type.equals("default")) {
                                            recyclerViewFollowing.setAdapter(null);
                                            userTagsAdapter = new UserTagsAdapter(searchTagsArrayList, prefs.getString("tennis_book.user_id", ""));
                                            recyclerViewFollowing.setAdapter(userTagsAdapter);
                                            setAdapterListeners();
                                        } else {
                                            userTagsAdapter.notifyDataSetChanged();
                                        }
                                        isLoading = false;
                                        checkIfSelected();
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                            Analytics.sendCrashReport(e);
                        }

                    }

                }, new Response.ErrorListener() {//create an error listener to listen errors coming from the server
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network and server errors are only logged; isLoading stays set, so
                        // scroll paging does not fire again until a new query succeeds.
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", error);

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() { //this method will pass the search keyword and other params to our server

                        Map<String, String> MyData = new HashMap<>(); //Create map for parameters
                        // searchPage is read when Volley builds the body, so it holds the value
                        // onScrolled or startSearch set before calling searchUsers.
                        MyData.put("page", String.valueOf(searchPage));
                        MyData.put("keyword", text);
                        //then user id
                        MyData.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        MyData.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        // The logged copy drops user_token so the token never reaches the log.
                        if (Constants.DEBUG_MODE) {
                            Map<String, String> loggedData = new HashMap<>(MyData);
                            loggedData.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + loggedData);
                        }
                        return MyData;
                    }
                };

                // Search requests go through the no-cache path, so a repeated keyword always
                // reaches the server.
                MyRequests.getInstance(this).addToRequestQueueNoCache(searchRequest, this.getClass().getName());

            }
        } catch (Resources.NotFoundException n) {

            if (Constants.DEBUG_MODE) Log.e(TAG, "searchUsers: ", n);
            Analytics.sendCrashReport(n);
        }
    }

    @Override
    public void wallDataLoaded(ArrayList<WallPost> wallPosts) {

    }

    @Override
    public void wallPostDeleted(int status_position, String type) {

    }

    @Override
    public void wallPostDetailsLoaded(WallPost post) {
        // Preselection from the post happens only when the intent passed no selection, so a list
        // handed back by the caller takes precedence over the saved tags.
        if (userTagsSelectedArray.size() == 0) {
            for (int i = 0; i < post.getTag_users().size(); i++) {
                boolean is_exist = false;
                // Skips any user id already added, so a post that lists a tagged user twice yields
                // one chip.
                for (int j = 0; j < userTagsSelectedArray.size(); j++) {
                    if (userTagsSelectedArray.get(j).getId().equals(post.getTag_users().get(i).getUser_id())) {
                        is_exist = true;
                    }
                }
                if (!is_exist) {
                    WallTagUsers tagUser = post.getTag_users().get(i);
                    // Rebuilt entries use the full name for both name fields, have no image, and
                    // are marked allowed and selected, so they pass the row tap checks.
                    userTagsSelectedArray.add(new UserTags(tagUser.getUser_id(), tagUser.getFullName(), tagUser.getFullName(), "", 0, 0, 1, 1, true));
                }
            }
        }

        // Followers load only after the details arrive, so checkIfSelected can tick rows for the
        // users just preselected.
        getFollowing(false);
    }


    @Override
    public void wallPostDetailsError() {

    }

    @Override
    public void wallPostTagsLoaded(ArrayList<UserTags> userTags) {
        // Each page of tags is appended and then shown through a new adapter with its listener
        // rebound; taps on these rows are ignored because view mode returns early in the row tap
        // handler.
        userTagsArrayList.addAll(userTags);
        userTagsAdapter = new UserTagsAdapter(userTagsArrayList, prefs.getString("tennis_book.user_id", ""));
        recyclerViewFollowing.setAdapter(userTagsAdapter);
        recyclerViewFollowing.setVisibility(View.VISIBLE);
        setAdapterListeners();
    }
}
