/*
 * Lists players from a search in a RecyclerView. Marker entries with the id "loadplayers" render
 * as a loading row, and "noResults" renders as a placeholder with the app logo. Real players show
 * a circular photo and a name shortened to fit. They also show a country flag looked up in a
 * country list cached in SharedPreferences, and, on the "follow" and "like-list" screens, a follow
 * button. Taps on the row, the photo and the follow button go to three listeners held in static
 * fields, so the latest setter call on any instance applies to all instances.
 */
package net.calroren.tennisbook.newMatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.CircleTransform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPlayersAdapter extends RecyclerView.Adapter<SearchPlayersAdapter.myviewholder> {

    private static final String TAG = "searchPlayersAdapter";
    private List<SearchPlayersList> list;
    /**
     * Static, so it is shared by every adapter instance; the holder's row click handler reads it
     * directly.
     */
    private static OnMenuItemClickListener menuItemListener;
    private static OnMenuItemButtonClickListener menuItemButtonListener;
    private static OnMenuItemFollowButtonClickListener menuItemFollowButtonListener;
    /**
     * Selects the screen mode; only "follow" and "like-list" show the follow button.
     */
    private String fromType;
    private SharedPreferences prefs;
    /**
     * Parsed once, at construction; it stays null if the cached response cannot be parsed, and the
     * flag lookup then finds nothing.
     */
    private JSONArray countries;

    public SearchPlayersAdapter(ArrayList<SearchPlayersList> list, String from) {
        this.list = list;
        this.fromType = from;
        prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

        try {
            // Reads the countries response cached under this key; a parse failure is logged only
            // when debug mode is on.
            countries = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
        } catch (JSONException e) {
            if(Constants.DEBUG_MODE )Log.e(TAG, "SearchPlayersAdapter: ", e);
        }
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener itemClickListener) {
        menuItemListener = itemClickListener;
    }

    public void setOnMenuItemButtonClickListener(final OnMenuItemButtonClickListener itemButtonClickListener) {
        menuItemButtonListener = itemButtonClickListener;
    }

    public void setOnMenuItemFollowButtonClickListener(final OnMenuItemFollowButtonClickListener itemFollowButtonClickListener) {
        menuItemFollowButtonListener = itemFollowButtonClickListener;
    }


    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a player or placeholder row; any other type, which is 2 from getItemViewType,
        // gets the loading layout.
        if (viewType == 1) {
            return new myviewholder(View.inflate(App.getAppContext(), R.layout.search_players_layout, null));
        }else{
            return new myviewholder(View.inflate(App.getAppContext(), R.layout.loadplayers, null));
        }
    }


    @Override
    public int getItemViewType(int position) {

        // An id of "loadplayers" marks the loading entry; every other id, including "noResults",
        // is an ordinary row.
        if(list.get(position).getId().equals("loadplayers")){
            return 2;
        }else{
            return 1;
        }

    }

    @Override
    public void onBindViewHolder(final myviewholder holder, final int position) {

        // Loading rows carry no player data, so binding skips them entirely.
        if(!list.get(position).getId().equals("loadplayers")){

            holder.btnFollow.setTypeface(General.getLightTypeface());

            // Placeholder row: shows the entry's name next to the logo and hides the flag.
            if(list.get(position).getId().equals("noResults")){

                holder.imgCircle.setBackgroundResource(R.drawable.orange_circle);
                Picasso.with(App.getAppContext()).load(R.drawable.logo).transform(new CircleTransform()).into(holder.img_player);
                holder.txt_player.setText(list.get(position).getName());
                holder.txt_player.setTypeface(General.getLightTypeface());
                holder.imgNation.setVisibility(View.GONE);

            }else{

                // Visibility is set on every branch because holders are reused and would otherwise
                // keep a previous row's state.
                if(fromType.equals("follow") || fromType.equals("like-list")) {

                    holder.btnFollow.setVisibility(View.VISIBLE);
                    holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the position captured when the row was bound; taps are
                            // ignored while no listener is set.
                            if (menuItemFollowButtonListener != null) {
                                menuItemFollowButtonListener.onItemClick(view, position);
                            }
                        }
                    });

                    // An ifollow value of 1 marks a followed player; any other value shows the
                    // unfilled "Follow" style.
                    if(list.get(position).getIfollow() == 1){
                        holder.btnFollow.setBackgroundResource(R.drawable.follow_btn_filled);
                        holder.btnFollow.setText("Following");
                        holder.btnFollow.setTextColor(Color.WHITE);
                    }else{
                        holder.btnFollow.setBackgroundResource(R.drawable.follow_btn_unfilled);
                        holder.btnFollow.setText("Follow");
                        holder.btnFollow.setTextColor(Color.WHITE);
                    }

                    // Hides the button on the row whose id equals the user id stored in
                    // preferences.
                    if(list.get(position).getId().equals(prefs.getString("tennis_book.user_id", ""))){
                        holder.btnFollow.setVisibility(View.GONE);
                    }else{
                        holder.btnFollow.setVisibility(View.VISIBLE);
                    }

                }else{
                    holder.btnFollow.setVisibility(View.GONE);
                }

                holder.imgNation.setVisibility(View.VISIBLE);
                holder.imgCircle.setBackgroundResource(R.drawable.orange_circle);
                Picasso.with(App.getAppContext()).load(list.get(position).getImg()).transform(new CircleTransform()).into(holder.img_player);

                // The "Lastname Firstname" form is used only up to 19 characters. For example, a
                // 10-letter last name and a 9-letter first name make 20 characters with the space,
                // so the row falls back to getName.
                String fullName = (list.get(position).getLastname() + " " + list.get(position).getFirstname());
                if(fullName.length() <= 19) {
                    holder.txt_player.setText(fullName);
                }else{
                    holder.txt_player.setText(list.get(position).getName());
                }
                holder.txt_player.setTypeface(General.getLightTypeface());

                holder.img_player.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuItemButtonListener != null) {
                            menuItemButtonListener.onItemClick(view, position);
                        }
                    }
                });

                // Cancels any flag load still pending for this recycled view and clears its image,
                // so a previous player's flag can neither remain nor arrive late on this row.
                Picasso.with(App.getAppContext()).cancelRequest(holder.imgNation);
                holder.imgNation.setImageDrawable(null);
                try {
                    // countries stays null when the cached response could not be parsed
                    for (int i = 0; countries != null && i < countries.length(); i++) {

                        // Linear scan for the first country whose id equals the player's nation
                        // id; with no match the flag stays empty.
                        JSONObject object = countries.getJSONObject(i);

                        if (object.getString("id").equals(list.get(position).getNation_id())) {
                            // Loaded with the memory cache neither read nor written.
                            Picasso.with(App.getAppContext()).load(object.getString("icon")).memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE).
                                    into(holder.imgNation);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // A country object missing "id" or "icon" ends the lookup here; the error is
                    // logged only in debug mode.
                    if(Constants.DEBUG_MODE )Log.e(TAG, "onBindViewHolder: ", e);
                }

            }

        }



    }

    @Override
    public int getItemCount() {
        // Counts marker entries as well as players.
        return list.size();
    }


    /**
     * Inner class holding one row's views; it is used for both the player layout and the loading
     * layout.
     */
    public class myviewholder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView img_player;
        TextView txt_player;
        ImageView imgCircle;
        ImageView imgNation;
        Button btnFollow;

        public myviewholder(View itemView) {

            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container_search_players);
            img_player = (ImageView) itemView.findViewById(R.id.search_img);
            txt_player = (TextView) itemView.findViewById(R.id.search_name);
            imgCircle = (ImageView) itemView.findViewById(R.id.search_img_circle);
            imgNation = (ImageView) itemView.findViewById(R.id.nation_img);
            btnFollow = (Button) itemView.findViewById(R.id.btnFollowList);

            // Unlike the listeners attached at bind time, this one reads getLayoutPosition when
            // tapped, so it reports the row's current position.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(myviewholder.this.itemView, getLayoutPosition());
                    }
                }
            });

            // The null check lets a holder be built from a layout that has no follow button.
            if(btnFollow != null){
                btnFollow.setTypeface(General.getLightTypeface());
                // On API 19 and below the button label is set to 13sp.
                if (Build.VERSION.SDK_INT <= 19) {
                    btnFollow.setTextSize(13);
                }
            }

        }
    }

    /**
     * Row tap, receiving the row's itemView and its current layout position.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Photo tap, receiving the photo view and the bound position.
     */
    public interface OnMenuItemButtonClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Follow button tap, receiving the button and the bound position; what following does is left
     * to the receiver.
     */
    public interface OnMenuItemFollowButtonClickListener {
        void onItemClick(View view, int position);
    }
}
