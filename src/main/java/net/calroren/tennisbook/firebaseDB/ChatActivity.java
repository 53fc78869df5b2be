/*
 * Shows a chat with one user, named by the user id passed in the launching intent. onCreate loads
 * the layout, wires the close button, reads the id and header title from the intent, sets the
 * header, then reads that user's record from the "tennis_book:users" node once. If the record
 * exists and its status is 1, a FirebaseChatFragment built from the profile fills the chat frame;
 * any other status shows a "not visible" message instead. onDestroy sets the App-wide chat-open
 * flag to false.
 */
package net.calroren.tennisbook.firebaseDB;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;

public class ChatActivity extends AppCompatActivity {

    private LinearLayout img_close;

    private SharedPreferences prefs;

    /**
     * Stays "0" when the intent has no user-id extra, so the lookup then reads the child named
     * "0".
     */
    String userId = "0";
    public static final String CHAT_ACTIVITY_USER_ID = "chat_activity.user_id";

    String title = "";
    public static final String CHAT_ACTIVITY_TITLE = "chat_activity.title";

    private static final String TAG = ChatActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //---Set view-------------------------------------------------------------------------------
        setContentView(R.layout.activity_chat);
        //------------------------------------------------------------------------------------------

        //---Init vars------------------------------------------------------------------------------
        prefs = this.getSharedPreferences("my_preferences",this.MODE_PRIVATE);
        //------------------------------------------------------------------------------------------

        setViews();
        // getData must run before setChat, because setChat reads the userId and title fields that
        // getData fills.
        getData();
        setChat();
    }


    /**
     * Sets the header from title, which is still "" if the intent had no title extra, then starts
     * the lookup for userId.
     */
    private void setChat() {

        //--Set title----------------------------------------------------------------------------
        General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(), title, 0, true, R.drawable.chat_icon_bubble);
        //---------------------------------------------------------------------------------------

        openUserChat(userId);
    }


    private void getData() {

        // Each extra is read only when present, so a missing extra keeps the field's default
        // instead of overwriting it.
        if (getIntent().hasExtra(CHAT_ACTIVITY_USER_ID)) {
            userId = getIntent().getStringExtra(CHAT_ACTIVITY_USER_ID);
        }

        if (getIntent().hasExtra(CHAT_ACTIVITY_TITLE)) {
            title = getIntent().getStringExtra(CHAT_ACTIVITY_TITLE);
        }

    }

    private void setViews() {

        img_close = (LinearLayout) findViewById(R.id.img_close);
        // The close button only finishes the activity, which then triggers onDestroy.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    //--- Firebase DB processing ---------------------------------------------------------------------------------------

    // --- Open User Chat -----------------------------------------------------------------------------------------------

    private void openUserChat(final String senderId) {

        try {

            // A single-value listener reads the record once and does not follow later changes to
            // it.
            App.getFirebaseDatabaseInstance().child("tennis_book:users").child(String.valueOf(senderId)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    try {

                        // Maps the snapshot onto FirebaseDbUser; this is null when nothing is
                        // stored at the path, and then no fragment and no message appear.
                        final FirebaseDbUser user = dataSnapshot.getValue(FirebaseDbUser.class);

                        //---Open chat------------------------------------------------------------------------------------------------------
                        if (user != null) {

                            // Only status 1 opens the chat; every other status value leads to the
                            // message.
                            if (user.getUserStatus() == 1) {

                                //---Show chat fragment-----------------------------------------------------------
                                FirebaseChatFragment firebaseChatFragment = FirebaseChatFragment.newInstance(
                                        senderId,
                                        "",
                                        "",
                                        user.getLastName() + " " + user.getFirstName(),
                                        String.valueOf(user.getAge()),
                                        String.valueOf(user.getLevelId()),
                                        String.valueOf(user.getHandId()),
                                        user.getLastOnline(),
                                        String.valueOf(user.getNationalityId()),
                                        false,
                                        "",
                                        "message",
                                        false);

                                // replace keeps at most one fragment in the chat frame.
                                // commitAllowingStateLoss lets the commit run even if this
                                // callback arrives after the activity has saved its state, where a
                                // plain commit would throw.
                                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_chat, firebaseChatFragment, FirebaseChatFragment.class.getName()).commitAllowingStateLoss();
                                //--------------------------------------------------------------------------------

                            } else {
                                MyMessage.showStatusMessages("This player profile is not visible", MyMessage.MSG_LENGTH, 0);
                            }

                        }
                        //------------------------------------------------------------------------------------------------------------------

                    } catch (Exception e) {
                        // Any exception while mapping the record or building the fragment is only
                        // printed, so the screen stays without a chat.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed or denied read is only logged, and the chat frame stays empty.
                    Log.d(TAG, "onCancelled() returned: " + databaseError.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.setChatActivityOpen(false);
    }
}
