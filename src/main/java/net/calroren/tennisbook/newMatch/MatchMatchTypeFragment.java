/*
 * Runs one step of building a new match: it fetches the user's match types from the server, shows
 * one pager page and one indicator dot per type, and turns the chosen type into stored preferences
 * plus a header breadcrumb. onCreateView must wire views in order (setViews, setHeaderBar,
 * setMatchType, setTutorials), because later steps and callbacks use the fields the earlier ones
 * assign. matchTypeList is shared by the pager, the adapter, the dots and checkToProceed. It fills
 * only in the asynchronous Volley response, so every index lookup depends on that response having
 * arrived. A choice either goes straight to the host's "surface" step or, when a type has several
 * games, takes a detour through SelectMatchTypeGamesActivity and resumes in onActivityResult.
 */
package net.calroren.tennisbook.newMatch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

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
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host context must implement OnFragmentInteractionListener, or onAttach throws before any
 * view is built.
 */
public class MatchMatchTypeFragment extends Fragment {

    private static final String NAV_TITLE = "navTitle";
    /**
     * Request code that onActivityResult uses to recognise the result coming back from
     * SelectMatchTypeGamesActivity.
     */
    private static final int SELECT_GAMES_RESULT = 4392;
    private static final String TAG = "matchTypeFragment";
    private View view;
    private ViewPager viewPager;
    private MatchTypeAdapter adapter;
    /**
     * The adapter is built on this same list object, so items added in the network response reach
     * it once notifyDataSetChanged runs. Index i here equals pager position i and dot i.
     */
    private ArrayList<MatchTypeList> matchTypeList = new ArrayList<>();
    private OnFragmentInteractionListener mListener;
    private OnDotClickListener dotListener;
    private TextView barNavTitle, txtMatchType;
    private List<ImageView> dots;
    /**
     * Index of the highlighted dot, updated on each page selection. The response handler also uses
     * it to pick which name to show first.
     */
    private int sDot = 0;
    /**
     * Page position that a tap on the title text acts on. It starts at 0 because the pager opens
     * at item 0, and onPageSelected is not called for that first page.
     */
    private Integer typePos = 0;
    private ImageView imgTutorial;

    private SharedPreferences prefs;
    /**
     * Breadcrumb prefix for the header. Each choice appends a name and " | ", so a prefix of "A |
     * " becomes "A | Ladder | " when a single ladder is picked, and that text is handed to the
     * next fragment.
     */
    private String navTitle;

    /**
     * Puts the title into the arguments bundle, so it is restored with the fragment and read back
     * in onCreate.
     */
    public static MatchMatchTypeFragment newInstance(String navTitle) {
        MatchMatchTypeFragment fragment = new MatchMatchTypeFragment();
        Bundle args = new Bundle();
        args.putString(NAV_TITLE, navTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public MatchMatchTypeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments (the bare constructor), navTitle stays null.
        if (getArguments() != null) {
            navTitle = getArguments().getString(NAV_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the helper methods and the later network callback look up child
        // views from it.
        view = inflater.inflate(R.layout.fragment_match_match_type, container, false);
        // Any exception here skips the remaining setup steps and is reported, but the inflated
        // view is still returned.
        try {
            // prefs must be assigned before setMatchType, because getParams and the tutorial check
            // both read from it.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            setViews();

            setHeaderBar();

            setMatchType();

            setTutorials();

        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    /**
     * Binds the title text and tutorial button used by later steps and applies the light typeface
     * to the description.
     */
    private void setViews() {
        try {
            txtMatchType = view.findViewById(R.id.txt_match_type_phase);

            imgTutorial = view.findViewById(R.id.match_type_tut_btn);

            TextView matchDescr = view.findViewById(R.id.match_descr_text);
            matchDescr.setTypeface(General.getLightTypeface());
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setTutorials() {
        try {
            // Both branches show the same showcase, anchored on the pager, and only when the
            // new-match tutorial flag reads exactly "true". viewPager is already assigned because
            // setMatchType ran first.
            if (prefs.getString("tennis_book:settings_active_tutorial", "").equals("true")) {
                if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {
                    MyShowCase.showNewCaseWithHeadAndSubSize(getActivity(), viewPager, getString(R.string.show_case_match_type_title), getString(R.string.show_case_match_type_descr), getString(R.string.show_case_match_type_id), 20, 14);
                }
            } else {
                if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {
                    MyShowCase.showNewCaseWithHeadAndSubSize(getActivity(), viewPager, getString(R.string.show_case_match_type_title), getString(R.string.show_case_match_type_descr), getString(R.string.show_case_match_type_id), 20, 14);
                }
            }

            // The tutorial button resets the showcase and shows it again on demand, with the same
            // 20 and 14 values as the automatic one.
            imgTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyShowCase.resetAndShowCase(false, true, 20, 14, getActivity(), viewPager, getString(R.string.show_case_match_type_title), getString(R.string.show_case_match_type_descr), getString(R.string.show_case_match_type_id));
                }
            });
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setTutorials: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Creates the adapter, starts the fetch, and installs the page transformer, the page-change
     * listener and the two tap routes into checkToProceed.
     */
    private void setMatchType() {
        try {
            adapter = new MatchTypeAdapter(matchTypeList);

            viewPager = view.findViewById(R.id.view_pager_match_type);

            // The fragment instance, and with it this list, outlives its view when it comes back
            // from the back stack. Clearing stops a second onCreateView from appending a duplicate
            // set of types.
            matchTypeList.clear();

            // Returns at once. The adapter is attached to the pager only in the response callback,
            // so the pager stays empty until the server answers.
            getMatchTypes();

            viewPager.setCurrentItem(0);

            // Keeps pages in place and cross-fades them instead of sliding
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    try {

                        // For a page between its neighbours, the translation cancels the pager's
                        // own scroll, and alpha falls with distance. At position 0.25, for
                        // example, translationX is -0.25 × width and alpha is 0.75. Pages one or
                        // more widths away get alpha 0.
                        if (position <= -1.0F || position >= 1.0F) {
                            page.setTranslationX(page.getWidth() * position);
                            page.setAlpha(0.0F);
                        } else if (position == 0.0F) {
                            page.setTranslationX(page.getWidth() * position);
                            page.setAlpha(1.0F);
                        } else {
                            page.setTranslationX(page.getWidth() * -position);
                            page.setAlpha(1.0F - Math.abs(position));
                        }
                    } catch (Exception e) {
                        if(Constants.DEBUG_MODE) Log.e(TAG, "transformPage: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // selectDot needs the activity to load drawables, so the dots are
                        // recoloured only while attached. typePos is still updated either way.
                        if (isAdded()) {
                            sDot = position;
                            selectDot(sDot);
                        }

                        typePos = position;

                        // The name goes through General.capitalize here, while the first name set
                        // in onResponse is shown as received.
                        if (txtMatchType != null)
                            txtMatchType.setText(General.capitalize(matchTypeList.get(position).getName()));
                    } catch (Exception e) {
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onPageSelected: ", e);
                        Analytics.sendCrashReport(e);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Tapping a page uses that page's position and tapping the title uses typePos. Both
            // routes end in checkToProceed.
            adapter.setOnMenuItemClickListener(new MatchTypeAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                   checkToProceed(position);
                }
            });

            txtMatchType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkToProceed(typePos);
                }
            });

        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setMatchType: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Routes a choice by the type at index i. The type needs enable "1". Id "1" proceeds with no
     * games data. Ids "2", "3" and "4" parse their games text as a JSON array: more than one entry
     * opens the picker activity, while a single entry is checked for availability and its id and
     * players are stored. An index with no loaded item (for example a title tap before the
     * response) throws, and the outer catch reports it.
     */
    private void checkToProceed(int i){
        try {
            // enable and id are compared as strings because onResponse stores them through
            // toString, so a server number 1 arrives here as "1".
            if (matchTypeList.get(i).getEnable().equals("1")) {
                if (matchTypeList.get(i).getId().equals("1")) {
                    try {
                        // apply() writes asynchronously. Later steps read "tennis_book.match.type"
                        // to learn which kind of match is being built.
                        prefs.edit().putString("tennis_book.match.type", "1").apply();

                        barNavTitle.setVisibility(View.VISIBLE);
                        barNavTitle.setText(navTitle + matchTypeList.get(i).getName() + " | ");

                        if (mListener != null) {
                            mListener.goToNextMatchFragment("surface", barNavTitle.getText().toString());
                        }
                    } catch (Exception e) {
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                    }

                } else if (matchTypeList.get(i).getId().equals("4")) {
                    try {
                        // Leagues check for an empty games string before parsing. An empty
                        // value shows the "no games" message instead.
                        if (matchTypeList.get(i).getGames().length() > 0) {
                            // A present but empty array "[]" passes the length check on the text,
                            // then getJSONObject(0) below throws JSONException, which is only
                            // logged.
                            JSONArray leagues = new JSONArray(matchTypeList.get(i).getGames());

                            // With several leagues the picker activity gets the numeric type id
                            // and the raw games text, and onActivityResult continues the flow.
                            if (leagues.length() > 1) {
                                Intent selectMatchTypeGames = new Intent(getActivity(), SelectMatchTypeGamesActivity.class);

                                selectMatchTypeGames.putExtra("matchType", Integer.parseInt(matchTypeList.get(i).getId()));
                                selectMatchTypeGames.putExtra("games", matchTypeList.get(i).getGames());

                                startActivityForResult(selectMatchTypeGames, SELECT_GAMES_RESULT);
                            } else if (leagues.getJSONObject(0).getString("available").equals("no")) {
                                if (getActivity() != null) {
                                    MyMessage.showStatusMessages("There are no players left to play with in this League", MyMessage.MSG_LENGTH, 0);
                                }
                            } else {
                                try {
                                    // Three separate edits store the league's players value, its
                                    // id under league_id, and then the type "4". Each type uses
                                    // its own id key: league_id, tournament_id or ladder_id.
                                    prefs.edit().putString("tennis_book.match.type.players", leagues.getJSONObject(0).getString("players")).apply();
                                    prefs.edit().putString("tennis_book.match.type.league_id", leagues.getJSONObject(0).getString("id")).apply();
                                    prefs.edit().putString("tennis_book.match.type", "4").apply();
                                    barNavTitle.setVisibility(View.VISIBLE);
                                    // The header shows a fixed word rather than the server's type
                                    // name, unlike the id "1" branch.
                                    barNavTitle.setText(navTitle + "League" + " | ");
                                    if (mListener != null) {
                                        mListener.goToNextMatchFragment("surface", barNavTitle.getText().toString());
                                    }
                                } catch (JSONException e) {
                                    if(Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                                }
                            }
                        } else {
                            MyMessage.showStatusMessages("There are no games left to play at any league", MyMessage.MSG_LENGTH, 0);
                        }
                    } catch (JSONException e) {
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                    }

                } else if (matchTypeList.get(i).getId().equals("3")) {
                    try {
                        // Tournaments and ladders return early on an empty games string. The early
                        // return still leaves the outer try cleanly.
                        if (matchTypeList.get(i).getGames().length() == 0) {
                            MyMessage.showStatusMessages("There are no games left to play at any tournament", MyMessage.MSG_LENGTH, 0);
                            return;
                        }
                        JSONArray tournaments = new JSONArray(matchTypeList.get(i).getGames());
                        if (tournaments.length() > 1) {
                            Intent selectMatchTypeGames = new Intent(getActivity(), SelectMatchTypeGamesActivity.class);

                            selectMatchTypeGames.putExtra("matchType", Integer.parseInt(matchTypeList.get(i).getId()));
                            selectMatchTypeGames.putExtra("games", matchTypeList.get(i).getGames());

                            startActivityForResult(selectMatchTypeGames, SELECT_GAMES_RESULT);
                        } else if (tournaments.getJSONObject(0).getString("available").equals("no")) {
                            if (getActivity() != null) {
                                MyMessage.showStatusMessages("There are no players left to play with in this Tournament", MyMessage.MSG_LENGTH, 0);
                            }
                        } else {
                            try {
                                // Tournament players are read from the "play-with" field, whereas
                                // leagues and ladders read "players".
                                prefs.edit().putString("tennis_book.match.type.players", tournaments.getJSONObject(0).getString("play-with")).apply();
                                prefs.edit().putString("tennis_book.match.type.tournament_id", tournaments.getJSONObject(0).getString("id")).apply();
                                prefs.edit().putString("tennis_book.match.type", "3").apply();
                                barNavTitle.setVisibility(View.VISIBLE);
                                barNavTitle.setText(navTitle + "Tournament" + " | ");
                                if (mListener != null) {
                                    mListener.goToNextMatchFragment("surface", barNavTitle.getText().toString());
                                }
                            } catch (JSONException e) {
                                if(Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                            }
                        }
                    } catch (JSONException e) {
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                    }
                } else if (matchTypeList.get(i).getId().equals("2")) {
                    try {
                        if (matchTypeList.get(i).getGames().length() == 0) {
                            MyMessage.showStatusMessages("There are no games left to play at any ladder", MyMessage.MSG_LENGTH, 0);
                            return;
                        }
                        JSONArray ladders = new JSONArray(matchTypeList.get(i).getGames());
                        if (ladders.length() > 1) {
                            Intent selectMatchTypeGames = new Intent(getActivity(), SelectMatchTypeGamesActivity.class);

                            selectMatchTypeGames.putExtra("matchType", Integer.parseInt(matchTypeList.get(i).getId()));
                            selectMatchTypeGames.putExtra("games", matchTypeList.get(i).getGames());

                            startActivityForResult(selectMatchTypeGames, SELECT_GAMES_RESULT);
                        } else if (ladders.getJSONObject(0).getJSONArray("players").length() == 0) {
                            if (getActivity() != null) {
                                MyMessage.showStatusMessages("There are no players left to play with in this Ladder", MyMessage.MSG_LENGTH, 0);
                            }
                        } else {
                            prefs.edit().putString("tennis_book.match.type.players", ladders.getJSONObject(0).getString("players")).apply();
                            prefs.edit().putString("tennis_book.match.type.ladder_id", ladders.getJSONObject(0).getString("id")).apply();
                            prefs.edit().putString("tennis_book.match.type", "2").apply();
                            barNavTitle.setVisibility(View.VISIBLE);
                            barNavTitle.setText(navTitle + "Ladder" + " | ");
                            if (mListener != null) {
                                mListener.goToNextMatchFragment("surface", barNavTitle.getText().toString());
                            }
                        }
                    } catch (JSONException e) {
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                    }
                }
            } else {
                // Shown when enable is anything but "1". The message names the type as the server
                // sent it.
                MyMessage.showStatusMessages("You don't participate to any " + matchTypeList.get(i).getName(), MyMessage.MSG_LENGTH, 0);
            }
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Posts the user id and token to the match-type URL. It expects a JSON array of objects, each
     * with id, name, enable and games.
     */
    private void getMatchTypes() {
        try {
            // Without a network the error screen opens, and the list, pager and dots stay empty.
            if (General.isNetworkAvailable()) {

                String url = getResources().getString(R.string.new_match_match_type_url);

                StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                        url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // A response that is not a JSON array throws here, so nothing is added
                            // and the pager keeps no adapter.
                            JSONArray jsonArray = new JSONArray(response);

                            if (Constants.DEBUG_MODE)
                                Log.d(TAG, "onResponse() returned: " + jsonArray);

                            // An empty array leaves the pager without an adapter and creates no
                            // dots.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonNum = jsonArray.getJSONObject(i);
                                    // id and enable go through get().toString, so numeric and
                                    // string values both end up as strings. games is kept as text
                                    // and parsed only when that type is chosen.
                                    MatchTypeList cool = new MatchTypeList(jsonNum.get("id").toString(),
                                            jsonNum.getString("name"),
                                            jsonNum.get("enable").toString(),
                                            jsonNum.getString("games"));

                                    matchTypeList.add(cool);
                                }

                                // The adapter is attached only now that the list holds data.
                                // notifyDataSetChanged then makes the pager read the new count.
                                viewPager.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                                // Dots are built and highlighted only while the fragment is
                                // attached. sDot is normally 0 here, so the first dot and first
                                // name are shown.
                                if (isAdded()) {
                                    addDots();
                                    selectDot(sDot);
                                }

                                txtMatchType.setText(matchTypeList.get(sDot).getName());
                            }

                        } catch (JSONException e) {
                            if(Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                            Analytics.sendCrashReport(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, and only in debug mode. The screen keeps its
                        // empty pager.
                        if(Constants.DEBUG_MODE) Log.e("Error", error.toString());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + params.keySet());

                        return params;
                    }
                };

                // Queued on the shared request queue, tagged with this class's name.
                MyRequests.getInstance(getActivity()).addToRequestQueue(jsonObjReq, this.getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Resources.NotFoundException e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "getMatchTypes: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Callback for taps on an indicator dot. addDots installs the only implementation, which moves
     * the pager.
     */
    interface OnDotClickListener{
        void onItemClick(View v, int position);
    }

    private void setDotClickListener(OnDotClickListener listener) {
        this.dotListener = listener;
    }

    /**
     * Creates one dot per loaded type inside the dots layout, each a square of dotWidth pixels
     * with 8-pixel margins. For example, a phone with a reported width of 1080 gets 50-pixel dots
     * and a tablet at 800 gets 30.
     */
    public void addDots() {
        try {
            dots = new ArrayList<>();
            LinearLayout dotsLayout = this.view.findViewById(R.id.dots);

            for (int i = 0; i < matchTypeList.size(); i++) {

                final int finalI = i;
                ImageView dot = new ImageView(getActivity());

                dot.setImageResource(R.drawable.tb_gray);

                int dotWidth;
                // The thresholds below compare against the number General.getScreenWidth returns,
                // with separate bands for tablets and phones.
                int deviceWidth = General.getScreenWidth(getActivity().getWindowManager());

                if (General.isTablet()) {
                    if (deviceWidth <= 600)
                        dotWidth = 25;
                    else if (deviceWidth <= 1080)
                        dotWidth = 30;
                    else dotWidth = 50;
                } else {
                    if (deviceWidth <= 720)
                        dotWidth = 35;
                    else if (deviceWidth <= 1080)
                        dotWidth = 50;
                    else dotWidth = 70;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotWidth, dotWidth);

                // finalI captures the loop index for the click. dotListener is read at click time,
                // so the listener assigned after the loop is the one used.
                dot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dotListener != null) {
                            dotListener.onItemClick(view, finalI);
                        }
                    }
                });

                params.setMargins(8, 8, 8, 8);
                dotsLayout.addView(dot, params);
                dots.add(dot);
            }

            // Scrolls to the tapped dot's page with animation. The resulting onPageSelected then
            // recolours the dots and updates the title.
            setDotClickListener(new OnDotClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    viewPager.setCurrentItem(position, true);
                }
            });
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "addDots: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Gives dot idx the coloured drawable and every other dot the gray one. This needs the dots
     * list built by addDots with one entry per list item. Only Resources.NotFoundException is
     * caught here, so callers' own catches handle anything else.
     */
    public void selectDot(int idx) {
        try {
            for (int i = 0; i < matchTypeList.size(); i++) {
                int id = R.drawable.tb_gray;
                if (i == idx) {
                    id = R.drawable.tb_col;
                }
                Drawable drawable = ContextCompat.getDrawable(getActivity(), id);
                dots.get(i).setImageDrawable(drawable);
            }
        } catch (Resources.NotFoundException e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "selectDot: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Shows the navigation header with the base title and turns its button into a back arrow.
     */
    private void setHeaderBar() {
        try {
            LinearLayout header = view.findViewById(R.id.match_nav_bar);
            ImageView headerBarBtn = view.findViewById(R.id.new_match_add_btn);
            barNavTitle = view.findViewById(R.id.txt_nav_text);
            barNavTitle.setTypeface(General.getMediumTypeface());

            header.setVisibility(View.VISIBLE);

            barNavTitle.setText(navTitle);

            headerBarBtn.setImageResource(R.drawable.back);

            headerBarBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Going back pops the host's fragment back stack, returning to the previous
                    // new-match step.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setHeaderBar: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the only route to the next step, goToNextMatchFragment.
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
        // Cleared so no navigation reaches a detached host. Every call site checks it for null
        // first.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Resumes a choice made in the picker activity. It writes no preferences; it only sets the
     * breadcrumb for the returned type and moves to the "surface" step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_GAMES_RESULT) {
            // -1 is Activity.RESULT_OK. A cancelled picker falls through with no effect.
            if (resultCode == -1) {
                if (data != null) {
                    try {
                        if (data.hasExtra("matchType")) {
                            // A value other than "2", "3" or "4" does nothing. A null extra makes
                            // the string switch throw NullPointerException, which is caught and
                            // logged.
                            switch (data.getStringExtra("matchType")) {
                                case "4":
                                    barNavTitle.setVisibility(View.VISIBLE);
                                    barNavTitle.setText(navTitle + "League" + " | ");
                                    if (mListener != null) {
                                        mListener.goToNextMatchFragment("surface", barNavTitle.getText().toString());
                                    }
                                    break;
                                case "3":
                                    barNavTitle.setVisibility(View.VISIBLE);
                                    barNavTitle.setText(navTitle + "Tournament" + " | ");
                                    if (mListener != null) {
                                        mListener.goToNextMatchFragment("surface", barNavTitle.getText().toString());
                                    }
                                    break;
                                case "2":
                                    barNavTitle.setVisibility(View.VISIBLE);
                                    barNavTitle.setText(navTitle + "Ladder" + " | ");
                                    if (mListener != null) {
                                        mListener.goToNextMatchFragment("surface", barNavTitle.getText().toString());
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onActivityResult: ", e);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes any spotlight showcase view through MyShowCase each time the fragment resumes.
        MyShowCase.removeSpotLightView();
    }
}
