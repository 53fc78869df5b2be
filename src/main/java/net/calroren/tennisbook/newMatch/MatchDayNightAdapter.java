/*
 * Builds ViewPager pages that each show one court image, chosen from the court id and the day or
 * night value of a MatchDayNightList entry. instantiateItem inflates a page, loads the drawable
 * with Picasso, wires a click that passes the page position to the listener given to
 * setOnMenuItemClickListener, and adds the page to the container. destroyItem removes the page
 * again. isViewFromObject matches a view against the object instantiateItem returned.
 */
package net.calroren.tennisbook.newMatch;

import android.content.Context;
import android.content.SharedPreferences;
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

/**
 * This adapter takes care of the court pager items that show the hardcourt / carpet / clay /
 * grass images.
 */

class MatchDayNightAdapter extends PagerAdapter {

    private final static String TAG = "matchDayNightAdapter";
    private List<MatchDayNightList> list;
    private Context context;
    SharedPreferences prefs;

    /**
     * Null until setOnMenuItemClickListener is called, and clicks before then do nothing; it is
     * read at click time, so it can be set after pages exist.
     */
    private OnMenuItemClickListener menuItemListener;

    MatchDayNightAdapter(Context context, List<MatchDayNightList> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.match_day_night_layout, container, false);

        try {

            ImageView imageView = (ImageView) itemView.findViewById(R.id.img_day_night);

            // Court ids "1" to "4" pick clay, grass, hard and carpet images; any other id loads
            // nothing and leaves the layout's own image.
            if (list.get(position).getCourtId().equals("1")) {

                // For clay, only an exact "Night" loads the night image and any other non-"Day"
                // value loads nothing, while for the other courts anything but "Day" shows night.
                if (list.get(position).getDayOrNight().equals("Day")) {
                    // NO_STORE keeps the decoded bitmap out of Picasso's memory cache, so each
                    // newly built page decodes its drawable again.
                    Picasso.with(App.getAppContext()).load(R.drawable.clay_day).memoryPolicy(MemoryPolicy.NO_STORE).into(imageView);
                } else if (list.get(position).getDayOrNight().equals("Night")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.clay_night).memoryPolicy(MemoryPolicy.NO_STORE).into(imageView);
                }

            } else if (list.get(position).getCourtId().equals("2")) {

                if (list.get(position).getDayOrNight().equals("Day")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.grass_day).memoryPolicy(MemoryPolicy.NO_STORE).into(imageView);
                } else {
                    Picasso.with(App.getAppContext()).load(R.drawable.grass_night).memoryPolicy(MemoryPolicy.NO_STORE).into(imageView);
                }

            } else if (list.get(position).getCourtId().equals("3")) {

                if (list.get(position).getDayOrNight().equals("Day")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.hard_day).memoryPolicy(MemoryPolicy.NO_STORE).into(imageView);
                } else {
                    Picasso.with(App.getAppContext()).load(R.drawable.hard_night).memoryPolicy(MemoryPolicy.NO_STORE).into(imageView);
                }

            } else if (list.get(position).getCourtId().equals("4")) {

                if (list.get(position).getDayOrNight().equals("Day")) {
                    Picasso.with(App.getAppContext()).load(R.drawable.carpet_day).memoryPolicy(MemoryPolicy.NO_STORE).into(imageView);
                } else {
                    Picasso.with(App.getAppContext()).load(R.drawable.carpet_night).memoryPolicy(MemoryPolicy.NO_STORE).into(imageView);
                }

            }

            // position is final and captured here, so a click reports the index this page was
            // built for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(view, position);
                    }
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "instantiateItem: ", e);
        }

        // This runs even after a caught exception, so the pager gets a page for each position,
        // though that page may lack its image or click listener.
        container.addView(itemView);

        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of match_day_night_layout to be a RelativeLayout, or this
        // throws.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the same view object that instantiateItem returned.
        return view == object;
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

}
