/*
 * Binds player entries to rows that show a circular-cropped photo, the name in a light typeface
 * and a national flag. The flag comes from the JSON array cached under the
 * "tennis_book.countries_response" preference: the adapter finds the entry whose "id" equals the
 * player's nation and loads its "icon". Two listeners can be set, one for taps on the whole row
 * and one for taps on the photo, and each receives the view and a position.
 */
package net.calroren.tennisbook.newMatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.CircleTransform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPlayerAdapter extends RecyclerView.Adapter<SelectPlayerAdapter.myviewholder> {

    private static final String TAG = "selectPlayerAdapter";

    private ArrayList<SelectPlayerList> list;

    /**
     * Assigned in onCreateViewHolder and read in onBindViewHolder, so it is set before any row is
     * bound.
     */
    private SharedPreferences prefs;

    private OnMenuItemClickListener menuItemListener;
    private OnMenuItemButtonClickListener menuItemButtonListener;

    public void setOnMenuItemButtonClickListener(OnMenuItemButtonClickListener listener) {
        this.menuItemButtonListener = listener;
    }

    public SelectPlayerAdapter(ArrayList<SelectPlayerList> list) {
        this.list = list;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        View v = View.inflate(App.getAppContext(), R.layout.select_players_layout, null);
        return new myviewholder(v);
    }

    @Override
    public void onBindViewHolder(myviewholder holder, final int position) {
        try {
            // A recycled holder may still show or be loading the previous player's flag;
            // cancelling that request and clearing the drawable first means a player with no
            // matching country shows an empty flag instead of a stale one.
            holder.imgNation.setVisibility(View.VISIBLE);
            Picasso.with(App.getAppContext()).cancelRequest(holder.imgNation);
            holder.imgNation.setImageDrawable(null);

            holder.imgCircle.setBackgroundResource(R.drawable.orange_circle);
            Picasso.with(App.getAppContext()).load(list.get(position).getImg()).transform(new CircleTransform()).into(holder.img_player);
            holder.txt_player.setText(list.get(position).getName());
            holder.txt_player.setTypeface(General.getLightTypeface());

            // This listener captures the position at bind time, while the row listener in
            // myviewholder calls getLayoutPosition at click time; the two can differ if items move
            // without a rebind.
            holder.img_player.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemButtonListener != null)
                        menuItemButtonListener.onItemClick(v, position);
                }
            });

            try {
                // The countries JSON is parsed on every bind; an empty or malformed cached string
                // throws JSONException, which is caught here so the photo and name set above still
                // show.
                JSONArray jsonArray = new JSONArray(prefs.getString("tennis_book.countries_response", ""));

                // Stops at the first country whose id equals the player's nation; if none matches,
                // the flag stays cleared.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("id").equals(list.get(position).getNation())) {
                        Picasso.with(App.getAppContext()).load(jsonObject.getString("icon")).into(holder.imgNation);

                        break;
                    }
                }
            } catch (JSONException ex) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "onBindViewHolder: ", ex);
            }

        } catch (Exception ex) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onBindViewHolder: ", ex);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The row click listener is attached once, when the holder is created rather than on each
     * bind, which is why it looks up the position when clicked.
     */
    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView img_player;
        TextView txt_player;
        ImageView imgCircle;
        ImageView imgNation;

        public myviewholder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.container_select_players);
            img_player = (ImageView) itemView.findViewById(R.id.search_img);
            txt_player = (TextView) itemView.findViewById(R.id.search_name);
            imgCircle = (ImageView) itemView.findViewById(R.id.search_img_circle);
            imgNation = (ImageView) itemView.findViewById(R.id.nation_img);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null)
                        menuItemListener.onItemClick(myviewholder.this.itemView, getLayoutPosition());
                }
            });
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.menuItemListener = menuItemClickListener;
    }

    public interface OnMenuItemButtonClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

}
