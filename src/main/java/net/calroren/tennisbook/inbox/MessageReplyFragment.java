/*
 * Shows one conversation between two users in a RecyclerView and lets the user send replies over
 * HTTP with Volley. The factory stores three ids in the argument bundle and onCreate reads them
 * back. onCreateView then wires the views and listeners and starts the first load of the thread.
 * getMessages posts both user ids, appends each returned message to the shared list and wraps the
 * message adapter in a date-section adapter. sendMessage posts the text and, on success, clears
 * the list and calls getMessages again. renewMessages lets a notification handler refresh the
 * thread when the notification is for the same pair of ids.
 */
package net.calroren.tennisbook.inbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReplyFragment extends Fragment {
    private static final String TAG = "messageReplyFragment";

    /**
     * Bundle keys that newInstance writes and onCreate reads back for the three ids.
     */
    private static final String FROM = "from";
    private static final String FROM_ID = "from_id";
    private static final String TO_ID = "to_id";

    private String from;
    /**
     * Sent as to_user_id when replying and as user1 when loading; renewMessages compares a
     * notification's sender id against it.
     */
    private String fromid;
    private String toid;
    private SharedPreferences prefs;
    /**
     * Passed by reference to MessageReplyAdapter, so changes here show in the adapter. Each load
     * appends to it, which is why callers clear it before reloading. onDestroyView sets it to null
     * and setViews creates a new one.
     */
    private ArrayList<MessageReplyList> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private MessageReplyAdapter adapter;
    private EditText editTextMsg;
    private LinearLayoutManager layoutManager;
    private ImageView imgReply;
    private View view;
    /**
     * Tracks only the current load request from getMessages so a newer load can cancel it.
     * sendMessage builds a local request with the same name, and this field does not hold that
     * one.
     */
    private StringRequest postRequest;

    /**
     * The ids travel in the argument bundle, which Android keeps when it recreates the fragment,
     * rather than in constructor fields.
     */
    public static MessageReplyFragment newInstance(String user_from, String user_from_id, String user_to_id) {
        MessageReplyFragment fragment = new MessageReplyFragment();
        Bundle args = new Bundle();
        args.putString(FROM, user_from);
        args.putString(FROM_ID, user_from_id);
        args.putString(TO_ID, user_to_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            from = getArguments().getString(FROM);
            fromid = getArguments().getString(FROM_ID);
            toid = getArguments().getString(TO_ID);
        }
        // getActivity is null when the fragment is not attached. Resize mode shrinks the window
        // when the keyboard opens, so the input row stays visible.
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message_reply_dialog, container, false);
        // All setup steps share one try block. A failure in any step skips the ones after it, but
        // the inflated view is still returned.
        try {
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            // setViews must run first: setListener and setEditTextProperties use editTextMsg and
            // imgReply, and the response in getMessages uses recyclerView and adapter.
            setViews();
            setListener();
            getMessages();
            setEditTextProperties();
            Analytics.sendScreen("MESSAGE REPLY");
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    /**
     * set up views of messages
     */
    private void setViews() {
        try {
            // The list is null after onDestroyView, so a rebuilt view gets a fresh list before the
            // new adapter is bound to it.
            if (list == null) {
                list = new ArrayList<>();
            }
            editTextMsg = (EditText) view.findViewById(R.id.edit_msg_reply);
            imgReply = (ImageView) view.findViewById(R.id.btn_reply_msg);

            adapter = new MessageReplyAdapter(list);
            layoutManager = new LinearLayoutManager(getContext());
            // Stacking from the end keeps the rows anchored to the bottom, next to the input
            // field.
            layoutManager.setStackFromEnd(true);
            recyclerView = (RecyclerView) view.findViewById(R.id.messages_reply_recycler);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);

            // The input starts empty, so with icon sending on, the button starts on the icon
            // image; the text watcher swaps it as text is entered or removed.
            if (Constants.CHAT_TO_SEND_ICONS) {
                imgReply.setImageResource(R.drawable.set_general);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * set listers on items
     */
    private void setListener() {
        try {
            imgReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an empty field, the button sends a fixed icon token instead of text,
                    // but only when icon sending is on. Otherwise the tap does nothing.
                    if (editTextMsg.getText().toString().isEmpty()) {
                        if (Constants.CHAT_TO_SEND_ICONS){
                            sendMessage("tennis_book:chat_icon_racket");
                        }
                    } else{
                        checkToPostMessage();
                    }
                }
            });
            editTextMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    try {
                        if (hasFocus) {
                            editTextMsg.setHint("");
                        } else {
                            editTextMsg.setHint("Write your message");
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onFocusChange: ", e);
                    }
                }
            });

            editTextMsg.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (Constants.CHAT_TO_SEND_ICONS){
                        // Shows the icon image when the field becomes empty and the reply image
                        // once it holds any character.
                        if (editTextMsg.getText().toString().isEmpty()){
                            imgReply.setImageResource(R.drawable.set_general);
                        }else{
                            imgReply.setImageResource(R.drawable.reply);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setListener: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * check message and call sendMessage
     */
    private void checkToPostMessage() {
        try {
            // Text is sent only if it is non-empty and General.isEmptySpace returns false for it;
            // otherwise the field is left as it is.
            if (editTextMsg.getText().toString().length() >= 1
                    && !General.isEmptySpace(editTextMsg.getText().toString())) {
                // The text is saved before the field is cleared. If the send fails, the error
                // listener can put it back.
                String msg = editTextMsg.getText().toString();
                editTextMsg.setText("");
                editTextMsg.setHint("Write your message");
                sendMessage(msg);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
        }
    }

    /**
     * set the properties of edit text
     */
    private void setEditTextProperties() {
        try {
            editTextMsg.setTypeface(General.getMediumTypeface());
            editTextMsg.setText("");
            editTextMsg.setHint("Write a message...");
            // toggleSoftInput flips the keyboard's current visibility, so the call shows the
            // keyboard when it is hidden.
            editTextMsg.requestFocus();

            //show keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setEditTextProperties: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * if notification arrives, get new messages
     */
    public void renewMessages(String arg_from_id, String arg_to_id, int notification_id) {
        try {
            // Refreshes only when the notification matches this screen's pair of ids in the same
            // order; a mismatch leaves the notification untouched. A null arg_from_id throws and
            // is caught below.
            if (arg_from_id.equals(fromid) && arg_to_id.equals(toid)) {
                // The thread is already on screen, so its system notification is removed.
                OneSignal.cancelNotification(notification_id);
                // getMessages appends to the list, so it is cleared first. The pending message
                // load is then cancelled, so an older response cannot append a second copy.
                list.clear();
                if (postRequest != null) {
                    postRequest.cancel();
                }
                getMessages();
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "renewMessages: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * send a message
     */
    private void sendMessage(final String postData) {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.message_to_user);
                // This request is local, so a send neither cancels nor is cancelled by a message
                // load held in postRequest.
                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // An empty response or empty object does nothing. A status of
                                    // "success" clears the input and the list, then reloads the
                                    // whole thread so the sent message comes from server data. A
                                    // missing status shows an error; any other status value does
                                    // nothing.
                                    if (response.length() > 0) {
                                        JSONObject jsonObject = new JSONObject(response);

                                        if (Constants.DEBUG_MODE)
                                            Log.d(TAG, "onResponse() returned: " + response);
                                        if (jsonObject.length() > 0) {
                                            if (jsonObject.has("status")) {
                                                if (jsonObject.getString("status").equals("success")) {
                                                    if (editTextMsg != null) {
                                                        editTextMsg.setText("");
                                                        editTextMsg.setHint("Write your message");
                                                    }
                                                    // list is null once onDestroyView has run, so the
                                                    // clear is skipped if the response arrives late.
                                                    if (list != null) {
                                                        list.clear();
                                                    }
                                                    getMessages();
                                                }
                                            } else {
                                                MyMessage.showBottomGeneralMessage("There was an error. Try again.");
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE)
                                    Log.d("Error.Response", String.valueOf(error));
                                // Puts the failed text back only when the user has not typed
                                // something new, and never puts the icon token into the field.
                                if (editTextMsg != null && editTextMsg.getText().toString().isEmpty()
                                        && !postData.equals("tennis_book:chat_icon_racket")) {
                                    editTextMsg.setText(postData);
                                }
                                MyMessage.showBottomGeneralMessage("There was an error. Try again.");
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // Both the sender and verification user id come from the stored user id,
                        // blank if none is saved. The token is kept encrypted in prefs and
                        // decrypted each time Volley builds the request body.
                        params.put("from_user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("to_user_id", fromid);
                        params.put("body", postData);

                        /*user verification params */
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(postRequest, getClass().getName());
            } else {
                // When offline, nothing is queued and the network error screen is opened instead.
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "sendMessage: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * get message details
     */
    private void getMessages() {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.message_details);
                // Cancelling the previous load means only the latest response appends to the list.
                if (postRequest != null) {
                    postRequest.cancel();
                }
                postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (Constants.DEBUG_MODE)
                                    Log.d(TAG, "onResponse() returned: " + response);

                                // The response is expected as a JSON array of message objects. An
                                // empty string or empty array leaves the list and screen
                                // unchanged, and text that is not an array ends in the outer
                                // JSONException catch.
                                if (response.length() > 0) {
                                    try {
                                        JSONArray jsonArray = new JSONArray(response);
                                        if (jsonArray.length() >= 1) {
                                            try {
                                                // The list is null if the view was destroyed before
                                                // the response arrived, so it is recreated before
                                                // parsing.
                                                if (list == null) {
                                                    list = new ArrayList<>();
                                                }
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                    // getString and getLong throw when a field is
                                                    // missing. The catch then stops the loop but keeps
                                                    // the messages added before the bad one, and the
                                                    // section step below still runs on them.
                                                    list.add(new MessageReplyList(
                                                            jsonObject.getString("id"),
                                                            jsonObject.getString("from_user_id"),
                                                            jsonObject.getString("from_name"),
                                                            jsonObject.getString("from_img"),
                                                            jsonObject.getString("to_user_id"),
                                                            jsonObject.getString("to_img"),
                                                            jsonObject.getString("to_name"),
                                                            jsonObject.getString("date"),
                                                            jsonObject.getString("time"),
                                                            jsonObject.getString("body"),
                                                            jsonObject.getString("is_read"),
                                                            jsonObject.getLong("timestamp"),
                                                            String.valueOf(General.getDate(jsonObject.getLong("timestamp"))
                                                                    + ", " + General.getTime(jsonObject.getLong("timestamp")))
                                                    ));
                                                }
                                            } catch (JSONException e) {
                                                if (Constants.DEBUG_MODE)
                                                    Log.e(TAG, "onResponse: ", e);
                                                Analytics.sendCrashReport(e);
                                            }

                                            try {
                                                //get the dates
                                                List<MessageDateSectionAdapter.Section> sections = new ArrayList<>();
                                                // adpPosition is each message's index in the list;
                                                // it becomes the start position when a message opens
                                                // a new section.
                                                int adpPosition = 0;

                                                // Makes one section per distinct show date, starting
                                                // at the first message that has it. For example,
                                                // dates A, A, B give sections at 0 (A) and 2 (B). A
                                                // date that returns after another date adds no new
                                                // section.
                                                for (int i = 0; i < list.size(); i++) {
                                                    if (sections.size() == 0) {
                                                        sections.add(new MessageDateSectionAdapter.Section(adpPosition, list.get(i).getShowDate()));
                                                    } else {
                                                        boolean val = false;
                                                        for (MessageDateSectionAdapter.Section section : sections) {
                                                            if (section.getTitle().toString().equals(list.get(i).getShowDate())) {
                                                                val = true;
                                                            }
                                                        }
                                                        if (!val) {
                                                            sections.add(new MessageDateSectionAdapter.Section(adpPosition, list.get(i).getShowDate()));
                                                        }
                                                    }
                                                    adpPosition++;
                                                }

                                                // A zero-filled array of the right size lets toArray
                                                // return a typed Section array.
                                                MessageDateSectionAdapter.Section[] dummy = new MessageDateSectionAdapter.Section[sections.size()];
                                                // A new section adapter is built on each load,
                                                // wrapping the message adapter and using the
                                                // date-section layout and its date text view.
                                                MessageDateSectionAdapter messageDateSectionAdapter = new MessageDateSectionAdapter(getContext(), R.layout.layout_message_date_section, R.id.txt_msg_date, adapter);
                                                messageDateSectionAdapter.setSections(sections.toArray(dummy));

                                                // Replacing the recycler's adapter is needed because
                                                // each load creates a new section adapter; the inner
                                                // adapter is then told its rows changed.
                                                recyclerView.setAdapter(messageDateSectionAdapter);
                                                adapter.notifyDataSetChanged();
                                                // The position is the last row: all rows (each message
                                                // plus one header per section) minus one. For example,
                                                // 3 messages on 2 dates give 4.
                                                recyclerView.scrollToPosition(list.size() + sections.size() - 1);
                                            } catch (Exception e) {
                                                if (Constants.DEBUG_MODE)
                                                    Log.e(TAG, "onResponse: ", e);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        if (Constants.DEBUG_MODE)
                                            Log.d("Error.Response", String.valueOf(e));
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE)
                                    Log.d("Error.Response", String.valueOf(error));
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user1", fromid);
                        params.put("user2", toid);

                        /*user verification params */
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(postRequest, getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getMessages: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * used to clean memory
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (getActivity() != null) {
                // Undoes the resize mode set in onCreate, so later screens are not resized by the
                // keyboard.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            if (adapter != null) {
                adapter = null;
            }
            if (recyclerView != null) {
                // Recycled row views are dropped before the reference is cleared. Any response
                // that arrives later will find the list null and recreate it.
                recyclerView.getRecycledViewPool().clear();
                recyclerView = null;
            }
            if (layoutManager != null) {
                layoutManager = null;
            }
            if (list != null) {
                list = null;
            }
            if (view != null) {
                view = null;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Returns the user_from value given to newInstance; nothing in this class changes it.
     */
    public String getFrom() {
        return from;
    }
}
