/*
 * Displays a league's standings table from a JSON array string passed in the argument bundle.
 * onCreate reads the string, and onCreateView inflates the layout and calls setViews before
 * getScores. The adapter is therefore attached over the empty list before that list is filled and
 * the adapter notified. Nothing is fetched from the network here; all the data arrives with the
 * fragment's arguments.
 */
package net.calroren.tennisbook.myBook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * <p>
 * Use the {@link LeagueScoresFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LeagueScoresFragment extends Fragment {
    private static final String TAG = "leagueScoresFragment";
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String SCORES = "scores";

    /**
     * The same instance is handed to LeagueScoresAdapter, so getScores fills it in place instead
     * of replacing it.
     */
    private ArrayList<LeagueScoresList> list = new ArrayList<>();

    private String scores;

    private View view;
    private LeagueScoresAdapter adapter;

    public LeagueScoresFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param scores Parameter 1.
     * @return A new instance of fragment LeagueScoresFragment.
     */
    public static LeagueScoresFragment newInstance(String scores) {
        LeagueScoresFragment fragment = new LeagueScoresFragment();
        Bundle args = new Bundle();
        args.putString(SCORES, scores);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            scores = getArguments().getString(SCORES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_league_scores, container, false);
        try {

            setViews();
            getScores();
            Analytics.sendScreen("LEAGUE SCORES");

        } catch (Exception e) {
            // Errors are only logged, and only in debug builds; nothing is sent to Analytics, and
            // the view is returned anyway.
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
        }
        return view;

    }
    /**
     * The RecyclerView stays local because nothing uses it after the adapter is set.
     */
    private void setViews() {
        try {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_league_scores);
            adapter = new LeagueScoresAdapter(list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
        }
    }

    /**
     * Builds one LeagueScoresList per array element from name, completed_games, w, l, games_won
     * and games_lost. It keeps the order the array gives, which the adapter turns into ranks.
     */
    private void getScores() {
        try {
            list.clear();
            JSONObject object;

            // An empty string or an empty array leaves the table empty, and no no-data message is
            // shown.
            if (scores.length() > 0) {
                try {
                    JSONArray jsonArray = new JSONArray(scores);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getJSONObject sits outside the inner try, so a non-object element
                            // jumps to the outer handler and ends the loop at that element.
                            object = jsonArray.getJSONObject(i);

                            // A missing key drops only that entry, and the loop goes on.
                            try {
                                if(list!= null ) {
                                    list.add(new LeagueScoresList(object.getString("name"), object.getString("completed_games"),
                                            object.getString("w"), object.getString("l"),
                                            object.getString("games_won"), object.getString("games_lost")));


                                }

                            } catch (JSONException js) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "getScores: ", js);
                                }
                            }
                        }
                        // Tells the adapter that the list it shares has been refilled.
                        if( adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException js) {

                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "getScores: ", js);
                    }
                }

            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getScores: ", e);
            }
        }
    }


}
