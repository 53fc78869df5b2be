/*
 * Loads one club from the view_club endpoint and shows its address, counts, rating, pictures and
 * videos. editMode, taken from the key argument, decides whether the add buttons, the members and
 * bookings buttons and the video remove controls appear. Owner actions go through activities
 * started for a result: PhotoSelectActivity picks the source, a gallery or camera picture is
 * decoded, scaled and uploaded by sendImage, GalleryActivity can hand back the pictures left after
 * a deletion, and a confirm dialog leads to deleteVideo. setImages and setVideos rebuild the
 * shared lists and notify the adapters, both for the first load and for each upload or delete
 * answer. Each request code links a started activity to its branch in onActivityResult.
 */
package net.calroren.tennisbook.clubs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import net.calroren.tennisbook.addVideos.YoutubeActivity;
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;
import net.calroren.tennisbook.helpers.CustomProgressDialog;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.profile.GalleryActivity;
import net.calroren.tennisbook.profile.GalleryList;
import net.calroren.tennisbook.profile.ImageList;
import net.calroren.tennisbook.profile.PhotoSelectActivity;
import net.calroren.tennisbook.profile.VideosList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One club with its pictures and videos. Key "edit" (the club's owner) can add and remove
 * pictures and videos and reach the members and bookings; any other key only views.
 */
public class ViewClubFragment extends Fragment {
    private static final String TAG = "viewClubFragment";
    private static final String CLUB_ID = "clubid";
    private static final String CLUB_NAME = "clubname";
    private static final String KEY = "key";
    /**
     * Request codes for startActivityForResult and requestPermissions; each selects one branch in
     * onActivityResult or onRequestPermissionsResult.
     */
    private static final int PHOTO_SELECT_RESULT = 777;
    private static final int GALLERY_ACTIVITY_RESULT = 333;
    private static final int GALLERY_PICTURE = 432;
    private static final int CAMERA_PICTURE = 431;
    private static final int VIDEOS_DELETE_CODE = 43;
    private static final int CAMERA_PERMISSION_CODE = 3290;

    private String clubId, clubName, key;
    /**
     * Set in onCreateView from key and decides which controls exist for this user.
     */
    private boolean editMode = false;
    private View view;
    private SharedPreferences prefs;
    private OnFragmentInteractionListener mListener;
    /**
     * Shown while a video delete is in progress and dismissed by either of its listeners.
     */
    private CustomProgressDialog dialog;

    private ImageView imgClub, imgAddImage, imgAddVideo;
    private TextView txtAddress, txtCourts, txtMembers, txtRate, txtUsersRate;
    private TextView btnMembers, btnBookings, btnShare;

    /**
     * imgList feeds the picture grid and may end with "loading" placeholders; galist holds only
     * the server's pictures for GalleryActivity. Placeholders are only ever added at the end, so a
     * grid position names the same picture in both.
     */
    private List<ImageList> imgList = new ArrayList<>();
    private ArrayList<GalleryList> galist = new ArrayList<>();
    /**
     * Filled only by setVideos and shared with the video adapter by reference.
     */
    private List<VideosList> videoList = new ArrayList<>();
    private ClubImagesAdapter adapterImages;
    private ClubVideosAdapter adapterVideos;

    // The last view_club answer, handed to ClubShareView as the score JSON.
    private String clubResponse = "";
    /**
     * Kept from setClub for the share card.
     */
    private String street = "", courts = "", members = "";
    /**
     * mainImage is the thumbnail URL of the main picture, passed to the members screen and the
     * share card; noImage is the server's fallback picture URL.
     */
    private String mainImage = "", noImage = "";
    /**
     * Set when the remove control is tapped and read once the dialog returns.
     */
    private String videoId = "";
    /**
     * Target file for the camera. It is not saved with the instance state, so onActivityResult
     * rebuilds the same fixed path when it is null.
     */
    private File file;

    public ViewClubFragment() {
        // Required empty public constructor
    }

    /**
     * owner (the owner's user id) is not kept: callers pass key "edit" only for the club's
     * owner.
     */
    public static ViewClubFragment newInstance(String id, String name, String key, String owner) {
        ViewClubFragment fragment = new ViewClubFragment();
        Bundle args = new Bundle();
        args.putString(CLUB_ID, id);
        args.putString(CLUB_NAME, name);
        args.putString(KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            clubId = getArguments().getString(CLUB_ID);
            clubName = getArguments().getString(CLUB_NAME);
            key = getArguments().getString(KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_view_club, container, false);
        try {
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // Comparing with the literal first also works when key is null, which gives view mode.
            editMode = "edit".equals(key);
            dialog = new CustomProgressDialog(getActivity());
            General.setIncludeHeaderLayout(view, clubName, 0, true, R.drawable.clubs_top);
            setViews();
            setListeners();
            // Also runs when coming back from AddVideosFragment, so a new video shows.
            getClub();
            Analytics.sendScreen("Club");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setViews() {
        try {
            imgClub = (ImageView) view.findViewById(R.id.img_view_club);
            txtAddress = (TextView) view.findViewById(R.id.txt_view_club_address);
            txtCourts = (TextView) view.findViewById(R.id.txt_view_club_courts);
            txtMembers = (TextView) view.findViewById(R.id.txt_view_club_members);
            txtRate = (TextView) view.findViewById(R.id.txt_view_club_rate);
            txtUsersRate = (TextView) view.findViewById(R.id.txt_view_club_users_rate);
            imgAddImage = (ImageView) view.findViewById(R.id.add_club_image);
            imgAddVideo = (ImageView) view.findViewById(R.id.add_club_video);
            btnMembers = (TextView) view.findViewById(R.id.btn_view_club_members);
            btnBookings = (TextView) view.findViewById(R.id.btn_view_club_bookings);
            btnShare = (TextView) view.findViewById(R.id.btn_view_club_share);

            txtAddress.setTypeface(General.getLightTypeface());
            txtCourts.setTypeface(General.getLightTypeface());
            txtMembers.setTypeface(General.getLightTypeface());
            txtRate.setTypeface(General.getMediumTypeface());
            txtUsersRate.setTypeface(General.getLightTypeface());
            btnMembers.setTypeface(General.getBoldTypeface());
            btnBookings.setTypeface(General.getBoldTypeface());
            btnShare.setTypeface(General.getBoldTypeface());

            RecyclerView recyclerImages = (RecyclerView) view.findViewById(R.id.recycler_club_images);
            adapterImages = new ClubImagesAdapter(imgList);
            // Pictures in three columns; videos below use two.
            recyclerImages.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            recyclerImages.setNestedScrollingEnabled(false);
            recyclerImages.setAdapter(adapterImages);

            RecyclerView recyclerVideos = (RecyclerView) view.findViewById(R.id.recycler_club_videos);
            // The adapter takes view mode, the opposite of editMode.
            adapterVideos = new ClubVideosAdapter(videoList, !editMode);
            recyclerVideos.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerVideos.setNestedScrollingEnabled(false);
            recyclerVideos.setAdapter(adapterVideos);

            // Viewers do not get these controls at all, rather than getting disabled ones.
            int ownerOnly = editMode ? View.VISIBLE : View.GONE;
            imgAddImage.setVisibility(ownerOnly);
            imgAddVideo.setVisibility(ownerOnly);
            btnMembers.setVisibility(ownerOnly);
            btnBookings.setVisibility(ownerOnly);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            adapterImages.setOnMenuItemClickListener(new ClubImagesAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    openGallery(position);
                }
            });
            adapterVideos.setOnMenuItemClickListener(new ClubVideosAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Rows with id "loading" ignore taps.
                    if (videoList.get(position).getId().equals("loading")) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), YoutubeActivity.class);
                    // The url field is passed as "VidUrl"; per setVideos it holds the YouTube
                    // video id.
                    intent.putExtra("VidUrl", videoList.get(position).getUrl());
                    startActivity(intent);
                }
            });
            adapterVideos.setOnRemoveItemClickListener(new ClubVideosAdapter.OnRemoveItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (videoList.get(position).getId().equals("loading")) {
                        return;
                    }
                    // Read back in onActivityResult once the owner confirms.
                    videoId = videoList.get(position).getId();
                    Intent intent = new Intent(getActivity(), MyGeneralAlertDialogActivity.class);
                    intent.putExtra("msg", "Do you really want to delete this video?");
                    intent.putExtra("btn_ok_title", "Yes");
                    intent.putExtra("btn_cancel_title", "No");
                    intent.putExtra("title", "VIDEO");
                    intent.putExtra("icon", R.drawable.set_media);
                    // Answered in the VIDEOS_DELETE_CODE branch of onActivityResult.
                    startActivityForResult(intent, VIDEOS_DELETE_CODE);
                }
            });
            imgAddImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (General.isNetworkAvailable()) {
                        // PhotoSelectActivity answers with the source in "type"; see
                        // onActivityResult.
                        Intent intent = new Intent(getActivity(), PhotoSelectActivity.class);
                        intent.putExtra("photoType", "media");
                        intent.putExtra("userOrClub", "club");
                        startActivityForResult(intent, PHOTO_SELECT_RESULT);
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                }
            });
            imgAddVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (General.isNetworkAvailable()) {
                        if (mListener != null) {
                            // The add-video screen is opened for this club; when it comes back,
                            // onCreateView runs getClub again.
                            mListener.openAddVideoFragment("club", clubId);
                        }
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                }
            });
            btnMembers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (General.isNetworkAvailable()) {
                        if (mListener != null) {
                            // The members screen gets the "edit" key together with the club's main
                            // picture.
                            mListener.openClubMembersFragment(clubId, "edit", clubName, mainImage);
                        }
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                }
            });
            btnBookings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (General.isNetworkAvailable()) {
                        if (mListener != null) {
                            // Today's bookings, in the date forms MyBookingsFragment's pickers use.
                            Date today = new Date();
                            // Day and month without leading zeros for the server, and a short
                            // month name in the default locale for the text.
                            String dateToServer = new SimpleDateFormat("d-M-yyyy").format(today);
                            String dateToText = new SimpleDateFormat("d MMM yyyy").format(today);
                            // The same date is both start and end, so the range covers just today.
                            mListener.openMyBookingsFragment(clubId, dateToServer, dateToServer, dateToText, dateToText);
                        }
                    } else {
                        General.openNetworkError(getActivity(), 1);
                    }
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareClub();
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void getClub() {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.view_club);
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE) Log.d(TAG, "onResponse() returned: " + response);
                        // An empty answer is ignored and the screen keeps its views unfilled.
                        if (response.length() > 0) {
                            setClub(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // club_id comes from the arguments; the user id and token from the
                        // preferences.
                        params.put("club_id", clubId);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getClub: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setClub(String response) {
        // The answer can arrive after the view is gone.
        if (view == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // Stored only after the answer parses as JSON, so a non-JSON answer leaves the
            // previous text for sharing.
            clubResponse = response;
            // getString throws for a missing street, courts or members, which skips everything
            // below, pictures and videos included.
            street = json.getString("street");
            courts = json.getString("courts");
            members = json.getString("members");
            // optString gives an empty string when "no-image" is absent, and setImages then loads
            // no fallback.
            noImage = json.optString("no-image");
            txtAddress.setText(street);
            txtCourts.setText("Courts: " + courts);
            txtMembers.setText("Members: " + members);
            if (json.has("user_voted")) {
                // "1" gives "(1 User)" and "4" gives "(4 Users)"; a non-integer throws and is
                // caught below, skipping the rest.
                if (Integer.parseInt(json.getString("user_voted")) == 1) {
                    txtUsersRate.setText("(" + json.getString("user_voted") + " User)");
                } else {
                    txtUsersRate.setText("(" + json.getString("user_voted") + " Users)");
                }
            }
            if (json.has("average")) {
                // One decimal in the default locale, so "4.26" shows as 4.3 and the separator may
                // be a comma.
                txtRate.setText(String.format("%.1f", Double.valueOf(json.getString("average"))));
            }
            // "images" must be present, while a missing "video" is read as null and clears the
            // videos.
            setImages(json.getJSONArray("images"));
            setVideos(json.optJSONArray("video"));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setClub: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Rebuilds the pictures from an "images" array of {id, url, url_thumb, ismain}. The first
     * picture with ismain "1" is the club's picture; without one the "no-image" URL is shown.
     */
    private void setImages(JSONArray images) throws JSONException {
        // Rebuilding imgList also drops any "loading" placeholder, which is how a successful
        // upload removes its own.
        imgList.clear();
        galist.clear();
        mainImage = "";
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            imgList.add(new ImageList(image.getString("id"), image.getString("url"), image.getString("url_thumb"), image.getString("ismain")));
            galist.add(new GalleryList(image.getString("url"), image.getString("id")));
            // Only the first picture with ismain "1" counts, even if several carry it.
            if (mainImage.equals("") && image.getString("ismain").equals("1")) {
                mainImage = image.getString("url_thumb");
            }
        }
        adapterImages.notifyDataSetChanged();
        String shown = mainImage.equals("") ? noImage : mainImage;
        // When there is neither a main picture nor a fallback, imgClub keeps whatever it showed.
        if (!shown.equals("")) {
            Picasso.with(App.getAppContext())
                    .load(shown)
                    .transform(new CircleTransform())
                    .into(imgClub);
        }
    }

    /**
     * Rebuilds the videos from a "video" array of {id, url, video_title, ismain}; url is the
     * YouTube video id.
     */
    private void setVideos(JSONArray videos) throws JSONException {
        videoList.clear();
        // A null array, from optJSONArray, leaves the list empty.
        if (videos != null) {
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                videoList.add(new VideosList(video.getString("id"), video.getString("url"), video.getString("video_title"), video.optString("ismain")));
            }
        }
        adapterVideos.notifyDataSetChanged();
    }

    private void openGallery(int position) {
        try {
            // Placeholders cannot be opened.
            if (imgList.get(position).getId().equals("loading")) {
                return;
            }
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            // A grid position is also a valid galist index, since placeholders sit only at the end
            // of imgList.
            intent.putExtra("Position", position);
            intent.putParcelableArrayListExtra("Gallerylist", galist);
            if (editMode) {
                // The owner may delete; GalleryActivity then returns the remaining "images".
                intent.putExtra("club", true);
                intent.putExtra("clubID", clubId);
            } else {
                // Without "club" and "clubID" the gallery gets the view-mode flag instead.
                intent.putExtra("viewmode", "1");
            }
            startActivityForResult(intent, GALLERY_ACTIVITY_RESULT);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "openGallery: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Starts the picture source the owner chose in PhotoSelectActivity: type is "gallery",
     * "camera" or "view". photoType is the kind PhotoSelectActivity was opened for.
     */
    public void setClubPictures(String type, String photoType) {
        try {
            // A viewer who somehow reaches this does nothing.
            if (!editMode) {
                return;
            }
            if (type.equals("gallery")) {
                // Any image type; the picked content URI comes back in the GALLERY_PICTURE branch.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY_PICTURE);
            } else if (type.equals("camera")) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // onRequestPermissionsResult comes back here once it is granted.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                    return;
                }
                // A fixed name in the app's external files directory, so each camera shot
                // overwrites the one before it.
                file = new File(getContext().getExternalFilesDir(null), "clubPicture.jpg");
                // The authority, package name plus ".provider", must match the FileProvider
                // declared in the manifest, or getUriForFile throws.
                Uri imgUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full picture to the file, and
                // onActivityResult reads it from there rather than from the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                startActivityForResult(intent, CAMERA_PICTURE);
            } else if (type.equals("view")) {
                // "view" opens the gallery at the first picture, and does nothing when there are
                // none.
                if (galist.size() > 0) {
                    openGallery(0);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setClubPictures: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Uploads one picture. The club's first picture becomes its main one (ismain "1").
     */
    private void sendImage(Bitmap bitmap) {
        try {
            if (!General.isNetworkAvailable()) {
                General.openNetworkError(getActivity(), 1);
                return;
            }
            // "1" only when the list is empty; an upload started while an earlier one is still
            // pending counts that placeholder and sends "2".
            final String isMain = imgList.isEmpty() ? "1" : "2";
            // Encoded before the request is built, so getParams only sends the finished string.
            final String strImage = getStringImage(scaleBitmap(bitmap));
            // A "loading" row stands in for the picture until the answer arrives.
            imgList.add(new ImageList("loading", "", "", ""));
            adapterImages.notifyDataSetChanged();
            String url = getString(R.string.owner_img_post);
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (Constants.DEBUG_MODE) Log.d(TAG, "SendImage onResponse() returned: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // On success the server's full "images" array replaces the list; returning
                        // skips removeLoadingImage, since setImages already removed the
                        // placeholder.
                        if (json.getString("status").equals("success")) {
                            setImages(json.getJSONArray("images"));
                            return;
                        }
                        if (json.has("reason")) {
                            MyMessage.showStatusMessages(json.getString("reason"), MyMessage.MSG_LENGTH, 0);
                        } else {
                            MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "SendImage onResponse: ", e);
                    }
                    // Reached after a failure status or an unreadable answer, so the placeholder
                    // never stays on screen.
                    removeLoadingImage();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "SendImage onErrorResponse: ", error);
                    // A network error removes the placeholder without showing a message.
                    removeLoadingImage();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                    params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                    params.put("clubid", clubId);
                    // The picture travels as a Base64 form field, not as a multipart file.
                    params.put("img", strImage);
                    params.put("ismain", isMain);
                    if (Constants.DEBUG_MODE) Log.d(TAG, "SendImage getParams() returned: " + params.keySet());
                    return params;
                }
            };
            MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, getClass().getName());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "sendImage: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Removes only the first placeholder, so two pending uploads each remove one.
     */
    private void removeLoadingImage() {
        for (int i = 0; i < imgList.size(); i++) {
            if (imgList.get(i).getId().equals("loading")) {
                imgList.remove(i);
                break;
            }
        }
        // Guards against an adapter that was never created because setViews failed.
        if (adapterImages != null) {
            adapterImages.notifyDataSetChanged();
        }
    }

    private void deleteVideo(final String vid) {
        try {
            if (!General.isNetworkAvailable()) {
                General.openNetworkError(getActivity(), 1);
                return;
            }
            // The dialog stays up until one of the two listeners dismisses it.
            dialog.show();
            String url = getString(R.string.owner_media_delete_post);
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    if (Constants.DEBUG_MODE) Log.d(TAG, "DeleteVideo onResponse() returned: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("status").equals("success")) {
                            // On success the server's "video" array replaces the list; a missing
                            // array clears it.
                            setVideos(json.optJSONArray("video"));
                        } else if (json.has("reason")) {
                            MyMessage.showStatusMessages(json.getString("reason"), MyMessage.MSG_LENGTH, 0);
                        } else {
                            MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "DeleteVideo onResponse: ", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    if (Constants.DEBUG_MODE) Log.e(TAG, "DeleteVideo onErrorResponse: ", error);
                    MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // vid is the videoId stored when the remove control was tapped.
                    params.put("id", vid);
                    // The gallery deletes pictures through the same URL; this names a video.
                    params.put("type", "video");
                    params.put("clubid", clubId);
                    params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                    params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                    if (Constants.DEBUG_MODE) Log.d(TAG, "DeleteVideo getParams() returned: " + params.keySet());
                    return params;
                }
            };
            MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, getClass().getName());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "deleteVideo: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void shareClub() {
        try {
            // ClubShareView draws the card from the view_club answer: "score_details",
            // "user_voted" and "average" are read from it.
            Uri uri = new ClubShareView(getActivity()).getBitmapFromView(mainImage, clubName, street, courts, members, "", clubResponse);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser lists every app that accepts an image sent this way.
            startActivity(Intent.createChooser(share, "Share club using"));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "shareClub: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100; Base64.DEFAULT wraps the output into lines.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Scales to 1000 px wide, keeping the aspect ratio.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        // Width is always 1000, so 4000x3000 becomes 1000x750, 3000x4000 becomes 1000x1333 after
        // truncation, and a 500x400 picture is scaled up to 1000x800.
        return Bitmap.createScaledBitmap(bitmap, 1000, (int) (1000 * ((double) bitmap.getHeight() / bitmap.getWidth())), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Any other result is ignored for every request code, so the video is deleted only
            // when the dialog returns RESULT_OK.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (requestCode == PHOTO_SELECT_RESULT) {
                if (data != null) {
                    // PhotoSelectActivity answers with the source in "type" and the kind in
                    // "phototype".
                    setClubPictures(data.getStringExtra("type"), data.getStringExtra("phototype"));
                }
            } else if (requestCode == GALLERY_ACTIVITY_RESULT) {
                // Only a deletion returns RESULT_OK, with the club's remaining pictures.
                if (data != null && data.hasExtra("images")) {
                    setImages(new JSONArray(data.getStringExtra("images")));
                }
            } else if (requestCode == VIDEOS_DELETE_CODE) {
                deleteVideo(videoId);
            } else if (requestCode == GALLERY_PICTURE) {
                // The picked content URI is opened read-only and decoded straight from its
                // descriptor.
                ParcelFileDescriptor parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(data.getData(), "r");
                if (parcelFileDescriptor != null) {
                    Bitmap image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                    parcelFileDescriptor.close();
                    // decodeFileDescriptor gives null when the content is not an image, and then
                    // nothing is uploaded.
                    if (image != null) {
                        sendImage(image);
                    }
                }
            } else if (requestCode == CAMERA_PICTURE) {
                if (file == null) {
                    file = new File(getContext().getExternalFilesDir(null), "clubPicture.jpg");
                }
                // Null when the camera wrote nothing, for example after a failed capture, so no
                // upload starts.
                Bitmap image = BitmapFactory.decodeFile(file.getPath());
                if (image != null) {
                    sendImage(image);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onActivityResult: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted camera permission resumes the camera path; after a denial nothing happens.
        if (requestCode == CAMERA_PERMISSION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setClubPictures("camera", "media");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setClub's guard drops answers that arrive after the view is gone.
        view = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host makes
        // attaching fail with a RuntimeException.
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
        mListener = null;
    }
}
