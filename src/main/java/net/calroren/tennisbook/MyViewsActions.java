/*
 * Turns short string keys from menus and other screens into fragments or activity launches, but
 * only while General.isNetworkAvailable() reports a connection. openSpecificFragment builds the
 * fragment for a key and gives it to the hosting activity through the OnActionSelected callback,
 * which decides how to display it. openSpecificActivity reads the stored user mode and user type
 * from the "my_preferences" shared preferences and starts the matching login, logout or
 * club-creation screen. Both methods catch every exception, log it only in debug mode and send a
 * crash report through Analytics.
 */
package net.calroren.tennisbook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Log;

import net.calroren.tennisbook.clubs.AddClubActivity;
import net.calroren.tennisbook.clubs.ClubsMapFragment;
import net.calroren.tennisbook.cms.TermsOfUseFragment;
import net.calroren.tennisbook.contact.ContactFragment;
import net.calroren.tennisbook.donate.DonateFragment;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.home.HomeFragment;
import net.calroren.tennisbook.invite.InviteFragment;
import net.calroren.tennisbook.login.LogOutActivity;
import net.calroren.tennisbook.login.LoginActivity;
import net.calroren.tennisbook.membership.MembershipFragment;
import net.calroren.tennisbook.myBook.LetsPlayFragment;
import net.calroren.tennisbook.myBook.MyBookParentFragment;
import net.calroren.tennisbook.myBook.MyTennisBookFragment;
import net.calroren.tennisbook.myStatus.MyStatusFragment;
import net.calroren.tennisbook.newMatch.MatchDateFragment;
import net.calroren.tennisbook.news.NewsRssFragment;
import net.calroren.tennisbook.profile.ProfilePagerFragment;
import net.calroren.tennisbook.progress.ProgressFragment;
import net.calroren.tennisbook.settings.SettingsFragment;
import net.calroren.tennisbook.sponsors.SponsorsFragment;
import net.calroren.tennisbook.weather.WeatherFragment;

public class MyViewsActions {
    /**
     * Used as the Context for Intents and to start activities; when null, openSpecificActivity
     * does nothing.
     */
    private Activity activity;
    private static final String TAG = "myViewActions";
    /**
     * The same object as activity, cast to the callback interface in the constructor; it receives
     * every fragment built by openSpecificFragment.
     */
    private OnActionSelected actionSelected;


    public MyViewsActions(Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException if the activity does not implement OnActionSelected,
        // so callers must pass an implementing activity or null; with null, both fields stay null
        // and neither open method has any effect.
        if (activity != null)
            actionSelected = (OnActionSelected) activity;
    }


    /**
     * Builds the fragment for fragmentName and forwards it to the host. When offline or given an
     * unknown key it returns silently, with no message to the user.
     */
    public void openSpecificFragment(String fragmentName, boolean addToBackStack) {
        try {
            if (General.isNetworkAvailable()) {
                Fragment fragment = null;
                String className = "";
                // An empty name skips all work; a null name throws NullPointerException at equals,
                // which the catch below logs and reports.
                if (!fragmentName.equals("")) {
                    // Each key maps to a factory call with fixed arguments plus the simple class
                    // name sent to the host, e.g. "clubs" gives
                    // ClubsMapFragment.newInstance("CLUBS") with className "ClubsMapFragment".
                    // Keys are case-sensitive.
                    if (fragmentName.equals("home")) {
                        fragment = new HomeFragment();
                        fragment = HomeFragment.newInstance("", "");
                        className = "HomeFragment";
                    } else if (fragmentName.equals("rss")) {
                        fragment = new NewsRssFragment();
                        fragment = NewsRssFragment.newInstance("NEWS");
                        className = "NewsRssFragment";
                    } else if (fragmentName.equals("profile")) {
                        fragment = new ProfilePagerFragment();
                        fragment = ProfilePagerFragment.newInstance("edit", "", "profile");
                        className = "ProfilePagerFragment";
                    } else if (fragmentName.equals("sponsor")) {
                        fragment = new SponsorsFragment();
                        fragment = SponsorsFragment.newInstance("SPONSOR");
                        className = "SponsorsFragment";
                    } else if (fragmentName.equals("clubs")) {
                        fragment = new ClubsMapFragment();
                        fragment = ClubsMapFragment.newInstance("CLUBS");
                        className = "ClubsMapFragment";
                    } else if (fragmentName.equals("donate")) {
                        fragment = new DonateFragment();
                        fragment = DonateFragment.newInstance("DONATE");
                        className = "DonateFragment";
                    } else if (fragmentName.equals("weather")) {
                        fragment = new WeatherFragment();
                        fragment = WeatherFragment.newInstance("WEATHER");
                        className = "WeatherFragment";
                    } else if (fragmentName.equals("settings")) {
                        fragment = new SettingsFragment();
                        fragment = SettingsFragment.newInstance("SETTINGS");
                        className = "SettingsFragment";
                    } else if (fragmentName.equals("contact")) {
                        fragment = new ContactFragment();
                        fragment = ContactFragment.newInstance("CONTACT", "menu");
                        className = "ContactFragment";
                    } else if (fragmentName.equals("cms")) {
                        fragment = new TermsOfUseFragment();
                        fragment = TermsOfUseFragment.newInstance("TERMS OF USE");
                        className = "TermsOfUseFragment";
                    } else if (fragmentName.equals("invite")) {
                        fragment = new InviteFragment();
                        fragment = InviteFragment.newInstance();
                        className = "InviteFragment";
                    } else if (fragmentName.equals("newMatch")) {
                        fragment = new MatchDateFragment();
                        fragment = MatchDateFragment.newInstance("", "", "1");
                        className = "MatchDateFragment";
                    } else if (fragmentName.equals("membership")) {
                        fragment = new MembershipFragment();
                        fragment = MembershipFragment.newInstance("MEMBERSHIP");
                        className = "MembershipFragment";
                    } else if (fragmentName.equals("myBook")) {
                        fragment = new MyBookParentFragment();
                        fragment = MyBookParentFragment.newInstance();
                        className = "MyBookParentFragment";
                    } else if (fragmentName.equals("myTennisBook")) {
                        fragment = new MyTennisBookFragment();
                        fragment = MyTennisBookFragment.newInstance();
                        className = "MyTennisBookFragment";
                    } else if (fragmentName.equals("myProgress")) {
                        fragment = new ProgressFragment();
                        fragment = ProgressFragment.newInstance();
                        className = "ProgressFragment";
                    } else if (fragmentName.equals("myStatus")) {
                        fragment = new MyStatusFragment();
                        fragment = MyStatusFragment.newInstance("home");
                        className = "MyStatusFragment";
                    } else if (fragmentName.equals("letsPlay")) {
                        fragment = new LetsPlayFragment();
                        fragment = LetsPlayFragment.newInstance(0);
                        className = "LetsPlayFragment";
                    }

                    // An unrecognised key leaves fragment null, so the host is never called.
                    if (fragment != null) {
                        // Both branches make the same call and differ only in the boolean. The
                        // addToBackStack value is passed as the first argument, which the
                        // interface names isFragment.
                        if (addToBackStack) {
                            if (actionSelected != null)
                                actionSelected.actionSelected(true, fragment, className);
                        } else {
                            if (actionSelected != null)
                                actionSelected.actionSelected(false, fragment, className);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Logging happens only when Constants.DEBUG_MODE is set, but the crash report is sent
            // in every case.
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "openSpecificFragment: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Starts the activity for activityName using the stored login state. It does nothing when
     * offline, when activity is null, when the name is null, or when the key is unknown.
     */
    public void openSpecificActivity(String activityName) {
        try {
            if (General.isNetworkAvailable()) {
                if (activity != null) {
                    if (activityName != null) {
                        // Mode 0 is Context.MODE_PRIVATE; the login and user-type keys read below
                        // come from this same file.
                        SharedPreferences pref = App.getAppContext().getSharedPreferences("my_preferences", 0);
                        Intent i = null;
                        // "account": a stored mode of "visitor" opens LoginActivity. Any other
                        // mode opens LogOutActivity, including a missing key, which reads as "".
                        if (activityName.equals("account")) {
                            String mode = pref.getString("tennis_book.login.user_mode", "");
                            if (mode.equals("visitor")) {
                                i = new Intent(activity, LoginActivity.class);
                            } else {
                                i = new Intent(activity, LogOutActivity.class);
                            }

                        } else if (activityName.equals("createClub")) {
                            // The user type is stored as a string; a missing key defaults to ""
                            // and fails the "2" check, so the user gets the status message.
                            String userType = pref.getString("tennis_book.user_type", "");
                            if (userType.equals("2")) {
                                //is user club owner

                                String mode = pref.getString("tennis_book.login.user_mode", "");
                                // Club owners still in visitor mode are sent to log in before they
                                // can add a club.
                                if (mode.equals("visitor")) {
                                    i = new Intent(activity, LoginActivity.class);
                                } else {
                                    i = new Intent(activity, AddClubActivity.class);
                                }
                            } else {
                                //not club owner
                                MyMessage.showStatusMessages("Only club owners can create a club.", MyMessage.MSG_LENGTH, 0);
                            }
                        }

                        // i stays null for an unknown key or a non-owner, and then nothing is
                        // started.
                        if (i != null) {
                            activity.startActivity(i);
                        }
                    }

                }
            }


        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "openSpecificActivity: ", e);
            // As in openSpecificFragment, the crash report is sent even when debug logging is off.
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Implemented by the hosting activity; it receives the flag, the built fragment and its simple
     * class name, and decides how to show it.
     */
    public interface OnActionSelected {
        void actionSelected(boolean isFragment, Fragment fragment, String className);
    }


}
