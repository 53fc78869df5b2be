/*
 * Shows the stored court types as swipeable pages so the user can pick the surface of a new match,
 * then records the choice and hands control to the next step. onCreateView runs setViews,
 * setHeaderBar, setSurface and setTutorial in that order. setSurface reads a JSON array of courts
 * from shared preferences and reorders it into surfaceList, which MatchSurfacesAdapter holds by
 * reference, then builds one indicator dot per surface. Swipes, dot taps and surface taps all feed
 * the same position state (sDot, typePos). A tap on a page or on the caption goes through
 * checkToProceed, which stores the court id and calls the host's goToNextMatchFragment with
 * "dayNight" and the extended title.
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

/**
 *
 * Match surface fragment class where you select the playing surface of your match
 * this can be {@link MatchSurfacesAdapter} hard, clay, grass, carpet
 */

public class MatchSurfaceFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every findViewById in this class goes through it, so the
     * helper methods only work after inflation.
     */
    private View view;
    /**
     * Host activity, set in onAttach and cleared in onDetach; goToDayNightPick checks it for null
     * because taps can arrive after detach.
     */
    private OnFragmentInteractionListener mListener;
    private TextView barNavTitle;
    /**
     * Title prefix passed in through newInstance; goToDayNightPick appends the chosen surface name
     * and " | " to it.
     */
    private String navTitle;
    private static final String NAV_TITLE = "navTitle";
    /**
     * Id of the court last chosen in checkToProceed.
     */
    private String surface = "";
    private static final String TAG = "matchSurfaceFragment";
    /**
     * Ordered surfaces shown by the pager; the adapter holds this same list object, so setSurface
     * clears and refills it in place instead of assigning a new list.
     */
    private ArrayList<MatchSurfacesList> surfaceList = new ArrayList<>();
    private ImageView imgTutorial;
    private MatchSurfacesAdapter adapter;
    private ViewPager viewPager;
    /**
     * Index of the highlighted dot; it stays 0 until a page is selected, so on first build the
     * first dot and the first surface name are shown.
     */
    private int sDot = 0;
    /**
     * Every court parsed from the stored JSON, in stored order, before being reordered into
     * surfaceList.
     */
    private List<CourtsList> courtsList = new ArrayList<>();
    /**
     * Indicator dots, one per surfaceList entry at the time addDots ran; selectDot indexes it by
     * the same positions as the pager.
     */
    private List<ImageView> dots;
    /**
     * Receiver for dot taps; addDots sets it to a listener that scrolls the pager to the tapped
     * position.
     */
    private OnDotClickListener dotListener;
    private TextView txtSurfaceType;
    /**
     * Page last reported by onPageSelected; tapping the caption proceeds with this surface.
     */
    private Integer typePos = 0;
    /**
     * Preferences holding the tutorial flags, the courts JSON and the chosen court; it is assigned
     * first in onCreateView because setSurface and setTutorial read it.
     */
    private SharedPreferences prefs;

    /**
     * Stores the title in the arguments bundle, where onCreate reads it back, so it survives the
     * framework recreating the fragment.
     */
    public static MatchSurfaceFragment newInstance(String navTitle) {
        MatchSurfaceFragment fragment = new MatchSurfaceFragment();
        Bundle args = new Bundle();
        args.putString(NAV_TITLE, navTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public MatchSurfaceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments (plain constructor) navTitle stays null.
        if (getArguments() != null) {
            navTitle = getArguments().getString(NAV_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_match_surface, container, false);

        // Order matters: setViews creates the adapter and pager that setSurface fills,
        // setHeaderBar finds barNavTitle used when proceeding, and setTutorial anchors its
        // showcase to the pager. Any exception is logged in debug builds and reported, and the
        // partly built view is still returned.
        try {
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setViews();
            setHeaderBar();
            setSurface();
            setTutorial();

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onCreateView: ", e );
            Analytics.sendCrashReport(e);
        }
        return view;

    }

    private void setTutorial() {
        try {
            // The showcase appears on its own only when both the tutorials setting and the
            // new-match tutorial flag are stored as the string "true"; a missing key reads as ""
            // and suppresses it.
            if (prefs.getString("tennis_book:settings_active_tutorial", "").equals("true")) {
                if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {

                    // Anchors the highlight to the surface pager, with heading and description
                    // sizes 18 and 14.
                    MyShowCase.showNewCaseWithHeadAndSubSize(getActivity(), viewPager,
                            getString(R.string.show_case_match_surface_title),
                            getString(R.string.show_case_surface_descr),
                            getString(R.string.show_case_match_surface_id),
                            18, 14);
                }
            }
            // but it will always show when the tutorial button is clicked on
            imgTutorial.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tutorial button resets the showcase and shows it again whatever the
                    // stored flags say.
                    MyShowCase.resetAndShowCase(false, true,
                            18, 14, getActivity(), viewPager,
                            getString(R.string.show_case_match_surface_title),
                            getString(R.string.show_case_surface_descr),
                            getString(R.string.show_case_match_surface_id));
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setTutorial: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setViews() {
        try {

            // The adapter gets surfaceList while it is still empty; setSurface fills it before
            // attaching the adapter, so the pager sees the final size.
            adapter = new MatchSurfacesAdapter(surfaceList);
            viewPager = (ViewPager) view.findViewById(R.id.view_pager_surface);
            imgTutorial = (ImageView) view.findViewById(R.id.match_surface_tut_btn);
            ((TextView)view.findViewById(R.id.match_descr_text)).setTypeface(General.getLightTypeface());

            txtSurfaceType = (TextView) view.findViewById(R.id.txt_surface_type_phase);

            viewPager.setCurrentItem(0);
            // Cross-fades pages instead of sliding them. Pages one or more widths away are hidden,
            // the centred page is fully opaque, and a page in between is shifted against its
            // scroll and faded by distance. Example: position 0.25 gives translationX of -0.25
            // times the width and alpha 0.75.
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    try {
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
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "transformPage: ",e );
                    }
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int page) {
                    try {
                        // this checks to see if the fragment is in attached state to avoid null pointer
                       if (isAdded()) {
                           sDot = page;
                           selectDot(sDot);
                       }
                        typePos = page;
                        if (txtSurfaceType != null) {
                            // Caption shows the selected surface's name as returned by
                            // General.capitalize.
                            txtSurfaceType.setText(General.capitalize(surfaceList.get(page).getName()));
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onPageSelected: ", e);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ",e );
            Analytics.sendCrashReport(e);
        }

    }

    public void setSurface() {
        try {

            // Both lists are cleared so a repeated call rebuilds from the current stored JSON
            // rather than appending duplicates.
            courtsList.clear();
            surfaceList.clear();

            try {
                // An empty or malformed stored value throws JSONException here. courtsList then
                // keeps whatever was parsed before the error, which may be nothing.
                JSONArray courtsResponse = new JSONArray(prefs.getString("tennis_book.courts_response", ""));
                for (int i = 0; i < courtsResponse.length(); i++) {
                    // Each entry needs string fields id, name and icon; a missing key throws and
                    // stops parsing at that entry.
                    courtsList.add(new CourtsList(
                            courtsResponse.getJSONObject(i).getString("id"),
                            courtsResponse.getJSONObject(i).getString("name"),
                            courtsResponse.getJSONObject(i).getString("icon")));
                }
            } catch (JSONException ex) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "setSurface: ", ex);
            }

            // build the surface list in a fixed order of court ids: 1, 3, 4, 2
            for (int i = 0; i < courtsList.size(); i++) {
                // Each of the four scans takes only the first court with its id and stops, so
                // duplicates are dropped and ids other than 1, 2, 3 and 4 never reach the pager.
                // Example: stored ids 2, 1, 5, 3 give surfaceList ids 1, 3, 2.
                if (courtsList.get(i).getId().equals("1")) {
                    surfaceList.add(new MatchSurfacesList(courtsList.get(i).getId(), courtsList.get(i).getName()));
                    break;
                }
            }

            for (int i = 0; i < courtsList.size(); i++) {
                if (courtsList.get(i).getId().equals("3")) {
                    surfaceList.add(new MatchSurfacesList(courtsList.get(i).getId(), courtsList.get(i).getName()));
                    break;
                }
            }

            for (int i = 0; i < courtsList.size(); i++) {
                if (courtsList.get(i).getId().equals("4")) {
                    surfaceList.add(new MatchSurfacesList(courtsList.get(i).getId(), courtsList.get(i).getName()));
                    break;
                }
            }
            for (int i = 0; i < courtsList.size(); i++) {
                if (courtsList.get(i).getId().equals("2")) {
                    surfaceList.add(new MatchSurfacesList(courtsList.get(i).getId(), courtsList.get(i).getName()));
                    break;
                }
            }

            // this checks to see if the fragment is in attached state to avoid null pointer
            if (isAdded()) {
                // Dots are built only after surfaceList is complete, since addDots makes one per
                // entry.
                addDots();
                selectDot(sDot);
            }

            // With an empty surfaceList this get throws, the outer catch reports it, and the
            // adapter is never attached.
            txtSurfaceType.setText(surfaceList.get(sDot).getName());
            // Attaching after the list is filled lets the pager create pages for the final
            // entries.
            viewPager.setAdapter(adapter);
            adapter.setOnMenuItemClickListener(new MatchSurfacesAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The adapter reports its page position, which indexes surfaceList directly.
                    checkToProceed(position);
                }
            });

            txtSurfaceType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the caption uses the page last reported by onPageSelected, or 0 if
                    // none has been.
                    checkToProceed(typePos);
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setSurface: ",e );
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Only the ids 1, 2, 3 and 4 lead anywhere. Each branch does the same work: it stores the id
     * under the match court key, then moves on with the surface name. Any other id does nothing.
     */
    private void checkToProceed(int position) {
        if (surfaceList.get(position).getId().equals("4")) {

            try {
                surface = surfaceList.get(position).getId();
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the next screen can read the value immediately.
                prefs.edit().putString("tennis_book.match.court", surface).apply();
                goToDayNightPick(surfaceList.get(position).getName());
            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "onClick: ", e );
            }
        } else if (surfaceList.get(position).getId().equals("3")) {
            try {
                surface = surfaceList.get(position).getId();
                prefs.edit().putString("tennis_book.match.court", surface).apply();
                goToDayNightPick(surfaceList.get(position).getName());
            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "onClick: ", e );
            }
        } else if (surfaceList.get(position).getId().equals("1")) {
            try {
                surface = surfaceList.get(position).getId();
                prefs.edit().putString("tennis_book.match.court", surface).apply();
                goToDayNightPick(surfaceList.get(position).getName());
            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "onClick: ", e );
            }
        } else if (surfaceList.get(position).getId().equals("2")) {
            try {
                surface = surfaceList.get(position).getId();
                prefs.edit().putString("tennis_book.match.court", surface).apply();
                goToDayNightPick(surfaceList.get(position).getName());
            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "onClick: ", e );
            }
        }
    }

    /**
     * Replaces the header text with navTitle, the surface name and " | ", then passes that text on
     * so the next fragment can extend the trail. Example: navTitle "Match | " and surface "Clay"
     * give "Match | Clay | ".
     */
    private void goToDayNightPick(String type) {
        try {
            barNavTitle.setVisibility(View.VISIBLE);
            barNavTitle.setText(navTitle + type + " | ");
            if (mListener != null) {
                mListener.goToNextMatchFragment("dayNight", barNavTitle.getText().toString());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "goToDayNightPick: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Shows the navigation bar with navTitle and turns its left button into a back button that
     * pops the activity's fragment back stack.
     */
    private void setHeaderBar() {
        LinearLayout navBar = (LinearLayout) view.findViewById(R.id.match_nav_bar);
        ImageView btnLeft = (ImageView) view.findViewById(R.id.new_match_add_btn);
        barNavTitle = (TextView) view.findViewById(R.id.txt_nav_text);
        barNavTitle.setTypeface(General.getMediumTypeface());
        navBar.setVisibility(View.VISIBLE);
        barNavTitle.setText(navTitle);
        btnLeft.setImageResource(R.drawable.back);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, otherwise attaching
        // fails at once with a RuntimeException.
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

    private void setDotClickListener(OnDotClickListener dotListener) {
        this.dotListener = dotListener;
    }

    /**
     * Adds one tappable dot per surface to the dots layout, sized by device class and screen
     * width, and routes dot taps through dotListener to scroll the pager.
     */
    public void addDots() {
        try {
            dots = new ArrayList<>();
            LinearLayout dotsLayout = (LinearLayout) view.findViewById(R.id.dots);
            for (int i = 0; i < surfaceList.size(); i++) {
                ImageView dot = new ImageView(getActivity());
                dot.setImageResource(R.drawable.tb_gray);

                int screenWidth = General.getScreenWidth(getActivity().getWindowManager());

                // Tablets use 25 up to width 600, 30 up to 1080, otherwise 50; phones use 35 up to
                // 720, 50 up to 1080 and 70 above. Example: a phone 1080 wide keeps 50.
                int dotDimen = 50;
                // if is tablet
                if (General.isTablet()) {
                    if (screenWidth <= 600) {
                        dotDimen = 25;
                    } else if (screenWidth <= 1080) {
                        dotDimen = 30;
                    }
                } else {
                    if (screenWidth <= 720) {
                        dotDimen = 35;
                    }else if (screenWidth > 1080) {
                        dotDimen = 70;
                    }
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotDimen, dotDimen);
                // Final copy of the loop index, so each dot's click listener reports its own
                // position.
                final int finalI = i;
                dot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dotListener is read at tap time, so the listener set after the loop
                        // still receives taps from every dot.
                        if (dotListener != null) {
                            dotListener.onItemClick(v, finalI);
                        }
                    }
                });
                // setMargins takes pixels, so the gap is 8 pixels on each side whatever the screen
                // density.
                layoutParams.setMargins(8, 8, 8, 8);
                dotsLayout.addView(dot, layoutParams);
                dots.add(dot);
            }
            setDotClickListener(new OnDotClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    viewPager.setCurrentItem(position, true);
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "addDots: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Shows tb_col on the dot at currentPage and tb_gray on all others; dots must already hold at
     * least surfaceList.size() entries.
     */
    public void selectDot(int currentPage) {
        try {
            for (int i = 0; i < surfaceList.size(); i++) {
                int id = (i == currentPage) ? (R.drawable.tb_col) : (R.drawable.tb_gray);

                Drawable drawable = ContextCompat.getDrawable(getActivity(), id);
                dots.get(i).setImageDrawable(drawable);
            }
        } catch (Resources.NotFoundException e) {

            if (Constants.DEBUG_MODE)
                Log.e(TAG, "selectDot: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Callback for taps on indicator dots, given the tapped dot's position.
     */
    interface OnDotClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyShowCase.removeSpotLightView();
    }

}
