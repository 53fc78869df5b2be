/*
 * Shows one league's details from strings handed in through the fragment arguments: header fields,
 * an optional special message, a three-page pager with scores, results and program tabs, and an
 * optional bottom banner read from cached preferences. onCreate copies the arguments into fields;
 * onCreateView then runs the setup steps, and those steps read both those fields and the views
 * that setViews looks up, so setViews has to run first. The pager adapter builds its three child
 * fragments from the same fields and stores them in the shared list. Banner clicks are reported to
 * the server by sendClick and then open a URL or ask the host activity to open a view.
 */
package net.calroren.tennisbook.myBook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class LeagueViewFragment extends Fragment {
    /**
     * Used as the log tag for every debug and error log in this class.
     */
    private static final String TAG = "leagueViewFragment";
    private View view;

    /**
     * Argument keys: newInstance writes each value under one of these keys and onCreate reads it
     * back with the same key, so both sides have to use the same constant.
     */
    private static final String LEAGUE_ID = "leagueId";
    private static final String GAMES = "games";
    private static final String SCORES = "scores";
    private static final String ROUNDS = "rounds";
    private static final String STATUS = "status";
    private static final String STATUS_LABEL = "statuslabel";
    private static final String NAME = "name";
    private static final String DATE = "date";
    private static final String SHOW_MESSAGE = "showMesage";
    private static final String MESSAGE = "message";
    private static final String OWNER_NAME = "ownerName";
    private static final String OWNER_ID = "ownerId";


    /**
     * All league data stays as strings exactly as passed to newInstance; games and scores hold
     * text that the pages and getGames parse as JSON.
     */
    private String leagueId, games, scores, rounds, status, status_label, name, date, showMessage, message, ownerName, ownerId;
    public SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Holds the three page fragments in tab order. It is filled by the SectionsPagerAdapter
     * constructor and read by getItem and getItemPosition.
     */
    private ArrayList<Fragment> fragment = new ArrayList<>();

    private SharedPreferences prefs;
    private ViewPager selectionPager;
    /**
     * The three tab labels act as the pager's tab bar, and the other five show header values set
     * in setHeaders.
     */
    private TextView txtTabScores, txtTabResults, txtTabProgram, txtDateTitle, txtGamesTitle, txtRoundsTitle, txtStatusTitle, txtLeagueOwnerName;
    private ImageView imgTab1, imgTab2, imgTab3;
    private SimpleDraweeView imgBanner;

    /**
     * Host activity callback, set in onAttach and cleared in onDetach. Banner type 5 uses it to
     * open a view.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this constructor, so all state has to arrive
     * through the arguments Bundle rather than constructor parameters.
     */
    public LeagueViewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LeagueViewFragment.
     */
    public static LeagueViewFragment newInstance(String leagueId, String games, String scores, String rounds, String status, String status_label, String name, String date, String showMessage, String message, String ownerName, String ownerId) {
        // Each of the twelve values goes into the arguments Bundle under its key constant. Because
        // the framework keeps the Bundle when it recreates the fragment, the values survive
        // recreation.
        LeagueViewFragment fragment = new LeagueViewFragment();
        Bundle args = new Bundle();
        args.putString(LEAGUE_ID, leagueId);
        args.putString(GAMES, games);
        args.putString(SCORES, scores);
        args.putString(ROUNDS, rounds);
        args.putString(STATUS, status);
        args.putString(STATUS_LABEL, status_label);
        args.putString(NAME, name);
        args.putString(DATE, date);
        args.putString(SHOW_MESSAGE, showMessage);
        args.putString(MESSAGE, message);
        args.putString(OWNER_NAME, ownerName);
        args.putString(OWNER_ID, ownerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field stays null. setViews then throws at the showMessage check,
        // and its own catch handles that.
        if (getArguments() != null) {
            leagueId = getArguments().getString(LEAGUE_ID);
            games = getArguments().getString(GAMES);
            scores = getArguments().getString(SCORES);
            rounds = getArguments().getString(ROUNDS);
            status = getArguments().getString(STATUS);
            status_label = getArguments().getString(STATUS_LABEL);
            name = getArguments().getString(NAME);
            date = getArguments().getString(DATE);
            showMessage = getArguments().getString(SHOW_MESSAGE);
            message = getArguments().getString(MESSAGE);
            ownerName = getArguments().getString(OWNER_NAME);
            ownerId = getArguments().getString(OWNER_ID);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_league_view, container, false);
        // setViews assigns every field the later steps use, so it has to come first. setFirstTab
        // is called directly because the page-change listener is only added after setViewPager has
        // already selected page 0.
        try{
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            setViews();
            setViewPager();
            setListener();
            setFirstTab();
            setAd();
            setHeaders();

            Analytics.sendScreen("LEAGUE VIEW");
        }
        catch(Exception ex){
            // Each step catches its own exceptions, so this catch mainly covers the preferences
            // lookup and the analytics screen call. The view is returned in either case.
            if (Constants.DEBUG_MODE)Log.e(TAG, "onCreateView: ", ex);
            Analytics.sendCrashReport(ex);
        }

        return view;
    }

    private void setViews(){
        try{


            // The adapter constructor reads scores, games, rounds, status and leagueId, so
            // onCreate has to have filled them before this runs. The child fragment manager makes
            // the pages belong to this fragment.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

            selectionPager = (ViewPager)view.findViewById(R.id.league_view_pager);

            txtTabScores = (TextView)view.findViewById(R.id.tab_league_scores);
            txtTabResults = (TextView)view.findViewById(R.id.tab_league_results);
            txtTabProgram = (TextView)view.findViewById(R.id.tab_league_schedule);

            imgTab1 = (ImageView)view.findViewById(R.id.img_tab_1);
            imgTab2 = (ImageView)view.findViewById(R.id.img_tab_2);
            imgTab3 = (ImageView)view.findViewById(R.id.img_tab_3);

            imgBanner = (SimpleDraweeView)view.findViewById(R.id.league_bottom_banner);

            TextView txtDateDescr = (TextView)view.findViewById(R.id.txt_llt_view_date_descr);
            txtDateTitle = (TextView)view.findViewById(R.id.txt_llt_view_date_title);

            TextView txtGamesDescr = (TextView)view.findViewById(R.id.txt_llt_view_games_descr);
            txtGamesTitle = (TextView)view.findViewById(R.id.txt_llt_view_games_title);

            TextView txtRoundsDescr = (TextView)view.findViewById(R.id.txt_llt_view_rounds_descr);
            txtRoundsTitle = (TextView)view.findViewById(R.id.txt_llt_view_rounds_title);

            TextView txtStatusDescr = (TextView)view.findViewById(R.id.txt_llt_view_status_descr);
            txtStatusTitle = (TextView)view.findViewById(R.id.txt_llt_view_status_title);

            TextView txtOwnerDescr = (TextView)view.findViewById(R.id.txt_owner_name_descr);
            txtLeagueOwnerName = (TextView)view.findViewById(R.id.txt_owner_name_title);

            // The message row is only made visible further down; otherwise it keeps whatever
            // visibility the layout gives it.
            LinearLayout llSpecialMessage = (LinearLayout)view.findViewById(R.id.league_descr_layout);
            TextView txtSpecialMessage = (TextView)view.findViewById(R.id.league_descr_text);

            txtDateDescr.setTypeface(General.getLightTypeface());
            txtDateTitle.setTypeface(General.getLightTypeface());

            txtGamesDescr.setTypeface(General.getLightTypeface());
            txtGamesTitle.setTypeface(General.getLightTypeface());

            txtRoundsDescr.setTypeface(General.getLightTypeface());
            txtRoundsTitle.setTypeface(General.getLightTypeface());

            txtStatusDescr.setTypeface(General.getLightTypeface());
            txtStatusTitle.setTypeface(General.getLightTypeface());

            txtOwnerDescr.setTypeface(General.getLightTypeface());
            txtLeagueOwnerName.setTypeface(General.getLightTypeface());

            txtSpecialMessage.setTypeface(General.getLightTypeface());

            // A null showMessage throws here. The catch below handles it after the typefaces above
            // have already been applied, and the message stays hidden.
            if (showMessage.equals("1")){
                txtSpecialMessage.setText(message);
                llSpecialMessage.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception ex){
            if (Constants.DEBUG_MODE)Log.e(TAG, "setViews: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    private void setListener(){
        try{
            // Tab indices 0, 1 and 2 match the page order that the adapter builds: scores,
            // results, program.
            txtTabScores.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The null check keeps a click from failing if the pager lookup found nothing.
                    if (selectionPager != null)selectionPager.setCurrentItem(0);
                }
            });

            txtTabResults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectionPager != null)selectionPager.setCurrentItem(1);
                }
            });

            txtTabProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectionPager != null)selectionPager.setCurrentItem(2);
                }
            });

            // This listener runs both for swipes and for the tab clicks above, because
            // setCurrentItem fires onPageSelected, so the tab styling is updated in one place.
            selectionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    try{
                        // Only positions 0 to 2 exist (getCount returns 3), so no other branch is
                        // needed.
                        if (position == 0){
                            setFirstTab();
                        }
                        else if (position == 1){
                            setSecondTab();
                        }
                        else if (position == 2){
                            setThirdTab();
                        }
                    }
                    catch(Exception ex){
                        if (Constants.DEBUG_MODE)Log.e(TAG, "onPageSelected: ", ex);
                        Analytics.sendCrashReport(ex);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        catch(Exception ex){
            if (Constants.DEBUG_MODE)Log.e(TAG, "setListener: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    private void setViewPager(){
        try{
            selectionPager.setAdapter(mSectionsPagerAdapter);
            selectionPager.setCurrentItem(0);
            // With three pages a limit of 3 keeps both non-visible pages alive, so switching tabs
            // does not rebuild the child fragments.
            selectionPager.setOffscreenPageLimit(3);
        }
        catch(Exception ex){
            if (Constants.DEBUG_MODE)Log.e(TAG, "setViewPager: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    private void setHeaders(){
        try{
            // The header title is the league name with a "LEAGUE: " prefix, shown with the small
            // league icon.
            General.setIncludeHeaderLayout(view, "LEAGUE: " + name, 0, true, R.drawable.league_main_small);

            txtDateTitle.setText(date);
            // Shows the number of entries in the games JSON array, not the raw text; see getGames.
            txtGamesTitle.setText(getGames());
            txtRoundsTitle.setText(rounds);
            txtStatusTitle.setText(status_label);
            txtLeagueOwnerName.setText(ownerName);
        }
        catch(Exception ex){
            if (Constants.DEBUG_MODE)Log.e(TAG, "setHeaders: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Every tab method follows the same pattern: style the chosen label as selected, show only its
     * indicator image, and reset the other two labels to plain text with no background and no
     * shadow.
     */
    private void setFirstTab(){
        try{
            txtTabScores.setBackgroundResource(R.drawable.tab_selected_bg);
            txtTabScores.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_text));
            // Radius 2 with a y offset of -2 draws a black shadow just above the text; the resets
            // below pass radius 0, which removes the shadow layer.
            txtTabScores.setShadowLayer(2, 0, -2, Color.BLACK);
            imgTab1.setVisibility(View.VISIBLE);
            imgTab2.setVisibility(View.GONE);
            imgTab3.setVisibility(View.GONE);


            // A resource id of 0 removes the background drawable.
            txtTabResults.setBackgroundResource(0);
            txtTabResults.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));
            txtTabResults.setShadowLayer(0, 0, 0, 0);
            txtTabProgram.setBackgroundResource(0);
            txtTabProgram.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));
            txtTabProgram.setShadowLayer(0, 0, 0, 0);
        }
        catch(Exception ex){
            if (Constants.DEBUG_MODE)Log.e(TAG, "setFirstTab: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    private void setSecondTab(){
        try{
            txtTabResults.setBackgroundResource(R.drawable.tab_selected_bg);
            txtTabResults.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_text));
            txtTabResults.setShadowLayer(2, 0, -2, Color.BLACK);
            imgTab1.setVisibility(View.GONE);
            imgTab2.setVisibility(View.VISIBLE);
            imgTab3.setVisibility(View.GONE);

            txtTabScores.setBackgroundResource(0);
            txtTabScores.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));
            txtTabScores.setShadowLayer(0, 0, 0, 0);
            txtTabProgram.setBackgroundResource(0);
            txtTabProgram.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));
            txtTabProgram.setShadowLayer(0, 0, 0, 0);
        }
        catch(Resources.NotFoundException ex){
            if (Constants.DEBUG_MODE)Log.e(TAG, "setSecondTab: ", ex);
        }
    }

    private void setThirdTab(){
        try{
            txtTabProgram.setBackgroundResource(R.drawable.tab_selected_bg);
            txtTabProgram.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_text));
            txtTabProgram.setShadowLayer(2, 0, -2, Color.BLACK);
            imgTab1.setVisibility(View.GONE);
            imgTab2.setVisibility(View.GONE);
            imgTab3.setVisibility(View.VISIBLE);

            txtTabResults.setBackgroundResource(0);
            txtTabResults.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));
            txtTabResults.setShadowLayer(0, 0, 0, 0);
            txtTabScores.setBackgroundResource(0);
            txtTabScores.setTextColor(ContextCompat.getColor(getContext(), R.color.score_txt));
            txtTabScores.setShadowLayer(0, 0, 0, 0);
        }
        catch(Resources.NotFoundException ex){
            // As in setSecondTab, only a missing resource is handled locally; other exceptions go
            // up to onPageSelected.
            if (Constants.DEBUG_MODE)Log.e(TAG, "setThirdTab: ", ex);
        }
    }

    /**
     * The cached banner JSON array is searched twice for entries whose position is "league", and
     * the last matching entry wins in both passes. For example, entries {position league, status
     * 0} and then {position league, status 1} give status 1. A banner is shown only when that
     * status is 1 and type_id is 1, 4 or 5.
     */
    private void setAd(){
        try{
            String position = "league";
            // An empty cached string means no banner data, and the banner keeps its layout
            // visibility.
            if (!prefs.getString("tennis_book.banners_response", "").equals("")){
                try{
                    JSONArray arr = new JSONArray(prefs.getString("tennis_book.banners_response", ""));
                    int status = 0;
                    if (arr.length() >= 1){
                        for (int i = 0; i < arr.length(); i++){
                            JSONObject obj = arr.getJSONObject(i);
                            if (obj.getString("position").equals(position)){
                                // This is overwritten by each later match, and entries with other
                                // positions are skipped. With no match status stays 0 and nothing
                                // is shown.
                                status = obj.getInt("status");
                            }
                        }

                        // The length test always passes inside the outer check; the status test is
                        // the one that decides.
                        if (status == 1 && arr.length() > 0){
                            String token = "", img = "", url = "", type_id = "", page = "";
                            for (int i = 0; i < arr.length(); i++){
                                JSONObject obj = arr.getJSONObject(i);
                                if (obj.getString("position").equals(position)){
                                    type_id = obj.getString("type_id");
                                    // The value is read but not kept. getString throws
                                    // JSONException when a key is absent, so an entry without any
                                    // of these keys ends setAd early through the catch at the end,
                                    // and no banner is shown.
                                    obj.getString("type");
                                    token = obj.getString("token");
                                    img = obj.getString("img");
                                    url = obj.getString("url");
                                    obj.getString("video");
                                    page = obj.getString("page");
                                    obj.getString("color_type");
                                    obj.getString("close_btn");
                                }
                            }

                            // Type 1 shows the image with no click handling, and only when the img
                            // string is not empty.
                            if (type_id.equals("1")){
                                if (img.length() >= 1){
                                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setUri(Uri.parse(img))
                                            .setAutoPlayAnimations(true)
                                            .build();
                                    imgBanner.setController(controller);
                                    imgBanner.setVisibility(View.VISIBLE);
                                }
                            }
                            else if (type_id.equals("4")){
                                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setUri(Uri.parse(img))
                                        .setAutoPlayAnimations(true)
                                        .build();
                                imgBanner.setController(controller);
                                imgBanner.setVisibility(View.VISIBLE);

                                // The locals token and url are reassigned above, so they are
                                // copied into final variables that the anonymous listener can
                                // capture.
                                final String finalToken = token;
                                final String finalUrl = url;
                                imgBanner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        sendClick(finalToken);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(finalUrl));
                                        // startActivity throws when no installed app can handle
                                        // the URL. This catch handles that, and by then the click
                                        // has already been reported.
                                        try{
                                            startActivity(intent);
                                        }
                                        catch(Exception ex){
                                            if (Constants.DEBUG_MODE)Log.e(TAG, "onClick: ", ex);
                                        }
                                    }
                                });
                            }
                            else if (type_id.equals("5")){
                                if (img.length() > 1){
                                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setUri(Uri.parse(img))
                                            .setAutoPlayAnimations(true)
                                            .build();
                                    imgBanner.setController(controller);
                                    imgBanner.setVisibility(View.VISIBLE);
                                }


                                final String finalToken1 = token;
                                final String finalPage = page;
                                imgBanner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try{
                                            sendClick(finalToken1);
                                            // mListener is null once the fragment has been
                                            // detached; in that case the click is still reported
                                            // but nothing opens.
                                            if (mListener != null){
                                                mListener.openSpecificView(finalPage);
                                            }
                                        }
                                        catch(Exception ex){
                                            if (Constants.DEBUG_MODE)Log.e(TAG, "onClick: ", ex);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                catch(JSONException ex){
                    // A parse or missing-key failure in the banner data is logged here, even
                    // outside debug mode, and the banner is left as it was.
                    Log.e(TAG, "setAd: ", ex);
                }
            }
        }
        catch(Exception ex){
            // Any other failure in setAd, such as a null preferences object, is only logged in
            // debug mode.
            try{
                if (Constants.DEBUG_MODE)Log.e(TAG, "setAd: ", ex);
            }catch(Exception e){
                if (Constants.DEBUG_MODE)Log.e(TAG, "setAd: ", e);
            }
        }
    }

    /**
     * Parses games as a JSON array and counts its elements one by one. For example, "[{},{},{}]"
     * gives "3". Text that cannot be parsed as an array is reported and gives "0".
     */
    private String getGames(){
        int round = 0;
        try{
            JSONArray obj = new JSONArray(games);
            for (int i = 0; i < obj.length(); i++){
                round ++;
            }
        }
        catch(JSONException ex){
            if (Constants.DEBUG_MODE)Log.e(TAG, "getGames: ", ex);
            Analytics.sendCrashReport(ex);
        }


        return String.valueOf(round);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to implement the listener. If it does not, attaching throws and
        // the fragment cannot be shown.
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
        // Dropping the reference keeps a detached fragment from calling into its old activity; the
        // banner click checks for null.
        mListener = null;
    }

    /**
     * When the network is up, sends an analytics event and a fire-and-forget POST with the banner
     * token. The response and any error are only logged in debug mode. When the network is down,
     * it shows the app's network error instead, and nothing is sent.
     */
    private void sendClick(final String re){
        try{
            if (General.isNetworkAvailable()){
                Analytics.sendEvent("BANNER-" + "LEAGUE", re);

                // The endpoint URL comes from a string resource rather than being hard-coded here.
                String url = getString(R.string.send_banner_click);

                StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (Constants.DEBUG_MODE)Log.d(TAG, "onResponse() returned: " + response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE)Log.e(TAG, "onErrorResponse: ", error);
                    }
                }){
                    @Override
                    protected Map<String, String> getParams(){
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("os", "ANDROID");
                        params.put("device", General.getDeviceName());
                        params.put("token", re);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        // The stored user token is passed through General.decryptToken before it
                        // is sent.
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        if (Constants.DEBUG_MODE)Log.d(TAG, "getParams() returned: " + params);
                        return params;
                    }
                };

                // The request goes on the app's shared queue, tagged with this class's name.
                MyRequests.getInstance(getActivity()).addToRequestQueue(sr, getClass().getName());
            }
            else{
                General.openNetworkError(getActivity(), 1);
            }
        }
        catch(Exception ex){
            if (Constants.DEBUG_MODE)Log.e(TAG, "sendClick: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }


    /**
     * A fixed three-page adapter whose pages are built once, in the constructor, from the outer
     * fragment's fields.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        SectionsPagerAdapter(FragmentManager fm){
            super(fm);

            try{
                if (fragment != null){
                    // Clearing first matters because setViews creates a new adapter each time
                    // onCreateView runs. For example, when the view is rebuilt after back
                    // navigation, the list goes back to 3 fresh pages instead of growing to 6.
                    fragment.clear();
                    fragment.add(LeagueScoresFragment.newInstance(scores));
                    fragment.add(LeagueResultsFragment.newInstance(games, rounds, leagueId));
                    fragment.add(LeagueProgramFragment.newInstance(games, rounds, status, leagueId));
                }
            }
            catch(Exception ex){
                if (Constants.DEBUG_MODE)Log.e(TAG, "SectionsPagerAdapter: ", ex);
            }
        }
        @Override
        public Fragment getItem(int i) {
            try{
                if (fragment != null){
                    // Positions 0 to 2 return the same stored instances each time, and any other
                    // position returns null.
                    if (i == 0){
                        return fragment.get(0);
                    }
                    else if (i == 1){
                        return fragment.get(1);
                    }
                    else if (i == 2){
                        return fragment.get(2);
                    }
                    else{
                        return null;
                    }
                }
                else{
                    return null;
                }
            }
            catch(Exception ex){
                if (Constants.DEBUG_MODE)Log.e(TAG, "getItem: ", ex);
                return null;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            try{
                if (fragment != null){
                    // Fragments from the current list keep their index. Anything else, such as a
                    // page created by an earlier adapter, gets POSITION_NONE, which tells the
                    // pager to remove it.
                    if (fragment.indexOf(object) >= 0){
                        return fragment.indexOf(object);
                    }
                    else{
                        return POSITION_NONE;
                    }
                }
                else{
                    return POSITION_NONE;
                }
            }
            catch(Exception ex){
                if (Constants.DEBUG_MODE)Log.e(TAG, "getItemPosition: ", ex);
                return POSITION_NONE;
            }
        }

        @Override
        public int getCount() {
            // Fixed at three, matching the three stored pages and the three tab labels.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns a lowercase title for each of the three pages and null for any other
            // position.
            switch (position) {
                case 0:
                    return "scores";
                case 1:
                    return "results";
                case 2:
                    return "program";
            }
            return null;
        }
    }

}
