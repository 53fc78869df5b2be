/*
 * A RecyclerView adapter that shows each invited player's name, a circular avatar or default icon,
 * and their confirmation status. It reads the caller's list directly, so it reflects entries added
 * before notifyDataSetChanged. A tap on the avatar is forwarded through OnMenuItemClickListener
 * with the row's layout position.
 */
package net.calroren.tennisbook.deepLinks;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

class InvitationPlayersAdapter extends RecyclerView.Adapter<InvitationPlayersAdapter.myviewholder> {
    private Context context;
    private List<InvitationPlayersList> list;
    private OnMenuItemClickListener menuItemListener;

    InvitationPlayersAdapter(Context context, ArrayList<InvitationPlayersList> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemListener = listener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the application context and no parent, so the root layout
        // parameters from the XML are not applied against the RecyclerView.
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.invitation_layout, null));

    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        try {
            holder.txtName.setText(list.get(position).getName());
            holder.txtConfirmed.setTypeface(General.getLightTypeface());
            // NO_CACHE skips the memory cache lookup and NO_STORE skips storing the result, so
            // avatars are never served from memory. Picasso rejects an empty path, so a player
            // without one gets the default icon.
            if (!list.get(position).getImg().equals("")) {
                Picasso.with(context).load(list.get(position).getImg()).transform(new CircleTransform()).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(holder.img);
            } else {
                // Cancelling first stops a pending load from the row's previous player from
                // overwriting the default icon on a recycled holder.
                Picasso.with(context).cancelRequest(holder.img);
                holder.img.setImageResource(R.drawable.prof_icont);
            }
            // Only 0 and 1 are handled. Any other value leaves the status text and color from the
            // layout or from a previous binding.
            if (list.get(position).getConfirm() == 0) {
                holder.txtConfirmed.setText("Not yet confirmed");
                holder.txtConfirmed.setTextColor(Color.RED);
            } else if (list.get(position).getConfirm() == 1) {
                holder.txtConfirmed.setText("Confirmed");
                holder.txtConfirmed.setTextColor(ContextCompat.getColor(context, R.color.LOGO_BLUE));
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e("invitePlayerAdapter", "onBindViewHolder: ", e);
            }

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView img;
        TextView txtName;
        TextView txtConfirmed;

        public myviewholder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container_invitation);
            txtName = (TextView) itemView.findViewById(R.id.txt_invitation_name);
            txtConfirmed = (TextView) itemView.findViewById(R.id.txt_invitation_status);
            img = (ImageView) itemView.findViewById(R.id.img_invitation);
            // Only the avatar is clickable. getLayoutPosition is read at click time, so the
            // position matches the row that is currently shown.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(myviewholder.this.itemView, getLayoutPosition());
                    }
                }
            });
            txtName.setTypeface(General.getBoldTypeface());
        }
    }

    /**
     * The fragment implements this interface to open the tapped player's profile.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
}
