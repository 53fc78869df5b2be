/*
 * Binds a list of WallComment entries to a RecyclerView. A null entry becomes a load-more
 * placeholder row, and any other entry becomes a comment row with avatar, name, relative time,
 * text and an info button. The list is the caller's own instance, so items appended through add
 * are also seen by the caller, and the reverse holds too. Each comment row forwards taps on the
 * row, avatar, reply text and info icon to whichever listener was set, passing the row's layout
 * position; a tap with no listener set does nothing.
 */
package net.calroren.tennisbook.wallPost.wallComments;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.CircleTransform;
import net.calroren.tennisbook.helpers.TimeAgo;
import net.calroren.tennisbook.wallPost.OnLoadMoreListener;
import net.calroren.tennisbook.wallPost.WallPost;

public class WallCommentsAdapter extends RecyclerView.Adapter {

    /**
     * View type codes: getItemViewType returns one of these per position, and onCreateViewHolder
     * picks the layout from it.
     */
    private final int VIEW_ITEM_DEFAULT = 1;
    private final int VIEW_LOAD = 2;

    private static final String TAG = "WallCommentsAdapter";

    private List<WallComment> list;
    /**
     * Supplies the post author's ID, which is used together with userID to decide which comments
     * show the info button.
     */
    private WallPost wallPost;

    private OnLoadMoreListener onLoadMoreListener;

    //To know item is loading or not
    private boolean loading;

    //Count of last items
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    private OnUserClickListener userClickListener;
    private OnItemListener itemClickListener;
    private OnReplyClickListener replyClickListener;
    private OnCommentInfoClickListeners infoClickListeners;

    /**
     * ID of the viewing user; a comment written by this user shows the info button.
     */
    private long userID;
    private boolean isReplies = false;

    /**
     * Holds the views of one comment row. View lookups, typefaces and click handlers are set up
     * once per holder, so binding only changes content. Each handler reads its listener field at
     * tap time, so a listener set after rows already exist still receives their taps.
     */
    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout containerWallComment;
        RelativeLayout commentLayout;
        RelativeLayout img_layout;
        ImageView img_circle;
        ImageView img;
        TextView txtWallCommentName;
        TextView comment_wall;
        TextView txtWallCommentTime;
        TextView txtWallCommentReplyBtn;
        LinearLayout layoutCommentWallCommentInfo;
        ImageView imgWallPostInfoBtn;

        public myviewholder(View v) {
            super(v);

            containerWallComment = (RelativeLayout)v.findViewById(R.id.containerWallComment);
            commentLayout = (RelativeLayout)v.findViewById(R.id.commentLayout);
            img_layout = (RelativeLayout)v.findViewById(R.id.img_layout);
            img_circle = (ImageView)v.findViewById(R.id.img_circle);
            img = (ImageView)v.findViewById(R.id.img);
            txtWallCommentName = (TextView)v.findViewById(R.id.txtWallCommentName);
            comment_wall = (TextView)v.findViewById(R.id.comment_wall);
            txtWallCommentTime = (TextView)v.findViewById(R.id.txtWallCommentTime);
            txtWallCommentReplyBtn = (TextView)v.findViewById(R.id.txtWallCommentReplyBtn);
            layoutCommentWallCommentInfo = (LinearLayout)v.findViewById(R.id.layoutCommentWallCommentInfo);
            imgWallPostInfoBtn = (ImageView)v.findViewById(R.id.imgWallPostInfoBtn);

            txtWallCommentName.setTypeface(General.getMediumTypeface());
            txtWallCommentReplyBtn.setTypeface(General.getMediumTypeface());

            comment_wall.setTypeface(General.getLightTypeface());
            txtWallCommentTime.setTypeface(General.getLightTypeface());

            commentLayout = (RelativeLayout)v.findViewById(R.id.commentLayout);

            containerWallComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // getLayoutPosition is read at tap time, so a recycled holder reports the
                        // row it shows now, not the row it was created for.
                        itemClickListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
            img.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if (userClickListener != null) {
                         userClickListener.onItemClick(view, getLayoutPosition());
                     }
                 }
             });

            txtWallCommentReplyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (replyClickListener != null) {
                        replyClickListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });

            imgWallPostInfoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(infoClickListeners != null) {
                        infoClickListeners.onItemClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    public WallCommentsAdapter(List<WallComment> list, RecyclerView recyclerView, WallPost wallPost,
                                long userID, boolean isReplies) {
        this.list = list;
        this.wallPost = wallPost;
        this.userID = userID;
        this.isReplies = isReplies;
    }

    /**
     * Appends to the shared list and announces only the new last position: a list of 3 grows to 4
     * and position 3 is notified. A change made to the list any other way needs its own notify
     * call, or the RecyclerView and the list disagree.
     */
    public void add(WallComment wallComment){
        list.add(wallComment);
        notifyItemInserted(list.size() - 1);
    }

    public void setLoaded(){
        loading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a load-more placeholder. For example, [c1, c2, null] yields types 1,
        // 1, 2, which puts the placeholder row at the end.
        return list.get(position) != null ? VIEW_ITEM_DEFAULT : VIEW_LOAD;
    }

    public interface OnUserClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemListener {
        void onItemClick(View v, int position);
    }

    public interface OnReplyClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnCommentInfoClickListeners {
        void onItemClick(View v, int position);
    }

    public void setOnUserClickListenerr(OnUserClickListener userClickListener) {
        this.userClickListener = userClickListener;
    }

    public void setOnItemListener(OnItemListener itemListener) {
        this.itemClickListener = itemListener;
    }

    public void setOnReplyClickListener(OnReplyClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    public void setOnCommentInfoClickListeners(OnCommentInfoClickListeners infoClickListeners) {
        this.infoClickListeners = infoClickListeners;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Any type other than VIEW_ITEM_DEFAULT gets the load-more layout. Inflating against the
        // parent with attachToRoot false gives the row the parent's layout params without adding
        // it to the parent here.
        if(viewType == VIEW_ITEM_DEFAULT) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_wall_comment, viewGroup, false);
            viewHolder = new myviewholder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loadmorewall, viewGroup, false);
            viewHolder = new LoadMoreViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

        try {

            // Load-more rows get nothing bound; only comment rows reach the code below.
            if (viewHolder instanceof myviewholder) {

                myviewholder v = (myviewholder)viewHolder;

                // An exception anywhere below, such as a comment whose image is null reaching
                // equals, is caught by the outer catch, and the rest of this row's setters are
                // skipped.
                WallComment currentWallComment = list.get(i);

                // The avatar loads asynchronously into a recycled ImageView. Picasso replaces any
                // earlier pending request for the same view, so an old image cannot land on a
                // reused row. Picasso rejects an empty path, so a comment without one gets the
                // default icon.
                if (!currentWallComment.getImage().equals("")) {
                    Picasso.with(App.getAppContext())
                            .load(currentWallComment.getImage())
                            .transform(new CircleTransform())
                            .into(v.img);
                } else {
                    Picasso.with(App.getAppContext()).cancelRequest(v.img);
                    v.img.setImageResource(R.drawable.prof_icont);
                }

                v.txtWallCommentName.setText(currentWallComment.getSearch_key());
                v.txtWallCommentTime.setText(TimeAgo.getDuration(currentWallComment.getDate()));
                v.comment_wall.setText(currentWallComment.getComment());

                // Example: with userID 7 and a post by user 12, a comment by 7 or by 12 shows the
                // info button, and a comment by 9 hides it. Both branches set the visibility
                // because a recycled row may still carry the state of an earlier comment.
                if(currentWallComment.getUser_id() == userID || currentWallComment.getUser_id() == wallPost.getUser_id()) {
                    v.imgWallPostInfoBtn.setVisibility(View.VISIBLE);
                } else {
                    v.imgWallPostInfoBtn.setVisibility(View.GONE);
                }

                if(isReplies) {

                }
            }

        } catch (Exception ex) {
            // Binding failures are logged only when Constants.DEBUG_MODE is on; otherwise they are
            // dropped without any output.
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onBindViewHolder: ", ex);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Null placeholders count as items, so the count includes any load-more row.
        return list.size();
    }

    /**
     * Holder for the load-more row; it keeps no view references because nothing is bound into it.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }
}
