/*
 * Binds a list of Follower entries to a RecyclerView, using a loading placeholder row for entries
 * whose id is "loadfollow" and a full follower row for all others. A full row loads the avatar
 * with Picasso through a circle transform and shows the name, a "follows you" label and a
 * Follow/Following button, but hides the label and button on the logged-in user's own row. Taps on
 * the button and on the avatar go to two optional listeners with the holder's adapter position at
 * tap time. The list is held by reference, so callers change it themselves and then notify the
 * adapter, for example through add.
 */
package net.calroren.tennisbook.followers;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.CircleTransform;

public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.myviewholder> {

    private static final String TAG = "FollowersAdapter";
    /**
     * Shared with the caller; changes made elsewhere must be followed by a notify call before the
     * RecyclerView sees them.
     */
    private ArrayList<Follower> list;
    /**
     * Replaced in the constructor; compared with each follower id to detect the user's own row.
     */
    private String loggedInUserId = "0";
    private OnMenuItemClickButtonListener menuButtonItemListener;
    private OnMenuItemClickListener menuItemListener;

    /**
     * Only notifies; the caller must already have inserted the item into the shared list at pos,
     * or the adapter and list fall out of step.
     */
    public void add(int pos){
        FollowersAdapter.this.notifyItemInserted(pos);
    }

    /**
     * Used for both row layouts; in the placeholder layout these views may not exist, so
     * findViewById can return null, hence the null checks below.
     */
    public class myviewholder extends RecyclerView.ViewHolder {
        ImageView img_player;
        TextView txtname, txtFollowStatus;
        RelativeLayout container;
        Button btnFollow;

        public myviewholder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.containerFollowList);
            img_player = (ImageView) itemView.findViewById(R.id.img_follow_add);
            txtname = (TextView) itemView.findViewById(R.id.txtFollowListName);
            txtFollowStatus = (TextView) itemView.findViewById(R.id.txtFollowListStatus);
            btnFollow = (Button) itemView.findViewById(R.id.btnFollowList);
            if(btnFollow != null) {
                btnFollow.setTypeface(General.getLightTypeface());
                // On API level 19 and below the button text is set to size 13.
                if(Build.VERSION.SDK_INT <= 19)
                    btnFollow.setTextSize(13);
            }
            if(txtFollowStatus != null){
                txtFollowStatus.setTypeface(General.getLightTypeface());
            }
            if(txtname != null){
                txtname.setTypeface(General.getLightTypeface());
            }
        }
    }

    /**
     * Package-private, so only classes in this package can build the adapter.
     */
    FollowersAdapter(ArrayList<Follower> followers, String loggedInUserId){
        this.list = followers;
        this.loggedInUserId = loggedInUserId;
    }
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener){
        this.menuItemListener = listener;
    }
    public void setOnMenuItemButtonClickListener(OnMenuItemClickButtonListener listener){
        this.menuButtonItemListener = listener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 inflates the full follower row; any other type (2 from getItemViewType) inflates
        // the placeholder.
        if(viewType == 1)
            return new myviewholder(View.inflate(App.getAppContext(), R.layout.layout_follow_list, null));
        else
            return new myviewholder(View.inflate(App.getAppContext(), R.layout.load_follow, null));
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes getId() is never null; a null id would throw here, outside any try block.
        if (list.get(position).getId().equals("loadfollow")) {

            return 2;
        } else
            return 1;
    }

    @Override
    public void onBindViewHolder(final myviewholder holder, int position) {
        // Any exception while binding, such as a null image or name, is caught and logged, which
        // can leave the row partly bound with the recycled holder's old content.
        try {
            // Placeholder rows need no binding.
            if (!list.get(position).getId().equals("loadfollow")) {

                // An empty image string means no avatar: the pending Picasso load is cancelled
                // first so an earlier request for this recycled holder cannot overwrite the
                // default icon.
                if (!list.get(position).getImg().equals("")) {
                    Picasso.with(App.getAppContext())
                            .load(list.get(position).getImg())
                            .transform(new CircleTransform())
                            .into(holder.img_player);
                } else {
                    Picasso.with(App.getAppContext()).cancelRequest(holder.img_player);
                    holder.img_player.setImageResource(R.drawable.prof_icont);
                }

                holder.txtname.setText(list.get(position).getFullname());

                //if the current user id and list id is same then don't show `follow` buttons
                if(!loggedInUserId.equals(list.get(position).getId())) {
                    // Visibility is reset on every bind because holders are recycled; a holder
                    // last used for the user's own row would otherwise keep these views hidden.
                    holder.btnFollow.setVisibility(View.VISIBLE);
                    holder.txtFollowStatus.setVisibility(View.VISIBLE);

                    // Only the value 1 shows the label; any other value clears text left over from
                    // a recycled row.
                    if (list.get(position).getFollowsMe() == 1) {
                        holder.txtFollowStatus.setText("follows you");
                    } else
                        holder.txtFollowStatus.setText("");

                    // 1 gives the filled "Following" style and anything else the unfilled "Follow"
                    // style; both set text and background so recycled rows never mix states.
                    if (list.get(position).getiFollow() == 1) {
                        //already following
                        holder.btnFollow.setBackgroundResource(R.drawable.follow_btn_filled);
                        holder.btnFollow.setText("Following");
                        holder.btnFollow.setTextColor(Color.WHITE);
                    } else {
                        //not following
                        holder.btnFollow.setBackgroundResource(R.drawable.follow_btn_unfilled);
                        holder.btnFollow.setText("Follow");
                        holder.btnFollow.setTextColor(Color.WHITE);
                    }
                    // The position is read when the tap happens, not when the row is bound, so it
                    // follows later inserts and moves; it can be RecyclerView.NO_POSITION (-1) if
                    // the row was removed.
                    holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (menuButtonItemListener != null) {
                                menuButtonItemListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                            }
                        }
                    });
                }
                else {
                    // The user's own row hides the button and the label, but the avatar click
                    // below stays active.
                    holder.btnFollow.setVisibility(View.GONE);
                    holder.txtFollowStatus.setVisibility(View.GONE);
                }
                // Set for every non-placeholder row, including the user's own, and passes the
                // tapped image view rather than the whole row.
                holder.img_player.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemListener != null) {
                            menuItemListener.onItemClick(v, holder.getAdapterPosition());
                        }
                    }
                });
            }
        }catch (Exception ex){
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onBindViewHolder: ",ex );
        }
    }

    @Override
    public int getItemCount() {
        // Counts placeholder entries too, since they live in the same list.
        return list.size();
    }

    /**
     * Package-private, unlike OnMenuItemClickListener, so only this package can implement the
     * button listener.
     */
    interface OnMenuItemClickButtonListener {
        void onItemClick(View view, int pos);
    }
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int pos);
    }
}
