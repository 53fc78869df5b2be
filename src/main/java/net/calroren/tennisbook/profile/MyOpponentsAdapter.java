/*
 * Lists opponents or searched users, each row showing an avatar and the name in the light
 * typeface. The mode passed to the constructor picks one of two row layouts for the whole adapter.
 * Row taps go, with their layout position, to the one listener the owner sets. Bind errors are
 * caught for each row and logged only in debug builds rather than thrown.
 */
package net.calroren.tennisbook.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import net.calroren.tennisbook.helpers.CircleTransform;

public class MyOpponentsAdapter  extends RecyclerView.Adapter<MyOpponentsAdapter.myviewholder> {

    private List<MyOpponentsList> lists;
    private Context context;
    private static final String TAG = "myOpponentsAdapter";
    /**
     * Either TYPE_PROF_OPPONENT or TYPE_SEARCH_USERS. Any value other than TYPE_PROF_OPPONENT gets
     * the search-user layout.
     */
    private int typeFrom = TYPE_PROF_OPPONENT;
    public static final int TYPE_PROF_OPPONENT = 0;
    public static final int TYPE_SEARCH_USERS = 1;

    public MyOpponentsAdapter(Context context1, List<MyOpponentsList> lists1,int typeFrom) {
        this.lists = lists1;
        this.context = context1;
        this.typeFrom = typeFrom;
    }
    private OnMenuItemClickListener menuItemListener;
    public interface OnMenuItemClickListener {
        public void onItemClick(View view, int position);
    }
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemListener = listener;
    }


    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView imageview;
        TextView txtOpponentName;
        public myviewholder(View view) {
            super(view);
            container = (RelativeLayout)view.findViewById(R.id.container_my_opponents);
            imageview = (ImageView) view.findViewById(R.id.img_my_opponent);
            txtOpponentName = (TextView) view.findViewById(R.id.opponent_name);
            container.setOnClickListener(new View.OnClickListener() {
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
    public MyOpponentsAdapter.myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is not consulted, so every row uses the layout chosen by typeFrom.
        if(typeFrom == TYPE_PROF_OPPONENT) {
            return new myviewholder(View.inflate(App.getAppContext(), R.layout.layout_my_opponents, null));
        }else{
            return new myviewholder(View.inflate(App.getAppContext(), R.layout.layout_my_search_user, null));
        }
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        try{
            holder.txtOpponentName.setText(lists.get(position).getName());
            holder.txtOpponentName.setTypeface(General.getLightTypeface());
            String img = lists.get(position).getImg();
            // An empty image path is turned into null, which Picasso accepts as "no image",
            // whereas an empty string makes Picasso throw. Each avatar is passed through
            // CircleTransform before display.
            Picasso.with(context).load(TextUtils.isEmpty(img) ? null : img).transform(new CircleTransform()).into(holder.imageview);

        }catch (Exception e){
            if(Constants.DEBUG_MODE)Log.e(TAG, "onBindViewHolder: ",e);
        }

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }
}
