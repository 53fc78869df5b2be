/*
 * Shows the user's alerts, which arrive as a JSON array string at creation, and turns taps on them
 * into server requests or screen changes. onCreate reads the string from the arguments.
 * onCreateView then builds the RecyclerView and adapter, parses the string into AlertsList entries
 * while the list is empty, and wires the row tap handler. A tap on a comment alert posts a delete
 * and slides to comments, a club-message alert opens a club screen right away, and other non-info
 * alerts post to a click endpoint whose JSON reply chooses the screen to push through the host's
 * OnFragmentInteractionListener. Both requests send the alert token along with the stored user id
 * and decrypted user token.
 */
package net.calroren.tennisbook.inbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.deepLinks.BookingResponseFragment;
import net.calroren.tennisbook.deepLinks.ClubMembersConfirmFragment;
import net.calroren.tennisbook.deepLinks.InvitationConfirm;
import net.calroren.tennisbook.deepLinks.MatchConfirm;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertsFragment extends Fragment {

    private static final String TAG = "alertFragment";
    /**
     * Bundle key under which newInstance stores the raw alerts JSON and onCreate reads it back.
     */
    private static final String ALERTS = "alerts";

    /**
     * Raw JSON array text; stays null if the fragment has no arguments or the key is absent, and
     * setAlerts then shows the no-data layout.
     */
    private String alerts;
    /**
     * Loaded in onCreateView; both request parameter builders read the user id and the encrypted
     * user token from it.
     */
    private SharedPreferences prefs;

    /**
     * Shared by reference with the adapter: setAlerts fills it, removeAlert shrinks it and
     * onDestroyView nulls it.
     */
    private ArrayList<AlertsList> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private AlertsAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Set in onAttach and cleared in onDetach; each navigation call checks it for null, so a reply
     * that arrives after detach pushes no screen.
     */
    private OnFragmentInteractionListener mListener;
    private View view;

    public static AlertsFragment newInstance(String alerts) {
        AlertsFragment fragment = new AlertsFragment();
        Bundle args = new Bundle();
        args.putString(ALERTS, alerts);
        // Keeping the string in the argument bundle lets the framework hand it back when it
        // recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    // LIFE CYCLE //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            alerts = getArguments().getString(ALERTS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_alerts, container, false);
        // Order matters: setViews must run before setAlerts and setListeners, because both use the
        // adapter and the recycler view it creates.
        try {
            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setViews();
            // Parsing only while the list is empty stops entries being added twice. After
            // onDestroyView nulls the list, setViews makes a fresh one, so the alerts are parsed
            // again.
            if (list.size() <= 0) {
                setAlerts();
            }
            setListeners();
            Analytics.sendScreen("Alerts");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setListeners() {
        adapter.setOnMenuItemClickListener(new AlertsAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // The tapped entry is found by the position the adapter reports. For comments,
                    // the delete request and the slide to comments start together; the slide does
                    // not wait for the server's reply.
                    if (list.get(position).getType().equals("comment")) {
                        deleteAlert(list.get(position).getToken());
                        if (mListener != null) {
                            mListener.slideToComments();
                        }
                    } else if (list.get(position).getType().equals("club-message")) {
                        // Club messages need no server call: the alert's own club id and body go
                        // straight to the screen.
                        openClubMessage(list.get(position).getClubID(), list.get(position).getBody());
                    } else if (!list.get(position).getType().equals("info")) {
                        getAlertData(list.get(position).getType(), list.get(position).getToken());
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });
    }

    private void openClubMessage(String clubID, String description) {
        // Passes an empty third argument and true, unlike the join-club path in getAlertData,
        // which passes the alert token and false.
        ClubMembersConfirmFragment fragment = ClubMembersConfirmFragment.newInstance("alerts", clubID, "", true, description);
        if (mListener != null) {
            mListener.addFragment(fragment, ClubMembersConfirmFragment.class.getSimpleName());
        }
    }

    /**
     * The local entry is removed only after the server replies with success; with no network
     * nothing is sent and the list stays as it is.
     */
    private void deleteAlert(final String alert) {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.alert_delete);
                final StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE) Log.d("DeleteAlertResponse", response);
                        // An empty reply is ignored; a reply that is not a JSON object throws
                        // JSONException, which is logged and reported.
                        if (response.length() >= 1) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.length() >= 1) {
                                    // Only a status of exactly "success" removes the alert; a
                                    // missing status or any other value leaves the list unchanged.
                                    if (json.has("status") && json.getString("status").equals("success")) {
                                        removeAlert(alert);
                                    }
                                }
                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                Analytics.sendCrashReport(e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> param = new HashMap<>();
                        param.put("token", alert);
                        // Missing preferences fall back to empty strings, so the request is still
                        // sent.
                        param.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        param.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE) {
                            // the user token is kept out of the log
                            Map<String, String> logged = new HashMap<>(param);
                            // Removing the key from a copy keeps the token out of the log without
                            // touching the map that is sent.
                            logged.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + logged);
                        }
                        return param;
                    }
                };
                // Queued under this class's name as the tag.
                MyRequests.getInstance(getActivity()).addToRequestQueue(request, getClass().getName());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "deleteAlert: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Every outcome other than a non-empty parsed array hides the recycler view and shows the
     * no-data message. For example, "" and "[]" both end in the no-data layout.
     */
    private void setAlerts() {
        try {
            if (alerts != null) {
                if (alerts.length() > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(alerts);
                        if (jsonArray.length() >= 1) {
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject inner = jsonArray.getJSONObject(k);
                                // token, date, timestamp, title, subtitle, body, is_read and type
                                // are required, and a missing one throws JSONException, which
                                // hides the list; entries already added stay in it. club_id and
                                // match_type use optString, so a missing value becomes "" and the
                                // adapter's equals checks still run.
                                list.add(new AlertsList(
                                        inner.getString("token"),
                                        inner.getString("date"),
                                        General.getTime(inner.getLong("timestamp")),
                                        inner.getString("title"),
                                        inner.getString("subtitle"),
                                        inner.getString("body"),
                                        inner.getString("is_read"),
                                        inner.getString("type"),
                                        inner.optString("club_id"),
                                        inner.optString("match_type"),
                                        inner.getLong("timestamp")
                                ));
                            }
                            // One notify after the whole loop, rather than one per entry.
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            General.setIncludeNoDataLayout(view, getString(R.string.no_alerts_error), true);
                        }
                    } catch (JSONException e) {
                        recyclerView.setVisibility(View.GONE);
                        General.setIncludeNoDataLayout(view, getString(R.string.no_alerts_error), true);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    General.setIncludeNoDataLayout(view, getString(R.string.no_alerts_error), true);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                General.setIncludeNoDataLayout(view, getString(R.string.no_alerts_error), true);
            }
        } catch (Exception e) {
            // The outer handler tries the same no-data display; if that also throws, it logs,
            // tries once more and reports the exception.
            try {
                recyclerView.setVisibility(View.GONE);
                General.setIncludeNoDataLayout(view, getString(R.string.no_alerts_error), true);
            } catch (Exception ex) {
                if (Constants.DEBUG_MODE) Log.e(TAG, "setAlerts: ", ex);
                recyclerView.setVisibility(View.GONE);
                General.setIncludeNoDataLayout(view, getString(R.string.no_alerts_error), true);
                Analytics.sendCrashReport(ex);
            }
        }
    }

    private void setViews() {
        try {
            // The list is null after onDestroyView; it is recreated here so the new adapter and
            // later parsing have a list to work on.
            if (list == null) {
                list = new ArrayList<>();
            }
            // The adapter gets this same list instance, so changes made here show through
            // notifyDataSetChanged.
            adapter = new AlertsAdapter(list);
            layoutManager = new LinearLayoutManager(getContext());

            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_alerts);
            recyclerView.setLayoutManager(layoutManager);
            // Tells the RecyclerView that changes to its items do not change its own size.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Scans from the end and stops at the first match, so only the last entry with that token is
     * removed; for tokens [a, b, a], removing "a" leaves [a, b].
     */
    public void removeAlert(String alert) {
        try {
            if (Constants.DEBUG_MODE) Log.d(TAG, "removeAlert() returned: " + alert);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getToken().equals(alert)) {
                    list.remove(i);
                    break;
                }
            }
            // Once the last entry is gone the list is hidden and the no-data message shown,
            // instead of notifying the adapter.
            if (list.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                General.setIncludeNoDataLayout(view, getString(R.string.no_alerts_error), true);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "removeAlert: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The tapped alert's type, taken from the list rather than the reply, decides which screen
     * opens; the reply only supplies that screen's data. With no network nothing is sent.
     */
    private void getAlertData(final String type, final String alertToken) {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.alert_click);
                final StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE) Log.d(TAG, "Notification Click onResponse() returned: " + response);
                        if (response.length() >= 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.length() >= 1) {
                                    if (Constants.DEBUG_MODE) Log.d("AlertDataResponse", jsonObject.toString());
                                    // A reply with status "error" shows its reason as a message.
                                    // Any other reply, even one without a status, goes on to
                                    // navigation.
                                    if (jsonObject.has("status") && jsonObject.getString("status").equals("error")) {
                                        MyMessage.showStatusMessages(jsonObject.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                    } else {
                                        // The reply can arrive after the fragment has left its
                                        // activity, so nothing is opened without an activity and
                                        // fragment manager.
                                        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                                            // Types missing from this switch, such as "comment",
                                            // "club-message" or an unknown one, get no screen.
                                            switch (type) {
                                                case "decline":
                                                    String isEdit;
                                                    // can_edit "1" opens the decline screen in edit
                                                    // mode; any other value opens it read-only as
                                                    // "decline_view".
                                                    if (jsonObject.getString("can_edit").equals("1")) { isEdit = "decline"; }
                                                    else { isEdit = "decline_view"; }
                                                    final MatchConfirm fragment = MatchConfirm.newInstance(isEdit, "alerts", jsonObject.getString("result"),
                                                            jsonObject.getString("token"), jsonObject.getString("match_type"), alertToken, jsonObject.getString("reason"),
                                                            jsonObject.optString("is_walkover"), jsonObject.optString("walkover_winner"));
                                                    if (mListener != null) {
                                                        mListener.addFragment(fragment, MatchConfirm.class.getSimpleName());
                                                    }
                                                    break;
                                                case "confirm":
                                                    // Confirm passes the literal text "null" where the
                                                    // decline case passes the reply's reason.
                                                    final MatchConfirm confirmFragment = MatchConfirm.newInstance("confirm", "alerts", jsonObject.getString("result"),
                                                            jsonObject.getString("token"), jsonObject.getString("match_type"), alertToken, "null",
                                                            jsonObject.optString("is_walkover"), jsonObject.optString("walkover_winner"));
                                                    if (mListener != null) {
                                                        mListener.addFragment(confirmFragment, MatchConfirm.class.getSimpleName());
                                                    }
                                                    break;
                                                case "invitation":
                                                    final InvitationConfirm invitationConfirm = InvitationConfirm.newInstance("alerts",
                                                            jsonObject.getString("info"), jsonObject.getString("users"),
                                                            jsonObject.getString("match_type"), alertToken);
                                                    if (mListener != null) {
                                                        mListener.addFragment(invitationConfirm, InvitationConfirm.class.getSimpleName());
                                                    }
                                                    break;
                                                case "join-club":
                                                    // Uses the reply's club id plus the alert token and
                                                    // false, unlike openClubMessage.
                                                    final ClubMembersConfirmFragment confirmFragment1 = ClubMembersConfirmFragment.newInstance("alerts",
                                                            jsonObject.getString("club_id"), alertToken, false, "");
                                                    if (mListener != null) {
                                                        mListener.addFragment(confirmFragment1, ClubMembersConfirmFragment.class.getSimpleName());
                                                    }
                                                    break;
                                                case "book":
                                                    final BookingResponseFragment bookingFragment = BookingResponseFragment.newInstance(jsonObject.getString("info"), "alerts", "view", "");
                                                    if (mListener != null) {
                                                        mListener.addFragment(bookingFragment, BookingResponseFragment.class.getSimpleName());
                                                    }
                                                    break;
                                                case "message":
                                                    // Opens a reply screen for the reply's from_user,
                                                    // with "home" as the source and the stored user id
                                                    // as the current user.
                                                    final MessageReplyFragment msgFragment = MessageReplyFragment.newInstance("home", jsonObject.getString("from_user"),
                                                            prefs.getString("tennis_book.user_id", ""));
                                                    if (mListener != null) {
                                                        mListener.addFragment(msgFragment, MessageReplyFragment.class.getSimpleName());
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> param = new HashMap<>();
                        param.put("token", alertToken);
                        param.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        param.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE) {
                            // the user token is kept out of the log
                            Map<String, String> logged = new HashMap<>(param);
                            logged.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + logged);
                        }
                        return param;
                    }
                };
                // Queued through the no-cache queue method under this class's name.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, getClass().getName());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getAlertData: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host makes attach fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The fragment can outlive its view, so the adapter, recycler view, layout manager, list and
     * root view references are dropped here and rebuilt by the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (adapter != null) {
                adapter = null;
            }
            if (recyclerView != null) {
                // Clears the cached row holders before the recycler view reference is dropped.
                recyclerView.getRecycledViewPool().clear();
                recyclerView = null;
            }
            if (layoutManager != null) {
                layoutManager = null;
            }
            if (list != null) {
                // A null list makes the next onCreateView build a new list and parse the alerts
                // string again.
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
}
