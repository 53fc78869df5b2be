/*
 * Supplies the pages of the match type pager: one inflated view per entry of a list it shares with
 * its caller. Each page gets an image chosen by the entry's id and enable flag, and page taps are
 * forwarded to a listener with that page's position. getCount reads the shared list directly, so
 * the caller must call notifyDataSetChanged after changing the list.
 */
package net.calroren.tennisbook.myBook;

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

class MatchTypesAdapter extends PagerAdapter {
    private List<MatchTypesList> list;
    private OnMenuItemClickListener menuItemListener;

    MatchTypesAdapter(List<MatchTypesList> list) {
        // Stores the caller's list itself, so later changes the caller makes to it show up here.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key object, because instantiateItem returns the view itself.
        return view == object;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    /**
     * Ids "2", "3" and "4" get the ladder, tournament and league images, and enable "0" picks the
     * inactive variant. Any other id leaves the image empty. Inflation uses the application
     * context.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.match_type_layout, container, false);
        try {
            ImageView listImage = view.findViewById(R.id.img_match_type);
            if (list.get(position).getId().equals("2")) {
                if (list.get(position).getEnable().equals("0")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.ladder_inactive).into(listImage);
                } else {
                    Picasso.with(App.getAppContext()).load(R.drawable.ladder).into(listImage);
                }
            } else if (list.get(position).getId().equals("3")) {
                if (list.get(position).getEnable().equals("0")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.tournament_inactive).into(listImage);
                } else {
                    Picasso.with(App.getAppContext()).load(R.drawable.tournament).into(listImage);
                }
            } else if (list.get(position).getId().equals("4")) {
                if (list.get(position).getEnable().equals("0")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.league_inactive).into(listImage);
                } else {
                    Picasso.with(App.getAppContext()).load(R.drawable.league).into(listImage);
                }
            }

            // position is captured when the page is created and forwarded unchanged on each tap.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(view, position);
                    }
                }
            });

            // If anything above throws, the view is returned without being added to the container.
            container.addView(view);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e("matchTypesAdapter", "instantiateItem: ", e);
            }
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires match_type_layout to have a RelativeLayout as its root.
        container.removeView((RelativeLayout) object);
    }

    public interface OnMenuItemClickListener {
        public void onItemClick(View view, int position);
    }
}
