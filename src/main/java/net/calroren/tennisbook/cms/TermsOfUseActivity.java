/*
 * Shows a full-screen page that loads the terms URL string resource into a JavaScript-enabled
 * WebView and takes its header title from a JSON menu cached in preferences. onCreate runs four
 * steps in order, and views must be looked up first because the listener and loader use the
 * webView and btn_close fields. setViews, setListeners and setScreenTitle catch any exception
 * themselves. setWebViewUrL catches only a missing resource, so any other failure there falls
 * through to onCreate's handler and skips the title step. onDestroy blanks the page and clears the
 * WebView cache.
 */
package net.calroren.tennisbook.cms;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfUseActivity extends AppCompatActivity {

    private static final String TAG = "termsOfUseActivity";
    private WebView webView;
    private LinearLayout btn_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        // setViews must run first, since setListeners and setWebViewUrL dereference the fields it
        // fills.
        try {
            setViews();
            setListeners();
            setWebViewUrL();
            setScreenTitle();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreate: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setScreenTitle() {

        try {
            // The default "" makes the JSONArray constructor throw a JSONException, caught below,
            // so no header is set when no menu has been cached.
            String mserializeddata = getSharedPreferences("my_preferences", Context.MODE_PRIVATE).getString("tennis_book.slide_menu_response", "");
            try {
                JSONArray jsonArray = new JSONArray(mserializeddata);
                // Entries are scanned in order, and the first whose "type" is "cms" supplies the
                // header text for both the header layout and the analytics screen name. Any later
                // matches are skipped by the break.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // An entry without a "type" key makes get throw JSONException, which ends the
                    // whole scan with no title set.
                    if (jsonObject.get("type").equals("cms")) {

                        General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(), jsonObject.getString("header"), 0, true, R.drawable.terms_top);
                        Analytics.sendScreen(jsonObject.getString("header"));

                        break;
                    }
                }
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE) Log.e(TAG, "setScreenTitle: ", e);
                Analytics.sendCrashReport(e);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setScreenTitle: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setWebViewUrL() {
        try {
            String web_url = getResources().getString(R.string.terms_url);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl(web_url);
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "get: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews() {
        try {
            webView = (WebView) findViewById(R.id.webview_terms);
            btn_close = (LinearLayout) findViewById(R.id.img_close);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes without setting a result, so a caller waiting for one receives the
                    // default cancelled code.
                    TermsOfUseActivity.this.finish();
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Loading a blank page first stops the terms page, and clearCache(true) also removes
            // cached files on disk.
            webView.loadUrl("about:blank");
            webView.clearCache(true);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onDestroy: ", e);
            Analytics.sendCrashReport(e);
        }
    }
}
