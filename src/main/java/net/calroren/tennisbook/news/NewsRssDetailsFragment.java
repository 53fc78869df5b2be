/*
 * Shows one news article inside a WebView. newInstance stores the title, description, link and
 * date in the arguments bundle, and onCreate reads them back. onCreateView then finds the views,
 * shows the title and loads the link. Navigation started from inside the page is handed to the
 * system as a view intent instead of loading in the WebView. onDestroyView and onDetach blank the
 * page, detach the client and clear the cache.
 */
package net.calroren.tennisbook.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewsRssDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsRssDetailsFragment extends Fragment {

    private static final String TAG = "fragmentNewsRssDetails";

    /**
     * Keys under which newInstance stores the values in the arguments bundle and onCreate reads
     * them.
     */
    private static final String TITLE = "title";
    private static final String DESCR = "descr";
    private static final String LINK = "link";
    private static final String DATE_TIME = "date";

    private String title;
    private String descr;
    private String link;
    private String dateTime;

    private OnFragmentInteractionListener mListener;
    private WebView webview;
    private View view;
    private View progressBar;

    public NewsRssDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NewsRssDetailsFragment.
     */
    public static NewsRssDetailsFragment newInstance(String title, String descr, String link, String dateTime) {
        NewsRssDetailsFragment fragment = new NewsRssDetailsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(DESCR, descr);
        args.putString(LINK, link);
        args.putString(DATE_TIME, dateTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all four fields stay null, and a null link is then passed to loadUrl.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            descr = getArguments().getString(DESCR);
            link = getArguments().getString(LINK);
            dateTime = getArguments().getString(DATE_TIME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_news_rss_details, container, false);
        // setViews runs first because getData uses webview and progressBar, which setViews
        // assigns.
        try {
            setViews();
            getData();
            Analytics.sendScreen("NEWS ARTICLE");
        }catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void getData(){
        try {
            WebSettings settings = webview.getSettings();
            // JavaScript is enabled for the loaded article page.
            settings.setJavaScriptEnabled(true);

            // Returning true tells the WebView not to load the URL itself, so each link followed
            // from the page opens through an ACTION_VIEW intent instead. The initial loadUrl below
            // still displays in place.
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view,url);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "getData: ", e);
            Analytics.sendCrashReport(e);
        }
        // This call sits outside the try, so a failure here, such as a null webview, propagates to
        // the catch in onCreateView.
        webview.loadUrl(link);
    }

    /**
     * Assigns progressBar and webview, keeps the spinner visible until onPageFinished, and puts
     * the title into its text view.
     */
    private void setViews(){
        try {
            progressBar = view.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            webview = (WebView)view.findViewById(R.id.webView_rss_article);
            TextView txtTitle = (TextView)view.findViewById(R.id.news_title);
            txtTitle.setText(title);
        }catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The host must implement OnFragmentInteractionListener; otherwise attaching fails
            // with this exception.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        try {
            // Repeats the teardown done in onDestroyView. If webview was never set, the resulting
            // NullPointerException is caught and reported.
            webview.loadUrl("about:blank");
            webview.setWebViewClient(null);
            webview.clearCache(true);
        }catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "onDetach: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Loading about:blank stops the article. Removing the client keeps later page events
            // away from onPageFinished, which uses progressBar, and progressBar is nulled just
            // after. clearCache(true) also deletes the disk cache files.
            webview.loadUrl("about:blank");
            webview.setWebViewClient(null);
            webview.clearCache(true);
            progressBar = null;
        }catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }
}
