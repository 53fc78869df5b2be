/*
 * Shows a tennis player's profile screen in one of two modes, picked from the "from" argument.
 * Own-profile mode reads the signed-in user's data from SharedPreferences and loads stats over the
 * network. View mode parses another player's profile from a JSON string passed in as an argument.
 * Volley StringRequests queued on MyRequests fill shared fields (statsResponse,
 * singleObj/doubleObj, follower counts, the following flag, image URLs), and later click handlers
 * read those fields. Tapping your own picture starts a chain of PhotoSelectActivity, then the
 * gallery or camera, then an oval crop; each result arrives in onActivityResult and the chain ends
 * in sendImage uploading a Base64 JPEG. onCreateView must call setProfileMode before setViews and
 * setListeners, because both read viewMode.
 */
package net.calroren.tennisbook.profile;

import android.Manifest;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.firebaseDB.FirebaseChatFragment;
import net.calroren.tennisbook.firebaseDB.FirebaseDbUser;
import net.calroren.tennisbook.followers.FollowersFollowingFragment;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.helpers.NumberNames;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.newMatch.MatchDateFragment;
import net.calroren.tennisbook.updateProfile.LevelsList;
import net.calroren.tennisbook.updateProfile.UpdateProfileActivity;
import net.calroren.tennisbook.wallPost.WallPostActivity;
import net.calroren.tennisbook.wallPost.WallPostsRepo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is used for setting profile or Viewing another Player Profile
 * Shows Profile Image
 * Player Status (Hand,Age,Gender,Nationality,Terrian)
 * Player Opponents
 * Player Stats All stats and 1v1 stats
 * this fragment receives data from different classes
 * Use the {@link ProfileFragment#newInstance} factory method to
 * create instances of this fragment.
 */
public class ProfileFragment extends Fragment {
    private static final String TAG = "profileFragment";
    /**
     * Bundle keys for the three factory arguments; onCreate reads them back under the same names,
     * so newInstance and onCreate must stay in step.
     */
    private static final String FROM = "from";
    private static final String VIEW_ID = "viewId";
    private static final String VIEW_PROFILE_DATA = "viewdata";
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell results
     * apart; each must differ from the others, from 6 (used for GalleryActivity) and from 203,
     * which onActivityResult treats as the crop result.
     */
    private static final int ACTIVITY_PROFILE_REQUEST_CODE = 5;
    private static final int CAMERA_PICTURE = 4343;
    private static final int GALLERY_PICTURE = 3222;
    public static final int PHOTO_SELECT_RESULT = 300;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    private static final int CAMERA_PERMISSION_CODE = 3290;
    private static final int WALL_POST_REQUEST_CODE = 4392;

    /**
     * Mode selector from the arguments: only the exact value "view" turns on viewMode in
     * setProfileMode.
     */
    private String from;
    /**
     * Id of the viewed player, taken from the arguments; follow, unfollow, chat, new-match and the
     * follower counts use it.
     */
    private String viewId;
    /**
     * JSON text of the viewed player's profile; setViewProfile parses it and it is also passed to
     * MediaFragment.
     */
    private String viewData;
    /**
     * Records which action triggered the storage permission request, so onRequestPermissionsResult
     * can resume it: "share" resumes sharing, "gallery" resumes the gallery pick, any other value
     * (the camera flow sets "img") restarts the camera.
     */
    private String writePermisionsFrom;
    /**
     * The adapter holds this same list object, so setOpponents clears and refills it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<MyOpponentsList> opponentsList = new ArrayList<>();

    /**
     * Passed to GalleryActivity as a Parcelable list by setPicture's "view" branch for non-profile
     * photos; that branch starts the activity only while the list has items.
     */
    private final List<GalleryList> galist = new ArrayList<>();
    private MyOpponentsAdapter adapterOpponents;

    /**
     * Output file for the camera capture. Its path is kept across recreation under "cameraFile",
     * so onActivityResult can still decode it after the fragment is rebuilt.
     */
    private File file;
    /**
     * The picture sendImage uploads; it is read and encoded inside the request's getParams, so it
     * must be set before sendImage queues the request.
     */
    private Bitmap bitmap;

    private View view;
    private ImageView imgProfile, imgNation, imgSurface, imgStats,tb_badge_icon;
    private ImageView floatingActionButton, imgBtnWhatsHappening;
    private SharedPreferences prefs;
    private TextView txtNickname, txtHand, txtLevel, txtAge, txtGender, txtStats, txtOpponentsErrorNewMatch, txtViewAllMatches, txtNewMatchDescr;
    private TextView txtTotalMatches, txtGamesWon, txtGamesLost, txtSetsWon, txtSetsLost, txtMatchesWon, txtMatchesLost;
    private TextView txtGamesWonDescr, txtGamesLostDescr, txtWhatsHappeningDescr, txtEditDescr;
    private LinearLayout edit_layout, opponentsErrorLayout, tournamentLayout, leaguesLayout;
    private LinearLayout profileLayout;
    private RelativeLayout statsLayout, layoutStats, opponentsLayout, layoutWhatsHappening, hiddenStatsLayout;
    /**
     * Per-type caches of the "single" and "double" stats objects; setStats fills each one only
     * while it is empty, so resetStats must replace them before new server data can show.
     */
    private JSONObject singleObj = new JSONObject(), doubleObj = new JSONObject();
    /**
     * Stats type in use: "2" selects the single stats and "4" the double stats; openAllMatches and
     * shareProfile receive it.
     */
    private String statsType = "2";
    /**
     * ProfileIMG and ProfileIMGThumb hold the main image URLs; in view mode the thumb may instead
     * be set to "defaultMan" or "defaultWoman" when no main image exists. nationID and
     * profileSmallName are filled only by setViewProfile.
     */
    private String ProfileIMGThumb = "", ProfileIMG = "", nationID = "", profileSmallName = "";
    /**
     * True only when the "from" argument equals "view"; set once by setProfileMode.
     */
    private Boolean viewMode = false;
    /**
     * The viewed player's id as parsed from the profile JSON's "id" field; only the
     * view-all-matches handler uses it, while the other actions use viewId from the arguments.
     */
    private String viewID = "";
    /**
     * Camera or gallery image URI that is handed to the crop step; kept across recreation together
     * with typeImg and captureType.
     */
    private Uri imgUri = null;
    /**
     * typeImg becomes the "ismain" parameter of the upload, and captureType "profile" routes
     * gallery and camera results into the crop step; both are set before PhotoSelectActivity
     * starts.
     */
    private String typeImg = "", captureType = "";
    /**
     * Raw JSON of the latest stats response; the single/double drop-down parses it again on each
     * tap. While it is still empty, parsing throws and the handler only logs.
     */
    private String statsResponse = "";
    private TextView txtTournamentWins, txtLeaguesWins;
    /**
     * Title counts kept by setPlayerTitles so that shareProfile can draw them onto the shared
     * image.
     */
    private Integer tourWon = 0, leagueWon = 0;
    private TextView txtFollowersNumber, txtFollowingNumber, txtPostsNum;
    private TextView txtFollowersDescr, txtFollowingDescr, txtPostsDescr;
    private RelativeLayout layoutFollowersBtn, layoutFollowingBtn, layoutPostsBtn;
    /**
     * Counts from the follow endpoint; followUser and unFollowUser change userFollowers locally by
     * one without fetching again.
     */
    private long userFollowers = 0, userFollowing = 0, userPosts = 0;
    private LinearLayout layoutFollowChatNewMatch, layoutBtnChat, layoutBtnFollow, layoutBtnNewMatch;
    private TextView txtFollowDescr, txtChatDescr;
    private ImageView imgFollowBtn;

    private OnFragmentInteractionListener mListener;
    /**
     * 1 means the signed-in user follows the viewed player; it comes from the profile JSON and the
     * follow/unfollow responses, and decides which request the follow button sends.
     */
    int following = 0;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ProfileFragment.
     */
    public static ProfileFragment newInstance(String from, String viewId, String viewData) {
        // The arguments bundle lets the three values survive fragment recreation; in view mode
        // viewData must hold the profile JSON that setViewProfile expects.
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(FROM, from);
        args.putString(VIEW_ID, viewId);
        args.putString(VIEW_PROFILE_DATA, viewData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Corrects orientation of a picked or captured image. For content: URIs it reads the
     * MediaStore orientation column, which holds degrees, and rotates by that value. For other
     * URIs it reads the EXIF tag from the file path and maps only the 90, 180 and 270 tags; any
     * other tag, flips included, returns the bitmap unchanged.
     */
    public static Bitmap rotateImageIfRequired(Bitmap img, Context context, Uri selectedImage) throws IOException {

        if (selectedImage.getScheme().equals("content")) {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor c = context.getContentResolver().query(selectedImage, projection, null, null, null);
            // If the query returns no cursor or no row, the bitmap comes back unrotated.
            if (c != null && c.moveToFirst()) {
                final int rotation = c.getInt(0);
                c.close();
                return rotateImage(img, rotation);
            }
            return img;
        } else {
            // getPath only makes sense for file: URIs; onActivityResult builds one with
            // Uri.fromFile before calling this.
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


    /**
     * Rotates around the origin; Bitmap.createBitmap recomputes the bounds, so 90 or 270 degrees
     * swap the size, for example 1000x600 becomes 600x1000. Filtering is on to smooth the
     * resampled pixels.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        return rotatedImg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, "from" stays null; setProfileMode then throws inside its own try and
        // viewMode keeps its default of false.
        if (getArguments() != null) {
            from = getArguments().getString(FROM);
            viewId = getArguments().getString(VIEW_ID);
            viewData = getArguments().getString(VIEW_PROFILE_DATA);
        }
        // Restores the capture state saved in onSaveInstanceState. Without it a recreated fragment
        // would see captureType "" and skip the crop, and a null file would fail the camera
        // decode.
        if (savedInstanceState != null) {
            typeImg = savedInstanceState.getString("typeImg", "");
            captureType = savedInstanceState.getString("captureType", "");
            imgUri = savedInstanceState.getParcelable("imgUri");
            if (savedInstanceState.getString("cameraFile") != null) {
                file = new File(savedInstanceState.getString("cameraFile"));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The file is null until a camera capture has been set up, so only an existing path is
        // saved.
        if (file != null) {
            outState.putString("cameraFile", file.getPath());
        }
        outState.putParcelable("imgUri", imgUri);
        outState.putString("typeImg", typeImg);
        outState.putString("captureType", captureType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_profile, container, false);

        try {
            // This preferences file holds the user id, the token, the profile fields and cached
            // level and country lists that the setters below read.
            prefs = getContext().getSharedPreferences("my_preferences",
                    Context.MODE_PRIVATE);

            // Order matters: setViews shows or hides layouts by viewMode, and setListeners
            // attaches to the views that setViews bound.
            setProfileMode();
            setViews();
            setListeners();

            // View mode fills the screen from the argument JSON at once; own mode reads
            // preferences and starts an asynchronous stats request.
            if (viewMode) {
                setViewProfile(viewData);
            } else {
                setProfile();
            }

            // Runs in both modes; the request's getParams picks the viewed id or the own id from
            // viewMode.
            getFollowersAndPosts();
            // The media section is a child fragment, given "view" or "profile" plus the same
            // viewData.
            getChildFragmentManager().beginTransaction().replace(R.id.profile_media_frame, MediaFragment.newInstance(viewMode ? "view" : "profile", viewData)).commit();

            Analytics.sendScreen(getString(R.string.profile_title));
        } catch (Exception e) {
            Analytics.sendCrashReport(e);
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
        }
        return view;
    }

    /**
     * This method is used to get the Followers, Following and Posts of the player
     */

    private void getFollowersAndPosts() {
        // Expects a response shaped {"status":{"followers":n,"following":n,"posts":n}}; if any of
        // these keys is missing, getLong throws, the JSONException is logged and the displayed
        // counts stay as they were.
        String endPoint = getString(R.string.user_follow);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, endPoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse() returned: " + response);

                        try {
                            JSONObject object = new JSONObject(response);
                            // An empty object or one without "status" is ignored without changing
                            // anything.
                            if (object.length() > 0 && object.has("status")) {
                                JSONObject statusObj = object.getJSONObject("status");
                                userFollowers = statusObj.getLong("followers");
                                userFollowing = statusObj.getLong("following");
                                userPosts = statusObj.getLong("posts");

                                // Runs only after all three counts parsed, so the three labels
                                // update together.
                                setUserFollowersAndPosts();
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onResponse: ", e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("Error.Response", error.getMessage());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body; view mode sends the viewed
                // player's id, own mode sends the stored user id, and both send the token through
                // General.decryptToken.
                Map<String, String> MyData = new HashMap<>();
                if (viewMode) {
                    MyData.put("user_id", viewId);
                } else {
                    MyData.put("user_id", prefs.getString("tennis_book.user_id", ""));
                }
                MyData.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                return MyData;
            }
        };
        MyRequests.getInstance(getActivity()).addToRequestQueue(stringRequest, this.getClass().getName());
    }

    /**
     * Each count under five digits (as General.digitCount reports) counts up from 0 over one
     * second; larger counts are shown at once as text from NumberNames.createString. For example
     * 1234 animates, while 12345 goes through the formatter.
     */
    private void setUserFollowersAndPosts() {
        // Animate the TextView's
        if (General.digitCount(userFollowers, 0) < 5) {
            // The int cast is only reached on the fewer-than-five-digits branch.
            animateTextView((int) userFollowers, txtFollowersNumber);
        } else {
            setFollowBasedOnDigits(General.digitCount(userFollowers, 0), userFollowers, txtFollowersNumber);
        }
        if (General.digitCount(userFollowing, 0) < 5) {
            animateTextView((int) userFollowing, txtFollowingNumber);
        } else {
            setFollowBasedOnDigits(General.digitCount(userFollowing, 0), userFollowing, txtFollowingNumber);
        }
        if (General.digitCount(userPosts, 0) < 5) {
            animateTextView((int) userPosts, txtPostsNum);
        } else {
            setFollowBasedOnDigits(General.digitCount(userPosts, 0), userPosts, txtPostsNum);
        }
    }

    /**
     * The label text comes from NumberNames.createString applied to the decimal string of the
     * value.
     */
    private void setFollowBasedOnDigits(int digitCount, long value, TextView textView) {
        String digitValue = NumberNames.createString(String.valueOf(value));
        textView.setText(digitValue);
    }

    /**
     * This method is used to set id of the Views
     */
    private void setViews() {
        // All findViewById calls share one try, so a missing id stops binding at that point and
        // every field after it stays null.
        try {
            hiddenStatsLayout = (RelativeLayout) view.findViewById(R.id.hidden_stats_layout);
            statsLayout = (RelativeLayout) view.findViewById(R.id.profile_stats_layout);

            layoutFollowersBtn = (RelativeLayout) view.findViewById(R.id.layoutFollowersBtn);
            layoutFollowingBtn = (RelativeLayout) view.findViewById(R.id.layoutFollowingBtn);
            layoutPostsBtn = (RelativeLayout) view.findViewById(R.id.layoutPostsBtn);
            imgBtnWhatsHappening = (ImageView) view.findViewById(R.id.imgBtnWhatsHappening);

            edit_layout = (LinearLayout) view.findViewById(R.id.edit_prof_layout);
            ImageView txtEditProf = (ImageView) view.findViewById(R.id.profile_edit);

            txtEditDescr = (TextView) view.findViewById(R.id.txtEditDescr);
            txtEditDescr.setTypeface(General.getLightTypeface());
            txtFollowDescr = (TextView) view.findViewById(R.id.txtFollowDescr);
            txtChatDescr = (TextView) view.findViewById(R.id.txtChatDescr);
            txtNewMatchDescr = (TextView) view.findViewById(R.id.txtnewMatchDescr);

            layoutWhatsHappening = (RelativeLayout) view.findViewById(R.id.layoutWhatsHappening);

            layoutFollowChatNewMatch = (LinearLayout) view.findViewById(R.id.layoutFollowChatNewMatch);
            layoutBtnChat = (LinearLayout) view.findViewById(R.id.layoutChatBtn);
            layoutBtnFollow = (LinearLayout) view.findViewById(R.id.layoutFollowBtn);
            layoutBtnNewMatch = (LinearLayout) view.findViewById(R.id.layoutNewMatchBtn);

            txtChatDescr.setTypeface(General.getLightTypeface());
            txtFollowDescr.setTypeface(General.getLightTypeface());
            txtNewMatchDescr.setTypeface(General.getLightTypeface());

            // The "what's happening" row is hidden in both modes; the follow/chat/new-match row
            // shows only in view mode and the edit button only on your own profile.
            if (viewMode) {
                layoutWhatsHappening.setVisibility(View.GONE);
                layoutFollowChatNewMatch.setVisibility(View.VISIBLE);
                edit_layout.setVisibility(View.GONE);
            } else {
                layoutFollowChatNewMatch.setVisibility(View.GONE);
                layoutWhatsHappening.setVisibility(View.GONE);
                edit_layout.setVisibility(View.VISIBLE);
            }

            txtViewAllMatches = (TextView) view.findViewById(R.id.txt_profile_view_all_matches);
            txtNickname = (TextView) view.findViewById(R.id.txt_profile_nickname);
            txtHand = (TextView) view.findViewById(R.id.txt_profile_hand);
            txtLevel = (TextView) view.findViewById(R.id.txt_profile_level);
            txtAge = (TextView) view.findViewById(R.id.txt_profile_age);
            txtGender = (TextView) view.findViewById(R.id.txt_profile_gender);
            txtOpponentsErrorNewMatch = (TextView) view.findViewById(R.id.txt_opponents_error_start_match);

            TextView txtOpponentsError = (TextView) view.findViewById(R.id.txt_opponents_error);
            txtOpponentsError.setTypeface(General.getLightTypeface());
            txtOpponentsErrorNewMatch.setTypeface(General.getLightTypeface());

            txtFollowersDescr = (TextView) view.findViewById(R.id.txtFollowersDescr);
            txtFollowingDescr = (TextView) view.findViewById(R.id.txtFollowingDescr);
            txtPostsDescr = (TextView) view.findViewById(R.id.txtPostsDescr);

            txtFollowersNumber = (TextView) view.findViewById(R.id.txtFollowersNumber);
            txtFollowingNumber = (TextView) view.findViewById(R.id.txtFollowingNumber);
            txtPostsNum = (TextView) view.findViewById(R.id.txtPostsNumber);
            imgFollowBtn = (ImageView) view.findViewById(R.id.imgFollowBtn);

            txtFollowersDescr.setTypeface(General.getLightTypeface());
            txtFollowingDescr.setTypeface(General.getLightTypeface());
            txtPostsDescr.setTypeface(General.getLightTypeface());

            txtTotalMatches = (TextView) view.findViewById(R.id.txt_profile_total_matches);
            txtGamesWon = (TextView) view.findViewById(R.id.txt_profile_games_won);
            txtGamesLost = (TextView) view.findViewById(R.id.txt_profile_games_lost);
            txtSetsWon = (TextView) view.findViewById(R.id.txt_profile_sets_won);
            txtSetsLost = (TextView) view.findViewById(R.id.txt_profile_sets_lost);
            txtMatchesWon = (TextView) view.findViewById(R.id.txt_profile_matches_won);
            txtMatchesLost = (TextView) view.findViewById(R.id.txt_profile_matches_lost);

            txtGamesWonDescr = (TextView) view.findViewById(R.id.txt_stats_games_won);
            txtGamesLostDescr = (TextView) view.findViewById(R.id.txt_games_lost);
            txtWhatsHappeningDescr = (TextView) view.findViewById(R.id.txtWhatsHappeningDescr);
            txtWhatsHappeningDescr.setTypeface(General.getLightTypeface());

            imgProfile = (ImageView) view.findViewById(R.id.img_profile_pic);
            imgNation = (ImageView) view.findViewById(R.id.img_profile_nationality);
            imgSurface = (ImageView) view.findViewById(R.id.img_profile_terrain);

            opponentsLayout = (RelativeLayout) view.findViewById(R.id.layout_my_opponents);
            opponentsErrorLayout = (LinearLayout) view.findViewById(R.id.opponents_error_layout);

            RecyclerView recOpponents = (RecyclerView) view.findViewById(R.id.recycler_opponents);
            // Opponents scroll horizontally in one row.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

            // The adapter receives opponentsList itself, which is why setOpponents edits that list
            // in place.
            adapterOpponents = new MyOpponentsAdapter(getContext(), opponentsList, MyOpponentsAdapter.TYPE_PROF_OPPONENT);
            recOpponents.setHasFixedSize(true);
            recOpponents.setFocusable(false);
            recOpponents.setLayoutManager(linearLayoutManager);
            recOpponents.setAdapter(adapterOpponents);
            // In view mode the opponents section and the share icon are hidden, so their listeners
            // never fire there.
            if (viewMode) {
                opponentsLayout.setVisibility(View.GONE);
            }

            profileLayout = (LinearLayout) view.findViewById(R.id.profile_Layout);
            floatingActionButton = (ImageView) view.findViewById(R.id.profile_icon_share);
            if (viewMode) {
                floatingActionButton.setVisibility(View.GONE);
            }

            tournamentLayout = (LinearLayout) view.findViewById(R.id.tournaments_won_layout);
            leaguesLayout = (LinearLayout) view.findViewById(R.id.leagues_won_layout);


            txtTournamentWins = (TextView) view.findViewById(R.id.txt_tournaments_won);
            txtLeaguesWins = (TextView) view.findViewById(R.id.txt_leagues_won);

            txtTournamentWins.setTypeface(General.getMediumTypeface());
            txtLeaguesWins.setTypeface(General.getMediumTypeface());

            imgStats = (ImageView) view.findViewById(R.id.img_profile_stats);
            tb_badge_icon = (ImageView) view.findViewById(R.id.tb_badge_icon);

            // Called last because it changes the size of text views bound above.
            setSmallScreen();
        } catch (Exception e) {
            Analytics.sendCrashReport(e);
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
        }
    }

    private void setSmallScreen() {
        try {
            // Small screens are those with width of at most 480 or height of at most 800 as
            // General reports; either one suffices, so 720x800 counts. The nickname gets a
            // 16-character InputFilter, which TextView.setText applies, so longer names are cut at
            // 16.
            if (General.getScreenWidth(getActivity().getWindowManager()) <= 480 || General.getScreenHeight(getActivity().getWindowManager()) <= 800) {
                int length = 16;
                txtNickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
                // resetStatsTextSizes later sets its own larger sizes on the stats views, which
                // replaces these small-screen sizes once the drop-down is used.
                txtGamesLostDescr.setTextSize(10f);
                txtGamesWonDescr.setTextSize(10f);
                txtGamesWon.setTextSize(20);
                txtGamesLost.setTextSize(20);
                txtMatchesWon.setTextSize(20);
                txtMatchesLost.setTextSize(20);
                txtSetsWon.setTextSize(20);
                txtSetsLost.setTextSize(20);
                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "setSmallScreen() returned: TextView Size Changed To: " + length);
                }

            }
        } catch (Exception e) {
            Analytics.sendCrashReport(e);
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setSmallScreen: ", e);
            }
        }
    }

    /**
     * This method is used to set Listeners on the Views
     */
    private void setListeners() {
        try {
            // Opens UpdateProfileActivity for a result; on RESULT_OK, onActivityResult reloads the
            // profile from preferences and asks the host to refresh its default image.
            edit_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (General.isNetworkAvailable()) {
                            Intent intent = new Intent(getActivity(), UpdateProfileActivity.class);
                            startActivityForResult(intent, ACTIVITY_PROFILE_REQUEST_CODE);
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        Analytics.sendCrashReport(e);
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });

            layoutBtnNewMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Builds {"player":[{"id","name","nationality_id","img"}]} for the viewed
                        // player and opens MatchDateFragment with "toplay" and "1". nationID,
                        // profileSmallName and ProfileIMGThumb come from setViewProfile, so any
                        // that were absent go out as empty strings or a default-image marker.
                        JSONObject parent = new JSONObject();
                        JSONArray array = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("id", viewId);
                        object.put("name", profileSmallName);
                        object.put("nationality_id", nationID);
                        object.put("img", ProfileIMGThumb);
                        array.put(object);
                        parent.put("player", array);

                        MatchDateFragment fragment = MatchDateFragment.newInstance("toplay", parent.toString(), "1");
                        if (mListener != null) {
                            mListener.changeFragment(fragment, "MatchDateFragment");
                        }
                    } catch (JSONException e) {
                        Analytics.sendCrashReport(e);
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });

            layoutBtnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the argument id viewId, not viewID parsed from the JSON.
                    openUserChat(viewId);
                }
            });

            /*
             * On click on Profile image
             * If view mode is false open a Picture Select Activity to upload an image
             * else open a GalleryActivity to show player images
             */
            imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In view mode, tapping opens GalleryActivity only for a real main image;
                    // default icons (URLs ending in icon_woman.jpg or icon_man.jpg) and an empty
                    // ProfileIMG do nothing. In own mode typeImg "1" and captureType "profile" are
                    // set first, because the later gallery, camera and crop results read them to
                    // crop and to upload as the main image.
                    try {
                        if (General.isNetworkAvailable()) {
                            if (viewMode) {
                                if (ProfileIMG.length() > 0) {
                                    if (!ProfileIMG.endsWith("icon_woman.jpg")
                                            && !ProfileIMG.endsWith("icon_man.jpg")) {
                                        Intent intent = new Intent(getActivity(), GalleryActivity.class);
                                        intent.putExtra("ProfileImg", ProfileIMG);
                                        startActivityForResult(intent, 6);
                                    }
                                }
                            } else {
                                typeImg = "1";
                                captureType = "profile";
                                Intent profileSelectIntent = new Intent(getActivity(), PhotoSelectActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("photoType", "profile");
                                bundle.putString("userOrClub", "user");
                                profileSelectIntent.putExtras(bundle);
                                getActivity().setResult(Activity.RESULT_OK, profileSelectIntent);
                                startActivityForResult(profileSelectIntent, PHOTO_SELECT_RESULT);
                            }
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        Analytics.sendCrashReport(e);
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });

            // View mode passes "other" with the JSON-parsed viewID and the viewed player's name,
            // thumb and nation; own mode passes "mine" with the stored user id, profile name and
            // nation id. Both pass the current statsType, so the list matches the chosen single or
            // double stats.
            txtViewAllMatches.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (General.isNetworkAvailable()) {
                            if (viewMode) {
                                if (mListener != null) {
                                    mListener.openAllMatches("other", statsType, viewID, profileSmallName, ProfileIMGThumb, nationID);
                                }
                            } else {
                                if (mListener != null) {
                                    mListener.openAllMatches("mine", statsType, prefs.getString("tennis_book.user_id", ""),
                                            prefs.getString("tennis_book.profile_name", ""), ProfileIMGThumb,
                                            prefs.getString("tennis_book.user_nation_id", ""));
                                }
                            }
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        Analytics.sendCrashReport(e);
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });

            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any tap on the profile area closes an open stats drop-down.
                        if (layoutStats != null) {
                            if (layoutStats.getVisibility() == View.VISIBLE) {
                                layoutStats.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        Analytics.sendCrashReport(e);
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });

            profileLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch unconsumed, so the click listener above
                    // still receives it.
                    if (layoutStats != null) {
                        if (layoutStats.getVisibility() == View.VISIBLE) {
                            layoutStats.setVisibility(View.GONE);
                        }
                    }
                    return false;
                }
            });

            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (General.isNetworkAvailable()) {
                            // Set before the check so that, if the permission dialog appears,
                            // onRequestPermissionsResult resumes sharing on grant; without
                            // permission, shareProfile is not called here.
                            writePermisionsFrom = "share";
                            if (checkPermissionREAD_EXTERNAL_STORAGE(getActivity())) {
                                shareProfile();
                            }
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        Analytics.sendCrashReport(e);
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });

            layoutBtnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends unfollow when the flag is 1 and follow otherwise; the flag only
                    // changes after the server reports success.
                    if (following == 1) {
                        unFollowUser();
                    } else {
                        followUser();
                    }
                }
            });

            layoutFollowersBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follower and following lists open for the viewed player in view mode and for
                    // the signed-in user otherwise, as chosen in openFollow.
                    if (General.isNetworkAvailable()) {
                        openFollow("followers");
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                }
            });

            layoutFollowingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (General.isNetworkAvailable()) {
                        openFollow("following");
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                }
            });

            layoutWhatsHappening.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPostActivity();
                }
            });
        } catch (Exception e) {
            Analytics.sendCrashReport(e);
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setListeners: ", e);
            }
        }
    }

    /**
     * On RESULT_OK, onActivityResult marks the wall for reload and sends the host to home.
     */
    private void openPostActivity() {
        if (General.isNetworkAvailable()) {
            Intent intent = new Intent(getActivity(), WallPostActivity.class);
            startActivityForResult(intent, WALL_POST_REQUEST_CODE);
        } else {
            General.openNetworkError(getActivity(), 1);
        }
    }

    private void openFollow(String type) {
        if (mListener != null) {
            // type is "followers" or "following" and is passed straight to
            // FollowersFollowingFragment.
            FollowersFollowingFragment fragment = FollowersFollowingFragment.newInstance(type, viewMode ? viewId : prefs.getString("tennis_book.user_id", ""));
            mListener.changeFragment(fragment, "FollowersFollowingFragment");
        }
    }

    /**
     * Posts user_id, following_id (the viewed player) and the token. On "status" "success" it
     * clears the flag, lowers the follower count by one and restyles the button; either way it
     * shows the server's "reason". A response without "status" or "reason" throws, is logged, and
     * changes nothing after that point.
     */
    private void unFollowUser() {
        String endPoint = getString(R.string.user_follow_delete_following);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, endPoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("DELETEFOLLOWERRESPONSE", response);

                        try {
                            JSONObject dataResponse = new JSONObject(response);

                            if (dataResponse.getString("status").equals("success")) {
                                following = 0;
                                // Local adjustment only, for example 10 followers become 9; no new
                                // count is fetched.
                                userFollowers-=1;
                                if (General.digitCount(userFollowers, 0) < 5) {
                                    // Under five digits the plain number is written without the
                                    // count-up animation used on first load.
                                    txtFollowersNumber.setText(String.valueOf(userFollowers));
                                } else {
                                    setFollowBasedOnDigits(General.digitCount(userFollowers, 0), userFollowers, txtFollowersNumber);
                                }
                                // Besides restyling, setFollowing flags the wall posts for a
                                // forced reload.
                                setFollowing();

                                MyMessage.showStatusMessages(dataResponse.getString("reason"), MyMessage.MSG_LENGTH, 1);
                            } else {
                                MyMessage.showStatusMessages(dataResponse.getString("reason"), MyMessage.MSG_LENGTH, 0);
                            }

                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onResponse: ", e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error.getLocalizedMessage()));
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();

                MyData.put("user_id", prefs.getString("tennis_book.user_id", ""));
                MyData.put("following_id", String.valueOf(viewId));
                MyData.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                return MyData;
            }
        };
        MyRequests.getInstance(getActivity()).addToRequestQueue(stringRequest, this.getClass().getName());
    }

    /**
     * Same flow as unFollowUser, but sends the viewed player as follower_id and on success sets
     * the flag to 1 and adds one follower, for example 9 becomes 10.
     */
    private void followUser() {
        String endPoint = getString(R.string.user_follow_add_follower);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, endPoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("FOLLOWUSERRESPONSE", response);

                        try {
                            JSONObject dataResponse = new JSONObject(response);

                            if (dataResponse.getString("status").equals("success")) {
                                following = 1;
                                userFollowers+=1;
                                if (General.digitCount(userFollowers, 0) < 5) {
                                    txtFollowersNumber.setText(String.valueOf(userFollowers));
                                } else {
                                    setFollowBasedOnDigits(General.digitCount(userFollowers, 0), userFollowers, txtFollowersNumber);
                                }
                                setFollowing();

                                MyMessage.showStatusMessages(dataResponse.getString("reason"), MyMessage.MSG_LENGTH, 1);
                            } else {
                                MyMessage.showStatusMessages(dataResponse.getString("reason"), MyMessage.MSG_LENGTH, 0);
                            }

                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onResponse: ", e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "onErrorResponse: ", error);
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();

                MyData.put("user_id", prefs.getString("tennis_book.user_id", ""));
                MyData.put("follower_id", viewId);
                MyData.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                // The token is left out of the log
                Map<String, String> loggedData = new HashMap<>(MyData);
                loggedData.remove("user_token");
                Log.d(TAG, "getParams() returned: " + loggedData);
                return MyData;
            }
        };
        MyRequests.getInstance(getActivity()).addToRequestQueue(stringRequest, this.getClass().getName());
    }

    private void openUserChat(String senderId) {
        try {
            // Reads the Firebase node "tennis_book:users"/<id> once. A missing node gives a null
            // user and nothing happens; status 1 opens the chat and any other status shows a "not
            // visible" message.
            DatabaseReference messages = App.getFirebaseDatabaseInstance().child("tennis_book:users").child(senderId);
            messages.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        FirebaseDbUser user = dataSnapshot.getValue(FirebaseDbUser.class);
                        if (user != null) {
                            if (user.getUserStatus() == 1) {
                                // The display name is built as "last first", and the numeric
                                // profile fields are passed as strings; the fragment is added on
                                // top instead of replacing this one, so back returns to the
                                // profile.
                                FirebaseChatFragment chatFragment = FirebaseChatFragment.newInstance(senderId,
                                        "",
                                        "",
                                        user.getLastName() + " " + user.getFirstName(),
                                        String.valueOf(user.getAge()),
                                        String.valueOf(user.getLevelId()),
                                        String.valueOf(user.getHandId()),
                                        user.getLastOnline(),
                                        String.valueOf(user.getNationalityId()),
                                        false,
                                        "",
                                        "message",
                                        false);
                                if (mListener != null) {
                                    mListener.addFragment(chatFragment, "FirebaseChatFragment");
                                }
                            } else {
                                MyMessage.showStatusMessages("This player profile is not visible", MyMessage.MSG_LENGTH, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d(TAG, "onCancelled() returned: " + databaseError.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to share profile with other player in jpeg format
     * of profile image
     */
    private void shareProfile() {
        try {
            ProfileShareView shareView = new ProfileShareView(getActivity());
            Uri uri = shareView.getBitmapFromView(ProfileIMGThumb,
                    txtNickname.getText().toString(), txtLevel.getText().toString(),
                    txtHand.getText().toString(), txtAge.getText().toString(),
                    statsResponse, statsType, prefs.getString("tennis_book.user_gender_id", ""), tourWon, leagueWon);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share image using"));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "shareProfile: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * This method is used to set View Profile mode
     */
    private void setProfileMode() {
        try {
            // A null "from" throws here; the catch leaves viewMode at false, so the own profile is
            // shown.
            if (from.equals("view")) {
                viewMode = true;
            } else {
                viewMode = false;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setProfileMode: ", e);
            }
        }
    }

    /**
     * This method sets Views of the user we want to view
     */

    private void setViewProfile(String viewData) {
        // Parses viewData, expected as {"profile":{...},"images":...,"stats":...}. An empty string
        // shows nothing. Each profile field is optional except "fullname", "id", "allow_stats",
        // "nation_id" and "following"; getString or getInt on a missing one throws and ends the
        // whole method at the outer catch.
        try {
            if (viewData.length() > 0) {
                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "setViewProfileData: " + viewData);
                }
                boolean toShowStats = false;

                JSONObject dataResponse = new JSONObject(viewData);
                if (dataResponse.length() > 0) {
                    String genderId = "";
                    if (dataResponse.has("profile")) {
                        JSONObject profileObj = dataResponse.getJSONObject("profile");
                        viewID = profileObj.getString("id");
                        String fullName = profileObj.getString("fullname");

                        // Long full names fall back to "name": a 20-character full name shows the
                        // short name, while an 18-character one is shown in full.
                        if (fullName.length() >= 19) {
                            String name = profileObj.getString("name");
                            txtNickname.setText(name);
                        } else {
                            txtNickname.setText(fullName);
                        }

                        if (profileObj.has("name")) {
                            profileSmallName = profileObj.getString("name");
                        }
                        if (profileObj.has("gender_id")) {
                            String gender;
                            // Only "1" maps to Male; every other gender id, present but different,
                            // shows Female.
                            boolean malegender = profileObj.getString("gender_id").equals("1");
                            genderId = profileObj.getString("gender_id");
                            if (malegender) {
                                gender = "Male";
                            } else {
                                gender = "Female";
                            }
                            txtGender.setText(gender);
                        }

                        if (profileObj.has("hand_id")) {
                            String hand;

                            // Only "1" maps to Left; every other hand id shows Right.
                            boolean lefthand = profileObj.getString("hand_id").equals("1");
                            if (lefthand) {
                                hand = "Left";
                            } else {
                                hand = "Right";
                            }

                            txtHand.setText(hand);
                        }

                        if (profileObj.has("age")) {
                            txtAge.setText(profileObj.getString("age"));
                        }

                        if (profileObj.has("account_progress_status")) {
                             // The badge is only ever made visible here, never hidden, so it keeps
                             // any earlier state when the flag is not "1".
                             if(profileObj.getString("account_progress_status").equals("1")) {
                                tb_badge_icon.setVisibility(View.VISIBLE);
                            }
                        }

                        if (profileObj.has("level_id")) {
                            // The level list is cached in preferences as a JSON array of
                            // {id,title}. If the cache is missing, the empty string fails to
                            // parse, the list stays empty and the level label keeps its layout
                            // text.
                            List<LevelsList> levelsLists = new ArrayList<>();
                            List<String> levels = new ArrayList<>();

                            try {
                                JSONArray arrayLevels = new JSONArray(prefs.getString("tennis_book.level_response", ""));
                                for (int i = 0; i < arrayLevels.length(); i++) {
                                    levelsLists.add(new LevelsList(arrayLevels.getJSONObject(i).getString("id"),
                                            arrayLevels.getJSONObject(i).getString("title")));
                                }

                                for (int i = 0; i < levelsLists.size(); i++) {
                                    levels.add(levelsLists.get(i).getTitle());
                                }
                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "setViewProfile: ", e);
                                }
                            }

                            // levels holds the titles in the same order as levelsLists, so index i
                            // of one matches index i of the other.
                            for (int i = 0; i < levelsLists.size(); i++) {
                                if (levelsLists.get(i).getId().equals(profileObj.getString("level_id"))) {
                                    txtLevel.setText(levels.get(i));
                                }
                            }
                        }

                        if (profileObj.has("court_id")) {
                            if (profileObj.getString("court_id") != null) {
                                // Court ids 1 to 4 map to clay, grass, hard and carpet; 0 and any
                                // other number leave the surface image as laid out.
                                int court_id = Integer.parseInt(profileObj.getString("court_id"));

                                if (court_id != 0) {

                                    if (court_id == 1) {
                                        imgSurface.setImageResource(R.drawable.clay);
                                    } else if (court_id == 2) {
                                        imgSurface.setImageResource(R.drawable.grass);
                                    } else if (court_id == 3) {
                                        imgSurface.setImageResource(R.drawable.hard);
                                    } else if (court_id == 4) {
                                        imgSurface.setImageResource(R.drawable.carpet);
                                    }
                                }
                            }
                        }

                        // Decides further down whether stats and titles show or a hidden-stats
                        // notice replaces them.
                        toShowStats = profileObj.getString("allow_stats").equals("1");

                        try {
                            // Looks up the player's nation in the cached country list; nationID is
                            // set only on a match, and the icon falls back to the app logo if it
                            // fails to load.
                            JSONArray arrayCountries = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
                            for (int i = 0; i < arrayCountries.length(); i++) {
                                JSONObject obj = arrayCountries.getJSONObject(i);
                                if (profileObj.getString("nation_id").equals(obj.getString("id"))) {
                                    nationID = profileObj.getString("nation_id");
                                    Picasso.with(getContext())
                                            .load(obj.getString("icon"))
                                            .error(R.drawable.logo)
                                            .into(imgNation);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "setViewProfile: ", e);
                        }
                        // Check if Following is 1 or 0
                        following = profileObj.getInt("following");
                        setFollowing();
                    }
                    // Set Images
                    if (dataResponse.has("images")) {
                        try {
                            // "images" is read as a string and parsed again as an array, so an
                            // empty string skips the section entirely.
                            if (dataResponse.getString("images").length() > 0) {
                                JSONArray propictures = new JSONArray(dataResponse.getString("images"));
                                if (propictures.length() > 0) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.d(TAG, "setViewProfile Images: " + propictures);
                                    }

                                    // Get main image
                                    for (int i = 0; i < propictures.length(); i++) {
                                        JSONObject obj = propictures.getJSONObject(i);

                                        if (obj.getString("ismain").equals("1")) {
                                            ProfileIMG = obj.getString("url");
                                            ProfileIMGThumb = obj.getString("url_thumb");
                                        }
                                    }

                                    // The thumb is loaded while ProfileIMG is the test, so a main
                                    // entry with an empty full URL counts as no image. Picasso is
                                    // told to skip the memory cache, so a newly changed picture is
                                    // fetched again.
                                    if (!ProfileIMG.equals("")) {
                                        Picasso.with(getContext())
                                                .load(ProfileIMGThumb)
                                                .transform(new CircleTransform())
                                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                                .into(imgProfile);
                                    } else {
                                        // With no main image, a gender icon is shown and the thumb
                                        // field becomes the marker "defaultMan" or "defaultWoman";
                                        // ProfileIMG stays empty, so tapping the picture opens no
                                        // gallery.
                                        if (genderId.equals("1")) {
                                            ProfileIMGThumb = "defaultMan";
                                            Picasso.with(getContext())
                                                    .load(R.drawable.icon_man)
                                                    .transform(new CircleTransform())
                                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                                    .into(imgProfile);
                                        } else {
                                            ProfileIMGThumb = "defaultWoman";
                                            Picasso.with(getContext())
                                                    .load(R.drawable.icon_woman)
                                                    .transform(new CircleTransform())
                                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                                    .into(imgProfile);
                                        }
                                    }
                                } else if (!genderId.isEmpty()) {
                                    if (genderId.equals("1")) {
                                        ProfileIMGThumb = "defaultMan";
                                        Picasso.with(getContext())
                                                .load(R.drawable.icon_man)
                                                .transform(new CircleTransform())
                                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                                .into(imgProfile);
                                    } else {
                                        ProfileIMGThumb = "defaultWoman";
                                        Picasso.with(getContext())
                                                .load(R.drawable.icon_woman)
                                                .transform(new CircleTransform())
                                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                                .into(imgProfile);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "setViewProfile: ", e);
                            }
                        }
                    }
                    // Set Stats if  allow stats to 1
                    if (toShowStats) {
                        if (dataResponse.has("stats")) {
                            // A stats value that is empty or "[]" counts as no stats; otherwise
                            // the raw text is kept for sharing and the single stats are shown
                            // first.
                            if (dataResponse.getString("stats").length() >= 1 && !dataResponse.getString("stats").equals("[]")) {
                                JSONObject stats = new JSONObject(dataResponse.getString("stats"));
                                statsResponse = dataResponse.getString("stats");
                                statsType = "2";
                                setStats(stats, "2");
                            }
                        }
                        // The title counts are read from the profile object here, not from the
                        // stats.
                        JSONObject titlesObject = dataResponse.getJSONObject("profile");
                        setPlayerTitles(titlesObject.getInt("tournament_wins"), titlesObject.getInt("league_wins"));
                    } else {
                        // When the player disallows stats, the stats block is replaced by the
                        // no-data layout with the hidden-stats message.
                        statsLayout.setVisibility(View.GONE);

                        hiddenStatsLayout.setVisibility(View.VISIBLE);
                        General.setIncludeNoDataLayout(view, getString(R.string.hidden_stats_error), true);
                    }

                }

            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViewProfile: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setFollowing() {

        // Any change of follow state clears WallPostsRepo.myPosts and forces the wall to reload,
        // since the posts shown depend on whom the user follows.
        WallPostsRepo.myPosts = 0;
        WallPostsRepo.toForceReload = true;

        // Followed: unfollow label, orange background, white icon and text. Not followed: follow
        // label, gray background, orange icon and gray text.
        if (following == 1) {
            txtFollowDescr.setText(R.string.txt_unfollow_descr);
            layoutBtnFollow.setBackgroundResource(R.drawable.rounded_corner_orange);
            imgFollowBtn.setColorFilter(App.getAppContext().getResources().getColor(R.color.color_white));
            txtFollowDescr.setTextColor(Color.WHITE);
        } else {
            txtFollowDescr.setText(R.string.txt_follow_descr);
            layoutBtnFollow.setBackgroundResource(R.drawable.gray_rounded_btn);
            imgFollowBtn.setColorFilter(App.getAppContext().getResources().getColor(R.color.LOGO_ORANGE));
            txtFollowDescr.setTextColor(App.getAppContext().getResources().getColor(R.color.light_gray_profile_text_color));
        }
    }

    /**
     * This method is used to set Animation on Textviews
     */
    public void animateTextView(final int changesFrom, final TextView textView) {
        try {
            // Counts from 0 to the target over 1000 ms. The custom evaluator rounds start + (end -
            // start) * fraction, so the label only ever shows whole numbers; for target 40 at
            // fraction 0.5 it shows 20. A target of 0 just shows 0.
            ValueAnimator animator = new ValueAnimator();
            animator.setObjectValues(0, changesFrom);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    textView.setText(String.valueOf(animation.getAnimatedValue()));
                }
            });
            animator.setEvaluator(new TypeEvaluator<Integer>() {
                public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                    return Math.round(startValue + (endValue - startValue) * fraction);
                }
            });
            animator.setDuration(1000);
            animator.start();

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "animateTextView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * This method is used to set player data from SharedPreferences
     */
    private void setProfile() {
        try {
            // The full name is "last first" from preferences; at 19 characters or more the stored
            // profile name is shown instead, as in view mode.
            String fullName = prefs.getString("tennis_book.user_last_name", "") + " " + prefs.getString("tennis_book.user_first_name", "");
            if (fullName.length() >= 19) {
                String profileName = prefs.getString("tennis_book.profile_name", "");
                txtNickname.setText(profileName);
            } else {
                txtNickname.setText(fullName);
            }
            txtHand.setText(prefs.getString("tennis_book.user_hand", ""));
            txtAge.setText(prefs.getString("tennis_book.user_birth", ""));
            txtGender.setText(prefs.getString("tennis_book.user_gender", ""));

            // Picture, court and level come from preferences at once; getStats runs asynchronously
            // and fills stats, opponents, titles and the badge when its response arrives.
            setProfileImage();
            setCourt();

            getStats("2");
            setLevel();

            // Wires the drop-down right away; until the stats response arrives its handlers find
            // statsResponse empty and only log.
            setStatsDropDown();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setProfile: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * This method is used to set Stats dropdown
     */
    private void setStatsDropDown() {

        // Called from setProfile and again at the end of every setStats, so the listeners are set
        // again each time and each new one replaces the one before.
        try {

            txtStats = (TextView) view.findViewById(R.id.txt_stats);
            layoutStats = (RelativeLayout) view.findViewById(R.id.stats_custom_drop);

            LinearLayout drop_single = (LinearLayout) layoutStats.findViewById(R.id.drop_single);
            LinearLayout drop_double = (LinearLayout) layoutStats.findViewById(R.id.drop_double);
            // Set Single for first stats on click

            imgStats.setImageResource(R.drawable.onevs_small);
            // A tap on the open overlay itself closes it.
            layoutStats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (layoutStats.getVisibility() == View.VISIBLE) {
                            layoutStats.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Analytics.sendCrashReport(e);
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });
            txtStats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (layoutStats.getVisibility() == View.VISIBLE) {
                            // Closing fades over 200 ms and sets GONE only when the fade ends
                            // (withEndAction needs API 16); older devices hide it at once.
                            if (Build.VERSION.SDK_INT >= 16) {
                                layoutStats.animate().setDuration(200)
                                        .alpha(0).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutStats.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                layoutStats.setVisibility(View.GONE);
                            }
                        } else {
                            layoutStats.setVisibility(View.VISIBLE);
                            // Starts fully transparent so the 200 ms animation fades it in.
                            layoutStats.setAlpha(0f);
                            layoutStats.animate().setDuration(200).alpha(1f);
                        }
                    } catch (Exception e) {
                        Analytics.sendCrashReport(e);
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });

            // Set Single for first stats on click
            drop_single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (General.isNetworkAvailable()) {
                            try {
                                // Sizes are reset first, so shrinking applied for a long number of
                                // the other type does not carry over.
                                resetStatsTextSizes();
                                // Parses the saved response again; if singleObj is already cached,
                                // setStats uses the cache and this object is only checked to be
                                // non-empty.
                                setStats(new JSONObject(statsResponse), "2");
                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "onClick: ", e);
                                }
                            }
                            statsType = "2";
                            txtStats.setText("SINGLE STATS");
                            imgStats.setImageResource(R.drawable.onevs_small);

                            // The overlay is normally open when an item inside it is tapped, so
                            // this branch fades it closed.
                            if (layoutStats.getVisibility() == View.VISIBLE) {
                                if (Build.VERSION.SDK_INT >= 16) {
                                    layoutStats.animate().setDuration(200).alpha(0)
                                            .withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    layoutStats.setVisibility(View.GONE);
                                                }
                                            });
                                } else {
                                    layoutStats.setVisibility(View.GONE);
                                }
                            } else {
                                layoutStats.setVisibility(View.VISIBLE);
                                layoutStats.setAlpha(0f);
                                layoutStats.animate().setDuration(200).alpha(1f);
                            }
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        Analytics.sendCrashReport(e);
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });
            // Set Double for first stats on click
            drop_double.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (General.isNetworkAvailable()) {
                            try {
                                resetStatsTextSizes();
                                // The first tap reads the "double" object from the saved response
                                // into doubleObj; later taps reuse that cache.
                                setStats(new JSONObject(statsResponse), "4");
                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "onClick: ", e);
                                }
                            }
                            statsType = "4";
                            txtStats.setText("DOUBLE STATS");
                            imgStats.setImageResource(R.drawable.twovs_small);

                            if (layoutStats.getVisibility() == View.VISIBLE) {
                                if (Build.VERSION.SDK_INT >= 16) {
                                    layoutStats.animate().setDuration(200)
                                            .alpha(0).withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            layoutStats.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    layoutStats.setVisibility(View.GONE);
                                }

                            } else {
                                layoutStats.setVisibility(View.VISIBLE);
                                layoutStats.setAlpha(0f);
                                layoutStats.animate().setDuration(200).alpha(1f);
                            }

                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        Analytics.sendCrashReport(e);
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setStatsDropDown: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * This method is used to set User Level to textview
     * From SharedPreferences
     */
    private void setLevel() {
        // Same lookup as in setViewProfile, but the level id comes from the stored
        // "tennis_book.user_level". A missing cache leaves the label unchanged.
        try {
            List<LevelsList> levelsLists = new ArrayList<>();
            List<String> levels = new ArrayList<>();

            try {
                JSONArray arrayLevels = new JSONArray(prefs.getString("tennis_book.level_response", ""));
                for (int i = 0; i < arrayLevels.length(); i++) {
                    levelsLists.add(new LevelsList(arrayLevels.getJSONObject(i).getString("id"),
                            arrayLevels.getJSONObject(i).getString("title")));
                }

                for (int i = 0; i < levelsLists.size(); i++) {
                    levels.add(levelsLists.get(i).getTitle());
                }
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setLevel: ", e);
                }
            }

            for (int i = 0; i < levelsLists.size(); i++) {
                if (levelsLists.get(i).getId().equals(prefs.getString("tennis_book.user_level", ""))) {
                    txtLevel.setText(levels.get(i));
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setLevel: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * When calling this class you must give param type
     *
     * @param type to set
     *             1.) To Open Camera as parameter write camera
     *             2.) To Open Gallery as parameter write gallery
     *             3.) To Open Gallery in viewMode as parameter write view
     */
    public void setPicture(String type, String photoType) {
        try {
            if (!viewMode) {
                // To set Picture from Gallery
                if (type.equals("gallery")) {
                    // If this returns false, the permission request has already started; setting
                    // writePermisionsFrom just after still works because the result is delivered
                    // later.
                    if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                        galleryIntent.setType("image/*");
                        galleryIntent.putExtra("return-data", true);
                        startActivityForResult(galleryIntent, GALLERY_PICTURE);
                    } else {
                        writePermisionsFrom = "gallery";
                        Log.d("MyApp", "Request permission");
                    }
                }
                // To set Picture from Camera
                else if (type.equals("camera")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // These extras ask the camera app for the front lens when
                    // General.checkCameraFront allows; camera apps may ignore them.
                    if (General.checkCameraFront()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                        } else {
                            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        }
                    }
                    // On API 23 and up the capture needs storage and camera permission, and the
                    // output file sits in the public Pictures/TennisBook folder shared through
                    // FileProvider under the authority <package>.provider. Below API 23 a fixed
                    // tbPicture.jpg in the app's external files folder is used with a file: URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        writePermisionsFrom = "img";
                        if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                            if (checksCameraPermission()) {
                                file = getOutputMediaFile();
                                String authorities = getContext().getApplicationContext().getPackageName() + ".provider";
                                imgUri = FileProvider.getUriForFile(getContext(), authorities, file);
                            } else {
                                Log.d("MyApp", "Request permission");
                                // On grant, onRequestPermissionsResult calls setPicture("camera",
                                // "profile") again, which now passes this check.
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                            }
                        }
                    } else {
                        file = new File(getContext().getExternalFilesDir(null)
                                .getAbsolutePath() + File.separator + "tbPicture.jpg");
                        imgUri = Uri.fromFile(file);
                    }
                    // The camera starts only when an output URI exists; the photo is written there
                    // and not returned in the result intent.
                    if (imgUri != null) {
                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "setPicture() returned: Uri is " + imgUri);
                        }
                        if (imgUri != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                        }
                        startActivityForResult(intent, CAMERA_PICTURE);
                    }
                } else if (type.equals("view")) {
                    if (photoType.equals("profile")) {
                        if (ProfileIMG.length() > 0) {
                            Intent intent = new Intent(getActivity(), GalleryActivity.class);
                            intent.putExtra("ProfileImg", ProfileIMG);
                            startActivityForResult(intent, 6);
                        }
                    } else {
                        if (galist.size() > 0) {
                            Intent intent = new Intent(getActivity(), GalleryActivity.class);
                            intent.putExtra("Position", 0);
                            intent.putParcelableArrayListExtra("Gallerylist", (ArrayList<? extends Parcelable>) galist);
                            startActivityForResult(intent, 6);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setPicture: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * This method is used to get stats from server
     */
    private void getStats(final String type) {
        // Posts the stored user id and token to the stats URL. The response must carry
        // "account_progress_status", "tournament_wins" and "league_wins" as well as
        // "single"/"double" objects for setStats; "opponents" is optional. A missing required key
        // throws inside onResponse, which is logged and reported, and the steps after it are
        // skipped.
        try {

            if (General.isNetworkAvailable()) {
                // getResources needs the fragment attached, so no request is sent while detached.
                if (isAdded()) {
                    String url = getResources().getString(R.string.player_stats_url);
                    StringRequest request = new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject responseObject = new JSONObject(response);
                                        if (Constants.DEBUG_MODE) {
                                            Log.d(TAG, "onResponse() returned: " + responseObject);
                                        }
                                        // Saved first so setProfileBadge, which reads it back from
                                        // preferences, sees the new value.
                                        prefs.edit().putString("tennis_book.user_account_progress", String.valueOf(responseObject.getString("account_progress_status"))).apply();
                                        // Kept so the single/double drop-down can redraw without a
                                        // new request.
                                        statsResponse = String.valueOf(responseObject);
                                        setStats(responseObject, type);

                                        setProfileBadge();

                                        if (responseObject.has("opponents")) {
                                            // The opponents array is cached under
                                            // "tennis_book.user_opponents", and setOpponents reads
                                            // it back from there.
                                            prefs.edit().putString("tennis_book.user_opponents", String.valueOf(responseObject.getJSONArray("opponents"))).apply();
                                            setOpponents();
                                        }

                                        // Runs last, so a missing "opponents" key does not prevent
                                        // the titles from showing.
                                        setPlayerTitles(responseObject.getInt("tournament_wins"), responseObject.getInt("league_wins"));

                                    } catch (JSONException e) {
                                        if (Constants.DEBUG_MODE) {
                                            Log.e(TAG, "onResponse: ", e);
                                        }
                                        Analytics.sendCrashReport(e);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onErrorResponse: ", error);
                            }
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Volley calls this when it builds the body; only the copy without the
                            // token is logged.
                            Map<String, String> params = new HashMap<>();
                            params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                            params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                            if (Constants.DEBUG_MODE) {
                                // The token is left out of the log
                                Map<String, String> loggedParams = new HashMap<>(params);
                                loggedParams.remove("user_token");
                                Log.d(TAG, "getParams() returned: " + loggedParams);
                            }
                            return params;
                        }
                    };
                    MyRequests.getInstance(getActivity()).addToRequestQueue(request, this.getClass().getName());
                }
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getStats: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setProfileBadge() {
        try{

            // Shows the badge only for "1" and never hides it, so it stays visible once shown.
            if (prefs.getString("tennis_book.user_account_progress", "").equals("1")) {
                tb_badge_icon.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setProfileBadge: ",e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * This method is used to set Tournaments and League titles
     */
    private void setPlayerTitles(int tournamentWins, int leagueWins) {
        try {
            // Saved before display so shareProfile can include the counts even when they are 0.
            tourWon = tournamentWins;
            leagueWon = leagueWins;
            // A layout appears only for a positive count and is never hidden again here; 3 wins
            // show "(3)", 0 leaves the layout as laid out.
            if (tournamentWins > 0) {
                txtTournamentWins.setText("(" + String.valueOf(tournamentWins) + ")");
                tournamentLayout.setVisibility(View.VISIBLE);
            }
            if (leagueWins > 0) {
                txtLeaguesWins.setText("(" + String.valueOf(leagueWins) + ")");
                leaguesLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setPlayerTitles: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void resetStatsTextSizes() {
        try {
            // Base sizes restored before each drop-down redraw; without this a number that shrank
            // the text, such as 1234 setting size 30, would keep the small size when a two-digit
            // value is shown next.
            txtTotalMatches.setTextSize(50);
            txtMatchesWon.setTextSize(30);
            txtMatchesLost.setTextSize(30);
            txtSetsWon.setTextSize(30);
            txtSetsLost.setTextSize(30);
            txtGamesWon.setTextSize(35);
            txtGamesLost.setTextSize(35);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "resetStatsTextSizes: ", e);
            }
        }
    }

    /**
     * This method is used to set stats from server response
     */
    private void setStats(JSONObject object, String type) {
        try {
            // Recorded first, so the view-all-matches handler and shareProfile use the type shown
            // even if parsing fails below.
            statsType = type;
            // An empty object is ignored, leaving the labels as they were.
            if (object.length() > 0) {
                try {
                    JSONObject jsonObjectStats = new JSONObject();
                    if (type.equals("2")) {
                        // The first object cached for each type wins; a newer response only shows
                        // after resetStats empties the caches. A type other than "2" or "4" leaves
                        // an empty object whose getString throws and is logged.
                        if (singleObj.length() == 0) {
                            singleObj = object.getJSONObject("single");
                            jsonObjectStats = singleObj;
                        } else {
                            jsonObjectStats = singleObj;
                        }
                    } else if (type.equals("4")) {
                        if (doubleObj.length() == 0) {
                            doubleObj = object.getJSONObject("double");
                            jsonObjectStats = doubleObj;
                        } else {
                            jsonObjectStats = doubleObj;
                        }
                    }

                    // Every field must be a numeric string; anything else throws
                    // NumberFormatException, which the outer catch reports. Values shorter than
                    // three characters count up from 0, and longer ones are set at once and shrink
                    // the font by length.
                    int totalMatches = Integer.parseInt(jsonObjectStats.getString("total"));
                    if (jsonObjectStats.getString("total").length() < 3) {
                        txtTotalMatches.setText("");
                        animateTextView(totalMatches, txtTotalMatches);
                    } else {
                        txtTotalMatches.setText(jsonObjectStats.getString("total"));
                        // Resize Textview with matches text

                        if (General.isTablet()) {
                            // On tablets only six or more characters shrink the font (to 20). On
                            // phones 3 characters give 40, 4 give 30, 5 give 20, 6 give 12 and 7
                            // or more give 10.
                            if (txtTotalMatches.getText().length() >= 6) {
                                txtTotalMatches.setTextSize(20);
                            }
                        } else {
                            if (txtTotalMatches.getText().length() == 3) {
                                txtTotalMatches.setTextSize(40);
                            } else if (txtTotalMatches.getText().length() == 4) {
                                txtTotalMatches.setTextSize(30);
                            } else if (txtTotalMatches.getText().length() == 5) {
                                txtTotalMatches.setTextSize(20);
                            } else if (txtTotalMatches.getText().length() == 6) {
                                txtTotalMatches.setTextSize(12);
                            } else if (txtTotalMatches.getText().length() >= 7) {
                                txtTotalMatches.setTextSize(10);
                            }
                        }
                    }

                    int matchesWon = Integer.parseInt(jsonObjectStats.getString("match_won"));
                    if (jsonObjectStats.getString("match_won").length() < 3) {
                        txtMatchesWon.setText("");
                        animateTextView(matchesWon, txtMatchesWon);

                    } else {
                        txtMatchesWon.setText(jsonObjectStats.getString("match_won"));
                        // Resize Textview with matches won text
                        if (General.isTablet()) {
                            // Won and lost share one row, so some cases resize both. On a phone
                            // "123" sets both to 25, while "1234" or "12345" sets only the won
                            // label to 20.
                            if (txtMatchesWon.getText().length() >= 6) {
                                txtMatchesWon.setTextSize(18);
                                txtMatchesLost.setTextSize(18);
                            }
                        } else {
                            if (txtMatchesWon.getText().length() == 3) {
                                txtMatchesLost.setTextSize(25);
                                txtMatchesWon.setTextSize(25);
                            } else if (txtMatchesWon.getText().length() == 4) {
                                txtMatchesWon.setTextSize(20);
                            } else if (txtMatchesWon.getText().length() == 5) {
                                txtMatchesWon.setTextSize(20);
                            } else {
                                if (txtMatchesWon.getText().length() >= 6) {
                                    txtMatchesWon.setTextSize(10);
                                }
                            }
                        }
                    }


                    int matchesLost = Integer.parseInt(jsonObjectStats.getString("match_lost"));
                    if (jsonObjectStats.getString("match_lost").length() < 3) {
                        txtMatchesLost.setText("");
                        animateTextView(matchesLost, txtMatchesLost);
                    } else {
                        txtMatchesLost.setText(jsonObjectStats.getString("match_lost"));
                        // Resize Textview with matches lost text
                        if (General.isTablet()) {
                            // Mirrors the won rules: three characters size both labels to 25, and
                            // longer values shrink only the lost label.
                            if (txtMatchesLost.getText().length() >= 6) {
                                txtMatchesWon.setTextSize(18);
                                txtMatchesLost.setTextSize(18);
                            }
                        } else {
                            if (txtMatchesLost.getText().length() == 3) {
                                txtMatchesLost.setTextSize(25);
                                txtMatchesWon.setTextSize(25);
                            } else if (txtMatchesLost.getText().length() == 4) {
                                txtMatchesLost.setTextSize(20);
                            } else if (txtMatchesLost.getText().length() == 5) {
                                txtMatchesLost.setTextSize(20);
                            } else if (txtMatchesLost.getText().length() >= 6) {
                                txtMatchesLost.setTextSize(10);
                            }
                        }
                    }

                    int setsWon = Integer.parseInt(jsonObjectStats.getString("sets_won"));
                    // "<= 2" is the same test as "< 3" used above; one- and two-character values
                    // animate.
                    if (jsonObjectStats.getString("sets_won").length() <= 2) {
                        txtSetsWon.setText("");
                        animateTextView(setsWon, txtSetsWon);
                    } else {
                        txtSetsWon.setText(jsonObjectStats.getString("sets_won"));
                        // Resize Textview with sets won text
                        if (General.isTablet()) {
                            if (txtSetsWon.getText().length() >= 6) {
                                txtSetsWon.setTextSize(18);
                                txtSetsLost.setTextSize(18);
                            }
                        } else {
                            // Sets labels always resize as a pair on phones: 3 characters give 20,
                            // 4 give 15, 5 give 12 and 6 or more give 10.
                            if (txtSetsWon.getText().length() == 3) {
                                txtSetsWon.setTextSize(20);
                                txtSetsLost.setTextSize(20);
                            } else if (txtSetsWon.getText().length() == 4) {
                                txtSetsWon.setTextSize(15);
                                txtSetsLost.setTextSize(15);
                            } else if (txtSetsWon.getText().length() == 5) {
                                txtSetsWon.setTextSize(12);
                                txtSetsLost.setTextSize(12);
                            } else if (txtSetsWon.getText().length() >= 6) {
                                txtSetsWon.setTextSize(10);
                                txtSetsLost.setTextSize(10);
                            }
                        }
                    }

                    int setsLost = Integer.parseInt(jsonObjectStats.getString("sets_lost"));
                    if (jsonObjectStats.getString("sets_lost").length() <= 2) {
                        txtSetsLost.setText("");
                        animateTextView(setsLost, txtSetsLost);
                    } else {
                        txtSetsLost.setText(jsonObjectStats.getString("sets_lost"));
                        // Resize Textview with sets lost text
                        if (General.isTablet()) {
                            if (txtSetsLost.getText().length() >= 6) {
                                txtSetsWon.setTextSize(18);
                                txtSetsLost.setTextSize(18);
                            }
                        } else {
                            if (txtSetsLost.getText().length() == 3) {
                                txtSetsWon.setTextSize(20);
                                txtSetsLost.setTextSize(20);
                            } else if (txtSetsLost.getText().length() == 4) {
                                txtSetsLost.setTextSize(15);
                                txtSetsWon.setTextSize(15);
                            } else if (txtSetsLost.getText().length() == 5) {
                                txtSetsLost.setTextSize(12);
                                txtSetsWon.setTextSize(12);
                            } else if (txtSetsLost.getText().length() >= 6) {
                                txtSetsLost.setTextSize(10);
                                txtSetsWon.setTextSize(10);
                            }
                        }
                    }

                    int gamesWon = Integer.parseInt(jsonObjectStats.getString("games_won"));
                    if (jsonObjectStats.getString("games_won").length() <= 2) {
                        txtGamesWon.setText("");
                        animateTextView(gamesWon, txtGamesWon);
                    } else {
                        txtGamesWon.setText(jsonObjectStats.getString("games_won"));
                        // Resize Textview with games won text
                        if (General.isTablet()) {
                            if (txtGamesWon.getText().length() >= 6) {
                                txtGamesWon.setTextSize(18);
                                txtGamesLost.setTextSize(18);
                            }
                        } else {
                            // Games labels resize as a pair: 3 or 4 characters give 20, 5 give 12
                            // and 6 or more give 10.
                            if (txtGamesWon.getText().length() == 3) {
                                txtGamesWon.setTextSize(20);
                                txtGamesLost.setTextSize(20);
                            } else if (txtGamesWon.getText().length() == 4) {
                                txtGamesWon.setTextSize(20);
                                txtGamesLost.setTextSize(20);
                            } else if (txtGamesWon.getText().length() == 5) {
                                txtGamesWon.setTextSize(12);
                                txtGamesLost.setTextSize(12);
                            } else if (txtGamesWon.getText().length() >= 6) {
                                txtGamesWon.setTextSize(10);
                                txtGamesLost.setTextSize(10);
                            }
                        }
                    }

                    int gamesLost = Integer.parseInt(jsonObjectStats.getString("games_lost"));
                    if (jsonObjectStats.getString("games_lost").length() <= 2) {
                        txtGamesLost.setText("");
                        animateTextView(gamesLost, txtGamesLost);
                    } else {
                        txtGamesLost.setText(jsonObjectStats.getString("games_lost"));
                        // Resize Textview with games lost text
                        if (General.isTablet()) {
                            if (txtGamesLost.getText().length() >= 6) {
                                txtGamesWon.setTextSize(18);
                                txtGamesLost.setTextSize(18);
                            }
                        } else {
                            if (txtGamesLost.getText().length() == 3) {
                                txtGamesLost.setTextSize(20);
                                txtGamesWon.setTextSize(20);
                            } else if (txtGamesLost.getText().length() == 4) {
                                txtGamesLost.setTextSize(20);
                                txtGamesWon.setTextSize(20);
                            } else if (txtGamesLost.getText().length() == 5) {
                                txtGamesLost.setTextSize(12);
                                txtGamesWon.setTextSize(12);
                            } else if (txtGamesLost.getText().length() >= 6) {
                                txtGamesLost.setTextSize(10);
                                txtGamesWon.setTextSize(10);
                            }
                        }
                    }

                    // Wires the drop-down listeners again after each redraw.
                    setStatsDropDown();
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setStats: ", e);
                    }
                }
            }
        } catch (NumberFormatException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setStats: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * This method is used to set Court from SharedPreferences
     */
    private void setCourt() {
        try {
            // An empty preference is skipped. Ids 1 to 4 map to clay, grass, hard and carpet as in
            // setViewProfile; a non-numeric value throws and is reported by the broad catch.
            if (!prefs.getString("tennis_book.user_court_id", "").equals("")) {

                int court_id = Integer.parseInt(prefs.getString("tennis_book.user_court_id", ""));

                if (court_id != 0) {
                    if (court_id == 1) {
                        imgSurface.setImageResource(R.drawable.clay);
                    } else if (court_id == 2) {
                        imgSurface.setImageResource(R.drawable.grass);
                    } else if (court_id == 3) {
                        imgSurface.setImageResource(R.drawable.hard);
                    } else if (court_id == 4) {
                        imgSurface.setImageResource(R.drawable.carpet);
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setCourt: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * This method is used tho set User Profile
     * Image and Nationality Image
     */
    private void setProfileImage() {
        try {
            // Reads the stored image list, written by sendImage after an upload, and shows the
            // thumb of the entry with "ismain" "1" (the last one if there are several), falling
            // back to the logo on a load error. With no main image, or an empty array, the gender
            // icon is used, and gender id "1" means the man icon. An empty preference leaves the
            // picture unchanged.
            if (!prefs.getString("tennis_book.user_images", "").equals("")) {
                String allimages = prefs.getString("tennis_book.user_images", "");
                JSONArray images = new JSONArray(allimages);
                if (images.length() > 0) {
                    Log.e("Images", String.valueOf(images));
                    for (int i = 0; i < images.length(); i++) {
                        JSONObject object = images.getJSONObject(i);
                        if (object.getString("ismain").equals("1")) {
                            ProfileIMG = object.getString("url");
                            ProfileIMGThumb = object.getString("url_thumb");
                        }
                    }

                    if (!ProfileIMG.equals("")) {
                        Picasso.with(getContext())
                                .load(ProfileIMGThumb)
                                .transform(new CircleTransform())
                                .error(R.drawable.logo)
                                .into(imgProfile);
                    } else {
                        if (prefs.getString("tennis_book.user_gender_id", "").equals("1")) {
                            Picasso.with(getContext())
                                    .load(R.drawable.icon_man)
                                    .transform(new CircleTransform())
                                    .into(imgProfile);
                        } else {
                            Picasso.with(getContext())
                                    .load(R.drawable.icon_woman)
                                    .transform(new CircleTransform())
                                    .into(imgProfile);
                        }
                    }

                } else if (prefs.getString("tennis_book.user_gender_id", "").equals("1")) {
                    Picasso.with(getContext())
                            .load(R.drawable.icon_man)
                            .transform(new CircleTransform())
                            .into(imgProfile);
                } else {
                    Picasso.with(getContext())
                            .load(R.drawable.icon_woman)
                            .transform(new CircleTransform())
                            .into(imgProfile);
                }
            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setProfileImage: ", e);
            }
            Analytics.sendCrashReport(e);
        }
        // A separate try, so a failure with the images does not stop the flag loading; the flag is
        // the icon of the cached country whose id equals the stored nation id.
        try {
            JSONArray al = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
            for (int i = 0; i < al.length(); i++) {
                JSONObject obj = al.getJSONObject(i);
                if (prefs.getString("tennis_book.user_nation_id", "").equals(obj.getString("id"))) {
                    Picasso.with(getContext())
                            .load(obj.getString("icon"))
                            .into(imgNation);
                }
            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setProfileImage: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * This method add to Opponents list all opponents data from SharedPreferences
     */
    private void setOpponents() {
        try {
            // Cleared first, so repeated stats responses do not duplicate entries; this must stay
            // in-place clearing because the adapter shares the list.
            opponentsList.clear();
            if (!prefs.getString("tennis_book.user_opponents", "").equals("")) {
                try {
                    // Reads the array that getStats has just cached; each entry needs id, name,
                    // img and an int status, and a missing key ends parsing at the JSONException
                    // catch.
                    JSONArray dayselement = new JSONArray(prefs.getString("tennis_book.user_opponents", ""));
                    if (dayselement.length() > 0) {
                        for (int i = 0; i < dayselement.length(); i++) {
                            JSONObject date = dayselement.getJSONObject(i);
                            opponentsList.add(new MyOpponentsList(date.getString("id"),
                                    date.getString("name"),
                                    date.getString("img"),
                                    date.getInt("status")));
                        }
                        if (opponentsList.size() > 0) {
                            adapterOpponents.notifyDataSetChanged();
                        }
                    } else {
                        // An empty array shows the no-opponents layout, whose link opens
                        // MatchDateFragment with empty player data and "1".
                        opponentsErrorLayout.setVisibility(View.VISIBLE);
                        txtOpponentsErrorNewMatch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    MatchDateFragment fragment = MatchDateFragment.newInstance("", "", "1");
                                    if (mListener != null) {
                                        mListener.changeFragment(fragment, "MatchDateFragment");
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onClick: ", e);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setOpponents: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            }
            if (opponentsList.size() >= 1) {
                // Opponent taps open their profile only when status is 1; other statuses show a
                // "not visible" message.
                adapterOpponents.setOnMenuItemClickListener(new MyOpponentsAdapter.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            if (opponentsList.get(position).getStatus() == 1) {
                                if (mListener != null) {
                                    mListener.goToUserProfile("replace", "view", opponentsList.get(position).getId());
                                }
                            } else {
                                MyMessage.showStatusMessages("This player profile is not visible", MyMessage.MSG_LENGTH, 0);
                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onItemClick: ", e);
                            }
                            Analytics.sendCrashReport(e);
                        }
                    }
                });

            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setOpponents: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * This is the only method used to send image to server
     * The current bitmap is sent, with type passed as the ismain value
     */

    private void sendImage(final String type) {
        // On success the server's "images" array replaces the stored "tennis_book.user_images" and
        // setProfileImage redraws from it. Otherwise the "reason" is shown, or "Try again." when
        // there is none; an empty response body is ignored.
        if (General.isNetworkAvailable()) {
            String url = getResources().getString(R.string.img_profile_post);

            StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (Constants.DEBUG_MODE) {
                        Log.d(TAG, "PictureAdd onResponse() returned: " + response);
                    }
                    try {
                        if (response.length() > 0) {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("success")) {
                                prefs.edit().putString("tennis_book.user_images", String.valueOf(jsonObject.getJSONArray("images"))).apply();
                                // The server's "message" is shown when present, else a fixed
                                // confirmation.
                                if (jsonObject.has("message")) {
                                    MyMessage.showStatusMessages(jsonObject.getString("message"), MyMessage.MSG_LENGTH, 1);
                                } else {
                                    MyMessage.showStatusMessages("Profile Picture has changed.", MyMessage.MSG_LENGTH, 1);
                                }
                                setProfileImage();
                            } else if (jsonObject.has("reason")) {
                                MyMessage.showStatusMessages(jsonObject.getString("reason"), MyMessage.MSG_LENGTH, 0);
                            } else {
                                MyMessage.showStatusMessages("Try again.", MyMessage.MSG_LENGTH, 0);
                            }
                        }
                    } catch (JSONException e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onResponse: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onErrorResponse: ", error);
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Encoding runs when Volley builds the body, so it uses whatever bitmap the
                    // field holds at that moment; with no bitmap "img" is sent as "false".
                    String converetedImage = "";
                    if (bitmap != null) {
                        converetedImage = getStringImage(bitmap);
                    }
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                    params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                    params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                    params.put("ismain", type);

                    if (bitmap != null && !converetedImage.equals("")) {
                        params.put("img", converetedImage);
                    } else {
                        params.put("img", "false");
                    }

                    if (Constants.DEBUG_MODE) {
                        // The token is left out of the log
                        Map<String, String> loggedParams = new HashMap<>(params);
                        loggedParams.remove("user_token");
                        Log.i("IMAGES PARAMS", String.valueOf(loggedParams));
                    }

                    return params;
                }
            };
            // Queued through addToRequestQueueNoCache, unlike the other requests in this file.
            MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(postRequest, this.getClass().getName());
        } else {
            General.openNetworkError(getActivity(), 1);
        }
    }

    // Convert image to string
    public String getStringImage(Bitmap bmp) {
        // Compresses at JPEG quality 100 and Base64-encodes the bytes; Base64.DEFAULT inserts line
        // breaks, and the text is about 4/3 the size of the bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * This method is used to scale image bitmap size
     */
    private Bitmap scaleBitmap(Bitmap bm) {
        // Fixes the width at 1000 and keeps the aspect ratio, so 4000x3000 becomes 1000x750 and
        // 500x800 is enlarged to 1000x1600. Filtering is off, so resampling uses nearest pixels.
        int width = bm.getWidth();
        int height = bm.getHeight();

        double aspectRatio = (double) height / (double) width;
        int targetWidth = 1000;
        int targetHeight = (int) (targetWidth * aspectRatio);
        Bitmap result = Bitmap.createScaledBitmap(bm, targetWidth, targetHeight, false);
        return result;

    }

    /**
     * This method is used to get activity result data
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (Constants.DEBUG_MODE) {
                Log.d(TAG, "onActivityResult() returned: requestCode " + requestCode + " resultCode " + resultCode);
            }
            // Photo-select results carry "type" ("gallery", "camera" or "view") and "phototype",
            // which are forwarded to setPicture.
            if (requestCode == PHOTO_SELECT_RESULT) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && !data.getExtras().isEmpty()) {
                        String typeSelect = data.getStringExtra("type");
                        String photoType = data.getStringExtra("phototype");
                        setPicture(typeSelect, photoType);
                    }
                }
            } else if (requestCode == WALL_POST_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (mListener != null) {
                        WallPostsRepo.myPosts = 0;
                        WallPostsRepo.toForceReload = true;
                        mListener.goToHome();
                    }
                }
            } else if (requestCode == ACTIVITY_PROFILE_REQUEST_CODE) {
                // After a profile edit the screen reloads from preferences, and the host refreshes
                // its own copy of the picture.
                if (resultCode == Activity.RESULT_OK) {
                    setProfile();
                    if (mListener != null) {
                        mListener.changeDefaultImage();
                    }
                }
            } else {
                // Media results are handled only on RESULT_OK; a cancelled pick or capture does
                // nothing.
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == GALLERY_PICTURE) {
                        ParcelFileDescriptor parcelFileDescriptor;
                        try {
                            // An IOException from opening the picked URI is logged and no crop
                            // starts. Only captureType "profile" leads into the crop, which then
                            // uploads.
                            parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(data.getData(), "r");
                            if (parcelFileDescriptor != null) {
                                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                                BitmapFactory.decodeFileDescriptor(fileDescriptor);
                                parcelFileDescriptor.close();
                                if (Constants.DEBUG_MODE) {
                                    Log.d(TAG, "onActivityResult() returned: Gallery Picture Uri is " + data.getData() + " Capture Type is " + captureType);
                                }
                                if (captureType.equals("profile")) {
                                    imgUri = data.getData();
                                    performCrop(imgUri);
                                }
                            }
                        } catch (IOException e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onActivityResult: ", e);
                            }
                        }
                    } else if (requestCode == CAMERA_PICTURE) {
                        // The capture was written to the file chosen in setPicture, whose path
                        // survives recreation. In the profile flow the saved URI goes to the crop;
                        // otherwise the photo is rotated by its EXIF tag, scaled to 1000 wide and
                        // uploaded directly.
                        Bitmap mBitmap = BitmapFactory.decodeFile(file.getPath());
                        if (captureType.equals("profile")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                performCrop(imgUri);
                            } else {
                                performCrop(imgUri);
                            }
                        } else {
                            try {
                                mBitmap = rotateImageIfRequired(mBitmap, getContext(), Uri.fromFile(new File(file.getPath())));
                                mBitmap = scaleBitmap(mBitmap);
                            } catch (IOException e) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "onActivityResult: ", e);
                                }
                            }
                            this.bitmap = mBitmap;
                            sendImage(typeImg);
                        }
                    } else if (requestCode == 203) {
                        // Request 203 is the crop result: the cropped file is loaded from its URI,
                        // with the intent's "data" bitmap as fallback, scaled to 1000 wide and
                        // uploaded with typeImg as the ismain value.
                        CropImage.ActivityResult result = CropImage.getActivityResult(data);
                        if (resultCode == Activity.RESULT_OK) {
                            Uri resultUri = result.getUri();
                            Bitmap mBitmap = null;
                            if (Constants.DEBUG_MODE) {
                                System.out.println("I am on pic crop");
                            }
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    try {
                                        mBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        mBitmap = data.getExtras().getParcelable("data");
                                    }
                                } else {
                                    mBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);
                                }
                            } catch (Exception e) {
                                mBitmap = data.getExtras().getParcelable("data");
                            }
                            mBitmap = scaleBitmap(mBitmap);
                            bitmap = mBitmap;
                            sendImage(typeImg);
                        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                            result.getError();
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onActivityResult: ", e);
            }
        }

    }

    /**
     * This is third party method to crop an image in an oval shape
     */
    private void performCrop(Uri imageUri) {
        // Starts the crop activity with an oval shape; passing this fragment makes the result
        // arrive in this fragment's onActivityResult with request code 203.
        CropImage.activity(imageUri)
                .setCropShape(CropImageView.CropShape.OVAL)
                .start(getContext(),this);
    }

    @Override
    public void onAttach(Context context) {
        // The host activity must implement OnFragmentInteractionListener; any other host fails at
        // attach with a RuntimeException.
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
        // Cleared on detach, which is why every navigation call checks mListener for null first.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /*
        Checking if read storage permission is granted
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context) {
        // On API 23 and up a missing permission starts the request and returns false, so callers
        // must set writePermisionsFrom for onRequestPermissionsResult to resume the right action.
        // Older versions grant at install, so true is returned.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // A denied or empty result does nothing; a grant resumes the action recorded in
                // writePermisionsFrom.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switch (writePermisionsFrom) {
                        case "share":
                            shareProfile();
                            break;
                        case "gallery":
                            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                            galleryIntent.setType("image/*");
                            galleryIntent.putExtra("return-data", true);
                            startActivityForResult(galleryIntent, GALLERY_PICTURE);
                            break;
                        default:
                            // Any other value, such as "img" from the camera flow, restarts the
                            // camera capture.
                            setPicture("camera", "profile");
                            break;
                    }
                }
                return;
            }
            // The camera grant restarts the capture from the start, and setPicture now passes the
            // camera check.
            case CAMERA_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPicture("camera", "profile");
                }
        }
    }

    public void resetStats() {
        try {
            // Replacing both caches lets setStats read the next response; getStats("2") then shows
            // the singles.
            singleObj = new JSONObject();
            doubleObj = new JSONObject();
            getStats("2");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "resetStats: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Create a File for saving an image or video
     */
    private static File getOutputMediaFile() {
        // Uses the public Pictures/TennisBook folder and returns null when it cannot be created.
        // The name is IMG_ followed by the time as yyyyMMdd_HHmmss, so two captures in the same
        // second share one name.
        File mediaStorageDir = new File(Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "TennisBook");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");

        return mediaFile;

    }

    /*
      Checking if camera permissions is granted
   */
    public Boolean checksCameraPermission() {
        // On API 23 and up this checks the runtime CAMERA grant through the host activity; older
        // versions report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("MyApp", "SDK >= 23");
            return getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }
}
