/*
 * Shows at most three poll answers, each with its text, a bracketed vote count and a bar whose
 * layout weight is scaled against the first answer's vote count. onBindViewHolder fills in the
 * text and count, then setPercentages chooses the bar's weight and colour. The answer list and
 * user id come from the constructor.
 */
package net.calroren.tennisbook.polls;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.NumberNames;

public class PollPostAdapter extends RecyclerView.Adapter<PollPostAdapter.myviewholder> {

    private OnMenuItemClickListener menuItemListener;

    private ArrayList<PollAnswer> list;
    /**
     * The default "0" is replaced by the constructor's value.
     */
    private String userId = "0";

    public PollPostAdapter(ArrayList<PollAnswer> arrayList, String userId) {
        this.list = arrayList;
        this.userId = userId;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }


    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from layout_poll_votes with the application context and no parent.
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.layout_poll_votes, null));
    }

    @Override
    public void onBindViewHolder(final myviewholder holder, int position) {
        PollAnswer pollAnswer = list.get(position);

        holder.txtPollName.setText(pollAnswer.getText());

        //set votes count
        String votesCount = String.valueOf(pollAnswer.getVotesCount());

        // The threshold is 100 here, so 100 votes shows "(100)" while 101 goes through
        // NumberNames.
        if (pollAnswer.getVotesCount() > 100) {
            votesCount = NumberNames.createString(String.valueOf(pollAnswer.getVotesCount()));
        }

        holder.txtPollVotesCount.setText("(" + votesCount + ")");

        holder.img_layout.setVisibility(View.GONE);

        setPercentages(holder, pollAnswer);


    }


    private void setPercentages(myviewholder holder, PollAnswer pollAnswer) {

        // When this answer or the first answer has no votes, the bar gets the full weight of 100
        // and is grey. This also keeps the division below from dividing by zero.
        if (pollAnswer.getVotesCount() == 0 || list.get(0).getVotesCount() == 0)  {

            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(100,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            params.weight= 100;

            holder.viewPollBar.setLayoutParams(params);

            holder.viewPollBar.setBackgroundColor(ContextCompat.getColor(App.getAppContext(), R.color.GRAY_color));

        }else{

            // An answer with the same count as the first answer gets the full weight of 100 in
            // blue.
            if(pollAnswer.getVotesCount() == list.get(0).getVotesCount()) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100,
                        LinearLayout.LayoutParams.MATCH_PARENT);

                params.weight = 100;

                holder.viewPollBar.setLayoutParams(params);
                holder.viewPollBar.setBackgroundColor(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_BLUE));

            }else {

                // The weight works out to 100 times this count over the first count. For example,
                // with 40 votes first and 10 here, the ratio is 4 and the weight is 25.
                float ratio = (float)list.get(0).getVotesCount() / pollAnswer.getVotesCount();

                int processed = 100;

                float width = (float) processed/ratio;

                Log.d("postPollAdapter", "onBindViewHolder() returned: " + width);

                LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(100,
                        LinearLayout.LayoutParams.MATCH_PARENT);

                params.weight= width;

                holder.viewPollBar.setLayoutParams(params);


                holder.viewPollBar.setBackgroundColor(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_BLUE));


            }

        }

    }

    private boolean checkIfUserVoted(HashMap<String, Long> votes) {

        if (votes.containsKey(String.valueOf(userId)))
            return true;
        else
            return false;

    }



    @Override
    public int getItemCount() {
        // Caps the list at three rows: a list of 5 shows 3, and a list of 2 shows 2.
        if(list.size() < 3){
            return list.size();
        }else{
           return 3;
        }
    }


    public class myviewholder extends RecyclerView.ViewHolder {
        TextView txtPollName, txtPollVotesCount;
        ImageView imgLayoutPollVoteUsersOne;
        RelativeLayout img_layout;

        LinearLayout layoutPollVoteProgress;
        View viewPollBar;

        public myviewholder(View v) {
            super(v);

            txtPollName = (TextView) v.findViewById(R.id.txtPollName);

            imgLayoutPollVoteUsersOne = (ImageView) v.findViewById(R.id.imgLayoutPollVoteUsersOne);
            layoutPollVoteProgress = (LinearLayout) v.findViewById(R.id.layoutPollVoteProgress);
            txtPollVotesCount = (TextView) v.findViewById(R.id.txtPollVotesCount);
            viewPollBar = v.findViewById(R.id.viewPollBar);
            img_layout = (RelativeLayout) v.findViewById(R.id.img_layout);

            txtPollVotesCount.setTypeface(General.getLightTypeface());
            txtPollName.setTypeface(General.getLightTypeface());

        }
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View v, int id);
    }
}
