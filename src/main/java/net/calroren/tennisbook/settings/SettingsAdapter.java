/*
 * RecyclerView adapter that shows settings rows from a list of SettingsList items: an
 * orange-tinted icon, a name, optional details and a divider line. A row shows either a checkbox
 * set from its enabled flag or an arrow, and an arrow row passes taps on its container to an
 * optional OnMenuItemClickListener with the row position. Rows of type "tutorialSettings" always
 * get that click handler, whichever branch they take. Taps are ignored while no listener is set.
 */
package net.calroren.tennisbook.settings;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.myviewholder> {

    /**
     * The list is kept as given; getItemCount and binding read it directly on every call.
     */
    private ArrayList<SettingsList> list;
    private OnMenuItemClickListener menuItemListener;

    SettingsAdapter(ArrayList<SettingsList> list) {
        this.list = list;
    }

    /**
     * The listener can be set at any time, because each click handler looks it up only when
     * tapped.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemListener = listener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the application context and no parent.
        View v = View.inflate(App.getAppContext(), R.layout.layout_setting, null);
        myviewholder mh = new myviewholder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(final myviewholder holder, final int position) {

        // The tint is applied to the ImageView, so it affects whichever icon resource is set next.
        holder.imgSetting.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_ORANGE));
        holder.imgSetting.setImageResource(list.get(position).getImg());
        holder.txtname.setText(list.get(position).getName());
        holder.txtname.setTypeface(General.getMediumTypeface());
        // The details text and its typeface are set only for rows that have details.
        if (list.get(position).hasDetails) {
            holder.txtdetails.setText(list.get(position).getDetails());
            holder.txtdetails.setTypeface(General.getMediumTypeface());
        }
        // A checkbox row shows its enabled state. This branch attaches no click handler; that
        // happens only in the other branch or the tutorialSettings check below.
        if (list.get(position).getHasCheckBox()) {
            holder.imgArrow.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            if (list.get(position).getEnabled())
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);
        } else {
            holder.imgArrow.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            // The position is captured when the row is bound and passed to the listener together
            // with the row's container view.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(holder.container, position);
                    }
                }
            });
        }

        // tutorialSettings rows get a container click even when they show a checkbox, which the
        // branch above does not give them.
        if (list.get(position).getType().equals("tutorialSettings")) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(holder.container, position);
                    }
                }
            });
        }

        // The divider under the row is shown or hidden according to the item's lineVisible flag.
        if (list.get(position).getLineVisible())
            holder.view.setVisibility(View.VISIBLE);
        else
            holder.view.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder {

        TextView txtname;
        TextView txtdetails;
        ImageView imgSetting;
        ImageView imgArrow;
        CheckBox checkBox;
        View view;
        RelativeLayout container;

        public myviewholder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container_settings);
            txtname = (TextView) itemView.findViewById(R.id.txt_setting);
            txtdetails = (TextView) itemView.findViewById(R.id.txt_set_details);
            imgSetting = (ImageView) itemView.findViewById(R.id.img_setting);
            imgArrow = (ImageView) itemView.findViewById(R.id.setting_arrow);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_setting_status);
            view = itemView.findViewById(R.id.setting_line);
        }
    }

    /**
     * Receives the tapped container view and the position the row was bound at.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
}
