/*
 * Shows membership packages as image rows in a RecyclerView, one per PackagesList entry, with
 * Picasso loading each image from the entry's getImg value. The list passed to the constructor is
 * kept by reference, so size and binding always come from the caller's current list. Taps on a
 * row's container go, with that row's layout position, to the optional listener registered through
 * setOnMenuItemClickListener.
 */
package net.calroren.tennisbook.membership;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.R;

class PackagesGuestOwnerAdapter extends RecyclerView.Adapter<PackagesGuestOwnerAdapter.myviewholder> {

    private static final String TAG = "packageOwnerAdapter";
    private ArrayList<PackagesList> list;
    PackagesGuestOwnerAdapter(ArrayList<PackagesList> listdata) {
        this.list = listdata;
    }

    private OnMenuItemClickListener menuItemListener;

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemListener = listener;
    }

    /**
     * The second argument is really the view type and is unused, since every row inflates the same
     * packages layout.
     */
    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int position) {
        View listItem = View.inflate(App.getAppContext(), R.layout.packages_layout, null);
        return new myviewholder(listItem);
    }

    /**
     * Exceptions while binding, such as an index past the end of the list, are logged only in
     * debug builds.
     */
    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        try{
            Picasso.with(App.getAppContext()).load(list.get(position).getImg()).into(holder.img_package);
        } catch ( Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", e);
        }
    }



    @Override
    public int getItemCount() {
        return list.size();
    }


    public interface OnMenuItemClickListener {
        void onItemClick(View v, int position);
    }

    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView img_package;

        public myviewholder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container_packages);
            img_package = (ImageView) itemView.findViewById(R.id.img_package);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener registered the tap is dropped; otherwise the row's position
                    // from the latest layout pass is reported.
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
