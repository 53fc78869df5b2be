/*
 * Binds chat replies into a RecyclerView, one row per MessageReplyList item. Each row has a left
 * and a right text bubble and a left and a right icon container. onBindViewHolder compares the
 * sender id with the stored user id and shows the right side for the user's own messages and the
 * left side for others. A body equal to the racket marker shows an icon instead of text. Own
 * messages get the user's avatar through setProfileImage, and other messages load the sender's
 * image URL. The preferences are fetched in the view holder constructor, so prefs is set before
 * any bind.
 */
package net.calroren.tennisbook.inbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageReplyAdapter extends RecyclerView.Adapter<MessageReplyAdapter.myviewholder> {
    private static final String TAG = "messageReplyAdapter";
    /**
     * The caller's list is kept by reference, so later changes to it show once the adapter is
     * notified.
     */
    private List<MessageReplyList> list;
    /**
     * These fields persist across binds: once a main image has been found, its URLs stay set for
     * later rows.
     */
    private String ProfileIMG = "";
    private String ProfileIMGThumb = "";
    /**
     * Assigned in the myviewholder constructor; RecyclerView creates a holder before binding it,
     * so this is set by the time onBindViewHolder reads it.
     */
    private SharedPreferences prefs;

    MessageReplyAdapter(ArrayList<MessageReplyList> ar) {
        this.list = ar;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.message_reply_layout, null));
    }

    @Override
    public void onBindViewHolder(final myviewholder holder, int position) {
        try {

            if (!list.isEmpty()) {
                // A message is the user's own when its sender id equals the stored
                // "tennis_book.user_id"; if that id is missing, only messages with an empty sender
                // id count as own.
                if (list.get(position).getFromUserId().equals(prefs.getString("tennis_book.user_id", ""))) {

                    // This marker body shows the racket drawable instead of a text bubble. Every
                    // branch sets the visibility of all four containers because recycled holders
                    // keep the previous row's visibility.
                    if (list.get(position).getBody().equals("tennis_book:chat_icon_racket")) {
                        holder.leftContainer.setVisibility(View.GONE);
                        holder.rightContainer.setVisibility(View.GONE);
                        holder.leftIconContainer.setVisibility(View.GONE);
                        holder.rightIconContainer.setVisibility(View.VISIBLE);
                        holder.imgIconRight.setImageResource(R.drawable.set_general);
                    } else {
                        holder.leftContainer.setVisibility(View.GONE);
                        holder.leftIconContainer.setVisibility(View.GONE);
                        holder.rightIconContainer.setVisibility(View.GONE);
                        holder.rightContainer.setVisibility(View.VISIBLE);
                        setProfileImage(holder.imgUserRight);
                        holder.txtMsgRight.setText(list.get(position).getBody());
                    }
                    // The time is set for both own-message layouts, including the icon row.
                    holder.txtTimeRight.setText(list.get(position).getTime());

                } else {
                    if (list.get(position).getBody().equals("tennis_book:chat_icon_racket")) {
                        holder.leftContainer.setVisibility(View.GONE);
                        holder.rightContainer.setVisibility(View.GONE);
                        holder.rightIconContainer.setVisibility(View.GONE);
                        holder.leftIconContainer.setVisibility(View.VISIBLE);
                        holder.imgIconLeft.setImageResource(R.drawable.set_general);
                    } else {
                        holder.rightContainer.setVisibility(View.GONE);
                        holder.leftIconContainer.setVisibility(View.GONE);
                        holder.rightIconContainer.setVisibility(View.GONE);
                        holder.leftContainer.setVisibility(View.VISIBLE);
                        holder.txtMsgLeft.setText(list.get(position).getBody());
                        // An empty image URL skips the Picasso load.
                        if (!list.get(position).getFromUserImg().equals("")) {
                            Picasso.with(App.getAppContext()).load(list.get(position).getFromUserImg()).transform(new CircleTransform()).into(holder.imgUserLeft);
                        }
                    }

                    holder.txtTimeLeft.setText(list.get(position).getTime());
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onBindViewHolder: ", e);
            }
        }
    }

    /**
     * Parses the stored image list, which is a JSON array of objects with "ismain", "url" and
     * "url_thumb". The loop does not stop at the first match, so the last entry with "ismain"
     * equal to "1" wins. Example: [{"ismain":"0",…},{"ismain":"1","url":"a","url_thumb":"b"}]
     * loads "b". If no main entry is found, it uses a default picture: "1" in
     * "tennis_book.user_gender_id" gives the man icon and any other value gives the woman icon. If
     * the stored string is empty, nothing is loaded.
     */
    private void setProfileImage(ImageView userImage) {
        try {
            if (!prefs.getString("tennis_book.user_images", "").equals("")) {
                String userImages = prefs.getString("tennis_book.user_images", "");

                JSONArray tmpArr = new JSONArray(userImages);
                if (tmpArr.length() > 0) {

                    for (int id = 0; id < tmpArr.length(); id++) {
                        JSONObject tmpObj = tmpArr.getJSONObject(id);

                        if (tmpObj.getString("ismain").equals("1")) {

                            ProfileIMG = tmpObj.getString("url");
                            ProfileIMGThumb = tmpObj.getString("url_thumb");
                        }

                    }
                    //Load The Image To The Profile Image View
                    if (!ProfileIMG.equals("")) {
                        //Set The Profile Pic
                        Picasso.with(App.getAppContext()).load(ProfileIMGThumb).transform(new CircleTransform()).into(userImage);

                    } else {
                        //Check For Gender Then Load the Images....
                        if (prefs.getString("tennis_book.user_gender_id", "").equals("1")) {
                            //Male Default
                            Picasso.with(App.getAppContext()).load(R.drawable.icon_man).transform(new CircleTransform()).into(userImage);

                        } else {
                            //Female Default
                            Picasso.with(App.getAppContext()).load(R.drawable.icon_woman).transform(new CircleTransform()).into(userImage);

                        }
                    }


                } else {

                    //Check For Gender Then Load the Images....
                    if (prefs.getString("tennis_book.user_gender_id", "").equals("1")) {
                        //Male Default
                        Picasso.with(App.getAppContext()).load(R.drawable.icon_man).transform(new CircleTransform()).into(userImage);

                    } else {
                        //Female Default
                        Picasso.with(App.getAppContext()).load(R.drawable.icon_woman).transform(new CircleTransform()).into(userImage);

                    }

                }
            }

        } catch (JSONException e) {
            // A malformed array or a missing key stops the method before any image is loaded, and
            // the view keeps its previous picture.
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setProfileImage: ", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds one row's views. Its constructor also sets the adapter's prefs and applies the medium
     * typeface to all four text views.
     */
    public class myviewholder extends RecyclerView.ViewHolder {

        private TextView txtMsgLeft,
                txtMsgRight,
                txtTimeLeft,
                txtTimeRight;

        private RelativeLayout container;

        private LinearLayout leftContainer,
                rightContainer;

        private ImageView imgUserLeft,
                imgUserRight;

        private LinearLayout leftIconContainer,
                rightIconContainer;
        private ImageView imgIconLeft,
                imgIconRight;

        public myviewholder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.message_reply_container);

            leftContainer = (LinearLayout) itemView.findViewById(R.id.left_container);
            rightContainer = (LinearLayout) itemView.findViewById(R.id.right_container);

            txtMsgLeft = (TextView) itemView.findViewById(R.id.txt_left);
            txtMsgRight = (TextView) itemView.findViewById(R.id.txt_right);

            txtTimeLeft = (TextView) itemView.findViewById(R.id.txt_left_time);
            txtTimeRight = (TextView) itemView.findViewById(R.id.txt_right_time);

            imgUserLeft = (ImageView) itemView.findViewById(R.id.img_left_thumbnail);
            imgUserRight = (ImageView) itemView.findViewById(R.id.img_right_thumbnail);

            prefs = App.getAppContext().getSharedPreferences(
                    "my_preferences", Context.MODE_PRIVATE);

            leftIconContainer = (LinearLayout) itemView.findViewById(R.id.left_container_icon);
            rightIconContainer = (LinearLayout) itemView.findViewById(R.id.right_container_icon);

            imgIconLeft = (ImageView) itemView.findViewById(R.id.img_left_container_icon);
            imgIconRight = (ImageView) itemView.findViewById(R.id.img_right_container_icon);

            txtMsgLeft.setTypeface(General.getMediumTypeface());
            txtMsgRight.setTypeface(General.getMediumTypeface());
            txtTimeLeft.setTypeface(General.getMediumTypeface());
            txtTimeRight.setTypeface(General.getMediumTypeface());

        }
    }

}
