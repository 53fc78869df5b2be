/*
 * Lets the user choose how to handle a photo (view the existing one, take one with the camera, or
 * pick one from the gallery) and returns that choice to the starting activity instead of acting on
 * it. The photoType extra picks a profile, post or media context, which sets the screen title, the
 * view-button label and the from value sent back. Each action button sets a RESULT_OK result
 * carrying userOrClub, from, phototype and the chosen type, then finishes. The close button
 * finishes without a result. Failures during setup or clicks are logged in debug builds and sent
 * as crash reports.
 */
package net.calroren.tennisbook.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

public class PhotoSelectActivity extends AppCompatActivity {

    private static final String TAG = "photoSelectActivity";
    private RelativeLayout btn_view, btn_cam, btn_gal;
    private LinearLayout btn_close;
    /**
     * Both start as empty strings. setViews replaces them before the header and analytics use
     * title.
     */
    private String from = "",title = "";
    /**
     * Copied from the incoming extras and passed back unchanged in each result.
     */
    private String phototype, userorclub;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        try {
            // getDataFrom must run before setViews, which reads phototype. setViews must run
            // before setListeners, which uses the buttons it finds.
            getDataFrom();
            setViews();
            setListeners();
            getDataFrom();
            // The header and the analytics screen name both use the title chosen in setViews.
            General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(), title, 0, true,R.drawable.photo_select);
            Analytics.sendScreen(title);
        } catch (Exception e) {
            if(Constants.DEBUG_MODE)Log.e(TAG, "onCreate: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void getDataFrom() {
        try {
            Intent i = PhotoSelectActivity.this.getIntent();
            phototype = i.getStringExtra("photoType");
            userorclub = i.getStringExtra("userOrClub");
        } catch (Exception e) {
            if(Constants.DEBUG_MODE)Log.e(TAG, "getDataFrom: ",e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews() {
        try {
            // SET VIEWS
            TextView txt_view = (TextView)findViewById(R.id.txt_view_photos);

            // Example: photoType "post" gives from "post" and title "Upload Photo", and hides the
            // view label. Any value other than "profile" or "post" falls into the media case.
            if(phototype.equals("profile")){
                from = "profile";
                title = "Photo Profile";
                txt_view.setText("VIEW YOUR PHOTO");
            }else if(phototype.equals("post")){
                from = "post";
                title = "Upload Photo";
                txt_view.setVisibility(View.GONE);
            }else{
                from = "media";
                title = "My Photos";
                txt_view.setText("VIEW YOUR PHOTOS");
            }

            btn_view = (RelativeLayout) findViewById(R.id.btn_view_photo);
            btn_cam = (RelativeLayout) findViewById(R.id.btn_choose_camera);
            btn_gal = (RelativeLayout) findViewById(R.id.btn_choose_gallery);
            btn_close = (LinearLayout) findViewById(R.id.img_close);
        } catch (Exception e) {
            if(Constants.DEBUG_MODE)Log.e(TAG, "setViews: ",e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            btn_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // View clicks.......................
                    try {
                        // The caller tells the three actions apart by the "type" extra. The result
                        // key is "phototype" in lower case, unlike the "photoType" extra read on
                        // entry.
                        Intent i = new Intent();
                        i.putExtra("userOrClub",userorclub);
                        i.putExtra("from",from);
                        i.putExtra("type","view");
                        i.putExtra("phototype",phototype);
                        // setResult must come before finish so that the result reaches the
                        // caller's onActivityResult.
                        setResult(RESULT_OK,i);
                        finish();
                    } catch (Exception e) {
                        if(Constants.DEBUG_MODE)Log.e(TAG, "onClick: ",e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            btn_cam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Camera Clicks.......................
                    try {
                        Intent i = new Intent();
                        i.putExtra("userOrClub",userorclub);
                        i.putExtra("from",from);
                        i.putExtra("type","camera");
                        i.putExtra("phototype",phototype);
                        setResult(RESULT_OK,i);
                        finish();

                    } catch (Exception e) {
                        if(Constants.DEBUG_MODE)Log.e(TAG, "onClick: ",e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            btn_gal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GALLERY Clicks...............................
                    try {
                        Intent i = new Intent();
                        i.putExtra("userOrClub",userorclub);
                        i.putExtra("from",from);
                        i.putExtra("type","gallery");
                        i.putExtra("phototype",phototype);
                        setResult(RESULT_OK,i);
                        finish();
                    } catch (Exception e) {
                            if(Constants.DEBUG_MODE)Log.e(TAG, "onClick: ",e);
                            Analytics.sendCrashReport(e);
                    }
                }
            });

            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no setResult here, so the caller receives RESULT_CANCELED with no
                    // data.
                    finish();
                }
            });

        } catch (Exception e) {
            if(Constants.DEBUG_MODE)Log.e(TAG, "setListeners: ",e);
        }
    }

}
