/*
 * Binds a list of CommentList entries to a RecyclerView using two row kinds. An entry whose fromId
 * is "loadcoms" gets the loadcoms layout and is left unbound, while every other entry gets the
 * comment layout with avatar, nickname, text and date. The report icon appears on comment rows
 * only when the adapter was built with report enabled. Taps on the report icon and the avatar go
 * to optional listeners, along with the holder's current adapter position. The list is held by
 * reference, so caller changes appear once the adapter is notified.
 */
package net.calroren.tennisbook.comments;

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
import net.calroren.tennisbook.helpers.CircleTransform;

class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.myviewholder> {

    private List<CommentList> list;
    /**
     * Set once in the constructor, this decides the report icon's visibility on every bound
     * comment row.
     */
    private Boolean canReport = false;

    private static final String TAG = "commentsAdapter";

    CommentAdapter(ArrayList<CommentList> list, boolean report) {
        this.list = list;
        this.canReport = report;
    }

    private OnMenuItemClickListener menuItemListener;
    private OnReportClickListener reportListener;

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    void setOnReportButtonClickListener(OnReportClickListener buttonListener) {
        this.reportListener = buttonListener;
    }

    @Override
    public CommentAdapter.myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // 1 is the comment row, and any other value, in practice 2, gets the loader row. Both are
        // inflated with the application context and no parent.
        if (viewType == 1) {
            view = View.inflate(App.getAppContext(), R.layout.comment_layout, null);
            return new myviewholder(view);
        } else {
            view = View.inflate(App.getAppContext(), R.layout.loadcoms, null);
            return new myviewholder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The "loadcoms" marker in fromId is how a loader row is told apart from a real comment.
        if (list.get(position).getFromId().equals("loadcoms")) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final CommentAdapter.myviewholder holder, final int position) {
        try {

            // Loader rows carry no comment data, so binding stops here for them.
            if (list.get(position) == null || list.get(position).getFromId().equals("loadcoms")) {
                return;
            }

            String img = list.get(position).getImg();
            // A blank or whitespace-only URL is replaced with null so it is treated like a missing
            // image, and any loaded image is cropped to a circle.
            Picasso.with(App.getAppContext()).load(img != null && img.trim().isEmpty() ? null : img).transform(new CircleTransform()).into(holder.imgbuble);
            holder.nickname.setText(list.get(position).getFrom());
            holder.comment.setText(list.get(position).getDescr());
            holder.date.setText(list.get(position).getCdate());

            // Both branches set visibility explicitly because holders are recycled, and a reused
            // holder keeps the state from its previous row.
            if (canReport) {
                holder.imgReport.setVisibility(View.VISIBLE);
                holder.imgReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The report listener receives the whole row view, while the avatar
                        // listener below receives the tapped image. Both read getAdapterPosition
                        // at click time, which can be -1 (NO_POSITION) if the row is being
                        // removed.
                        if (reportListener != null)
                            reportListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                });
            } else {
                holder.imgReport.setVisibility(View.GONE);
            }

            holder.imgbuble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuItemListener != null)
                        menuItemListener.onItemClick(view, holder.getAdapterPosition());
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * One holder class serves both layouts, and the null checks let it wrap a layout that lacks
     * some of these views.
     */
    public class myviewholder extends RecyclerView.ViewHolder {

        TextView nickname;
        TextView comment;
        TextView date;
        RelativeLayout container;
        ImageView imgReport;
        ImageView imgbuble;

        public myviewholder(View itemView) {
            super(itemView);
            nickname = (TextView) itemView.findViewById(R.id.commenter_nik);
            comment = (TextView) itemView.findViewById(R.id.comment_text);
            date = (TextView) itemView.findViewById(R.id.comment_date);
            container = (RelativeLayout) itemView.findViewById(R.id.comms_container);
            imgReport = (ImageView) itemView.findViewById(R.id.coms_report);
            imgbuble = (ImageView) itemView.findViewById(R.id.comm_img);

            if (comment != null)
                comment.setTypeface(General.getLightTypeface());
            if (date != null)
                date.setTypeface(General.getLightTypeface());
            if (nickname != null)
                nickname.setTypeface(General.getBoldTypeface());
        }
    }

    /**
     * Both listener interfaces share the same signature; this one is public, while the report one
     * is package-private.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

    interface OnReportClickListener {
        void onItemClick(View view, int position);
    }
}
