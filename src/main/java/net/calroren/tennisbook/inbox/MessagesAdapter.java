/*
 * Lists chat threads from FireBaseChatList items, one row per conversation, showing the other
 * party's picture, last message, date and time. For each row it finds the other user's uid by
 * comparing the receiver with mUserId. It builds that user's image URL and reads their name once
 * from the Firebase "tennis_book:users" node. update and add change the list in place and notify
 * only the affected row. The click listeners are static, so the last listener set on any instance
 * serves the rows of every instance.
 */
package net.calroren.tennisbook.inbox;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.firebaseDB.FireBaseChatList;
import net.calroren.tennisbook.firebaseDB.FirebaseDbUser;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;

class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.myviewholder> {
    private static final String TAG = "messagesAdapter";

    private static OnImageClickListener imageItemListener;
    private static OnMenuItemClickListener menuItemListener;
    /**
     * Compared with each item's receiver uid to tell which side of the chat is the other user.
     */
    private String mUserId = "";
    private List<FireBaseChatList> list;

    MessagesAdapter(ArrayList<FireBaseChatList> arrayList, String uid) {
        list = arrayList;
        mUserId = uid;
    }

    /**
     * Copies only the message and timestamp into the existing item; an out-of-range position makes
     * get throw.
     */
    public void update(FireBaseChatList comment, int position) {
        list.get(position).setMessage(comment.getMessage());
        list.get(position).setTimestamp(comment.getTimestamp());
        notifyItemChanged(position);
    }

    public void add(FireBaseChatList comment) {
        list.add(comment);
        // The new item is always appended, so the inserted position is the last index.
        notifyItemInserted(list.size() - 1);
    }

    /**
     * on item clicked
     */
    public void setOnMenuItemClickListener(MessagesAdapter.OnMenuItemClickListener listener) {
        MessagesAdapter.menuItemListener = listener;
    }

    /**
     * on image clicked
     */
    void setOnImageClickListener(OnImageClickListener listener) {
        MessagesAdapter.imageItemListener = listener;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the application context and no parent.
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.messages_layout, null));
    }

    @Override
    public void onBindViewHolder(final myviewholder holder, int position) {
        try {
            FireBaseChatList item = list.get(position);
            final String to_user_id;

            // If the current user received the message, the other party is the sender; otherwise
            // it is the receiver.
            if (item.getReceiverUid().equals(mUserId)) {
                to_user_id = item.getSenderUid();
            } else {
                to_user_id = item.getReceiverUid();
            }

            String img_url = getUserImages(to_user_id);
            String msg = item.getMessage();
            // The stored timestamp is divided by 1000 before it is passed to General's formatters.
            String date = General.getDate(item.getTimestamp() / 1000);
            String time = General.getTime(item.getTimestamp() / 1000);


            holder.txtDescr.setText(msg);
            holder.txtDate.setText(date);
            holder.txtTime.setText(time);

            // The name is cleared and the uid stored as the tag before the async lookup starts. A
            // recycled holder may be rebound to another row before the answer arrives, and the
            // callback writes the name only if the tag still matches.
            holder.txtName.setText("");
            holder.txtName.setTag(to_user_id);

            /* Read the other user's name by uid */
            App.getFirebaseDatabaseInstance()
                    .child("tennis_book:users")
                    .child(to_user_id)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                System.out.println("NAME DATA : " + dataSnapshot);
                                FirebaseDbUser user = dataSnapshot.getValue(FirebaseDbUser.class);

                                //display name if the user exists
                                if (user != null && to_user_id.equals(holder.txtName.getTag())) {
                                    // The name is shown as last name, then first name.
                                    holder.txtName.setText(user.getLastName() + " " + user.getFirstName());
                                }
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onDataChange: ", e);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });

            //load image
            Picasso.with(App.getAppContext()).load(img_url)
                    .transform(new CircleTransform())
                    .into(holder.imgFrom);

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onBindViewHolder: ", e);
        }
    }

    private String getUserImages(String user_id) {
        String image_user = "";
        try {
            // Adds a random number from 65 to 79 as the query value, so the same user's URL can
            // differ between binds.
            int magic_number = 65 + new Random().nextInt(15);
            image_user = App.getAppContext().getString(R.string.profile_image) + "/" + user_id + "?=" + magic_number;
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getUsersImages: ", e);
            Analytics.sendCrashReport(e);
        }
        return image_user;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * on user clicked
     */
    interface OnImageClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * on user clicked
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position, String username);
    }

    public class myviewholder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private TextView txtName, txtDate, txtDescr, txtTime;
        private ImageView imgFrom, imgIcon;

        public myviewholder(View view) {
            super(view);

            container = (RelativeLayout) view.findViewById(R.id.container_messages);

            txtName = (TextView) view.findViewById(R.id.txt_msg_name);
            txtDate = (TextView) view.findViewById(R.id.txt_msg_date);
            txtDescr = (TextView) view.findViewById(R.id.txt_msg_descr);
            txtTime = (TextView) view.findViewById(R.id.txt_msg_time);

            imgFrom = (ImageView) view.findViewById(R.id.img_msg);
            imgIcon = (ImageView) view.findViewById(R.id.img_msg_descr);

            txtDescr.setTypeface(General.getLightTypeface());
            txtTime.setTypeface(General.getLightTypeface());
            txtDate.setTypeface(General.getLightTypeface());
            txtName.setTypeface(General.getBoldTypeface());

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored while no listener is set. The name passed is whatever the
                    // row shows, which stays empty until the Firebase lookup fills it.
                    if (menuItemListener != null) {
                        menuItemListener.onItemClick(view, getAdapterPosition(), txtName.getText().toString());
                    }
                }
            });

            imgFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imageItemListener != null) {
                        // Passes the holder's current adapter position, not the one it was first
                        // bound at.
                        imageItemListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
