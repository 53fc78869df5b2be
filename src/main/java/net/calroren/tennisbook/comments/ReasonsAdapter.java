/*
 * Shows each report reason's title as one row of a RecyclerView and passes row taps to a single
 * registered listener, along with the tapped row's layout position. The adapter keeps a reference
 * to the caller's list rather than a copy. Items the caller adds to that list appear once the
 * caller notifies the adapter.
 */
package net.calroren.tennisbook.comments;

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

public class ReasonsAdapter extends RecyclerView.Adapter<ReasonsAdapter.myviewholder> {

    /**
     * The caller's list itself. getItemCount reads its size, so it must not be null while the
     * adapter is attached.
     */
    private List<ReasonsList> list;
    private OnMenuItemClickListener menuItemListener;

    public ReasonsAdapter(ArrayList<ReasonsList> list){
        this.list = list;
    }

    public class myviewholder extends RecyclerView.ViewHolder{
        TextView txt_res;
        RelativeLayout container;

        public myviewholder(View view){
            super(view);
            txt_res = (TextView) view.findViewById(R.id.txt_res);
            container = (RelativeLayout) view.findViewById(R.id.container_reasons);
            // The handler reads menuItemListener only when clicked. A listener set or cleared
            // later therefore also applies to rows that already exist.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuItemListener != null){
                        // The listener uses this position to index the same list that supplied the
                        // row's title.
                        menuItemListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener){
        this.menuItemListener = listener;
    }

    public interface OnMenuItemClickListener{
        void onItemClick(View view, int position);
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context and no parent, so the root's layout params are not
        // resolved against the RecyclerView.
        View itemView = View.inflate(App.getAppContext(), R.layout.reasons_layout, null);
        return new myviewholder(itemView);
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        // A failure while binding is logged only in debug mode and otherwise ignored, so a
        // recycled row can keep the text it showed before.
        try {
            holder.txt_res.setText(list.get(position).getTitle());
            holder.txt_res.setTypeface(General.getMediumTypeface());
        } catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e("reasonsAdapter", "onBindViewHolder: ",e );
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
