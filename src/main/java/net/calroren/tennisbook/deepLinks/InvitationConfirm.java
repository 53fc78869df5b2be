/*
 * Shows a league, ladder or tournament invitation opened from a deep link or from the alerts
 * screen, and lets the signed-in player confirm it. newInstance stores five strings as fragment
 * arguments and onCreate reads them back. onCreateView builds the views and click handlers, parses
 * the users JSON into the list that InvitationPlayersAdapter displays, and then sets the header
 * and description from matchType. Confirming finds the current user's token in that list and posts
 * it with the stored credentials. On success the fragment either asks the host to reload alerts
 * and pops itself, or goes home, depending on `from`.
 */
package net.calroren.tennisbook.deepLinks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws. Most other
 * steps catch their own exceptions, log them only when Constants.DEBUG_MODE is set and mostly send
 * a crash report, so a failure leaves the screen partly filled instead of crashing it.
 */
public class InvitationConfirm extends Fragment {
    private static final String TAG = "invitationFragment";
    private static final String FROM = "from";
    private static final String INFO = "info";
    private static final String USERS = "users";
    private static final String MATCH_TYPE = "matchType";
    private static final String ALERT_ID = "alertid";
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private InvitationPlayersAdapter adapter;
    /**
     * The adapter is given this exact list instance, so players added here show up after
     * notifyDataSetChanged. onDestroyView sets it to null, and setViews creates a fresh empty list
     * when the view is rebuilt.
     */
    private ArrayList<InvitationPlayersList> list = new ArrayList<InvitationPlayersList>();
    private String from;
    private String info;
    private String users;
    private String matchType;
    TextView txtInvitationDescr;
    private TextView txtConfirm, txtUnconfirm;
    private SharedPreferences prefs;
    /**
     * Sent to the server as notification_token and handed to reloadAlerts after a successful
     * confirmation.
     */
    private String alertid;

    private OnFragmentInteractionListener mListener;
    private View view;

    public InvitationConfirm() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments Bundle so they survive fragment recreation; onCreate reads
     * them back under the same keys.
     */
    public static InvitationConfirm newInstance(String from, String info, String users, String matchType, String alertid) {
        InvitationConfirm fragment = new InvitationConfirm();
        Bundle args = new Bundle();
        args.putString(FROM, from);
        args.putString(INFO, info);
        args.putString(USERS, users);
        args.putString(MATCH_TYPE, matchType);
        args.putString(ALERT_ID, alertid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null; matchType and from are used later only inside
        // try blocks.
        if (getArguments() != null) {
            from = getArguments().getString(FROM);
            info = getArguments().getString(INFO);
            users = getArguments().getString(USERS);
            matchType = getArguments().getString(MATCH_TYPE);
            alertid = getArguments().getString(ALERT_ID);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_invitation_confirm, container, false);

        try {
            // The prefs must be loaded before setOtherPlayers and getPlayerToken, because both
            // compare player ids with "tennis_book.user_id".
            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            // Order matters: setViews creates the adapter and buttons that the later steps use,
            // and setOtherPlayers must run after setListeners. setOnClickListener makes a view
            // clickable again, so disabling the buttons only holds if it happens last.
            setViews();

            setListeners();

            // This avoids appending the same players twice. After onDestroyView the list is null
            // and setViews replaces it with an empty one, so a rebuilt view is filled again.
            if (list.size() == 0) {
               setOtherPlayers();
            }

            setTitle();

            setDescription();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    private void setTitle() {
        try {

            // Match type codes: "4" league, "2" ladder, "3" tournament. Any other value leaves the
            // header unset, and a null matchType makes the switch throw into the catch below.
            switch (matchType) {
                case "4":
                    General.setIncludeHeaderLayout(view, "League Invitation", 0, true, R.drawable.league_main_small);
                    break;
                case "2":
                    General.setIncludeHeaderLayout(view, "Ladder Invitation", 0, true, R.drawable.ladder_main_small);
                    break;
                case "3":
                    General.setIncludeHeaderLayout(view, "Tournament Invitation", 0, true, R.drawable.tournament_main_small);
                    break;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setTitle: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void closeFragment() {
        try {

            // This pops the top back stack entry. If the fragment is no longer attached,
            // getActivity() is null and the exception is caught.
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "closeFragment: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    public String getFrom() {
        return from;
    }

    private void setViews() {
        try {
            // The list is null here when the view is rebuilt after onDestroyView.
            if (list == null)
                list = new ArrayList<>();

            txtUnconfirm = (TextView) view.findViewById(R.id.btn_invitation_not_now);
            txtConfirm = (TextView) view.findViewById(R.id.btn_invitation_confirmation);
            txtInvitationDescr = (TextView) view.findViewById(R.id.invitation_descr_text);
            txtInvitationDescr.setTypeface(General.getLightTypeface());
            TextView txtInvitation = (TextView) view.findViewById(R.id.txt_match_invitation);
            txtInvitation.setText(info);

            // The adapter shares the list by reference rather than copying it.
            adapter = new InvitationPlayersAdapter(getContext(), list);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_invitation);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setDescription() {
        try {

            // This uses the same codes as setTitle. Unknown types keep whatever text the layout
            // defines.
            switch (matchType) {
                case "2":
                    txtInvitationDescr.setText(R.string.ladder_invitation_descr);
                    break;
                case "4":
                    txtInvitationDescr.setText(R.string.league_invitation_descr);
                    break;
                case "3":
                    txtInvitationDescr.setText(getString(R.string.tournament_invitation_descr));
                    break;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setDescription: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            // The confirm button does nothing visible if the current user is not found in the
            // list, because getPlayerToken sends no request without a token.
            txtConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPlayerToken();
                }
            });

            txtUnconfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // "alerts" means the screen was opened from the alerts list, so popping
                        // returns there; otherwise the host navigates home.
                        if (from.equals("alerts")) {
                            closeFragment();
                        } else {
                            mListener.goToHome();
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });

            adapter.setOnMenuItemClickListener(new InvitationPlayersAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (mListener != null) {
                            // The position comes from the holder's layout position and picks the
                            // player whose profile is opened.
                            mListener.goToUserProfile("replace", "view", list.get(position).getId());
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setListeners: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * This does a linear scan for the entry whose id equals the stored user id, and the first
     * match wins. For example, with ids ["12","7"] and stored id "7", the second entry's token is
     * sent. If no entry matches, nothing is sent and nothing is shown.
     */
    private void getPlayerToken() {
        try {
            if (list.size() >= 1) {
                String token = null;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getId().equals(prefs.getString("tennis_book.user_id", ""))) {
                        token = list.get(i).getToken();
                        break;
                    }
                }
                if (token != null) {
                    invitationConfirm(token);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getPlayerToken: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The network check comes first; if it fails, the network error screen opens and no request is
     * built. The response must be JSON with a "status" of "error" or "success". Any other status,
     * or a response without "status", is ignored.
     */
    private void invitationConfirm(final String token) {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.invitation_confirmation);
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (Constants.DEBUG_MODE)
                                Log.d("Response", response);


                            // A non-JSON body throws JSONException here, which is logged and
                            // reported.
                            JSONObject object = new JSONObject(response);
                            if (object.has("status")) {
                                if (object.getString("status").equals("error")) {
                                    if (object.has("reason"))
                                        MyMessage.showStatusMessages(object.getString("reason"), 3000, 0);
                                    else

                                        MyMessage.showStatusMessages("Try again.", 3000, 0);
                                } else if (object.getString("status").equals("success")) {
                                    if (object.has("message"))
                                        MyMessage.showStatusMessages(object.getString("message"), 3000, 1);
                                    else {
                                        MyMessage.showStatusMessages("Invitation Confirmed", 3000, 1);
                                    }
                                    // The fragment may have been detached while the request was in
                                    // flight. In that case the message still shows, but no
                                    // navigation happens.
                                    if (mListener == null)
                                        return;
                                    if (from.equals("alerts")) {
                                        mListener.reloadAlerts("invitation", alertid);
                                        closeFragment();
                                    } else {
                                        mListener.goToHome();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onResponse: ", e);
                            }
                            Analytics.sendCrashReport(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onErrorResponse: ", error);
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("token", token);
                        params.put("match_type", matchType);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        params.put("notification_token", alertid);
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                // The request is queued through the shared MyRequests helper with no cache and
                // tagged with this class name.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, this.getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);

            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "invitationConfirm: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }

    private void setOtherPlayers() {
        try {
            // A null or empty users string skips parsing, and the buttons stay enabled.
            if (users != null && !users.equals("") && !users.isEmpty()) {
                try {
                    JSONArray array = new JSONArray(users);
                    // From here on, the local boolean `users` shadows the field and means that the
                    // current user appears in the array.
                    boolean confirm = false, users = false;
                    if (array.length() >= 1) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Every entry needs id, name, img, token and confirm. A missing key
                            // throws, which skips notifyDataSetChanged and the button check, while
                            // entries added before it stay in the list.
                            list.add(new InvitationPlayersList(object.getString("id"), object.getString("name"), object.getString("img"), object.getString("token"), object.getInt("confirm")));
                        }
                        adapter.notifyDataSetChanged();
                        // This second pass looks for the current user. Example:
                        // [{"id":"5","confirm":0},{"id":"9","confirm":1}] with stored id "9" gives
                        // users=true and confirm=true, so the buttons are disabled. Stored id "3"
                        // disables them because the user is not invited, and stored id "5" leaves
                        // them enabled.
                        if (array.length() >= 1) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                if (object.getString("id").equals(prefs.getString("tennis_book.user_id", ""))) {
                                    users = true;
                                    if (object.getInt("confirm") == 1) {
                                        confirm = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Disable the buttons if the current user already confirmed or is not invited
                        if (confirm || !users) {
                            // Greying out the buttons only changes their look; clickability is
                            // turned off separately below.
                            txtUnconfirm.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.btn_disabled_color));
                            txtConfirm.setClickable(false);
                            txtConfirm.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.btn_disabled_color));
                            txtUnconfirm.setClickable(false);
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setOtherPlayers: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }


            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setOtherPlayers: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is kept as mListener, which the click handlers and the response handler use for
        // navigation.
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
        // Clearing it here lets the response handler and the item click skip navigation once the
        // activity is gone.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (adapter != null) {
                // Removing the click listener and dropping these references lets the destroyed
                // views be released. The null list forces setViews to rebuild it and
                // setOtherPlayers to refill it.
                adapter.setOnMenuItemClickListener(null);
                adapter = null;
            }
            if (recyclerView != null) {
                recyclerView.getRecycledViewPool().clear();
                recyclerView = null;
            }

            if (layoutManager != null) {
                layoutManager = null;
            }

            if (list != null)
                list = null;

            if (view != null)
                view = null;
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onDestroyView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }
}
