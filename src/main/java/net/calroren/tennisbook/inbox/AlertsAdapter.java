/*
 * Shows alert entries in a RecyclerView, one row each, with title, body, date and time text and an
 * icon picked from the entry's type and, for match-related types, its match type. The adapter
 * keeps the very list object handed to its constructor, so the owner changes that list and then
 * notifies the adapter. Taps on a row's container go to a single listener set through
 * setOnMenuItemClickListener, along with the row view and its current layout position.
 */
package net.calroren.tennisbook.inbox;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.myviewholder> {

    /**
     * Same instance the caller passed in; rows read it by position at bind time, so edits to it
     * only appear after the owner notifies the adapter.
     */
    private List<AlertsList> list;
    /**
     * Null until setOnMenuItemClickListener is called; taps before then are dropped by the null
     * check in the holder.
     */
    private OnMenuItemClickListener menuItemListener;

    AlertsAdapter(ArrayList<AlertsList> list) {
        this.list = list;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemListener) {
        this.menuItemListener = onMenuItemListener;
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Inner, non-static class, so the click handler reads menuItemListener when the tap happens
     * and a listener set after the holders exist still gets clicks.
     */
    public class myviewholder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView txtName, txtDescr, txtTime, txtDate;
        ImageView imgRead;

        public myviewholder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.container_alerts);
            txtName = (TextView) view.findViewById(R.id.txt_alerts_name);
            txtDate = (TextView) view.findViewById(R.id.txt_alerts_date);
            txtDescr = (TextView) view.findViewById(R.id.txt_alerts_descr);
            txtTime = (TextView) view.findViewById(R.id.txt_alerts_time);
            imgRead = (ImageView) view.findViewById(R.id.img_alerts);

            // Typefaces are applied once per holder here rather than on each bind, because a
            // holder is reused for many positions.
            txtName.setTypeface(General.getBoldTypeface());
            txtDescr.setTypeface(General.getLightTypeface());
            txtTime.setTypeface(General.getLightTypeface());
            txtDate.setTypeface(General.getLightTypeface());

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuItemListener != null) {
                        // The position is read at tap time, not when the holder was built, so it
                        // matches the row's current place after recycling.
                        menuItemListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed, so the root view gets no layout params from a parent while
        // inflating.
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.layout_alerts, null));
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        // Any exception while binding, such as a null type or match type, is caught and logged in
        // debug mode only, so the row keeps whatever text and icon were set before the failure.
        try {
            holder.txtName.setText(list.get(position).getTitle());
            holder.txtDescr.setText(list.get(position).getBody());
            holder.txtDate.setText(list.get(position).getDate());
            holder.txtTime.setText(list.get(position).getTime());

            // For "confirm", "invitation" and "decline" the match type picks the icon: "4", "3"
            // and "2" map to the league, tournament and ladder drawables, and any other value gets
            // a per-type default; for example "invitation" with "1" shows set_my_book.
            if (list.get(position).getType().equals("confirm")) {
                if (list.get(position).getMatchType().equals("4")) {
                    holder.imgRead.setImageResource(R.drawable.league_main_small);
                } else if (list.get(position).getMatchType().equals("3")) {
                    holder.imgRead.setImageResource(R.drawable.tournament_main_small);
                } else if (list.get(position).getMatchType().equals("2")) {
                    holder.imgRead.setImageResource(R.drawable.ladder_main_small);
                } else {
                    holder.imgRead.setImageResource(R.drawable.set_new_match);
                }
            } else if (list.get(position).getType().equals("invitation")) {
                if (list.get(position).getMatchType().equals("4")) {
                    holder.imgRead.setImageResource(R.drawable.league_main_small);
                } else if (list.get(position).getMatchType().equals("3")) {
                    holder.imgRead.setImageResource(R.drawable.tournament_main_small);
                } else if (list.get(position).getMatchType().equals("2")) {
                    holder.imgRead.setImageResource(R.drawable.ladder_main_small);
                } else {
                    holder.imgRead.setImageResource(R.drawable.set_my_book);
                }
            } else if (list.get(position).getType().equals("message")) {
                holder.imgRead.setImageResource(R.drawable.msg_icon);
            } else if (list.get(position).getType().equals("club-message")) {
                holder.imgRead.setImageResource(R.drawable.clubs_top);
            } else if (list.get(position).getType().equals("comment")) {
                holder.imgRead.setImageResource(R.drawable.set_comment);
            } else if (list.get(position).getType().equals("join-club")) {
                holder.imgRead.setImageResource(R.drawable.membership_top);
            } else if (list.get(position).getType().equals("decline")) {
                if (list.get(position).getMatchType().equals("4")) {
                    holder.imgRead.setImageResource(R.drawable.league_main_small);
                } else if (list.get(position).getMatchType().equals("3")) {
                    holder.imgRead.setImageResource(R.drawable.tournament_main_small);
                } else if (list.get(position).getMatchType().equals("2")) {
                    holder.imgRead.setImageResource(R.drawable.ladder_main_small);
                } else {
                    holder.imgRead.setImageResource(R.drawable.set_new_match);
                }
            } else if (list.get(position).getType().equals("info")) {
                holder.imgRead.setImageResource(R.drawable.info_icon);
            } else if (list.get(position).getType().equals("book")) {
                holder.imgRead.setImageResource(R.drawable.clubs_top);
            } else {
                // An unrecognised type, including an empty one, falls back to the same icon as
                // "message".
                holder.imgRead.setImageResource(R.drawable.msg_icon);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e("alertsAdapter", "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        // The count reads the shared list directly, so a removal made by the owner changes it at
        // once.
        return list.size();
    }
}
