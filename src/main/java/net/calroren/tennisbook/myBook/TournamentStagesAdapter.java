/*
 * Shows tournament stages, one item per TournamentStagesList entry. The selected entry gets a tab
 * background, a highlight colour, a text shadow and a visible arrow. Clicks on an item's container
 * go to an optional listener along with the holder's current layout position. Any exception during
 * binding is logged in debug mode and sent as a crash report, not thrown.
 */
package net.calroren.tennisbook.myBook;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

class TournamentStagesAdapter extends RecyclerView.Adapter<TournamentStagesAdapter.myviewholder> {
    
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
    
    private OnMenuItemClickListener menuItemListener;
    
    private List<TournamentStagesList> list;
    
    /**
     * The click listener is attached once per holder and reads getLayoutPosition at click time, so
     * a recycled holder reports the row it currently shows.
     */
    public class myviewholder extends RecyclerView.ViewHolder {
        TextView txt;
        
        RelativeLayout container;
        
        ImageView arrow;
        
        public myviewholder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id
                    .container_tournament_stages);
            txt = (TextView) itemView.findViewById(R.id.txt_tournament_stages);
            arrow = (ImageView) itemView.findViewById(R.id
                    .img_table_tab);
            txt.setTypeface(General.getBoldTypeface());
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(itemView,
                                getLayoutPosition());
                    }
                }
            });
        }
    }
    
    /**
     * Keeps the caller's list reference; getItemCount and binding read it directly.
     */
    TournamentStagesAdapter(ArrayList<TournamentStagesList> list) {
        this.list = list;
    }

    private static final String TAG="tournamentStagesAdapter";
    
    public void setOnMenuItemClickListener(OnMenuItemClickListener
                                                   menuItemListener) {
        this.menuItemListener = menuItemListener;
    }
    
    @Override
    public myviewholder onCreateViewHolder(final
                                           ViewGroup parent, final int
                                                   viewType) {
        // Inflate the custom layout
        View contactView = View.inflate(App.getAppContext(),R.layout.tournament_stages_layout,
                null);
        // Return a new holder instance
        return new myviewholder(contactView);
    }
    
    @Override
    public void onBindViewHolder(final myviewholder holder, final int
            position) {
        try {
            holder.txt.setText(list.get(position).getCaption());
            // selected is a boxed Boolean; a null value throws during unboxing, and that is caught
            // and reported below.
            if (list.get(position).selected) {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.txt.setBackgroundResource(R.drawable.tab_selected_bg);
                holder.txt.setTextColor(ContextCompat.getColor(App.getAppContext(),R.color.selector_text));
                holder.txt.setShadowLayer(2,0,-2, Color.BLACK);
                
            } else {
                // Every style set in the selected branch is undone here (background resource 0
                // removes it, and a zero-radius transparent shadow clears it) so recycled holders
                // do not keep the selected look.
                holder.arrow.setVisibility(View.GONE);
                holder.txt.setBackgroundResource(0);
                holder.txt.setTextColor(ContextCompat.getColor(App.getAppContext(),R.color.score_txt));
                holder.txt.setShadowLayer(0,0,0,Color.TRANSPARENT);
            }
        }
       catch (Exception e) {
           if (Constants.DEBUG_MODE) {
               Log.e(TAG,"onBindViewHolder: ",e);
           }
           Analytics.sendCrashReport(e);
           
       }
    }
    
    @Override
    public int getItemCount() {
        return list.size();
    }
}
