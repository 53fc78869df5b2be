/*
 * Shows a match scoreboard in a RecyclerView, one score_cell row per ScoreList entry, with the
 * nickname, the total and five set columns. Each bind compares the totals of the first two
 * entries. The leader's name and total are set bold and the other row's light, and a tie makes
 * both bold. A walkover flag is applied afterwards and overrides that styling: the entry whose id
 * equals the walkover id is bolded and labelled, and every other row is set light. The set columns
 * get a medium typeface once, when a holder is created.
 */
package net.calroren.tennisbook.newMatch;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class ScoreAdapter extends RecyclerView.Adapter<ScoreAdapter.ViewHolder> {

    /**
     * Rows in display order; only indexes 0 and 1 take part in the winner comparison.
     */
    private List<ScoreList> data;
    private String walkOverId;
    /**
     * Compared against the literal "true", so it must be non-null; any other value skips the
     * walkover styling.
     */
    private String walkOver;

    ScoreAdapter(List<ScoreList> data, String walkOver, String walkOverId) {
        this.data = data;
        this.walkOver = walkOver;
        this.walkOverId = walkOverId;
    }

    @Override
    public ScoreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.score_cell, parent, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ScoreAdapter.ViewHolder holder, final int position) {
        holder.player.setText(data.get(position).getNickname());

        holder.sum.setText(data.get(position).getSum());
        holder.set1.setText(data.get(position).getSet1());
        holder.set2.setText(data.get(position).getSet2());
        holder.set3.setText(data.get(position).getSet3());
        holder.set4.setText(data.get(position).getSet4());
        holder.set5.setText(data.get(position).getSet5());

        // The comparison needs both totals non-empty, and once they are, each must parse as an
        // int. For example, totals "3" and "1" make row 0 bold and row 1 light, while "2" and "2"
        // make both bold. Rows at index 2 or beyond get no typeface here.
        if(data.size() >= 2 && !data.get(0).getSum().equals("") && ! data.get(1).getSum().equals("")){
            int score1 = Integer.parseInt(data.get(0).getSum());
            int score2 = Integer.parseInt(data.get(1).getSum());

            if(score1 > score2) {

                if (position == 0) {
                    holder.player.setTypeface(General.getBoldTypeface());
                    holder.sum.setTypeface(General.getBoldTypeface());
                }
                if (position == 1) {
                    holder.player.setTypeface(General.getLightTypeface());
                    holder.sum.setTypeface(General.getLightTypeface());
                }
            }else if(score2 > score1){
                if(position == 0){
                    holder.player.setTypeface(General.getLightTypeface());
                    holder.sum.setTypeface(General.getLightTypeface());
                }
                if(position == 1) {
                    holder.player.setTypeface(General.getBoldTypeface());
                    holder.sum.setTypeface(General.getBoldTypeface());
                }
            }else if(score2 == score1){
                if(position == 0){
                    holder.player.setTypeface(General.getBoldTypeface());
                    holder.sum.setTypeface(General.getBoldTypeface());
                }
                if(position == 1) {
                    holder.player.setTypeface(General.getBoldTypeface());
                    holder.sum.setTypeface(General.getBoldTypeface());
                }
            }
        }

        //WALKOVER SETTINGS
        if(walkOver.equals("true")){
            // Runs after the score styling so it takes precedence. Matching is by ScoreList id,
            // and the label is built from the nickname already placed on the row above.
            if(data.get(position).getId().equals(walkOverId)){
                holder.player.setTypeface(General.getBoldTypeface());
                holder.sum.setTypeface(General.getBoldTypeface());
                holder.player.setText(getNameForWalkover(holder.player.getText().toString()));
            }else{
                holder.player.setTypeface(General.getLightTypeface());
                holder.sum.setTypeface(General.getLightTypeface());
            }
        }
    }

    /**
     * Appends the walkover tag. On non-tablet devices a name of 11 or more characters is cut to
     * its first 10 plus an ellipsis, e.g. "ABCDEFGHIJK" becomes "ABCDEFGHIJ... (Walkover) ", while
     * a 10-character name stays whole.
     */
    private String getNameForWalkover(String text) {
        String label = text + " (Walkover) ";
        if(General.isTablet()){
            return label;
        }else{
            if(text.length() >= 11) {
                label = text.substring(0, 10) + "... (Walkover) ";
            }
            return label;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's views once so that binding does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private TextView player;
        private TextView sum;
        private TextView set1;
        private TextView set2;
        private TextView set3;
        private TextView set4;
        private TextView set5;

        public ViewHolder(View itemView, int ViewType) {
            super(itemView);
            container = (LinearLayout)itemView.findViewById(R.id.scoreListView);
            player = (TextView)itemView.findViewById(R.id.score_list_player);
            sum = (TextView)itemView.findViewById(R.id.score_list_score);
            set1 = (TextView)itemView.findViewById(R.id.score_set_1);
            set2 = (TextView)itemView.findViewById(R.id.score_set_2);
            set3 = (TextView)itemView.findViewById(R.id.score_set_3);
            set4 = (TextView)itemView.findViewById(R.id.score_set_4);
            set5 = (TextView)itemView.findViewById(R.id.score_set_5);

            // The set columns keep this typeface for the holder's whole life; binding restyles
            // only the name and total.
            set1.setTypeface(General.getMediumTypeface());
            set2.setTypeface(General.getMediumTypeface());
            set3.setTypeface(General.getMediumTypeface());
            set4.setTypeface(General.getMediumTypeface());
            set5.setTypeface(General.getMediumTypeface());

        }

        public LinearLayout getContainer(){
            return container;
        }


    }
}
