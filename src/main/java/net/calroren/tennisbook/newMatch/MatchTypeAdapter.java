/*
 * Pager adapter for match types. Each page shows an image chosen by the entry's id and by whether
 * it is enabled, and taps are reported by position to one listener. Like the surface adapter, it
 * reads the list it was given on every call and returns the inflated page view as the pager key.
 * Disabled entries differ only in their image; taps on them are reported the same way, so any rule
 * about them belongs in the listener.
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

class MatchTypeAdapter extends PagerAdapter {

    private List<MatchTypeList> list;
    private static final String TAG = "matchTypeAdapter";
    private OnMenuItemClickListener menuItemListener;

    /**
     * Keeps the caller's list, not a copy, so changes to it affect later getCount and page
     * creation.
     */
    MatchTypeAdapter(List<MatchTypeList> list) {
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

       View item_view = inflater.inflate(R.layout.match_type_layout, container, false);


        try {
            ImageView imgMatchType = (ImageView) item_view.findViewById(R.id.img_match_type);
            // Ids 1 to 4 choose the match, ladder, tournament and league images. An enable value
            // of exactly "1" picks the normal image and any other value the inactive variant. An
            // unknown id leaves the image empty. Example: id "3" with enable "0" shows
            // tournament_inactive.
            if (list.get(position).getId().equals("1")) {
                if (list.get(position).getEnable().equals("1")) {
                    // NO_STORE keeps the decoded bitmap out of Picasso's memory cache, so each
                    // newly created page decodes its image again.
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.match)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .into(imgMatchType);
                } else {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.match_inactive)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .into(imgMatchType);
                }

            } else if (list.get(position).getId().equals("2")) {
                if (list.get(position).getEnable().equals("1")) {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.ladder)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .into(imgMatchType);
                } else {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.ladder_inactive)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .into(imgMatchType);
                }

            } else if (list.get(position).getId().equals("3")) {
                if (list.get(position).getEnable().equals("1")) {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.tournament)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .into(imgMatchType);
                } else {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.tournament_inactive)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .into(imgMatchType);
                }

            } else if (list.get(position).getId().equals("4")) {

                if (list.get(position).getEnable().equals("1")) {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.league)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .into(imgMatchType);
                } else {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.league_inactive)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .into(imgMatchType);
                }

            }


            item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        // position is the entry's index in the list and is fixed when the page is
                        // created.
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
        // The cast requires the root of match_type_layout to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
}
