/*
 * Builds and submits a wall post made of text plus at most one attachment: a gallery or camera
 * image, a YouTube link, a web link preview or a match image, with optional user tags and a picked
 * place. The mutable POST_TYPE field is the shared state: the attach paths set it and the remove
 * paths reset it to text. The text watcher reads it to decide whether typed text is scanned for
 * links, and checkToPost reads it to decide whether images go to Firebase Storage before
 * WallServices sends the post. Edit mode restores a post from an intent extra, locks the image and
 * location controls, and fetches the stored post's details before resending so its tag list can be
 * merged. The header text view is rebuilt from a shared SpannableStringBuilder holding clickable
 * name, tag and place spans.
 */
package net.calroren.tennisbook.wallPost;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;
import net.calroren.tennisbook.helpers.CustomProgressDialog;
import net.calroren.tennisbook.helpers.MyClickableSpan;
import net.calroren.tennisbook.helpers.location.LocationService;
import net.calroren.tennisbook.helpers.location.LocationView;
import net.calroren.tennisbook.helpers.youtubeClasses.SimpleYouTubeHelper;
import net.calroren.tennisbook.polls.CreatePollActivity;
import net.calroren.tennisbook.tags.UserTags;
import net.calroren.tennisbook.tags.UserTagsActivity;
import net.calroren.tennisbook.tags.WallTagUsers;

/**
 * Acts as the LocationView and the WallServices post and data listener, so location, post and
 * detail results arrive through the overridden callbacks near the end of the class.
 */
public class WallPostActivity extends AppCompatActivity implements LocationView,WallListeners.WallPostListeners, WallListeners.WallDataListeners {
    private final static String TAG = WallPostActivity.class.getName();
    /**
     * The post being edited, decoded from JSON only when the intent carries both the isEditPost
     * and wallPost extras; the edit-mode code reads it without null checks, so callers that set
     * isEditPost must also pass wallPost.
     */
    WallPost wallPost;
    private SharedPreferences prefs;
    private WallServices wallServices;
    private CustomProgressDialog dialog;
    private ImageView imgClose;
    ImageView pinBtn;
    private Button btnPost;
    private EditText editTextWallPost;
    private ImageView imgUploadBtn, imgCaptureBtn, img_search_video, img_close_video, imgWallRemove,pollBtn,tagBtn;

    private ImageView imgUser, imgWall, img_wall_circle;
    /**
     * Request codes for permission and activity results; each value is distinct so
     * onRequestPermissionsResult and onActivityResult can tell the requests apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 422;
    private static final int CAMERA_PERMISSION_CODE = 3290;
    private static final int WALL_POST_POLL_REQUEST_CODE =32;
    private static final int USER_TAGS_ACTIVITY_REQUEST_CODE =43;
    /**
     * URI of the full-size JPEG written by setImageFromDevice; it is the file uploadImage sends as
     * the main image.
     */
    private Uri originalImageUri = null;
    /**
     * Content URI from the FileProvider, handed to the camera app as EXTRA_OUTPUT so the photo is
     * written into captureImageFile.
     */
    private Uri captureImageUri = null;
    /**
     * URI of the thumbnail JPEG, uploaded by uploadImage after the main image.
     */
    private Uri smallImageUri = null;
    private File captureImageFile = null;
    private final static int GALLERY_INTENT = 493;
    /**
     * Current attachment kind; it picks the upload-or-post path in checkToPost and gates link
     * scanning in the text watcher, so every attach and remove path must keep it in step with what
     * is shown.
     */
    private int POST_TYPE = Constants.ARG_POST_TYPE_TEXT;
    /**
     * Download URLs of the uploaded image and thumbnail, filled in by uploadImage just before
     * posting; they stay empty for non-image posts.
     */
    private String imgToUploadUrl = "";
    private String imgToUploadUrlThumb = "";
    SimpleYouTubeHelper simpleYouTubeHelper;
    private LinearLayout wall_post_content;
    private RelativeLayout layoutYoutubeSnippet, loadingLayout;
    private TextView txtUserName, txt_search_video_title, txt_search_video_channel, txt_search_video_descr;
    String permisionsType = "";
    private String youtubeVideoTitle = "";
    private String youtubeVideoUrl = "";
    private String youtubeVideoId = "";
    String wallPostString;
    boolean fromClub = false;
    String clubId = "";
    String clubImage = "";
    String clubName = "";
    boolean isEditPost = false;
    String web_url = "";
    /**
     * Width divided by height of the stored thumbnail, sent with the post; it stays 0 unless an
     * image was set.
     */
    float thumb_ratio = 0;
    String web_title = "";
    String web_desr = "";
    String web_img = "";
    /**
     * When true, the image comes from the matchImageUri extra, the post type becomes match instead
     * of image, and the image cannot be removed or replaced.
     */
    boolean isMatchImagePost = false;
    Uri matchImgePostUri = null;
    String fromClubMessageText = "";
    String match_id = "";
    /**
     * Passed through unchanged from the isDouble extra to the post request, like match_id.
     */
    int is_double = 0;

    //get location
    int PLACE_PICKER_REQUEST = 658;
    private final static int PERMISSION_ACCESS_COARSE_LOCATION = 987;
    private LocationService locationService;
    /**
     * Place picked in PlacePicker; a latitude or longitude of exactly 0.0 is treated by
     * setLocationDetails as no place set.
     */
    private String locationName ="";
    private double locLat = 0.0,locLng = 0.0;
    /**
     * Users chosen in UserTagsActivity; it starts empty on the edit path even when the stored post
     * has tags, which is why isAllTagsRemoved and the stored tag count are consulted separately.
     */
    private ArrayList<UserTags> selectedUserTagsArrayList=new ArrayList<>();
    private TextCrawler textCrawler;
    /**
     * Shared builder for the header text; setUserTags, setUserTagsFromEdit and setLocationDetails
     * append to it, so callers replace it with a fresh builder before rebuilding to avoid
     * repeating the text.
     */
    SpannableStringBuilder ssb = new SpannableStringBuilder("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent data is read first so the club, edit and match branches below see their flags;
        // views and the link crawler must exist before checkToSetFromEdit uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_post);
        prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);
        wallServices = new WallServices();
        getIntentData();
        setViews();
        setListeners();
        if(fromClub){
            setClubInfo();
        }else {
            setUserInfo();
        }
        checkToSetFromEdit();
        checkToSetFromMatchPost();
        Analytics.sendScreen("WHATS HAPPENING");
    }

    /**
     * For a match image post, loads the passed image, which makes setImageFromDevice set the match
     * post type, then hides the remove button and greys out the gallery and camera buttons so the
     * image stays fixed.
     */
    private void checkToSetFromMatchPost() {
        if (isMatchImagePost){
            setImageFromDevice(matchImgePostUri);
            imgWallRemove.setVisibility(View.GONE);
            disableImageButtons();
        }
    }
    /**
     * Restores an edited post into the composer and locks the controls that cannot change during
     * an edit: image buttons, location pin and poll button.
     */
    private void checkToSetFromEdit() {
        if (isEditPost){
            // The stored type is assigned before setText so the text watcher sees a non-text type
            // and does not rescan the restored description for links, except when the stored post
            // is plain text.
            POST_TYPE = wallPost.getPost_type_id();
            editTextWallPost.setText(wallPost.getDescr());
             if (POST_TYPE==Constants.ARG_POST_TYPE_IMAGE){
                // Edited image posts show the stored thumbnail only; no local file is set, and
                // checkToPost skips uploads in edit mode, so the image URL fields stay empty.
                Picasso.with(this)
                        .load(wallPost.getThumb())
                        .into(imgWall);
                imgWallRemove.setVisibility(View.GONE);
            }else if (POST_TYPE==Constants.ARG_POST_TYPE_YOUTUBE_VIDEO){
                removeImage();
                 // Rebuilds a short YouTube URL from the stored video id and runs it through the
                 // same lookup as typed links, which refills the snippet and the video fields.
                 setYoutubeVideo("https://youtu.be/"+wallPost.getVideo());
            }else if (POST_TYPE==Constants.ARG_POST_TYPE_WEB_CONTENT) {
                 checkToAddHttp(wallPost.getUrl());
                 // Reruns the link preview on the stored URL, with a scheme added, so web_url,
                 // title, description and image are refilled by the callback.
                 textCrawler.makePreview(callback, checkToAddHttp(wallPost.getUrl()));
             }

            disableLocationButton();
            disableImageButtons();
            setUserTagsFromEdit();
            checkToSetLocationFromEdit();
            pollBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the header as the poster's name followed by " is with " and the tagged names, taken
     * from the stored post's tag list; returns at once when the stored post has no tags.
     */
    private void setUserTagsFromEdit() {
        if (wallPost.getTag_count()==0)return;
        String  namesStr = wallPost.getFullname();

        txtUserName.setTypeface(General.getLightTypeface());
        addClickableText(ssb, ssb.length(), namesStr, 0, true,true);
        ssb.append(" is with ");

        // Exactly two tags give the form "Name is with A and B.".
        if (wallPost.getTag_count() == 2) {
            addClickableText(ssb, ssb.length(), wallPost.getTag_users().get(0).getFullName(), 1, false,true);
            ssb.append(" and ");
            addClickableText(ssb, ssb.length(), wallPost.getTag_users().get(1).getFullName() + ".", 1, false,true);
        } else {
            int loopCount = 1;

            // Otherwise up to ARG_DEFAULT_USER_TAGS_TO_SHOW names are listed, and a single tag
            // gives "Name is with A.".
            if (wallPost.getTag_count() >= Constants.ARG_DEFAULT_USER_TAGS_TO_SHOW) {
                loopCount = Constants.ARG_DEFAULT_USER_TAGS_TO_SHOW;
            }

            String splitter = ", ";
            for (int i = 0; i < loopCount; i++) {

                // The first listed name is followed by ", " and later names by nothing, while a
                // single listed name ends with a period.
                if (i == 1) {
                    splitter = "";
                }
                if (loopCount == 1) {
                    splitter = ".";
                }

                addClickableText(ssb, ssb.length(), wallPost.getTag_users().get(i).getFullName() + splitter, 1, false,true);
            }


        }

        if (wallPost.getTag_count() > 2) {
            // Tags beyond those listed are summarised as a clickable count, with "Other." for
            // exactly one and "Others." otherwise.
            int otherCount = wallPost.getTag_count() - Constants.ARG_DEFAULT_USER_TAGS_TO_SHOW;

            String otherText = "Others.";
            if (otherCount == 1) {
                otherText = "Other.";
            }

            ssb.append(" and ");
            addClickableText(ssb, ssb.length(), String.valueOf(otherCount) + " " + otherText, 1, false,true);
        }

        // LinkMovementMethod makes the clickable spans receive taps; without it tapping a name
        // would do nothing.
        txtUserName.setMovementMethod(LinkMovementMethod.getInstance());
        txtUserName.setText(ssb);
        txtUserName.setSingleLine(false);
    }

    /**
     * Copies the stored place into the location fields only when it has a non-empty name, then
     * appends it to the header.
     */
    private void checkToSetLocationFromEdit() {
        if(wallPost.getLoc_name() != null && !wallPost.getLoc_name().isEmpty()){
            locationName = wallPost.getLoc_name();
            locLng = wallPost.getLongitude();
            locLat = wallPost.getLatitude();
            setLocationDetails();
        }
    }

    /**
     * Greys out and disables the pin so an edited post's location cannot be changed from the
     * button.
     */
    private void disableLocationButton() {
        pinBtn.setEnabled(false);
        pinBtn.setColorFilter(Color.DKGRAY);
    }

    /**
     * Shows the club avatar and name instead of the user's, prefills text passed by the club
     * screen, and hides tagging and polls, which this screen does not offer for club posts.
     */
    private void setClubInfo() {
        if(!clubImage.isEmpty()) {
            img_wall_circle.setImageResource(R.drawable.blue_circle);
            Picasso.with(this)
                    .load(clubImage)
                    .transform(new CircleTransform())
                    .into(imgUser);
        }
        txtUserName.setText(clubName);
        if(!fromClubMessageText.isEmpty()){
            editTextWallPost.setText(fromClubMessageText);
        }
        tagBtn.setVisibility(View.GONE);
        pollBtn.setVisibility(View.GONE);
    }

    /**
     * Each extra is read only when present, so the field defaults above apply to any missing key.
     */
    private void getIntentData() {
        if(getIntent().hasExtra("fromClub")){
            fromClub = getIntent().getBooleanExtra("fromClub",false);
        }
        if(getIntent().hasExtra("club_id")){
            clubId = getIntent().getStringExtra("club_id");
        }
        if(getIntent().hasExtra("club_image")){
            clubImage = getIntent().getStringExtra("club_image");
        }
        if(getIntent().hasExtra("club_name")){
            clubName = getIntent().getStringExtra("club_name");
        }
        if (getIntent().hasExtra("isEditPost")){
            isEditPost = getIntent().getBooleanExtra("isEditPost",false);
            if(getIntent().hasExtra("wallPost")){
                wallPost = App.getGson().fromJson(getIntent().getStringExtra("wallPost"), WallPost.class);
            }
        }
        if (getIntent().hasExtra("isMatchImagePost")){
            isMatchImagePost = getIntent().getBooleanExtra("isMatchImagePost",false);
            if(getIntent().hasExtra("matchImageUri")){
                // The match image arrives as a URI string and is parsed here; it is only read when
                // the isMatchImagePost extra is present.
                matchImgePostUri = Uri.parse(getIntent().getStringExtra("matchImageUri"));
            }
        }
        if(getIntent().hasExtra("fromClubMessageText")){
            fromClubMessageText = getIntent().getStringExtra("fromClubMessageText");
        }
        if(getIntent().hasExtra("isDouble")){
            is_double = getIntent().getIntExtra("isDouble",0);
        }
        if(getIntent().hasExtra("matchId")){
            match_id = getIntent().getStringExtra("matchId");
        }
    }

    private void setUserInfo() {
        // The avatar URL is built from the profile image base string plus the stored user id.
        String imageUri = getString(R.string.profile_image) + "/" + prefs.getString("tennis_book.user_id", "");
        // The display name is last name then first name, the same order used when the tag and
        // location headers are built.
        String userName = prefs.getString("tennis_book.user_last_name", "") + " " + prefs.getString("tennis_book.user_first_name", "");

        Picasso.with(this)
                .load(imageUri)
                .transform(new CircleTransform())
                .into(imgUser);

        txtUserName.setText(userName);
    }

    /**
     * Binds views and registers this activity as both WallServices listeners before any request
     * can be made; the remove button starts hidden until an image is set.
     */
    private void setViews() {
        wallServices.setWallDataListeners(this);
        wallServices.setWallPostListeners(this);
        dialog = new CustomProgressDialog(this);
        imgClose = (ImageView) findViewById(R.id.btn_close);
        btnPost = (Button) findViewById(R.id.btn_wall_post);
        editTextWallPost = (EditText) findViewById(R.id.edit_text_post);
        imgUploadBtn = (ImageView) findViewById(R.id.imgUploadBtn);
        imgCaptureBtn = (ImageView) findViewById(R.id.imgCaptureBtn);
        txtUserName = (TextView) findViewById(R.id.txtWallPostUser);

        img_wall_circle = (ImageView) findViewById(R.id.img_wall_circle);
        imgUser = (ImageView) findViewById(R.id.imgWallPostUser);
        imgWall = (ImageView) findViewById(R.id.imgWallPost);
        imgWallRemove = (ImageView) findViewById(R.id.imgWallRemove);
        layoutYoutubeSnippet = (RelativeLayout) findViewById(R.id.layoutYoutubeSnippet);
        img_search_video = (ImageView) findViewById(R.id.img_search_video);
        img_close_video = (ImageView) findViewById(R.id.img_close_video);
        txt_search_video_title = (TextView) findViewById(R.id.txt_search_video_title);
        txt_search_video_channel = (TextView) findViewById(R.id.txt_search_video_channel);
        txt_search_video_descr = (TextView) findViewById(R.id.txt_search_video_descr);
        imgWallRemove.setVisibility(View.GONE);
        editTextWallPost.setTypeface(General.getLightTypeface());
        txt_search_video_channel.setTypeface(General.getLightTypeface());
        txt_search_video_descr.setTypeface(General.getLightTypeface());
        txt_search_video_title.setTypeface(General.getMediumTypeface());
        wall_post_content = (LinearLayout) findViewById(R.id.wall_post_content);
        // The crawler and YouTube helper are created here, so checkToSetFromEdit, which uses the
        // crawler, must run after this method.
        textCrawler = new TextCrawler();
        simpleYouTubeHelper = new SimpleYouTubeHelper();
        pinBtn = (ImageView) findViewById(R.id.pinBtn);
        loadingLayout = (RelativeLayout) findViewById(R.id.add_progress_layout);
        pollBtn = (ImageView) findViewById(R.id.pollBtn);
        tagBtn = (ImageView) findViewById(R.id.tagBtn);

    }

    private void setListeners() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button blocks double submission; validation failures, network
                // errors and the post and upload error callbacks turn it back on.
                btnPost.setEnabled(false);
                checkToPost();
            }
        });

        imgUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Images cannot be changed on an edited post, so both image buttons only show a
                // message in edit mode.
                if (isEditPost){
                    MyMessage.showStatusMessages(getString(R.string.wall_post_edit_image_error),
                            MyMessage.MSG_LENGTH, 0);
                }else {
                    openGallery();
                }
            }
        });
        imgCaptureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditPost){
                    MyMessage.showStatusMessages(getString(R.string.wall_post_edit_image_error),
                            MyMessage.MSG_LENGTH, 0);
                }else {
                    captureImg();
                }
            }
        });
        imgWallRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeImage();
            }
        });

        editTextWallPost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typed text is scanned for links only while the post is still plain text; once
                // any attachment is set, further typing is left alone.
                if (POST_TYPE == Constants.ARG_POST_TYPE_IMAGE || POST_TYPE == Constants.ARG_POST_TYPE_YOUTUBE_VIDEO || POST_TYPE == Constants.ARG_POST_TYPE_WEB_CONTENT || POST_TYPE == Constants.ARG_POST_TYPE_MATCH) {

                } else {
                    // The whole text is passed, and only its first link is used.
                    setYoutubeVideo(s.toString());
                }
            }
        });

        img_close_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeVideo();
            }
        });

        pinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
            }
        });

        pollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPolls();
            }
        });

        tagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTags();
            }
        });
    }

    /**
     * Opens the tag picker with the current selection and the edit flag, adding the post id when
     * editing; the result returns under USER_TAGS_ACTIVITY_REQUEST_CODE.
     */
    private void openTags() {
        Intent intent = new Intent(WallPostActivity.this,UserTagsActivity.class);
        intent.putExtra("user_tag_selected",selectedUserTagsArrayList);
        intent.putExtra("user_tag_is_edit",isEditPost);
        if (isEditPost){ intent.putExtra("user_tag_post_id",wallPost.getId()); }
        startActivityForResult(intent,USER_TAGS_ACTIVITY_REQUEST_CODE);
    }

    /**
     * A successful poll result finishes this screen too, see onActivityResult.
     */
    private void openPolls() {
        Intent intent = new Intent(WallPostActivity.this,CreatePollActivity.class);
        startActivityForResult(intent,WALL_POST_POLL_REQUEST_CODE);
    }


    /**
     * A new LocationService is created on every tap and reports back through requestPermissions,
     * locationFound or locationFailed.
     */
    void getLocation() {
        locationService = new LocationService(WallPostActivity.this, this);
        locationService.connect();
    }

    @Override
    public void requestPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void locationFound(Double latitude, Double longitude) {
        // The found coordinates are not stored here; they only signal that location works, and the
        // place and coordinates come from the picker result.
        locationService.disconnect();
        openToPickLocation();
    }

    private void openToPickLocation() {
        try {
            // If Google Play services is unavailable or needs repair, the stack trace is printed
            // and no picker opens.
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the video snippet and its fields and returns the post to plain text; called before an
     * image is set so a video and an image are not both kept.
     */
    private void removeVideo() {
        layoutYoutubeSnippet.setVisibility(View.GONE);
        img_search_video.setImageResource(0);
        youtubeVideoId = "";
        youtubeVideoTitle = "";
        youtubeVideoUrl = "";
        POST_TYPE = Constants.ARG_POST_TYPE_TEXT;
    }

    /**
     * Looks at the first link in the input: a YouTube link fetches the video details
     * asynchronously, any other link goes to the web preview, and text with no link changes
     * nothing.
     */
    private void setYoutubeVideo(final String input) {


        final ArrayList<String> list = simpleYouTubeHelper.extractLinks(input);
        if (list.size() > 0) {

            boolean foundYoutube=simpleYouTubeHelper.matchYoutubeUrl(list.get(0).toString());
            if(foundYoutube) {
                loadingLayout.setVisibility(View.VISIBLE);
                // The URL is extracted again from the same input, so it equals list.get(0).
                final String url = simpleYouTubeHelper.extractLinks(input).get(0).toString();
                final String videoId = simpleYouTubeHelper.getVideoId(url);
                // The lookup uses the API key kept in preferences; the listener set on the next
                // line fills the snippet when details arrive.
                simpleYouTubeHelper.getTitleQuietly(videoId, prefs.getString("tennis_book.videos_api_key", ""));
                simpleYouTubeHelper.setOnVideoFoundListener(new SimpleYouTubeHelper.onVideoFoundListener() {
                    @Override
                    public void videoFound(String title,String desc,String channel) {


                        // Stores the whole input as youtubeVideoUrl, and the id and title that are
                        // sent with the post.
                        youtubeVideoTitle = title;
                        youtubeVideoUrl = input;
                        youtubeVideoId = videoId;
                        layoutYoutubeSnippet.setVisibility(View.VISIBLE);
                        txt_search_video_title.setText(title);
                        txt_search_video_channel.setText(channel);
                        txt_search_video_descr.setText(desc);

                        // The type is switched before the URL is stripped from the text, so the
                        // setText below does not make the text watcher start another lookup.
                        POST_TYPE = Constants.ARG_POST_TYPE_YOUTUBE_VIDEO;
                        Picasso.with(getApplicationContext())
                                .load("https://i.ytimg.com/vi/" + videoId + "/mqdefault.jpg")
                                .into(img_search_video);

                        // Removes the link from the text, since the snippet card now stands for
                        // it.
                        editTextWallPost.setText(editTextWallPost.getText().toString().replace(url, ""));

                        if (isEditPost){
                            img_close_video.setVisibility(View.GONE);
                        }else{
                            img_close_video.setVisibility(View.VISIBLE);
                        }
                        loadingLayout.setVisibility(View.GONE);
                    }
                });


            }else{
                loadingLayout.setVisibility(View.VISIBLE);
                textCrawler.makePreview(callback, checkToAddHttp(list.get(0).toString()));

            }
        }
    }

    private String checkToAddHttp(String url) {
        //check if has http
        String http = "http://";
        boolean canContinue = false;
        if(url.startsWith(http)){
            canContinue = true;
        }else if (url.startsWith("https://")){
            canContinue = true;
        }
        if(!canContinue){
            return http + url;
        }
        return url;
    }

    /**
     * Starts a web preview on the URL exactly as given, without adding a scheme.
     */
    private void getWebPreview(String url) {
        textCrawler.makePreview(callback,url);
    }

    /**
     * Receives the web preview result; the loading overlay is hidden in every case, and the
     * preview card is filled only when a final URL came back.
     */
    private LinkPreviewCallback callback=new LinkPreviewCallback()  {
        @Override
        public void onPos(final SourceContent sourceContent, boolean isNull) {
            loadingLayout.setVisibility(View.GONE);
            // When the result is null or has an empty final URL the post stays plain text and
            // nothing else changes.
            if (!isNull && !sourceContent.getFinalUrl().equals("")){
                // The type is set before the URL is removed from the text so the watcher does not
                // start another preview for the same link.
                POST_TYPE = Constants.ARG_POST_TYPE_WEB_CONTENT;
                web_url = sourceContent.getFinalUrl();
                web_title = sourceContent.getTitle();
                web_desr = sourceContent.getDescription();
                editTextWallPost.setText(editTextWallPost.getText().toString().replace(sourceContent.getFinalUrl(),""));
                wall_post_content.setVisibility(View.VISIBLE);

                if(Constants.DEBUG_MODE){Log.d(TAG, "onPos() returned: " + sourceContent.getTitle());
                }
                LinearLayout inforWrap=(LinearLayout)wall_post_content.findViewById(R.id.info_wrap);
                LinearLayout titleWrap=(LinearLayout)inforWrap.findViewById(R.id.title_wrap);
                LinearLayout thumbnailLayout=(LinearLayout)wall_post_content.findViewById(R.id.thumbnail_options);
                LinearLayout noThumbnailOptions=(LinearLayout)wall_post_content.findViewById(R.id.no_thumbnail_options);
                ImageView imageView=(ImageView)wall_post_content.findViewById(R.id.image_post_set);
                ImageView closeImageView=(ImageView)titleWrap.findViewById(R.id.close);
                TextView title=(TextView)titleWrap.findViewById(R.id.title);
                EditText inputTitle=(EditText)titleWrap.findViewById(R.id.input_title);
                TextView decrTextView=(TextView)wall_post_content.findViewById(R.id.description);
                TextView urlTextView=(TextView)wall_post_content.findViewById(R.id.url);
                EditText inputDescr=(EditText)wall_post_content.findViewById(R.id.input_description);
                TextView thumbCount=(TextView)thumbnailLayout.findViewById(R.id.count);
                CheckBox   chkBox=(CheckBox)noThumbnailOptions.findViewById(R.id.no_thumbnail_checkbox);
                Button leftButton=(Button)thumbnailLayout.findViewById(R.id.post_previous);
                Button rightButton=(Button)thumbnailLayout.findViewById(R.id.post_forward);
                title.setTypeface(General.getMediumTypeface());
                decrTextView.setTypeface(General.getLightTypeface());
                urlTextView.setTypeface(General.getLightTypeface());

                // Only the first image found on the page is shown and sent as web_img; the app
                // logo appears if loading fails.
                if (sourceContent.getImages().size()>0) {

                    String url = sourceContent.getImages().get(0);
                    Log.d(TAG, "onPos() returned: " +"IMAGE " + url);
                    Picasso.with(App.getAppContext())
                            .load(url)
                            .error(R.drawable.logo)
                            .into(imageView);

                    web_img = url;
                }

                // Empty title, description or canonical URL hide their views instead of leaving
                // blank rows.
                if(sourceContent.getTitle().isEmpty()){
                    title.setVisibility(View.GONE);
                }else{
                    title.setText(sourceContent.getTitle());
                }

                if(sourceContent.getDescription().isEmpty()){
                    decrTextView.setVisibility(View.GONE);
                }else{
                    decrTextView.setText(sourceContent.getDescription());
                }

                if(sourceContent.getCannonicalUrl().isEmpty()){
                    urlTextView.setVisibility(View.GONE);
                }else{
                    urlTextView.setText(sourceContent.getCannonicalUrl());
                }

                // In edit mode the preview cannot be closed; otherwise the close button is shown
                // and image buttons are greyed out so an image cannot be added beside the link.
                if (isEditPost) {
                    closeImageView.setVisibility(View.GONE);
                }else {
                    closeImageView.setVisibility(View.VISIBLE);
                    disableImageButtons();
                }

                // Closing hides the card and returns to plain text, but the web fields keep their
                // values until a new preview overwrites them.
                closeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wall_post_content.setVisibility(View.GONE);
                        POST_TYPE = Constants.ARG_POST_TYPE_TEXT;
                        enableImageButtons();
                    }
                });

                // Tapping the card opens the final URL in whatever app handles ACTION_VIEW.
                wall_post_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(sourceContent.getFinalUrl()));
                        startActivity(i);
                    }
                });

                textCrawler.cancel();
                // setText above moves the cursor to the start, so it is put back at the end of the
                // text.
                editTextWallPost.setSelection(editTextWallPost.getText().length());
            }

        }

        @Override
        public void onPre() {

        }
    };


    /**
     * Clears the image and every field uploadImage would read, and returns the post to plain text.
     */
    private void removeImage() {
        imgWallRemove.setVisibility(View.GONE);
        POST_TYPE = Constants.ARG_POST_TYPE_TEXT;
        imgWall.setImageResource(0);
        originalImageUri = null;
        captureImageFile = null;
        captureImageUri = null;
        imgToUploadUrl = "";
        imgToUploadUrlThumb = "";
    }

    /**
     * Hides the keyboard and, with a network, either posts at once or uploads images first;
     * without a network the button is re-enabled and an error shown.
     */
    private void checkToPost() {
        General.closeKeyboard(this);
        if (General.isNetworkAvailable()) {

            // Edits never upload, because the image cannot change; the stored post is fetched and
            // resent.
            if (isEditPost){
                postWallItem();
            }else{
                if (POST_TYPE == Constants.ARG_POST_TYPE_TEXT) {
                    postWallItem();
                } else if (POST_TYPE == Constants.ARG_POST_TYPE_IMAGE) {
                    // Image and match posts show the progress dialog and upload both JPEGs;
                    // uploadImage calls postWallItem once both download URLs are known.
                    dialog.show();
                    uploadImage();
                } else if (POST_TYPE == Constants.ARG_POST_TYPE_YOUTUBE_VIDEO) {
                    postWallItem();
                } else if (POST_TYPE == Constants.ARG_POST_TYPE_WEB_CONTENT) {
                    postWallItem();
                } else if (POST_TYPE == Constants.ARG_POST_TYPE_MATCH) {
                    dialog.show();
                    uploadImage();
                }
            }


        } else {
            General.openNetworkError(this, 1);
            btnPost.setEnabled(true);
        }
    }

    static final int REQUEST_IMAGE_CAPTURE = 468;

    /**
     * Needs the camera permission, then storage permission; a missing one is requested, and
     * onRequestPermissionsResult calls this method again because permisionsType is "camera".
     */
    private void captureImg() {
        permisionsType = "camera";
        if (checksCameraPermission()){
            if (checkPermissionREAD_EXTERNAL_STORAGE()) {
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (openCameraIntent.resolveActivity(getPackageManager()) != null) {
                    // The FileProvider authority is the package name plus ".provider"; the URI and
                    // captureImageFile come from two calls to getOutputMediaFile, which give the
                    // same path when made within the same minute.
                    captureImageUri = FileProvider.getUriForFile(WallPostActivity.this,getApplicationContext().getPackageName() + ".provider", getOutputMediaFile(false).getAbsoluteFile());
                    captureImageFile = getOutputMediaFile(false);
                    // Lets the camera app write to the provider URI it is given.
                    openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureImageUri);
                    startActivityForResult(openCameraIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        }else{
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
            }
        }
    }
    /**
     * Below API 23 permissions are granted at install time, so true is returned without checking.
     */
    public Boolean checksCameraPermission() {
        Boolean hasCameraPermission;
        if (Build.VERSION.SDK_INT >= 23) {
            Log.d("MyApp", "SDK >= 23");
            int result = checkSelfPermission(android.Manifest.permission.CAMERA);
            if (result != PackageManager.PERMISSION_GRANTED) {
                hasCameraPermission = false;
            } else {
                hasCameraPermission = true;
            }
        } else {
            hasCameraPermission = true;
        }
        return hasCameraPermission;
    }

    /**
     * Returns true when reading external storage is allowed; when it is not, it also starts the
     * permission request and returns false, so callers simply stop and wait for the result
     * callback.
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE() {
        if (Build.VERSION.SDK_INT >= 23) {
            int currentAPIVersion = Build.VERSION.SDK_INT;
            if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Rejects a plain text post whose text is blank; any attachment type may be posted with empty
     * text.
     */
    private void postWallItem() {

        if (General.isEmptySpace(editTextWallPost.getText().toString()) && POST_TYPE == Constants.ARG_POST_TYPE_TEXT){
            MyMessage.showStatusMessages("Please write something.",
                    MyMessage.MSG_LENGTH, 0);
            btnPost.setEnabled(true);
        }else{
            ArrayList<String> postTagIds = new ArrayList<>();

            if (isEditPost){
                // For edits, the stored post's details are fetched first; wallPostDetailsLoaded
                // merges the tags and then sends the update.
                wallServices.getMyPostDetails(prefs.getString("tennis_book.user_id", ""),String.valueOf(wallPost.getId()),prefs.getString("tennis_book.user_token", ""));
            }else{

                for (UserTags mt:selectedUserTagsArrayList){
                    postTagIds.add(mt.getId());
                }

            // New posts send the chosen tag ids, and the list of newly added ids is passed empty.
            sendPostWallPost(postTagIds, new ArrayList<>());

            }

        }
    }

    /**
     * Gathers every field of the composer into one WallServices request; the post id is sent only
     * when editing, as an empty string otherwise, and the result comes back through wallPostPosted
     * or wallPostError.
     */
    private void sendPostWallPost(ArrayList<String> postTagIds,ArrayList<String> newIds) {
        wallServices.postWallPost(
                isEditPost,
                fromClub,
                clubId,
                prefs.getString("tennis_book.user_id", ""),
                prefs.getString("tennis_book.user_token", ""),
                editTextWallPost.getText().toString(),
                POST_TYPE,
                imgToUploadUrl,
                imgToUploadUrlThumb,
                youtubeVideoTitle,
                youtubeVideoId, isEditPost ? String.valueOf(wallPost.getId()) : "",
                web_url,
                web_title, web_img, web_desr,
                thumb_ratio,
                is_double,
                match_id, locationName,
                locLat, locLng, postTagIds,newIds);
    }

    /**
     * Handles all launched activities; any exception while reading a result is caught, and only
     * logged in debug mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == GALLERY_INTENT && resultCode == RESULT_OK) {
                // A new image replaces any video first; the gallery returns a content URI and the
                // camera result is read from the file the photo was written to.
                removeVideo();
                setImageFromDevice(data.getData());
            } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
                removeVideo();
                setImageFromDevice(Uri.fromFile(captureImageFile));
            } else if (requestCode == PLACE_PICKER_REQUEST) {
                if (resultCode == RESULT_OK) {
                    Place place = PlacePicker.getPlace(data, this);
                    locationName = String.valueOf(place.getName());
                    locLat =  place.getLatLng().latitude;
                    locLng = place.getLatLng().longitude;
                    // The header is rebuilt from scratch: tags first, then the place, so a new
                    // place replaces the old one in the text.
                    ssb = new SpannableStringBuilder("");
                    setUserTags();
                    setLocationDetails();
                }
            } else if (requestCode==WALL_POST_POLL_REQUEST_CODE){
                if (resultCode == RESULT_OK) {
                    // A created poll counts as a finished post, so this screen also closes with
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
            }else if (requestCode==USER_TAGS_ACTIVITY_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("userTagsData")) {
                        ssb = new SpannableStringBuilder("");
                        selectedUserTagsArrayList = (ArrayList<UserTags>) data.getSerializableExtra("userTagsData");
                        // An empty returned list records that every tag was removed, which makes
                        // setLocationDetails use zero tags and wallPostDetailsLoaded send no tag
                        // ids.
                        isAllTagsRemoved = selectedUserTagsArrayList.size() == 0;
                        setUserTags();
                        setLocationDetails();
                    }
                }
            }

        }catch (Exception e){
            if(Constants.DEBUG_MODE){Log.e(TAG, "onActivityResult: ", e);}
        }
    }
    //user tags
    private boolean isAllTagsRemoved = false;
    /**
     * Rebuilds the tag part of the header from the current selection using the same wording as
     * setUserTagsFromEdit; with no tags it restores the plain name in the medium typeface, and the
     * builder is left untouched.
     */
    private void setUserTags() {
        try{
            if(selectedUserTagsArrayList.size() > 0) {
                String fullName = prefs.getString("tennis_book.user_last_name", "") + " " + prefs.getString("tennis_book.user_first_name", "");
                // Club posts show the club name in place of the user's.
                if (fromClub){
                    fullName = clubName;
                }
                txtUserName.setTypeface(General.getLightTypeface());
                addClickableText(ssb, ssb.length(), fullName, 0, true,true);
                ssb.append(" is with ");

                // Two tags give "Name is with A and B.".
                if (selectedUserTagsArrayList.size() == 2) {
                    addClickableText(ssb, ssb.length(), selectedUserTagsArrayList.get(0).getFullname(), 1, false,true);
                    ssb.append(" and ");
                    addClickableText(ssb, ssb.length(), selectedUserTagsArrayList.get(1).getFullname() + ".", 1, false,true);
                } else {
                    int loopCount = 1;

                    // Otherwise at most ARG_DEFAULT_USER_TAGS_TO_SHOW names are listed; one tag
                    // gives "Name is with A.".
                    if (selectedUserTagsArrayList.size() >= Constants.ARG_DEFAULT_USER_TAGS_TO_SHOW) {
                        loopCount = Constants.ARG_DEFAULT_USER_TAGS_TO_SHOW;
                    }

                    String splitter = ", ";
                    for (int i = 0; i < loopCount; i++) {

                        if (i == 1) {
                            splitter = "";
                        }
                        if (loopCount == 1) {
                            splitter = ".";
                        }

                        addClickableText(ssb, ssb.length(), selectedUserTagsArrayList.get(i).getFullname() + splitter, 1, false,true);
                    }


                }


                // Tags beyond those listed become a clickable count, such as "1 Other.".
                if (selectedUserTagsArrayList.size() > 2) {
                    int otherCount = selectedUserTagsArrayList.size() - Constants.ARG_DEFAULT_USER_TAGS_TO_SHOW;

                    String otherText = "Others.";
                    if (otherCount == 1) {
                        otherText = "Other.";
                    }

                    ssb.append(" and ");
                    addClickableText(ssb, ssb.length(), String.valueOf(otherCount) + " " + otherText, 1, false,true);
                }

                txtUserName.setMovementMethod(LinkMovementMethod.getInstance());
                txtUserName.setText(ssb);
                txtUserName.setSingleLine(false);
            }else{
                txtUserName.setTypeface(General.getMediumTypeface());
                String fullName = prefs.getString("tennis_book.user_last_name", "") + " " + prefs.getString("tennis_book.user_first_name", "");
                if (fromClub){
                    fullName = clubName;
                }
            txtUserName.setText(fullName);
        }}catch (Exception e){
            if(Constants.DEBUG_MODE){Log.e(TAG, "setUserTags: ", e);}
        }

    }

    /**
     * Adds " at Place." to the header; when no tags are shown the poster's name is added first so
     * the sentence has a subject.
     */
    private void setLocationDetails() {
        // A coordinate of exactly 0.0 means no place was picked, and the header is left as it is.
        if (locLat==0.0 || locLng == 0.0)return;
        txtUserName.setTypeface(General.getLightTypeface());
        // On the edit path, until the tag picker returns, the stored post's tag count decides,
        // since the header was built from it.
        int size= (isEditPost && selectedUserTagsArrayList.isEmpty() && !isAllTagsRemoved)?wallPost.getTag_count():selectedUserTagsArrayList.size();
        if (size==0) {
            String fullName = prefs.getString("tennis_book.user_last_name", "") + " " + prefs.getString("tennis_book.user_first_name", "");
            if (fromClub){
                fullName = clubName;
            }
            addClickableText(ssb, ssb.length(), fullName, 0, true,false);
        }
        ssb.append(" at ");
        addClickableText(ssb, ssb.length(), locationName, 1, false,false);
        ssb.append(".");

        txtUserName.setMovementMethod(LinkMovementMethod.getInstance());
        txtUserName.setText(ssb);
        txtUserName.setSingleLine(false);
    }

    /**
     * Appends the message and spans exactly the appended text, since callers pass the builder
     * length from before the append as start.
     */
    private void addClickableText(final SpannableStringBuilder ssb, int start, String message, final int type, boolean boldText, final boolean isFromTags) {

        ssb.append(message);

        // Type 0 marks the poster's name and type 1 a tagged name or place, and boldText styles
        // the span.
        MyClickableSpan clickableSpan = new MyClickableSpan(type, boldText, "");
        clickableSpan.setOnItemClick(new MyClickableSpan.OnItemClick() {
            @Override
            public void onItemClick(View parentView, int type, boolean isFull, String name) {
                if (isFromTags){
                    openTags();
                }else {
                    // Spans from the tag sentence reopen the tag picker, while a place span
                    // reopens location lookup outside edit mode.
                    if (type == 1 && !isEditPost)  {
                     getLocation();
                }
                }
            }
        });
        ssb.setSpan(clickableSpan, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    }
    /**
     * After a permission is granted, the action that asked for it is retried; a refusal does
     * nothing apart from a debug log for location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage permission serves both the camera and the gallery, so permisionsType
                    // decides which one to retry.
                    if (permisionsType.equals("camera")) {
                        captureImg();
                    } else {
                        openGallery();
                    }
                }
                return;
            }
            case PERMISSION_ACCESS_COARSE_LOCATION:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                }  else {
                    if(Constants.DEBUG_MODE){Log.d(TAG, "onRequestPermissionsResult() returned: " + "Permissions not granted");}
                }
                return;
            }
            case CAMERA_PERMISSION_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permisionsType.equals("camera")) {
                        captureImg();
                    } else {
                        openGallery();
                    }
                }
                return;
            }
        }
    }


    /**
     * Turns a picked or captured image into two JPEG files: the full image rotated upright and at
     * most 2048 px on its longer side, and a thumbnail at most 1024 px read back from that file.
     */
    private void setImageFromDevice(Uri data) {
        try {
            // Rotation is applied before scaling so the longer side is measured on the upright
            // image.
            Bitmap bitmap = scaleBitmap(rotateImageIfRequired(MediaStore.Images.Media.getBitmap(getContentResolver(), data),this,data), 2048);
            storeImage(bitmap,false);
            // The full image's path is found again through getOutputMediaFile, because storeImage
            // does not return it.
            originalImageUri = Uri.fromFile(getOutputMediaFile(false).getAbsoluteFile());

            // The thumbnail is made from the saved JPEG rather than the bitmap in memory, so it
            // matches the uploaded file.
            Bitmap smallImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(getOutputMediaFile(false).getAbsoluteFile()));
            Bitmap smallImageScaled = scaleBitmap(smallImage, 1024);
            storeImage(smallImageScaled,true);
            imgWall.setImageBitmap(bitmap);
            smallImageUri = Uri.fromFile(getOutputMediaFile(true).getAbsoluteFile());

            // Match posts keep their own type even though they carry an image.
            POST_TYPE = Constants.ARG_POST_TYPE_IMAGE;
            if (isMatchImagePost){
                POST_TYPE = Constants.ARG_POST_TYPE_MATCH;
            }
            // For example a 1024 x 768 thumbnail gives a ratio of 1024 / 768, about 1.33.
            thumb_ratio = (float) smallImageScaled.getWidth() / smallImageScaled.getHeight();
            // The remove button appears only for ordinary new posts; edits and match posts keep
            // the image fixed.
            if (!isEditPost && !isMatchImagePost) {
                imgWallRemove.setVisibility(View.VISIBLE);
            }else{
                imgWallRemove.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Scales so that the longer side equals size, keeping the aspect ratio, unless both sides are
     * already below size; for example 4000 x 3000 at 2048 gives ratio 0.75 and 2048 x 1536, while
     * 1000 x 800 at 1024 stays 1000 x 800.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int size) {
        int newWidth;
        int newHeight;

        double ratio = 0.0;
        // The ratio is shorter side over longer side; a square image takes the else branch with
        // ratio 1.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            ratio = bitmap.getWidth() / (double) bitmap.getHeight();
        } else {
            ratio = bitmap.getHeight() / (double) bitmap.getWidth();
        }

        if (bitmap.getHeight() < size && bitmap.getWidth() < size) {
            newWidth = bitmap.getWidth();
            newHeight = bitmap.getHeight();
        } else {
            if (bitmap.getHeight() > bitmap.getWidth()) {
                newHeight = size;
                newWidth = (int) (ratio * newHeight);
            } else {
                newWidth = size;
                newHeight = (int) (ratio * newWidth);
            }
        }

        // Scaling is done without filtering, and a new bitmap is created even when the size stays
        // the same.
        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 80 to the path from getOutputMediaFile; write errors
     * are only logged, and null is returned, so callers find the file through getOutputMediaFile.
     */
    private String storeImage(Bitmap image, boolean small) {
        File pictureFile = getOutputMediaFile(small);
        if (pictureFile == null) {
            Log.d("log",
                    "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("log", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("log", "Error accessing file: " + e.getMessage());
        }
        return null;
    }


    /**
     * Gallery content URIs take their rotation from the media store ORIENTATION column, while file
     * URIs such as the camera file take it from the EXIF orientation tag, mapped to 90, 180 or 270
     * degrees.
     */
    public static Bitmap rotateImageIfRequired(Bitmap img, Context context, Uri selectedImage) throws IOException {
        if (selectedImage.getScheme().equals("content")) {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor c = context.getContentResolver().query(selectedImage, projection, null, null, null);
            if (c != null && c.moveToFirst()) {
                int rotation;
                try {
                    // If the column cannot be read the image is returned unrotated; the finally
                    // block closes the cursor on both paths.
                    rotation = c.getInt(0);
                }
                catch (Exception e){
                    return img;
                }
                finally {
                    c.close();
                }
                return rotateImage(img, rotation);
            }
            if (c != null) {
                c.close();
            }
            return img;
        } else {
            // Any EXIF orientation other than the three rotations, including flipped ones, leaves
            // the image unchanged.
            ExifInterface ei = new ExifInterface(selectedImage.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(img, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(img, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(img, 270);
                default:
                    return img;
            }
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating by 90 or 270 swaps width and height, and the filter flag smooths the resampled
        // pixels.
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        return rotatedImg;
    }

    /**
     * Returns a path under the app's folder on external storage, creating the folder if needed, or
     * null when it cannot be created; the file itself is not created.
     */
    private File getOutputMediaFile(boolean small) {
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory() + "/Android/data/"
                        + getApplicationContext().getPackageName() + "/Files");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // The name has only minute resolution, for example MI_ followed by the timestamp and
        // _THUMB.jpg for the thumbnail, so repeated calls in the same minute give the same path,
        // which the callers that look up a file just written depend on.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        String smallPostFix = small ? "_THUMB" : "";
        File mediaFile;
        String mImageName = "MI_" + timeStamp + smallPostFix + ".jpg";
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        Log.v("log", "save:  "
                + mediaStorageDir.getAbsoluteFile());
        return mediaFile;
    }

    /**
     * Uploads the full image, fetches its download URL, then uploads the thumbnail and fetches its
     * URL, each step starting only inside the success callback of the one before, so postWallItem
     * runs once both URLs are set.
     */
    private void uploadImage() {
        // An English locale keeps the year and full month name folder names the same whatever the
        // device language is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy", new Locale("en"));
        SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MMMM", new Locale("en"));

        final String YEAR = simpleDateFormat.format(new Date());
        final String MONTH = simpleDateFormatMonth.format(new Date());
        final String user_id = prefs.getString("tennis_book.user_id", "");
        // Storage names combine the current milliseconds and the user id; the thumbnail name is
        // built from a separate time read.
        String firebaseImageName = String.valueOf(System.currentTimeMillis()) + "_" + user_id + ".jpg";
        final String firebaseImageNameThumb = String.valueOf(System.currentTimeMillis()) + "_" + user_id + "_THUMB.jpg";

        // Any upload or download-URL step failing closes the dialog and re-enables the post button,
        // so the user can try again.
        final OnFailureListener uploadFailed = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                MyMessage.showStatusMessages("Image Upload Failed", MyMessage.MSG_LENGTH, 0);
                dialog.dismiss();
                btnPost.setEnabled(true);
            }
        };
        // Files are stored under images, then year, then month in the Firebase Storage root given
        // by App.
        StorageReference fileToSave = App.getFirebaseStorageInstance().child("images").child(YEAR).child(MONTH).child(firebaseImageName);
        fileToSave.putFile(originalImageUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // A null download URL leaves imgToUploadUrl empty, and the chain still
                        // continues.
                        taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                if (uri != null) {
                                    if(Constants.DEBUG_MODE){Log.d(TAG, "onSuccess() returned: " + uri);}
                                    imgToUploadUrl = uri.toString();
                                }
                                App.getFirebaseStorageInstance().child("images").child(YEAR).child(MONTH).child(firebaseImageNameThumb).putFile(smallImageUri)
                                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                            @Override
                                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                taskSnapshot.getStorage().getDownloadUrl()
                                                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                            @Override
                                                            public void onSuccess(Uri uri) {
                                                                if (uri != null) {
                                                                    if(Constants.DEBUG_MODE){
                                                                    Log.d(TAG, "onSuccess() returned: " + uri);
                                                                }
                                                                    imgToUploadUrlThumb = uri.toString();
                                                                }

                                                                // Both URLs are known here, so the post can be sent
                                                                // with its image fields filled.
                                                                postWallItem();

                                                            }
                                                        }).addOnFailureListener(uploadFailed);
                                            }
                                        }).addOnFailureListener(uploadFailed).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                    }
                                });
                            }
                        }).addOnFailureListener(uploadFailed);
                    }
                }).addOnFailureListener(uploadFailed).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
            }
        });
    }

    /**
     * Sends the post through the normal postWallItem path.
     */
    private void sendToAllMatchParticipants() {
        postWallItem();
    }


    /**
     * Asks for storage permission first; if it is missing the request is made, and
     * onRequestPermissionsResult reopens the gallery because permisionsType is "gallery".
     */
    private void openGallery() {
        permisionsType = "gallery";
        if (checkPermissionREAD_EXTERNAL_STORAGE()) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, GALLERY_INTENT);
        }
    }

    /**
     * The tint and the enabled flag are changed together, so the grey look always matches a
     * disabled button.
     */
    private void enableImageButtons(){
        imgUploadBtn.setColorFilter(ContextCompat.getColor(this,R.color.LOGO_ORANGE));
        imgCaptureBtn.setColorFilter(ContextCompat.getColor(this,R.color.LOGO_ORANGE));
        imgUploadBtn.setEnabled(true);
        imgCaptureBtn.setEnabled(true);
    }
    private void disableImageButtons(){
        imgUploadBtn.setColorFilter(Color.DKGRAY);
        imgCaptureBtn.setColorFilter(Color.DKGRAY);
        imgUploadBtn.setEnabled(false);
        imgCaptureBtn.setEnabled(false);
    }

    /**
     * A saved post closes the dialog, raises the static WallPostsRepo.toForceReload flag and
     * closes this screen with RESULT_OK.
     */
    @Override
    public void wallPostPosted(String msg) {
        dialog.dismiss();
        btnPost.setEnabled(true);
        WallPostsRepo.toForceReload = true;
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void locationFailed() {

    }

    @Override
    public void wallDataLoaded(ArrayList<WallPost> posts) {

    }

    /**
     * Dismisses the dialog and re-enables posting; the text and attachment stay in place for
     * another try.
     */
    @Override
    public void wallPostError() {
        dialog.dismiss();
        btnPost.setEnabled(true);
    }

    @Override
    public void wallPostDeleted(int position, String resultCode) {

    }

    /**
     * Builds the tag ids to send for an edit by merging the stored post's tags with the picker
     * selection, then sends the update.
     */
    @Override
    public void wallPostDetailsLoaded(WallPost wallPost) {
        ArrayList<String> postTagIds = new ArrayList<>();
        ArrayList<String> postingTagIds = new ArrayList<>();
        ArrayList<String> newIds = new ArrayList<>();
        ArrayList<WallTagUsers> wallTagUsers = wallPost.getTag_users();

        // Remembers which users were tagged before the edit, so the newly added ones can be found
        // below.
        for (int i =0;i<wallPost.getTag_users().size();i++){
            postingTagIds.add(wallPost.getTag_users().get(i).getUser_id());
        }

        // An empty selection means the picker was not used, so the stored tags are kept; otherwise
        // stored tags missing from the selection are dropped, for example stored a and b with
        // selected b and c keeps only b.
        if(selectedUserTagsArrayList.size() != 0) {
            for (int i = 0; i < wallTagUsers.size(); i++) {
                boolean isVisible = false;
                for (int j = 0; j < selectedUserTagsArrayList.size(); j++) {
                    if (wallTagUsers.get(i).getUser_id().equals(selectedUserTagsArrayList.get(j).getId())) {
                        isVisible = true;
                    }
                }
                if (!isVisible) {
                    wallTagUsers.remove(i);
                    // step back so the element shifted into this index is checked too
                    i--;
                }
            }
        }

        // Selected users not tagged before go into newIds, and any not yet present are appended,
        // so the example ends with tags b and c and newIds c.
        for (int i =0;i<selectedUserTagsArrayList.size() ;i++){
            if (!postingTagIds.contains(selectedUserTagsArrayList.get(i).getId())){
                newIds.add(selectedUserTagsArrayList.get(i).getId());
            }
            boolean isAdded=false;
            for (int j =0;j<wallTagUsers.size() ;j++){
                if (selectedUserTagsArrayList.get(i).getId().equals(wallTagUsers.get(j).getUser_id())){
                    isAdded = true;
                }
            }
            if(!isAdded){
                wallTagUsers.add(new WallTagUsers(selectedUserTagsArrayList.get(i).getId(),selectedUserTagsArrayList.get(i).getFullname()));
            }
        }

        for (int i=0;i<wallTagUsers.size();i++){
            postTagIds.add(wallTagUsers.get(i).getUser_id());
        }

        // When the picker returned no users, every tag is removed from the post.
        if (isAllTagsRemoved){
            postTagIds.clear();
        }

        sendPostWallPost(postTagIds, newIds);
    }

    @Override
    public void wallPostDetailsError() {

    }

    @Override
    public void wallPostTagsLoaded(ArrayList<UserTags> userTags) {

    }
}
