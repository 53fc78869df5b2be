/*
 * Shows the summary screen after a match is entered. A factory packs players, scores and walkover
 * details into the fragment arguments as strings, and onCreate reads them back into fields.
 * onCreateView then inflates the layout and runs setViews, setListeners, sendAnalyticsEvent,
 * setData and setAd in that order; setViews must come first because every later step reads the
 * view fields it fills. setData fills names, avatars, flags, the court background and per-set
 * scores, reading court, time, date and the country list from the shared preferences. setAd reads
 * a cached banner list from the same preferences and may show a tappable banner whose taps are
 * reported through sendClick, while the host activity, held as mListener between onAttach and
 * onDetach, performs the navigation.
 */
package net.calroren.tennisbook.newMatch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.home.HomeFragment;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchResultFragment extends Fragment {
    /**
     * Tag for the debug log lines and error logs written by every catch block in this class.
     */
    private static final String TAG = "matchResultFragment";

    /**
     * Bundle keys. newInstance writes each value under one of these keys and onCreate reads it
     * back under the same key, so renaming a key in one place without the other makes onCreate
     * read null for that value.
     */
    private static final String MATCHDATA = "matchdata";
    private static final String MATCHTYPE = "matchtype";
    private static final String MATCHPLCOUNT = "matchplcount";
    private static final String WALKOVER = "walkover";
    private static final String WALKOVER_ID = "walkoverId";
    private static final String SCORE1 = "score1";
    private static final String SCORE2 = "score2";
    private static final String ID_PL_1 = "idpl1";
    private static final String ID_PL_2 = "idpl2";
    private static final String ID_PL_3 = "idpl3";
    private static final String ID_PL_4 = "idpl4";
    private static final String TXT_PL_1 = "txtpl1";
    private static final String TXT_PL_2 = "txtpl2";
    private static final String TXT_PL_3 = "txtpl3";
    private static final String TXT_PL_4 = "txtpl4";
    private static final String IMG_PL_1 = "imgpl1";
    private static final String IMG_PL_2 = "imgpl2";
    private static final String IMG_PL_3 = "imgpl3";
    private static final String IMG_PL_4 = "imgpl4";
    private static final String NAT_PL_1 = "natpl1";
    private static final String NAT_PL_2 = "natpl2";
    private static final String NAT_PL_3 = "natpl3";
    private static final String NAT_PL_4 = "natpl4";

    /**
     * Argument values as received. All of them are strings, even the counts and scores, and all
     * stay null when the fragment is created without arguments. matchdata is JSON text whose
     * "score" entry lists the per-set scores.
     */
    private String matchdata;
    private String matchType;
    /**
     * Player count: "2" selects the singles branch of setData and "4" the doubles branch. Any
     * other value fills neither branch, and sendAnalyticsEvent reports it as DOUBLE.
     */
    private String matchPlCount;
    /**
     * walkover is compared with the exact text "true". walkoverid is compared with id_pl1 and then
     * id_pl2 to choose which name row setData marks as walkover.
     */
    private String walkover;
    private String walkoverid;
    /**
     * Overall scores for the two sides. setData parses both with Integer.parseInt, so they must be
     * integer text such as "2" for the winner highlight and the set rows to be reached.
     */
    private String score1,score2;
    private String id_pl1,id_pl2,id_pl3,id_pl4;
    private String txt_pl1,txt_pl2,txt_pl3,txt_pl4;
    /**
     * Each value is "defaultWoman", "defaultMan" or an image path for Picasso. setData switches on
     * these strings, and a switch on a null String throws, so a null here stops setData at that
     * player.
     */
    private String img_pl1,img_pl2,img_pl3,img_pl4;
    /**
     * Country ids that getNationImg looks up in the cached country list to find each player's flag
     * icon.
     */
    private String nat_pl1,nat_pl2,nat_pl3,nat_pl4;
    /**
     * View references found once in setViews and filled later by setData and setScores.
     */
    private TextView txtDate, txtPlayers1,txtplayers2;
    private TextView txtpl1,txtpl2,txtpl3,txtpl4;
    private View view;
    private ImageView imgpl1,imgpl2,imgpl3,imgpl4,imgNation1,imgNation2,imgNation3,imgNation4,imgBg;
    private TextView txtsetOne1,txtsetOne2,txtsetOne3,txtsetOne4,txtsetOne5;
    private TextView txtsetTwo1,txtsetTwo2,txtsetTwo3,txtsetTwo4,txtsetTwo5;
    private TextView txtSetsscore1,txtSetsscore2;
    private TextView txtScore1, txtScore2 , txtVs;
    private LinearLayout layoutPl3,layoutPl4, btn_continue;


    /**
     * Assigned at the start of onCreateView, before setData, setAd and sendClick read the match,
     * banner, country and user values from it.
     */
    private SharedPreferences prefs;
    /**
     * Host activity set in onAttach and cleared in onDetach. Each click handler checks it for null
     * before use.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Banner slot. setAd sets its image and click handler only when the cached banner list holds
     * an active entry for this screen.
     */
    SimpleDraweeView imgBanner;

    public MatchResultFragment() {
        // Required empty public constructor
    }

    /**
     * Stores every value in the arguments Bundle, which the framework keeps and hands back when it
     * re-creates the fragment, so the values survive where plain fields would not. The 23
     * parameters are all positional strings, so swapping two of them at a call site still compiles
     * but shows the wrong data.
     */
    public static MatchResultFragment newInstance(String matchdata,String matchType,String matchPlCount,String walkover,String walkoverid,String score1,String score2,String id_pl1,String id_pl2,String id_pl3, String id_pl4, String txt_pl1, String txt_pl2,String txt_pl3,String txt_pl4,String img_pl1,String img_pl2,String img_pl3, String img_pl4,String nat_pl1,String nat_pl2,String nat_pl3,String nat_pl4) {
        MatchResultFragment fragment = new MatchResultFragment();
        Bundle args = new Bundle();
        args.putString(MATCHDATA, matchdata);
        args.putString(MATCHTYPE, matchType);
        args.putString(MATCHPLCOUNT,matchPlCount);
        args.putString(WALKOVER,walkover);
        args.putString(WALKOVER_ID,walkoverid);
        args.putString(SCORE1,score1);
        args.putString(SCORE2,score2);
        args.putString(ID_PL_1,id_pl1);
        args.putString(ID_PL_2,id_pl2);
        args.putString(ID_PL_3,id_pl3);
        args.putString(ID_PL_4,id_pl4);
        args.putString(TXT_PL_1,txt_pl1);
        args.putString(TXT_PL_2,txt_pl2);
        args.putString(TXT_PL_3,txt_pl3);
        args.putString(TXT_PL_4,txt_pl4);
        args.putString(IMG_PL_1,img_pl1);
        args.putString(IMG_PL_2,img_pl2);
        args.putString(IMG_PL_3,img_pl3);
        args.putString(IMG_PL_4,img_pl4);
        args.putString(NAT_PL_1,nat_pl1);
        args.putString(NAT_PL_2,nat_pl2);
        args.putString(NAT_PL_3,nat_pl3);
        args.putString(NAT_PL_4,nat_pl4);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null. The helpers then throw on their first equals
        // or length call and end in their own catch blocks, leaving the screen unfilled.
        if (getArguments() != null) {
            matchdata = getArguments().getString(MATCHDATA);
            matchType = getArguments().getString(MATCHTYPE);
            matchPlCount = getArguments().getString(MATCHPLCOUNT);
            walkover = getArguments().getString(WALKOVER);
            walkoverid = getArguments().getString(WALKOVER_ID);
            score1 = getArguments().getString(SCORE1);
            score2 = getArguments().getString(SCORE2);
            id_pl1 = getArguments().getString(ID_PL_1);
            id_pl2 = getArguments().getString(ID_PL_2);
            id_pl3 = getArguments().getString(ID_PL_3);
            id_pl4 = getArguments().getString(ID_PL_4);
            txt_pl1 = getArguments().getString(TXT_PL_1);
            txt_pl2 = getArguments().getString(TXT_PL_2);
            txt_pl3 = getArguments().getString(TXT_PL_3);
            txt_pl4 = getArguments().getString(TXT_PL_4);
            img_pl1 = getArguments().getString(IMG_PL_1);
            img_pl2 = getArguments().getString(IMG_PL_2);
            img_pl3 = getArguments().getString(IMG_PL_3);
            img_pl4 = getArguments().getString(IMG_PL_4);
            nat_pl1 = getArguments().getString(NAT_PL_1);
            nat_pl2 = getArguments().getString(NAT_PL_2);
            nat_pl3 = getArguments().getString(NAT_PL_3);
            nat_pl4 = getArguments().getString(NAT_PL_4);
        }
    }

    /**
     * Inflates the layout and fills it. Each helper catches its own exceptions, so one failing
     * step does not stop the next, and the outer catch only covers the lines without a guard of
     * their own. The inflated view is returned in every case, even after an error.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_match_result, container, false);
        try {
            // Must run before setData and setAd. A failure here skips all the helpers below and
            // goes straight to the outer catch.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // Finds the view fields. If it fails partway, the fields after the failing lookup stay
            // null and the later helpers fail inside their own catch blocks.
            setViews();
            setListeners();
            sendAnalyticsEvent();
            setData();
            setAd();

            //header layout
            General.setIncludeHeaderLayout(view, "MATCH RESULT", 0, true,R.drawable.set_new_match);

            // Reports the screen with the same title that the header layout above displays.
            Analytics.sendScreen("MATCH RESULT");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    /**
     * Builds an event label from the player count and match type. For example, matchPlCount "2"
     * with matchType "3" gives "SINGLE LADDER MATCH". Any count other than "2" counts as DOUBLE,
     * and a type outside "1" to "4" still sends the event with an empty label.
     */
    private void sendAnalyticsEvent() {
        try {
            String plMode = "";
            // A null matchPlCount throws here, so the catch logs it and no event is sent.
            if (matchPlCount.equals("2")) {
                plMode = "SINGLE";
            } else plMode = "DOUBLE";

            String result = "";

            switch (matchType) {
                case "1":
                    result = plMode + " FRIENDLY MATCH";
                    break;
                case "2":
                    result = plMode + " TOURNAMENT MATCH";
                    break;
                case "3":
                    result = plMode + " LADDER MATCH";
                    break;
                case "4":
                    result = plMode + " LEAGUE MATCH";
                    break;
            }

            // The category stays "NEW MATCH" for every combination; only the label varies.
            Analytics.sendEvent("NEW MATCH", result);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendAnalyticsEvent: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Wires the continue button. A failure here, such as a missing button after setViews failed,
     * is only logged and reported.
     */
    private void setListeners() {
        try {
            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a new home screen with empty arguments each time the button is
                    // tapped.
                    HomeFragment f = HomeFragment.newInstance("", "");
                    // After onDetach mListener is null, so a late tap does nothing instead of
                    // throwing.
                    if (mListener != null) {
                        mListener.changeFragmentNoBackStack(f, "HomeFragment");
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
     * Looks up every view once and applies typefaces. The final-score caption and the set header
     * labels are kept as locals because nothing later changes them.
     */
    private void setViews() {
        try {
            txtDate = (TextView) view.findViewById(R.id.txt_date);
            // Light typeface for the date line; setData replaces its text only when a date
            // description is stored.
            txtDate.setTypeface(General.getLightTypeface());

            TextView txtFinal = (TextView) view.findViewById(R.id.txt_match_final);
            txtFinal.setTypeface(General.getLightTypeface());

            // Kept as a field because setData turns it white for night doubles matches.
            txtVs = (TextView) view.findViewById(R.id.txt_vs);
            // Background image that setData picks from the stored court and time values.
            imgBg = (ImageView) view.findViewById(R.id.match_result_bg);

            txtpl1 = (TextView) view.findViewById(R.id.txt_pl1_match);
            txtpl2 = (TextView) view.findViewById(R.id.txt_pl2_match);
            txtpl3 = (TextView) view.findViewById(R.id.txt_pl3_match);
            txtpl4 = (TextView) view.findViewById(R.id.txt_pl4_match);

            txtScore1 = (TextView) view.findViewById(R.id.txt_score_1);
            txtScore2 = (TextView) view.findViewById(R.id.txt_score_2);

            imgpl1 = (ImageView) view.findViewById(R.id.player1_img);
            imgpl2 = (ImageView) view.findViewById(R.id.player2_img);
            imgpl3 = (ImageView) view.findViewById(R.id.player3_img);
            imgpl4 = (ImageView) view.findViewById(R.id.player4_img);

            imgNation1 = (ImageView) view.findViewById(R.id.img_nation_pl1);
            imgNation2 = (ImageView) view.findViewById(R.id.img_nation_pl2);
            imgNation3 = (ImageView) view.findViewById(R.id.img_nation_pl3);
            imgNation4 = (ImageView) view.findViewById(R.id.img_nation_pl4);

            // Slots for the third and fourth players, made visible only by the doubles branch of
            // setData.
            layoutPl3 = (LinearLayout) view.findViewById(R.id.layout_match_pl3);
            layoutPl4 = (LinearLayout) view.findViewById(R.id.layout_match_pl4);

            // Two rows of five set cells: txtsetOne* for the first side and txtsetTwo* for the
            // second. setScores fills them by set index, starting from cell 1.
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

            // Totals column of the score table. setData writes the overall scores into it.
            txtSetsscore1 = (TextView) view.findViewById(R.id.score_list_score_one_1);
            txtSetsscore2 = (TextView) view.findViewById(R.id.score_list_score_two_1);

            // Name rows of the score table. They hold single names in singles and "/"-joined pairs
            // in doubles.
            txtPlayers1 = (TextView) view.findViewById(R.id.score_list_name1);
            txtplayers2 = (TextView) view.findViewById(R.id.score_list_name2);

            TextView txtSum = (TextView) view.findViewById(R.id.txt_sum);
            TextView txt_s_one = (TextView) view.findViewById(R.id.txt_s_1);
            TextView txt_s_two = (TextView) view.findViewById(R.id.txt_s_2);
            TextView txt_s_three = (TextView) view.findViewById(R.id.txt_s_3);
            TextView txt_s_four = (TextView) view.findViewById(R.id.txt_s_4);
            TextView txt_s_five = (TextView) view.findViewById(R.id.txt_s_5);

            txtSum.setTypeface(General.getLightTypeface());
            txt_s_two.setTypeface(General.getLightTypeface());
            txt_s_three.setTypeface(General.getLightTypeface());
            txt_s_four.setTypeface(General.getLightTypeface());
            txt_s_five.setTypeface(General.getLightTypeface());
            txt_s_one.setTypeface(General.getLightTypeface());

            // Medium typeface for all ten set cells. The header labels above use the light face.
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

            imgBanner = (SimpleDraweeView) view.findViewById(R.id.img_banner);

            // The continue button is a LinearLayout, so this cast must match the layout's element
            // type.
            btn_continue = (LinearLayout) view.findViewById(R.id.btn_continue);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Reads the banner list cached in the preferences and sets up imgBanner for the entry whose
     * position is "match_end_screen". Nothing is shown when the cache is empty, when no entry
     * matches, or when the matching status is not 1.
     */
    private void setAd() {
        try {
            // Stays 0 when no entry matches, which keeps the banner hidden.
            int status = 0;


            // An empty cache skips all parsing, so a missing banner list is not reported as a
            // crash.
            if (!prefs.getString("tennis_book.banners_response", "").equals("")) {
                try {
                    JSONArray bannersResponse = new JSONArray(prefs.getString("tennis_book.banners_response", ""));
                    if (bannersResponse.length() >= 1) {
                        // Each matching entry overwrites status, so the last match wins. For
                        // example, matching entries with status 1 and then 0 leave status 0.
                        for (int i = 0; i < bannersResponse.length(); i++) {
                            JSONObject adObj = bannersResponse.getJSONObject(i);

                            if (adObj.getString("position").equals("match_end_screen")) {
                                status = adObj.getInt("status");
                            }
                        }

                        if (status == 1 && bannersResponse.length() > 0) {
                            String type_id = "";
                            String token = "";
                            String img = "";
                            String page = "";
                            String url = "";

                            // This loop also keeps the fields of the last matching entry, the same
                            // entry whose status was checked above.
                            for (int i = 0; i < bannersResponse.length(); i++) {
                                JSONObject adObj = bannersResponse.getJSONObject(i);

                                if (adObj.getString("position").equals("match_end_screen")) {
                                    type_id = adObj.getString("type_id");
                                    // The result is discarded, but getString throws JSONException
                                    // when a key is missing. So type, video, color_type and
                                    // close_btn must be present, or the inner catch skips the
                                    // banner before any image is set.
                                    adObj.getString("type");
                                    token = adObj.getString("token");
                                    img = adObj.getString("img");
                                    url = adObj.getString("url");
                                    adObj.getString("video");
                                    page = adObj.getString("page");
                                    adObj.getString("color_type");
                                    adObj.getString("close_btn");
                                }
                            }

                            // type_id "1" shows an image only, "4" shows an image that opens an
                            // external link, and "5" shows an image that opens a screen inside the
                            // app. Any other value leaves the banner untouched.
                            switch (type_id) {
                                case "1":
                                    // An empty img leaves the banner hidden. This type sets no
                                    // click handler.
                                    if (img.length() >= 1) {
                                        Uri imageUri = Uri.parse(img);
                                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                                .setUri(imageUri)
                                                .setAutoPlayAnimations(true)
                                                .build();

                                        imgBanner.setController(controller);
                                        imgBanner.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case "4":
                                    // Unlike types "1" and "5", this type has no length check, so
                                    // the banner is made visible even when img is empty.
                                    Uri imageUri = Uri.parse(img);
                                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setUri(imageUri)
                                            .setAutoPlayAnimations(true)
                                            .build();

                                    imgBanner.setController(controller);
                                    imgBanner.setVisibility(View.VISIBLE);

                                    // Final copies are needed because the anonymous click listener
                                    // may only capture final locals.
                                    final String finalToken = token;
                                    final String finalUrl = url;

                                    imgBanner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The tap is reported before the external view is
                                            // opened.
                                            sendClick(finalToken);

                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(finalUrl));
                                            // This needs an app that handles ACTION_VIEW for the
                                            // url. If none exists, the tap is only logged.
                                            try {
                                                startActivity(intent);
                                            } catch (Exception ex) {
                                                if (Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", ex);
                                            }
                                        }
                                    });
                                    break;
                                case "5":
                                    // Requires more than one character, while type "1" accepts
                                    // one. The click listener below is set even when no image is
                                    // loaded.
                                    if (img.length() > 1) {
                                        Uri imageUriD = Uri.parse(img);
                                        AbstractDraweeController controllerD = Fresco.newDraweeControllerBuilder()
                                                .setUri(imageUriD)
                                                .setAutoPlayAnimations(true)
                                                .build();

                                        imgBanner.setController(controllerD);
                                        imgBanner.setVisibility(View.VISIBLE);
                                    }

                                    final String finalTokenD = token;
                                    final String finalPage = page;

                                    imgBanner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            sendClick(finalTokenD);

                                            if (mListener != null) {
                                                // The page value is handed to the host activity,
                                                // which decides what to open; nothing happens after
                                                // detach.
                                                mListener.openSpecificView(finalPage);
                                            }
                                        }
                                    });
                                    break;
                            }
                        }

                    }

                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setAd: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setAd: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Records the banner tap as an analytics event with the banner token, then posts the tap to
     * the server as form fields. When no network is available, neither the event nor the request
     * is sent.
     */
    private void sendClick(final String token) {
        try {
            if (General.isNetworkAvailable()) {
                Analytics.sendEvent("BANNER-MATCH-RESULT", token);

                // The endpoint comes from a string resource, so it can change without touching
                // this code.
                String post_url = getString(R.string.send_banner_click);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, post_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The server reply is only logged; nothing on screen depends on
                                // it.
                                Log.d("Main Ad Response", response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Failed posts are only logged in debug mode and are not retried
                                // here.
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "onErrorResponse: ", error);
                                }
                            }
                        }) {
                    // Volley calls this when it builds the POST body, so the user values are read
                    // from the preferences at send time, not at tap time.
                    @Override
                    protected Map<String, String> getParams() {
                        final Map<String, String> params = new HashMap<>();
                        // A missing stored user id is sent as an empty string rather than left
                        // out.
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        params.put("os", "ANDROID");
                        params.put("device", General.getDeviceName());
                        params.put("token", token);

                        if (Constants.DEBUG_MODE) {
                            // the user token is left out of the log
                            Map<String, String> loggedParams = new HashMap<>(params);
                            loggedParams.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + loggedParams);
                        }

                        return params;
                    }
                };
                // The request is tagged with this class's name and queued on the shared queue tied
                // to the activity.
                MyRequests.getInstance(getActivity()).addToRequestQueue(stringRequest, this.getClass().getName());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendClick: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Fills the result screen from the argument fields and the stored match settings. It runs the
     * player slots by player count, then the background, date, totals, winner or walkover marking,
     * and finally the per-set rows. Any uncaught exception stops every later step.
     */
    private void setData() {
        try {
            // Singles: slots 1 and 2 hold players 1 and 2, and each name row shows one name.
            if(matchPlCount.equals("2"))
            {
                // The first player's name goes both to the avatar slot and to the first
                // score-table row.
                txtpl1.setText(txt_pl1);
                txtPlayers1.setText(txt_pl1);
                txtplayers2.setText(txt_pl2);

                // Default avatar keys map to bundled drawables; any other value is loaded as an
                // image path.
                switch (img_pl1){
                    case "defaultWoman":
                        // NO_STORE and NO_CACHE make Picasso skip both reading and writing its
                        // memory cache, so a picture changed at the same path is loaded fresh.
                        Picasso.with(getContext())
                                .load(R.drawable.icon_woman)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl1);
                        break;
                    case "defaultMan":
                        Picasso.with(getContext())
                                .load(R.drawable.icon_man)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl1);
                        break;
                    default:
                        Picasso.with(getContext())
                                .load(img_pl1)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl1);
                        break;
                }

                // Flag icon looked up from the country list. A null result leaves the flag empty.
                Picasso.with(getContext())
                        .load(getNationImg(nat_pl1))
                        .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                        .into(imgNation1);

                txtpl2.setText(txt_pl2);


                switch (img_pl2){
                    case "defaultWoman":
                        Picasso.with(getContext())
                                .load(R.drawable.icon_woman)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl2);
                        break;
                    case "defaultMan":
                        Picasso.with(getContext())
                                .load(R.drawable.icon_man)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl2);
                        break;
                    default:
                        Picasso.with(getContext())
                                .load(img_pl2)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl2);
                        break;
                }

                Picasso.with(getContext())
                        .load(getNationImg(nat_pl2))
                        .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                        .into(imgNation2);

                // Large overall score shown beside the players.
                txtScore1.setText(score1);
                txtScore2.setText(score2);
            }
            else if (matchPlCount.equals("4"))
            {
                // Team names joined with "/" and, on phones, shortened by getCheckedNameLength.
                // Team one is players 1 and 2, and team two is players 3 and 4.
                txtPlayers1.setText(getCheckedNameLength(txt_pl1,txt_pl2));
                txtplayers2.setText(getCheckedNameLength(txt_pl3,txt_pl4));

                // Shows the third and fourth slots; the singles branch never changes their
                // visibility.
                layoutPl3.setVisibility(View.VISIBLE);
                layoutPl4.setVisibility(View.VISIBLE);

                // Slot mapping in doubles: slot 1 gets player 1, slot 2 player 3, slot 3 player 2,
                // and slot 4 player 4. So slots 1 and 3 hold team one and slots 2 and 4 hold team
                // two.
                txtpl1.setText(txt_pl1);


                switch (img_pl1){
                    case "defaultWoman":
                        Picasso.with(getContext())
                                .load(R.drawable.icon_woman)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl1);
                        break;
                    case "defaultMan":
                        Picasso.with(getContext())
                                .load(R.drawable.icon_man)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl1);
                        break;
                    default:
                        Picasso.with(getContext())
                                .load(img_pl1)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl1);
                        break;
                }

                Picasso.with(getContext())
                        .load(getNationImg(nat_pl1))
                        .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                        .into(imgNation1);

                // Slot 2 takes player 3's name, avatar and flag, placing team two's first player
                // beside player 1.
                txtpl2.setText(txt_pl3);


                switch (img_pl3){
                    case "defaultWoman":
                        Picasso.with(getContext())
                                .load(R.drawable.icon_woman)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl2);
                        break;
                    case "defaultMan":
                        Picasso.with(getContext())
                                .load(R.drawable.icon_man)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl2);
                        break;
                    default:
                        Picasso.with(getContext())
                                .load(img_pl3)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl2);
                        break;
                }

                Picasso.with(getContext())
                        .load(getNationImg(nat_pl3))
                        .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                        .into(imgNation2);

                // Slot 3 takes player 2's name, avatar and flag.
                txtpl3.setText(txt_pl2);


                switch (img_pl2){
                    case "defaultWoman":
                        Picasso.with(getContext())
                                .load(R.drawable.icon_woman)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl3);
                        break;
                    case "defaultMan":
                        Picasso.with(getContext())
                                .load(R.drawable.icon_man)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl3);
                        break;
                    default:
                        Picasso.with(getContext())
                                .load(img_pl2)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl3);
                        break;
                }

                Picasso.with(getContext())
                        .load(getNationImg(nat_pl2))
                        .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                        .into(imgNation3);

                txtpl4.setText(txt_pl4);


                switch (img_pl4){
                    case "defaultWoman":
                        Picasso.with(getContext())
                                .load(R.drawable.icon_woman)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl4);
                        break;
                    case "defaultMan":
                        Picasso.with(getContext())
                                .load(R.drawable.icon_man)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl4);
                        break;
                    default:
                        Picasso.with(getContext())
                                .load(img_pl4)
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                                .into(imgpl4);
                        break;
                }

                Picasso.with(getContext())
                        .load(getNationImg(nat_pl4))
                        .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)
                        .into(imgNation4);

                txtScore1.setText(score1);
                txtScore2.setText(score2);
            }

            // Court and time settings stored for the current match. An empty value matches no case
            // below and keeps the layout's default background.
            String timeType = prefs.getString("tennis_book.match.time","");
            String bgType = prefs.getString("tennis_book.match.court","");


            // Accepts both the plain value and the value ending in " | ".
            if(timeType.equals("Day") || timeType.equals("Day | "))
            {
                // Court codes "1" to "4" select clay, grass, hard and carpet backgrounds. Any
                // other code keeps the current image.
                switch (bgType){
                    case "1":
                        imgBg.setImageResource(R.drawable.clay_bg);
                        break;
                    case "2":
                        imgBg.setImageResource(R.drawable.grass_bg);
                        break;
                    case "3":
                        imgBg.setImageResource(R.drawable.hard_bg);
                        break;
                    case "4":
                        imgBg.setImageResource(R.drawable.carpet_bg);
                        break;
                }
            }
            else if(timeType.equals("Night") || timeType.equals("Night | "))
            {
                // The same court codes select the night versions of each background.
                switch (bgType){
                    case "1":
                        imgBg.setImageResource(R.drawable.clay_night_bg);
                        break;
                    case "2":
                        imgBg.setImageResource(R.drawable.grass_night_bg);
                        break;
                    case "3":
                        imgBg.setImageResource(R.drawable.hard_night_bg);
                        break;
                    case "4":
                        imgBg.setImageResource(R.drawable.carpet_night_bg);
                        break;
                }



                // White player names and "vs" are applied only to night doubles matches; singles
                // names keep their colour.
                if(matchPlCount.equals("4")) {
                    txtpl1.setTextColor(Color.WHITE);
                    txtpl2.setTextColor(Color.WHITE);
                    txtpl3.setTextColor(Color.WHITE);
                    txtpl4.setTextColor(Color.WHITE);

                    txtVs.setTextColor(Color.WHITE);
                }
            }

            // The date line changes only when a description is stored; otherwise the layout text
            // stays.
            if (!prefs.getString("tennis_book.match.date.descr", "").equals("")) {
                String desc = prefs.getString("tennis_book.match.date.descr", "");
                txtDate.setText(desc);
            }

            // The totals column repeats the overall scores.
            txtSetsscore1.setText(score1);
            txtSetsscore2.setText(score2);

            // A null or non-integer score throws NumberFormatException here. The outer catch then
            // skips the walkover marks, the winner highlight and the set rows.
            int score1_int = Integer.parseInt(score1);
            int score2_int = Integer.parseInt(score2);

            // A walkover replaces the score comparison entirely, so no side is highlighted by
            // score.
            if(walkover.equals("true"))
            {
                // id_pl1 is checked before id_pl2. If walkoverid matches neither, both name rows
                // stay as they are.
                if(id_pl1.equals(walkoverid))
                {
                    txtPlayers1.setTypeface(General.getBoldTypeface());
                    // The name comes from the slot 1 view, which holds player 1 in both layouts,
                    // and replaces the row text. For example, a doubles row "A/B" becomes "A
                    // (Walkover) ".
                    txtPlayers1.setText(getNameForWalkover(txtpl1.getText().toString()));

                    txtplayers2.setTypeface(General.getLightTypeface());
                }
                else if(id_pl2.equals(walkoverid))
                {
                    txtplayers2.setTypeface(General.getBoldTypeface());
                    // The name comes from the slot 2 view, which holds player 2 in singles and
                    // player 3 in doubles.
                    txtplayers2.setText(getNameForWalkover(txtpl2.getText().toString()));

                    txtPlayers1.setTypeface(General.getLightTypeface());
                }
            }
            else if(score1_int > score2_int)
            {
                // When score1 is greater, slots 2 and 4 and the second name row get the medium
                // typeface. Equal scores match neither branch and change no typeface.
                txtpl2.setTypeface(General.getMediumTypeface());
                txtpl4.setTypeface(General.getMediumTypeface());
                txtplayers2.setTypeface(General.getMediumTypeface());
            }
            else if(score2_int > score1_int)
            {
                txtpl1.setTypeface(General.getMediumTypeface());
                txtpl3.setTypeface(General.getMediumTypeface());
                txtPlayers1.setTypeface(General.getMediumTypeface());
            }

            // An empty string skips the set rows. A null matchdata throws here and is caught by
            // the outer catch.
            if(matchdata.length() > 0)
            {
                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "setData() returned: " + "MatchData " + matchdata);
                }
                try {
                    JSONObject obj = new JSONObject(matchdata);

                    // The "score" value is read as text, parsed into an array and passed on as its
                    // string form, which setScores parses again. A parse failure is only logged
                    // and is not sent as a crash report.
                    JSONArray scores_arr = new JSONArray(obj.getString("score"));
                    setScores(String.valueOf(scores_arr));
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setData: ", e);
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setData: ", e);
            }
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setAd: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Joins two names with "/" and, on phones, shortens long names when the pair is too wide. For
     * example, a 15-character and an 8-character name give 24 characters, so the first becomes its
     * first 10 characters plus "..." and the result has 13 + 1 + 8 = 22 characters.
     */
    private String getCheckedNameLength(String txt_1, String txt_2) {
        String checkName = "";
        String checkName_txt_1 = "";
        String checkName_txt_2 = "";

        checkName = txt_1 + "/" + txt_2;

        // Tablets always get the full joined text.
        if (!General.isTablet()) {
            // The joined length includes the "/", so two 10-character names give 21 and go through
            // the shortening check. Neither name reaches 12 characters, though, so both are kept
            // whole.
            if (checkName.length() >= 21) {
                // Only names of 12 or more characters are cut, so an 11-character name is kept
                // whole even when the pair is too long.
                if (txt_1.length() >= 12) {
                    checkName_txt_1 = txt_1.substring(0, 10) + "...";
                } else checkName_txt_1 = txt_1;

                if (txt_2.length() >= 12) {
                    checkName_txt_2 = txt_2.substring(0, 10) + "...";
                } else checkName_txt_2 = txt_2;

                return checkName_txt_1 + "/" + checkName_txt_2;
            } else return checkName;
        } else return checkName;
    }


    /**
     * Appends " (Walkover) " to the name. On phones, a name of 11 or more characters is cut to 10
     * characters plus "...", so a 14-character name becomes its first 10 characters followed by
     * "... (Walkover) ".
     */
    private String getNameForWalkover(String txtPl) {
        String walkoverName = "";

        walkoverName = txtPl + " (Walkover) ";
        if (General.isTablet()) {
            return walkoverName;
        } else {
            // The threshold here is 11 characters, while getCheckedNameLength uses 12; both keep
            // 10 characters before the "...".
            if(txtPl.length() >= 11) {
                return txtPl.substring(0, 10) + "... (Walkover) ";
            } else return walkoverName;
        }
    }

    /**
     * Writes set i of the array into column i of both rows, for one to five sets. For example,
     * three entries fill columns 1 to 3 and leave 4 and 5 as they were. An empty array or one with
     * more than five entries fills no column.
     */
    private void setScores(String score) {
        if(score.length() >= 1) {
            try {
                // Parses the text form produced by setData back into an array.
                JSONArray scoreArray = new JSONArray(score);
                if (scoreArray.length() > 0) {
                    if (scoreArray.length() == 1) {
                        // Every entry needs both "score1" and "score2". A missing key throws, and
                        // the catch keeps any cells already written in this call.
                        txtsetOne1.setText(scoreArray.getJSONObject(0).getString("score1"));
                        txtsetTwo1.setText(scoreArray.getJSONObject(0).getString("score2"));
                    } else if (scoreArray.length() == 2) {
                        txtsetOne1.setText(scoreArray.getJSONObject(0).getString("score1"));
                        txtsetTwo1.setText(scoreArray.getJSONObject(0).getString("score2"));

                        txtsetOne2.setText(scoreArray.getJSONObject(1).getString("score1"));
                        txtsetTwo2.setText(scoreArray.getJSONObject(1).getString("score2"));
                    } else if (scoreArray.length() == 3) {
                        txtsetOne1.setText(scoreArray.getJSONObject(0).getString("score1"));
                        txtsetTwo1.setText(scoreArray.getJSONObject(0).getString("score2"));

                        txtsetOne2.setText(scoreArray.getJSONObject(1).getString("score1"));
                        txtsetTwo2.setText(scoreArray.getJSONObject(1).getString("score2"));

                        txtsetOne3.setText(scoreArray.getJSONObject(2).getString("score1"));
                        txtsetTwo3.setText(scoreArray.getJSONObject(2).getString("score2"));
                    } else if (scoreArray.length() == 4) {
                        txtsetOne1.setText(scoreArray.getJSONObject(0).getString("score1"));
                        txtsetTwo1.setText(scoreArray.getJSONObject(0).getString("score2"));

                        txtsetOne2.setText(scoreArray.getJSONObject(1).getString("score1"));
                        txtsetTwo2.setText(scoreArray.getJSONObject(1).getString("score2"));

                        txtsetOne3.setText(scoreArray.getJSONObject(2).getString("score1"));
                        txtsetTwo3.setText(scoreArray.getJSONObject(2).getString("score2"));

                        txtsetOne4.setText(scoreArray.getJSONObject(3).getString("score1"));
                        txtsetTwo4.setText(scoreArray.getJSONObject(3).getString("score2"));

                    } else if (scoreArray.length() == 5) {
                        txtsetOne1.setText(scoreArray.getJSONObject(0).getString("score1"));
                        txtsetTwo1.setText(scoreArray.getJSONObject(0).getString("score2"));

                        txtsetOne2.setText(scoreArray.getJSONObject(1).getString("score1"));
                        txtsetTwo2.setText(scoreArray.getJSONObject(1).getString("score2"));

                        txtsetOne3.setText(scoreArray.getJSONObject(2).getString("score1"));
                        txtsetTwo3.setText(scoreArray.getJSONObject(2).getString("score2"));

                        txtsetOne4.setText(scoreArray.getJSONObject(3).getString("score1"));
                        txtsetTwo4.setText(scoreArray.getJSONObject(3).getString("score2"));

                        txtsetOne5.setText(scoreArray.getJSONObject(4).getString("score1"));
                        txtsetTwo5.setText(scoreArray.getJSONObject(4).getString("score2"));

                    }
                }
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setScores: ", e);
                }
                Analytics.sendCrashReport(e);
            }
        }
    }



    /**
     * The host activity must implement OnFragmentInteractionListener. Otherwise attaching throws,
     * so this screen cannot be shown in any other activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The message names the host so the failing activity can be identified from the log.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clearing the reference lets the click handlers see null and skip navigation once the
     * fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns the "icon" of the first country whose "id" equals the given id. It returns null when
     * nothing matches, when id is null, or when the stored list is empty or not valid JSON.
     * Picasso takes a null path as no image, so the flag stays empty and the rest of setData runs.
     */
    private String getNationImg(String id) {
        // Stays null unless a matching country is found.
        String result = null;

        try {
            JSONArray jsonArray = new JSONArray(prefs.getString("tennis_book.countries_response",""));
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject obj = jsonArray.getJSONObject(i);

                // Each entry needs an "id" key, or getString throws and the catch returns null for
                // this lookup. getString also turns a numeric id into text, so an id stored as the
                // number 7 matches the argument "7".
                if(obj.getString("id").equals(id))
                {
                    return obj.getString("icon");
                }
            }

            return result;
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getNationImg: ", e);
            }
            Analytics.sendCrashReport(e);
        }

        return result;
    }
}
