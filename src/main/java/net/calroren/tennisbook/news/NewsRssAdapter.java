/*
 * Shows news items in a RecyclerView, one row per NewsRssList entry in the list passed to the
 * constructor. The list is held by reference, so its owner changes it and then calls
 * notifyDataSetChanged. Row taps are forwarded, with the row's position, to the listener set by
 * setOnMenuItemClickListener.
 */
package net.calroren.tennisbook.news;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class NewsRssAdapter extends RecyclerView.Adapter<NewsRssAdapter.myviewholder> {

    private static final String TAG = "newsRssAdapter";
    private List<NewsRssList> list;

    private OnMenuItemClickListener menuItemListener;

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context and no parent view.
        View view = View.inflate(App.getAppContext(), R.layout.new_rss_layout, null);
        return new myviewholder(view);
    }

    NewsRssAdapter(List<NewsRssList> list) {
        this.list = list;
    }


    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        try {
            // From API 24 the two-argument fromHtml with legacy mode is used, and older versions
            // use the one-argument form. Either way, markup in titles is rendered rather than
            // shown as tags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                holder.txtTitle.setText(Html.fromHtml(list.get(position).getTitle(), Html.FROM_HTML_MODE_LEGACY));
            else
                holder.txtTitle.setText(Html.fromHtml(list.get(position).getTitle()));
            // Drops the last 14 characters of the date string, so a 31-character date keeps its
            // first 17. A date shorter than 14 characters makes substring throw; the catch logs
            // it, and the row keeps the title already set but not the typefaces.
            holder.txtDate.setText(list.get(position).getDate().substring(0, list.get(position).getDate().length() - 14));
            holder.txtTitle.setTypeface(General.getLightTypeface());
            holder.txtDate.setTypeface(General.getLightTypeface());
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtDate;
        RelativeLayout container;

        public myviewholder(View view) {
            super(view);

            txtTitle = (TextView) view.findViewById(R.id.news_title);
            txtDate = (TextView) view.findViewById(R.id.txt_news_date);
            container = (RelativeLayout) view.findViewById(R.id.container_rss_news);
            // getLayoutPosition is read at tap time, so the position matches the row as currently
            // laid out. When no listener is set, the tap is ignored.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }
}
