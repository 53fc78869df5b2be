/*
 * Shows a pager of match types loaded from the server, one page per type, with a row of dots as a
 * page indicator and a label naming the current type. onCreateView finds the views and wires the
 * listeners, then setMatchType posts a request. Its response fills matchTypeList, which
 * MatchTypesAdapter shares by reference, then builds the dots and restores the starting page.
 * typePos and sDot both hold the current page index. Taps on a page or on the label go through
 * goToNextFragment, which opens AddLLTNameFragment, shows a subscribe message, or only closes an
 * open tutorial spotlight.
 */
package net.calroren.tennisbook.myBook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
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
import net.calroren.tennisbook.helpers.NonSwipeableViewPager;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LetsPlayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LetsPlayFragment extends Fragment {
    private static final String TAG = "letsPlayFragment";
    private OnFragmentInteractionListener mListener;
    private SharedPreferences prefs;
    private NonSwipeableViewPager viewPager;
    private ImageView imgTutorial;
    /**
     * Filled only by the server response. The adapter holds this same list object, so entries
     * added here appear in the pager once the adapter is notified.
     */
    private ArrayList<MatchTypesList> matchTypeList = new ArrayList<>();
    private ImageView addLLtImage;

    private MatchTypesAdapter adapter;
    private View view;
    private TextView txtMatchType;
    /**
     * sDot and typePos always hold the same page index: onCreateView and onPageSelected set both
     * together. sDot drives the dots and the label, typePos drives clicks.
     */
    private int sDot = 0;
    private Integer typePos = 0;
    private RelativeLayout matchTypeLayout;
    /**
     * One ImageView per loaded match type, in list order, built by addDots; selectDot indexes it
     * by page position.
     */
    private List<ImageView> dots;
    private OnDotClickListener dotListener;
    /**
     * True while a tutorial spotlight is open, so goToNextFragment can treat the next click as
     * closing it.
     */
    private boolean onTutorial = false;
    /**
     * Argument key for the starting page index, read in onCreate into getSelectedId.
     */
    private static final String SELECTED_ID = "lets_play_selected_id";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LetsPlayFragment.
     */
    public static LetsPlayFragment newInstance(int selectedId) {
        LetsPlayFragment fragment = new LetsPlayFragment();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle so the value is still there when the framework re-creates
        // the fragment through the empty constructor.
        args.putInt(SELECTED_ID, selectedId);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Starting page index taken from the arguments; stays 0 when no arguments were set.
     */
    int getSelectedId;
    public LetsPlayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the public constructor instead of
        // newInstance.
        if (getArguments() != null) {
             getSelectedId = getArguments().getInt(SELECTED_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_lets_play, container, false);
        // Every setup failure is caught so the inflated view is still returned; errors are logged
        // only in debug mode and sent to Analytics.
        try {
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            setViews();
            setListeners();
            // The starting index is stored before the request so the response handler can move the
            // pager to it and highlight its dot once pages exist.
            typePos=getSelectedId;
            sDot=getSelectedId;
            // Asynchronous: it returns before the pager has any pages.
            setMatchType();

            General.setIncludeHeaderLayout(view,getString(R.string.let_s_play_title),0,true,R.drawable.lets_play_icon_top);

            Analytics.sendScreen(getString(R.string.let_s_play_title));

            // Clears any spotlight and spotlight listener left from another screen; a failure here
            // does not abort the rest of setup.
            try {
                MyShowCase myShowCase = new MyShowCase();
                myShowCase.setOnShowCaseClickListener(null);
                MyShowCase.removeSpotLightView();
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "onCreateView: ", e);
                }
            }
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
            viewPager = view.findViewById(R.id.view_pager_match_type);
            // No adapter is attached yet, so the real starting page is applied later in the
            // response handler.
            viewPager.setCurrentItem(0);
            imgTutorial = view.findViewById(R.id.lets_play_types_tutorial_btn);
            txtMatchType = view.findViewById(R.id.txt_match_type_phase);
            matchTypeLayout = view.findViewById(R.id.match_type_phase_layout);
            addLLtImage = view.findViewById(R.id.add_llt_img);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {

            // Keeps the dots, both index fields and the label in step on every page change,
            // whether it came from a swipe or a dot tap.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    try {
                        sDot = i;
                        selectDot(sDot);
                        typePos = i;
                        // Unlike the first load, the label text here goes through
                        // General.capitalize; a list shorter than i throws and is caught below.
                        if (txtMatchType != null) txtMatchType.setText(General.capitalize("NEW " + matchTypeList.get(i).getName()));
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onPageSelected: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // Tapping the label row acts like tapping the current page, using typePos.
            matchTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        goToNextFragment(typePos);
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            // Only ids "4", "3" and "2" have a tutorial, so any other id does nothing. An empty
            // list makes get throw, which is caught.
            imgTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (matchTypeList.get(typePos).getId().equals("4")) {
                            showTutorial("New League", "Create a New League and add Players.");
                        } else if (matchTypeList.get(typePos).getId().equals("3")) {
                            showTutorial("New Tournament", "Create a New Tournament and add Players.");
                        } else if (matchTypeList.get(typePos).getId().equals("2")) {
                            showTutorial("New Ladder", "Create a New Ladder and add your Players.");
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setListeners: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * onTutorial is set before the spotlight appears so the next page or label click is consumed.
     * The spotlight is anchored on the pager.
     */
    private void showTutorial(String title, String message) {
        try {
            onTutorial = true;
            MyShowCase.resetAndShowCase(false, true, 16,
                    14, getActivity(), viewPager,
                    title,
                    message,
                    "myTennisBook");

            final MyShowCase myShowCase = new MyShowCase();
            // When the spotlight item is clicked, this closes it, clears the tutorial flag and
            // unregisters itself by passing null.
            myShowCase.setOnShowCaseClickListener(new MyShowCase.onShowCaseListener() {
                @Override
                public void onItemClick(String id) {
                    try {
                        MyShowCase.removeSpotLightView();
                        onTutorial = false;
                        new MyShowCase().setOnShowCaseClickListener(null);
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "showTutorial: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Adds one gray dot per loaded match type, then registers a listener that moves the pager to
     * the tapped dot's page. Dot size in pixels follows screen width. Phones use 35 up to 720, 50
     * from 721 to 1080, and 70 above. Tablets use 25 up to 600, 30 up to 1080, and 50 above. For
     * example, a phone 1080 wide keeps the default 50.
     */
    public void addDots() {
        try {
            dots = new ArrayList<>();
            LinearLayout dotsLayout = view.findViewById(R.id.dots);
            for (int i = 0; i < matchTypeList.size(); i++) {
                try {
                    final ImageView dot = new ImageView(getActivity());
                    dot.setImageResource(R.drawable.tb_gray);
                    int width = General.getScreenWidth(getActivity().getWindowManager());
                    int dotSize = 50;
                    if (General.isTablet()) {
                        if (width <= 600) {
                            dotSize = 25;
                        } else if (width <= 1080) {
                            dotSize = 30;
                        }
                    } else {
                        if (width <= 720) {
                            dotSize = 35;
                        } else if (width > 1080) {
                            dotSize = 70;
                        }
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
                    // A final copy of the loop index for the click listener, so each dot reports
                    // its own position.
                    final int finalI = i;
                    dot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            // dotListener is read at click time, so dots created before
                            // setDotClickListener runs below still use it.
                            if (dotListener != null) {
                                dotListener.onItemClick(view1, finalI);
                            }
                        }
                    });
                    layoutParams.setMargins(8, 8, 8, 8);
                    dotsLayout.addView(dot, layoutParams);
                    dots.add(dot);
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "addDots: ", e);
                    }
                }
            }
            setDotClickListener(new OnDotClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A smooth scroll; the page change listener then updates the dot and the
                    // label.
                    if (viewPager != null) viewPager.setCurrentItem(position, true);
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "addDots: ", e);
            }
        }
    }

    private void setDotClickListener(OnDotClickListener dotListener) {
        this.dotListener = dotListener;
    }

    /**
     * Callback for dot taps, carrying the tapped dot's index.
     */
    interface OnDotClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Colours the dot at position tb_col and every other dot tb_gray. An out-of-range position
     * leaves all dots gray, and nothing changes while dots is still null.
     */
    public void selectDot(int position) {
        try {
            if (matchTypeList != null) {
                for (int i = 0; i < matchTypeList.size(); i++) {
                    int drawableId = (i == position) ? R.drawable.tb_col : R.drawable.tb_gray;
                    try {
                        if (getActivity() != null) {
                            Drawable drawable = ContextCompat.getDrawable(getActivity(), drawableId);
                            if (dots != null) {
                                dots.get(i).setImageDrawable(drawable);
                            }
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "selectDot: ", e);
                        }
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "selectDot: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Requests the match type list only when a network is available; otherwise it opens the
     * network error screen if the fragment is attached.
     */
    private void setMatchType() {
        try {
            if (General.isNetworkAvailable()) {
                // The adapter wraps the same list that is cleared here and refilled in the
                // response, so it needs only notifyDataSetChanged, not a new list.
                adapter = new MatchTypesAdapter(matchTypeList);
                matchTypeList.clear();
                // The URL comes from string resources, and the request is a POST whose form fields
                // come from getParams below.
                String url = getResources().getString(R.string.lets_play);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jArr = new JSONArray(response);
                            if (Constants.DEBUG_MODE) {
                                Log.d(TAG, "onResponse() returned: " + jArr);
                            }
                            // An empty array leaves the pager, the dots and the label untouched.
                            if (jArr.length() > 0) {
                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject jObj = jArr.getJSONObject(i);
                                    // Entries with id "1" are never listed. Each kept entry passes
                                    // id, name, enable, an empty string, tips (empty when absent)
                                    // and subscription to MatchTypesList.
                                    if (!jObj.getString("id").equals("1")) {
                                        try {
                                            if (matchTypeList != null) {
                                                matchTypeList.add(new MatchTypesList(jObj.get("id").toString(), jObj.getString("name"), jObj.get("enable").toString(), "", jObj.optString("tips"), jObj.getString("subscription")));
                                            }
                                        } catch (JSONException e) {
                                            if (Constants.DEBUG_MODE) {
                                                Log.e(TAG, "onResponse: ", e);
                                            }
                                        }
                                    }
                                }

                                try {

                                    // The adapter must be attached before setCurrentItem so the
                                    // starting page exists, and the dots must exist before
                                    // selectDot can colour them.
                                    if (viewPager != null && adapter != null) {
                                        viewPager.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }

                                    addDots();
                                    viewPager.setCurrentItem(typePos);
                                    selectDot(sDot);

                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", e);
                                    }
                                }

                                try {
                                    // Page taps are wired after the adapter is attached. Pages
                                    // read menuItemListener only when clicked, so pages created
                                    // earlier still use it.
                                    setAdapterClick();
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", e);
                                    }
                                }

                                try {
                                    if ((txtMatchType != null) && (matchTypeList != null)) {
                                        // Uses sDot as the index; if the starting index is past
                                        // the end of the loaded list, get throws and the label and
                                        // add image stay as they were.
                                        String mT = "NEW " + matchTypeList.get(sDot).getName();
                                        txtMatchType.setText(mT);
                                        // The add image is shown only once data has loaded and the
                                        // label is set.
                                        addLLtImage.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", e);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onResponse: ", e);
                            }
                            Analytics.sendCrashReport(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onErrorResponse: ", error);
                        }
                        // The error message is shown only while the fragment is attached.
                        if (getActivity() != null) {
                            MyMessage.showStatusMessages("Could not load match types. Please try again.", MyMessage.MSG_LENGTH, 0);
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "getParams() returned user_id: " + params.get("user_id"));
                        }

                        return params;
                    }
                };

                // Queued through the shared request helper without caching, tagged with this class
                // name.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(stringRequest, getClass().getName());
            } else if (getActivity() != null) General.openNetworkError(getActivity(), 1);
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setMatchType: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Page taps follow the same path as label taps but pass the tapped page's own position instead
     * of typePos.
     */
    private void setAdapterClick() {
        try {
            if (adapter != null) {
                adapter.setOnMenuItemClickListener(new MatchTypesAdapter.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        goToNextFragment(position);
                    }
                });


            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setAdapterClick: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Any spotlight is removed first. If a tutorial was open, the click only clears the flag. A
     * type whose subscription is "1" opens AddLLTNameFragment with "league", "tournament" or
     * "ladder" for ids "4", "3" and "2" when enable is "1". Otherwise it shows a subscribe
     * message. For example, id "3" with subscription "1" and enable "0" does nothing.
     */
    private void goToNextFragment(int position) {
        try {
            MyShowCase.removeSpotLightView();
            // A click while the tutorial is shown only closes the tutorial
            if (onTutorial) {
                onTutorial = false;
                return;
            }
            if (matchTypeList.get(position).getSubscription().equals("1")) {
                if (matchTypeList.get(position).getId().equals("4")) {
                    if (matchTypeList.get(position).getEnable().equals("1")) {
                        AddLLTNameFragment addLLTNameFragment = AddLLTNameFragment.newInstance("league");
                        if (mListener != null) {
                            mListener.changeFragment(addLLTNameFragment, "AddLLTNameFragment");
                        }
                    }
                } else if (matchTypeList.get(position).getId().equals("3")) {
                    if (matchTypeList.get(position).getEnable().equals("1")) {
                        AddLLTNameFragment addLLTNameFragment = AddLLTNameFragment.newInstance("tournament");
                        if (mListener != null) {
                            mListener.changeFragment(addLLTNameFragment, "AddLLTNameFragment");
                        }
                    }
                } else if (matchTypeList.get(position).getId().equals("2")) {
                    if (matchTypeList.get(position).getEnable().equals("1")) {
                        AddLLTNameFragment addLLTNameFragment = AddLLTNameFragment.newInstance("ladder");
                        if (mListener != null) {
                            mListener.changeFragment(addLLTNameFragment, "AddLLTNameFragment");
                        }
                    }
                }
                return;
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onItemClick: ", ex);
            }
            Analytics.sendCrashReport(ex);
            return;
        }
        // Reached only when subscription is not "1". For example, a type named "Ladder" shows
        // "Please Subscribe to add a new Ladder."
        try {
            if (getActivity() != null) {
                MyMessage.showStatusMessages("Please Subscribe to add a new " + matchTypeList.get(position).getName() + ".", MyMessage.MSG_LENGTH, 0);
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "goToNextFragment: ", ex);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Removes any spotlight so one left from a tutorial or another screen does not cover
            // this screen after resuming.
            MyShowCase.removeSpotLightView();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onResume: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregisters the spotlight click listener together with the spotlight, so its
            // callback does not run against this destroyed view.
            MyShowCase myShowCase = new MyShowCase();
            myShowCase.setOnShowCaseClickListener(null);
            MyShowCase.removeSpotLightView();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onDestroyView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; otherwise attaching fails with a
        // RuntimeException naming the context.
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
        // Cleared so the null checks in goToNextFragment skip navigation after detach.
        mListener = null;
    }

}
