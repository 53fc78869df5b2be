/*
 * Renders tutorial settings as rows with a tinted icon, a name, a description, an optional divider
 * line and a checkbox showing whether the setting is enabled. The owner supplies a Context, used
 * for the tint colour and for Picasso loading, along with the list, and may register a checkbox
 * listener. Because holders are recycled, each bind reapplies every view state from the list item.
 * Checkbox taps are relayed to the listener with the checkbox and the position captured at bind
 * time. The adapter itself never changes the list or an item's enabled value.
 */
package net.calroren.tennisbook.settings;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class TutorialsSettingsAdapter extends RecyclerView.Adapter<TutorialsSettingsAdapter.myviewholder> {

    private final static String TAG = "tutorialsAdapter";

    private Context context;
    private ArrayList<TutorialsList> list;

    private OnMenuItemCheckBoxClickListener menuItemCheckBoxListener;

    TutorialsSettingsAdapter(Context context, ArrayList<TutorialsList> list) {
        this.context = context;
        this.list = list;
    }

    void setOnMenuItemCheckBoxClickListener(OnMenuItemCheckBoxClickListener listener) {
        this.menuItemCheckBoxListener = listener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, as in the other adapters, so the root layout parameters of
        // the row are not applied against the RecyclerView.
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.layout_settings_details, null));
    }

    @Override
    public void onBindViewHolder(final myviewholder holder, final int position) {

        // An exception stops binding partway: the remaining steps, such as the divider and the
        // description, are skipped, and the error is logged only in debug mode.
        try {
            // The orange tint is set on the ImageView before Picasso fills it, so the loaded icon
            // is drawn through the filter.
            holder.imgSetting.setColorFilter(ContextCompat.getColor(context, R.color.LOGO_ORANGE));
            Picasso.with(context).load(list.get(position).getIcon()).into(holder.imgSetting);
            holder.txtname.setText(list.get(position).getName());
            holder.txtname.setTypeface(General.getMediumTypeface());

            // This shared settings row always shows the checkbox and hides the arrow here; setting
            // both on every bind keeps a recycled view from carrying another state.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.imgArrow.setVisibility(View.GONE);

            // Both branches set the checked state explicitly because a recycled checkbox may still
            // show the previous row's value.
            if (list.get(position).getEnabled()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Each bind replaces the previous listener. The new one captures this bind's position,
            // so a tap reports the index the row had when it was bound. The checkbox is passed
            // twice, as render and as chk.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemCheckBoxListener != null) {
                        menuItemCheckBoxListener.onItemClick(holder.checkBox, position, holder.checkBox);
                    }
                }
            });

            // The divider under the row is shown only for items whose getLineVisible is true.
            if (list.get(position).getLineVisible()) {
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.view.setVisibility(View.GONE);
            }

            holder.txtDescr.setText(list.get(position).getDescr());
            holder.txtDescr.setTypeface(General.getMediumTypeface());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder {
        ImageView imgSetting, imgArrow;
        TextView txtname, txtDescr;
        RelativeLayout container;
        CheckBox checkBox;
        View view;

        public myviewholder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.container_settings_details);
            txtname = (TextView) v.findViewById(R.id.txt_setting);
            txtDescr = (TextView) v.findViewById(R.id.txt_setting_detail_description);
            imgSetting = (ImageView) v.findViewById(R.id.img_setting);
            imgArrow = (ImageView) v.findViewById(R.id.setting_arrow);
            checkBox = (CheckBox) v.findViewById(R.id.chk_setting_status);
            view = v.findViewById(R.id.setting_line);
        }
    }

    interface OnMenuItemCheckBoxClickListener {
        void onItemClick (View render, int position, CheckBox chk);
    }
}
