/*
 * Shows a settings screen where the user switches in-app showcase tutorials on or off, per section
 * or all at once, and lists tutorial videos that open in a player screen. onCreateView builds the
 * rows from string flags ("true"/"false") stored in SharedPreferences and from the showcase
 * library's displayed records, then attaches click handlers. A checkbox click updates the row
 * item, the matching boolean field, the stored flag and the showcase records, then recomputes the
 * master row. The list field is shared with the settings adapter, so item changes appear only
 * after a notify call. Video entries come from a JSON array stored in the same preferences.
 */
package net.calroren.tennisbook.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wooplr.spotlight.prefs.PreferencesManager;

import java.util.ArrayList;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.addVideos.YoutubeActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class TutorialSettingsFragment extends Fragment {
    private static final String TAG = "tutorialSettings";
    /**
     * Bundle keys used by both newInstance and onCreate, so writer and reader always agree.
     */
    private static final String TITLE = "title";
    private static final String IMG = "img";
    private TutorialsSettingsAdapter adapter;
    private TutorialVideosAdapter adapterVideos;
    private String title;
    private LinearLayout mTutorialsVideosLayout;
    /**
     * Comes from Bundle.getInt, so it is 0 when the argument was put without a value, and null
     * when there were no arguments at all.
     */
    private Integer img;
    /**
     * These four flags mirror the rows of list: master row, Home, New Match, My Book. They start
     * false and setFields recomputes them. The check methods only ever raise a section flag to
     * true.
     */
    private boolean allTutorials = false;
    private boolean homeTutorial = false;
    private boolean newMatchTutorial = false;
    private boolean myBookTutorial = false;

    private SharedPreferences prefs;
    private OnFragmentInteractionListener mListener;
    private PreferencesManager preferencesManager;
    private TextView txtTutorialsTitle;
    /**
     * setFields fixes the row order: index 0 is the master row and indexes 1 to 3 are the
     * sections. setAllTutorialsChecked depends on this order, and the settings adapter reads this
     * same list object.
     */
    private ArrayList<TutorialsList> list = new ArrayList<>();
    /**
     * setTutorialVideos fills this, and the video click handler indexes it by adapter position, so
     * it must stay the video adapter's backing list.
     */
    private ArrayList<TutorialsVideoList> listVideos = new ArrayList<>();
    private View view;
    private RelativeLayout tut_layout;
    /**
     * Set in setViews before setTutorialVideos runs, because it picks the thumbnail size.
     */
    private boolean isTablet = false;

    /**
     * Packs the header title and image into the arguments, so they survive fragment re-creation
     * and onCreate can read them back.
     */
    public static TutorialSettingsFragment newInstance(String param1, Integer param2) {
        TutorialSettingsFragment fragment = new TutorialSettingsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, param1);
        args.putInt(IMG, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TutorialSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title stays null, so the analytics screen name becomes "null
        // Settings" through string concatenation.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            img = getArguments().getInt(IMG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tutorial_settings, container, false);
        // The setup order matters. setViews creates prefs-dependent views, the settings adapter,
        // preferencesManager and isTablet. setFields fills the rows from prefs and
        // preferencesManager. setTutorialVideos reads prefs and isTablet and creates
        // adapterVideos. setListeners then attaches to both adapters. Any exception here is
        // reported and the view is still returned, possibly only partly set up.
        try {
            // Every tutorial key read or written below lives in this one "my_preferences" file.
            // getActivity is non-null here because onCreateView runs after onAttach.
            prefs = getActivity().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setViews();
            setFields();
            setTutorialVideos();
            setListeners();
            // The header is set only after all four setup steps succeed. An exception in
            // setListeners, which has no catch of its own, skips both the header and the analytics
            // call.
            General.setIncludeHeaderLayout(view, title, 0, true, img);
            Analytics.sendScreen(title + " Settings");
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", ex);
            // Reports the error and keeps the screen open instead of crashing the host.
            Analytics.sendCrashReport(ex);
        }
        return view;
    }

    /**
     * Needs adapter and tut_layout from setViews. adapterVideos may be null, which is checked. A
     * null tut_layout throws here, and the exception is caught in onCreateView.
     */
    private void setListeners() {
        // The callback passes the checkbox after it has toggled, so isChecked gives the state the
        // user just chose.
        adapter.setOnMenuItemCheckBoxClickListener(new TutorialsSettingsAdapter.OnMenuItemCheckBoxClickListener() {
            @Override
            public void onItemClick(View view, int position, CheckBox checkbox) {
                try {
                    if (checkbox.isChecked()) {
                        //mark checkboxes as checked
                        if (list.get(position).getType().equals("tutorialSettings")) {
                            allTutorials = true;
                            setAllTutorials();
                        } else if (list.get(position).getType().equals("tutorialHome")) {
                            // The row item is updated before the flag and the helpers, because
                            // setAllTutorialsChecked reads the items. setHomeTutorials reads the
                            // flag.
                            list.get(position).setEnabled(true);
                            homeTutorial = true;
                            setHomeTutorials();
                            // Recomputes the master row from the sections. For example, checking
                            // Home while the other sections are off turns the master row on.
                            setAllTutorialsChecked();
                        } else if (list.get(position).getType().equals("tutorialNewMatch")) {
                            list.get(position).setEnabled(true);
                            newMatchTutorial = true;
                            setNewMatchTutorials();
                            setAllTutorialsChecked();
                        } else if (list.get(position).getType().equals("tutorialMyBook")) {
                            list.get(position).setEnabled(true);
                            myBookTutorial = true;
                            setMyBookTutorials();
                            setAllTutorialsChecked();
                        }
                    } else {
                        //mark checkboxes as unchecked
                        if (list.get(position).getType().equals("tutorialSettings")) {
                            allTutorials = false;
                            setAllTutorials();
                        } else if (list.get(position).getType().equals("tutorialHome")) {
                            list.get(position).setEnabled(false);
                            homeTutorial = false;
                            setHomeTutorials();
                            // For example, unchecking Home while New Match and My Book are already
                            // off turns the master row off.
                            setAllTutorialsChecked();
                        } else if (list.get(position).getType().equals("tutorialNewMatch")) {
                            list.get(position).setEnabled(false);
                            newMatchTutorial = false;
                            setNewMatchTutorials();
                            setAllTutorialsChecked();
                        } else if (list.get(position).getType().equals("tutorialMyBook")) {
                            list.get(position).setEnabled(false);
                            myBookTutorial = false;
                            setMyBookTutorials();
                            setAllTutorialsChecked();
                        }
                    }
                    // Logs the four flags after each click, in debug builds only.
                    if (Constants.DEBUG_MODE)
                        Log.d(TAG, "onItemClick() returned: all " + allTutorials +
                                " home " + homeTutorial +
                                " newmatch " + newMatchTutorial +
                                " mybook " + myBookTutorial
                        );
                } catch (Exception ex) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", ex);
                    Analytics.sendCrashReport(ex);
                }
            }
        });

        // adapterVideos is null when video tutorials are turned off in Constants, so no click
        // handler is attached then.
        if (adapterVideos != null) adapterVideos.setOnVideoItemClickListener(new TutorialVideosAdapter.OnVideoClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent i = new Intent(getActivity(), YoutubeActivity.class);
                // The stored "url" value is passed unchanged. getVideoThumbUrl treats the same
                // value as a video id.
                i.putExtra("VidUrl", listVideos.get(position).getUrl());
                startActivity(i);
            }
        });

        tut_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole tutorial layout opens the chat tutorial, whatever the checkbox states
                // are.
                MyShowCase.openChatTutorial();
            }
        });
    }

    /**
     * Applies allTutorials to every row, including the master row, and to the stored flags.
     * Turning it on writes only the active key and resets all showcases through MyShowCase. The
     * per-section keys keep their values.
     */
    private void setAllTutorials() {
        try {
            if (allTutorials) {
                prefs.edit().putString("tennis_book:settings_active_tutorial", "true").apply();
                MyShowCase.resetAllShowCases(getContext());
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setEnabled(true);
                }
                // Uses a full refresh because every row changes.
                adapter.notifyDataSetChanged();
            } else {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setEnabled(false);
                }
                adapter.notifyDataSetChanged();
                // The adapter is notified before the prefs writes, so the rows update even if a
                // write fails. Each apply is asynchronous.
                prefs.edit().putString("tennis_book:settings_active_tutorial", "false").apply();
                prefs.edit().putString("tennis_book.tutorials_home", "false").apply();
                prefs.edit().putString("tennis_book.tutorials_new_match", "false").apply();
                prefs.edit().putString("tennis_book.tutorials_my_book", "false").apply();
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setAllTutorials: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Turning My Book on resets its four showcase ids, so they count as not displayed and will
     * show again. The stored flag then becomes "true".
     */
    private void setMyBookTutorials() {
        try {
            if (myBookTutorial) {
                preferencesManager.reset(getString(R.string.show_case_my_tennis_book_id));
                preferencesManager.reset(getString(R.string.show_case_my_progress_id));
                preferencesManager.reset(getString(R.string.show_case_lets_play_id));
                preferencesManager.reset(getString(R.string.show_case_my_status_id));
                prefs.edit().putString("tennis_book.tutorials_my_book", "true").apply();
            } else {
                preferencesManager.isDisplayed(getString(R.string.show_case_my_tennis_book_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_my_progress_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_lets_play_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_my_status_id));
                // Turning My Book off always stores "false" for the section key.
                prefs.edit().putString("tennis_book.tutorials_my_book", "false").apply();
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setMyBookTutorials: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Same pattern as the My Book method, with eleven New Match showcase ids and the new-match
     * key.
     */
    private void setNewMatchTutorials() {
        try {
            if (newMatchTutorial) {
                preferencesManager.reset(getString(R.string.show_case_match_date_id));
                preferencesManager.reset(getString(R.string.show_case_match_type_id));
                preferencesManager.reset(getString(R.string.show_case_match_surface_id));
                preferencesManager.reset(getString(R.string.show_case_match_day_night_id));
                preferencesManager.reset(getString(R.string.show_case_match_players_count_id));
                preferencesManager.reset(getString(R.string.show_case_match_single_match_add_set_id));
                preferencesManager.reset(getString(R.string.show_case_match_double_match_add_set_id));
                preferencesManager.reset(getString(R.string.show_case_match_double_match_opponents_id));
                preferencesManager.reset(getString(R.string.show_case_match_single_match_opponent_id));
                preferencesManager.reset(getString(R.string.show_case_match_double_match_partner_id));
                preferencesManager.reset(getString(R.string.show_case_match_match_btn_confirm_id));
                prefs.edit().putString("tennis_book.tutorials_new_match", "true").apply();
            } else {
                preferencesManager.isDisplayed(getString(R.string.show_case_match_date_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_match_type_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_match_surface_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_match_day_night_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_match_players_count_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_match_single_match_add_set_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_match_double_match_add_set_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_match_double_match_opponents_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_match_single_match_opponent_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_match_double_match_partner_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_match_match_btn_confirm_id));
                prefs.edit().putString("tennis_book.tutorials_new_match", "false").apply();
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setNewMatchTutorials: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Same pattern, with the four Home showcase ids and the home key.
     */
    private void setHomeTutorials() {
        try {
            if (homeTutorial) {
                preferencesManager.reset(getString(R.string.show_case_profile_id));
                preferencesManager.reset(getString(R.string.show_case_invite_id));
                preferencesManager.reset(getString(R.string.show_case_new_match_home_id));
                preferencesManager.reset(getString(R.string.show_case_my_book_id));
                prefs.edit().putString("tennis_book.tutorials_home", "true").apply();
            } else {
                preferencesManager.isDisplayed(getString(R.string.show_case_profile_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_invite_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_new_match_home_id));
                preferencesManager.isDisplayed(getString(R.string.show_case_my_book_id));
                prefs.edit().putString("tennis_book.tutorials_home", "false").apply();
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setHomeTutorials: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Needs prefs, preferencesManager and adapter, which is why it runs after setViews.
     */
    private void setFields() {
        try {
            //refresh tutorials status
            if (prefs.getString("tennis_book.tutorials_home", "").equals("true")) {
                checkHomeTutorials();
            } else {
                // A missing key reads as "", so it counts as off.
                homeTutorial = false;
            }
            if (prefs.getString("tennis_book.tutorials_new_match", "").equals("true")) {
                checkNewMatchTutorials();
            } else {
                newMatchTutorial = false;
            }
            if (prefs.getString("tennis_book.tutorials_my_book", "").equals("true")) {
                checkMyBookTutorials();
            } else {
                myBookTutorial = false;
            }

            // The active key is rewritten as true when any section flag is true. For example, only
            // newMatchTutorial true gives "true".
            if (!homeTutorial && !newMatchTutorial && !myBookTutorial) {
                prefs.edit().putString("tennis_book:settings_active_tutorial", "false").apply();
            } else {
                prefs.edit().putString("tennis_book:settings_active_tutorial", "true").apply();
            }
            // Reading back the value just written makes allTutorials equal to "at least one
            // section active".
            allTutorials = prefs.getString("tennis_book:settings_active_tutorial", "").equals("true");

            // Clearing first keeps a second view build from adding the four rows twice.
            list.clear();
            // The master row must stay at index 0. Its type string must match the one tested in
            // the click handler.
            list.add(new TutorialsList("tutorialSettings", getString(R.string.settings_enable_toturials_descr), R.drawable.set_tutorial, "Enable or disable all Tutorials", allTutorials, true));
            list.add(new TutorialsList("tutorialHome", "Home", R.drawable.set_home, getString(R.string.settings_home_tutorials_descr), homeTutorial, true));
            list.add(new TutorialsList("tutorialNewMatch", "New Match", R.drawable.set_new_match, getString(R.string.settings_new_match_tutorial_descr), newMatchTutorial, true));
            list.add(new TutorialsList("tutorialMyBook", "My Book", R.drawable.set_my_book, getString(R.string.settings_my_book_tutorial_descr), myBookTutorial, true));

            // The adapter already holds list, so a notify is enough and no new adapter is needed.
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setFields: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Reads prefs and isTablet, so it must run after the prefs assignment and setViews. In every
     * path that shows no videos, it hides mTutorialsVideosLayout.
     */
    private void setTutorialVideos() {
        // When this flag is false, adapterVideos stays null, and setListeners depends on that
        // check.
        if (Constants.HAS_VIDEO_TUTORIALS) {
            adapterVideos = new TutorialVideosAdapter(listVideos);
            RecyclerView recyclerVideo = (RecyclerView) view.findViewById(R.id.recycler_tutorial_videos);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            recyclerVideo.setLayoutManager(layoutManager);
            recyclerVideo.setHasFixedSize(true);
            recyclerVideo.setNestedScrollingEnabled(false);
            recyclerVideo.setAdapter(adapterVideos);

            // A missing or empty key hides the section without trying to parse anything.
            if (!prefs.getString("tennis_book.tutorials_videos", "").equals("")) {
                try {
                    // Expects an array of objects, each with string keys "title" and "url".
                    JSONArray array = new JSONArray(prefs.getString("tennis_book.tutorials_videos", ""));
                    if (array.length() > 0) {
                        listVideos.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // The "url" value serves both as the thumbnail video id and, later, as
                            // the "VidUrl" extra.
                            listVideos.add(new TutorialsVideoList(object.getString("title"), object.getString("url"), getVideoThumbUrl(object.getString("url"))));
                        }
                        adapterVideos.notifyDataSetChanged();
                    } else {
                        // A valid but empty array also hides the section.
                        mTutorialsVideosLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException ex) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "setTutorialVideos: ", ex);
                    mTutorialsVideosLayout.setVisibility(View.GONE);
                }
            } else {
                mTutorialsVideosLayout.setVisibility(View.GONE);
            }
        } else {
            mTutorialsVideosLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a YouTube thumbnail address from the id: tablets get the high-quality image, other
     * devices the medium one.
     */
    private String getVideoThumbUrl(String vid) {
        if (isTablet) {
            return "https://i.ytimg.com/vi/" + vid + "/hqdefault.jpg";
        } else {
            return "https://i.ytimg.com/vi/" + vid + "/mqdefault.jpg";
        }
    }

    /**
     * The else-if chain stops at the first showcase not yet displayed and sets the flag true. If
     * all four are displayed, the flag is left unchanged and never set false here.
     */
    private void checkMyBookTutorials() {
        try {
            if (!preferencesManager.isDisplayed(getString(R.string.show_case_my_tennis_book_id))) {
                myBookTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_my_progress_id))) {
                myBookTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_lets_play_id))) {
                myBookTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_my_status_id))) {
                myBookTutorial = true;
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "checkMyBookTutorials: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Same first-match rule over the New Match showcase ids: one undisplayed id is enough to mark
     * the section active.
     */
    private void checkNewMatchTutorials() {
        try {
            if (!preferencesManager.isDisplayed(getString(R.string.show_case_match_date_id))) {
                newMatchTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_match_type_id))) {
                newMatchTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_match_surface_id))) {
                newMatchTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_match_day_night_id))) {
                newMatchTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_match_single_match_add_set_id))) {
                newMatchTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_match_double_match_add_set_id))) {
                newMatchTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_match_double_match_opponents_id))) {
                newMatchTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_match_single_match_opponent_id))) {
                newMatchTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_match_double_match_partner_id))) {
                newMatchTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_match_match_btn_confirm_id))) {
                newMatchTutorial = true;
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "checkNewMatchTutorials: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Same first-match rule over the four Home showcase ids.
     */
    private void checkHomeTutorials() {
        try {
            if (!preferencesManager.isDisplayed(getString(R.string.show_case_profile_id))) {
                homeTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_invite_id))) {
                homeTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_new_match_home_id))) {
                homeTutorial = true;
            } else if (!preferencesManager.isDisplayed(getString(R.string.show_case_my_book_id))) {
                homeTutorial = true;
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "checkHomeTutorials: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Turns the master row on when at least one section row is enabled, not only when all are. For
     * example, enabled states [x, false, true, false] stop the loop at index 2, so row 0 becomes
     * enabled and the active key becomes "true".
     */
    private void setAllTutorialsChecked() {
        try {
            boolean allChecked = false;
            // Starts at 1 to skip the master row, which this method is computing.
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).getEnabled()) {
                    allChecked = true;
                    break;
                }
            }
            if (allChecked) {
                prefs.edit().putString("tennis_book:settings_active_tutorial", "true").apply();
                list.get(0).setEnabled(true);
                // Only row 0 is refreshed. The clicked section's checkbox already shows its new
                // state.
                adapter.notifyItemChanged(0);
            } else {
                prefs.edit().putString("tennis_book:settings_active_tutorial", "false").apply();
                list.get(0).setEnabled(false);
                adapter.notifyItemChanged(0);
            }
        } catch (Exception ex) {
            // Failures here are logged in debug builds only.
            if (Constants.DEBUG_MODE) Log.e(TAG, "setAllTutorialsChecked: ", ex);
        }
    }

    /**
     * Creates the views and objects that the other setup steps need. If one step throws, the
     * fields after it stay null, and the later steps' own catches handle that.
     */
    private void setViews() {
        try {
            // Read before setTutorialVideos builds the thumbnail addresses.
            isTablet = General.isTablet();
            mTutorialsVideosLayout = (LinearLayout) view.findViewById(R.id.tutorialsVideosLayout);
            txtTutorialsTitle = (TextView) view.findViewById(R.id.txt_tut_title);
            // The adapter is bound to the list field itself, so setFields fills it later without
            // rebinding.
            adapter = new TutorialsSettingsAdapter(getContext(), list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler_tutorial_settings);
            recycler.setLayoutManager(layoutManager);
            recycler.setHasFixedSize(true);
            recycler.setNestedScrollingEnabled(false);
            recycler.setAdapter(adapter);
            // This showcase-library preferences object supplies reset and isDisplayed for every
            // showcase id used above.
            preferencesManager = new PreferencesManager(getActivity());
            txtTutorialsTitle.setTypeface(General.getMediumTypeface());
            tut_layout = (RelativeLayout) view.findViewById(R.id.tut_layout);
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", ex);
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Fails fast at attach time when the host lacks the listener, instead of failing later on a
     * null callback.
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
        // Drops the host reference so a detached fragment does not keep the activity alive.
        mListener = null;
    }
}
