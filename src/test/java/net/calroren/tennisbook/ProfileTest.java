package net.calroren.tennisbook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.profile.GalleryActivity;
import net.calroren.tennisbook.profile.PhotoSelectActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import apiserver.ApiServer;

import static net.calroren.tennisbook.JobTestSupport.nextStarted;
import static net.calroren.tennisbook.JobTestSupport.open;
import static net.calroren.tennisbook.JobTestSupport.post;
import static net.calroren.tennisbook.JobTestSupport.prefs;
import static net.calroren.tennisbook.JobTestSupport.registerAndLogIn;
import static net.calroren.tennisbook.JobTestSupport.startServer;
import static net.calroren.tennisbook.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 to J13: profiles, media, videos, profile updates, following, search. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        server = startServer();
        JobTestSupport.resetUserPrefs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void ownProfileStatsCroppedPictureMediaPhotoDeleteAndShare() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        openOwnProfile(landing);
        waitFor("stats", () -> "0".equals(text(landing, R.id.txt_profile_total_matches)));
        assertEquals("Ivanovic Ana", text(landing, R.id.txt_profile_nickname));

        // The profile picture: picked from the gallery, cropped, kept by the server and served.
        landing.findViewById(R.id.img_profile_pic).performClick();
        choose(landing, R.id.btn_choose_gallery);
        Intent pick = nextStarted(landing);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(landing).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(jpeg(80, 60)));
        Intent crop = nextStarted(landing);
        CropImageActivity cropper = open(crop, CropImageActivity.class);
        shadowOf(cropper).clickMenuItem(1);
        returnResult(landing, crop, cropper);
        waitFor("the new picture", () -> prefs().getString("tennis_book.user_images", "").contains("\"ismain\":\"1\""));
        byte[] served = get("profile_image/1");
        assertEquals(1000, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());

        // A media photo: added, shown in the grid, opened in the gallery and deleted there.
        landing.findViewById(R.id.add_image).performClick();
        choose(landing, R.id.btn_choose_gallery);
        shadowOf(landing).receiveResult(nextStarted(landing), Activity.RESULT_OK, new Intent().setData(jpeg(50, 50)));
        RecyclerView images = landing.findViewById(R.id.recyclerImages);
        waitFor("the media photo", () -> images.getAdapter().getItemCount() == 2);
        waitFor("its row", () -> images.findViewHolderForAdapterPosition(1) != null);
        images.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.containerImages).performClick();
        Intent galleryIntent = nextStarted(landing);
        GalleryActivity gallery = open(galleryIntent, GalleryActivity.class);
        gallery.findViewById(R.id.photo_delete).performClick();
        Intent confirm = nextStarted(gallery);
        MyGeneralAlertDialogActivity dialog = open(confirm, MyGeneralAlertDialogActivity.class);
        dialog.findViewById(R.id.btn_ok).performClick();
        returnResult(gallery, confirm, dialog);
        waitFor("the deletion", gallery::isFinishing);
        returnResult(landing, galleryIntent, gallery);
        waitFor("the grid without it", () -> images.getAdapter().getItemCount() == 1);
        assertEquals(1, new JSONArray(prefs().getString("tennis_book.user_images", "")).length());

        // Sharing the profile card.
        landing.findViewById(R.id.profile_icon_share).performClick();
        Intent share = nextStarted(landing);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_STREAM));
    }


    @Test
    public void searchFindsAPlayerAndOpensHisProfileWithHisMedia() throws Exception {
        String[] novak = otherPlayer("novak@example.com", "Novak", "Djokovic");
        post("img_profile_post", "user_id", novak[0], "user_token", novak[1], "ismain", "2", "img", base64Jpeg());
        post("video_post_url", "user_id", novak[0], "user_token", novak[1], "id", novak[0], "url", "dQw4w9WgXcQ", "video_title", "Serve");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        SearchView search = openSearch(landing);
        search.setQuery("djoko", true);
        RecyclerView results = landing.findViewById(R.id.recyclerSearchAnything);
        waitFor("the result", () -> results.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("Djokovic Novak", ((TextView) results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_name)).getText().toString());
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_search).performClick();

        waitFor("his profile", () -> "Djokovic Novak".equals(text(landing, R.id.txt_profile_nickname)));
        assertEquals(View.VISIBLE, landing.findViewById(R.id.layoutFollowChatNewMatch).getVisibility());
        RecyclerView images = landing.findViewById(R.id.recyclerImages);
        RecyclerView videos = landing.findViewById(R.id.recyclerVideos);
        waitFor("his media", () -> images.getAdapter().getItemCount() == 2 && videos.getAdapter().getItemCount() == 1);
        assertEquals(View.INVISIBLE, landing.findViewById(R.id.add_image).getVisibility());
    }

    @Test
    public void followFromAProfileThenUnfollowFromTheFollowingList() throws Exception {
        String[] novak = otherPlayer("novak@example.com", "Novak", "Djokovic");
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        openSearch(landing).setQuery("novak", true);
        RecyclerView results = landing.findViewById(R.id.recyclerSearchAnything);
        waitFor("the result", () -> results.findViewHolderForAdapterPosition(0) != null);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_search).performClick();
        waitFor("his profile", () -> "0".equals(text(landing, R.id.txtFollowersNumber)));

        landing.findViewById(R.id.layoutFollowBtn).performClick();
        waitFor("the follow", () -> "1".equals(text(landing, R.id.txtFollowersNumber)));
        assertEquals(landing.getString(R.string.txt_unfollow_descr), text(landing, R.id.txtFollowDescr));
        assertTrue(followersOf(novak).contains("\"id\":2,"));

        // Her own profile's following list shows him; its button unfollows him.
        landing.findViewById(R.id.toolbar_img).performClick();
        openOwnProfile(landing);
        waitFor("her counts", () -> "1".equals(text(landing, R.id.txtFollowingNumber)));
        landing.findViewById(R.id.layoutFollowingBtn).performClick();
        waitFor("the list", () -> landing.findViewById(R.id.recyclerFollowers) != null);
        RecyclerView list = landing.findViewById(R.id.recyclerFollowers);
        waitFor("its row", () -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Djokovic Novak", ((TextView) row.findViewById(R.id.txtFollowListName)).getText().toString());
        assertEquals("Following", ((TextView) row.findViewById(R.id.btnFollowList)).getText().toString());
        row.findViewById(R.id.btnFollowList).performClick();
        waitFor("the unfollow", () -> followersOf(novak).contains("\"data\":[]"));
    }

    // ---- helpers ----

    private static void openOwnProfile(LandingActivity landing) {
        waitFor("home", () -> landing.findViewById(R.id.layout_profile) != null);
        // While the first-run tour is on, the first tap on a home button only ends it.
        for (int tap = 0; tap < 2 && landing.getSupportFragmentManager().findFragmentByTag("ProfilePagerFragment") == null; tap++) {
            landing.findViewById(R.id.layout_profile).performClick();
            waitFor("the tap", () -> true);
        }
        waitFor("the media", () -> landing.findViewById(R.id.add_image) != null);
    }

    /** Picks a source in PhotoSelectActivity, started for a result by a screen of the landing activity. */
    private static void choose(Activity host, int button) {
        Intent intent = nextStarted(host);
        PhotoSelectActivity select = open(intent, PhotoSelectActivity.class);
        select.findViewById(button).performClick();
        returnResult(host, intent, select);
    }

    private static SearchView openSearch(LandingActivity landing) {
        waitFor("home", () -> landing.findViewById(R.id.layout_search) != null);
        landing.findViewById(R.id.layout_search).performClick();
        waitFor("search", () -> landing.findViewById(R.id.search_anything) != null);
        return landing.findViewById(R.id.search_anything);
    }

    /** A second account, registered and signed in through the server's API: its id and token. */
    private static String[] otherPlayer(String email, String first, String last) throws Exception {
        post("register_post_url", "email", email, "firstname", first, "lastname", last, "pass1", "secret12", "pass2", "secret12",
                "ut", "1", "gender_id", "1", "hand_id", "2", "lv", "3", "birth", "22-5-1987", "c", "5", "n", "5", "s", "3");
        JSONObject profile = new JSONObject(post("login_post_url", "e", email, "p", General.EncryptPass("secret12"))).getJSONObject("profile");
        return new String[]{profile.getString("id"), profile.getString("token")};
    }

    private static String followersOf(String[] player) {
        try {
            return post("user_followers_list/a?page=1", "user_id", player[0], "current_user", player[0], "user_token", player[1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.DEFAULT);
    }

    private static void returnResult(Activity host, Intent request, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static Uri jpeg(int width, int height) throws Exception {
        File file = File.createTempFile("pick", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static byte[] get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8080/" + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
