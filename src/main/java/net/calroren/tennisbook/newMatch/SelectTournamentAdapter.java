/*
 * Shows tournaments in a recycler list, with each row giving a name and an availability label, and
 * reports taps on a row to a listener set by the caller. onBindViewHolder fills a holder from the
 * list passed to the constructor and attaches the click handler.
 */
package net.calroren.tennisbook.newMatch;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class SelectTournamentAdapter extends RecyclerView.Adapter<SelectTournamentAdapter.ViewHolder> {
    private final static String TAG = "selectTournamentAdapter";
    private List<SelectTournamentList> data;
    private SelectTournamentAdapter.OnMenuItemClickListener menuItemListener;

    SelectTournamentAdapter(List<SelectTournamentList> data) {
        this.data = data;
    }

    /**
     * Looks up the row views once and sets the light typeface on the availability label, so
     * binding only changes text and colour.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView name;
        private TextView txtAv;
        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.container_select_tournament);
            name = (TextView) itemView.findViewById(R.id.txt_select_tournament);
            txtAv = (TextView) itemView.findViewById(R.id.txt_available);
            txtAv.setTypeface(General.getLightTypeface());
        }

        public RelativeLayout getContainer() {
            return container;
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener){
        this.menuItemListener = menuItemListener;
    }

    @Override
    public SelectTournamentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_tournament_layout, parent, false);
        return new SelectTournamentAdapter.ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(SelectTournamentAdapter.ViewHolder holder, final int position) {
        try {
            holder.name.setText(data.get(position).getName());
            // Only the exact string "yes" counts as available, and any other value shows
            // "Unavailable" in red. A null value throws here, and the catch below only logs it in
            // debug mode.
            if (data.get(position).getAvailable().equals("yes")) {
                holder.txtAv.setText("Available");
                holder.txtAv.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_BLUE ));
            } else {
                holder.txtAv.setText("Unavailable");
                holder.txtAv.setTextColor(Color.RED);
            }

            // The listener receives the position this holder was last bound at, not a live adapter
            // position. Taps do nothing until setOnMenuItemClickListener has been called.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(menuItemListener != null){
                        menuItemListener.onItemClick(view, position);
                    }
                }
            });
        }catch (Exception ex){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "onBindViewHolder: ", ex);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the constructor's list each time, so the count follows changes the caller makes to
        // that list before notifying the adapter.
        return data.size();
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
}
