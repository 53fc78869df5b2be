/*
 * Lets the user search YouTube for videos and attach one to their own profile or to a club. Typing
 * four or more characters, or submitting a query, builds a search URL from preference values,
 * fetches it with Volley and refills the videoList that SearchVideosAdapter draws. Tapping a
 * thumbnail opens YoutubeActivity with the video id. Tapping the add icon posts the id and title
 * to a server URL chosen by type; on success the fragment pops itself off the back stack.
 * newInstance supplies type and clubid through the arguments bundle, which onCreate reads.
 */
package net.calroren.tennisbook.addVideos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CustomProgressDialog;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVideosFragment extends Fragment {

    /**
     * TYPE and CLUBID are the bundle keys shared by newInstance and onCreate; they must match for
     * the arguments to be read back.
     */
    private static final String TYPE = "type";
    private static final String TAG = "addVideosFragment";
    private static final String CLUBID = "clubid";
    private SearchVideosAdapter adapter;
    /**
     * Written by search and read by getVideos, so search must run before getVideos for the request
     * to target the current query.
     */
    private String finalUrl = "";
    private SearchView editVideoSearch;
    private SharedPreferences prefs;
    /**
     * Expected to be "user" or "club"; postVideo uses it to pick the post URL, the request
     * parameters and what happens after a successful post.
     */
    private String type;
    /**
     * Sent to the server only when type is "club".
     */
    private String clubid;
    private View progressBar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private View view;
    /**
     * Set in onAttach and cleared in onDetach; on a successful user post it receives the returned
     * video array as a string.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The same list instance is handed to the adapter, so results are cleared and refilled in
     * place and then announced with notifyDataSetChanged.
     */
    private ArrayList<SearchVideosList> videoList = new ArrayList<>();
    /**
     * Shown while a post is in flight and dismissed by either post callback and by onDestroyView.
     */
    private CustomProgressDialog loading;


    public AddVideosFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both values in the arguments bundle, so they are restored by onCreate even if the
     * system recreates the fragment.
     */
    public static AddVideosFragment newInstance(String type, String clubid) {
        AddVideosFragment fragment = new AddVideosFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putString(CLUBID, clubid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type and clubid stay null.
        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
            clubid = getArguments().getString(CLUBID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_add_videos, container, false);
        try {
            // This preferences file supplies the search key, the result count, the user id and
            // token, and stores the user's video list after a post.
            prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // The order matters: setViews finds editVideoSearch and setRecyclerView creates the
            // adapter, and setListener needs both to register its listeners.
            setViews();
            setRecyclerView();
            setListener();
            General.setIncludeHeaderLayout(view, "Videos", 0, true, R.drawable.set_media);
            Analytics.sendScreen("Videos");
        } catch (Exception e) {
            Log.e(TAG, "onCreateView: Error", e);
        }
        return view;
    }

    private void setViews() {
        try {
            progressBar = view.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);

            editVideoSearch = (SearchView) view.findViewById(R.id.search_video);
            // Expands the search field and focuses it as soon as the screen opens, so the user can
            // type at once.
            editVideoSearch.onActionViewExpanded();
            editVideoSearch.setFocusable(true);
            editVideoSearch.requestFocus();

            // Dig into the SearchView hierarchy to reach its text field
            LinearLayout ll = (LinearLayout) editVideoSearch.getChildAt(0);
            // The fixed child indexes (0, 2, 1, 0) assume the platform SearchView layout. If that
            // layout differs, a cast throws and the catch skips the remaining steps of setViews,
            // including creating loading.
            LinearLayout ll2 = (LinearLayout) ll.getChildAt(2);
            LinearLayout ll3 = (LinearLayout) ll2.getChildAt(1);
            AutoCompleteTextView autoComplete = (AutoCompleteTextView) ll3.getChildAt(0);
            autoComplete.setTextSize(16);
            autoComplete.setTypeface(General.getLightTypeface());
            autoComplete.setHintTextColor(Color.BLACK);

            // Created here and nowhere else; postVideo and onDestroyView call it without a null
            // check.
            loading = new CustomProgressDialog(getContext());

            TextView txtdescr = (TextView) view.findViewById(R.id.videos_descr);
            txtdescr.setTypeface(General.getLightTypeface());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
        }
    }

    private void setListener() {
        try {
            editVideoSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    try {
                        if (General.isNetworkAvailable()) {
                            search(query);
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onQueryTextSubmit: ", e);
                    }
                    // Returning false lets SearchView carry out its default submit action after
                    // the search has been started.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        if (General.isNetworkAvailable()) {
                            // Empty text clears the results, one to three characters do nothing,
                            // and four or more start a search. For example "lob" sends nothing,
                            // while "lobs" and every later keystroke each send a new request.
                            if (newText.length() == 0) {
                                videoList.clear();
                                adapter.notifyDataSetChanged();
                            } else if (newText.length() >= 4) {
                                search(newText);
                            }
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onQueryTextChange: ", e);
                    }
                    return false;
                }
            });


            // The clicked position indexes videoList, the list the adapter shows. Its id and title
            // become the url and video_title post parameters.
            adapter.setOnAddVideoItemClickListener(new SearchVideosAdapter.OnAddVideoClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        if (General.isNetworkAvailable()) {
                            postVideo(videoList.get(position).getVideoId(), videoList.get(position).getTitle());
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                    }
                }
            });

            adapter.setOnVideoItemClickListener(new SearchVideosAdapter.OnVideoClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        Intent intent = new Intent(getActivity(), YoutubeActivity.class);
                        // The "VidUrl" extra carries only the bare video id taken from the search
                        // result, not a full address.
                        intent.putExtra("VidUrl", videoList.get(position).getVideoId());
                        startActivity(intent);
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onItemClick: ", e);
                    }
                }
            });

            editVideoSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    try {
                        if (focus) {
                            // The hint is emptied while the field has focus and restored when
                            // focus leaves. The error branches of postVideo also restore it.
                            editVideoSearch.setQueryHint("");
                        } else {
                            editVideoSearch.setQueryHint(getString(R.string.add_videos_search_view_hint));
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onFocusChange: ", e);
                    }
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setListener: ", e);
        }
    }

    private void search(String query) {
        try {
            if (Constants.DEBUG_MODE)
                Log.d("VideoQuery", "onQueryTextSubmit() called with: query = [" + query + "]");
            // Encoding keeps reserved characters from breaking the query string. For example "top
            // spin" becomes "top+spin", and an "&" becomes "%26".
            String temp = URLEncoder.encode(query, "UTF-8");
            String api_key = prefs.getString("tennis_book.videos_api_key", "");
            // If the preference is missing, the parameter is sent with an empty value as
            // "&maxResults=".
            String results = "&maxResults=" + prefs.getString("tennis_book.videos_results", "");
            // part=snippet makes each item carry the title, channel, description and thumbnails
            // that getVideos parses.
            finalUrl = "https://www.googleapis.com/youtube/v3/search?part=snippet&q=" + temp + "&key=" + api_key + results;
            if (Constants.DEBUG_MODE)
                Log.d("VideoFinalUrl", "Final url is " + finalUrl);
            if (General.isNetworkAvailable()) {
                getVideos();
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "search: ", e);
        }
    }


    private void setRecyclerView() {
        try {
            // onDestroyView sets videoList to null. When the view is rebuilt, a fresh list is
            // created here before the new adapter is given it.
            if (videoList == null) {
                videoList = new ArrayList<>();
            }

            adapter = new SearchVideosAdapter(videoList);
            layoutManager = new LinearLayoutManager(App.getAppContext());
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerSearchVideos);
            recyclerView.setLayoutManager(layoutManager);

            // The list's own size does not depend on its contents, so item changes do not force
            // the RecyclerView to measure itself again.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setRecyclerView: ", e);
        }
    }

    private void getVideos() {

        try {
            if (General.isNetworkAvailable()) {
                // Shown for the life of the request and hidden again by the error callback or
                // after the items are parsed.
                progressBar.setVisibility(View.VISIBLE);
                final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, finalUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject Data) {

                        try {
                            // A response with no keys leaves the current results untouched.
                            if (videoList != null && Data.length() > 0) {
                                if (Constants.DEBUG_MODE)
                                    Log.d("YoutubeVideosResponse", "onResponse() returned: " + Data);
                                // The old results stay visible until a response arrives. When
                                // several typed queries are in flight, the one that answers last
                                // decides the list.
                                videoList.clear();
                                JSONArray all_items = Data.getJSONArray("items");

                                for (int i = 0; i < all_items.length(); i++) {
                                    JSONObject newObject = all_items.getJSONObject(i);
                                    // Only video results carry a videoId; channels and playlists are skipped
                                    if (newObject.getJSONObject("id").has("videoId")) {
                                        // Each result takes the id, the medium thumbnail URL, the
                                        // title, the channel title and the description. If any of
                                        // these keys is absent, getJSONObject or getString throws
                                        // JSONException, which is caught below.
                                        videoList.add(new SearchVideosList(newObject.getJSONObject("id").get("videoId").toString(), newObject.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url"), newObject.getJSONObject("snippet").getString("title"), newObject.getJSONObject("snippet").getString("channelTitle"), newObject.getJSONObject("snippet").getString("description")));
                                    }
                                }
                                // The progress bar is hidden once the items are parsed, even
                                // when no video was found.
                                progressBar.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        if (Constants.DEBUG_MODE)
                            Log.d("YoutubeVideosError", "onErrorResponse() returned: " + error);
                    }
                });
                // Tagged with the class name, like the post request, so both go into the shared
                // queue under the same tag.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(jsonObjReq, getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getVideos: ", e);
        }
    }

    private void postVideo(final String videoId, final String videoTitle) {

        try {
            // Collapsing the search view clears its text and focus before the post, so the
            // keyboard and query do not remain on screen.
            editVideoSearch.clearFocus();
            editVideoSearch.onActionViewCollapsed();
            String postUrl = null;
            // Any type other than "user" or "club" leaves postUrl null.
            if (type.equals("user")) {
                postUrl = getResources().getString(R.string.video_post_url);
            } else if (type.equals("club")) {
                postUrl = getResources().getString(R.string.owner_video_post_url);
            }
            // Shown before the request is queued; both callbacks dismiss it.
            loading.show();
            StringRequest request =
                    new StringRequest(Request.Method.POST, postUrl, new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (loading != null) {
                                    loading.dismiss();
                                }
                                // An empty body only dismisses the dialog.
                                if (!response.isEmpty()) {
                                    if (Constants.DEBUG_MODE)
                                        Log.d("VideoPostResponse", "onResponse() returned: " + response);
                                    JSONObject json = new JSONObject(response);
                                    if (json.has("status")) {
                                        // The server's status field takes one of three values
                                        // here: "success" ends the screen, while "error" and
                                        // "limit" show a message and keep the user on this screen.
                                        if (json.getString("status").equals("success")) {
                                            if (getActivity() != null) {
                                            /* Show video upload success message */
                                                if (json.has("message")) {
                                                    MyMessage.showStatusMessages(json.getString("message"), 3000, 1);
                                                }
                                            }
                                            if (type.equals("user")) {
                                                try {
                                                    if (prefs != null) {
                                                        // The same "video" array is saved under
                                                        // tennis_book.user_videos and passed to the host. If
                                                        // the array is missing, the JSONException skips
                                                        // both, and the back-stack pop as well.
                                                        prefs.edit().putString("tennis_book.user_videos", String.valueOf(json.getJSONArray("video"))).apply();
                                                    }
                                                    if (mListener != null) {
                                                        mListener.getVideoResult(String.valueOf(json.getJSONArray("video")));
                                                    }
                                                    if (getActivity() != null) {
                                                        // Popping the back stack returns to the screen that
                                                        // opened this fragment; getActivity() is checked
                                                        // because the response can arrive after the fragment
                                                        // is detached.
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                    }
                                                } catch (JSONException j) {
                                                    if (Constants.DEBUG_MODE)
                                                        Log.e(TAG, "onResponse: ", j);
                                                }
                                            } else if (type.equals("club")) {
                                                try {
                                                    // Club posts store nothing locally and only close
                                                    // this screen.
                                                    if (getActivity() != null) {
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                    }
                                                } catch (Exception e) {
                                                    if (Constants.DEBUG_MODE)
                                                        Log.e(TAG, "onResponse: ", e);
                                                }
                                            }
                                        }
                                        /** Error or limit message **/
                                        else if (json.has("status")) {
                                            // Error and limit are handled alike: the server's
                                            // reason is shown when present, otherwise a fixed
                                            // text. The hint is restored because the focus
                                            // listener emptied it.
                                            if (json.getString("status").equals("error")) {
                                                try {
                                                    if (json.has("reason")) {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages(json.getString("reason"), 3000, 0);
                                                            editVideoSearch.setQueryHint(getString(R.string.add_videos_search_view_hint));
                                                        }
                                                    } else {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages("Cannot add video. Try again later", 3000, 0);
                                                            editVideoSearch.setQueryHint(getString(R.string.add_videos_search_view_hint));
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    if (Constants.DEBUG_MODE)
                                                        Log.e(TAG, "onResponse: ", e);
                                                }
                                            } else if (json.getString("status").equals("limit")) {
                                                try {
                                                    if (json.has("reason")) {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages(json.getString("reason"), 3000, 0);
                                                            editVideoSearch.setQueryHint(getString(R.string.add_videos_search_view_hint));
                                                        }
                                                    } else {
                                                        if (getActivity() != null) {
                                                            MyMessage.showStatusMessages("Cannot add video. Try again later", 3000, 0);
                                                            editVideoSearch.setQueryHint(getString(R.string.add_videos_search_view_hint));
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    if (Constants.DEBUG_MODE)
                                                        Log.e(TAG, "onResponse: ", e);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures only close the dialog; no message is shown to the
                            // user.
                            loading.dismiss();
                            if (Constants.DEBUG_MODE)
                                Log.d("VideoPostError", "onErrorResponse() returned: " + error);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                            params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                            if (type.equals("user")) {
                                params.put("id", prefs.getString("tennis_book.user_id", ""));
                            } else if (type.equals("club")) {
                                params.put("userid", prefs.getString("tennis_book.user_id", ""));
                                params.put("clubid", clubid);
                            }
                            params.put("url", videoId);
                            params.put("video_title", videoTitle);
                            if (Constants.DEBUG_MODE)
                                Log.i("VideoPostParams", String.valueOf(params));
                            return params;
                        }
                    };

            MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, getClass().getName());
        } catch (Resources.NotFoundException e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "postVideo: ", e);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails at once with a
        // RuntimeException.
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
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Dismissing here stops the dialog from outliving the view. The nulled references are
            // rebuilt by onCreateView if the fragment returns from the back stack. Any failure is
            // also reported through Analytics.
            loading.dismiss();
            if (editVideoSearch != null) {
                editVideoSearch = null;
            }
            if (recyclerView != null) {
                recyclerView = null;
            }
            if (videoList != null) {
                videoList = null;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }


}
