/*
 * Feeds a RecyclerView of club videos, where each item's url field holds a YouTube video id used
 * to build a thumbnail address. All rows share one layout. A row whose id is "loading" hides the
 * video part and shows a progress container instead. Otherwise binding loads the thumbnail and
 * sets the title at a size that depends on its length; it shows a remove button only outside view
 * mode and only for videos whose isMain is not "1". Row taps and remove taps go to optional
 * listeners along with the layout position.
 */
package net.calroren.tennisbook.clubs;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.profile.VideosList;

class ClubVideosAdapter extends RecyclerView.Adapter<ClubVideosAdapter.myviewholder>{

    private static final String TAG = "clubVideoAdapter";
    private List<VideosList> videosLists;
    private OnMenuItemClickListener menuItemListener;
    private OnRemoveItemClickListener removeItemListener;
    /**
     * Set once by the constructor; when true the list is read-only and every row hides its remove
     * button.
     */
    private Boolean viewMode;

    ClubVideosAdapter(List<VideosList> list,boolean pViewMode) {
        this.videosLists = list;
        this.viewMode = pViewMode;
    }
    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener){this.menuItemListener=menuItemListener;}
    void setOnRemoveItemClickListener(OnRemoveItemClickListener removeItemListener) { this.removeItemListener = removeItemListener; }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A single layout serves both video rows and the loading row, inflated with no parent.
        View v = View.inflate(App.getAppContext(), R.layout.club_videos_layout,null);

        return new myviewholder(v);
    }

    @Override
    public void onBindViewHolder(final myviewholder holder, final int position) {
        try {
            // A row with the id "loading" only swaps which container is visible and binds no video
            // data.
            if (videosLists.get(position).getId().equals("loading")){
                holder.vidLayout.setVisibility(View.GONE);
                holder.loadingContainer.setVisibility(View.VISIBLE);
            }else  {
            holder.vidLayout.setVisibility(View.VISIBLE);

            // The stored id is placed between the fixed thumbnail prefix and "/mqdefault.jpg", so
            // getUrl must return a bare video id, not a full link.
            String url = "https://i.ytimg.com/vi/"+videosLists.get(position).getUrl()+"/mqdefault.jpg";
            // These policies make Picasso skip its memory cache on lookup and not store the result
            // there, so each bind requests the thumbnail again.
            Picasso.with(App.getAppContext())
                    .load(url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(holder.imageviewvideo);

            holder.txtviewvideo.setText(videosLists.get(position).getVideoTitle());
            // Titles longer than 10 characters drop to 9sp. Shorter ones restore the size captured
            // when the holder was created, which is needed because recycled holders may still
            // carry the small size.
            if (videosLists.get(position).getVideoTitle().length() > 10)
                holder.txtviewvideo.setTextSize(9);
            else
                holder.txtviewvideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTitleSize);

            // Main videos cannot be removed; nothing can be removed in view mode
            if (!viewMode) {
                if (videosLists.get(position).getIsMain().equals("1")) {
                    holder.removeBtn.setVisibility(View.GONE);
                }else {
                    holder.removeBtn.setVisibility(View.VISIBLE);
                }
            }else {
                holder.removeBtn.setVisibility(View.GONE);
            }
            }

        }catch (Exception e){
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        return videosLists.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout containervideo;
        RelativeLayout vidLayout;
        RelativeLayout loadingContainer;
        ImageView imageviewvideo;
        TextView txtviewvideo;
        ImageView removeBtn;
        /**
         * Read from getTextSize, which is in pixels, hence the COMPLEX_UNIT_PX unit used when
         * restoring it.
         */
        float defaultTitleSize;
        public myviewholder(View v) {
            super(v);
            containervideo = (RelativeLayout)v.findViewById(R.id.container_club_videos);
            imageviewvideo=(ImageView)v.findViewById(R.id.ImageVideo);
            txtviewvideo=(TextView)v.findViewById(R.id.txtVideoTitle);
            removeBtn = (ImageView)v.findViewById(R.id.removeVidBtn);
            loadingContainer = (RelativeLayout) v.findViewById(R.id.add_progress_layout);
            vidLayout = (RelativeLayout) v.findViewById(R.id.video_layout);
            txtviewvideo.setTypeface(General.getBoldTypeface());
            defaultTitleSize = txtviewvideo.getTextSize();
            // Both listeners are attached once per holder and read getLayoutPosition at tap time
            // rather than capturing a bound position.
            containervideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        if (menuItemListener!= null) {
                            menuItemListener.onItemClick(itemView, getLayoutPosition());
                        }
                    }
            });

            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (removeItemListener != null)
                        removeItemListener.onItemClick(view, getLayoutPosition());
                }
            });

        }

    }

    interface OnRemoveItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
}
