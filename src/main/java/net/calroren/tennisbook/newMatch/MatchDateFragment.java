/*
 * Runs the first step of recording a new match: the user picks today or a past day, and the choice
 * is saved in the "my_preferences" SharedPreferences for later steps to read. onCreateView wipes
 * the previous match keys and stores where the screen was opened from. It also captures today's
 * date as the picker default, wires the views and may show a banner and a tutorial showcase.
 * Picking a valid date stores a display form and a stored form, then asks the host activity,
 * through OnFragmentInteractionListener, to open the next step. For a match started from another
 * profile with a type other than "1", it first posts for the match types, and continueByType picks
 * the step; the header title text grows step by step and is handed to the next screen.
 */
package net.calroren.tennisbook.newMatch;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchDateFragment extends Fragment {

    //Debug Tag
    private static final String  TAG = "matchDateFragment";

    /**
     * Host activity, set in onAttach and nulled in onDetach. Every navigation call checks it for
     * null first, so a callback arriving after detach does nothing.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Header title. Its text is built up as the step's label, for example the date description
     * followed by " | Tournament | ", and is passed as the title to goToNextMatchFragment.
     */
    private TextView barNavTitle;
    /**
     * Header bar that onDateSet makes visible once a date is accepted.
     */
    private LinearLayout navBarLayout;

    private ImageView imgTutorial;
    private LinearLayout selectDayLayout;
    /**
     * Preferences file "my_preferences", opened first in onCreateView. clearMatchData, both
     * request parameter builders, continueByType and the date listener all read or write through
     * it.
     */
    private SharedPreferences prefs;

    /**
     * Today's day, month and year, taken once in onCreateView. The month counts from 0, as
     * Calendar and DatePicker do. They seed the picker and bound the date check in onDateSet.
     */
    private int dayDefault, monthDefault, yearDefault;
    TextView txtMatchDescr;
    /**
     * Copied from the arguments in onCreate, and null when no arguments were given. from is
     * compared with "toplay", fromdata is a JSON object string read in continueByType, and
     * from_match_type is a match type id.
     */
    private String from, fromdata, from_match_type;

    private View view;

    /**
     * Argument bundle keys, written by newInstance and read back by onCreate.
     */
    private static final String
            FROM = "from",
            FROM_DATA = "fromdata",
            FROM_MATCH_TYPE = "from_match_type";

    /**
     * Match types from the server response, filled in getMatchTypes and searched by id in
     * continueByType. Entries are only ever appended.
     */
    private ArrayList<MatchTypeList> matchTypeList = new ArrayList<>();
    /**
     * Banner view, found in setViews and filled by showAd.
     */
    SimpleDraweeView imgBanner;

    public MatchDateFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the three values into the argument bundle so the fragment can rebuild them when it is
     * re-created. param1 becomes from, param2 becomes fromdata and param3 becomes from_match_type.
     */
    public static MatchDateFragment newInstance(String param1, String param2, String param3) {
        MatchDateFragment fragment = new MatchDateFragment();
        Bundle args = new Bundle();
        args.putString(FROM, param1);
        args.putString(FROM_DATA, param2);
        args.putString(FROM_MATCH_TYPE, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null. onCreateView then throws at the from
        // comparison, and its catch reports it and skips the rest of the setup.
        if (getArguments() != null) {
            from = getArguments().getString(FROM);
            fromdata = getArguments().getString(FROM_DATA);
            from_match_type = getArguments().getString(FROM_MATCH_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_match_date, container, false);
        // Order matters here. prefs must be opened before clearMatchData uses it, and the clear
        // must come before the from.* keys are written so those writes survive. setViews must run
        // before setListeners, the showcase and showAd, which all use the views it finds. Any
        // exception reaching this try ends the sequence and is only logged and reported.
        try {

            //Shared prefs
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);


            //Clear necessary info
            clearMatchData();

            //Check if players are already selected
            if (from.equals("toplay")){
                if (Constants.DEBUG_MODE){
                    Log.d(TAG, "onCreateView() returned: " + "New Match opened from one other player profile.");
                }
                // Opened from another player's profile: the "toplay" marker, the profile data and
                // the type are kept. onDateSet reads from.id back, and continueByType may rewrite
                // from.data.
                prefs.edit().putString("tennis_book.match.from.id", from).apply();
                prefs.edit().putString("tennis_book.match.from.data", fromdata).apply();
                prefs.edit().putString("tennis_book.match.from.type", from_match_type).apply();
            }else{
                // Any other source stores empty markers, which sends onDateSet down the
                // match-types path. The type is still stored as given.
                prefs.edit().putString("tennis_book.match.from.id", "").apply();
                prefs.edit().putString("tennis_book.match.from.data", "").apply();
                prefs.edit().putString("tennis_book.match.from.type", from_match_type).apply();
            }

            //Get current date
            getCurrentDate();

            //Set views
            setViews();

            //Set Listeners
            setListeners();

            //Tutorials
            if (prefs.getString("tennis_book:settings_active_tutorial", "").equals("true")
                    && prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {
                //Show Case
                MyShowCase.showNewCaseWithHeadAndSubSize(getActivity(), selectDayLayout,
                        getString(R.string.show_case_match_date_title),
                        getString(R.string.show_case_match_date_descr),
                        getString(R.string.show_case_match_date_id),
                        20,
                        14);
            }
            showAd();

            // Records the screen view once each time the view is created.
            Analytics.sendScreen("NEW MATCH");
        }catch (Exception ex){
            if (Constants.DEBUG_MODE){
                Log.e(TAG, "onCreateView: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }

        return view;
    }



    //Continue from next activity depending match type
    private void continueByType(){
        // This runs only for a match started from a profile with a type other than "1". It finds
        // the match type whose id equals from_match_type. For any type except "4", it stores the
        // competition's "play-with" value and its id as the tournament. For "4", it finds the
        // league game whose league_game_id equals match_id and copies that player's fields into
        // the from.data JSON. It then stores the match type, appends the type label and moves to
        // the "surface" step. An empty fromdata skips everything, including navigation.
        try{
            if (!fromdata.isEmpty()){
                JSONObject fromdata_obj = new JSONObject(fromdata);
                // competition_id is required: getString throws when it is absent, and the catch
                // below only prints the trace, so nothing is stored and no step opens. match_id is
                // optional; optString gives "" when it is absent, which then matches no
                // league_game_id.
                String competition_id = fromdata_obj.getString("competition_id");
                String match_id = fromdata_obj.optString("match_id");

                //Find Match type
                for (int i=0; i<matchTypeList.size(); i++){
                    // Ids were stored as strings in getMatchTypes through toString(), so a numeric
                    // id of 4 compares equal to "4" here.
                    if (matchTypeList.get(i).getId().equals(from_match_type)){
                        // games holds the type's competitions as a JSON array string. Each entry
                        // scanned needs an "id", and the matched one needs "play-with" or
                        // "players" as used below, or the JSONException aborts the whole method.
                        JSONArray games_item = new JSONArray(matchTypeList.get(i).getGames());
                        if (!from_match_type.equals(String.valueOf("4"))){
                            //Find specific tournament object
                            for (int j=0; j<games_item.length(); j++){
                                JSONObject single_game_obj_item = games_item.getJSONObject(j);
                                // The first competition whose id equals competition_id wins. The
                                // break stops the scan, so a later entry with the same id is never
                                // read.
                                if (single_game_obj_item.getString("id").equals(competition_id)){
                                    //Set Specific Tournament ID
                                    String play_with_singlematch = single_game_obj_item.getString("play-with");
                                    // play-with is saved as the match's player setting and the
                                    // same id as tournament_id. If no competition matches, neither
                                    // key is written, and both keep the empty value that
                                    // clearMatchData gave them.
                                    prefs.edit().putString("tennis_book.match.type.players", play_with_singlematch).apply();
                                    prefs.edit().putString("tennis_book.match.type.tournament_id", single_game_obj_item.getString("id")).apply();
                                    break;
                                }
                            }
                        }else{
                            if (!matchTypeList.get(i).getId().equals(from_match_type)){
                                continue;
                            }else{
                                //Find Specific League object
                                for (int j=0; j<games_item.length(); j++){
                                    JSONObject single_game_obj_item = games_item.getJSONObject(j);
                                    if (single_game_obj_item.getString("id").equals(competition_id)){
                                        //Get current match object
                                        JSONArray league_competition_array = single_game_obj_item.getJSONArray("players");
                                        for (int z=0; z<league_competition_array.length(); z++){
                                            JSONObject league_competition_item = league_competition_array.getJSONObject(z);
                                            if (league_competition_item.getString("league_game_id").equals(match_id)){
                                                //Get data from this item
                                                fromdata_obj.put("id", league_competition_item.getString("id"));
                                                fromdata_obj.put("name", league_competition_item.getString("name"));
                                                fromdata_obj.put("img", league_competition_item.getString("img"));
                                                fromdata_obj.put("nation", league_competition_item.getString("nationality_id"));

                                                //Change data on preferences
                                                prefs.edit().putString("tennis_book.match.from.data", fromdata_obj.toString()).apply();
                                                // Only the first matching game in this competition's
                                                // list is used, but the outer competition loop keeps
                                                // scanning.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }

                // The score screen sends the match by this type, as when it is picked from the types.
                prefs.edit().putString("tennis_book.match.type", from_match_type).apply();
                //Set action bar text
                if (from_match_type.equals("4")){
                    // The label is appended to the date text set in onDateSet, so "<date> | "
                    // becomes "<date> | League | ". This label and the navigation below happen
                    // even when no type or competition matched.
                    barNavTitle.setText(barNavTitle.getText() + "League | ");
                }else{
                    barNavTitle.setText(barNavTitle.getText() + "Tournament | ");
                }
                // League and tournament matches both skip the match-type step and go straight to
                // "surface", as a friendly match from a profile does in onDateSet.
                if (mListener != null){
                    mListener.goToNextMatchFragment("surface", barNavTitle.getText().toString());
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    //Get Available match types
    private void getMatchTypes(){
        try{
            // Without a network, General.openNetworkError is called and the step does not advance.
            // The date was already saved by onDateSet before this call.
            if (General.isNetworkAvailable()){
                //URL
                String url = getResources().getString(R.string.new_match_match_type_url);

                //Volley Post
                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                try{
                                    // The body must be a JSON array of match types. Anything else
                                    // throws a JSONException, which is reported and leaves the
                                    // screen on the date step.
                                    JSONArray jsonArr = new JSONArray(response);
                                    if (Constants.DEBUG_MODE){
                                        Log.d(TAG, "onResponse() returned: " + jsonArr);
                                    }

                                    // An empty array adds nothing and never calls continueByType,
                                    // so no next step opens.
                                    if (jsonArr.length() > 0){
                                        for (int i=0; i<jsonArr.length(); i++){
                                            JSONObject obj = jsonArr.getJSONObject(i);
                                            // Each entry needs id, name, enable and games. A
                                            // missing key throws, which ends the loop before
                                            // continueByType runs.
                                            matchTypeList.add(new MatchTypeList(
                                                    obj.get("id").toString(),
                                                    obj.getString("name"),
                                                    obj.get("enable").toString(),
                                                    obj.getString("games")
                                                    ));
                                        }

                                        //Continue according to the other item type
                                        continueByType();
                                    }

                                }catch (JSONException e){
                                    if (Constants.DEBUG_MODE){
                                        Log.e(TAG, "onResponse: ", e);
                                    }
                                    Analytics.sendCrashReport(e);
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed request is only logged, and only when DEBUG_MODE is on.
                                // The user stays on the date step with no message.
                                if (Constants.DEBUG_MODE){
                                    Log.e("Error", error.toString());
                                }
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();

                        // The request is authenticated with the stored user id and the token after
                        // General.decryptToken. Only the key names are logged, never the values.
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        if (Constants.DEBUG_MODE){
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        }

                        return params;
                    }
                };
                // The request is queued on the shared MyRequests queue, tagged with this class
                // name. The response arrives later through the Volley callback, after onDateSet
                // has returned.
                MyRequests.getInstance(getActivity()).addToRequestQueue(postRequest, getClass().getName());
            }else{
                //Network error message
                General.openNetworkError(getActivity(), 1);
            }

        }catch (Resources.NotFoundException ex){
            if (Constants.DEBUG_MODE){
                Log.e(TAG, "getMatchTypes: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    private void showAd(){
        try {
            // Banners come from the cached banners_response string. With none cached, nothing is
            // shown and no JSON is parsed.
            if (!prefs.getString("tennis_book.banners_response", "").equals("")) {
                String toToken = "";
                try {
                    // status stays 0 unless an entry has position "match". With several such
                    // entries, the last one's status counts, and only a status of 1 shows a
                    // banner.
                    Integer status = 0;
                    JSONArray userBanners = new JSONArray(prefs.getString("tennis_book.banners_response", ""));
                    if (userBanners.length() >=1) {
                        for (int i = 0; i < userBanners.length(); i++) {
                            JSONObject o = userBanners.getJSONObject(i);
                            if (o.getString("position").equals("match")) {
                                //Get Ad status here
                                status = o.getInt("status");
                            }
                        }

                        //Check Status
                        if (status==1) {
                            //Show add here
                            String toPage = "";
                            String video_url = "";
                            String imgUrl = "";
                            String condition = "";
                            // Second pass over the same array. It keeps the fields of the last
                            // "match" entry, which is the same entry whose status was checked.
                            for (int i = 0; i < userBanners.length(); i++) {
                                JSONObject o = userBanners.getJSONObject(i);
                                if (o.getString("position").equals("match")) {
                                    condition = o.getString("type_id");
                                    // The getString calls whose results are not kept still require
                                    // type, video, color_type and close_btn to be present. A
                                    // missing key throws, and the catch below drops the banner.
                                    o.getString("type");
                                    toToken = o.getString("token");
                                    imgUrl = o.getString("img");
                                    video_url = o.getString("url");
                                    o.getString("video");
                                    toPage = o.getString("page");
                                    o.getString("color_type");
                                    o.getString("close_btn");
                                }
                            }
                            // type_id picks the behavior. "1" shows the image with no tap action.
                            // "4" shows it and opens the url value in an external viewer on tap.
                            // "5" shows it and asks the host to open the page value. Any other
                            // value shows nothing.
                            switch (condition) {
                                case "1":
                                    //Fully Image
                                    if (imgUrl.length() >= 1){
                                        Uri fullImgUriResult = Uri.parse(imgUrl);
                                        AbstractDraweeController fullIAbstractController = Fresco.newDraweeControllerBuilder()
                                                .setUri(fullImgUriResult)
                                                .setAutoPlayAnimations(true)
                                                .build();
                                        imgBanner.setController(fullIAbstractController);
                                        imgBanner.setVisibility(View.VISIBLE);
                                    }

                                    break;
                                case "4": {
                                    //URL : Open an Ad page from browser
                                    Uri fullImgUriResult = Uri.parse(imgUrl);
                                    AbstractDraweeController fullIAbstractController = Fresco.newDraweeControllerBuilder()
                                            .setUri(fullImgUriResult)
                                            .setAutoPlayAnimations(true)
                                            .build();
                                    imgBanner.setController(fullIAbstractController);
                                    imgBanner.setVisibility(View.VISIBLE);

                                    // The values are copied into finals because the anonymous
                                    // click listener can only capture effectively final locals,
                                    // and toToken and video_url were reassigned in the loop.
                                    final String finalToken = toToken;
                                    final String finalVideo_url = video_url;
                                    imgBanner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //Send Click
                                            sendClick(finalToken);
                                            // Handle the click on the view and do what is needed here
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            // The url field, kept as video_url, is the address
                                            // opened. The banner's img is only its picture.
                                            i.setData(Uri.parse(finalVideo_url));
                                            // When no app can handle the intent, startActivity
                                            // throws ActivityNotFoundException. It is caught here
                                            // so the tap only logs, and the click has already been
                                            // reported by then.
                                            try {
                                                startActivity(i);
                                            }
                                            catch (Exception ex) {
                                                if (Constants.DEBUG_MODE){
                                                    Log.e(TAG, "onClick: ", ex);
                                                }
                                            }
                                        }
                                    });
                                    break;
                                }
                                // The image loads only when img is longer than one character. The
                                // tap listener below is attached in both cases.
                                case "5":
                                    //open specific view
                                    if (imgUrl.length() >1){
                                        //Fully Image
                                        Uri fullImgUriResult = Uri.parse(imgUrl);
                                        AbstractDraweeController fullIAbstractController = Fresco.newDraweeControllerBuilder()
                                                .setUri(fullImgUriResult)
                                                .setAutoPlayAnimations(true)
                                                .build();
                                        imgBanner.setController(fullIAbstractController);
                                        imgBanner.setVisibility(View.VISIBLE);
                                    }
                                    final String finalToken1 = toToken;
                                    final String finalToPage = toPage;
                                    imgBanner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                //Send Click
                                                sendClick(finalToken1);

                                                // toPage is passed unchanged to the host, which
                                                // decides which view it names.
                                                if (mListener != null){
                                                    mListener.openSpecificView(finalToPage);
                                                }
                                            }
                                            catch (Exception ex) {
                                                if (Constants.DEBUG_MODE){
                                                    Log.e(TAG, "onClick: ", ex);
                                                }
                                            }
                                        }
                                    });
                                    break;
                            }
                        }

                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE){
                        Log.e(TAG, "showAd: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }


            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE){
                Log.e(TAG, "showAd: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void sendClick(final String token){
        try {
            // Without a network, the click is neither counted in Analytics nor posted, and no
            // message is shown.
            if (General.isNetworkAvailable()) {
                //Send analytics
                Analytics.sendEvent("BANNER-MATCH-DATE", token);

                //Hit the api
                String url = getString(R.string.send_banner_click);
                // The response is only logged and failures are only logged in DEBUG_MODE. The
                // action that follows the tap in showAd does not wait for this request.
                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Main Ad Response", response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE){
                                    Log.e(TAG, "onErrorResponse: ", error);
                                }
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        //Params
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        // Besides the user id and decrypted token, the server gets the platform,
                        // the device name from General.getDeviceName and the banner token passed
                        // in by the click listener.
                        params.put("os", "ANDROID");
                        params.put("device", General.getDeviceName());
                        params.put("token", token);

                        if (Constants.DEBUG_MODE){
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        }

                        return params;
                    }
                };
                //Call Volley Post
                MyRequests.getInstance(getActivity()).addToRequestQueue(postRequest, getClass().getName());


            }
        }
        catch (Exception ex) {
            if (Constants.DEBUG_MODE){
                Log.e(TAG, "sendClick: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }


    //Get Current Date
    private void getCurrentDate(){
        try{
            // The month is 0-based (January is 0), the same scale DatePickerDialog takes and
            // returns. No conversion is needed for the picker or for the comparison in onDateSet.
            final Calendar c = Calendar.getInstance();
            dayDefault = c.get(Calendar.DAY_OF_MONTH);
            monthDefault = c.get(Calendar.MONTH);
            yearDefault = c.get(Calendar.YEAR);
        }
        catch (Exception ex){
            if (Constants.DEBUG_MODE){
                Log.e(TAG, "getCurrentDate: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    //Set Views
    private void setViews(){
        // If any lookup here throws, the catch skips the remaining steps, so the header or
        // imgBanner may stay unset. The methods that later use them each run inside their own try
        // block.
        try{
            //Layouts
            selectDayLayout = view.findViewById(R.id.select_date_layout);

            //Image Views
            imgTutorial = view.findViewById(R.id.match_date_tut_btn);

            //Text views
            txtMatchDescr = view.findViewById(R.id.match_descr_text);
            txtMatchDescr.setTypeface(General.getLightTypeface());

            //--------------BAR-----------/
            //Set Header bar
            setHeaderBar();

            //--------------------------Banner----------------------------//
            imgBanner = view.findViewById(R.id.img_banner);

        }catch (Exception ex){
            if (Constants.DEBUG_MODE){
                Log.e(TAG, "setViews: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    //Set Header Bar
    private void setHeaderBar(){
        try{
            //Find header
            navBarLayout = view.findViewById(R.id.match_nav_bar);

            //Find views
            ImageView imgBarAdd = view.findViewById(R.id.new_match_add_btn);

            // barNavTitle must be found here before any date is chosen, because onDateSet and
            // continueByType both write and read its text.
            barNavTitle = view.findViewById(R.id.txt_nav_text);
            barNavTitle.setTypeface(General.getMediumTypeface());

            //Setup views
            imgBarAdd.setImageResource(R.drawable.set_new_match);
            // The add button shows the new-match icon but gets no click action on this step.
            imgBarAdd.setOnClickListener(null);

        }catch (Exception ex){
            if (Constants.DEBUG_MODE){
                Log.e(TAG, "setHeaderBar: ", ex);
            }
        }
    }


    //Set Listeners
    private void setListeners(){
        try{
            // A tap on the day row plays the serve sound and opens the date picker, preset to the
            // stored default date.
            selectDayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //Play Match Sound
                        try {
                            // The sound has its own catch, so a playback failure still lets the
                            // picker open. Only the outer catch reports to Analytics.
                            playMatchSound();
                        }
                        catch (Exception ex){
                            if (Constants.DEBUG_MODE){
                                Log.e(TAG, "onClick: ", ex);
                            }
                        }
                        //Show Date Picker
                        DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                                R.style.DialogTheme,
                                datePickerListener,
                                yearDefault,
                                monthDefault,
                                dayDefault);
                        // Dates after the current moment are disabled in the picker. onDateSet
                        // checks again against the stored default date.
                        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                        datePicker.show();
                    }
                    catch (Exception ex){
                        if (Constants.DEBUG_MODE){
                            Log.e(TAG, "onClick: ", ex);
                        }
                        Analytics.sendCrashReport(ex);
                    }
                }
            });

            // The tutorial button replays the date showcase on selectDayLayout through
            // MyShowCase.resetAndShowCase. It uses the same texts, id and sizes 20 and 14 as at
            // startup.
            imgTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        //Show Case
                        MyShowCase.resetAndShowCase(
                                false, true,
                                20,
                                14,
                                getActivity(),
                                selectDayLayout,
                                getString(R.string.show_case_match_date_title),
                                getString(R.string.show_case_match_date_descr),
                                getString(R.string.show_case_match_date_id)
                        );
                    }
                    catch (Exception ex){
                        if (Constants.DEBUG_MODE){
                            Log.e(TAG, "onClick: ", ex);
                        }
                        Analytics.sendCrashReport(ex);
                    }
                }
            });

        }catch (Exception ex){
            if (Constants.DEBUG_MODE){
                Log.e(TAG, "setListners: ", ex);
            }
        }

    }


    /**
     * Runs when the user confirms a date. It saves two forms of the date and moves on only if the
     * date is not after the default date and a network is available.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            try{
                // The date is accepted when it falls on or before the stored default. For a
                // default of month 4, day 10 in the same year, month 4 day 10 passes the last
                // clause. Month 4 day 11 fails all three clauses and shows the future-date
                // message.
                if (year < yearDefault || (year == yearDefault && month < monthDefault) ||
                        (year == yearDefault && month == monthDefault && dayOfMonth <= dayDefault)) {
                    //Date is today or in the past
                    try{
                        //Set time description
                        Calendar cal = Calendar.getInstance();
                        // The Calendar keeps the current time of day; only its month is used
                        // below, formatted as a short month name in the device locale.
                        cal.set(year, month, dayOfMonth);
                        // Display form: day 5 and month index 2 give "5 Mar " plus the year in an
                        // English locale. The stored form below adds 1 to the month, giving "5 3 "
                        // plus the year, with no zero padding.
                        String descr_format = String.valueOf(dayOfMonth) + " " +
                                new SimpleDateFormat("MMM").format(cal.getTime()) + " " +
                                String.valueOf(year);

                        //User for DB
                        final String match_date = String.valueOf(dayOfMonth) + " " + String.valueOf(month + 1) + " " + String.valueOf(year);

                        //Check network
                        if (General.isNetworkAvailable()) {
                            // Both date forms are written before any navigation, so the next step
                            // can read them. The title is cleared first, so a second pick does not
                            // append to an old title.
                            try{
                                //Save user inputs to preferences
                                barNavTitle.setText("");
                                prefs.edit().putString("tennis_book.match.date.descr", descr_format).apply();

                                prefs.edit().putString("tennis_book.match.date", match_date).apply();

                                //Show bar to continue with options
                                navBarLayout.setVisibility(View.VISIBLE);
                                // The title now ends in " | ", ready for a match type label.
                                barNavTitle.setText(descr_format + " | ");

                                //Check if match was selected from other profile
                                if (prefs.getString("tennis_book.match.from.id", "").equals("toplay")){
                                    // from.id is "toplay" only when onCreateView was given that
                                    // source. Type "1" goes straight to "surface" as a friendly
                                    // match. Any other type first fetches the match types, and
                                    // navigation waits for continueByType.
                                    if (from_match_type.equals("1")){
                                        //Single match
                                        barNavTitle.setText("");
                                        // Clearing first drops the date, so this title ends up as
                                        // just "Friendly Match | ".
                                        barNavTitle.setText(barNavTitle.getText() + "Friendly Match | ");
                                        if (mListener != null){
                                            mListener.goToNextMatchFragment("surface", barNavTitle.getText().toString());
                                        }
                                    }else{
                                        //Everything else
                                        //Game CALL
                                        getMatchTypes();
                                    }
                                }else{
                                    //Match was not selected from other profile
                                    //Go to next fragment
                                    if (mListener != null){
                                        // The host is told to open "matchTypes" with the date-only
                                        // title. The " Friendly Match | " suffix and the default
                                        // type "1" are set only after this call.
                                        mListener.goToNextMatchFragment("matchTypes", barNavTitle.getText().toString());
                                    }

                                    //Default match type ID
                                    barNavTitle.setText(barNavTitle.getText() + "Friendly Match | ");
                                    //Set default match type
                                    prefs.edit().putString("tennis_book.match.type", "1").apply();
                                }
                            }catch (Exception ex){
                                if (Constants.DEBUG_MODE){
                                    Log.e(TAG, "onDateSet: ", ex);
                                }
                            }
                        }else{
                            // Without a network, the date forms are not saved and the user stays
                            // on the date step.
                            General.openNetworkError(getActivity(), 1);
                        }

                    }catch (Exception ex){
                        if (Constants.DEBUG_MODE){
                            Log.e(TAG, "onDateSet: ", ex);
                        }
                    }

                } else {
                    //Select valid date
                    MyMessage.showStatusMessages("You cannot choose a future date.", MyMessage.MSG_LENGTH, 0);
                }
            }catch (Exception ex){
                if (Constants.DEBUG_MODE){
                    Log.e(TAG, "onDateSet: ", ex);
                }
            }

        }
    };

    //Play Match Sound method
    private void playMatchSound(){
        try{
            // Each tap creates a new player. MediaPlayer.create returns null when the sound cannot
            // be prepared, and the resulting exception ends in the catch below.
            MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.tennisserve);
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = MediaPlayer.create(getContext(), R.raw.tennisserve);
            }
            // Releasing in onCompletion frees each player once its sound ends, since the method
            // keeps no reference to it.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }catch (Exception ex){
            if (Constants.DEBUG_MODE){
                Log.e(TAG, "playMatchSound: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener. Otherwise attaching
        // fails with a RuntimeException that names the context.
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
        // Clearing the host reference lets late callbacks, such as a match-types response or a
        // banner tap, see null and skip navigation.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Runs on each resume, so returning from an opened banner link also clears any spotlight
        // left on screen.
        super.onResume();
        //Remove spotlight view
        MyShowCase.removeSpotLightView();
    }

    //Clear match data
    private void clearMatchData(){
        try{
            // Keys are set to "" rather than removed, so readers using getString(key, "") see no
            // difference. tennis_book.match.type is not in this list; onDateSet or continueByType
            // sets it.
            clearSpecificPreference("tennis_book.match.from.id");
            clearSpecificPreference("tennis_book.match.from.data");
            clearSpecificPreference("tennis_book.match.date");
            clearSpecificPreference("tennis_book.match.date.descr");
            clearSpecificPreference("tennis_book.match.type.players");
            clearSpecificPreference("tennis_book.match.type.league_id");
            clearSpecificPreference("tennis_book.match.type.league_game_id");
            clearSpecificPreference("tennis_book.match.type.tournament_id");
            clearSpecificPreference("tennis_book.match.type.tournament_game_id");
            clearSpecificPreference("tennis_book.match.type.ladder_id");
            clearSpecificPreference("tennis_book.match.type.ladder_game_id");
            clearSpecificPreference("tennis_book.match.players.count");
            clearSpecificPreference("tennis_book.match.court");
            clearSpecificPreference("tennis_book.match.time");
            clearSpecificPreference("tennis_book.match.gameset");
            clearSpecificPreference("tennis_book.match.scores");
            clearSpecificPreference("tennis_book.match.sets_full");
        }catch (Exception ex){
            if (Constants.DEBUG_MODE){
                Log.e(TAG, "clearMatchData: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    //Clear Specific Preference
    private void clearSpecificPreference(String key){
        try{
            // Each key gets its own editor and asynchronous apply. A later edit of the same key,
            // like the from.* writes in onCreateView, still wins, because apply updates the
            // in-memory values at once.
            prefs.edit().putString(key, "").apply();
        }catch (Exception ex){
            if (Constants.DEBUG_MODE){
                Log.e(TAG, "clearSpecificPreference: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

}
