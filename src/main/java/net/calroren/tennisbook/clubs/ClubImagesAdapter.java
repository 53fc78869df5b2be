/*
 * Shows club image thumbnails, with an optional click listener that receives the row view and its
 * current position. An item whose id is "loading" shows a progress layout instead of an image. A
 * thumb value of "defaultMan" or "defaultWoman" loads a bundled drawable; any other value is
 * passed to Picasso as the image source. The class is package-private, so only this package can
 * use it.
 */
package net.calroren.tennisbook.clubs;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import net.calroren.tennisbook.profile.ImageList;

class ClubImagesAdapter extends RecyclerView.Adapter<ClubImagesAdapter.myviewholder> {

    private List<ImageList> imageLists;
    private OnMenuItemClickListener menuItemListener;
    private static final String TAG = "clubImagesAdapter";

    /**
     * Keeps the caller's list by reference. Inserting or removing a "loading" item there needs an
     * adapter notify call to show up.
     */
    ClubImagesAdapter(List<ImageList> imageLists) {
        this.imageLists = imageLists;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemListener = listener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_* attributes on the row's root view are not
        // applied.
        View view = View.inflate(App.getAppContext(), R.layout.club_images_layout, null);
        return new myviewholder(view);
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        try {
            // getId() must be non-null; otherwise the exception is caught below and the row keeps
            // whatever it showed before. Each branch sets both visibilities, so a recycled holder
            // never shows both the progress layout and the image, or neither.
            if (imageLists.get(position).getId().equals("loading")) {
                holder.imgLayout.setVisibility(View.GONE);
                holder.loadingContainer.setVisibility(View.VISIBLE);

            } else {
                holder.imgLayout.setVisibility(View.VISIBLE);
                holder.loadingContainer.setVisibility(View.GONE);

                // Only these exact sentinel strings select the bundled drawables; any other value,
                // including an empty one, goes to Picasso as a load source.
                if(imageLists.get(position).getUrl_thumb().equals("defaultMan"))
                {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.media_man_thumb)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(holder.imgPicture);
                }
                else if(imageLists.get(position).getUrl_thumb().equals("defaultWoman"))
                {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.media_woman_thumb)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(holder.imgPicture);
                }
                else {
                    // Loaded with the memory cache off for reading and writing, like the drawable
                    // branches, so each bind fetches the thumbnail again.
                    Picasso.with(App.getAppContext())
                            .load(imageLists.get(position).getUrl_thumb())
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(holder.imgPicture);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onBindViewHolder: ", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return imageLists.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder {
        ImageView imgPicture;
        RelativeLayout containerImage;
        RelativeLayout loadingContainer;
        RelativeLayout imgLayout;

        public myviewholder(View itemView) {
            super(itemView);
            containerImage = (RelativeLayout) itemView.findViewById(R.id.container_club_images);
            imgPicture = (ImageView) itemView.findViewById(R.id.img_club);
            loadingContainer = (RelativeLayout) itemView.findViewById(R.id.add_progress_layout);
            imgLayout = (RelativeLayout) itemView.findViewById(R.id.img_layout);
            // The listener is attached once per holder to the outer container. The position is
            // read at tap time, so a recycled holder reports its current row, and "loading" rows
            // report their position too.
            containerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(myviewholder.this.itemView, getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
}
