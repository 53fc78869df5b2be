/*
 * Robolectric tests that drive the landing screen, the home wall, the post composer, polls and
 * comments for an account that logged in through the app. A local ApiServer is started before each
 * test and stopped after it. Other accounts, posts and comments are created straight through the
 * server's API with account, write and post. Results are checked both on screen and in the
 * server's tables, which table reads by reflection. Screens load asynchronously, so every check
 * that depends on a load goes through waitFor. Child activities are opened from their intents, and
 * their results are handed back by hand with receiveResult.
 */
package net.calroren.tennisbook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import net.calroren.tennisbook.ads.AdActivity;
import net.calroren.tennisbook.comments.ReportFragment;
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.firebaseDB.ChatActivity;
import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.polls.CreatePollActivity;
import net.calroren.tennisbook.polls.PollAnswer;
import net.calroren.tennisbook.tags.UserTagsActivity;
import net.calroren.tennisbook.wallPost.BottomSheetBuilder;
import net.calroren.tennisbook.wallPost.WallPostActivity;
import net.calroren.tennisbook.wallPost.WallPostDetailsFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

import static net.calroren.tennisbook.JobTestSupport.lastMessage;
import static net.calroren.tennisbook.JobTestSupport.placeDevice;
import static net.calroren.tennisbook.JobTestSupport.launch;
import static net.calroren.tennisbook.JobTestSupport.nextStarted;
import static net.calroren.tennisbook.JobTestSupport.open;
import static net.calroren.tennisbook.JobTestSupport.post;
import static net.calroren.tennisbook.JobTestSupport.prefs;
import static net.calroren.tennisbook.JobTestSupport.registerAndLogIn;
import static net.calroren.tennisbook.JobTestSupport.startServer;
import static net.calroren.tennisbook.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 landing, J6 home feed, J7 writing a post, J8 comments: from the landing screen of a logged-in account. */
@RunWith(RobolectricTestRunner.class)
public class WallTest {

    private ApiServer server;

    @Before
    public void startTheServer() throws Exception {
        // Runs before every test, so each test starts with a server of its own.
        server = startServer();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void landingMenusBottomBarTutorialsAndBannerOpenTheirScreens() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // The first-run tour (its show-cases are off: HAS_TUTORIALS) ends with the home flag off.
        waitFor("first-run tour over", () -> prefs().getString("tennis_book.tutorials_home", "").equals("false"));

        // The left menu: fixed "my book" rows, then init's menu items of position 1 that it takes.
        landing.findViewById(R.id.btn_menu).performClick();
        RecyclerView left = landing.findViewById(R.id.drawRecyclerView_left);
        // The left menu has 11 rows. The loop below covers indexes 0 to 9 and skips the null
        // entries, and index 10 is checked on its own as sign-out.
        waitFor("left menu", () -> left.getAdapter().getItemCount() == 11);
        String[] screens = {null, "MyTennisBookFragment", "LetsPlayFragment", "LetsPlayFragment", null,
                "NewsRssFragment", "WeatherFragment", null, "ContactFragment", "SettingsFragment"};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) continue;
            String screen = screens[i];
            // Each tapped row must show the fragment whose tag is the class name listed at that
            // index.
            row(left, i).findViewById(R.id.containerd).performClick();
            waitFor(screen, () -> visible(landing, screen));
        }
        assertEquals("SIGN OUT", text(row(left, 10), R.id.navDrawerTextView));
        row(left, 10).findViewById(R.id.containerd).performClick();
        // Sign-out is checked only by the class name of the activity it starts; that screen is not
        // opened.
        assertEquals("net.calroren.tennisbook.login.LogOutActivity", nextStarted(landing).getComponent().getClassName());

        // The right-hand button opens the post composer: setRightMenu drops init's position-2 items and locks its drawer.
        DrawerLayout drawer = landing.findViewById(R.id.drawer_layout);
        // The end drawer stays locked closed, so the right-hand button has to start the composer
        // rather than open a drawer.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.END));
        landing.findViewById(R.id.toolbar_right_menu).performClick();
        assertEquals(WallPostActivity.class.getName(), nextStarted(landing).getComponent().getClassName());

        // The bottom bar, back home through the logo each time.
        int[] buttons = {R.id.layout_profile, R.id.layout_invite, R.id.layout_new_match, R.id.layout_my_book};
        String[] tabs = {"ProfilePagerFragment", "InviteFragment", "MatchDateFragment", "MyBookParentFragment"};
        for (int i = 0; i < buttons.length; i++) {
            // Each tab is reached from home, so every check starts from HomeFragment and not from
            // the tab before it.
            landing.findViewById(R.id.toolbar_img).performClick();
            waitFor("home again", () -> visible(landing, "HomeFragment"));
            String tab = tabs[i];
            landing.findViewById(buttons[i]).performClick();
            waitFor(tab, () -> visible(landing, tab));
        }

        // The tutorial button shows the float actions; a tutorial opens the help chat (CHAT_TUTORIAL).
        landing.findViewById(R.id.toolbar_img).performClick();
        waitFor("home again", () -> visible(landing, "HomeFragment"));
        landing.findViewById(R.id.home_tutorial_btn).performClick();
        RecyclerView floats = landing.findViewById(R.id.recycler_float_action);
        // The adapter is null until the tutorial button has set the list up, so the check tests
        // for null before counting.
        waitFor("float actions", () -> floats.getAdapter() != null && floats.getAdapter().getItemCount() == 4);
        assertEquals("Invite Tutorial", text(row(floats, 1), R.id.txt_float_action));
        row(floats, 1).findViewById(R.id.action_layout).performClick();
        // The chat intent is taken from the application's shadow, not from the landing activity's.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("chat_activity.user_id"));

        // The next start shows init's main banner; a tap reports the click and opens its page.
        LandingActivity again = open(nextStarted(launch()), LandingActivity.class);
        Intent adIntent = nextStarted(again);
        AdActivity ad = open(adIntent, AdActivity.class);
        ad.findViewById(R.id.img_main_ad).performClick();
        // The server records the tap as one row in banner_clicks, holding the banner's token and
        // the logged-in user's id.
        waitFor("banner click stored", () -> table("banner_clicks").size() == 1);
        JSONObject click = table("banner_clicks").get(0);
        assertEquals("banner-main", click.getString("token"));
        assertEquals(prefs().getString("tennis_book.user_id", ""), click.getString("user_id"));
        // The tap finishes AdActivity; its result intent is handed to landing, which then shows
        // the membership page.
        assertTrue(ad.isFinishing());
        shadowOf(again).receiveResult(adIntent, Activity.RESULT_OK, shadowOf(ad).getResultIntent());
        waitFor("membership page", () -> visible(again, "MembershipFragment"));
    }

    @Test
    public void homeFeedPagesLikesSmashesOpensDetailsAndReportsPosts() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // A hidden wall layout shows the first load came back empty, so the posts added below are
        // seen only after a reload.
        waitFor("empty wall", () -> landing.findViewById(R.id.home_wall_layout).getVisibility() == View.GONE);
        JSONObject ana = me();
        JSONObject bob = account("bob@example.com", "Bob", "Builder");
        // 11 posts by Ana plus 1 by Bob makes 12, which fills one page of 10 and leaves 2 for the
        // second page.
        for (int i = 1; i <= 11; i++) write(ana, "text", "Ana's post " + i);
        write(bob, "text", "Bob plays with Ana", "tags", ana.getString("id"));

        // The logo reloads the wall: Bob's post that tags Ana first, ten a page.
        landing.findViewById(R.id.toolbar_img).performClick();
        RecyclerView wall = landing.findViewById(R.id.recycler_home_wall);
        // The first page stops at 10 rows even though 12 posts exist.
        waitFor("first page", () -> wall.getAdapter().getItemCount() == 10);
        assertEquals("Bob Builder is with Ana Ivanovic.", text(row(wall, 0), R.id.txtWallPostUser));
        assertEquals("Bob plays with Ana", text(row(wall, 0), R.id.txtWallPostDescr));
        // A scroll far past the end reaches the bottom, which asks for the next page.
        wall.scrollBy(0, 100000);
        // The check on row 11's view type being 1 stops the count of 12 from passing on its own.
        waitFor("second page", () -> wall.getAdapter().getItemCount() == 12 && wall.getAdapter().getItemViewType(11) == 1);
        // The order is newest first: Bob's post, then Ana's posts 11 down to 1, so row 11 is Ana's
        // post 1.
        assertEquals("Ana's post 1", text(row(wall, 11), R.id.txtWallPostDescr));

        // Like, then unlike.
        row(wall, 0).findViewById(R.id.btnLayoutLikes).performClick();
        waitFor("liked", () -> text(row(wall, 0), R.id.txtWallPostsLikes).equals("1 Like"));
        // The server's wall_likes table follows the button: one row after a like, none after the
        // unlike.
        assertEquals(1, table("wall_likes").size());
        row(wall, 0).findViewById(R.id.btnLayoutLikes).performClick();
        waitFor("unliked", () -> text(row(wall, 0), R.id.txtWallPostsLikes).equals("0 Likes"));
        assertEquals(0, table("wall_likes").size());

        // Smash Bob's post: it comes back on top as Ana's smash; then un-smash it.
        row(wall, 0).findViewById(R.id.btnWallShare).performClick();
        sheetItem(landing, 1, "Smash");
        waitFor("smashed", () -> text(row(wall, 0), R.id.txtWallShare).equals("1 Smash"));
        // After the smash, row 0 is Ana's smash and Bob's original moves down to row 1. The smash
        // is stored with Ana's id.
        assertEquals("Bob plays with Ana", text(row(wall, 1), R.id.txtWallPostDescr));
        assertEquals(ana.getInt("id"), table("wall_smashes").get(0).getInt("user_id"));
        row(wall, 0).findViewById(R.id.btnWallShare).performClick();
        // On a smashed post the same sheet position is labelled with the un-smash string resource.
        sheetItem(landing, 1, landing.getString(R.string.wall_unsmush_btn));
        waitFor("un-smashed", () -> text(row(wall, 0), R.id.txtWallShare).equals("0 Smash"));
        // After un-smashing, Bob's post is back at row 0, so row 1 is again Ana's newest post,
        // number 11.
        assertEquals("Ana's post 11", text(row(wall, 1), R.id.txtWallPostDescr));

        // Report Bob's post from its sheet (unfollow, report).
        row(wall, 0).findViewById(R.id.imgWallPostInfoBtn).performClick();
        sheetItem(landing, 1, "Report");
        // getDialog stays null until the dialog fragment has been shown, so both the fragment and
        // its dialog are awaited.
        waitFor("report reasons", () -> landing.getSupportFragmentManager().findFragmentByTag("ReportFragment") != null
                && ((ReportFragment) landing.getSupportFragmentManager().findFragmentByTag("ReportFragment")).getDialog() != null);
        ReportFragment report = (ReportFragment) landing.getSupportFragmentManager().findFragmentByTag("ReportFragment");
        RecyclerView reasons = report.getDialog().findViewById(R.id.recycler_reasons);
        // Picking the first reason stores a report of kind "post" with reason "1".
        row(reasons, 0).findViewById(R.id.container_reasons).performClick();
        waitFor("report stored", () -> table("reports").size() == 1);
        assertEquals("post", table("reports").get(0).getString("kind"));
        assertEquals("1", table("reports").get(0).getString("reason"));

        // Its comments button opens the post's details, with no comments yet.
        row(wall, 0).findViewById(R.id.btnWallComment).performClick();
        // The details fragment is added with its class name as its tag.
        waitFor("details", () -> visible(landing, WallPostDetailsFragment.class.getName()));
        RecyclerView shown = landing.findViewById(R.id.recyclerWallPostDetails);
        assertEquals("Bob plays with Ana", text(row(shown, 0), R.id.txtWallPostDescr));
        // With no comments yet, the details screen shows its no-data layout.
        waitFor("no comments", () -> landing.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(shadows = {ShadowFusedLocation.class, ShadowFusedLocation.Client.class})
    public void aPostWithTextPhotoATaggedPlayerAndAPlaceIsPublished() throws Exception {
        // The shadow is reset first, through a static call, so no location set by an earlier test
        // carries into this one.
        ShadowFusedLocation.reset();
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        JSONObject bob = account("bob@example.com", "Bob", "Builder");
        waitFor("empty wall", () -> landing.findViewById(R.id.home_wall_layout).getVisibility() == View.GONE);
        landing.findViewById(R.id.layoutWhatsHappening).performClick();
        Intent compose = nextStarted(landing);
        WallPostActivity composer = open(compose, WallPostActivity.class);
        ((EditText) composer.findViewById(R.id.edit_text_post)).setText("Sunday doubles");

        // A photo from the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        composer.findViewById(R.id.imgUploadBtn).performClick();
        Intent pick = nextStarted(composer);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 80x60 JPEG is written to a temporary file, so the composer decodes and uploads an
        // actual image.
        File photo = File.createTempFile("court", ".jpg");
        photo.deleteOnExit();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The pick result is handed back as a file Uri, just as a gallery would return one.
        shadowOf(composer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("photo shown", () -> composer.findViewById(R.id.imgWallRemove).getVisibility() == View.VISIBLE);

        // Tag Bob, found by name.
        composer.findViewById(R.id.tagBtn).performClick();
        Intent tagsIntent = nextStarted(composer);
        Activity tags = open(tagsIntent, UserTagsActivity.class);
        RecyclerView found = tags.findViewById(R.id.recyclerViewFollowing);
        // Ana follows nobody, so the followings list is hidden until a search fills it.
        waitFor("no followings", () -> found.getVisibility() == View.GONE);
        ((SearchView) tags.findViewById(R.id.searchTagUsers)).setQuery("bob", false);
        waitFor("search results", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        // The tag screen shows the last name first ("Builder Bob"), while the wall below uses
        // first-last order.
        assertEquals("Builder Bob", text(row(found, 0), R.id.tag_user_name));
        row(found, 0).findViewById(R.id.containerUserTags).performClick();
        tags.findViewById(R.id.btnSubmitPollsConfirmation).performClick();
        // The tag screen's own result code and intent are handed to the composer, which puts Bob
        // into its header.
        shadowOf(composer).receiveResult(tagsIntent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertEquals("Ivanovic Ana is with Builder Bob.", text(composer.getWindow().getDecorView(), R.id.txtWallPostUser));

        // The place: once the device's location is found, the place screen opens; a pick names it in the header.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Sets the device location that the composer waits for before it starts the place screen.
        placeDevice(composer, 37.97, 23.72);
        composer.findViewById(R.id.pinBtn).performClick();
        // The place screen is started only after the location arrives, so the test waits for the
        // intent instead of reading it at once.
        waitFor("the place screen", () -> shadowOf(composer).peekNextStartedActivity() != null);
        Intent placing = nextStarted(composer);
        Activity places = open(placing, PlaceAutocompleteActivity.class);
        ((EditText) places.findViewById(android.R.id.edit)).setText("harbour");
        ListView listed = places.findViewById(android.R.id.list);
        // Taps the first suggestion listed for "harbour".
        listed.performItemClick(listed.getAdapter().getView(0, null, listed), 0, 0);
        shadowOf(composer).receiveResult(placing, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertTrue(text(composer.getWindow().getDecorView(), R.id.txtWallPostUser).endsWith(" at Harbour Tennis Club."));

        // Publish: the photo goes up first, then the post, then its pushes; home reloads.
        composer.findViewById(R.id.btn_wall_post).performClick();
        waitFor("published", composer::isFinishing);
        JSONObject stored = table("posts").get(0);
        // The stored post's type id is 2 here, unlike the default of 1 that write sends.
        assertEquals(2, stored.getInt("post_type_id"));
        assertEquals("Sunday doubles", stored.getString("descr"));
        assertEquals(bob.getInt("id"), stored.getJSONArray("tags").getInt(0));
        // The stored coordinates 37.94 and 23.64 are the picked place's, not the device's 37.97
        // and 23.72.
        assertEquals("Harbour Tennis Club 37.94 23.64", stored.getString("loc_name") + " " + stored.getDouble("latitude") + " " + stored.getDouble("longitude"));
        // Looks in the app's external files folder and skips thumbnails, leaving the saved copy of
        // the photo.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Android/data/" + composer.getPackageName() + "/Files")
                .listFiles((dir, name) -> !name.contains("_THUMB"));
        // The image the server stored must match the saved copy byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(saved[0].toPath()), download(stored.getString("image"))));
        // Exactly one push is sent, and it goes to Bob, the tagged player.
        waitFor("push to Bob", () -> table("wall_pushes").size() == 1);
        assertEquals(bob.getInt("id"), table("wall_pushes").get(0).getInt("user_id"));
        // Handing the composer's result to landing makes home reload, and the new post then
        // appears on the wall.
        shadowOf(landing).receiveResult(compose, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        RecyclerView wall = landing.findViewById(R.id.recycler_home_wall);
        waitFor("post on the wall", () -> wall.getAdapter().getItemCount() == 1);
        // The wall uses first-last order: "Ana Ivanovic is with Bob Builder."
        assertEquals("Ana Ivanovic is with Bob Builder.", text(row(wall, 0), R.id.txtWallPostUser));
        assertEquals(View.VISIBLE, row(wall, 0).findViewById(R.id.imgWallPhoto).getVisibility());
        // The time line ends with the pin and the place name.
        assertTrue(text(row(wall, 0), R.id.txtWallPossTime).endsWith("📍 Harbour Tennis Club"));
    }

    @Test
    public void aWebLinkGetsThePreviewOfItsPageAndAYouTubeLinkBecomesAVideoPost() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        // Bob's post id is used in a page URL that the local server serves, and the composer
        // builds its preview from that page.
        String bobsPost = write(account("bob@example.com", "Bob", "Builder"), "text", "Club night on Friday");
        waitFor("empty wall", () -> landing.findViewById(R.id.home_wall_layout).getVisibility() == View.GONE);

        landing.findViewById(R.id.toolbar_right_menu).performClick();
        Intent compose = nextStarted(landing);
        WallPostActivity composer = open(compose, WallPostActivity.class);
        EditText text = composer.findViewById(R.id.edit_text_post);
        text.setText("Look at this http://127.0.0.1:8080/page/" + bobsPost);
        // The preview's title and description come from that page: Bob's name and the text of his
        // post.
        waitFor("preview", () -> text(composer.findViewById(R.id.wall_post_content), R.id.title).equals("Bob Builder"));
        assertEquals("Club night on Friday", text(composer.findViewById(R.id.wall_post_content), R.id.description));
        // The link is removed from the text box once it becomes a preview, leaving "Look at this
        // ".
        assertEquals("Look at this ", text.getText().toString());
        composer.findViewById(R.id.btn_wall_post).performClick();
        waitFor("published", composer::isFinishing);
        // Index 1, because Bob's post sits at index 0 of the posts table.
        JSONObject link = table("posts").get(1);
        // A link post is stored with type 5, its URL and the page's description.
        assertEquals(5, link.getInt("post_type_id"));
        assertEquals("http://127.0.0.1:8080/page/" + bobsPost, link.getString("url"));
        assertEquals("Club night on Friday", link.getString("web_descr"));
        shadowOf(landing).receiveResult(compose, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        RecyclerView wall = landing.findViewById(R.id.recycler_home_wall);
        waitFor("link on the wall", () -> wall.getAdapter().getItemCount() == 1);
        View preview = row(wall, 0).findViewById(R.id.wall_post_content);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("Bob Builder", text(preview, R.id.title));
        // The preview on the wall shows only the link's host.
        assertEquals("127.0.0.1", text(preview, R.id.url));

        // A YouTube link: its title comes from YouTube's Data API, and the post is a video.
        landing.findViewById(R.id.toolbar_right_menu).performClick();
        Intent second = nextStarted(landing);
        WallPostActivity video = open(second, WallPostActivity.class);
        ((EditText) video.findViewById(R.id.edit_text_post)).setText("Watch https://youtu.be/kickServe01");
        waitFor("the video card", () -> text(video.getWindow().getDecorView(), R.id.txt_search_video_title).equals("How to hit a kick serve"));
        assertEquals("Court Coach", text(video.getWindow().getDecorView(), R.id.txt_search_video_channel));
        video.findViewById(R.id.btn_wall_post).performClick();
        waitFor("published", video::isFinishing);
        // Index 2 follows Bob's post and the link post; the video post has type 4 and keeps the id
        // and title.
        JSONObject stored = table("posts").get(2);
        assertEquals(4, stored.getInt("post_type_id"));
        assertEquals("kickServe01", stored.getString("video"));
        assertEquals("How to hit a kick serve", stored.getString("video_title"));
        shadowOf(landing).receiveResult(second, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        // Ana's wall counts only her own two posts, and Bob's post does not appear; the newest
        // one, the video, is at row 0.
        waitFor("the video on the wall", () -> wall.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, row(wall, 0).findViewById(R.id.videoLayout).getVisibility());
    }

    @Test
    public void aPollIsPostedWithItsAnswersInFirebaseShownOnTheWallAndTakesVotes() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        waitFor("empty wall", () -> landing.findViewById(R.id.home_wall_layout).getVisibility() == View.GONE);
        landing.findViewById(R.id.layoutWhatsHappening).performClick();
        Intent compose = nextStarted(landing);
        WallPostActivity composer = open(compose, WallPostActivity.class);
        composer.findViewById(R.id.pollBtn).performClick();
        Intent pollIntent = nextStarted(composer);
        CreatePollActivity poll = open(pollIntent, CreatePollActivity.class);
        ((EditText) poll.findViewById(R.id.editTextPollQuestion)).setText("Which surface?");
        // Each answer is typed into the same field and then added with the add button.
        for (String answer : new String[]{"Clay", "Grass"}) {
            ((EditText) poll.findViewById(R.id.editTextPollAddAnswer)).setText(answer);
            poll.findViewById(R.id.imgBtnPollAdd).performClick();
        }
        poll.findViewById(R.id.btnCreatePollConfirmation).performClick();
        // Creating the poll asks for confirmation first; the poll is posted only after "Yes".
        confirm(poll);
        waitFor("poll posted", poll::isFinishing);
        JSONObject stored = table("posts").get(0);
        assertEquals(7, stored.getInt("post_type_id"));
        assertEquals("Which surface?", stored.getString("descr"));

        // The composer closes with the poll; home reloads and reads the poll from the database.
        shadowOf(composer).receiveResult(pollIntent, shadowOf(poll).getResultCode(), null);
        assertTrue(composer.isFinishing());
        shadowOf(landing).receiveResult(compose, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        RecyclerView wall = landing.findViewById(R.id.recycler_home_wall);
        waitFor("poll on the wall", () -> wall.getAdapter().getItemCount() == 1
                && text(row(wall, 0), R.id.txtPollQuestion).equals("Which surface?"));
        RecyclerView answers = row(wall, 0).findViewById(R.id.recycleViewPoll);
        waitFor("answers", () -> answers.getAdapter().getItemCount() == 2);

        // Tapping the poll opens it; a vote is counted on that answer.
        row(wall, 0).findViewById(R.id.layoutWallPollContent).performClick();
        CreatePollActivity opened = open(nextStarted(landing), CreatePollActivity.class);
        RecyclerView choices = opened.findViewById(R.id.recyclerViewPoll);
        waitFor("choices", () -> choices.getAdapter() != null && choices.getAdapter().getItemCount() == 2);
        // The chosen answer's text is kept so the database counts can be checked per answer below.
        String chosen = ((EditText) row(choices, 0).findViewById(R.id.editTextAddPoll)).getText().toString();
        row(choices, 0).findViewById(R.id.imgBtnPollVote).performClick();
        waitFor("vote counted", () -> text(row(choices, 0), R.id.txtPollVotesCount).equals("(1)"));
        // A one-element array lets the anonymous listener hand its snapshot back to the test
        // method.
        DataSnapshot[] votes = new DataSnapshot[1];
        App.getFirebaseDatabaseInstance().child("tennis_book:polls_answers").child(stored.getString("id"))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        votes[0] = snapshot;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        waitFor("answers read", () -> votes[0] != null);
        for (DataSnapshot answer : votes[0].getChildren()) {
            PollAnswer value = answer.getValue(PollAnswer.class);
            // Only the chosen answer has one vote; every other answer stays at zero.
            assertEquals(value.getText().equals(chosen) ? 1 : 0, value.getVotesCount());
        }

        // A vote on a poll that was deleted meanwhile is refused.
        App.getFirebaseDatabaseInstance().child("tennis_book:polls").child(stored.getString("id")).removeValue();
        row(choices, 1).findViewById(R.id.imgBtnPollVote).performClick();
        waitFor("vote refused", () -> "Voting has expired".equals(lastMessage()));
    }

    @Test
    public void itsAuthorEditsAPostWithANewTagAndDeletesIt() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        JSONObject bob = account("bob@example.com", "Bob", "Builder");
        JSONObject carl = account("carl@example.com", "Carl", "Clay");
        waitFor("empty wall", () -> landing.findViewById(R.id.home_wall_layout).getVisibility() == View.GONE);
        // The post is created with Bob already tagged, so the edit below starts from one tag.
        write(me(), "text", "Old text", "tags", bob.getString("id"));
        landing.findViewById(R.id.toolbar_img).performClick();
        RecyclerView wall = landing.findViewById(R.id.recycler_home_wall);
        waitFor("the post", () -> wall.getAdapter().getItemCount() == 1);

        // Edit: new text, and Carl tagged beside Bob; only Carl is told of the new tag.
        row(wall, 0).findViewById(R.id.imgWallPostInfoBtn).performClick();
        sheetItem(landing, 0, "Edit");
        Intent edit = nextStarted(landing);
        WallPostActivity composer = open(edit, WallPostActivity.class);
        EditText text = composer.findViewById(R.id.edit_text_post);
        assertEquals("Old text", text.getText().toString());
        composer.findViewById(R.id.tagBtn).performClick();
        Intent tagsIntent = nextStarted(composer);
        Activity tags = open(tagsIntent, UserTagsActivity.class);
        RecyclerView chips = tags.findViewById(R.id.recyclerTagsSelected);
        RecyclerView found = tags.findViewById(R.id.recyclerViewFollowing);
        // Bob appears as the one chip already selected when the tag screen opens for an edit.
        waitFor("Bob already tagged, no followings", () -> chips.getAdapter().getItemCount() == 1 && found.getVisibility() == View.GONE);
        ((SearchView) tags.findViewById(R.id.searchTagUsers)).setQuery("carl", false);
        waitFor("Carl found", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        row(found, 0).findViewById(R.id.containerUserTags).performClick();
        tags.findViewById(R.id.btnSubmitPollsConfirmation).performClick();
        shadowOf(composer).receiveResult(tagsIntent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        text.setText("New text");
        composer.findViewById(R.id.btn_wall_post).performClick();
        waitFor("edited", composer::isFinishing);
        JSONObject stored = table("posts").get(0);
        assertEquals("New text", stored.getString("descr"));
        // The tags stay in order: Bob from before, then Carl.
        assertEquals("[" + bob.getInt("id") + "," + carl.getInt("id") + "]", stored.getJSONArray("tags").toString());
        waitFor("push to Carl", () -> table("wall_pushes").size() == 1);
        // Only one push is sent, and it goes to Carl; Bob, who was already tagged, gets none.
        assertEquals(carl.getInt("id"), table("wall_pushes").get(0).getInt("user_id"));
        shadowOf(landing).receiveResult(edit, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        // The edited text shows on the wall only after the composer's result reaches landing.
        waitFor("edited on the wall", () -> text(row(wall, 0), R.id.txtWallPostDescr).equals("New text"));

        // Delete, after the confirmation: the wall is empty again.
        row(wall, 0).findViewById(R.id.imgWallPostInfoBtn).performClick();
        // For the author's own post, Delete is at sheet position 1, just below Edit at position 0.
        sheetItem(landing, 1, "Delete");
        confirm(landing);
        // The wall must also hide again, since the only post is now gone.
        waitFor("deleted", () -> table("posts").isEmpty()
                && landing.findViewById(R.id.home_wall_layout).getVisibility() == View.GONE);
    }

    @Test
    public void aClubPostIsEditedInTheClubsNameFromItsDetails() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        waitFor("empty wall", () -> landing.findViewById(R.id.home_wall_layout).getVisibility() == View.GONE);
        JSONObject ana = me();
        // The club row is added straight into the server's table, with id 7 and Ana as its owner.
        table("clubs").add(new JSONObject().put("id", 7).put("user_id", ana.getInt("id")).put("name", "Ace Club"));
        // The post is written with the club's id 7 as user_id and is_club set to 1.
        post("wall_post", "user_id", "7", "user_token", ana.getString("token"), "is_club", "1", "post_type_id", "1", "text", "Courts open");
        landing.findViewById(R.id.toolbar_img).performClick();
        RecyclerView wall = landing.findViewById(R.id.recycler_home_wall);
        waitFor("the club's post", () -> wall.getAdapter().getItemCount() == 1);
        // A club post is headed by the club's name, not by Ana's.
        assertEquals("Ace Club", text(row(wall, 0), R.id.txtWallPostUser));
        row(wall, 0).findViewById(R.id.btnWallComment).performClick();
        waitFor("details", () -> visible(landing, WallPostDetailsFragment.class.getName()));

        RecyclerView shown = landing.findViewById(R.id.recyclerWallPostDetails);
        row(shown, 0).findViewById(R.id.imgWallPostInfoBtn).performClick();
        sheetItem(landing, 0, "Edit");
        WallPostActivity composer = open(nextStarted(landing), WallPostActivity.class);
        assertEquals("Ace Club", text(composer.getWindow().getDecorView(), R.id.txtWallPostUser));
        ((EditText) composer.findViewById(R.id.edit_text_post)).setText("Courts open till 10");
        composer.findViewById(R.id.btn_wall_post).performClick();
        // The edit is checked in the server's table; the composer finishing is not awaited.
        waitFor("edited", () -> table("posts").get(0).optString("descr").equals("Courts open till 10"));
        // After the edit, user_id is still the club's id 7, not Ana's id.
        assertEquals(7, table("posts").get(0).getInt("user_id"));
    }

    @Test
    public void aPostTaggingThreePlayersNamesTwoAndLinksToTheListOfAll() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        waitFor("empty wall", () -> landing.findViewById(R.id.home_wall_layout).getVisibility() == View.GONE);
        // The tags field is the three account ids joined by commas.
        String tagged = account("bob@example.com", "Bob", "Builder").getString("id") + ","
                + account("carl@example.com", "Carl", "Clay").getString("id") + ","
                + account("dora@example.com", "Dora", "Drop").getString("id");
        String postId = write(me(), "text", "Practice", "tags", tagged);
        landing.findViewById(R.id.toolbar_img).performClick();
        RecyclerView wall = landing.findViewById(R.id.recycler_home_wall);
        waitFor("the post", () -> wall.getAdapter().getItemCount() == 1);
        TextView names = row(wall, 0).findViewById(R.id.txtWallPostUser);
        // Three tags show as two names plus "1 Other".
        assertEquals("Ana Ivanovic is with Bob Builder, Carl Clay and 1 Other.", names.getText().toString());

        ClickableSpan[] links = ((Spanned) names.getText()).getSpans(0, names.length(), ClickableSpan.class);
        // The last clickable span is taken to be the "1 Other" link, which opens the list of every
        // tagged player.
        links[links.length - 1].onClick(names);
        Intent list = nextStarted(landing);
        // The list screen receives the post id as a long extra.
        assertEquals(Long.parseLong(postId), list.getLongExtra("user_tag_post_id", 0));
        Activity tags = open(list, UserTagsActivity.class);
        RecyclerView all = tags.findViewById(R.id.recyclerViewFollowing);
        waitFor("all tagged players", () -> all.getAdapter() != null && all.getAdapter().getItemCount() == 3);
        // The list shows all three players in tag order, so Dora is at row 2.
        assertEquals("Dora Drop", text(row(all, 2), R.id.tag_user_name));
    }

    @Test
    public void commentsOnAPostAreListedAddedRepliedEditedAndDeleted() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        waitFor("empty wall", () -> landing.findViewById(R.id.home_wall_layout).getVisibility() == View.GONE);
        write(me(), "text", "Who plays on Sunday?");
        landing.findViewById(R.id.toolbar_img).performClick();
        RecyclerView wall = landing.findViewById(R.id.recycler_home_wall);
        waitFor("the post", () -> wall.getAdapter().getItemCount() == 1);
        row(wall, 0).findViewById(R.id.btnWallComment).performClick();
        String details = WallPostDetailsFragment.class.getName();
        waitFor("details", () -> visible(landing, details));

        // Add a comment: it is stored and listed, and the post row counts it.
        comment(landing, "I do!");
        RecyclerView comments = landing.findViewById(R.id.recyclerWallComments);
        waitFor("comment listed", () -> comments.getAdapter().getItemCount() == 1);
        assertEquals("I do!", text(row(comments, 0), R.id.comment_wall));
        assertEquals("Ana Ivanovic", text(row(comments, 0), R.id.txtWallCommentName));
        RecyclerView post = landing.findViewById(R.id.recyclerWallPostDetails);
        // The post row at the top of the details screen updates its count to "1 Comment".
        waitFor("count", () -> text(row(post, 0), R.id.txtWallComments).equals("1 Comment"));

        // Reply to it on the replies screen.
        row(comments, 0).findViewById(R.id.txtWallCommentReplyBtn).performClick();
        // The replies screen is pushed as a second back-stack entry on top of the comments.
        waitFor("replies", () -> landing.getSupportFragmentManager().getBackStackEntryCount() == 2);
        comment(landing, "Great, 10 am");
        // The parent comment's row is taken before the reply is stored; the same object is checked
        // again after the edit.
        JSONObject parent = table("wall_comments").get(0);
        waitFor("reply stored", () -> table("wall_comments").size() == 2);
        assertEquals(parent.getInt("id"), table("wall_comments").get(1).getInt("parent_id"));
        // Two details fragments now share the tag, and the lookup has to return the replies one,
        // whose list holds only the reply.
        WallPostDetailsFragment replies = (WallPostDetailsFragment) landing.getSupportFragmentManager().findFragmentByTag(details);
        RecyclerView replyList = replies.getView().findViewById(R.id.recyclerWallComments);
        waitFor("reply listed", () -> replyList.getAdapter().getItemCount() == 1);
        assertEquals("Great, 10 am", text(row(replyList, 0), R.id.comment_wall));
        // Going back pops the replies screen and returns to the comments, one back-stack entry.
        landing.onBackPressed();
        waitFor("back to comments", () -> landing.getSupportFragmentManager().getBackStackEntryCount() == 1);

        // Edit the comment through its sheet.
        RecyclerView list = landing.findViewById(R.id.recyclerWallComments);
        waitFor("comments again", () -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.imgWallPostInfoBtn).performClick();
        sheetItem(landing, 0, "Edit");
        ((EditText) landing.findViewById(R.id.edit_comment_reply)).setText("I do, at 10");
        landing.findViewById(R.id.btn_reply_comment_edit).performClick();
        // The edit shows both in the parent's stored row and in the listed comment.
        waitFor("edited", () -> parent.optString("text").equals("I do, at 10")
                && text(row(list, 0), R.id.comment_wall).equals("I do, at 10"));

        // Delete it, after the confirmation: its reply goes with it.
        row(list, 0).findViewById(R.id.imgWallPostInfoBtn).performClick();
        sheetItem(landing, 1, "Delete");
        confirm(landing);
        // The table is empty, so deleting the parent also removed its reply. The hidden list and
        // the no-data text confirm it.
        waitFor("deleted", () -> table("wall_comments").isEmpty() && list.getVisibility() == View.GONE);
        assertEquals(landing.getString(R.string.wall_comment_error), text(landing.findViewById(R.id.noDataLayout), R.id.no_data_text));
    }

    @Test
    public void commentsLoadTheirNextPageAtTheBottomInPlaceOfTheLoadingRow() throws Exception {
        LandingActivity landing = registerAndLogIn("ana@example.com", "Ana", "Ivanovic");
        waitFor("empty wall", () -> landing.findViewById(R.id.home_wall_layout).getVisibility() == View.GONE);
        JSONObject ana = me();
        String postId = write(ana, "text", "Rain again");
        // Twelve comments, which fills one page of 10 and leaves 2 for the next page.
        for (int i = 1; i <= 12; i++) {
            post("wall_posts_comment_add", "user_id", ana.getString("id"), "user_token", ana.getString("token"),
                    "post_id", postId, "is_club", "0", "comment_id", "0", "text", "Comment " + i);
        }
        landing.findViewById(R.id.toolbar_img).performClick();
        RecyclerView wall = landing.findViewById(R.id.recycler_home_wall);
        waitFor("the post", () -> wall.getAdapter().getItemCount() == 1);
        row(wall, 0).findViewById(R.id.btnWallComment).performClick();
        waitFor("details", () -> visible(landing, WallPostDetailsFragment.class.getName()));
        RecyclerView comments = landing.findViewById(R.id.recyclerWallComments);
        waitFor("first page", () -> comments.getAdapter().getItemCount() == 10);

        NestedScrollView scroll = landing.findViewById(R.id.nestedScrollViewWallPostComments);
        // The comments are loaded when the NestedScrollView holding them is scrolled to the bottom
        // of its content.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitFor("second page", () -> comments.getAdapter().getItemCount() == 12 && comments.getAdapter().getItemViewType(11) == 1);
        // Every one of the 12 rows is a comment row, oldest first, so the loading row has been
        // replaced.
        for (int i = 0; i < 12; i++) {
            View row = row(comments, i);
            assertNotNull("comment row " + i, row.findViewById(R.id.comment_wall));
            assertEquals("Comment " + (i + 1), text(row, R.id.comment_wall));
        }

        // A deleted comment is no longer counted on the wall's row.
        row(comments, 0).findViewById(R.id.imgWallPostInfoBtn).performClick();
        sheetItem(landing, 1, "Delete");
        confirm(landing);
        // One of the 12 comments is gone, which leaves 11 stored.
        waitFor("deleted", () -> table("wall_comments").size() == 11);
        landing.onBackPressed();
        // Back on the wall, the post's row shows the new count, "11 Comments".
        waitFor("the wall's count", () -> text(row(landing.findViewById(R.id.recycler_home_wall), 0), R.id.txtWallComments).equals("11 Comments"));
    }

    // ---- helpers

    /** The account logged in through the app, with its id and token. */
    private static JSONObject me() throws Exception {
        // The token is stored encrypted in the preferences, so it is decrypted before API calls
        // use it.
        return new JSONObject().put("id", prefs().getString("tennis_book.user_id", ""))
                .put("token", General.decryptToken(prefs().getString("tennis_book.user_token", "")));
    }

    /** Another account, registered and logged in through the server's API. */
    private static JSONObject account(String email, String first, String last) throws Exception {
        // Every account gets the same password and profile fields; only the email and the name
        // change.
        post("register_post_url", "email", email, "firstname", first, "lastname", last, "pass1", "secret12",
                "pass2", "secret12", "ut", "1", "gender_id", "1", "lv", "2", "birth", "1-5-1990", "c", "5", "n", "5", "s", "1");
        StringBuilder hash = new StringBuilder();
        // The log-in takes the password as a SHA-256 hash in lowercase hex, two digits per byte,
        // 64 characters in all.
        for (byte b : MessageDigest.getInstance("SHA-256").digest("secret12".getBytes("UTF-8"))) hash.append(String.format("%02x", b));
        // The profile returned holds the id and token that write and post send with each request.
        return new JSONObject(post("login_post_url", "e", email, "p", hash.toString())).getJSONObject("profile");
    }

    /** A text post (and its other fields) written by the account through the server's API. */
    private static String write(JSONObject account, String... fields) throws Exception {
        // The caller's name-value pairs are added after these defaults. For ("text", "Hi"), the
        // form becomes 8 + 2 = 10 entries.
        String[] form = {"user_id", account.getString("id"), "user_token", account.getString("token"), "post_type_id", "1", "is_club", "0"};
        String[] all = java.util.Arrays.copyOf(form, form.length + fields.length);
        System.arraycopy(fields, 0, all, form.length, fields.length);
        // Returns the new post's id as the server sends it, as a string.
        return new JSONObject(post("wall_post", all)).getString("post_id");
    }

    private static byte[] download(String url) throws Exception {
        // Reads the whole response into memory and closes the stream at the end.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** Writes a comment (or reply) in the details screen and sends it. */
    private static void comment(AppCompatActivity activity, String text) {
        // The details screen is found by its class-name tag; its comment box is used both for
        // comments and for replies.
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag(WallPostDetailsFragment.class.getName());
        ((EditText) details.getView().findViewById(R.id.edit_comment_reply)).setText(text);
        details.getView().findViewById(R.id.btn_reply_comment).performClick();
    }

    /** Answers "Yes" in the confirmation dialog the activity opened, and hands the answer back. */
    private static void confirm(Activity host) {
        // The confirmation dialog is the next activity the host started; its result is handed back
        // to the host.
        Intent ask = nextStarted(host);
        Activity dialog = open(ask, MyGeneralAlertDialogActivity.class);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isFinishing());
        shadowOf(host).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** Taps the row of the bottom sheet of actions that the activity shows. */
    private static void sheetItem(AppCompatActivity activity, int position, String title) {
        // Waits until the sheet is added and its dialog exists, since its rows live inside that
        // dialog.
        waitFor("bottom sheet", () -> {
            Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag(BottomSheetBuilder.TAG);
            return sheet != null && sheet.isAdded() && ((BottomSheetBuilder) sheet).getDialog() != null;
        });
        BottomSheetBuilder sheet = (BottomSheetBuilder) activity.getSupportFragmentManager().findFragmentByTag(BottomSheetBuilder.TAG);
        View item = row(sheet.getDialog().findViewById(R.id.recyclerViewBottomSheet), position);
        // Checking the title catches a wrong position before anything is tapped.
        assertEquals(title, text(item, R.id.txtBottomSheetTitle));
        item.findViewById(R.id.containerBottomSheet).performClick();
        // Waits for the sheet to close, so the next step does not run while it is still showing.
        waitFor("sheet closed", () -> !sheet.isAdded());
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView builds only the rows in view, so the row is scrolled into view before its
        // holder is looked up.
        list.scrollToPosition(position);
        // The holder stays null until layout has placed the row.
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        // The view with the given id must be a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity activity, String tag) {
        Fragment fragment = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // Counts only a fragment that is both found and visible, not one that is added but hidden.
        return fragment != null && fragment.isVisible();
    }

    /** Rows of one of the server's tables. */
    @SuppressWarnings("unchecked")
    private List<JSONObject> table(String name) {
        try {
            // Reads the server's private store field and calls its table method by reflection. The
            // rows returned are those the server itself works with: the club test adds to them.
            Field store = ApiServer.class.getDeclaredField("store");
            store.setAccessible(true);
            Object value = store.get(server);
            Method table = value.getClass().getDeclaredMethod("table", String.class);
            table.setAccessible(true);
            return (List<JSONObject>) table.invoke(value, name);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so callers do not have to declare them.
            throw new IllegalStateException(e);
        }
    }
}
