/*
 * Binds league program games into rows that show two players and their result. Each row takes one
 * of three result displays: a walkover, a placeholder or "Bye" for a 0–0 game, or both numeric
 * scores with the higher side in bold. Rows for unconfirmed games involving the logged-in user id
 * given to the constructor also show a match icon. The icon and the whole row pass clicks, with
 * the position from bind time, to one menu listener. Exceptions during binding are caught and only
 * logged in debug mode.
 */
package net.calroren.tennisbook.myBook;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class LeagueProgramAdapter extends RecyclerView.Adapter<LeagueProgramAdapter.myviewholder> {

    private List<LeagueProgramList> list;
    private OnMenuItemClickListener menuItemListener;
    /**
     * Compared with both player ids to decide whether the match icon is shown.
     */
    private String loggedInUserId;

    LeagueProgramAdapter(ArrayList<LeagueProgramList> tmplist, String luser) {
        list = tmplist;
        loggedInUserId = luser;
    }


    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(App.getAppContext(), R.layout.league_program_games_layout, null);
        return new myviewholder(view);
    }

    public void onBindViewHolder(final myviewholder holder, final int position) {

        try {
            holder.txt_pl1.setText(list.get(position).getUser1());
            holder.txt_pl2.setText(list.get(position).getUser2());

            // A walkover takes precedence over scores; the player is only bolded when the game is
            // confirmed, otherwise the placeholder "-" is shown.
            if (list.get(position).getWalkoverStatus().equals("1")) {
                if (list.get(position).getConfirmed().equals("1")) {
                    // The player whose id equals the walkover id is shown in bold and the other
                    // side in light; if neither id matches, no typeface changes.
                    if (list.get(position).getUser1Id().equals(list.get(position).getWalkoverId())) {
                        holder.txt_pl2.setTypeface(General.getLightTypeface());
                        holder.txtsc2.setTypeface(General.getLightTypeface());
                        holder.txt_pl1.setTypeface(General.getBoldTypeface());

                    } else if (list.get(position).getUser2Id().equals(list.get(position).getWalkoverId())) {
                        holder.txt_pl1.setTypeface(General.getLightTypeface());
                        holder.txtsc1.setTypeface(General.getLightTypeface());
                        holder.txt_pl2.setTypeface(General.getBoldTypeface());

                    }
                    holder.scoreLayout.setVisibility(View.GONE);
                    holder.txt_pr_scr.setVisibility(View.VISIBLE);
                    holder.txt_pr_scr.setText("Walkover");
                    holder.txt_pr_scr.setTypeface(General.getLightTypeface());
                } else {
                    holder.scoreLayout.setVisibility(View.GONE);
                    holder.txt_pr_scr.setVisibility(View.VISIBLE);
                    holder.txt_pr_scr.setText("-");
                }

            } else if (list.get(position).getSc1().equals("0") && list.get(position).getSc2().equals("0")) {
                // A 0–0 game marked "dayoff" is a bye; any other 0–0 game shows "-".
                if (list.get(position).getMatchType().equals("dayoff")) {
                    holder.scoreLayout.setVisibility(View.GONE);
                    holder.txt_pr_scr.setVisibility(View.VISIBLE);
                    holder.txt_pr_scr.setText("Bye");
                    holder.txt_pr_scr.setTypeface(General.getLightTypeface());
                } else {
                    holder.scoreLayout.setVisibility(View.GONE);
                    holder.txt_pr_scr.setVisibility(View.VISIBLE);
                    holder.txt_pr_scr.setText("-");
                }
            } else {
                holder.scoreLayout.setVisibility(View.VISIBLE);
                holder.txt_pr_scr.setVisibility(View.GONE);
                holder.txtsc1.setText(list.get(position).getSc1());
                holder.txtsc2.setText(list.get(position).getSc2());

                // A score that is not an integer throws NumberFormatException here, which is
                // caught below, so the icon and row click setup for that row are skipped.
                int val1 = Integer.parseInt(list.get(position).getSc1());
                int val2 = Integer.parseInt(list.get(position).getSc2());

                // For example, 6 against 4 bolds player 1 and score 1; equal scores change no
                // typeface.
                if (val1 > val2) {
                    holder.txt_pl1.setTypeface(General.getBoldTypeface());
                    holder.txtsc1.setTypeface(General.getBoldTypeface());
                } else if (val2 > val1) {
                    holder.txt_pl2.setTypeface(General.getBoldTypeface());

                    holder.txtsc2.setTypeface(General.getBoldTypeface());

                }

            }


            // The icon is shown only when the game is unconfirmed and the logged-in user is one of
            // its two players; confirmed games always hide it.
            if (list.get(position).getConfirmed().equals("0")) {
                if (list.get(position).getUser1Id().equals(loggedInUserId) || list.get(position).getUser2Id().equals(loggedInUserId)) {
                    holder.imgProgramMatch.setVisibility(View.VISIBLE);
                    holder.imgProgramMatch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (menuItemListener != null) {
                                // Uses the position captured when the row was bound, not the
                                // holder's current adapter position.
                                menuItemListener.onMatchIconClick(v, position);
                            }
                        }
                    });
                }

            } else {
                holder.imgProgramMatch.setVisibility(View.GONE);
            }

            // A new listener replaces the old one on each bind, so a recycled container reports
            // the position of its latest row.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {

                        menuItemListener.onItemClick(v, position);
                    }
                }
            });

        } catch (Exception e) {

            if (Constants.DEBUG_MODE)
                Log.e("leagueProgramAdapter", "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Single listener for both row clicks and match icon clicks; both callbacks are skipped while
     * it is null.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);

        void onMatchIconClick(View view, int position);
    }

    public class myviewholder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView txt_pl1, txt_pl2, txt_pr_scr;
        TextView txtsc1, txtsc2;
        LinearLayout scoreLayout;
        ImageView imgProgramMatch;
        LinearLayout players_history;


        public myviewholder(View view) {
            super(view);

            container = (RelativeLayout) view.findViewById(R.id.container_games_layout);

            txt_pl1 = (TextView) view.findViewById(R.id.txt_league_player_1);
            txt_pl2 = (TextView) view.findViewById(R.id.txt_league_player_2);
            txt_pr_scr = (TextView) view.findViewById(R.id.txt_program_score);
            txtsc1 = (TextView) view.findViewById(R.id.txt_league_score_1);
            txtsc2 = (TextView) view.findViewById(R.id.txt_league_score_2);
            scoreLayout = (LinearLayout) view.findViewById(R.id.league_score_layout);
            imgProgramMatch = (ImageView) view.findViewById(R.id.imgProgramMatch);
            players_history = (LinearLayout) view.findViewById(R.id.players_history);
            // Light is applied once when the holder is created; binding only switches selected
            // fields to bold or back to light.
            txt_pl1.setTypeface(General.getLightTypeface());
            txt_pl2.setTypeface(General.getLightTypeface());
            txtsc1.setTypeface(General.getLightTypeface());
            txtsc2.setTypeface(General.getLightTypeface());
            txt_pr_scr.setTypeface(General.getLightTypeface());

        }
    }
}
