/*
 * Shows a paged list of comments for one player's profile and lets a viewer add a comment to it.
 * The fragment reads the profile id and the opening screen from its arguments and picks a mode
 * from that. It then builds the views and the RecyclerView and posts a page request whose JSON
 * reply is appended to the shared list field. A trailing placeholder row marks that more pages
 * exist; scrolling to the end while it is last raises the page counter and asks again. Adding a
 * comment goes through AddCommentActivity, whose result is posted and, on success, triggers a full
 * reload from page one.
 */
package net.calroren.tennisbook.comments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsFragment extends Fragment {


    /**
     * Argument keys that newInstance uses to store, and onCreate uses to read, the profile id and
     * the opening screen.
     */
    private static final String USER_ID = "userid";
    private static final String FROM = "from";
    /**
     * Request code for AddCommentActivity; onActivityResult posts a comment only for this code
     * together with RESULT_OK.
     */
    private static final int ADD_COMMENT_RESULT = 778;
    private static final String TAG = "commentsFragment";
    private String userid;
    private String from;
    /**
     * Holds the loaded comment rows in server order, plus at most one trailing placeholder whose
     * from id is "loadcoms". The adapter is built over this same list object, so changes appear
     * after notifyDataSetChanged.
     */
    private ArrayList<CommentList> list = new ArrayList<>();

    private CommentAdapter adapter;

    /**
     * Page number sent in the query string. It starts at 1 and is raised before each load-more. It
     * is lowered again when that load-more fails or finds no network, and reset to 1 by
     * reloadComments.
     */
    private Integer page = 1;
    /**
     * True when viewing another player's profile: the add-comment bar is shown and the
     * other-player error text is used. False for the user's own profile.
     */
    private boolean editMode = false;
    /**
     * Profile whose comments are fetched and to which new comments are sent. setMode sets it, and
     * it stays empty if the opening screen matches neither known value.
     */
    private String getId = "";
    private SharedPreferences prefs;

    private OnFragmentInteractionListener mListener;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View view;
    private RelativeLayout addComLayout;
    /**
     * Set before a load-more request starts and cleared when its comments reply is parsed or it
     * fails, so repeated scroll callbacks do not ask for the same page twice.
     */
    private boolean isLoading = false;
    LinearLayout commentsLayout;
    /**
     * Kept in a field so reloadComments can cancel it.
     */
    StringRequest postRequest;
    public CommentsFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments bundle, so onCreate gets them back even when the system
     * recreates the fragment.
     */
    public static CommentsFragment newInstance(String userid, String from) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString(USER_ID, userid);
        args.putString(FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null; setMode then throws on the null value and
        // catches it.
        if (getArguments() != null) {
            userid = getArguments().getString(USER_ID);
            from = getArguments().getString(FROM);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_comments, container, false);

        try {
            // Preferences must be read before setMode, which looks up the stored user id for the
            // own-profile case.
            prefs =getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // Order matters: setMode fixes editMode and getId, which setViews and setItems read.
            // setListeners needs the recycler view, adapter and add-comment bar that those two
            // create.
            setMode();
            setViews();

            setItems();
            setListeners();

            // The list field survives when only the view is recreated, so rows already loaded are
            // reused and the first page is not requested again.
            if (list.size() == 0) {
                getComments(false);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e("commentsFragment", "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
        return view;
    }
    /**
     * Wires three kinds of input: scrolling to the end for the next page, the add-comment bar, and
     * the report and profile actions that the adapter raises per row.
     */
    private void setListeners() {
        try {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView,int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls can reach the end of the list; upward moves are
                    // ignored.
                    if (dy > 0) {
                        try {
                            if (isLoading) {
                                return;
                            }
                            // The next page is requested only while the placeholder is the last
                            // row, which means the server reported more comments than are loaded.
                            // An empty list throws here and the exception is caught below.
                            if (list.get(list.size() - 1).getFromId().equals("loadcoms")) {
                                try {
                                    // canScrollVertically(1) returns false once the bottom edge is
                                    // reached. Example: on page 1 with the placeholder last,
                                    // reaching the bottom sets isLoading, moves to page 2 and
                                    // calls getComments(true).
                                    if (!recyclerView.canScrollVertically(1)) {

                                        try {
                                            isLoading = true;
                                            page++;
                                            getComments(true);


                                        } catch (Exception e) {
                                            if (Constants.DEBUG_MODE) {
                                                Log.e(TAG, "onScrolled: ", e);
                                            }

                                        }
                                    }
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onScrolled: ", e);
                                    }
                                }


                            }

                        } catch (Exception e) {
                            // Any exception from the checks above is only logged, so scrolling
                            // carries on.
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onScrolled: ", e);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setListeners: ", e);
            }
            Analytics.sendCrashReport(e);
        }

        // Opens AddCommentActivity for a result. The bar is visible only in editMode, so this path
        // is reached when viewing another player's profile.
        addComLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), AddCommentActivity.class);
                    startActivityForResult(intent, ADD_COMMENT_RESULT);
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onClick: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        });
        // Reporting opens ReportFragment as a dialog, passing the row's token and "comments" as
        // the kind of content.
        adapter.setOnReportButtonClickListener(new CommentAdapter.OnReportClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    if (list.size() > 0) {
                        if (!list.get(position).getFrom().equals("loadcoms")) {


                            try {
                                ReportFragment fragment = ReportFragment.newInstance(
                                        list.get(position).getToken(), "comments");
                                fragment.show(getActivity().getSupportFragmentManager(), "ReportFragment");

                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "onItemClick: ", e);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onItemClick: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        });
        adapter.setOnMenuItemClickListener(new CommentAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    if (Constants.DEBUG_MODE) {
                        Log.d(TAG, "onItemClick() returned: " + list.get(position).getFromId());
                    }
                    // A status of 1 lets the host open that player's profile, replacing the
                    // current screen; any other status shows a message instead. After onDetach the
                    // host listener is null and the click does nothing.
                    if (list.get(position).getStatus() == 1) {
                        if (mListener != null) {
                            mListener.goToUserProfile("replace", "view", list.get(position).getFromId());
                        }
                    }else {
                        MyMessage.showStatusMessages("This player profile is not visible",MyMessage.MSG_LENGTH,0);
                    }

                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onItemClick: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        });

    }

    /**
     * Builds the adapter over the shared list and attaches it to the recycler view with a vertical
     * linear layout.
     */
    private void setItems() {
        try {
            if (list == null) {
                list = new ArrayList<>();
            }
            // The adapter's boolean is the inverse of editMode: true for the own profile, false
            // when viewing another player.
            if (editMode) {
                adapter = new CommentAdapter(list, false);
            }
            else{
                adapter = new CommentAdapter(list, true);
            }

            layoutManager = new LinearLayoutManager(getContext());
            recyclerView = (RecyclerView) view.findViewById(R.id.comment_recycler);
            recyclerView.setLayoutManager(layoutManager);
            // Fixed size and disabled nested scrolling suit a list placed inside an outer
            // scrolling layout. The list's own scroll events still drive load-more.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setItems: ", e);
            }
            Analytics.sendCrashReport(e);

        }
    }

    /**
     * Sets the title and the analytics screen name by mode, and shows the add-comment bar only in
     * editMode.
     */
    private void setViews() {
        try {
            TextView title = (TextView) view.findViewById(R.id.comments_title);
            if (this.editMode) {
                title.setText(R.string.comments_title);
                Analytics.sendScreen(getString(R.string.comments_title));
            } else {
                title.setText(R.string.my_comments_title);
                Analytics.sendScreen(getString(R.string.my_comments_title));
            }

            addComLayout = (RelativeLayout) view.findViewById(R.id.add_comment_layout);
            if (editMode) {
                addComLayout.setVisibility(View.VISIBLE);
            }
            else{
                addComLayout.setVisibility(View.GONE);
            }
            commentsLayout=(LinearLayout)view.findViewById(R.id.comments_layout);

            TextView txt_write_comment = (TextView) view.findViewById(R.id.txt_write_comment);
            // The write-comment prompt uses the app's shared light typeface.
            txt_write_comment.setTypeface(General.getLightTypeface());

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Chooses the mode from the opening screen name. Example: "myprofile" gives editMode false and
     * the stored user id from preferences; "viewProfile" gives editMode true and the id passed in
     * the arguments. Any other value leaves editMode false and getId empty. A null value throws,
     * and the exception is caught and reported.
     */
    private void setMode() {
        try {
            if (from.equals("myprofile")) {
                editMode = false;
                getId = prefs.getString("tennis_book.user_id","");

            } else if (from.equals("viewProfile")) {
                editMode = true;
                getId = userid;

            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setMode: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The placeholder row that triggers loading the next page.
     */
    private static CommentList loadMoreRow() {
        // The constructor arguments follow the order of the parsing loop: from id, status, from,
        // image, date, text, token. The from id "loadcoms" is what the scroll listener and
        // getComments test for, and status 0 makes the profile action show a message rather than
        // open a profile.
        return new CommentList("loadcoms", 0, "", "loadcoms", "loadcoms", "loadcoms", "loadcoms");
    }

    /**
     * Fetches one page of comments for getId and appends it to list. isLoadMore tells whether the
     * call follows a scroll to the end, which changes how errors and scrolling are handled.
     */
    private void getComments(final boolean isLoadMore) {
        try {
            if (General.isNetworkAvailable()) {

                // The placeholder is dropped before the request goes out, so new rows are appended
                // right after the real comments and the placeholder can be added back at the very
                // end.
                if (list.size() > 0 && list.get(list.size() - 1).getFromId().equals("loadcoms")) {
                    list.remove(list.size() - 1);
                }
                // Example: with page 3 the url becomes the get_comms string followed by
                // "/a?page=3". The other inputs go in the POST body built by getParams.
                String url = getString(R.string.get_comms) + "/a?page=" + page;
                StringRequest request = new StringRequest(Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (Constants.DEBUG_MODE) {
                                    Log.d(TAG, "Comments onResponse() returned: " + response);
                                }
                                try {
                                    // An empty body shows the mode's no-data message, as other
                                    // failures do.
                                    if (response.length() > 0) {
                                        if (list == null) {
                                            list = new ArrayList<>();
                                        }
                                        // Number of rows held before this page is appended. It
                                        // excludes the placeholder, which was removed when the
                                        // request was sent, and is used to scroll to the new rows.
                                        int lastvisible = 0;
                                        if (list.size() >= 1) {
                                            lastvisible = list.size();
                                        } else {
                                            lastvisible = 0;
                                        }
                                        try {
                                            JSONObject responseObj = new JSONObject(response);

                                            if (responseObj.length() > 0) {
                                                // Replies that arrive after the fragment is detached
                                                // are parsed but not applied to the views.
                                                if (isAdded()) {
                                                    if (responseObj.has("status")) {
                                                        // A "status" key marks an error reply. Only the
                                                        // value "error" hides the list and shows the no-data
                                                        // text; any other value changes nothing.
                                                        if (responseObj.getString("status").equals("error")) {
                                                            if(editMode) {
                                                                // In editMode the other-player message is shown,
                                                                // otherwise the own-profile message; the comments
                                                                // layout is hidden in both cases.
                                                                if (view != null) {
                                                                    commentsLayout.setVisibility(View.GONE);
                                                                    General.setIncludeNoDataLayout(view, getString(R.string.comment_error_others), true);
                                                                }
                                                            }
                                                            else{
                                                                if (view != null) {
                                                                    commentsLayout.setVisibility(View.GONE);
                                                                    General.setIncludeNoDataLayout(view, getString(R.string.comment_error), true);
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // total is the number of comments the server holds
                                                        // for this profile; it is compared below with the
                                                        // rows now in the list.
                                                        int total = responseObj.getInt("total");

                                                        JSONArray jsonArray = responseObj.getJSONArray("comments");

                                                        if (list == null) {
                                                            list = new ArrayList<>();
                                                        }
                                                        // A missing or wrongly typed field throws
                                                        // JSONException, which hides the list and shows the
                                                        // no-data text. Rows added before the failure stay
                                                        // in the list.
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            JSONObject json_data = jsonArray.getJSONObject(i);

                                                            list.add(new CommentList(
                                                                    json_data.getString("from_id"),
                                                                    json_data.getInt("status"),
                                                                    json_data.getString("from"),
                                                                    json_data.getString("image"),
                                                                    json_data.getString("cdate"),
                                                                    json_data.getString("descr"),
                                                                    json_data.getString("token")));
                                                        }
                                                        // Placeholder row that triggers loading the next page
                                                        if (list.size() != total) {
                                                            // Example: with total 25 and two pages of 10 loaded,
                                                            // the size is 20, so the placeholder is appended.
                                                            // After a third page of 5 the size equals 25, no
                                                            // placeholder follows, and load-more stops.
                                                            list.add(loadMoreRow());
                                                        }
                                                        // The guard is cleared only for a comments reply,
                                                        // which lets the scroll listener ask for the next
                                                        // page.
                                                        isLoading = false;
                                                        if (list.size() > 0) {
                                                            commentsLayout.setVisibility(View.VISIBLE);
                                                            // A load-more refreshes the whole adapter and then
                                                            // scrolls toward the rows just added.
                                                            if (isLoadMore) {
                                                                adapter.notifyDataSetChanged();
                                                                if (list.size() > 0) {
                                                                    // Example: with 10 rows before and 10 new ones, this
                                                                    // scrolls to position 11, the second of the new
                                                                    // rows.
                                                                    recyclerView.smoothScrollToPosition(lastvisible + 1);
                                                                }


                                                            } else {
                                                                // On a first load setItems has already attached the
                                                                // adapter, so a data change is enough to show the
                                                                // rows.
                                                                if (adapter != null) {
                                                                    adapter.notifyDataSetChanged();
                                                                }
                                                            }
                                                        } else {
                                                            // A reply with no comments and total 0 leaves the
                                                            // list empty and shows the mode's no-data text.
                                                            if (view != null) {
                                                                if(editMode) {
                                                                    commentsLayout.setVisibility(View.GONE);
                                                                    General.setIncludeNoDataLayout(view, getString(R.string.comment_error_others), true);
                                                                }
                                                                else{
                                                                    commentsLayout.setVisibility(View.GONE);
                                                                    General.setIncludeNoDataLayout(view, getString(R.string.comment_error), true);
                                                                }
                                                            }
                                                        }

                                                    }

                                                } else {
                                                    // An empty JSON object is treated as having no data.
                                                    if (view != null) {
                                                        if(editMode) {
                                                            commentsLayout.setVisibility(View.GONE);
                                                            General.setIncludeNoDataLayout(view, getString(R.string.comment_error_others), true);
                                                        }
                                                        else{
                                                            commentsLayout.setVisibility(View.GONE);
                                                            General.setIncludeNoDataLayout(view, getString(R.string.comment_error), true);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            if (Constants.DEBUG_MODE) {
                                                Log.e(TAG, "onErrorResponse: ", e);
                                            }
                                            if (view != null) {
                                                if(editMode) {
                                                    commentsLayout.setVisibility(View.GONE);
                                                    General.setIncludeNoDataLayout(view, getString(R.string.comment_error_others), true);
                                                }
                                                else{
                                                    commentsLayout.setVisibility(View.GONE);
                                                    General.setIncludeNoDataLayout(view, getString(R.string.comment_error), true);
                                                }
                                            }
                                            Analytics.sendCrashReport(e);
                                        }
                                    } else {

                                        if (view != null) {
                                            if(editMode) {
                                                commentsLayout.setVisibility(View.GONE);
                                                General.setIncludeNoDataLayout(view, getString(R.string.comment_error_others), true);
                                            }
                                            else{
                                                commentsLayout.setVisibility(View.GONE);
                                                General.setIncludeNoDataLayout(view, getString(R.string.comment_error), true);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", e);
                                    }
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
                            // A failed load-more keeps the rows already shown, goes back to the
                            // previous page number and restores the placeholder so a later scroll
                            // can ask again.
                            if (isLoadMore) {
                                isLoading = false;
                                page--;
                                list.add(loadMoreRow());
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                return;
                            }
                            // A failed first load hides the list and shows the mode's no-data
                            // message.
                            if (view != null) {
                                if(editMode) {
                                    commentsLayout.setVisibility(View.GONE);
                                    General.setIncludeNoDataLayout(view, getString(R.string.comment_error_others), true);
                                }
                                else{
                                    commentsLayout.setVisibility(View.GONE);
                                    General.setIncludeNoDataLayout(view, getString(R.string.comment_error), true);
                                  }

                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onErrorResponse: ", e);
                            }
                        }
                    }
                }) {


                    // Volley calls this when it sends the request, so the stored user id and token
                    // are read at that point, not when the request is built. It sends the viewer's
                    // id as current_user and the profile id as user_id.
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("current_user", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_id", getId);
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE) {
                            // Only the parameter names are logged, never their values.
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        }

                        return params;
                    }
                };
                // Tagging the request with this class name lets reloadComments cancel every
                // pending request by that tag.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, this.getClass().getName());
            } else {
                // Without a network, the no-data message is shown and nothing is queued. A
                // load-more keeps the rows and placeholder so a later scroll can ask again.
                if (isLoadMore) {
                    isLoading = false;
                    page--;
                    return;
                }
                if(editMode) {
                    commentsLayout.setVisibility(View.GONE);
                    General.setIncludeNoDataLayout(view, getString(R.string.comment_error_others), true);
                }
                else{
                    commentsLayout.setVisibility(View.GONE);
                    General.setIncludeNoDataLayout(view, getString(R.string.comment_error), true);
                }



            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getComments: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }
    /**
     * Sends one new comment from the stored user to the profile in getId. Without a network it
     * opens the network error screen and sends nothing.
     */
    private void postComments(final String data) {
        try{
            if (!General.isNetworkAvailable()) {
                General.openNetworkError(getActivity(),1);
                return;
            }
            String postUrl=getString(R.string.post_comments);
            postRequest=new StringRequest(Request.Method.POST, postUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("Response", response);
                    try{
                        JSONObject responseObj=new JSONObject(response);
                        if(responseObj.length()>0){
                            if(responseObj.has("status")){
                                // Only "success" shows a message and reloads the list from page
                                // one. "error" shows the server's reason or a fallback and closes
                                // the keyboard. Any other status, or no status, does nothing.
                                if(responseObj.getString("status").equals("success")){
                                    if(responseObj.has("message")){
                                        MyMessage.showStatusMessages(responseObj.getString("message"),3000,1);
                                    }
                                    else{
                                        MyMessage.showStatusMessages("Your comment has been posted",3000,1);
                                    }
                                    reloadComments();
                                }
                                else if(responseObj.getString("status").equals("error")){

                                    // The server's reason text is shown as it arrives.
                                    if(responseObj.has("reason")){
                                        MyMessage.showStatusMessages(responseObj.getString("reason"),3000,0);

                                    }
                                    else{
                                        MyMessage.showStatusMessages("Try again. ",3000,0);
                                    }

                                    General.closeKeyboard(getActivity());
                                }

                            }
                        }
                    }catch (JSONException e){
                        if(Constants.DEBUG_MODE) {
                            Log.e(TAG, "onResponse: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            },
                    new Response.ErrorListener() {

                        // Network failures of the post are only logged in debug builds, and the
                        // user gets no message.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(Constants.DEBUG_MODE) {
                                Log.d("Error.Response", String.valueOf(error));
                            }
                        }
                    }
            ) {


                // from and user_id both carry the stored user id, to carries the profile id, and
                // text carries the comment returned by AddCommentActivity.
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("from",prefs.getString("tennis_book.user_id",""));
                    params.put("to",getId);
                    params.put("text",data);
                    params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                    params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token","")));
                    if(Constants.DEBUG_MODE) {
                        Log.d(TAG, "getParams() returned: " + params.keySet());
                    }
                    return params;
                }
            };
            MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(postRequest, this.getClass().getName());

        }catch (Exception e){
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "postComments: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }
    /**
     * Reload comments when user post
     */
    private void reloadComments() {
        // Cancelling by tag drops any page request still pending, so its reply is not delivered
        // into the list that is about to be cleared.
        try {
            MyRequests.getInstance(getActivity()).cancelRequest(getClass().getName());
            if (postRequest != null) {
                postRequest.cancel();
            }
            // With the list empty, getComments finds no placeholder to remove, and page 1 restarts
            // the count against total.
            list.clear();
            page = 1;
            getComments(false);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "reloadMembers: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Posting needs this request code, an OK result and an intent carrying a "comment" extra;
        // a cancelled add sends nothing.
        if (requestCode == ADD_COMMENT_RESULT && resultCode == Activity.RESULT_OK && data != null) {
            try {
                if (data.hasExtra("comment")) {
                    String comment = data.getStringExtra("comment");
                    postComments(comment);
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "onActivityResult: ", e);
                }
                Analytics.sendCrashReport(e);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails at attach time.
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
        // Cleared so that a row click after detach does not call into the old activity; the
        // profile action checks for null.
        mListener = null;
    }

}
