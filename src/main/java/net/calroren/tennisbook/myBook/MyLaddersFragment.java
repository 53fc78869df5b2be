/*
 * Shows the signed-in user's ladders in a vertical list and opens a ladder's detail screen when a
 * row is tapped. onCreateView reads preferences, wires the RecyclerView to an adapter that shares
 * the fragment's own list, then setLadders either reuses rows already in that list or calls
 * getLadders to post a Volley request. The response callback refills the same list and notifies
 * the adapter, so no copy is handed over. A filler image is shown when there are only a few rows.
 * Errors are logged in debug mode and most are passed to Analytics.sendCrashReport.
 */
package net.calroren.tennisbook.myBook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLaddersFragment extends Fragment {
    private final static String TAG = "myLaddersFragment";
    private SharedPreferences prefs;
    private RecyclerView recyclerView;
    private MyLaddersAdapter adapter;
    /**
     * The adapter holds this same instance, so clearing, refilling and then calling
     * notifyDataSetChanged updates the screen. The field belongs to the fragment object rather
     * than to its view, so rows can still be present when the view is created again.
     */
    private ArrayList<MyLaddersList> list = new ArrayList<>();

    /**
     * Set in onAttach and cleared in onDetach; the click handler checks for null before using it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Filler image made visible when the list is short: five rows or fewer on a tablet, two or
     * fewer on a phone.
     */
    private ImageView imgFill;
    private RelativeLayout loadingLayout;
    /**
     * Root of the inflated layout, kept so setViews can look up its children.
     */
    private View view;

    public static MyLaddersFragment newInstance() {

        return new MyLaddersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view =inflater.inflate(R.layout.fragment_my_ladders, container, false);
        // Must be assigned before any request is built, because getParams reads the user id and
        // token from these preferences.
        prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        try{
            General.setIncludeHeaderLayout(view,"MY LADDERS",0,true, R.drawable.ladder_main_small);
            // Order matters: setViews creates the adapter and view references that setLadders and
            // setListeners use. If setViews fails, the later calls throw NullPointerException,
            // which the catch below handles.
            setViews();
            setLadders();
            setListeners();

            Analytics.sendScreen("MY LADDERS");

        } catch (Exception e) {
            if(Constants.DEBUG_MODE) {Log.e(TAG, "onCreateView: ",e);}
            Analytics.sendCrashReport(e);

        }

        return view;
    }



    private void setViews(){
        try {

            adapter = new MyLaddersAdapter(list);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext());
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_my_ladders);
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
            // Nested scrolling is turned off on the RecyclerView.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);

            imgFill=(ImageView)view.findViewById(R.id.my_book_fill_img);
            loadingLayout=(RelativeLayout)view.findViewById(R.id.add_progress_layout);

        }catch(Exception e ){
            if(Constants.DEBUG_MODE) {Log.e(TAG, "setViews: ",e);}
            Analytics.sendCrashReport(e);}
    }
    private void setListeners(){
        adapter.setOnMenuItemClickListener(new MyLaddersAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int n) {

                try {
                    // n is the tapped row's position in the adapter, used to index the shared
                    // list. All nine fields of that row are passed to
                    // LadderViewFragment.newInstance. A position outside the list throws
                    // IndexOutOfBoundsException, which is caught below.
                    LadderViewFragment fragment = LadderViewFragment.newInstance(list.get(n).getId(), list.get(n).getIsOwner(),list.get(n).getName(),list.get(n).getDate(),list.get(n).getPlayers(),list.get(n).getInviteNumber(),list.get(n).getScoreType(),list.get(n).getOwnerId(),list.get(n).getOwnerName());
                    // After onDetach the listener is null, so a tap is ignored rather than
                    // crashing.
                    if (mListener != null) {
                        mListener.changeFragment(fragment,"LadderViewFragment");
                    }

                }
                catch(Exception e ){
                    if(Constants.DEBUG_MODE) {Log.e(TAG, "onItemClick: ",e);}
                    Analytics.sendCrashReport(e);}
            }
        });


    }

    private void getLadders() {

        try {
            // The progress layout is shown before the network check. It is hidden again by the
            // response and error callbacks.
            loadingLayout.setVisibility(View.VISIBLE);

            if (General.isNetworkAvailable()) {

                String url = getResources().getString(R.string.my_ladders_post_url);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {

                                if (Constants.DEBUG_MODE) {
                                    Log.d(TAG, "onResponse() returned: " + s);
                                }

                                // An empty body is skipped entirely, leaving the list and all
                                // views as they were.
                                if (s.length() > 0) {

                                    try {


                                        JSONObject jsonObject = new JSONObject(s);
                                        // getJSONArray throws JSONException if "ladders" is
                                        // missing or is not an array; the catch at the end of this
                                        // callback handles it.
                                        JSONArray jsonArray = jsonObject.getJSONArray("ladders");

                                        // A non-empty array replaces the current rows. An empty
                                        // array keeps any old rows, hides the spinner and shows
                                        // the filler.
                                        if (jsonArray.length() > 0) {
                                            // The list is cleared before refilling, so a repeated
                                            // fetch does not add the same ladders twice.
                                            list.clear();
                                            if (jsonArray.length() > 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {

                                                    JSONObject object = jsonArray.getJSONObject(i);
                                                    if (list != null) {


                                                        // The first six keys use getString, which throws if
                                                        // a key is absent, stopping the loop with the list
                                                        // only partly filled. The last three use optString,
                                                        // which gives "" when the key is absent.
                                                        list.add(new MyLaddersList(object.getString("id"), object.getString("name"), object.getString("date"), object.getString("is_owner"), object.getString("players"), object.getString("invite_number"), object.optString("score_type"), object.optString("owner_id"), object.optString("owner_name")));
                                                    }

                                                }

                                                try {
                                                    // The list is revealed and the adapter notified only
                                                    // when at least one row was parsed.
                                                    if (list.size() != 0) {
                                                        loadingLayout.setVisibility(View.GONE);
                                                        recyclerView.setVisibility(View.VISIBLE);
                                                        adapter.notifyDataSetChanged();
                                                    }


                                                    if (list != null) {

                                                        // Filler threshold depends on device class. For
                                                        // example, three ladders show the filler on a tablet
                                                        // (3 <= 5) but not on a phone (3 > 2).
                                                        if (General.isTablet()) {
                                                            if (list.size() <= 5) {
                                                                imgFill.setVisibility(View.VISIBLE);
                                                            }
                                                        } else {
                                                            if (list.size() <= 2) {
                                                                imgFill.setVisibility(View.VISIBLE);
                                                            }

                                                        }
                                                    }

                                                } catch (Exception e) {
                                                    if(Constants.DEBUG_MODE) {Log.e(TAG, "onResponse: ",e);}

                                                }


                                            }
                                        } else {
                                            loadingLayout.setVisibility(View.GONE);
                                            imgFill.setVisibility(View.VISIBLE);
                                        }
                                    } catch (JSONException e) {
                                        if(Constants.DEBUG_MODE) {Log.e(TAG, "onResponse: ",e);}
                                        Analytics.sendCrashReport(e);
                                    }

                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if(Constants.DEBUG_MODE) {Log.e(TAG, "onErrorResponse: ",volleyError);}
                        // On a Volley failure only the spinner is hidden; the list and the filler
                        // image are left unchanged.
                        loadingLayout.setVisibility(View.GONE);
                    }

                }) {
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", prefs.getString("tennis_book.user_id", ""));
                        map.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        map.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "getParams() returned: " + map);
                        }
                        return map;
                    }
                };
                // The request is queued with this class's name as its tag.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(stringRequest, getClass().getName());

            } else {
                // Offline, no request is made and General.openNetworkError is called with the
                // activity.
                General.openNetworkError(getActivity(), 1);
            }

        }catch(Resources.NotFoundException e){
            if(Constants.DEBUG_MODE) {Log.e(TAG, "getLadders: ",e);}
            Analytics.sendCrashReport(e);

        }
    }
    private void setLadders() {

        try {

            if (list != null) {

                // An empty list triggers a fetch. Otherwise rows from an earlier load are shown
                // again without a network call, and the filler rule is applied as in the response
                // callback.
                if(list.size()<=0){
                    getLadders();
                }
                else {

                    recyclerView.setVisibility(View.VISIBLE);

                    if (General.isTablet()) {
                        if (list.size() <= 5) {
                            imgFill.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (list.size() <= 2) {
                            imgFill.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }


        }catch(Exception e){
            if(Constants.DEBUG_MODE) {Log.e(TAG, "setLadders: ",e);}
            Analytics.sendCrashReport(e);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // throws RuntimeException.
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
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes any MyShowCase spotlight overlay each time the fragment comes back to the
        // foreground.
        MyShowCase.removeSpotLightView();
    }
}
