/*
 * Shows a single ladder: header details passed in as fragment arguments, a list of players loaded
 * from the server, and an optional bottom banner built from cached preferences. newInstance packs
 * the values into a Bundle and onCreate copies them into fields. onCreateView then inflates the
 * layout, binds views and listeners, queues the POST that loads the players, and fills the banner
 * and headers. The response refills ltlist, which the adapter shares, and then writes the count of
 * confirmed players into the games header. Removing a player takes three steps: the tapped row's
 * user id goes into playerId, a confirmation activity opens, and onActivityResult sends the delete
 * request, whose success reloads the ladder.
 */
package net.calroren.tennisbook.myBook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting context must implement OnFragmentInteractionListener, or onAttach throws. Every
 * server call goes through the MyRequests queue and is tagged with this class's name.
 */
public class LadderViewFragment extends Fragment {
    private static final String LADDER_ID = "ladderid";
    private static final String IS_OWNER = "isOwner";
    private static final String LADDER_NAME = "laddername";
    private static final String LADDER_DATE = "ladderdate";
    private static final String LADDER_PLAYERS = "ladderplayers";
    private static final String INVITE_NUMBER = "invitenumber";
    private static final String LADDER_SCORE_TYPE = "ladderscoretype";
    private static final String LADDER_OWNER_ID = "ladderowner_id";
    private static final String LADDER_OWNER_NAME = "ladderowner_name";
    private static final String TAG = "ladderViewFragment";
    /**
     * Value views for the header rows, filled by setHeaders. txtGamesTitle is written again by
     * getConfirmedMembers once the player list arrives.
     */
    private TextView txtTitle, txtDateTitle, txtGamesTitle, txtMinPlayersTitle, txtscoreTypeTitle, txtLadderOwnerName;
    /**
     * Raw argument strings copied in onCreate. They stay null when the fragment is created without
     * arguments.
     */
    private String ladderid, isOwner, laddername, ladderdate, ladderplayer, ladderinvitenumber, ladderscoretype, ladderownername;
    private View view;
    private ImageView imgAdd;
    private SimpleDraweeView imgBanner;

    /**
     * Request code for the removal confirmation activity. onActivityResult matches it before it
     * sends a delete.
     */
    private static final int PLAYER_DELETE_CODE = 932;
    /**
     * User id of the row whose delete icon was tapped. It is kept only in this field while the
     * confirmation activity is open, and onActivityResult reads it back.
     */
    private String playerId = "";
    private RecyclerView recyclerView;

    /**
     * Created in the constructor, so it is non-null when setViews hands it to the adapter. The
     * response handler clears and refills this same instance rather than replacing it, so the
     * adapter keeps seeing the current data.
     */
    private List<LadderViewList> ltlist;
    private LadderViewAdapter ltvadapter;

    private OnFragmentInteractionListener mListener;
    private SharedPreferences prefs;

    public LadderViewFragment() {
        ltlist = new ArrayList<>();
    }

    /**
     * Every value travels as a string. The leveldifference argument is stored under INVITE_NUMBER,
     * and setHeaders later reads it back as ladderinvitenumber for the challenge-position row.
     */
    public static LadderViewFragment newInstance(String ladderid, String isOwner, String laddername, String ladderdate, String ladderplayers, String leveldifference, String ladderscoretype, String ladderowner_id, String ladderowner_name) {
        LadderViewFragment fragment = new LadderViewFragment();
        Bundle args = new Bundle();
        args.putString(LADDER_ID, ladderid);
        args.putString(IS_OWNER, isOwner);
        args.putString(LADDER_NAME, laddername);
        args.putString(LADDER_DATE, ladderdate);
        args.putString(LADDER_PLAYERS, ladderplayers);
        args.putString(INVITE_NUMBER, leveldifference);
        args.putString(LADDER_SCORE_TYPE, ladderscoretype);
        args.putString(LADDER_OWNER_ID, ladderowner_id);
        args.putString(LADDER_OWNER_NAME, ladderowner_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null. Later dereferences, such as isOwner.equals in
        // setViews, then throw inside that method's try block, which logs the error and reports
        // it.
        if (getArguments() != null) {
            ladderid = getArguments().getString(LADDER_ID);
            isOwner = getArguments().getString(IS_OWNER);
            laddername = getArguments().getString(LADDER_NAME);
            ladderdate = getArguments().getString(LADDER_DATE);
            ladderplayer = getArguments().getString(LADDER_PLAYERS);
            ladderinvitenumber = getArguments().getString(INVITE_NUMBER);
            ladderscoretype = getArguments().getString(LADDER_SCORE_TYPE);
            String ladderowner_id = getArguments().getString(LADDER_OWNER_ID);
            ladderownername = getArguments().getString(LADDER_OWNER_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ladder_view, container, false);
        // prefs must be assigned before setAd runs and before Volley calls getParams in getLadder,
        // because both read the stored user id, token or banner JSON.
        prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        // setViews has to run first: setListeners uses imgAdd and ltvadapter, and getLadder's
        // callbacks use recyclerView. Each callee catches its own exceptions, so a failure in one
        // does not stop the calls after it.
        try {
            setViews();
            setListeners();
            // The request is only queued here. Its callbacks run later, so this call returns
            // before the list or the confirmed count is filled in.
            getLadder(ladderid);
            setAd();
            // The games row first shows the ladderplayer argument. When the ladder response
            // arrives, getConfirmedMembers overwrites it with the confirmed count.
            setHeaders();
            Analytics.sendScreen("Ladder view");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setHeaders() {
        try {
            String title = "LADDER: " + laddername;
            txtTitle.setText(title);
            txtDateTitle.setText(ladderdate);
            txtGamesTitle.setText(ladderplayer);
            // The displayed value is the stored number plus one, so an argument of "3" shows 4. A
            // non-numeric or null value throws here, and the catch below leaves the score type and
            // owner name rows unset.
            int minPlayers = Integer.parseInt(ladderinvitenumber) + 1;
            txtMinPlayersTitle.setText(String.valueOf(minPlayers));
            txtscoreTypeTitle.setText(ladderscoretype);
            txtLadderOwnerName.setText(ladderownername);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setHeaders: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }

    private void setAd() {
        try {
            // Does nothing unless a banner response has been cached in preferences under this key.
            if (!prefs.getString("tennis_book.banners_response", "").equals("")) {
                JSONObject jsonObject;
                JSONArray jsonArray = null;
                String type = "", position, ligtbTypeId = "", token = "", img = "", url = "", video = "", page = "", color_type = "", close_button_status = "";
                Integer ligtbStatus = 0;
                try {
                    jsonArray = new JSONArray(prefs.getString("tennis_book.banners_response", ""));
                    // The banner array is read in two passes. The first pass finds the status, and
                    // the second pass, run only when that status is 1, copies the fields.
                    if (jsonArray.length() >= 1) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            position = jsonObject.getString("position");
                            // If several entries have position "ladder", the last one's status
                            // wins. If none do, ligtbStatus stays 0 and no banner is shown.
                            if (position.equals("ladder")) {
                                ligtbStatus = jsonObject.getInt("status");
                            }
                        }
                        if (ligtbStatus == 1 && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                position = jsonObject.getString("position");
                                // Copies every field of the last "ladder" entry. A missing key
                                // throws JSONException, which the catch below only logs, so the
                                // banner stays in its layout state.
                                if (position.equals("ladder")) {
                                    ligtbTypeId = jsonObject.getString("type_id");
                                    type = jsonObject.getString("type");
                                    token = jsonObject.getString("token");
                                    img = jsonObject.getString("img");
                                    url = jsonObject.getString("url");
                                    video = jsonObject.getString("video");
                                    page = jsonObject.getString("page");
                                    color_type = jsonObject.getString("color_type");
                                    close_button_status = jsonObject.getString("close_btn");
                                }
                            }
                            // The type id decides the banner's behaviour. "1" shows the image with
                            // no click action, "4" shows it and opens url, and "5" shows it and
                            // asks the listener to open page. Any other id leaves the banner
                            // untouched.
                            if (ligtbTypeId.equals("1")) {
                                if (img.length() >= 1) {
                                    Uri imgUri = Uri.parse(img);
                                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(imgUri).setAutoPlayAnimations(true).build();
                                    imgBanner.setController(controller);
                                    imgBanner.setVisibility(View.VISIBLE);
                                }
                            } else if (ligtbTypeId.equals("4")) {
                                Uri imgUri = Uri.parse(img);
                                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(imgUri).setAutoPlayAnimations(true).build();
                                imgBanner.setController(controller);
                                imgBanner.setVisibility(View.VISIBLE);
                                // The anonymous listener can only capture final locals, so token
                                // and url are copied into finals before it is created.
                                final String finalToken1 = token;
                                final String finalUrl = url;
                                imgBanner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The click is reported to the server before the browser
                                        // intent starts. If no activity can handle the URL,
                                        // startActivity throws and the error is only logged.
                                        sendClick(finalToken1);
                                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                        try {
                                            startActivity(browse);
                                        } catch (Exception e) {
                                            if (Constants.DEBUG_MODE) {
                                                Log.e(TAG, "onClick: ", e);
                                            }
                                        }
                                    }
                                });
                            } else if (ligtbTypeId.equals("5")) {
                                // This branch needs img to be longer than one character to show
                                // the image. The click listener is attached either way.
                                if (img.length() > 1) {
                                    Uri imgUri = Uri.parse(img);
                                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(imgUri).setAutoPlayAnimations(true).build();
                                    imgBanner.setController(controller);
                                    imgBanner.setVisibility(View.VISIBLE);
                                }
                                final String finalToken2 = token;
                                final String finalPage = page;
                                imgBanner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {

                                            sendClick(finalToken2);
                                            // mListener is null after onDetach, so a late click
                                            // does nothing instead of throwing.
                                            if (mListener != null) {
                                                mListener.openSpecificView(finalPage);
                                            }
                                        } catch (Exception e) {
                                            if (Constants.DEBUG_MODE) {
                                                Log.e(TAG, "onClick: ", e);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e1) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setAd: ", e1);
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setAd: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews() {
        try {
            RecyclerView.LayoutManager recyLayoutManager = new LinearLayoutManager(getContext());
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_ladder_view);
            // The adapter receives the shared list and the owner flag, and it exposes the delete
            // and menu callbacks that setListeners wires up.
            ltvadapter = new LadderViewAdapter(ltlist, isOwner);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(recyLayoutManager);
            recyclerView.setAdapter(ltvadapter);
            imgBanner = (SimpleDraweeView) view.findViewById(R.id.ladder_bottom_banner);
            imgAdd = (ImageView) view.findViewById(R.id.header_icon);
            // Only an owner ("1") gets the plus icon. Other users keep the header icon from the
            // layout, and its click handler ignores them.
            if (isOwner.equals("1")) {
                imgAdd.setImageResource(R.drawable.plus);
            }
            txtTitle = (TextView) view.findViewById(R.id.general_header_title);
            TextView txtDateDescr = (TextView) view.findViewById(R.id.txt_llt_view_date_descr);
            txtDateTitle = (TextView) view.findViewById(R.id.txt_llt_view_date_title);
            TextView txtGamesDescr = (TextView) view.findViewById(R.id.txt_llt_view_games_descr);
            txtGamesTitle = (TextView) view.findViewById(R.id.txt_llt_view_games_title);
            TextView txtMinPlayersDescr = (TextView) view.findViewById(R.id.txt_llt_view_challenge_position_descr);
            txtMinPlayersTitle = (TextView) view.findViewById(R.id.txt_llt_view_challenge_position_title);
            TextView txtscoreTypeDescr = (TextView) view.findViewById(R.id.txt_llt_view_score_type_descr);
            txtscoreTypeTitle = (TextView) view.findViewById(R.id.txt_llt_view_score_type_title);
            TextView txtownerNameDescr = (TextView) view.findViewById(R.id.txt_owner_name_descr);
            txtLadderOwnerName = (TextView) view.findViewById(R.id.txt_owner_name_title);
            // The description and value views of all five rows get the same light typeface.
            txtDateDescr.setTypeface(General.getLightTypeface());
            txtDateTitle.setTypeface(General.getLightTypeface());
            txtGamesDescr.setTypeface(General.getLightTypeface());
            txtGamesTitle.setTypeface(General.getLightTypeface());
            txtMinPlayersDescr.setTypeface(General.getLightTypeface());
            txtMinPlayersTitle.setTypeface(General.getLightTypeface());
            txtscoreTypeDescr.setTypeface(General.getLightTypeface());
            txtscoreTypeTitle.setTypeface(General.getLightTypeface());
            txtownerNameDescr.setTypeface(General.getLightTypeface());
            txtLadderOwnerName.setTypeface(General.getLightTypeface());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Non-owners can tap the icon, but nothing happens for them.
                        if (isOwner.equals("1")) {
                            if (General.isNetworkAvailable()) {
                                // The ladder name and id are passed on so the add-players screen
                                // works on this ladder.
                                AddLLTPlayersFragment addPlayersFragment = AddLLTPlayersFragment.newInstance("ladderAdd", "ladder", laddername, "", "", "", "", ladderid);
                                if (mListener != null) {
                                    mListener.changeFragment(addPlayersFragment, "AddLLTPlayersFragment");
                                }
                            } else {
                                General.openNetworkError(getActivity(), 1);
                            }
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });
            ltvadapter.setOnDeleteItemClickListener(new LadderViewAdapter.OnDeleteItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    try {
                        if (General.isNetworkAvailable()) {
                            // The position indexes ltlist directly, so it must match the adapter's
                            // current data. Nothing is deleted here: the request waits for
                            // RESULT_OK from the confirmation activity.
                            playerId = ltlist.get(position).getUserId();
                            Intent confirmation = new Intent(getActivity(), MyGeneralAlertDialogActivity.class);
                            confirmation.putExtra("msg", "Do you really want to remove this player from the Ladder?");
                            confirmation.putExtra("btn_ok_title", "Yes");
                            confirmation.putExtra("btn_cancel_title", "No");
                            confirmation.putExtra("title", "REMOVE PLAYER");
                            confirmation.putExtra("icon", R.drawable.ladder_main_small);
                            // The result comes back to onActivityResult under PLAYER_DELETE_CODE.
                            startActivityForResult(confirmation, PLAYER_DELETE_CODE);
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });
            ltvadapter.setOnMenuItemClickListener(new LadderViewAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    try {
                        if (General.isNetworkAvailable()) {
                            if (mListener != null) {
                                // Opens the tapped player's profile through the host, after
                                // checking that the network is available.
                                mListener.goToUserProfile("add", "view", ltlist.get(position).getUserId());
                            }
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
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

    private void getLadder(final String ladder_id) {
        try {
            if (General.isNetworkAvailable()) {
                try {
                    // getResources needs an attached fragment, so no request is queued once the
                    // fragment has left its activity.
                    if (isAdded()) {
                        String url = getResources().getString(R.string.view_ladder);
                        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (Constants.DEBUG_MODE) {
                                    Log.d(TAG, "onResponse() returned: " + response);
                                }
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    JSONArray scoreArray = jsonObj.getJSONArray("score");
                                    // Clearing first means a reload, such as the one after a
                                    // successful delete, replaces the rows instead of appending
                                    // duplicates.
                                    ltlist.clear();
                                    for (int i = 0; i < scoreArray.length(); i++) {
                                        if (ltlist != null) {
                                            // Each score object must have all six keys. If one is
                                            // missing, JSONException jumps to the catch, which
                                            // hides the list and shows the no-data layout, even
                                            // though earlier entries already sit in ltlist.
                                            ltlist.add(new LadderViewList(scoreArray.getJSONObject(i).getString("position"), scoreArray.getJSONObject(i).getString("user_id"), scoreArray.getJSONObject(i).getString("name"), scoreArray.getJSONObject(i).getString("full_name"), scoreArray.getJSONObject(i).getString("img"), scoreArray.getJSONObject(i).getString("confirm")));
                                        }

                                    }
                                    // An empty "score" array is not an error: the list is hidden
                                    // and the no-data text is shown. getConfirmedMembers still
                                    // runs and sets the games row to 0.
                                    if (ltlist.size() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        ltvadapter.notifyDataSetChanged();
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        showNoLadderData();
                                    }
                                    getConfirmedMembers();
                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", e);
                                    }
                                    recyclerView.setVisibility(View.GONE);
                                    showNoLadderData();
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "onErrorResponse: ", error);
                                }
                                // A network or server failure is handled like an empty ladder, but
                                // it is not reported to Analytics.
                                recyclerView.setVisibility(View.GONE);
                                showNoLadderData();
                            }
                        }) {

                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("ladder_id", ladder_id);
                                params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                                params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                                if (Constants.DEBUG_MODE) {
                                    Log.d(TAG, "getParams() returned: " + params);
                                }
                                return params;
                            }
                        };
                        // Requests are tagged with the class name, so they can be addressed as a
                        // group in the MyRequests queue.
                        MyRequests.getInstance(getActivity()).addToRequestQueue(strReq, getClass().getName());
                    }
                } catch (Resources.NotFoundException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "getLadder: ", e);
                    }
                }
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getLadder: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Counts rows whose confirmed flag is exactly "1". For flags "1", "0", "1" the games header
     * shows 2, and an empty list shows 0.
     */
    private void getConfirmedMembers() {
        try {
            int counter = 0;
            if (ltlist.size() > 0) {
                for (int i = 0; i < ltlist.size(); i++) {
                    if (ltlist.get(i).getConfirmed().equals("1")) {
                        counter++;
                    }
                }
            }
            txtGamesTitle.setText(String.valueOf(counter));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getConfirmedMembers: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Called only from onActivityResult after the user confirms. The current user's id is sent as
     * owner_id together with the ladder and the removed player's id.
     */
    private void deleteLadderPlayer(final String user_id) {
        if (General.isNetworkAvailable()) {
            try {
                String url = getResources().getString(R.string.delete_ladder);
                StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (Constants.DEBUG_MODE) {
                                Log.d(TAG, "onResponse() returned: " + jsonObject);
                            }
                            // On "success" the server's message is shown and the whole ladder is
                            // fetched again, which also updates the confirmed count. On "error"
                            // the reason is shown instead. Any other status is ignored.
                            if (jsonObject.getString("status").equals("success")) {
                                String message = jsonObject.getString("message");
                                MyMessage.showStatusMessages(message, MyMessage.MSG_LENGTH, 1);
                                getLadder(ladderid);
                            } else if (jsonObject.getString("status").equals("error")) {
                                String message = jsonObject.getString("reason");
                                MyMessage.showStatusMessages(message, MyMessage.MSG_LENGTH, 0);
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
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", user_id);
                        params.put("ladder_id", ladderid);
                        params.put("owner_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "getParams() returned: " + params);
                        }
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueue(strReq, getClass().getName());
            } catch (Resources.NotFoundException e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "deleteLadderPlayer: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        } else {
            General.openNetworkError(getActivity(), 1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast during attachment, so the screen cannot run without the callbacks that
        // navigation and banner clicks use.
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
        // Cleared so that callbacks arriving after detachment see null and skip navigation.
        mListener = null;
    }

    /**
     * Records the banner click twice: as an Analytics event and as a POST to the server. The
     * server response is only logged.
     */
    private void sendClick(final String token) {
        try {
            if (General.isNetworkAvailable()) {
                Analytics.sendEvent("BANNER-LADDER", token);
                String url = getString(R.string.send_banner_click);
                StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "onResponse() returned: " + response);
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
                        Map<String, String> params = new HashMap<String, String>();
                        // Besides the banner token, the body identifies the platform, the device
                        // name and the signed-in user.
                        params.put("os", "ANDROID");
                        params.put("device", General.getDeviceName());
                        params.put("token", token);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "getParams() returned: " + params);
                        }
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueue(strReq, getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendClick: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the removal confirmation is handled here. A cancelled dialog leaves playerId set
        // but sends nothing, and the next delete tap overwrites it.
        if (requestCode == PLAYER_DELETE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Connectivity is checked again because time may have passed while the dialog
                    // was open. deleteLadderPlayer checks it once more itself.
                    if (General.isNetworkAvailable()) {
                        deleteLadderPlayer(playerId);
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onActivityResult: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        }
    }

    /**
     * Shows the no-ladder-data text, unless the answer arrives after the fragment has left
     * its activity.
     */
    private void showNoLadderData() {
        // getString and the view need an attached fragment. A late callback after detachment
        // therefore changes nothing.
        if (isAdded()) {
            General.setIncludeNoDataLayout(view, getString(R.string.ladder_no_data_error), true);
        }
    }
}
