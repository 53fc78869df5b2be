/*
 * Binds a list of players for inviting, with one row type per player and a second row type for a
 * loading entry. An item whose id is "loadinvite" becomes that loading row, which uses its own
 * layout and receives no data. Every other item shows photo, name, hand, level, distance in km and
 * age. A tap on the photo goes to OnMenuItemClickListener and a tap on the invite button goes to
 * OnMenuItemClickButtonListener, each with the current adapter position.
 */
package net.calroren.tennisbook.invite;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.CircleTransform;

class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.myviewholder> {
    private static final String TAG = "inviteAdapter";
    /**
     * The list is held by reference, so the caller can append or remove the "loadinvite" entry in
     * place and then notify the adapter.
     */
    private List<InviteList> list;
    private OnMenuItemClickListener menuItemListener;
    private OnMenuItemClickButtonListener menuButtonItemListener;

    InviteAdapter(ArrayList<InviteList> list) {
        this.list = list;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;

    }

    public void setOnMenuItemButtonClickListener(OnMenuItemClickButtonListener menuButtonItemListener) {
        this.menuButtonItemListener = menuButtonItemListener;

    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item_list = null;
        myviewholder viewHolder = null;

        // Type 1 is a player row; every other type, which here can only be 2, gets the loading
        // layout.
        if (viewType == 1) {
            // Both layouts are inflated with no parent, so RecyclerView supplies the row's layout
            // parameters.
            item_list = View.inflate(App.getAppContext(), R.layout.invite_layout, null);
            viewHolder = new myviewholder(item_list);
        } else {
            item_list = View.inflate(App.getAppContext(), R.layout.loadinvite, null);
            viewHolder = new myviewholder(item_list);
        }


        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Comparing the id to "loadinvite" throws if an item has a null id; getItemViewType has no
        // catch, so such an item stops the list from binding.
        return (list.get(position).getId().equals("loadinvite")) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        try {
            // The loading row is skipped here, so its holder's views are never touched.
            if (!list.get(position).getId().equals("loadinvite")) {
                // Picasso reads no cached copy of the photo because of NO_CACHE, though the result
                // may still be stored for others.
                if (!list.get(position).getImg().equals("")) {
                    Picasso.with(App.getAppContext())
                            .load(list.get(position).getImg())
                            .transform(new CircleTransform())
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(holder.img_player);
                } else {
                    // The pending request is cancelled first so a photo still loading for the item
                    // this holder showed before cannot overwrite the default profile image.
                    Picasso.with(App.getAppContext()).cancelRequest(holder.img_player);
                    holder.img_player.setImageResource(R.drawable.profile);
                }
                holder.txtname.setText(list.get(position).getName());
                holder.txthand.setText(list.get(position).getHand());
                holder.txtlevel.setText(list.get(position).getLevel());
                // The distance always gets a " km" suffix; for a distance of "3.2" the row shows
                // "3.2 km".
                holder.txtdist.setText(list.get(position).getDistance() + " km");
                holder.txtAge.setText(list.get(position).getAge());

                // Listeners are replaced on every bind and read their fields at click time, so
                // listeners set after binding still receive taps.
                holder.btnInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuButtonItemListener != null) {
                            // The button listener receives the whole row view, while the photo
                            // listener below receives the photo view itself.
                            menuButtonItemListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                        }
                    }
                });

                holder.img_player.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuItemListener != null) {
                            menuItemListener.onItemClick(view, holder.getAdapterPosition());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Errors are only logged in debug builds, with no crash report, and the row keeps the
            // values already set.
            if (Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", e);
        }
    }//----end of onBind Viewholder

    @Override
    public int getItemCount() {
        return list.size();
    }

    //creating ViewHolder
    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView img_player;
        TextView txtname;
        TextView txthand;
        TextView txtlevel;
        TextView txtdist;
        TextView txtAge;
        LinearLayout btnInvite;
        TextView txtLevelDescr, txtHandDescr, txtAgeDescr, txtDistanceDescr, txtInviteDescr;

        /**
         * The same holder class serves both row types, so findViewById can return null for views
         * the loading layout does not have.
         */
        public myviewholder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.container_invite);
            img_player = (ImageView) view.findViewById(R.id.img_invite_pic);
            txtname = (TextView) view.findViewById(R.id.txt_invite_nickname);
            txthand = (TextView) view.findViewById(R.id.txt_invite_hand);
            txtlevel = (TextView) view.findViewById(R.id.txt_invite_level);
            txtdist = (TextView) view.findViewById(R.id.txt_invite_km);
            txtAge = (TextView) view.findViewById(R.id.txt_invite_age);
            btnInvite = (LinearLayout) view.findViewById(R.id.invite_btn_layout);
            txtLevelDescr = (TextView) view.findViewById(R.id.level_descr);
            txtHandDescr = (TextView) view.findViewById(R.id.hand_descr);
            txtAgeDescr = (TextView) view.findViewById(R.id.age_descr);
            txtDistanceDescr = (TextView) view.findViewById(R.id.distance_descr);
            txtInviteDescr = (TextView) view.findViewById(R.id.invite_descr);

            // the loading row layout lacks these views, hence the null checks
            if (txtlevel != null) txtlevel.setTypeface(General.getLightTypeface());
            if (txthand != null) txthand.setTypeface(General.getLightTypeface());
            if (txtdist != null) txtdist.setTypeface(General.getLightTypeface());
            if (txtAge != null) txtAge.setTypeface(General.getLightTypeface());
            if (txtLevelDescr != null) txtLevelDescr.setTypeface(General.getBoldTypeface());
            if (txtHandDescr != null) txtHandDescr.setTypeface(General.getBoldTypeface());
            if (txtAgeDescr != null) txtAgeDescr.setTypeface(General.getBoldTypeface());
            if (txtDistanceDescr != null) txtDistanceDescr.setTypeface(General.getBoldTypeface());
            if (txtInviteDescr != null) txtInviteDescr.setTypeface(General.getBoldTypeface());

            if (txtname != null) txtname.setTypeface(General.getBoldTypeface());


        }


    }


    /**
     * Both listener interfaces have the same signature; they differ only in the tap they receive.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View itemView, int position);
    }

    interface OnMenuItemClickButtonListener {
        void onItemClick(View itemView, int position);
    }


}
