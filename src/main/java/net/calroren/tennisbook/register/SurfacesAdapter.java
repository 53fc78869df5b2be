/*
 * Shows court surfaces in a RecyclerView, one row per SurfacesList entry with its name and, for
 * ids 1 to 4, a matching surface drawable. The adapter keeps the caller's list reference rather
 * than a copy, so the owner can fill that list later and call notifyDataSetChanged. Taps on a
 * row's container are passed, with the row's position, to the listener given to
 * setOnMenuItemClickListener, and are dropped while no listener is set.
 */
package net.calroren.tennisbook.register;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class SurfacesAdapter extends RecyclerView.Adapter<SurfacesAdapter.myviewholder> {

    private OnMenuItemClickListener menuItemListener;
    private List<SurfacesList> list;

    private final static String TAG = "surfacesAdapter";

    /**
     * Only the reference is stored, so entries the owner adds to this list later appear after a
     * notify call.
     */
    SurfacesAdapter(List<SurfacesList> list){
        this.list = list;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }
    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the parent's layout params while letting
        // RecyclerView attach the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.surfaces_layout, parent, false);
        myviewholder adapter = new myviewholder(view);
        return adapter;
    }

    @Override
    public void onBindViewHolder(myviewholder holder, final int position) {
        try {

            holder.txt.setText(list.get(position).getName());
            holder.txt.setTypeface(General.getLightTypeface());


            // The "any" row has no numeric id, so it is skipped before parsing. Any other
            // non-numeric id throws NumberFormatException, caught below, and the row's image
            // stays cleared.
            holder.img.setImageDrawable(null);
            if (!list.get(position).getId().equals("any")) {
                Integer idint = Integer.parseInt(list.get(position).getId());
                // An id that parses but is outside 1 to 4, such as "7", matches no branch, so the
                // row shows no image.
                if (idint == 1) {
                    holder.img.setImageResource(R.drawable.clay);
                } else if (idint == 2) {
                    holder.img.setImageResource(R.drawable.grass);
                } else if (idint == 3) {
                    holder.img.setImageResource(R.drawable.hard);
                } else if (idint == 4) {
                    holder.img.setImageResource(R.drawable.carpet);
                }
            }
        } catch (NumberFormatException e) {
            // Parse failures are logged only when DEBUG_MODE is on and are otherwise ignored.
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {

        // An empty list shows no rows.
        return list.size();
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView img;
        TextView txt;
        public myviewholder(View itemView){
            super(itemView);

            container=(RelativeLayout)itemView.findViewById(R.id.container_surfaces);
            img=(ImageView) itemView.findViewById(R.id.img_surface);
            txt=(TextView) itemView.findViewById(R.id.txt_surface);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        // getLayoutPosition gives the row's position at tap time, which the
                        // listener uses to index the same list.
                        menuItemListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });


        }
    }
}
