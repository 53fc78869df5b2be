/*
 * Renders search results as rows with a circular avatar, a name and, when a matching country is
 * found, a flag icon; an entry with id "loadmoresearch" renders as a load-more footer instead.
 * getItemViewType maps that id to type 2 and everything else to type 1, and onCreateViewHolder
 * inflates a different layout for each type. Binding picks the avatar and ring color from the
 * marker ids "noResults" and "isVisitor" or from the entry's type, then looks up the flag in a
 * countries JSON array cached in shared preferences. prefs is assigned only when a type-1 holder
 * is created, so the flag lookup relies on that having happened first.
 */
package net.calroren.tennisbook.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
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

public class SearchAnyAdapter extends RecyclerView.Adapter<SearchAnyAdapter.myviewholder> {

    private OnMenuItemClickListener menuItemListener;
    private SharedPreferences prefs;
    /**
     * The caller's list is held by reference, so its changes show after a notify call.
     */
    private ArrayList<SearchAnyList> list;

    private final static String TAG = "searchAnyAdapter";

    public SearchAnyAdapter(ArrayList<SearchAnyList> list){
        this.list = list;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }
    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is every entry except the load-more footer, as decided in getItemViewType.
        if (viewType == 1) {
            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // Inflating with a null parent means the root's XML layout params are not applied to
            // the row.
            View view = View.inflate(App.getAppContext(), R.layout.search_layout, null);
            myviewholder adapter = new myviewholder(view);
            return adapter;
        } else {
            // The footer layout also needs container_search and load_more_txt, since the shared
            // holder constructor sets a click listener on container and binding looks up the text
            // inside it.
            View view = View.inflate(App.getAppContext(), R.layout.loadmoresearch, null);
            myviewholder adapter = new myviewholder(view);
            return adapter;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example an entry whose id is "loadmoresearch" gets type 2 and the footer layout; any
        // other id gets type 1.
        if (list.get(position).getId().equals("loadmoresearch")) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(myviewholder holder, final int position) {
        if (!list.get(position).getId().equals("loadmoresearch")) {
                // Holders are reused, so a tint left by an earlier visitor row is cleared; only
                // the "isVisitor" branch sets it again.
                holder.img.clearColorFilter();
                if (list.get(position).getId().equals("noResults")) {
                    holder.imgCircle.setBackgroundResource(R.drawable.orange_circle);
                    // NO_STORE and NO_CACHE make Picasso skip its memory cache for both reading
                    // and writing this image.
                    Picasso.with(App.getAppContext()).load(R.drawable.logo).
                            transform(new CircleTransform()).
                            memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).
                            into(holder.img);
                    holder.nickname.setText(list.get(position).getName());
                    holder.nickname.setTypeface(General.getLightTypeface());
                    // Marker rows hide the flag here; the lookup below makes it visible again only
                    // if their nation id matches a country.
                    holder.imgNation.setVisibility(View.GONE);
                } else if (list.get(position).getId().equals("isVisitor")) {
                    holder.imgCircle.setBackgroundResource(R.drawable.orange_circle);
                    holder.img.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_ORANGE));
                    Picasso.with(App.getAppContext()).
                            load(R.drawable.prof_icont).
                            transform(new CircleTransform()).
                            memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).
                            into(holder.img);
                    holder.nickname.setText(list.get(position).getName());
                    holder.nickname.setTypeface(General.getLightTypeface());
                    holder.imgNation.setVisibility(View.GONE);
                } else if (list.get(position).getType().equals("1")) {
                    holder.imgCircle.setBackgroundResource(R.drawable.orange_circle);
                    Picasso.with(App.getAppContext()).
                            load(list.get(position).getImg()).
                            transform(new CircleTransform()).
                            memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).
                            into(holder.img);
                    holder.nickname.setText(list.get(position).getName());
                    holder.nickname.setTypeface(General.getLightTypeface());
                } else {
                    holder.imgCircle.setBackgroundResource(R.drawable.blue_circle);
                    Picasso.with(App.getAppContext()).
                            load(list.get(position).getImg()).
                            transform(new CircleTransform()).
                            memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).
                            into(holder.img);
                    holder.nickname.setText(list.get(position).getName());
                    holder.nickname.setTypeface(General.getLightTypeface());
                }
            // Cancelling the previous flag request stops a late image from landing in this reused
            // view before it is cleared.
            Picasso.with(App.getAppContext()).cancelRequest(holder.imgNation);
            holder.imgNation.setImageDrawable(null);
            try {
                // With no cached countries the default "" is not a valid array, so the
                // JSONException is caught and the row shows no flag.
                JSONArray arrayAll = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
                    for (int i = 0; i < arrayAll.length(); i++) {
                        JSONObject objectAll = arrayAll.getJSONObject(i);
                        // A linear scan compares each country's id as a string with the entry's
                        // nation id, and the first match wins.
                        if (objectAll.getString("id").equals(list.get(position).getNationId())) {
                            holder.imgNation.setVisibility(View.VISIBLE);
                            Picasso.with(App.getAppContext()).
                                    load(objectAll.getString("icon")).
                                    memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).
                                    into(holder.imgNation);
                        // Returning stops the scan at the first match; nothing else in the method
                        // follows the loop.
                        return;
                    }
                }
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "onBindViewHolder: ", e);
            }
        }else{
            // Footer rows only get the light typeface; they carry no data to bind.
            TextView txt = (TextView)(holder.container.findViewById(R.id.load_more_txt));
            txt.setTypeface(General.getLightTypeface());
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
        private RelativeLayout container;

        private ImageView img;
        private TextView nickname;
        private ImageView imgNation;
        private ImageView imgCircle;

        public myviewholder(View itemView){
            super(itemView);
            nickname=(TextView) itemView.findViewById(R.id.search_name);
            img=(ImageView) itemView.findViewById(R.id.search_img);

            container=(RelativeLayout)itemView.findViewById(R.id.container_search);
            imgCircle = (ImageView)itemView.findViewById(R.id.search_img_circle);
            imgNation = (ImageView)itemView.findViewById(R.id.nation_img);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        // getLayoutPosition gives the position at tap time, which the listener
                        // uses to index the same list.
                        menuItemListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }
}
