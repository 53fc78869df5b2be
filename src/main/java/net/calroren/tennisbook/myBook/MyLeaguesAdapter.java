/*
 * Binds a list of MyLeaguesList rows to my_leagues_layout views showing a name, a date and a
 * status label whose text colour comes from a colour string. A tap on a row's container is
 * forwarded to the registered OnMenuItemClickListener with the row's layout position. The list is
 * held by reference, so the owner changes it in place and notifies the adapter.
 */
package net.calroren.tennisbook.myBook;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class MyLeaguesAdapter extends RecyclerView.Adapter<MyLeaguesAdapter.myviewholder> {

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int n);
    }

    private OnMenuItemClickListener menuItemListener;
    private ArrayList<MyLeaguesList> list;

    MyLeaguesAdapter(ArrayList<MyLeaguesList> list){
        this.list=list;
    }
    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemListener)
    {
        this.menuItemListener = menuItemListener;
    }

    public class myviewholder extends RecyclerView.ViewHolder
    {
        /**
         * txt shows the league name, txtdate the date, and txtState the status label.
         */
        TextView txt,txtdate,txtState;
        RelativeLayout container;

        public myviewholder(View v)
        {
            super(v);
            container=(RelativeLayout)v.findViewById(R.id.container_my_leagues);
            txt=(TextView)v.findViewById(R.id.txt_my_league_name);
            txtdate=(TextView)v.findViewById(R.id.txt_my_League_date);
            txtState=(TextView)v.findViewById(R.id.txt_my_League_state);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(menuItemListener!=null)
                    {
                        // itemView is passed rather than the clicked container. getLayoutPosition
                        // can be RecyclerView.NO_POSITION (-1) when the row has no layout
                        // position, and it is passed on unchanged.
                        menuItemListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });


        }
    }

    @Override
    public MyLeaguesAdapter.myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context and a null parent, so the layout_ attributes on
        // the XML root are not applied.
        View v= View.inflate(App.getAppContext(),R.layout.my_leagues_layout,null);
        return new myviewholder(v);
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {
        try{
            holder.txt.setText(list.get(position).getName());
            holder.txtdate.setTypeface(General.getLightTypeface());
            holder.txt.setTypeface(General.getLightTypeface());
            holder.txtdate.setText(list.get(position).getDate());
        }
        catch(Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e("myLeaguesAdapter", "onBindViewHolder: ", e);
            }

        }

        // The status label is bound even when the name/date binding failed
        try {
            holder.txtState.setTypeface(General.getLightTypeface());
            holder.txtState.setText(list.get(position).getLabelStatus());
            try {
                // Color.parseColor accepts strings such as "#FF0000" (red) and throws
                // IllegalArgumentException for an unknown format. When it fails, setTextColor is
                // not called, so a recycled row keeps its previous colour.
                int color = Color.parseColor(list.get(position).getLabelStatusColor());
                holder.txtState.setTextColor(color);
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e("myLeaguesAdapter", "onBindViewHolder: ", e);
                }

            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e("myLeaguesAdapter", "onBindViewHolder: ", e);
            }
        }



    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so it reflects changes made after
        // construction.
        return list.size();
    }
}
