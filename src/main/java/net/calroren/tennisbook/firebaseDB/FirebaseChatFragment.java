/*
 * A one-to-one chat screen between the signed-in player and the player passed in through
 * newInstance, backed by the Firebase Realtime Database under the "tennis_book:chat" node. On view
 * creation it looks for a room named after both user ids in either order, loads the newest page of
 * that room into a RecyclerView, and then attaches a child listener for messages added after the
 * loaded ones. Scrolling to the top item loads an older page, using firstValue as the boundary.
 * Sending writes the message under its millisecond timestamp, records the room for both users, and
 * sends a push notification to the receiver. When no room exists, an info panel with the other
 * player's profile replaces the list.
 */
package net.calroren.tennisbook.firebaseDB;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.chat.ChatRecyclerAdapter;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;
import net.calroren.tennisbook.updateProfile.LevelsList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseChatFragment extends Fragment {

    private final static String TAG = "fireBaseChatMessages";

    /**
     * Bundle keys shared by newInstance and onCreate; each value is written and read under the
     * same key, so renaming only one side loses that argument.
     */
    private final static String USER_ID = "user_id";
    private final static String USER_GENDER = "user_gender";
    private final static String USER_IMG = "user_img";
    private final static String USER_NAME = "user_name";
    private final static String USER_AGE = "user_age";
    private final static String USER_LEVEL = "user_level";
    private final static String USER_HAND = "user_hand";
    private final static String USER_ONLINE = "user_online";
    private final static String USER_NATIONALITY = "user_nationality";

    private final static String CHAT_BECOME_MEMBER = "chat_become_member";
    private final static String CHAT_BECOME_MEMBER_CLUB_NAME = "chat_become_member_club_name";
    private final static String CHAT_ORIGIN_FROM = "chat_origin_from";
    private final static String CHAT_FROM_PUSH = "chat_from_push";

    /**
     * Profile of the other chat participant, copied from the arguments in onCreate; user_id is the
     * other user's id, not the signed-in user's.
     */
    private String user_id, user_gender, user_img, user_name, user_age, user_level, user_hand, user_online, user_nationality;
    /**
     * When true, checkToSendMemberRequest pre-fills the input with a membership request naming
     * chat_become_member_name.
     */
    private Boolean chat_become_member = false;
    private String chat_become_member_name;


    private View view;
    private SharedPreferences prefs;
    private RecyclerView mRecyclerViewChat;
    private ChatRecyclerAdapter mChatRecyclerAdapter;
    private LinearLayoutManager layoutManager;
    private ImageView imgReply, imgInfoPlayer, imgPlayer1, imgPlayer2, imgPl1Nation;
    private EditText mETxtMessage;

    private TextView txtInfoName, txtInfoAge, txtInfoHand, txtInfoLevel, txtInfoOnline, txtInfoNoMessages,
                        txtInfoHandDescr, txtInfoLevelDescr, txtInfoHAgeDescr;

    /**
     * Profile image URLs built in getUsersImages and passed to the adapter when it is first
     * created; they stay empty if that method fails.
     */
    private String mMyImage = "", mOtherImage = "";
    private LinearLayout infoLayout;

    /**
     * Origin and push flag come from the arguments; origin is forwarded with each push
     * notification and both are exposed through getters.
     */
    private String origin = "";
    private Boolean fromPush = false;

    /**
     * Key of the oldest message shown so far; each paginated query ends at this key and then moves
     * it back to the oldest key it returned.
     */
    private String firstValue="";
    /**
     * Room name found by getMessages; the scroll listener passes it to getRoomMessages, so it must
     * be set before older pages can be requested.
     */
    private String selectedRoom="";
    /**
     * Page size for both the first load and each older page; replaced in setViews by the stored
     * "tennis_book.chat_paginate" value, which defaults to 20.
     */
    private int paginateValue=20;
    private SwipeRefreshLayout refreshMessagesLayout;
    /**
     * True while an older-page query is pending; the scroll listener checks it so that only one
     * such query runs at a time.
     */
    private boolean loadingOlderPage = false;
    /**
     * Live query and listener kept so onDestroyView can detach the listener; without this the
     * callback would keep touching views after they are destroyed.
     */
    private Query observeQuery;
    private ChildEventListener observeListener;

    /**
     * Packs every profile value and flag into the fragment arguments, which the framework keeps
     * when it recreates the fragment, so onCreate can restore them.
     */
    public static FirebaseChatFragment newInstance(String user_id, String user_gender, String user_img, String user_name, String user_age, String user_level, String user_hand, String user_online, String user_nationality, Boolean chat_become_member, String chat_become_member_name, String chat_origin, Boolean chat_from_push) {

        FirebaseChatFragment fragment = new FirebaseChatFragment();
        Bundle args = new Bundle();
        args.putString(USER_ID, user_id);
        args.putString(USER_GENDER, user_gender);
        args.putString(USER_IMG, user_img);
        args.putString(USER_NAME, user_name);
        args.putString(USER_AGE, user_age);
        args.putString(USER_LEVEL, user_level);
        args.putString(USER_HAND, user_hand);
        args.putString(USER_ONLINE, user_online);
        args.putString(USER_NATIONALITY, user_nationality);
        args.putBoolean(CHAT_BECOME_MEMBER, chat_become_member);
        args.putString(CHAT_BECOME_MEMBER_CLUB_NAME, chat_become_member_name);
        args.putString(CHAT_ORIGIN_FROM, chat_origin);
        args.putBoolean(CHAT_FROM_PUSH, chat_from_push);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments all profile fields stay null and origin stays empty, and later calls
        // such as getMessages then run with a null user id.
        if (getArguments() != null) {
            user_id = getArguments().getString(USER_ID);
            user_gender = getArguments().getString(USER_GENDER);
            user_img = getArguments().getString(USER_IMG);
            user_name = getArguments().getString(USER_NAME);
            user_age = getArguments().getString(USER_AGE);
            user_level = getArguments().getString(USER_LEVEL);
            user_hand = getArguments().getString(USER_HAND);
            user_online = getArguments().getString(USER_ONLINE);
            user_nationality = getArguments().getString(USER_NATIONALITY);
            chat_become_member = getArguments().getBoolean(CHAT_BECOME_MEMBER);
            chat_become_member_name = getArguments().getString(CHAT_BECOME_MEMBER_CLUB_NAME);
            origin = getArguments().getString(CHAT_ORIGIN_FROM);
            fromPush = getArguments().getBoolean(CHAT_FROM_PUSH);
        }

        if(getActivity() != null) {
            // Resizing the window for the soft keyboard keeps the message input and the bottom of
            // the list visible while typing.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        //if opened chat
        App.setChatActivityOpen(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The flag is set again here because onStop may have cleared it while the fragment was
            // in the background.
            App.setChatActivityOpen(true);
            if (Constants.DEBUG_MODE) {
                Log.d(TAG, "onResume() returned: ");
            }
        }catch (Exception e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onResume: ", e);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_firebase_chat, container, false);

        try {
            // All stored values this fragment reads (own user id, gender id, profile name, cached
            // countries, levels and images) come from this private preferences file.
            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            // Order matters: setListeners uses the views found by setViews, and getUsersImages
            // must fill the image URLs before a load creates the adapter with them.
            setViews();
            setListeners();

            getUsersImages();
            // The own id comes from preferences; an empty stored id produces room names that start
            // or end with an underscore.
            getMessages(user_id, prefs.getString("tennis_book.user_id", ""));

            //define chat windows with this user
            App.setChatUserId(user_id);

            // The field is cleared here before checkToSendMemberRequest runs, so the membership
            // text placed there is not wiped out.
            mETxtMessage.requestFocus();
            mETxtMessage.setText("");
            mETxtMessage.setHint(R.string.firebase_chat_hint);

            App.setChatActivityOpen(true);

            checkToSendMemberRequest();

            if (Constants.DEBUG_MODE) {
                Log.d(TAG, "onCreateView() returned: in chat with " + user_id);
            }
        } catch (Exception e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ",e );
            }
            // Any setup failure is reported rather than rethrown, so the inflated view is still
            // returned, possibly only partly set up.
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    /**
     * Returns the chat_from_push flag given to newInstance.
     */
    public boolean getFromPush(){
        return fromPush;
    }

    /**
     * Return origin activity for chat view
     */
    public String getOrigin(){
        return origin;
    }

    /**
     * Method that gets the chat users images.
     */
    private void getUsersImages() {

        try {
            // nextInt(15) plus 65 yields a value from 65 to 79; both URLs share it, for example
            // ".../<id>?=72", so each instance appends one suffix to the image addresses.
            int min = 65, max = 80;
            Random random = new Random();
            int rand = random.nextInt(max - min) + min;

            // Own image uses the stored user id and the other image uses user_id, both under the
            // profile_image base URL.
            mMyImage = App.getAppContext().getString(R.string.profile_image) + "/" + prefs.getString("tennis_book.user_id", "") + "?=" + rand;
            mOtherImage = App.getAppContext().getString(R.string.profile_image) + "/" + user_id + "?=" + rand;
        } catch (Exception e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getUsersImages: ",e );
            }
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Method that finds the views and sets their fonts.
     */
    private void setViews() {

        try {
            layoutManager = new LinearLayoutManager(getContext());
            // Stacking from the end anchors the list to the bottom, so a short conversation sits
            // next to the input field.
            layoutManager.setStackFromEnd(true);

            // Set up the RecyclerView
            mRecyclerViewChat = view.findViewById(R.id.recycler_view_chat);
            mRecyclerViewChat.setLayoutManager(layoutManager);

            mETxtMessage = view.findViewById(R.id.edit_chat_reply);
            imgReply = view.findViewById(R.id.btn_reply_msg);

            infoLayout = view.findViewById(R.id.invite_info_layout);
            txtInfoName = view.findViewById(R.id.txt_profile_nickname);
            txtInfoAge = view.findViewById(R.id.txt_profile_age);
            txtInfoHand = view.findViewById(R.id.txt_profile_hand);
            txtInfoLevel = view.findViewById(R.id.txt_profile_level);
            txtInfoOnline = view.findViewById(R.id.txt_invite_online);
            txtInfoNoMessages = view.findViewById(R.id.descr_text);

            txtInfoHandDescr = view.findViewById(R.id.txt_info_hand_descr);
            txtInfoLevelDescr = view.findViewById(R.id.txt_info_level_descr);
            txtInfoHAgeDescr = view.findViewById(R.id.txt_info_age_descr);

            imgInfoPlayer = view.findViewById(R.id.img_profile_pic);
            imgPlayer1 = view.findViewById(R.id.img_user_1);
            imgPlayer2 = view.findViewById(R.id.img_user_2);
            imgPl1Nation = view.findViewById(R.id.img_profile_nationality);

            // Typefaces come from General; descriptive labels use the light face and the input
            // uses the medium face.
            mETxtMessage.setTypeface(General.getMediumTypeface());

            txtInfoNoMessages.setTypeface(General.getLightTypeface());
            txtInfoOnline.setTypeface(General.getLightTypeface());
            txtInfoName.setTypeface(General.getLightTypeface());
            txtInfoAge.setTypeface(General.getLightTypeface());
            txtInfoHand.setTypeface(General.getLightTypeface());
            txtInfoLevel.setTypeface(General.getLightTypeface());

            txtInfoNoMessages.setTypeface(General.getLightTypeface());
            txtInfoHandDescr.setTypeface(General.getLightTypeface());
            txtInfoLevelDescr.setTypeface(General.getLightTypeface());
            txtInfoHAgeDescr.setTypeface(General.getLightTypeface());

            refreshMessagesLayout = view.findViewById(R.id.refreshMessagesLayout);

            // Read last in setViews, so an exception earlier in this block skips it and
            // paginateValue keeps 20.
            paginateValue = prefs.getInt("tennis_book.chat_paginate", 20);

        } catch (Exception e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {

        // The reply button is optional; every other view used below is dereferenced without a
        // check and must exist in the layout.
        if (imgReply != null) {
            imgReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Input that General.isEmptySpace rejects is not sent and stays in the
                        // field.
                        if (!General.isEmptySpace(mETxtMessage.getText().toString())) {
                            sendMessage(mETxtMessage.getText().toString());
                        }
                    }catch (Exception e){
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ",e );
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });
        }

        // The swipe-to-refresh gesture is disabled; older pages load through the scroll listener,
        // and each load only calls setRefreshing(false) on this layout.
        refreshMessagesLayout.setEnabled(false);
        mRecyclerViewChat.addOnScrollListener(new RecyclerView.OnScrollListener()  {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change while item 0 is visible asks for the previous page. This
                // can fire several times near the top, but only one older page query runs at a time.
                if(layoutManager.findFirstVisibleItemPosition() == 0 && !loadingOlderPage)
                    getRoomMessages(selectedRoom,true);
            }
        });
    }

    /**
     * Method that check if the users have a chat room for their conversation.
     * @param myUid is one of the chat users ids.
     * @param uid is the other chat user id.
     */
    private void getMessages(final String myUid, final String uid) {

        try {
            // Room names join both ids with an underscore in either order, for example ids 5 and 9
            // give "5_9" and "9_5"; the first one found wins.
            final String room_type_1 = myUid + "_" + uid;
            final String room_type_2 = uid + "_" + myUid;

            DatabaseReference database = FirebaseDatabase.getInstance().getReference();
            // Reads the whole chat node once to test for each room name; the result arrives
            // asynchronously, after onCreateView has returned.
            database.child("tennis_book:chat").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // When both names exist, the first order is always chosen, matching the order
                    // sendMessageToFirebaseUser checks.
                    if (dataSnapshot.hasChild(room_type_1)) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "getMessageFromFirebaseUser: " + room_type_1 + " exists");
                        }
                        selectedRoom = room_type_1;
                        getRoomMessages(room_type_1, false);

                    } else if (dataSnapshot.hasChild(room_type_2)) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "getMessageFromFirebaseUser: " + room_type_2 + " exists");
                        }
                        selectedRoom = room_type_2;
                        getRoomMessages(room_type_2, false);

                    } else {
                        // With no room, the info panel is shown and selectedRoom stays empty, so
                        // no live listener is attached until the first send creates a room.
                        setNoChatRoomLayout();
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "getMessageFromFirebaseUser: no such room available");
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onCancelled: ", databaseError.toException());
                    }
                    // A cancelled read is only reported; the screen stays in its initial layout.
                    Analytics.sendCrashReport(databaseError.toException());
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getMessages: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void getRoomMessages(final String room, final boolean isPaginated){
        // The first load takes the last paginateValue children in default order, which are the
        // newest messages when keys are send timestamps.
        Query query=FirebaseDatabase.getInstance().getReference().child("tennis_book:chat").child(room).getRef()
                .limitToLast(paginateValue);
        if(isPaginated) {
            loadingOlderPage = true;
            // endAt includes firstValue itself, so this page holds the boundary message, already
            // shown, plus up to paginateValue minus one older ones.
            query = FirebaseDatabase.getInstance().getReference().child("tennis_book:chat").
                    child(room).getRef()
                    .orderByKey()
                    .endAt(firstValue)
                    .limitToLast(paginateValue);
        }

        // Older messages are collected here in ascending order and inserted at the top in one
        // addToFirst call, keeping their relative order.
        final ArrayList<FireBaseChatList> listPaginated=new ArrayList<FireBaseChatList>();


                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The guard is released as soon as the result arrives, before processing,
                        // so the next scroll at the top can ask for another page.
                        if(isPaginated) loadingOlderPage = false;
                        String lastValue="";
                        // Children arrive in ascending key order, oldest first.
                        for(DataSnapshot id : dataSnapshot.getChildren()){
                            FireBaseChatList chat = id.getValue(FireBaseChatList.class);
                            // In a paginated result the boundary key is the last child, so this
                            // branch stops the loop there; on the first load firstValue has not
                            // been set from any key.
                            if(!id.getKey().equals(firstValue)) {
                                // The adapter is created lazily on the first message, either here
                                // or in observeMessages, and only then attached to the
                                // RecyclerView.
                                if (mChatRecyclerAdapter == null) {
                                    mChatRecyclerAdapter = new ChatRecyclerAdapter(new ArrayList<FireBaseChatList>(), mMyImage, mOtherImage);
                                    mRecyclerViewChat.setAdapter(mChatRecyclerAdapter);
                                }

                                // Receiver name and gender are filled from this fragment's state,
                                // and the sender gender from preferences, on every message
                                // whatever its stored values.
                                chat.receiver = user_name;
                                chat.receiverGenderId = user_gender;
                                chat.senderGenderId = prefs.getString("tennis_book.user_gender_id", "");

                                if(isPaginated) {
                                    listPaginated.add(chat);
                                }else {
                                    mChatRecyclerAdapter.add(chat);
                                }

                                // lastValue ends as the newest key on the first load; it becomes
                                // the start of the live listener's range.
                                if(!isPaginated) {
                                    lastValue = id.getKey();
                                }
                            }else {
                                break;
                            }
                        }

                        if(isPaginated) {
                            // Prepending shifts all existing items down, so the visible item stays
                            // the same instead of jumping to the new first row.
                            mChatRecyclerAdapter.addToFirst(listPaginated);
                        }
                        // The first child is the oldest key returned, so the next older page ends
                        // at it; on a paginated page that is the oldest newly added message.
                        firstValue=dataSnapshot.getChildren().iterator().next().getKey();


                        // Only the first load jumps to the newest message; older pages leave the
                        // scroll position where the user is reading.
                        if (!isPaginated)
                            mRecyclerViewChat.scrollToPosition(mChatRecyclerAdapter.getItemCount() - 1);

                        // Switches from the no-room info panel to the list once messages exist,
                        // for example after the first send creates the room.
                        if (mRecyclerViewChat.getVisibility() == View.GONE) {
                            infoLayout.setVisibility(View.GONE);
                            mRecyclerViewChat.setVisibility(View.VISIBLE);
                        }
                        Log.d(TAG, "onDataChange() returned: LASTVALUE: "+lastValue);
                        Log.d(TAG, "onDataChange() returned: FIRSTVALUE: "+firstValue);


                        // The live listener is attached only after the first load, so it starts
                        // exactly at the newest loaded key.
                        if(!isPaginated){
                            observeMessages(room, lastValue);
                        }
                        refreshMessagesLayout.setRefreshing(false);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Clearing the guard on cancel lets a later scroll retry; a cancelled
                        // first load leaves the screen unchanged.
                        if(isPaginated) loadingOlderPage = false;
                    }
                });
    }


    /**
     * Receives every child from lastValue onward, first for existing ones and then for each new
     * message, and appends them at the bottom.
     */
    private void observeMessages(String room, final String lastValue){
        try {
            // A first load that returns after the view is gone attaches nothing.
            if (getView() == null) return;
            //if room exists add listener for changes
            observeQuery = FirebaseDatabase.getInstance().getReference().child("tennis_book:chat").getRef()
                    .child(room).getRef().orderByKey().startAt(lastValue);
            observeListener = observeQuery.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot child, String previousChildName) {
                    try {
                        // startAt is inclusive, so the first callback is the already shown newest
                        // message; skipping it prevents a duplicate row.
                        if(child.getKey().equals(lastValue))return;
                        FireBaseChatList chat = child.getValue(FireBaseChatList.class);

                        if (mChatRecyclerAdapter == null) {
                            mChatRecyclerAdapter = new ChatRecyclerAdapter(new ArrayList<FireBaseChatList>(), mMyImage, mOtherImage);
                            mRecyclerViewChat.setAdapter(mChatRecyclerAdapter);
                        }

                        chat.receiver = user_name;
                        chat.receiverGenderId = user_gender;
                        chat.senderGenderId = prefs.getString("tennis_book.user_gender_id", "");

                        // Each new message is appended and the list jumps to it, even if the user
                        // had scrolled up to read older messages.
                        mChatRecyclerAdapter.add(chat);
                        mRecyclerViewChat.scrollToPosition(mChatRecyclerAdapter.getItemCount() - 1);

                        if (mRecyclerViewChat.getVisibility() == View.GONE) {
                            infoLayout.setVisibility(View.GONE);
                            mRecyclerViewChat.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onChildAdded: ",e );
                        }
                        Analytics.sendCrashReport(e);
                    }
                }

                // Edits, removals and moves in the room are ignored; the list only grows.
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                // A cancelled listener stops delivering messages with no report and no retry.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getMessages: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Only pre-fills the input; the request is sent when the user taps the reply button.
     */
    private void checkToSendMemberRequest(){
        if (chat_become_member){
            String text="Please send me an invitation to become a member at "+chat_become_member_name;
            mETxtMessage.setText(text);
        }
    }

    private void addRoomToUsersList(String room_name, String senders_uid, String receivers_uid)
    {
        // Records the room under each user's chat list with the send time negated, so a later send
        // gives a smaller value and ascending order lists the most recent room first.
        App.getFirebaseDatabaseInstance().child("tennis_book:users_chats").child("user_"+senders_uid).child(room_name).child("timestamp").setValue(-System.currentTimeMillis());
        // Each write reads the clock separately, so the two users' entries can differ by a
        // millisecond or so.
        App.getFirebaseDatabaseInstance().child("tennis_book:users_chats").child("user_"+receivers_uid).child(room_name).child("timestamp").setValue(-System.currentTimeMillis());
    }

    /**
     * Method that sends messages to the other user.
     */
    private void sendMessage(String message) {

        try {
            // Receiver name comes from the arguments; the sender id comes from preferences and
            // becomes senderUid, which names the room.
            String receiver = getArguments().getString(USER_NAME);
            String receiver_uid = user_id;
            // The input is cleared before the database work, so the text is gone even if the send
            // later fails.
            mETxtMessage.getText().clear();
            String sender = prefs.getString("tennis_book.user_id", "");
            String message_text = message;

            // The millisecond timestamp set here becomes the message key in the room, which the
            // pagination and live listener order by.
            FireBaseChatList chat = new FireBaseChatList(
                    "user",
                    receiver,
                    sender,
                    receiver_uid,
                    message_text,
                    System.currentTimeMillis(),
                    prefs.getString("tennis_book.user_gender_id", ""),
                    user_gender);
            sendMessageToFirebaseUser(chat);

        } catch (Exception e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendMessage: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Method that sends the message to the other user
     * @param chat is the FireBaseChatList chat Object.
     */
    public void sendMessageToFirebaseUser(final FireBaseChatList chat) {

        try {
            // Same two room names as getMessages, built from sender and receiver ids in both
            // orders.
            final String room_type_1 = chat.senderUid + "_" + chat.receiverUid;
            final String room_type_2 = chat.receiverUid + "_" + chat.senderUid;

            final DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
            // Reads the whole chat node once to decide which room to write into; the write happens
            // only after this asynchronous check returns.
            firebaseDatabase.child("tennis_book:chat").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    try {
                        // if room_type_1 exists
                        if (dataSnapshot.hasChild(room_type_1)) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "sendMessageToFirebaseUser: " + room_type_1 + " exists");
                            }

                            // Writing under String.valueOf(timestamp) means two messages sent in
                            // the same millisecond to the same room share a key, and the second
                            // replaces the first.
                            firebaseDatabase.child("tennis_book:chat").child(room_type_1).child(String.valueOf(chat.timestamp)).setValue(chat);
                            addRoomToUsersList(room_type_1, chat.senderUid, chat.receiverUid);

                        } else if (dataSnapshot.hasChild(room_type_2)) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "sendMessageToFirebaseUser: " + room_type_2 + " exists");
                            }

                            firebaseDatabase.child("tennis_book:chat").child(room_type_2).child(String.valueOf(chat.timestamp)).setValue(chat);
                            //send room name and users ids to chat users list
                            addRoomToUsersList(room_type_2, chat.senderUid,chat.receiverUid);

                        } else {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "sendMessageToFirebaseUser: " + "success");
                            }

                            // With no room yet, the message creates the room under the
                            // sender_receiver name.
                            firebaseDatabase.child("tennis_book:chat").child(room_type_1).child(String.valueOf(chat.timestamp)).setValue(chat);
                            // Reloading the room after creating it sets selectedRoom and attaches
                            // the live listener, since the first load found nothing to listen to.
                            getMessages(chat.senderUid, chat.receiverUid);
                            //send room name and users ids to chat users list
                            addRoomToUsersList(room_type_1, chat.senderUid,chat.receiverUid);
                        }

                        // The push title uses the stored profile name, capitalized, and is sent
                        // after every send whichever room was used.
                        String nickname = General.capitalize(prefs.getString("tennis_book.profile_name", ""));
                        String uid = chat.senderUid;
                        sendPushNotificationToReceiver(nickname,
                                chat.message,
                                uid,
                                chat.receiverUid,
                                prefs.getString("tennis_book.user_gender_id", ""));
                        mETxtMessage.setHint(R.string.firebase_chat_hint);
                    } catch (Exception e){
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onDataChange: ",e );
                        }
                        Analytics.sendCrashReport(e);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onCancelled: ", databaseError.toException());
                    }
                    Analytics.sendCrashReport(databaseError.toException());
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendMessageToFirebaseUser: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Targets the receiver through two per-platform topics, "tennis_book_user_" plus the receiver
     * id plus a platform suffix string, for example "tennis_book_user_9" followed by the Android
     * suffix.
     */
    private void sendPushNotificationToReceiver(String username, String message, String uid, String receiver_uid, String user_gender_id) {
        try {
            FcmNotificationBuilder.initialize()
                    .title(username)
                    .message(message)
                    .username(username)
                    .uid(uid)
                    .userGenderId(user_gender_id)
                    .receiverAndroidFirebaseTopic("tennis_book_user_"+receiver_uid+getString(R.string.FCM_TOKEN_ANDROID))
                    .receiverIosFirebaseTopic("tennis_book_user_"+receiver_uid+getString(R.string.FCM_TOKEN_IOS))
                    .receiverOrigin(origin)
                    .send();
        } catch (Exception e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendPushNotificationToReceiver: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Parses the stored images JSON array and returns the "url_thumb" of the first entry whose
     * "ismain" is "1"; an empty or malformed stored value throws JSONException, which is reported
     * and yields an empty string.
     */
    private String getUserImage() {
        String url="";
        try {
            String users_images = prefs.getString("tennis_book.user_images", "");

            JSONArray jArray = new JSONArray(users_images);
            if(jArray.length() > 0)
            {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject image = jArray.getJSONObject(i);
                    // Pulling items from the array
                    if (image.getString("ismain").equals("1")) {
                        url = image.getString("url_thumb");
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getUserImage: ",e );
            }
            Analytics.sendCrashReport(e);
        }

        return url;
    }

    private void setNoChatRoomLayout() {

        try {
            //info
            String url = getString(R.string.profile_image) + "/" + user_id;

            // Both profile images skip Picasso's memory cache on read and write, so each opening
            // of the panel fetches them again.
            Picasso.with(App.getAppContext())
                    .load(url)
                    .transform(new CircleTransform())
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .into(imgInfoPlayer);

            Picasso.with(App.getAppContext())
                    .load(url)
                    .transform(new CircleTransform())
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .into(imgPlayer2);

            // When no main image is stored, the own avatar falls back by gender id: "1" uses the
            // man icon, "2" the woman icon, and anything else the logo.
            if (!getUserImage().equals("")) {
                Picasso.with(App.getAppContext())
                        .load(getUserImage())
                        .transform(new CircleTransform())
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .into(imgPlayer1);
            } else {
                if (prefs.getString("tennis_book.user_gender_id", "").equals("1")) {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.icon_man)
                            .transform(new CircleTransform())
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                            .into(imgPlayer1);
                } else if (prefs.getString("tennis_book.user_gender_id", "").equals("2")) {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.icon_woman)
                            .transform(new CircleTransform())
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                            .into(imgPlayer1);
                } else {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.logo)
                            .transform(new CircleTransform())
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                            .into(imgPlayer1);
                }
            }

            // Countries
            try {

                // Walks the cached countries array and loads the flag icon of the entry whose "id"
                // matches user_nationality, with the logo on load error.
                JSONArray jArray = new JSONArray(prefs.getString("tennis_book.countries_response", ""));

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);

                    if (user_nationality.equals(jObject.getString("id"))) {
                        Picasso.with(getContext())
                                .load(jObject.getString("icon"))
                                .error(R.drawable.logo)
                                .into(imgPl1Nation);
                    }
                }


            } catch (JSONException e) {
                Log.e(TAG, "setViewProfile: ", e);
            }


            // A numeric level is treated as an id and shown by its title from the cached levels;
            // any other value is shown as given.
            if (General.isNumeric(user_level)) {
                try {
                    List<LevelsList> lArray = new ArrayList<>();
                    List<String> ids = new ArrayList<>();


                    try {
                        JSONArray jArray = new JSONArray(prefs.getString("tennis_book.level_response", ""));

                        for (int i = 0; i < jArray.length(); i++) {
                            // ids holds titles at the same index as lArray, so the index found in
                            // the matching loop below selects the title; for example level "3"
                            // shows the title of the entry with id "3".
                            lArray.add(new LevelsList(jArray.getJSONObject(i).getString("id"), jArray.getJSONObject(i).getString("title")));
                        }

                        for (int i = 0; i < lArray.size(); i++) {
                            ids.add(lArray.get(i).getTitle());
                        }

                    } catch (JSONException e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "setLevel: ", e);
                        }
                    }

                    for (int i = 0; i < lArray.size(); i++) {
                        if (lArray.get(i).getId().equals(user_level)) {

                            txtInfoLevel.setText(ids.get(i));
                        }
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setLevel: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            } else {
                txtInfoLevel.setText(user_level);
            }

            // Hand "1" shows Left and "2" shows Right; another numeric value leaves the text
            // unchanged, and non-numeric text is shown as is.
            if (General.isNumeric(user_hand)) {
                if (user_hand.equals("1")) {
                    txtInfoHand.setText("Left");
                } else if (user_hand.equals("2")) {
                    txtInfoHand.setText("Right");
                }
            } else {
                txtInfoHand.setText(user_hand);
            }

            txtInfoName.setText(user_name);
            txtInfoAge.setText(user_age);
            // The last-online value is shown as passed in, with no formatting.
            txtInfoOnline.setText("Last online at " + user_online);
            txtInfoNoMessages.setText("You have no messages with " + user_name + ".");

            // The info panel and the list are shown one at a time; getRoomMessages and
            // observeMessages switch back when messages arrive.
            infoLayout.setVisibility(View.VISIBLE);
            mRecyclerViewChat.setVisibility(View.GONE);
        } catch (Exception e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setNoChatRoomLayout: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onStop() {

        try {
            if (Constants.DEBUG_MODE) {
                Log.d(TAG, "onStop() returned: ");
            }
            // The chat-open flag is cleared only when the activity stays alive; when it is
            // finishing the flag is left as it is.
            if(!getActivity().isFinishing()) App.setChatActivityOpen(false);
        }catch (Exception e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onStop: ",e );
            }
            Analytics.sendCrashReport(e);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {

        try {
            if (Constants.DEBUG_MODE) {
                Log.d(TAG, "onDestroyView() returned: ");
            }
            // Detaching the live listener here stops onChildAdded from running against destroyed
            // views; the reference is dropped so it is not removed twice.
            if (observeQuery != null && observeListener != null) {
                observeQuery.removeEventListener(observeListener);
                observeListener = null;
            }
            // The flag is cleared here only while the fragment is still visible and attached and
            // its activity is not finishing.
            if(isVisible() && isAdded() && !getActivity().isFinishing()) App.setChatActivityOpen(false);
        }catch (Exception e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onDestroyView: ",e );
            }
            Analytics.sendCrashReport(e);
        }
        super.onDestroyView();
    }
}
