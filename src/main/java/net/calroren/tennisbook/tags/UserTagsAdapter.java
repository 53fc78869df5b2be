/*
 * Shows users to tag in a RecyclerView with avatar, full name and a selection tick. Any entry
 * whose id is "loadfollow" becomes a placeholder row with its own layout and no binding.
 * getItemViewType picks type 1 or 2 by that id, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills only type 1 rows. Taps on a row's container go to the optional item
 * listener with the current adapter position. The list is shared with the caller by reference.
 */
package net.calroren.tennisbook.tags;

import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.CircleTransform;

public class UserTagsAdapter extends RecyclerView.Adapter<UserTagsAdapter.myviewholder>{
    private ArrayList<UserTags> list;
    private OnMenuItemClickListener menuItemListener;
    private OnMenuItemClickButtonListener menuButtonItemListener;
    private String loggedInUserId = "0";
    private static final String TAG = "FollowersAdapter";

    UserTagsAdapter(ArrayList<UserTags> list, String loggedInUserId) {
        this.list = list;
        this.loggedInUserId = loggedInUserId;
    }

    /**
     * Only notifies: the caller must already have inserted the entry at position in the shared
     * list, or the adapter's count and RecyclerView's state disagree.
     */
    public void add(int position) {
        notifyItemInserted(position);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemListener = listener;
    }

    public void setOnMenuItemButtonClickListener(OnMenuItemClickButtonListener listener) {
        menuButtonItemListener = listener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the user row layout; any other type, in practice 2, gets the placeholder
        // layout.
        if (viewType == 1) {
            return (new myviewholder(View.inflate(App.getAppContext(), R.layout.layout_user_tags, null)));
        } else {
            return (new myviewholder(View.inflate(App.getAppContext(), R.layout.load_follow, null)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ids must be non-null, since equals is called on them for every row.
        if (list.get(position).getId().equals("loadfollow")) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(final myviewholder holder, int position) {
        try {
            // Placeholder rows are left as inflated.
            if (!list.get(position).getId().equals("loadfollow")) {

                // A null img throws and is caught below, which skips the rest of this row's
                // binding. An empty img puts back the layout's default avatar, so a recycled
                // holder does not keep the previous row's picture.
                if (!list.get(position).getImg().equals("")) {
                    Picasso.with(App.getAppContext()).load(list.get(position).getImg()).transform(new CircleTransform()).into(holder.img_player);
                } else {
                    Picasso.with(App.getAppContext()).cancelRequest(holder.img_player);
                    holder.img_player.setImageResource(R.drawable.profile);
                }
                holder.txtname.setText(list.get(position).getFullname());

                // Both branches set color and visibility, so a recycled holder never keeps the
                // previous row's selected look.
                if(list.get(position).isSelected()){
                    holder.txtname.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_BLUE));
                    holder.imgUserTagSelected.setVisibility(View.VISIBLE);
                }else {
                    holder.txtname.setTextColor(Color.BLACK);
                    holder.imgUserTagSelected.setVisibility(View.GONE);
                }


                // A fresh listener is attached on every bind. It reads holder.getAdapterPosition
                // at click time rather than the bound position, so it stays correct after rows
                // above shift.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuItemListener != null) {
                            menuItemListener.onItemClick(view, holder.getAdapterPosition());

                        }
                    }
                });
            }
        } catch (Exception e) {
            // Errors are logged only in debug mode, and the failing row stays partly bound.
            if (Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

    interface OnMenuItemClickButtonListener {
        void onItemClick(View view, int position);
    }

    public class myviewholder extends RecyclerView.ViewHolder {
        TextView txtname;
        ImageView img_player,imgUserTagSelected;
        ConstraintLayout container;
        /**
         * The same holder wraps both layouts, so each findViewById may return null when the
         * placeholder layout lacks that id.
         */
        public myviewholder(View view) {
            super(view);

            container = (ConstraintLayout) view.findViewById(R.id.containerUserTags);
            img_player = (ImageView) view.findViewById(R.id.img_tag_user);
            txtname = (TextView) view.findViewById(R.id.tag_user_name);
            imgUserTagSelected = (ImageView) view.findViewById(R.id.imgUserTagSelected);

            // These null checks let the placeholder holder be built without errors.
            if (txtname != null) {
                txtname.setTypeface(General.getLightTypeface());
            }
            if(imgUserTagSelected !=null){
                imgUserTagSelected.setImageResource(R.drawable.tick_mark);
            }
        }
    }
}
