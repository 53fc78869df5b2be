/*
 * Shows the signed-in player's match types as a paged carousel with one indicator dot per page,
 * and opens the matching list screen when the user taps the current type. onCreateView finds the
 * views, starts a POST request for the types, sets up the pager and wires the click listeners.
 * When the response arrives, the list is filled and the adapter, dots, selected dot and header
 * text are set from it. Paging keeps sDot and typePos on the visible page, and the label, adapter
 * items and dots all route through checkToProceed. A short tutorial overlay can be shown per type,
 * and the onTutorial flag makes the next tap only dismiss it.
 */
package net.calroren.tennisbook.myBook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTennisBookFragment extends Fragment {
    private static final String TAG = "myBookViewFragment";

    /**
     * Button that shows the tutorial for the type currently on screen.
     */
    private ImageView imgTutorial;
    private View view;
    private TextView txtMatchType;
    private ViewPager viewPager;
    private List<ImageView> dots;
    /**
     * Index of the highlighted dot; kept equal to the pager's selected page by onPageSelected and
     * used to restore the dot and label after the types load.
     */
    private int sDot = 0;
    private MatchTypesAdapter adapter;
    /**
     * Index of the visible match type, read by the label click and the tutorial button to pick the
     * entry in matchTypeList.
     */
    private Integer typePos = 0;
    /**
     * Filled only by the server response, with every entry whose id is not "1"; the pager pages,
     * the dots and the click positions all index into this list.
     */
    private ArrayList<MatchTypesList> matchTypeList = new ArrayList<>();
    /**
     * Set while a tutorial is showing so that the next checkToProceed call only clears it instead
     * of opening a screen.
     */
    private boolean onTutorial = false;
    private OnDotClickListener dotListener;
    private SharedPreferences prefs;

    private OnFragmentInteractionListener mListener;

    /**
     * Callback for taps on an indicator dot, given the dot's index in the list.
     */
    interface OnDotClickListener {
        void onItemClick(View view, int pos);
    }

    private void setDotClickListener(OnDotClickListener listener) {
        this.dotListener = listener;
    }

    public static MyTennisBookFragment newInstance() {
        return new MyTennisBookFragment();
    }

    public MyTennisBookFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_tennis_book, container, false);

        // Must be read before the request below runs, because getParams takes the user id and
        // token from these preferences.
        prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

        // Order matters: setViews fills the view fields that setListeners and setViewPager use;
        // setMatchType only queues a request, so the pager has no adapter until the response
        // arrives.
        try {
            setViews();
            setMatchType();
            setViewPager();
            setListeners();
            General.setIncludeHeaderLayout(view, getString(R.string.my_tennis_book_title), 0, true, R.drawable.book);
            Analytics.sendScreen(getString(R.string.my_tennis_book_title));

            // Passes null to the show-case listener and removes any spotlight view still on screen
            // when this screen is created.
            try {
                new MyShowCase().setOnShowCaseClickListener(null);
                MyShowCase.removeSpotLightView();
            } catch (Exception e) {
                if(Constants.DEBUG_MODE) {
                    Log.e(TAG, "onCreateView: ", e);
                }
            }

        } catch (Exception ex) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }

        return view;
    }

    /**
     * Looks up the pager, background image, tutorial button and label; any failure is logged and
     * reported instead of thrown.
     */
    private void setViews() {
        try {
            viewPager = (ViewPager) view.findViewById(R.id.view_pager_my_book_type);
            ImageView imgBg = (ImageView) view.findViewById(R.id.mybook_img_bg);
            imgTutorial = (ImageView) view.findViewById(R.id.my_tennis_book_tutorial_btn);
            // Transition names exist only from Lollipop on, so older devices skip this call.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgBg.setTransitionName("mytennisbooktransI");
            }

            txtMatchType = (TextView) view.findViewById(R.id.txt_match_type_phase);
        } catch (Exception ex) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Both handlers act on typePos, so they always use the type of the page last selected.
     */
    private void setListeners() {
        txtMatchType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkToProceed(typePos);
            }
        });

        // Only ids "4", "3" and "2" have a tutorial; any other id does nothing, and an empty list
        // or a bad index ends in the catch and is only logged.
        imgTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyShowCase.removeSpotLightView();

                    if (matchTypeList.get(typePos).getId().equals("4")) {
                        showTutorial("My Leagues", "Check your Leagues here.");
                    } else if (matchTypeList.get(typePos).getId().equals("3")) {
                        showTutorial("My Tournaments", "Check your Tournaments here.");
                    } else if (matchTypeList.get(typePos).getId().equals("2")) {
                        showTutorial("My Ladders", "Check your Ladders here.");
                    }
                } catch (Exception ex) {
                    if(Constants.DEBUG_MODE) {
                        Log.e(TAG, "onClick: ", ex);
                    }
                }
            }
        });
    }

    /**
     * Installs a fade transformer and a page listener that keeps the dots, indices and label in
     * step with the visible page.
     */
    private void setViewPager() {
        try {
            // set the item position here via code
            viewPager.setCurrentItem(1);

            // Keeps pages in place and fades them rather than sliding them: a page is moved back
            // against ViewPager's own offset and its alpha follows its distance from the centre.
            ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    try{
                        // Pages one full width or more away are hidden with alpha 0.
                        if (position <= -1.0F || position >= 1.0F) {
                            page.setTranslationX(page.getWidth() * position);
                            page.setAlpha(0.0F);

                        } else if (position == 0.0F) {
                            page.setTranslationX(page.getWidth() * position);
                            page.setAlpha(1.0F);

                        } else {
                            // The shift cancels the default slide. For a 1000-pixel page at
                            // position 0.25 the page moves by -250 and gets alpha 0.75, so two
                            // pages crossfade in the same place.
                            page.setTranslationX(page.getWidth() * -position);
                            page.setAlpha(1.0F - Math.abs(position));
                        }
                    } catch (Exception ex){
                        if(Constants.DEBUG_MODE) {
                            Log.e(TAG, "transformPage: ", ex);
                        }
                        Analytics.sendCrashReport(ex);
                    }
                }
            };

            viewPager.setPageTransformer(false, pageTransformer);

            // Only page selection is handled; scroll progress and state changes are left empty.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // Both indices are updated together so the dots, the label click and the
                        // tutorial button agree on one page.
                        sDot = position;
                        selectDot(sDot);

                        typePos = position;

                        if (txtMatchType != null) {
                            // Builds the label by putting "MY " before the capitalized type name
                            // and "S" after it.
                            txtMatchType.setText("MY " + General.capitalize(matchTypeList.get(position).getName()) + "S");
                        }

                    } catch (Exception ex) {
                        if(Constants.DEBUG_MODE) {
                            Log.e(TAG, "onPageSelected: ", ex);
                        }
                        Analytics.sendCrashReport(ex);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception ex) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "setViewPager: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Opens the screen for the type at pos, or explains why it can't. The network is checked
     * first, and with no connection only the network error is shown.
     */
    private void checkToProceed(int pos) {
        try {

            if (General.isNetworkAvailable()) {
                MyShowCase.removeSpotLightView();

                // The first tap after a tutorial only clears it; the user must tap again to open
                // the type.
                if (onTutorial) {
                    onTutorial = false;
                    return;
                }

                // An enable value other than "1" means the type can't be opened, and a status
                // message is shown instead.
                if (matchTypeList.get(pos).getEnable().equals("1")) {
                    try {
                        // Ids "4", "3" and "2" lead to the leagues, tournaments and ladders
                        // screens; any other enabled id does nothing.
                        if (matchTypeList.get(pos).getId().equals("4")) {
                            //My Leagues
                            MyLeaguesFragment fragment = MyLeaguesFragment.newInstance();

                            // mListener is null once the fragment is detached, so no fragment
                            // change is asked for then.
                            if (mListener != null) {
                                mListener.changeFragment(fragment, "MyLeaguesFragment");
                            }

                        } else if (matchTypeList.get(pos).getId().equals("3")) {
                            //My Tournaments
                            MyTournamentFragment fragment = MyTournamentFragment.newInstance();

                            if (mListener != null) {
                                mListener.changeFragment(fragment, "MyTournamentFragment");
                            }

                        } else if (matchTypeList.get(pos).getId().equals("2")) {
                            //My Ladders
                            MyLaddersFragment fragment = MyLaddersFragment.newInstance();

                            if (mListener != null) {
                                mListener.changeFragment(fragment, "MyLaddersFragment");
                            }
                        }
                    } catch (Exception ex) {
                        if(Constants.DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", ex);
                        }
                    }
                } else {
                    //When clicked disabled button
                    try {
                        // Shows the message only while the fragment is attached to an activity.
                        if (getActivity() != null) {
                            MyMessage.showStatusMessages("You have never participated to any " + matchTypeList.get(pos).getName(), MyMessage.MSG_LENGTH, 0);
                        }
                    } catch (Exception ex) {
                        if(Constants.DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", ex);
                        }
                    }
                }
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception ex) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "onItemClick: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Shows a spotlight on the pager with the given title and text, and sets onTutorial so
     * checkToProceed ignores the next tap.
     */
    private void showTutorial(String title, String des) {
        try {
            // Set before the overlay appears so a tap that arrives during it is already treated as
            // a dismissal.
            onTutorial = true;

            MyShowCase.resetAndShowCase(false, true, 16, 14, getActivity(),
                    viewPager, title, des, "myTennisBook");

            // Tapping the overlay removes it, clears onTutorial and passes null to the listener
            // again, so this handler does not stay registered.
            new MyShowCase().setOnShowCaseClickListener(new MyShowCase.onShowCaseListener() {
                @Override
                public void onItemClick(String value) {
                    try {
                        MyShowCase.removeSpotLightView();
                        onTutorial = false;
                        new MyShowCase().setOnShowCaseClickListener(null);
                    } catch (Exception ex) {
                        if(Constants.DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", ex);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "showTutorial: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Builds one dot per match type and sends a tap on a dot to the pager; it needs matchTypeList
     * filled first, which is why it runs from the response handler.
     */
    public void addDots() {
        try {
            // The list is new on each call, so selectDot only ever touches the dots added by this
            // call.
            dots = new ArrayList<>();
            LinearLayout dotsLayout = (LinearLayout) view.findViewById(R.id.dots);
            for (int i = 0; i < matchTypeList.size(); i++) {

                final ImageView dot = new ImageView(getActivity());
                dot.setImageResource(R.drawable.tb_gray);

                int scWidth = General.getScreenWidth(getActivity().getWindowManager());

                // Dot size in pixels comes from the device type and screen width. For example, a
                // phone with width 800 gets 50, a tablet with width 600 gets 25, and a phone wider
                // than 1080 gets 70.
                int dotSize = 50;
                if(General.isTablet()){
                    if(scWidth <= 600){
                        dotSize = 25;
                    } else if(scWidth <= 1080){
                        dotSize = 30;
                    } else {
                        dotSize = 50;
                    }
                } else {
                    if(scWidth <= 720){
                        dotSize = 35;
                    } else if(scWidth <= 1080){
                        dotSize = 50;
                    } else {
                        dotSize = 70;
                    }
                }

                LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(dotSize, dotSize);

                // The loop index is copied to a final local so that each listener keeps its own
                // position.
                final int finalI = i;

                // dotListener is read at click time, so it may be set after the loop, as happens
                // below.
                dot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dotListener != null) {
                            dotListener.onItemClick(v, finalI);
                        }
                    }
                });

                parameters.setMargins(8, 8, 8, 8);
                dotsLayout.addView(dot, parameters);
                dots.add(dot);
            }

            // A dot tap scrolls the pager to that page with animation, which in turn fires
            // onPageSelected and updates the dots and label.
            setDotClickListener(new OnDotClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    viewPager.setCurrentItem(pos, true);
                }
            });
        } catch (Exception ex) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "addDots: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Sets the coloured image on the dot at DotPosition and the gray image on all others; with 4
     * types and DotPosition 2, dot 2 is coloured and dots 0, 1 and 3 are gray.
     */
    public void selectDot(int DotPosition) {
        try {
            if (matchTypeList != null) {
                for (int i = 0; i < matchTypeList.size(); i++) {
                    int drawableId = R.drawable.tb_gray;
                    if (i == DotPosition) {
                        drawableId = R.drawable.tb_col;
                    }

                    try{
                        // Skipped when the fragment has no activity, since the drawable needs a
                        // context.
                        if (getActivity() != null) {
                            Drawable drawable = ContextCompat.getDrawable(getActivity(), drawableId);

                            if (dots != null) {
                                dots.get(i).setImageDrawable(drawable);
                            }
                        }
                    } catch (Exception ex){
                        if(Constants.DEBUG_MODE) {
                            Log.e(TAG, "selectDot: ", ex);
                        }
                    }
                }
            }
        } catch (Resources.NotFoundException ex) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "selectDot: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Clears the list and asks the server for the player's match types, then fills the pager, dots
     * and label from the reply. With no network only the network error is shown.
     */
    private void setMatchType() {
        try {
            // The adapter is built from this same list before the list is cleared and refilled by
            // the response.
            adapter = new MatchTypesAdapter(matchTypeList);

            if (matchTypeList != null) {
                matchTypeList.clear();
            }

            if (General.isNetworkAvailable()) {
                String url = getResources().getString(R.string.player_data);

                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The reply must be a JSON array of objects with id, name,
                                    // enable and tips; a parse error is only logged, and nothing
                                    // on screen changes.
                                    JSONArray resArray = new JSONArray(response);

                                    if(Constants.DEBUG_MODE) {
                                        Log.d(TAG, "onResponse() returned: " + resArray);
                                    }

                                    // An empty array leaves the pager without an adapter and adds
                                    // no dots.
                                    if (resArray.length() > 0) {

                                        for (int i = 0; i < resArray.length(); i++) {
                                            JSONObject resObj = resArray.getJSONObject(i);

                                            // Entries whose id is "1" are skipped; all others are
                                            // kept in server order, and that order becomes the
                                            // page order.
                                            if(!resObj.getString("id").equals("1")) {
                                                if (matchTypeList != null) {
                                                    matchTypeList.add(new MatchTypesList(
                                                            resObj.get("id").toString(),
                                                            resObj.getString("name"),
                                                            resObj.get("enable").toString(),
                                                            "",
                                                            resObj.getString("tips"),
                                                            ""
                                                    ));
                                                }
                                            }
                                        }

                                        try {
                                            // The adapter is attached only once at least one type
                                            // exists, then told that its data changed.
                                            if (viewPager != null && adapter != null) {
                                                if (matchTypeList != null && matchTypeList.size() > 0) {
                                                    //All match types
                                                    viewPager.setAdapter(adapter);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }

                                            // Dots, dot selection and adapter clicks all depend on
                                            // the filled list, so they run here rather than in
                                            // onCreateView.
                                            addDots();

                                            selectDot(sDot);
                                            setAdapterClick();

                                            // Shows the label for the page at sDot, which is 0 on
                                            // first load.
                                            txtMatchType.setText("MY " + General.capitalize(matchTypeList.get(sDot).getName()) + "S");
                                        } catch (Exception ex) {
                                            if(Constants.DEBUG_MODE) {
                                                Log.e(TAG, "onResponse: ", ex);
                                            }
                                            Analytics.sendCrashReport(ex);
                                        }
                                    }
                                } catch (JSONException ex) {
                                    if(Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", ex);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only logs and shows a retry message, and the pager
                        // stays empty.
                        if(Constants.DEBUG_MODE) {
                            Log.e(TAG, "onErrorResponse: ", error);
                        }
                        if (getActivity() != null) {
                            MyMessage.showStatusMessages("Could not load match types. Please try again.", MyMessage.MSG_LENGTH, 0);
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Sends the stored user id and the decrypted stored token as POST form
                        // fields; a missing preference gives an empty string.
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        if(Constants.DEBUG_MODE) {
                            // The token is left out of the log
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        }
                        return params;
                    }
                };

                // The request is queued without cache under this class's name as its tag.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(postRequest, getClass().getName());

            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Resources.NotFoundException ex) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "setMatchType: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Sends taps on adapter items to checkToProceed with the item's position, the same path as a
     * label tap.
     */
    private void setAdapterClick() {
        try {
            adapter.setOnMenuItemClickListener(new MatchTypesAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    checkToProceed(position);
                }
            });
        } catch (Exception ex) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "setAdapterClick: ", ex);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, because screen changes
        // go through it; any other host makes attach fail with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later clicks can't call back into a detached activity; checkToProceed
        // checks for null.
        mListener = null;
    }

    /**
     * On resume, passes null to the show-case listener and removes any spotlight view.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            new MyShowCase().setOnShowCaseClickListener(null);
            MyShowCase.removeSpotLightView();
        } catch (Exception ex) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "onResume: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Does the same cleanup when the view is destroyed, so no spotlight view or tutorial handler
     * from this screen is left behind.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            new MyShowCase().setOnShowCaseClickListener(null);
            MyShowCase.removeSpotLightView();
        } catch (Exception ex) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "onDestroyView: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }
}
