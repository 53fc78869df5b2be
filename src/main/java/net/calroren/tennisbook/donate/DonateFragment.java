/*
 * Shows a donation screen: a WebView loads the page named by the donate_url string resource, and a
 * donate button takes its colours and its link from shared preferences. onCreateView inflates the
 * layout, opens prefs, finds the views, styles the button, loads the page and wires the click
 * handler. It then reports the screen and builds the header from the title argument. Tapping the
 * button opens the URL stored in preferences through an ACTION_VIEW intent. onDestroyView and
 * onDetach both blank the WebView, clear its cache and null the view fields. The null checks make
 * whichever of the two runs second skip that work.
 */
package net.calroren.tennisbook.donate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

/**
 * {@link Fragment} subclass.
 * Use the {@link DonateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DonateFragment extends Fragment {
    private static final String TAG = "donateFragment";
    private WebView webView;
    private View view;
    private TextView textViewDonate;
    private SharedPreferences prefs;
    private static final String TITLE = "title";



    /**
     * Null when the fragment was made without newInstance; Analytics.sendScreen and the header
     * then receive null.
     */
    private String title;

    public DonateFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DonateFragment.
     */
    public static DonateFragment newInstance(String title) {
        DonateFragment fragment = new DonateFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so the title survives when the framework recreates the fragment.
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_donate, container, false);
        try {
            // Opened first because setDonateButton and the click handler both read from prefs.
            prefs = this.getContext().getSharedPreferences("my_preferences", 0);
            // Has to come before setDonateButton, setDonate and setListeners, which all use
            // webView or textViewDonate.
            setViews();
            setDonateButton();
            setDonate();
            setListeners();
            Analytics.sendScreen(title);

            General.setIncludeHeaderLayout(view,title,0,true,R.drawable.donate_top);
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "onCreateView: ",e );
            }
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    private void setViews() {
        try{
            webView = (WebView) view.findViewById(R.id.webview_donate);
            textViewDonate = (TextView) view.findViewById(R.id.txt_donate_btn);
        } catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setViews: ",e );
            }
            Analytics.sendCrashReport(e);
        }

    }

    private void setDonateButton() {
        // Empty defaults skip the parse below, so the layout's own colours stay when a key is
        // absent.
        String backColor = prefs.getString("tennis_book.donate_color", "");
        String textColor = prefs.getString("tennis_book.donate_text_color", "");
        try{
            if (!backColor.isEmpty()) {
                // Color.parseColor accepts forms such as "#FF8800" and throws
                // IllegalArgumentException on text it cannot read. The exception lands in the
                // catch below, so a bad background value also skips the text colour, because both
                // share one try block.
                int color = Color.parseColor(backColor);
                textViewDonate.setBackgroundColor(color);
            }
            if (!textColor.isEmpty()) {
                int color = Color.parseColor(textColor);
                textViewDonate.setTextColor(color);
            }
        } catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setDonateButton: ",e );
            }
            Analytics.sendCrashReport(e);
        }

    }

    private void setListeners() {
        textViewDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Read at click time, so a URL saved after the view was built is still used. A
                    // missing key gives an empty Uri; if no activity can handle the intent,
                    // startActivity throws ActivityNotFoundException, which is caught below.
                    String donate_url = prefs.getString("tennis_book.donate_url", "");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(donate_url));
                    startActivity(intent);
                }catch (Exception e){
                    if(Constants.DEBUG_MODE){
                        Log.e(TAG, "onClick: ",e );
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        });
    }

    private void setDonate() {

        try{
            // The embedded page comes from a string resource, unlike the button's link, which
            // comes from preferences.
            String url = getString(R.string.donate_url);
            webView.loadUrl(url);
        }catch (Exception e){

            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "setDonate: ", e);
                Analytics.sendCrashReport(e);
            }
        }


    }


    @Override
    public void onDetach() {
        super.onDetach();
        try{
            if(webView != null){
                // Loading a blank page before dropping the reference stops the WebView from going
                // on showing or running the donation page.
                webView.loadUrl("about:blank");
                webView.clearCache(true);
                webView = null;
            }

            if(textViewDonate != null){
                textViewDonate.setOnClickListener(null);
                textViewDonate = null;
            }

            if(view != null){
                view = null;
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "onDetach: ",e );
            }
            Analytics.sendCrashReport(e);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try{
            // Also runs when the fragment goes to the back stack without being detached, so the
            // WebView and listener are released then as well; onDetach later finds these fields
            // already null.
            if(webView != null){
                webView.loadUrl("about:blank");
                webView.clearCache(true);
                webView = null;
            }

            if(textViewDonate != null){
                textViewDonate.setOnClickListener(null);
                textViewDonate = null;
            }

            if(view != null){
                view = null;
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "onDetach: ",e );
            }
            Analytics.sendCrashReport(e);
        }

    }
}
