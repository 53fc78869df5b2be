/*
 * Binds a list of MyStatusList items into RecyclerView rows. Each row shows an icon chosen from
 * the item's type, a title, a description, and a check mark that appears only when the status is
 * "1". The adapter only reads the list it is given, so the owning fragment fills or clears that
 * same list and then calls notifyDataSetChanged. A binding error is caught per row and only logged
 * in debug mode, so one bad item cannot stop the rest of the list from showing.
 */
package net.calroren.tennisbook.myStatus;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

class MyStatusAdapter extends RecyclerView.Adapter<MyStatusAdapter.myviewholder>{


    /**
     * The context is used only for the color lookup in onBindViewHolder. The list is kept by
     * reference, so later changes made by the caller show up after a notify call.
     */
    MyStatusAdapter(Context context, ArrayList<MyStatusList> list){

        this.context=context;
        this.list=list;
    }

    private Context context;
    private ArrayList<MyStatusList> list;

    @Override
    public MyStatusAdapter.myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.layout_my_status,null));
    }

    @Override
    public void onBindViewHolder(myviewholder holder, int position) {

        try {

            // The orange tint is set before the icon is chosen, so every icon below is drawn in
            // that color.
            holder.imgStatus.setColorFilter(ContextCompat.getColor(context,R.color.LOGO_ORANGE));

            // A type outside these five leaves the image as it was, which for a recycled row is
            // the previous item's icon. A null type throws here and skips the rest of the row's
            // binding.
            if(list.get(position).getType().equals("signup")){
                holder.imgStatus.setImageResource(R.drawable.prof_icont);
            }
            else if(list.get(position).getType().equals("image")){
                holder.imgStatus.setImageResource(R.drawable.set_media);
            }
            else  if(list.get(position).getType().equals("match")){
                holder.imgStatus.setImageResource(R.drawable.set_new_match);
            }
            else if(list.get(position).getType().equals("club")){
                holder.imgStatus.setImageResource(R.drawable.clubs_top);
            }
            else if(list.get(position).getType().equals("subscription")){
                holder.imgStatus.setImageResource(R.drawable.membership_top);
            }


            holder.txtname.setText(list.get(position).getTitle());
            holder.txtname.setTypeface(General.getMediumTypeface());

            // Only the exact string "1" shows the check. Any other value, including "0", removes
            // the check from layout with GONE.
            if(list.get(position).getStatus().equals("1")){
                holder.checkBox.setVisibility(View.VISIBLE);
            }else{
                holder.checkBox.setVisibility(View.GONE);
            }



            holder.txtDescr.setText(list.get(position).getDescr());
            holder.txtDescr.setTypeface(General.getMediumTypeface());


        }catch (Exception e){
            // The stack trace is logged only in debug mode; otherwise the failure is silent.
            if(Constants.DEBUG_MODE)
                Log.e("myStatusAdapter","onBindViewHolder: ",e);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the shared list, so it follows the fragment's clear and add calls.
        return list.size();
    }



    public class myviewholder extends RecyclerView.ViewHolder{
        TextView txtname,txtDescr;
        ImageView checkBox,imgStatus;
        RelativeLayout container;
        View view;


        /**
         * Child views are looked up once per holder, so binding a recycled row does not search the
         * layout again.
         */
        public myviewholder(View itemView) {
            super(itemView);


            container = itemView.findViewById(R.id.container_my_status);
            txtname=  itemView.findViewById(R.id.txt_status);
            imgStatus = itemView.findViewById(R.id.img_status);
            checkBox =  itemView.findViewById(R.id.chk_my_status);
            txtDescr =  itemView.findViewById(R.id.txt_my_status_detail_description);
            view = itemView.findViewById(R.id.status_line);
        }
    }

}
