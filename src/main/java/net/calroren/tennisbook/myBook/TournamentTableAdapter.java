/*
 * Shows tournament table rows in a RecyclerView, each with four player names and scores in two
 * match blocks plus a right arrow and two left arrows. The constructor fixes the table type,
 * round, arrow direction and up to two selected ids. onBindViewHolder fills the text and
 * highlights each match block whose game id (arrow "right") or couple id (arrow "left") equals a
 * selected id. It then shows or hides the second block and the arrows from type and round, and,
 * unless the arrow type is "none", posts a reset of that row's highlights two seconds later on a
 * shared Handler, which destroyHandler cancels. Clicks on the row, match blocks and arrows go,
 * with the layout position, to whichever listener was set through the setters.
 */
package net.calroren.tennisbook.myBook;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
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

class TournamentTableAdapter extends RecyclerView.Adapter<TournamentTableAdapter.myviewholder> {
    /**
     * Used only for error logs, which are written only when Constants.DEBUG_MODE is on.
     */
    private static final String TAG = "tournamentTableAdapter";

    /**
     * The adapter keeps the caller's list reference, so getItemCount and later binds see changes
     * the caller makes to that list; it must not be null.
     */
    private List<TournamentTableList> list;
    /**
     * Every listener is optional: each click handler reads its field at click time and does
     * nothing while it is null, so setters may be called before or after binding.
     */
    private OnMenuItemClickListener menuItemListener;
    private OnMatch1ItemClickListener match1ItemListener;
    private OnMatch2ItemClickListener match2ItemListener;
    private OnArrowRightItemClickListener arrow1RightItemListener;
    private OnArrowLeft1ItemClickListener arrowLeft1ItemListener;
    private OnArrowLeft2ItemClickListener arrowLeft2ItemListener;

    /**
     * The value "final" hides the second couple block, the right arrow and the second left arrow.
     */
    private String type;
    /**
     * An empty sID1 or sID2 means no selection for that slot; when arrowType is not "none" both
     * must be non-null, because equals is called on them and a null ends the bind early through
     * the outer catch.
     */
    private String sID1;
    private String sID2;
    /**
     * "right" compares selections with game ids, "left" with couple ids, and "none" turns off both
     * highlighting and the timed reset; any other value skips highlighting but still schedules the
     * reset.
     */
    private String arrowType;
    private String round;
/**
 * handlerTable is created on the first bind that schedules a reset, and runnable keeps only the
 * most recently posted reset, though the Handler still holds every pending one.
 */
private Handler handlerTable;
private Runnable runnable;

    {
        // These defaults run before the constructor body, which then assigns both fields from its
        // arguments.
        type = "";
        round = "";
    }

    /**
     * All six values are stored as given and read on every bind, so arrowType, type and round must
     * be non-null for a bind to reach the visibility steps.
     */
    TournamentTableAdapter(ArrayList<TournamentTableList> l, String ttype, String sid_1, String sid_2, String arr_type, String roundd) {
        this.list = l;
        this.type = ttype;
        this.sID1 = sid_1;
        this.sID2 = sid_2;
        this.arrowType = arr_type;
        this.round = roundd;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener itemListener) {
        this.menuItemListener = itemListener;
    }

    void setOnMatch1ItemClickListener(OnMatch1ItemClickListener itemListener) {
        this.match1ItemListener = itemListener;
    }

    void setOnMatch2ItemClickListener(OnMatch2ItemClickListener itemListener) {
        this.match2ItemListener = itemListener;
    }

    void setOnArrowRightItemClickListener(OnArrowRightItemClickListener itemListener) {
        this.arrow1RightItemListener = itemListener;
    }

    void setOnArrowLeft1ItemClickListener(OnArrowLeft1ItemClickListener itemListener) {
        this.arrowLeft1ItemListener = itemListener;
    }

    void setOnArrowLeft2ItemClickListener(OnArrowLeft2ItemClickListener itemListener) {
        this.arrowLeft2ItemListener = itemListener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent without attaching it, using the application
        // context, so layout_* attributes on the layout's root are applied.
        return new myviewholder(LayoutInflater.from(App.getAppContext()).inflate(R.layout.tournament_table_layout, parent, false));
    }

    /**
     * Work runs in a fixed order: text first, then highlights, then visibility, then the timed
     * reset, so an exception part way leaves the later steps undone for this row.
     */
    @Override
    public void onBindViewHolder(final myviewholder holder, final int position) {
        // Any exception in the steps below, such as a null id, abandons the rest of this bind and
        // is logged only in debug mode.
        try {
            holder.txtpl1.setText(list.get(position).getUser1_name());
            holder.txtpl2.setText(list.get(position).getUser2_name());
            holder.txtpl3.setText(list.get(position).getUser3_name());
            holder.txtpl4.setText(list.get(position).getUser4_name());
            holder.txtsc1.setText(list.get(position).getScore_1());
            holder.txtsc2.setText(list.get(position).getScore_2());
            holder.txtsc3.setText(list.get(position).getScore_3());
            holder.txtsc4.setText(list.get(position).getScore_4());
            // Example: arrowType "right", sID1 "17", and a row with game1_id "17" and game2_id
            // "20" gives a selected background on match block 1 only.
            if (!(arrowType.equals("none"))) {
                if (!(sID1.equals(""))) {
                    if (arrowType.equals("right")) {
                        if(Constants.DEBUG_MODE)  Log.d("Selected id 1 ", sID1 + "  is Equal to " + list.get(position).getGame1_id() + " or " + list.get(position).getGame2_id());
                        // A null game id in the row makes this equals call throw, which ends the
                        // bind.
                        if (list.get(position).getGame1_id().equals(sID1)) {
                            holder.tb_match_1.setBackgroundResource(R.drawable.tour_table_bg_selected);
                            holder.tb_match_1_score.setBackgroundResource(R.drawable.tour_table_bg_selected);
                        }
                        if (list.get(position).getGame2_id().equals(sID1)) {
                            holder.tb_match_2.setBackgroundResource(R.drawable.tour_table_bg_selected);
                            holder.tb_match_2_score.setBackgroundResource(R.drawable.tour_table_bg_selected);
                        }
                    } else if (arrowType.equals("left")) {
                        if(Constants.DEBUG_MODE) Log.d("Selected id 1 ", sID1 + "  is Equal to " + list.get(position).getG1_couple_id() + " or " + list.get(position).getG2_couple_id());
                        // Under "left" the same selection is compared with the couple ids of the
                        // two games instead of their game ids.
                        if (list.get(position).getG1_couple_id().equals(sID1)) {
                            holder.tb_match_1.setBackgroundResource(R.drawable.tour_table_bg_selected);
                            holder.tb_match_1_score.setBackgroundResource(R.drawable.tour_table_bg_selected);
                        }
                        if (list.get(position).getG2_couple_id().equals(sID1)) {
                            holder.tb_match_2.setBackgroundResource(R.drawable.tour_table_bg_selected);
                            holder.tb_match_2_score.setBackgroundResource(R.drawable.tour_table_bg_selected);
                        }
                    }
                }
                // The second selection is checked on its own, so one row can have both blocks
                // highlighted, one by each selected id.
                if (!(sID2.equals(""))) {
                    if (arrowType.equals("right")) {
                        if(Constants.DEBUG_MODE)  Log.d("Selected id 2 ", sID2 + "  is Equal to " + list.get(position).getGame1_id() + " or " + list.get(position).getGame2_id());
                        if (list.get(position).getGame1_id().equals(sID2)) {
                            holder.tb_match_1.setBackgroundResource(R.drawable.tour_table_bg_selected);
                            holder.tb_match_1_score.setBackgroundResource(R.drawable.tour_table_bg_selected);
                        }
                        if (list.get(position).getGame2_id().equals(sID2)) {
                            holder.tb_match_2.setBackgroundResource(R.drawable.tour_table_bg_selected);
                            holder.tb_match_2_score.setBackgroundResource(R.drawable.tour_table_bg_selected);
                        }
                    } else if (arrowType.equals("left")) {
                        if(Constants.DEBUG_MODE) Log.d("Selected id 2 ", sID2 + "  is Equal to " + list.get(position).getG1_couple_id() + " or " + list.get(position).getG2_couple_id());
                        if (list.get(position).getG1_couple_id().equals(sID2)) {
                            holder.tb_match_1.setBackgroundResource(R.drawable.tour_table_bg_selected);
                            holder.tb_match_1_score.setBackgroundResource(R.drawable.tour_table_bg_selected);
                        }
                        if (list.get(position).getG2_couple_id().equals(sID2)) {
                            holder.tb_match_2.setBackgroundResource(R.drawable.tour_table_bg_selected);
                            holder.tb_match_2_score.setBackgroundResource(R.drawable.tour_table_bg_selected);
                        }
                    }
                }
            }

            // Under "final" the second couple block and the right arrow are hidden; any other type
            // shows them, and because this runs on every bind a reused holder always gets the
            // value for the current type.
            if (type.equals("final")) {
                holder.second_couple_layout.setVisibility(View.GONE);
                holder.table_arrow_right.setVisibility(View.GONE);

            } else {
                holder.second_couple_layout.setVisibility(View.VISIBLE);
                holder.table_arrow_right.setVisibility(View.VISIBLE);

            }

            // In round "1" both left arrows are hidden; in any other round both are shown, except
            // the second left arrow under type "final".
            if (round.equals("1")) {
                holder.table_arrow_left_1.setVisibility(View.GONE);
                holder.table_arrow_left_2.setVisibility(View.GONE);

                if (type.equals("final")) {
                    holder.table_arrow_left_2.setVisibility(View.GONE);

                }

            } else {
                holder.table_arrow_left_1.setVisibility(View.VISIBLE);
                holder.table_arrow_left_2.setVisibility(View.VISIBLE);

                if (type.equals("final")) {
                    // Under type "final" the second left arrow stays hidden along with the second
                    // couple block, in every round.
                    holder.table_arrow_left_2.setVisibility(View.GONE);

                }

            }

            // A failure while scheduling the reset is logged here, after the row's text,
            // highlights and visibility have already been set.
            try {

                if (!(arrowType.equals("none"))) {
                    // The Handler is created on the binding thread's looper, which is the main
                    // thread during binding. Binds share one handlerTable, so every pending reset
                    // can be cancelled later.
                    if (handlerTable == null) handlerTable = new Handler();
                    // The reset captures this holder and sets all four match backgrounds back to
                    // the plain drawable, whether or not they were highlighted. Example: a bind at
                    // time 0 highlights block 1, and about 2000 ms later block 1 returns to
                    // tour_table_bg.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            holder.tb_match_1.setBackgroundResource(R.drawable.tour_table_bg);
                            holder.tb_match_1_score.setBackgroundResource(R.drawable.tour_table_bg);
                            holder.tb_match_2.setBackgroundResource(R.drawable.tour_table_bg);
                            holder.tb_match_2_score.setBackgroundResource(R.drawable.tour_table_bg);
                        }
                    };
                    // After the lazy creation above this is always true while binding.
                    if (handlerTable != null) {
                        // reset the highlighted backgrounds after a delay
                        handlerTable.postDelayed(runnable, 2000);
                    }
                }
            } catch (Exception ex) {

                if(Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", ex );
            }
        } catch (Exception exc) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", exc);
        }
    }
    /**
     * Cancels every pending reset posted by binds and then clears both fields. Calling
     * it again does nothing.
     */
    void destroyHandler(){
        // Exceptions are logged only in debug mode, and the fields are left as they were if
        // removal throws.
        try {
            // Both fields are set in the same bind, so they are either both null (nothing
            // scheduled yet or already destroyed) or both non-null.
            if(handlerTable!=null && runnable!=null){
                handlerTable.removeCallbacksAndMessages(null); // cancel the pending background resets
                handlerTable = null;
                runnable = null;
            }
        }catch(Exception ex){
            if(Constants.DEBUG_MODE) Log.e(TAG, "distroyHandler: ", ex);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the list's current size, so an empty list gives an empty table.
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as view type gives each row its own type, so RecyclerView reuses a
        // holder only for the same position; onCreateViewHolder ignores viewType and inflates the
        // same layout for every type.
        return position;
    }

    /**
     * Every listener has the same signature; it receives the view that was clicked, except the row
     * listener, which receives the whole row view.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

    interface OnMatch1ItemClickListener {
        void onItemClick(View view, int position);
    }

    interface OnMatch2ItemClickListener {
        void onItemClick(View view, int position);
    }

    interface OnArrowRightItemClickListener {
        void onItemClick(View view, int position);
    }

    interface OnArrowLeft1ItemClickListener {
        void onItemClick(View view, int position);
    }

    interface OnArrowLeft2ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The view lookups, the typeface and the click handlers are set up once for each holder, not
     * on every bind.
     */
    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView txtpl1;
        TextView txtpl2;
        TextView txtpl3;
        TextView txtpl4;
        TextView txtsc1;
        TextView txtsc2;
        TextView txtsc3;
        TextView txtsc4;
        LinearLayout tb_match_1;
        LinearLayout tb_match_2;
        LinearLayout tb_match_2_score;
        LinearLayout tb_match_1_score;
        ImageView table_arrow_right;
        ImageView table_arrow_left_1;
        ImageView table_arrow_left_2;
        LinearLayout second_couple_layout;


        public myviewholder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container_tournament_table);
            txtpl1 = itemView.findViewById(R.id.txt_tour_player_1);
            txtpl2 = itemView.findViewById(R.id.txt_tour_player_2);
            txtpl3 = itemView.findViewById(R.id.txt_tour_player_3);
            txtpl4 = itemView.findViewById(R.id.txt_tour_player_4);
            txtsc1 = itemView.findViewById(R.id.txt_tour_player_1_score);
            txtsc2 = itemView.findViewById(R.id.txt_tour_player_2_score);
            txtsc3 = itemView.findViewById(R.id.txt_tour_player_3_score);
            txtsc4 = itemView.findViewById(R.id.txt_tour_player_4_score);
            // All eight text views use the light typeface from General.
            txtpl1.setTypeface(General.getLightTypeface());
            txtpl2.setTypeface(General.getLightTypeface());
            txtpl3.setTypeface(General.getLightTypeface());
            txtpl4.setTypeface(General.getLightTypeface());
            txtsc1.setTypeface(General.getLightTypeface());
            txtsc2.setTypeface(General.getLightTypeface());
            txtsc3.setTypeface(General.getLightTypeface());
            txtsc4.setTypeface(General.getLightTypeface());

            tb_match_1 = itemView.findViewById(R.id.table_match_1);
            tb_match_2 = itemView.findViewById(R.id.table_match_2);
            tb_match_2_score = itemView.findViewById(R.id.table_match_2_score);
            tb_match_1_score = itemView.findViewById(R.id.table_match_1_score);
            table_arrow_right = itemView.findViewById(R.id.arrow_table_right);
            table_arrow_left_1 = itemView.findViewById(R.id.arrow_table_left_1);
            table_arrow_left_2 = itemView.findViewById(R.id.arrow_table_left_2);
            second_couple_layout = itemView.findViewById(R.id.tour_table_2nd);

            // The row listener gets itemView, not the container that was clicked, together with
            // the holder's layout position.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });

            tb_match_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (match1ItemListener != null) {
                        // getLayoutPosition reports the position of this holder in the current
                        // layout, so the listener resolves it against the list it handed to the
                        // adapter.
                        match1ItemListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });

            tb_match_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (match2ItemListener != null) {
                        match2ItemListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });

            table_arrow_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (arrow1RightItemListener != null) {
                        arrow1RightItemListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
            table_arrow_left_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (arrowLeft1ItemListener != null) {
                        arrowLeft1ItemListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
            table_arrow_left_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (arrowLeft2ItemListener != null) {
                        arrowLeft2ItemListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }
}
