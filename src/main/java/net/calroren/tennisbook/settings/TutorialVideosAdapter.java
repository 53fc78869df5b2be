/*
 * Shows tutorial videos in a RecyclerView, each row with a thumbnail loaded by Picasso from the
 * item's image and the item's title. The owner passes the list at construction and may register a
 * click listener. Each row's holder forwards taps on its container to that listener with the row
 * view and its current layout position. The list is kept by reference, not copied, so getItemCount
 * reflects later changes made to that same list.
 */
package net.calroren.tennisbook.settings;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

public class TutorialVideosAdapter extends RecyclerView.Adapter<TutorialVideosAdapter.myviewholder> {

    private final static String TAG = "searchVideosAdapter";

    private List<TutorialsVideoList> videos;
    /**
     * Read when a row is tapped, so it can be set before or after rows are bound; while it is
     * null, taps are ignored.
     */
    private OnVideoClickListener VideoItemListener;

    TutorialVideosAdapter(ArrayList<TutorialsVideoList> videos) {
        this.videos = videos;
    }

    void setOnVideoItemClickListener (OnVideoClickListener listener) {
        this.VideoItemListener = listener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context and no parent, so the layout parameters on the row
        // layout's root are not resolved against the RecyclerView.
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.videos_profile_layout, null));
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {

        // Any failure while binding, such as an index outside the list, is caught; it is logged
        // only when Constants.DEBUG_MODE is on, and the row keeps whatever it showed before.
        try {
            Picasso.with(App.getAppContext()).load(videos.get(position).getImg()).into(holder.img_video);
            holder.txt_video_title.setText(videos.get(position).getTitle());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private ImageView img_video;
        private TextView txt_video_title;
        private ImageView removeVidButton;

        public myviewholder(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.containerVideos);
            img_video = (ImageView) view.findViewById(R.id.ImageVideo);
            txt_video_title = (TextView) view.findViewById(R.id.txtVideoTitle);
            removeVidButton = (ImageView) view.findViewById(R.id.removeVidBtn);
            // The remove button in this shared row layout is hidden for every row of this list.
            removeVidButton.setVisibility(View.GONE);
            txt_video_title.setTypeface(General.getMediumTypeface());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VideoItemListener != null) {
                        // The position is read at tap time, not at bind time, so it follows the
                        // row through recycling and layout changes.
                        VideoItemListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }

    interface OnVideoClickListener {
        void onItemClick(View itemView, int position);
    }

    interface OnAddVideoClickListener {
        void onItemClick(View itemView, int position);
    }
}
