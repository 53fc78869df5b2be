/*
 * Lists membership packages as a RecyclerView of images, one row per PackagesList entry, with each
 * image loaded by Picasso from the entry's getImg value. The constructor keeps the caller's list
 * by reference, so getItemCount and binding read it directly. A tap on a row's container is
 * passed, with the row's layout position, to the listener set through setOnMenuItemClickListener,
 * if there is one.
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

class PackagesAdapter extends RecyclerView.Adapter<PackagesAdapter.myviewholder> {

    private static final String TAG = "packagesAdapter";
    private ArrayList<PackagesList> list;
    PackagesAdapter(ArrayList<PackagesList> listdata) {
        this.list = listdata;
    }

    private OnMenuItemClickListener menuItemListener;

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemListener = listener;
    }

    /**
     * The second argument is the view type; every row uses the same packages layout.
     */
    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int position) {
        View listItem = View.inflate(App.getAppContext(), R.layout.packages_layout, null);
        return new myviewholder(listItem);
    }

    /**
     * A bind failure, such as an out-of-range position, is logged only in debug mode.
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
                    // getLayoutPosition gives the row's position in the latest layout. Taps made
                    // before a listener is set are dropped.
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
