/*
 * Binds league result rows to a RecyclerView, one view per LeagueResultsList item, showing the two
 * players and their scores with the winner's text in bold. The list passed to the constructor is
 * kept by reference, so the item count and bound values follow later changes to it once the
 * adapter is notified. Taps on a row are forwarded with the bound position to the listener set
 * through setOnMenuItemClickListener, if one is set.
 */
package net.calroren.tennisbook.myBook;

import android.support.annotation.NonNull;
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

class LeagueResultsAdapter extends RecyclerView.Adapter<LeagueResultsAdapter.myviewholder> {

    /**
     * Null until it is set; while it is null, row clicks are ignored.
     */
    private OnMenuItemClickListener menuItemListener;
    private List<LeagueResultsList> list;


    LeagueResultsAdapter(ArrayList<LeagueResultsList> list)
    {
        this.list = list;
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemListener = listener;
    }


    @NonNull
    @Override
    public myviewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        // Inflated with the application context and no parent, so the row does not take layout
        // parameters from the RecyclerView.
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.league_results_games_layout, null));
    }

    @Override
    public void onBindViewHolder(@NonNull myviewholder holder, final int position) {
        try {
            holder.txt_pl1.setText(list.get(position).getUser1());
            holder.txt_pl2.setText(list.get(position).getUser2());
            holder.txtsc1.setText(list.get(position).getScore1());
            holder.txtsc2.setText(list.get(position).getScore2());

            int player1_game;
            int player2_game;
            // A walkover row hides the score layout and shows the walkover label. The player whose
            // id equals walkoverId is set bold and the other player light; if neither id matches,
            // only the label changes.
            if (list.get(position).getWalkoverStatus().equals("1")) {
                if (list.get(position).getUser1Id().equals(list.get(position).getWalkoverId())) {
                    holder.txt_pl2.setTypeface(General.getLightTypeface());
                    holder.txtsc2.setTypeface(General.getLightTypeface());
                    holder.txt_pl1.setTypeface(General.getBoldTypeface());
                } else if (list.get(position).getUser2Id().equals(list.get(position).getWalkoverId())) {
                    holder.txt_pl1.setTypeface(General.getLightTypeface());
                    holder.txtsc1.setTypeface(General.getLightTypeface());
                    holder.txt_pl2.setTypeface(General.getBoldTypeface());
                }
                holder.txtWalkOver.setVisibility(View.VISIBLE);
                holder.scoreLayout.setVisibility(View.GONE);
                holder.txtWalkOver.setTypeface(General.getLightTypeface());

            } else {
                // Otherwise both scores must parse as integers. The higher score makes that
                // player's name and score bold, while equal scores leave both in the light face
                // set by the view holder. Example: scores "6" and "4" bold player 1.
                player1_game = Integer.parseInt(list.get(position).getScore1());
                player2_game = Integer.parseInt(list.get(position).getScore2());
                if (player1_game > player2_game) {
                    holder.txt_pl1.setTypeface(General.getBoldTypeface());
                    holder.txtsc1.setTypeface(General.getBoldTypeface());
                } else if (player2_game > player1_game) {
                    holder.txt_pl2.setTypeface(General.getBoldTypeface());
                    holder.txtsc2.setTypeface(General.getBoldTypeface());
                }
            }

            // The position is captured when the row is bound and is passed unchanged to the
            // listener.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(view, position);
                    }
                }
            });
        }catch (NumberFormatException e) {
            if (Constants.DEBUG_MODE) {
                Log.e("leagueResultsAdapter", "onBindViewHolder: ", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder{
        RelativeLayout container;
        TextView txt_pl1, txt_pl2, txtsc1, txtsc2, txtWalkOver;
        LinearLayout scoreLayout;
        public myviewholder(@NonNull View itemView) {
            super(itemView);
            container = (RelativeLayout)itemView.findViewById(R.id.container_games_layout);
            txt_pl1 = (TextView)itemView.findViewById(R.id.txt_history_player_1);
            txt_pl2 = (TextView)itemView.findViewById(R.id.txt_history_player_2);
            txtsc1 = (TextView)itemView.findViewById(R.id.txt_history_score_1);
            txtsc2 = (TextView)itemView.findViewById(R.id.txt_history_score_2);
            txtWalkOver = (TextView)itemView.findViewById(R.id.txt_walkover);
            scoreLayout = (LinearLayout)itemView.findViewById(R.id.league_score_layout);

            // All four texts start light; onBindViewHolder then switches the winner to bold.
            txt_pl1.setTypeface(General.getLightTypeface());
            txt_pl2.setTypeface(General.getLightTypeface());
            txtsc1.setTypeface(General.getLightTypeface());
            txtsc2.setTypeface(General.getLightTypeface());

        }
    }
}
