/*
 * Builds a tabbed profile screen from a ViewPager and a TabLayout, in a mode read from the
 * fragment arguments. In "view" mode it first posts to the view_profiles endpoint. It builds the
 * two-page adapter (profile, posts) only when the response arrives, and hands the raw response to
 * the profile page. Any other mode builds five pages (profile, posts, messages, inbox, progress)
 * straight away. Each adapter appends its pages to the shared fragment list, which the public
 * methods read by index to push pictures, videos, alert removals and stat resets into those pages.
 * Most steps catch their own exceptions, log them in debug builds and send a crash report, so a
 * failing step leaves the screen partly set up.
 */
package net.calroren.tennisbook.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.home.HomeFragment;
import net.calroren.tennisbook.inbox.AlertsFragment;
import net.calroren.tennisbook.inbox.InboxFragment;
import net.calroren.tennisbook.inbox.MessagesFragment;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.progress.ProgressFragment;
import net.calroren.tennisbook.showCases.MyShowCase;

public class ProfilePagerFragment extends Fragment {
    private static final String TAG = "profilePagerFragment";
    /**
     * Argument keys, written by newInstance and read back in onCreate.
     */
    private static final String MODE = "mode";
    private static final String VIEW_ID = "view_id";
    private static final String FIRST_TAB = "first_tab";
    /**
     * Replaced each time an adapter is built, and each construction also appends its pages to the
     * fragment list.
     */
    public SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * onCreateView treats every value other than "view" as the five-page local setup. getCount and
     * the adapter constructor treat every value other than "edit" as the two-page remote profile.
     */
    private String mode;
    private String viewId;
    private String firstTab;
    private View view;
    private OnFragmentInteractionListener mListener;
    private TabLayout profileLayoutTabs;
    private ViewPager selectionPager;
    /**
     * Page fragments in adapter order. Only SectionsPagerAdapter's constructor fills this list,
     * and getItem and the lookup methods index it directly.
     */
    private ArrayList<Fragment> fragment = new ArrayList<Fragment>();
    /**
     * Set in onCreateView before any adapter exists, because the adapter constructor and the
     * request's getParams both read the stored user id and token from it.
     */
    private SharedPreferences prefs;

    /**
     * Stores the three values in the arguments Bundle, which Android restores when it recreates
     * the fragment, so onCreate sees them again. Example: newInstance("edit", "", "alerts") builds
     * the five-page screen, passes "alerts" to the inbox page and opens on page 3.
     */
    public static ProfilePagerFragment newInstance(String mode, String viewId, String firstTab) {
        ProfilePagerFragment fragment = new ProfilePagerFragment();
        Bundle args = new Bundle();
        args.putString(MODE, mode);
        args.putString(VIEW_ID, viewId);
        args.putString(FIRST_TAB, firstTab);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfilePagerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null, and the later mode.equals and switch on
        // firstTab throw inside their try blocks.
        if (getArguments() != null) {
            mode = getArguments().getString(MODE);
            viewId = getArguments().getString(VIEW_ID);
            firstTab = getArguments().getString(FIRST_TAB);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated before the try so that a view is returned even when the setup below fails.
        view = inflater.inflate(R.layout.fragment_profile_pager, container, false);
        try {
            // prefs must be assigned before any SectionsPagerAdapter is built, since its
            // constructor reads the stored user id.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setViews();
            // In view mode the adapter waits for the network response, so the pager has no pages
            // until then.
            if (mode.equals("view")) {
                if (fragment != null) {
                    getViewProfile();
                }
            } else {
                if (fragment != null) {
                    // This constructor fills the list with five pages that are not yet added.
                    // setPagerAndAdapter sees them as unattached and attaches a fresh adapter to
                    // the pager.
                    mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), "");
                    // The order matters: setFirstTab needs an attached adapter to move to a page,
                    // and setupTabIcons needs the tabs that the adapter produced.
                    setPagerAndAdapter();
                    setListeners();
                    setFirstTab();
                    setupTabIcons();
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setViews() {
        try {
            setTabBar();
            // With two pages and a limit of 2, or five pages and a limit of 4, every page stays
            // created whichever page is current.
            selectionPager = (ViewPager) view.findViewById(R.id.profile_pager);
            if (mode.equals("view"))
                selectionPager.setOffscreenPageLimit(2);
            else
                selectionPager.setOffscreenPageLimit(4);
            // Linked before any adapter is set. TabLayout rebuilds its tabs from the adapter's
            // page titles when one is attached later.
            profileLayoutTabs.setupWithViewPager(selectionPager);
            // Child 0 of the TabLayout is its tab strip, and child 0 of that is the first tab
            // view. No tab may exist yet here, hence the null check.
            LinearLayout tab = (LinearLayout) profileLayoutTabs.getChildAt(0);
            LinearLayout layout = (LinearLayout) tab.getChildAt(0);
            if (layout != null)
                layout.setPadding(0, 0, 0, 0);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setupTabIcons() {
        try {
            // The icon arrays follow the adapter's page order. getTabAt returns null for a missing
            // tab, so calling this before the adapter is attached throws and is caught below.
            if (mode.equals("view")) {
                int[] tabIcons = {
                        R.drawable.prof_prof_icon,
                        R.drawable.post_tab_icon};

                profileLayoutTabs.getTabAt(0).setIcon(tabIcons[0]);
                profileLayoutTabs.getTabAt(1).setIcon(tabIcons[1]);

                // Tab 0 starts tinted as selected. The loop further down retints every tab from
                // the pager's actual page.
                profileLayoutTabs.getTabAt(0).getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.profile_tab_selected), PorterDuff.Mode.SRC_IN);
                profileLayoutTabs.getTabAt(1).getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.profile_tab_unselected), PorterDuff.Mode.SRC_IN);
                General.changeTabTextTypeFace(profileLayoutTabs, 0, General.getMediumTypeface());
                General.changeTabTextTypeFace(profileLayoutTabs, 1, General.getMediumTypeface());
            } else {
                int[] tabIcons = {
                        R.drawable.prof_prof_icon,
                        R.drawable.post_tab_icon,
                        R.drawable.msg_icon,
                        R.drawable.prof_inbox_icon,
                        R.drawable.prog_icon};

                profileLayoutTabs.getTabAt(0).setIcon(tabIcons[0]);
                profileLayoutTabs.getTabAt(1).setIcon(tabIcons[1]);
                profileLayoutTabs.getTabAt(2).setIcon(tabIcons[2]);
                profileLayoutTabs.getTabAt(3).setIcon(tabIcons[3]);
                profileLayoutTabs.getTabAt(4).setIcon(tabIcons[4]);

                profileLayoutTabs.getTabAt(0).getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.profile_tab_selected), PorterDuff.Mode.SRC_IN);
                profileLayoutTabs.getTabAt(1).getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.profile_tab_unselected), PorterDuff.Mode.SRC_IN);
                profileLayoutTabs.getTabAt(2).getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.profile_tab_unselected), PorterDuff.Mode.SRC_IN);
                profileLayoutTabs.getTabAt(3).getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.profile_tab_unselected), PorterDuff.Mode.SRC_IN);
                profileLayoutTabs.getTabAt(4).getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.profile_tab_unselected), PorterDuff.Mode.SRC_IN);

                // Only the five-tab layout sets a 12 text size; the two-tab layout keeps its
                // default size.
                General.changeTabTextSize(profileLayoutTabs, 0, 12.0F);
                General.changeTabTextSize(profileLayoutTabs, 1, 12.0F);
                General.changeTabTextSize(profileLayoutTabs, 2, 12.0F);
                General.changeTabTextSize(profileLayoutTabs, 3, 12.0F);
                General.changeTabTextSize(profileLayoutTabs, 4, 12.0F);

                General.changeTabTextTypeFace(profileLayoutTabs, 0, General.getMediumTypeface());
                General.changeTabTextTypeFace(profileLayoutTabs, 1, General.getMediumTypeface());
                General.changeTabTextTypeFace(profileLayoutTabs, 2, General.getMediumTypeface());
                General.changeTabTextTypeFace(profileLayoutTabs, 3, General.getMediumTypeface());
                General.changeTabTextTypeFace(profileLayoutTabs, 4, General.getMediumTypeface());
            }

            // The tabs exist now that the pager has an adapter, so the first tab's padding can go.
            LinearLayout tabStrip = (LinearLayout) profileLayoutTabs.getChildAt(0);
            ((LinearLayout) tabStrip.getChildAt(0)).setPadding(0, 0, 0, 0);

            // The pager may already have moved off page 0, so the icons follow its current page.
            for (int i = 0; i < profileLayoutTabs.getTabCount(); i++)
                profileLayoutTabs.getTabAt(i).getIcon().setColorFilter(ContextCompat.getColor(getContext(), i == selectionPager.getCurrentItem() ? R.color.profile_tab_selected : R.color.profile_tab_unselected), PorterDuff.Mode.SRC_IN);

            // Recolours icons as the selection changes.
            profileLayoutTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Only tabs that were given icons above come through here, so getIcon has a
                    // drawable to tint.
                    tab.getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.profile_tab_selected), PorterDuff.Mode.SRC_IN);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    tab.getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.profile_tab_unselected), PorterDuff.Mode.SRC_IN);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setupTabIcons: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setPagerAndAdapter() {
        try {
            // Any page in the list that is not yet added means the pager still needs an adapter.
            // An empty list leaves firstCreated false, so no adapter is attached.
            boolean firstCreated = false;
            for (int i = 0; i < fragment.size(); i++) {
                if (!fragment.get(i).isAdded())
                    firstCreated = true;
            }
            if (firstCreated) {
                mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), "");
                // Found again here so this step works even if setViews failed before assigning the
                // pager.
                selectionPager = (ViewPager) view.findViewById(R.id.profile_pager);
                selectionPager.setAdapter(mSectionsPagerAdapter);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setPagerAndAdapter: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setTabBar() {
        try {
            profileLayoutTabs = (TabLayout) view.findViewById(R.id.profile_tabs_top);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setTabBar: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Maps the requested first tab to a page index: "messages" goes to 2, "alerts" and "comments"
     * to 3. An unrecognised name leaves page 0. In view mode there are only 2 pages, and ViewPager clamps a
     * higher index to the last page. firstTab must be non-null for the switch.
     */
    private void setFirstTab() {
        try {
            switch (firstTab) {
                case "alerts":
                    selectionPager.setCurrentItem(3);
                    break;
                case "messages":
                    selectionPager.setCurrentItem(2);
                    break;
                case "profile":
                    selectionPager.setCurrentItem(0);
                    break;
                case "comments":
                    selectionPager.setCurrentItem(3);
                    break;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setFirstTab: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            // Closes the soft keyboard whenever another page becomes selected, so text entry on
            // one page doesn't leave the keyboard over the next. In view mode this runs on each
            // response.
            selectionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    General.closeKeyboard(getActivity());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Type "profile" sends both URLs to the profile page. Any other type sends only pictureUrl to
     * the media fragment nested in that page. Targets that are hidden or absent are skipped
     * without notice, and type must be non-null.
     */
    public void setPictures(String type, String pictureUrl, String thumbUrl) {
        try {
            if (type.equals("profile")) {
                if (getProfileFragment() != null && getProfileFragment().isVisible())
                    ((ProfileFragment) getProfileFragment()).setPicture(pictureUrl, thumbUrl);
            } else {
                if (getMediaFragment() != null && getMediaFragment().isVisible()) {
                    ((MediaFragment) getMediaFragment()).setPicture(pictureUrl);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setPictures: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Passes the URL on only while the nested media fragment is visible; otherwise the call does
     * nothing.
     */
    public void setVideos(String videoUrl) {
        try {
            if (getMediaFragment() != null && getMediaFragment().isVisible()) {
                ((MediaFragment) getMediaFragment()).reSetVideos(videoUrl);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setVideos: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * These lookups follow the adapter's page order. They throw IndexOutOfBoundsException until an
     * adapter has filled the list, and indices 2 and 3 exist only in edit mode. The media sit
     * inside the profile page, in its profile_media_frame.
     */
    public Fragment getProfileFragment() {
        return fragment.get(0);
    }

    public Fragment getMediaFragment() {
        return fragment.get(0).getChildFragmentManager().findFragmentById(R.id.profile_media_frame);
    }

    /**
     * Index 3 is the inbox page, and getCommentsFragmnet returns the same entry.
     */
    public Fragment getInboxFragment() {
        return fragment.get(3);
    }

    public Fragment getCommentsFragmnet() {
        return fragment.get(3);
    }

    /**
     * Index 2 holds the messages page in the adapter's order.
     */
    public Fragment getClubsFragmnet() {
        return fragment.get(2);
    }

    /**
     * Moves to page 3, the inbox page. Call it only in edit mode: with two pages the lookup throws
     * IndexOutOfBoundsException, and nothing here catches it.
     */
    public void slideToCommnets() {
        if (getCommentsFragmnet() != null) {
            selectionPager.setCurrentItem(3);
        }
    }

    /**
     * Removes one alert only when the inbox page and its nested alerts fragment are both visible;
     * otherwise the id is dropped.
     */
    public void setAlerts(String alertId) {
        try {
            if (getInboxFragment() != null && getInboxFragment().isVisible()) {
                Fragment fragment = getInboxFragment();
                if (fragment != null) {
                    if (((InboxFragment) fragment).getAlertsFragment() != null) {
                        Fragment alerts = ((InboxFragment) fragment).getAlertsFragment();
                        if (alerts != null && alerts.isVisible()) {
                            ((AlertsFragment) alerts).removeAlert(alertId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setAlerts: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Forwards to the profile page without a visibility check, unlike the picture and video
     * setters.
     */
    public void resetStats() {
        try {
            if (getProfileFragment() != null) {
                Fragment fragment = getProfileFragment();
                if (fragment != null) {
                    ((ProfileFragment) fragment).resetStats();
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "resetStats: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * When offline, the network error screen opens instead and the pager never gets an adapter.
     */
    private void getViewProfile() {
        if (General.isNetworkAvailable()) {
            final String url = getString(R.string.view_profiles);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (Constants.DEBUG_MODE)
                        Log.d(TAG, "ViewPlayer onResponse() returned: " + response);
                    try {
                        // The raw response string reaches the profile page through the adapter
                        // constructor as that page's data.
                        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), response);
                        boolean firstCreated = false;
                        // setViews normally assigns selectionPager already. firstCreated is true
                        // only when that lookup failed, and only then does setFirstTab run here.
                        if (selectionPager == null) {
                            firstCreated = true;
                            selectionPager = (ViewPager) view.findViewById(R.id.profile_pager);
                        }
                        if (selectionPager != null)
                            selectionPager.setAdapter(mSectionsPagerAdapter);

                        setListeners();

                        if (firstCreated)
                            setFirstTab();
                        // The tabs that setAdapter just created must exist before icons can be set
                        // on them.
                        setupTabIcons();

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onResponse: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only logged in debug builds: no retry or message follows, and the pager
                    // stays without pages.
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onResponse: error", error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("current_user", prefs.getString("tennis_book.user_id", ""));
                    params.put("user_id", viewId);
                    params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                    if (Constants.DEBUG_MODE)
                        Log.d(TAG, "getParams() returned: " + params);
                    return params;
                }
            };
            MyRequests.getInstance(getActivity()).addToRequestQueue(stringRequest, getClass().getName());
        } else {
            General.openNetworkError(getActivity(), 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement OnFragmentInteractionListener.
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
        // Cleared so the detached fragment keeps no reference to the activity.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any showcase spotlight each time this screen resumes.
        MyShowCase.removeSpotLightView();
    }

    private class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Appends to the outer fragment list rather than keeping its own, so the lookup methods
         * can reach every page it creates. The posts page gets the logged-in user's stored id in
         * edit mode and viewId otherwise.
         */
        SectionsPagerAdapter(FragmentManager fm, String jsonResponse) {
            super(fm);
            if (!mode.equals("edit")) {
                fragment.add(ProfileFragment.newInstance("view",
                        viewId, jsonResponse));
            } else {
                fragment.add(ProfileFragment.newInstance("", "", ""));
            }

            if (mode.equals("edit")) {
                fragment.add(HomeFragment.newInstance("from_profile_posts", prefs.getString("tennis_book.user_id", "")));
            } else {
                fragment.add(HomeFragment.newInstance("from_profile_posts", viewId));
            }

            if (mode.equals("edit")) {
                fragment.add(MessagesFragment.newInstance());
                // A firstTab of "alerts" is also passed into the inbox page, alongside setFirstTab
                // moving the pager to page 3. Here firstTab must be non-null.
                if (firstTab.equals("alerts")) {
                    fragment.add(InboxFragment.newInstance("alerts"));
                } else {
                    fragment.add(InboxFragment.newInstance(""));
                }
                fragment.add(ProgressFragment.newInstance());
            }
            if (Constants.DEBUG_MODE)
                Log.i(TAG, "SectionsPagerAdapter: " + String.valueOf(fragment));
        }

        @Override
        public Fragment getItem(int position) {
            // Returns list entries 0 to 4 by position. A position past 4 returns null, but
            // getCount never allows more than 5 pages.
            if (position == 0) {
                return fragment.get(0);
            } else if (position == 1) {
                return fragment.get(1);
            } else if (position == 2) {
                return fragment.get(2);
            } else if (position == 3) {
                return fragment.get(3);
            } else if (position == 4) {
                return fragment.get(4);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must match the number of pages the constructor adds for the same mode: five for
            // edit, two otherwise.
            if (mode.equals("edit")) {
                return 5;
            } else {
                return 2;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab's word, in the page order above; setupTabIcons adds the icons beside them.
            int[] titles = {R.string.profile_title, R.string.profile_posts_label, R.string.inbox_messages_title,
                    R.string.profile_inbox_tab, R.string.profile_progress_tab};
            // position indexes titles directly, so it must stay below getCount's result, which is
            // at most 5.
            return getString(titles[position]);
        }
    }
}
