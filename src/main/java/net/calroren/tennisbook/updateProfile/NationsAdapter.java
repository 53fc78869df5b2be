/*
 * Shows a list of ListNations entries as rows, each with a bold name and an icon that Picasso
 * loads, and reports row taps to one optional listener. The list is held by reference and read on
 * every bind and count, so a caller that changes it has to notify the adapter itself. A tap
 * reaches the listener with the row view and its layout position, which indexes that same list.
 */
package net.calroren.tennisbook.updateProfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class NationsAdapter extends RecyclerView.Adapter<NationsAdapter.myviewholder> {

    private static final String TAG = "NationsAdapter" ;
    private OnMenuItemClickListener menuItemListener ;
    private List<ListNations> mlist ;
    private Context context ;

    /**
     * Keeps the caller's list reference. The given context is used only for Picasso calls, while
     * rows are inflated with the application context.
     */
    NationsAdapter(Context context , List<ListNations> mlist){
        this.mlist = mlist ;
        this.context = context ;
    }

    /**
     * Only one listener is kept: a later call replaces it, and null turns click reporting off.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener){
        this.menuItemListener = menuItemListener ;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.countries_layout,null));
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        // Any failure while binding, such as a position past the end of the list, is caught, so
        // the row falls back to the logo instead of crashing the list.
        try {
            holder.txt.setText(mlist.get(position).getName());
            // If the icon fails to load, Picasso shows the logo drawable in its place.
            Picasso.with(context).load(mlist.get(position).getIcon()).error(R.drawable.logo).into(holder.img);
        }catch (Exception e){
            if (Constants.DEBUG_MODE){Log.e(TAG, "onBindViewHolder: ", e); }
            // Cancelling first stops an earlier request on this recycled ImageView from
            // overwriting the fallback logo later.
            Picasso.with(context).cancelRequest(holder.img);
            holder.img.setImageResource(R.drawable.logo);

        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder {
        ImageView img ;
        TextView txt ;
        RelativeLayout container ;

        public myviewholder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.container_nations);
            img = (ImageView) view.findViewById(R.id.img_nation);
            txt = (TextView) view.findViewById(R.id.txt_nation);
            txt.setTypeface(General.getBoldTypeface());

            // The listener is read at click time, so a listener set after the rows exist still
            // receives taps.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null){
                        // Passes itemView, the whole row, rather than the tapped container view.
                        menuItemListener.onItemClick(itemView,getLayoutPosition());
                    }
                }
            });
        }
    }

    public  interface OnMenuItemClickListener{
        void onItemClick(View view , int position) ;
    }
}
