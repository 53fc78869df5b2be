/*
 * Shows search results as rows of thumbnail, title, channel and description, reading straight from
 * the list the fragment owns and refills. Each view holder forwards taps on the thumbnail and on
 * the add icon to the two listeners the fragment registers. It passes the row's layout position,
 * which the fragment uses to index the same list.
 */
package net.calroren.tennisbook.addVideos;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class SearchVideosAdapter extends RecyclerView.Adapter<SearchVideosAdapter.myviewholder> {

    /**
     * Shared with the fragment rather than copied, so the fragment must call notifyDataSetChanged
     * after changing it.
     */
    private List<SearchVideosList> videos;
    private OnAddVideoClickListener addVideoItemListener;
    private OnVideoClickListener VideoItemListener;
    private static final String TAG = "searchVideosAdapter";


    SearchVideosAdapter(ArrayList<SearchVideosList> list) {
        this.videos = list;
    }


    void setOnAddVideoItemClickListener(OnAddVideoClickListener listener) {
        this.addVideoItemListener = listener;
    }

    void setOnVideoItemClickListener(OnVideoClickListener listener) {
        this.VideoItemListener = listener;
    }


    public class myviewholder extends RecyclerView.ViewHolder {
        private ImageView img_video;
        private TextView txt_video_title, txt_video_channel, txt_video_descr;
        private ImageView img_add;


        public myviewholder(View view) {
            super(view);
            img_video = (ImageView) view.findViewById(R.id.img_search_video);
            txt_video_title = (TextView) view.findViewById(R.id.txt_search_video_title);
            txt_video_channel = (TextView) view.findViewById(R.id.txt_search_video_channel);
            txt_video_descr = (TextView) view.findViewById(R.id.txt_search_video_descr);
            img_add = (ImageView) view.findViewById(R.id.img_add_video);
            txt_video_title.setTypeface(General.getMediumTypeface());
            txt_video_channel.setTypeface(General.getMediumTypeface());
            txt_video_descr.setTypeface(General.getMediumTypeface());
            // The listener field is read at tap time, so listeners registered after the holders
            // exist still receive taps; a null listener ignores them.
            img_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addVideoItemListener != null) {
                        // getLayoutPosition gives the position as currently drawn, matching the
                        // index of the row the user sees in the shared list.
                        addVideoItemListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
            img_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VideoItemListener != null) {
                        VideoItemListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }


    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myView = View.inflate(App.getAppContext(), R.layout.search_videos_layout, null);
        return new myviewholder(myView);
    }


    @Override
    public void onBindViewHolder(myviewholder holder, final int position) {

        try {
            // Picasso loads the thumbnail URL in the background; reusing an ImageView for a new
            // row replaces its earlier pending load.
            Picasso.with(App.getAppContext()).load(videos.get(position).getImg()).into(holder.img_video);
            holder.txt_video_title.setText(videos.get(position).getTitle());
            holder.txt_video_channel.setText(videos.get(position).getChannel());
            holder.txt_video_descr.setText(videos.get(position).getDecsr());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", e);
        }
    }


    @Override
    public int getItemCount() {
        return videos.size();
    }

    interface OnAddVideoClickListener {
        void onItemClick(View view, int position);
    }

    interface OnVideoClickListener {
        void onItemClick(View view, int position);
    }

}
