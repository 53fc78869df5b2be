/*
 * Shows a list of package images in a RecyclerView and passes taps on each row to an optional
 * listener. The constructor keeps the given list by reference, and getItemCount reads its size.
 * onBindViewHolder loads the image for the row's position with Picasso. The view holder attaches
 * its click handler once, when it is created, but reads the listener field at tap time, so a
 * listener set later through setOnMenuItemClickListener still receives taps, and with no listener
 * set, taps are ignored.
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

class PackagesGuestPlayerAdapter extends RecyclerView.Adapter<PackagesGuestPlayerAdapter.myviewholder> {

    private static final String TAG = "packagePlayerAdapter";

    private ArrayList<PackagesList> list;

    private OnMenuItemClickListener menuItemListener;

    PackagesGuestPlayerAdapter(ArrayList<PackagesList> list) {
        this.list = list;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemListener = listener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so layout params on the root of the XML are not
        // resolved against the RecyclerView.
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.packages_layout, null));

    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        try {
            // Only the image is bound. A failure here, such as a position outside the list, is
            // logged in debug builds, and the row keeps whatever image it already showed.
            Picasso.with(App.getAppContext()).load(list.get(position).getImg()).into(holder.img_package);

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onBindViewHolder: ", e);
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }


    public class myviewholder extends RecyclerView.ViewHolder {
        ImageView img_package;
        RelativeLayout container;

        public myviewholder(View view) {
            super(view);
            container = view.findViewById(R.id.container_packages);
            img_package = view.findViewById(R.id.img_package);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuItemListener != null) {
                        // The position is read when the tap happens rather than captured at bind
                        // time, so it reflects the holder's current place in the layout.
                        menuItemListener.onItemClick(view, myviewholder.this.getLayoutPosition());
                    }
                }
            });
        }
    }
}
