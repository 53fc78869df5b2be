/*
 * Shows one tennis match, given as a JSON string in the fragment arguments, and lets the user
 * confirm it, decline and edit its score, or share it as an image. onCreateView runs a fixed
 * chain: it binds views, wires listeners, applies the mode ("confirm", "decline", "decline_view"
 * or "view"), fills players, scores and court from the match JSON, then builds the share/post
 * bottom sheet. Confirming posts the deep-link token to the confirmation endpoint and, on success,
 * renders the match image and opens a wall post. In decline mode the edit button opens
 * AddSetsActivity, whose result replaces scoreList and jsonArray and unhides the confirm button,
 * which then sends the edited score. The confirmClicked and shareClicked flags block repeat taps
 * until a request or share finishes, and shareMatch takes the rendered image's Uri and either
 * opens a share chooser or WallPostActivity.
 */
package net.calroren.tennisbook.deepLinks;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.allMatches.EditScoreList;
import net.calroren.tennisbook.allMatches.MatchShareView;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;
import net.calroren.tennisbook.helpers.CustomProgressDialog;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.newMatch.AddSetsActivity;
import net.calroren.tennisbook.wallPost.BottomSheetAdapter;
import net.calroren.tennisbook.wallPost.BottomSheetBuilder;
import net.calroren.tennisbook.wallPost.BottomSheetItem;
import net.calroren.tennisbook.wallPost.WallPostActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnFragmentInteractionListener; onAttach throws otherwise, and
 * the listener is used to reload alerts or go home after a confirm or edit.
 */
public class MatchConfirm extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; each value is written and read under the
     * same key, so renaming one side makes that argument read back as null.
     */
    private static final String ALERT_ID = "alertID";
    private static final String FROM = "from";
    private static final String MATCH_DATA = "matchdata";
    private static final String MATCH_TYPE = "matchType";
    private static final String MODE = "mode";
    private static final String TOKEN = "token";
    private static final String DECLINE_REASON = "declineReason";
    private static final String WALKOVER = "walkOver";
    private static final String WALKOVER_ID = "walkOverId";
    /**
     * Log tag for debug output; also passed in the per-method error logs below.
     */
    private static final String TAG = "matchConfirmFragment";

    /**
     * Request code for the AddSetsActivity launch in the edit button; onActivityResult acts only
     * on results carrying this code.
     */
    private static final int ADD_SETS_RESULT = 2382;
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult only reacts to
     * this code.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 421;

    /**
     * All come from the arguments in onCreate; matchType may later be replaced by "match_type"
     * from the match JSON in setDetails. mode and walkOver are compared with equals in setDetails
     * and the click handlers, so they must be non-null there.
     */
    private String mode, from, matchdata, token, alertID, matchType, declineReason, walkOver, walkOverID;
    /**
     * Parsed as an int only for the debug log in the edit button; it keeps the value "0", so the
     * parse cannot fail.
     */
    private String gameset = "0";
    private Integer sum1 = 0, sum2 = 0;
    /**
     * Set scores returned by AddSetsActivity under "scoreArray", sent as "score" by setEditMatch.
     * It starts empty; in decline mode the confirm button that sends it stays invisible until a
     * result has arrived.
     */
    private JSONArray jsonArray = new JSONArray();
    /**
     * One row per side; setDetails adds two empty placeholders and onActivityResult replaces the
     * list with the edited one. setEditMatch and setScores() only act when it holds exactly two
     * rows.
     */
    private ArrayList<EditScoreList> scoreList = new ArrayList<>();

    /**
     * Avatars, court background, country flags and the share icon; imgpl3/imgpl4 and
     * imgNation3/imgNation4 only get images for doubles.
     */
    private ImageView imgpl1, imgpl2, imgpl3, imgpl4, imgBg,
            imgShare, imgNation1, imgNation2, imgNation3, imgNation4;

    private TextView txtpl1, txtpl2, txtpl3, txtpl4, txtConfirm, txtUnconfirm,
            txtSetsscore1, txtSetsscore2, txtPlayers1, txtplayers2,
            txtsetOne1, txtsetOne2, txtsetOne3, txtsetOne4, txtsetOne5,
            txtsetTwo1, txtsetTwo2, txtsetTwo3, txtsetTwo4, txtsetTwo5,
            txtDate, txtEditDescr, txtScore1, txtScore2;

    /**
     * Read from "player1_id"/"player2_id"; compared with walkOverID to decide which side took the
     * walkover, and added to matchPostUsers.
     */
    private String player1Id, player2Id;
    /**
     * editMatchLayout holds the status text; confirmMatchBottomLayout holds the confirm and
     * edit/unconfirm buttons.
     */
    private LinearLayout editMatchLayout, confirmMatchBottomLayout;
    /**
     * Only made visible in setDetails for a confirmed match in view or confirm mode.
     */
    private RelativeLayout layoutShare;
    private ProgressBar progressBarShare;
    /**
     * Hidden by default in the layout and shown only for doubles matches.
     */
    private LinearLayout layoutPl3, layoutPl4;

    /**
     * Taken from "match_id" in the match JSON; sent with an edit and passed to the wall post.
     */
    private String match_id;

    /**
     * Holds the user id, the encrypted user token and the cached countries list used by
     * getNationImg.
     */
    private SharedPreferences prefs;

    /**
     * Set by shareMatch to restore the share icon after a delay; onDestroyView removes the pending
     * runnable.
     */
    private Handler shareHandler;
    private Runnable shareRunnable;

    /**
     * Set by setMatchTitle from the match type and passed to MatchShareView as the image heading;
     * empty if the type code is unknown.
     */
    private String title = "";
    /**
     * Root of the inflated layout; every view lookup goes through it, and onDestroyView clears it.
     */
    private View view;

    /**
     * confirmClicked blocks a second confirm or edit request until a response, error or network
     * failure resets it; shareClicked blocks a second share render until shareMatch's delayed
     * runnable resets it.
     */
    private boolean confirmClicked = false, shareClicked = false;
    /**
     * Progress dialog shown while confirming; dismissed on any failure, on a denied permission, or
     * by shareMatch after the wall post opens.
     */
    private CustomProgressDialog dialog;

    /**
     * Built in setBottomSheet and shown by the share icon with two entries, share and post.
     */
    private BottomSheetBuilder bottomSheetBuilder;
    private int bottomSheetPos = 0;
    private ArrayList<BottomSheetItem> bottomSheetItemArrayList = new ArrayList<>();

    /**
     * Chooses the path in shareMatch: false sends the image through a share chooser, true opens
     * WallPostActivity. Set by the bottom sheet choice and forced true after a successful confirm.
     */
    boolean isWallPost = false;

    /**
     * Player ids tagged in a wall post; setDetails only appends player1 and player2 ids, even for
     * doubles.
     */
    ArrayList<String> matchPostUsers = new ArrayList<>();
    /**
     * True after a successful confirmation; shareMatch then leaves this screen after opening the
     * wall post, and pepareToShareMatch keeps the share icon unchanged.
     */
    boolean fromMatchConfirm = false;

    /**
     * 0 for singles, 1 for doubles, set in setDetails and sent to WallPostActivity as "isDouble".
     */
    int is_double = 0;

    /**
     * Set in onAttach and cleared in onDetach, so each use is guarded against null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Creates the fragment with every value stored as a string argument. matchdata is expected to
     * be a JSON object string describing the match; the other values drive the mode and the
     * requests.
     */
    public static MatchConfirm newInstance(String mode, String from, String matchdata, String token, String matchType, String alertId,
                                           String declineReason, String walkOver, String walkOverId) {

        MatchConfirm fragment = new MatchConfirm();
        Bundle args = new Bundle();
        args.putString(MODE, mode);
        args.putString(FROM, from);
        args.putString(MATCH_DATA, matchdata);
        args.putString(TOKEN, token);
        args.putString(MATCH_TYPE, matchType);
        args.putString(ALERT_ID, alertId);
        args.putString(DECLINE_REASON , declineReason);
        args.putString(WALKOVER , walkOver);
        args.putString(WALKOVER_ID , walkOverId);

        // Storing values as arguments rather than fields lets the framework restore them when it
        // recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null, and the later steps in onCreateView fail into
        // their catch blocks.
        if (getArguments() != null) {
            mode = getArguments().getString(MODE);
            from = getArguments().getString(FROM);
            matchdata = getArguments().getString(MATCH_DATA);
            token = getArguments().getString(TOKEN);
            matchType = getArguments().getString(MATCH_TYPE);
            alertID = getArguments().getString(ALERT_ID);
            declineReason = getArguments().getString(DECLINE_REASON);
            walkOver = getArguments().getString(WALKOVER);
            walkOverID = getArguments().getString(WALKOVER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_match_confirm, container, false);
        // The order matters: setViews binds every field the others use; setDetails runs after
        // setViewsByMode so its walkover and confirmed rules override the mode's visibility; the
        // bottom sheet is built last but before any click can reach it. An exception stops the
        // remaining steps but the partly filled view is still returned.
        try {
            // Uses the application context, so the same preference file is read regardless of the
            // host activity.
            prefs = App.getAppContext().getSharedPreferences("my_preferences"
                    , Context.MODE_PRIVATE);
            setViews();
            setListeners();
            setViewsByMode();
            setDetails();
            setBottomSheet();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    /**
     * Creates the builder and fills it; setShareBottomList needs the builder to exist first.
     */
    private void setBottomSheet() {
        bottomSheetBuilder = new BottomSheetBuilder();
        setShareBottomList();
    }

    private void setShareBottomList() {
        // Clearing first keeps a repeated call from listing the two entries twice.
        bottomSheetItemArrayList.clear();
        // The first argument is the id matched in the click listener; changing it needs the same
        // change there.
        bottomSheetItemArrayList.add(new BottomSheetItem("share", "Share", "Share this to social media.", R.drawable.share));
        bottomSheetItemArrayList.add(new BottomSheetItem("post", "Post", "Post this to your wall.", R.drawable.set_new_match));
        bottomSheetBuilder.setBottomSheetList(bottomSheetItemArrayList);
        // Attaching the listener after setBottomSheetList ensures the builder's adapter already
        // holds the list.
        setBottomSheetListener();
    }

    private void setBottomSheetListener() {

        // Maps a tapped entry back to its id and sets isWallPost before rendering; the sheet is
        // dismissed for any entry.
        bottomSheetBuilder.getBottomSheetAdatper().setOnItemClickListener(new BottomSheetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {

                // pos indexes bottomSheetItemArrayList, the same list handed to the builder, so
                // both must stay in the same order.
                BottomSheetItem item = bottomSheetItemArrayList.get(pos);
                Log.d(TAG, "onItemClick() returned: " + item.getId());

                // "share" goes to the share chooser and "post" to the wall post; both paths render
                // the same image first.
                if (item.getId().equals("share")) {
                    isWallPost = false;
                    pepareToShareMatch();
                } else if (item.getId().equals("post")) {
                    isWallPost = true;
                    pepareToShareMatch();
                }
                bottomSheetBuilder.dismiss();

            }
        });

    }

    /**
     * Renders the match card to an image, but only while storage read permission is held; without
     * it a prompt is shown and onRequestPermissionsResult starts the render once granted.
     * shareClicked stops a second render while one is pending.
     */
    private void pepareToShareMatch() {

        if (checkPermissionREAD_EXTERNAL_STORAGE(getActivity())) {
            if (!shareClicked) {

                // MatchShareView gets the title, raw match JSON and walkover data, plus
                // isWallPost, so the image matches this screen.
                MatchShareView matchShareView = new MatchShareView(getActivity());
                matchShareView.getImageFromView(title, matchdata, walkOver, walkOverID, isWallPost);

                // After a confirm the icon and flag are left alone, so only a user-started share
                // swaps the icon for a spinner and locks shareClicked until shareMatch's runnable
                // resets them.
                if (!fromMatchConfirm) {
                    imgShare.setVisibility(View.GONE);
                    progressBarShare.setVisibility(View.VISIBLE);
                    shareClicked = true;
                }


            }
        }

    }

    /**
     * Sets which panels and buttons show for the mode; an unknown mode changes nothing, and a null
     * mode throws inside the switch and is caught below.
     */
    private void setViewsByMode() {
        try {
            switch (mode) {
                // Confirm mode shows the buttons without the status text and sets a header that
                // setMatchTitle overwrites later in setDetails.
                case "confirm":
                    editMatchLayout.setVisibility(View.GONE);
                    confirmMatchBottomLayout.setVisibility(View.VISIBLE);
                    General.setIncludeHeaderLayout(view, getString(R.string.confirm_match_title) , 0, true , R.drawable.set_new_match);

                    Analytics.sendScreen(getString(R.string.confirm_match_title));
                    break;
                // Decline mode relabels the buttons: "EDIT" opens AddSetsActivity, and "CONFIRM"
                // stays INVISIBLE (keeping its space) until setScores() reveals it after an edit.
                case "decline":
                    editMatchLayout.setVisibility(View.VISIBLE);
                    confirmMatchBottomLayout.setVisibility(View.VISIBLE);
                    txtConfirm.setText("CONFIRM");
                    txtUnconfirm.setText("EDIT");
                    txtConfirm.setVisibility(View.INVISIBLE);
                    break;
                // Read-only view of a declined match: the text names who declined, and the buttons
                // are hidden.
                case "decline_view":
                    editMatchLayout.setVisibility(View.VISIBLE);
                    try {
                        JSONObject body = new JSONObject(matchdata);
                        // When the stored user id equals matchCreatorId, the other side declined;
                        // otherwise the current user did. For example, creator "7" and stored id
                        // "7" with players "2" gives "Your opponent declined this match because of
                        // " plus the reason.
                        if(body.has("matchCreatorId")){
                            if(body.getString("matchCreatorId").equals(prefs.getString("tennis_book.user_id", ""))){
                                // "2" players means singles and gets the singular wording; any
                                // other value gets the plural.
                                if (body.getString("players").equals("2")) {
                                    txtEditDescr.setText("Your opponent declined this match because of " + declineReason + ".");
                                } else {
                                    txtEditDescr.setText("Your opponents declined this match because of " + declineReason + ".");
                                }
                            }else{
                                if (body.getString("players").equals("2")) {
                                    txtEditDescr.setText("You declined this match because of " + declineReason + ".");
                                } else {
                                    txtEditDescr.setText("You declined this match because of " + declineReason + ".");
                                }
                            }

                        }else
                        {
                            if (body.getString("players").equals("2")) {
                                txtEditDescr.setText("Your opponent declined this match because of " + declineReason + ".");
                            } else {
                                txtEditDescr.setText("Your opponents declined this match because of " + declineReason + ".");
                            }
                        }
                    } catch (JSONException e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "setViewsByMode: ", e);
                    }

                    txtConfirm.setText("CONFIRM");
                    txtUnconfirm.setText("EDIT");
                    confirmMatchBottomLayout.setVisibility(View.GONE);
                    txtConfirm.setVisibility(View.INVISIBLE);
                    break;
                // View mode hides both panels; setDetails may show the status again for a known
                // confirmed state.
                case "view":
                    confirmMatchBottomLayout.setVisibility(View.GONE);
                    editMatchLayout.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViewsByMode: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Maps the type code to a heading, sets it in the screen header and reports it as the
     * analytics screen. An unknown code leaves title unchanged (empty on first use), which still
     * clears the header text.
     */
    private void setMatchTitle() {
        try {
            switch (matchType) {
                case "1": //Friendly Match
                    title = "FRIENDLY MATCH";
                    break;
                case "4": //League Match
                    title = "LEAGUE MATCH";
                    break;
                case "3": //Tournament Match
                    title = "TOURNAMENT MATCH";
                    break;
                case "2": //Ladder Match
                    title = "LADDER MATCH";
                    break;
            }
            General.setIncludeHeaderLayout(view, title, 0, true, R.drawable.set_new_match);
            Analytics.sendScreen(title);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setMatchTitle: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Parses matchdata once and fills names, images, flags, date, court, totals and set scores,
     * then sets the status text from walkover, mode and confirmed state.
     */
    private void setDetails() {
        try {
            // An empty string skips parsing; the two placeholder score rows below are still added.
            if(matchdata.length() > 0){
                try {
                    JSONObject details = new JSONObject(matchdata);
                    if (details.length() > 0) {
                        // getString throws if "match_id" is missing, which skips everything else
                        // in this block but still reaches the placeholders.
                        match_id = details.getString("match_id");
                        // The JSON type overrides the argument, so the title and later requests
                        // use the match's own type.
                        if (details.has("match_type")) {
                            matchType = details.getString("match_type");
                        }

                        // Called here so the header reflects the updated matchType and replaces
                        // the header set for confirm mode.
                        setMatchTitle();
                        if(details.has("players")){
                            // "2" means singles and "4" means doubles; any other value leaves all
                            // player views untouched.
                            if (details.getString("players").equals("2")) {
                                /** Player1 **/
                                is_double = 0;
                                // NO_STORE and NO_CACHE keep Picasso from reading or writing its
                                // memory cache, so an avatar is fetched again each time the screen
                                // opens.
                                if (details.has("player1_img")) {
                                    Picasso.with(getContext())
                                            .load(details.getString("player1_img"))
                                            .transform(new CircleTransform())
                                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                            .into(imgpl1);
                                }

                                /** Player2**/
                                if (details.has("player2_img")) {
                                    Picasso.with(getContext())
                                            .load(details.getString("player2_img"))
                                            .transform(new CircleTransform())
                                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                            .into(imgpl2);
                                }

                                /** Player Names **/
                                if (details.has("player1")) {
                                    // In singles the name appears both under the avatar and in the
                                    // score table.
                                    txtpl1.setText(details.getString("player1"));
                                    txtPlayers1.setText(details.getString("player1"));
                                }

                                if (details.has("player2")) {
                                    txtpl2.setText(details.getString("player2"));
                                    txtplayers2.setText(details.getString("player2"));
                                }

                                // getNationImg may return null, which leaves the flag empty.
                                if (details.has("player1_nation")) {
                                    Picasso.with(getContext())
                                            .load(getNationImg(details.getString("player1_nation")))
                                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                            .into(imgNation1);
                                }

                                // Unlike player1, player2's flag is also skipped when the nation
                                // id is an empty string.
                                if (details.has("player2_nation") && details.getString("player2_nation").length() > 0) {
                                    Picasso.with(getContext())
                                            .load(getNationImg(details.getString("player2_nation")))
                                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                            .into(imgNation2);
                                }
                            } else if (details.getString("players").equals("4")) {
                                /** Double **/
                                is_double = 1;
                                // Players three and four are shown only here; singles keeps them
                                // hidden.
                                layoutPl3.setVisibility(View.VISIBLE);
                                layoutPl4.setVisibility(View.VISIBLE);

                                if (details.has("player1_img")) {
                                    Picasso.with(getContext())
                                            .load(details.getString("player1_img"))
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .transform(new CircleTransform())
                                            .into(imgpl1);
                                }

                                if (details.has("player2_img")) {
                                    Picasso.with(getContext())
                                            .load(details.getString("player2_img"))
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .transform(new CircleTransform())
                                            .into(imgpl2);
                                }


                                if (details.has("player3_img")) {
                                    Picasso.with(getContext())
                                            .load(details.getString("player3_img"))
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .transform(new CircleTransform())
                                            .into(imgpl3);
                                }

                                if (details.has("player4_img")) {
                                    Picasso.with(getContext())
                                            .load(details.getString("player4_img"))
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .transform(new CircleTransform())
                                            .into(imgpl4);
                                }

                                if (details.has("player1_nation")) {
                                    Picasso.with(getContext())
                                            .load(getNationImg(details.getString("player1_nation")))
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .into(imgNation1);
                                }

                                if (details.has("player2_nation")) {
                                    Picasso.with(getContext())
                                            .load(getNationImg(details.getString("player2_nation")))
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .into(imgNation2);
                                }

                                if (details.has("player3_nation")) {

                                    Picasso.with(getContext())
                                            .load(getNationImg(details.getString("player3_nation")))
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .into(imgNation3);
                                }

                                if (details.has("player4_nation")) {
                                    Picasso.with(getContext())
                                            .load(getNationImg(details.getString("player4_nation")))
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .into(imgNation4);
                                }

                                //Names
                                if (details.has("player1")) {
                                    txtpl1.setText(details.getString("player1"));
                                }

                                if (details.has("player2")) {
                                    txtpl2.setText(details.getString("player2"));
                                }

                                if (details.has("player3")) {
                                    txtpl3.setText(details.getString("player3"));
                                }

                                if (details.has("player4")) {
                                    txtpl4.setText(details.getString("player4"));
                                }

                                // Sides are built as player1/player3 and player2/player4, and only
                                // when all four names exist.
                                if (details.has("player1") && details.has("player2") && details.has("player3") && details.has("player4")) {
                                    String ph1 = details.getString("player1");
                                    String ph2 = details.getString("player2");
                                    String ph3 = details.getString("player3");
                                    String ph4 = details.getString("player4");

                                    // On phones each name over 11 characters keeps its first 11
                                    // and gains a dot: a 14-character name becomes 12 characters,
                                    // so a side reads like "Abcdefghijk./Xyz".
                                    if (!General.isTablet()) {
                                        /** Player Names **/
                                        if (ph1.length() > 11) {
                                            ph1 = ph1.substring(0, 11) + ".";
                                        }

                                        if (ph2.length() > 11) {
                                            ph2 = ph2.substring(0, 11) + ".";
                                        }

                                        if (ph3.length() > 11) {
                                            ph3 = ph3.substring(0, 11) + ".";
                                        }

                                        if (ph4.length() > 11) {
                                            ph4 = ph4.substring(0, 11) + ".";
                                        }
                                    }

                                    txtPlayers1.setText(ph1 + "/" + ph3);
                                    txtplayers2.setText(ph2 + "/" + ph4);

                                }
                            }
                        }

                        // The date is shown exactly as sent; no formatting happens here.
                        if (details.has("match_date")) {
                            txtDate.setText(details.getString("match_date"));
                        }

                        // Both keys are needed; with either missing the court image stays as
                        // inflated.
                        if (details.has("court_id") && details.has("time_of_day")) {
                            setCourtImage(details.getString("court_id"), details.getString("time_of_day"));
                        }

                        // Player ids are collected both for walkover matching and for tagging the
                        // wall post.
                        if (details.has("player1_id")) {
                            player1Id = details.getString("player1_id");
                            matchPostUsers.add(player1Id);
                        }

                        if (details.has("player2_id")) {
                            player2Id = details.getString("player2_id");
                            matchPostUsers.add(player2Id);
                        }

                        // Both totals are required; without them neither the totals nor the
                        // typefaces change.
                        if (details.has("score1") && details.has("score2")) {

                            txtScore1.setText(details.getString("score1"));
                            txtScore2.setText(details.getString("score2"));

                            txtSetsscore1.setText(details.getString("score1"));
                            txtSetsscore2.setText(details.getString("score2"));

                            // A non-numeric total throws NumberFormatException, caught by the
                            // outer handler, which also skips the placeholder rows, leaving
                            // scoreList empty.
                            int score1 = Integer.parseInt(details.getString("score1"));
                            int score2 = Integer.parseInt(details.getString("score2"));

                            // For a walkover the player whose id equals walkOverID gets "
                            // (Walkover)" appended to their side's name, and the other side's
                            // labels change typeface; if neither id matches nothing changes.
                            if (walkOver.equals("1")) {

                                if (Constants.DEBUG_MODE) Log.i(TAG, "setDetails: WalkoverId is " + walkOverID + " and Player1 Id is  is " + player1Id + " and player2 id is " + player2Id);

                                // Needs player1_id to be present, since equals is called on
                                // player1Id.
                                if (player1Id.equals(walkOverID)) {
                                    String names = txtPlayers1.getText() + " (Walkover)";
                                    txtPlayers1.setText(names);
                                    txtplayers2.setTypeface(General.getLightTypeface());
                                    txtpl2.setTypeface(General.getMediumTypeface());
                                } else if (player2Id.equals(walkOverID)) {
                                    String names = txtplayers2.getText() + " (Walkover)";
                                    txtplayers2.setText(names);
                                    txtPlayers1.setTypeface(General.getLightTypeface());
                                    txtpl1.setTypeface(General.getMediumTypeface());
                                }
                            } else {
                                // Without a walkover, side two's labels are restyled when side one
                                // has more sets; any other result, including a tie, restyles side
                                // one. For example totals "2" and "1" set txtpl2 and txtpl4 to
                                // medium and txtplayers2 to light.
                                if (score1 > score2) {
                                    txtpl2.setTypeface(General.getMediumTypeface());
                                    txtpl4.setTypeface(General.getMediumTypeface());
                                    txtplayers2.setTypeface(General.getLightTypeface());

                                } else {
                                    txtpl1.setTypeface(General.getMediumTypeface());
                                    txtpl3.setTypeface(General.getMediumTypeface());
                                    txtPlayers1.setTypeface(General.getLightTypeface());

                                }
                            }
                        }

                        // "details" holds the per-set scores as a JSON array string; an empty
                        // value leaves the set cells blank.
                        if (details.has("details") && details.getString("details").length() >= 1) {
                            setScores(details.getString("details"));
                        }

                        // For a walkover being confirmed, both panels are shown with a prompt,
                        // overriding confirm mode's hidden status text.
                        if (walkOver.equals("1") && mode.equals("confirm")) {

                            editMatchLayout.setVisibility(View.VISIBLE);
                            confirmMatchBottomLayout.setVisibility(View.VISIBLE);
                            txtEditDescr.setText("Please confirm that this match was a walkover.");

                        } else if (walkOver.equals("1") && mode.equals("decline")) {

                            editMatchLayout.setVisibility(View.VISIBLE);
                            confirmMatchBottomLayout.setVisibility(View.VISIBLE);

                            if (matchType.equals("4")) {
                                txtEditDescr.setText("League owner decline this match walkover.");
                            } else if (matchType.equals("3")) {
                                txtEditDescr.setText("Tournament owner decline this match walkover.");
                            }

                        } else if (mode.equals("view") || mode.equals("confirm")) {

                            if (details.has("confirmed")) {
                                if (details.getString("confirmed").equals("0")) {
                                    editMatchLayout.setVisibility(View.VISIBLE);
                                    if (details.getString("players").equals("2")) {
                                        txtEditDescr.setText("This match has not yet confirmed.");
                                    } else {
                                        txtEditDescr.setText("This match has not yet confirmed.");
                                    }
                                } else if (details.getString("confirmed").equals("1")) {

                                    layoutShare.setVisibility(View.VISIBLE);

                                    editMatchLayout.setVisibility(View.VISIBLE);
                                    if (details.getString("players").equals("2")) {
                                        txtEditDescr.setText("This match is confirmed.");
                                    } else {
                                        txtEditDescr.setText("This match is confirmed.");
                                    }
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "setDetails: ", e);
                    Analytics.sendCrashReport(e);
                }
            }

            // Two empty rows, one per side, so the edit screen gets two rows and the size checks
            // in setEditMatch and setScores() can pass. They are appended on each call.
            scoreList.add(new EditScoreList("", "", "", "", "", "", ""));
            scoreList.add(new EditScoreList("", "", "", "", "", "", ""));

        } catch (NumberFormatException e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setDetails: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Fills up to five set columns from a JSON array, one element per set. For
     * [{"score1":"6","score2":"4"},{"score1":"3","score2":"6"}] txtsetOne1 shows 6, txtsetTwo1 4,
     * txtsetOne2 3 and txtsetTwo2 6. An array longer than five fills nothing, and a missing key
     * stops filling at that set.
     */
    private void setScores(String details) {
        if (details.length() >= 1) {
            try {
                // This local array shadows the field, so the field that setEditMatch sends is not
                // touched here.
                JSONArray jsonArray = new JSONArray(details);
                if (jsonArray.length() > 0) {
                    if (jsonArray.length() == 1) {
                        txtsetOne1.setText(jsonArray.getJSONObject(0).getString("score1"));
                        txtsetTwo1.setText(jsonArray.getJSONObject(0).getString("score2"));
                    } else if (jsonArray.length() == 2) {
                        txtsetOne1.setText(jsonArray.getJSONObject(0).getString("score1"));
                        txtsetTwo1.setText(jsonArray.getJSONObject(0).getString("score2"));
                        txtsetOne2.setText(jsonArray.getJSONObject(1).getString("score1"));
                        txtsetTwo2.setText(jsonArray.getJSONObject(1).getString("score2"));
                    } else if (jsonArray.length() == 3) {
                        txtsetOne1.setText(jsonArray.getJSONObject(0).getString("score1"));
                        txtsetTwo1.setText(jsonArray.getJSONObject(0).getString("score2"));
                        txtsetOne2.setText(jsonArray.getJSONObject(1).getString("score1"));
                        txtsetTwo2.setText(jsonArray.getJSONObject(1).getString("score2"));
                        txtsetOne3.setText(jsonArray.getJSONObject(2).getString("score1"));
                        txtsetTwo3.setText(jsonArray.getJSONObject(2).getString("score2"));
                    } else if (jsonArray.length() == 4) {
                        txtsetOne1.setText(jsonArray.getJSONObject(0).getString("score1"));
                        txtsetTwo1.setText(jsonArray.getJSONObject(0).getString("score2"));
                        txtsetOne2.setText(jsonArray.getJSONObject(1).getString("score1"));
                        txtsetTwo2.setText(jsonArray.getJSONObject(1).getString("score2"));
                        txtsetOne3.setText(jsonArray.getJSONObject(2).getString("score1"));
                        txtsetTwo3.setText(jsonArray.getJSONObject(2).getString("score2"));
                        txtsetOne4.setText(jsonArray.getJSONObject(3).getString("score1"));
                        txtsetTwo4.setText(jsonArray.getJSONObject(3).getString("score2"));
                    } else if (jsonArray.length() == 5) {
                        txtsetOne1.setText(jsonArray.getJSONObject(0).getString("score1"));
                        txtsetTwo1.setText(jsonArray.getJSONObject(0).getString("score2"));
                        txtsetOne2.setText(jsonArray.getJSONObject(1).getString("score1"));
                        txtsetTwo2.setText(jsonArray.getJSONObject(1).getString("score2"));
                        txtsetOne3.setText(jsonArray.getJSONObject(2).getString("score1"));
                        txtsetTwo3.setText(jsonArray.getJSONObject(2).getString("score2"));
                        txtsetOne4.setText(jsonArray.getJSONObject(3).getString("score1"));
                        txtsetTwo4.setText(jsonArray.getJSONObject(3).getString("score2"));
                        txtsetOne5.setText(jsonArray.getJSONObject(4).getString("score1"));
                        txtsetTwo5.setText(jsonArray.getJSONObject(4).getString("score2"));
                    }
                }
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE) Log.e(TAG, "setScores: ", e);
                Analytics.sendCrashReport(e);
            }
        }
    }

    /**
     * Binds every view field from the inflated root and applies typefaces; the other setup steps
     * depend on these fields.
     */
    private void setViews() {
        try {
            // The progress dialog is created here, before any click can show it.
            dialog = new CustomProgressDialog(getActivity());
            txtDate = (TextView) view.findViewById(R.id.txt_date);
            txtDate.setTypeface(General.getLightTypeface());
            ((TextView) view.findViewById(R.id.txt_match_final)).setTypeface(General.getLightTypeface());
            txtEditDescr = (TextView) view.findViewById(R.id.edit_match_descr_text);
            txtEditDescr.setTypeface(General.getLightTypeface());
            editMatchLayout = (LinearLayout) view.findViewById(R.id.edit_match_descr_layout);
            confirmMatchBottomLayout = (LinearLayout) view.findViewById(R.id.confirm_match_bottom);
            txtpl1 = (TextView) view.findViewById(R.id.txt_pl1_match);
            txtpl2 = (TextView) view.findViewById(R.id.txt_pl2_match);
            txtpl3 = (TextView) view.findViewById(R.id.txt_pl3_match);
            txtpl4 = (TextView) view.findViewById(R.id.txt_pl4_match);
            txtScore1 = (TextView) view.findViewById(R.id.txt_score_1);
            txtScore2 = (TextView) view.findViewById(R.id.txt_score_2);
            txtConfirm = (TextView) view.findViewById(R.id.btn_match_confirmation);
            txtUnconfirm = (TextView) view.findViewById(R.id.btn_match_unconfirm);
            imgpl1 = (ImageView) view.findViewById(R.id.player1_img);
            imgpl2 = (ImageView) view.findViewById(R.id.player2_img);
            imgpl3 = (ImageView) view.findViewById(R.id.player3_img);
            imgpl4 = (ImageView) view.findViewById(R.id.player4_img);
            imgBg = (ImageView) view.findViewById(R.id.court_img);
            imgNation1 = (ImageView) view.findViewById(R.id.img_nation_pl1);
            imgNation2 = (ImageView) view.findViewById(R.id.img_nation_pl2);
            imgNation3 = (ImageView) view.findViewById(R.id.img_nation_pl3);
            imgNation4 = (ImageView) view.findViewById(R.id.img_nation_pl4);
            imgShare = (ImageView) view.findViewById(R.id.match_icon_share);
            progressBarShare = (ProgressBar) view.findViewById(R.id.share_progress);
            layoutShare = (RelativeLayout) view.findViewById(R.id.share_layout);
            layoutPl3 = (LinearLayout) view.findViewById(R.id.layout_match_pl3);
            layoutPl4 = (LinearLayout) view.findViewById(R.id.layout_match_pl4);
            txtsetOne1 = (TextView) view.findViewById(R.id.score_set_one_1);
            txtsetOne2 = (TextView) view.findViewById(R.id.score_set_one_2);
            txtsetOne3 = (TextView) view.findViewById(R.id.score_set_one_3);
            txtsetOne4 = (TextView) view.findViewById(R.id.score_set_one_4);
            txtsetOne5 = (TextView) view.findViewById(R.id.score_set_one_5);
            txtsetTwo1 = (TextView) view.findViewById(R.id.score_set_two_1);
            txtsetTwo2 = (TextView) view.findViewById(R.id.score_set_two_2);
            txtsetTwo3 = (TextView) view.findViewById(R.id.score_set_two_3);
            txtsetTwo4 = (TextView) view.findViewById(R.id.score_set_two_4);
            txtsetTwo5 = (TextView) view.findViewById(R.id.score_set_two_5);
            txtSetsscore1 = (TextView) view.findViewById(R.id.score_list_score_one_1);
            txtSetsscore2 = (TextView) view.findViewById(R.id.score_list_score_two_1);
            txtPlayers1 = (TextView) view.findViewById(R.id.score_list_name1);
            txtplayers2 = (TextView) view.findViewById(R.id.score_list_name2);

            // The column headers are local because only their typeface is set.
            TextView txtSum = (TextView) view.findViewById(R.id.txt_sum);
            TextView txtS1 = (TextView) view.findViewById(R.id.txt_s_1);
            TextView txtS2 = (TextView) view.findViewById(R.id.txt_s_2);
            TextView txtS3 = (TextView) view.findViewById(R.id.txt_s_3);
            TextView txtS4 = (TextView) view.findViewById(R.id.txt_s_4);
            TextView txtS5 = (TextView) view.findViewById(R.id.txt_s_5);


            txtSum.setTypeface(General.getLightTypeface());
            txtS2.setTypeface(General.getLightTypeface());
            txtS3.setTypeface(General.getLightTypeface());
            txtS4.setTypeface(General.getLightTypeface());
            txtS5.setTypeface(General.getLightTypeface());
            txtS1.setTypeface(General.getLightTypeface());

            txtsetOne1.setTypeface(General.getMediumTypeface());
            txtsetOne2.setTypeface(General.getMediumTypeface());
            txtsetOne3.setTypeface(General.getMediumTypeface());
            txtsetOne4.setTypeface(General.getMediumTypeface());
            txtsetOne5.setTypeface(General.getMediumTypeface());
            txtsetTwo1.setTypeface(General.getMediumTypeface());
            txtsetTwo2.setTypeface(General.getMediumTypeface());
            txtsetTwo3.setTypeface(General.getMediumTypeface());
            txtsetTwo4.setTypeface(General.getMediumTypeface());
            txtsetTwo5.setTypeface(General.getMediumTypeface());

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Wires the confirm, edit/unconfirm and share buttons; the click handlers read mode at click
     * time.
     */
    private void setListeners() {

        try {
            // Set Click Listeners for 'Match Confirm' button
            txtConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The flag is set before the request starts, and every response, error and
                        // network-failure path resets it.
                        if (!confirmClicked) {
                            confirmClicked = true;
                            // In decline mode the same button sends the edited score instead of
                            // confirming.
                            if (mode.equals("decline")) {
                                setEditMatch();
                            } else {
                                // The dialog is shown only for the confirm path; the edit path
                                // shows no progress.
                                dialog.show();
                                postMatchConfirm();
                            }
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            // Set Click Listeners for 'Match Unconfirmed' button
            txtUnconfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // In decline mode the button opens AddSetsActivity with the current rows
                        // and side names; the result returns through onActivityResult with
                        // ADD_SETS_RESULT.
                        if (mode.equals("decline")) {
                            int gameSet = Integer.parseInt(gameset);
                            if (Constants.DEBUG_MODE)
                                Log.d(TAG, "onClick() returned: GameSet is " + gameSet + " and Sum 1 is " + String.valueOf(sum1) + "  and Sum2 is " + String.valueOf(sum2));
                            Intent intent = new Intent(getActivity(), AddSetsActivity.class);
                            intent.putParcelableArrayListExtra("ScoreList", scoreList);
                            intent.putExtra("player1", txtPlayers1.getText().toString());
                            intent.putExtra("player2", txtplayers2.getText().toString());
                            intent.putExtra("from", "edit");
                            startActivityForResult(intent, ADD_SETS_RESULT);
                        } else {
                            // In every other mode it opens the UnConfirmFragment dialog for this
                            // match, passing the token, type, alert id and walkover data, with an
                            // empty reason.
                            UnConfirmFragment fragment = UnConfirmFragment.newInstance("match", from, token, matchType, alertID, "", walkOver, walkOverID);
                            fragment.show(getActivity().getSupportFragmentManager(), "UnConfirmFragment");
                        }
                    } catch (NumberFormatException e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            // bottomSheetBuilder is created later in onCreateView, but it exists by the time a
            // click can happen.
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetBuilder.show(getActivity());

                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Builds the edit request from the two edited rows; equal totals are refused with a message
     * and the button is unlocked. Totals are compared as strings, so "2" and "2" count as equal.
     */
    private void setEditMatch() {
        try {
            if (scoreList.size() == 2) {

                if (scoreList.get(0).getSum().equals(scoreList.get(1).getSum())) {

                    MyMessage.showStatusMessages("Result cannot be equal.", MyMessage.MSG_LENGTH, 0);
                    confirmClicked = false;
                    return;

                } else {

                    JSONObject body = new JSONObject();
                    // The user id and token come from the shared preferences; the token is stored
                    // encrypted and decrypted before sending.
                    body.put("user_id", prefs.getString("tennis_book.user_id", ""));
                    body.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                    body.put("match_id", match_id);
                    body.put("match_type", matchType);
                    // jsonArray is the "scoreArray" returned by AddSetsActivity.
                    body.put("score", jsonArray);

                    sendEditMatch(body);

                }
            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setEditMatch: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Posts the edit as a raw JSON body; on success it shows the server message, reloads alerts
     * when opened from alerts, and leaves the screen.
     */
    private void sendEditMatch(JSONObject body) {
        try {

            if (General.isNetworkAvailable()) {

                String url = getResources().getString(R.string.matches_edit);
                // Final so the anonymous request subclass can read it in getBody.
                final String requestBody = body.toString();

                if (Constants.DEBUG_MODE) System.out.println("Edit Match Body: " + requestBody);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (Constants.DEBUG_MODE) Log.e("SendMatchResponse", response);
                                    confirmClicked = false;
                                    // An empty response only unlocks the button; no message is
                                    // shown.
                                    if (response.length() > 0) {
                                        JSONObject mainObj = new JSONObject(response);
                                        if (mainObj.length() > 0) {
                                            if (mainObj.has("status")) {
                                                // A status other than "success" shows the server's
                                                // "reason"; a response without "status" shows
                                                // nothing.
                                                if (mainObj.getString("status").equals("success")) {
                                                    MyMessage.showStatusMessages(mainObj.getString("message"), MyMessage.MSG_LENGTH, 1);
                                                    Log.i(TAG, "onResponse: from " + from);
                                                    // From alerts, the alert list is refreshed before
                                                    // popping; otherwise the back stack is popped
                                                    // directly.
                                                    if (from.equals("alerts")) {
                                                        if (mListener != null)
                                                            mListener.reloadAlerts("match", alertID);
                                                        closeFragment();
                                                    } else {
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                    }

                                                } else {
                                                    MyMessage.showStatusMessages(mainObj.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                    confirmClicked = false;
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE) Log.e("Volley error", error.toString());
                        confirmClicked = false;
                        MyMessage.showStatusMessages("There was an error. Try again later", MyMessage.MSG_LENGTH, 0);
                    }
                }) {
                    // Declaring JSON makes the body sent as raw JSON rather than the form encoding
                    // Volley uses by default.
                    @Override
                    public String getBodyContentType() {
                        return String.format("application/json; charset=utf-8");
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        byte[] body = null;
                        try {
                            body = requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        }
                        return body;
                    }
                };
                // The request is tagged with this class name when queued.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(stringRequest, getClass().getName());
            } else {
                confirmClicked = false;
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "sendEditMatch: ", e);
            confirmClicked = false;
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Returns the "from" argument, such as "alerts", which decides where the screen goes after an
     * edit or confirm.
     */
    public String getFrom(){
        return from;
    }

    /**
     * Pops the top back stack entry; a detached fragment's null activity throws and is caught.
     */
    public void closeFragment(){

        try {
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "closeFragment: " , e );
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Sends the confirmation as form parameters. On success it marks fromMatchConfirm and
     * isWallPost and renders the share image, leaving the dialog open until shareMatch dismisses
     * it; errors and bad responses dismiss it at once.
     */
    private void postMatchConfirm() {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.matches_confirmation);
                StringRequest request = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    confirmClicked = false;
                                    if (Constants.DEBUG_MODE)
                                        Log.d(TAG, "onResponse() returned: " + response);

                                    // A non-JSON response throws and is handled as a failed
                                    // confirm.
                                    JSONObject mainObj = new JSONObject(response);

                                    if (mainObj.has("status")) {
                                        if (mainObj.getString("status").equals("success")) {
                                            if (mainObj.has("message"))
                                                MyMessage.showStatusMessages(mainObj.getString("message"), MyMessage.MSG_LENGTH, 1);
                                            else
                                                MyMessage.showStatusMessages("Match Confirmed", MyMessage.MSG_LENGTH, 1);

                                            // These two flags make the image render lead to a wall
                                            // post followed by leaving this screen, rather than a
                                            // share chooser.
                                            fromMatchConfirm = true;
                                            isWallPost = true;

                                            pepareToShareMatch();

                                        } else if (mainObj.getString("status").equals("error")) {

                                            if (mainObj.has("reason"))
                                                MyMessage.showStatusMessages(mainObj.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                            else
                                                MyMessage.showStatusMessages("Match Not Confirmed", MyMessage.MSG_LENGTH, 0);

                                            dialog.dismiss();
                                        }
                                    }


                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                                    confirmClicked = false;
                                    MyMessage.showStatusMessages("Match Not Confirmed. Try again.", MyMessage.MSG_LENGTH, 0);
                                    Analytics.sendCrashReport(e);
                                    dialog.dismiss();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onErrorResponse: ", error);
                                confirmClicked = false;
                                MyMessage.showStatusMessages("Match Not Confirmed. Try again.", MyMessage.MSG_LENGTH, 0);
                                dialog.dismiss();

                            }
                        }
                ) {
                    // No getBody override, so Volley form-encodes these values; token is the
                    // deep-link token from the arguments.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("token", token);
                        params.put("match_type", matchType);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params);
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, getClass().getName());
            } else {
                // With no network the dialog opened by the click is closed before the error screen
                // opens.
                confirmClicked = false;
                dialog.dismiss();
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "postMatchConfirm: ", e);
            confirmClicked = false;
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Chooses the court background from court id ("1" clay, "2" grass, "3" hard, "4" carpet) and
     * time of day. Clay only loads for exactly "Day" or "Night"; the others use the night image
     * for any value other than "Day", so court "3" with "Evening" shows hard_night. An unknown
     * court id leaves the image unchanged.
     */
    private void setCourtImage(String court_id, String time) {
        try {
            switch (court_id) {
                case "1":
                    /** Clay **/
                    if (time.equals("Day")) {
                        // Local drawables are loaded through the application context, so no
                        // fragment context is needed.
                        Picasso.with(App.getAppContext()).load(R.drawable.clay_day).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgBg);
                    } else if (time.equals("Night")) {
                        Picasso.with(App.getAppContext()).load(R.drawable.clay_night).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgBg);
                    }
                    break;
                case "2":
                    /** Grass **/
                    if (time.equals("Day")) {
                        Picasso.with(App.getAppContext()).load(R.drawable.grass_day).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgBg);
                    } else {
                        Picasso.with(App.getAppContext()).load(R.drawable.grass_night).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgBg);
                    }
                    break;
                case "3":
                    /** HardCourt **/
                    if (time.equals("Day")) {
                        Picasso.with(App.getAppContext()).load(R.drawable.hard_day).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgBg);
                    } else {
                        Picasso.with(App.getAppContext()).load(R.drawable.hard_night).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgBg);
                    }
                    break;
                case "4":
                    /** Carpet Court **/
                    if (time.equals("Day")) {
                        Picasso.with(App.getAppContext()).load(R.drawable.carpet_day).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgBg);
                    } else {
                        Picasso.with(App.getAppContext()).load(R.drawable.carpet_night).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgBg);
                    }
                    break;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setCourtImage: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Looks up a country icon URL by id in the countries JSON cached in preferences. If the cache
     * is missing, invalid or has no matching id, the result is null, which Picasso loads as no
     * image (an empty string would make it throw). Ids are compared as strings.
     */
    private String getNationImg(String id) {
        String imgnation = null;
        try {
            JSONArray array = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
            // A linear scan that returns the icon of the first entry whose id matches.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // An entry lacking "id" or "icon" throws, ending the scan with the null result.
                if (obj.getString("id").equals(id)) {
                    imgnation = obj.getString("icon");
                    return imgnation;
                }
            }

        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getNationImg: ", e);
            Analytics.sendCrashReport(e);
        }

        return imgnation;
    }

    /**
     * Fails fast if the host cannot receive the reload and navigation callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listener stops late network callbacks from reaching a detached activity;
        // every use checks for null.
        super.onDetach();
        mListener = null;
    }

    /**
     * Blanks the totals and all five set cells so a shorter edited result does not keep old
     * values: after five sets, a three-set edit clears columns four and five.
     */
    private void clearAllFields() {

        try {
            txtScore1.setText("");
            txtScore2.setText("");
            txtSetsscore1.setText("");
            txtSetsscore2.setText("");
            txtsetOne1.setText("");
            txtsetOne2.setText("");
            txtsetOne3.setText("");
            txtsetOne4.setText("");
            txtsetOne5.setText("");
            txtsetTwo1.setText("");
            txtsetTwo2.setText("");
            txtsetTwo3.setText("");
            txtsetTwo4.setText("");
            txtsetTwo5.setText("");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "clearAllFields: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * A result without data, such as a cancelled edit, is ignored. Otherwise the returned rows
     * replace scoreList, "scoreArray" must be a JSON array string, and the screen is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_SETS_RESULT && data != null) {
            try {
                scoreList.clear();
                scoreList = data.getParcelableArrayListExtra("ScoreList");
                jsonArray = new JSONArray(data.getStringExtra("scoreArray"));
                setScores();
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE) Log.e(TAG, "onActivityResult: ", e);
                Analytics.sendCrashReport(e);
            }
        }
    }

    /**
     * Redraws totals and set cells from the edited rows and reveals the hidden confirm button so
     * the edit can be sent; it needs exactly two rows.
     */
    private void setScores() {
        try {
            clearAllFields();
            if (scoreList.size() == 2) {
                txtSetsscore1.setText(scoreList.get(0).getSum());
                txtSetsscore2.setText(scoreList.get(1).getSum());
                txtScore1.setText(scoreList.get(0).getSum());
                txtScore2.setText(scoreList.get(1).getSum());
                txtsetOne1.setText(scoreList.get(0).getSet1());
                txtsetOne2.setText(scoreList.get(0).getSet2());
                txtsetOne3.setText(scoreList.get(0).getSet3());
                txtsetOne4.setText(scoreList.get(0).getSet4());
                txtsetOne5.setText(scoreList.get(0).getSet5());
                txtsetTwo1.setText(scoreList.get(1).getSet1());
                txtsetTwo2.setText(scoreList.get(1).getSet2());
                txtsetTwo3.setText(scoreList.get(1).getSet3());
                txtsetTwo4.setText(scoreList.get(1).getSet4());
                txtsetTwo5.setText(scoreList.get(1).getSet5());
                txtConfirm.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setScores: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Removes the pending share reset so it cannot touch views after they are gone, and drops
     * click listeners and view references held by this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {

            if (shareHandler != null && shareRunnable != null) {
                shareHandler.removeCallbacks(shareRunnable);
                shareRunnable = null;
                shareHandler = null;
            }
            if (imgBg != null) imgBg = null;
            if (txtConfirm != null) {
                txtConfirm.setOnClickListener(null);
                txtConfirm = null;
            }
            if (txtUnconfirm != null) {
                txtUnconfirm.setOnClickListener(null);
                txtUnconfirm = null;
            }
            if (imgpl1 != null) imgpl1 = null;
            if (imgpl2 != null) imgpl2 = null;
            if (imgpl3 != null) imgpl3 = null;
            if (imgpl4 != null) imgpl4 = null;
            if (view != null) view = null;
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Receives the Uri of the rendered match image. Without wall posting it opens a share chooser;
     * otherwise it opens WallPostActivity with the image, players, doubles flag and match id, and
     * after a confirm leaves this screen. In both cases the share icon and shareClicked are
     * restored 1500 ms later.
     */
    public void shareMatch(Uri uri) {

        try {
            if (General.isNetworkAvailable()) {

                // Rechecked here because permission can be revoked between the render and this
                // call; if it is missing, the prompt appears and nothing is shared.
                if (checkPermissionREAD_EXTERNAL_STORAGE(getActivity())) {

                    if (!isWallPost) {

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(intent, "Share image using"));

                    } else {
                        Intent intent = new Intent(getActivity(), WallPostActivity.class);
                        intent.putExtra("isMatchImagePost", true);
                        intent.putExtra("matchImageUri", uri.toString());
                        intent.putStringArrayListExtra("matchPlayersList", matchPostUsers);
                        intent.putExtra("isDouble", is_double);
                        intent.putExtra("matchId", match_id);
                        startActivity(intent);

                        // After a confirm, alerts are reloaded and the screen popped when opened
                        // from alerts; otherwise the listener goes home.
                        if (fromMatchConfirm) {
                            if (from.equals("alerts")) {
                                if (mListener != null)
                                    mListener.reloadAlerts("match", alertID);
                                closeFragment();
                            } else {
                                if (mListener != null) mListener.goToHome();
                            }
                        }
                        // The dialog is dismissed only on the wall-post path, which is the path a
                        // confirm takes.
                        dialog.dismiss();

                    }


                    shareHandler = new Handler();
                    shareRunnable = new Runnable() {
                        @Override
                        public void run() {
                            imgShare.setVisibility(View.VISIBLE);
                            progressBarShare.setVisibility(View.GONE);
                            shareClicked = false;
                        }
                    };
                    // The reset runs on the main thread after 1500 ms, re-enabling sharing.
                    shareHandler.postDelayed(shareRunnable, 1500);

                }
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * From Android 6.0 the permission is checked at runtime and requested when missing, returning
     * false at once; the answer arrives in onRequestPermissionsResult. Older versions return true.
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The fragment's own requestPermissions is used so the result comes back to this
                // fragment.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * On a grant the image is rendered with the current isWallPost, continuing the interrupted
     * share. An empty result array, as when the prompt is cancelled, counts as a denial and closes
     * the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                try {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        MatchShareView matchShareView = new MatchShareView(getActivity());
                        matchShareView.getImageFromView(title, matchdata, walkOver, walkOverID, isWallPost);
                    } else {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onRequestPermissionsResult: ", e);
                }
                break;
        }
    }

}
