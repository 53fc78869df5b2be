/*
 * Binds a list of WallPost entries to feed rows: a null entry becomes a loading row and any other
 * entry becomes a post card. onBindViewHolder first hides or resets every part of a recycled card,
 * then fills it by post type: an image or match thumbnail, a YouTube video through VideoBinder, a
 * link preview through setWallWebPreview, or a poll that setWallPoll reads from Firebase. The
 * constructor adds a scroll listener that calls OnLoadMoreListener when the last visible row gets
 * within visibleThreshold of the end, and the loading flag then blocks further calls until
 * setLoaded runs. Taps and clickable name spans built by addClickableText go to the listeners set
 * through the setters, along with the adapter position.
 */
package net.calroren.tennisbook.wallPost;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.TextCrawler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.CircleTransform;
import net.calroren.tennisbook.helpers.MyClickableSpan;
import net.calroren.tennisbook.helpers.NumberNames;
import net.calroren.tennisbook.helpers.TimeAgo;
import net.calroren.tennisbook.helpers.youtubeClasses.IFragmentManager;
import net.calroren.tennisbook.helpers.youtubeClasses.VideoBinder;
import net.calroren.tennisbook.polls.PollAnswer;
import net.calroren.tennisbook.polls.PollPostAdapter;
import net.calroren.tennisbook.polls.PostPoll;
import net.calroren.tennisbook.tags.WallTagUsers;

/**
 * The adapter keeps the list reference it is given rather than a copy, so the caller changes rows
 * by editing that list and then calling the notify methods; a null element stands for the loading
 * row.
 */
public class WallPostAdapter extends RecyclerView.Adapter {
    private static final String TAG = "net.calroren.tennisbook.wallPost.WallPostAdapter";

    /**
     * When null, a scroll near the end still sets loading to true, but nothing is asked to load.
     */
    private OnLoadMoreListener onLoadMoreListener;
    private ArrayList<WallPost> wallPostArrayList;
    private OnMenuItemClickListener menuItemListener;
    private OnDotsItemClickListener dotsItemListener;
    private OnUserIconClickListener userIconListener;
    private OnLikeClickListener likeListener;
    private OnCommentClickListener commentClickListener;
    private OnShareClickListener shareClickListener;
    private OnImageClickListener imageClickListener;
    private OnUndoClickListener undoClickListener;
    private OnLikesInfoListener likesInfoClickListener;
    private OnRepostNameListener repostNameListener;
    private OnPollListener pollListener;
    private OnUserTagListener userTagListener;
    /**
     * Set to true when the user starts dragging and to false when scrolling goes idle; the
     * settling state leaves it unchanged, so a fling that follows a drag still reads true until
     * the list stops.
     */
    private boolean isRecyclerScroling = false;

    /**
     * Number of rows from the end at which more items are requested; with 20 items the request
     * fires once the last visible position reaches 15, because 20 <= 15 + 5.
     */
    private int visibleThreshold = 5;
    /**
     * Both are refreshed from the layout manager on every downward scroll step and are only read
     * by the load-more check.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Keeps onLoadMore to one call per page: it becomes true right after a request and goes back
     * to false only through setLoaded.
     */
    private boolean loading;
    /**
     * getItemViewType returns VIEW_ITEM_DEFAULT for a non-null list entry and VIEW_LOAD for a null
     * one.
     */
    private final int VIEW_ITEM_DEFAULT = 1;
    private final int VIEW_LOAD = 2;
    private final int VIEW_UNFOLLOW_UNDO = 3;
    /**
     * Handed to VideoBinder.bind for each YouTube post.
     */
    private String YoutubeApiKey = "";
    private int getScreenWidth = 0;
    /**
     * Passed to VideoBinder on bind and on unBind so the video player can be attached to and
     * removed from a card.
     */
    private IFragmentManager fragmentManager;
    /**
     * Given to each PollPostAdapter created in setWallPoll.
     */
    private String loggedInUserId = "";
    /**
     * Posts whose user id equals this value get the gradient background in place of plain white.
     */
    private int helpChatId = 0;

    public boolean isRecyclerScroling() {
        return isRecyclerScroling;
    }

    /**
     * Called by the scroll listener; the flag can also be read through isRecyclerScroling.
     */
    public void setRecyclerScroling(boolean recyclerScroling) {
        this.isRecyclerScroling = recyclerScroling;
    }


    /**
     * Stores the settings and, only if the RecyclerView already has a LinearLayoutManager, adds
     * the scroll listener; with any other layout manager no load-more request is ever made and the
     * scrolling flag stays false.
     */
    public WallPostAdapter(ArrayList<WallPost> wallPosts, RecyclerView recyclerView,String YoutubeApiKey,int width,  IFragmentManager requestManager, String loggedUserId, int helpChatId) {
        this.YoutubeApiKey = YoutubeApiKey;
        this.wallPostArrayList = wallPosts;
        this.getScreenWidth = width;
        this.fragmentManager =requestManager;
        this.loggedInUserId = loggedUserId;
        this.helpChatId = helpChatId;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            // The layout manager is captured once here, so the listener keeps reading this
            // instance even if the RecyclerView gets a different one later.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                            // Only DRAGGING and IDLE change the scrolling flag; SETTLING only
                            // prints a message.
                            switch (newState) {
                                case RecyclerView.SCROLL_STATE_IDLE:
                                    System.out.println("The RecyclerView is not scrolling");

                                    setRecyclerScroling(false);
                                    break;
                                case RecyclerView.SCROLL_STATE_DRAGGING:
                                    System.out.println("Scrolling now");
                                    setRecyclerScroling(true);
                                    break;
                                case RecyclerView.SCROLL_STATE_SETTLING:
                                    System.out.println("Scroll Settling");
                                    break;
                            }



                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {

                            if (dx > 0) {
                                //Scrolling right
                                System.out.println("Scrolled Right");
                            } else if (dx < 0) {
                                //Scrolling left
                                System.out.println("Scrolled Left");
                            } else {
                                // No horizontal scrolling
                                System.out.println("No Horizontal Scrolled");
                            }

                            // The load-more check runs only on downward scrolls (dy > 0); upward
                            // or zero vertical movement never requests a page.
                            if (dy > 0) {
                                //Scrolling down
                                System.out.println("Scrolled Downwards");

                                try {
                                    // The count comes from getItemCount, so a null loading entry
                                    // at the end is counted as a row.
                                    totalItemCount = linearLayoutManager.getItemCount();

                                    lastVisibleItem = linearLayoutManager
                                            .findLastVisibleItemPosition();
                                    // Fires when the list end is within the threshold; for example
                                    // 30 items with last visible position 24 gives 30 <= 29, which
                                    // is false, while position 25 gives 30 <= 30 and starts a
                                    // request.
                                    if (!loading
                                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                        // End has been reached

                                        if (onLoadMoreListener != null) {
                                            onLoadMoreListener.onLoadMore();
                                        }
                                        // Set even if no listener is attached, so a listener added
                                        // later is not called until setLoaded resets the flag.
                                        loading = true;
                                    }
                                } catch (Exception ex) {
                                    // A failure in the check is printed and otherwise ignored,
                                    // leaving loading as it was.
                                    ex.printStackTrace();
                                }
                            } else if (dy < 0) {
                                //Scrolling up
                                System.out.println("Scrolled Upwards");
                            } else {
                                //No vertical scrolling
                                System.out.println("No Vertical Scrolled");
                            }
                        }
                    });

        }

    }


    /**
     * Each setter replaces the earlier callback; passing null turns that tap off, since every tap
     * handler checks for null first.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener callback) {
        this.menuItemListener = callback;
    }
    public void setOnDotsItemClickListener(OnDotsItemClickListener callback) {
        this.dotsItemListener = callback;
    }
    public void setOnUserIconClickListener(OnUserIconClickListener callback) {
        this.userIconListener = callback;
    }
    public void setOnOnLikeClickListener(OnLikeClickListener callback) {
        this.likeListener = callback;
    }
    public void setOnCommentClickListener(OnCommentClickListener callback) {
        this.commentClickListener = callback;
    }
    public void setOnShareClickListener(OnShareClickListener callback) {
        this.shareClickListener = callback;
    }
    public void setOnImageClickListener(OnImageClickListener callback) {
        this.imageClickListener = callback;
    }
    public void setOnUndoClickListener(OnUndoClickListener callback) {
        this.undoClickListener = callback;
    }
    public void setOnLikesInfoListener(OnLikesInfoListener callback) {
        this.likesInfoClickListener = callback;
    }
    public void setOnRepostNameListener(OnRepostNameListener callback) {
        this.repostNameListener = callback;
    }
    public void setOnPollListener(OnPollListener callback) {
        this.pollListener = callback;
    }
    public void setOnUserTagListener(OnUserTagListener callback) {
        this.userTagListener = callback;
    }




    @Override
    public int getItemViewType(int position) {
        // The row type depends only on whether the entry is null, so a post and a loading row are
        // never bound through the same holder.
        return wallPostArrayList.get(position) != null ? VIEW_ITEM_DEFAULT : VIEW_LOAD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than VIEW_ITEM_DEFAULT gets the load-more layout.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == VIEW_ITEM_DEFAULT) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wall_post, parent, false);
            viewHolder = new WallPostViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmorewall, parent, false);
            viewHolder = new LoadMoreViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Only post cards are filled; loading rows show their layout as it was inflated. Holders are
     * reused, so every view this method changes for one post must be set again for the next post.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof WallPostViewHolder) {


            // The entry is non-null here, because a WallPostViewHolder is created only for
            // non-null entries.
            WallPost wallPosts = wallPostArrayList.get(position);
            WallPostViewHolder holder = (WallPostViewHolder) viewHolder;
            // A poll listener left by an earlier bind must not keep writing into this holder.
            if (holder.pollAnswersListener != null) {
                // pollAnswersRef is assigned together with the listener in setWallPoll, so it is
                // present whenever the listener is.
                holder.pollAnswersRef.removeEventListener(holder.pollAnswersListener);
                holder.pollAnswersListener = null;
            }



            // The first card gets an 8 dp top line and all others get 4 dp; both sizes are set
            // every time because a recycled holder may have been first before.
            if(position == 0){
                holder.viewWallPostTopLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) General.convertDpToPixel(8)));
            }else{
                holder.viewWallPostTopLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) General.convertDpToPixel(4)));
            }

            // The last list position gets an 8 dp bottom line; if that entry is the null loading
            // row, no post card gets the larger line.
            if(position == wallPostArrayList.size() - 1){
                holder.viewWallBottomLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) General.convertDpToPixel(8)));
            }else{
                holder.viewWallBottomLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) General.convertDpToPixel(4)));
            }




            /** Clearing ImageView */
            holder.imgWall.setImageResource(0);
            /** Clearing ImageView End */

            /** Hide imageview and youtube layout inset */

            holder.imgWall.setVisibility(View.GONE);
            // Every media area is hidden before the type branches run, so only the branch for this
            // post type shows one.
            holder.youtubeVideoLayout.setVisibility(View.GONE);
            holder.wall_post_content.setVisibility(View.GONE);
            holder.layoutWallPollContent.setVisibility(View.GONE);
            /** Hide imageview and youtube layout inset End */



            if (wallPosts.getPost_type_id() == Constants.ARG_POST_TYPE_IMAGE || wallPosts.getPost_type_id() == Constants.ARG_POST_TYPE_MATCH) {

                // A null or empty thumbnail leaves the image hidden; otherwise Picasso loads it
                // into the cleared image view in the background.
                if (wallPosts.getThumb() != null && !wallPosts.getThumb().isEmpty()) {

                    holder.imgWall.setVisibility(View.VISIBLE);

                    Picasso.with(App.getAppContext()).load(wallPosts.getThumb()).into(holder.imgWall);

                }


                // This visibility is provisional: the description check near the end of the method
                // sets the final state.
                holder.postDescrText.setVisibility(View.VISIBLE);


            } else if (wallPosts.getPost_type_id() == Constants.ARG_POST_TYPE_YOUTUBE_VIDEO) {

                holder.youtubeVideoLayout.setVisibility(View.VISIBLE);
                // A new binder is built for each bind from the post and is given the holder,
                // fragment manager and API key to set up the video.
                new VideoBinder(wallPosts).bind(holder, fragmentManager, YoutubeApiKey);

                holder.postDescrText.setVisibility(View.VISIBLE);

            } else if (wallPosts.getPost_type_id() == Constants.ARG_POST_TYPE_WEB_CONTENT) {

                // setWallWebPreview shows the preview block and fills it; a failure inside it is
                // caught there and leaves the block partly filled.
                setWallWebPreview(holder,wallPosts);


                holder.postDescrText.setVisibility(View.VISIBLE);

            } else if (wallPosts.getPost_type_id() == Constants.ARG_POST_TYPE_POLL) {


                holder.imgWall.setVisibility(View.GONE);
                holder.layoutWallPollContent.setVisibility(View.VISIBLE);
                // The poll is read from Firebase in the background, so the question and answers
                // appear after this method has returned.
                setWallPoll(holder,wallPosts);


            }



            // For reposts a second load into the same avatar follows below with the reposter's
            // image.
            Picasso.with(App.getAppContext())
                    .load(wallPosts.getUser_img())
                    .transform(new CircleTransform())
                    .into(holder.imgUser);


            holder.userName.setText(wallPosts.getFullname());

            // The stored post date is turned into a relative time text by TimeAgo.
            String DateTime = TimeAgo.getDuration(wallPosts.getDate());

            holder.postDateTime.setText(DateTime);


            // When General.digitCount gives a value under 5, the raw count is shown with a
            // singular or plural label; otherwise NumberNames.createString formats the count and
            // the plural label is used.
            if (General.digitCount(wallPosts.getLikes(), 0) < 5) {

                String likeText = "";

                // Only a count of exactly 1 takes the singular " Like"; 0 and 2 or more take "
                // Likes".
                if (wallPosts.getLikes() == 1) {
                    likeText = " Like";
                } else {
                    likeText = " Likes";
                }

                holder.likeTxt.setText(wallPosts.getLikes() + likeText);
            } else {
                holder.likeTxt.setText(NumberNames.createString(String.valueOf(wallPosts.getLikes())) + " Likes");
            }


            // An i_like value of 1 colours the like icon and label blue; any other value resets
            // both to grey, which also clears the colour left by a reused holder.
            if (wallPosts.getI_like() == 1) {
                holder.imgLike.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_BLUE));
                holder.txtLikeDescr.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_BLUE));
            } else {
                holder.imgLike.setColorFilter(Color.parseColor("#757575"));
                holder.txtLikeDescr.setTextColor(Color.parseColor("#757575"));
            }

            // The text is always set, and the check near the end of the method hides it when it is
            // empty or the post is a poll.
            holder.postDescrText.setText(wallPosts.getDescr());


            // Same count formatting as the likes, with a singular label only for exactly one
            // comment.
            if (General.digitCount(wallPosts.getComments(), 0) < 5) {
                String commentText = "";
                if (wallPosts.getComments() == 1) {
                    commentText = " Comment";
                } else {
                    commentText = " Comments";
                }

                holder.commentTxt.setText(wallPosts.getComments() + commentText);
            } else {
                holder.commentTxt.setText(NumberNames.createString(String.valueOf(wallPosts.getComments())) + " Comments");
            }


            // Repost counts follow the same digit-count rule, with " Smash" as the label.
            if (General.digitCount(wallPosts.getReposts(), 0) < 5) {
                String smashText = "";

                if (wallPosts.getReposts() == 1) {
                    smashText = " Smash";
                } else {
                    smashText = " Smash";
                }

                holder.shareTxt.setText(wallPosts.getReposts() + smashText);
            } else {
                holder.shareTxt.setText(NumberNames.createString(String.valueOf(wallPosts.getReposts())) + " Smash");
            }




            // Posts of the unfollow-undo type hide the whole card container.
            if (wallPosts.getPost_type_id() == Constants.ARG_POST_TYPE_UNFOLLOW_UNDO) {
                holder.container.setVisibility(View.GONE);
            } else {
                holder.container.setVisibility(View.VISIBLE);
            }

            // The blue circle marks only a club's own post; reposts, including those of club
            // posts, get the orange circle.
            if(wallPosts.getIs_club() == 1 && wallPosts.getIs_repost() == 0){
                holder.img_wall_item_circle.setImageResource(R.drawable.blue_circle);
            }else{
                holder.img_wall_item_circle.setImageResource(R.drawable.orange_circle);
            }


            // For an unfollowed author the card shows only the unfollow notice with the author's
            // name and hides the post content.
            if (wallPosts.isUnfollowed()) {
                holder.layoutUnfollow.setVisibility(View.VISIBLE);

                String StringFollowText = "You unfollowed " + wallPosts.getName();
                holder.txtUnfollowText.setText(StringFollowText);
                holder.layoutWallContain.setVisibility(View.GONE);

            } else {
                holder.layoutUnfollow.setVisibility(View.GONE);
                holder.layoutWallContain.setVisibility(View.VISIBLE);

            }


            // setting repost icon color
            if (wallPosts.getI_repost() == 1) {
                // The repost icon and its label turn blue only when i_repost is 1, and are reset
                // to grey otherwise for reused holders.
                holder.imgRepostIcon.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_BLUE));
                holder.txtSmashDescr.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_BLUE));
            } else {
                holder.imgRepostIcon.setColorFilter(Color.parseColor("#757575"));
                holder.txtSmashDescr.setTextColor(Color.parseColor("#757575"));
            }




            // A repost header reads "<reposter> Smashed <author>'s Post". The first name span
            // routes to the repost-name listener and the second to the user-icon listener, and the
            // avatar shows the reposter's image.
            if(wallPosts.getIs_repost() == 1){

                holder.userName.setTextColor(Color.parseColor("#757575"));
                holder.userName.setTypeface(General.getLightTypeface());
                // Each name is appended at the current end, so passing ssb.length() as the start
                // makes the span cover exactly that name.
                SpannableStringBuilder ssb = new SpannableStringBuilder("");





                // The span stores the position at bind time and reports it when tapped.
                addClickableText(ssb, ssb.length(), wallPosts.getRespost_name(),position,true, false,false,"");

                ssb.append(" Smashed ");
                String name = wallPosts.getFullname()+"'s";


                addClickableText(ssb, ssb.length(), name, position,false, false,false,"");
                ssb.append(" Post");


                // Without LinkMovementMethod, taps on the text would not reach the clickable
                // spans.
                holder.userName.setMovementMethod(LinkMovementMethod.getInstance());
                holder.userName.setText(ssb);



                Picasso.with(App.getAppContext())
                        .load(wallPosts.getRepost_img())
                        .transform(new CircleTransform())
                        .into(holder.imgUser);



            }else{
                // Non-reposts get black text and the medium typeface back, because a reused holder
                // may still carry the repost style.
                holder.userName.setTextColor(Color.parseColor("#000000"));
                holder.userName.setTypeface(General.getMediumTypeface());
            }



            // Runs only when there is at least one tag and the first tagged user id is not "0"; it
            // replaces the user name text, so a tagged repost shows the tag header in place of the
            // repost header. A positive tag count requires the tag list to have a first element.
            if (wallPosts.getTag_count() > 0 && !wallPosts.getTag_users().get(0).getUser_id().equals("0")) {

                setWallTags(holder, wallPosts, position);

            } else {

                // Reposts keep the light typeface set above; only a plain untagged post is set to
                // medium here.
                if (wallPosts.getIs_repost() == 0) {
                    holder.userName.setTypeface(General.getMediumTypeface());
                }

            }



            // A non-empty location is appended after the relative time with a pin symbol. The
            // result is built as a plain String, so no styling from Html.fromHtml is kept.
            if (wallPosts.getLoc_name() != null  && !wallPosts.getLoc_name().equals("") ) {


                String dateTimeLocationString = holder.postDateTime.getText().toString();
                String dateTimeWithLocation = dateTimeLocationString + " " + "📍" + " " + wallPosts.getLoc_name();

                String finalString = "";
                // API 24 and newer use the fromHtml overload with a mode flag; older versions use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= 24){
                    finalString = dateTimeLocationString+Html.fromHtml(" 📍 ",Html.FROM_HTML_MODE_LEGACY)+wallPosts.getLoc_name();
                } else{
                    finalString = dateTimeLocationString+Html.fromHtml(" 📍 ")+wallPosts.getLoc_name();
                }



                holder.postDateTime.setText(finalString);
                // With a location the text may wrap onto more lines; without one it goes back to a
                // single line, which also resets a reused holder.
                holder.postDateTime.setSingleLine(false);





            } else {
                holder.postDateTime.setSingleLine(true);
            }



            // user_id is compared with helpChatId as a number; a match gets the gradient
            // background and all other posts get white.
            if(wallPosts.getUser_id() == helpChatId) {
                holder.wallPostBgLayout.setBackgroundResource(R.drawable.orange_blue_opacity_gradient_bg);
            }else{
                holder.wallPostBgLayout.setBackgroundColor(Color.WHITE);
            }


            // An empty description or any poll hides the text and zeroes its margins. For polls
            // this runs before the Firebase reply, so setWallPoll can still show the deleted-poll
            // message afterwards. A null description throws here.
            if (wallPosts.getDescr().isEmpty() || wallPosts.getPost_type_id() == Constants.ARG_POST_TYPE_POLL) {
                General.setMargins(holder.postDescrText,0,0,0,0);
                holder.postDescrText.setVisibility(View.GONE);
            } else {
                // Visible descriptions get margins of 8 on left, top and right and 0 at the
                // bottom, using General.setMargins units.
                General.setMargins(holder.postDescrText,8,8,8,0);
                holder.postDescrText.setVisibility(View.VISIBLE);
            }




        }


    }



    /**
     * Builds the header "<author> is with ..." with every name as a user-tag span. Two tags give
     * "A and B."; otherwise the first ARG_DEFAULT_USER_TAGS_TO_SHOW names are shown when the count
     * reaches that constant, and only one name otherwise, followed by " and N Others." whenever
     * there are more than 2 tags, with N equal to the count minus 2.
     */
    private void setWallTags(final WallPostViewHolder postViewHolder, final WallPost wallPost, final int position){

        // Any failure, such as a tag list shorter than the count, skips the final setText, leaving
        // the user name text from the bind with the light typeface.
        try {

            String FullUserName = wallPost.getFullname();

            postViewHolder.userName.setTypeface(General.getLightTypeface());

            SpannableStringBuilder ssb = new SpannableStringBuilder("");


            // The author's own name is also a user-tag span and carries the author's user id.
            addClickableText(ssb, ssb.length(), FullUserName,position,true, true,false,String.valueOf(wallPost.getUser_id()));


            ssb.append(" is with ");


            if (wallPost.getTag_count() == 2) {

                addClickableText(ssb, ssb.length(), wallPost.getTag_users().get(0).getFullName(),position,false, true,false,wallPost.getTag_users().get(0).getUser_id());

                ssb.append(" and ");


                addClickableText(ssb, ssb.length(), wallPost.getTag_users().get(1).getFullName()+".", position,false, true,false,wallPost.getTag_users().get(1).getUser_id());






            } else {


                int tagsToShow;
                String separator = ", ";


                // With a count of 5 and a constant of 2, two names are shown: "A, " then "B", and
                // the block below adds " and 3 Others.", giving "Author is with A, B and 3
                // Others.".
                if (wallPost.getTag_count() >= Constants.ARG_DEFAULT_USER_TAGS_TO_SHOW) {
                    tagsToShow = Constants.ARG_DEFAULT_USER_TAGS_TO_SHOW;
                } else {
                    tagsToShow = 1;
                }

                int i = 0;
                while (i < tagsToShow) {

                    // Only the first name gets ", "; from the second name on, the separator is
                    // empty, so the trailing " and N Others." follows directly.
                    if( i == 1){
                        separator = "";
                    }

                    // With a single name the separator is a full stop, as in "Author is with A.".
                    if(tagsToShow == 1){
                        separator = ".";
                    }



                    addClickableText(ssb, ssb.length(), wallPost.getTag_users().get(i).getFullName()+separator, position,false, true,false,wallPost.getTag_users().get(i).getUser_id());





                    i = i + 1;
                }

            }

            if (wallPost.getTag_count() > 2) {


                // N is always the count minus 2, whatever number of names the loop showed.
                int otherTagCount = wallPost.getTag_count() - 2;
                String otherUserName = "Others.";


                // One remaining tag uses the singular word: a count of 3 ends with " and 1
                // Other.".
                if (otherTagCount == 1) {
                    otherUserName = "Other.";
                }


                ssb.append(" and ");
                // This span carries the id "other" and openAll set to true, so the tag listener
                // can tell it apart from a single-name tap.
                addClickableText(ssb, ssb.length(), String.valueOf(otherTagCount) + " " + otherUserName, position,false, true,true,"other");

            }

            postViewHolder.userName.setMovementMethod(LinkMovementMethod.getInstance());
            postViewHolder.userName.setText(ssb);


        } catch (Exception ex) {

        }

    }



    /**
     * True while the holder still shows this post. A Firebase read that completes after the holder
     * was rebound must not write into it.
     */
    private boolean isBoundTo(WallPostViewHolder holder, WallPost post) {
        // getAdapterPosition returns NO_POSITION while the holder is detached or being updated,
        // and comparing with == means only the same WallPost object counts, not an equal copy.
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && position < wallPostArrayList.size() && wallPostArrayList.get(position) == post;
    }

    /**
     * Reads the poll once, then its answers once, then attaches a live child listener that stays
     * stored in the holder. Each step checks isBoundTo before writing, and every failure is
     * swallowed.
     */
    private void setWallPoll(final WallPostViewHolder postViewHolder, final WallPost wallPost) {

        try {

            final String postId = String.valueOf(wallPost.getId());

            // Polls are keyed by the post id under the "tennis_book:polls" node.
            DatabaseReference polls = App.getFirebaseDatabaseInstance().child("tennis_book:polls").child(postId);

            polls.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (!isBoundTo(postViewHolder, wallPost)) return;
                    try {

                        PostPoll postPoll = dataSnapshot.getValue(PostPoll.class);
                        // A missing poll value means the poll was deleted: the description slot
                        // shows the deleted message and the poll block is hidden.
                        if (postPoll == null) {
                            // Deleted poll

                            postViewHolder.postDescrText.setText(App.getAppContext().getString(R.string.poll_deleted_msg));
                            General.setMargins(postViewHolder.postDescrText,8,8,8,0);
                            postViewHolder.postDescrText.setVisibility(View.VISIBLE);
                            postViewHolder.layoutWallPollContent.setVisibility(View.GONE);
                            return;
                        }


                        postViewHolder.txtPollQuestion.setText(postPoll.getQuestion());
                        // The list starts empty and the adapter uses it directly, so the later
                        // adds, replacements and sorts appear after each notifyDataSetChanged.
                        final ArrayList<PollAnswer> pollAnswerArrayList = new ArrayList<>();



                        final PollPostAdapter answerListAdapter = new PollPostAdapter(pollAnswerArrayList,loggedInUserId);


                        postViewHolder.recycleViewPoll.setAdapter(answerListAdapter);



                        // expireTimestamp is compared with the system time in milliseconds; 0
                        // means no expiry. For example, an expiry of 1000 with the current time
                        // past it shows RESULTS, while 0 always shows VOTE.
                        long currentTime = System.currentTimeMillis();
                        if(postPoll.getExpireTimestamp() < currentTime && postPoll.getExpireTimestamp() != 0){
                            postViewHolder.layoutBtVote.setText("RESULTS");
                        }else{
                            postViewHolder.layoutBtVote.setText("VOTE");
                        }

                        DatabaseReference pollAnswers = App.getFirebaseDatabaseInstance().child("tennis_book:polls_answers").child(postId);
                        // Answers are kept under "tennis_book:polls_answers" with the same post
                        // id.
                        pollAnswers.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (!isBoundTo(postViewHolder, wallPost)) return;
                                try {
                                    // Each child is read as a PollAnswer and appended in the order
                                    // Firebase returns them.
                                    for (DataSnapshot answersDataSnapshot : dataSnapshot.getChildren()) {

                                        PollAnswer pollAnswer = answersDataSnapshot.getValue(PollAnswer.class);
                                        pollAnswerArrayList.add(pollAnswer);

                                    }

                                    // The comparator puts a2 before a1, which sorts by vote count
                                    // from highest to lowest: votes 3, 7, 5 become 7, 5, 3.
                                    // Collections.sort is stable, so equal counts keep their
                                    // earlier order.
                                    Collections.sort(pollAnswerArrayList, new Comparator<PollAnswer>() {
                                        @Override
                                        public int compare(PollAnswer a1, PollAnswer a2) {
                                            int integer1 = a1.getVotesCount();
                                            return Integer.compare(a2.getVotesCount(),integer1);
                                        }
                                    });

                                    answerListAdapter.notifyDataSetChanged();




                                    // Past three answers, the extra count is shown: 5 answers give
                                    // "2 more answers"; three or fewer clear the text.
                                    if (pollAnswerArrayList.size() > 3) {

                                        int hasMore = pollAnswerArrayList.size() - 3;
                                        postViewHolder.txtPollHasMore.setText(hasMore +" more answers");

                                    } else {

                                        postViewHolder.txtPollHasMore.setText("");

                                    }

                                } catch (Exception e) {

                                }



/////////////  add childEvent/////////////////////////

                                try{

                                    // This listener is added after the one-time read has filled
                                    // the list, so new answers are matched against what was
                                    // already loaded. It keeps the answer list and the "more
                                    // answers" line up to date while the card is bound. The one
                                    // left by an earlier bind of this holder is removed first.
                                    DatabaseReference pollAnswers = App.getFirebaseDatabaseInstance().child("tennis_book:polls_answers").child(postId);

                                    // Firebase calls onChildAdded once for each existing child as
                                    // soon as a child listener is attached, which is why answers
                                    // are matched by id before being added.
                                    if (postViewHolder.pollAnswersListener != null) postViewHolder.pollAnswersRef.removeEventListener(postViewHolder.pollAnswersListener);
                                    postViewHolder.pollAnswersRef = pollAnswers;
                                    // The reference and listener are saved in the holder so the
                                    // next bind, or a later call here, can remove them.
                                    postViewHolder.pollAnswersListener = pollAnswers.addChildEventListener(new ChildEventListener() {
                                        @Override
                                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                            try{

                                                PollAnswer pollAnswer = dataSnapshot.getValue(PollAnswer.class);
                                                boolean found = false;
                                                for (PollAnswer ans : pollAnswerArrayList) {

                                                    // Matching is by answer id only, so an answer
                                                    // already loaded by the one-time read is not added a
                                                    // second time.
                                                    if (ans.getId() == pollAnswer.getId()) {
                                                        found = true;
                                                        break;
                                                    }

                                                }

                                                if (!found) {

                                                    // A new answer is appended at the end without
                                                    // sorting; it moves to its ranked place only when an
                                                    // onChildChanged event sorts the list again.
                                                    pollAnswerArrayList.add(pollAnswer);
                                                    answerListAdapter.notifyDataSetChanged();
                                                }


                                                // Recomputed after every added event, so the count
                                                // follows the list size as answers arrive.
                                                if (pollAnswerArrayList.size() > 3) {

                                                    int hasMore = pollAnswerArrayList.size() - 3;
                                                    postViewHolder.txtPollHasMore.setText(hasMore +" more answers.");

                                                } else {

                                                    postViewHolder.txtPollHasMore.setText("");

                                                }



                                            } catch (Exception e){

                                            }






                                        }

                                        @Override
                                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {


                                            try {

                                                PollAnswer pollAnswer = dataSnapshot.getValue(PollAnswer.class);
                                                // Every entry with the same id is replaced by the
                                                // new value; an id not in the list changes nothing.
                                                for (int index = 0; index < pollAnswerArrayList.size(); index++) {

                                                    if (pollAnswerArrayList.get(index).getId() == pollAnswer.getId() ) {
                                                        pollAnswerArrayList.set(index, pollAnswer);
                                                    }

                                                }


                                                // Sorted again after a change, so an answer whose
                                                // votes rise from 2 to 9 in a list with 7 and 5
                                                // moves to the top.
                                                Collections.sort(pollAnswerArrayList, new Comparator<PollAnswer>() {
                                                    @Override
                                                    public int compare(PollAnswer a1, PollAnswer a2) {
                                                        int integer1 = a1.getVotesCount();
                                                        return Integer.compare(a2.getVotesCount(), integer1);
                                                    }
                                                });

                                                answerListAdapter.notifyDataSetChanged();



                                            } catch ( Exception e){

                                            }

                                        }

                                        @Override
                                        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                                        }

                                        @Override
                                        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                }catch (Exception ex){

                                }
                                ////////////// add child event end ///////////////////

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });






                    } catch (Exception e) {





                    }


                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } catch (Exception ex) {





        }

    }



    /**
     * Fills the link preview block with an image, title, description and host name taken from the
     * post's stored fields.
     */
    private void setWallWebPreview(WallPostViewHolder postViewHolder,final WallPost wallPost){

        try{

            postViewHolder.wall_post_content.setVisibility(View.VISIBLE);

            if (Constants.DEBUG_MODE) Log.d(TAG, "onPos() returned: " + wallPost.getWeb_title());
            // container

            LinearLayout mContainerView = postViewHolder.wall_post_content;

            // The preview views are looked up inside the holder's block on each bind, not kept as
            // holder fields.
            LinearLayout mInfoWrap = (LinearLayout) mContainerView.findViewById(R.id.info_wrap);
            LinearLayout mTitleWrap = (LinearLayout) mInfoWrap.findViewById(R.id.title_wrap);
            LinearLayout mOptionsWithThumbnail = (LinearLayout) mContainerView.findViewById(R.id.thumbnail_options);
            LinearLayout mOptionsWithoutThumbnail = (LinearLayout) mContainerView.findViewById(R.id.no_thumbnail_options);
            final ImageView mImageMedia = (ImageView) mContainerView.findViewById(R.id.image_post_set);
            ImageView mImageClose = (ImageView) mTitleWrap.findViewById(R.id.close);
            TextView mTextTitle = (TextView) mTitleWrap.findViewById(R.id.title);
            TextView mTextUrl = (TextView) mContainerView.findViewById(R.id.url);
            TextView mTextDescription = (TextView) mContainerView.findViewById(R.id.description);


            mTextTitle.setTypeface(General.getMediumTypeface());
            mTextDescription.setTypeface(General.getLightTypeface());
            mTextUrl.setTypeface(General.getLightTypeface());
            // A non-empty image URL is loaded through a Picasso Target; an empty one shows the
            // logo at once. A null URL throws here, and the catch then skips the rest of the
            // preview.
            if(wallPost.getWeb_img().length() > 0 ){

                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        // A loaded image fills the frame with CENTER_CROP, while the logo used on
                        // failure is shown whole with FIT_CENTER.
                        mImageMedia.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mImageMedia.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        mImageMedia.setImageResource(R.drawable.logo_padding);
                        mImageMedia.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) { }
                };
                Picasso.with(App.getAppContext()).load(wallPost.getWeb_img()).into(target);




            }else{
                mImageMedia.setImageResource(R.drawable.logo_padding);
                mImageMedia.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }



            // An empty title or description is hidden. A non-empty one is shown again, because a
            // reused holder may have hidden it.
            if(wallPost.getWeb_title().isEmpty()){
                // Hiding the title when it is empty keeps the preview from showing a blank line.
                mTextTitle.setVisibility(View.GONE);
            }else{
                mTextTitle.setVisibility(View.VISIBLE);
                mTextTitle.setText(wallPost.getWeb_title());
            }



            if(wallPost.getWeb_descr().isEmpty()){
                mTextDescription.setVisibility(View.GONE);
            }else{
                mTextDescription.setVisibility(View.VISIBLE);
                mTextDescription.setText(wallPost.getWeb_descr());
            }


            // Only the host of the post URL is shown, without scheme or path. A malformed URL
            // throws and leaves the old host text and the close icon as they were.
            String stringUrl = wallPost.getUrl();
            URL url = new URL(stringUrl);
            String host = url.getHost();
            mTextUrl.setText(host);

            // The close icon is hidden in the feed preview.
            mImageClose.setVisibility(View.GONE);



        }catch (Exception ex){

        }

    }



    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        try {

            int position = holder.getAdapterPosition();

            // The position is checked against the list bounds because a detached holder may report
            // NO_POSITION (-1).
            if(position >= 0 && position < wallPostArrayList.size()) {

                final WallPost wallPost = wallPostArrayList.get(position);
                final VideoBinder b = new VideoBinder(wallPost);
                // A loading row's null entry throws at getPost_type_id; the exception is printed
                // and ignored.
                if (wallPost.getPost_type_id() == Constants.ARG_POST_TYPE_YOUTUBE_VIDEO) {

                    b.unBind((WallPostViewHolder)holder,fragmentManager);
                }

            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Must be called once a requested page has been handled; until then the scroll listener makes
     * no further onLoadMore calls.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.onLoadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // The count includes any null loading entries, which are shown as loading rows.
        return wallPostArrayList.size();
    }

    /**
     * Holds the loading row; nothing is bound into it.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Finds each card view once, sets the fonts and attaches the tap handlers. Each handler reads
     * getAdapterPosition at tap time and passes it to the matching adapter listener.
     */
    public class WallPostViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView userName;
        private ImageView imgWall;
        private ImageView imgWallInfoBtn;
        private TextView postDateTime;
        private TextView likeTxt;
        private TextView commentTxt;
        private TextView shareTxt;
        private ImageView imgLike;
        private ImageView imgUser;
        private TextView postDescrText;
        private LinearLayout btnLayoutLikes;
        private LinearLayout btnWallComment;
        private LinearLayout btnWallShare;
        private WebView webView;
        private ImageView play_button;
        private ImageView imgPollIcon;


        private LinearLayout    layoutWallPollContent;
        private LinearLayout    layoutPollTitle;
        private TextView        txtPollTitle;
        private TextView        txtPollQuestion;
        private TextView        layoutBtVote;
        private RecyclerView    recycleViewPoll;
        private TextView        txtPollHasMore;
        /**
         * The live poll answers listener and its database reference from the latest poll bind;
         * onBindViewHolder removes it before the holder shows another post.
         */
        private DatabaseReference pollAnswersRef;
        private ChildEventListener pollAnswersListener;

        private LinearLayout layoutLikesInfoBtn;
        private TextView txtLikeDescr;
        private TextView txtCommentDescr;
        private TextView txtSmashDescr;

        private RelativeLayout layoutUnfollow;
        private TextView txtUnfollowText;
        private LinearLayout layoutWallContain;
        private Button btnFollowUndo;

        private ImageView img_wall_item_circle;
        private View viewWallPostTopLine;
        private View viewWallBottomLine;
        private RelativeLayout wallPostBgLayout;
        private LinearLayout wall_post_content;
        private ImageView imgRepostIcon;
        private RelativeLayout layoutRepostLayout;
        private TextView txtRepostStatusDescr;
        private RelativeLayout layoutCommentsBtn;



        /**
         * Public, unlike the other views, so code outside this class can reach them; the holder is
         * passed to VideoBinder on bind and unBind.
         */
        public RelativeLayout youtubeVideoLayout;
        public ImageView videoThumb;
        public FrameLayout video_container;


        private TextCrawler textCrawler;
        private LinkPreviewCallback callback;




        public WallPostViewHolder(View itemView) {
            super(itemView);


            video_container = (FrameLayout) itemView.findViewById(R.id.video_container);
            container = (RelativeLayout) itemView.findViewById(R.id.container_wall_posts);
            userName = (TextView) itemView.findViewById(R.id.txtWallPostUser);
            imgWall = (ImageView) itemView.findViewById(R.id.imgWallPhoto);
            imgWallInfoBtn = (ImageView) itemView.findViewById(R.id.imgWallPostInfoBtn);
            postDateTime = (TextView) itemView.findViewById(R.id.txtWallPossTime);
            likeTxt = (TextView) itemView.findViewById(R.id.txtWallPostsLikes);
            commentTxt = (TextView) itemView.findViewById(R.id.txtWallComments);
            shareTxt = (TextView) itemView.findViewById(R.id.txtWallShare);
            imgLike = (ImageView) itemView.findViewById(R.id.imgLike);
            imgUser = (ImageView) itemView.findViewById(R.id.imgWallPostUser);

            postDescrText = (TextView) itemView.findViewById(R.id.txtWallPostDescr);
            btnLayoutLikes = (LinearLayout) itemView.findViewById(R.id.btnLayoutLikes);
            btnWallComment = (LinearLayout) itemView.findViewById(R.id.btnWallComment);
            btnWallShare = (LinearLayout) itemView.findViewById(R.id.btnWallShare);
            webView = (WebView) itemView.findViewById(R.id.webViewPost);
            youtubeVideoLayout = (RelativeLayout) itemView.findViewById(R.id.videoLayout);
            videoThumb = (ImageView) itemView.findViewById(R.id.videoThumb);
            play_button = (ImageView) itemView.findViewById(R.id.play_button);

            layoutLikesInfoBtn = (LinearLayout) itemView.findViewById(R.id.layoutLikesInfoBtn);

            txtLikeDescr = (TextView) itemView.findViewById(R.id.txtLikeDescr);
            txtCommentDescr = (TextView) itemView.findViewById(R.id.txtCommentDescr);
            txtSmashDescr = (TextView) itemView.findViewById(R.id.txtSmashDescr);

            layoutUnfollow = (RelativeLayout) itemView.findViewById(R.id.layoutUnfollow);
            txtUnfollowText = (TextView) itemView.findViewById(R.id.txtUnfollowText);
            layoutWallContain = (LinearLayout) itemView.findViewById(R.id.layoutWallContain);
            btnFollowUndo = (Button) itemView.findViewById(R.id.btnFollowUndo);
            img_wall_item_circle = (ImageView) itemView.findViewById(R.id.img_wall_item_circle);

            wall_post_content = (LinearLayout) itemView.findViewById(R.id.wall_post_content);

            imgRepostIcon = (ImageView) itemView.findViewById(R.id.imgWallShare);
            layoutRepostLayout = (RelativeLayout) itemView.findViewById(R.id.layoutRepostLayout);
            txtRepostStatusDescr = (TextView) itemView.findViewById(R.id.txtRepostStatusDescr);
            layoutCommentsBtn = (RelativeLayout) itemView.findViewById(R.id.layoutCommentsBtn);

            layoutWallPollContent = (LinearLayout) itemView.findViewById(R.id.layoutWallPollContent);
            viewWallPostTopLine = itemView.findViewById(R.id.viewWallPostTopLine);
            viewWallBottomLine = itemView.findViewById(R.id.viewWallBottomLine);
            wallPostBgLayout = (RelativeLayout)itemView.findViewById(R.id.wallPostBgLayout);


            txtPollTitle = (TextView) itemView.findViewById(R.id.txtPollTitle);
            txtPollQuestion = (TextView) itemView.findViewById(R.id.txtPollQuestion);
            txtPollHasMore = (TextView) itemView.findViewById(R.id.txtPollHasMore);
            layoutBtVote = (TextView) itemView.findViewById(R.id.layoutBtVote);
            layoutWallPollContent = (LinearLayout) itemView.findViewById(R.id.layoutWallPollContent);
            layoutPollTitle = (LinearLayout) itemView.findViewById(R.id.layoutPollTitle);

            recycleViewPoll = (RecyclerView) itemView.findViewById(R.id.recycleViewPoll);


            textCrawler = new TextCrawler();
            userName.setTypeface(General.getMediumTypeface());
            postDateTime.setTypeface(General.getLightTypeface());
            likeTxt.setTypeface(General.getLightTypeface());
            commentTxt.setTypeface(General.getLightTypeface());
            shareTxt.setTypeface(General.getLightTypeface());
            postDescrText.setTypeface(General.getLightTypeface());

            txtLikeDescr.setTypeface(General.getLightTypeface());
            txtCommentDescr.setTypeface(General.getLightTypeface());
            txtSmashDescr.setTypeface(General.getLightTypeface());

            txtUnfollowText.setTypeface(General.getLightTypeface());
            btnFollowUndo.setTypeface(General.getLightTypeface());

            txtRepostStatusDescr.setTypeface(General.getLightTypeface());

            txtPollQuestion.setTypeface(General.getLightTypeface());
            txtPollHasMore.setTypeface(General.getLightTypeface());
            layoutBtVote.setTypeface(General.getMediumTypeface());
            txtPollTitle.setTypeface(General.getLightTypeface());


            // The answer list sits inside the feed card, so its own nested scrolling is turned off
            // and it gets a vertical LinearLayoutManager.
            recycleViewPoll.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
            recycleViewPoll.setNestedScrollingEnabled(false);
            recycleViewPoll.setHasFixedSize(true);

            // A tap on the card passes the whole item view, not the tapped child, to the menu
            // listener.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (menuItemListener != null) {
                        // This handler and most of the others pass getAdapterPosition unchecked,
                        // so a listener can receive NO_POSITION (-1) during an update.
                        menuItemListener.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });

            imgWallInfoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dotsItemListener != null) {
                        dotsItemListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

            imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tap is dropped when the holder has no position, because the list lookup
                    // below would fail.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    WallPost post = wallPostArrayList.get(getAdapterPosition());

                    // For reposts the avatar shows the reposter, so the tap goes to the
                    // repost-name listener; otherwise it goes to the user-icon listener.
                    if (post.getIs_repost() == 1) {

                        if (repostNameListener != null) {
                            repostNameListener.onItemClick(v, getAdapterPosition());
                        }


                    } else {
                        if (userIconListener != null) {
                            userIconListener.onItemClick(v, getAdapterPosition());
                        }
                    }
                }
            });

            btnLayoutLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (likeListener != null) {
                        likeListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

            btnWallComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

            layoutCommentsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

            btnWallShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareClickListener != null) {
                        shareClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

            imgWall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickListener != null) {
                        imageClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });


            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    WallPost post = wallPostArrayList.get(getAdapterPosition());

                    // Reposts and tagged posts are skipped because their name text holds clickable
                    // spans that handle the tap; only plain posts open the author from here.
                    if (post.getIs_repost() == 1) {
                        return;
                    }

                    if (post.getTag_count() > 0) {
                        return;
                    }

                    if (userIconListener != null) {
                        userIconListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });


            layoutLikesInfoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (likesInfoClickListener != null) {
                        likesInfoClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });


            btnFollowUndo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (undoClickListener != null) {
                        undoClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });


            wall_post_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{

                        // Opens the post's URL in a browser. FLAG_ACTIVITY_NEW_TASK is required
                        // when starting an activity from the application context, and any failure,
                        // such as no matching app, is ignored.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wallPostArrayList.get(getAdapterPosition()).getUrl()));
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getAppContext().startActivity(browserIntent);

                    } catch (Exception ex){

                    }

                }
            });


            // Setting a listener makes this layout clickable, so taps on it are consumed and do
            // nothing.
            layoutRepostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // A tap on the poll block goes to the poll listener with the card position.
            layoutWallPollContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pollListener != null) {
                        pollListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });




            // On tablets the video area height is set to 500 pixels, once when the holder is
            // created.
            if (General.isTablet()) {

                ViewGroup.LayoutParams params = youtubeVideoLayout.getLayoutParams();
                params.height = 500;
                youtubeVideoLayout.setLayoutParams(params);

            }





        }
    }

    /**
     * Each of the following click interfaces receives the tapped view and the adapter position of
     * its card.
     */
    public interface OnMenuItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnDotsItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnUserIconClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnLikeClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnCommentClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnShareClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnImageClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnUndoClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnLikesInfoListener {
        public void onItemClick(View view, int position);
    }

    public interface OnRepostNameListener {
        public void onItemClick(View view, int position);
    }

    public interface OnPollListener {
        public void onItemClick(View view, int position);
    }


    /**
     * Receives the user id stored in the tapped span, "other" for the remaining-tags span, and
     * openAll set to true only for that span.
     */
    public interface OnUserTagListener{
        public void onItemClick(View view, int position, String loagged_user_Id, boolean openAll);
    }


    /**
     * Appends the name and covers it with a MyClickableSpan that returns the position, repost flag
     * and user id. On tap, isUserName takes priority and calls the user-tag listener; otherwise
     * is_Repost picks between the repost-name and user-icon listeners.
     */
    private void addClickableText(SpannableStringBuilder ssb, int startIndex, final String name, final int position, final boolean is_Repost, final boolean isUserName, final boolean openAllUserTags, final String userId){
        try{
            ssb.append(name);


            // The position, repost flag and user id are passed into the span and handed back in
            // onItemClick.
            MyClickableSpan clickableSpan = new MyClickableSpan(position,is_Repost,userId);
            clickableSpan.setOnItemClick(new MyClickableSpan.OnItemClick() {
                @Override
                public void onItemClick(View view, int position, boolean isRepost, final String user_Id) {

                    if(isUserName){

                        if (userTagListener != null) {

                            userTagListener.onItemClick(view, position,user_Id, openAllUserTags);

                        }

                        // Returning here keeps a user-tag tap from also reaching the repost or
                        // user-icon listener.
                        return;
                    }

                    if(isRepost){

                        Log.d(TAG, "onItemClick() returned: " + isRepost);

                        if (repostNameListener != null) {
                            repostNameListener.onItemClick(view, position);

                        }





                    } else {

                        Log.d(TAG, "onItemClick() returned: " + isRepost);
                        if (userIconListener != null) {
                            userIconListener.onItemClick(view, position);
                        }
                    }

                }
            });


            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later, such as " Smashed " or " and ",
            // out of the span, so only the name itself is clickable.
            ssb.setSpan(clickableSpan, startIndex, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }catch (Exception ex){

        }

    }





}
