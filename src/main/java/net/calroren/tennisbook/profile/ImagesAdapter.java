/*
 * Shows a profile's photo thumbnails in a RecyclerView, one row per ImageList entry, with a
 * spinner row for entries marked as loading. Binding picks one of three images for each row: a
 * bundled default thumbnail, a Picasso download from the entry's thumbnail URL, or the spinner in
 * place of the picture. A tap on a row is passed, with its position, to the single listener the
 * owner sets.
 */
package net.calroren.tennisbook.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.R;

class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.myviewholder> {

    private List<ImageList> imageLists;

    /**
     * The list is kept by reference, so the owner must call the adapter's notify methods after
     * changing it.
     */
    ImagesAdapter(List<ImageList> imageLists1) {
        this.imageLists = imageLists1;
    }
    private OnMenuItemClickListener menuItemListener;
    public interface OnMenuItemClickListener {
        public void onItemClick(View view, int position);
    }
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemListener = listener;
    }


    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout loadingContainer,containerImage;
        ImageView imgPicture;
        public myviewholder(View view) {
            super(view);
            containerImage = (RelativeLayout)view.findViewById(R.id.containerImages);
            imgPicture = (ImageView) view.findViewById(R.id.img_pics);
            loadingContainer = (RelativeLayout)view.findViewById(R.id.add_progress_layout);
            // Taps report the holder's layout position as it is at click time. Taps are dropped
            // while no listener is set.
            containerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(itemView, getLayoutPosition());
                    }


                }
            });
        }


    }
    @Override
    public ImagesAdapter.myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.images_profile_layout, null));
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        // Both branches set the visibility of both views because holders are reused. An entry
        // whose id is "loading" shows only the progress layout.
        if (imageLists.get(position).getId().equals("loading")) {
            holder.imgPicture.setVisibility(View.GONE);
            holder.loadingContainer.setVisibility(View.VISIBLE);
        } else {
            holder.imgPicture.setVisibility(View.VISIBLE);
            holder.loadingContainer.setVisibility(View.GONE);
            // "defaultMan" and "defaultWoman" are markers for the bundled placeholder drawables.
            // Any other value is handed to Picasso as a URL or path.
            if(imageLists.get(position).getUrl_thumb().equals("defaultMan")){
                Picasso.with(App.getAppContext()).load(R.drawable.media_man_thumb).into(holder.imgPicture);
            }else if(imageLists.get(position).getUrl_thumb().equals("defaultWoman")){
                Picasso.with(App.getAppContext()).load(R.drawable.media_woman_thumb).into(holder.imgPicture);
            }else {
                Picasso.with(App.getAppContext()).load(imageLists.get(position).getUrl_thumb()).into(holder.imgPicture);
            }
        }

    }


    @Override
    public int getItemCount() {
        return imageLists.size();
    }

}
