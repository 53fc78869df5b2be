/*
 * Binds a list of MyLaddersList items into rows, each showing a name and a date in the light
 * typeface. Row clicks are forwarded, with the row view and its current layout position, to
 * whichever listener was last set through setOnMenuItemClickListener.
 */
package net.calroren.tennisbook.myBook;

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

class MyLaddersAdapter extends RecyclerView.Adapter<MyLaddersAdapter.myviewholder> {
    private List<MyLaddersList> list;
    private OnMenuItemClickListener menuItemListener;

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener){
        this.menuItemListener = menuItemListener;
    }

    MyLaddersAdapter(ArrayList<MyLaddersList> rivals) {
        // Keeps the caller's list itself, so changes the caller makes appear after the adapter is
        // notified.
        this.list = rivals;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context and no parent.
        View v = View.inflate(App.getAppContext(), R.layout.my_ladder_layout, null);
        return new myviewholder(v);
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        // Binding failures are only logged, and only in debug mode; they are not sent as crash
        // reports.
        try {
            holder.txt.setText(list.get(position).getName());
            holder.txtDate.setTypeface(General.getLightTypeface());
            holder.txt.setTypeface(General.getLightTypeface());
            holder.txtDate.setText(list.get(position).getDate());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e("myLadderAdapter", "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);

    }

    public class myviewholder extends RecyclerView.ViewHolder{
        RelativeLayout container;
        TextView txt, txtDate;

        public myviewholder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container_my_ladders);
            txt = (TextView) itemView.findViewById(R.id.txt_my_ladder_name);
            txtDate = (TextView) itemView.findViewById(R.id.txt_my_Ladder_date);

            // The listener is looked up at click time, so it may be set after rows are created,
            // and clicks are dropped while it is null. getLayoutPosition gives the row's current
            // position rather than the one it had when bound.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(myviewholder.this.itemView, getLayoutPosition());
                    }
                }
            });
        }
    }
}
