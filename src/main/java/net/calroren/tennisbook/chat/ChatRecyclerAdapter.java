/*
 * Renders chat messages in a RecyclerView, with one of two row layouts for each message. The
 * choice comes from comparing the message's senderUid with the user id stored under
 * "tennis_book.user_id" in shared preferences. getItemViewType and onBindViewHolder make that same
 * comparison at call time, so the holder cast in onBindViewHolder matches the holder built for
 * that row. Messages are appended one at a time with add or prepended as a batch with addToFirst,
 * and each call notifies the adapter of the positions it inserted. Rows for the current user show
 * the text and mMyImage; other rows also show a label built from the receiver and the message
 * time, and use mOtherImage.
 */
package net.calroren.tennisbook.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.firebaseDB.FireBaseChatList;
import net.calroren.tennisbook.helpers.CircleTransform;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "chatRecyclerAdapter";
    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder. These two values are the
     * only view types the adapter produces.
     */
    private static final int VIEW_TYPE_ME = 1;
    private static final int VIEW_TYPE_OTHER = 2;
    private List<FireBaseChatList> mChats;
    private String mMyImage = "";
    private String mOtherImage = "";
    /**
     * Opened once, when the adapter is created. The user id itself is read from it again on every
     * view-type check and every bind.
     */
    private SharedPreferences prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);


    /**
     * The list is kept by reference, so add and addToFirst change the caller's list. The two image
     * strings are used for every row of the matching kind.
     */
    public ChatRecyclerAdapter(List<FireBaseChatList> mChats, String myImage, String otherImage) {
        this.mChats = mChats;
        this.mMyImage = myImage;
        this.mOtherImage = otherImage;
    }

    /**
     * Appends the message and notifies only the new last index. For example, with 5 messages the
     * new one is announced at position 5.
     */
    public void add(FireBaseChatList message) {
        mChats.add(message);
        notifyItemInserted(mChats.size() - 1);
    }

    /**
     * Prepends the batch and announces positions 0 to size-1. It then refreshes the row that used
     * to be first, which now sits at index messages.size(); for example, with 3 older messages the
     * old first row moves to 3. If the batch is empty, this call simply rebinds position 0.
     */
    public void addToFirst(ArrayList<FireBaseChatList> messages) {
        mChats.addAll(0, messages);
        notifyItemRangeInserted(0, messages.size());
        notifyItemChanged(messages.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_ME:
                view = inflater.inflate(R.layout.item_chat_mine, parent, false);
                viewHolder = new MyChatViewHolder(view);
                break;

            case VIEW_TYPE_OTHER:
                view = inflater.inflate(R.layout.item_chat_other, parent, false);
                viewHolder = new OtherChatViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // TextUtils.equals handles a null senderUid without throwing. If no user id is stored, the
        // "" default matches only an empty senderUid. The casts below hold because getItemViewType
        // makes the same test for this position.
        if (TextUtils.equals(mChats.get(position).senderUid, prefs.getString("tennis_book.user_id", ""))) {
            configureMyChatViewHolder((MyChatViewHolder) holder, position);
        } else {
            configureOtherChatViewHolder((OtherChatViewHolder) holder, position);
        }
    }

    private void configureMyChatViewHolder(MyChatViewHolder myChatViewHolder, int position) {
        // Any exception here is swallowed and only logged in debug builds, so a failing row stays
        // blank or keeps the content of its recycled view.
        try {
            FireBaseChatList chat = mChats.get(position);
            myChatViewHolder.txtChatMessage.setText(chat.message);
            // Every message from the current user gets the same avatar, mMyImage, cropped to a
            // circle.
            Picasso.with(App.getAppContext()).load(mMyImage).transform(new CircleTransform()).into(myChatViewHolder.imgChatMessage);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "configureMyChatViewHolder: ", e);
            }
        }
    }

    private void configureOtherChatViewHolder(OtherChatViewHolder otherChatViewHolder, int position) {
        try {
            FireBaseChatList chat = mChats.get(position);
            // chat.timestamp is divided by 1000 before it goes to General.getDate and
            // General.getTime, so it is treated as milliseconds. For example, 1500000000000
            // becomes 1500000000. The label starts with chat.receiver, followed by " - ", the
            // date, ", " and the time.
            String timestamp = chat.receiver + " - " + General.getDate(chat.timestamp / 1000L) + ", " + General.getTime(chat.timestamp / 1000L);
            otherChatViewHolder.txtChatMessage.setText(chat.message);
            otherChatViewHolder.txtUserName.setText(timestamp);

            Picasso.with(App.getAppContext()).load(mOtherImage).transform(new CircleTransform()).into(otherChatViewHolder.imgChatMessage);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "configureOtherChatViewHolder: ", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        if (mChats != null)
            return mChats.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (TextUtils.equals(mChats.get(position).senderUid, prefs.getString("tennis_book.user_id", ""))) {
            return VIEW_TYPE_ME;
        } else {
            return VIEW_TYPE_OTHER;
        }
    }


    /**
     * Looks up the message text and the right-side thumbnail once per holder and sets the font
     * once, so binding only fills in values.
     */
    private static class MyChatViewHolder extends RecyclerView.ViewHolder {
        private TextView txtChatMessage;
        private ImageView imgChatMessage;

        public MyChatViewHolder(View itemView) {
            super(itemView);

            txtChatMessage = (TextView) itemView.findViewById(R.id.text_view_chat_message);
            imgChatMessage = (ImageView) itemView.findViewById(R.id.img_right_thumbnail);
            txtChatMessage.setTypeface(General.getMediumTypeface());
        }
    }


    /**
     * Uses the left-side thumbnail and adds the name/time label in a lighter font.
     */
    private static class OtherChatViewHolder extends RecyclerView.ViewHolder {
        private TextView txtChatMessage;
        private ImageView imgChatMessage;
        private TextView txtUserName;

        public OtherChatViewHolder(View itemView) {
            super(itemView);

            txtChatMessage = (TextView) itemView.findViewById(R.id.text_view_chat_message);
            imgChatMessage = (ImageView) itemView.findViewById(R.id.img_left_thumbnail);
            txtUserName = (TextView) itemView.findViewById(R.id.txt_chat_other_Name);

            txtChatMessage.setTypeface(General.getMediumTypeface());
            txtUserName.setTypeface(General.getLightTypeface());
        }
    }


}
