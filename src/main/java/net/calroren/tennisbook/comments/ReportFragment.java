/*
 * Shows a dialog listing report reasons read as a JSON array from shared preferences, and posts
 * the reason the user taps for a comment or a wall post to a server. newInstance stores the item
 * token and a source flag as arguments, and onCreate reads them back. onCreateView then sets
 * views, listeners and items in that order: setListeners needs the adapter that setViews creates,
 * and setItems notifies that adapter. A tap stores the reason id and calls sendReport, which picks
 * the endpoint from the source flag and queues a Volley POST. A success reply shows a message and
 * closes the dialog.
 */
package net.calroren.tennisbook.comments;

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
import android.view.WindowManager;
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
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that deals with report comment dialog
 */
public class ReportFragment extends DialogFragment {

    private static final String TAG = "reportFragment";
    private static final String TOKEN = "token";
    private static final String FROM = "from_report";

    /**
     * token is sent as the "token" parameter to identify the reported item. A from value of "post"
     * selects the post texts and the post endpoint; any other value keeps the comment ones.
     */
    private String token, from;

    private View view;

    private TextView btn_cancel;
    /**
     * Id of the last tapped reason; it stays empty until the first tap.
     */
    private String reason = "";

    /**
     * The adapter holds this same list, so rows added by setItems show after a single notify.
     */
    private ArrayList<ReasonsList> list = new ArrayList<>();

    private ReasonsAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private SharedPreferences prefs;

    /**
     * Values go into the arguments bundle instead of fields, so they survive when the framework
     * recreates the fragment.
     */
    public static ReportFragment newInstance(String token, String from){
        ReportFragment fragment = new ReportFragment();
        Bundle args = new Bundle();
        args.putString(TOKEN, token);
        args.putString(FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this empty constructor, which is why onCreate
     * reads the values from the arguments.
     */
    public ReportFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            token = getArguments().getString(TOKEN);
            from = getArguments().getString(FROM);
        }
        // The dialog style has to be set before the dialog is created, which is why it happens
        // here and not in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentProgressDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report, container, false);

        try{
            // setItems and sendReport read the reasons, the user id and the user token from this
            // preferences file.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setViews();
            setListeners();
            setItems();
            Analytics.sendScreen("REPORT");
        } catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setViews() {
        try {
            TextView txt_title = (TextView) view.findViewById(R.id.txt_report_comment_title);
            TextView txt_descr = (TextView) view.findViewById(R.id.txt_report_comment_descr);
            btn_cancel = (TextView) view.findViewById(R.id.btn_rep_cancel);

            txt_title.setTypeface(General.getMediumTypeface());
            btn_cancel.setTypeface(General.getMediumTypeface());
            txt_descr.setTypeface(General.getMediumTypeface());

            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_reasons);
            layoutManager = new LinearLayoutManager(getActivity());
            adapter = new ReasonsAdapter(list);

            // The list's own bounds do not change with its content, so adding rows does not force
            // a full relayout.
            recyclerView.setHasFixedSize(true);
            recyclerView.setFocusable(false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // Only the title and description change for posts; the list and buttons are the same
            // for both sources.
            if(from.equals("post")){
                txt_title.setText(getString(R.string.report_post_title));
                txt_descr.setText(getString(R.string.report_post_descr));
            }
        } catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e );
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });

            adapter.setOnMenuItemClickListener(new ReasonsAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The chosen reason id is stored before sending, and sendReport copies it so
                    // each request keeps its own reason. Each tap sends its own request.
                    reason = list.get(position).getId();
                    sendReport();
                }
            });
        } catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e );
            Analytics.sendCrashReport(e);
        }
    }

    private void setItems() {
        try {
            if(list == null) list = new ArrayList<>();
            // A missing or empty key leaves the list empty, so the dialog shows no reasons to tap.
            if(!prefs.getString("tennis_book.report_reasons", "").equals("")){
                try{
                // Each entry needs string fields "id" and "title". For example,
                // [{"id":"3","title":"Spam"}] gives one row, and tapping it sends reason "3".
                JSONArray arr = new JSONArray(prefs.getString("tennis_book.report_reasons", ""));
                if(arr.length() > 0){
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            list.add(new ReasonsList(
                                    obj.getString("id"),
                                    obj.getString("title")
                            ));
                        }
                    // Notified once after the loop. If an entry lacks either field, the
                    // JSONException jumps past this call to the catch below.
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e){
                    if(Constants.DEBUG_MODE) Log.e(TAG, "setItems: ", e );
                    Analytics.sendCrashReport(e);
                }
            }
        } catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "setItems: ", e );
            Analytics.sendCrashReport(e);
        }
    }

    private void sendReport() {
        try{
            // When offline, nothing is sent and a network error is shown instead. The dialog stays
            // open, so the user can tap again.
            if(General.isNetworkAvailable()){
                String url = getString(R.string.report_comms);
                final String selectedReason = reason;
                // Resolved now because the reply arrives later, when the fragment may be detached
                // and getString would throw.
                final String successMessage = getString(R.string.report_success_message);
                // The comment endpoint is the default; "post" switches to the wall post endpoint.
                if(from.equals("post")) url = getString(R.string.wall_posts_report);

                StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject reply = new JSONObject(response);
                            if(Constants.DEBUG_MODE) Log.d(TAG, "onResponse() returned: " + reply);
                            // A reply without "status" does nothing. A status other than "success"
                            // shows a retry message and leaves the dialog open for another choice.
                            if(reply.has("status")){
                                if(reply.getString("status").equals("success")){
                                    // The server's own message is preferred; without one, the
                                    // stored success text is shown with a length of 5000.
                                    if(reply.has("message")) MyMessage.showStatusMessages(reply.getString("message"), MyMessage.MSG_LENGTH, 1);
                                    else MyMessage.showStatusMessages(successMessage, 5000, 1);
                                    try {
                                        // The dialog can already be gone if the user cancelled or
                                        // the view was destroyed before the reply arrived.
                                        if(getDialog() != null) {
                                            getDialog().dismiss();
                                        }
                                    } catch (Exception e){
                                        if(Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                    }
                                } else {
                                    MyMessage.showStatusMessages("Try again.", MyMessage.MSG_LENGTH, 0);
                                }
                            }
                        } catch (JSONException e) {
                            if(Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", e);
                            Analytics.sendCrashReport(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are only logged in debug mode. The user gets
                        // no message, and the dialog stays open.
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls this when it encodes the body, so the reason copied when
                        // the request was created is sent. Missing prefs keys are sent as empty strings. The stored
                        // user token is decrypted only for this request.
                        Map<String, String> params = new HashMap<>();
                        // user_id and token are sent with the reason so the server can link the
                        // report to both the reporter and the reported item.
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("token", token);
                        params.put("reason", selectedReason);
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if(Constants.DEBUG_MODE) {
                            // keep the user token out of the log
                            Map<String, String> logged = new HashMap<>(params);
                            logged.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + logged);
                        }
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(jsonRequest, getClass().getName());

            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "sendReport: ", e );
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if(getDialog() != null && getDialog().getWindow() != null) {
                // This runs after super.onResume, when the dialog window exists. Wrap-content
                // sizes the dialog to its list and buttons rather than to the style's default
                // width.
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "onResume: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if(adapter != null) {
                // Clearing the listener means the adapter no longer refers to this fragment; any
                // click after this point does nothing.
                adapter.setOnMenuItemClickListener(null);
                adapter = null;
            }
            if (recyclerView != null) {
                // The pooled row views were inflated for this view, so they are dropped along with
                // it.
                recyclerView.getRecycledViewPool().clear();
                recyclerView = null;
            }
            if(layoutManager != null){
                layoutManager = null;
            }
            if(list != null){
                // setItems checks for a null list and creates a new one if the view is built
                // again.
                list = null;
            }
        } catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
