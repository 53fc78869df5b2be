/*
 * Binds a list of book clubs into rows that show a circular logo, the club name and a plus or
 * unplus marker. The caller supplies the list and registers an OnMenuItemClickListener. Taps on
 * the marker are passed back with the row view and its position. The selection state lives in the
 * list items, and this adapter only reads it.
 */
package net.calroren.tennisbook.invite;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import net.calroren.tennisbook.helpers.CircleTransform;

class BookClubsAdapter extends RecyclerView.Adapter<BookClubsAdapter.myviewholder> {
    private static final String TAG = "bookClubsAdapter";
    /**
     * The list is stored by reference, so items the caller changes or adds appear once the adapter
     * is notified.
     */
    private List<BookClubsList> lists;
    private OnMenuItemClickListener menuItemListener;
    private Context context;

    // Define the listener interface
    public interface OnMenuItemClickListener {
        void onItemClick(View itemView, int position);
    }

    BookClubsAdapter(Context context, List<BookClubsList> lists) {
        this.lists = lists;
        this.context=context;
    }


    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;

    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item_list = null;
        myviewholder viewHolder = null;
        // The row is inflated from the application context with no parent; the same layout is used
        // for every row because getItemViewType is not overridden.
        item_list = View.inflate(App.getAppContext(), R.layout.book_clubs_layout, null);
        viewHolder = new myviewholder(item_list);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        try {
            // Picasso throws on an empty path but makes no request for a null one, so an empty or
            // null URL is turned into null before loading.
            String img = lists.get(position).getImg();
            Picasso.with(context)
                    .load(TextUtils.isEmpty(img) ? null : img)
                    .noFade()
                    .transform(new CircleTransform())
                    .into(holder.imageview);
            holder.txtClubName.setText(lists.get(position).getName());
            holder.txtClubName.setTypeface(General.getLightTypeface());

            // Both branches set an image, so a recycled row never keeps the marker from the item
            // it showed before.
            if (lists.get(position).isSelected) {
                holder.imgSelected.setImageResource(R.drawable.plus);
            } else {
                holder.imgSelected.setImageResource(R.drawable.unplus);
            }
        } catch (Exception e) {
            // Any failure, such as a position outside the list, is only logged in debug builds,
            // and the row keeps whatever was bound before the failure.
            if (Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    //creating ViewHolder
    public class myviewholder extends RecyclerView.ViewHolder {
        ImageView imageview;
        ImageView imgSelected;
        TextView txtClubName;
        RelativeLayout container;

        public myviewholder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.container_book_clubs);
            imageview = (ImageView) view.findViewById(R.id.img_book_club);
            txtClubName = (TextView) view.findViewById(R.id.club_name);
            imgSelected = (ImageView) view.findViewById(R.id.chk_book_club);
            // The listener field is read at click time, so a listener set after rows were created
            // still receives taps.
            imgSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuItemListener != null) {
                        // getLayoutPosition gives the position as currently drawn, which can lag
                        // behind the adapter position while updates are pending.
                        menuItemListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }


    }

}
