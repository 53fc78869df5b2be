/*
 * Binds each poll answer to an editable row whose controls depend on the answer's mode string:
 * "add", "adding" or "view". Text typed into a row is written back into the shared PollAnswer list
 * at that row's adapter position and then reported to the OnEditTextChanged listener. Taps on the
 * delete and vote icons report only the row position to their listeners. The listeners are set
 * after construction and are skipped while null. The vote icon is hidden once expireTimestamp lies
 * in the past.
 */
package net.calroren.tennisbook.polls;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.NumberNames;

public class PollAnswersAdapter extends RecyclerView.Adapter<PollAnswersAdapter.myviewholder> {

    private Context context;
    private ArrayList<PollAnswer> list;
    private OnItemDeleted onItemDeleted;
    private OnItemVoted onItemVoted;
    private OnEditTextChanged editTextChanged;
    private String userId;
    /**
     * Epoch milliseconds, compared against System.currentTimeMillis() when a row is bound in view
     * mode.
     */
    private long expireTimestamp = 0;
    /**
     * These values are the same literals that onBindViewHolder switches on.
     */
    public static final String CREATE_POLL_MODE_ADD= "add";
    public static final String CREATE_POLL_MODE_VIEW= "view";
    public static final String CREATE_POLL_MODE_ADDING= "adding";


    PollAnswersAdapter(Context ctx, ArrayList<PollAnswer> arrayList, String userid ,long expireTimeTs) {
        this.context = ctx;
        this.list = arrayList;
        this.userId = userid;
        this.expireTimestamp = expireTimeTs;
    }

    public void setOnItemVoted(OnItemVoted onItemVoted) {
        this.onItemVoted = onItemVoted;
    }

    public void setonItemDeleted(OnItemDeleted onItemDeleted) {
        this.onItemDeleted = onItemDeleted;
    }

    public void setOnEditTextChanged(OnEditTextChanged editTextChanged) {
        this.editTextChanged = editTextChanged;
    }


    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context and no parent, so every row uses layout_poll_add.
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.layout_poll_add, null));
    }

    @Override
    public void onBindViewHolder(final myviewholder holder, final int position) {

        PollAnswer pollAnswer = list.get(position);

        String mode = pollAnswer.getMode();

        // Both branches call setText because holders are recycled; without the empty branch a
        // reused row would keep the previous answer's text. setText also fires afterTextChanged,
        // which writes the same text back into the answer.
        if (!pollAnswer.getText().isEmpty()) {
            holder.editTextAddPoll.setText(pollAnswer.getText());
        } else {

            holder.editTextAddPoll.setText("");
        }

        // Votes are keyed as "user_id_" plus the user id, so user "42" looks for "user_id_42"; a
        // null map counts as not voted.
        if (pollAnswer.getVotes() != null && pollAnswer.getVotes().containsKey("user_id_" + userId)) {
            Resources res = App.getAppContext().getResources();
            holder.imgBtnPollVote.setImageDrawable(res.getDrawable(R.drawable.check_filled));
        } else {
            holder.imgBtnPollVote.setImageResource(R.drawable.check_empty);

        }

        // Mode must be non-null, since a switch on a null String throws. An unmatched mode changes
        // no visibilities, so a recycled row keeps the state of its last bind.
        switch (mode) {
            case "add": {
                //Adding mode
                holder.imgBtnPollAdd.setVisibility(View.VISIBLE);
                holder.imgBtnPollVote.setVisibility(View.GONE);
                holder.imgBtnDeletePoll.setVisibility(View.GONE);
                holder.imgUserPoll.setVisibility(View.GONE);
                // Passing false enables the field and installs a touch listener that lets the
                // EditText handle touches.
                removeEditTextTouch(holder.editTextAddPoll, false);
                break;
            }
            case "adding": {
                //Adding users extra input fields

                holder.imgBtnPollAdd.setVisibility(View.GONE);
                holder.imgBtnDeletePoll.setVisibility(View.VISIBLE);
                holder.imgBtnPollVote.setVisibility(View.GONE);
                // The row being added takes focus, and the cursor is placed after any existing
                // text.
                holder.editTextAddPoll.requestFocus();

                holder.editTextAddPoll.setSelection(holder.editTextAddPoll.getText().length());

                removeEditTextTouch(holder.editTextAddPoll, false);

                break;

            }

            case "view": {

                holder.imgBtnPollAdd.setVisibility(View.GONE);
                holder.imgBtnDeletePoll.setVisibility(View.GONE);
                holder.imgUserPoll.setVisibility(View.VISIBLE);

                // A timestamp earlier than now counts as expired, so a value of 0 always hides the
                // vote button.
                if(expireTimestamp < System.currentTimeMillis()){
                    holder.imgBtnPollVote.setVisibility(View.GONE);
                }else {
                    holder.imgBtnPollVote.setVisibility(View.VISIBLE);
                }
                // View mode makes the text read-only by disabling the field and consuming every
                // touch.
                removeEditTextTouch(holder.editTextAddPoll, true);

                break;
            }

        }


        // The image area is hidden in every mode.
        holder.img_layout.setVisibility(View.GONE);



        //set votes count
        String votesCount = String.valueOf(pollAnswer.getVotesCount());

        // Only counts above 10000 go through NumberNames; 9999 is shown as "(9999)".
        if (pollAnswer.getVotesCount() > 10000) {
            votesCount = NumberNames.createString(String.valueOf(pollAnswer.getVotesCount()));
        }

        holder.txtPollVotesCount.setText("(" + votesCount + ")");

    }



    private boolean checkIfUserVoted(HashMap<String, Long> votes) {

        if (votes.containsKey(String.valueOf(userId)))
            return true;
        else
            return false;

    }

    /**
     * Exit true disables the field and consumes all touches, while false enables it and passes
     * touches through. Either way it replaces the touch-blocking listener set in the holder
     * constructor.
     */
    private void removeEditTextTouch(EditText v, final boolean exit){
        v.setEnabled(!exit);

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return exit;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder {

        ImageView imgBtnPollAdd, imgUserPoll;
        RelativeLayout img_layout;
        ImageView imgBtnDeletePoll;
        EditText editTextAddPoll;
        ImageView imgBtnPollVote;
        TextView txtPollVotesCount;


        public myviewholder(View itemView) {
            super(itemView);

            imgBtnPollAdd = (ImageView) itemView.findViewById(R.id.imgBtnPollAdd);
            imgUserPoll = (ImageView) itemView.findViewById(R.id.imgUserPoll);
            imgBtnDeletePoll = (ImageView) itemView.findViewById(R.id.imgBtnDeletePoll);
            editTextAddPoll = (EditText) itemView.findViewById(R.id.editTextAddPoll);
            imgBtnPollVote = (ImageView) itemView.findViewById(R.id.imgBtnPollVote);
            txtPollVotesCount = (TextView) itemView.findViewById(R.id.txtPollVotesCount);
            img_layout = (RelativeLayout) itemView.findViewById(R.id.img_layout);

            editTextAddPoll.setTypeface(General.getLightTypeface());
            txtPollVotesCount.setTypeface(General.getLightTypeface());

            // New holders start read-only until onBindViewHolder applies the mode.
            editTextAddPoll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            editTextAddPoll.setEnabled(false);

            editTextAddPoll.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // NO_POSITION is returned while the holder is not bound to an item, so such
                    // text changes are not stored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        list.get(position).setText(s.toString());
                        if (editTextChanged != null)
                            editTextChanged.onEditTextChanged(list.get(position), position, s.toString());
                    }
                }
            });

            imgBtnDeletePoll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemDeleted != null){
                        // The listener receives the current adapter position and is left to update
                        // the list and the adapter.
                        onItemDeleted.onItemDeleted(getAdapterPosition());
                    }
                }
            });

            imgBtnPollVote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(onItemVoted != null){
                        onItemVoted.onItemVoted(getAdapterPosition());
                    }
                }
            });

        }
    }

    /**
     * The callback receives the adapter position of the tapped delete icon.
     */
    public interface OnItemDeleted {
        void onItemDeleted(int position);
    }

    public interface OnItemVoted {
        void onItemVoted(int position);
    }

    /**
     * The callback receives the answer after its text has already been updated, along with its
     * position and the new text.
     */
    public interface OnEditTextChanged {
        void onEditTextChanged(PollAnswer answer, int position, String text);
    }
}
