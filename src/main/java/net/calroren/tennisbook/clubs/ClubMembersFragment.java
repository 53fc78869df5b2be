/*
 * Shows a club's member list, loaded page by page from the server, and lets the user open a
 * member's profile, delete a member or send a message to the club. Each page is fetched with a
 * Volley POST and appended to one shared list that the adapter displays. A placeholder entry with
 * the id "loadmembs" at the end of that list means more pages exist, and scrolling to the bottom
 * fetches the next page. Confirmation dialogs and the message screen report back through
 * onActivityResult, which starts the matching delete or send request. The isLoading flag keeps
 * paging, taps and deletes from overlapping.
 */
package net.calroren.tennisbook.clubs;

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
import android.widget.ImageView;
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
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.wallPost.WallPostActivity;
import net.calroren.tennisbook.wallPost.WallPostsRepo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ClubMembersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ClubMembersFragment extends Fragment {
    // the fragment initialization parameters
    private static final String CLUB_ID = "clubid";
    private static final String FROM = "from";
    private static final String CLUB_NAME = "clubname";
    private static final String CLUB_IMAGE = "clubimage";
    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on them to tell
     * the delete confirmation, the message screen and the wall post screen apart, so each value
     * must stay distinct.
     */
    private static final int ADD_MESSAGE_RESULT = 302;
    private static final int MEMBER_DELETE_CODE = 409;
    private static final String TAG = "clubMembersFragment";
    private static final int WALL_POST_ACTIVITY_REQUEST = 7343;

    /**
     * Page number sent in the members URL. It starts at 1, goes up by one for each pagination
     * request and is reset to 1 whenever the list is rebuilt from scratch.
     */
    private Integer page = 1;

    /**
     * Holds the "from" launch argument. Only the value "edit" shows the add-member button.
     * getMembers has a parameter with the same name that hides this field inside that method.
     */
    private String clubid, from;
    /**
     * memberID holds the token, not the id, of the member picked for deletion. deleteMember sends
     * it as the "token" parameter after the user confirms.
     */
    private String memberID, clubname, clubimage;

    private OnFragmentInteractionListener mListener;
    private View view;

    // Recycle variables
    private RecyclerView recyclerView;
    private TextView btnSendMessage;
    private ClubMembersAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The same list instance is handed to each adapter, so adding or clearing entries here and
     * then notifying the adapter is how the screen updates. The last entry may be the "loadmembs"
     * placeholder.
     */
    private ArrayList<ClubMembersList> list = new ArrayList<ClubMembersList>();

    private ImageView imgadd;
    /**
     * Keeps the most recent members request so that reloadMembers can cancel it. The delete and
     * send requests use local variables and are not stored here.
     */
    private StringRequest postRequest;

    /**
     * Preferences that supply the user id and the encrypted user token. The token is decrypted
     * before each request.
     */
    SharedPreferences prefs;

    /**
     * True while a pagination page or a delete is in flight. While it is set, further paging and
     * item taps are ignored. It is set back to false after a members response has been parsed,
     * when a members request fails, and when the delete request ends.
     */
    private boolean isLoading = false;

    /**
     * Count of confirmed members from the latest members response. It stays 0 until a response
     * arrives, and while it is 0 the send-message button only shows a notice.
     */
    int confirmedMembers = 0;

    public ClubMembersFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param clubid Parameter 1.
     * @return A new instance of fragment ClubMembersFragment.
     */
    public static ClubMembersFragment newInstance(String clubid, String from, String clubName, String clubImage) {
        // Arguments are stored in a Bundle rather than in fields, so the values are still there
        // when the framework recreates the fragment; onCreate reads them back.
        ClubMembersFragment fragment = new ClubMembersFragment();
        Bundle args = new Bundle();
        args.putString(CLUB_ID, clubid);
        args.putString(FROM, from);
        args.putString(CLUB_NAME, clubName);
        args.putString(CLUB_IMAGE, clubImage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the four fields stay null. setViews and the requests then read a null
        // from and clubid.
        if (getArguments() != null) {
            clubid = getArguments().getString(CLUB_ID);
            from = getArguments().getString(FROM);
            clubname = getArguments().getString(CLUB_NAME);
            clubimage = getArguments().getString(CLUB_IMAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_club_members, container, false);
        try {
            // The order matters. setViews must create the adapter and find the views before
            // getMembers, whose callbacks use them. setListeners must run after setViews, because
            // it attaches to the views found there.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setViews();
            // Starts from an empty list on page 1 each time the view is created, so a recreated
            // view does not append the first page again to old entries.
            list.clear();
            page = 1;
            getMembers("general");
            setListeners();
            Analytics.sendScreen("Club Members");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onCreateView: ", e);
        }
        return view;
    }

    /**
     * Set up the recyclerview data and adapter
     */
    private void setViews() {
        try {
            if (list == null)
                list = new ArrayList<>();
            // The adapter is built around the field's list, so later list.add calls followed by
            // notifyDataSetChanged show up without a new adapter.
            adapter = new ClubMembersAdapter(list);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView = view.findViewById(R.id.recycler_members);
            recyclerView.setLayoutManager(layoutManager);
            // Fixed size and disabled nested scrolling are set once here. The scroll listener
            // depends on canScrollVertically to decide when the bottom has been reached.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            imgadd = view.findViewById(R.id.add_member);
            btnSendMessage = view.findViewById(R.id.txt_send_message_btn);

            // The add-member button is shown only when the screen was opened with from set to
            // "edit". Any other value hides it.
            if (from.equals("edit")) {
                imgadd.setVisibility(View.VISIBLE);

            }
            else
                imgadd.setVisibility(View.GONE);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Set up the listeners to handle clicks, scrolls
     */
    private void setListeners() {
        try {
            // Add new member if the user have privileges
            imgadd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Resets paging before handing over to the add-members screen. The current
                        // list is passed along, so that screen receives the members loaded so far,
                        // including a trailing placeholder if one is present.
                        page = 1;
                        if (mListener != null) {
                            mListener.openAddMembers(clubid, list);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            // Add listener for recycler view
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls (positive dy) can trigger the next page. Upward
                    // scrolls are ignored.
                    if (dy > 0) {
                        try {
                            // The next page is fetched only when nothing is loading and the last
                            // entry is the "loadmembs" placeholder. If the list is empty, get(-1)
                            // throws and the outer catch just logs it.
                            if (isLoading || !list.get(list.size() - 1).getId().equals("loadmembs"))
                                return;
                            try {
                                // canScrollVertically(1) is true while there is still content
                                // below. Loading waits until the list cannot scroll further down.
                                if (recyclerView.canScrollVertically(1))
                                    return;
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onScrolled: ", e);
                                return;
                            }
                            // The flag is set before the request is queued, so further scroll
                            // events during the request return early instead of asking for the
                            // same page again.
                            isLoading = true;

                            // Example: after the first page, page goes from 1 to 2 and getMembers
                            // builds a URL ending in "?page=2".
                            page = page + 1;
                            getMembers("pagination");
                        } catch (Exception e) {
                            try {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onScrolled: ", e);
                            } catch (Exception e1) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onScrolled: ", e1);
                                Analytics.sendCrashReport(e1);
                            }

                        }
                    }
                }
            });

            // Listener for sending message to all members of the club
            btnSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // confirmedMembers comes from the last members response. With zero confirmed
                    // members a notice is shown and the message screen is not opened.
                    if (confirmedMembers == 0) {
                        try {
                            if (getActivity() != null)
                                MyMessage.showStatusMessages("You haven't confirmed members yet.", MyMessage.MSG_LENGTH, 0);
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onClick: ", e);
                        }
                    } else {
                        openAddMessageActivity();
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Called only after the server accepts a club message. It opens the wall post screen with the
     * club's details and the same text, under the wall-post request code, so onActivityResult can
     * react when the post is made.
     */
    private void openToPostFromClub(String message) {
        try {
            Intent intent = new Intent(getActivity(),WallPostActivity.class);
            intent.putExtra("fromClub",true);
            intent.putExtra("club_id", clubid);
            intent.putExtra("club_image", clubimage);
            intent.putExtra("club_name", clubname);
            intent.putExtra("fromClubMessageText",message);
            startActivityForResult(intent,WALL_POST_ACTIVITY_REQUEST);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "openToPostFromClub: ", e);
        }
    }

    /**
     * Registers the profile-tap and delete-tap handlers on the current adapter. It is called after
     * every members response, because the delete path replaces the adapter and a new adapter
     * starts without handlers.
     */
    private void setAdapterClicks() {
        try {
            adapter.setOnMenuItemClickListener(new ClubMembersAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Taps are ignored while a page or a delete is in flight, so a position is
                        // not used while the list may be changing.
                        if (isLoading)
                            return;
                        try {
                            // A tap on the "loadmembs" placeholder does nothing. Only real member
                            // rows open a profile.
                            if (list.size() > 0 && !list.get(position).getId().equals("loadmembs")) {
                                try {

                                    // A status of "1" means the profile can be opened, and it
                                    // replaces the current screen in view mode. Any other status
                                    // only shows a notice.
                                    if (list.get(position).getStatus().equals("1")) {
                                        if (mListener != null) {
                                            mListener.goToUserProfile("replace", "view", list.get(position).getId());
                                        }
                                    }
                                    else {
                                        MyMessage.showStatusMessages("This player profile is not visible", MyMessage.MSG_LENGTH, 0);

                                    }
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onItemClick: ", e);
                                }
                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onItemClick: ", e);
                        }

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onItemClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            adapter.setOnDeleteItemClickListener(new ClubMembersAdapter.OnDeleteItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // The tapped member's token is stored in a field rather than passed on,
                        // because deleteMember reads it later, after the confirmation dialog
                        // returns through onActivityResult.
                        memberID = list.get(position).getToken();
                        openDeleteValidationActivity();
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onItemClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setAdapterClicks: ", e);
        }

    }

    /**
     * Passes the confirmed-member count and club name to the message screen. The text written
     * there comes back in onActivityResult under ADD_MESSAGE_RESULT and is sent by sendMessage.
     */
    private void openAddMessageActivity() {
        try {
            Intent openAddMessageActivity = new Intent(getActivity(), AddMessageActivity.class);
            openAddMessageActivity.putExtra("members",confirmedMembers);
            openAddMessageActivity.putExtra("clubName",clubname);
            startActivityForResult(openAddMessageActivity, ADD_MESSAGE_RESULT);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onClick: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Opens a yes/no dialog activity. Nothing is deleted here; the delete starts only if the
     * dialog returns RESULT_OK under MEMBER_DELETE_CODE.
     */
    private void openDeleteValidationActivity() {
        try {
            Intent openDeleteActivity = new Intent(getActivity(), MyGeneralAlertDialogActivity.class);
            openDeleteActivity.putExtra("msg", "Do you really want to delete this Club Member?");
            openDeleteActivity.putExtra("btn_ok_title", "Yes");
            openDeleteActivity.putExtra("btn_cancel_title", "No");
            openDeleteActivity.putExtra("title", "MEMBER");
            openDeleteActivity.putExtra("icon", R.drawable.membership_top);
            startActivityForResult(openDeleteActivity, MEMBER_DELETE_CODE);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "openDeleteValidationActivity: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Request from server all clubs members
     */
    private void getMembers(final String from) {
        try {
            if (General.isNetworkAvailable()) {
                // Removes the trailing placeholder before the new page is appended. Without this
                // step the placeholder would end up between two pages of real members.
                if (list.size() > 0 && list.get(list.size() - 1).getId().equals("loadmembs"))
                    list.remove(list.size() - 1);


                // The page number goes into the URL query, while the club and user ids go in the
                // POST body built by getParams.
                String url = getString(R.string.members_club) + "/a?page=" + page;

                // The from parameter chooses how the screen is refreshed after parsing: "delete"
                // builds a new adapter, and any other value notifies the existing one.
                postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (Constants.DEBUG_MODE)
                                        Log.d(TAG, "onResponse() returned: " + jsonObject);
                                    if (jsonObject.length() > 0) {
                                        // A body with status "error" hides the list and shows the
                                        // no-data layout. The list itself is left unchanged.
                                        if (jsonObject.has("status") && jsonObject.getString("status").equals("error")) {
                                            try {
                                                recyclerView.setVisibility(View.GONE);
                                                General.setIncludeNoDataLayout(view, getString(R.string.members_error), true);
                                            } catch (Exception e) {
                                                if (Constants.DEBUG_MODE)
                                                    Log.e(TAG, "onResponse: ", e);
                                            }
                                        }
                                        else {
                                            // get information from response
                                            int totalMembers = jsonObject.getInt("total");
                                            // total is the number of members on the server for
                                            // this club, used below to decide whether more pages
                                            // remain. confirm_members feeds the send-message
                                            // check.
                                            confirmedMembers = jsonObject.getInt("confirm_members");
                                            JSONArray membersArray = jsonObject.getJSONArray("members");
                                            try {


                                                if (list != null) {

                                                    for (int i = 0; i < membersArray.length(); i++) {
                                                        JSONObject membersObject = membersArray.getJSONObject(i);
                                                        // Each member needs id, user, img, token, confirmed,
                                                        // nation_id and status. A missing key throws
                                                        // JSONException, which the inner catch logs; members
                                                        // added before the failure stay in the list.
                                                        ClubMembersList member = new ClubMembersList(membersObject.get("id").toString(), membersObject.get("user").toString(), membersObject.getString("img"), membersObject.getString("token"), membersObject.getString("confirmed"), membersObject.getString("nation_id"), membersObject.getString("status"));
                                                        list.add(member);
                                                    }

                                                    if (Constants.DEBUG_MODE)
                                                        Log.i(TAG, "onResponse: list size is " + list.size() + " and total size is " + totalMembers);

                                                    // Example: total 45 and a page of 20 gives 20, which
                                                    // is not 45, so a placeholder is added (size 21).
                                                    // The next page removes it, adds 20 and gives 40, so
                                                    // the placeholder is added again. A final 5 gives
                                                    // 45, so no placeholder is added and paging stops.
                                                    if (list.size() != totalMembers)
                                                        list.add(new ClubMembersList("loadmembs", "", "", "", "", "", ""));
                                                }
                                                // Cleared here after a successful parse, and also on
                                                // a request error. That ends the block on paging and
                                                // item taps.
                                                isLoading = false;

                                                // Update recycler view
                                                if (from.equals("delete")) {
                                                    try {
                                                        if (recyclerView != null) {
                                                            // The delete path replaces the adapter with a new
                                                            // one around the same list, after a full reload that
                                                            // started from an empty list on page 1.
                                                            adapter = new ClubMembersAdapter(list);
                                                            recyclerView.setAdapter(adapter);
                                                            setAdapterClicks();
                                                        }
                                                    } catch (Exception e) {
                                                        if (Constants.DEBUG_MODE)
                                                            Log.e(TAG, "onResponse: ", e);
                                                    }

                                                } else {
                                                    // For the first load and for pagination, the
                                                    // existing adapter is notified of the grown list,
                                                    // and the tap handlers are registered again on it.
                                                    if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                        setAdapterClicks();
                                                    }

                                                }

                                            } catch (JSONException e) {
                                                if (Constants.DEBUG_MODE)
                                                    Log.e(TAG, "onResponse: ", e);
                                            }
                                        }
                                    } else {
                                        // Display no data for club members
                                        try {
                                            // An empty JSON object is treated like an error: the
                                            // list is hidden and the no-data layout is shown.
                                            recyclerView.setVisibility(View.GONE);
                                            General.setIncludeNoDataLayout(view, getString(R.string.members_error), true);
                                        } catch (Exception e) {
                                            if (Constants.DEBUG_MODE)
                                                Log.e(TAG, "onResponse: ", e);
                                        }
                                    }
                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onResponse: ", e);
                                    // Display no data for club members in case of error
                                    try {
                                        // A body that is not valid JSON hides the list, shows the
                                        // no-data layout and sends a crash report.
                                        recyclerView.setVisibility(View.GONE);
                                        General.setIncludeNoDataLayout(view, getString(R.string.members_error), true);
                                    } catch (Exception e1) {
                                        if (Constants.DEBUG_MODE)
                                            Log.e(TAG, "onResponse: ", e1);
                                    }
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onResponse: ", error);
                                // Clearing the flag on a network or HTTP error lets a later scroll
                                // or tap go through again.
                                isLoading = false;
                                // Display no data for club members in case of error
                                try {
                                    recyclerView.setVisibility(View.GONE);
                                    General.setIncludeNoDataLayout(view, getString(R.string.members_error), true);
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onErrorResponse: ", e);
                                }
                            }
                        }
                ) {

                    @Override
                    protected Map<String, String> getParams() {
                        // Sent as form fields with the POST. Missing preferences become empty
                        // strings, and the stored token is decrypted before it is sent.
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("club_id", clubid);
                        parameters.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        parameters.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        // only the keys are logged, the user token stays out of the log
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + parameters.keySet());
                        return parameters;
                    }


                };
                // Requests go through the shared queue, without caching, tagged with this class's
                // name.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(postRequest, getClass().getName());
            } else {
                // With no network no request is sent. A network-error screen is opened instead.
                General.openNetworkError(getActivity(), 1);
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "getMembers: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Runs only after the user confirms in the dialog. It posts the club id and the stored member
     * token, and on a reply of either "error" or "success" reloads the whole list from page 1.
     */
    private void deleteMember() {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.delete_members_club);

                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (Constants.DEBUG_MODE)
                                    Log.d(TAG, "onResponse() returned: " + response);

                                // The flag is cleared as soon as any reply arrives, before
                                // parsing, so a malformed body cannot leave taps and paging
                                // blocked.
                                isLoading = false;
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.length() > 0) {
                                        // validate if there are no errrors
                                        if (jsonObject.has("status")) {
                                            // if error.
                                            if (jsonObject.getString("status").equals("error")) {
                                                // The server's reason is shown when present,
                                                // otherwise a generic retry message.
                                                if (jsonObject.has("reason"))
                                                    MyMessage.showStatusMessages(jsonObject.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                                else
                                                    MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);

                                                try {
                                                    if (list != null)
                                                        list.clear();
                                                    // The list is rebuilt from page 1 even after a
                                                    // failed delete, so the screen matches the server
                                                    // again.
                                                    page = 1;
                                                    getMembers("delete");
                                                } catch (Exception e) {
                                                    if (Constants.DEBUG_MODE)
                                                        Log.e(TAG, "onResponse: ", e);
                                                }
                                            } else if (jsonObject.getString("status").equals("success")) {
                                                // Success
                                                if (jsonObject.has("message"))
                                                    MyMessage.showStatusMessages(jsonObject.getString("message"), MyMessage.MSG_LENGTH, 1);
                                                else
                                                    MyMessage.showStatusMessages("Member Successfully deleted.", MyMessage.MSG_LENGTH, 1);
                                                // On success the server's message, or a default
                                                // text, is shown, then the list is cleared and
                                                // reloaded from page 1 with a new adapter.
                                                try {
                                                    if (list != null)
                                                        list.clear();
                                                    page = 1;
                                                    getMembers("delete");
                                                } catch (Exception e) {
                                                    if (Constants.DEBUG_MODE)
                                                        Log.e(TAG, "onResponse: ", e);
                                                }
                                            }
                                        } else {
                                            // A reply without a status field only shows a retry
                                            // message and leaves the list as it is.
                                            MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                                        }
                                    }

                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onResponse: ", e);
                                    Analytics.sendCrashReport(e);
                                    MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onResponse: ", error);
                                isLoading = false;
                                MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                            }
                        }
                ) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("club_id", clubid);
                        // The member is identified by the token stored when the delete icon was
                        // tapped, not by the member id.
                        parameters.put("token", memberID);
                        parameters.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        parameters.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        // only the keys are logged, the tokens stay out of the log
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + parameters.keySet());
                        return parameters;
                    }

                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(postRequest, getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "deleteMember: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; attaching to any other
        // context throws at once. The listener opens profiles and the add-members screen, and
        // returns to home.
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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Each request code gets its own try block, so a failure in one branch is logged
            // without reaching the outer handler.
            switch (requestCode) {
                case MEMBER_DELETE_CODE:
                    try {
                        // -1 is Activity.RESULT_OK. A cancelled or dismissed dialog returns early
                        // and no delete request is sent.
                        if (resultCode != -1)
                            return;
                        // Blocks paging and item taps until the delete request returns a reply or
                        // an error.
                        isLoading = true;
                        deleteMember();

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onActivityResult: ", e);
                    }
                    break;
                case ADD_MESSAGE_RESULT:
                    try {
                        // The message is sent only on RESULT_OK with a "message" extra. Missing
                        // data ends the branch quietly.
                        if (resultCode != -1 || data == null || !data.hasExtra("message"))
                            return;
                        //Get Message Here
                        String message = data.getStringExtra("message");
                        sendMessage(message);
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onActivityResult: ", e);
                    }
                    break;
                case WALL_POST_ACTIVITY_REQUEST:
                    try{
                        // After the post is made, the wall post cache is marked for a full reload
                        // from the start, and the host navigates to home.
                        if(resultCode == -1 && mListener!=null){
                            WallPostsRepo.myPosts = 0;
                            WallPostsRepo.toForceReload = true;
                            mListener.goToHome();
                        }
                    }catch (Exception e){
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onActivityResult: ", e);
                        Analytics.sendCrashReport(e);
                    }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onActivityResult: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Posts the text written on the message screen to the club. When the server replies "success",
     * openToPostFromClub carries the same text on to the wall post screen.
     */
    private void sendMessage(final String message) {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.send_owner_message);

                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (Constants.DEBUG_MODE)
                                    Log.d(TAG, "onResponse() returned: " + response);
                                if (response.length() >= 0) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        if (object.has("status")) {
                                            // Only "success" moves on to the wall post screen. Any
                                            // other status shows the server's reason.
                                            if (object.getString("status").equals("success")) {

                                                MyMessage.showStatusMessages(object.getString("message"), MyMessage.MSG_LENGTH, 1);
                                                // The message parameter captured by this callback is
                                                // the one just sent, so the wall post starts with
                                                // that text.
                                                openToPostFromClub(message);
                                            } else {

                                                // getString("reason") throws if the key is missing.
                                                // The JSONException catch then shows a retry message
                                                // and sends a crash report.
                                                MyMessage.showStatusMessages(object.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                            }
                                        }

                                    } catch (JSONException e) {
                                        if (Constants.DEBUG_MODE)
                                            Log.e(TAG, "onResponse: ", e);
                                        MyMessage.showStatusMessages("Try again.", MyMessage.MSG_LENGTH, 0);
                                        Analytics.sendCrashReport(e);
                                    }
                                } else {
                                    MyMessage.showStatusMessages("Try again.", MyMessage.MSG_LENGTH, 0);
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onErrorResponse: ", error);
                                MyMessage.showStatusMessages("Try again.", MyMessage.MSG_LENGTH, 0);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("club_id", clubid);
                        parameters.put("message", message);
                        parameters.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        parameters.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        // only the keys are logged, the user token stays out of the log
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + parameters.keySet());
                        return parameters;
                    }
                };
                // Tagged like the other requests, so reloadMembers does not cancel it.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(postRequest, getClass().getName());
            } else
                General.openNetworkError(getActivity(), 1);

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "sendMessage: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Switches the screen to another club: it replaces clubid, empties the list, goes back to page
     * 1, cancels pending member requests and loads again, using the "delete" path to build a new
     * adapter.
     */
    public void reloadMembers(String clubId) {
        try {
            clubid = clubId;
            list.clear();
            page = 1;
            // Cancels queued requests carrying the tag "membersRequest" through the shared queue
            // helper.
            MyRequests.getInstance(getActivity()).cancelRequest("membersRequest");
            // Also cancels the members request held in the field, so a late response for the
            // previous club is not appended after the list has been cleared.
            if(postRequest != null)
                postRequest.cancel();
            // Using "delete" as the mode gives the reloaded list a new adapter with the tap
            // handlers registered again.
            getMembers("delete");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "reloadMembers: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases references to the view objects when the view goes away. The recycled-view pool
        // is cleared before the RecyclerView reference is dropped.
        super.onDestroyView();
        try {
            if (recyclerView != null) {
                recyclerView.getRecycledViewPool().clear();
                recyclerView = null;
            }
            if (layoutManager != null)
                layoutManager = null;
            if (adapter != null)
                adapter = null;
            // The list field is set to null here. onCreateView calls list.clear() before any new
            // list is created, so the list must exist again when the view is next built.
            if (list != null)
                list = null;
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }

    }
}
