/*
 * Lets the user pick players and send them to a club as new members. On creation it loads a paged
 * default player list, and once the query holds three or more non-blank characters it swaps in
 * keyword search results; both lists grow by one page when the user scrolls onto a trailing
 * "loadplayers" row. Tapping a row adds that player to a horizontal strip of picks after rejecting
 * the current user, existing members and repeats, and tapping a pick removes it. The confirm
 * button turns the picks into a JSON body and posts it. The shared page counter, the search_mode
 * flag and the isLoading flag tie the listeners and the network callbacks together.
 */
package net.calroren.tennisbook.clubs;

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

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.newMatch.SearchPlayersAdapter;
import net.calroren.tennisbook.newMatch.SearchPlayersList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create it through newInstance, which puts the club id in the arguments and the existing members
 * in a static field. The host activity must implement OnFragmentInteractionListener, or onAttach
 * throws.
 */
public class AddClubMembersFragment extends Fragment {

    private static final String TAG = "addMembersFragment";

    /**
     * Root view inflated in onCreateView; setViews looks up every child view through it.
     */
    private View view;
    private TextView btn_confirm;
    /**
     * Description block that is shown while no player is picked. It is hidden on each add and
     * shown again when the last pick is removed.
     */
    private LinearLayout addMemberLayout;

    //POST VARIABLES
    private static final String CLUB_ID = "clubid";
    /**
     * Request body built by createJson and read by postMembers, so createJson must run first.
     */
    private JSONObject jsMembersPost = new JSONObject();
    /**
     * Holds the current user's id and encrypted token, which every request and the self check
     * read. It is set in onCreateView before the first request is queued.
     */
    private SharedPreferences prefs;
    /**
     * Read from the arguments in onCreate; it stays null when no arguments were set.
     */
    private String clubid;

    //RECYCLERVIEWS
    private RecyclerView recyclerViewSearch,recyclerViewMembers;
    /**
     * Replaced by a new adapter whenever the shown list changes; a pagination response only
     * notifies the current one.
     */
    private SearchPlayersAdapter adapterSearch;
    private AddMembersAdapter adapterMembers;
    private RecyclerView.LayoutManager layoutManagerSearch, layoutManagerMembers;
    /**
     * Pages of the default list, added one after another; may end with a "loadplayers" marker row.
     */
    private ArrayList<SearchPlayersList> listSearchDefault = new ArrayList<>();
    /**
     * Keyword results, cleared for each new query. It may end with a "loadplayers" row, or hold
     * only a single "noResults" row.
     */
    private ArrayList<SearchPlayersList> listSearch = new ArrayList<>();
    /**
     * Picked players in the order they were tapped; their ids make up the "members" array that
     * gets posted.
     */
    private ArrayList<AddMembersList> listMembers = new ArrayList<>();
    /**
     * This 1-based page number is shared by both lists. It is reset to 1 when a search starts and
     * set back to defaultPage when the default list is shown again. getParams reads it when the
     * request is sent, so it must be set before queueing.
     */
    private Integer page = 1;
    /**
     * The last page requested for the default list.
     */
    private Integer defaultPage = 1;
    /**
     * Static so the list given to newInstance reaches the instance without going through the
     * bundle. It is shared by all instances and holds whatever newInstance received last. It is
     * read only to reject players who already belong to the club.
     */
    private static ArrayList<ClubMembersList> listAlreadyMembers = new ArrayList<>();

    //SEARCH VIEW
    private SearchView searchView;
    /**
     * Last query text, with whitespace-only text replaced by "". Scroll pagination sends it again
     * to fetch the next page of the same search.
     */
    private String searchWord = "";

    //ON SCROLL
    private boolean isLoading = false;
    /**
     * True while listSearch is the shown list. searchUsers sets it; findUsers and an emptied query
     * clear it. The row tap handlers use it to decide which list a position indexes.
     */
    private boolean search_mode = false;
    /**
     * Kept so that a newer search can cancel the one still pending, and only the latest query
     * fills listSearch.
     */
    private StringRequest searchRequest;

    /**
     * The host activity, set in onAttach and null after onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Example: newInstance("7", members) stores "7" under CLUB_ID and makes members the list of
     * players that cannot be added.
     */
    public static AddClubMembersFragment newInstance(String club_id, ArrayList<ClubMembersList> listMembers) {
        AddClubMembersFragment fragment = new AddClubMembersFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CLUB_ID, club_id);
        fragment.setArguments(bundle);
        // This list is not in the bundle, so it is not restored together with the arguments.
        listAlreadyMembers = listMembers;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            clubid = getArguments().getString(CLUB_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.fragment_add_club_members, container, false);
        try {
            // Must come before findUsers, because the request's getParams reads the user id and
            // token from these preferences.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // setViews creates the adapters and views that setListeners then attaches to, so this
            // order is required.
            setViews();
            setListeners();
            // page is still 1 here, so this requests the first page. Mode "default" installs a new
            // adapter on the filled list instead of notifying the old one.
            findUsers("default");
            Analytics.sendScreen("ADDING MEMBERS");
        }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onCreateView: ",e);}
            Analytics.sendCrashReport(e);}
        return view;
    }

    private void setViews() {
        try {
            // onDestroyView sets these lists to null, so a rebuilt view recreates them empty here.
            if (listSearchDefault == null) {
                listSearchDefault = new ArrayList<>();
            }
            if (listSearch == null) {
                listSearch = new ArrayList<>();
            }
            if (listMembers == null) {
                listMembers = new ArrayList<>();
            }

            btn_confirm = (TextView) view.findViewById(R.id.txt_member_add_btn);

            //SETTING SEARCH RECYCLERVIEW
            adapterSearch = new SearchPlayersAdapter(listSearch,"clubMembers");
            layoutManagerSearch = new LinearLayoutManager(getContext());
            recyclerViewSearch = (RecyclerView) view.findViewById(R.id.recycler_member_search);
            recyclerViewSearch.setLayoutManager(layoutManagerSearch);
            recyclerViewSearch.setHasFixedSize(true);
            recyclerViewSearch.setNestedScrollingEnabled(false);
            recyclerViewSearch.setAdapter(adapterSearch);

            //SETTING MEMBERS RECYCLERVIEW
            adapterMembers = new AddMembersAdapter(listMembers);
            // Picks are laid out in a single horizontal row.
            layoutManagerMembers = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
            recyclerViewMembers = (RecyclerView) view.findViewById(R.id.recycler_member_players);
            recyclerViewMembers.setLayoutManager(layoutManagerMembers);
            recyclerViewMembers.setHasFixedSize(true);
            recyclerViewMembers.setNestedScrollingEnabled(false);
            recyclerViewMembers.setAdapter(adapterMembers);

            //SETTING SEARCH VIEW
            searchView = (SearchView) view.findViewById(R.id.search_members);
            // A missing font asset throws into the catch below, which skips the search field and
            // description styling that follows.
            Typeface tyArial = Typeface.createFromAsset(getContext().getAssets(), "fonts/CFAstyStd-Light.otf");

            // Walks the SearchView's own child views at fixed indices to reach its text field, so
            // this depends on the platform's internal SearchView layout. A wrong index or cast
            // throws into the catch.
            LinearLayout ll1 = (LinearLayout)searchView.getChildAt(0);
            LinearLayout ll2 = (LinearLayout)ll1.getChildAt(2);
            LinearLayout ll3 = (LinearLayout)ll2.getChildAt(1);
            AutoCompleteTextView autoComplete = (AutoCompleteTextView)ll3.getChildAt(0);
            autoComplete.setTextSize(16);
            autoComplete.setTypeface(tyArial);
            autoComplete.setHintTextColor(Color.BLACK);

            //ADD MEMBERS DESCRIPTION
            addMemberLayout = (LinearLayout) view.findViewById(R.id.add_member_descr_layout);
            TextView textView = (TextView) view.findViewById(R.id.add_member_descr_text);
            textView.setTypeface(General.getLightTypeface());
        }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "setViews: ",e);}
            Analytics.sendCrashReport(e);}
    }

    private void setListeners() {
        try {
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Posting needs at least one pick; otherwise only a status message is
                        // shown.
                        if (listMembers.size() != 0) {
                            createJson();
                        } else {
                            MyMessage.showStatusMessages("Add at least one player.", MyMessage.MSG_LENGTH, 0);
                        }
                    }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onClick: ",e);}
                        Analytics.sendCrashReport(e);}
                }
            });

            recyclerViewSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        // Offline, scrolling does nothing and shows no error.
                        if (!General.isNetworkAvailable()) {
                            return;
                        }

                        if (search_mode) {
                            try {
                                // dy > 0 means a downward scroll; the isLoading check stops later
                                // scroll events from requesting the same page again.
                                if (dy > 0 && !isLoading) {
                                    // An empty listSearch makes this get(-1) throw, and the inner
                                    // catch only logs it.
                                    String lastItem = listSearch.get(listSearch.size() - 1).getId();
                                    // canScrollVertically(1) is false once the list cannot scroll
                                    // any further down, so the marker row is at the bottom.
                                    if (lastItem.equals("loadplayers") && !recyclerView.canScrollVertically(1)) {
                                        // The flag is set, and page is advanced, before queueing
                                        // because getParams reads page when the request is sent.
                                        // Example: showing page 2 of a search, page becomes 3 and
                                        // searchUsers asks for page 3.
                                        isLoading = true;
                                        page++;
                                        searchUsers(searchWord,"pagination");
                                    }
                                }
                            }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onScrolled: ",e);}
                            }
                        } else {
                            try {
                                if (dy > 0 && !isLoading) {
                                    // Same bottom-of-list rule for the default list; findUsers
                                    // then records the advanced page in defaultPage.
                                    String lastItem = listSearchDefault.get(listSearchDefault.size() - 1).getId();
                                    if (lastItem.equals("loadplayers") && !recyclerView.canScrollVertically(1)) {
                                        isLoading = true;
                                        page++;
                                        findUsers("pagination");
                                    }
                                }
                            }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onScrolled: ",e);}
                            }
                        }
                    }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onScrolled: ",e);}
                        Analytics.sendCrashReport(e);}
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    try {
                        // Whitespace-only text is treated as an empty query.
                        if (General.isEmptySpace(query)) {
                            query = "";
                        }
                        searchWord = query;
                        // An empty query returns to the default list. page is set back to
                        // defaultPage so that the next scroll continues default paging. Example:
                        // default at page 3, search at page 2; clearing sets page to 3, and the
                        // next scroll asks for page 4.
                        if(searchView.getQuery().length() == 0 || searchView.getQuery().toString().equals("") ||
                                query.equals("") || query.length() == 0){
                            try {
                                search_mode = false;
                                page = defaultPage;
                                listSearch.clear();
                                // The default rows are shown again as they are, without being
                                // fetched again.
                                adapterSearch = new SearchPlayersAdapter(listSearchDefault,"clubMembers");
                                recyclerViewSearch.setAdapter(adapterSearch);
                                adapterSearch.notifyDataSetChanged();
                            }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onQueryTextSubmit: ",e);}}
                        } else if (General.isEmptySpace(query)) {
                            query = "";
                            try {
                                search_mode = false;
                                page = 1;
                                listSearch.clear();
                                adapterSearch = new SearchPlayersAdapter(listSearchDefault,"clubMembers");
                                recyclerViewSearch.setAdapter(adapterSearch);
                                adapterSearch.notifyDataSetChanged();
                            } catch (Exception e) {if(Constants.DEBUG_MODE){Log.e(TAG, "onQueryTextSubmit: ",e);}}
                        } else {
                            try {
                                // A new query starts from page 1 with no old results, so the
                                // response fills listSearch from scratch.
                                page = 1;
                                listSearch.clear();
                                searchUsers(query, "default");
                            }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onQueryTextSubmit: ",e);}}
                        }
                    }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onQueryTextSubmit: ",e);}
                        Analytics.sendCrashReport(e);}
                    // Returning false lets the SearchView carry on with its own default handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText){
                    try {
                        if (General.isEmptySpace(newText)) {
                            newText = "";
                        }
                        searchWord = newText;
                        // Same empty-query rule as on submit, applied on every keystroke.
                        if (searchView.getQuery().length() == 0 || searchView.getQuery().toString().equals("") ||
                                newText.equals("") || newText.length() == 0) {
                            try {
                                search_mode = false;
                                page = defaultPage;
                                listSearch.clear();
                                adapterSearch = new SearchPlayersAdapter(listSearchDefault,"clubMembers");
                                recyclerViewSearch.setAdapter(adapterSearch);
                                adapterSearch.notifyDataSetChanged();
                            }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onQueryTextChange: ",e);}}
                        } else if (General.isEmptySpace(newText)) {
                            newText = "";
                            try {
                                search_mode = false;
                                page = 1;
                                listSearch.clear();
                                adapterSearch = new SearchPlayersAdapter(listSearchDefault,"clubMembers");
                                recyclerViewSearch.setAdapter(adapterSearch);
                                adapterSearch.notifyDataSetChanged();
                            } catch (Exception e) {if(Constants.DEBUG_MODE){Log.e(TAG, "onQueryTextChange: ",e);}}
                        } else if (newText.length() < 3) {
                            // discard search action
                        } else {
                            try {
                                // Each keystroke past two characters starts a fresh page-1 search;
                                // searchUsers cancels the one still pending.
                                page = 1;
                                listSearch.clear();
                                searchUsers(newText, "default");
                            }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onQueryTextChange: ",e);}}
                        }
                    }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onQueryTextChange: ",e);}
                        Analytics.sendCrashReport(e);}
                    return false;
                }
            });

            adapterSearch.setOnMenuItemClickListener(new SearchPlayersAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Taps are ignored while a page is loading, because the list under the
                        // positions is about to change.
                        if (isLoading) {
                            return;
                        }
                        General.closeKeyboard(getActivity());

                        // The position indexes whichever list search_mode says is shown.
                        if (search_mode) {
                            try {
                                // The pagination marker row is not a player and cannot be picked.
                                if (listSearch.get(position).getId().equals("loadplayers")) {
                                    return;
                                }
                                // The single "No Results" placeholder row is skipped.
                                if (!listSearch.get(position).getId().equals("noResults")) {
                                    addToMemberList(listSearch.get(position).getId(), listSearch.get(position).getName(), listSearch.get(position).getImg());
                                }

                            }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onItemClick: ",e);}}
                        } else {
                            try {
                                if (listSearchDefault.get(position).getId().equals("loadplayers")) {
                                    return;
                                }
                                if (!listSearchDefault.get(position).getId().equals("noResults")) {
                                    addToMemberList(listSearchDefault.get(position).getId(),listSearchDefault.get(position).getName(), listSearchDefault.get(position).getImg());
                                }

                            }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onItemClick: ",e);}}
                        }
                    }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onItemClick: ",e);}
                        Analytics.sendCrashReport(e);}
                }
            });

            // The row's button opens the tapped player's profile through the host instead of
            // picking the player.
            adapterSearch.setOnMenuItemButtonClickListener(new SearchPlayersAdapter.OnMenuItemButtonClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (isLoading) {
                            return;
                        }
                        // If closing the keyboard throws, the profile is not opened.
                        try {
                            General.closeKeyboard(getActivity());
                        } catch (Exception e) {
                            if(Constants.DEBUG_MODE){Log.e(TAG, "onItemClick: ",e);}
                            return;
                        }

                        if (search_mode) {
                            try {
                                // mListener is null after onDetach, so the call is skipped once
                                // the fragment is detached.
                                if (mListener != null) {
                                    mListener.goToUserProfile("add", "view", listSearch.get(position).getId());
                                }
                            }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onItemClick: ",e);}}
                        } else {
                            try {
                                if (mListener != null) {
                                    mListener.goToUserProfile("add", "view", listSearchDefault.get(position).getId());
                                }
                            }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onItemClick: ",e);}}
                        }
                    }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onItemClick: ",e);}
                        Analytics.sendCrashReport(e);}
                }
            });

            adapterMembers.setOnMenuItemClickListener(new AddMembersAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Removes the pick by the id of the tapped item, not by its position.
                        deleteMember(listMembers.get(position).getId());
                    }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onItemClick: ",e);}
                        Analytics.sendCrashReport(e);}
                }
            });
        }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "setListeners: ",e);}
            Analytics.sendCrashReport(e);}
    }

    /**
     * Adds a player to the picks unless the id is the current user's, belongs to
     * listAlreadyMembers or is already picked; each refusal shows its own message.
     */
    private void addToMemberList(String id, String name, String img) {
        try {
            try {
                // The id is compared with the stored user id; a missing key gives "", which
                // matches no player id.
                if (id.equals(prefs.getString("tennis_book.user_id", ""))) {
                    MyMessage.sendGeneralMessage("You cannot select yourself.");
                    return;
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {Log.e(TAG, "addToMemberList: ", e);}
            }

            // Stays true only if neither scan below finds the id; each scan sets it to false on a
            // match.
            Boolean exists = true;
            try {
                if (listAlreadyMembers.size() != 0) {
                    for (int i = 0; i < listAlreadyMembers.size(); i++) {
                        if (listAlreadyMembers.get(i).getId().equals(id)) {
                            MyMessage.sendGeneralMessage("This player is already a Member in this Club.");
                            exists = false;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {Log.e(TAG, "addToMemberList: ", e);}
            }
            try {
                if (listMembers.size() != 0) {
                    for (int i = 0; i < listMembers.size(); i++) {
                        if (listMembers.get(i).getId().equals(id)) {
                            MyMessage.sendGeneralMessage("You cannot select the same player twice");
                            exists = false;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {Log.e(TAG, "addToMemberList: ", e);}
            }

            // Only an id that passed all three checks is added.
            if (exists) {
                try {
                    listMembers.add(new AddMembersList(id, name, img));
                    adapterMembers.notifyDataSetChanged();
                    // The strip is shown and the description hidden on every successful add.
                    if (listMembers.size() != 0) {
                        recyclerViewMembers.setVisibility(View.VISIBLE);
                        addMemberLayout.setVisibility(View.GONE);
                    }
                    if (listMembers.size() != 0) {
                        // Scrolls the strip to the newest pick, the last position being count
                        // minus 1.
                        recyclerViewMembers.getLayoutManager().smoothScrollToPosition(recyclerViewMembers, null, adapterMembers.getItemCount() - 1);
                    }
                }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "addToMemberList: ",e);}}
            }
        }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "addToMemberList: ",e);}
            Analytics.sendCrashReport(e);}
    }

    /**
     * Posts a keyword search for the page in page. With type "default" it shows the results in a
     * new adapter; with "pagination" it adds them to listSearch and notifies the current adapter.
     */
    private void searchUsers(final String keyword, final String type) {
        try {
            if (General.isNetworkAvailable()) {
                // Cancelling the pending search keeps a slower, older response from overwriting
                // the newer results.
                if (searchRequest != null) {
                    searchRequest.cancel();
                }

                // Set before the response arrives, so that scroll and tap handlers already work
                // against listSearch.
                search_mode = true;

                // The trailing marker is removed first, so the next page comes right after the
                // real rows.
                if (listSearch.size() > 0 && listSearch.get(listSearch.size() - 1).getId().equals("loadplayers")) {
                    listSearch.remove(listSearch.size() - 1);
                }

                String url = getString(R.string.search_players_url);

                searchRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // listSearch is null after onDestroyView, so a late response
                                    // is dropped.
                                    if (listSearch == null) {
                                        isLoading = false;
                                        return;
                                    }
                                    JSONObject jObj = new JSONObject(response);
                                    if (jObj.length() > 0) {
                                        if (Constants.DEBUG_MODE) {
                                            Log.d(TAG, "onResponse() returned: " + jObj);
                                        }
                                        // A "status" key in the response means no matches: the
                                        // list is replaced by one "noResults" row.
                                        if (jObj.has("status")) {
                                            listSearch.clear();
                                            listSearch.add(new SearchPlayersList("noResults",
                                                    "No Results", "noResults", "No Results", "No Results", "", "", 0, 0));
                                            adapterSearch = new SearchPlayersAdapter(listSearch,"clubMembers");
                                            recyclerViewSearch.setAdapter(adapterSearch);
                                            return;
                                        }
                                        // "total" is the full number of matches across all pages.
                                        int ID = jObj.getInt("total");
                                        JSONArray alldata = jObj.getJSONArray("users");

                                        for (int x = 0; x < alldata.length(); x++) {
                                            JSONObject itemObj = alldata.getJSONObject(x);
                                            listSearch.add(new SearchPlayersList(itemObj.get("user_id").toString(),
                                                    itemObj.getString("nickname"),
                                                    itemObj.getString("firstname"),
                                                    itemObj.getString("lastname"),
                                                    itemObj.getString("search_key"),
                                                    itemObj.getString("image"),
                                                    itemObj.getString("nationality_id"),
                                                    0, 0));
                                        }
                                        // A marker row is added while more rows remain. Example:
                                        // total 45, first page of 20 gives 20 != 45 and a marker;
                                        // page 3 brings the list to 45, so no marker is added.
                                        if (listSearch.size() != ID) {
                                            listSearch.add(new SearchPlayersList("loadplayers", "loadplayers", "loadplayers", "loadplayers", "loadplayers", "loadplayers", "loadplayers",0,0));
                                        }
                                    }
                                    isLoading = false;
                                    // Pagination only grew the same list; any other response needs
                                    // a new adapter, because the default list was showing before.
                                    if (type.equals("pagination")) {
                                        adapterSearch.notifyDataSetChanged();
                                    }else {
                                        adapterSearch = new SearchPlayersAdapter(listSearch,"clubMembers");
                                        recyclerViewSearch.setAdapter(adapterSearch);
                                    }
                                } catch (org.json.JSONException e) {if(Constants.DEBUG_MODE){Log.e(TAG, "onResponse: ",e);}
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {if(Constants.DEBUG_MODE){Log.e(TAG, "onResponse: ",volleyError);}
                                isLoading = false;
                                // A failed page load moves page back and puts the marker row back,
                                // so reaching the bottom can retry. This happens only while the
                                // search list is still shown.
                                if (type.equals("pagination") && search_mode && listSearch != null) {
                                    page--;
                                    listSearch.add(new SearchPlayersList("loadplayers", "loadplayers", "loadplayers", "loadplayers", "loadplayers", "loadplayers", "loadplayers",0,0));
                                }
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // Read when Volley sends the request, so the page value set just before
                        // queueing is the one sent.
                        params.put("page", String.valueOf(page));
                        params.put("keyword", keyword);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        // The token is stored encrypted and decrypted for each request.
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if(Constants.DEBUG_MODE){
                            // the token is left out of the log
                            Map<String, String> logged = new HashMap<String, String>(params);
                            logged.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + logged);
                        }
                        return params;
                    }
                };
                // Queued through MyRequests without caching, tagged with this class name.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(searchRequest, getClass().getName());
            } else {
                // Offline, an error screen is opened instead of sending a request.
                General.openNetworkError(getActivity(), 1);
            }
        }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "searchUsers: ",e);}
            Analytics.sendCrashReport(e);}
    }

    /**
     * Posts a request for the default player list at the page in page. With "default" it installs
     * a new adapter; with "pagination" it adds to listSearchDefault and notifies the current
     * adapter.
     */
    private void findUsers(final String mode) {
        try {
            // Cleared first, so that taps and scrolls index listSearchDefault.
            search_mode = false;
            if (General.isNetworkAvailable()) {
                if (listSearchDefault.size() > 0 && listSearchDefault.get(listSearchDefault.size() - 1).getId().equals("loadplayers")) {
                    listSearchDefault.remove(listSearchDefault.size() - 1);
                }

                // Records the page being requested. A scroll has already advanced page by then, so
                // defaultPage follows it.
                defaultPage = page;
                String url = getActivity().getResources().getString(R.string.search_friends_url);

                StringRequest request = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jObj = new JSONObject(response);

                                    if(jObj.length() > 0) {
                                        int ID = jObj.getInt("total");
                                        JSONArray alldata = jObj.getJSONArray("users");

                                        try {
                                            // listSearchDefault is null after onDestroyView, so a
                                            // late response adds nothing.
                                            if (listSearchDefault != null) {
                                                for (int i = 0; i < alldata.length(); i++) {
                                                    JSONObject c = alldata.getJSONObject(i);
                                                    listSearchDefault.add(new SearchPlayersList(c.get("user_id").toString(),
                                                            c.getString("nickname"),
                                                            c.getString("firstname"),
                                                            c.getString("lastname"),
                                                            c.getString("search_key"),
                                                            c.getString("image"),
                                                            c.getString("nationality_id"),
                                                            0, 0));
                                                }
                                                // Same marker rule as in search. Example: total 30,
                                                // pages of 20; page 1 gives 20 plus a marker, and
                                                // page 2 brings the list to 30 with no marker.
                                                if (listSearchDefault.size() != ID) {
                                                    listSearchDefault.add(new SearchPlayersList("loadplayers", "loadplayers", "loadplayers", "loadplayers", "loadplayers", "loadplayers", "loadplayers", 0, 0));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            if(Constants.DEBUG_MODE){Log.e(TAG, "onResponse: ",e);}
                                        }
                                    }

                                    try {
                                        isLoading = false;
                                        // A pagination response only notifies the adapter that is
                                        // already showing this list.
                                        if (mode.equals("pagination")) {
                                            adapterSearch.notifyDataSetChanged();
                                        } else {
                                            adapterSearch = new SearchPlayersAdapter(listSearchDefault,"clubMembers");
                                            recyclerViewSearch.setAdapter(adapterSearch);
                                        }
                                    }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onResponse: ",e);}}
                                }catch (JSONException e){if(Constants.DEBUG_MODE){Log.e(TAG, "onResponse: ",e);}
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {if(Constants.DEBUG_MODE){Log.e(TAG, "onErrorResponse: ",error);}
                        isLoading = false;
                        // A failed page load steps defaultPage back and restores the marker row so
                        // scrolling can retry. page follows only if no search has taken it over in
                        // the meantime.
                        if (mode.equals("pagination") && listSearchDefault != null) {
                            defaultPage--;
                            if (!search_mode) {
                                page = defaultPage;
                            }
                            listSearchDefault.add(new SearchPlayersList("loadplayers", "loadplayers", "loadplayers", "loadplayers", "loadplayers", "loadplayers", "loadplayers", 0, 0));
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("page", String.valueOf(page));
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if(Constants.DEBUG_MODE){
                            // the token is left out of the log
                            Map<String, String> logged = new HashMap<String, String>(params);
                            logged.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + logged);
                        }
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        }catch (Resources.NotFoundException e){if(Constants.DEBUG_MODE){Log.e(TAG, "findUsers: ",e);}
            Analytics.sendCrashReport(e);}
    }

    /**
     * Removes the pick with the given id, refreshes the strip, and shows the description again
     * once no pick is left.
     */
    private void deleteMember(String id) {
        try {
            for (int i = 0; i < listMembers.size(); i++) {
                if (listMembers.get(i).getId().equals(id)) {
                    listMembers.remove(i);
                }
            }
            adapterMembers.notifyDataSetChanged();
            if (listMembers.size() == 0) {
                addMemberLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "deleteMember: ",e);}
            Analytics.sendCrashReport(e);}
    }

    /**
     * Builds the post body from the picks and sends it. Example: picks with ids "12" and "40" give
     * members ["12","40"], next to club_id, user_id and the decrypted user_token.
     */
    private void createJson() {
        try {
            JSONArray jsMembers = new JSONArray();
            for (int i = 0; i < listMembers.size(); i++) {
                jsMembers.put(listMembers.get(i).getId());
            }

            // A fresh object on each confirm, so keys from an earlier attempt are not carried
            // over.
            jsMembersPost = new JSONObject();
            jsMembersPost.put("club_id", clubid);
            jsMembersPost.put("user_id", prefs.getString("tennis_book.user_id", ""));
            jsMembersPost.put("members", jsMembers);
            jsMembersPost.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

            // the token is left out of the log
            if (Constants.DEBUG_MODE) {Log.d(TAG, "createJson() returned: club_id=" + clubid + ", members=" + jsMembers);}
            postMembers();
        } catch (JSONException e) {if(Constants.DEBUG_MODE){Log.e(TAG, "createJson: ",e);}
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Counts the picks one by one, so the result equals listMembers.size() as text; for example,
     * three picks give "3".
     */
    private String getMembersNumber(){
        int result = 0;
        for(int i = 0; i < listMembers.size(); i++){
            result+=1;
        }
        return String.valueOf(result);
    }

    /**
     * Posts jsMembersPost as a JSON body. On "success" it records an Analytics event, shows the
     * server message or a default one, and pops the back stack; any other outcome shows a retry
     * message.
     */
    private void postMembers() {
        try {
            if (General.isNetworkAvailable()) {
                String url = getResources().getString(R.string.add_members_club);
                // The body is turned into a string once, when the request is built, and later
                // changes to jsMembersPost do not reach it.
                final String requestBody = jsMembersPost.toString();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (Constants.DEBUG_MODE) {Log.d(TAG, "onResponse() returned: " + response);}
                                // An empty response is treated as a failure.
                                if (response.length() > 0) {
                                    JSONObject jObj = new JSONObject(response);
                                    if(jObj.length() > 0) {
                                        // A non-empty object without a "status" key shows no
                                        // message and stays on this screen.
                                        if (jObj.has("status")) {
                                            if (jObj.getString("status").equals("success")) {
                                                // The event is recorded before leaving, while
                                                // listMembers still holds the picks it counts.
                                                sendMemberAddedEvent();
                                                if (jObj.has("message")) {
                                                    MyMessage.showStatusMessages(jObj.getString("message"), MyMessage.MSG_LENGTH, 1);
                                                } else {
                                                    MyMessage.showStatusMessages("Your invitation has been sent.", MyMessage.MSG_LENGTH, 1);
                                                }
                                                // Pops this fragment and returns to the previous
                                                // screen; skipped once the fragment is no longer
                                                // attached.
                                                if(getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                                                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                                                }
                                            } else {
                                                // A failed status shows the server's "reason" when
                                                // one is given, otherwise a generic retry message.
                                                if (jObj.has("reason")) {
                                                    MyMessage.showStatusMessages(jObj.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                                } else {
                                                    MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                                                }
                                            }
                                        }
                                    }else {
                                        MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                                    }
                                } else {
                                    MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                                }
                            } catch (JSONException e) {if(Constants.DEBUG_MODE){Log.e(TAG, "onResponse: ",e);}
                                Analytics.sendCrashReport(e);
                                MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                            }
                        }
                    },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("Volley error", error.toString());
                                MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                            }
                        }
                ) {
                    @Override
                    public String getBodyContentType() {
                        return String.format("application/json; charset=utf-8");
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            // Sends the body as UTF-8 bytes; null is returned only if that
                            // encoding is unsupported.
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(stringRequest, getClass().getName());
            }else {
                General.openNetworkError(getActivity(), 1);
            }
        }catch (Resources.NotFoundException e){if(Constants.DEBUG_MODE){Log.e(TAG, "postMembers: ",e);}
            Analytics.sendCrashReport(e);}
    }

    /**
     * Event text example: three picks for club "7" give "3 MEMBERS ADDED ON CLUB 7"; a failure
     * here is only logged.
     */
    private void sendMemberAddedEvent(){
        try {
            Analytics.sendEvent("CLUB", getMembersNumber()+" MEMBERS ADDED ON CLUB " + clubid);
        }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "sendMemberAddedEvent: ",e);}}
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interaction listener; any other context makes the
        // fragment throw while it is being attached.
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
        // Cleared so that callbacks arriving after detach skip the host calls.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // Drops the views, adapters and lists along with the view. Late network callbacks check
        // the lists for null, and setViews recreates them empty if the view is built again.
        super.onDestroyView();
        try {
            if (recyclerViewMembers != null) {
                recyclerViewMembers.getRecycledViewPool().clear();
                recyclerViewMembers = null;
            }
            if (recyclerViewSearch != null) {
                recyclerViewSearch.getRecycledViewPool().clear();
                recyclerViewSearch = null;
            }
            if (adapterMembers != null) {
                adapterMembers = null;
            }
            if (adapterSearch != null) {
                adapterSearch = null;
            }
            if (listMembers != null) {
                listMembers = null;
            }
            if (listSearch != null) {
                listSearch = null;
            }
            if (listSearchDefault != null) {
                listSearchDefault = null;
            }
            if(jsMembersPost != null){
                jsMembersPost = null;
            }
            if(layoutManagerMembers != null){
                layoutManagerMembers = null;
            }

        }catch (Exception e){if(Constants.DEBUG_MODE){Log.e(TAG, "onDestroyView: ",e);}
            Analytics.sendCrashReport(e);}
    }
}
