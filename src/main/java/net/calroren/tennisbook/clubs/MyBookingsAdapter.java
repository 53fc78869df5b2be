/*
 * Feeds a RecyclerView of the user's court bookings from a list of MyBookingsList entries. Each
 * row shows the player's circular photo, name, date, and start and end hours. Rows share one
 * layout, but getItemViewType returns the position itself, so every row has its own view type and
 * a holder is reused only for that same position. A tap on a row's container goes to an optional
 * listener, along with the position captured at bind time.
 */
package net.calroren.tennisbook.clubs;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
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

class MyBookingsAdapter extends RecyclerView.Adapter<MyBookingsAdapter.ViewHolder> {

    private final static String TAG = "myBookingsAdapter";
    private List<MyBookingsList> data;
    private OnMenuItemClickListener menuItemListener;

    MyBookingsAdapter(List<MyBookingsList> data) {
        this.data = data;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener){this.menuItemListener=menuItemListener;}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView, which attaches the view itself later.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_bookings_layout, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.name.setText(data.get(position).getPlayerName());
            // Builds the labels by plain concatenation; for example, hourFrom "10:00" shows as
            // "From: 10:00", and the date gets a trailing ", " so it reads on from the hours.
            String date = data.get(position).getDate() + ", ";
            String fr = "From: " + data.get(position).getHourFrom();
            String to = "To: " + data.get(position).getHourTo();
            holder.date.setText(date);
            holder.from.setText(fr);
            holder.to.setText(to);
            Picasso.with(App.getAppContext())
                    .load(data.get(position).getPlayerImg())
                    .transform(new CircleTransform())
                    .into(holder.img);

            holder.name.setTypeface(General.getMediumTypeface());
            holder.date.setTypeface(General.getLightTypeface());
            holder.from.setTypeface(General.getLightTypeface());
            holder.to.setTypeface(General.getLightTypeface());
            // A new listener is set on every bind; since position is the final parameter, it
            // reports the position this row had when it was bound, not a value read at tap time.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(v, position);
                    }
                }
            });

        } catch (Exception e) {
            // Any binding failure leaves the row partly filled and is logged only in debug mode.
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onBindViewHolder: ", e);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView name;
        private TextView date;
        private TextView from;
        private TextView to;
        private ImageView img;

        public ViewHolder(View v, int viewType) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.container_my_bookings);
            name = (TextView) v.findViewById(R.id.txt_booking_player);
            date = (TextView) v.findViewById(R.id.txt_booking_date);
            from = (TextView) v.findViewById(R.id.txt_booking_from);
            to = (TextView) v.findViewById(R.id.txt_booking_to);
            img = (ImageView) v.findViewById(R.id.pl_img);

        }

        /**
         * Exposes the clickable container to code outside the adapter.
         */
        public RelativeLayout getContainer() {
            return container;
        }
    }
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
}
