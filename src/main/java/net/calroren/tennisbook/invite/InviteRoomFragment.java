/*
 * Hosts a two-page pager inside a fragment: page 0 holds a FirebaseChatFragment and page 1 an
 * InviteSelectClubFragment, both built from the same receiver and user strings. Those strings
 * arrive through the bundle that newInstance fills; onCreate reads them, and onCreateView wires
 * the view. In onCreateView, setViews must run before setPager and setListeners, because both use
 * the pager and tab layouts it looks up. Two clickable tab layouts and the page-change listener
 * keep the highlighted tab in step with the visible page. Each lifecycle step and page change also
 * calls App.setChatActivityOpen, with true when page 0 shows.
 */
package net.calroren.tennisbook.invite;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.firebaseDB.FirebaseChatFragment;
import net.calroren.tennisbook.helpers.Analytics;

public class InviteRoomFragment extends Fragment {
    private static final String TAG = "inviteRoomFragment";
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String RECEIVER_ID = "receiver_id";
    private static final String FROM = "from";
    private static final String RECEIVER_IMG = "receiver_img";
    private static final String RECEIVER_GENDER_ID = "receiver_gender_id";
    private static final String USER_LEVEL = "user_level";
    private static final String USER_HAND = "user_hand";
    private static final String USER_ONLINE = "user_online";
    private static final String USER_NATIONALITY = "user_nationality";
    private static final String USER_AGE = "user_age";
    private static final String USER_NAME = "user_name";
    /**
     * Stays null until setViews finds it in the inflated layout, so code using it either checks
     * for null or relies on the surrounding catch.
     */
    public ViewPager selectionPager;
    public SectionsPagerAdapter mSectionsPagerAdapter;
    private SharedPreferences prefs;
    /**
     * Tab strips: each click moves the pager, and onPageSelected gives the selected one
     * R.color.LOGO_BLUE and the other R.color.invite_tab_unselected.
     */
    private RelativeLayout chatLayout, bookLayout;
    private String receiver_id;
    private String from;
    private String receiverimg;
    private String user_name;
    private String receivergenderid;
    private View view;

    private String user_level;
    private String user_hand;
    private String user_age;
    private String user_nationality;
    private String user_online;

    /**
     * Page instances kept by the fragment: index 0 is the chat page, index 1 the booking page. The
     * adapter fills this list and reads from it.
     */
    private ArrayList<Fragment> fragment = new ArrayList<>();

    public InviteRoomFragment() {
        // Required empty public constructor
    }

    /**
     * The roomId parameter is stored under RECEIVER_ID and becomes receiver_id, the id handed to
     * both child pages.
     */
    public static InviteRoomFragment newInstance(String roomId, String photo,
                                                 String genderId, String from, String name,
                                                 String age, String level, String hand, String online, String nationality) {
        InviteRoomFragment fragment = new InviteRoomFragment();
        Bundle args = new Bundle();
        args.putString(RECEIVER_ID, roomId);
        args.putString(RECEIVER_IMG, photo);
        args.putString(RECEIVER_GENDER_ID, genderId);
        args.putString(FROM, from);
        args.putString(USER_NAME, name);
        args.putString(USER_AGE, age);
        args.putString(USER_LEVEL, level);
        args.putString(USER_HAND, hand);
        args.putString(USER_ONLINE, online);
        args.putString(USER_NATIONALITY, nationality);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field stays null, and the nulls are passed on to both child
        // fragments.
        if (getArguments() != null) {
            receiver_id = getArguments().getString(RECEIVER_ID);
            receiverimg = getArguments().getString(RECEIVER_IMG);
            receivergenderid = getArguments().getString(RECEIVER_GENDER_ID);
            from = getArguments().getString(FROM);
            user_name = getArguments().getString(USER_NAME);

            user_age = getArguments().getString(USER_AGE);
            user_level = getArguments().getString(USER_LEVEL);
            user_hand = getArguments().getString(USER_HAND);
            user_online = getArguments().getString(USER_ONLINE);
            user_nationality = getArguments().getString(USER_NATIONALITY);
        }

        // The flag is raised before any view exists, because the pager always starts on the chat
        // page.
        App.setChatActivityOpen(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The flag is true only while the chat page is the one showing.
            App.setChatActivityOpen(selectionPager == null || selectionPager.getCurrentItem() == 0);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onResume: ", e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_invite_room, container, false);
        try {
            // prefs must be set before setPager, since the adapter constructor reads the user id
            // from it. If the order were swapped, the list would hold only the chat page, and
            // getItem(1) would return null.
            this.prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // If a lookup in setViews fails, the later calls throw on the null fields, and this
            // catch skips everything after the failing call.
            setViews();
            setPager();
            setListeners();
            Analytics.sendScreen("INVITE PLAYER");
            App.setChatActivityOpen(true);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
        }
        return view;
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Example: swiping to the booking page gives position 1, which closes the
                // keyboard, highlights bookLayout and sets the flag to false.
                if (position == 0) {
                    // Colours and keyboard need an attached activity, but the flag below is
                    // updated even when detached.
                    if (getActivity() != null) {
                        chatLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.LOGO_BLUE));

                        bookLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.invite_tab_unselected));

                    }
                    App.setChatActivityOpen(true);
                } else if (position == 1) {
                    if (getActivity() != null) {
                        General.closeKeyboard(getActivity());

                        bookLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.LOGO_BLUE));

                        chatLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.invite_tab_unselected));
                    }
                    App.setChatActivityOpen(false);
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "onPageSelected: ", e);
                }
                Analytics.sendCrashReport(e);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private void setListeners() {

        try {

            chatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The pager and adapter exist only if setViews and setPager succeeded, so
                        // a tap before that does nothing.
                        if (selectionPager != null && mSectionsPagerAdapter != null) {
                            // The tab itself is recoloured only through onPageSelected, which this
                            // page change triggers.
                            selectionPager.setCurrentItem(0, true);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            bookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (selectionPager != null && mSectionsPagerAdapter != null) {
                            selectionPager.setCurrentItem(1, true);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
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

    private void setPager() {
        try {
            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            // Set up the ViewPager with the sections adapter.
            selectionPager.setAdapter(mSectionsPagerAdapter);
            // Starting on page 0 matches the true flag set in onCreate and onCreateView.
            selectionPager.setCurrentItem(0);
            // There are only two pages, so a limit of 2 keeps both pages alive, and switching tabs
            // never destroys the other page.
            selectionPager.setOffscreenPageLimit(2);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViewPager: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Serves the two prepared fragments from the outer list instead of creating new ones in
     * getItem.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            try {
                // The list belongs to the outer fragment, not the adapter, and outlives the view.
                // It is cleared first, so an adapter built for a recreated view does not grow it.
                if(fragment != null) {
                    fragment.clear();
                    // Besides the receiver and profile strings, the chat page gets the fixed
                    // trailing values false, "", "chat" and false.
                    fragment.add(FirebaseChatFragment.newInstance(receiver_id, receivergenderid,
                            receiverimg, user_name, user_age, user_level, user_hand, user_online,
                            user_nationality, false, "", "chat", false));
                    // The current user id comes from shared preferences and falls back to "" when
                    // none is stored.
                    fragment.add(InviteSelectClubFragment.newInstance(
                            prefs.getString("tennis_book.user_id", ""), receiver_id,
                            user_name, receiverimg, user_nationality));
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "SectionsPagerAdapter: ", e);
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            try {
                if(fragment != null) {
                    if (position == 0) {
                        return fragment.get(0);
                    } else if (position == 1) {
                        return fragment.get(1);
                    }
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "getItem: ", e);
                }
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            try {
                if (fragment != null) {
                    if (fragment.indexOf(object) >= 0) {
                        return fragment.indexOf(object);
                    } else {
                        return POSITION_NONE;
                    }
                } else {
                    return POSITION_NONE;
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "getItemPosition: ", e);
                }
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "CHAT";
                case 1:
                    return "BOOK";
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * All three views are looked up in the view inflated by onCreateView, so this must run after
     * inflation.
     */
    private void setViews() {
        try {
            selectionPager = (ViewPager) view.findViewById(R.id.invite_view_pager);
            chatLayout = (RelativeLayout) view.findViewById(R.id.invite_chat_layout);
            bookLayout = (RelativeLayout) view.findViewById(R.id.invite_book_layout);
            // The listener is attached here, before setPager sets the adapter.
            selectionPager.addOnPageChangeListener(pageChangeListener);

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (Constants.DEBUG_MODE) {
                Log.d(TAG, "onStop() returned: " );
            }

            // The flag is lowered only while the fragment is visible and the activity is not
            // finishing. If getActivity() returns null here, the call throws and the catch reports
            // it.
            if (isVisible() && isAdded() && !getActivity().isFinishing()) {
                App.setChatActivityOpen(false);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onStop: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (Constants.DEBUG_MODE) {
                Log.d(TAG, "onDestroyView() returned: " );
            }

            // Uses the same guard as onStop. Any exception here is only logged in debug mode and
            // is not reported.
            if (isVisible() && isAdded() && !getActivity().isFinishing()) {
                App.setChatActivityOpen(false);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onDestroyView: ", e);
            }
        }
    }

    /**
     * Returns the "from" argument unchanged. Nothing in this class otherwise reads it.
     */
    public String getFrom() {
        return from;
    }

    /**
     * Public entry point: once an invite booking is accepted, the pager returns to the chat page.
     */
    public void inviteBookingAccepted() {
        goToChatFragment();
    }

    private void goToChatFragment() {

        try {
            // Moving to page 0 fires onPageSelected, which recolours the tabs and raises the flag.
            // If the view was never created, the null pager throws and the error is reported.
            selectionPager.setCurrentItem(0, true);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "goToChatFragment: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }
}
