/*
 * Lets the user compose a poll with a question, at least two answers and an expiry, and publish it
 * to the wall, or, in edit mode, view a stored poll's answers live and add more. onCreate reads
 * the intent extras to pick the mode, builds the views, then either shows an empty answer list or
 * loads the poll and its answers from Firebase. Publishing is a chain of callbacks: confirm
 * dialog, onActivityResult, finishPollPost posts the wall post, wallPostPosted stores the PostPoll
 * under the returned id, and postPollPosted writes each answer and finishes. pollAnswerArrayList
 * is shared by the adapter, the click callbacks and the Firebase listeners, and expireTimestamp is
 * set by the length bottom sheet or the date picker.
 */
package net.calroren.tennisbook.polls;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CustomProgressDialog;
import net.calroren.tennisbook.wallPost.BottomSheetAdapter;
import net.calroren.tennisbook.wallPost.BottomSheetBuilder;
import net.calroren.tennisbook.wallPost.BottomSheetItem;
import net.calroren.tennisbook.wallPost.WallListeners;
import net.calroren.tennisbook.wallPost.WallPost;
import net.calroren.tennisbook.wallPost.WallServices;

public class CreatePollActivity extends AppCompatActivity implements WallListeners.WallPostListeners, WallListeners.PostPollListener {


    /**
     * Intent extra key whose value must be a serialized POLL_MODE; if it is absent, poll_mode
     * keeps its add default.
     */
    public static String CREATE_POLL_ACTIVITY_MODE = "create_poll_activity_MODE";
    /**
     * Intent extra key holding a WallPost as a JSON string, parsed with Gson in getPassedData;
     * edit mode needs it to find the stored poll.
     */
    public static String CREATE_POLL_ACTIVITY_POST = "create_poll_activity_post";
    private String TAG = CreatePollActivity.class.getName();
    /**
     * Receives the custom expiry date chosen in the dialog that openDatePicker shows, storing it
     * in expireTimestamp and showing it as a label in txtPollLength.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            try {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are 0-based, as Calendar expects. The time of day is set to the
                // last second of the picked day, so picking today still leaves time before expiry.
                calendar.set(selectedYear, selectedMonth, selectedDay, 23, 59, 59);

                expireTimestamp = calendar.getTimeInMillis();

                // "MMM" gives the short month name in the default locale, so the label is the day
                // number, that month name and the year, separated by spaces.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM");

                String selectedDate = String.valueOf(selectedDay) + " " + dateFormat.format(calendar.getTime()) + " " + String.valueOf(selectedYear);

                txtPollLength.setText(selectedDate);
            } catch (Exception e) {
                // The inner try only logs, so a failure here leaves the previous expiry and label
                // in place.
                try {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onDateSet: ", e);
                } catch (Exception ex) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onDateSet: ", ex);
                }
            }
        }
    };
    TextView txtChoicesDescr, txtPollLengthDescr, txtPollLength;

    ScrollView scrollViewCreatePoll;

    EditText editTextPollQuestion;

    LinearLayout btnCreatePollConfirmation, layoutBtnPollLength, poll_descr_layout, poll_no_answers_descr_layout;
    RecyclerView recyclerViewPoll;
    PollAnswersAdapter pollAnswersAdapter;
    WallServices wallServices;
    SharedPreferences preferences;
    /**
     * Set from the intent in getPassedData before any view logic reads it.
     */
    POLL_MODE poll_mode = POLL_MODE.add;
    /**
     * The adapter is built over this same list, so each add, remove or replace must be followed by
     * the matching notify call on pollAnswersAdapter.
     */
    ArrayList<PollAnswer> pollAnswerArrayList = new ArrayList<>();
    /**
     * Built in finishPollPost as the user id string followed by the current time in milliseconds.
     */
    String pollId = "";
    /**
     * Filled only by the edit-mode load in checkToSetFromEdit; the edit branch of addChoice reads
     * its post id.
     */
    PostPoll postPoll = null;
    WallPost wallPost = null;
    private ImageView imgBtnPollAdd;
    private EditText editTextPollAddAnswer;
    private ConstraintLayout layoutAddChoice;
    private CustomProgressDialog dialog;
    private BottomSheetBuilder bottomSheetBuilder;
    private ArrayList<BottomSheetItem> bottomSheetItemArrayList = new ArrayList<>();
    private RelativeLayout lengthLayout;
    private TextInputLayout textInputLayoutQuestion;
    private TextInputLayout txtInputLayoutPollAnswer;
    /**
     * Expiry as epoch milliseconds; the "never" option sets it to 0.
     */
    private long expireTimestamp = 0;
    /**
     * Today's date, captured once in getCurrentDate and used as the date picker's initial
     * selection.
     */
    private int dayDefault, monthDefault, yearDefault;
    /**
     * Request code that ties the confirmation dialog activity to the check in onActivityResult.
     */
    private static final int POST_CONFIRM_CODE = 89;
    /**
     * Kept together with pollAnswersListener so onDestroy can detach the live answers listener.
     */
    private DatabaseReference pollAnswersRef;
    private ChildEventListener pollAnswersListener;


    /**
     * setUpViews must run before setPollsByMode, because it reads the intent (which sets poll_mode
     * and wallPost) and finds every view that setPollsByMode touches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_poll);

        preferences = getSharedPreferences("my_preferences", MODE_PRIVATE);

        wallServices = new WallServices();

        setUpViews();

        setPollsByMode();


    }

    @Override
    protected void onDestroy() {
        // Detaching stops Firebase from calling into this activity's views after it is destroyed;
        // both fields stay null in add mode.
        if (pollAnswersRef != null && pollAnswersListener != null)
            pollAnswersRef.removeEventListener(pollAnswersListener);
        super.onDestroy();
    }

    /**
     * In add mode the adapter is built at once over the empty list, and the list stays hidden
     * behind a hint until the first answer is added. In edit mode the length picker is hidden, the
     * question becomes read-only, and the adapter is built only after the answers load.
     */
    private void setPollsByMode() {


        if (poll_mode.equals(POLL_MODE.add)) {

            recyclerViewPoll.setVisibility(View.GONE);
            poll_no_answers_descr_layout.setVisibility(View.VISIBLE);
            layoutAddChoice.setVisibility(View.VISIBLE);


            setUpPolls();


        } else if (poll_mode.equals(POLL_MODE.edit)) {

            lengthLayout.setVisibility(View.GONE);

            recyclerViewPoll.setVisibility(View.VISIBLE);

            checkToSetFromEdit();

            // Returning true consumes every touch, so the field cannot take focus or show a cursor
            // even before setEnabled(false) takes effect.
            editTextPollQuestion.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            editTextPollQuestion.setEnabled(false);

        }

    }

    /**
     * Passes the stored user id and the expireTimestamp current at call time to the adapter; in
     * edit mode this happens after the stored expiry has been loaded.
     */
    private void setUpPolls() {

        pollAnswersAdapter = new PollAnswersAdapter(this, pollAnswerArrayList, preferences.getString("tennis_book.user_id", ""), expireTimestamp);
        recyclerViewPoll.setAdapter(pollAnswersAdapter);

        pollAnswersAdapter.setonItemDeleted(new PollAnswersAdapter.OnItemDeleted() {
            @Override
            public void onItemDeleted(int pos) {
                // Removing and then notifying with the same index keeps the adapter's positions in
                // step with the list.
                pollAnswerArrayList.remove(pos);
                pollAnswersAdapter.notifyItemRemoved(pos);
            }
        });

        pollAnswersAdapter.setOnItemVoted(new PollAnswersAdapter.OnItemVoted() {
            @Override
            public void onItemVoted(int pos) {

                // The vote is only sent to the server and the local list is not changed here; in
                // edit mode the row refreshes when onChildChanged delivers the updated answer.
                wallServices.postWallPollVote(String.valueOf(wallPost.getId()), pollAnswerArrayList.get(pos).getId(), preferences.getString("tennis_book.user_id", ""));

            }
        });

    }

    /**
     * getPassedData runs first because setName reads poll_mode. setExpireTimestamp("oneDay") runs
     * last, since it writes to txtPollLength, which must already be found, and it makes one day
     * the default expiry.
     */
    private void setUpViews() {

        wallServices.setPostPollListeners(this);


        getPassedData();
        setName();

        getCurrentDate();

        recyclerViewPoll = (RecyclerView) findViewById(R.id.recyclerViewPoll);
        txtChoicesDescr = (TextView) findViewById(R.id.txtPollChoicesDesrc);
        LinearLayout imgBtnClose = (LinearLayout) findViewById(R.id.img_close);


        editTextPollQuestion = (EditText) findViewById(R.id.editTextPollQuestion);
        scrollViewCreatePoll = (ScrollView) findViewById(R.id.scrollViewCreatePoll);
        btnCreatePollConfirmation = (LinearLayout) findViewById(R.id.btnCreatePollConfirmation);
        imgBtnPollAdd = (ImageView) findViewById(R.id.imgBtnPollAdd);
        editTextPollAddAnswer = (EditText) findViewById(R.id.editTextPollAddAnswer);
        editTextPollAddAnswer.setTypeface(General.getLightTypeface());


        poll_descr_layout = (LinearLayout) findViewById(R.id.poll_descr_layout);
        poll_no_answers_descr_layout = (LinearLayout) findViewById(R.id.poll_no_answers_descr_layout);


        TextView poll_descr_text = (TextView) findViewById(R.id.poll_descr_text);
        TextView poll_no_answers_descr_text = (TextView) findViewById(R.id.poll_no_answers_descr_text);

        txtPollLengthDescr = (TextView) findViewById(R.id.txtPollLengthDescr);
        txtPollLength = (TextView) findViewById(R.id.txtPollLength);

        layoutAddChoice = (ConstraintLayout) findViewById(R.id.layoutAddChoice);


        poll_descr_text.setTypeface(General.getLightTypeface());
        poll_no_answers_descr_text.setTypeface(General.getLightTypeface());

        txtChoicesDescr.setTypeface(General.getLightTypeface());
        txtPollLength.setTypeface(General.getLightTypeface());
        txtPollLengthDescr.setTypeface(General.getLightTypeface());
        editTextPollQuestion.setTypeface(General.getLightTypeface());

        recyclerViewPoll.setLayoutManager(new LinearLayoutManager(this));

        textInputLayoutQuestion = (TextInputLayout) findViewById(R.id.textInputLayoutQuestion);
        txtInputLayoutPollAnswer = (TextInputLayout) findViewById(R.id.txtInputLayoutPollAnswer);


        layoutBtnPollLength = (LinearLayout) findViewById(R.id.layoutBtnPollLength);
        lengthLayout = (RelativeLayout) findViewById(R.id.lengthLayout);


        txtInputLayoutPollAnswer.setTypeface(General.getLightTypeface());
        textInputLayoutQuestion.setTypeface(General.getLightTypeface());


        dialog = new CustomProgressDialog(this);


        imgBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });


        btnCreatePollConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                postNewPoll();

            }
        });


        imgBtnPollAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the empty string is rejected; text made only of spaces still passes.
                if (!editTextPollAddAnswer.getText().toString().isEmpty()) {

                    addChoice();

                } else {

                    editTextPollAddAnswer.setError(getString(R.string.add_choice_error));
                    editTextPollAddAnswer.requestFocus();

                }

            }
        });


        layoutBtnPollLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // bottomSheetBuilder is created by setBottomSheet further down this method, before
                // any click can arrive.
                bottomSheetBuilder.show(CreatePollActivity.this);

            }
        });


        setBottomSheet();

        setExpireTimestamp("oneDay");

    }

    /**
     * On failure the three defaults stay 0, and the error is logged in debug builds and reported.
     */
    private void getCurrentDate() {
        try {
            Calendar calendar = Calendar.getInstance();
            dayDefault = calendar.get(Calendar.DAY_OF_MONTH);
            monthDefault = calendar.get(Calendar.MONTH);
            yearDefault = calendar.get(Calendar.YEAR);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "getCurrentDate: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Each item's first argument is the id that setExpireTimestamp switches on, so the ids and the
     * switch cases must match.
     */
    private void setBottomSheet() {
        bottomSheetBuilder = new BottomSheetBuilder();

        bottomSheetItemArrayList.add(new BottomSheetItem("oneDay", "1 Day", "Poll will expire in after 1 day.", 0));
        bottomSheetItemArrayList.add(new BottomSheetItem("oneWeek", "1 Week", "Poll will expire in after 1 week.", 0));
        bottomSheetItemArrayList.add(new BottomSheetItem("never", "Never", "Poll will never expire", 0));
        bottomSheetItemArrayList.add(new BottomSheetItem("custom", "Custom", "Select a custom expire day.", 0));

        bottomSheetBuilder.setBottomSheetList(bottomSheetItemArrayList);

        bottomSheetBuilder.getBottomSheetAdatper().setOnItemClickListener(new BottomSheetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    BottomSheetItem item = bottomSheetItemArrayList.get(position);
                    // For "custom" this opens the date picker, and the sheet is dismissed either
                    // way.
                    setExpireTimestamp(item.getId());
                    bottomSheetBuilder.dismiss();
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onItemClick: ", e);
                }
            }
        });

    }

    /**
     * Works from the current time. "oneDay" moves the calendar one day forward at the same clock
     * time, and "oneWeek" adds one week, seven days. "custom" leaves expireTimestamp unchanged
     * until the picker listener sets it, so cancelling the picker keeps the earlier value. An
     * unknown id changes nothing.
     */
    private void setExpireTimestamp(String itemId) {

        Calendar calendar = Calendar.getInstance();

        switch (itemId) {

            case "oneDay":

                calendar.add(Calendar.DAY_OF_YEAR, 1);

                expireTimestamp = calendar.getTimeInMillis();
                txtPollLength.setText("1 Day");

                break;
            case "oneWeek":

                calendar.add(Calendar.WEEK_OF_MONTH, 1);

                expireTimestamp = calendar.getTimeInMillis();
                txtPollLength.setText("1 Week");

                break;
            case "never":

                expireTimestamp = 0;
                txtPollLength.setText("Never");

                break;
            case "custom":

                openDatePicker();

                break;

        }

    }

    private void openDatePicker() {

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, datePickerListener, yearDefault, monthDefault, dayDefault);
        // Days before today cannot be chosen.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();

    }

    /**
     * The id is the numeric sum of the user id and the current milliseconds, not their
     * concatenation: for example, user id 42 at 1000 ms gives 1042. Long.parseLong throws
     * NumberFormatException if the stored user id is not numeric.
     */
    private void addChoice() {

        long userId = Long.parseLong(preferences.getString("tennis_book.user_id", ""));

        long id = userId + System.currentTimeMillis();

        // In add mode the answer stays local, with status "adding" and no votes, until
        // postPollPosted uploads it. In edit mode it goes straight to the server with status
        // "view" and reaches the list through the onChildAdded listener.
        if (poll_mode == POLL_MODE.add) {

            PollAnswer answer = new PollAnswer(Long.parseLong(String.valueOf(id)), "", editTextPollAddAnswer.getText().toString(), "adding", new HashMap<String, Long>(), 0);

            pollAnswerArrayList.add(answer);

            pollAnswersAdapter.notifyDataSetChanged();

            editTextPollAddAnswer.setText("");

            // Scrolls to the bottom so the new answer and the input field stay visible.
            scrollViewCreatePoll.fullScroll(ScrollView.FOCUS_DOWN);


            poll_no_answers_descr_layout.setVisibility(View.GONE);

            recyclerViewPoll.setVisibility(View.VISIBLE);

            General.closeKeyboard(this);
            editTextPollAddAnswer.clearFocus();

        } else {

            wallServices.postWallPollAnswer(id, postPoll.getPostId(), editTextPollAddAnswer.getText().toString(), "view", new HashMap<String, Long>(), 0);

            editTextPollAddAnswer.setText("");
            General.closeKeyboard(this);
            editTextPollAddAnswer.clearFocus();

        }

    }

    /**
     * Chains two single reads: the poll under "tennis_book:polls" by wall post id, then its
     * answers under "tennis_book:polls_answers" by the poll's post id, and only then attaches a
     * live child listener. The publish button and the description are hidden because edit mode
     * never republishes.
     */
    private void checkToSetFromEdit() {

        btnCreatePollConfirmation.setVisibility(View.GONE);
        poll_descr_layout.setVisibility(View.GONE);

        if (wallPost != null) {

            String wallId = String.valueOf(wallPost.getId());

            App.getFirebaseDatabaseInstance().child("tennis_book:polls").child(wallId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    try {

                        postPoll = dataSnapshot.getValue(PostPoll.class);
                        expireTimestamp = postPoll.getExpireTimestamp();

                        editTextPollQuestion.setText(postPoll.getQuestion());
                        // Only the poll's creator, matched on the stored user id string, gets the
                        // add-choice row.
                        if (postPoll.getUserId().equals(preferences.getString("tennis_book.user_id", ""))) {
                            layoutAddChoice.setVisibility(View.VISIBLE);
                        }

                        App.getFirebaseDatabaseInstance().child("tennis_book:polls_answers").child(postPoll.getPostId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                try {

                                    // Each child is one answer; they are appended in the
                                    // database's order and then sorted by votes.
                                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {

                                        PollAnswer pollAnswer = dataSnapshot1.getValue(PollAnswer.class);

                                        pollAnswerArrayList.add(pollAnswer);

                                        setUpPolls();

                                    }

                                    sortList();

                                } catch (Exception e) {
                                }

                                // If there were no answers the loop never built the adapter, so it
                                // is built here, giving the live listener an adapter to notify.
                                if (pollAnswersAdapter == null)
                                    setUpPolls();

                                pollAnswersRef = App.getFirebaseDatabaseInstance().child("tennis_book:polls_answers").child(postPoll.getPostId());
                                // Firebase fires onChildAdded once for every existing child when a
                                // ChildEventListener is attached, so the id check below keeps
                                // answers already loaded by the single read from being added
                                // twice.
                                pollAnswersListener = pollAnswersRef.addChildEventListener(new ChildEventListener() {
                                    @Override
                                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                        PollAnswer answer = dataSnapshot.getValue(PollAnswer.class);

                                        boolean exists = false;

                                        for (PollAnswer pollAnswer : pollAnswerArrayList) {

                                            if (pollAnswer.getId() == answer.getId()) {

                                                exists = true;
                                                break;

                                            }

                                        }

                                        if (!exists) {

                                            pollAnswerArrayList.add(answer);
                                            pollAnswersAdapter.notifyDataSetChanged();

                                        }


                                        // Scrolls even when the answer was already present.
                                        scrollViewCreatePoll.fullScroll(ScrollView.FOCUS_DOWN);


                                    }

                                    @Override
                                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                        // Replaces the row with the same id in place, for example
                                        // after its vote count changes; the list is not re-sorted.
                                        PollAnswer answer = dataSnapshot.getValue(PollAnswer.class);

                                        for (int i = 0; i < pollAnswerArrayList.size(); i++) {

                                            if (pollAnswerArrayList.get(i).getId() == answer.getId()) {

                                                pollAnswerArrayList.set(i, answer);
                                                pollAnswersAdapter.notifyItemChanged(i);

                                            }

                                        }

                                    }

                                    @Override
                                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                                    }

                                    @Override
                                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }

    }

    /**
     * Orders by vote count, highest first, because the arguments to Integer.compare are swapped:
     * counts 3 and 5 put the 5 first. Collections.sort is stable, so ties keep their load order.
     */
    private void sortList() {

        Collections.sort(pollAnswerArrayList, new Comparator<PollAnswer>() {
            @Override
            public int compare(PollAnswer pollChoice, PollAnswer t1) {

                int n1 = pollChoice.getVotesCount();
                int n2 = t1.getVotesCount();

                return Integer.compare(n2, n1);

            }
        });

    }

    /**
     * Requires a non-empty question and at least two answers; the two list checks together mean
     * size below 2.
     */
    private void postNewPoll() {

        if (editTextPollQuestion.getText().toString().isEmpty()) {

            editTextPollQuestion.setError("Please add a question.");
            editTextPollQuestion.requestFocus();

        } else if (pollAnswerArrayList.isEmpty() || pollAnswerArrayList.size() == 1) {

            MyMessage.showStatusMessages("Please add at least 2 choices.", MyMessage.MSG_LENGTH, 0);

        } else {

            openConfirmDialog();

        }

    }

    /**
     * The yes/no prompt is a separate activity, and its answer comes back in onActivityResult
     * under POST_CONFIRM_CODE.
     */
    private void openConfirmDialog() {

        try {

            Intent yesNoIntent = new Intent(this,
                    MyGeneralAlertDialogActivity.class);
            yesNoIntent.putExtra("msg", "Are you sure you want to submit this poll into your wall?");
            yesNoIntent.putExtra("btn_ok_title", "Yes");
            yesNoIntent.putExtra("btn_cancel_title", "No");
            yesNoIntent.putExtra("title", "POLL");
            yesNoIntent.putExtra("icon", R.drawable.poll_icon);
            startActivityForResult(yesNoIntent, POST_CONFIRM_CODE);

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "openConfirmDialog: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Each extra is optional; without the post extra, wallPost stays null and the edit load does
     * nothing.
     */
    private void getPassedData() {

        if (getIntent().hasExtra(CREATE_POLL_ACTIVITY_MODE)) {
            poll_mode = (POLL_MODE) getIntent().getSerializableExtra(CREATE_POLL_ACTIVITY_MODE);
        }
        if (getIntent().hasExtra(CREATE_POLL_ACTIVITY_POST)) {
            wallPost = App.getGson().fromJson(getIntent().getStringExtra(CREATE_POLL_ACTIVITY_POST), WallPost.class);
        }

    }

    /**
     * The header title and the analytics screen name both depend on poll_mode, so this must run
     * after getPassedData.
     */
    private void setName() {

        View v = getWindow().getDecorView().getRootView();
        String title = getString(R.string.create_poll_title);
        if (poll_mode == POLL_MODE.edit)
            title = getString(R.string.edit_poll_name);
        General.setIncludeHeaderLayout(v, title, 0, true, R.drawable.poll_icon);
        Analytics.sendScreen(title);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed result publishes; cancelling leaves the form as it was.
        if (requestCode == POST_CONFIRM_CODE && resultCode == RESULT_OK) {

            dialog.show();
            finishPollPost();

        }


    }

    /**
     * First step of publishing: creates a poll-type wall post whose text is the question, and this
     * activity is registered to receive the result.
     */
    private void finishPollPost() {

        pollId = preferences.getString("tennis_book.user_id", "") + String.valueOf(System.currentTimeMillis());

        wallServices.postWallPost(false, false, "0", preferences.getString("tennis_book.user_id", ""), preferences.getString("tennis_book.user_token", ""),
                editTextPollQuestion.getText().toString(), Constants.ARG_POST_TYPE_POLL, "", "", "", "", "", "", "", "", "", 0.0f, 0, "0", "",
                0.0, 0.0, new ArrayList<>(), new ArrayList<>());

        wallServices.setWallPostListeners(this);

    }

    /**
     * Second step: stores the poll record keyed by the new post id, with creator, question,
     * creation time and expiry; the result comes back in postPollPosted or postPollError.
     */
    @Override
    public void wallPostPosted(String post_id) {

        PostPoll poll = new PostPoll(post_id, preferences.getString("tennis_book.user_id", ""), editTextPollQuestion.getText().toString(), System.currentTimeMillis(), expireTimestamp);
        wallServices.postWallPoll(post_id, poll);


    }

    @Override
    public void wallPostError() {

        dialog.dismiss();
        MyMessage.showStatusMessages("Something went wrong. Try again later.", MyMessage.MSG_LENGTH, 0);

    }

    /**
     * Third step: writes each local answer under the post id with status "view", keeping its id,
     * votes and count. The progress dialog is dismissed and RESULT_OK returned without waiting for
     * these writes to report back.
     */
    @Override
    public void postPollPosted(String postId) {

        for (int i = 0; i < pollAnswerArrayList.size(); i++) {

            PollAnswer pollChoice = pollAnswerArrayList.get(i);
            pollChoice.setPost_id(postId);
            wallServices.postWallPollAnswer(pollChoice.getId(), postId, pollChoice.getText(), "view", pollChoice.getVotes(), pollChoice.getVotesCount());

        }

        dialog.dismiss();

        setResult(RESULT_OK);

        finish();

    }

    /**
     * The activity stays open with the form intact, so the user can confirm again.
     */
    @Override
    public void postPollError() {
        dialog.dismiss();
        MyMessage.showStatusMessages("Something went wrong. Try again later.", MyMessage.MSG_LENGTH, 0);
    }

    @Override
    public void postPollVoted(String userId, String answerId) {

    }

    /**
     * Passed through the intent as a Serializable under CREATE_POLL_ACTIVITY_MODE.
     */
    public enum POLL_MODE {
        add,
        edit
    }


}
