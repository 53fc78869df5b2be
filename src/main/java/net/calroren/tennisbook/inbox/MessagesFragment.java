/*
 * Shows the signed-in user's chat conversations from Firebase in one RecyclerView, and swaps that
 * view to a paged player search from a server when the search box holds three or more characters.
 * onCreateView reads the preferences, then calls setViews to build the adapters, list and search
 * field, then getFirebaseMessages to attach the Firebase listeners, then setListeners to wire the
 * search box and row clicks. Chat data comes in two stages: a value listener on the user's chat
 * index, then one child listener per chat key, whose messages add or update one row per
 * conversation partner in list. Searches go through searchUsers, which posts with Volley and fills
 * listSearch, adding a "loadplayers" row when more results remain; the scroll listener then asks
 * for the next page. The callbacks share search_mode, isLoading, page and searchWord, and
 * onDestroyView detaches every Firebase listener so a recreated view starts clean.
 */
package net.calroren.tennisbook.inbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.firebaseDB.FireBaseChatList;
import net.calroren.tennisbook.firebaseDB.FirebaseChatFragment;
import net.calroren.tennisbook.firebaseDB.FirebaseDbUser;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.newMatch.SearchPlayersAdapter;
import net.calroren.tennisbook.newMatch.SearchPlayersList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment extends Fragment {

    private static final String TAG = "messagesFragment";
    private static final String MESSAGES = "messages";

    //variables
    private View view;

    //interface
    private OnFragmentInteractionListener mListener;

    //Search users
    private SearchView searchView;
    /**
     * The latest Volley search request; searchUsers cancels it before sending a new one, so a slow
     * reply to an older keyword is not delivered over newer results.
     */
    private StringRequest searchRequest;
    /**
     * Set true by searchUsers when a request is sent, and false when the query is cleared; the
     * scroll listener pages only while it is true.
     */
    boolean search_mode = false;

    //RecyclerView vars
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MessagesAdapter adapter;
    private SearchPlayersAdapter adapterSearch;
    /**
     * Holds the "total" value from the most recent search response.
     */
    int totalCount = 0;

    /**
     * Conversation rows shown by MessagesAdapter, one per conversation partner; every
     * MessagesAdapter gets this list, and the click handlers and the Firebase callback read rows
     * from it by position.
     */
    private ArrayList<FireBaseChatList> list = new ArrayList<>();
    private ArrayList<MessagesList> listFiltered = new ArrayList<>();
    /**
     * Search results shown by SearchPlayersAdapter; when more pages remain, its last entry is a
     * "loadplayers" row rather than a real player.
     */
    private ArrayList<SearchPlayersList> listSearch = new ArrayList<>();
    private SharedPreferences prefs;
    private LinearLayout messagesLayout;
    /**
     * One-based page number sent with each search; reset to 1 for a new keyword and raised by one
     * for each scroll-triggered page.
     */
    private Integer page = 1;
    /**
     * Kept so pagination requests repeat the keyword of the search that filled listSearch.
     */
    private String searchWord = "";
    /**
     * The scroll listener pages only while this is false.
     */
    private boolean onRefr = false;
    /**
     * Set just before a pagination request and cleared by its response or error handler, so one
     * bottom-of-list scroll starts only one request.
     */
    private boolean isLoading = false;

    // Firebase listeners attached by getFirebaseMessages, removed in onDestroyView.
    private Query usersChatsRef;
    private ValueEventListener usersChatsListener;
    private Query usersChatsQuery;
    private ChildEventListener usersChatsChildListener;
    /**
     * Child listeners on each chat node, keyed by chat key; the key check stops a chat from
     * getting a second listener, and onDestroyView uses the map to detach each one.
     */
    private final Map<String, ChildEventListener> chatListeners = new HashMap<>();

    public MessagesFragment() { }

    /**
     * Method to create a new instance from this Fragment
     * @return MessagesFragment
     */
    public static MessagesFragment newInstance() {
        return new MessagesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies to the whole activity window, not only this fragment: the keyboard covers
        // content instead of resizing or panning the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        Log.d(TAG, "onCreate() returned: " + "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //set view
        view = inflater.inflate(R.layout.fragment_messages, container, false);

        // Any exception during setup is logged and reported, and the inflated view is still
        // returned, so the screen can appear partly set up.
        try{

            // Must come first: setViews, getFirebaseMessages and the click handlers all read the
            // user id from these preferences.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            //set necessary views
            setViews();

            //clear lists
            list.clear();
            // Fields live as long as the fragment, so rows from an earlier view would remain;
            // clearing them lets the Firebase replay and new searches rebuild the lists without
            // duplicates. setViews runs first because the Firebase callbacks use adapter and
            // messagesLayout, and setListeners runs last because it needs searchView and both
            // adapters.
            listSearch.clear();

            //get Firebase DB User Messages
            getFirebaseMessages();

            //set listeners
            setListeners();

            //send screen to analytics
            Analytics.sendScreen("MESSAGES");

        }catch (Exception e){
            //Log if needed
            if(Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    /**
     * Listens in two stages: a value listener on the user's chat index decides between the empty
     * state and attaching one child listener; that listener then attaches a listener to each chat
     * node, whose messages feed the adapter.
     */
    private void getFirebaseMessages() {
        try {

            String USER_ID = prefs.getString("tennis_book.user_id","");

            // Index node is "tennis_book:users_chats/user_<id>"; each child key there names a node
            // under "tennis_book:chat".
            usersChatsRef = App.getFirebaseDatabaseInstance().child("tennis_book:users_chats").getRef().child("user_" + USER_ID);
            // The returned listener is kept so onDestroyView can remove it from usersChatsRef.
            usersChatsListener = usersChatsRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // No chats at all: hide the list and fill the included no-data layout with the
                    // "no messages" text.
                    if (!dataSnapshot.hasChildren()){
                        try{
                            messagesLayout.setVisibility(View.GONE);
                            General.setIncludeNoDataLayout(view,getString(R.string.no_messages_error), true);

                        }catch (Exception e){
                           e.printStackTrace();
                        }
                    }
                    else if (usersChatsChildListener == null){

                        // Orders chats by their timestamp child and keeps the first 50, which are
                        // the 50 lowest timestamps; with 60 chats, the 10 highest are not listened
                        // to.
                        usersChatsQuery = App.getFirebaseDatabaseInstance().child("tennis_book:users_chats").getRef().child("user_" + USER_ID).getRef().orderByChild("timestamp").limitToFirst(50);
                        usersChatsChildListener = usersChatsQuery.addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                                Log.d(TAG, "USER_CHAT KEY onChildAdded() returned: " + snapshot.getKey());
                                // onChildAdded can report a chat key that already has a listener;
                                // returning early avoids attaching a second one that would deliver
                                // each message twice.
                                if (chatListeners.containsKey(snapshot.getKey())) return;
                                // A child listener first reports every existing message of the
                                // chat, then each new one, so this callback runs once per message.
                                ChildEventListener chatListener = App.getFirebaseDatabaseInstance().child("tennis_book:chat").getRef().child(snapshot.getKey()).addChildEventListener(new ChildEventListener() {
                                    @Override
                                    public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                                        try {
                                            // Messages that do not map to FireBaseChatList come
                                            // back null and are skipped.
                                            FireBaseChatList message = snapshot.getValue(FireBaseChatList.class);

                                            if (message != null) {
                                                boolean isSenderOrReceiver = false;
                                                int pos = 0;

                                                String uid;
                                                // Picks the other party: if the current user is the
                                                // receiver, the partner is the sender, otherwise the
                                                // receiver. With USER_ID "42", receiver "42" and
                                                // sender "7", uid becomes "7".
                                                if (message.getReceiverUid().equals(USER_ID)) uid = message.getSenderUid();
                                                else  uid = message.getReceiverUid();

                                                // Reveals the list as soon as any message arrives.
                                                messagesLayout.setVisibility(View.VISIBLE);

                                                // Finds the first row in which the partner appears
                                                // as sender or receiver, so each partner keeps one
                                                // row. For a chat replaying five messages, the first
                                                // adds a row and the next four update that row in
                                                // place.
                                                for (int l = 0; l < list.size(); ++l) {

                                                    if (list.get(l).getReceiverUid().equals(uid) ||
                                                            list.get(l).getSenderUid().equals(uid)) {
                                                        isSenderOrReceiver = true;
                                                        pos = l;
                                                        break;
                                                    }
                                                }


                                                if (isSenderOrReceiver) {
                                                    adapter.update(message, pos);
                                                } else {
                                                    Log.d(TAG, "onChildAdded() returned: ADD OBJECT");
                                                    adapter.add(message);
                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                                        Log.d(TAG, "onChildChanged() returned: " + dataSnapshot.getChildrenCount());

                                        // Shows the empty state only when the changed node has no
                                        // children and no conversation row has been added yet.
                                        if (!dataSnapshot.hasChildren() && list.isEmpty()){
                                            messagesLayout.setVisibility(View.GONE);
                                            General.setIncludeNoDataLayout(view,getString(R.string.no_messages_error), true);
                                        }
                                    }

                                    @Override
                                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                                    }

                                    @Override
                                    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }


                                });
                                // Recorded after attaching, so later onChildAdded calls for this
                                // key return early and onDestroyView can remove it.
                                chatListeners.put(snapshot.getKey(), chatListener);
                            }

                            @Override
                            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                                Log.d(TAG, "onChildChanged() returned: " + dataSnapshot.getChildrenCount());

                                // Same empty-state rule as in the chat listener, applied to
                                // changes in the chat index.
                                if (!dataSnapshot.hasChildren() && list.isEmpty()){
                                    messagesLayout.setVisibility(View.GONE);
                                    General.setIncludeNoDataLayout(view,getString(R.string.no_messages_error), true);
                                }
                            }

                            @Override
                            public void onChildRemoved(DataSnapshot dataSnapshot) {

                            }

                            @Override
                            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Method that sets the listeners
     */
    private void setListeners() {
        // Errors while wiring the search box or adapters are logged and reported; the fragment
        // stays usable without those listeners.
        try{

            //elegxoume an yparxoun apotelesmata sthn anazhthsh
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    try{

                        // Whitespace-only input counts as empty, so a query of spaces returns to
                        // the chat list.
                        if(General.isEmptySpace(newText)) newText = "";

                        // Empty query: leave search mode and put a new MessagesAdapter over list
                        // back on the RecyclerView; if there are no chats, show the empty state
                        // again.
                        if(searchView.getQuery().length()==0 || searchView.getQuery().toString().equals("") || newText.equals("") || newText.length()==0 || (newText.length()<=0)){

                            try{

                                //Set as search mode OFF
                                search_mode = false;

                                //put new adapter on recycler view
                                // and show the results from firebase db
                                adapter = new MessagesAdapter(list, prefs.getString("tennis_book.user_id",""));
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                                if(list.size()==0){
                                   messagesLayout.setVisibility(View.GONE);
                                   General.setIncludeNoDataLayout(view,getString(R.string.no_messages_error), true);
                                }

                            }catch (Exception w1){
                                //Log if needed
                                if(Constants.DEBUG_MODE) Log.e(TAG, "onQueryTextSubmit: ", w1);
                            }

                        }else if(newText.length()>=3){
                            try{

                                page = 1;

                                //keep the word for pagination
                                searchWord = newText;

                                //clear search list
                                listSearch.clear();

                                //make search user request to link
                                searchUsers(newText, "default");

                            }catch (Exception w2){
                                //Log if needed
                                if(Constants.DEBUG_MODE) Log.e(TAG, "onQueryTextSubmit: ", w2);
                            }
                        }


                    }catch (Exception e){
                        //Log if needed
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onQueryTextSubmit: ", e);
                    }
                    // Returning false lets SearchView run its own default submit handling as well.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {

                        if(General.isEmptySpace(newText)) newText = "";

                        // Same rules as on submit, applied on each keystroke, so typing "abcd"
                        // sends searches for "abc" and "abcd", and the second cancels the first.
                        if(searchView.getQuery().length()==0 || searchView.getQuery().toString().equals("") || newText.equals("") || newText.length()==0 || (newText.length()<=0)){

                            try{

                                //Set as search mode OFF
                                search_mode = false;

                                //put new adapter on recycler view
                                // and show the results from firebase db
                                adapter = new MessagesAdapter(list, prefs.getString("tennis_book.user_id",""));
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                                if(list.size()==0){
                                    messagesLayout.setVisibility(View.GONE);
                                    General.setIncludeNoDataLayout(view,getString(R.string.no_messages_error), true);
                                }

                            }catch (Exception w1){
                                //Log if needed
                                if(Constants.DEBUG_MODE) Log.e(TAG, "onQueryTextChange: ", w1);
                            }

                        }else if(newText.length()>=3){
                            try{

                                //page = 1
                                page = 1;

                                //keep the word for pagination
                                searchWord = newText;

                                //clear search list
                                listSearch.clear();

                                //make search user request to link
                                searchUsers(newText, "default");

                            }catch (Exception w2){
                                //Log if needed
                                if(Constants.DEBUG_MODE) Log.e(TAG, "onQueryTextSubmit: ", w2);
                            }
                        }

                    } catch (Exception e){
                        //Log if needed
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onQueryTextChange: ", e);
                    }
                    // Returning false lets SearchView run its default behaviour for text changes.
                    return false;

                }
            });

            //set adapter listeners
            setAdapterListeners();

        }catch (Exception e){
           if(Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
           Analytics.sendCrashReport(e);
        }
    }

    /**
     * Method that set the listeners of the adapters
     */
    private void setAdapterListeners() {

        if(adapterSearch!= null)
        adapterSearch.setOnMenuItemClickListener(new SearchPlayersAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
               try{

                   // Taps on the "loadplayers" row do nothing; paging is started by scrolling.
                   if(!listSearch.get(position).getId().equals("loadplayers")){

                       //check if user search id is user id then dont show the same user in the list
                       if(listSearch.get(position).getId().equals(prefs.getString("tennis_book.user_id",""))){
                           MyMessage.showStatusMessages("You cannot send a message to yourself.", MyMessage.MSG_LENGTH,0);
                       }else{
                           //open user chat
                           openUserChat(listSearch.get(position).getId(), true);
                       }

                   }

               }catch (Exception e){
                  if(Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
               }
            }
        });

        if(adapterSearch!= null)
        adapterSearch.setOnMenuItemButtonClickListener(new SearchPlayersAdapter.OnMenuItemButtonClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                try{

                    // Clearing the text fires onQueryTextChange with an empty query, which puts
                    // the chat list back before the profile opens.
                    searchView.setQuery("",true);
                    General.closeKeyboard(getActivity());

                    // Navigation goes through the host activity; after onDetach mListener is null
                    // and the tap is ignored.
                    if(mListener!=null) mListener.goToUserProfile("replace", "view", listSearch.get(position).getId());

                }catch (Exception e){
                    if(Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                }
            }
        });

        if(adapter!= null)
        adapter.setOnMenuItemClickListener(new MessagesAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String action) {
               try{

                   // Guard for taps that arrive while no conversation rows exist.
                   if(list.size()!=0){

                       FireBaseChatList mFireBaseChatList = list.get(position);
                       String mID = "";

                       // Same partner rule as the Firebase callback: the id that is not the
                       // current user's.
                       if (mFireBaseChatList.getReceiverUid().equals(prefs.getString("tennis_book.user_id","")))
                           mID = mFireBaseChatList.getSenderUid();
                       else
                           mID = mFireBaseChatList.getReceiverUid();


                       openUserChat(mID, true);
                   }

               }catch (Exception e){
                   if(Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
               }


            }
        });

        if(adapter!= null)
        adapter.setOnImageClickListener(new MessagesAdapter.OnImageClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try{

                    FireBaseChatList mFireBaseChatList = list.get(position);
                    String mID = "";

                    if (mFireBaseChatList.getReceiverUid().equals(prefs.getString("tennis_book.user_id","")))
                        mID = mFireBaseChatList.getSenderUid();
                    else
                        mID = mFireBaseChatList.getReceiverUid();

                    // mID is assigned more than once, so a final copy is needed for the anonymous
                    // listener below to capture it.
                    final String finalId = mID;

                    // Reads the partner's record once; only a userStatus of 1 opens the profile,
                    // any other status shows a notice, and a missing record does nothing.
                    App.getFirebaseDatabaseInstance().child("tennis_book:users").child(mID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            FirebaseDbUser firebaseDbUser = dataSnapshot.getValue(FirebaseDbUser.class);
                            if (firebaseDbUser != null) {

                                if (firebaseDbUser.getUserStatus() == 1) {
                                    if(mListener!=null) mListener.goToUserProfile("replace","view",finalId);

                                } else
                                    MyMessage.showStatusMessages("This player profile is not visible", MyMessage.MSG_LENGTH,0);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }catch (Exception e){
                   if(Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                    
                }
            }
        });
    }

    /**
     * Method to open user chat
     * @param senderUid String
     */
    private void openUserChat(final String senderUid, final Boolean removeQuery) {

        try {

            App.getFirebaseDatabaseInstance().child("tennis_book:users").child(senderUid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    try {
                        FirebaseDbUser firebaseDbUser = dataSnapshot.getValue(FirebaseDbUser.class);
                        if (firebaseDbUser != null) {

                            if (firebaseDbUser.getUserStatus() == 1) {
                                // The display name is built as first name, a space, then last
                                // name; the numeric fields are passed as strings.
                                FirebaseChatFragment chatFragment = FirebaseChatFragment.newInstance(senderUid,"", "",
                                        firebaseDbUser.getFirstName() + " " +  firebaseDbUser.getLastName(),String.valueOf(firebaseDbUser.getAge()), String.valueOf(firebaseDbUser.getLevelId()),
                                        String.valueOf(firebaseDbUser.getHandId()),
                                        firebaseDbUser.getLastOnline(), String.valueOf(firebaseDbUser.getNationalityId()), false,"","message",false);

                                // Clearing the query first returns this screen to the chat list,
                                // so that list shows when the user comes back from the chat.
                                if(removeQuery) searchView.setQuery("",true);

                                if(mListener!=null) mListener.addFragment(chatFragment, "FirebaseChatFragment");
                            } else
                                MyMessage.showStatusMessages("This player profile is not visible", MyMessage.MSG_LENGTH, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Read failures are only logged; no chat opens.
                    Log.d(TAG, "onCancelled() returned: " + databaseError.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method that sets needed views
     */
    private void setViews() {
        try{

            //Set header layout and title here
            General.setIncludeHeaderLayout(view,getString(R.string.inbox_messages_title), 0, true, R.drawable.msg_icon);

            //Set lists
            if(list==null) list = new ArrayList<>();
            if(listSearch==null) listSearch = new ArrayList<>();
            if(listFiltered==null) listFiltered = new ArrayList<>();

            //Initialize adapter
            adapter = new MessagesAdapter(list, prefs.getString("tennis_book.user_id",""));

            //Initialize layout manager
            layoutManager = new LinearLayoutManager(getContext());

            //get recycler list
            recyclerView = view.findViewById(R.id.recycler_messages);

            //Set wanted configurations at the recycler
            recyclerView.setLayoutManager(layoutManager);
            // Lets RecyclerView skip re-measuring itself when adapter contents change, since its
            // size does not depend on them.
            recyclerView.setHasFixedSize(true);
            // Turning nested scrolling off makes the RecyclerView scroll on its own instead of
            // passing scroll to a scrolling parent.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);

            //set search view
            searchView = view.findViewById(R.id.search_msg_users);

            //init font

            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CFAstyStd-Light.otf");
            // Reaches the text field by fixed child positions inside SearchView's layout; if that
            // layout differs, the cast or lookup throws and the outer catch skips the rest of this
            // method.
            AutoCompleteTextView searchEditText = (AutoCompleteTextView ) ((LinearLayout) ((LinearLayout) ((LinearLayout) searchView.getChildAt(0))
                    .getChildAt(2)).getChildAt(1)).getChildAt(0);

            //set text here
            if (General.isTablet()){
                searchEditText.setTextSize(18f);
            }else{
                searchEditText.setTextSize(16f);
            }

            searchEditText.setTypeface(myTypeface);
            searchEditText.setHintTextColor(Color.BLACK);

            //init before adapter
            adapterSearch = new SearchPlayersAdapter(listSearch, "messagesSearch");

            //init messagesLayout
            messagesLayout = view.findViewById(R.id.messages_layout);

            //pagination layout
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    try {

                        // Pages only in search mode when scrolling downward, with no request in
                        // flight, while the search list ends with the "loadplayers" row, which
                        // marks that more results remain.
                        if (search_mode && onRefr == false && dy > 0 && isLoading==false && !listSearch.isEmpty() && listSearch.get(listSearch.size() - 1).getId().equals("loadplayers")) {

                            try{
                                // canScrollVertically(1) is false once the bottom is reached. With
                                // 20 results plus the "loadplayers" row and page 1, scrolling down
                                // to the end sets page to 2 and requests the next page for
                                // searchWord.
                                if (!recyclerView.canScrollVertically(1)) {

                                    try {

                                        // Set before the request so further scroll events do not
                                        // start more pages. The response and error handlers set
                                        // it back to false.
                                        isLoading = true;

                                        //page = page + 1
                                        page = page + 1;

                                        //pagination with search again
                                        searchUsers(searchWord, "pagination");

                                    } catch (Exception w1) {
                                        if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", w1);
                                    }
                                }
                            }catch (Exception w2){
                                if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", w2);
                            }

                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onScrolled: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });


        }catch (Exception e2){
            if(Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e2);
            Analytics.sendCrashReport(e2);
        }
    }

    /**
     * Method that make a request to search for other users
     *
     * @param mWord the word that we want to search
     * @param mFrom the request from
     */
    private void searchUsers(final String mWord, final String mFrom) {
        try {

            //check network status
            boolean network_status = General.isNetworkAvailable();

            String url;
            // Without a network connection no request is sent and nothing here changes.
            if (network_status == true) {

                // Set before the request, so the scroll listener treats the list as search results
                // from now on.
                search_mode = true;

                if (searchRequest != null) {
                    searchRequest.cancel();
                }

                // Removes the "loadplayers" row before fetching, so new rows follow the real
                // results; the response adds the row again if more remain.
                if (listSearch.size() > 0) {
                    if (listSearch.get(listSearch.size() - 1).getId().equals("loadplayers")) {
                        listSearch.remove(listSearch.size() - 1);
                    }
                }

                //set url
                url = getString(R.string.search_players_url);

                //make the request to the server
                searchRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                // Cleared on any response, including empty ones, so scrolling can
                                // request again.
                                isLoading = false;
                                try {
                                    JSONObject obj = new JSONObject(response);

                                    if (obj.length() > 0) {

                                        if (listSearch == null) {
                                            listSearch = new ArrayList<>();
                                        }

                                        // A reply containing "status" is taken as no results: the
                                        // list is emptied and the search adapter is shown empty.
                                        if (obj.has("status")) {

                                            //tha mideonastei h lista
                                            listSearch.clear();
                                            recyclerView.setAdapter(adapterSearch);
                                        } else {

                                            int total = obj.getInt("total");
                                            totalCount = 0;
                                            totalCount = total;

                                            JSONArray arrUsers = obj.getJSONArray("users");

                                            // Rows are appended to whatever listSearch already
                                            // holds, so pages build up until a new keyword clears
                                            // the list. The user_id value is read with
                                            // get().toString(), so both numeric and string ids
                                            // become strings.
                                            for (int i = 0; i < arrUsers.length(); i++) {

                                                JSONObject objUsers = arrUsers.getJSONObject(i);
                                                SearchPlayersList itemList = new SearchPlayersList(

                                                        objUsers.get("user_id").toString(),
                                                        objUsers.getString("nickname"),
                                                        objUsers.getString("firstname"),
                                                        objUsers.getString("lastname"),
                                                        objUsers.getString("search_key"),
                                                        objUsers.getString("image"),
                                                        objUsers.getString("nationality_id"),
                                                        0,0
                                                );

                                                listSearch.add(itemList);

                                            }

                                            // Adds the "loadplayers" row while fewer rows are held
                                            // than the server's total. With total 45 and 20 per
                                            // page: after page 1 there are 20 rows, so the row is
                                            // added; after page 2 there are 40, so it is added
                                            // again; after page 3 there are 45, so it is not, and
                                            // paging stops.
                                            if (listSearch.size() != total) {

                                                listSearch.add(new SearchPlayersList("loadplayers",
                                                        "loadplayers",
                                                        "loadplayers",
                                                        "loadplayers",
                                                        "loadplayers",
                                                        "loadplayers",
                                                        "loadplayers",
                                                        0,0));
                                            }

                                            if (listSearch.size() > 0) {

                                                messagesLayout.setVisibility(View.VISIBLE);

                                                // "default" means a fresh search, so the search
                                                // adapter replaces whatever the RecyclerView showed;
                                                // a pagination reply only notifies the same adapter,
                                                // which keeps the scroll position. Both paths attach
                                                // the click handlers again.
                                                if (mFrom.equals("default")) {

                                                    recyclerView.setAdapter(null);
                                                    recyclerView.setAdapter(adapterSearch);
                                                    setAdapterListeners();
                                                } else {
                                                    adapterSearch.notifyDataSetChanged();
                                                    isLoading = false;
                                                    setAdapterListeners();
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    //Log if needed
                                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing the flag lets a later scroll start another page request.
                        isLoading = false;
                        //show error in logcat
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", error);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {

                        // Posting parameters to search url
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("page", String.valueOf(page));
                        params.put("keyword", mWord);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        // The stored token goes through General.decryptToken before being sent.
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        // Log the params data in logCat, without the token
                        if (Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: page=" + params.get("page") + ", keyword=" + params.get("keyword"));

                        return params;
                    }

                };

                // Adding request to request queue
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(searchRequest, getClass().getName());
            }
        } catch (Resources.NotFoundException e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "searchUsers: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Detaches the index value listener, the index child listener and every per-chat listener, so
     * no Firebase callback touches views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (usersChatsListener != null) usersChatsRef.removeEventListener(usersChatsListener);
        if (usersChatsChildListener != null) usersChatsQuery.removeEventListener(usersChatsChildListener);
        for (Map.Entry<String, ChildEventListener> entry : chatListeners.entrySet())
            App.getFirebaseDatabaseInstance().child("tennis_book:chat").getRef().child(entry.getKey()).removeEventListener(entry.getValue());
        // Emptying the map and nulling the two listener fields lets the next onCreateView attach
        // every listener again from scratch, instead of the null check and key check treating them
        // as already attached.
        chatListeners.clear();
        usersChatsListener = null;
        usersChatsChildListener = null;
    }

    /**
     * Necessary method to add the interface onAttach listener
     * @param context Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OnFragmentInteractionListener; any other host fails at
        // attach time with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Necessary method to close the interface onDeatch listener
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so navigation requests made after detach are skipped by the null checks in the
        // click and chat handlers.
        mListener = null;
    }
}
