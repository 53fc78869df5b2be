/*
 * Downloads a news feed as XML, converts it to JSON and shows the articles in a list. onCreateView
 * reads the feed URL from resources, sets up the RecyclerView and error layout, and starts a
 * FetchFeedTask. The task fetches and converts the feed off the UI thread into resObj. Back on the
 * UI thread it calls setArticles, which appends entries to list and refreshes the adapter, or
 * shows the error layout. Tapping an article opens NewsRssDetailsFragment over this fragment, and
 * the reload button clears the list and fetches again.
 */
package net.calroren.tennisbook.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewsRssFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsRssFragment extends Fragment {

    private static final String TAG = "newsRssFragment";

    private static final String TITLE = "title";

    private OnFragmentInteractionListener mListener;

    private FetchFeedTask mTask;
    private RecyclerView recyclerView;
    private RelativeLayout layoutNormal;
    private RelativeLayout layoutError;
    private NewsRssAdapter adapter;
    /**
     * Shared with the adapter, which holds this same instance, so items added here appear after
     * notifyDataSetChanged.
     */
    private List<NewsRssList> list = new ArrayList<>();
    private View view;
    private View progressBar;
    private String title;
    private String mParam2;
    /**
     * Written by doInBackground on a worker thread and read by setArticles on the UI thread once
     * the task has finished.
     */
    private JSONObject resObj;

    private String urlLink;

    public NewsRssFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NewsRssFragment.
     */
    public static NewsRssFragment newInstance(String title) {
        NewsRssFragment fragment = new NewsRssFragment();
        Bundle args = new Bundle();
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
        view = inflater.inflate(R.layout.fragment_news_rss, container, false);
        // Failures here are only logged in debug builds and are not reported. The header title
        // comes from the arguments and is null when none were given.
        try {
            urlLink = getString(R.string.atp_feed);
            setViews();
            getData();
            General.setIncludeHeaderLayout(view, title, 0, true, R.drawable.news);
        }catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
        }
        return view;
    }

    private void setViews(){
        try {
            progressBar = view.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            layoutError = (RelativeLayout) view.findViewById(R.id.news_error_layout);
            layoutNormal = (RelativeLayout) view.findViewById(R.id.news_normal_layout);
            TextView btnReload = (TextView) view.findViewById(R.id.news_reload_btn);

            // The adapter wraps the list field, which stays the same object, so later clearing and
            // refilling reach the adapter.
            adapter = new NewsRssAdapter(list);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_news);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);

            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setArticles appends to list, so it is cleared first; otherwise a reload
                    // would show each article twice.
                    list.clear();
                    getData();
                }
            });
        }catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void getData(){
        // Each call cancels the task still running and starts a new one, kept in mTask for
        // cancellation, so only one fetch fills the list.
        if (mTask != null) {
            // cancel(true) interrupts the worker thread. A cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, so its result never reaches setArticles.
            mTask.cancel(true);
        }
        // execute returns the task itself, hence the cast.
        mTask = (FetchFeedTask) new FetchFeedTask().execute((Void) null);
    }

    private void setArticles(){
        try {
            // An empty conversion result, one with no top-level element, shows the error layout.
            if(resObj.length()>0) {
                Analytics.sendScreen(title);
                if(Constants.DEBUG_MODE) Log.d(TAG, "setArticles() returned: " + resObj);
                        try {
                            // Expects the nesting rss, then channel, then item. A missing key
                            // throws JSONException, and the catch below shows the error layout.
                            JSONObject rssObj = resObj.getJSONObject("rss");
                            if (rssObj.length() > 0) {
                                JSONObject channelObj = rssObj.getJSONObject("channel");
                                // "item" is read as text and parsed as an array. When
                                // XML.toJSONObject has produced a single object for a lone item,
                                // the JSONArray constructor throws and the error layout is shown.
                                JSONArray articleArray = new JSONArray(channelObj.getString("item"));
                                // The views switch and the list fills only when the array holds
                                // more than one entry; otherwise no view changes here.
                                if (articleArray.length() > 1) {
                                    progressBar.setVisibility(View.GONE);
                                    layoutError.setVisibility(View.GONE);
                                    layoutNormal.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < articleArray.length(); i++) {
                                        JSONObject obj = articleArray.getJSONObject(i);
                                        // Every article needs title, link, description and
                                        // pubDate. A missing one throws mid-loop, which leaves
                                        // earlier entries in list and makes the error layout
                                        // visible.
                                        list.add(new NewsRssList(obj.getString("title"), obj.getString("link"),
                                                obj.getString("description"), obj.getString("pubDate")));
                                    }
                                    if (list.isEmpty()) {
                                        progressBar.setVisibility(View.GONE);
                                        layoutError.setVisibility(View.VISIBLE);
                                    } else {
                                        // Setting the adapter again and notifying redraws all
                                        // rows. The click listener is attached only once articles
                                        // exist.
                                        recyclerView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        adapter.setOnMenuItemClickListener(new NewsRssAdapter.OnMenuItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {

                                                try {
                                                    // The position comes from the tapped adapter row, so
                                                    // it indexes the same list the adapter shows.
                                                    NewsRssDetailsFragment newsDetailsFragment = NewsRssDetailsFragment.newInstance(
                                                            list.get(position).getTitle(),
                                                            list.get(position).getDescription(),
                                                            list.get(position).getLink(),
                                                            list.get(position).getDate());
                                                    if (newsDetailsFragment != null) {
                                                        // Requires this fragment to have been added under
                                                        // the tag "NewsRssFragment". It is hidden rather
                                                        // than removed, so its view stays in place, and the
                                                        // back stack entry lets Back remove the details and
                                                        // show the list again.
                                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                        Fragment existingNewsRssFragment = fragmentManager.findFragmentByTag("NewsRssFragment");
                                                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                                        ft.hide(existingNewsRssFragment);
                                                        ft.add(R.id.content_frame, newsDetailsFragment, "NewsRssDetailsFragment");
                                                        ft.addToBackStack(null);
                                                        ft.commit();
                                                    }
                                                } catch (Exception e) {
                                                    if (Constants.DEBUG_MODE)
                                                        Log.e(TAG, "onItemClick: ", e);
                                                    Analytics.sendCrashReport(e);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE) Log.e(TAG, "setArticles: ", e);
                            Analytics.sendCrashReport(e);
                            progressBar.setVisibility(View.GONE);
                            layoutError.setVisibility(View.VISIBLE);
                        }
                    } else {
                progressBar.setVisibility(View.GONE);
                layoutError.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            // Other failures are logged and reported without changing which layout is shown.
            if(Constants.DEBUG_MODE) Log.e(TAG, "setArticles: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private class FetchFeedTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread just before doInBackground and re-reads the feed URL from
            // resources.
            urlLink = getString(R.string.atp_feed);
        }

        // Runs off the UI thread; view updates for failures are done in onPostExecute
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(urlLink)
                        .get()
                        .build();
                // execute blocks until the response arrives. The whole body is then read into a
                // string, and XML.toJSONObject turns its elements into nested JSON objects.
                Response response = client.newCall(request).execute();
                if(response!=null){
                    String res = response.body().string();
                    resObj = XML.toJSONObject(res);
                    // true means resObj holds the converted feed. An IOException or JSONException
                    // leaves resObj unchanged and leads to false.
                    return true;
                }

            } catch (IOException | JSONException e) {
                if(Constants.DEBUG_MODE) Log.e(TAG, "doInBackground: ", e);
                Analytics.sendCrashReport(e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            try{
                // On failure the spinner is hidden and the error layout shown; its reload button
                // calls getData again.
                if (isSuccess) {
                    setArticles();
                } else {
                    progressBar.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                if(Constants.DEBUG_MODE) Log.e(TAG, "onPostExecute: ", e);
            }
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
        // Cancelling here and in onDestroyView keeps a running fetch from calling setArticles
        // after the views are gone.
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTask != null) {
            mTask.cancel(true);
        }
    }
}
