/*
 * Shows a user's photos and videos in two grids and, in profile mode, lets the user add photos
 * from the gallery or camera, play videos and delete videos. The "from" argument chooses the mode:
 * "profile" loads both lists from JSON stored in SharedPreferences, and any other value parses the
 * viewdata JSON and hides the add buttons. A photo is added in stages: PhotoSelectActivity returns
 * a source type, setPicture launches the picker or the camera, and onActivityResult rotates and
 * scales the bitmap before sendImage uploads it. Server replies overwrite the stored JSON, and the
 * lists are rebuilt from it. imglist and galist are kept index-aligned, so a grid position can be
 * handed straight to GalleryActivity.
 */
package net.calroren.tennisbook.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.support.v4.app.FragmentTransaction;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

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

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.addVideos.AddVideosFragment;
import net.calroren.tennisbook.addVideos.YoutubeActivity;
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CustomProgressDialog;
import net.calroren.tennisbook.helpers.MyRequests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MediaFragment
 */

public class MediaFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores the two arguments that onCreate reads back.
     */
    private static final String FROM = "from";
    private static final String VIEW_DATA = "viewdata";
    /**
     * "profile" selects the user's own media from preferences; any other value makes onCreateView
     * parse viewdata as JSON with optional "images", "video" and "profile" entries.
     */
    private String from;
    private String viewdata;
    private JSONObject jsonObjectViewData;
    /**
     * Becomes true only in the non-profile branch of onCreateView; it blocks setPicture, picks the
     * title and stops onActivityResult from reloading images after the gallery closes.
     */
    private boolean viewMode = false;

    private static final String TAG = "mediaFragment";
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult compare to tell which
     * launched activity or permission request is answering; the code only compares them, so only
     * their distinctness matters here.
     */
    private static final int GALLERY_ACTIVITY_RESULT = 333;
    private static final int VIDEOS_DELETE_CODE = 43;
    private static final int PHOTO_SELECT_RESULT = 777;
    private static final int PIC_CROP = 3232;
    private static final int CAMERA_PICTURE = 431;
    private static final int GALLERY_PICTURE = 432;
    private static final int CAMERA_PERMISION_CODE = 3290;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * Each MediaFragment keeps its own copy of this list. getMyImages and getViewImages
     * clear and refill it from imglist in the same order, so the "Position" index passed to
     * GalleryActivity points at the same picture in both lists.
     */
    private final List<GalleryList> galist = new ArrayList<>();
    /**
     * Root view inflated in onCreateView; setViews and onCreateView look up every child widget
     * through it.
     */
    private View view;

    /**
     * Output location handed to the camera through EXTRA_OUTPUT; setPicture launches the camera
     * only when this is non-null.
     */
    private Uri imgUri = null;
    /**
     * Sent by sendImage as the "ismain" value; the add-photo click sets it to "2", the same value
     * getMyImages keeps when filtering, and it is saved across recreation so the upload after the
     * activity result still sees it.
     */
    private String typeImg = "";
    private String captureType = "";

    /**
     * Created once in setViews and used only by deleteMedia, which shows it before queuing the
     * request and dismisses it in both reply listeners.
     */
    private CustomProgressDialog dialog;
    private SharedPreferences prefs;

    /**
     * Filled by getViewImages from profile.gender_id; "1" selects the defaultMan placeholder, and
     * any other value, or none, selects the defaultWoman one.
     */
    private String genderId;

    /**
     * Once getMyImages or getViewImages fills it, the first entry is the gender placeholder,
     * followed by stored images with ismain "2", plus a trailing "loading" entry while an upload
     * runs.
     */
    private List<ImageList> imglist = new ArrayList<>();
    private ImageView imgAdd;
    private ImageView videoAdd;
    private ImagesAdapter adapterImages;
    private VideosAdapter adapterVideos;
    /**
     * Last rotated and scaled photo; sendImage encodes it when Volley asks for the request params,
     * and onDestroyView recycles it.
     */
    private Bitmap bitmap;
    private List<VideosList> videoList = new ArrayList<>();

    /**
     * Camera output file; onSaveInstanceState stores its path and onCreate restores it, so the
     * CAMERA_PICTURE result can still decode the photo if the fragment is recreated while the
     * camera is in front.
     */
    private File file;
    /**
     * Id of the video whose remove button was tapped, held until the confirmation dialog answers
     * in onActivityResult.
     */
    private String videoId = "";

    /**
     * Instantiates a new Media fragment.
     */
    public MediaFragment() {
        // Required empty public constructor
    }

    /**
     * Method : newInstance
     * <p>
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MediaFragment.
     */
    public static MediaFragment newInstance(String param1, String param2) {
        // Both values go into the arguments bundle, which the framework restores when it recreates
        // the fragment, so onCreate can always read them back from there.
        MediaFragment fragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putString(FROM, param1);
        args.putString(VIEW_DATA, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Method : rotateImageIfRequired
     */
    public static Bitmap rotateImageIfRequired(Bitmap bitmap, Context context, Uri selectedImage) throws IOException {
        // Orientation comes from one of two sources: content URIs are looked up in the MediaStore
        // ORIENTATION column, whose degree value goes straight to rotateImage, while other URIs
        // are treated as file paths and their EXIF tag is mapped to 90, 180 or 270 degrees.
        if (selectedImage.getScheme().equals("content")) {
            String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
            Cursor cur = context.getContentResolver().query(selectedImage, orientationColumn, null, null, null);
            // If the query returns no cursor or no row, the cursor is closed below and the bitmap
            // comes back unrotated.
            if (cur != null && cur.moveToFirst()) {
                int orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                cur.close();
                return rotateImage(bitmap, orientation);
            }
            if (cur != null) {
                cur.close();
            }
        } else {
            // Throws IOException if the file cannot be read; both callers in onActivityResult
            // catch it and keep the unrotated bitmap.
            ExifInterface ei = new ExifInterface(selectedImage.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Any value other than the three plain rotations, such as a flipped or transposed
            // orientation, falls to default and is returned as is.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(bitmap, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(bitmap, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(bitmap, 270);
                default:
                    return bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Method : rotateImage
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        // At 90 or 270 degrees the result's width and height swap, e.g. 4000x3000 becomes
        // 3000x4000; the filter flag smooths the resampled pixels.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        return rotatedImg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without newInstance, and then from
        // and viewdata stay null.
        if (getArguments() != null) {
            from = getArguments().getString(FROM);
            viewdata = getArguments().getString(VIEW_DATA);
        }
        // Restores the camera file path and typeImg written by onSaveInstanceState, so a camera
        // result that arrives after recreation can still find its file and upload with the same
        // ismain value.
        if (savedInstanceState != null) {
            typeImg = savedInstanceState.getString("typeImg", "");
            if (savedInstanceState.getString("cameraFile") != null) {
                file = new File(savedInstanceState.getString("cameraFile"));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // file is null until setPicture prepares a camera capture, so the key is written only
        // after that; onCreate checks for its absence.
        if (file != null) {
            outState.putString("cameraFile", file.getPath());
        }
        outState.putString("typeImg", typeImg);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_media, container, false);
        // Everything after inflating sits in one try, so any failure is logged and reported and
        // the inflated view is still returned, possibly with empty grids.
        try {
            // prefs must be set before getMyImages and getMyVideos read the stored JSON, and
            // before any upload or delete reads the user id and token.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            // setViews must run first: it creates the adapters the loaders notify and finds the
            // add buttons that setListeners and the view branch use.
            setViews();
            setListeners();

            if (from.equals("profile")) {
                getMyImages();
                getMyVideos();
            } else {
                try {
                    // viewMode is set before parsing, so it stays true even when viewdata fails to
                    // parse and the JSONException skips the rest of this block.
                    viewMode = true;
                    jsonObjectViewData = new JSONObject(viewdata);
                    getViewImages();
                    getViewVideos();
                    imgAdd.setVisibility(View.INVISIBLE);
                    videoAdd.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onCreateView: ", e);
                }
            }

            // The title is chosen from viewMode, so a failed viewdata parse still shows the
            // read-only title.
            TextView txtTitle = view.findViewById(R.id.txt_media_title);
            if(viewMode) {
                txtTitle.setText(R.string.media_title);
            }else{
                txtTitle.setText(R.string.my_media_title);
            }

            // Here we are sending screen names to the AnalyticsTrackers
            Analytics.sendScreen(getString(R.string.media_title));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    /**
     * Method : setViews
     */
    private void setViews() {
        try {
            // Images are laid out three per row and videos two per row; nested scrolling is
            // switched off so the grids do not handle scrolling themselves.
            RecyclerView recyclerImages = view.findViewById(R.id.recyclerImages);
            GridLayoutManager gridLayoutManagerImg = new GridLayoutManager(getActivity(), 3);
            // The adapters wrap the same list objects that the loaders clear and refill; the lists
            // are never reassigned, so notifyDataSetChanged is enough to refresh the grids.
            adapterImages = new ImagesAdapter(imglist);
            recyclerImages.setHasFixedSize(true);
            recyclerImages.setNestedScrollingEnabled(false);
            recyclerImages.setFocusable(false);
            recyclerImages.setLayoutManager(gridLayoutManagerImg);
            recyclerImages.setAdapter(adapterImages);

            RecyclerView recyclerVideos = view.findViewById(R.id.recyclerVideos);
            GridLayoutManager gridLayoutManagerVid = new GridLayoutManager(getActivity(), 2);
            // The video adapter flag is true exactly when viewMode will be set, that is, for any
            // from value other than "profile".
            if (from.equals("profile")) {
                adapterVideos = new VideosAdapter(videoList, false);
            } else {
                adapterVideos = new VideosAdapter(videoList, true);
            }
            recyclerVideos.setHasFixedSize(true);
            recyclerVideos.setNestedScrollingEnabled(false);
            recyclerVideos.setFocusable(false);
            recyclerVideos.setLayoutManager(gridLayoutManagerVid);
            recyclerVideos.setAdapter(adapterVideos);

            imgAdd = view.findViewById(R.id.add_image);
            videoAdd = view.findViewById(R.id.add_video);
            dialog = new CustomProgressDialog(getActivity());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Method : setListeners
     */
    private void setListeners() {
        try {
            // The photo button checks the network and the photo limit, then asks
            // PhotoSelectActivity for a source.
            imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (General.isNetworkAvailable()) {
                            // The count includes the gender placeholder at index 0, so 6 entries
                            // means the placeholder plus 5 uploaded photos, which matches the
                            // message.
                            if (imglist.size() == 6) {
                                MyMessage.showStatusMessages("You can upload up to 5 photos", MyMessage.MSG_LENGTH, 0);
                            } else {
                                // typeImg "2" later becomes the ismain value of the upload; it is
                                // set here, before the source screen opens, because the upload
                                // happens only after several activity results.
                                typeImg = "2";
                                captureType = "general";
                                Intent intent = new Intent(getActivity(), PhotoSelectActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("photoType", "gallery");
                                bundle.putString("userOrClub", "user");
                                intent.putExtras(bundle);
                                getActivity().setResult(Activity.RESULT_OK, intent);

                                // PhotoSelectActivity answers with a "type" extra, which
                                // onActivityResult passes on to setPicture.
                                startActivityForResult(intent, PHOTO_SELECT_RESULT);
                            }
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onClick: ", e);
                    }
                }
            });

            videoAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (General.isNetworkAvailable()) {
                            // Videos have no placeholder entry, so the limit is checked directly
                            // against 5.
                            if (videoList.size() >= 5) {
                                MyMessage.showStatusMessages("You can upload up to 5 videos", MyMessage.MSG_LENGTH, 0);
                            } else {
                                // The add-videos screen is added on top of content_frame rather
                                // than replacing it, and it goes on the back stack so Back returns
                                // here.
                                Fragment newFragment = AddVideosFragment.newInstance("user","");
                                FragmentTransaction transaction = (getActivity()).getSupportFragmentManager().beginTransaction();
                                transaction.add(R.id.content_frame, newFragment, "AddVideosFragment").addToBackStack("AddVideosFragment").commit();
                            }
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onClick: ", e);

                        Analytics.sendCrashReport(e);
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Method : reSetVideos
     *
     * @param result the JSON result
     */
    public void reSetVideos(String result) {
        // Rebuilds videoList from a JSON array string, the same way getMyVideos does from
        // preferences, and reinstalls the play and remove listeners; clearing first makes each
        // call replace the list rather than append to it.
        try {
            videoList.clear();
            if (!result.equals("")) {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray.length() > 0) {
                    if (Constants.DEBUG_MODE)
                        Log.d(TAG, "reSetVideos() returned: " + jsonArray);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // id, url and video_title are required, and a missing one throws
                        // JSONException, which ends the loop and leaves the list partly filled;
                        // ismain is optional and becomes an empty string.
                        videoList.add(new VideosList(jsonObject.getString("id"), jsonObject.getString("url"),jsonObject.getString("video_title"), jsonObject.optString("ismain")));

                    }
                    adapterVideos.notifyDataSetChanged();
                    // Listeners are set only when there is at least one video, and each call
                    // replaces the listener the adapter held before.
                    adapterVideos.setOnMenuItemClickListener(new VideosAdapter.OnMenuItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                // The "loading" id marks a placeholder row, which opens nothing.
                                if (videoList.get(position).getId().equals("loading")) {
                                    return;
                                }
                                Intent intent = new Intent(getActivity(), YoutubeActivity.class);
                                intent.putExtra("VidUrl", videoList.get(position).getUrl());
                                startActivity(intent);
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onItemClick: ", e);
                                Analytics.sendCrashReport(e);
                            }
                        }
                    });

                    adapterVideos.setOnRemoveItemClickListener(new VideosAdapter.OnRemoveItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                if (videoList.get(position).getId().equals("loading")) {
                                    return;
                                }
                                // The id is kept in a field because the confirmation dialog
                                // answers later; onActivityResult calls deleteMedia with it only
                                // when the dialog returns RESULT_OK.
                                videoId = videoList.get(position).getId();
                                Intent intent = new Intent(getActivity(), MyGeneralAlertDialogActivity.class);
                                intent.putExtra("msg", "Do you really want to delete this video.");
                                intent.putExtra("btn_ok_title", "Yes");
                                intent.putExtra("btn_cancel_title", "No");
                                intent.putExtra("title", "VIDEO");
                                intent.putExtra("icon", R.drawable.set_media);
                                startActivityForResult(intent, VIDEOS_DELETE_CODE);
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onItemClick: ", e);
                                Analytics.sendCrashReport(e);
                            }
                        }
                    });
                } else {
                    // An empty array still refreshes the grid so old rows disappear, but no
                    // listeners are set.
                    adapterVideos.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "reSetVideos: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Method : getViewVideos
     */
    private void getViewVideos() {
        // Read-only counterpart of getMyVideos: videos come from the "video" entry of viewdata,
        // and only the play listener is attached, with no remove listener.
        try {
            // Without a "video" key, videoList is left as it was, which is empty on first load.
            if (jsonObjectViewData.has("video")) {
                try {
                    videoList.clear();
                    // The value is read with getString and parsed again, which works whether it is
                    // stored as a JSON string or as a nested array.
                    if (!jsonObjectViewData.getString("video").equals("")) {
                        JSONArray jsonArray = new JSONArray(jsonObjectViewData.getString("video"));
                        if (jsonArray.length() > 0) {
                            if (Constants.DEBUG_MODE)
                                Log.d(TAG, "getViewVideos() returned: " + jsonArray);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                videoList.add(new VideosList(jsonObject.getString("id"), jsonObject.getString("url"),jsonObject.getString("video_title"),  jsonObject.optString("ismain")));
                            }
                            adapterVideos.notifyDataSetChanged();
                            adapterVideos.setOnMenuItemClickListener(new VideosAdapter.OnMenuItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    try {
                                        if (videoList.get(position).getId().equals("loading")) {
                                            return;
                                        }
                                        Intent intent = new Intent(getActivity(), YoutubeActivity.class);
                                        intent.putExtra("VidUrl", videoList.get(position).getUrl());
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        if (Constants.DEBUG_MODE)
                                            Log.e(TAG, "onItemClick: ", e);
                                        Analytics.sendCrashReport(e);
                                    }
                                }
                            });
                        } else {
                            adapterVideos.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "getViewVideos: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "getViewVideos: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Method : getViewImages
     */
    private void getViewImages() {
        // Builds imglist and galist for another user's profile: a placeholder chosen by
        // profile.gender_id, then images whose ismain is "2", then one GalleryList per entry so
        // gallery positions match grid positions.
        try {
            if (jsonObjectViewData.has("images")) {
                imglist.clear();
                galist.clear();
                try {
                    if (!jsonObjectViewData.getString("images").equals("")) {
                        final JSONArray jsonArray = new JSONArray(jsonObjectViewData.getString("images"));
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getViewImages() returned: " + jsonArray);
                        try {
                            // viewdata is parsed a second time to reach the profile object; a
                            // missing profile or gender_id is only logged, leaving genderId unset
                            // so the woman placeholder is used.
                            JSONObject obj = new JSONObject(viewdata);
                            JSONObject obj1 = obj.getJSONObject("profile");
                            genderId = obj1.getString("gender_id");
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onResponse: ", e);
                        }
                        // Writing "1".equals(genderId) keeps a null genderId from throwing.
                        if ("1".equals(genderId)) {
                            imglist.add(new ImageList("1", "defaultMan", "defaultMan", "2"));
                        } else {
                            imglist.add(new ImageList("1", "defaultWoman", "defaultWoman", "2"));
                        }
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Entries with any other ismain value are skipped; a missing
                                // ismain, id, url or url_thumb throws JSONException and stops the
                                // build before the adapter is notified.
                                if (jsonObject.getString("ismain").equals("2")) {
                                    imglist.add(new ImageList(jsonObject.getString("id"), jsonObject.getString("url"), jsonObject.getString("url_thumb"), jsonObject.getString("ismain")));
                                }
                            }
                        }
                        // galist is filled from imglist after the loop, placeholder included, so
                        // index i in the grid is index i in the gallery list.
                        for (int i = 0; i < imglist.size(); i++) {
                            galist.add(new GalleryList(imglist.get(i).getUrl(), imglist.get(i).getId()));
                        }
                        adapterImages.notifyDataSetChanged();
                        adapterImages.setOnMenuItemClickListener(new ImagesAdapter.OnMenuItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                try {
                                    if (imglist.get(position).getId().equals("loading")) {
                                        return;
                                    }
                                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                                    intent.putExtra("Position", position);
                                    // The "viewmode" extra with "1" is added only on this
                                    // read-only path; getMyImages and setPicture open the gallery
                                    // without it.
                                    intent.putExtra("viewmode", "1");
                                    intent.putParcelableArrayListExtra("Gallerylist", (ArrayList<? extends Parcelable>) galist);
                                    startActivityForResult(intent, GALLERY_ACTIVITY_RESULT);
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onItemClick: ", e);
                                    Analytics.sendCrashReport(e);
                                }

                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getViewImages: ", e);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "getViewImages: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Method : addLoadingImage
     */
    private void addLoadingImage() {
        // The placeholder has the id "loading" and empty urls; it is appended after every real
        // image and never added to galist, so earlier positions still match the gallery list, and
        // the click listeners ignore it.
        try {
            imglist.add(new ImageList("loading", "", "", ""));
            adapterImages.notifyDataSetChanged();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "addLoadingImage: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Method : removeLoadingImage
     */
    private void removeLoadingImage() {
        // Removes only the first "loading" entry and does not notify the adapter; sendImage's
        // callbacks either notify it themselves or call getMyImages, which rebuilds the list.
        try {
            if (imglist.size() > 0) {
                for (int i = 0; i < imglist.size(); i++) {
                    if (imglist.get(i).getId().equals("loading")) {
                        imglist.remove(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "removeLoadingImage: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Method : getMyImages
     */
    public void getMyImages() {
        // Rebuilds both image lists from the JSON array in the "tennis_book.user_images"
        // preference; both lists are cleared first, and if the preference is empty they stay
        // empty, with no placeholder and no adapter notification. sendImage and onActivityResult
        // call it again after the stored JSON changes.
        try {
            imglist.clear();
            galist.clear();
            try {
                if (!prefs.getString("tennis_book.user_images", "").equals("")) {
                    final JSONArray jsonArray = new JSONArray(prefs.getString("tennis_book.user_images", ""));
                    if (Constants.DEBUG_MODE)
                        Log.d(TAG, "getMyImages() returned: " + jsonArray);

                    // An absent gender id reads as "", so it gets the woman placeholder, as does
                    // any value other than "1".
                    if (prefs.getString("tennis_book.user_gender_id", "").equals("1")) {
                        imglist.add(new ImageList("1", "defaultMan", "defaultMan", "2"));
                    } else {
                        imglist.add(new ImageList("1", "defaultWoman", "defaultWoman", "2"));
                    }

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.getString("ismain").equals("2")) {
                                imglist.add(new ImageList(jsonObject.getString("id"), jsonObject.getString("url"), jsonObject.getString("url_thumb"), jsonObject.getString("ismain")));
                            }
                        }
                    }
                    for (int i = 0; i < imglist.size(); i++) {
                        galist.add(new GalleryList(imglist.get(i).getUrl(), imglist.get(i).getId()));
                    }
                    adapterImages.notifyDataSetChanged();
                    // The listener is replaced on every rebuild; it opens the gallery at the
                    // tapped position with the whole galist, and the GALLERY_ACTIVITY_RESULT code
                    // makes onActivityResult reload from preferences when the gallery closes.
                    adapterImages.setOnMenuItemClickListener(new ImagesAdapter.OnMenuItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                if (imglist.get(position).getId().equals("loading")) {
                                    return;
                                }
                                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                                intent.putExtra("Position", position);
                                intent.putParcelableArrayListExtra("Gallerylist", (ArrayList<? extends Parcelable>) galist);
                                startActivityForResult(intent, GALLERY_ACTIVITY_RESULT);
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onItemClick: ", e);
                                Analytics.sendCrashReport(e);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                Log.e(TAG, "getMyImages: ", e);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "getMyImages: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Method : getMyVideos
     */
    private void getMyVideos() {
        // Rebuilds videoList from the "tennis_book.user_videos" preference and attaches both the
        // play and remove listeners; deleteMedia calls it again after writing the server's new
        // list into that preference.
        try {
            videoList.clear();
            if (!prefs.getString("tennis_book.user_videos", "").equals("")) {
                JSONArray jsonArray = new JSONArray(prefs.getString("tennis_book.user_videos", ""));
                if (Constants.DEBUG_MODE)
                    Log.d(TAG, "getMyVideos() returned: " + jsonArray);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        videoList.add(new VideosList(jsonObject.getString("id"), jsonObject.getString("url"),jsonObject.getString("video_title"), jsonObject.optString("ismain")));
                    }
                    adapterVideos.notifyDataSetChanged();
                    adapterVideos.setOnMenuItemClickListener(new VideosAdapter.OnMenuItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (videoList.get(position).getId().equals("loading")) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), YoutubeActivity.class);
                            intent.putExtra("VidUrl", videoList.get(position).getUrl());
                            startActivity(intent);
                        }
                    });

                    adapterVideos.setOnRemoveItemClickListener(new VideosAdapter.OnRemoveItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                if (videoList.get(position).getId().equals("loading")) {
                                    return;
                                }
                                videoId = videoList.get(position).getId();
                                Intent intent = new Intent(getActivity(), MyGeneralAlertDialogActivity.class);
                                intent.putExtra("msg", "Do you really want to delete this video.");
                                intent.putExtra("btn_ok_title", "Yes");
                                intent.putExtra("btn_cancel_title", "No");
                                intent.putExtra("title", "VIDEO");
                                intent.putExtra("icon", R.drawable.set_media);
                                startActivityForResult(intent, VIDEOS_DELETE_CODE);
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onItemClick: ", e);
                                Analytics.sendCrashReport(e);
                            }
                        }
                    });

                } else {
                    adapterVideos.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, so any other exception passes to the caller.
            Log.e(TAG, "getMyVideos: ", e);
        }
    }

    /**
     * Method : deleteMedia
     */
    private void deleteMedia(final String vid) {
        // Deletes a video by id on the server; on success the response's "video" array replaces
        // the stored JSON and getMyVideos rebuilds the grid from it.
        try {
            if (General.isNetworkAvailable()) {
                final String URL = getResources().getString(R.string.media_delete_post);
                // The dialog is shown before queuing and dismissed at the start of both the
                // success and error listeners, so it closes after a reply or a network failure.
                dialog.show();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                dialog.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (Constants.DEBUG_MODE)
                                        Log.d(TAG, "DeleteMedia onResponse() returned: " + jsonObject);
                                    // getString throws if "status" is missing; that JSONException
                                    // is caught below and only logged, leaving the list unchanged.
                                    if (jsonObject.getString("status").equals("success")) {
                                        prefs.edit().putString("tennis_book.user_videos", String.valueOf(jsonObject.getJSONArray("video"))).apply();
                                        getMyVideos();
                                    } else if (jsonObject.get("status").equals("error")) {
                                        if (jsonObject.has("reason")) {
                                            MyMessage.showStatusMessages(jsonObject.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                        } else {
                                            MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                                        }
                                    }
                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onResponse: ", e);
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "DeleteImage onErrorResponse: ", error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Volley calls getParams when it builds the POST body, so the user id and
                        // token are read from preferences at that point; the stored token passes
                        // through General.decryptToken before it is sent.
                        Map<String, String> params = new HashMap<>();
                        params.put("id", vid);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        // only the parameter names are logged, the token stays out of the log
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "DeleteImage getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(stringRequest, getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "deleteMedia: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Method : sendImage
     *
     * @param isMain the is main
     */
    private void sendImage(final String isMain) {
        // Uploads the current bitmap with the given ismain value, showing a "loading" tile in the
        // grid until the server answers.
        try {
            if (General.isNetworkAvailable()) {
                // The placeholder is added before the request; the success, error, empty-reply,
                // parse-failure and network-error paths below each remove it.
                addLoadingImage();
                final String URL = getResources().getString(R.string.img_profile_post);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (response.length() > 0) {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (Constants.DEBUG_MODE)
                                            Log.d(TAG, "SendImage onResponse() returned: " + jsonObject);
                                        if (jsonObject.getString("status").equals("success")) {
                                            // On success the stored images JSON is replaced by the
                                            // server's "images" array, and getMyImages rebuilds
                                            // both lists from it.
                                            removeLoadingImage();
                                            prefs.edit().putString("tennis_book.user_images", String.valueOf(jsonObject.getJSONArray("images"))).apply();
                                            getMyImages();
                                        } else if (jsonObject.getString("status").equals("error")) {
                                            // removeLoadingImage does not notify the adapter, so
                                            // each failure path calls notifyDataSetChanged itself.
                                            removeLoadingImage();
                                            adapterImages.notifyDataSetChanged();
                                            if (jsonObject.has("reason")) {
                                                MyMessage.showStatusMessages(jsonObject.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                            } else {
                                                MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                                            }
                                        }
                                    } else {
                                        removeLoadingImage();
                                        adapterImages.notifyDataSetChanged();
                                    }

                                } catch (JSONException e) {
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "SendImage onResponse: ", e);
                                    removeLoadingImage();
                                    adapterImages.notifyDataSetChanged();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        removeLoadingImage();
                        adapterImages.notifyDataSetChanged();
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "SendImage onErrorResponse: ", error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // The bitmap is encoded here, when Volley builds the body, so the field's
                        // value at that moment is sent; with no bitmap or an empty encoding, "img"
                        // is sent as the literal "false".
                        String strImage = "";
                        if (bitmap != null) {
                            strImage = getStringImage(bitmap);
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (bitmap != null && !strImage.equals("")) {
                            params.put("img", strImage);
                        } else {
                            params.put("img", "false");
                        }
                        // isMain was captured when sendImage was called, unlike bitmap, which is
                        // read only now.
                        params.put("ismain", isMain);
                        // only the parameter names are logged, the token stays out of the log
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "SendImage getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(stringRequest, getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "sendImage: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Method : setPicture
     *
     * @param type the type of source
     */
    public void setPicture(String type) {
        // Acts on the PhotoSelectActivity choice: "gallery" opens a system image picker, "camera"
        // prepares an output file and launches the camera, and "view" opens GalleryActivity at the
        // first photo. In viewMode, or for any other type, nothing happens.
        try {
            if (!viewMode) {
                if (type.equals("gallery")) {
                    // Using Intent
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent.setType("image/*");
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, GALLERY_PICTURE);
                } else if (type.equals("camera")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Front-camera hint extras are added only when General.checkCameraFront() is
                    // true; API 22 and up get the LENS_FACING_FRONT key, older levels the
                    // CAMERA_FACING key.
                    if (General.checkCameraFront()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                        } else {
                            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        }
                    }
                    // From API 23, storage and then camera permission must both be held before an
                    // output file is made. A failed check starts a permission request, and
                    // onRequestPermissionsResult calls setPicture("camera") again after a grant,
                    // so a first run can go storage grant, camera request, camera grant, then
                    // launch.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                            if (checksCameraPermission()) {
                                file = getOutputMediaFile();
                                // The authority is the package name followed by ".provider";
                                // FileProvider resolves it only if a provider with that authority
                                // covers the file's directory.
                                imgUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);

                            } else {

                                Log.d("MyApp", "Request permission");

                                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISION_CODE);

                            }
                        }
                    } else {
                        // Below API 23 a plain file URI is used and the file name is fixed, so
                        // each capture overwrites the previous one in the app's external files
                        // directory.
                        file = new File(getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "yourPicture.jpg");
                        imgUri = Uri.fromFile(file);
                    }

                    // While a permission request is still pending no URI is set on this path, and
                    // the camera is not launched yet.
                    if (imgUri != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                        startActivityForResult(intent, CAMERA_PICTURE);
                    }
                } else if (type.equals("view")) {
                    // "view" does nothing when galist is empty, which is the case when no images
                    // have been loaded from preferences.
                    if (galist.size() > 0) {
                        Intent intent = new Intent(getActivity(), GalleryActivity.class);
                        intent.putExtra("Position", 0);
                        intent.putParcelableArrayListExtra("Gallerylist", (ArrayList<? extends Parcelable>) galist);
                        startActivityForResult(intent, GALLERY_ACTIVITY_RESULT);
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setPicture: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Method : getStringImage
     *
     * @param bmp the bitmap
     * @return String image
     */
    public String getStringImage(Bitmap bmp) {
        // Compresses to JPEG at quality 100 and returns the bytes Base64-encoded with default
        // flags, for use as the "img" form field.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Method : scaleBitmap
     *
     * @param bitmap the bitmap
     * @return bitmap
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        // Scales to a fixed width of 1000 pixels and the height that keeps the aspect ratio:
        // 4000x3000 becomes 1000x750 and 3000x4000 becomes 1000x1333. Smaller images are scaled up
        // the same way, e.g. 500x400 becomes 1000x800, and filtering is off.
        int IMAGE_MAX_SIZE = 1000;
        return Bitmap.createScaledBitmap(bitmap, IMAGE_MAX_SIZE, (int) (IMAGE_MAX_SIZE * ((double) bitmap.getHeight() / bitmap.getWidth())), false);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // The delete confirmation, the photo-source choice and the gallery close are matched
            // by request code first; picked and captured photos are handled only with RESULT_OK.
            if (requestCode == VIDEOS_DELETE_CODE) {
                // Deletes only on the dialog's OK; videoId was set when the remove button was
                // tapped.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                deleteMedia(videoId);
            } else if (requestCode == PHOTO_SELECT_RESULT) {
                // The "type" extra from PhotoSelectActivity chooses the source in setPicture.
                if (resultCode == Activity.RESULT_OK && data != null && !data.getExtras().isEmpty())
                    setPicture(data.getStringExtra("type"));
            } else if (requestCode == GALLERY_ACTIVITY_RESULT) {
                // Reloads from preferences whenever the gallery closes, whatever its result, so
                // the grid shows what is stored now.
                if (!viewMode)
                    getMyImages();
            } else if (resultCode == Activity.RESULT_OK) {
                if (requestCode == GALLERY_PICTURE) {
                    try {
                        // The picked image is read through a file descriptor from the content
                        // resolver, and the descriptor is closed right after decoding; rotation
                        // then queries the URI separately.
                        ParcelFileDescriptor parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(data.getData(), "r");
                        if (parcelFileDescriptor != null) {
                            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                            parcelFileDescriptor.close();
                            // Gallery picks are rotated as needed and then scaled.
                            try {
                                // A failed rotation is logged and the unrotated image is kept, so
                                // the upload still goes ahead.
                                image = rotateImageIfRequired(image, getContext(), data.getData());
                            } catch (Exception e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onActivityResult: ", e);
                            }
                            bitmap = scaleBitmap(image);
                            sendImage(typeImg);
                        }
                    } catch (IOException e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onActivityResult: ", e);
                    }
                } else if (requestCode == CAMERA_PICTURE) {
                    // file comes from setPicture or, after recreation, from onCreate; it is
                    // decoded from its path and wrapped in a file URI, so rotateImageIfRequired
                    // takes the EXIF branch.
                    Bitmap image = BitmapFactory.decodeFile(file.getPath());
                    try {
                        Uri selectedImage = Uri.fromFile(new File(file.getPath()));
                        image = rotateImageIfRequired(image, getContext(), selectedImage);
                        // If reading EXIF throws, scaling is skipped as well, and the decoded
                        // image is sent at full size.
                        image = scaleBitmap(image);
                    } catch (IOException e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onActivityResult: ", e);
                    }
                    bitmap = image;
                    sendImage(typeImg);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onActivityResult: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Method : checkPermissionREAD_EXTERNAL_STORAGE
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context) {
        // Returns true at once below API 23 or when READ_EXTERNAL_STORAGE is held; otherwise it
        // starts the permission request and returns false, and the answer arrives in
        // onRequestPermissionsResult.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Method : getOutputMediaFile
     *
     * @return output
     */
    private static File getOutputMediaFile() {
        // Photos go into a "TennisBook" folder under the public Pictures directory, created on
        // demand; null is returned if the folder cannot be created.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TennisBook");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // The stamp has one-second resolution, giving names of the form IMG_yyyyMMdd_HHmmss.jpg,
        // so two captures within the same second share a name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");   // used for saving image to the filer
    }

    /**
     * Method : checksCameraPermission
     *
     * @return boolean
     */
    public Boolean checksCameraPermission() {
        // Only checks and never requests; setPicture starts the camera permission request when
        // this returns false. Below API 23 the result is always true.
        if (Build.VERSION.SDK_INT >= 23) {
            Log.d("MyApp", "SDK >= 23");
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onRequestPermissionsResult(int, java.
     * lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Both grants lead back to setPicture("camera"), which checks both permissions again and
        // continues the capture; a denial or an empty result array ends the flow with no message.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPicture("camera");
                }
                break;
            }
            case CAMERA_PERMISION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPicture("camera");
                }
                break;
        }
    }

    /**
     * Method : onDestroyView
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The last uploaded bitmap is freed when the view goes away, and the isRecycled check
            // keeps it from being recycled twice.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }
}
