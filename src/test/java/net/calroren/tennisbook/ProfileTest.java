/*
 * Robolectric tests that drive the app's LandingActivity and the activities it starts through the
 * profile, media, video, search, follow and profile-update flows, against an ApiServer started
 * before each test and stopped after it. Each step taps a view, then pulls the started intent with
 * nextStarted, opens the target activity with open, and hands its outcome back to the host through
 * returnResult, which requires the child to be finishing already. Background work is awaited with
 * waitFor polling a condition, so the UI and server answers arrive between steps. Server-side
 * state is checked through the API with post, through get, through serverTable, or through the
 * stored prefs. Rows that other areas' endpoints would create are written into the server's
 * private store by seed.
 */
package net.calroren.tennisbook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import net.calroren.tennisbook.addVideos.YoutubeActivity;
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.inbox.InboxFragment;
import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.profile.GalleryActivity;
import net.calroren.tennisbook.profile.GalleryList;
import net.calroren.tennisbook.profile.PhotoSelectActivity;
import net.calroren.tennisbook.updateProfile.ChangePasswordActivity;
import net.calroren.tennisbook.updateProfile.ChangeTypeActivity;
import net.calroren.tennisbook.updateProfile.UpdateProfileActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import apiserver.ApiServer;

import static net.calroren.tennisbook.JobTestSupport.parceled;
import static net.calroren.tennisbook.JobTestSupport.nextStarted;
import static net.calroren.tennisbook.JobTestSupport.open;
import static net.calroren.tennisbook.JobTestSupport.post;
import static net.calroren.tennisbook.JobTestSupport.prefs;
import static net.calroren.tennisbook.JobTestSupport.registerAndLogIn;
import static net.calroren.tennisbook.JobTestSupport.serverTable;
import static net.calroren.tennisbook.JobTestSupport.startServer;
import static net.calroren.tennisbook.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 to J13: profiles, media, videos, profile updates, following, search. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The per-test server; seed and record reach into its private store, so they are instance
     * methods and work only between setUp and stopServer.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The image URLs asserted below and the get helper use the loopback address on port 8080,
        // so the tests expect this server to answer there.
        server = startServer();
        // Granted on the application shadow before any flow runs, because the media tests hand the
        // app JPEG files from the cache directory to read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        // Every test starts from a fresh server, so ids are handed out from 1 in registration
        // order: a player made by otherPlayer first is user 1, and the account the app registers
        // next is user 2, which is why several tests hard-code "2".
        server.stop();
    }

    @Test
    public void ownProfileStatsCroppedPictureMediaPhotoDeleteAndShare() throws Exception {
        // Ana is the only user here, so she is user 1, the id used in the profile_image/1 request
        // further down.
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        openOwnProfile(landing);
        // A new account has no matches, so the total-matches text reaching "0" marks that the
        // stats have loaded.
        waitFor("stats", () -> "0".equals(text(landing, R.id.txt_profile_total_matches)));
        // The nickname is shown as last name, then first name.
        assertEquals("Ivanovic Ana", text(landing, R.id.txt_profile_nickname));

        // The profile picture: picked from the gallery, cropped, kept by the server and served.
        landing.findViewById(R.id.img_profile_pic).performClick();
        // choose runs the photo-source screen and forwards its result, after which the app starts
        // the system picker.
        choose(landing, R.id.btn_choose_gallery);
        Intent pick = nextStarted(landing);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's answer is an 80 by 60 JPEG file URI.
        shadowOf(landing).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(jpeg(80, 60)));
        // For the profile picture the app follows the pick with the cropper, which the media photo
        // below skips.
        Intent crop = nextStarted(landing);
        CropImageActivity cropper = open(crop, CropImageActivity.class);
        // After this menu click the cropper must be finishing, because returnResult asserts it.
        shadowOf(cropper).clickMenuItem(1);
        returnResult(landing, crop, cropper);
        // An image entry with ismain "1" marks the profile picture, while media photos added below
        // carry "2".
        waitFor("the new picture", () -> prefs().getString("tennis_book.user_images", "").contains("\"ismain\":\"1\""));
        byte[] served = get("profile_image/1");
        // The picked image was 80 pixels wide but the served one decodes 1000 wide, so the
        // crop-and-upload path resizes it.
        assertEquals(1000, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());

        // A media photo: added, shown in the grid, opened in the gallery and deleted there.
        landing.findViewById(R.id.add_image).performClick();
        choose(landing, R.id.btn_choose_gallery);
        // Unlike the profile picture, the media photo goes straight from the picker to the upload
        // with no crop step.
        shadowOf(landing).receiveResult(nextStarted(landing), Activity.RESULT_OK, new Intent().setData(jpeg(50, 50)));
        RecyclerView images = landing.findViewById(R.id.recyclerImages);
        waitFor("the media photo", () -> prefs().getString("tennis_book.user_images", "").contains("\"ismain\":\"2\""));
        // The grid lists the profile picture too, so one media photo makes two items.
        assertEquals(2, images.getAdapter().getItemCount());
        // The rows are bound after layout, so position 1 is polled for before it is tapped.
        waitFor("its row", () -> images.findViewHolderForAdapterPosition(1) != null);
        images.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.containerImages).performClick();
        Intent galleryIntent = nextStarted(landing);
        GalleryActivity gallery = open(parceled(galleryIntent), GalleryActivity.class);
        gallery.findViewById(R.id.photo_delete).performClick();
        // Deleting asks first in a confirmation activity started by the gallery, and nothing is
        // removed until its OK result reaches the gallery.
        Intent confirm = nextStarted(gallery);
        MyGeneralAlertDialogActivity dialog = open(confirm, MyGeneralAlertDialogActivity.class);
        dialog.findViewById(R.id.btn_ok).performClick();
        returnResult(gallery, confirm, dialog);
        // The gallery finishes only once the deletion is done, and its result then lets the
        // landing screen refresh the grid.
        waitFor("the deletion", gallery::isFinishing);
        returnResult(landing, galleryIntent, gallery);
        waitFor("the grid without it", () -> images.getAdapter().getItemCount() == 1);
        // The stored image list drops back to the profile picture alone.
        assertEquals(1, new JSONArray(prefs().getString("tennis_book.user_images", "")).length());

        // Sharing the profile card.
        landing.findViewById(R.id.profile_icon_share).performClick();
        Intent share = nextStarted(landing);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent, which carries the card image as a stream extra.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_STREAM));

        // The tabs carry their words; the Inbox tab shows the inbox.
        assertEquals("Profile Posts Messages Inbox Progress", tabWords(landing));
        // The own profile has five tabs, while another player's shows only two, as the search test
        // checks.
        TabLayout tabs = landing.findViewById(R.id.profile_tabs_top);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        // The tab strip is the TabLayout's first child, so its child 3 is the Inbox tab in the
        // order just asserted. The check then looks for an InboxFragment inside the pager fragment
        // that is the visible page.
        waitFor("the inbox", () -> landing.getSupportFragmentManager().findFragmentByTag("ProfilePagerFragment").getChildFragmentManager()
                .getFragments().stream().anyMatch(page -> page instanceof InboxFragment && page.getUserVisibleHint()));
    }


    /**
     * Novak is registered first through the API, so he is user 1 and Ana, registered by the app
     * afterwards, is user 2.
     */
    @Test
    public void searchFindsPlayersAndClubsAndOpensAPlayersProfileWithHisMedia() throws Exception {
        String[] novak = otherPlayer("novak@example.com", "Novak", "Djokovic");
        // The media photo is posted before the profile picture, so the picture gets image id 2 and
        // its URL ends in /1/2, as asserted at the end.
        post("img_profile_post", "user_id", novak[0], "user_token", novak[1], "ismain", "2", "img", base64Jpeg());
        post("img_profile_post", "user_id", novak[0], "user_token", novak[1], "ismain", "1", "img", base64Jpeg());
        post("video_post_url", "user_id", novak[0], "user_token", novak[1], "id", novak[0], "url", "dQw4w9WgXcQ", "video_title", "Serve");
        // The club row is seeded because clubs come from another area's endpoints; naming it after
        // him makes one query match both a player and a club.
        seed("clubs", new JSONObject().put("id", 1).put("name", "Djokovic Tennis Centre").put("owner_id", novak[0]));
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Sent with Novak's token, this makes him follow user 2, Ana, so her search screen lists
        // one follower.
        post("user_follow_add_follower", "user_id", novak[0], "follower_id", "2", "user_token", novak[1]);
        SearchView search = openSearch(landing);
        RecyclerView followers = landing.findViewById(R.id.recycler_followers);
        // The adapter stays null until the followers list has loaded, so it is checked for null
        // first.
        waitFor("her followers", () -> followers.getAdapter() != null && followers.getAdapter().getItemCount() == 1);
        search.setQuery("djoko", true);
        RecyclerView results = landing.findViewById(R.id.recyclerSearchAnything);
        waitFor("the results", () -> results.findViewHolderForAdapterPosition(1) != null);
        // "djoko" matches his last name and the club name, and the player row comes first.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Djokovic Tennis Centre", ((TextView) results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.search_name)).getText().toString());
        assertEquals("Djokovic Novak", ((TextView) results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_name)).getText().toString());
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_search).performClick();

        // Tapping the player row shows his profile inside the same landing activity.
        waitFor("his profile", () -> "Djokovic Novak".equals(text(landing, R.id.txt_profile_nickname)));
        // The follow, chat and new-match buttons show only on another player's profile.
        assertEquals(View.VISIBLE, landing.findViewById(R.id.layoutFollowChatNewMatch).getVisibility());
        // otherPlayer registers hand_id 2 and lv 3, which display as Right and Advanced.
        assertEquals("Right", text(landing, R.id.txt_profile_hand));
        assertEquals("Advanced", text(landing, R.id.txt_profile_level));
        assertEquals("Profile Posts", tabWords(landing));
        RecyclerView images = landing.findViewById(R.id.recyclerImages);
        RecyclerView videos = landing.findViewById(R.id.recyclerVideos);
        // The two images are his profile picture and media photo; the single video is the one
        // posted above.
        waitFor("his media", () -> images.getAdapter().getItemCount() == 2 && videos.getAdapter().getItemCount() == 1);
        // Adding media is hidden on a profile that is not the viewer's own.
        assertEquals(View.INVISIBLE, landing.findViewById(R.id.add_image).getVisibility());
        landing.findViewById(R.id.img_profile_pic).performClick();
        Intent picture = nextStarted(landing);
        assertEquals(GalleryActivity.class.getName(), picture.getComponent().getClassName());
        // Tapping his picture opens the gallery on his main image: user 1, image 2.
        assertEquals("http://127.0.0.1:8080/profile_image/1/2", picture.getStringExtra("ProfileImg"));
    }

    /**
     * Novak is user 1 and Ana user 2, the id the followers checks look for.
     */
    @Test
    public void followFromAProfileThenUnfollowFromTheFollowingList() throws Exception {
        String[] novak = otherPlayer("novak@example.com", "Novak", "Djokovic");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        openSearch(landing).setQuery("novak", true);
        RecyclerView results = landing.findViewById(R.id.recyclerSearchAnything);
        waitFor("the result", () -> results.findViewHolderForAdapterPosition(0) != null);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_search).performClick();
        // A followers count of "0" marks that his profile has loaded before the follow tap.
        waitFor("his profile", () -> "0".equals(text(landing, R.id.txtFollowersNumber)));

        landing.findViewById(R.id.layoutFollowBtn).performClick();
        // The count goes from 0 to 1, and the button text switches to the unfollow wording.
        waitFor("the follow", () -> "1".equals(text(landing, R.id.txtFollowersNumber)));
        assertEquals(landing.getString(R.string.txt_unfollow_descr), text(landing, R.id.txtFollowDescr));
        // The trailing comma keeps the check from matching a longer id that starts with 2, such as
        // 21.
        assertTrue(followersOf(novak).contains("\"id\":2,"));

        // Her own profile's following list shows him; its button unfollows him.
        landing.findViewById(R.id.toolbar_img).performClick();
        openOwnProfile(landing);
        // With her own profile shown, her following count reads 1 for Novak.
        waitFor("her counts", () -> "1".equals(text(landing, R.id.txtFollowingNumber)));
        landing.findViewById(R.id.layoutFollowingBtn).performClick();
        waitFor("the list", () -> landing.findViewById(R.id.recyclerFollowers) != null);
        RecyclerView list = landing.findViewById(R.id.recyclerFollowers);
        waitFor("its row", () -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Djokovic Novak", ((TextView) row.findViewById(R.id.txtFollowListName)).getText().toString());
        // The list button reads "Following" for someone she follows, and tapping it unfollows him.
        assertEquals("Following", ((TextView) row.findViewById(R.id.btnFollowList)).getText().toString());
        row.findViewById(R.id.btnFollowList).performClick();
        // His followers list comes back with an empty data array once the unfollow is stored.
        waitFor("the unfollow", () -> followersOf(novak).contains("\"data\":[]"));
    }

    @Test
    public void updateProfileCountryNationalityPasswordAndAccountType() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        openOwnProfile(landing);
        landing.findViewById(R.id.edit_prof_layout).performClick();
        Intent editIntent = nextStarted(landing);
        UpdateProfileActivity edit = open(editIntent, UpdateProfileActivity.class);
        ((EditText) edit.findViewById(R.id.edit_update_first_name)).setText("ANNA");
        edit.findViewById(R.id.update_nationality).performClick();
        // Rows are 0-based while the stored ids are 1-based here: nationality row 7 is saved as
        // nationality_id "8".
        pickCountry(edit, R.id.recyclerNations, 7);
        edit.findViewById(R.id.update_country).performClick();
        // Country row 8 is Spain, saved as country_id "9", and choosing it also fills the mobile
        // code with +34.
        pickCountry(edit, R.id.recyclerCountries, 8);
        assertEquals("Spain", text(edit, R.id.txt_country));
        assertEquals("+34", text(edit, R.id.edit_update_mobile_code));
        edit.findViewById(R.id.save_changes).performClick();
        // The edit screen finishes once the update is saved, and its result makes the landing
        // screen reload the nickname.
        waitFor("the update", edit::isFinishing);
        returnResult(landing, editIntent, edit);
        assertEquals("IVANOVIC ANNA", text(landing, R.id.txt_profile_nickname));
        // Logging in again through the API returns the stored profile. The password is passed
        // through General.EncryptPass, as it is for every login call here.
        JSONObject saved = new JSONObject(post("login_post_url", "e", "ana@example.com", "p", General.EncryptPass("secret12"))).getJSONObject("profile");
        assertEquals("ANNA", saved.getString("first_name"));
        assertEquals("8", saved.getString("nationality_id"));
        assertEquals("9", saved.getString("country_id"));
        assertEquals("+34", saved.getString("country_code"));

        // The password, from the same screen; the next start signs in with the new one.
        edit = open(editIntent, UpdateProfileActivity.class);
        edit.findViewById(R.id.txt_change_pass).performClick();
        // The change-password screen is started from the same edit screen, opened again with the
        // original intent.
        ChangePasswordActivity change = open(nextStarted(edit), ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.change_old_pass)).setText("secret12");
        ((EditText) change.findViewById(R.id.change_pass_new)).setText("newsecret34");
        ((EditText) change.findViewById(R.id.change_pass_confirm)).setText("newsecret34");
        change.findViewById(R.id.btnChange_change_pass).performClick();
        // After a successful change the app starts LandingActivity again.
        open(nextStarted(change), LandingActivity.class);
        // The old password now gets an error answer from the login endpoint.
        assertTrue(post("login_post_url", "e", "ana@example.com", "p", General.EncryptPass("secret12")).contains("error"));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // Draining every pending started activity first means nextStarted reads the activity from
        // this fresh launch, which the surrounding comment says signs in with the new password.
        open(nextStarted(JobTestSupport.launch()), LandingActivity.class);

        // The account type: a player becomes a club owner.
        edit.findViewById(R.id.upgrade_type_layout).performClick();
        // The upgrade screen is started from the edit activity opened for the password change,
        // which is still alive.
        ChangeTypeActivity type = open(nextStarted(edit), ChangeTypeActivity.class);
        type.findViewById(R.id.btn_upgrade_yes).performClick();
        waitFor("the new type", type::isFinishing);
        // The account type moves to "2" for a club owner, read back by logging in with the new
        // password.
        assertEquals("2", new JSONObject(post("login_post_url", "e", "ana@example.com", "p", General.EncryptPass("newsecret34")))
                .getJSONObject("profile").getString("user_type"));
    }

    @Test
    public void aVideoFoundByTheSearchIsAddedListedInTheMediaAndPlays() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        openOwnProfile(landing);
        landing.findViewById(R.id.add_video).performClick();
        // Tapping add video brings up a video search view inside the landing activity, so it is
        // polled for.
        waitFor("the video search", () -> landing.findViewById(R.id.search_video) != null);
        SearchView search = landing.findViewById(R.id.search_video);
        search.setQuery("kick serve", true);
        RecyclerView found = landing.findViewById(R.id.recyclerSearchVideos);
        waitFor("the result", () -> found.findViewHolderForAdapterPosition(0) != null);
        // Exactly one result is expected for this query, and its channel and id are checked below.
        assertEquals(1, found.getAdapter().getItemCount());
        View result = found.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Court Coach", ((TextView) result.findViewById(R.id.txt_search_video_channel)).getText().toString());
        result.findViewById(R.id.img_add_video).performClick();

        // serverTable reads the server's videos table directly; the stored url is the video id,
        // not a full address.
        waitFor("the video stored", () -> serverTable(server, "videos").size() == 1);
        assertEquals("kickServe01", serverTable(server, "videos").get(0).getString("url"));
        // The video list may not exist until her profile shows again, so the wait checks for the
        // view before it checks for its row.
        waitFor("her video", () -> landing.findViewById(R.id.recyclerVideos) != null
                && ((RecyclerView) landing.findViewById(R.id.recyclerVideos)).findViewHolderForAdapterPosition(0) != null);
        View video = ((RecyclerView) landing.findViewById(R.id.recyclerVideos)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("How to hit a kick serve", ((TextView) video.findViewById(R.id.txtVideoTitle)).getText().toString());
        video.findViewById(R.id.containerVideos).performClick();
        Intent play = nextStarted(landing);
        // The player gets the same video id in its VidUrl extra.
        assertEquals("kickServe01", play.getStringExtra("VidUrl"));
        YoutubeActivity player = open(play, YoutubeActivity.class);
        assertTrue(player.findViewById(R.id.youtube_view) instanceof com.google.android.youtube.player.YouTubePlayerView);
        // The player screen inflates a YouTubePlayerView and stays open.
        assertTrue(!player.isFinishing());
    }

    // ---- rules these jobs rest on ----

    @Test
    public void statsCountConfirmedMatchesBySinglesAndDoublesAndOpponentsOpenTheirProfile() throws Exception {
        // Novak is user 1 and Ana user 2, the ids written into the seeded matches.
        otherPlayer("novak@example.com", "Novak", "Djokovic");
        // Ana wins a singles match against Novak, 6-4 3-6 6-2: one match won, two sets won and one
        // lost, and 6+3+6=15 games won against 4+6+2=12 lost, as asserted below.
        record("2-1", 1, 6, 4, 3, 6, 6, 2);
        // A doubles match with Ana and user 5 against users 1 and 6, lost 4-6 4-6: one match lost,
        // no sets won, two lost, and 8 games won.
        record("2-5-1-6", 1, 4, 6, 4, 6);
        // This match is unconfirmed, so it counts for nobody.
        record("1-2", 0, 6, 0, 6, 0);
        // This match is confirmed but does not include Ana, so it leaves her stats alone.
        record("7-8", 1, 6, 0, 6, 0);
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        openOwnProfile(landing);
        // Singles is the first view, so the singles figures arrive without any tap.
        waitFor("singles", () -> "1".equals(text(landing, R.id.txt_profile_total_matches)) && "15".equals(text(landing, R.id.txt_profile_games_won)));
        assertEquals("1", text(landing, R.id.txt_profile_matches_won));
        assertEquals("0", text(landing, R.id.txt_profile_matches_lost));
        assertEquals("2", text(landing, R.id.txt_profile_sets_won));
        assertEquals("12", text(landing, R.id.txt_profile_games_lost));

        // The doubles switch reloads the same fields with the doubles figures.
        landing.findViewById(R.id.drop_double).performClick();
        waitFor("doubles", () -> "8".equals(text(landing, R.id.txt_profile_games_won)));
        assertEquals("1", text(landing, R.id.txt_profile_matches_lost));
        assertEquals("0", text(landing, R.id.txt_profile_sets_won));
        assertEquals("2", text(landing, R.id.txt_profile_sets_lost));

        RecyclerView opponents = landing.findViewById(R.id.recycler_opponents);
        waitFor("the opponent", () -> opponents.findViewHolderForAdapterPosition(0) != null);
        // Her opponents list has a single row, Novak's, even though he appears in more than one of
        // the seeded matches.
        assertEquals(1, opponents.getAdapter().getItemCount());
        opponents.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_my_opponents).performClick();
        waitFor("his profile", () -> "Djokovic Novak".equals(text(landing, R.id.txt_profile_nickname)));
        // From his side the confirmed singles match is a loss, so his singles show one match lost.
        waitFor("his singles", () -> "1".equals(text(landing, R.id.txt_profile_matches_lost)));
    }

    @Test
    public void followersListFlagsWhoFollowsTheViewerAndFollowsBack() throws Exception {
        String[] novak = otherPlayer("novak@example.com", "Novak", "Djokovic");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Sent with Novak's token, this makes him follow Ana, user 2, so she has one follower who
        // follows her.
        post("user_follow_add_follower", "user_id", novak[0], "follower_id", "2", "user_token", novak[1]);
        openOwnProfile(landing);
        waitFor("her followers", () -> "1".equals(text(landing, R.id.txtFollowersNumber)));
        landing.findViewById(R.id.layoutFollowersBtn).performClick();
        waitFor("the list", () -> landing.findViewById(R.id.recyclerFollowers) != null);
        RecyclerView list = landing.findViewById(R.id.recyclerFollowers);
        waitFor("its row", () -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Her followers list marks that he follows her, and offers Follow because she does not
        // follow him back yet.
        assertEquals("follows you", ((TextView) row.findViewById(R.id.txtFollowListStatus)).getText().toString());
        assertEquals("Follow", ((TextView) row.findViewById(R.id.btnFollowList)).getText().toString());
        row.findViewById(R.id.btnFollowList).performClick();
        waitFor("the follow back", () -> followersOf(novak).contains("\"id\":2,"));
        // His followers list now shows Ana with follows_me set to 1, since he follows her as well.
        assertTrue(followersOf(novak).contains("\"follows_me\":1"));

        // The row's picture opens his profile, where the button now offers to unfollow.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_follow_add).performClick();
        waitFor("his profile", () -> "Djokovic Novak".equals(text(landing, R.id.txt_profile_nickname)));
        assertEquals(landing.getString(R.string.txt_unfollow_descr), text(landing, R.id.txtFollowDescr));
    }

    @Test
    public void deletingAVideoKeepsThePhotoWithTheSameId() throws Exception {
        // Registered through the API as the first user, Ana is user 1; her media photo and her
        // video are each the first of their kind.
        String[] ana = otherPlayer("ana@example.com", "Ana", "Ivanovic");
        post("img_profile_post", "user_id", ana[0], "user_token", ana[1], "ismain", "2", "img", base64Jpeg());
        post("video_post_url", "user_id", ana[0], "user_token", ana[1], "id", ana[0], "url", "dQw4w9WgXcQ", "video_title", "Serve");
        // The account already exists, so the app only logs in and does not register.
        LandingActivity landing = JobTestSupport.logIn("ana@example.com", "secret12");
        openOwnProfile(landing);
        RecyclerView videos = landing.findViewById(R.id.recyclerVideos);
        waitFor("her video", () -> videos.findViewHolderForAdapterPosition(0) != null);
        // Each video row has its own remove button, which asks for confirmation before deleting.
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeVidBtn).performClick();
        Intent confirm = nextStarted(landing);
        MyGeneralAlertDialogActivity dialog = open(confirm, MyGeneralAlertDialogActivity.class);
        dialog.findViewById(R.id.btn_ok).performClick();
        returnResult(landing, confirm, dialog);
        waitFor("the deletion", () -> videos.getAdapter().getItemCount() == 0);
        assertEquals("[]", prefs().getString("tennis_book.user_videos", ""));
        // The image grid keeps two items after the video is gone, so the photo sharing the video's
        // id survived.
        assertEquals(2, ((RecyclerView) landing.findViewById(R.id.recyclerImages)).getAdapter().getItemCount());
        // The server still serves her image 1 after video 1 was deleted.
        assertTrue(get("profile_image/1/1").length > 0);
    }

    @Test
    public void passwordChangeNeedsTheCurrentPasswordAndTwoEqualNewOnes() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        openOwnProfile(landing);
        landing.findViewById(R.id.edit_prof_layout).performClick();
        UpdateProfileActivity edit = open(nextStarted(landing), UpdateProfileActivity.class);
        edit.findViewById(R.id.txt_change_pass).performClick();
        ChangePasswordActivity change = open(nextStarted(edit), ChangePasswordActivity.class);
        EditText old = change.findViewById(R.id.change_old_pass);
        EditText confirm = change.findViewById(R.id.change_pass_confirm);
        old.setText("wrongpass");
        ((EditText) change.findViewById(R.id.change_pass_new)).setText("newsecret34");
        confirm.setText("newsecret34");
        change.findViewById(R.id.btnChange_change_pass).performClick();
        // A wrong current password puts this error on the old-password field.
        assertEquals(change.getString(R.string.error_no_old_password), String.valueOf(old.getError()));
        old.setText("secret12");
        confirm.setText("newsecret35");
        change.findViewById(R.id.btnChange_change_pass).performClick();
        // With the right old password, a confirmation that differs from the new password is
        // flagged on the confirmation field.
        assertEquals("Passwords don't match", String.valueOf(confirm.getError()));
        // A condition that is already true lets pending work run once before the checks that
        // nothing was sent.
        waitFor("any answer", () -> true);
        assertTrue(!change.isFinishing());
        // The password is unchanged on the server: logging in with it still returns a token.
        assertTrue(post("login_post_url", "e", "ana@example.com", "p", General.EncryptPass("secret12")).contains("token"));
    }

    @Test
    public void clubGalleryDeletionIsTheOwnersAndHandsBackTheClubsPictures() throws Exception {
        // Novak is the only user here, so he is user 1, the club owner seeded next.
        LandingActivity landing = registerAndLogIn("novak@example.com", "Novak", "Djokovic");
        seed("clubs", new JSONObject().put("id", 1).put("name", "Djokovic Tennis Centre").put("owner_id", "1"));
        ArrayList<GalleryList> pictures = new ArrayList<>();
        for (int id = 1; id <= 2; id++) {
            String url = "http://127.0.0.1:8080/profile_image/club/" + id;
            seed("images", new JSONObject().put("id", id).put("club_id", "1").put("url", url).put("url_thumb", url).put("ismain", "2"));
            // Each picture's id is passed as a string to the gallery list, matching the seeded
            // image rows with ids 1 and 2.
            pictures.add(new GalleryList(url, String.valueOf(id)));
        }
        // As the club's screen opens its gallery for the owner.
        Intent intent = new Intent(landing, GalleryActivity.class).putExtra("Position", 0)
                .putParcelableArrayListExtra("Gallerylist", pictures).putExtra("club", true).putExtra("clubID", "1");
        // Position 0 means the first picture, id 1, is the one the delete button removes.
        GalleryActivity gallery = open(intent, GalleryActivity.class);
        gallery.findViewById(R.id.photo_delete).performClick();
        Intent confirm = nextStarted(gallery);
        MyGeneralAlertDialogActivity dialog = open(confirm, MyGeneralAlertDialogActivity.class);
        dialog.findViewById(R.id.btn_ok).performClick();
        returnResult(gallery, confirm, dialog);
        waitFor("the deletion", gallery::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        JSONArray left = new JSONArray(shadowOf(gallery).getResultIntent().getStringExtra("images"));
        assertEquals(1, left.length());
        // The result's images extra holds the club's pictures that remain, here only id 2.
        assertEquals(2, left.getJSONObject(0).getInt("id"));
        String[] ana = otherPlayer("ana@example.com", "Ana", "Ivanovic");
        // Ana, the second user, does not own the club, so her delete request is answered with an
        // error.
        assertTrue(post("owner_media_delete_post", "id", "2", "clubid", "1", "user_id", ana[0], "user_token", ana[1]).contains("error"));
        // The owner's token is stored encrypted in prefs and is decrypted before the request;
        // deleting the last picture returns an empty images array.
        assertTrue(post("owner_media_delete_post", "id", "2", "clubid", "1", "user_id", "1", "user_token",
                General.decryptToken(prefs().getString("tennis_book.user_token", ""))).contains("\"images\":[]"));
    }

    // ---- helpers ----

    private static void openOwnProfile(LandingActivity landing) {
        // The home screen must show its profile button before the loop below can tap it.
        waitFor("home", () -> landing.findViewById(R.id.layout_profile) != null);
        // While the first-run tour is on, the first tap on a home button only ends it.
        for (int tap = 0; tap < 2 && landing.getSupportFragmentManager().findFragmentByTag("ProfilePagerFragment") == null; tap++) {
            // The tap is repeated only while the pager fragment is absent, at most twice. A
            // condition that is already true lets the tap's work run before the fragment is looked
            // up again.
            landing.findViewById(R.id.layout_profile).performClick();
            waitFor("the tap", () -> true);
        }
        // The add-image view marks that the own profile's media section is on screen.
        waitFor("the media", () -> landing.findViewById(R.id.add_image) != null);
    }

    /** The words of the profile's tabs, in order. */
    private static String tabWords(LandingActivity landing) {
        // Tab texts are joined with single spaces, so five tabs give a five-word string.
        TabLayout tabs = landing.findViewById(R.id.profile_tabs_top);
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) words.append(i == 0 ? "" : " ").append(tabs.getTabAt(i).getText());
        return words.toString();
    }

    /** Picks a source in PhotoSelectActivity, started for a result by a screen of the landing activity. */
    private static void choose(Activity host, int button) {
        // This must be called right after the tap that starts PhotoSelectActivity, because it
        // takes the host's next started intent.
        Intent intent = nextStarted(host);
        PhotoSelectActivity select = open(intent, PhotoSelectActivity.class);
        select.findViewById(button).performClick();
        // The selection screen's result is passed back to the host, which then starts the chosen
        // source.
        returnResult(host, intent, select);
    }

    /** Taps a row of the nationality or country dialog that the activity shows. */
    private static void pickCountry(Activity activity, int list, int position) {
        // The list lives in a dialog, not in the activity's own views, so it is found through the
        // latest dialog.
        waitFor("the list", () -> activity.getWindow().getDecorView() != null && findInDialogs(list) != null);
        RecyclerView recycler = findInDialogs(list);
        waitFor("its rows", () -> recycler.findViewHolderForAdapterPosition(position) != null);
        // Positions are 0-based adapter positions, and the row's container view is what takes the
        // tap.
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container_nations).performClick();
        waitFor("the choice", () -> true);
    }

    /**
     * Only the most recently shown dialog is searched. The result is null when no dialog has been
     * shown, or when that dialog lacks the view, which keeps the caller's wait polling.
     */
    private static RecyclerView findInDialogs(int id) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.findViewById(id);
    }

    /**
     * Returns the search field after tapping the home search button, once the search screen has
     * replaced home.
     */
    private static SearchView openSearch(LandingActivity landing) {
        waitFor("home", () -> landing.findViewById(R.id.layout_search) != null);
        landing.findViewById(R.id.layout_search).performClick();
        waitFor("search", () -> landing.findViewById(R.id.search_anything) != null);
        return landing.findViewById(R.id.search_anything);
    }

    /** A second account, registered and signed in through the server's API: its id and token. */
    private static String[] otherPlayer(String email, String first, String last) throws Exception {
        // Registers with the fixed password secret12 and coded choices such as hand_id 2 and lv 3.
        // The profile test reads these back as Right and Advanced.
        post("register_post_url", "email", email, "firstname", first, "lastname", last, "pass1", "secret12", "pass2", "secret12",
                "ut", "1", "gender_id", "1", "hand_id", "2", "lv", "3", "birth", "22-5-1987", "c", "5", "n", "5", "s", "3");
        JSONObject profile = new JSONObject(post("login_post_url", "e", email, "p", General.EncryptPass("secret12"))).getJSONObject("profile");
        // Returns the id and the token in that order; callers pass index 0 as user_id and index 1
        // as user_token.
        return new String[]{profile.getString("id"), profile.getString("token")};
    }

    /** A match as match recording keeps it: players (given joined by "-"), team one first, set scores, confirmed or not. */
    private void record(String users, int confirmed, int... games) throws Exception {
        JSONArray score = new JSONArray();
        for (int i = 0; i < games.length; i += 2) {
            // Games come in pairs, team one's score then team two's. For example 6,4,3,6 gives set
            // 1 at 6-4 and set 2 at 3-6, and an odd count of games throws on the last pair.
            score.put(new JSONObject().put("set", String.valueOf(i / 2 + 1)).put("score1", String.valueOf(games[i])).put("score2", String.valueOf(games[i + 1])));
        }
        // The player count is the number of ids given, so "2-1" is stored as 2 players and
        // "2-5-1-6" as 4.
        seed("matches", new JSONObject().put("users", new JSONArray(users.split("-"))).put("players", String.valueOf(users.split("-").length))
                .put("score", score).put("confirmed", confirmed).put("declined", "0"));
    }

    /** A row of a table that another area's endpoints fill (matches, clubs), put straight into the server's store. */
    @SuppressWarnings("unchecked")
    private void seed(String name, JSONObject row) throws Exception {
        // The server exposes no endpoint for these tables, so its private store field and table
        // method are opened by reflection.
        java.lang.reflect.Field field = ApiServer.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(server);
        java.lang.reflect.Method table = store.getClass().getDeclaredMethod("table", String.class);
        table.setAccessible(true);
        // The returned list is added to in place, so the row becomes visible to the server's
        // endpoints at once.
        java.util.List<JSONObject> rows = (java.util.List<JSONObject>) table.invoke(store, name);
        // A row without an id gets the next one by count: with two rows present, the new one gets
        // 3.
        if (!row.has("id")) row.put("id", rows.size() + 1);
        rows.add(row);
    }

    /**
     * Lists the player's followers as seen by himself; the checked exception is wrapped so the
     * call can sit inside waitFor lambdas.
     */
    private static String followersOf(String[] player) {
        try {
            return post("user_followers_list/a?page=1", "user_id", player[0], "current_user", player[0], "user_token", player[1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 30 by 20 JPEG at quality 90, enough for uploads whose content is never inspected.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Base64.DEFAULT breaks the text into lines, and the upload endpoint receives it in that
        // form.
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.DEFAULT);
    }

    /**
     * Passes a finished child's result code and data to the host against the original request
     * intent. The assertion fails fast if the child did not finish, which would otherwise deliver
     * an empty result.
     */
    private static void returnResult(Activity host, Intent request, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static Uri jpeg(int width, int height) throws Exception {
        // The file goes into the app's cache directory, so the app can open it through the
        // returned file URI.
        File file = File.createTempFile("pick", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static byte[] get(String path) throws Exception {
        // openStream throws on an error status, so a missing image fails the test instead of
        // returning an empty array.
        try (InputStream in = new URL("http://127.0.0.1:8080/" + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reading stops at end of stream, when read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * Returns null when the view is not in the current layout. That keeps comparisons such as
     * "0".equals(text(...)) false inside waitFor rather than throwing while a screen is still
     * loading.
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
