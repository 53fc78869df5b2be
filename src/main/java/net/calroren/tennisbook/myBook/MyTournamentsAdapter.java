/*
 * Binds MyTournamentsList rows to RecyclerView items that show the name, the date and a status
 * label colored from the row's color string, and reports taps on a row to a listener. The adapter
 * holds the list the fragment passes in, so rows that the fragment adds or clears appear after it
 * calls notifyDataSetChanged.
 */
package net.calroren.tennisbook.myBook;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import net.calroren.tennisbook.helpers.Analytics;

class MyTournamentsAdapter extends RecyclerView.Adapter<MyTournamentsAdapter.myviewholder> {

    private static final String TAG = "myTournamentsAdapter";

    /**
     * Optional; taps are ignored while it is null.
     */
    private OnMenuItemClickListener menuItemListener;
    private List<MyTournamentsList> list;

    MyTournamentsAdapter(ArrayList<MyTournamentsList> list) {
        this.list = list;
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemListener = listener;
    }

    /**
     * Holds one row's views. Its click listener is set once per holder and reads the holder's
     * layout position at click time, so it reports the right row after the holder is rebound.
     */
    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView txt, txtDate, txtState;

        public myviewholder(View view) {
            super(view);
            container = view.findViewById(R.id.container_tournaments);
            txt = view.findViewById(R.id.txt_my_tournament_name);
            txtDate = view.findViewById(R.id.txt_my_tournament_date);
            txtState = view.findViewById(R.id.txt_my_tournament_state);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.my_tournaments_layout, null));
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        try {
            holder.txt.setText(list.get(position).getName());
            holder.txtDate.setTypeface(General.getLightTypeface());
            holder.txt.setTypeface(General.getLightTypeface());
            holder.txtDate.setText(list.get(position).getDate());
            holder.txtState.setTypeface(General.getLightTypeface());
            holder.txtState.setText(list.get(position).getLabelStatus());
            try {
                // Color.parseColor throws on a color string it cannot parse. This inner catch
                // leaves the text color as it was, and the name, date and label are already bound.
                int color = Color.parseColor(list.get(position).getLabelStatusColor());
                holder.txtState.setTextColor(color);
            } catch (Exception e) {
                if(Constants.DEBUG_MODE) Log.e("myLeaguesAdapter", "onBindViewHolder: ", e);
            }
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public int getItemCount() {
        // Follows the current size of the list shared with the fragment.
        return list.size();
    }
}
