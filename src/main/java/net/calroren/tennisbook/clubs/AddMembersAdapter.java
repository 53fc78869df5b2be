/*
 * Shows a list of members, one row each with a circular avatar and a name. Each row has a delete
 * icon; tapping it passes the row view and its current position to an optional listener. The
 * adapter does not remove anything itself, so the listener's owner must change the list and notify
 * the adapter. Avatars are loaded with Picasso's memory cache turned off for both reading and
 * writing.
 */
package net.calroren.tennisbook.clubs;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class AddMembersAdapter extends RecyclerView.Adapter<AddMembersAdapter.myviewholder>{
    /**
     * Kept by reference from the constructor. It must be non-null because getItemCount calls
     * size() on it directly.
     */
    private List<AddMembersList> lists;
    private static final String TAG = "addMembersAdapter";
    /**
     * Null until setOnMenuItemClickListener is called. Until then, taps on the delete icon do
     * nothing.
     */
    private OnMenuItemClickListener menuItemListener;

    public AddMembersAdapter(List<AddMembersList> lists)
    {
        this.lists = lists;
    }
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener){
        this.menuItemListener = listener;
    }

    @Override
    public AddMembersAdapter.myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_* attributes on the row's root view are not
        // applied.
        View view = View.inflate(App.getAppContext(),R.layout.layout_add_member,null);
        return new AddMembersAdapter.myviewholder(view);
    }

    @Override
    public void onBindViewHolder(AddMembersAdapter.myviewholder holder, int position) {
        try {

            // NO_CACHE skips reading from the memory cache and NO_STORE skips writing to it, so
            // every bind loads the image again.
            Picasso.with(App.getAppContext())
                    .load(lists.get(position).getImg())
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .transform(new CircleTransform()).into(holder.imageview);
            holder.txtMemberName.setText(lists.get(position).getName());
            holder.txtMemberName.setTypeface(General.getLightTypeface());

        } catch (Exception e)
        {
            if (Constants.DEBUG_MODE){
                Log.e(TAG, "onBindViewHolder: ",e );
            }
        }
    }

    @Override
    public int getItemCount() {
        return  lists.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder
    {
        ImageView imageview;RelativeLayout container;TextView txtMemberName;ImageView imgDelete;
        public myviewholder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.container_member_add);
            imageview = (ImageView) itemView.findViewById(R.id.img_member_add);
            txtMemberName = (TextView) itemView.findViewById(R.id.member_name);
            imgDelete = (ImageView)itemView.findViewById(R.id.delete_member);

            // The click listener is attached once per holder. getLayoutPosition is read at click
            // time, so a recycled holder reports the row it shows now, not the row it was created
            // for.
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (menuItemListener != null) {
                        // Passes the whole row view, not the delete icon that was tapped.
                        menuItemListener.onItemClick(myviewholder.this.itemView, getLayoutPosition());
                    }
                }
            });


        }
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
}
