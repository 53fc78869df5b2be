/*
 * Fragment version of the terms page. newInstance stores a title in the arguments bundle, onCreate
 * reads it back, and onCreateView loads the terms URL into a JavaScript-enabled WebView, reports
 * the title as the analytics screen name and writes it into the header. Errors here are only
 * logged in debug mode and are never sent as crash reports. onDestroyView and onDetach perform the
 * same teardown behind null checks, so whichever runs second finds the fields already cleared and
 * skips.
 */
package net.calroren.tennisbook.cms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

public class TermsOfUseFragment extends Fragment {

    private static final String TAG = "termsOfUseFragment";
    WebView webView;
    View view;
    private static final String TITLE = "title";

    private String title;

    public TermsOfUseFragment() {
    }

    /**
     * Passing the title through arguments rather than a field lets it survive re-creation, because
     * the framework restores arguments and calls the empty constructor.
     */
    public static TermsOfUseFragment newInstance(String iTitle) {
        TermsOfUseFragment fragment = new TermsOfUseFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, iTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title stays null and is then passed as-is to analytics and the header
        // layout.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_terms_of_use, container, false);
        // setViews must come before get, which uses webView. A failure in any step skips the
        // remaining ones, but the inflated view is still returned.
        try {
            setViews();
            get();
            Analytics.sendScreen(title);
            General.setIncludeHeaderLayout(view, title, 0, true, R.drawable.terms_top);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
        }
        return view;

    }

    private void setViews() {
        try {
            webView = (WebView) view.findViewById(R.id.webview_terms);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
        }
    }

    private void get() {
        try {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl(getString(R.string.terms_url));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "get: ", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {

            // onDestroyView usually runs before onDetach, so by the time onDetach runs these
            // fields are normally already null.
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.clearCache(true);
                webView = null;
            }
            if (view != null) {
                view = null;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onDetach: ", e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {

            // Nulling both fields drops the references to the destroyed views, and a later
            // onCreateView fills them again.
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.clearCache(true);
                webView = null;
            }
            if (view != null) {
                view = null;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ", e);
        }
    }
}
