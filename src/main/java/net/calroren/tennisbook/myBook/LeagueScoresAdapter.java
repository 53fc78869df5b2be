/*
 * Binds league standings rows, one LeagueScoresList each, into R.layout.league_scores_layout
 * items. Each item shows the rank, player name, completed games, matches won and lost, and games
 * won and lost. The rank is the row's position plus one, so the list must already be in standings
 * order. The view holder looks up and styles the text views once per inflated item, and
 * onBindViewHolder only sets text and colors on them.
 */
package net.calroren.tennisbook.myBook;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class LeagueScoresAdapter extends RecyclerView.Adapter<LeagueScoresAdapter.myviewholder> {
    private static final String TAG = "leagueScoresAdapter";

    /**
     * The same list object the fragment passed in, so the fragment's later refill and
     * notifyDataSetChanged decide what is shown.
     */
    private List<LeagueScoresList> list;

    LeagueScoresAdapter(ArrayList<LeagueScoresList> list) {
        this.list = list;

    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the root's layout_ attributes from the XML
        // are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.league_scores_layout, parent, false);
        return new myviewholder(view);
    }


    @Override
    public void onBindViewHolder(myviewholder holder, final int position) {
        try {
            // The rank label comes from the position: position 0 gives "1." and position 4 gives
            // "5.".
            String list_pos = String.valueOf(position + 1) + ".";
            //set position
            holder.txtPos.setText(list_pos);

            // The first two ranks get their own background colors with white text. Every branch
            // sets both the background and the text color, because recycled holders otherwise keep
            // the colors of the row they last showed.
            if (list_pos.equals("1.") || list_pos.equals("2.")) {

                //change the layout if the user is in the 1st position

                if (list_pos.equals("1.")) {
                    holder.txtPos.setBackgroundResource(R.color.league_first);
                    holder.txtPos.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.color_white));
                }

                //change the layout if the user is in the 2nd position
                if (list_pos.equals("2."))

                {
                    holder.txtPos.setBackgroundResource(R.color.league_seccond);
                    holder.txtPos.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.color_white));
                }
            } else {
                holder.txtPos.setBackgroundColor(Color.WHITE);
                holder.txtPos.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.color_black));
            }
            //set players name
            holder.txt_player.setText(list.get(position).getName());
            //set players com_games
            holder.txtMatches.setText(list.get(position).getCom_games());
            //set players matches_won
            holder.txtMatchesWon.setText(list.get(position).getMatches_won());
            //set players matches_lost
            holder.txtMatchesLost.setText(list.get(position).getMatches_lost());
            //set players games won
            holder.txtGamesWon.setText(list.get(position).getGames_won());
            //set players games lost
            holder.txtGamesLost.setText(list.get(position).getGames_lost());

            // Unlike the error log below, this line runs without a DEBUG_MODE check.
            Log.d(TAG, "onBindViewHolder() returned: " + position);
        }
        catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here; other exceptions propagate to the
            // RecyclerView.
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onBindViewHolder: ", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One item per standings row; no header rows are added.
        return list.size();
    }

    /**
     * Holds the item's views so that lookups and typeface setup happen once per inflated view, not
     * on every bind.
     */
    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView txtPos;
        TextView txt_player;
        TextView txtMatches;
        TextView txtMatchesWon;
        TextView txtMatchesLost;

        TextView txtGamesWon;
        TextView txtGamesLost;


        public myviewholder(View itemView) {
            super(itemView);
            try {

                container = (RelativeLayout) itemView.findViewById(R.id.container_league_scores);
                txt_player = (TextView) itemView.findViewById(R.id.txt_league_player);
                txtPos = (TextView) itemView.findViewById(R.id.league_scores_pos);
                txtMatches = (TextView) itemView.findViewById(R.id.txt_league_matches);
                txtMatchesWon = (TextView) itemView.findViewById(R.id.txt_league_matches_won);
                txtMatchesLost = (TextView) itemView.findViewById(R.id.txt_league_matches_lost);
                txtGamesWon = (TextView) itemView.findViewById(R.id.txt_leagues_games_won);
                txtGamesLost = (TextView) itemView.findViewById(R.id.txt_leagues_games_lost);


                txtPos.setTypeface(General.getLightTypeface());
                txt_player.setTypeface(General.getLightTypeface());
                txtMatches.setTypeface(General.getLightTypeface());
                txtMatchesWon.setTypeface(General.getLightTypeface());
                txtMatchesLost.setTypeface(General.getLightTypeface());
                txtGamesWon.setTypeface(General.getLightTypeface());
                txtGamesLost.setTypeface(General.getLightTypeface());
            } catch (Exception e) {
                // A failed lookup or cast leaves the later fields null and is only logged in debug
                // builds.
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "myviewholder: ", e);
                }
            }
        }
    }
}
