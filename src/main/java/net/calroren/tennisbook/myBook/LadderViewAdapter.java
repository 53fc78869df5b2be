/*
 * Binds a list of ladder entries into RecyclerView rows, each showing a position, a name, a
 * confirmation status and a circular player photo on alternating backgrounds. Clicks are passed on
 * to two optional listeners set after construction: the photo goes to the menu listener and the
 * delete icon goes to the delete listener. The delete icon is hidden unless the owner flag given
 * to the constructor is "1". Any exception while binding is caught and only logged in debug mode,
 * so that row keeps whatever was set before the failure.
 */
package net.calroren.tennisbook.myBook;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.CircleTransform;

class LadderViewAdapter extends RecyclerView.Adapter<LadderViewAdapter.myviewholder> {

    private List<LadderViewList> ltlist;
    private OnMenuItemClickListener menuItemListener;
    private OnDeleteItemClickListener deleteItemListener;
    /**
     * Compared against "1" in each bind; any other value hides the delete icon in every row.
     */
    private String isOwner;

    LadderViewAdapter(List<LadderViewList> ltlist, String isowner) {
        this.ltlist = ltlist;
        this.isOwner = isowner;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    void setOnDeleteItemClickListener(OnDeleteItemClickListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(App.getAppContext(), R.layout.ladder_layout, null);
        return new myviewholder(view);
    }

    public void onBindViewHolder(final myviewholder holder, int position) {

        try {
            // Positions are shrunk to fit by text length, in order so the last match wins: 3
            // characters give 15, 4 give 11, and 5 or more give 9 ("12345" ends at 9). Two or
            // fewer characters keep the layout's own size.
            holder.txtpos.setText(ltlist.get(position).getPosition());
            // Holders are recycled, so the size is first reset to the layout's original pixel
            // size; the unit must be pixels because getTextSize() reports pixels, while the later
            // setTextSize calls use the default scaled unit.
            holder.txtpos.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultPosSize);
            if (holder.txtpos.getText().length() > 2)
                holder.txtpos.setTextSize(15);
            if (holder.txtpos.getText().length() > 3)
                holder.txtpos.setTextSize(11);
            if (holder.txtpos.getText().length() >= 5)
                holder.txtpos.setTextSize(9);

            // Tests the lowest bit, so rows 0, 2, 4 get the translucent grey and rows 1, 3, 5 get
            // white.
            if ((position & 1) == 0) {

                holder.container.setBackgroundColor(Color.parseColor("#60E9E9E9"));
            } else {
                holder.container.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            // A full name of 22 or more characters is replaced by getName(); 21 characters or
            // fewer is shown as is.
            if (ltlist.get(position).getName_full().length() > 21) {
                holder.txtname.setText(ltlist.get(position).getName());
            } else {
                holder.txtname.setText(ltlist.get(position).getName_full());
            }
            holder.txtname.setTypeface(General.getLightTypeface());
            holder.txtpos.setTypeface(General.getLightTypeface());
            holder.txtLadStatus.setTypeface(General.getLightTypeface());
            // Only "0" and "1" set the status; any other value leaves the text and colour the
            // recycled holder last showed.
            if (ltlist.get(position).getConfirmed().equals("0")) {

                holder.txtLadStatus.setText("Not yet confirmed");
                holder.txtLadStatus.setTextColor(Color.RED);
            } else if (ltlist.get(position).getConfirmed().equals("1")) {
                holder.txtLadStatus.setText("Confirmed");
                holder.txtLadStatus.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_BLUE));
            }
            // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the result out of it, so
            // the photo is loaded again on every bind.
            Picasso.with(App.getAppContext()).load(ltlist.get(position).getImg()).transform(new CircleTransform())
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(holder.imgPlayer);
            // The position is read at click time with getAdapterPosition() rather than captured
            // here, so it stays correct after items move.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteItemListener != null) {
                        deleteItemListener.onItemClick(view, holder.getAdapterPosition());
                    }
                }
            });
            if (!isOwner.equals("1"))
                holder.imgDelete.setVisibility(View.GONE);
        } catch (Exception e) {

            if (Constants.DEBUG_MODE)
                Log.e("ladderViewAdapter", "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        return ltlist.size();
    }

    interface OnDeleteItemClickListener {
        void onItemClick(View view, int position);

    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

    public class myviewholder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView txtpos, txtname, txtLadStatus;
        ImageView imgPlayer, imgDelete;
        /**
         * Captured in the constructor before any bind changes it, so it holds the layout's own
         * size in pixels.
         */
        float defaultPosSize;

        public myviewholder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.container_ladder);
            txtpos = (TextView) view.findViewById(R.id.lad_pos_txt);
            defaultPosSize = txtpos.getTextSize();
            txtname = (TextView) view.findViewById(R.id.lad_name);
            imgPlayer = (ImageView) view.findViewById(R.id.img_ladder_player);
            imgDelete = (ImageView) view.findViewById(R.id.delete_player_img);
            txtLadStatus = (TextView) view.findViewById(R.id.lad_status);

            imgPlayer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (menuItemListener != null) {
                        // Reports the whole row view and its layout position, not the clicked
                        // photo view.
                        menuItemListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }
}
