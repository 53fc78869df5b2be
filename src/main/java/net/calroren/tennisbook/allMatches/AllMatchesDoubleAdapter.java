/*
 * Binds a RecyclerView list of doubles matches, one row per AllMatchesDoubleList entry. For each
 * row, onBindViewHolder picks a court background from courtId and timeOfDay, loads four player
 * photos with Picasso, and fills names, date and scores. It then switches text colours between
 * white and black. The holder looks up views and sets typefaces once, when it is created. It also
 * routes taps on the row container to an optional OnMenuItemClickListener with the row's layout
 * position.
 */
package net.calroren.tennisbook.allMatches;

import android.graphics.Color;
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

class AllMatchesDoubleAdapter extends RecyclerView.Adapter<AllMatchesDoubleAdapter.myviewholder>{

    private static final String TAG = "allMatchesDoubleAdapter";
    /**
     * Optional; when it is null, taps on a row do nothing. The holder's click handler reads this
     * field at click time, so it can be set before or after holders exist.
     */
    private OnMenuItemClickListener menuItemListener;
    /**
     * Kept by reference, not copied. getItemCount and every bind read it live, so whoever changes
     * the list must notify the adapter for the rows to update.
     */
    private List<AllMatchesDoubleList> list;

    AllMatchesDoubleAdapter(List<AllMatchesDoubleList> list) {
        this.list = list;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemListener = listener;
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View caller, int position);
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent; the RecyclerView attaches the returned view itself. viewType is
        // ignored because every row uses the doubles layout.
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.all_match_double_layout, null));
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        // Any exception while binding abandons the remaining steps for this row. One example is a
        // NullPointerException from a null courtId or timeOfDay. The holder can then keep the
        // previous row's images, text or colours. The error is logged only when
        // Constants.DEBUG_MODE is set.
        try {
            // courtId is compared as a string: "1" to "4" select the clay, grass, hard and carpet
            // drawables. Any other id sets no background, so imgBg keeps whatever a recycled
            // holder last showed.
            if(list.get(position).getCourtId().equals("1")){
                // Court 1 alone tests both "Day" and "Night" exactly, so a value such as "day"
                // loads nothing. Courts 2 to 4 treat anything other than exactly "Day" as night.
                if(list.get(position).getTimeOfDay().equals("Day")) {
                    // NO_STORE keeps the decoded result out of Picasso's memory cache, so each
                    // bind decodes the drawable again.
                    Picasso.with(App.getAppContext()).load(R.drawable.clay_day).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                } else if(list.get(position).getTimeOfDay().equals("Night")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.clay_night).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                }
            } else
            if(list.get(position).getCourtId().equals("2")){
                if(list.get(position).getTimeOfDay().equals("Day")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.grass_day).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                } else {
                    Picasso.with(App.getAppContext()).load(R.drawable.grass_night).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                }
            } else
            if(list.get(position).getCourtId().equals("3")){
                if(list.get(position).getTimeOfDay().equals("Day")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.hard_day).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                } else {
                    Picasso.with(App.getAppContext()).load(R.drawable.hard_night).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                }
            } else
            if(list.get(position).getCourtId().equals("4")){
                if(list.get(position).getTimeOfDay().equals("Day")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.carpet_day).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                } else {
                    Picasso.with(App.getAppContext()).load(R.drawable.carpet_night).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                }
            }

            // Load photos
            Picasso.with(App.getAppContext()).load(list.get(position).getPlayer1Img()).transform(new CircleTransform()).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgPl1);
            // Each player image string is requested separately through CircleTransform. Picasso
            // loads asynchronously, so the text below is set before the photos arrive.
            Picasso.with(App.getAppContext()).load(list.get(position).getPlayer2Img()).transform(new CircleTransform()).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgPl2);
            Picasso.with(App.getAppContext()).load(list.get(position).getPlayer3Img()).transform(new CircleTransform()).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgPl3);
            Picasso.with(App.getAppContext()).load(list.get(position).getPlayer4Img()).transform(new CircleTransform()).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgPl4);

            // Only the short names are shown; the full names and nations held by the row are not
            // read here.
            holder.txtpl1.setText(list.get(position).getPlayer1_small());
            holder.txtpl2.setText(list.get(position).getPlayer2_small());
            holder.txtpl3.setText(list.get(position).getPlayer3_small());
            holder.txtpl4.setText(list.get(position).getPlayer4_small());
            holder.txtdate.setText(list.get(position).getMatchDate());
            holder.txtsc1.setText(list.get(position).getScore1());
            holder.txtsc2.setText(list.get(position).getScore2());

            // Colours are set in both branches because holders are recycled: a day row reusing a
            // night holder would otherwise keep white text. The date stays black either way; only
            // names, scores and the minus and vs labels switch.
            if(list.get(position).getTimeOfDay().equals("Night")) {
                holder.txtdate.setTextColor(Color.BLACK);
                holder.txtpl1.setTextColor(Color.WHITE);
                holder.txtpl2.setTextColor(Color.WHITE);
                holder.txtpl3.setTextColor(Color.WHITE);
                holder.txtpl4.setTextColor(Color.WHITE);
                holder.txtsc1.setTextColor(Color.WHITE);
                holder.txtsc2.setTextColor(Color.WHITE);
                holder.txtMinus.setTextColor(Color.WHITE);
                holder.txtVs.setTextColor(Color.WHITE);
            } else {
                holder.txtdate.setTextColor(Color.BLACK);
                holder.txtpl1.setTextColor(Color.BLACK);
                holder.txtpl2.setTextColor(Color.BLACK);
                holder.txtpl3.setTextColor(Color.BLACK);
                holder.txtpl4.setTextColor(Color.BLACK);
                holder.txtsc1.setTextColor(Color.BLACK);
                holder.txtsc2.setTextColor(Color.BLACK);
                holder.txtMinus.setTextColor(Color.BLACK);
                holder.txtVs.setTextColor(Color.BLACK);
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onBindViewHolder: ", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Views are found and typefaces applied once per holder, because fonts do not vary between
     * rows; binding then only changes content and colour.
     */
    public class myviewholder extends RecyclerView.ViewHolder{
        RelativeLayout container;
        ImageView imgPl1, imgPl2, imgPl3, imgPl4, imgBg;
        TextView txtpl1, txtpl2, txtpl3, txtpl4, txtdate, txtsc1, txtsc2, txtMinus, txtVs;

        public myviewholder(View view) {
            super(view);

            container = (RelativeLayout) view.findViewById(R.id.container_match_double);
            imgPl1 = (ImageView) view.findViewById(R.id.player1_img);
            imgPl2 = (ImageView) view.findViewById(R.id.player2_img);
            imgPl3 = (ImageView) view.findViewById(R.id.player3_img);
            imgPl4 = (ImageView) view.findViewById(R.id.player4_img);
            imgBg =  (ImageView) view.findViewById(R.id.court_img);
            txtpl1 = (TextView) view.findViewById(R.id.txt_pl1_match);
            txtpl2 = (TextView) view.findViewById(R.id.txt_pl2_match);
            txtpl3 = (TextView) view.findViewById(R.id.txt_pl3_match);
            txtpl4 = (TextView) view.findViewById(R.id.txt_pl4_match);
            txtdate = (TextView) view.findViewById(R.id.txt_date);
            txtsc1 = (TextView) view.findViewById(R.id.txt_score_1);
            txtsc2 = (TextView) view.findViewById(R.id.txt_score_2);
            txtMinus = (TextView) view.findViewById(R.id.txt_score_minus);
            txtVs = (TextView) view.findViewById(R.id.txt_double_score_vs);

            txtdate.setTypeface(General.getLightTypeface());
            txtsc1.setTypeface(General.getBoldTypeface());
            txtsc2.setTypeface(General.getBoldTypeface());
            txtpl1.setTypeface(General.getBoldTypeface());
            txtpl2.setTypeface(General.getBoldTypeface());
            txtpl3.setTypeface(General.getBoldTypeface());
            txtpl4.setTypeface(General.getBoldTypeface());
            txtVs.setTypeface(General.getBoldTypeface());
            txtMinus.setTypeface(General.getBoldTypeface());

            // Reports getLayoutPosition() at the moment of the tap, not the position seen during
            // bind. After inserts or removals, the caller therefore gets the row's current layout
            // position.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });

        }
    }
}
