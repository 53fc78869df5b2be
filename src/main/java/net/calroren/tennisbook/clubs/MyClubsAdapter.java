/*
 * Binds each club to a row: its title, members, courts and score as labelled text, and its picture
 * loaded through Picasso and cut to a circle. The list belongs to the caller and the adapter only
 * reads it. A tap on a row's container goes to the single listener together with the row's adapter
 * position.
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

/**
 * Lists clubs, one row per MyClubsList entry, and reports row taps to menuItemListener. The list
 * is kept by reference, so changes to it appear after a notify call.
 */
class MyClubsAdapter extends RecyclerView.Adapter<MyClubsAdapter.ViewHolder> {

    private final static String TAG = "myClubsAdapter";
    private List<MyClubsList> data;
    private OnMenuItemClickListener menuItemListener;

    MyClubsAdapter(List<MyClubsList> data) {
        this.data = data;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, as RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_clubs_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            MyClubsList club = data.get(position);
            holder.title.setText(club.getTitle());
            // The labels are fixed English text followed by the raw strings from the server.
            String members = "Members: " + club.getMembers();
            String courts = "Courts: " + club.getCourts();
            String score = "Score: " + club.getScore();
            holder.members.setText(members);
            holder.courts.setText(courts);
            holder.score.setText(score);
            // Picasso rejects an empty path, so a club without an image gets the row's default.
            if (!club.getImg().equals("")) {
                Picasso.with(App.getAppContext())
                        .load(club.getImg())
                        .transform(new CircleTransform())
                        .into(holder.img);
            } else {
                // Cancelling any earlier load into this recycled ImageView stops it from finishing
                // later and covering the default picture.
                Picasso.with(App.getAppContext()).cancelRequest(holder.img);
                holder.img.setImageResource(R.drawable.clubs_top);
            }
        } catch (Exception e) {
            // A row that fails to bind keeps what its recycled holder last showed.
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ImageView img;
        private TextView title;
        private TextView members;
        private TextView courts;
        private TextView score;

        public ViewHolder(View v) {
            super(v);
            // The whole row container is the tap target.
            container = (RelativeLayout) v.findViewById(R.id.container_my_clubs);
            img = (ImageView) v.findViewById(R.id.img_my_club);
            title = (TextView) v.findViewById(R.id.txt_my_club_title);
            members = (TextView) v.findViewById(R.id.txt_my_club_members);
            courts = (TextView) v.findViewById(R.id.txt_my_club_courts);
            score = (TextView) v.findViewById(R.id.txt_my_club_score);
            title.setTypeface(General.getMediumTypeface());
            members.setTypeface(General.getLightTypeface());
            courts.setTypeface(General.getLightTypeface());
            score.setTypeface(General.getLightTypeface());
            // The listener and position are read at click time, so the fragment may set the
            // listener after rows are bound.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        // getAdapterPosition gives the row's position at the moment of the tap,
                        // which stays right after rows are inserted above it without a rebind.
                        menuItemListener.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
}
