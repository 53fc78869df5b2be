/*
 * Shows one wall post at the top of a screen, with its comments (or the replies to one comment)
 * below it, and lets the user add, edit and delete comments and act on the post. newInstance packs
 * the title, the post as JSON, a parent comment id and a replies flag. onCreate reads them back,
 * and onCreateView parses the post, builds both lists, wires the listeners and asks WallServices
 * for page 1 of comments. Server results come back through the WallListeners and FollowListeners
 * callbacks, which update the two shared lists and notify their adapters. Bottom-sheet and dialog
 * actions find their target row through bottomSheetPos, and confirmed dialogs return in
 * onActivityResult.
 */
package net.calroren.tennisbook.wallPost;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.comments.ReportFragment;
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.followers.FollowListeners;
import net.calroren.tennisbook.followers.FollowServices;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.TouchDetectableScrollView;
import net.calroren.tennisbook.helpers.youtubeClasses.IFragmentManager;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.newMatch.AddPlayerFragment;
import net.calroren.tennisbook.polls.CreatePollActivity;
import net.calroren.tennisbook.profile.GalleryActivity;
import net.calroren.tennisbook.tags.UserTags;
import net.calroren.tennisbook.tags.UserTagsActivity;
import net.calroren.tennisbook.wallPost.wallComments.WallComment;
import net.calroren.tennisbook.wallPost.wallComments.WallCommentsAdapter;

import static android.app.Activity.RESULT_OK;
import static net.calroren.tennisbook.Constants.DEBUG_MODE;

/**
 * Implements the callback interfaces of WallServices and FollowServices, so server responses land
 * in the overridden methods near the end of the class. IFragmentManager lets the post adapter
 * reach this fragment and the host activity's fragment manager.
 */
public class WallPostDetailsFragment extends Fragment implements WallListeners.WallCommentsListeners, FollowListeners, WallListeners.WallDataListeners, WallListeners.WallLikeListeners, WallListeners.WallRepostListeners, IFragmentManager {

    private static final String TAG = WallPostDetailsFragment.class.getName();
    private static final String TITLE = "title";
    /**
     * Request codes for startActivityForResult. Their values only need to differ from each other
     * so that onActivityResult can tell which dialog or activity returned.
     */
    private static final int POST_UNFOLLOW_CODE = 9837;
    private static final int POST_DELETE_CODE_COMMENT = 3298;
    private static final int POST_DELETE_CODE_POST = 32932;
    /**
     * Argument keys used by newInstance when writing the Bundle and by onCreate when reading it
     * back.
     */
    private static final String COMMENT_ID = "comment_Id";
    private static final String WALL_POST = "wall_post";
    private static final String IS_REPLIES = "is_replies";
    private static final int WALL_POST_ACTIVITY_RESULT = 8439;

    private String title;
    /**
     * Held as a string but parsed with Long.parseLong when fetching and adding comments, so it
     * must hold a numeric id. A non-numeric value raises NumberFormatException, which is caught
     * and logged, and the request is not sent.
     */
    private String commentId;
    private String wallPostString;
    /**
     * Parsed from wallPostString in getWallPostObject. The comments adapter, addComment,
     * getComments and the reply screen all read it, so it must be set before setViews runs.
     */
    WallPost wallPost;
    private OnFragmentInteractionListener mListener;

    private View view;

    //Recycler View
    private RecyclerView recyclerView;
    private WallCommentsAdapter wallCommentsAdapter;
    /**
     * Delays the paging request in onBottomReached by 500 ms.
     */
    protected Handler wallCommentHandler;

    //Wall Post Recycler
    RecyclerView recyclerWallPostDetails;
    WallPostAdapter wallPostAdapter;

    private FollowServices followServices;

    /**
     * True when this screen lists replies to the comment in commentId rather than the post's
     * top-level comments. It is passed to every comment request and to the comments adapter, and
     * it selects the empty-list text.
     */
    private boolean isReplies = false;
    /**
     * Backs the comments RecyclerView. The adapter holds this same list, so it is only cleared and
     * appended to, never replaced. A trailing null marks a page that is still loading.
     */
    private ArrayList<WallComment> wallCommentArrayList = new ArrayList<>();
    /**
     * Server-side total from the last wallCommentsLoaded. Paging stops once the list size reaches
     * it.
     */
    private long totalComments = 0;
    /**
     * 1-based page index sent to getCommentsList. reloadComments resets it to 1 and each
     * bottom-reached load adds one.
     */
    private int commentPage = 1;
    private WallServices wallServices;
    private SharedPreferences prefs;
    /**
     * Row that the open bottom sheet or confirmation dialog acts on. Post actions read
     * wallPostArrayList at this index and comment actions read wallCommentArrayList at this index,
     * so each tap handler must set it before showing the sheet.
     */
    private int bottomSheetPos = 0;
    /**
     * Items of the open bottom sheet. Each set*BottomList method clears and refills it, and
     * setBottomSheetListener switches on the id of the tapped item.
     */
    private ArrayList<BottomSheetItem> bottomSheetItemArrayList = new ArrayList<>();
    private BottomSheetBuilder bottomSheetBuilder;
    private EditText editTextComment;
    private ImageView btnCommentAdd;
    TouchDetectableScrollView nestedScrollViewWallPostComments;
    LinearLayout noDataLayout;
    TextView no_data_text;
    TextView btn_reply_comment_edit_cancel;
    TextView btn_reply_comment_edit;
    /**
     * Set while an existing comment is being edited in the input. editCommentId holds that
     * comment's id and is 0 otherwise.
     */
    private boolean isEditComment = false;
    private long editCommentId = 0;
    /**
     * Empty-list message. setViews fills it with the comments text or, for the replies screen, the
     * replies text.
     */
    String errorText = "";
    Handler handler = new Handler();
    /**
     * Becomes true once the first comment response arrives, with or without data. The keyboard
     * layout check ignores layout passes before that.
     */
    boolean dataHasLoaded = false;

    public WallPostDetailsFragment() {
    }

    /**
     * Builds the fragment with all of its state in the arguments Bundle, so it can be recreated
     * from the arguments alone. wallPost must be the JSON of a WallPost, and commentId must be a
     * numeric string for the later parseLong calls.
     */
    public static WallPostDetailsFragment newInstance(String title, String wallPost, String commentId, boolean isReplies) {
        WallPostDetailsFragment fragment = new WallPostDetailsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(COMMENT_ID, commentId);
        args.putString(WALL_POST, wallPost);
        args.putBoolean(IS_REPLIES, isReplies);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the arguments into fields. Without arguments, the fields keep their defaults: null
     * strings and isReplies false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            commentId = getArguments().getString(COMMENT_ID);
            wallPostString = getArguments().getString(WALL_POST);
            isReplies = getArguments().getBoolean(IS_REPLIES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout stacks the post list, the comments list, the empty-state view and the comment
        // input inside one scroll view.
        view = inflater.inflate(R.layout.fragment_wall_comments, container, false);
        if (getActivity() != null) {
            // Resize mode shrinks the window when the keyboard opens, so the comment input stays
            // visible. onDetach sets ADJUST_NOTHING when the fragment leaves.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The order matters. The post must be parsed before setViews builds the comments adapter
        // from it, and the views must exist before any listener is attached. wallServices comes
        // from onAttach, which runs before this method.
        try {
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            General.setIncludeHeaderLayout(view, title, 0, true, R.drawable.comments_icon);
            Analytics.sendScreen(title);
            getWallPostObject();
            setViews();
            setListeners();
            setCommentsListeners();
            // Clears any rows left from an earlier view of this fragment before page 1 is
            // requested.
            wallCommentArrayList.clear();
            getComments(false);
            setWallPost();
            setWallListeners();
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    /**
     * Basic listeners for wall post adapter.
     */
    private void setWallListeners() {
        try {
            wallPostAdapter.setOnDotsItemClickListener(new WallPostAdapter.OnDotsItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (General.isNetworkAvailable()) {
                            // The owner check compares the stored user id with both the post's
                            // user_id and its owner_club_id. An owner gets the Edit/Delete sheet,
                            // anyone else the Unfollow/Report sheet. An empty stored id matches
                            // neither, so it falls to the other-user sheet.
                            if (prefs.getString("tennis_book.user_id", "").equals(String.valueOf(wallPost.getUser_id())) || prefs.getString("tennis_book.user_id", "").equals(String.valueOf(wallPost.getOwner_club_id()))) {
                                setMyBottomList();
                            } else {
                                setOtherUserBottomList();
                            }
                            // The position is recorded before the sheet opens so that the chosen
                            // action reads the right post.
                            bottomSheetPos = position;
                            bottomSheetBuilder.show(getActivity());
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                    }
                }
            });
            wallPostAdapter.setOnImageClickListener(new WallPostAdapter.OnImageClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (General.isNetworkAvailable()) {
                            Intent i = new Intent(getActivity(), GalleryActivity.class);
                            // Passes the image and text of the tapped post to the gallery screen,
                            // with a flag telling it the image comes from the wall.
                            i.putExtra("ProfileImg", wallPostArrayList.get(position).getImage());
                            i.putExtra("wallText", wallPostArrayList.get(position).getDescr());
                            i.putExtra("isFromWall", true);
                            startActivityForResult(i, 6);
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                    }
                }
            });
            wallPostAdapter.setOnUserIconClickListener(new WallPostAdapter.OnUserIconClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (General.isNetworkAvailable()) {
                            if (mListener != null) {
                                WallPost post = wallPostArrayList.get(position);
                                // Club posts open the club profile with the post's user and owner
                                // club ids. Every other post opens the user profile by user id.
                                if (post.getIs_club() == 1) {
                                    mListener.goToClubProfile("addd", String.valueOf(post.getUser_id()), post.getFullname(), "", "wall", String.valueOf(post.getOwner_club_id()));
                                } else {
                                    mListener.goToUserProfile("replace", "view", String.valueOf(post.getUser_id()));
                                }
                            }
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                    }
                }
            });
            wallPostAdapter.setOnOnLikeClickListener(new WallPostAdapter.OnLikeClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (General.isNetworkAvailable()) {
                            WallPost post = wallPostArrayList.get(position);
                            // The i_like flag picks the request: 1 sends unlike, any other value
                            // sends like. The 0 argument and the position come back as postId and
                            // extra in wallPostLiked or wallPostUnLiked. An empty or non-numeric
                            // stored user id makes Integer.valueOf throw NumberFormatException,
                            // which is caught, and no request is sent.
                            if (post.getI_like() == 1) {
                                wallServices.postWallUnLike(prefs.getString("tennis_book.user_token", ""), Integer.valueOf(prefs.getString("tennis_book.user_id", "")), post, 0, position);
                            } else {
                                wallServices.postWallLike(prefs.getString("tennis_book.user_token", ""), Integer.valueOf(prefs.getString("tennis_book.user_id", "")), post, 0, position);
                            }
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (NumberFormatException e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                    }
                }
            });
            wallPostAdapter.setOnLikesInfoListener(new WallPostAdapter.OnLikesInfoListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (General.isNetworkAvailable()) {
                            WallPost post = wallPostArrayList.get(position);
                            // A post with zero likes has no list to open, so the tap is ignored.
                            if (post.getLikes() == 0) {
                                return;
                            }
                            openLikesList(post);
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                    }
                }
            });
            wallPostAdapter.setOnUndoClickListener(new WallPostAdapter.OnUndoClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (General.isNetworkAvailable()) {
                            try {
                                WallPost post = wallPostArrayList.get(position);
                                // Undo follows the post's author again through FollowServices,
                                // passing bottomSheetPos as the extra value. The result arrives in
                                // userFollowed.
                                followServices.followUser(prefs.getString("tennis_book.user_id", ""), post.getUser_id(), prefs.getString("tennis_book.user_token", ""), bottomSheetPos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                    }
                }
            });
            wallPostAdapter.setOnCommentClickListener(new WallPostAdapter.OnCommentClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (General.isNetworkAvailable()) {
                            // The comment icon only opens the keyboard on the comment input.
                            // Posting happens through btnCommentAdd.
                            General.openKeyboard(getActivity());
                            editTextComment.requestFocus();
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                    }
                }
            });
            wallPostAdapter.setOnShareClickListener(new WallPostAdapter.OnShareClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (General.isNetworkAvailable()) {
                            // i_repost 1 means the user has already smashed this post, so the
                            // sheet offers Unsmash. Otherwise it offers Smash.
                            if (wallPostArrayList.get(position).getI_repost() == 1) {
                                setUnSmashBottomList();
                            } else {
                                setSmashBottomList();
                            }
                            bottomSheetPos = position;
                            bottomSheetBuilder.show(getActivity());
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                    }
                }
            });
            wallPostAdapter.setOnRepostNameListener(new WallPostAdapter.OnRepostNameListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (General.isNetworkAvailable()) {
                            if (mListener != null) {
                                WallPost post = wallPostArrayList.get(position);
                                if (post.getIs_club() == 1) {
                                    // The repost name leads to the reposting account, so repost_id
                                    // is used here instead of user_id.
                                    mListener.goToClubProfile("addd", String.valueOf(post.getRepost_id()), post.getFullname(), "", "wall", String.valueOf(post.getOwner_club_id()));
                                } else {
                                    mListener.goToUserProfile("replace", "view", String.valueOf(post.getRepost_id()));
                                }
                            }
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                    }
                }
            });
            wallPostAdapter.setOnUserTagListener(new WallPostAdapter.OnUserTagListener() {
                @Override
                public void onItemClick(View view, int position, String followedBy, boolean isFromPost) {
                    // followedBy is either the literal "other", which opens the post's tag list,
                    // or the id string of the tagged user, which opens that profile directly.
                    if (followedBy.equals("other")) {
                        openPostTags(wallPostArrayList.get(position));
                    } else {
                        mListener.goToUserProfile("replace", "view", followedBy);
                    }
                }
            });
            wallPostAdapter.setOnPollListener(new WallPostAdapter.OnPollListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Polls open in the poll editor instead of a detail view.
                    if (General.isNetworkAvailable()) {
                        openPoll(position);
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                }
            });
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setWallListeners: ", e);
            }
        }
    }

    /**
     * Opens the tag list of the post in read-only mode, keyed by the post id.
     */
    private void openPostTags(WallPost wallPost) {
        Intent i = new Intent(getActivity(), UserTagsActivity.class);
        i.putExtra("user_tag_post_id", wallPost.getId());
        i.putExtra("user_tag_is_view",true);
        startActivity(i);
    }

    /**
     * Like the other set*BottomList methods, this replaces the shared item list, hands it to the
     * builder and registers the click handler again on the builder's adapter. A cancel item has no
     * case in the switch, so it only dismisses the sheet.
     */
    private void setUnSmashBottomList() {
        try {
            bottomSheetItemArrayList.clear();
            bottomSheetItemArrayList.add(new BottomSheetItem("cancelSmash", "Cancel", "Don't Smash", R.drawable.close));
            bottomSheetItemArrayList.add(new BottomSheetItem("unrepost", "Unsmash", "Unsmash this post so your followers will not see it.", R.drawable.repost_icon));
            bottomSheetBuilder.setBottomSheetList(bottomSheetItemArrayList);
            setBottomSheetListener();
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setUnSmashBottomList: ", e);
            }
        }
    }

    /**
     * Opens Alert Dialog to check if user is sure about deletion of post.
     */
    private void checkToDeletePost() {
        try {
            Intent intent = new Intent(getActivity(), MyGeneralAlertDialogActivity.class);
            intent.putExtra("msg", "Are you sure you want to delete this post?");
            intent.putExtra("btn_ok_title", "Yes");
            intent.putExtra("btn_cancel_title", "No");
            intent.putExtra("title", "POST DELETE");
            intent.putExtra("icon", R.drawable.what_happen_icon);
            startActivityForResult(intent, POST_DELETE_CODE_POST);
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "checkToDeletePost: ", e);
            }
        }
    }

    /**
     * Opens Alert Dialog to check if the user wants to unfollow a specific user listed in the post.
     */
    private void checkToUnfollowUser(WallPost wallPost) {
        try {
            Intent intent = new Intent(getActivity(), MyGeneralAlertDialogActivity.class);
            intent.putExtra("msg", "Are you sure you want to unfollow this user?");
            intent.putExtra("btn_ok_title", "Yes");
            intent.putExtra("btn_cancel_title", "No");
            intent.putExtra("title", "USER UNFOLLOW");
            intent.putExtra("icon", R.drawable.following_icon);
            startActivityForResult(intent, POST_UNFOLLOW_CODE);
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "checkToUnfollowUser: ", e);
            }
        }
    }

    /**
     * Opens list of likes for selected item by user in wall post adapter.
     */
    private void openLikesList(WallPost post) {
        try {
            if (mListener != null) {
                AddPlayerFragment addPlayerFragment = AddPlayerFragment.newInstance("like-list", String.valueOf(post.getId()), "", "", "");
                mListener.changeFragment(addPlayerFragment, "AddPlayerFragment");
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "openLikesList: ", e);
            }
        }
    }

    /**
     * Undo smash wall post when user clicks on un smash button
     */
    private void unsmashPost() {
        try {
            wallServices.postWallUnRepost(prefs.getString("tennis_book.user_token", ""), Long.parseLong(prefs.getString("tennis_book.user_id", "")), wallPostArrayList.get(bottomSheetPos), 0, bottomSheetPos);
        } catch (NumberFormatException e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "unsmashPost: ", e);
            }
        }
    }

    /**
     * Smash wall post when user clicks on smash button
     */
    private void smashPost() {
        try {
            wallServices.postWallRepost(prefs.getString("tennis_book.user_token", ""), Long.parseLong(prefs.getString("tennis_book.user_id", "")), wallPostArrayList.get(bottomSheetPos), 0, bottomSheetPos);
        } catch (NumberFormatException e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "smashPost: ", e);
            }
        }
    }

    /**
     * Opens dialog to report a post.
     */
    private void reportPost() {
        try {
            ReportFragment fragment = ReportFragment.newInstance(String.valueOf(wallPostArrayList.get(bottomSheetPos).getToken()), "post");
            fragment.show(getActivity().getSupportFragmentManager(), "ReportFragment");
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "reportPost: ", e);
            }
        }
    }

    /**
     * Deletes WallPost
     */
    private void deletePost() {
        try {
            wallServices.postWallDelete(Long.parseLong(prefs.getString("tennis_book.user_id", "")), wallPostArrayList.get(bottomSheetPos).getId(), prefs.getString("tennis_book.user_token", ""));
        } catch (NumberFormatException e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "deletePost: ", e);
            }
        }
    }

    /**
     * Edits a post in wall
     */
    private void editPost() {
        try {
            WallPost post = wallPostArrayList.get(bottomSheetPos);
            if (post.getPost_type_id() == Constants.ARG_POST_TYPE_POLL) {
                openPoll(bottomSheetPos);
                return;
            }
            Intent i = new Intent(getActivity(), WallPostActivity.class);
            i.putExtra("isEditPost", true);
            i.putExtra("wallPost", App.getGson().toJson(post));
            if (post.getIs_club() == 1) {
                i.putExtra("fromClub", true);
                i.putExtra("club_id", String.valueOf(post.getUser_id()));
                i.putExtra("club_image", post.getImage());
                i.putExtra("club_name", post.getName());
            }
            startActivityForResult(i, WALL_POST_ACTIVITY_RESULT);
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "editPost: ", e);
            }
        }
    }

    /**
     * Opens the poll editor in edit mode with the post at the given position as JSON. It is
     * started without a request code, so no result comes back here.
     */
    private void openPoll(int position) {
        Intent i = new Intent(getActivity(), CreatePollActivity.class);
        i.putExtra(CreatePollActivity.CREATE_POLL_ACTIVITY_MODE, CreatePollActivity.POLL_MODE.edit);
        i.putExtra(CreatePollActivity.CREATE_POLL_ACTIVITY_POST, App.getGson().toJson(wallPostArrayList.get(position)));
        startActivity(i);
    }

    /**
     * Sets bottom sheet list for other user's wall post
     */
    private void setOtherUserBottomList() {
        try {
            bottomSheetItemArrayList.clear();
            bottomSheetItemArrayList.add(new BottomSheetItem("unfollow", "Unfollow", "You already following this user. Click here to unfollow this user and stop seeing it's posts.", R.drawable.following_icon));
            bottomSheetItemArrayList.add(new BottomSheetItem("report", "Report", "Report this post.", R.drawable.report_icon));
            bottomSheetBuilder.setBottomSheetList(bottomSheetItemArrayList);
            setBottomSheetListener();
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setOtherUserBottomList: ", e);
            }
        }
    }

    /**
     * Sets bottom sheet list for user's wall post
     */
    private void setMyBottomList() {
        try {
            bottomSheetItemArrayList.clear();
            bottomSheetItemArrayList.add(new BottomSheetItem("edit", "Edit", "Edit this post.", R.drawable.what_happen_icon));
            bottomSheetItemArrayList.add(new BottomSheetItem("delete", "Delete", "Delete this post.", R.drawable.delete));
            bottomSheetBuilder.setBottomSheetList(bottomSheetItemArrayList);
            setBottomSheetListener();
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setMyBottomList: ", e);
            }
        }
    }

    /**
     * Sets bottom list for wall post when it is not smashed.
     */
    private void setSmashBottomList() {
        try {
            bottomSheetItemArrayList.clear();
            bottomSheetItemArrayList.add(new BottomSheetItem("cancelSmash", "Cancel", "Don't Smash", R.drawable.close));
            bottomSheetItemArrayList.add(new BottomSheetItem("repost", "Smash", "Smash this post so your followers will see it.", R.drawable.repost_icon));
            bottomSheetBuilder.setBottomSheetList(bottomSheetItemArrayList);
            setBottomSheetListener();
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setSmashBottomList: ", e);
            }
        }
    }

    /**
     * Builds the post adapter over wallPostArrayList with values from preferences, the screen
     * width and this fragment as its fragment manager source. getWallPostObject must already have
     * filled the list.
     */
    private void setWallPost() {
        try {
            wallPostAdapter = new WallPostAdapter(wallPostArrayList, recyclerWallPostDetails, prefs.getString("tennis_book.videos_api_key", ""), General.getScreenWidth(getActivity().getWindowManager()), this, prefs.getString("tennis_book.user_id", ""), prefs.getInt("tennis_book.help_chat_id", 0));
            recyclerWallPostDetails.setAdapter(wallPostAdapter);
            ((SimpleItemAnimator) recyclerWallPostDetails.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setWallPost: ", e);
            }
        }
    }

    /**
     * Sets listeners to add comment/edit button.
     */
    private void setListeners() {
        try {
            btnCommentAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The button disables itself until commentPosted turns it back on, so
                        // repeated taps cannot post the same comment twice while a request is
                        // pending. Blank input re-enables it at once.
                        if (btnCommentAdd.isEnabled()) {
                            btnCommentAdd.setEnabled(false);
                            if (General.isEmptySpace(editTextComment.getText().toString())) {
                                MyMessage.showStatusMessages("Please write a comment", MyMessage.MSG_LENGTH, 0);
                                btnCommentAdd.setEnabled(true);
                                return;
                            }
                            General.closeKeyboard(getActivity());
                            // The parent comment id goes with the request. Together with isReplies
                            // it decides whether the text is stored as a reply. The outcome
                            // arrives in commentPosted.
                            wallServices.addComment(wallPost.getId(), 0, Long.parseLong(commentId), editTextComment.getText().toString(), prefs.getString("tennis_book.user_id", ""), prefs.getString("tennis_book.user_token", ""), isReplies);
                        }
                    } catch (NumberFormatException e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });
            btn_reply_comment_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The comment to edit is taken from bottomSheetPos, which the comment info
                        // tap set before editComment filled the input. The outcome arrives in
                        // commentEdited.
                        editCommentId = wallCommentArrayList.get(bottomSheetPos).getComment_id();
                        wallServices.editComment(wallPost.getId(), 0, editCommentId, editTextComment.getText().toString(), prefs.getString("tennis_book.user_id", ""), prefs.getString("tennis_book.user_token", ""));
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });
            btn_reply_comment_edit_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeEdit();
                }
            });

        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setListeners: ", e);
            }
        }
    }

    /**
     * Check for keyboard
     */
    private void checkKeyboard() {

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (!dataHasLoaded) {
                    return;
                }
                if (totalComments > 0) {
                    return;
                }

                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                view.getWindowVisibleDisplayFrame(r);
                int heightDiff = view.getRootView().getHeight() - r.bottom;
                Log.d(TAG, "keypadHeight = " + heightDiff);
                if (heightDiff > view.getRootView().getHeight() * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                    General.setIncludeNoDataLayoutNoImage(view, errorText, true);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            General.setIncludeNoDataLayout(view, errorText, true);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Set listeners for comments
     */
    private void setCommentsListeners() {
        try {
            wallCommentsAdapter.setOnItemListener(new WallCommentsAdapter.OnItemListener() {
                @Override
                public void onItemClick(View view, int position) {

                }
            });
            wallCommentsAdapter.setOnReplyClickListener(new WallCommentsAdapter.OnReplyClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (General.isNetworkAvailable()) {
                        WallComment comment = wallCommentArrayList.get(position);
                        // Replies open a new instance of this fragment with the same post JSON,
                        // the tapped comment's id and isReplies true.
                        WallPostDetailsFragment fragment = WallPostDetailsFragment.newInstance("COMMENT REPLIES", App.getGson().toJson(wallPost), String.valueOf(comment.getComment_id()), true);
                        mListener.changeFragment(fragment, WallPostDetailsFragment.class.getName());
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                }
            });
            wallCommentsAdapter.setOnUserClickListenerr(new WallCommentsAdapter.OnUserClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (General.isNetworkAvailable()) {
                        if (mListener != null) {
                            WallComment comment = wallCommentArrayList.get(position);
                            if (comment.getIs_club() == 1) {
                                mListener.goToClubProfile("addd", String.valueOf(comment.getUser_id()), comment.getSearch_key(), "", "wall", "");
                            } else {
                                mListener.goToUserProfile("replace", "view", String.valueOf(comment.getUser_id()));
                            }
                        }
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                }
            });
            wallCommentsAdapter.setOnCommentInfoClickListeners(new WallCommentsAdapter.OnCommentInfoClickListeners() {
                @Override
                public void onItemClick(View view, int position) {
                    WallComment comment = wallCommentArrayList.get(position);
                    // Only the comment's author or the post's author gets the Edit/Delete list.
                    // For anyone else this handler does not rebuild the items before showing the
                    // sheet. The stored user id is parsed with parseLong, so an empty id throws
                    // before the sheet opens.
                    if (comment.getUser_id() == Long.parseLong(prefs.getString("tennis_book.user_id", "")) || comment.getUser_id() == wallPost.getUser_id()) {
                        setMyBottomListComments();
                    }
                    bottomSheetPos = position;
                    bottomSheetBuilder.show(getActivity());
                }
            });
            // Paging is driven by the outer scroll view because both lists have nested scrolling
            // turned off.
            nestedScrollViewWallPostComments.setMyScrollChangeListener(new TouchDetectableScrollView.OnMyScrollChangeListener() {
                @Override
                public void onScrollDown() {
                }

                @Override
                public void onScrollUp() {
                }

                @Override
                public void onBottomReached() {
                    if (General.isNetworkAvailable()) {
                        wallCommentHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A page is requested only while fewer comments are held than the
                                // server total and no placeholder is pending. For example, with a
                                // total of 25 and 10 rows held, a null is appended (size 11), page
                                // 2 is requested, and wallCommentsLoaded later removes the null.
                                if (totalComments != wallCommentArrayList.size() && !wallCommentArrayList.contains(null)) {
                                    wallCommentArrayList.add(null);
                                    wallCommentsAdapter.notifyItemInserted(wallCommentArrayList.size() - 1);
                                    commentPage++;
                                    getComments(true);
                                }
                            }
                        }, 500);
                    }
                }
            });
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setCommentsListeners: ", e);
            }
        }
    }

    /**
     * A single builder is kept. The set*BottomList methods change its items before each show.
     */
    private void setBottomSheet() {
        bottomSheetBuilder = new BottomSheetBuilder();
    }

    private void setMyBottomListComments() {
        try {
            bottomSheetItemArrayList.clear();
            bottomSheetItemArrayList.add(new BottomSheetItem("editComment", "Edit", "Edit this comment.", R.drawable.comments_icon));
            bottomSheetItemArrayList.add(new BottomSheetItem("deleteComment", "Delete", "Delete this comment.", R.drawable.delete));
            bottomSheetBuilder.setBottomSheetList(bottomSheetItemArrayList);
            setBottomSheetListener();
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setMyBottomListComments: ", e);
            }
        }
    }

    /**
     * Maps the tapped item's id to its action and then closes the sheet. Ids with no case, such as
     * cancelSmash, only close it. The handler must be registered again after each
     * setBottomSheetList, which the set*BottomList methods do.
     */
    private void setBottomSheetListener() {
        try {
            bottomSheetBuilder.getBottomSheetAdatper().setOnItemClickListener(new BottomSheetAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int Pos) {
                    try {
                        switch (bottomSheetItemArrayList.get(Pos).getId()) {
                            case "editComment":
                                editComment();
                                break;
                            case "deleteComment":
                                deleteComment();
                                break;
                            case "unfollow":
                                checkToUnfollowUser(wallPostArrayList.get(bottomSheetPos));
                                break;
                            case "edit":
                                editPost();
                                break;
                            case "delete":
                                checkToDeletePost();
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
                        }
                        bottomSheetBuilder.dismiss();
                    } catch (Exception e) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setBottomSheetListener: ", e);
            }
        }
    }

    /**
     * Confirmation only. After RESULT_OK, onActivityResult deletes the comment at bottomSheetPos,
     * and commentDeleted updates the count and reloads.
     */
    private void deleteComment() {
        try {
            Intent intent = new Intent(getActivity(), MyGeneralAlertDialogActivity.class);
            intent.putExtra("msg", "Are you sure you want to delete this comment?");
            intent.putExtra("btn_ok_title", "Yes");
            intent.putExtra("btn_cancel_title", "No");
            intent.putExtra("title", "COMMENT DELETE");
            intent.putExtra("icon", R.drawable.comments_icon);
            startActivityForResult(intent, POST_DELETE_CODE_COMMENT);
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "deleteComment: ", e);
            }
        }
    }

    /**
     * Editing the comment.
     */
    private void editComment() {
        try {
            General.openKeyboard(getActivity());
            editTextComment.requestFocus();
            btn_reply_comment_edit.setVisibility(View.VISIBLE);
            btn_reply_comment_edit_cancel.setVisibility(View.VISIBLE);
            btnCommentAdd.setVisibility(View.GONE);
            editTextComment.setText(wallCommentArrayList.get(bottomSheetPos).getComment());
            isEditComment = true;
            editTextComment.setSelection(editTextComment.getText().length());
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "editComment: ", e);
            }
        }
    }

    /**
     * Remove editing of comment.
     */
    private void removeEdit() {
        try {
            General.closeKeyboard(getActivity());
            editTextComment.clearFocus();
            btn_reply_comment_edit.setVisibility(View.GONE);
            btn_reply_comment_edit_cancel.setVisibility(View.GONE);
            btnCommentAdd.setVisibility(View.VISIBLE);
            editTextComment.setText("");
            isEditComment = false;
            editCommentId = 0;
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "removeEdit: ", e);
            }
        }
    }

    /**
     * Set view items
     */
    private void setViews() {
        try {
            nestedScrollViewWallPostComments = view.findViewById(R.id.nestedScrollViewWallPostComments);
            recyclerView = view.findViewById(R.id.recyclerWallComments);
            recyclerWallPostDetails = view.findViewById(R.id.recyclerWallPostDetails);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerWallPostDetails.setHasFixedSize(true);
            recyclerWallPostDetails.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerWallPostDetails.setNestedScrollingEnabled(false);
            recyclerView.setNestedScrollingEnabled(false);
            wallCommentsAdapter = new WallCommentsAdapter(wallCommentArrayList, recyclerView, wallPost, Long.parseLong(prefs.getString("tennis_book.user_id", "")), isReplies);
            recyclerView.setAdapter(wallCommentsAdapter);
            wallCommentHandler = new Handler();
            editTextComment = view.findViewById(R.id.edit_comment_reply);
            btnCommentAdd = view.findViewById(R.id.btn_reply_comment);
            btn_reply_comment_edit = view.findViewById(R.id.btn_reply_comment_edit);
            btn_reply_comment_edit_cancel = view.findViewById(R.id.btn_reply_comment_edit_cancel);
            btn_reply_comment_edit_cancel.setTypeface(General.getLightTypeface());
            btn_reply_comment_edit.setTypeface(General.getLightTypeface());
            setBottomSheet();
            // getString needs the fragment to be attached, which is true during onCreateView.
            errorText = getString(R.string.wall_comment_error);
            if (isReplies) {
                errorText = getString(R.string.wall_comment_error_reply);
            }
            editTextComment.setTypeface(General.getLightTypeface());
            noDataLayout = view.findViewById(R.id.noDataLayout);
            no_data_text = view.findViewById(R.id.no_data_text);
            no_data_text.setTypeface(General.getLightTypeface());
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
        }
    }

    /**
     * Gets Wall Post Object from JSON
     */
    private void getWallPostObject() {
        try {
            wallPost = App.getGson().fromJson(wallPostString, WallPost.class);
            wallPostArrayList.clear();
            wallPostArrayList.add(wallPost);
        } catch (JsonSyntaxException e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "getWallPostObject: ", e);
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "getWallPostObject: ", e);
            }
        }
    }

    /**
     * Fetches comments from server.
     */
    private void getComments(boolean isLoadingMore) {
        try {
            wallServices.getCommentsList(commentPage, wallPost.getId(), Long.valueOf(prefs.getString("tennis_book.user_id", "")), prefs.getString("tennis_book.user_token", ""), isLoadingMore, isReplies, Long.parseLong(commentId));
        } catch (NumberFormatException e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "getComments: ", e);
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "getComments: ", e);
            }
        }
    }

    /**
     * Starts paging over from page 1 with an empty list. It is used after posting or deleting so
     * the list matches the server.
     */
    private void reloadComments() {
        try {
            wallCommentArrayList.clear();
            commentPage = 1;
            getComments(false);
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "reloadComments: ", e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * When this is a further page, the trailing null placeholder is removed first. New rows are
     * then announced one by one, so existing rows keep their state. A first page replaces the
     * whole list. For example, 10 rows plus the placeholder become 10, then 10 more arrive and
     * positions 10 to 19 are inserted.
     */
    @Override
    public void wallCommentsLoaded(ArrayList<WallComment> wallCommentList, long totalComments, boolean isLoadingMore) {
        try {
            recyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            if (isLoadingMore) {
                wallCommentArrayList.remove(wallCommentArrayList.size() - 1);
                wallCommentsAdapter.notifyItemRemoved(wallCommentArrayList.size());
            }
            this.totalComments = totalComments;
            dataHasLoaded = true;
            int oldScrollSize = wallCommentArrayList.size();
            wallCommentArrayList.addAll(wallCommentList);
            if (isLoadingMore) {
                for (int i = oldScrollSize; i < wallCommentArrayList.size(); i++) {
                    System.out.println("ADDING ITEM");
                    wallCommentsAdapter.notifyItemInserted(i);
                }
                // Tells the comments adapter the paged load is complete.
                wallCommentsAdapter.setLoaded();
            } else {
                wallCommentsAdapter.notifyDataSetChanged();
            }
            // Copies the server total into the post row so its comment count matches the list
            // below.
            wallPostArrayList.get(0).setComments(this.totalComments);
            wallPostAdapter.notifyItemChanged(0);
            // Set by commentPosted, so only the reload after a new comment scrolls the view to 150
            // px above the top of the comments list.
            if (isFromCommentPost) {
                isFromCommentPost = false;
                nestedScrollViewWallPostComments.scrollTo(0, recyclerView.getTop() - 150);
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "wallCommentsLoaded: ", e);
            }
        }
    }

    /**
     * Shows the empty-state text in place of the list. It also sets dataHasLoaded so the keyboard
     * layout check can act.
     */
    @Override
    public void noCommentsAvailable() {
        try {
            dataHasLoaded = true;
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            no_data_text.setText(errorText);
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "noCommentsAvailable: ", e);
            }
        }
    }

    /**
     * The add button is re-enabled on every response, whether it succeeded or not. result 1 counts
     * as success: the wall is marked for reload, the next load scrolls to the comments, and the
     * list is fetched again from page 1. The server message is shown in both cases.
     */
    @Override
    public void commentPosted(int result, String message) {
        try {
            btnCommentAdd.setEnabled(true);
            if (result == 1) {
                WallPostsRepo.toForceReload = true;
                isFromCommentPost = true;
                editTextComment.setText("");
                reloadComments();
            }
            MyMessage.showStatusMessages(message, MyMessage.MSG_LENGTH, result);
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "commentPosted: ", e);
            }
        }
    }

    /**
     * result is not checked. The text is copied from the input into the matching comment before
     * removeEdit clears the input, so those two steps must stay in this order.
     */
    @Override
    public void commentEdited(int result, String message, long commentId) {
        try {
            for (int i = 0; i < wallCommentArrayList.size(); i++) {
                if (wallCommentArrayList.get(i).getComment_id() == commentId) {
                    wallCommentArrayList.get(i).setComment(editTextComment.getText().toString());
                    wallCommentsAdapter.notifyItemChanged(i);
                    break;
                }
            }
            removeEdit();
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "commentEdited: ", e);
            }
        }
    }

    @Override
    public void commentDeleted(int result, String message, long commentId) {
        // The post row's count is lowered locally at once. reloadComments then fetches page 1, and
        // wallCommentsLoaded overwrites the count with the server total. The wall reloads its copy.
        WallPostsRepo.toForceReload = true;
        // For example, a post showing 5 comments shows 4 until the reload replaces it with the
        // server total.
        long noOfcomments = wallPostArrayList.get(0).getComments() - 1;
        wallPostArrayList.get(0).setComments(noOfcomments);
        wallPostAdapter.notifyItemChanged(0);
        reloadComments();
    }

    /**
     * Puts back the soft-input mode that does not resize, undoing the resize mode set in
     * onCreateView.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    /**
     * Creates the services and registers this fragment for their callbacks before onCreateView
     * starts any request. If the host activity does not implement OnFragmentInteractionListener,
     * the cast throws and the catch skips the later steps. followServices then stays null and the
     * data, like and repost callbacks stay unregistered.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            wallServices = new WallServices();
            wallServices.setWallCommentsListeners(this);
            mListener = (OnFragmentInteractionListener) getActivity();
            followServices = new FollowServices(this);
            wallServices.setWallDataListeners(this);
            wallServices.setWallLikeListeners(this);
            wallServices.setWallRepostListeners(this);
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onAttach: ", e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == POST_DELETE_CODE_COMMENT && resultCode == RESULT_OK) {
                // The comment to delete is the one at bottomSheetPos, set when its info menu was
                // opened. The input text goes with the request, and the outcome arrives in
                // commentDeleted.
                WallComment comment = wallCommentArrayList.get(bottomSheetPos);
                wallServices.deleteComment(wallPost.getId(), 0, comment.getComment_id(), editTextComment.getText().toString(), prefs.getString("tennis_book.user_id", ""), prefs.getString("tennis_book.user_token", ""));
            } else if (requestCode == POST_DELETE_CODE_POST) {
                if (resultCode == RESULT_OK) {
                    deletePost();
                }
            } else if (requestCode == POST_UNFOLLOW_CODE) {
                if (resultCode == RESULT_OK) {
                    unFollowUser();
                }
            } else if (requestCode == WALL_POST_ACTIVITY_RESULT) {
                if (resultCode == RESULT_OK) {
                    if (mListener != null) {
                        WallPostsRepo.toForceReload = true;
                        mListener.goToHome();
                    }
                }
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "onActivityResult: ", e);
            }
        }
    }

    /**
     * Fragment manager of the hosting activity.
     */
    @Override
    public FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    /**
     * Any answer, success or not, marks the wall for reload and sends the host home.
     */
    @Override
    public void userUnFollowed(int result, String message, int extra) {
        try {
            if (mListener != null) {
                WallPostsRepo.toForceReload = true;
                mListener.goToHome();
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "userUnFollowed: ", e);
            }
        }
    }

    /**
     * Any answer marks the wall for reload and returns home, because the post shown here may no
     * longer exist.
     */
    @Override
    public void wallPostDeleted(int result, String message) {
        try {
            if (mListener != null) {
                WallPostsRepo.toForceReload = true;
                mListener.goToHome();
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "wallPostDeleted: ", e);
            }
        }
    }

    /**
     * Matches by post id, so the update does not depend on row positions. On success the flag and
     * the server's like count replace the local values. Any other result only shows the server
     * message.
     */
    @Override
    public void wallPostLiked(int result, String message, long postId, int extra, long noOfLikes) {
        try {
            Log.d(TAG, "wallPostLiked() returned: " + result);
            if (result == 1) {
                for (int i = 0; i < wallPostArrayList.size(); i++) {
                    if (wallPostArrayList.get(i).getId() == postId) {
                        wallPostArrayList.get(i).setI_like(1);
                        wallPostArrayList.get(i).setLikes(noOfLikes);
                        wallPostAdapter.notifyItemChanged(i);
                    }
                }
            } else {
                MyMessage.showStatusMessages(message, MyMessage.MSG_LENGTH, result);
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "wallPostLiked: ", e);
            }
        }
    }

    /**
     * Same matching as wallPostLiked, but it clears the i_like flag and stores the server's new
     * count.
     */
    @Override
    public void wallPostUnLiked(int result, String message, long postId, int extra, long noOfLikes) {
        try {
            Log.d(TAG, "wallPostLiked() returned: " + result);
            if (result == 1) {
                for (int i = 0; i < wallPostArrayList.size(); i++) {
                    if (wallPostArrayList.get(i).getId() == postId) {
                        wallPostArrayList.get(i).setI_like(0);
                        wallPostArrayList.get(i).setLikes(noOfLikes);
                        wallPostAdapter.notifyItemChanged(i);
                    }
                }
            } else {
                MyMessage.showStatusMessages(message, MyMessage.MSG_LENGTH, result);
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "wallPostUnLiked: ", e);
            }
        }
    }

    /**
     * Smash and unsmash responses do not update the row here. Any answer marks the wall for reload
     * and returns home.
     */
    @Override
    public void wallPostReposted(int result, String message, long postId, int extra, long noOfRepost) {
        try {
            if (mListener != null) {
                WallPostsRepo.toForceReload = true;
                mListener.goToHome();
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "wallPostReposted: ", e);
            }
        }
    }

    @Override
    public void wallPostUnReposted(int result, String message, long postId, int extra, long noOfRepost) {
        try {
            if (mListener != null) {
                WallPostsRepo.toForceReload = true;
                mListener.goToHome();
            }
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "wallPostUnReposted: ", e);
            }
        }
    }

    /**
     * Unfollows the author of the post at bottomSheetPos, passing that position as the extra
     * value. The response is handled in userUnFollowed.
     */
    private void unFollowUser() {
        try {
            followServices.unFollowUser(prefs.getString("tennis_book.user_id", ""), wallPostArrayList.get(bottomSheetPos).getUser_id(), prefs.getString("tennis_book.user_token", ""), bottomSheetPos);
        } catch (Exception e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "unFollowUser: ", e);
            }

        }
    }

    /**
     * Gives IFragmentManager users this fragment itself.
     */
    @Override
    public Fragment getSupportFragment() {
        return this;
    }

    /**
     * These callbacks are required by the implemented interfaces, but this screen takes its post
     * from the arguments, so they do nothing.
     */
    @Override
    public void wallDataLoaded(ArrayList<WallPost> wallPostArrayList) {

    }

    @Override
    public void wallPostDetailsError() {

    }

    @Override
    public void wallPostDetailsLoaded(WallPost post) {

    }

    @Override
    public void userFollowed(int result, String message, int extra) {

    }

    @Override
    public void wallPostTagsLoaded(ArrayList<UserTags> userTagsArrayList) {

    }

    /**
     * Set by commentPosted and cleared by the next wallCommentsLoaded after it performs the one
     * scroll.
     */
    boolean isFromCommentPost = false;
    /**
     * Single-row list behind the post adapter. getWallPostObject puts the parsed post at index 0,
     * and the comment callbacks update its count there.
     */
    ArrayList<WallPost> wallPostArrayList = new ArrayList<>();
}
