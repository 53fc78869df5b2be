/*
 * Lets the user pick Day or Night for the court chosen earlier in the new-match flow, then hands
 * off to the next screen. onCreateView opens shared preferences and clears the stored match
 * scores. It then binds the views, builds a two-page list from the cached courts JSON and sets up
 * the tutorial, in that order. setViews must run before setLayout, which uses the adapter, pager
 * and label it creates. Swiping updates a dot indicator and a label. Tapping a page or the label
 * stores the choice and asks the host activity, via OnFragmentInteractionListener, to open the
 * players or the score screen.
 */
package net.calroren.tennisbook.newMatch;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.showCases.MyShowCase;
import net.calroren.tennisbook.updateProfile.CourtsList;

import org.json.JSONArray;
import org.json.JSONException;

public class MatchDayNightFragment extends Fragment {
    private static final String NAV_TITLE = "navTitle";
    private static final String TAG = "matchDayNightFragment";
    private ViewPager viewPager;
    private View view;
    private String navTitle;
    /**
     * Built over dayNightList itself, so entries that setLayout adds later are what the pager
     * shows once the adapter is attached.
     */
    private MatchDayNightAdapter adapter;
    private OnFragmentInteractionListener mListener;
    private TextView barNavTitle, txtDayNightType;
    private ImageView imgTutorial;
    private TextView txtMatchDescr;
    private String daynight = "";
    private ArrayList<MatchDayNightList> dayNightList = new ArrayList<>();
    /**
     * Index of the highlighted dot; it starts at 0, so the first entry (Day) is highlighted when
     * the layout is built.
     */
    private int sDot = 0;
    private OnDotClickListener dotListener;
    private List<ImageView> dots;
    private SharedPreferences prefs;
    /**
     * Page currently shown, kept so a tap on the label acts on the visible page rather than a
     * fixed one.
     */
    private Integer typePos = 0;

    public MatchDayNightFragment() {
        // Required empty public constructor
    }

    /**
     * The title goes into the arguments bundle so it survives fragment recreation; onCreate reads
     * it back into navTitle.
     */
    public static MatchDayNightFragment newInstance(String navTitle) {
        MatchDayNightFragment fragment = new MatchDayNightFragment();
        Bundle args = new Bundle();
        args.putString(NAV_TITLE, navTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            navTitle = getArguments().getString(NAV_TITLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_match_day_night, container, false);

        // All setup shares one try, so a failure in any step skips the steps after it, but the
        // inflated view is still returned.
        try {
            prefs = getContext().getSharedPreferences(
                    "my_preferences", Context.MODE_PRIVATE);
            clearMatchSharedPreferences();
            setViews();
            setHeaderBar();
            setLayout();
            setTutorial();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    /**
     * Each key is overwritten with an empty string rather than removed, so a new match starts with
     * blank game, score and set data.
     */
    private void clearMatchSharedPreferences() {
        try {

            prefs.edit().putString("tennis_book.match.gameset", "").apply();
            prefs.edit().putString("tennis_book.match.scores", "").apply();
            prefs.edit().putString("tennis_book.match.sets_full", "").apply();

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "clearMatchSharedPreferences: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setTutorial() {
        try {
            // The tutorial shows automatically only when both flags hold the exact string "true";
            // a missing key reads as "" and shows nothing.
            if (prefs.getString("tennis_book:settings_active_tutorial", "").equals("true")) {
                if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {
                    MyShowCase.showNewCaseWithHeadAndSubSize(getActivity(), viewPager,
                            getString(R.string.show_case_match_day_night_title),
                            getString(R.string.show_case_match_single_match_day_night_descr),
                            getString(R.string.show_case_match_day_night_id), 20, 14);
                }
            }
            // The help button replays the same spotlight whatever the two flags say.
            imgTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyShowCase.resetAndShowCase(false, true, 20, 14, getActivity(), viewPager,
                            getString(R.string.show_case_match_day_night_title),
                            getString(R.string.show_case_match_single_match_day_night_descr),
                            getString(R.string.show_case_match_day_night_id));
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setTutorial: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews() {
        try {

            adapter = new MatchDayNightAdapter(getContext(), dayNightList);
            viewPager = (ViewPager) view.findViewById(R.id.view_pager_dayOrNight);
            imgTutorial = (ImageView) view.findViewById(R.id.match_day_night_tut_btn);
            txtMatchDescr = (TextView) view.findViewById(R.id.match_descr_text);
            txtMatchDescr.setTypeface(General.getLightTypeface());
            txtDayNightType = (TextView) view.findViewById(R.id.txt_dayNight_type_phase);

            viewPager.setCurrentItem(0);
            viewPager.setPageTransformer(false,
                    new ViewPager.PageTransformer() {
                        @Override
                        public void transformPage(View view, float position) {
                            try {
                                // Pages at or beyond one page width away are hidden. The page in
                                // between is moved by width times minus position, which cancels
                                // the pager's own slide so it fades in place. For example, at
                                // position 0.25 it shifts left by a quarter width and gets alpha
                                // 0.75.
                                if (position <= -1.0F || position >= 1.0F) {
                                    view.setTranslationX(view.getWidth() * position);
                                    view.setAlpha(0.0F);
                                } else if (position == 0.0F) {
                                    view.setTranslationX(view.getWidth() * position);
                                    view.setAlpha(1.0F);
                                } else {
                                    view.setTranslationX(view.getWidth() * -position);
                                    view.setAlpha(1.0F - Math.abs(position));
                                }
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "transformPage: ", e);
                                }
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

                        // Dots are updated only while attached, because selectDot needs
                        // getActivity for the drawables.
                        if (isAdded()) {
                            sDot = position;
                            selectDot(sDot);
                        }
                        // typePos is updated even when detached, so a label tap always uses the
                        // last selected page.
                        typePos = position;
                        if (txtDayNightType != null) {
                            txtDayNightType.setText(dayNightList.get(position).getDayOrNight());
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onPageSelected: ", e);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setHeaderBar() {
        try {

            LinearLayout nBar = (LinearLayout) view.findViewById(R.id.match_nav_bar);
            ImageView imgBack = (ImageView) view.findViewById(R.id.new_match_add_btn);
            barNavTitle = (TextView) view.findViewById(R.id.txt_nav_text);
            barNavTitle.setTypeface(General.getMediumTypeface());

            nBar.setVisibility(View.VISIBLE);
            barNavTitle.setText(navTitle);
            imgBack.setImageResource(R.drawable.back);
            imgBack.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Back pops this fragment off the activity's back stack.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                    });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setHeaderBar: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    public void setLayout() {
        try {
            // Court id saved by an earlier step of the flow; it decides which court name the pages
            // show.
            String courtID = prefs.getString("tennis_book.match.court", "");
            dayNightList.clear();

            dayNightList.clear();
            CourtsList item;
            List<CourtsList> cList = new ArrayList<>();
            try {
                // Cached courts are a JSON array of objects with id, name and icon. Empty or
                // malformed text throws JSONException here, which is only logged and leaves cList
                // with whatever items were parsed before the failure.
                String courts = prefs.getString("tennis_book.courts_response", "");
                JSONArray jsonArray = new JSONArray(courts);
                for (int i = 0; i < jsonArray.length(); i++) {
                    item = new CourtsList(jsonArray.getJSONObject(i).getString("id"), jsonArray.getJSONObject(i).getString("name"), jsonArray.getJSONObject(i).getString("icon"));
                    cList.add(item);
                }
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setSurface: ", e);
                }
            }
            // Only the first court whose id matches adds entries, and always exactly two, so
            // position 0 is Day and position 1 is Night.
            for (int i = 0; i < cList.size(); i++) {
                if (cList.get(i).getId().equals(courtID)) {
                    dayNightList.add(new MatchDayNightList("Day", courtID, cList.get(i).getName()));
                    dayNightList.add(new MatchDayNightList("Night", courtID, cList.get(i).getName()));
                    break;
                }
            }
            if (isAdded()) {
                addDots();
                selectDot(sDot);
            }
            // If no court matched, the list is empty and this get throws. The outer catch then
            // reports it, and the adapter and click listeners are never set.
            txtDayNightType.setText(dayNightList.get(sDot).getDayOrNight());
            // The adapter is attached only after the list is filled, so the pager sees both pages
            // on its first layout.
            viewPager.setAdapter(adapter);
            adapter.setOnMenuItemClickListener(new MatchDayNightAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    checkToProceed(position);
                }
            });
            txtDayNightType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkToProceed(typePos);
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setLayout: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Any entry that isn't "Day" is treated as Night. Stored match type "1" goes to goToPlayers,
     * and every other value goes straight to the score screen. For example, Night with type "2"
     * saves "Night" and calls goToMatchScore. Errors here are logged only and not sent as crash
     * reports.
     */
    private void checkToProceed(int position) {
        try {

            if (dayNightList.get(position).getDayOrNight().equals("Day")) {
                daynight = "Day";
                prefs.edit().putString("tennis_book.match.time", daynight).apply();
                if (prefs.getString("tennis_book.match.type", "").equals("1")) {
                    goToPlayers(dayNightList.get(position).getDayOrNight());
                } else {
                    goToMatchScore(dayNightList.get(position).getDayOrNight());
                }
            } else {
                daynight = "Night";
                prefs.edit().putString("tennis_book.match.time", daynight).apply();
                if (prefs.getString("tennis_book.match.type", "").equals("1")) {
                    goToPlayers(dayNightList.get(position).getDayOrNight());
                } else {
                    goToMatchScore(dayNightList.get(position).getDayOrNight());
                }
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onItemClick: ", e);
            }
        }

    }

    /**
     * daynight here is the chosen label passed in, not the field of the same name.
     */
    private void goToPlayers(String daynight) {
        try {

            // Coming from "toplay" forces a single match: the type becomes "1" and the player
            // count "2", and the player step is skipped. The title then reads navTitle + "Day |
            // Single | ".
            if (prefs.getString("tennis_book.match.from.id", "").equals("toplay")) {
                barNavTitle.setText(navTitle + daynight + " | " + "Single" + " | ");
                prefs.edit().putString("tennis_book.match.type", "1").apply();
                prefs.edit().putString("tennis_book.match.players.count", "2").apply();
                if (mListener != null) {
                    mListener.goToMatchScoreFragment("2", barNavTitle.getText().toString());
                }
            } else {
                // Otherwise only the time is appended, and the players step receives the built
                // title to extend.
                barNavTitle.setText(navTitle + daynight + " | ");
                if (mListener != null) {
                    mListener.goToNextMatchFragment("players", barNavTitle.getText().toString());
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "goToPlayers: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Always a single match with two players; the built title is read back from the header text
     * and passed on.
     */
    private void goToMatchScore(String daynight) {
        try {
            barNavTitle.setText(navTitle + daynight + " | " + "Single" + " | ");
            prefs.edit().putString("tennis_book.match.players.count", "2").apply();
            if (mListener != null) {
                mListener.goToMatchScoreFragment("2", barNavTitle.getText().toString());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "goToMatchScore: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener, or attaching fails with a
     * RuntimeException naming the context.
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
        super.onDetach();
        // Cleared so navigation calls are skipped once the fragment is detached, since every call
        // site checks for null.
        mListener = null;
    }

    private void setDotClickListener(OnDotClickListener clickListener) {
        this.dotListener = clickListener;
    }

    //Navigation Dot Code

    public void addDots() {
        try {

            // One dot per list entry, so two when the court matched and none when it didn't.
            dots = new ArrayList<>();

            LinearLayout dotsLayout = (LinearLayout) view.findViewById(R.id.dots);
            for (int i = 0; i < dayNightList.size(); i++) {
                ImageView imgDot = new ImageView(getActivity());
                imgDot.setImageResource(R.drawable.tb_gray);

                // Dot size comes from the screen width reported by General. On a tablet, widths up
                // to 600 give 25, up to 1080 give 30, and wider keep 50. On a phone, widths up to
                // 720 give 35, up to 1080 give 50, and wider give 70. A 1080-wide phone therefore
                // gets 50-by-50 dots.
                int size = General.getScreenWidth(getActivity().getWindowManager());
                int dp = 50;
                if (General.isTablet()) {
                    if (size <= 600) {
                        dp = 25;
                    } else if (size <= 1080) {
                        dp = 30;
                    }
                } else {
                    if (size <= 720) {
                        dp = 35;
                    } else if (size <= 1080) {
                        dp = 50;
                    } else {
                        dp = 70;
                    }
                }

                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp, dp);
                // A final copy of the loop index lets each dot report its own position to the
                // listener.
                int finalI = i;
                imgDot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dotListener is assigned after the loop, but clicks only arrive later, so
                        // by then it is normally set.
                        if (dotListener != null) {
                            dotListener.onItemClick(v, finalI);
                        }
                    }
                });

                dotParams.setMargins(8, 8, 8, 8);
                dotsLayout.addView(imgDot, dotParams);
                dots.add(imgDot);
            }

            // A dot click scrolls the pager smoothly to that page, which fires onPageSelected and
            // moves the highlight.
            setDotClickListener(new OnDotClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    viewPager.setCurrentItem(pos, true);
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "addDots: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Highlights the dot at idx and grays the rest. It assumes dots has at least as many entries
     * as dayNightList. Only a missing drawable is caught here; other exceptions reach the caller's
     * catch.
     */
    public void selectDot(int idx) {
        try {
            for (int i = 0; i < dayNightList.size(); i++) {
                int res = i == idx ? R.drawable.tb_col : R.drawable.tb_gray;
                Drawable drawable = ContextCompat.getDrawable(getActivity(), res);
                dots.get(i).setImageDrawable(drawable);
            }
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "selectDot: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any tutorial spotlight still on screen when the fragment returns to the
        // foreground.
        MyShowCase.removeSpotLightView();
    }

    /**
     * Callback from a dot tap with the dot's index, which equals its page position.
     */
    interface OnDotClickListener {
        void onItemClick(View v, int position);
    }


}
