/*
 * Shows a full-screen banner ad taken from a JSON array cached in shared preferences and lets the
 * user act on it or close it. onCreate looks up the two views, then setAd scans the array for the
 * entry whose position is "main", copies its fields into the activity's string fields and sets up
 * the image and click handling by type_id. setClose then tints and wires the close button.
 * Clicking a link or page banner may call sendClick, which posts the banner token with user and
 * device details through the Volley queue, after which the activity either opens the URL or
 * returns the page type to its starter and finishes. Errors at each step are logged and swallowed,
 * so bad banner data does not crash the activity.
 */
package net.calroren.tennisbook.ads;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdActivity extends AppCompatActivity {

    private static final String TAG = "addActivity";
    private SimpleDraweeView imgAd;
    private ImageView closeBtn;
    /**
     * The empty defaults let the length checks and the switch in setAd run even when no "main"
     * banner is found; closeColor has no default, and setClose only reads it when color_type was
     * "HEX".
     */
    private String closeColorType = "", typeId = "", type = "", img = "", url = "", video = "", page = "", status = "", token = "";
    private String closeColor;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ad);

        try {
            prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);

            setViews();
            setAd();

            Analytics.sendScreen("MAIN AD");
        } catch (Exception e) {
            Log.e("AdActivityError", "onCreate: ", e);
        }
    }


    private void setViews() {
        try {
            imgAd = findViewById(R.id.img_main_ad);
            closeBtn = findViewById(R.id.ad_close);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
        }
    }


    private void setAd() {
        try {
            // Nothing is shown when no banner data is cached.
            String dataBanners = prefs.getString("tennis_book.banners_response", "");
            if (!dataBanners.equals("")) {

                try {
                    JSONArray banners = new JSONArray(prefs.getString("tennis_book.banners_response", ""));
                    if (banners.length() > 0) {

                        try {
                            // There is no break after a match, so when several entries have
                            // position "main" the last one wins. A missing key throws
                            // JSONException, which stops the scan; fields copied before the throw
                            // keep their values.
                            for (int i = 0; i < banners.length(); i++) {
                                JSONObject object = banners.getJSONObject(i);
                                if (object.getString("position").equals("main")) {
                                    typeId = object.getString("type_id");
                                    type = object.getString("type");
                                    token = object.getString("token");
                                    img = object.getString("img");
                                    url = object.getString("url");
                                    video = object.getString("video");
                                    page = object.getString("page");
                                    closeColorType = object.getString("color_type");
                                    closeColor = object.getString("close_btn");
                                }
                            }

                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) Log.e(TAG, "setAd: ", e);
                        }

                        // type_id picks the behaviour: 1 shows the image only, 2 and 3 show
                        // nothing, 4 shows the image and opens url outside the app, 5 shows the
                        // image and returns page to the starter. Any other value, including the
                        // empty default when no main banner was found, matches no case.
                        switch (typeId) {
                            case "1":
                                // A length above 1 is the only check that an image URI was given,
                                // so both "" and a single character are skipped; the other cases
                                // use the same test.
                                if (img.length() > 1) {
                                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setUri(Uri.parse(img))
                                            .setAutoPlayAnimations(true)
                                            .build();
                                    imgAd.setController(controller);
                                }
                                break;

                            case "2":
                            case "3":
                                break;

                            case "4":
                                if (img.length() > 1) {
                                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setUri(Uri.parse(img))
                                            .setAutoPlayAnimations(true)
                                            .build();
                                    imgAd.setController(controller);
                                }

                                // Without a url longer than one character the image gets no click
                                // handler.
                                if (url.length() > 1) {
                                    imgAd.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Only the "user" mode gets its click recorded through
                                            // sendClick; other modes just open the link. Either
                                            // way the activity finishes, even when no app could
                                            // open the URL.
                                            String mode = prefs.getString("tennis_book.login.user_mode", "");
                                            if (mode.equals("user")) {
                                                sendClick(token);

                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(url));
                                                try {
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    if (Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                                                }
                                                finish();

                                            } else {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(url));
                                                try {
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    if (Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                                                }
                                                finish();
                                            }
                                        }
                                    });
                                }

                                break;

                            case "5":
                                if (img.length() > 1) {
                                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setUri(Uri.parse(img))
                                            .setAutoPlayAnimations(true)
                                            .build();
                                    imgAd.setController(controller);
                                }

                                // The page value goes back in the "type" extra with RESULT_OK for
                                // the activity that started this one, and finishing right away
                                // delivers it.
                                imgAd.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendClick(token);

                                        Intent data = new Intent();
                                        data.putExtra("type", page);
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                });

                                break;
                        }

                        // Runs for every type_id, including unknown ones, but only when the array
                        // had at least one entry.
                        setClose();

                    }

                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "setAd: ", e);
                }
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setAd: ", e);
        }
    }


    /**
     * Only a "HEX" colour type tints the button: a colour Color.parseColor rejects falls back to
     * white, while an empty colour keeps the layout's tint. The button closes the activity without
     * setting a result.
     */
    private void setClose() {
        try {
            if (closeBtn != null) {
                if (closeColorType.equals("HEX")) {
                    try {
                        if (!closeColor.isEmpty()) {
                            int iColor = Color.parseColor(closeColor);
                            closeBtn.setColorFilter(iColor);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e("AdCloseColorError", "setClose: ", e);
                        closeBtn.setColorFilter(ContextCompat.getColor(this, R.color.color_white));
                    }
                }

                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setClose: ", e);
        }
    }


    /** Send a banner click */
    private void sendClick(final String token) {
        try {
            // With no network the click is not recorded and a network error is shown instead; the
            // click handler that called this still goes on to open the link or return its result.
            if (General.isNetworkAvailable()) try {
                // The analytics event is sent before the request, so it is counted even if the
                // POST later fails.
                Analytics.sendEvent("BANNER-MAIN", token);
                final String URL_ = getString(R.string.send_banner_click);

                // Both callbacks only log in debug mode, so the response body is never used and a
                // failed POST is not retried.
                StringRequest jsonReq = new StringRequest(Request.Method.POST, URL_, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE) Log.d("FullScreenAdResponse", "onResponse() returned: " + response);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE) Log.d("FullScreenAdError", String.valueOf(error));
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        params.put("os", "ANDROID");
                        params.put("device", General.getDeviceName());
                        params.put("token", token);

                        // only the parameter names are logged, the user token stays out of the log
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        return params;
                    }
                };

                // The class name is the request tag handed to the shared queue helper.
                MyRequests.getInstance(this).addToRequestQueueNoCache(jsonReq, getClass().getName());

            } catch (Exception e) {
                if (Constants.DEBUG_MODE) Log.e(TAG, "sendClick: ", e);
            }

            else {
                General.openNetworkError(this, 1);
            }

        } catch (Exception e) {
            Log.e(TAG, "sendClick: ", e);
        }
    }
}
