/*
 * Supplies ViewPager pages, one per MatchPlayersList entry, each inflated from
 * layout_match_players and showing a versus image loaded through Picasso. Entries whose type is
 * "Single" get the singles image and all others get the doubles image. A tap on a page passes the
 * view and that page's position to the listener set with setOnMenuItemClickListener; if none is
 * set, the tap does nothing. The list reference is stored as given, so changes its owner makes
 * later show up in getCount.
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

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.R;

class MatchPlayersAdapter extends PagerAdapter {

    private List<MatchPlayersList> list;
    private OnMenuItemClickListener menuItemListener;
    private static final String TAG = "matchPlayersAdapter";

    MatchPlayersAdapter(List<MatchPlayersList> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }


    public interface OnMenuItemClickListener {// click listener interface
         void onItemClick(View view, int position);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {// click listener method
        this.menuItemListener = onMenuItemClickListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is identified by its own root view, because instantiateItem returns the same view
        // it adds to the container.
        return view == object;
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added explicitly below, after setup.
        final View itemView = layoutInflater.inflate(R.layout.layout_match_players, container, false);
        try {
            // A null player type throws here and is caught below, so that page is still added but
            // has no image and no click handler.
            ImageView imgMatchSurface = itemView.findViewById(R.id.img_players);

            // check players type to set image
            if (list.get(position).getPlayersType().equals("Single")) {
                // NO_STORE keeps the decoded image out of Picasso's memory cache.
                Picasso.with(App.getAppContext())
                        .load(R.drawable.singlevs)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .into(imgMatchSurface);
            } else {
                Picasso.with(App.getAppContext())
                        .load(R.drawable.doublevs)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .into(imgMatchSurface);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuItemListener != null) {
                        // The position is captured when the page is created, so each page always
                        // reports its own index.
                        menuItemListener.onItemClick(view, position);
                    }
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "instantiateItem: ", e);
            }
        }
        container.addView(itemView);
        return  itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires layout_match_players to have a RelativeLayout as its root view.
        container.removeView((RelativeLayout)object);
    }
}
