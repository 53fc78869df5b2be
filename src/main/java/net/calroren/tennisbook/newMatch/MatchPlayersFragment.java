/*
 * Shows a two-card slider that lets the user pick singles or doubles for a new match, then hands
 * the choice to the host activity. onCreateView runs the setters in order: setViews builds the
 * adapter and pager, setHeaderBar fills the title bar, setBackGround picks a court image from
 * stored preferences, setLayout fills the shared list, adds dot indicators and attaches the
 * adapter, and setTutorial may show a spotlight guide. Swiping updates the highlighted dot and the
 * caption. Tapping a card or the caption stores a player count of "2" or "4" in preferences and
 * calls goToMatchScoreFragment on the activity. Each step catches its own exceptions, so one
 * failing step does not stop the others.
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

/**
 * "Match players" Fragment
 *
 */

public class MatchPlayersFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the navigation title.
     */
    private static final String NAV_TITLE = "navTitle";
    private static final String TAG = "matchPlayersFragment";

    private String navTitle;
    private ImageView imgTutorial, imgBg;
    private View view;
    private String gametype = "";
    private TextView txtPlayersType, barNavTitle, txtMatchDescr;
    /**
     * The same list instance is given to the adapter, so the clear and add calls in setLayout fill
     * the adapter's data.
     */
    private ArrayList<MatchPlayersList> playersList = new ArrayList<>();
    private ViewPager viewPager;
    private MatchPlayersAdapter adapter;
    private OnFragmentInteractionListener mListener;
    private SharedPreferences prefs;
    /**
     * Index of the highlighted dot. setLayout also uses it to pick the initial caption, and it is
     * 0 on first creation.
     */
    private int sDot = 0;
    /**
     * Filled by addDots with one dot per list entry. selectDot indexes into it by page position.
     */
    private List<ImageView> dots;
    /**
     * Assigned at the end of addDots. It is read at click time, so dots respond once addDots has
     * finished.
     */
    private OnDotClickListener dotListener;
    /**
     * Position of the last selected page, used when the caption is tapped. It starts at 0,
     * matching the pager's first page.
     */
    private Integer typePos = 0;

    public MatchPlayersFragment() {
        // Required empty public constructor
    }

    interface OnDotClickListener { // dots click listener
        void onItemClick(View view, int postion);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Navigation title.
     * @return A new instance of fragment MatchPlayersFragment.
     */
    public static MatchPlayersFragment newInstance(String param1) {
        MatchPlayersFragment fragment = new MatchPlayersFragment();
        Bundle args = new Bundle();
        args.putString(NAV_TITLE, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments navTitle stays null.
            navTitle = getArguments().getString(NAV_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_match_players, container, false);
        try {
            // prefs must be loaded before the setters run, because setBackGround, setTutorial and
            // checkToProceed all read it.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // Order matters here: setViews creates the adapter, pager and caption that setLayout
            // and setTutorial use, and setHeaderBar sets barNavTitle, which goToMatchScore needs
            // later.
            setViews(); // set view
            setHeaderBar(); // set header
            setBackGround(); // set background image
            setLayout(); // main layout setter
            setTutorial(); // 1st time tutorial setter
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }

        return  view;
    }

    /**
     * Set 1st time tutorial
     */
    private void setTutorial() {
        try {
            // Both flags must be stored as the exact string "true". A missing key defaults to "",
            // so the tutorial is not shown automatically.
            if (prefs.getString("tennis_book:settings_active_tutorial", "").equals("true")
                    && prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {
                MyShowCase.showNewCaseWithHeadAndSubSize(getActivity(),
                        viewPager,
                        getString(R.string.show_case_match_players_count_title),
                        getString(R.string.show_case_match_players_count_descr),
                        getString(R.string.show_case_match_players_count_id),
                        18, 14);
            }

            // The tutorial button resets the showcase and shows it again on demand, whatever the
            // stored flags say.
            imgTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyShowCase.resetAndShowCase(false, true, 18, 14,
                            getActivity(),
                            viewPager,
                            getString(R.string.show_case_match_players_count_title),
                            getString(R.string.show_case_match_players_count_descr),
                            getString(R.string.show_case_match_players_count_id));
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setTutorial: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * set background image
     */
    private void setBackGround() {
        try {
            imgBg = view.findViewById(R.id.img_new_match_surface_bg);
            // An empty time value is treated like "Day", so day backgrounds are used when no time
            // is stored. Any other unlisted value leaves the layout's default image.
            String dayChecker = prefs.getString("tennis_book.match.time", "");
            String type = prefs.getString("tennis_book.match.court", "");

            switch (dayChecker) {
                case "Day":
                case "":
                case "Day | ":
                    // Court codes "1" to "4" select clay, grass, hard or carpet images. Any other
                    // code leaves the image unchanged.
                    switch (type) { // set image background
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
                    break;

                case "Night":
                case "Night | ":
                    switch (type) {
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
                    break;
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setBackGround: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Set views initializer
     */
    private void setViews() {
        try {
            // The adapter is created around the still-empty list, which setLayout fills before
            // calling setAdapter.
            adapter = new MatchPlayersAdapter(playersList);
            viewPager = view.findViewById(R.id.view_pager_players);
            imgTutorial = view.findViewById(R.id.match_players_tut_btn);
            txtMatchDescr = view.findViewById(R.id.match_descr_text);
            txtMatchDescr.setTypeface(General.getLightTypeface());
            txtPlayersType = view.findViewById(R.id.txt_players_type_phase);
            viewPager.setCurrentItem(0);
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() { // swipe transformer
                @Override
                public void transformPage(View page, float position) {
                    try {
                        // Pages one full width or more away from the centre are made fully
                        // transparent.
                        if (position <= -1.0F || position >= 1.0F) {
                            page.setTranslationX(page.getWidth() * position);
                            page.setAlpha(0.0F);
                        } else if (position == 0.0F) {
                            page.setTranslationX(page.getWidth() * position);
                            page.setAlpha(1.0F);
                        } else {
                            // While a page is partly scrolled, translating it by minus width times
                            // position cancels the pager's own movement, so pages stay in place
                            // and cross-fade. For example, position 0.25 gives alpha 0.75 and a
                            // translation of -0.25 times the width.
                            page.setTranslationX(page.getWidth() * -position);
                            page.setAlpha(1.0F - Math.abs(position));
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
                public void onPageScrolled(int i, float v, int i1) {}

                @Override
                public void onPageSelected(int position) {
                    try {
                        // Dots are updated only while the fragment is attached, because selectDot
                        // loads drawables through getActivity.
                        if (isAdded()) {
                            sDot = position;
                            selectDot(sDot);
                        }
                        // typePos is updated even when the fragment is detached, so a caption tap
                        // always uses the current page.
                        typePos = position;
                        if (txtPlayersType != null) {
                            txtPlayersType.setText(playersList.get(position).getPlayersType());
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onPageSelected: ", e);
                        }
                    }
                }
                @Override
                public void onPageScrollStateChanged(int state) {}
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }
    /**
     * Set header bar initializer
     */
    private void setHeaderBar() {
        try {
            LinearLayout navBar = view.findViewById(R.id.match_nav_bar);
            ImageView navReturnBtn = view.findViewById(R.id.new_match_add_btn);
            barNavTitle = view.findViewById(R.id.txt_nav_text);
            barNavTitle.setTypeface(General.getMediumTypeface());

            navBar.setVisibility(View.VISIBLE); // show header bar
            barNavTitle.setText(navTitle);
            navReturnBtn.setImageResource(R.drawable.back);
            // The back button pops the activity's fragment back stack.
            navReturnBtn.setOnClickListener(new View.OnClickListener() { // return btn click listener
                @Override
                public void onClick(View view) {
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

    /**
     * Match players main layout setter
     */
    public void setLayout() {
        try {
            // add slider cards
            playersList.clear();
            // Card order fixes positions: 0 is "Single" and 1 is "Double". checkToProceed decides
            // by the type string, not by the position.
            playersList.add(new MatchPlayersList("Single"));
            playersList.add(new MatchPlayersList("Double"));

            // Dot creation needs an attached activity for the ImageView context and the screen
            // width.
            if (isAdded()) {
                addDots();
                selectDot(sDot);
            }
            // The caption starts from sDot, so it matches the highlighted dot.
            txtPlayersType.setText(playersList.get(sDot).getPlayersType());
            // The adapter is attached only after the list is filled, so the pager sees two cards.
            viewPager.setAdapter(adapter);
            // card click listener
            adapter.setOnMenuItemClickListener(new MatchPlayersAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    checkToProceed(position); // player type will be chosen depending on position
                }
            });
            // The caption is a second way to proceed, using the page last reported by
            // onPageSelected.
            txtPlayersType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
     * Fetching players type depending on position of slider
     * @param position - current slider position
     */
    private void checkToProceed(int position) {
        try {
            // "Single" maps to a count of "2". Every other type maps to "4". The count is saved
            // under tennis_book.match.players.count before navigating, and apply writes it
            // asynchronously.
            if (playersList.get(position).getPlayersType().equals("Single")) {
                gametype = "2";
                prefs.edit().putString("tennis_book.match.players.count", gametype).apply();
                goToMatchScore(gametype, playersList.get(position).getPlayersType()); // navigate to score
            } else {
                gametype = "4";
                prefs.edit().putString("tennis_book.match.players.count", gametype).apply();
                goToMatchScore(gametype, playersList.get(position).getPlayersType()); // navigate to score
            }

        } catch (Exception e) {
            // Failures here are only logged in debug mode and are not sent to Analytics.
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onItemClick: ", e);
            }
        }
    }

    /**
     * Navigate to match score fragment
     * @param count - players count (type)
     * @param title - navigation header text
     */
    private void goToMatchScore(String count, String title) {
        try {
            // The header becomes navTitle followed directly by the type, for example navTitle then
            // "Double", and this combined text is what the listener receives.
            barNavTitle.setText(navTitle + title);

            // mListener is cleared in onDetach, so a tap after detaching only changes the header.
            if (mListener != null) {
                mListener.goToMatchScoreFragment(count, barNavTitle.getText().toString());
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "goToMatchScore: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching throws.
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
        mListener = null;
    }

    private void setDotClickListener(OnDotClickListener onDotClickListener) {
        dotListener = onDotClickListener;
    }

    /**
     * Add dots for cards slider
     */
    public void addDots() {
        try {
            dots = new ArrayList<>();
            LinearLayout dotsLayout = view.findViewById(R.id.dots);
            // One dot is created per card, each appended to the dots layout.
            for (int i = 0; i < playersList.size(); i++) { // by total slider count
                ImageView dot = new ImageView(getActivity());
                dot.setImageResource(R.drawable.tb_gray);
                // Dot size in pixels depends on device type and screen width. Phones get 35 up to
                // 720, 50 up to 1080 and 70 above. Tablets get 25 up to 600, 30 up to 1080 and 50
                // above. For example, a 1080-wide phone gets 50.
                int fullWidth = General.getScreenWidth(getActivity().getWindowManager());
                // init dot size depending on screen size
                int size = General.isTablet() ?
                        (fullWidth <= 600 ? 25 : (fullWidth <= 1080 ? 30 : 50))
                        : (fullWidth <= 720 ? 35 : (fullWidth > 1080 ? 70 : 50));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // The loop index is copied to a final local so the click handler can capture it.
                final int finalI = i;
                dot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dotListener != null) {
                            dotListener.onItemClick(view, finalI); // click listener
                        }
                    }
                });
                params.setMargins(8,8,8,8);
                dotsLayout.addView(dot, params);
                dots.add(dot);
            }
            setDotClickListener(new OnDotClickListener() {
                @Override
                public void onItemClick(View view, int postion) {
                    // The smooth scroll fires onPageSelected, which then updates the dot and the
                    // caption.
                    viewPager.setCurrentItem(postion, true); // adapter position changer dot click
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
     * Set dot states depending on current position
     * @param idx index of current slider position
     */
    public void selectDot(int idx) {
        try {
            for(int i = 0; i < playersList.size(); i++) {
                // The selected index gets the tb_col drawable and every other dot gets tb_gray.
                // Only Resources.NotFoundException is caught here, so other exceptions reach the
                // caller's own catch.
                int res_id = ((i == idx) ? R.drawable.tb_col : R.drawable.tb_gray);
                Drawable drawable = ContextCompat.getDrawable(getActivity(), res_id);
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

        // Each time the fragment resumes, any spotlight view left by MyShowCase is removed.
        MyShowCase.removeSpotLightView();
    }
}
