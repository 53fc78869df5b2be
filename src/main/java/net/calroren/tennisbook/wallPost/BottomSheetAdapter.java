/*
 * Binds BottomSheetItem entries into rows of title, description and icon for a bottom sheet list,
 * and forwards a tap on a row's container to one optional listener with the row's layout position.
 * Each bind reads the item at the bound position from the stored list. Errors while binding are
 * logged in debug mode and otherwise dropped, so the row keeps whatever it last showed.
 */
package net.calroren.tennisbook.wallPost;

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

public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.myviewholder>{
    private static final String TAG = BottomSheetAdapter.class.getName() ;
    private OnItemClickListener onItemClickListener;
    private List<BottomSheetItem> list ;

    /**
     * The list is kept by reference, so changes to it show only after the adapter is notified.
     */
    BottomSheetAdapter(ArrayList<BottomSheetItem> list){
        this.list = list ;
    }

    /**
     * A single listener slot: each call replaces the previous one, and null stops click reporting.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.layout_bottom_sheet_item,null));
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        try{
            BottomSheetItem item = list.get(position);
            holder.title.setText(item.getTitle());
            holder.descr.setText(item.getDescr());
            // getIcon must return a drawable resource id, because the value goes straight to
            // setImageResource.
            holder.itemImg.setImageResource(item.getIcon());
        }catch (Exception e){
            if (Constants.DEBUG_MODE){Log.e(TAG, "onBindViewHolder: ", e); }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder {
        TextView title ;
        TextView descr ;
        ImageView itemImg ;
        RelativeLayout container ;
        public myviewholder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txtBottomSheetTitle);
            descr = (TextView) view.findViewById(R.id.txtBottomSheetDescr);
            itemImg = (ImageView) view.findViewById(R.id.imgBottomSheetIcon);
            container = (RelativeLayout) view.findViewById(R.id.containerBottomSheet);

            //set fonts
            title.setTypeface(General.getLightTypeface());
            descr.setTypeface(General.getLightTypeface());

            // The listener is looked up at click time, so it may be set after the rows are built.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null){
                        // Unlike NationsAdapter, this passes the tapped container view rather than
                        // the row's itemView.
                        onItemClickListener.onItemClick(view,getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position) ;
    }
}
