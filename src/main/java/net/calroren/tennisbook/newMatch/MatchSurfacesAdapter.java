/*
 * Pager adapter that makes each surface entry a page showing the court image for its id and
 * reports taps by position. It reads the list given to its constructor on every call, so the owner
 * fills that list before attaching the adapter. The inflated page view itself is the key object
 * handed back to the pager.
 */
package net.calroren.tennisbook.newMatch;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.R;

class MatchSurfacesAdapter extends PagerAdapter{

    private List<MatchSurfacesList> list;
    private static final String TAG = "matchSurfacesAdapter";
    private OnMenuItemClickListener menuItemListener;

    /**
     * Keeps the caller's list rather than a copy, so later changes to it show up in getCount and
     * new pages.
     */
    MatchSurfacesAdapter(List<MatchSurfacesList> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View item_view = inflater.inflate(R.layout.match_surface_layout, container, false);


        try {
            ImageView imgSurface = (ImageView) item_view.findViewById(R.id.surface_img);

            // Ids 1 to 4 load the clay, grass, hard and carpet drawables in that order; any other
            // id leaves the image empty.
            if (list.get(position).getId().equals("1")) {
                Picasso.with(App.getAppContext())
                        .load(R.drawable.clay)
                        .into(imgSurface);
            } else if (list.get(position).getId().equals("2")) {
                Picasso.with(App.getAppContext())
                        .load(R.drawable.grass)
                        .into(imgSurface);
            } else if (list.get(position).getId().equals("3")) {
                Picasso.with(App.getAppContext())
                        .load(R.drawable.hard)
                        .into(imgSurface);
            } else if (list.get(position).getId().equals("4")) {
                Picasso.with(App.getAppContext())
                        .load(R.drawable.carpet)
                        .into(imgSurface);
            }



            item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        // position is captured when the page is created and matches the entry's
                        // index in the list.
                        menuItemListener.onItemClick(v, position);
                    }
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "instantiateItem: ",e );
        }
        // The page is added even if filling it failed, so the pager gets a view for every
        // position.
        container.addView(item_view);

        return item_view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of match_surface_layout to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

}
