/*
 * Shows a sponsors page: a fragment whose view holds a WebView that loads a URL from string
 * resources, plus a contact button that asks the host activity to open its contact screen. The
 * title arrives in the arguments bundle built by newInstance. onCreate reads it back, and it is
 * then passed to General.setIncludeHeaderLayout and used as the analytics screen name. onAttach
 * requires the host to implement OnFragmentInteractionListener. The web view is blanked and its
 * cache cleared when the view is destroyed and again on detach.
 */
package net.calroren.tennisbook.sponsors;

import android.content.Context;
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
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

public class SponsorsFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the title and onCreate reads it back.
     */
    private static final String TITLE = "title";
    private static final String TAG = "sponsorFragment";

    private String title;
    private WebView webView;
    private TextView textViewSponsors;
    private View view;
    /**
     * Host activity set in onAttach and cleared in onDetach; the click handler checks it for null
     * for that reason.
     */
    private OnFragmentInteractionListener mListener;
    public SponsorsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title Title
     * @return A new instance of fragment SponsorsFragment.
     */
    public static SponsorsFragment newInstance(String title) {
        // Keeping the title in the arguments bundle rather than a field lets the system restore it
        // when it recreates the fragment through the empty constructor.
        SponsorsFragment fragment = new SponsorsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title stays null and is passed on as null to the header and to
        // Analytics.sendScreen.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_sponsors, container, false);

        // setViews must run before setSponsors and setListeners, since both use the fields it
        // fills. An exception is only logged in debug mode, and the inflated view is still
        // returned, possibly half set up.
        try {
            General.setIncludeHeaderLayout(view,title,0,true,R.drawable.sponsor_top);
            setViews();
            setSponsors();
            setListeners();

            Analytics.sendScreen(title);
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ",e );
        }

        return view;
    }

    /**
     * Failures are logged and sent as a crash report rather than thrown, so the rest of
     * onCreateView still runs.
     */
    private void setSponsors(){
        try {
            String url = getString(R.string.sponsor_url);
            webView.loadUrl(url);
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setSponsors: ",e );
            Analytics.sendCrashReport(e);
        }

    }

    private void setListeners() {
        textViewSponsors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mListener != null) {
                        // Passes the fixed key "sponsor" to the host's goToContact.
                        mListener.goToContact("sponsor");
                    }

                } catch (Exception e) {
                    if(Constants.DEBUG_MODE) Log.e(TAG, "onClick: ",e );
                    Analytics.sendCrashReport(e);
                }
            }
        });
    }

    private void setViews(){
        try {
            webView = (WebView) view.findViewById(R.id.webview_sponsor);
            textViewSponsors = (TextView) view.findViewById(R.id.txt_contact_btn);
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setViews: ",e );
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a context that does not implement the listener fails at once, so this
            // fragment needs a host that handles goToContact.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            mListener = null;
            // Loading about:blank replaces the sponsor page, and clearCache(true) also removes the
            // WebView's cached files on disk.
            webView.loadUrl("about:blank");
            webView.clearCache(true);
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "onDetach: ",e );
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The same blanking runs here and again in onDetach. If webView was never found, the
            // resulting exception is caught and only logged.
            webView.loadUrl("about:blank");
            webView.clearCache(true);
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ",e );
        }
    }
}
