/*
 * Runs a screen that records a tennis match score one set at a time and hands the result back to
 * the screen that started it. The caller's "from" extra picks one of two modes: "add" takes a
 * two-entry ScoreList, one entry per player, and "edit" builds two blank EditScoreList entries.
 * addScore checks the two typed games and passes them to changeAddList or changeEditList. Those
 * fill the first empty set slot, bump the set counters sum1 and sum2, add one object to the shared
 * jsonArray and update the score grid. Confirm returns the list through setResult, and for match
 * types "3" and "4" a walkover from WalkOverActivity can finish the screen instead.
 */
package net.calroren.tennisbook.newMatch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.allMatches.EditScoreList;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mutable fields below are shared by the click handlers and the two change methods, so their
 * order of updates matters across calls.
 */
public class AddSetsActivity extends AppCompatActivity {

    private static final String TAG = "addSetActivity";
    private LinearLayout btn_close;
    private TextView btnSetConfirm;
    private EditText editTextScore1;
    private EditText editTextScore2;
    private TextView txtPlayers1;
    private TextView txtplayers2;
    private TextView txtSetsscore1;
    private TextView txtSetsscore2;
    private TextView txtsetOne1;
    private TextView txtsetOne2;
    private TextView txtsetOne3;
    private TextView txtsetOne4;
    private TextView txtsetOne5;
    private TextView txtsetTwo1;
    private TextView txtsetTwo2;
    private TextView txtsetTwo3;
    private TextView txtsetTwo4;
    private TextView txtsetTwo5;
    private TextView txtTieBreak;
    private LinearLayout btnAddSets;
    /**
     * Mode flag read from the "from" extra; "edit" and "add" are the values the code branches on,
     * and any other value takes the add path on confirm.
     */
    private String from = "";
    private CheckBox checkBox;
    /**
     * Edit mode's per-player rows: index 0 is player one and index 1 is player two, rebuilt as
     * blanks by setEditData.
     */
    private ArrayList<EditScoreList> editScoreList = new ArrayList<>();
    /**
     * Add mode's per-player rows, taken from the caller's "ScoreList" extra; index 0 is player
     * one, and setAddData only uses a list of exactly two.
     */
    private ArrayList<ScoreList> addScoreList = new ArrayList<>();
    /**
     * Sets won by player one and player two, raised by one per recorded set whose games are not
     * level. They are written into the rows' sum fields and the header totals.
     */
    private Integer sum1 = 0;
    private Integer sum2 = 0;
    /**
     * One JSON object per recorded set, in entry order; its length is the set count that addScore
     * caps at 5.
     */
    private JSONArray jsonArray = new JSONArray();
    /**
     * Wrapper holding jsonArray under "score"; it is re-put after each set, and in add mode it is
     * saved to preferences.
     */
    private JSONObject object = new JSONObject();
    /**
     * Becomes true after the first recorded set, and makes the tutorial button point at the
     * confirm button rather than the score inputs.
     */
    private boolean scoreAdded = false;
    private ImageView imgTutorial;
    private View tutAddSetView;
    private SharedPreferences prefs;
    private String matchType;
    private String player1ID;
    private String player2ID;
    /**
     * Request code for WalkOverActivity; onActivityResult only acts on results carrying this code.
     */
    private static final int WALKOVER_RESULT = 30;
    private LinearLayout walkOverBtn;
    private LinearLayout walkOverLayout;
    private String player1Img;
    private String player2Img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sets);
        try {
            prefs = getSharedPreferences("my_preferences", 0);
            // setViews must run before setListeners and getData, because both dereference the view
            // fields it assigns; with the order swapped the calls would throw and end in the catch
            // below.
            setViews();
            setListeners();
            getData();
            General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(), "ADDING SETS", 0, true, R.drawable.plus);
            Analytics.sendScreen("ADDING SETS");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreate: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Resets edit mode to two blank rows, one per player, so changeEditList starts filling from
     * set 1.
     */
    private void setEditData() {
        try {
            // The list is always empty after clear, so the size check that follows always passes
            // and exactly two rows are added.
            editScoreList.clear();
            if (editScoreList.size() == 0) {
                editScoreList.add(new EditScoreList("", "", "", "", "", "", ""));
                editScoreList.add(new EditScoreList("", "", "", "", "", "", ""));
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setEditData: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Reads the launch extras into the mode, player data and score list, then shows the matching
     * screen state.
     */
    private void getData() {
        try {
            if (getIntent() != null) {
                Intent intent = getIntent();
                if (intent != null) {
                    // "from" has to be assigned before setWalkOver runs, because that method reads
                    // it. If the extra is absent, from is null and the first equals on it throws
                    // into this method's catch.
                    from = intent.getStringExtra("from");
                    // Player ids and images are only stored for match types "3" and "4", which are
                    // also the only types that show the walkover option.
                    if (intent.hasExtra("matchType")) {
                        if (intent.getStringExtra("matchType").equals("3") || intent.getStringExtra("matchType").equals("4")) {
                            matchType = intent.getStringExtra("matchType");
                            player1ID = intent.getStringExtra("player1Id");
                            player2ID = intent.getStringExtra("player2Id");
                            player1Img = intent.getStringExtra("player1Img");
                            player2Img = intent.getStringExtra("player2Img");
                            setWalkOver();
                        }
                    }
                    if (from.equals("edit")) {
                        txtPlayers1.setText(intent.getStringExtra("player1"));
                        txtplayers2.setText(intent.getStringExtra("player2"));
                        setEditData();
                    } else if (from.equals("add")) {
                        // The incoming list is used as it is, and setAddData wipes its set scores
                        // and sums before any entry.
                        addScoreList = intent.getParcelableArrayListExtra("ScoreList");
                        setAddData();
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getData: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Shows the walkover row only when adding a match of type "3" or "4"; edit mode never shows
     * it.
     */
    private void setWalkOver() {
        try {
            if (!from.equals("edit")){
                if (matchType.equals("4") || matchType.equals("3")) {
                    walkOverLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setWalkOver: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setAddData() {
        try {
            // Any list size other than two leaves the names unset and the scores uncleared, and
            // the change methods then read indexes 0 and 1 of that list.
            if (addScoreList.size() == 2) {
                txtPlayers1.setText(addScoreList.get(0).getNickname());
                txtplayers2.setText(addScoreList.get(1).getNickname());
                clearAddScoreListScores();
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setAddData: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Blanks both rows' sums and all five sets, so changeAddList's "first empty slot" search
     * starts again at set 1.
     */
    private void clearAddScoreListScores() {
        try {
            if (addScoreList.size() == 2) {
                addScoreList.get(0).setSum("");
                addScoreList.get(1).setSum("");
                addScoreList.get(0).setSet1("");
                addScoreList.get(0).setSet2("");
                addScoreList.get(0).setSet3("");
                addScoreList.get(0).setSet4("");
                addScoreList.get(0).setSet5("");
                addScoreList.get(1).setSet1("");
                addScoreList.get(1).setSet2("");
                addScoreList.get(1).setSet3("");
                addScoreList.get(1).setSet4("");
                addScoreList.get(1).setSet5("");
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "clearAddScoreListScores: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            // Finishing without setResult hands the caller the platform default, RESULT_CANCELED.
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddSetsActivity.this.finish();
                }
            });

            btnAddSets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addScore();
                }
            });

            // Confirm returns the entered sets, but only when the two set totals shown differ. The
            // check compares the header texts, so for example "2" against "1" passes and "1"
            // against "1" shows a message.
            btnSetConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!txtSetsscore1.getText().toString().equals(txtSetsscore2.getText().toString())) {
                            if (from.equals("edit")) {
                                addEditSets();
                            } else {
                                // Not a walkover, so the rows go back as the change methods left
                                // them.
                                addAddSets(false, "", "");
                            }
                        } else {
                            MyMessage.showStatusMessages("A match result cannot be equal", MyMessage.MSG_LENGTH, 0);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                    }
                }
            });

            // Picks the tutorial target from scoreAdded: the confirm button once a set exists,
            // otherwise the set-entry view.
            imgTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (scoreAdded) {
                            MyShowCase.resetAndShowCase(false, true, 20, 16, AddSetsActivity.this, btnSetConfirm, getString(R.string.show_case_set_confirm_title), getString(R.string.show_case_set_confirm_descr), getString(R.string.show_case_set_confirm_id));
                        } else {
                            MyShowCase.resetAndShowCase(false, true, 20, 14, AddSetsActivity.this, tutAddSetView, getString(R.string.show_case_set_score_title), getString(R.string.show_case_set_score_descr), getString(R.string.show_case_set_score_id));
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            // Forwards both player ids, shown names and images to WalkOverActivity; the chosen
            // result comes back in onActivityResult under WALKOVER_RESULT.
            walkOverBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(AddSetsActivity.this, WalkOverActivity.class);
                        intent.putExtra("player1ID", player1ID);
                        intent.putExtra("player2ID", player2ID);
                        intent.putExtra("player1Name", txtPlayers1.getText().toString());
                        intent.putExtra("player2Name", txtplayers2.getText().toString());
                        intent.putExtra("player1Img", player1Img);
                        intent.putExtra("player2Img", player2Img);
                        startActivityForResult(intent, WALKOVER_RESULT);
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
        }

        // These watchers are registered outside the try above, so an exception while binding them
        // is not caught here.
        editTextScore1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves focus to the second field once the first holds one numeric character and
                // the second is empty or "0". For example, typing "6" in the first field with the
                // second empty sends the cursor to the second.
                if (isNumeric(editTextScore1.getText().toString()) && editTextScore1.getText().toString().length() == 1 && (editTextScore2.getText().toString().equals("0") || editTextScore2.getText().toString().equals(""))) {
                    editTextScore2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextScore2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the first watcher. Typing "3" in the second field jumps back to the
                // first only if the first is empty or "0", so a filled first field keeps focus
                // where it is.
                if (isNumeric(editTextScore2.getText().toString()) &&
                        editTextScore2.getText().toString().length() == 1 &&
                        (editTextScore1.getText().toString().equals("0") || editTextScore1.getText().toString().equals(""))) {
                    editTextScore1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Accepts an optional sign, optional digits, an optional point and at least one final digit.
     * For example "5", "-3" and "2.5" pass, while "", "." and "5." fail.
     */
    private boolean isNumeric(String str) {
        return str != null && str.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Finishes the add flow by returning addScoreList as "ScoreList" with RESULT_OK. walkOver
     * selects an empty-score result that also carries the walkover flags.
     */
    private void addAddSets(boolean walkOver, String walkOverId, String walkOverName) {
        try {
            // A walkover discards any sets already entered: scores are blanked and both sums
            // forced to "0" before returning. The walkover id and name travel as extras next to
            // the list, and walkOver is passed as the string "true".
            if (walkOver) {
                Intent intent = new Intent();
                intent.putExtra("walkOver", "true");
                intent.putExtra("walkOverId", walkOverId);
                intent.putExtra("walkOverName", walkOverName);
                clearAddScoreListScores();
                addScoreList.get(0).setSum("0");
                addScoreList.get(1).setSum("0");
                intent.putParcelableArrayListExtra("ScoreList", addScoreList);
                setResult(RESULT_OK, intent);
                AddSetsActivity.this.finish();
            } else {
                // The rows already hold every recorded set and sum, since changeAddList writes
                // into this same list.
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("ScoreList", addScoreList);
                setResult(RESULT_OK, intent);
                AddSetsActivity.this.finish();
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "addAddSets: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Returns the edited rows plus the per-set array as JSON text under "scoreArray". Each element
     * holds "set", "score1", "score2" and "timebreak" as strings.
     */
    private void addEditSets() {
        try {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("ScoreList", editScoreList);
            intent.putExtra("scoreArray", String.valueOf(jsonArray));
            setResult(RESULT_OK, intent);
            AddSetsActivity.this.finish();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "addEditSets: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Binds every view field and applies the light font to the column headings and the medium font
     * to the score cells; it must run before any other method touches these fields.
     */
    private void setViews() {
        try {
            walkOverBtn = (LinearLayout) findViewById(R.id.walkover_btn);
            walkOverLayout = (LinearLayout) findViewById(R.id.walkover_layout);

            btn_close = (LinearLayout) findViewById(R.id.img_close);
            btnSetConfirm = (TextView) findViewById(R.id.btn_sets_confirmation);
            editTextScore1 = (EditText) findViewById(R.id.edit_set1);
            editTextScore2 = (EditText) findViewById(R.id.edit_set2);
            btnAddSets = (LinearLayout) findViewById(R.id.btn_add_set);
            checkBox = (CheckBox) findViewById(R.id.chk_time_break);
            txtTieBreak = (TextView) findViewById(R.id.txt_tie_brake);
            txtTieBreak.setTypeface(General.getMediumTypeface());

            txtsetOne1 = (TextView) findViewById(R.id.score_set_one_1);
            txtsetOne2 = (TextView) findViewById(R.id.score_set_one_2);
            txtsetOne3 = (TextView) findViewById(R.id.score_set_one_3);
            txtsetOne4 = (TextView) findViewById(R.id.score_set_one_4);
            txtsetOne5 = (TextView) findViewById(R.id.score_set_one_5);

            txtsetTwo1 = (TextView) findViewById(R.id.score_set_two_1);
            txtsetTwo2 = (TextView) findViewById(R.id.score_set_two_2);
            txtsetTwo3 = (TextView) findViewById(R.id.score_set_two_3);
            txtsetTwo4 = (TextView) findViewById(R.id.score_set_two_4);
            txtsetTwo5 = (TextView) findViewById(R.id.score_set_two_5);

            txtSetsscore1 = (TextView) findViewById(R.id.score_list_score_one_1);
            txtSetsscore2 = (TextView) findViewById(R.id.score_list_score_two_1);
            txtPlayers1 = (TextView) findViewById(R.id.score_list_name1);
            txtplayers2 = (TextView) findViewById(R.id.score_list_name2);

            TextView txtSum = (TextView) findViewById(R.id.txt_sum);
            TextView txtS1 = (TextView) findViewById(R.id.txt_s_1);
            TextView txtS2 = (TextView) findViewById(R.id.txt_s_2);
            TextView txtS3 = (TextView) findViewById(R.id.txt_s_3);
            TextView txtS4 = (TextView) findViewById(R.id.txt_s_4);
            TextView txtS5 = (TextView) findViewById(R.id.txt_s_5);

            txtSum.setTypeface(General.getLightTypeface());
            txtS2.setTypeface(General.getLightTypeface());
            txtS3.setTypeface(General.getLightTypeface());
            txtS4.setTypeface(General.getLightTypeface());
            txtS5.setTypeface(General.getLightTypeface());
            txtS1.setTypeface(General.getLightTypeface());

            txtsetOne1.setTypeface(General.getMediumTypeface());
            txtsetOne2.setTypeface(General.getMediumTypeface());
            txtsetOne3.setTypeface(General.getMediumTypeface());
            txtsetOne4.setTypeface(General.getMediumTypeface());
            txtsetOne5.setTypeface(General.getMediumTypeface());

            txtsetTwo1.setTypeface(General.getMediumTypeface());
            txtsetTwo2.setTypeface(General.getMediumTypeface());
            txtsetTwo3.setTypeface(General.getMediumTypeface());
            txtsetTwo4.setTypeface(General.getMediumTypeface());
            txtsetTwo5.setTypeface(General.getMediumTypeface());

            imgTutorial = (ImageView) findViewById(R.id.match_sets_tut_btn);
            tutAddSetView = findViewById(R.id.add_set_tut_view);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Checks the two typed game counts and records them as the next set. A blank field counts as 0
     * when the other one is filled, and a 0-0 or an equal score is refused.
     */
    private void addScore() {
        try {
            // Five stored set objects means every slot is full, so nothing more is accepted.
            if (jsonArray.length() == 5) {
                MyMessage.showStatusMessages("You can add up to 5 sets.", MyMessage.MSG_LENGTH, 0);
            } else {
                // At least one field is blank; the branches below refuse a blank paired with "0"
                // or both fields blank, and zero-fill the blank side otherwise.
                if (editTextScore1.getText().toString().equals("") || editTextScore2.getText().toString().equals("")) {
                    if (editTextScore1.getText().toString().equals("0") && editTextScore2.getText().toString().equals("0")) {
                        MyMessage.showStatusMessages("Scores cannot be both zero", MyMessage.MSG_LENGTH, 0);
                    } else if (editTextScore1.getText().toString().equals("") && editTextScore2.getText().toString().equals("0")) {
                        MyMessage.showStatusMessages("Scores cannot be both zero", MyMessage.MSG_LENGTH, 0);
                    } else if (editTextScore1.getText().toString().equals("0") && editTextScore2.getText().toString().equals("")) {
                        MyMessage.showStatusMessages("Scores cannot be both zero", MyMessage.MSG_LENGTH, 0);
                    } else if (!editTextScore1.getText().toString().equals("") && editTextScore2.getText().toString().equals("")) {
                        editTextScore2.setText("0");
                        String time_break = "";
                        // The tie-break checkbox is passed on as "1" when checked and "0"
                        // otherwise, and the change methods store it as the set's "timebreak".
                        if (checkBox.isChecked()) {
                            time_break = "1";
                        } else {
                            time_break = "0";
                        }
                        if (from.equals("edit")) {
                            changeEditList(editTextScore1.getText().toString(), editTextScore2.getText().toString(), time_break);
                        } else {
                            changeAddList(editTextScore1.getText().toString(), editTextScore2.getText().toString(), time_break);
                        }
                        editTextScore1.requestFocus();
                        loseFocusKeyboard(editTextScore1, editTextScore2);
                    } else if (editTextScore1.getText().toString().equals("") && !editTextScore2.getText().toString().equals("")) {
                        editTextScore1.setText("0");
                        String time_break = "";
                        if (checkBox.isChecked()) {
                            time_break = "1";
                        } else {
                            time_break = "0";
                        }
                        if (from.equals("edit")) {
                            changeEditList(editTextScore1.getText().toString(), editTextScore2.getText().toString(), time_break);
                        } else {
                            changeAddList(editTextScore1.getText().toString(), editTextScore2.getText().toString(), time_break);
                        }
                        editTextScore1.requestFocus();
                        loseFocusKeyboard(editTextScore1, editTextScore2);
                    } else {
                        MyMessage.showStatusMessages("Add scores please", MyMessage.MSG_LENGTH, 0);
                    }
                } else if (editTextScore1.getText().toString().equals(editTextScore2.getText().toString())) {
                    MyMessage.showStatusMessages("Scores cannot have the same value", MyMessage.MSG_LENGTH, 0);
                } else {
                    String time_break = "";
                    if (checkBox.isChecked()) {
                        time_break = "1";
                    } else {
                        time_break = "0";
                    }
                    // Here the keyboard is hidden before recording, whereas the blank-side
                    // branches record first. The change methods clear both fields either way.
                    editTextScore1.requestFocus();
                    loseFocusKeyboard(editTextScore1, editTextScore2);
                    if (from.equals("edit")) {
                        changeEditList(editTextScore1.getText().toString(), editTextScore2.getText().toString(), time_break);
                    } else {
                        changeAddList(editTextScore1.getText().toString(), editTextScore2.getText().toString(), time_break);
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "addScore: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Hides the soft keyboard using each non-null field's window token; the second call repeats
     * the request for the other field.
     */
    private void loseFocusKeyboard(EditText editText1, EditText editText2) {
        try {
            if (editText1 != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
            }
            if (editText2 != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "loseFocusKeyboard: ", e);
        }
    }

    /**
     * Edit mode's recorder: stores the set in the first slot that is empty on both rows, updates
     * the totals and the grid, adds one JSON entry and resets the inputs. Integer.valueOf throws
     * NumberFormatException on non-integer text; that isn't a JSONException, so the catch here
     * skips it and addScore's catch gets it.
     */
    public void changeEditList(String scoreSet1, String scoreSet2, String timeBreak) {
        try {
            Integer score1 = Integer.valueOf(scoreSet1);
            Integer score2 = Integer.valueOf(scoreSet2);

            // Only the object for the slot filled in this call gets keys, so the length checks
            // further down append exactly one entry per call.
            JSONObject firstJson = new JSONObject();
            JSONObject secondJson = new JSONObject();
            JSONObject thirdJson = new JSONObject();
            JSONObject fourthJson = new JSONObject();
            JSONObject fifthJson = new JSONObject();

            // Slots fill in order 1 to 5: each branch needs every earlier set filled on both rows
            // and its own set empty on both.
            if (editScoreList.get(0).getSet1().equals("") && editScoreList.get(1).getSet1().equals("")) {
                editScoreList.get(0).setSet1(scoreSet1);
                editScoreList.get(1).setSet1(scoreSet2);
                // Each row holds a single tie-break value, so every set overwrites it and the rows
                // end up with the last recorded set's flag.
                editScoreList.get(0).setTimebreak(timeBreak);
                editScoreList.get(1).setTimebreak(timeBreak);
                // Runs only for set 1, wiping any grid text before the first edited set is drawn.
                clearAllFields();

                firstJson.put("set", "1");
                firstJson.put("score1", scoreSet1);
                firstJson.put("score2", scoreSet2);
                firstJson.put("timebreak", timeBreak);

                txtsetOne1.setText(scoreSet1);
                txtsetTwo1.setText(scoreSet2);

            } else if (!editScoreList.get(0).getSet1().equals("") && !editScoreList.get(1).getSet1().equals("") &&
                    editScoreList.get(0).getSet2().equals("") && editScoreList.get(1).getSet2().equals("")) {
                editScoreList.get(0).setSet2(scoreSet1);
                editScoreList.get(1).setSet2(scoreSet2);
                editScoreList.get(0).setTimebreak(timeBreak);
                editScoreList.get(1).setTimebreak(timeBreak);

                secondJson.put("set", "2");
                secondJson.put("score1", scoreSet1);
                secondJson.put("score2", scoreSet2);
                secondJson.put("timebreak", timeBreak);

                txtsetOne2.setText(scoreSet1);
                txtsetTwo2.setText(scoreSet2);

            } else if (!editScoreList.get(0).getSet1().equals("") && !editScoreList.get(1).getSet1().equals("") &&
                    !editScoreList.get(0).getSet2().equals("") && !editScoreList.get(1).getSet2().equals("") &&
                    editScoreList.get(0).getSet3().equals("") && editScoreList.get(1).getSet3().equals("")) {
                editScoreList.get(0).setSet3(scoreSet1);
                editScoreList.get(1).setSet3(scoreSet2);
                editScoreList.get(0).setTimebreak(timeBreak);
                editScoreList.get(1).setTimebreak(timeBreak);

                thirdJson.put("set", "3");
                thirdJson.put("score1", scoreSet1);
                thirdJson.put("score2", scoreSet2);
                thirdJson.put("timebreak", timeBreak);

                txtsetOne3.setText(scoreSet1);
                txtsetTwo3.setText(scoreSet2);

            } else if (!editScoreList.get(0).getSet1().equals("") && !editScoreList.get(1).getSet1().equals("") &&
                    !editScoreList.get(0).getSet2().equals("") && !editScoreList.get(1).getSet2().equals("") &&
                    !editScoreList.get(0).getSet3().equals("") && !editScoreList.get(1).getSet3().equals("") &&
                    editScoreList.get(0).getSet4().equals("") && editScoreList.get(1).getSet4().equals("")) {
                editScoreList.get(0).setSet4(scoreSet1);
                editScoreList.get(1).setSet4(scoreSet2);
                editScoreList.get(0).setTimebreak(timeBreak);
                editScoreList.get(1).setTimebreak(timeBreak);

                fourthJson.put("set", "4");
                fourthJson.put("score1", scoreSet1);
                fourthJson.put("score2", scoreSet2);
                fourthJson.put("timebreak", timeBreak);

                txtsetOne4.setText(scoreSet1);
                txtsetTwo4.setText(scoreSet2);

            } else if (!editScoreList.get(0).getSet1().equals("") && !editScoreList.get(1).getSet1().equals("") &&
                    !editScoreList.get(0).getSet2().equals("") && !editScoreList.get(1).getSet2().equals("") &&
                    !editScoreList.get(0).getSet3().equals("") && !editScoreList.get(1).getSet3().equals("") &&
                    !editScoreList.get(0).getSet4().equals("") && !editScoreList.get(1).getSet4().equals("") &&
                    editScoreList.get(0).getSet5().equals("") && editScoreList.get(1).getSet5().equals("")) {
                editScoreList.get(0).setSet5(scoreSet1);
                editScoreList.get(1).setSet5(scoreSet2);
                editScoreList.get(0).setTimebreak(timeBreak);
                editScoreList.get(1).setTimebreak(timeBreak);

                fifthJson.put("set", "5");
                fifthJson.put("score1", scoreSet1);
                fifthJson.put("score2", scoreSet2);
                fifthJson.put("timebreak", timeBreak);

                txtsetOne5.setText(scoreSet1);
                txtsetTwo5.setText(scoreSet2);

                // With the fifth set in, the tie-break box, its label and the add button are
                // hidden, so no more sets can be entered.
                checkBox.setVisibility(View.GONE);
                btnAddSets.setVisibility(View.GONE);
                txtTieBreak.setVisibility(View.GONE);
            }
            // A set's winner gets one set point and level games add nothing. For example, 6-4, 3-6
            // and 7-5 give sum1 = 2 and sum2 = 1.
            if (score1 > score2) {
                sum1++;
            } else if (score2 > score1) {
                sum2++;
            }
            editScoreList.get(0).setSum(String.valueOf(sum1));
            editScoreList.get(1).setSum(String.valueOf(sum2));
            txtSetsscore1.setText(String.valueOf(sum1));
            txtSetsscore2.setText(String.valueOf(sum2));
            // In edit mode the bold name follows this set's winner, not the running totals, and a
            // level set bolds player two.
            if (score1 > score2) {
                txtplayers2.setTypeface(General.getMediumTypeface());
                txtPlayers1.setTypeface(General.getBoldTypeface());
            } else {
                txtPlayers1.setTypeface(General.getMediumTypeface());
                txtplayers2.setTypeface(General.getBoldTypeface());
            }
            // Appends whichever single object got keys. If all five slots were already full, no
            // branch ran and nothing is appended, yet the totals above still changed.
            if (firstJson.length() > 0)
                jsonArray.put(firstJson);
            if (secondJson.length() > 0)
                jsonArray.put(secondJson);
            if (thirdJson.length() > 0)
                jsonArray.put(thirdJson);
            if (fourthJson.length() > 0)
                jsonArray.put(fourthJson);
            if (fifthJson.length() > 0)
                jsonArray.put(fifthJson);

            // Re-puts the same array under "score"; the escaped string is built only for the debug
            // print.
            object.put("score", jsonArray);
            // The literal "\\\\" in Java is two backslash characters, so each such pair is removed
            // from the printed text.
            String jsonString = object.toString().replace("\\\\", "");
            if (Constants.DEBUG_MODE) System.out.println("jsonString: " + jsonString);
            // Clearing both fields also fires the watchers, but empty text fails isNumeric, so
            // focus does not move. The "0" hints show again in the empty fields.
            editTextScore1.setText(null);
            editTextScore2.setText(null);
            editTextScore1.setHint("0");
            editTextScore2.setHint("0");
            checkBox.setChecked(false);
            // From now on the tutorial button highlights the confirm button.
            scoreAdded = true;
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "changeEditList: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Empties the two set totals and all ten per-set cells of the grid; it leaves the stored lists
     * untouched.
     */
    private void clearAllFields() {
        try {
            txtSetsscore1.setText("");
            txtSetsscore2.setText("");
            txtsetOne1.setText("");
            txtsetOne2.setText("");
            txtsetOne3.setText("");
            txtsetOne4.setText("");
            txtsetOne5.setText("");

            txtsetTwo1.setText("");
            txtsetTwo2.setText("");
            txtsetTwo3.setText("");
            txtsetTwo4.setText("");
            txtsetTwo5.setText("");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "clearAllFields: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Add mode's recorder, with the same slot, counter and JSON steps as changeEditList. It also
     * saves progress to shared preferences and sets bold names from the running totals rather than
     * from this set's winner.
     */
    public void changeAddList(String scoreSet1, String scoreSet2, String timeBreak) {
        try {
            Integer score1 = Integer.valueOf(scoreSet1);
            Integer score2 = Integer.valueOf(scoreSet2);

            JSONObject firstJson = new JSONObject();
            JSONObject secondJson = new JSONObject();
            JSONObject thirdJson = new JSONObject();
            JSONObject fourthJson = new JSONObject();
            JSONObject fifthJson = new JSONObject();

            if (addScoreList.get(0).getSet1().equals("") && addScoreList.get(1).getSet1().equals("")) {
                addScoreList.get(0).setSet1(scoreSet1);
                addScoreList.get(1).setSet1(scoreSet2);
                // Saves the number of the set just filled as a string, "1" through "5", under the
                // gameset key.
                prefs.edit().putString("tennis_book.match.gameset", "1").apply();

                firstJson.put("set", "1");
                firstJson.put("score1", scoreSet1);
                firstJson.put("score2", scoreSet2);
                // Here the tie-break flag is only stored in the JSON entry; the rows get no
                // tie-break value.
                firstJson.put("timebreak", timeBreak);

                txtsetOne1.setText(scoreSet1);
                txtsetTwo1.setText(scoreSet2);

            } else if (!addScoreList.get(0).getSet1().equals("") && !addScoreList.get(1).getSet1().equals("") &&
                    addScoreList.get(0).getSet2().equals("") && addScoreList.get(1).getSet2().equals("")) {
                addScoreList.get(0).setSet2(scoreSet1);
                addScoreList.get(1).setSet2(scoreSet2);
                prefs.edit().putString("tennis_book.match.gameset", "2").apply();

                secondJson.put("set", "2");
                secondJson.put("score1", scoreSet1);
                secondJson.put("score2", scoreSet2);
                secondJson.put("timebreak", timeBreak);

                txtsetOne2.setText(scoreSet1);
                txtsetTwo2.setText(scoreSet2);

            } else if (!addScoreList.get(0).getSet1().equals("") && !addScoreList.get(1).getSet1().equals("") &&
                    !addScoreList.get(0).getSet2().equals("") && !addScoreList.get(1).getSet2().equals("") &&
                    addScoreList.get(0).getSet3().equals("") && addScoreList.get(1).getSet3().equals("")) {
                addScoreList.get(0).setSet3(scoreSet1);
                addScoreList.get(1).setSet3(scoreSet2);
                prefs.edit().putString("tennis_book.match.gameset", "3").apply();

                thirdJson.put("set", "3");
                thirdJson.put("score1", scoreSet1);
                thirdJson.put("score2", scoreSet2);
                thirdJson.put("timebreak", timeBreak);

                txtsetOne3.setText(scoreSet1);
                txtsetTwo3.setText(scoreSet2);

            } else if (!addScoreList.get(0).getSet1().equals("") && !addScoreList.get(1).getSet1().equals("") &&
                    !addScoreList.get(0).getSet2().equals("") && !addScoreList.get(1).getSet2().equals("") &&
                    !addScoreList.get(0).getSet3().equals("") && !addScoreList.get(1).getSet3().equals("") &&
                    addScoreList.get(0).getSet4().equals("") && addScoreList.get(1).getSet4().equals("")) {
                addScoreList.get(0).setSet4(scoreSet1);
                addScoreList.get(1).setSet4(scoreSet2);
                prefs.edit().putString("tennis_book.match.gameset", "4").apply();

                fourthJson.put("set", "4");
                fourthJson.put("score1", scoreSet1);
                fourthJson.put("score2", scoreSet2);
                fourthJson.put("timebreak", timeBreak);

                txtsetOne4.setText(scoreSet1);
                txtsetTwo4.setText(scoreSet2);

            } else if (!addScoreList.get(0).getSet1().equals("") && !addScoreList.get(1).getSet1().equals("") &&
                    !addScoreList.get(0).getSet2().equals("") && !addScoreList.get(1).getSet2().equals("") &&
                    !addScoreList.get(0).getSet3().equals("") && !addScoreList.get(1).getSet3().equals("") &&
                    !addScoreList.get(0).getSet4().equals("") && !addScoreList.get(1).getSet4().equals("") &&
                    addScoreList.get(0).getSet5().equals("") && addScoreList.get(1).getSet5().equals("")) {
                addScoreList.get(0).setSet5(scoreSet1);
                addScoreList.get(1).setSet5(scoreSet2);
                prefs.edit().putString("tennis_book.match.gameset", "5").apply();

                fifthJson.put("set", "5");
                fifthJson.put("score1", scoreSet1);
                fifthJson.put("score2", scoreSet2);
                fifthJson.put("timebreak", timeBreak);

                txtsetOne5.setText(scoreSet1);
                txtsetTwo5.setText(scoreSet2);
                // Marks the match as full once set 5 is in; the add button stays visible here, and
                // addScore's limit of 5 blocks further entries.
                prefs.edit().putString("tennis_book.match.sets_full", "true").apply();
            }
            if (score1 > score2) {
                sum1++;
            } else if (score2 > score1) {
                sum2++;
            }
            // Bolds the player ahead on sets, or both names when level. For example, after 6-4 and
            // 3-6 the sums are 1-1 and both are bold.
            if (sum1 > sum2) {
                txtplayers2.setTypeface(General.getMediumTypeface());
                txtPlayers1.setTypeface(General.getBoldTypeface());
            } else if (sum1 < sum2){
                txtPlayers1.setTypeface(General.getMediumTypeface());
                txtplayers2.setTypeface(General.getBoldTypeface());
            } else if (sum1.equals(sum2)) {
                txtPlayers1.setTypeface(General.getBoldTypeface());
                txtplayers2.setTypeface(General.getBoldTypeface());
            }

            addScoreList.get(0).setSum(String.valueOf(sum1));
            addScoreList.get(1).setSum(String.valueOf(sum2));
            txtSetsscore1.setText(String.valueOf(sum1));
            txtSetsscore2.setText(String.valueOf(sum2));

            if (firstJson.length() > 0)
                jsonArray.put(firstJson);
            if (secondJson.length() > 0)
                jsonArray.put(secondJson);
            if (thirdJson.length() > 0)
                jsonArray.put(thirdJson);
            if (fourthJson.length() > 0)
                jsonArray.put(fourthJson);
            if (fifthJson.length() > 0)
                jsonArray.put(fifthJson);

            object.put("score", jsonArray);
            String jsonString = object.toString().replace("\\\\", "");
            // Stores the unescaped wrapper, not the debug string, as the saved scores JSON, for
            // example {"score":[{"set":"1","score1":"6","score2":"4","timebreak":"0"}]}.
            prefs.edit().putString("tennis_book.match.scores", String.valueOf(object)).apply();
            if (Constants.DEBUG_MODE) System.out.println("jsonString: " + jsonString);
            editTextScore1.setText(null);
            editTextScore2.setText(null);
            editTextScore1.setHint("0");
            editTextScore2.setHint("0");
            checkBox.setChecked(false);
            scoreAdded = true;
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "changeAddList: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Handles the result of the walkover screen started from the walkover button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with WALKOVER_RESULT finishes the screen as a walkover, passing on the
        // returned id and name. Any other result leaves the screen open with its sets as they
        // were.
        if (requestCode == WALKOVER_RESULT) {
            if (resultCode == RESULT_OK) {
                addAddSets(true, data.getStringExtra("walkOverId"), data.getStringExtra("walkOverName"));
            }
        }
    }
}
