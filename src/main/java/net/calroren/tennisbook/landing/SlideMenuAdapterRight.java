/*
 * Binds SlideMenuList entries into a RecyclerView menu with a single kind of row, which shows the
 * entry's title and an image loaded from getImg() through Picasso. It uses the same
 * slide_menu_layout as the left adapter's icon rows, but sets the title in bold and never uses
 * bundled drawables. Row clicks reach the listener given to setOnMenuItemClickListener, with the
 * position read at click time.
 */
package net.calroren.tennisbook.landing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class SlideMenuAdapterRight extends RecyclerView.Adapter<SlideMenuAdapterRight.myviewholder> {
    /**
     * Kept by reference, so changes the caller makes to this list show up through getItemCount and
     * binding.
     */
    private List<SlideMenuList> menuDrawer;

    private Context context;
    private static final String TAG = "slideMenuAdapterRight";
    /**
     * Null until set; the click handler checks for null before calling it.
     */
    private OnMenuItemClickListener menuItemListener;

    public interface OnMenuItemClickListener {
        void onItemClick(View itemView, int position);
    }

    SlideMenuAdapterRight(Context context, List<SlideMenuList> dataTitle) {
        this.menuDrawer = dataTitle;
        this.context = context;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener){
        this.menuItemListener = menuItemListener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context and no parent, so the layout's root gets no layout
        // params from its XML. RecyclerView assigns default ones when it attaches the row.
        View v = View.inflate(App.getAppContext(), R.layout.slide_menu_layout, null);
        return new myviewholder(v);
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        // Exceptions from the list lookup or view updates are swallowed, and only debug builds log
        // them.
        try {
            holder.nameViewDraw.setText(menuDrawer.get(position).getTitle());
            Picasso.with(context).load(menuDrawer.get(position).getImg()).noFade().into(holder.imageViewMenu);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onBindViewHolder: ", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return menuDrawer.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder {

        ImageView imageViewMenu;

        TextView nameViewDraw;

        RelativeLayout container;

        public myviewholder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.containerd);
            imageViewMenu = itemView.findViewById(R.id.navDrawerImageView);
            nameViewDraw = itemView.findViewById(R.id.navDrawerTextView);

            nameViewDraw.setTypeface(General.getBoldTypeface());

            // The click target is the container inside the row, and it reports the whole itemView
            // with its current layout position.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(menuItemListener != null){
                        menuItemListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });

        }
    }
}
