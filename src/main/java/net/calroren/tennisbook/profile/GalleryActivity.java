/*
 * Shows images full screen in a swipeable pager, either a list of gallery photos opened at a given
 * position or a single profile image passed by URL, and lets the user share or delete the shown
 * photo. onCreate runs getData, setViews, setListeners and setMode in that order: the intent fills
 * galleryList and pos, the pager and both buttons are built from them, listeners are attached, and
 * view-only mode is applied last. The fields selectedPosition, imgurl and imgid track the page on
 * screen, and the share and delete paths both read them. Deleting first opens a confirmation
 * activity; its OK result comes back through onActivityResult to deleteMedia, which posts the
 * request and finishes the activity on success. Sharing turns the image into a bitmap, either from
 * a built-in drawable or downloaded after the storage permission is granted, saves it to the media
 * store and opens a share chooser.
 */
package net.calroren.tennisbook.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CustomProgressDialog;
import net.calroren.tennisbook.helpers.MyRequests;

import org.json.JSONException;
import org.json.JSONObject;

import static net.calroren.tennisbook.Constants.DEBUG_MODE;

public class GalleryActivity extends Activity {

    /**
     * Request code for the confirmation activity; onActivityResult starts the delete only when the
     * result carries this code and RESULT_OK.
     */
    private static final int PHOTOS_DELETE_CODE = 67;
    /**
     * Request code used both by the direct permission request and by the one in showDialog, so
     * that onRequestPermissionsResult can retry the share.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    private static final String TAG = "galleryActivity";

    private RelativeLayout baseLayout;
    private ImageView btnclose;

    private LinearLayout delBtn;
    /**
     * Index of the page on screen, set from the intent and then by onPageSelected; shareImage
     * falls back to it when imgurl is null.
     */
    private int selectedPosition = 0;
    /**
     * In gallery mode this is replaced by the intent's list; otherwise it holds one entry for the
     * profile image. The adapter receives this same list object.
     */
    private ArrayList<GalleryList> galleryList = new ArrayList<>();
    /**
     * URL of the shown image, or one of the markers "defaultMan" and "defaultWoman", which select
     * built-in drawables instead of a download.
     */
    private String imgurl = "";
    /**
     * Id of the shown image, sent as the "id" parameter of the delete request.
     */
    private String imgid = " ";
    /**
     * True only when the intent carries both "Position" and "Gallerylist".
     */
    private boolean isGalleryMode = false;
    /**
     * Chooses the club delete URL and sends the returned image list back to the caller instead of
     * storing it in preferences.
     */
    private boolean fromClub = false;
    private String clubID = "";
    private LinearLayout shareFab;
    /**
     * Set by setMode when the "viewmode" extra is "1"; it keeps both buttons hidden on every page.
     */
    private boolean viewMode = false;
    /**
     * Passed as the text extra of the share intent.
     */
    private String wallText = "";
    private ViewPager viewPager;
    private int pos;
    private SharedPreferences prefs;
    private CustomProgressDialog dialog;
    /**
     * When true, the share button is shown even if the rules in setViews would hide it.
     */
    private boolean isFromWall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            prefs = getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            this.dialog = new CustomProgressDialog(this);
            // Starts from an empty list so that the single-image branch of getData leaves exactly
            // one entry.
            this.galleryList.clear();

            // Order matters: setViews needs galleryList and pos from getData, setListeners and
            // setMode need the buttons found by setViews, and setMode runs last so its hiding
            // overrides what setViews showed. Each step catches its own exceptions, so a failure
            // in one does not stop the next.
            getData(savedInstanceState);
            setViews();
            setListeners();
            setMode(savedInstanceState);

        } catch (Exception e) {

            if (DEBUG_MODE) Log.e(TAG, "onCreate: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Runs on every creation, because the intent extras it reads survive a restore.
     */
    private void setMode(Bundle savedInstanceState) {
        // A missing bundle, a missing key or any value other than "1" leaves viewMode false and
        // the buttons as setViews set them.
        try {
            Bundle extras = getIntent().getExtras();
            String mode = null;
            if (extras == null) {
                mode = null;
            } else {
                mode = extras.getString("viewmode");
            }
            if (mode != null && mode.equals("1")) {
                viewMode = true;
                delBtn.setVisibility(View.GONE);
                shareFab.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "setMode: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Fills the fields from the intent. If "Position" is outside the list, the get call throws
     * after isGalleryMode is already true; the exception is caught and imgurl and imgid keep their
     * defaults.
     */
    private void getData(Bundle savedInstanceState) {
        try {
            Intent gate = getIntent();

            // Gallery mode needs both extras; with only one of them the activity falls back to the
            // single-image branch.
            if (gate.hasExtra("Position") && gate.hasExtra("Gallerylist")) {
                pos = gate.getIntExtra("Position", 0);
                selectedPosition = gate.getIntExtra("Position", 0);
                galleryList = gate.getParcelableArrayListExtra("Gallerylist");

                isGalleryMode = true;
                imgurl = galleryList.get(pos).getImage();
                imgid = galleryList.get(pos).getImgId();
                // Only the presence of "club" is checked; the club id itself comes from the
                // separate "clubID" string extra.
                if (gate.hasExtra("club")) {
                    fromClub = true;

                    // clubID is read from the intent, which survives a restore.
                    Bundle clubExtras = getIntent().getExtras();
                    if (clubExtras == null) {
                        clubID = null;
                    } else {
                        clubID = clubExtras.getString("clubID");
                    }

                }

            } else {
                isGalleryMode = false;
            }

            // In single-image mode both branches read "ProfileImg" from the intent and add it with
            // the id "noid". If the intent has no extras at all, imgurl is null and the list stays
            // empty.
            if (!isGalleryMode) {
                if (savedInstanceState == null) {
                    Bundle extras = getIntent().getExtras();
                    if (extras == null) {
                        imgurl = null;
                    } else {
                        imgurl = extras.getString("ProfileImg");

                        galleryList.add(new GalleryList(imgurl, "noid"));
                    }
                } else {
                    imgurl = getIntent().getStringExtra("ProfileImg");
                    galleryList.add(new GalleryList(imgurl, "noid"));

                }

            }
            // isFromWall and wallText keep their defaults unless "isFromWall" is present.
            if (getIntent().hasExtra("isFromWall")) {
                isFromWall = getIntent().getBooleanExtra("isFromWall", false);
                wallText = getIntent().getStringExtra("wallText");
            }

        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "getData: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews() {
        try {
            // The adapter gets the same list object that onPageSelected later indexes, so both see
            // the same entries.
            GallerySliderAdapter adapter = new GallerySliderAdapter(this, galleryList);
            viewPager = (ViewPager) findViewById(R.id.view_pager_gallery);
            viewPager.setAdapter(adapter);
            // Set after the adapter so that the pager opens on the requested page rather than on
            // page 0.
            viewPager.setCurrentItem(pos);
            shareFab = (LinearLayout) findViewById(R.id.photo_share);
            delBtn = (LinearLayout) findViewById(R.id.photo_delete);

            // Gallery pages get both buttons unless in view mode; the single profile image gets
            // neither.
            if (isGalleryMode) {
                if (!viewMode) {
                    delBtn.setVisibility(View.VISIBLE);
                    shareFab.setVisibility(View.VISIBLE);
                }
            } else {
                shareFab.setVisibility(View.GONE);
                delBtn.setVisibility(View.GONE);
            }

            baseLayout = (RelativeLayout) findViewById(R.id.gal_layout);
            btnclose = (ImageView) findViewById(R.id.btn_gallery_close);
            adapter.notifyDataSetChanged();
            baseLayout.setBackgroundColor(Color.BLACK);

            // For a default image, sharing is still offered because shareNow can use the built-in
            // drawable, but there is nothing to delete.
            if (imgurl.equals("defaultMan") || imgurl.equals("defaultWoman")) {
                shareFab.setVisibility(View.VISIBLE);
                delBtn.setVisibility(View.GONE);

            }
            if (isFromWall) {
                shareFab.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    private void setListeners() {
        try {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View view, float position) {

                    try {

                        // Pages a full width or more away are made invisible. Pages in between are
                        // shifted back by their own offset, so they stay in place while fading.
                        // For example, position 0.25 shifts by -0.25 of the width and sets alpha
                        // to 0.75, giving a cross-fade instead of a slide.
                        if (position <= -1.0F || position >= 1.0F) {
                            view.setTranslationX(view.getWidth() * position);
                            view.setAlpha(0.0F);
                        } else if (position == 0.0F) {
                            view.setTranslationX(view.getWidth() * position);
                            view.setAlpha(1.0F);
                        } else {
                            // position is between -1.0F & 0.0F OR 0.0F & 1.0F
                            view.setTranslationX(view.getWidth() * -position);
                            view.setAlpha(1.0F - Math.abs(position));
                        }
                    } catch (Exception e) {
                        if (DEBUG_MODE) Log.e(TAG, "transformPage: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Updates the state read by share and delete, then repeats the button rules
                    // from setViews; here viewMode is already known, so view mode hides both
                    // buttons on every page.
                    try {
                        selectedPosition = position;
                        imgurl = galleryList.get(position).getImage();
                        imgid = galleryList.get(position).getImgId();

                        if (galleryList.get(position).getImage().equals("defaultMan") || ((galleryList.get(position).getImage().equals("defaultWoman")))) {
                            delBtn.setVisibility(View.GONE);
                            shareFab.setVisibility(View.VISIBLE);
                        } else {

                            if (!viewMode) {
                                delBtn.setVisibility(View.VISIBLE);
                                shareFab.setVisibility(View.VISIBLE);
                            } else {
                                delBtn.setVisibility(View.GONE);
                                shareFab.setVisibility(View.GONE);

                            }


                        }

                    } catch (Exception e) {
                        if (DEBUG_MODE) Log.e(TAG, "onPageSelected: ", e);
                        Analytics.sendCrashReport(e);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


            btnclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });


            // Asks for confirmation in a separate activity; the answer arrives in
            // onActivityResult, which then calls deleteMedia.
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        Intent intent = new Intent(GalleryActivity.this, MyGeneralAlertDialogActivity.class);
                        intent.putExtra("msg", "Do you really want to delete this photo?");
                        intent.putExtra("btn_ok_title", "Yes");
                        intent.putExtra("btn_cancel_title", "No");
                        intent.putExtra("title", "PHOTO");
                        intent.putExtra("icon", R.drawable.media);
                        startActivityForResult(intent, PHOTOS_DELETE_CODE);

                    } catch (Exception e) {
                        if (DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            shareFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The default markers share their built-in drawable at once, without
                        // network or permission; any other value goes through shareImage.
                        switch (imgurl) {
                            case "defaultMan":
                                Drawable manDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.media_man, null);

                                shareNow(General.drawableToBitmap(manDrawable));

                                break;
                            case "defaultWoman":
                                Drawable womenDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.media_woman, null);

                                shareNow(General.drawableToBitmap(womenDrawable));

                                break;
                            default:
                                shareImage();
                                break;
                        }
                    } catch (Resources.NotFoundException e) {
                        if (DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });
        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * When the permission is not yet granted, this only starts the request and returns;
     * onRequestPermissionsResult calls it again after a grant.
     */
    private void shareImage() {

        try {
            if (checkPermissionREAD_EXTERNAL_STORAGE(this)) {

                URL urlAddress = null;

                // ConvertToUrl only checks that the string can be used as a URL; Picasso still
                // loads the original imgurl string. An empty string leaves urlAddress null and
                // shows "Try again".
                if (imgurl != null) {
                    if (!imgurl.equals("")) {
                        urlAddress = ConvertToUrl(imgurl);
                    }
                } else {
                    imgurl = galleryList.get(selectedPosition).getImage();
                    urlAddress = ConvertToUrl(imgurl);

                }

                if (urlAddress == null) {
                    MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                    return;
                }

                // A failed download reaches onBitmapFailed, which does nothing, so no message is
                // shown.
                Picasso.with(this)
                        .load(imgurl)
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                shareNow(bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Drawable drawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable drawable) {
                            }
                        });
            }

        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "shareImage: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Saves the bitmap through getImageUri and sends its content URI together with wallText to a
     * chooser; a null bitmap only shows "Try again".
     */
    private void shareNow(Bitmap bitmap) {

        try {
            if (bitmap != null) {
                Uri bitmapUri = getImageUri(getApplicationContext(), bitmap);
                Intent share = new Intent(Intent.ACTION_SEND);

                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, wallText);
                share.putExtra(Intent.EXTRA_STREAM, bitmapUri);

                startActivity(Intent.createChooser(share, "Share image using"));
            } else {
                MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
            }

        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "shareNow: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Returns true when reading is allowed: always below Android M, where the permission is
     * granted at install time. It returns false while a request is pending. The context must be an
     * Activity because of the casts.
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        (Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // When the system says a rationale should be shown, the request is made from
                    // the dialog's positive button instead of right away.
                    showDialog("External storage", context,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * The message reads msg followed by " permission is necessary". The positive button requests
     * the given permission with the same request code as the direct path.
     */
    public void showDialog(final String msg, final Context context,
                           final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission necessary");
        alertBuilder.setMessage(msg + " permission is necessary");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission},
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Parses the string, then rebuilds it with the multi-argument URI constructor, which quotes
     * illegal characters; for example a space in the path becomes %20. Input that cannot be parsed
     * returns null.
     */
    private URL ConvertToUrl(String urlPath) {

        try {

            URL url = new URL(urlPath);
            URI uri = new URI(url.getProtocol(),
                    url.getUserInfo(), url.getHost(), url.getPort(),
                    url.getPath(), url.getQuery(), url.getRef());

            return uri.toURL();
        } catch (Exception e) {
            if (DEBUG_MODE) Log.e(TAG, "ConvertToUrl: ", e);
            return null;
        }
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Inserts the bitmap into the shared media store, which returns a content URI string that
        // other apps can open through the share intent.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);

        return Uri.parse(path);
    }

    /**
     * Does nothing but report a network error when offline. The delete URL comes from a string
     * resource chosen by fromClub. The progress dialog is dismissed in both the success and the
     * error listener.
     */
    private void deleteMedia(final String imgid) {
        try {
            if (General.isNetworkAvailable()) {

                String delURL = "";
                if (fromClub) {

                    delURL = getResources().getString(R.string.owner_media_delete_post);

                } else {
                    delURL = getResources().getString(R.string.media_delete_post);
                }
                this.dialog.show();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, delURL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                dialog.dismiss();
                                try {

                                    JSONObject jObj = new JSONObject(response);

                                    if (DEBUG_MODE) Log.d(TAG, "DeleteImages onResponse() returned: " + jObj);

                                    String message;
                                    // On success, a club deletion returns the new image list as a
                                    // JSON array string to the caller with RESULT_OK; a user
                                    // deletion stores that string in the preferences. Both then
                                    // close the gallery.
                                    if (jObj.getString("status").equals("success")) {
                                        if (fromClub) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("images", jObj.getJSONArray("images").toString());

                                            Intent intent = new Intent();
                                            intent.putExtras(bundle);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else {

                                            prefs.edit().putString("tennis_book.user_images", jObj.getJSONArray("images").toString()).apply();
                                            finish();

                                        }

                                    } else if (jObj.get("status").equals("error")) {
                                        if (jObj.has("reason")) {

                                            message = jObj.getString("reason");
                                            MyMessage.showStatusMessages(message, MyMessage.MSG_LENGTH, 0);
                                        } else {
                                            MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);

                                        }
                                    }


                                } catch (JSONException e) {
                                    if (DEBUG_MODE) Log.e(TAG, "DeleteImage onResponse: ", e);
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                dialog.dismiss();
                                if (DEBUG_MODE)
                                    Log.e(TAG, "DeleteImage onErrorResponse: ", error);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // The user token is kept encrypted in preferences and is decrypted here
                        // just before sending.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", imgid);
                        params.put("clubid", clubID);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        // only the keys are logged so the token stays out of the log
                        if (DEBUG_MODE) Log.d(TAG, "DeleteImage getParams() returned: " + params.keySet());

                        return params;
                    }
                };

                // Adding request to request queue
                MyRequests.getInstance(this).addToRequestQueueNoCache(stringRequest, getClass().getName());

            } else {
                General.openNetworkError(this, 1);
            }

        } catch (Resources.NotFoundException e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "deleteMedia: ", e);
                Analytics.sendCrashReport(e);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getFragmentManager().popBackStack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    shareImage();

                } else {

                    if (DEBUG_MODE) Log.d("WriteReadStorage", "onRequestPermissionsResult() returned: access denied");

                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTOS_DELETE_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    // Deletes the image whose id imgid holds when the confirmation returns, which
                    // is the page that was shown when the delete button was pressed.
                    deleteMedia(imgid);

                } catch (Exception e) {
                    if (DEBUG_MODE) Log.e(TAG, "onActivityResult: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        }
    }
}
