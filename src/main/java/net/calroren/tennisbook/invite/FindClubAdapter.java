/*
 * Binds a list of clubs into cards showing name, street, distance in km, price and a circular
 * logo. Three optional listeners, for the logo, the map area and the book area, each receive the
 * clicked view and the current adapter position. Listeners are installed during each bind and read
 * their field at click time, so a listener can be set or replaced after the rows exist. Any
 * exception while binding a row is logged in debug builds and sent as a crash report.
 */
package net.calroren.tennisbook.invite;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;

class FindClubAdapter extends RecyclerView.Adapter<FindClubAdapter.ViewHolder> {
    private static final String TAG = "findClubAdapter";
    private OnMenuItemClickListener menuItemListener;
    private OnMenuBookClickListener mbookItemListener;
    /**
     * The list is held by reference; changes to it show only after the adapter is notified.
     */
    private List<FindClubList> data;
    private OnMapItemClickListener mapItemListener;

    FindClubAdapter(List<FindClubList> data) {
        this.data = data;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    void setOnMapItemClickListener(OnMapItemClickListener mapItemListener) {
        this.mapItemListener = mapItemListener;
    }

    void setOnBokItemClickListener(OnMenuBookClickListener mbookItemListener) {
        this.mbookItemListener = mbookItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflating against the parent without attaching keeps the layout parameters of the row's
        // root element.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.find_club_layout, parent, false);
        // viewType is the row position, as getItemViewType below returns it.
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.title.setText(data.get(position).getTitle());
            holder.street.setText(data.get(position).getStreet());
            holder.distance.setText(data.get(position).getDistance() + " km");
            // An empty image string skips loading; a null one throws here, and the catch below
            // then leaves the rest of the row unbound.
            if (!data.get(position).getImg().equals("")) {
                // Both memory policies make Picasso neither read nor store the logo in its memory
                // cache, so each bind fetches it again.
                Picasso.with(App.getAppContext())
                        .load(data.get(position).getImg())
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .transform(new CircleTransform())
                        .into(holder.clubImg);

            }
            // The distance is hidden when empty and shown otherwise, since a holder may be rebound
            // at the same position after the list changes.
            if (data.get(position).getDistance().equals("")) {
                holder.distance.setVisibility(View.GONE);
            } else {
                holder.distance.setVisibility(View.VISIBLE);
            }

            // The price is shown as given, with no unit added, unlike the distance.
            holder.txtprice.setText(data.get(position).getPrice());

            // Click listeners are replaced on every bind; reading getAdapterPosition at click time
            // gives the row's current place even after items above it are inserted or removed.
            holder.clubImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (menuItemListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row was
                        // removed before the click was handled.
                        menuItemListener.onItemClick(view, holder.getAdapterPosition());
                    }
                }
            });
            holder.layoutMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mapItemListener != null)
                        mapItemListener.onItemClick(view, holder.getAdapterPosition());
                }
            });

            holder.layoutBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mbookItemListener != null)
                        mbookItemListener.onItemClick(view, holder.getAdapterPosition());
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Each position gets its own view type, so RecyclerView recycles a holder only for the same
     * position; for example, position 5 never reuses the holder made for position 2.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    //creating ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView title;
        private TextView street;
        private TextView distance;
        private TextView txtprice;
        private TextView streetDescr;
        private TextView distancedescr;
        private TextView txtpriceDescr;
        private ImageView clubImg;
        private LinearLayout layoutMap;
        private LinearLayout layoutBook;

        /**
         * Typefaces are set once here: values get the medium typeface and their labels the light
         * one, so binding only needs to set text.
         */
        public ViewHolder(View view, int viewType) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.container_find_club);
            title = (TextView) view.findViewById(R.id.txt_book_club_name);
            street = (TextView) view.findViewById(R.id.txt_book_club_address);
            distance = (TextView) view.findViewById(R.id.txt_book_club_distance);
            txtprice = (TextView) view.findViewById(R.id.txt_book_club_price);
            streetDescr = (TextView) view.findViewById(R.id.txt_book_club_address_descr);
            distancedescr = (TextView) view.findViewById(R.id.txt_book_club_distance_descr);
            txtpriceDescr = (TextView) view.findViewById(R.id.txt_book_club_price_descr);
            clubImg = (ImageView) view.findViewById(R.id.image_club);
            layoutMap = (LinearLayout) view.findViewById(R.id.find_club_map_layout);
            layoutBook = (LinearLayout) view.findViewById(R.id.find_club_book_layout);
            title.setTypeface(General.getMediumTypeface());
            street.setTypeface(General.getMediumTypeface());
            distance.setTypeface(General.getMediumTypeface());
            txtprice.setTypeface(General.getMediumTypeface());
            streetDescr.setTypeface(General.getLightTypeface());
            distancedescr.setTypeface(General.getLightTypeface());
            txtpriceDescr.setTypeface(General.getLightTypeface());
        }

        public RelativeLayout getContainer() {
            return container;
        }
    }

    /**
     * The three listener interfaces have the same signature and differ only in which area of the
     * card they serve.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View itemView, int position);
    }

    interface OnMapItemClickListener {
        void onItemClick(View itemView, int position);
    }

    interface OnMenuBookClickListener {
        void onItemClick(View itemView, int position);
    }


}
