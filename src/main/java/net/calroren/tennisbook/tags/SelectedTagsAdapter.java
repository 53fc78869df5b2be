/*
 * Lists the full names of tag entries in a RecyclerView and reports taps through an optional
 * listener with the tapped row's position. The adapter keeps the caller's list by reference, so
 * the caller changes that list and then calls the notify methods for the rows to update.
 */
package net.calroren.tennisbook.tags;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.R;

public class SelectedTagsAdapter extends RecyclerView.Adapter<SelectedTagsAdapter.myviewholder> {
    private List<UserTags> lists;
    private static final String TAG = "SelectedTagsAdapter";
    private OnMenuItemClickListener menuItemListener;
    public SelectedTagsAdapter(List<UserTags> list){
        this.lists = list;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemListener = listener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent passed to inflate, the layout's root params are not resolved against the
        // RecyclerView.
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.layout_selected_tags, null));
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
            // Each row shows only the entry's full name.
            holder.txtSelectedTag.setText(lists.get(position).getFullname());

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder {
        TextView txtSelectedTag;
        public myviewholder(View view) {
            super(view);
            txtSelectedTag = (TextView) view.findViewById(R.id.txtSelectedTag);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view){
                    if (menuItemListener != null) {
                        // getAdapterPosition is read at click time, so it follows later inserts
                        // and removals. It can be RecyclerView.NO_POSITION (-1) while a row is
                        // being removed, and that value is passed through unchanged.
                        menuItemListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
    /**
     * Tap callback: view is the tapped row and position its adapter position.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

}
