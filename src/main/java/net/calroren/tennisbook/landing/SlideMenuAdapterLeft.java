/*
 * Binds a list of SlideMenuList entries into a RecyclerView menu with two kinds of row. Entries
 * whose type is "split" become a text-only divider row, and all others become an icon-and-title
 * row. getItemViewType picks the kind, onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder fills it from the same list position. The adapter keeps the caller's list
 * by reference, so getItemCount follows that list's current size. Clicks on icon rows go to the
 * listener given to setOnMenuItemClickListener; divider rows get no click handler.
 */
package net.calroren.tennisbook.landing;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class SlideMenuAdapterLeft extends RecyclerView.Adapter {
    /**
     * Assigned from the constructor argument, not copied; every position the adapter uses is an
     * index into this list.
     */
    private List<SlideMenuList> menuDrawer;

    /**
     * Used only for Picasso loads; layout inflation takes its context from the parent ViewGroup
     * instead.
     */
    private Context context;
    private static final String TAG = "slideMenuAdapterLeft";
    /**
     * Null until setOnMenuItemClickListener is called, and clicks before that are dropped by the
     * holder's null check.
     */
    private OnMenuItemClickListener menuItemListener;
    /**
     * View type codes returned by getItemViewType and matched again in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int VIEW_ITEM_DEFAULT = 1;
    private final int VIEW_SPLIT = 2;

    public interface OnMenuItemClickListener {
        void onItemClick(View itemView, int position);
    }

    SlideMenuAdapterLeft(Context context, List<SlideMenuList> dataTitle) {
        this.menuDrawer = dataTitle;
        this.context = context;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener){
        this.menuItemListener = menuItemListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every entry needs a non-null type, because this call sits outside any try. Only the
        // exact string "split" selects the divider row; "Split" or " split" would give an icon
        // row.
        String type = menuDrawer.get(position).getType();
        return type.equals("split") ? VIEW_SPLIT : VIEW_ITEM_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        // Any view type other than VIEW_ITEM_DEFAULT falls through to the divider layout and
        // holder.
        if (viewType == VIEW_ITEM_DEFAULT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_menu_layout, parent, false);
            holder = new SlideMenuAdapterLeft.myviewholder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_menu_split, parent, false);
            holder = new splitHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is swallowed and logged only in debug mode, so a row that
        // fails keeps whatever its recycled holder last showed.
        try {
            switch (holder.getItemViewType()){
                case VIEW_ITEM_DEFAULT:
                    SlideMenuAdapterLeft.myviewholder myholder = (SlideMenuAdapterLeft.myviewholder) holder;
                    myholder.nameViewDraw.setText(menuDrawer.get(position).getTitle());
                    String type = menuDrawer.get(position).getType();
                    // Four known types use bundled drawables. Any other type, for example "club",
                    // loads getImg() through Picasso, and noFade shows the image without the
                    // fade-in.
                    switch (type) {
                        case "mybook":
                            myholder.imageViewMenu.setImageResource(R.drawable.book);
                            break;
                        case "tournament":
                            myholder.imageViewMenu.setImageResource(R.drawable.tournament_main_small);
                            break;
                        case "ladder":
                            myholder.imageViewMenu.setImageResource(R.drawable.ladder_main_small);
                            break;
                        case "league":
                            myholder.imageViewMenu.setImageResource(R.drawable.league_main_small);
                            break;
                        default:
                            Picasso.with(context).load(menuDrawer.get(position).getImg()).noFade().into(myholder.imageViewMenu);
                            break;
                    }
                    break;
                case VIEW_SPLIT:
                    ((splitHolder) holder).txtName.setText(menuDrawer.get(position).getTitle());
                    break;
            }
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

    /**
     * Holder for divider rows: it holds only the title view and registers no click listener.
     */
    public class splitHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        public splitHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtSplitName);
        }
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

            // Icon rows use the medium typeface; the right-hand adapter uses bold for the same
            // layout.
            nameViewDraw.setTypeface(General.getMediumTypeface());

            // The click is attached to the container layout. The position is read with
            // getLayoutPosition at click time, so it reflects the row as laid out now, not the
            // position it was first bound at.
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
