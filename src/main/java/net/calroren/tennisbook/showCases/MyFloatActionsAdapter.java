/*
 * Binds floating action menu rows, each made of an image loaded by Picasso and a title whose width
 * is forced to the txtWidth given at construction. Every row has two tap targets, the action
 * layout and the outer container. Both report to the single listener with the row view, the row's
 * layout position as the second argument, and a fixed code as the third: 1 for the action layout
 * and 0 for the container.
 */
package net.calroren.tennisbook.showCases;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class MyFloatActionsAdapter extends RecyclerView.Adapter<MyFloatActionsAdapter.myviewholder> {

    private ArrayList<MyFloatList> list;
    /**
     * A width in pixels, passed to TextView.setWidth for every row's title.
     */
    private int txtWidth;

    private OnMenuItemClickListener menuItemListener;

    MyFloatActionsAdapter (ArrayList<MyFloatList> list, int txtWidth){
        this.list = list;
        this.txtWidth = txtWidth;
    }

    public void setOnMenuItemClickListener (OnMenuItemClickListener listener){
        this.menuItemListener = listener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.layout_float_action, null));
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        // A row that fails to bind is caught and logged under the floatAdapter tag only when debug
        // mode is on.
        try{
            Picasso.with(App.getAppContext()).load(list.get(position).getImg()).into(holder.img);
            holder.txt.setText(list.get(position).getTitle());
            holder.txt.setTypeface(General.getMediumTypeface());
        }catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e("floatAdapter", "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder{

        RelativeLayout container;
        TextView txt;
        LinearLayout action_layout;
        ImageView img;

        public myviewholder(final View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container_layout_float_action);
            txt = (TextView) itemView.findViewById(R.id.txt_float_action);
            action_layout = (LinearLayout) itemView.findViewById(R.id.action_layout);
            img = (ImageView) itemView.findViewById(R.id.img_float_action);

            // Set once when the holder is created, since the width is the same for all rows.
            txt.setWidth(txtWidth);


            // Listeners are registered in the holder rather than in onBindViewHolder, so a
            // recycled row keeps exactly one listener per target and reads its position when
            // tapped.
            action_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(menuItemListener != null){
                        // The second argument is the layout position and the third is 1, marking a
                        // tap on the action layout; MyFloatActions forwards both unchanged as
                        // menuID and position.
                        menuItemListener.onItemClick(itemView, getLayoutPosition(), 1);
                    }
                }
            });

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(menuItemListener != null){
                        // The same call with 0, marking a tap on the container.
                        menuItemListener.onItemClick(itemView, getLayoutPosition(), 0);
                    }
                }
            });
        }
    }

    public interface OnMenuItemClickListener{
        void onItemClick(View itemView, int menuID, int position);
    }
}
