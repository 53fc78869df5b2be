/*
 * Shows a dialog where the user picks a reason for declining either a match or a club membership,
 * and then posts that reason to the server. newInstance stores the arguments in a Bundle, and
 * onCreate copies them into fields. onCreateView then runs setViews, setListeners and setItems in
 * that order. setViews creates the adapter over the shared list, setListeners attaches handlers to
 * that adapter, and setItems fills the list from JSON cached in SharedPreferences. A tap on a
 * reason calls sendMemberDecline or sendMatchDecline, chosen by type. The itemClicked flag allows
 * only one request at a time. After a successful decline the host activity, which must implement
 * OnFragmentInteractionListener, is told to close its confirm screen and reload alerts.
 */
package net.calroren.tennisbook.deepLinks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.comments.ReasonsAdapter;
import net.calroren.tennisbook.comments.ReasonsList;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown with no title in the TransparentProgressDialog style, which onCreate sets. onAttach
 * rejects any host that does not implement OnFragmentInteractionListener.
 */
public class UnConfirmFragment extends DialogFragment {

    /**
     * Bundle keys. newInstance writes these and onCreate reads them back, so both must use the
     * same constants.
     */
    private static final String TYPE = "type";
    private static final String FROM = "from";
    private static final String TOKEN = "token";
    private static final String MATCH_TYPE = "match_type";
    private static final String ALERT_ID = "alertID";
    private static final String CLUB_ID = "clubID";
    private static final String WALKOVER_STATUS = "walkoverStatus";
    private static final String WALKOVER_ID = "walkOverId";

    /**
     * These are copies of the arguments. All stay null when the fragment has no arguments, because
     * onCreate reads them only when a Bundle exists. In that case setItems throws on type.equals,
     * and its outer catch logs the error and reports it.
     */
    private String type;
    private String from;
    private String token;
    private String match_type;
    private String alertID;
    private String clubID;
    private String walkoverId;
    private String walkoverStatus;

    /**
     * The tag used for every debug log line in this class.
     */
    private static final String TAG = "declineDialog";

    private SharedPreferences prefs;
    private OnFragmentInteractionListener mListener;

    /**
     * The adapter is built around this same ArrayList object. setItems appends to it and calls
     * notifyDataSetChanged, so no new list has to be given to the adapter.
     */
    private ArrayList<ReasonsList> list = new ArrayList<>();

    private TextView txtTitle;
    private TextView txtdescr;
    private TextView btn_cancel;

    private View view;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ReasonsAdapter adapter;

    /**
     * Set on the first tap on a reason, which blocks further taps. Each exit path of the request
     * resets it, so another reason can be picked after a failure: no network, an error response,
     * an unparseable reply, a non-success status or an exception.
     */
    private boolean itemClicked = false;

    public UnConfirmFragment() {
        // Required empty public constructor
    }

    /**
     * Packs all eight values as strings into the arguments Bundle. They survive fragment
     * recreation, and onCreate reads them back from there.
     */
    public static UnConfirmFragment newInstance(String type, String from, String token, String match_type, String alertID, String clubID, String walkoverStatus, String walkoverId) {
        UnConfirmFragment fragment = new UnConfirmFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putString(FROM, from);
        args.putString(TOKEN, token);
        args.putString(MATCH_TYPE, match_type);
        args.putString(ALERT_ID, alertID);
        args.putString(CLUB_ID, clubID);
        args.putString(WALKOVER_STATUS, walkoverStatus);
        args.putString(WALKOVER_ID, walkoverId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
            from = getArguments().getString(FROM);
            token = getArguments().getString(TOKEN);
            match_type = getArguments().getString(MATCH_TYPE);
            alertID = getArguments().getString(ALERT_ID);
            clubID = getArguments().getString(CLUB_ID);
            walkoverStatus = getArguments().getString(WALKOVER_STATUS);
            walkoverId = getArguments().getString(WALKOVER_ID);
        }
        // Set in onCreate so the style is in place before the dialog window is built.
        setStyle(STYLE_NO_TITLE, R.style.TransparentProgressDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_unconfirm_dialog, container, false);
        try {
            // Mode 0 is Context.MODE_PRIVATE. getParams later reads the user id and token from the
            // same prefs object.
            prefs = getActivity().getSharedPreferences("my_preferences", 0);

            // The order matters. setListeners needs btn_cancel and adapter from setViews, and
            // setItems writes into txtTitle, txtdescr and the list that setViews connected to the
            // adapter.
            setViews();
            setListeners();
            setItems();

        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e(TAG, "onCreateView: ", e);
            // Any failure here is logged and reported, but the inflated view is still returned, so
            // the dialog can appear partly set up.
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setViews() {
        try{
            txtTitle = (TextView) view.findViewById(R.id.txt_unconfirm_title);
            txtdescr = (TextView) view.findViewById(R.id.txt_unconfirm_descr);
            btn_cancel = (TextView) view.findViewById(R.id.btn_unconfirm_cancel);

            txtTitle.setTypeface(General.getMediumTypeface());
            btn_cancel.setTypeface(General.getMediumTypeface());
            txtdescr.setTypeface(General.getMediumTypeface());

            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_reasons);
            layoutManager = new LinearLayoutManager(getActivity());
            // The adapter receives the list field itself. Items added later by setItems appear
            // once notifyDataSetChanged is called.
            adapter = new ReasonsAdapter(list);

            // Fixed size lets the RecyclerView skip relayout of itself when the adapter contents
            // change.
            recyclerView.setHasFixedSize(true);
            recyclerView.setFocusable(false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
        }
    }

    private void setListeners() {
        try{
            if(btn_cancel != null){
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The check skips dismissal when the fragment has no dialog.
                        if(getDialog() != null)
                        getDialog().dismiss();
                    }
                });
            }

            if(adapter != null){
                adapter.setOnMenuItemClickListener(new ReasonsAdapter.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try{
                            // Only the first tap sends a request. Later taps are ignored until a
                            // response or failure resets the flag.
                            if(!itemClicked){
                                itemClicked = true;
                                // Only "club-member" routes to the member endpoint. Every other
                                // type, including "match", goes to sendMatchDecline.
                                if(type.equals("club-member")){
                                    // The position indexes the same list the adapter shows, so it
                                    // maps to the tapped reason's id.
                                    sendMemberDecline(list.get(position).getId());
                                }else{
                                    sendMatchDecline(list.get(position).getId());
                                }

                            }
                        }catch (Exception e){
                            if(Constants.DEBUG_MODE)
                                Log.e(TAG, "onItemClick: ", e);
                            Analytics.sendCrashReport(e);
                        }
                    }
                });
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setItems() {
        try{
            // Each type sets its own title and description. For a type that is neither "match" nor
            // "club-member", the layout's default texts stay and the list stays empty.
            if(type.equals("match")){
                txtTitle.setText(R.string.decline_match_title);
                txtdescr.setText(R.string.decline_match_descr);

                // An empty string is the default when nothing is cached. In that case parsing is
                // skipped and the reasons list stays empty.
                if(!prefs.getString("tennis_book.match_decline", "").equals("")){
                    try {
                        JSONArray array = new JSONArray(prefs.getString("tennis_book.match_decline", ""));
                        if(array.length() > 0){

                            // With walkoverStatus "1", only reasons with id "2" or "3" are kept.
                            // For example, cached ids 1, 2, 3 and 4 give a list of 2 and 3.
                            if(walkoverStatus.equals("1")){
                                for(int i = 0; i < array.length(); i++){
                                    JSONObject object = array.getJSONObject(i);
                                    if(object.getString("id").equals("2") || object.getString("id").equals("3")){
                                        if(list != null)
                                            list.add(new ReasonsList(object.getString("id"), object.getString("name")));
                                    }
                                }
                            }else{
                                // Outside walkover, match_type "1" shows every cached reason. Any
                                // other match_type keeps only ids "1" and "2", so cached ids 1 to
                                // 4 give 1 and 2.
                                if(match_type.equals("1")){
                                    for(int i = 0; i < array.length(); i++){
                                        JSONObject object = array.getJSONObject(i);
                                        if(list != null)
                                            list.add(new ReasonsList(object.getString("id"), object.getString("name")));
                                    }
                                }else{
                                    for(int i = 0; i < array.length(); i++){
                                        JSONObject object = array.getJSONObject(i);
                                        if(object.getString("id").equals("1") || object.getString("id").equals("2")){
                                            if(list != null)
                                                list.add(new ReasonsList(object.getString("id"), object.getString("name")));
                                        }
                                    }
                                }
                            }


                            // One notify after the loop updates the list for all added reasons
                            // together.
                            if(adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // A malformed cached string lands here. It is only logged, and the list
                        // keeps whatever was added before the bad entry.
                        if(Constants.DEBUG_MODE)
                            Log.e(TAG, "setItems: ", e);
                    }
                }


            }else if(type.equals("club-member")){
                txtTitle.setText(R.string.decline_club_member_title);
                txtdescr.setText(R.string.decline_club_member_descr);

                // Club member reasons are cached under their own key and all of them are shown,
                // with no filtering.
                if(!prefs.getString("tennis_book.club_members_reasons", "").equals("")){
                    try {
                        JSONArray array = new JSONArray(prefs.getString("tennis_book.club_members_reasons", ""));
                        if(array.length() > 0){
                            for(int i = 0; i < array.length(); i++){
                                JSONObject object = array.getJSONObject(i);
                                if(list != null)
                                    list.add(new ReasonsList(object.getString("id"), object.getString("name")));
                            }

                            if(adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        if(Constants.DEBUG_MODE)
                            Log.e(TAG, "setItems: ", e);
                    }
                }
            }

        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e(TAG, "setItems: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Posts the chosen reason id for a club membership decline to the URL held in
     * R.string.decline_club_member. The reply is JSON with a "status" field; "success" carries
     * "message", and any other status carries "reason".
     */
    private void sendMemberDecline(final String id) {
        try{
            // Without a network no request is queued. The else branch resets itemClicked and shows
            // the network error screen.
            if(General.isNetworkAvailable()){
                final String requestUrl = getString(R.string.decline_club_member);
                StringRequest request = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(Constants.DEBUG_MODE)
                            Log.d(TAG, "onResponse() returned: " + response);
                        // The flag is reset as soon as any reply arrives, before parsing. A second
                        // tap is possible even if the dialog then stays open.
                        itemClicked = false;
                        try {
                            JSONObject object = new JSONObject(response);
                            // getString throws JSONException when "status" is missing. The outer
                            // catch then shows the generic message and reports the crash.
                            if(object.getString("status").equals("success")){
                                try {
                                    // The third argument is 1 for success messages and 0 for
                                    // failure messages in both request methods.
                                    if(getActivity() != null)
                                        MyMessage.showStatusMessages(object.getString("message"), MyMessage.MSG_LENGTH, 1);

                                    // On member success the confirm screen is closed first, then
                                    // alerts are reloaded for "member" with this alert id, and
                                    // finally the dialog is dismissed. The mListener checks skip
                                    // the callbacks after onDetach.
                                    if(mListener != null)
                                        mListener.closeMemberConfirm(from);

                                    if(mListener != null)
                                        mListener.reloadAlerts("member", alertID);

                                    if(getDialog() != null)
                                        getDialog().dismiss();

                                } catch (JSONException e) {
                                    if(Constants.DEBUG_MODE)
                                        Log.e(TAG, "onResponse: ", e);
                                }
                            }else{
                                try {
                                    if(getActivity() != null)
                                        MyMessage.showStatusMessages(object.getString("reason"), MyMessage.MSG_LENGTH, 0);

                                    if(getDialog() != null)
                                        getDialog().dismiss();

                                } catch (JSONException e) {
                                    if(Constants.DEBUG_MODE)
                                        Log.e(TAG, "onResponse: ", e);
                                }
                                itemClicked = false;
                            }
                        } catch (JSONException e) {
                            // Reached when the reply is not valid JSON or lacks "status".
                            if(Constants.DEBUG_MODE)
                                Log.e(TAG, "onResponse: ", e);
                            if(getActivity() != null)
                                MyMessage.showStatusMessages("Something went wrong. Try again later.", MyMessage.MSG_LENGTH, 0);
                            itemClicked = false;
                            Analytics.sendCrashReport(e);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(Constants.DEBUG_MODE)
                            Log.e(TAG, "onErrorResponse: ", error);
                        if(getActivity() != null)
                            MyMessage.showStatusMessages("Something went wrong. Try again later.", MyMessage.MSG_LENGTH, 0);
                        itemClicked = false;
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("notification_token", token);
                        params.put("club_id", clubID);
                        params.put("reason", id);
                        // A missing user id is sent as an empty string. The stored token is passed
                        // through General.decryptToken before it is sent.
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        // only the keys are logged, tokens stay out of the log
                        if(Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        return params;
                    }
                };

                // Hands the request to the shared MyRequests queue, with the fragment's class name
                // as the second argument.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, this.getClass().getName());
            }
            else{
                itemClicked = false;
                if(getActivity() != null)
                    General.openNetworkError(getActivity(), 1);
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e(TAG, "sendMemberDecline: ", e);
            if(getActivity() != null)
                MyMessage.showStatusMessages("Something went wrong. Try again later.", MyMessage.MSG_LENGTH, 0);
            itemClicked = false;
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Posts the chosen reason for a match decline to R.string.decline_match, along with the token
     * and match_type from the arguments. The reply format is the same as in sendMemberDecline.
     */
    private void sendMatchDecline(final String id) {
        try{
            if(General.isNetworkAvailable()){
                final String requestUrl = getString(R.string.decline_match);
                StringRequest request = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(Constants.DEBUG_MODE)
                            Log.d(TAG, "onResponse() returned: " + response);
                        itemClicked = false;
                        try {
                            JSONObject object = new JSONObject(response);
                            if(object.getString("status").equals("success")){
                                try {
                                    if(getActivity() != null)
                                        MyMessage.showStatusMessages(object.getString("message"), MyMessage.MSG_LENGTH, 1);

                                    // On match success the order is reversed from the member flow:
                                    // alerts for "match" are reloaded first, then the match
                                    // confirm screen is closed, then the dialog is dismissed.
                                    if(mListener != null)
                                        mListener.reloadAlerts("match", alertID);

                                    if(mListener != null)
                                        mListener.closeMatchConfirm(from);

                                    if(getDialog() != null)
                                        getDialog().dismiss();

                                } catch (JSONException e) {
                                    if(Constants.DEBUG_MODE)
                                        Log.e(TAG, "onResponse: ", e);
                                }
                            }else{
                                // On a non-success status the match flow shows the server's reason
                                // but leaves the dialog open, so the user can pick another reason.
                                if(getActivity() != null)
                                    MyMessage.showStatusMessages(object.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                itemClicked = false;
                            }
                        } catch (JSONException e) {
                            if(Constants.DEBUG_MODE)
                                Log.e(TAG, "onResponse: ", e);
                            if(getActivity() != null)
                                MyMessage.showStatusMessages("Something went wrong. Try again later.", MyMessage.MSG_LENGTH, 0);
                            itemClicked = false;
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(Constants.DEBUG_MODE)
                            Log.e(TAG, "onErrorResponse: ", error);
                        if(getActivity() != null)
                            MyMessage.showStatusMessages("Something went wrong. Try again later.", MyMessage.MSG_LENGTH, 0);
                        itemClicked = false;
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("token", token);
                        params.put("reason", id);
                        params.put("match_type", match_type);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        // only the keys are logged, tokens stay out of the log
                        if(Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        return params;
                    }
                };

                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, this.getClass().getName());
            }
            else{
                itemClicked = false;
                // Unlike the member flow, this call has no getActivity check before opening the
                // network error screen.
                General.openNetworkError(getActivity(), 1);
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e(TAG, "sendMatchDecline: ", e);
            if(getActivity() != null)
                MyMessage.showStatusMessages("Something went wrong. Try again later.", MyMessage.MSG_LENGTH, 0);
            itemClicked = false;
            Analytics.sendCrashReport(e);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that responses arriving after detach skip the listener callbacks through
        // their null checks.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Sets the window to wrap content so the dialog sizes to its layout. The checks skip
            // this when no dialog or window exists.
            if(getDialog() != null && getDialog().getWindow() != null)
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e(TAG, "onResume: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            if(adapter != null){
                // The click listener is removed so that no tap after teardown can start a request.
                adapter.setOnMenuItemClickListener(null);
                adapter = null;
            }

            if(recyclerView != null){
                // Clears the views kept in the pool before the RecyclerView reference is dropped.
                recyclerView.getRecycledViewPool().clear();
                recyclerView = null;
            }

            if(layoutManager != null)
                layoutManager = null;


            // After this, list is null. The list null checks in setItems would skip adding items
            // if setItems ran again on this instance.
            if(list != null)
                list = null;

            if(view != null)
                view = null;

        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }
}
