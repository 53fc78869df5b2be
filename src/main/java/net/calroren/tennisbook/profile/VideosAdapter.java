/*
 * Feeds a RecyclerView of video tiles from a list of VideosList entries, showing each entry's
 * thumbnail and title and, when not in view mode, a remove button. The caller registers two
 * listeners: a tile click reports the whole item view and its position, a remove click reports the
 * button and its position; clicks before a listener is set are ignored. The list is held by
 * reference, so changes to it show once the adapter is notified.
 */
package net.calroren.tennisbook.profile;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.myviewholder> {

    private static final String TAG = "videoAdapter";
    private List<VideosList> videosLists;
    /**
     * When true the remove button is hidden on every row; when false it is shown except on entries
     * whose isMain is "1".
     */
    private Boolean viewMode;
    private OnRemoveItemClickListener removeItemListener;
    private OnMenuItemClickListener menuItemListener;

    VideosAdapter(List<VideosList> videosList, boolean mode) {
        videosLists = videosList;
        viewMode = mode;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemListener = listener;
    }

    void setOnRemoveItemClickListener(OnRemoveItemClickListener listener) {
        removeItemListener = listener;
    }

    interface OnRemoveItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public VideosAdapter.myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = View.inflate(App.getAppContext(), R.layout.videos_profile_layout, null);
        return new myviewholder(v);
    }

    @Override
    public void onBindViewHolder(myviewholder holder, final int position) {
        try {
            // getUrl is used as a YouTube video id inside the i.ytimg.com thumbnail path; the
            // placeholder shows while loading and on failure.
            Picasso.with(App.getAppContext())
                    .load("https://i.ytimg.com/vi/" + videosLists.get(position).getUrl() + "/mqdefault.jpg")
                    .placeholder(R.drawable.videos_placeholder)
                    .error(R.drawable.videos_placeholder)
                    .noFade()
                    .into(holder.imageviewvideo);

            holder.txtviewvideo.setText(videosLists.get(position).getVideoTitle());

            // Titles over 10 characters drop to 9 sp; shorter ones restore the size captured when
            // the holder was created, given in pixels, which is needed because a recycled holder
            // would otherwise keep the small size from an earlier row.
            if (videosLists.get(position).getVideoTitle().length() > 10) {
                holder.txtviewvideo.setTextSize(9);
            } else {
                holder.txtviewvideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTitleSize);
            }
            if (!viewMode) {
                if (videosLists.get(position).getIsMain().equals("1")) {
                    holder.removeBtn.setVisibility(View.GONE);
                } else {
                    holder.removeBtn.setVisibility(View.VISIBLE);
                }
            } else {
                holder.removeBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A null title or isMain ends binding at that point; the error is only logged in debug
            // builds and the row keeps its partial state.
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onBindViewHolder: ", e);
            }
        }

    }

    @Override
    public int getItemCount() {
        return videosLists.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder {
        ImageView imageviewvideo;
        TextView txtviewvideo;
        ImageView removeBtn;
        RelativeLayout containervideo;
        /**
         * Text size in pixels read from the layout when the holder is built, used to undo the
         * shrink on recycled rows.
         */
        float defaultTitleSize;

        public myviewholder(View itemView) {
            super(itemView);
            containervideo = itemView.findViewById(R.id.containerVideos);
            imageviewvideo = itemView.findViewById(R.id.ImageVideo);
            txtviewvideo = itemView.findViewById(R.id.txtVideoTitle);
            removeBtn = itemView.findViewById(R.id.removeVidBtn);
            txtviewvideo.setTypeface(General.getBoldTypeface());
            defaultTitleSize = txtviewvideo.getTextSize();

            containervideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuItemListener != null) {
                        // getLayoutPosition is read at click time, so the reported position
                        // follows moves made since the row was bound.
                        menuItemListener.onItemClick(itemView, getLayoutPosition());
                    }

                }
            });

            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (removeItemListener != null) {
                        removeItemListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
}
