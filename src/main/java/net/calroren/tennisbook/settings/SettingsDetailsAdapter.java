/*
 * RecyclerView adapter for detailed settings rows from a list of SettingsDetailsList items: an
 * orange-tinted icon, a name, optional details, a description line and a divider. A checkbox row
 * reflects its enabled flag and passes checkbox taps to OnMenuItemCheckBoxClickListener. Any other
 * row hides both the checkbox and the arrow, and passes taps on its container to
 * OnMenuItemClickListener. Rows of type "tutorialSettings" also get the container handler. Both
 * listeners are optional and are looked up only at tap time.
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

class SettingsDetailsAdapter extends RecyclerView.Adapter<SettingsDetailsAdapter.myviewholder> {

    private ArrayList<SettingsDetailsList> list;
    private OnMenuItemClickListener menuItemListener;
    /**
     * A separate listener for checkbox taps, so the receiver can read the checkbox's new checked
     * state.
     */
    private OnMenuItemCheckBoxClickListener menuItemCheckBoxListener;

    SettingsDetailsAdapter(ArrayList<SettingsDetailsList> list) {
        this.list = list;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemListener = listener;
    }

    /**
     * Package-private, unlike the container listener setter, so only classes in this package can
     * set the checkbox listener.
     */
    void setOnMenuItemCheckBoxClickListener(OnMenuItemCheckBoxClickListener listener) {
        menuItemCheckBoxListener = listener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated with the application context and no parent.
        View v = View.inflate(App.getAppContext(), R.layout.layout_settings_details, null);
        myviewholder mh = new myviewholder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(final myviewholder holder, final int position) {

        holder.imgSetting.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.LOGO_ORANGE));
        holder.imgSetting.setImageResource(list.get(position).getImg());
        holder.txtname.setText(list.get(position).getName());
        holder.txtname.setTypeface(General.getMediumTypeface());
        // The details text and its typeface are set only when the item's hasDetails flag is true.
        if (list.get(position).hasDetails) {
            holder.txtdetails.setText(list.get(position).getDetails());
            holder.txtdetails.setTypeface(General.getMediumTypeface());
        }
        if (list.get(position).getHasCheckBox()) {
            holder.imgArrow.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checked state comes from the model; a tap then toggles the view before the click
            // listener runs.
            if (list.get(position).getEnabled())
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);

                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemCheckBoxListener != null) {
                            // The checkbox is passed both as the tapped view and as the third
                            // argument, together with the position captured at bind time.
                            menuItemCheckBoxListener.onItemClick(holder.checkBox, position, holder.checkBox);
                        }
                    }
                });

        } else {
            // Rows without a checkbox hide the arrow too, so they show no trailing indicator.
            holder.imgArrow.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(holder.container, position);
                    }
                }
            });

        }

        // tutorialSettings rows also get a container click handler, even when they show a
        // checkbox.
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
        if (list.get(position).getLineVisible())
            holder.view.setVisibility(View.VISIBLE);
        else
            holder.view.setVisibility(View.GONE);

        // The description is set on every row, unlike the details text, which depends on the
        // hasDetails flag.
        holder.txtDescr.setText(list.get(position).getDescr());
        holder.txtDescr.setTypeface(General.getMediumTypeface());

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
        TextView txtDescr;
        View view;
        RelativeLayout container;

        public myviewholder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container_settings_details);
            txtname = (TextView) itemView.findViewById(R.id.txt_setting);
            txtdetails = (TextView) itemView.findViewById(R.id.txt_set_details);
            imgSetting = (ImageView) itemView.findViewById(R.id.img_setting);
            imgArrow = (ImageView) itemView.findViewById(R.id.setting_arrow);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_setting_status);
            txtDescr = (TextView) itemView.findViewById(R.id.txt_setting_detail_description);
            view = itemView.findViewById(R.id.setting_line);
        }
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The CheckBox argument lets the receiver read isChecked after the tap toggles it.
     */
    public interface OnMenuItemCheckBoxClickListener {
        void onItemClick(View view, int position, CheckBox checkBox);
    }
}
