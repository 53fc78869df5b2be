/*
 * Shows the running match score table, one row per side, and keeps it in step as players are
 * picked. initList takes one selected player per call, resets any stored score and then builds the
 * rows: for match type "2", a fresh pair of rows for the user and the opponent; for type "4", a
 * user row and an opponents row whose names join two players with "/". The fields pl1 to pl4 and
 * firstAdded persist across calls, so doubles rows are created once and only renamed afterwards.
 * setItems swaps in a list and player names from outside, and getScoreList hands the current list
 * out.
 */
package net.calroren.tennisbook.newMatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

public class SumFragment extends Fragment {

    private final static String TAG = "sumFragment";
    private SharedPreferences prefs;

    private OnFragmentInteractionListener mListener;
    protected RecyclerView scoreView;
    protected ScoreAdapter scoreAdapter;

    protected RecyclerView.LayoutManager scoreManager;
    protected List<ScoreList> scoreList = new ArrayList<>();
    ImageView iconPlayer;
    private View view;

    /**
     * Team totals, reset to 0 in initList and reported to the listener as strings.
     */
    private Integer sum1 = 0;
    private Integer sum2 = 0;

    /**
     * Names in the doubles slots: pl1 and pl2 make up the first row's name, and pl3 and pl4 the
     * second's; an empty string means the slot is not filled yet.
     */
    private String pl1 = "";
    private String pl2 = "";
    private String pl3 = "";
    private String pl4 = "";
    private String firstname = "";
    private String firstInitial = "";
    private String User1nickname = "";
    /**
     * Set the first time a doubles slot is filled, so the user's row is added only once, whatever
     * order the slots are chosen in.
     */
    private boolean firstAdded = false;

    public SumFragment() {
        // Required empty public constructor
    }

    public static SumFragment newInstance() {
        return new SumFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_sum, container, false);
        try {
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setViews();
            // A host that does not implement the listener raises ClassCastException here, which
            // the catch logs and reports; mListener then stays null.
            mListener = (OnFragmentInteractionListener) getActivity();
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
        return view;
    }

    private void setViews() {
        try {
            scoreView = (RecyclerView) view.findViewById(R.id.score_view);
            scoreManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

            // If the recycler already has a layout manager, its first fully visible row is kept
            // and scrolled back to after the new manager is set; otherwise scrolling starts at 0.
            int scrollPosition = 0;
            if (scoreView.getLayoutManager() != null) {
                LinearLayoutManager llManager = ((LinearLayoutManager) scoreView.getLayoutManager());
                scrollPosition = llManager.findFirstCompletelyVisibleItemPosition();
            }

            iconPlayer = (ImageView) view.findViewById(R.id.player_Icon);
            // Bind the adapter to the list view.
            scoreView.setLayoutManager(scoreManager);
            scoreView.scrollToPosition(scrollPosition);
            // Starts with empty player names; setItems later builds an adapter with real ones.
            scoreAdapter = new ScoreAdapter(scoreList, "", "");
            scoreView.setAdapter(scoreAdapter);
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    private void initFirstList() {
        try {
            firstname = prefs.getString("tennis_book.user_first_name", "");
            // An empty first name leaves the initial out of the nickname.
            firstInitial = firstname.isEmpty() ? "" : firstname.substring(0, 1);
            // For example, last name "Smith" and first name "Anna" give "Smith A.".
            User1nickname = prefs.getString("tennis_book.user_last_name", "") + (firstInitial.isEmpty() ? "" : " " + firstInitial + ".");
            // The user's row starts with sum "0" and empty image, nation and set fields.
            scoreList.add(new ScoreList(
                prefs.getString("tennis_book.user_id", ""),
                User1nickname,
                "",
                "",
                "0",
                "",
                "",
                "",
                "",
                "",
                ""));
            scoreAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "initFirstList: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    public void initList(String matchType, String slot, String playerId, String playerName, String playerImg, String playerNation) {
        try {
            setIconPlayer(matchType);

            if (Constants.DEBUG_MODE) {
                Log.d(TAG, "initList() returned: Init summary list");
            }
            // Each new player choice discards the stored scores and marks the sets as not full.
            prefs.edit().putString("tennis_book.match.scores", "").apply();
            prefs.edit().putString("tennis_book.match.sets_full", "false").apply();

            //RESET TEAMS SCORE
            if (scoreList.size() == 2) {
                scoreList.get(0).setSum("");
                scoreList.get(0).setSet1("");
                scoreList.get(0).setSet2("");
                scoreList.get(0).setSet3("");
                scoreList.get(0).setSet4("");
                scoreList.get(0).setSet5("");

                scoreList.get(1).setSum("");
                scoreList.get(1).setSet1("");
                scoreList.get(1).setSet2("");
                scoreList.get(1).setSet3("");
                scoreList.get(1).setSet4("");
                scoreList.get(1).setSet5("");

                sum1 = 0;
                sum2 = 0;
                mListener.setMatchScore(sum1.toString(), sum2.toString());
            }

            if (matchType.equals("2")) {
                // Singles rebuilds the list on every call; clearing first keeps it at exactly the
                // user row plus the chosen opponent.
                scoreList.clear();

                initFirstList();

                scoreList.add(new ScoreList(
                    playerId,
                    playerName,
                    playerImg,
                    playerNation,
                    "0",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""));

                mListener.setMatchScore("0", "0");
                scoreAdapter.notifyDataSetChanged();
            } else if (matchType.equals("4")) {
                // Slot "2" names the user's partner and renames row 0. Slots "3" and "4" fill the
                // opponents' row 1, which is added by whichever of them comes first. Any other
                // slot value changes nothing.
                switch (slot) {
                    // Partner of the user (first row)
                    case "2":
                        if (!firstAdded) {
                            firstAdded = true;
                            initFirstList();
                        }
                        //User first
                        pl1 = User1nickname;

                        //User second
                        pl2 = playerName;

                        // Row 0 gets the user and partner joined with "/"; for example, "Smith A."
                        // and "Lee" give "Smith A./Lee". Picking another partner replaces that
                        // name, since pl1 and pl2 are set again on each call.
                        scoreList.get(0).setNickname("");
                        //Set name
                        scoreList.get(0).setNickname(getCheckedNameLength(pl1, pl2));
                        scoreAdapter.notifyDataSetChanged();
                        break;

                    // Opponents (second row)
                    case "3":
                        if (pl3.equals("")) {
                            if (!firstAdded) {
                                firstAdded = true;
                                initFirstList();
                            }
                            if (pl4.equals("")) {
                                // First opponent picked: adds row 1 with this player's ID, image
                                // and nation. Later picks only rename the row, so those values
                                // stay from this first player.
                                scoreList.add(new ScoreList(playerId, playerName, playerImg, playerNation, "0", "", "", "", "", "", ""));
                                pl3 = playerName;
                            } else {
                                pl3 = playerName;

                                //Set name
                                scoreList.get(1).setNickname(getCheckedNameLength(pl3, pl4));
                            }
                        } else {
                            if (pl4.equals("")) {
                                pl3 = playerName;
                                // Replacing the only opponent picked so far shows that name alone.
                                scoreList.get(1).setNickname(pl3);
                            } else {
                                pl3 = playerName;

                                //Set name
                                scoreList.get(1).setNickname(getCheckedNameLength(pl3, pl4));
                            }
                        }

                        scoreAdapter.notifyDataSetChanged();
                        break;

                    case "4":
                        if (pl4.equals("")) {
                            if (!firstAdded) {
                                firstAdded = true;
                                initFirstList();
                            }
                            if (pl3.equals("")) {
                                scoreList.add(new ScoreList(
                                    playerId,
                                    playerName,
                                    playerImg,
                                    playerNation,
                                    "0",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    ""));
                                pl4 = playerName;
                            } else {
                                pl4 = playerName;
                                //Set name
                                scoreList.get(1).setNickname(getCheckedNameLength(pl3, pl4));
                            }
                        } else {
                            // While pl3 is still empty, row 1 shows pl4 alone; otherwise it shows
                            // both opponent names joined.
                            pl4 = playerName;

                            //Set name
                            scoreList.get(1).setNickname(pl3.equals("") ? pl4 : getCheckedNameLength(pl3, pl4));
                        }
                        scoreAdapter.notifyDataSetChanged();
                        break;
                }
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "initList: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Joins two names with "/". On phones, a result of 21 or more characters cuts each name of 12
     * or more characters to its first 10 plus "...". For example, "Johnsonville A." (15) and
     * "Smith B." (8) join to 24 characters and give "Johnsonvil.../Smith B.", while two
     * 11-character names join to 23 and stay unchanged. Tablets always get the full join.
     */
    private String getCheckedNameLength(String pl1, String pl2) {
        String setName = pl1 + "/" + pl2;
        //Check name length
        if (!General.isTablet()) {
            if (setName.length() >= 21) {
                //At least 12 characters: shorten
                if (pl1.length() >= 12) {
                    pl1 = pl1.substring(0, 10) + "...";
                }
                //At least 12 characters: shorten
                if (pl2.length() >= 12) {
                    pl2 = pl2.substring(0, 10) + "...";
                }
                return pl1 + "/" + pl2;
            } else {
                return setName;
            }
        } else {
            return setName;
        }
    }

    /**
     * Doubles (type "4") hides the icon. On tablets the icon becomes a 250 or 520 pixel square,
     * depending on whether General.getScreenHeight returns at most 1280. On phones it is hidden at
     * a height of 800 or less and otherwise keeps its layout size.
     */
    private void setIconPlayer(String matchType) {
        try {
            if (matchType.equals("4")) {
                iconPlayer.setVisibility(View.GONE);
            } else {
                if (General.isTablet()) {
                    int height = General.getScreenHeight(getActivity().getWindowManager());
                    Log.i(TAG, "setIconPlayer: Is Tablet. Screen height is: " + height);
                    if (height <= 1280) {
                        iconPlayer.getLayoutParams().height = 250;
                        iconPlayer.getLayoutParams().width = 250;
                    } else {
                        iconPlayer.getLayoutParams().height = 520;
                        iconPlayer.getLayoutParams().width = 520;
                    }
                } else {
                    int height = General.getScreenHeight(getActivity().getWindowManager());
                    if (height <= 800) {
                        iconPlayer.setVisibility(View.GONE);
                    }
                }
            }
            // Makes the changed layout parameters take effect; assigning them alone does not
            // re-measure the view.
            iconPlayer.requestLayout();
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setIconPlayer: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Returns the field itself, not a copy, so callers see and can change the rows this fragment
     * keeps.
     */
    public List<ScoreList> getScoreList() {
        return scoreList;
    }

    /**
     * Hides the icon and replaces the rows with the caller's list and a new adapter carrying the
     * two player names; from then on, initList and getScoreList work on the caller's list.
     */
    public void setItems(List<ScoreList> scoreList, String player1, String player2) {
        try {
            iconPlayer.setVisibility(View.GONE);
            this.scoreList.clear();

            this.scoreList = scoreList;
            scoreAdapter = new ScoreAdapter(this.scoreList, player1, player2);
            scoreView.setAdapter(scoreAdapter);
            scoreAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setItems: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }
}
