/*
 * Supplies one zoomable image page for each GalleryList entry to GalleryActivity's pager. The
 * markers "defaultMan" and "defaultWoman" load built-in drawables, and any other value is loaded
 * as a URL through Picasso. The adapter keeps the list object it was given, so getCount follows
 * that list.
 */
package net.calroren.tennisbook.profile;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.TouchImageView;

class GallerySliderAdapter extends PagerAdapter {
    private static final String TAG = "GallerySliderAdapter";
    private Context ctx;
    private ArrayList<GalleryList> gllist;

    GallerySliderAdapter(Context context, ArrayList<GalleryList> list) {
        ctx = context;
        this.gllist=list;
    }

    /**
     * Optional listener; when it is unset, taps on an image are ignored.
     */
    private OnMenuItemClickListener menuItemListener;

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemListener = listener;
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getCount() {
        return gllist.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = null;

        try {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.gallery_slider_layout, container, false);
            TouchImageView imageView = (TouchImageView) view.findViewById(R.id.image_view_gallery_slider);
            if (gllist.get(position).getImage().equals("defaultMan")) {
                Picasso.with(ctx).load(R.drawable.media_man).into(imageView);
            } else if (gllist.get(position).getImage().equals("defaultWoman")){

                Picasso.with(ctx).load(R.drawable.media_woman).into(imageView);
            }else {
                Picasso.with(ctx).load(gllist.get(position).getImage()).
                        into(imageView);

            }

            // The position is captured when the page is created and is passed to the listener
            // unchanged.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(v, position);
                    }
                }
            });


            // The inflated view is both added to the container and returned, so the identity check
            // in isViewFromObject matches it. If inflation or loading throws, the returned view
            // may be null or not added.
            container.addView(view);
        } catch (Exception e) {

            if (Constants.DEBUG_MODE) Log.e(TAG, "instantiateItem: ", e);
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is cast to RelativeLayout, so the root of the page layout has to be that
        // type.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
