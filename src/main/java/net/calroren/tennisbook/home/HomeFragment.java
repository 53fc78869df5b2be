/*
 * Builds the home screen: four shortcut tiles, a search entry, a share button, a tutorial menu
 * and, below them, a paged feed of wall posts fetched with a Volley POST. onAttach sets up the
 * host listener and the wall and follow service objects, and onCreateView then inflates the views
 * and wires their listeners. For a logged-in user it posts a short delayed task that either
 * redraws the feed already held or fetches page one. The feed lives in wallArrayList, which the
 * adapter, the paging logic and the click handlers share and index by adapter position.
 * Bottom-sheet actions and confirm dialogs act on the post at bottomSheetPos, and service
 * callbacks either patch matching items in place or reload the whole feed.
 */
package net.calroren.tennisbook.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.clubs.MyClubsFragment;
import net.calroren.tennisbook.comments.ReportFragment;
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.followers.FollowListeners;
import net.calroren.tennisbook.followers.FollowServices;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.helpers.youtubeClasses.IFragmentManager;
import net.calroren.tennisbook.helpers.youtubeClasses.VideoBinder;
import net.calroren.tennisbook.invite.InviteFragment;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.newMatch.AddPlayerFragment;
import net.calroren.tennisbook.newMatch.MatchDateFragment;
import net.calroren.tennisbook.polls.CreatePollActivity;
import net.calroren.tennisbook.polls.PostPoll;
import net.calroren.tennisbook.profile.GalleryActivity;
import net.calroren.tennisbook.search.SearchAllFragment;
import net.calroren.tennisbook.showCases.MyFloatActions;
import net.calroren.tennisbook.showCases.MyFloatList;
import net.calroren.tennisbook.showCases.MyShowCase;
import net.calroren.tennisbook.spreadit.SpreadItActivity;
import net.calroren.tennisbook.tags.UserTags;
import net.calroren.tennisbook.tags.UserTagsActivity;
import net.calroren.tennisbook.tags.WallTagUsers;
import net.calroren.tennisbook.wallPost.BottomSheetAdapter;
import net.calroren.tennisbook.wallPost.BottomSheetBuilder;
import net.calroren.tennisbook.wallPost.BottomSheetItem;
import net.calroren.tennisbook.wallPost.OnLoadMoreListener;
import net.calroren.tennisbook.wallPost.WallListeners;
import net.calroren.tennisbook.wallPost.WallPost;
import net.calroren.tennisbook.wallPost.WallPostActivity;
import net.calroren.tennisbook.wallPost.WallPostAdapter;
import net.calroren.tennisbook.wallPost.WallPostDetailsFragment;
import net.calroren.tennisbook.wallPost.WallPostsRepo;
import net.calroren.tennisbook.wallPost.WallServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its IFragmentManager methods hand out the activity's fragment manager and this fragment. The
 * three wall listener interfaces and FollowListeners let the WallServices and FollowServices
 * objects made in onAttach report their results back here.
 */
public class HomeFragment extends Fragment implements IFragmentManager, WallListeners.WallLikeListeners, WallListeners.WallDataListeners, FollowListeners, WallListeners.WallRepostListeners {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String FROM = "home_fragment_from";
    private static final String USER_TO_VIEW = "home_fragment_user_to_view";
    /**
     * When the fragment is built with this value as `from`, it shows only userToView's posts. It
     * hides the tab strip and the bottom bar and always sends my_posts as 1.
     */
    public static final String FROM_PROFILE_POSTS = "from_profile_posts";
    private static final String TAG = "homeFragment";
    private ImageView inviteimg, newmatchimg, my_book_img, imgHomeTutorial,imgShare;
    boolean tutClicked = false;
    private TextView txtProfile, txtInvite, txtNewMatch, txtMyBook, txtSearch, searchCancel;
    private LinearLayout layout_profile, layout_invite,layout_new_match, layout_my_book, layoutHomeSearch;
    private RelativeLayout homeOverlay,main_btm_layout;
    private MyFloatActions floatActions;
    private Handler handlerTutorial;
    private Runnable runnableTutorial;
    private RelativeLayout layoutWall,layoutWhatsHappening, loadingLayout;
    private View view;
    private SharedPreferences prefs;
    private ImageView homeBg;
    /**
     * Static and public, so one value is shared by every instance. showTutorial runs the automatic
     * tutorial only while it is false.
     */
    public static boolean isHomeLoaded = false;
    /**
     * While true, a tap on any of the four tiles removes the tutorial spotlight instead of opening
     * that section.
     */
    private boolean onTutorial = false;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    //Wall Posts
    private RecyclerView wallRecyclerView;
    private LinearLayoutManager wallLayoutManager;
    /**
     * Handed to the WallPostAdapter constructor, so the adapter and this fragment work on the same
     * list. While a page is loading, a null entry at the end stands for the spinner row, and the
     * response or error handler removes it.
     */
    private ArrayList<WallPost> wallArrayList = new ArrayList<>();
    private WallPostAdapter wallPostAdapter;
    /**
     * wallTotal is the server's "total" count, and loadMoreWall stops once the list size equals
     * it. wallPage is sent as "page": it goes up by one before a paging request and back down by
     * one if that request fails.
     */
    private int wallTotal = 0, wallPage = 1;
    /**
     * Set while a refresh request is pending, so loadMoreWall will not start a paging request on a
     * list that reloadWall has just cleared.
     */
    private boolean onRefresh = false;
    //Wall Services
    private WallServices wallServices;
    private BottomSheetBuilder bottomSheetBuilder;
    /**
     * Adapter position of the post whose bottom sheet was last opened. The edit, delete, report,
     * repost and unfollow actions read it later, including after a confirm dialog returns.
     */
    private int bottomSheetPos = 0;
    /**
     * One list object, cleared and refilled each time a sheet is shown. The sheet's click handler
     * maps a clicked position back to the item's id string.
     */
    private ArrayList<BottomSheetItem> bottomSheetItemArrayList = new ArrayList<>();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to choose
     * what follows a confirmed dialog or a saved post.
     */
    private static final int POST_DELETE_CODE = 43811;
    private static final int POST_UNFOLLOW_CODE = 796;
    private SwipeRefreshLayout homeSearchSwipeRefresh;
    private static final int WALL_POST_ACTIVITY_RESULT = 4120;
    private TabLayout tabLayoutHomeWall;
    private RelativeLayout homeWallNoDataLayout;
    /**
     * Start as empty strings so the equals checks against FROM_PROFILE_POSTS still work when the
     * fragment has no arguments.
     */
    private String from = "";
    private String userToView = "";

    TextView txtWallNoData;
    //Follow
    private FollowServices followServices;
    private View viewLineHomeSearch, viewLineHomeSearchTop;;

    /**
     * Created in setViews with the no-argument constructor, so it posts to the thread that built
     * the view. It delays the initial load, reloads and load-more requests.
     */
    protected Handler wallHandler;
    private OnFragmentInteractionListener mListener;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both values in the arguments Bundle, so they are restored with the fragment and read
     * again in onCreate.
     */
    public static HomeFragment newInstance(String from, String userToView) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(FROM, from);
        args.putString(USER_TO_VIEW, userToView);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens.
        // onCreateView sets it again once the views exist.
        if(getActivity()!=null){
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        // With no arguments, from and userToView keep their empty defaults, and the fragment runs
        // in normal home mode.
        if (getArguments() != null){
            from = getArguments().getString(FROM);
            userToView = getArguments().getString(USER_TO_VIEW);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated outside the try, so a view is still returned even if the setup below throws
        // part way.
        view = inflater.inflate(R.layout.fragment_home, container, false);

        // Order matters: setViews creates the adapter, handlers and view references that
        // setListeners and setWallListeners use. An exception anywhere in this block skips the
        // remaining steps and goes to the crash report below.
        try {
            prefs =getContext().getSharedPreferences("my_preferences",Context.MODE_PRIVATE);
            setViews();
            setListeners();
            setWallListeners();
            // The login flag is stored as the string "true". A missing key reads as "" and takes
            // the logged-out branch, which shows only the background image.
            if(prefs.getString("tennis_book.logged_in","").equals("true")){
                // The 100 ms delay lets the view be attached before the wall is redrawn or
                // fetched. getWallPosts returns early unless the fragment is added and visible.
                wallHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        homeBg.setVisibility(View.GONE);
                        checkToGetOrReloadWall();
                    }
                },100);

            }else{
                layoutWall.setVisibility(View.GONE);
                layoutWhatsHappening.setVisibility(View.GONE);
                homeBg.setVisibility(View.VISIBLE);
            }
            // Users in "visitor" mode get no tutorial. For everyone else, showTutorial checks its
            // own preference flags.
            if(!prefs.getString("tennis_book.login.user_mode","").equals("visitor")){
                showTutorial();
            }

            Analytics.sendScreen("Home");
            if(getActivity()!=null){
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            // setBottomSheet must run before any post menu opens, because the click handlers call
            // show on the builder it creates.
            setBottomSheet();
            // Runs after the initial load has been posted. Tab selection made here does not
            // trigger a reload; see setWallTabs.
            setWallTabs();
            if(Constants.DEBUG_MODE){
                Log.d(TAG, "onCreateView() returned: " + "Home Created");
            }

        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "onCreateView: ",e );
            }
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setViews() {
        try {

            layout_profile = view.findViewById(R.id.layout_profile);
            layout_invite = view.findViewById(R.id.layout_invite);
            layout_new_match = view.findViewById(R.id.layout_new_match);
            layout_my_book = view.findViewById(R.id.layout_my_book);
            layoutHomeSearch = view.findViewById(R.id.layout_search);
            my_book_img = view.findViewById(R.id.img_mybook);
            newmatchimg = view.findViewById(R.id.img_new_match);
            inviteimg=view.findViewById(R.id.img_invite);
            homeBg = view.findViewById(R.id.home_bg);

            txtProfile = view.findViewById(R.id.txt_home_profile);
            txtInvite = view.findViewById(R.id.txt_home_invite);
            txtNewMatch = view.findViewById(R.id.txt_home_new_match);
            txtMyBook = view.findViewById(R.id.txt_home_my_book);
            txtSearch = view.findViewById(R.id.txt_home_search);
            searchCancel = view.findViewById(R.id.searchCancel);

            txtProfile.setTypeface(General.getMediumTypeface());
            txtInvite.setTypeface(General.getMediumTypeface());
            txtNewMatch.setTypeface(General.getMediumTypeface());
            txtMyBook.setTypeface(General.getMediumTypeface());
            txtSearch.setTypeface(General.getMediumTypeface());
            searchCancel.setTypeface(General.getMediumTypeface());

            imgShare = view.findViewById(R.id.home_share_btn);

            homeOverlay = view.findViewById(R.id.home_overlay);
            imgHomeTutorial = view.findViewById(R.id.home_tutorial_btn);

            // "not" is the invite icon's default transition name. The invite click handler
            // switches it to "invitetrans" just before handing the icon to openHomeTabs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                inviteimg.setTransitionName("not");
            }
            // Used only for the delayed automatic tutorial. onDestroyView cancels its pending task
            // and drops it.
            handlerTutorial = new Handler();

            // Needs the four tile text views found above, since it may shrink their text.
            setSmallScreen();

            //Wall
            wallRecyclerView = view.findViewById(R.id.recycler_home_wall);
            wallHandler = new Handler();
            // setHasFixedSize tells the RecyclerView that item changes do not alter its own size,
            // so it can skip re-measuring itself.
            wallRecyclerView.setHasFixedSize(true);
            wallLayoutManager = new LinearLayoutManager(getActivity());
            wallRecyclerView.setLayoutManager(wallLayoutManager);
            // Nested scrolling is turned off so the list does not take part in nested-scroll
            // handling with its parents.
            wallRecyclerView.setNestedScrollingEnabled(false);
            // Passes the shared list, the stored video API key, the screen width, this fragment as
            // the IFragmentManager, and the current user and help-chat ids. Missing preference
            // keys fall back to "" and 0.
            wallPostAdapter = new WallPostAdapter(wallArrayList,wallRecyclerView, prefs.getString("tennis_book.videos_api_key",""),General.getScreenWidth(getActivity().getWindowManager()),this, prefs.getString("tennis_book.user_id", ""),prefs.getInt("tennis_book.help_chat_id",0));
            wallRecyclerView.setAdapter(wallPostAdapter);
            wallPostAdapter.notifyDataSetChanged();
            ((SimpleItemAnimator)wallRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            layoutWall = view.findViewById(R.id.home_wall_layout);
            layoutWhatsHappening = view.findViewById(R.id.layoutWhatsHappening);
            homeSearchSwipeRefresh = view.findViewById(R.id.homeSearchSwipeRefresh);
            tabLayoutHomeWall = view.findViewById(R.id.tabLayoutHomeWall);
            homeWallNoDataLayout = view.findViewById(R.id.homeWallNoDataLayout);
            txtWallNoData = view.findViewById(R.id.no_data_text);
            txtWallNoData.setTypeface(General.getLightTypeface());
            loadingLayout = view.findViewById(R.id.add_progress_layout);
            main_btm_layout = view.findViewById(R.id.main_btm_layout);
            viewLineHomeSearch = view.findViewById(R.id.viewLineHomeSearch);
            viewLineHomeSearchTop = view.findViewById(R.id.viewLineHomeSearchTop);

            // The tab strip and both divider lines start hidden, and checkIfIsPostsMode does not
            // show them again.
            tabLayoutHomeWall.setVisibility(View.GONE);
            viewLineHomeSearch.setVisibility(View.GONE);
            viewLineHomeSearchTop.setVisibility(View.GONE);




        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setViews: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * In profile-posts mode it hides the tabs, bottom bar and divider lines and removes the wall's
     * margins. Otherwise it only makes sure the bottom bar is visible.
     */
    private void checkIfIsPostsMode() {
        if(from.equals(FROM_PROFILE_POSTS)){
            tabLayoutHomeWall.setVisibility(View.GONE);
            main_btm_layout.setVisibility(View.GONE);
            General.setMargins(layoutWall,0,0,0,0);
            viewLineHomeSearch.setVisibility(View.GONE);
            viewLineHomeSearchTop.setVisibility(View.GONE);
        }else{
            main_btm_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses posts already in memory unless WallPostsRepo.toForceReload is set. For example,
     * coming back with 20 posts held and the flag false just redraws them; an empty list or a set
     * flag starts a fresh page-one fetch behind the loading overlay.
     */
    private void checkToGetOrReloadWall() {
        try {
            if(!WallPostsRepo.toForceReload && wallArrayList.size()!=0){
                homeWallNoDataLayout.setVisibility(View.GONE);
                homeBg.setVisibility(View.GONE);
                layoutWall.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                wallRecyclerView.setVisibility(View.VISIBLE);
                layoutWall.setVisibility(View.VISIBLE);
                wallPostAdapter.notifyDataSetChanged();
            }else{
                // Clears the flag before fetching, so one forced reload is used up by one call.
                WallPostsRepo.toForceReload = false;
                loadingLayout.setVisibility(View.VISIBLE);
                wallArrayList.clear();
                wallPage = 1;
                getWallPosts(false,false);
            }
            checkIfIsPostsMode();
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "checkToGetOrReloadWall: ",e );
            }
        }
    }

    /**
     * Adds two tabs from the same custom layout. Position 0 is the full wall and position 1 is the
     * user's own posts; the chosen position is stored in WallPostsRepo.myPosts.
     */
    private void setWallTabs() {
        try {
            // Inflated with the application context and no parent. The layout is then attached as
            // the tab's custom view.
            LinearLayout tabOne = (LinearLayout)View.inflate(App.getAppContext(),R.layout.layout_wall__tabs, null);
            TextView txtTabOne = tabOne.findViewById(R.id.wall_tab_txt);
            ImageView iconTabOne = tabOne.findViewById(R.id.wall_tab_icon);
            iconTabOne.setImageResource(R.drawable.wall_icon);
            iconTabOne.setColorFilter(ContextCompat.getColor(getContext(),R.color.LOGO_ORANGE), android.graphics.PorterDuff.Mode.SRC_IN);
            txtTabOne.setText(getString(R.string.wall_tab_descr));
            txtTabOne.setTypeface(General.getBoldTypeface());
            tabLayoutHomeWall.addTab(tabLayoutHomeWall.newTab().setCustomView(tabOne));

            LinearLayout tabTwo = (LinearLayout)View.inflate(App.getAppContext(),R.layout.layout_wall__tabs, null);
            TextView txtTabTwo = tabTwo.findViewById(R.id.wall_tab_txt);
            ImageView iconTabTwo = tabTwo.findViewById(R.id.wall_tab_icon);
            iconTabTwo.setImageResource(R.drawable.what_happen_icon);
            iconTabTwo.setColorFilter(ContextCompat.getColor(getContext(),R.color.LOGO_ORANGE), android.graphics.PorterDuff.Mode.SRC_IN);
            txtTabTwo.setText(getString(R.string.my_posts_tab_descr));
            txtTabTwo.setTypeface(General.getBoldTypeface());
            tabLayoutHomeWall.addTab(tabLayoutHomeWall.newTab().setCustomView(tabTwo));

            // Listener whose methods do nothing, added before the initial selection below.
            tabLayoutHomeWall.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {}

                @Override
                public void onTabUnselected(TabLayout.Tab tabId) {}

                @Override
                public void onTabReselected(TabLayout.Tab tab) {}
            });
            // Restores the tab stored in the static WallPostsRepo.myPosts before the reloading
            // listener is added, so this selection does not fetch again. A value outside 0 or 1
            // makes getTabAt return null; the exception is caught below and the rest of the setup
            // here is skipped.
            tabLayoutHomeWall.getTabAt(WallPostsRepo.myPosts).select();
            // Writes the chosen position to WallPostsRepo.myPosts, which getParams sends as
            // my_posts, then reloads. Tab 0 turns on the refresh spinner at once; for tab 1,
            // reloadWall's delayed task does it.
            tabLayoutHomeWall.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        if(Constants.DEBUG_MODE){
                            Log.d(TAG, "onTabSelected() returned: " + tab.getPosition());
                        }
                        if(tabLayoutHomeWall.getSelectedTabPosition()==0){
                            homeSearchSwipeRefresh.setRefreshing(true);
                            WallPostsRepo.myPosts = 0;
                            reloadWall();
                        }else if(tabLayoutHomeWall.getSelectedTabPosition()==1){
                            WallPostsRepo.myPosts = 1;
                            reloadWall();
                        }
                    }catch (Exception e){
                        if(Constants.DEBUG_MODE){
                            Log.e(TAG, "onTabSelected: ",e );
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setWallTabs: ",e );
            }
        }
    }

    /**
     * Public, so other code can refresh the feed. It gives up while the adapter reports scrolling,
     * when logged out, or when offline, and stops the spinner in each case, since a swipe gesture
     * may already have started it. Otherwise it blocks touches and resets paging after 500 ms.
     */
    public void reloadWall(){
        try {
            if(wallPostAdapter.isRecyclerScroling()){
                homeSearchSwipeRefresh.setRefreshing(false);
                return;
            }
            if(!prefs.getString("tennis_book.logged_in","").equals("true") || !General.isNetworkAvailable()){
                homeSearchSwipeRefresh.setRefreshing(false);
                return;
            }
            // Despite the name, passing true installs a touch listener that consumes every touch,
            // so the list cannot be touched while it is being cleared. The response or error
            // handler passes false to release it.
            enableRecyclerViewScrolling(true);
            wallHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        homeSearchSwipeRefresh.setRefreshing(true);
                        // Resets paging before the request: onRefresh blocks load-more, wallTotal
                        // and wallPage go back to 0 and 1, and the list is emptied. The adapter is
                        // told only when the response arrives and calls notifyDataSetChanged.
                        onRefresh = true;
                        wallTotal = 0;
                        wallPage = 1;
                        wallArrayList.clear();
                        // Pauses and releases the shared player held in VideoBinder, repeating
                        // while its hasNext reports true.
                        if(VideoBinder.youTubePlayer!=null){
                            while(VideoBinder.youTubePlayer.hasNext()){
                                VideoBinder.youTubePlayer.pause();
                                VideoBinder.youTubePlayer.release();
                            }
                        }
                        // Refresh path: not a paging request, so no placeholder row is expected,
                        // and the response scrolls the list back to the top.
                        getWallPosts(false,true);
                    }catch (Exception e){
                        if(Constants.DEBUG_MODE){
                            Log.e(TAG, "run: ",e );
                        }
                    }
                }
            },500);

        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "reloadWall: ",e );
            }
        }
    }

    /**
     * Called by the adapter's load-more callback. It declines while offline, while a refresh is
     * pending, or while the refresh spinner shows, because the list is being replaced then.
     */
    private void loadMoreWall() {
        try {
            if(!General.isNetworkAvailable()){
                return;
            }
            if(onRefresh){
                return;
            }
            if(homeSearchSwipeRefresh.isRefreshing()){
                return;
            }
            wallHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Stops once everything is loaded. For example, with a total of 45 and 45
                        // posts held, nothing is sent; with 20 held, a spinner row is added and
                        // page 2 is requested.
                        if(wallTotal==wallArrayList.size()){
                            return;
                        }
                        // The null entry is the spinner row at the new last index. getWallPosts
                        // removes it before adding the page's posts.
                        wallArrayList.add(null);
                        wallPostAdapter.notifyItemInserted(wallArrayList.size()-1);
                        wallPage++;
                        getWallPosts(true,false);
                    }catch (Exception e){
                        if(Constants.DEBUG_MODE){
                            Log.e(TAG, "run: ",e );
                        }
                    }
                }
            },500);

        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "loadMoreWall: ",e );
            }
        }
    }



    /**
     * Wires the adapter's per-item callbacks. Most handlers below show the network error when
     * offline and do nothing while the refresh spinner shows, because reloadWall empties the list
     * then and positions would not match.
     */
    private void setWallListeners() {
        try {

            wallPostAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMoreWall();
                }
            });

            layoutWhatsHappening.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPostActivity();
                }
            });

            homeSearchSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reloadWall();
                }
            });

            wallPostAdapter.setOnDotsItemClickListener(new WallPostAdapter.OnDotsItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        if(!General.isNetworkAvailable()){
                            General.openNetworkError(getActivity(),1);
                            return;
                        }
                        if(homeSearchSwipeRefresh.isRefreshing()){
                            return;
                        }
                        WallPost wallPost = wallArrayList.get(position);
                        // Compares the stored user id with both the post's author id and its
                        // owning club id. For example, user 12 opening a post with user_id 12 gets
                        // the edit and delete menu; anyone else gets unfollow and report.
                        if(prefs.getString("tennis_book.user_id","").equals(String.valueOf(wallPost.getUser_id())) || prefs.getString("tennis_book.user_id","").equals(String.valueOf(wallPost.getOwner_club_id()))){
                            setMyBottomList();
                        }else{
                            setOtherUserBottomList();
                        }
                        // Kept for the action the user later picks from the sheet, which reads the
                        // post at this position.
                        bottomSheetPos = position;
                        bottomSheetBuilder.show(getActivity());
                    }catch (Exception e){
                        if(Constants.DEBUG_MODE){
                            Log.e(TAG, "onItemClick: ",e );
                        }
                    }
                }
            });

            wallPostAdapter.setOnImageClickListener(new WallPostAdapter.OnImageClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        if(!General.isNetworkAvailable()){
                            General.openNetworkError(getActivity(),1);
                            return;
                        }
                        if(homeSearchSwipeRefresh.isRefreshing()){
                            return;
                        }
                        Intent intentGallery = new Intent(getActivity(), GalleryActivity.class);
                        intentGallery.putExtra("ProfileImg",wallArrayList.get(position).getImage());
                        intentGallery.putExtra("isFromWall",true);
                        intentGallery.putExtra("wallText",wallArrayList.get(position).getDescr());
                        // Sends the post's image and text with an isFromWall flag to the gallery
                        // screen.
                        startActivityForResult(intentGallery,6);
                    }catch (Exception e){
                        if(Constants.DEBUG_MODE){
                            Log.e(TAG, "onItemClick: ",e );
                        }
                    }
                }
            });

            wallPostAdapter.setOnUserIconClickListener(new WallPostAdapter.OnUserIconClickListener() {
                @Override
                public void onItemClick(View v, final int position) {
                    try {
                        if(!General.isNetworkAvailable()){
                            General.openNetworkError(getActivity(),1);
                            return;
                        }
                        if(homeSearchSwipeRefresh.isRefreshing()){
                            return;
                        }
                        if (mListener != null) {
                            WallPost post = wallArrayList.get(position);
                            // A post with is_club equal to 1 opens the club profile, passing the
                            // author id and owner_club_id. Any other post opens a user profile.
                            if(post.getIs_club()==1){
                                //Open Club Profile
                                mListener.goToClubProfile("addd",String.valueOf(post.getUser_id()),post.getFullname(),"", "wall",String.valueOf(post.getOwner_club_id()));
                            }else {
                                mListener.goToUserProfile("replace", "view",String.valueOf(post.getUser_id()));
                            }
                        }
                    }catch (Exception e){
                        if(Constants.DEBUG_MODE){
                            Log.e(TAG, "onItemClick: ",e );
                        }
                    }
                }
            });

            wallPostAdapter.setOnOnLikeClickListener(new WallPostAdapter.OnLikeClickListener() {
                @Override
                public void onItemClick(View v, final int position) {
                    try {
                        if(!General.isNetworkAvailable()){
                            General.openNetworkError(getActivity(),1);
                            return;
                        }
                        if(homeSearchSwipeRefresh.isRefreshing()){
                            return;
                        }
                        WallPost wallPost = wallArrayList.get(position);
                        // An i_like of 1 means the user already likes the post, so the tap unlikes
                        // it. Only NumberFormatException is caught here, for example when no user
                        // id is stored and Integer.valueOf receives an empty string.
                        if(wallPost.getI_like()==1){
                            wallServices.postWallUnLike(prefs.getString("tennis_book.user_token",""),Integer.valueOf(prefs.getString("tennis_book.user_id","")),wallPost,0,position);
                        }else{
                            wallServices.postWallLike(prefs.getString("tennis_book.user_token",""),Integer.valueOf(prefs.getString("tennis_book.user_id","")),wallPost,0,position);
                        }
                    }catch (NumberFormatException e){
                        if(Constants.DEBUG_MODE){
                            Log.e(TAG, "onItemClick: ",e );
                        }
                    }
                }
            });

            wallPostAdapter.setOnLikesInfoListener(new WallPostAdapter.OnLikesInfoListener() {
                @Override
                public void onItemClick(View v, final int position) {
                    try {
                        if(!General.isNetworkAvailable()){
                            General.openNetworkError(getActivity(),1);
                            return;
                        }
                        if(homeSearchSwipeRefresh.isRefreshing()){
                            return;
                        }
                        WallPost wallPost = wallArrayList.get(position);
                        // A post with zero likes has no list to show, so the tap is ignored.
                        if(wallPost.getLikes()==0) {
                            return;
                        }
                        openLikesList(wallPost);
                    }catch (Exception e){
                        if(Constants.DEBUG_MODE){
                            Log.e(TAG, "onItemClick: ",e );
                        }
                    }
                }
            });

            wallPostAdapter.setOnUndoClickListener(new WallPostAdapter.OnUndoClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        if(!General.isNetworkAvailable()){
                            General.openNetworkError(getActivity(),1);
                            return;
                        }
                        if(homeSearchSwipeRefresh.isRefreshing()){
                            return;
                        }
                        try {
                            WallPost wallPost = wallArrayList.get(position);
                            // Follows the post's author again. The result comes back through
                            // userFollowed with this position, which clears the unfollowed flag on
                            // that author's posts.
                            followServices.followUser(prefs.getString("tennis_book.user_id",""),wallPost.getUser_id(), prefs.getString("tennis_book.user_token",""),position);
                        }catch (Exception e){
                            if(Constants.DEBUG_MODE){
                                Log.e(TAG, "onItemClick: ",e );
                            }
                        }
                    }catch (Exception e){
                        if(Constants.DEBUG_MODE){
                            Log.e(TAG, "onItemClick: ",e );
                        }
                    }
                }
            });

            wallPostAdapter.setOnCommentClickListener(new WallPostAdapter.OnCommentClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The network and refresh checks live in openWallComments.
                    openWallComments(position);
                }
            });

            wallPostAdapter.setOnShareClickListener(new WallPostAdapter.OnShareClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        if(!General.isNetworkAvailable()){
                            General.openNetworkError(getActivity(),1);
                            return;
                        }
                        if(homeSearchSwipeRefresh.isRefreshing()){
                            return;
                        }
                        // An i_repost of 1 means the user already reposted this post, so the sheet
                        // offers to undo it.
                        if(wallArrayList.get(position).getI_repost()==1){
                            setUnSmashBottomList();
                        }else{
                            setSmashBottomList();
                        }
                        bottomSheetPos = position;
                        bottomSheetBuilder.show(getActivity());
                    }catch (Exception e){
                        if(Constants.DEBUG_MODE){
                            Log.e(TAG, "onItemClick: ",e );
                        }
                    }
                }
            });

            wallPostAdapter.setOnRepostNameListener(new WallPostAdapter.OnRepostNameListener() {
                @Override
                public void onItemClick(View v, final int position) {
                    try {
                        if(!General.isNetworkAvailable()){
                            General.openNetworkError(getActivity(),1);
                            return;
                        }
                        if(homeSearchSwipeRefresh.isRefreshing()){
                            return;
                        }
                        if (mListener != null) {
                            WallPost wallPost = wallArrayList.get(position);
                            // Opens the profile of the user who reposted the post, using repost_id
                            // rather than the author id.
                            mListener.goToUserProfile("replace", "view",String.valueOf(wallPost.getRepost_id()));
                        }
                    }catch (Exception e){
                        if(Constants.DEBUG_MODE){
                            Log.e(TAG, "onItemClick: ",e );
                        }
                    }
                }
            });

            wallPostAdapter.setOnPollListener(new WallPostAdapter.OnPollListener() {
                @Override
                public void onItemClick(View v, final int position) {
                    // Checks only the network here. The poll is fetched from Firebase before
                    // anything opens.
                    if(General.isNetworkAvailable()){
                        openPoll(position);
                    }else{
                        General.openNetworkError(getActivity(),1);
                    }
                }
            });

            wallPostAdapter.setOnUserTagListener(new WallPostAdapter.OnUserTagListener() {
                @Override
                public void onItemClick(View v, int position, String tagPlayerId, boolean isTaggedUser) {
                    try {
                        // The id "other" opens the full tag list for the post, and any other id
                        // opens that user's profile. The handler does not check mListener, so a
                        // detached fragment ends in the catch below.
                        if(tagPlayerId.equals("other")){
                            WallPost wallPost = wallArrayList.get(position);
                            openPostTags(wallPost);
                        }else{
                            mListener.goToUserProfile("replace", "view",tagPlayerId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setWallListeners: ",e );
            }
        }
    }

    /**
     * Opens the tag list for the post in view mode by passing its id.
     */
    private void openPostTags(WallPost wallPost) {
        Intent i = new Intent(getActivity(), UserTagsActivity.class);
        i.putExtra("user_tag_post_id",wallPost.getId());
        i.putExtra("user_tag_is_view",true);
        startActivity(i);
    }

    /**
     * Reads the poll once from Firebase under "tennis_book:polls" and the post id. If data exists,
     * the poll editor opens with the post as JSON; an empty result or a cancelled read shows the
     * poll-deleted message. The callback runs later and reads the list at the same position again.
     */
    private void openPoll(final int position) {
        App.getFirebaseDatabaseInstance().child("tennis_book:polls").child(String.valueOf(wallArrayList.get(position).getId())).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                PostPoll pollData = dataSnapshot.getValue(PostPoll.class);
                if(pollData != null){
                    Intent i = new Intent(getActivity(), CreatePollActivity.class);
                    i.putExtra(CreatePollActivity.CREATE_POLL_ACTIVITY_MODE, CreatePollActivity.POLL_MODE.edit);
                    i.putExtra(CreatePollActivity.CREATE_POLL_ACTIVITY_POST,App.getGson().toJson(wallArrayList.get(position)));
                    startActivity(i);
                }else{
                    MyMessage.showStatusMessages(getString(R.string.poll_deleted_msg),MyMessage.MSG_LENGTH,0);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                MyMessage.showStatusMessages(getString(R.string.poll_deleted_msg),MyMessage.MSG_LENGTH,0);
            }
        });

    }

    /**
     * Serializes the post to JSON and opens the details fragment in "COMMENTS" mode through the
     * host listener.
     */
    private void openWallComments(int position){
        try {
            if(!General.isNetworkAvailable()){
                General.openNetworkError(getActivity(),1);
                return;
            }
            if(homeSearchSwipeRefresh.isRefreshing()){
                return;
            }
            WallPost wallPost = wallArrayList.get(position);
            WallPostDetailsFragment wallPostDetailsFragment = WallPostDetailsFragment.newInstance("COMMENTS",App.getGson().toJson(wallPost),"0",false);
            mListener.changeFragment(wallPostDetailsFragment,WallPostDetailsFragment.class.getName());
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "onItemClick: ",e );
            }
        }
    }

    /**
     * "cancelSmash" has no case in the sheet's click switch, so choosing it only dismisses the
     * sheet. "unrepost" calls unsmashPost.
     */
    private void setUnSmashBottomList() {
        try {
            bottomSheetItemArrayList.clear();
            bottomSheetItemArrayList.add(new BottomSheetItem("cancelSmash",getString(R.string.wall_cancel_btn),getString(R.string.wall_dont_smash_descr), R.drawable.close));
            bottomSheetItemArrayList.add(new BottomSheetItem("unrepost",getString(R.string.wall_unsmush_btn),getString(R.string.wall_unsmash_descr), R.drawable.repost_icon));
            bottomSheetBuilder.setBottomSheetList(bottomSheetItemArrayList);
            setBottomSheetListener();
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setUnSmashBottomList: ",e );
            }
        }
    }

    /**
     * Opens a yes/no dialog activity. onActivityResult calls deletePost only when it returns with
     * POST_DELETE_CODE and RESULT_OK.
     */
    private void checkToDeletePost(){
        try {
            Intent i = new Intent(getActivity(), MyGeneralAlertDialogActivity.class);
            i.putExtra("msg",getString(R.string.delete_post_descr));
            i.putExtra("btn_ok_title","Yes");
            i.putExtra("btn_cancel_title","No");
            i.putExtra("title",getString(R.string.wall_post_delete_title));
            i.putExtra("icon",R.drawable.what_happen_icon);
            startActivityForResult(i,POST_DELETE_CODE);
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "checkToDeletePost: ",e );
            }
        }
    }

    /**
     * Same dialog pattern as checkToDeletePost. A confirmed result runs unFollowUser on the post
     * at bottomSheetPos.
     */
    private void checkToUnfollowUser(){
        try {
            Intent i = new Intent(getActivity(), MyGeneralAlertDialogActivity.class);
            i.putExtra("msg",getString(R.string.wall_unfollow_user_descr));
            i.putExtra("btn_ok_title","Yes");
            i.putExtra("btn_cancel_title","No");
            i.putExtra("title",getString(R.string.user_unfollow_title));
            i.putExtra("icon",R.drawable.following_icon);
            startActivityForResult(i,POST_UNFOLLOW_CODE);
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "checkToUnfollowUser: ",e );
            }
        }
    }

    /**
     * Reuses AddPlayerFragment in "like-list" mode with the post id to list who liked the post.
     */
    private void openLikesList(WallPost wallPost) {
        try {
            if (mListener != null) {
                AddPlayerFragment fragment = AddPlayerFragment.newInstance("like-list", String.valueOf(wallPost.getId()),"", "","");
                mListener.changeFragment(fragment,"AddPlayerFragment");
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "openLikesList: ",e );
            }
        }
    }

    /**
     * One builder for the fragment's lifetime. Each menu method swaps in a new item list and
     * listener before the builder is shown.
     */
    private void setBottomSheet() {
        bottomSheetBuilder = new BottomSheetBuilder();

    }

    /**
     * Attached again after every setBottomSheetList call, through the builder's current adapter.
     * The clicked position is turned into an item id by reading the shared item list, and the
     * sheet is dismissed after any choice, including ids the switch does not handle.
     */
    private void setBottomSheetListener() {
        try {
            bottomSheetBuilder.getBottomSheetAdatper().setOnItemClickListener(new BottomSheetAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        switch (bottomSheetItemArrayList.get(position).getId()){
                            case "edit" :
                                editPost();
                                break;
                            case "delete":
                                checkToDeletePost();
                                break;
                            case "unfollow":
                                checkToUnfollowUser();
                                break;
                            case "report":
                                reportPost();
                                break;
                            case "repost":
                                smashPost();
                                break;
                            case "unrepost":
                                unsmashPost();
                                break;
                            default:break;
                        }
                        bottomSheetBuilder.dismiss();
                    }catch (Exception e){
                        if(Constants.DEBUG_MODE){
                            Log.e(TAG, "onItemClick: ",e );
                        }
                    }
                }
            });
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setBottomSheetListener: ",e );
            }
        }
    }

    /**
     * Parses the stored user id as a long. An empty or non-numeric value throws before any
     * request, and the catch below handles it. The result arrives in wallPostUnReposted.
     */
    private void unsmashPost() {
        try {
            wallServices.postWallUnRepost(prefs.getString("tennis_book.user_token",""), Long.parseLong(prefs.getString("tennis_book.user_id","")),wallArrayList.get(bottomSheetPos),0,bottomSheetPos);
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "unsmashPost: ",e );
            }
        }
    }

    /**
     * Same as unsmashPost but reposts. The result arrives in wallPostReposted, which reloads the
     * wall on success.
     */
    private void smashPost() {
        try {
            wallServices.postWallRepost(prefs.getString("tennis_book.user_token",""), Long.parseLong(prefs.getString("tennis_book.user_id","")),wallArrayList.get(bottomSheetPos),0,bottomSheetPos);
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "smashPost: ",e );
            }
        }
    }

    /**
     * Identifies the post by its token with the type "post" and shows the report dialog fragment
     * on the activity's fragment manager.
     */
    private void reportPost() {
        try {
            ReportFragment reportFragment = ReportFragment.newInstance(String.valueOf(wallArrayList.get(bottomSheetPos).getToken()),"post");
            reportFragment.show(getActivity().getSupportFragmentManager(), "ReportFragment");
        }catch (Exception e){
            Log.e(TAG, "reportPost: ",e );
        }
    }

    /**
     * Runs only after the delete dialog is confirmed. It sends the server delete and also removes
     * any poll stored in Firebase under the same post id. The server result arrives in
     * wallPostDeleted.
     */
    private void deletePost() {
        try {
            String postId = String.valueOf(wallArrayList.get(bottomSheetPos).getId());
            wallServices.postWallDelete(Long.parseLong(prefs.getString("tennis_book.user_id","")),wallArrayList.get(bottomSheetPos).getId(),prefs.getString("tennis_book.user_token",""));
            wallServices.deletePollFromFirebase(postId);
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "deletePost: ",e );
            }
        }
    }

    /**
     * Polls go to the Firebase-backed poll editor. Other posts open the post editor with the post
     * as JSON, and club posts also pass club id, image and name taken from the post. A RESULT_OK
     * return reloads the wall.
     */
    private void editPost() {
        try {
            WallPost post = wallArrayList.get(bottomSheetPos);
            // Post type 7 is a poll
            if(post.getPost_type_id()==Constants.ARG_POST_TYPE_POLL){
                openPoll(bottomSheetPos);
            }else{
                Intent intent = new Intent(getActivity(), WallPostActivity.class);
                intent.putExtra("isEditPost",true);
                intent.putExtra("wallPost",App.getGson().toJson(post));
                if(post.getIs_club() == 1){
                    intent.putExtra("fromClub",true);
                    intent.putExtra("club_id",String.valueOf(post.getUser_id()));
                    intent.putExtra("club_image",String.valueOf(post.getUser_img()));
                    intent.putExtra("club_name",String.valueOf(post.getName()));
                }
                startActivityForResult(intent,WALL_POST_ACTIVITY_RESULT);
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "editPost: ",e );
            }
        }
    }

    private void setOtherUserBottomList() {
        try {
            bottomSheetItemArrayList.clear();
            // Club posts get no unfollow entry, so their menu holds only "report".
            if(!(wallArrayList.get(bottomSheetPos).getIs_club() == 1)){
                bottomSheetItemArrayList.add(new BottomSheetItem("unfollow","Unfollow","You already following this user. Click here to unfollow this user and stop seeing it's posts.", R.drawable.following_icon));
            }
            bottomSheetItemArrayList.add(new BottomSheetItem("report","Report","Report this post.", R.drawable.report_icon));
            bottomSheetBuilder.setBottomSheetList(bottomSheetItemArrayList);
            setBottomSheetListener();
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setOtherUserBottomList: ",e );
            }
        }
    }

    /**
     * Shown for posts the user wrote or whose owning club id matches the user's id.
     */
    private void setMyBottomList() {
        try {
            bottomSheetItemArrayList.clear();
            bottomSheetItemArrayList.add(new BottomSheetItem("edit","Edit","Edit this post.", R.drawable.what_happen_icon));
            bottomSheetItemArrayList.add(new BottomSheetItem("delete","Delete","Delete this post.", R.drawable.delete));
            bottomSheetBuilder.setBottomSheetList(bottomSheetItemArrayList);
            setBottomSheetListener();
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setMyBottomList: ",e );
            }
        }
    }

    /**
     * As in the un-repost menu, "cancelSmash" only dismisses the sheet, while "repost" calls
     * smashPost.
     */
    private void setSmashBottomList() {
        try {
            bottomSheetItemArrayList.clear();
            bottomSheetItemArrayList.add(new BottomSheetItem("cancelSmash","Cancel","Don't Smash", R.drawable.close));
            bottomSheetItemArrayList.add(new BottomSheetItem("repost","Smash","Smash this post so your followers will see it.", R.drawable.repost_icon));
            bottomSheetBuilder.setBottomSheetList(bottomSheetItemArrayList);
            setBottomSheetListener();
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setSmashBottomList: ",e );
            }
        }
    }

    /**
     * Opens the post composer with no extras for a new post. A RESULT_OK return reloads the wall.
     */
    private void openPostActivity() {
        try {
            Intent i = new Intent(getActivity(), WallPostActivity.class);
            startActivityForResult(i,WALL_POST_ACTIVITY_RESULT);
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "openPostActivity: ",e );
            }
        }
    }

    /**
     * fromPaginate means a spinner row was appended and the page should be added to the end.
     * fromRefresh means the list was cleared by reloadWall and touches are blocked. The initial
     * load passes false for both.
     */
    private void getWallPosts(final boolean fromPaginate, final boolean fromRefresh) {
        try {
            // When not added or not visible, nothing is sent, and the list, page and loading views
            // stay as the caller left them.
            if(!isAdded() || !isVisible()){
                return;
            }
            String url = getString(R.string.get_wall_posts);
            // Volley calls both listeners on the main thread, so they update views directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            homeSearchSwipeRefresh.setRefreshing(false);
                            if(Constants.DEBUG_MODE){
                                Log.d("WALL_POSTS_RESPONSE",response);
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Removes the spinner row first, so the new posts start where it
                                // was. For example, with 21 entries and null at index 20, removal
                                // leaves size 20 and notifyItemRemoved(20) matches the removed
                                // row.
                                if(fromPaginate){
                                    try {
                                        wallArrayList.remove(wallArrayList.size()-1);
                                        wallPostAdapter.notifyItemRemoved(wallArrayList.size());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // An empty JSON object changes nothing, and the loading views stay
                                // as they were.
                                if(jsonObject.length()>0){
                                    // "total" overwrites wallTotal only when present. Otherwise
                                    // the earlier value stays, which is 0 right after reloadWall.
                                    if(jsonObject.has("total")){
                                        wallTotal = jsonObject.getInt("total");
                                    }
                                    // No posts: profile mode shows the no-posts text; the full
                                    // wall falls back to the background image; the my-posts tab
                                    // shows its own empty text. In each case the method returns
                                    // before parsing "data".
                                    if(wallTotal==0){
                                        if(from.equals(FROM_PROFILE_POSTS)){
                                            layoutWall.setVisibility(View.VISIBLE);
                                            homeWallNoDataLayout.setVisibility(View.VISIBLE);
                                            txtWallNoData.setText("There are no posts right now.");
                                            loadingLayout.setVisibility(View.GONE);
                                        }else{
                                            if(WallPostsRepo.myPosts==0){
                                                homeBg.setVisibility(View.VISIBLE);
                                                layoutWall.setVisibility(View.GONE);
                                            }else{
                                                layoutWall.setVisibility(View.VISIBLE);
                                                homeWallNoDataLayout.setVisibility(View.VISIBLE);
                                                txtWallNoData.setText("You have no posts right now.");
                                            }
                                            homeSearchSwipeRefresh.setRefreshing(false);
                                            loadingLayout.setVisibility(View.GONE);
                                        }
                                        return;
                                    }
                                    // Size before this page is added, used to announce each new
                                    // index when paging.
                                    int curSize = wallArrayList.size();
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jObj = jsonArray.getJSONObject(i);
                                        ArrayList<WallTagUsers> wallTagUsersArrayList = new ArrayList<>();
                                        // Each entry in "tag_users" becomes a WallTagUsers object
                                        // from its user_id and search_key, attached to this post.
                                        if(jObj.has("tag_users")){
                                            JSONArray waArrayTag = jObj.optJSONArray("tag_users");
                                            for (int j = 0; j < waArrayTag.length(); j++) {
                                                JSONObject wObjTag = waArrayTag.getJSONObject(j);
                                                wallTagUsersArrayList.add(new WallTagUsers(wObjTag.optString("user_id"),wObjTag.optString("search_key")));
                                            }
                                        }
                                        // Fields read with getX throw JSONException when missing,
                                        // which stops the loop; posts already added stay in the
                                        // list, and the catch below stops the spinner. Fields read
                                        // with optX fall back to defaults instead.
                                        wallArrayList.add(new WallPost(jObj.getInt("id"), jObj.getInt("user_id"), jObj.getString("token"), jObj.getInt("post_type_id"), jObj.getLong("date"), jObj.getString("name"), jObj.getString("fullname"), jObj.getString("user_img"), jObj.getString("descr"), jObj.getString("thumb"), jObj.getString("image"), jObj.getString("video"), jObj.getString("video_title"), jObj.getString("url"), jObj.getLong("likes"), jObj.getInt("i_like"), jObj.getLong("reposts"), jObj.getLong("comments"),jObj.optInt("is_club"),jObj.getLong("owner_club_id"),jObj.getString("web_title"),jObj.getString("web_descr"),jObj.getString("web_img"),jObj.optDouble("thumb_ratio"),jObj.optInt("is_repost"),jObj.optString("repost_name"),jObj.optString("repost_id"),jObj.optString("repost_img"),jObj.optDouble("latitude"),jObj.optDouble("longitude"),jObj.optString("loc_name"),jObj.optInt("i_repost"),false,jObj.optInt("tag_count"),wallTagUsersArrayList));
                                    }
                                    try {
                                        // Paging announces each inserted index and calls setLoaded
                                        // so the adapter can ask for the next page again.
                                        if(fromPaginate){
                                            for (int i = curSize; i < wallArrayList.size(); i++) {
                                                wallPostAdapter.notifyItemInserted(i);
                                            }
                                            wallPostAdapter.setLoaded();
                                        }else{
                                            onRefresh = false;
                                            homeSearchSwipeRefresh.setRefreshing(false);
                                            wallRecyclerView.setVisibility(View.VISIBLE);
                                            layoutWall.setVisibility(View.VISIBLE);
                                            wallPostAdapter.notifyDataSetChanged();
                                        }
                                        // Passing false installs a touch listener that lets
                                        // touches through again after reloadWall blocked them. The
                                        // list then returns to the top so the first new post is in
                                        // view.
                                        if(fromRefresh){
                                            onRefresh = false;
                                            enableRecyclerViewScrolling(false);
                                            homeSearchSwipeRefresh.setRefreshing(false);
                                            wallPostAdapter.setLoaded();
                                            wallRecyclerView.scrollToPosition(0);
                                        }
                                        homeWallNoDataLayout.setVisibility(View.GONE);
                                        homeBg.setVisibility(View.GONE);
                                        layoutWall.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.GONE);
                                    }catch (Exception e){
                                        if(Constants.DEBUG_MODE){
                                            Log.e(TAG, "onResponse: ",e );
                                        }
                                    }
                                }
                            }catch (JSONException e){
                                if(Constants.DEBUG_MODE){
                                    Log.e(TAG, "onResponse: ",e );
                                }
                                homeSearchSwipeRefresh.setRefreshing(false);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // A failed page removes its spinner row and winds wallPage back by one.
                        // For example, page 3 fails, wallPage returns to 2, and the next load-more
                        // asks for page 3 again.
                        if(fromPaginate){
                            wallArrayList.remove(wallArrayList.size()-1);
                            wallPostAdapter.notifyItemRemoved(wallArrayList.size());
                            wallPage--;
                            wallPostAdapter.setLoaded();
                        }else{
                            // Any failed non-paging load hides the wall and shows the background
                            // image.
                            homeBg.setVisibility(View.VISIBLE);
                            layoutWall.setVisibility(View.GONE);
                        }
                        // Releases the touch block that reloadWall installed, so a failed refresh
                        // does not leave the list frozen.
                        if(fromRefresh){
                            onRefresh = false;
                            enableRecyclerViewScrolling(false);
                        }
                        homeSearchSwipeRefresh.setRefreshing(false);
                        if(error!= null){
                            Log.d("Error.Response",error.getLocalizedMessage());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        homeSearchSwipeRefresh.setRefreshing(false);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    if(from.equals(FROM_PROFILE_POSTS)){
                        params.put("user_id", userToView);
                    }else{
                        params.put("user_id", prefs.getString("tennis_book.user_id",""));
                    }
                    params.put("page", String.valueOf(wallPage));
                    // The stored token goes through General.decryptToken before it is sent.
                    params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token","")));
                    if(from.equals(FROM_PROFILE_POSTS)){
                        params.put("my_posts", String.valueOf(1));
                    }else{
                        params.put("my_posts", String.valueOf(WallPostsRepo.myPosts));
                    } //0 means from All
                    params.put("current_user", prefs.getString("tennis_book.user_id",""));
                    if(Constants.DEBUG_MODE){
                        Log.d(TAG, "getParams() returned: " + params);
                    }
                    return params;
                }
            };
            // The request is tagged with this class's name and added through MyRequests' no-cache
            // queue method.
            MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(stringRequest,getClass().getName());
        }catch(Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "getWallPosts: ",e );
            }
            homeSearchSwipeRefresh.setRefreshing(false);
        }
    }

    private void setSmallScreen() {
        try{
            // Width at most 480 or height at most 800 counts as small. For example, 480 by 854
            // qualifies on width alone, and the four tile labels are set to 11 sp.
            if(General.getScreenWidth(getActivity().getWindowManager()) <= 480 || General.getScreenHeight(getActivity().getWindowManager()) <= 800){
                txtProfile.setTextSize(11);
                txtInvite.setTextSize(11);
                txtNewMatch.setTextSize(11);
                txtMyBook.setTextSize(11);
                if(Constants.DEBUG_MODE){
                    Log.d(TAG, "setSmallScreen() returned: " + "TextView Size Changed To: "+11);
                }
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setSmallScreen: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The four tiles share one pattern. During the tutorial, a tap only removes the spotlight and
     * clears onTutorial; otherwise it closes the keyboard and asks the host to open the section
     * with a tag name.
     */
    private void setListeners() {
        try {
            layout_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!onTutorial){
                        if (mListener != null) {
                            General.closeKeyboard(getActivity());
                            mListener.openHomeTabs(null, "profile", "edit", null, "","ProfilePagerFragment");
                        }
                    }else{
                        MyShowCase.removeSpotLightView();
                        onTutorial = false;
                    }
                }
            });

            layout_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!onTutorial){
                        // Sets the shared-element name just before passing inviteimg and
                        // "invitetrans" to openHomeTabs, so the names match for the transition.
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                            inviteimg.setTransitionName("invitetrans");
                        }
                        if (mListener != null) {
                            General.closeKeyboard(getActivity());
                            InviteFragment inviteFragment = InviteFragment.newInstance();
                            mListener.openHomeTabs(inviteFragment, "invite","",inviteimg,"invitetrans","InviteFragment");
                        }
                    }else{
                        MyShowCase.removeSpotLightView();
                        onTutorial = false;
                    }
                }
            });

            layout_new_match.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!onTutorial){
                        if (mListener != null) {
                            General.closeKeyboard(getActivity());
                            MatchDateFragment matchDateFragment = MatchDateFragment.newInstance("","","1");
                            mListener.openHomeTabs(matchDateFragment, "newmatch", "",newmatchimg,"newmatchtrans","MatchDateFragment");
                        }
                    }else{
                        MyShowCase.removeSpotLightView();
                        onTutorial = false;
                    }
                }
            });

            layout_my_book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!onTutorial){
                        if (mListener != null) {
                            General.closeKeyboard(getActivity());
                            MyClubsFragment fragment = MyClubsFragment.newInstance("profile",prefs.getString("tennis_book.user_type",""),"");
                            mListener.openHomeTabs(fragment,"clubs", "", null,"","MyBookParentFragment");
                        }
                    }else{
                        MyShowCase.removeSpotLightView();
                        onTutorial = false;
                    }
                }
            });

            homeBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    General.closeKeyboard(getActivity());
                }
            });

            imgHomeTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the tutorial menu. floatActions is null until the menu has been
                    // opened once, so the hide branch checks it first.
                    if(tutClicked){
                        if(floatActions!=null) {
                            tutClicked = false;
                            floatActions.hideFloatActions();
                            showHideOverlay(false);
                        }
                    }else{
                        startTutorialMenu();
                    }
                }
            });

            // The overlay is revealed only by startTutorialMenu, which assigns floatActions in the
            // same call.
            homeOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tutClicked = false;
                    floatActions.hideFloatActions();
                    showHideOverlay(false);
                }
            });

            layoutHomeSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearch();
                }
            });

            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSpreadActivity();
                }
            });

        } catch (Exception e) {
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setListeners: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Uses mListener without a null check.
     */
    private void openSearch() {
        SearchAllFragment fragmentSearch = SearchAllFragment.newInstance();
        mListener.changeFragment(fragmentSearch,SearchAllFragment.class.getName());
    }

    private void openSpreadActivity() {
        try {
            Intent i = new Intent(getActivity(), SpreadItActivity.class);
            startActivity(i);
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "openSpreadActivity: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The first check marks onTutorial right away, so tile taps during the 500 ms delay dismiss
     * rather than navigate. The delayed task checks the same preferences again before starting the
     * spotlight.
     */
    private void showTutorial() {
        try {
            if(Constants.DEBUG_MODE){
                System.out.println("Show Tutorial");
            }
            if(prefs.getString("tennis_book:settings_active_tutorial","").equals("true") && !isHomeLoaded){
                if(prefs.getString("tennis_book.tutorials_home","").equals("true")){
                    onTutorial = true;
                }
            }
            if(!isDetached() && isAdded()){
                if(handlerTutorial!=null) {
                    runnableTutorial = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Skips the tutorial if any of the four tile views was not found.
                                if (layout_profile != null && layout_invite != null && layout_new_match != null && layout_my_book != null) {
                                    if (prefs.getString("tennis_book:settings_active_tutorial", "").equals("true") && !isHomeLoaded) {
                                        if (prefs.getString("tennis_book.tutorials_home", "").equals("true")) {
                                            showHideOverlay(false);
                                            if (isVisible()) {
                                                onTutorial = true;
                                                // Starts the chain on the profile tile. Each
                                                // show-case click moves the spotlight in the order
                                                // profile, invite, newMatchHome, myBook, keyed by
                                                // the id strings compared below.
                                                MyShowCase.resetAndShowCase(true, false, 32, 16, getActivity(), layout_profile, getString(R.string.show_case_profile_title), getString(R.string.show_case_profile_descr), getString(R.string.show_case_profile_id));
                                                new MyShowCase().setOnShowCaseClickListener(new MyShowCase.onShowCaseListener() {
                                                    @Override
                                                    public void onItemClick(String id) {
                                                        try {
                                                            if (isVisible()) {
                                                                if (id.equals("profile")) {
                                                                    onTutorial = true;
                                                                    MyShowCase.removeSpotLightView();
                                                                    MyShowCase.resetAndShowCase(true, true, 32, 14, getActivity(), layout_invite, getString(R.string.show_case_invite_title), getString(R.string.show_case_invite_descr), getString(R.string.show_case_invite_id));
                                                                } else if (id.equals("invite")) {
                                                                    onTutorial = true;
                                                                    MyShowCase.removeSpotLightView();
                                                                    MyShowCase.resetAndShowCase(true, true, 26, 16, getActivity(), layout_new_match, getString(R.string.show_case_new_match_home_title), getString(R.string.show_case_new_match_home_descr), getString(R.string.show_case_new_match_home_id));
                                                                } else if (id.equals("newMatchHome")) {
                                                                    onTutorial = true;
                                                                    MyShowCase.removeSpotLightView();
                                                                    MyShowCase.resetAndShowCase(true, false, 32, 16, getActivity(), layout_my_book, getString(R.string.show_case_my_book_title), getString(R.string.show_case_my_book_descr), getString(R.string.show_case_my_book_id));
                                                                } else if (id.equals("myBook")) {
                                                                    onTutorial = false;
                                                                }
                                                            }
                                                        }catch (Exception e){
                                                            if(Constants.DEBUG_MODE){
                                                                Log.e(TAG, "onItemClick: ",e );
                                                            }
                                                        }
                                                    }
                                                });

                                            }
                                            // Marks the home tutorial as shown so it does not
                                            // start again, then clears onTutorial. The step
                                            // callbacks set onTutorial back to true as the chain
                                            // moves on.
                                            prefs.edit().putString("tennis_book.tutorials_home", "false").apply();
                                            onTutorial = false;
                                        }
                                    }
                                }
                            }catch (Exception e){
                                if(Constants.DEBUG_MODE){
                                    Log.e(TAG, "run: ",e );
                                }
                                Analytics.sendCrashReport(e);
                            }
                        }
                    };
                    handlerTutorial.postDelayed(runnableTutorial, 500);
                }
            }


        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "showTutorial: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The parameter means the opposite of the name: true returns true from onTouch, which consumes
     * touches and freezes the list, and false lets them through. Each call replaces the previous
     * listener.
     */
    private void enableRecyclerViewScrolling(final boolean toDisable) {
        wallRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return toDisable;
            }
        });
    }

    /**
     * Reveals the overlay, then builds a four-item menu anchored to the float button. Its width is
     * 140 dp, or 200 dp on tablets, converted to pixels.
     */
    private void startTutorialMenu() {
        try {
            showHideOverlay(true);
            tutClicked = true;
            final ArrayList<MyFloatList> myFloatLists = new ArrayList<>();
            View viewButton = view.findViewById(R.id.my_float);
            myFloatLists.add(new MyFloatList("profile", "Profile Tutorial", R.drawable.profile));
            myFloatLists.add(new MyFloatList("invite", "Invite Tutorial", R.drawable.invite));
            myFloatLists.add(new MyFloatList("newMatch", "New Match Tutorial", R.drawable.new_match));
            myFloatLists.add(new MyFloatList("myBook", "My Book Tutorial", R.drawable.home_mybook));
            int menuWidth = 140;
            if(General.isTablet()){
                menuWidth = 200;
            }
            floatActions = new MyFloatActions(myFloatLists, viewButton,Math.round(General.convertDpToPixel(menuWidth)));
            floatActions.showFloatActions();
            floatActions.setOnMenuItemClickListener(new MyFloatActions.onItemClickListener() {
                @Override
                public void onItemClick(View v, int pos, int resource) {
                    try {
                        // A resource of 0 only closes the menu. Any other item closes it and then
                        // starts the single-step spotlight for the chosen tile.
                        if(resource == 0){
                            floatActions.hideFloatActions();
                            tutClicked = false;
                            showHideOverlay(false);
                        }else{
                            floatActions.hideFloatActions();
                            tutClicked = false;
                            showHideOverlay(false);
                            if(Constants.DEBUG_MODE){
                                Log.d("TutorialClick", "onItemClick() returned: " + myFloatLists.get(pos).getType());
                            }
                            if(myFloatLists.get(pos).getType().equals("profile")){
                                onTutorial = true;
                                // Clears the chained listener left by showTutorial before
                                // starting. The new listener ends tutorial mode on the first
                                // show-case click.
                                new MyShowCase().setOnShowCaseClickListener(null);
                                MyShowCase.resetAndShowCase(false, false, 32, 16, getActivity(), layout_profile, getString(R.string.show_case_profile_title), getString(R.string.show_case_profile_descr), getString(R.string.show_case_profile_id));
                                new MyShowCase().setOnShowCaseClickListener(new MyShowCase.onShowCaseListener() {
                                    @Override
                                    public void onItemClick(String id) {
                                        onTutorial = false;
                                    }
                                });
                            }else if(myFloatLists.get(pos).getType().equals("invite")) {
                                onTutorial = true;
                                new MyShowCase().setOnShowCaseClickListener(null);
                                MyShowCase.resetAndShowCase(false, true, 32, 14, getActivity(), layout_invite, getString(R.string.show_case_invite_title), getString(R.string.show_case_invite_descr), getString(R.string.show_case_invite_id));
                                new MyShowCase().setOnShowCaseClickListener(new MyShowCase.onShowCaseListener() {
                                    @Override
                                    public void onItemClick(String id) {
                                        onTutorial = false;
                                    }
                                });
                            }else if(myFloatLists.get(pos).getType().equals("newMatch")) {
                                onTutorial = true;
                                new MyShowCase().setOnShowCaseClickListener(null);
                                MyShowCase.resetAndShowCase(false, true, 26, 16, getActivity(), layout_new_match, getString(R.string.show_case_new_match_home_title), getString(R.string.show_case_new_match_home_descr), getString(R.string.show_case_new_match_home_id));
                                new MyShowCase().setOnShowCaseClickListener(new MyShowCase.onShowCaseListener() {
                                    @Override
                                    public void onItemClick(String id) {
                                        onTutorial = false;
                                    }
                                });
                            }else if(myFloatLists.get(pos).getType().equals("myBook")) {
                                onTutorial = true;
                                new MyShowCase().setOnShowCaseClickListener(null);
                                MyShowCase.resetAndShowCase(false, false, 32, 16, getActivity(), layout_my_book, getString(R.string.show_case_my_book_title), getString(R.string.show_case_my_book_descr), getString(R.string.show_case_my_book_id));
                                new MyShowCase().setOnShowCaseClickListener(new MyShowCase.onShowCaseListener() {
                                    @Override
                                    public void onItemClick(String id) {
                                        onTutorial = false;
                                    }
                                });
                            }

                        }
                    }catch (Exception e){
                        if(Constants.DEBUG_MODE){
                            Log.e(TAG, "onItemClick: ",e );
                        }
                    }
                }
            });
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "startTutorialMenu: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Runs the circular reveal or hide on the overlay, skipped when the fragment is detached or
     * the overlay was not found.
     */
    private void showHideOverlay(boolean toShow) {
        try {
            if(!isDetached()){
                if(homeOverlay!=null){
                    if(toShow){
                        General.circularAnimationReveal(homeOverlay);
                    }else{
                        General.circularAnimationHide(homeOverlay);
                    }
                }
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "showHideOverlay: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Public pair with hideTutorialMenu, so code outside the fragment can tell whether the menu is
     * open and close it.
     */
    public boolean isTutClicked() {
        return tutClicked;
    }

    /**
     * Has no null check on floatActions. If the menu was never opened, the resulting exception is
     * caught and reported.
     */
    public void hideTutorialMenu() {
        try {
            tutClicked = false;
            floatActions.hideFloatActions();
            General.circularAnimationHide(homeOverlay);
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "hideTutorialMenu: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener, otherwise attaching throws. The
     * service objects are created here, before onCreateView, and report back to this fragment.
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
        wallServices = new WallServices();
        followServices = new FollowServices(this);
        wallServices.setWallDataListeners(this);
        wallServices.setWallLikeListeners(this);
        wallServices.setWallRepostListeners(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The click handlers check mListener for null because it is cleared here.
        mListener = null;
    }


    /**
     * Removes any spotlight and its click listener, cancels the pending tutorial task, and drops
     * the handler so it cannot run against a destroyed view. setViews creates a new handler if the
     * view is built again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            MyShowCase.removeSpotLightView();
            new MyShowCase().setOnShowCaseClickListener(null);
            if(handlerTutorial!=null){
                handlerTutorial.removeCallbacks(runnableTutorial);
            }
            if(runnableTutorial!=null){
                runnableTutorial = null;
            }
            if(handlerTutorial!=null){
                handlerTutorial = null;
            }
            if(recyclerView!=null){
                recyclerView.getRecycledViewPool().clear();
                recyclerView = null;
            }
            if(layoutManager!=null){
                layoutManager = null;
            }

        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "onDestroyView: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        General.closeKeyboard(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == WALL_POST_ACTIVITY_RESULT){
            // -1 is Activity.RESULT_OK, the value the dialog and composer activities return to
            // confirm.
            if(resultCode == -1){
                reloadWall();
            }
        }else if(requestCode == POST_DELETE_CODE){
            if(resultCode == -1){
                deletePost();
            }
        }else if(requestCode == POST_UNFOLLOW_CODE){
            if(resultCode == -1){
                unFollowUser();
            }
        }
    }

    /**
     * Reads the post at bottomSheetPos after the confirm dialog returns. The result arrives in
     * userUnFollowed.
     */
    private void unFollowUser() {
        followServices.unFollowUser(prefs.getString("tennis_book.user_id",""),wallArrayList.get(bottomSheetPos).getUser_id(), prefs.getString("tennis_book.user_token",""),bottomSheetPos);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    @Override
    public Fragment getSupportFragment() {
        return this;
    }

    /**
     * A result of 1 is success. Every item whose id matches is updated, not just the tapped
     * position; for example, post 900 shown at positions 2 and 7 gets the new like count in both.
     * Any other result shows the server's message.
     */
    @Override
    public void wallPostLiked(int result, String message, long id, int position, long likes) {
        try {
            Log.d(TAG, "wallPostLiked() returned: " + result);
            if(result == 1){
                for (int i = 0; i < wallArrayList.size(); i++) {
                    if (wallArrayList.get(i).getId() == id){
                        wallArrayList.get(i).setI_like(1);
                        wallArrayList.get(i).setLikes(likes);
                        wallPostAdapter.notifyItemChanged(i);
                    }
                }
            }else{
                MyMessage.showStatusMessages(message,MyMessage.MSG_LENGTH,result);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirror of wallPostLiked: on success, each item with the matching id gets i_like 0 and the
     * server's like count.
     */
    @Override
    public void wallPostUnLiked(int result, String message, long id, int position, long likes) {
        try {
            Log.d(TAG, "wallPostLiked() returned: " + result);
            if(result == 1){
                for (int i = 0; i < wallArrayList.size(); i++) {
                    if (wallArrayList.get(i).getId() == id){
                        wallArrayList.get(i).setI_like(0);
                        wallArrayList.get(i).setLikes(likes);
                        wallPostAdapter.notifyItemChanged(i);
                    }
                }
            }else{
                MyMessage.showStatusMessages(message,MyMessage.MSG_LENGTH,result);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On success, the whole wall is reloaded rather than removing posts locally.
     */
    @Override
    public void userUnFollowed(int result, String message, int position) {
        try {
            if(result == 1){
                reloadWall();
            }else{
                MyMessage.showStatusMessages(message,MyMessage.MSG_LENGTH,result);
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "userUnFollowed: ",e );
            }
        }
    }

    /**
     * Finds the author from the given position, then clears the unfollowed flag on every post by
     * that author, so each one redraws.
     */
    @Override
    public void userFollowed(int result, String message, int position) {
        try {
            if(result == 1){
                WallPost wallPost = wallArrayList.get(position);
                for (int i = 0; i < wallArrayList.size(); i++) {
                    if (wallArrayList.get(i).getUser_id() == wallPost.getUser_id()){
                        wallArrayList.get(i).setUnfollowed(false);
                        wallPostAdapter.notifyItemChanged(i);
                    }
                }
            }else{
                MyMessage.showStatusMessages(message,MyMessage.MSG_LENGTH,result);
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "userFollowed: ",e );
            }
        }
    }

    /**
     * Required by WallDataListeners. This fragment loads its feed with its own request, so the
     * callback is left empty.
     */
    @Override
    public void wallDataLoaded(ArrayList<WallPost> wallPostArrayList) {

    }

    /**
     * Reloads on success, and shows the server's message for both success and failure.
     */
    @Override
    public void wallPostDeleted(int result, String message) {
        if(result == 1){
            reloadWall();
        }
        MyMessage.showStatusMessages(message,MyMessage.MSG_LENGTH,result);
    }

    @Override
    public void wallPostDetailsError() {

    }

    @Override
    public void wallPostDetailsLoaded(WallPost wallPost) {

    }

    @Override
    public void wallPostTagsLoaded(ArrayList<UserTags> tagList) {

    }

    /**
     * On success, reloads the whole wall instead of updating the repost count in place. Any other
     * result shows the server's message.
     */
    @Override
    public void wallPostReposted(int result, String message, long id, int position, long reposts) {
        try {
            Log.d(TAG, "wallPostLiked() returned: " + result);
            if(result == 1){
                reloadWall();
            }else{
                MyMessage.showStatusMessages(message,MyMessage.MSG_LENGTH,result);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same handling as wallPostReposted, for undoing a repost.
     */
    @Override
    public void wallPostUnReposted(int result, String message, long id, int position, long reposts) {
        try {
            Log.d(TAG, "wallPostLiked() returned: " + result);
            if(result == 1){
                reloadWall();
            }else{
                MyMessage.showStatusMessages(message,MyMessage.MSG_LENGTH,result);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
