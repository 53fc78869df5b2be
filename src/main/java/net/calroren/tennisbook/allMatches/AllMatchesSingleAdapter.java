/*
 * Binds a RecyclerView list of singles matches, one row per AllMatchesSingleList entry.
 * onBindViewHolder chooses a court background from courtId and timeOfDay, using the same string
 * rules as the doubles adapter. It loads the profile and opponent photos with Picasso, then sets
 * names, date and scores and picks white or black text. The holder finds views and sets the bold
 * fonts once. It passes taps on the row container to an optional listener with the row's layout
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

class AllMatchesSingleAdapter extends RecyclerView.Adapter<AllMatchesSingleAdapter.myviewholder>{

    private static final String TAG = "allMatchesSingleAdapter";
    private OnMenuItemClickListener menuItemListener;
    /**
     * Kept by reference, not copied; getItemCount and each bind read it directly.
     */
    private List<AllMatchesSingleList> list;

    AllMatchesSingleAdapter(List<AllMatchesSingleList> list) {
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
        // The parent is not used for inflation; the RecyclerView attaches the view. Every viewType
        // gets the singles layout.
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.all_match_single_layout, null));
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        // Any exception, such as a null courtId or timeOfDay failing equals, skips the rest of
        // this row's binding. It is logged only in debug mode, so the recycled holder may keep the
        // previous row's content.
        try {
            // Only "1" to "4" set a background; any other id leaves the recycled image in place.
            // Court 1 needs exactly "Day" or "Night"; courts 2 to 4 treat anything but "Day" as
            // night.
            if(list.get(position).getCourtId().equals("1")){
                if(list.get(position).getTimeofDay().equals("Day")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.clay_day).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                } else if(list.get(position).getTimeofDay().equals("Night")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.clay_night).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                }
            } else
            if(list.get(position).getCourtId().equals("2")){
                if(list.get(position).getTimeofDay().equals("Day")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.grass_day).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                } else {
                    Picasso.with(App.getAppContext()).load(R.drawable.grass_night).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                }
            } else
            if(list.get(position).getCourtId().equals("3")){
                if(list.get(position).getTimeofDay().equals("Day")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.hard_day).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                } else {
                    Picasso.with(App.getAppContext()).load(R.drawable.hard_night).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                }
            } else
            if(list.get(position).getCourtId().equals("4")){
                if(list.get(position).getTimeofDay().equals("Day")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.carpet_day).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                } else {
                    Picasso.with(App.getAppContext()).load(R.drawable.carpet_night).memoryPolicy(MemoryPolicy.NO_STORE).into(holder.imgBg);
                }
            }
            // Load photos
            Picasso.with(App.getAppContext()).load(list.get(position).getProfileImg()).memoryPolicy(MemoryPolicy.NO_STORE).transform(new CircleTransform()).into(holder.imgPl1);
            Picasso.with(App.getAppContext()).load(list.get(position).getImg()).memoryPolicy(MemoryPolicy.NO_STORE).transform(new CircleTransform()).into(holder.imgPl2);

            holder.txtpl1.setText(list.get(position).getProfileName());
            holder.txtpl2.setText(list.get(position).getVs());
            holder.txtdate.setText(list.get(position).getMatchDate());
            holder.txtsc1.setText(list.get(position).getScore1());
            holder.txtsc2.setText(list.get(position).getScore2());
            // The date font is reapplied on every bind rather than once in the holder, with the
            // same result each time.
            holder.txtdate.setTypeface(General.getLightTypeface());

            // Unlike the doubles rows, the date also turns white at night. Both branches set every
            // label so a recycled holder never keeps the other scheme's colours.
            if(list.get(position).getTimeofDay().equals("Night")) {
                holder.txtdate.setTextColor(Color.WHITE);
                holder.txtpl1.setTextColor(Color.WHITE);
                holder.txtpl2.setTextColor(Color.WHITE);
                holder.txtsc1.setTextColor(Color.WHITE);
                holder.txtsc2.setTextColor(Color.WHITE);
                holder.txtMinus.setTextColor(Color.WHITE);
            } else {
                holder.txtdate.setTextColor(Color.BLACK);
                holder.txtpl1.setTextColor(Color.BLACK);
                holder.txtpl2.setTextColor(Color.BLACK);
                holder.txtsc1.setTextColor(Color.BLACK);
                holder.txtsc2.setTextColor(Color.BLACK);
                holder.txtMinus.setTextColor(Color.BLACK);
            }

        } catch (Exception e){
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "onBindViewHolder: ", e);
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The singles layout has two player slots and no vs label. The date typeface is left to the
     * bind step.
     */
    public class myviewholder extends RecyclerView.ViewHolder{
        RelativeLayout container;
        ImageView imgPl1, imgPl2, imgBg;
        TextView txtpl1, txtpl2, txtdate, txtsc1, txtsc2, txtMinus;

        public myviewholder(View view) {
            super(view);

            container = (RelativeLayout) view.findViewById(R.id.container_match);
            imgPl1 = (ImageView) view.findViewById(R.id.player1_img);
            imgPl2 = (ImageView) view.findViewById(R.id.player2_img);
            imgBg =  (ImageView) view.findViewById(R.id.court_img);
            txtpl1 = (TextView) view.findViewById(R.id.txt_pl1_match);
            txtpl2 = (TextView) view.findViewById(R.id.txt_pl2_match);
            txtdate = (TextView) view.findViewById(R.id.txt_date);
            txtsc1 = (TextView) view.findViewById(R.id.txt_score_1);
            txtsc2 = (TextView) view.findViewById(R.id.txt_score_2);
            txtMinus = (TextView) view.findViewById(R.id.txt_score_minus);

            txtpl1.setTypeface(General.getBoldTypeface());
            txtpl2.setTypeface(General.getBoldTypeface());
            txtMinus.setTypeface(General.getBoldTypeface());
            txtsc1.setTypeface(General.getBoldTypeface());
            txtsc2.setTypeface(General.getBoldTypeface());

            // The listener field is checked when the tap happens, and getLayoutPosition() gives
            // the row's current position, not the one seen at bind time.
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
