/*
 * Feeds a RecyclerView of club members from a list of ClubMembersList rows, where a row whose id
 * is "loadmembs" stands for a load-more entry and gets a separate layout with nothing bound to it.
 * For a normal row, binding loads the member photo as a circle, looks up a flag icon in a country
 * list cached in shared preferences, and shows the name and a confirmation status. Taps on a row
 * and on its delete icon go to listeners the owner sets, along with the row position; a listener
 * left unset makes that tap do nothing. The adapter keeps the list it was given, so the owner
 * edits that list and then notifies the adapter.
 */
package net.calroren.tennisbook.clubs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

class ClubMembersAdapter extends RecyclerView.Adapter<ClubMembersAdapter.myviewholder>{
    private final static String TAG = "clubMembersAdapter";
    /**
     * Same list object the constructor received, not a copy, so changes made by the caller show up
     * once the adapter is notified.
     */
    private List<ClubMembersList> list;
    private OnMenuItemClickListener menuItemListener;
    private OnDeleteItemClickListener deleteItemListener;

    ClubMembersAdapter(ArrayList<ClubMembersList> list) {
        this.list = list;
    }

    void setOnDeleteItemClickListener(OnDeleteItemClickListener deleteItemListener) { this.deleteItemListener = deleteItemListener; }

    // The "loadmembs" placeholder row uses the load-more layout
    @Override
    public int getItemViewType(int position) {
        // The placeholder id and the return values 2 and 1 must stay in step with the viewType
        // test in onCreateViewHolder.
        if (list.get(position).getId().equals("loadmembs")){
            return 2;
        }
        return 1;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        myviewholder viewHolder;
        if (viewType == 1) {
            // Inflated with the application context and no parent, so the row root gets no layout
            // params from the RecyclerView.
            View v1 = View.inflate(App.getAppContext(), R.layout.layout_member,null);
            viewHolder = new myviewholder(v1);
        } else {

            // Any view type other than 1 lands here, which in practice is the placeholder type 2.
            View v2=View.inflate(App.getAppContext(), R.layout.loadmembs,null);
            viewHolder = new myviewholder(v2);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final myviewholder holder, final int position) {
        try {
            String nationUrl = null;
            // Placeholder rows skip all binding, so their views stay as inflated.
            if (!list.get(position).getId().equals("loadmembs")) {

                String memberImgUrl = list.get(position).getImg();
                Picasso.with(App.getAppContext())
                        .load(memberImgUrl)
                        .transform(new CircleTransform())
                        .into(holder.img);
                // getNationImg returns an empty string when no country matches or the cached list
                // cannot be parsed.
                nationUrl = getNationImg(list.get(position).getNationId());
                Picasso.with(App.getAppContext())
                        .load(nationUrl.isEmpty() ? null : nationUrl)
                        .into(holder.nationImg);
                holder.txt.setText(list.get(position).getName());
                holder.txt.setTypeface(General.getLightTypeface());
                // Only "0" (red "Not yet confirmed") and "1" (blue "Confirmed") change the status
                // text; other values leave it as it was.
                if (list.get(position).getConfirmed().equals("0")){
                    holder.txtMemberStatus.setText("Not yet confirmed");
                    holder.txtMemberStatus.setTextColor(Color.RED);
                }else
                    if (list.get(position).getConfirmed().equals("1")) {
                        holder.txtMemberStatus.setText("Confirmed");
                        holder.txtMemberStatus.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_BLUE)
                        );
                    }
                holder.txtMemberStatus.setTypeface(General.getLightTypeface());
                // A fresh listener is attached on every bind. It reads getAdapterPosition at click
                // time, so it reports the row's current position even after inserts or removals,
                // and that value can be -1 (NO_POSITION) while updates are pending.
                holder.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (deleteItemListener != null)
                                deleteItemListener.onItemClick(view,holder.getAdapterPosition());
                        } catch (Exception e) {
                            // Exceptions thrown by the delete callback are caught here and are
                            // logged only in debug mode.
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onClick: ",e );
                        }
                    }
                });

            }
        } catch (Exception e) {
            // Any failure while binding leaves the row partly filled and is logged only in debug
            // mode.
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onBindViewHolder: ", e);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Re-reads and parses the whole country list stored under "tennis_book.countries_response" on
     * each call, then scans it in order and returns the "icon" of the first entry whose "id"
     * equals countryId. For example, with ids "3" and "5" and countryId "5", it returns the second
     * entry's icon. A missing stored value makes the empty default fail to parse as a JSONArray,
     * and that case returns "" just like no match.
     */
    private String getNationImg(String countryId) {
        String nationImg = "";
        try {
            SharedPreferences prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            String countryResponse = prefs.getString("tennis_book.countries_response", "");
            JSONArray countryArr = new JSONArray(countryResponse);
            for (int i = 0; i < countryArr.length(); i++) {
                JSONObject jsonObject = countryArr.getJSONObject(i);
                if (jsonObject.getString("id").equals(countryId)) {
                    nationImg = jsonObject.getString("icon");
                    break;
                }
            }

        } catch (JSONException e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "getNationImg: ", e);
        }
        return nationImg;
    }


    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener){this.menuItemListener=menuItemListener;}
    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView txt;
        ImageView nationImg;
        ImageView img;
        ImageView del;
        TextView txtMemberStatus;
        public myviewholder(View v) {
            super(v);
            container = (RelativeLayout)v.findViewById(R.id.container_members);
            txt = (TextView) v.findViewById(R.id.member_name);
            nationImg = (ImageView) v.findViewById(R.id.nation_img);
            img = (ImageView) v.findViewById(R.id.memb_img);
            del = (ImageView) v.findViewById(R.id.delete_member_img);
            txtMemberStatus = (TextView) v.findViewById(R.id.member_status);

            // Attached once per holder rather than on each bind. It uses getLayoutPosition at tap
            // time and passes the whole itemView, not the tapped container.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        if (menuItemListener != null) {
                            menuItemListener.onItemClick(itemView, getLayoutPosition());
                        }
                    }
            });

        }

    }

    /**
     * Same callback shape as OnMenuItemClickListener, but fired from the delete icon.
     */
    interface OnDeleteItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
}
