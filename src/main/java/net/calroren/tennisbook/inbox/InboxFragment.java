/*
 * Shows the inbox screen as a ViewPager whose single page is an alerts fragment built from
 * notification data fetched from the server. onCreateView inflates the layout, reads the shared
 * preferences, finds the pager and calls setInboxData. While both cached strings are empty,
 * setInboxData posts a request through getData, and its response or error callback calls showPages
 * to build a SectionsPagerAdapter and pick the starting page. The messages and alerts strings are
 * not cleared in onDestroyView, so a later onCreateView on the same instance builds the pager
 * straight from them. onDestroyView nulls the view references that showPages checks before use.
 */
package net.calroren.tennisbook.inbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment {

    private static final String TAG = "inboxFragment";
    /**
     * Replaced by a new adapter on every pager build and set to null in onDestroyView.
     */
    public SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager viewPager;
    /**
     * Pages handed to the pager; each new SectionsPagerAdapter appends an AlertsFragment, and
     * getItem and getAlertsFragment read only the entry at index 0.
     */
    private ArrayList<Fragment> fragment = new ArrayList<>();
    private View view;
    /**
     * Raw JSON array text from the server; an empty string means no data yet, and setInboxData
     * only skips the request when at least one of them is non-empty. Only alerts is passed to a
     * page.
     */
    private String messages = "",
            alerts = "";

    private SharedPreferences prefs;
    private static final String FIRST_TAB = "first_tab";

    /**
     * "alerts" selects page 1 and any other value selects page 0; it stays null if the fragment
     * was created without arguments.
     */
    private String firstTab;

    /**
     * Stores the tab name in the arguments Bundle, which the framework keeps when it recreates the
     * fragment, and onCreate reads it back.
     */
    public static InboxFragment newInstance(String firstTab) {
        InboxFragment inboxFragment = new InboxFragment();
        Bundle args = new Bundle();
        args.putString(FIRST_TAB, firstTab);
        inboxFragment.setArguments(args);

        return inboxFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            firstTab = getArguments().getString(FIRST_TAB);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_inbox, container, false);

        // Any exception during setup is logged in debug builds and reported, and the view is still
        // returned.
        try {
            // The same "my_preferences" file supplies the user id and token that getParams sends
            // with the request.
            prefs = getContext().getSharedPreferences(
                    "my_preferences", Context.MODE_PRIVATE);

            // setViews must run first: it looks up the pager that setInboxData and showPages check
            // for null.
            setViews();
            setInboxData();
            setListeners();

            Analytics.sendScreen("INBOX");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    private void setViews() {
        try {
            General.setIncludeHeaderLayout(view, getString(R.string.inbox_alerts_title), 0, true, R.drawable.prof_inbox_icon);

            // The list is null after onDestroyView, so a recreated view needs a fresh list for the
            // new adapter to append to.
            if (fragment == null) {
                fragment = new ArrayList<>();
            }

            viewPager = (ViewPager) view.findViewById(R.id.inbox_pager);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setInboxData() {
        /*GET MESSAGES AND NOTIFICATIONS FOR FIRST TIME ONLY*/
        try {
            // Both empty happens on first load, and also after a response that held neither
            // non-empty array, so in that case every view creation sends the request again.
            if (messages.equals("") && alerts.equals("")) {
                getData();
            } else {
                try {
                    if (viewPager == null || fragment == null) {
                        return;
                    }

                    int startingPage = firstTab.equals("alerts") ? 1 : 0;

                    // The child fragment manager is used because the pages are nested inside this
                    // fragment.
                    mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(mSectionsPagerAdapter);
                    // Makes the pager query getItemPosition again for the pages it already holds.
                    mSectionsPagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(startingPage, true);
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onCreateView: ", e);
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setInboxData: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Builds the pager over the pages, after the inbox request has answered or failed.
     */
    private void showPages() {
        try {
            // The answer can arrive after onDestroyView has cleared these references; returning
            // here drops it instead of touching a dead view.
            if (viewPager == null || fragment == null) {
                return;
            }

            int startingPage = firstTab.equals("alerts") ? 1 : 0;

            mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(mSectionsPagerAdapter);
            mSectionsPagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(startingPage, true);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "showPages: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void getData() {
        try {
            // With no network no request is sent and showPages never runs, so the pager gets no
            // adapter.
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.get_inbox);

                StringRequest req = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // An empty body returns without calling showPages.
                                if (response.length() > 0) {

                                    try {
                                        JSONObject messageRes = new JSONObject(response);
                                        if (Constants.DEBUG_MODE) {
                                            Log.d(TAG, "onResponse() returned: " + messageRes);
                                        }
                                        if (messageRes.length() > 0) {

                                            // Only a non-empty array overwrites the cached string,
                                            // so a missing or empty "notifications" key leaves
                                            // alerts as it was. A key holding something other than
                                            // an array makes getJSONArray throw, which is caught
                                            // below.
                                            if (messageRes.has("messages") && messageRes.getJSONArray("messages").length() > 0) {
                                                messages = String.valueOf(messageRes.getJSONArray("messages"));
                                                if (Constants.DEBUG_MODE) {
                                                    Log.d("MessagesResponse", messages);
                                                }
                                            }

                                            if (messageRes.has("notifications") && messageRes.getJSONArray("notifications").length() > 0) {
                                                alerts = String.valueOf(messageRes.getJSONArray("notifications"));
                                                if (Constants.DEBUG_MODE) {
                                                    Log.d("MessagesResponse", alerts);
                                                }
                                            }

                                        }
                                    } catch (JSONException e) {
                                        if (Constants.DEBUG_MODE) {
                                            Log.e(TAG, "onResponse: ", e);
                                        }
                                    }

                                    // Runs even after a parse failure, so the pager is built from
                                    // whatever alerts holds at that point.
                                    showPages();

                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE) {
                            Log.d("Error.Response", String.valueOf(error));
                        }
                        // A failed request still builds the pager, so the alerts page appears with
                        // the cached or empty data.
                        showPages();
                    }
                }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "getParams() returned user_id: " + params.get("user_id"));
                        }
                        return params;
                    }
                };

                // The request is tagged with this class's name.
                MyRequests.getInstance(getActivity())
                        .addToRequestQueueNoCache(req, getClass().getName());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getData: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this, a late request callback finds viewPager and fragment null, and showPages
        // returns without building the pager.
        try {
            if (mSectionsPagerAdapter != null) {
                mSectionsPagerAdapter = null;
            }
            if (viewPager != null) {
                viewPager = null;
            }
            if (fragment != null) {
                fragment = null;
            }
            if (view != null) {
                view = null;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onDestroyView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Returns the first page; the list is empty until a SectionsPagerAdapter has been created.
     */
    public Fragment getAlertsFragment() {
        return fragment.get(0);
    }

    private void setListeners() {
    }

    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Each construction adds one AlertsFragment made from alerts as it is at that moment, so
         * the page shows the data held when showPages ran.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            fragment.add(AlertsFragment.newInstance(alerts));
        }

        @Override
        public Fragment getItem(int position) {
            // The position is ignored and the first list entry is returned.
            return fragment.get(0);
        }

        @Override
        public int getItemPosition(Object object) {
            // Gives the object's index in the list, or POSITION_NONE, which makes the pager remove
            // that page and ask getItem for a new one.
            return fragment.indexOf(object) >= 0 ? fragment.indexOf(object) : POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "alerts";

                case 1:
                    return "alerts";
            }
            return null;
        }
    }

}
