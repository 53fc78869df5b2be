/*
 * Lists leagues to pick from, one select_leagues_layout row per SelectLeagueList showing its name
 * and an availability label. A tap on a row's container is forwarded to an optional listener along
 * with the row's bound position. "Available" in the logo blue appears only when the available
 * value is exactly "yes"; every other value gives a red "Unavailable".
 */
package net.calroren.tennisbook.newMatch;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class SelectLeagueAdapter extends RecyclerView.Adapter<SelectLeagueAdapter.ViewHolder> {

    private List<SelectLeagueList> data;
    /**
     * Optional; while no listener is set, row taps do nothing.
     */
    private OnMenuItemClickListener menuItemListener;

    SelectLeagueAdapter(List<SelectLeagueList> data) {
        this.data = data;
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener menuItemClickListener) {
        menuItemListener = menuItemClickListener;
    }

    @Override
    public SelectLeagueAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_leagues_layout, parent, false);
        return new ViewHolder(view, viewType);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.name.setText(data.get(position).getName());    //Set the name of the league or ladder

        // The comparison is case-sensitive and needs a non-null value; for example, "no" and "YES"
        // both show Unavailable.
        if(data.get(position).getAvailable().equals("yes")){
            holder.txtAv.setText("Available");
            holder.txtAv.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_BLUE));
        }else{
            holder.txtAv.setText("Unavailable");
            holder.txtAv.setTextColor(Color.RED);
        }

        // Reattached on each bind so that a recycled holder reports the position of the row it now
        // shows, as of bind time.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuItemListener != null) {
                    menuItemListener.onItemClick(view, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private TextView name;
        private TextView txtAv;

        /**
         * Finds the row's views once; only the availability label is given the light typeface.
         */
        public ViewHolder(View convertView, int viewType) {
            super(convertView);
            container = (RelativeLayout) convertView.findViewById(R.id.container_select_league);
            name = (TextView) convertView.findViewById(R.id.txt_select_league);
            txtAv = (TextView) convertView.findViewById(R.id.txt_available);
            txtAv.setTypeface(General.getLightTypeface());
        }

        public RelativeLayout getContainer() {
            return container;
        }
    }

    /**
     * Callback with the tapped view and the position the row was bound at.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

}
