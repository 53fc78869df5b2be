package net.calroren.tennisbook.newMatch;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

/**
 * This adapter takes care of the recycler view that displays the past matches.
 */

class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.myviewholder> {

    private List<HistoryList> data;

    /**
     * The list is kept by reference, not copied, so later changes to it show up in getItemCount
     * and binding only after the adapter is notified.
     */
    HistoryAdapter(List<HistoryList> data) {
        this.data = data;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent means the layout params on the root of history_layout are
        // not applied to the row.
        View view = View.inflate(App.getAppContext(), R.layout.history_layout, null);
        myviewholder holder = new myviewholder(view);

        return holder;

    }

    @Override
    public void onBindViewHolder(final HistoryAdapter.myviewholder holder, final int position) {
        // Any failure while binding, such as a null score or a null confirmed flag, is caught, so
        // the row keeps whatever it was showing when the failure happened.
        try {
            holder.date.setText(data.get(position).getMatch_date());
            holder.player1.setText(data.get(position).getUser_1_nickname());
            holder.player2.setText(data.get(position).getUser_2_nickname());
            // String.valueOf gets an Integer here, so a null score is shown as the text "null".
            // The comparison below then throws when it unboxes that null.
            holder.score1.setText(String.valueOf(data.get(position).getUser_1_score()));
            holder.score2.setText(String.valueOf(data.get(position).getUser_2_score()));

            // if score for player 1 is greater, make names and scores bold for player 1. Make names and scores
            // lighter for player 2.
            if (data.get(position).getUser_1_score() > data.get(position).getUser_2_score()) {
                holder.player2.setTypeface(General.getLightTypeface());
                holder.score2.setTypeface(General.getLightTypeface());
                holder.score1.setTypeface(General.getBoldTypeface());
                holder.player1.setTypeface(General.getBoldTypeface());

                // Else if score for player 2 greater, vice versa.
            } else if (data.get(position).getUser_2_score() > data.get(position).getUser_1_score()) {
                holder.player1.setTypeface(General.getLightTypeface());
                holder.score1.setTypeface(General.getLightTypeface());
                holder.score2.setTypeface(General.getBoldTypeface());
                holder.player2.setTypeface(General.getBoldTypeface());

                // Else the scores are equal, so neither player is shown in bold.
            } else {
                holder.player1.setTypeface(General.getLightTypeface());
                holder.score1.setTypeface(General.getLightTypeface());
                holder.player2.setTypeface(General.getLightTypeface());
                holder.score2.setTypeface(General.getLightTypeface());
            }

            // A confirmed value other than "1" or "0" leaves the icon as it was. A recycled holder
            // can therefore still show the icon from the row it held before.
            if (data.get(position).getConfirmed().equals("1")) {
                holder.imageEnabled.setImageResource(R.drawable.confirmed);
                holder.imageEnabled.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_ORANGE));
            } else if (data.get(position).getConfirmed().equals("0")) {
                holder.imageEnabled.setImageResource(R.drawable.unconfirmed);
                holder.imageEnabled.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_BLUE));
            }

        } catch (Exception e) {
            // Outside debug mode, a failed bind is dropped without any log.
            if (Constants.DEBUG_MODE)
                Log.e("historyAdapter", "onBindViewHolder: ", e);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }



    /**
     * Variable holder for the match history items in the recycler view.
     */
    public static class myviewholder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView date, player1, player2, score1, score2;
        ImageView imageEnabled;

        public myviewholder(View view) {
            super(view);

            container = (RelativeLayout) view.findViewById(R.id.history_container);
            date = (TextView) view.findViewById(R.id.txt_history_date);
            player1 = (TextView) view.findViewById(R.id.txt_history_player_1);
            player2 = (TextView) view.findViewById(R.id.txt_history_player_2);
            score1 = (TextView) view.findViewById(R.id.txt_history_score_1);
            score2 = (TextView) view.findViewById(R.id.txt_history_score_2);
            imageEnabled = (ImageView) view.findViewById(R.id.img_history_match_enabled);

            // The date is always light, so it is styled once per holder rather than on every bind.
            date.setTypeface(General.getLightTypeface());

        }
    }
}
