/*
 * Shows one row per match result from a TourResultsList list: both player names, then either the
 * two scores or a walkover label. The winner is shown in bold. For a walkover, the winner is found
 * by matching the walkover id against each player's id; otherwise the two scores are parsed as
 * integers and compared. Clicks on a row's container go to an optional listener set through
 * setOnMenuItemClickListener. The adapter keeps the list reference it was given and reads it on
 * every bind and count.
 */
package net.calroren.tennisbook.myBook;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class TourResultsAdapter extends RecyclerView.Adapter<TourResultsAdapter.myviewholder> {
    
    /**
     * Receives the clicked container view and the row's position.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
    
    private OnMenuItemClickListener menuItemListener;
    
    /**
     * The same list object passed to the constructor; changes to it show up only after the caller
     * notifies the adapter.
     */
    private List<TourResultsList> list;
    
    /**
     * Caches the row's child views once per holder and starts the four main texts with the light
     * typeface.
     */
    public class myviewholder extends RecyclerView.ViewHolder {
        TextView txt_pl1, txt_pl2, txtsc1, txtsc2, txtWalkOver;
        
        RelativeLayout container;
        
        LinearLayout scoreLayout;
        
        public myviewholder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id
                    .container_tour_results);
            txt_pl1 = (TextView) itemView.findViewById(R.id
                    .txt_tour_result_user_1);
            txt_pl2 = (TextView) itemView.findViewById(R.id
                    .txt_tour_result_user_2);
            txtsc1 = (TextView) itemView.findViewById(R.id
                    .txt_tour_result_score_1);
            txtsc2 = (TextView) itemView.findViewById(R.id
                    .txt_tour_result_score_2);
            txtWalkOver = (TextView) itemView.findViewById(R.id
                    .txt_walkover);
            scoreLayout = (LinearLayout) itemView.findViewById(R
                    .id.league_score_layout);
            txt_pl1.setTypeface(General.getLightTypeface());
            txt_pl2.setTypeface(General.getLightTypeface());
            txtsc1.setTypeface(General.getLightTypeface());
            txtsc2.setTypeface(General.getLightTypeface());
        }
    }
    
    /**
     * Stores the reference without copying it.
     */
    TourResultsAdapter(ArrayList<TourResultsList> list) {
        this.list = list;
    }
    
    /**
     * May be null or left unset; clicks are then ignored.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener
                                                   menuItemListener) {
        this.menuItemListener = menuItemListener;
    }
    
    @Override
    public myviewholder onCreateViewHolder(final
                                           ViewGroup parent, final int
                                                   viewType) {
        // Inflate the custom layout
        View contactView = View.inflate(App.getAppContext(),R.layout.tour_results_layout,
                null);
        // Return a new holder instance
        return new myviewholder(contactView);
    }
    
    @Override
    public void onBindViewHolder(final myviewholder holder, final int
            position) {
        // Only NumberFormatException from the score parsing is caught. If it is thrown, text
        // already set stays.
        // A new listener is made on each bind and reports the position the row had when it was
        // bound.
        holder.container.setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                if (menuItemListener != null) {
                    menuItemListener.onItemClick(v, position);
                }
            }
        });
        // All typefaces are reset to light first because holders are recycled, and bold styling
        // from an earlier row would otherwise remain.
        try {
            holder.txt_pl1.setTypeface(General.getLightTypeface());
            holder.txt_pl2.setTypeface(General.getLightTypeface());
            holder.txtsc1.setTypeface(General.getLightTypeface());
            holder.txtsc2.setTypeface(General.getLightTypeface());
            holder.txt_pl1.setText(list.get(position).getUser1_name());
            holder.txt_pl2.setText(list.get(position).getUser2_name());
            // Only the exact string "1" counts as a walkover. A null walkOver throws
            // NullPointerException, which the catch below does not handle.
            if (list.get(position).getWalkOver().equals("1")){
                // The name in bold is the player whose id equals walkOverId; if neither id
                // matches, no name is bolded.
                if(list.get(position).getUser1_id().equals(list.get(position).getWalkOverId())){
                    holder.txt_pl1.setTypeface(General.getBoldTypeface());
                    holder.txtsc1.setTypeface(General.getLightTypeface());
                }
                else if(list.get(position).getUser2_id().equals(list.get(position).getWalkOverId())){
                    holder.txt_pl2.setTypeface(General.getBoldTypeface());
                    holder.txtsc2.setTypeface(General.getLightTypeface());
                }
                // The walkover label replaces the score layout; the else branch restores both,
                // because recycled rows may come from either case.
                holder.txtWalkOver.setVisibility(View.VISIBLE);
                holder.scoreLayout.setVisibility(View.GONE);
                holder.txtWalkOver.setTypeface(General.getLightTypeface());
            }
            else {
                holder.txtWalkOver.setVisibility(View.GONE);
                holder.scoreLayout.setVisibility(View.VISIBLE);
                // Score texts are set before parsing, so they still show when parsing fails.
                holder.txtsc1.setText(list.get(position).getScore1());
                holder.txtsc2.setText(list.get(position).getScore2());
                // With "6" and "4", player 1's name and score turn bold; equal scores bold nobody.
                // Text such as "6-4" throws NumberFormatException, which leaves everything light.
                int score1 = Integer.parseInt(list.get(position).getScore1());
                int score2 = Integer.parseInt(list.get(position).getScore2());
                if (score1 > score2) {
                    holder.txt_pl1.setTypeface(General.getBoldTypeface());
                    holder.txtsc1.setTypeface(General.getBoldTypeface());
                }
                else if (score2 > score1) {
                    holder.txt_pl2.setTypeface(General.getBoldTypeface());
                    holder.txtsc2.setTypeface(General.getBoldTypeface());
                }
            }
        }
       catch (NumberFormatException e) {
           // Parse failures are logged only in debug builds; otherwise they pass silently.
           if (Constants.DEBUG_MODE) {
               Log.e("tourResultsAdapter","onBindViewHolder: ",e);
           }
       }
    }
    
    @Override
    public int getItemCount() {
        return list.size();
    }
}
