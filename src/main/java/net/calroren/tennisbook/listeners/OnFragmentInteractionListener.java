/*
 * Declares the methods that fragments call on whatever implements this interface. They cover
 * fragment transactions, clearing the back stack, opening particular screens from id and text
 * arguments, and handing results back out. Most methods that take arguments take only strings. The
 * exceptions pass a Fragment, an ImageView, a TimePickerDialog, an ArrayList of ClubMembersList,
 * boxed Booleans or int values.
 */
package net.calroren.tennisbook.listeners;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;

import net.calroren.tennisbook.clubs.ClubMembersList;

/**
 * Callbacks from fragments to their hosting activity.
 */
public interface OnFragmentInteractionListener {
    void reloadAlerts(String comeFrom, String type);

    void closeMatchConfirm(String matchId);

    void closeMemberConfirm(String memberId);

    void slideToComments();

    void goToContact(String to);

    void goToNextMatchFragment(String name, String theIntent);

    void goToHome();

    void getPhotoResult(String imgUrl, String matchId, String itemId, String s);

    void getVideoResult(String link);

    /**
     * isWinner is a boxed Boolean, so an implementer can receive null as well as true or false.
     */
    void setMatchHistory(String s, String matchType, String score, Boolean isWinner);

    void getOpponentPlayer(String name, String ing, String id, String s);

    void goToMatchScoreFragment(String matchId, String matchType);

    /**
     * paymentState is the only numeric argument; the six strings follow it in a fixed order, and
     * since all are Strings a swap would still compile.
     */
    void sendPlayer(int paymentState, String name, String photoId, String link, String imgUrl, String s, String s1);

    /**
     * Boxed Boolean as well, so null is a possible argument.
     */
    void onAnserFromResponseActivity(Boolean answer);

    void changeDefaultImage();

    void setMatchScore(String matchId, String state);

    /**
     * This and the next two methods take the Fragment to show together with a tag string.
     * addFragmentAndHide also receives the fragment currently shown.
     */
    void changeFragment(Fragment fragmentToGo, String tag);

    void addFragment(Fragment fragmentToGo, String tag);

    void changeFragmentNoBackStack(Fragment fragmentToGo, String tag);

    /**
     * Nine positional strings of one type, so only argument order ties each value to its
     * parameter.
     */
    void openViewMatch(String id,
                       String subtitle,
                       String description,
                       String day,
                       String from,
                       String to,
                       String time,
                       String stime,
                       String s);

    void clearBackToHome();

    void goToUserProfile(String userId,
                         String userName,
                         String userImg);

    /**
     * playerPosition is an int passed ahead of five strings.
     */
    void selectMatchPlayer(int playerPosition,
                           String name,
                           String nick,
                           String email,
                           String link,
                           String imgs);

    void goToClubProfile(String aTag, String userName, String zip, String phone, String name, String clubImgUrl);

    void addFragmentAndHide(Fragment nextFragment, Fragment currentFragment, String fragmentTag);

    void openClubMembersFragment(String id,
                                 String userName,
                                 String userImg,
                                 String name);

    void openAddVideoFragment(String id,
                              String userName);

    /**
     * Ten strings in a row; callers must keep this exact order, because the compiler cannot catch
     * a swap.
     */
    void openInviteRoomFragment(String date,
                                String time,
                                String players,
                                String court,
                                String description,
                                String price,
                                String minutes,
                                String id,
                                String subtitle,
                                String title);

    /**
     * Receives a TimePickerDialog instance built by the caller, plus a fromTo string.
     */
    void openTimePicker(TimePickerDialog time,
                        String fromTo);

    void openMyBookingsFragment(String date, String id, String imgs, String name, String after);

    void openSpecificView(String theInitView);

    /**
     * Passes a live ImageView rather than image data, so the implementer acts on the caller's view
     * object.
     */
    void openHomeTabs(Fragment fragment,
                      String type,
                      String itemName,
                      ImageView imgs,
                      String id,
                      String s);

    /**
     * Receives an ArrayList of ClubMembersList together with a from string.
     */
    void openAddMembers(String from,
                        ArrayList<ClubMembersList> userClubsMatches);

    void openAllMatches(String id,
                        String matchId,
                        String matches,
                        String from,
                        String to,
                        String type);

    void clearBackStackAll();
}
