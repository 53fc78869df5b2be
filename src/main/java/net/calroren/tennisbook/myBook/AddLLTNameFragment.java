/*
 * Builds the first step of creating a league, tournament or ladder: a form for the name and,
 * depending on the type, a player count or ladder settings, which on confirm opens
 * AddLLTPlayersFragment. newInstance stores the type in the arguments and onCreate reads it back.
 * onCreateView then runs setViews, setViewsByType, setListeners, clearAndCloseKeyboard and
 * showPopUpByType in that order. The type string decides which fields are shown, which hints and
 * error texts are set, and which checks goToNextStep runs. Spinner choices are copied into the
 * scoreType and ladder_exists fields by selection listeners and read when confirm is pressed, and
 * the host activity must implement OnFragmentInteractionListener to receive the next fragment.
 */
package net.calroren.tennisbook.myBook;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.dialogs.InfoFragment;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AddLLTNameFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddLLTNameFragment extends Fragment {


    /**
     * Argument key under which newInstance stores the item type and onCreate reads it back.
     */
    private static final String TYPE = "type";
    //Common View Elements
    private View view;
    private ImageView imgBg, imgPlayersInfo, imgInviteNumberInfo, imgScoreTypeInfo, imgLadderExists;
    private TextView btnConfirm, txtDescr;
    private LinearLayout layoutPlayers, layoutReplaceMove, layoutLadderExists;
    private RelativeLayout addLLtLayout, layoutInviteType;
    private EditText editTextName, editTextPlayers, editTextInviteNumber;
    private TextInputLayout txtInputName, txtInputPlayers, txtInputInviteNumber;
    private OnFragmentInteractionListener mListener;
    /**
     * Both spinners start null and are assigned in setViews. They only get adapters when
     * setSpinners runs for a ladder.
     */
    private Spinner replaceMoveSpinner = null;
    private Spinner ladderexistsSpinner = null;
    /**
     * The switches match type against "league", "tournament" or "ladder". scoreType and
     * ladder_exists start empty and are filled only by the ladder spinner listeners. nameError is
     * set only by setViewsByType.
     */
    private String type, nameHint = "", playersHint = "", nameError, scoreType = "", ladder_exists = "";
    /**
     * Backing lists for the two ladder spinners. setSpinners clears them before refilling, so a
     * repeated call does not duplicate the options.
     */
    public ArrayList<LetsPlaySpinnerList> scoreTypeList = new ArrayList<>();
    public ArrayList<LetsPlaySpinnerList> ladderExistsList = new ArrayList<>();
    private static final String TAG = "addLltFragment";

    public AddLLTNameFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type type of item
     *
     * @return A new instance of fragment AddLLTNameFragment.
     */
    public static AddLLTNameFragment newInstance(String type) {
        AddLLTNameFragment fragment = new AddLLTNameFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays null. The switches on it in setViewsByType and
        // showPopUpByType then throw, and each of those methods catches the exception itself.
        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
        }

        // Starts this screen with the soft keyboard hidden and closes any keyboard still open from
        // the previous screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        General.closeKeyboard(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_add_lltname, container, false);

        // setViews must come first because every later step uses the view fields it fills. Each
        // step has its own handler, so one failing step does not stop the rest; this outer handler
        // only sees exceptions that escape them.
        try {
            setViews();
            setViewsByType();
            setListeners();
            clearAndCloseKeyboard();
            showPopUpByType();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    private void showPopUpByType() {
        try {
            // For a type outside the three cases, title and description stay empty, and the info
            // dialog is still shown with them.
            String title = "";
            String descr = "";
            switch (type) {
                case "league":
                    title = getString(R.string.new_league_info_title);
                    descr = getString(R.string.new_league_info_descr);
                    break;
                case "tournament":
                    title = getString(R.string.new_tournament_info_title);
                    descr = getString(R.string.new_tour_info_descr);
                    break;
                case "ladder":
                    title = getString(R.string.new_ladder_info_title);
                    descr = getString(R.string.new_ladder_info_descr);
                    break;
            }

            // The intro dialog appears every time the view is created. Any failure here, including
            // a null type, is swallowed without logging.
            InfoFragment fragment = InfoFragment.newInstance(title, descr, "letsPlay");
            fragment.show(getActivity().getSupportFragmentManager(), "InfoFragment");
        } catch (Exception e) {

        }
    }


    private void setViews() {
        try {
            TextView txtScoreType = view.findViewById(R.id.txt_score_type);
            txtScoreType.setTypeface(General.getMediumTypeface());
            TextView txtLadderExits = view.findViewById(R.id.txt_ladder_exits);
            txtLadderExits.setTypeface(General.getMediumTypeface());
            btnConfirm = view.findViewById(R.id.btn_confirm_name);
            txtDescr = view.findViewById(R.id.add_llt_descr_text);
            txtDescr.setTypeface(General.getLightTypeface());

            imgBg = view.findViewById(R.id.img_llt_name_bg);
            imgPlayersInfo = view.findViewById(R.id.img_players_info);
            imgInviteNumberInfo = view.findViewById(R.id.img_invite_number_info);
            imgScoreTypeInfo = view.findViewById(R.id.img_replace_move_info);
            imgLadderExists = view.findViewById(R.id.img_ladder_exists_info);

            editTextName = view.findViewById(R.id.edit_llt_name);
            editTextPlayers = view.findViewById(R.id.edit_llt_players);
            editTextInviteNumber = view.findViewById(R.id.edit_llt_invite_number);

            layoutReplaceMove = view.findViewById(R.id.layout_replace_move);
            layoutLadderExists = view.findViewById(R.id.layout_ladder_exists);
            layoutPlayers = view.findViewById(R.id.layout_llt_players);
            layoutInviteType = view.findViewById(R.id.layout_invite_type);
            addLLtLayout = view.findViewById(R.id.add_llt_layout);

            replaceMoveSpinner = view.findViewById(R.id.spinnerllt_replace_move);
            ladderexistsSpinner = view.findViewById(R.id.spinnerllt_ladder_exists);


            txtInputName = view.findViewById(R.id.txt_input_llt_name);
            txtInputPlayers = view.findViewById(R.id.txt_input_llt_players);
            txtInputInviteNumber = view.findViewById(R.id.txt_input_llt_invite_number);

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            // Confirm checks connectivity first. Without a network, goToNextStep never runs and
            // the shared network error screen opens instead.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (General.isNetworkAvailable()) {
                            goToNextStep();
                        } else
                            General.openNetworkError(getActivity(), 1);
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onClick: ", e);
                    }
                }
            });

            // Focuses the name field and opens the keyboard. onCreateView then calls
            // clearAndCloseKeyboard right after this method, which clears that focus and hides the
            // keyboard again.
            editTextName.requestFocus();
            General.openKeyboard(getActivity());

            // Tapping the background of the form dismisses the keyboard.
            addLLtLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    General.closeKeyboard(getActivity());
                }
            });

            imgInviteNumberInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Explains the value typed into the challenge positions field, whose
                        // layout is made visible only for ladders.
                        InfoFragment fragment = InfoFragment.newInstance("Set the number of positions for challenging", "Players can challenge within the number of positions above or below that you set.", "letsPlay");
                        fragment.show(getActivity().getSupportFragmentManager(), "InfoFragment");
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            imgScoreTypeInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The text follows the current selection. Position 1 is "Replace and move"
                        // in scoreTypeList, and any other position gets the "Replace" explanation.
                        if (replaceMoveSpinner.getSelectedItemPosition() == 1) {
                            InfoFragment fragment = InfoFragment.newInstance
                                    ("Type of score", "“Replace and move” means that when a higher seed loses the winner will replace that individual, and the loser moves downs down one spot.", "letsPlay");
                            fragment.show(getActivity().getSupportFragmentManager(), "InfoFragment");
                        } else {
                            InfoFragment fragment = InfoFragment.newInstance
                                    ("Type of score", "“Replace” means that when a higher seed loses the winner will replace that individual.", "letsPlay");
                            fragment.show(getActivity().getSupportFragmentManager(), "InfoFragment");
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            imgLadderExists.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        InfoFragment fragment = InfoFragment.newInstance
                                ("Ladder status", "You have to choose if this ladder is a new one or if it already exists to your Club.", "letsPlay");
                        fragment.show(getActivity().getSupportFragmentManager(), "InfoFragment");

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onClick: ", e);
                    }
                }
            });

            imgPlayersInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The sizes listed here match the set that goToNextStep accepts, so this
                        // text and that check have to change together.
                        InfoFragment fragment = InfoFragment.newInstance("Tournament Players: How many players can I add?", "You can add only 4, 8, 16, 32 or 64 Players.", "letsPlay");
                        fragment.show(getActivity().getSupportFragmentManager(), "InfoFragment");
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onClick: ", e);
                    }
                }
            });

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Called only from the ladder branch of setViewsByType. Each option holds an id, a label and a
     * kind, but only the label is kept when the user selects it.
     */
    private void setSpinners() {

        try {
            scoreTypeList.clear();
            ladderExistsList.clear();

            //scoreTypeList
            scoreTypeList.add(new LetsPlaySpinnerList("2", "Replace", "item"));
            scoreTypeList.add(new LetsPlaySpinnerList("3", "Replace and move", "item"));

            //ladderExistsList
            ladderExistsList.add(new LetsPlaySpinnerList("2", "New", "item"));
            ladderExistsList.add(new LetsPlaySpinnerList("3", "Already exists", "item"));

            MyAdapter adapter = new MyAdapter(getContext(), R.layout.lets_play_spinner_layout, scoreTypeList);
            replaceMoveSpinner.setAdapter(adapter);

            replaceMoveSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(
                                AdapterView<?> parent, View view, int position, long id) {

                            // Stores the label rather than the id, so scoreType becomes "Replace"
                            // or "Replace and move", and that text is what AddLLTPlayersFragment
                            // receives.
                            scoreType = scoreTypeList.get(position).getName();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // With no selection reported, falls back to the label of the first
                            // option.
                            scoreType = "Replace";
                        }
                    });

            MyAdapter ladderAdapter = new MyAdapter(getContext(), R.layout.lets_play_spinner_layout, ladderExistsList);
            ladderexistsSpinner.setAdapter(ladderAdapter);

            ladderexistsSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(
                                AdapterView<?> parent, View view, int position, long id) {

                            // As with the score type, the label "New" or "Already exists" is kept,
                            // not the id.
                            ladder_exists = ladderExistsList.get(position).getName();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // Fallback to the first option's label, which also keeps the length
                            // check in goToNextStep passing.
                            ladder_exists = "New";
                        }
                    });


        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setSpinners: ", e);
        }
    }


    /**
     * For each type this sets the background, the hints, the name error text, the header and which
     * optional layouts show. A league hides the players row and a tournament shows it. A ladder
     * hides the players row but shows the replace/move, ladder-exists and invite layouts, and
     * fills their spinners. An unmatched type changes no view and leaves nameError null.
     */
    private void setViewsByType() {

        try {
            switch (type) {
                case "league":
                    imgBg.setImageResource(R.drawable.league);
                    nameHint = "League Name";
                    layoutPlayers.setVisibility(View.GONE);
                    txtDescr.setText(R.string.lets_play_league_descr);
                    nameError = "Please add League Name";
                    General.setIncludeHeaderLayout(view, "ADD LEAGUE NAME", 0, true, R.drawable.league_main_small);
                    Analytics.sendScreen("ADD LEAGUE NAME");
                    break;
                case "tournament":
                    imgBg.setImageResource(R.drawable.tournament);
                    nameHint = "Tournament Name";
                    playersHint = "Tournament Total Players";
                    layoutPlayers.setVisibility(View.VISIBLE);
                    nameError = "Please add Tournament Name";
                    txtDescr.setText(R.string.lets_playt_tournament_descr);
                    General.setIncludeHeaderLayout(view, "ADD TOURNAMENT DETAILS", 0, true, R.drawable.tournament_main_small);
                    Analytics.sendScreen("ADD TOURNAMENT DETAILS");
                    break;
                case "ladder":
                    imgBg.setImageResource(R.drawable.ladder);
                    nameHint = "Ladder Name";
                    // playersHint is set for ladders even though the players layout stays hidden
                    // for them.
                    playersHint = "Ladder players number";
                    layoutPlayers.setVisibility(View.GONE);
                    nameError = "Please add Ladder Name";
                    layoutReplaceMove.setVisibility(View.VISIBLE);
                    layoutLadderExists.setVisibility(View.VISIBLE);
                    layoutInviteType.setVisibility(View.VISIBLE);
                    setSpinners();
                    txtDescr.setText(R.string.lets_play_ladder_descr);
                    General.setIncludeHeaderLayout(view, "ADD LADDER DETAILS", 0, true, R.drawable.ladder_main_small);
                    Analytics.sendScreen("ADD LADDER DETAILS");
                    break;
            }

            // Hints are applied after the switch, so for a league the hidden players field gets
            // the empty default hint, and every type gets the challenge positions hint.
            txtInputName.setHint(nameHint);
            txtInputPlayers.setHint(playersHint);
            txtInputInviteNumber.setHint("Challenge positions");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViewsByType: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Clears focus from all three fields and hides the keyboard through each field's window token
     * and through the shared helper. This undoes the focus and keyboard that setListeners just
     * requested.
     */
    private void clearAndCloseKeyboard() {
        try {
            editTextName.clearFocus();
            editTextInviteNumber.clearFocus();
            editTextPlayers.clearFocus();

            getActivity().getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editTextName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(editTextInviteNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(editTextPlayers.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            General.closeKeyboard(getActivity());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "clearAndCloseKeyboard: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Validates the form for the current type and, if every check passes, builds
     * AddLLTPlayersFragment from the field values and hands it to the host. Each failed check
     * marks the field or shows a message, then returns without moving on.
     */
    private void goToNextStep() {
        try {

            // Names of zero or one character are rejected. For example, "A" fails, while "AB"
            // passes unless General.isEmptySpace reports it as blank.
            if (editTextName.getText().toString().length() <= 1 ||
                    General.isEmptySpace(editTextName.getText().toString())) {
                editTextName.requestFocus();
                editTextName.setError(nameError);
                return;
            }
            // Stays 0 unless a tournament passes both player count checks. Only the tournament
            // branch at the end reads it.
            int whichBut = 0;
            if (type.equals("tournament")) {
                if (editTextPlayers.getText().toString().equals("") ||
                        General.isEmptySpace(editTextPlayers.getText().toString())) {
                    editTextPlayers.requestFocus();
                    editTextPlayers.setError("Please add the number of Players");
                    return;
                } else {
                    try {
                        InputMethodManager inputManager = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard through whichever view has focus. If no view has
                        // focus, the exception is caught right here, so the size checks below
                        // still run.
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        General.closeKeyboard(getActivity());
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "goToNextStep: ", e);
                    }
                    // The text has to equal one of the sizes exactly, so "08" or "12" is stopped
                    // here before any parsing, while "16" passes on to the numeric check.
                    if (!editTextPlayers.getText().toString().equals("4") && !editTextPlayers.getText().toString().equals("8") &&
                            !editTextPlayers.getText().toString().equals("16") && !editTextPlayers.getText().toString().equals("32") &&
                            !editTextPlayers.getText().toString().equals("64")) {
                        InfoFragment fragment = InfoFragment.newInstance("Tournament Players: How many players can I add?", "You can add only 4, 8, 16, 32 or 64 Players", "letsPlay");
                        fragment.show(getActivity().getSupportFragmentManager(), "InfoFragment");

                        return;
                    }
                    // Only reached with text equal to one of the five sizes, so parseInt succeeds,
                    // and the int check repeats the same rule on the parsed value.
                    int players = Integer.parseInt(String.valueOf(editTextPlayers.getText()));
                    if (players != 4 && players != 8 && players != 16 && players != 32 && players != 64) {
                        InfoFragment fragment = InfoFragment.newInstance("Tournament Players: How many players can I add?", "You can add only 4, 8, 16, 32 or 64 Players", "letsPlay");
                        fragment.show(getActivity().getSupportFragmentManager(), "InfoFragment");
                        return;
                    } else
                        whichBut = 1;

                }
            }

            // Ladders need a challenge position count and a made selection in both spinners. The
            // spinner fields stay empty, and fail the length checks, until a selection listener
            // fills them.
            if (type.equals("ladder")) {
                if (editTextInviteNumber.getText().toString().equals("") ||
                        General.isEmptySpace(editTextInviteNumber.getText().toString())) {
                    editTextInviteNumber.setError("Please select Invite Number");
                    editTextInviteNumber.requestFocus();
                    return;
                }
                if (scoreType.length() <= 1) {
                    MyMessage.showStatusMessages("Please Select Score Type", MyMessage.MSG_LENGTH, 0);
                    return;
                }
                if (ladder_exists.length() <= 1) {
                    MyMessage.showStatusMessages("Please Select if Ladder exists", MyMessage.MSG_LENGTH, 0);
                    return;
                }
            }

            General.closeKeyboard(getActivity());

            // For a league, the hidden players and invite fields are passed with whatever text
            // they hold. Score type and ladder status are empty for anything but a ladder, and the
            // last argument is always an empty string.
            AddLLTPlayersFragment fragment = AddLLTPlayersFragment.newInstance("letsPlay", type,
                    editTextName.getText().toString(),
                    editTextPlayers.getText().toString(),
                    scoreType, editTextInviteNumber.getText().toString(), ladder_exists, "");

            // A tournament moves on only when a valid size set whichBut. Other types move on
            // whenever the host listener is attached.
            if (type.equals("tournament")) {
                if (whichBut != 0)
                    if (mListener != null)
                        mListener.addFragment(fragment, "AddLLTPlayersFragment");
            } else {
                if (mListener != null)
                    mListener.addFragment(fragment, "AddLLTPlayersFragment");
            }


        } catch (NumberFormatException e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "goToNextStep: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Spinner adapter over LetsPlaySpinnerList items. The closed spinner shows the placeholder
     * layout from getView, and the open drop-down shows the styled row from getCustomView, both
     * displaying the item's name.
     */
    private class MyAdapter extends ArrayAdapter<String> {

        ArrayList data;
        /**
         * Scratch reference to the item being drawn, overwritten on every getView and
         * getCustomView call.
         */
        LetsPlaySpinnerList tempValues = null;

        private MyAdapter(Context context, int resourceId,
                          ArrayList objects) {
            super(context, resourceId, objects);
            this.data = objects;
        }


        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);

        }


        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {

            // A new view is inflated on every call and the recycled view is not reused. If
            // inflation or lookup fails, null is returned.
            View mySpinner = null;
            try {

                tempValues = null;
                tempValues = (LetsPlaySpinnerList) data.get(position);

                // Uses the activity's inflater, so rendering depends on the fragment being
                // attached.
                LayoutInflater inflater = getActivity().getLayoutInflater();
                mySpinner = inflater.inflate(R.layout.lets_play_spinner_placeholder, prnt, false);

                TextView txtMain = (TextView) mySpinner.findViewById(R.id.txt_placeholder);
                txtMain.setText(tempValues.getName());


            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "getCustomView: ", e);
                Analytics.sendCrashReport(e);
            }


            return mySpinner;
        }


        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {

            View mySpinner = null;
            try {

                tempValues = null;
                tempValues = (LetsPlaySpinnerList) data.get(position);

                LayoutInflater inflater = getActivity().getLayoutInflater();
                mySpinner = inflater.inflate(R.layout.lets_play_spinner_layout, prnt, false);

                TextView txtMain = (TextView) mySpinner.findViewById(R.id.text_main_seen);
                txtMain.setTypeface(General.getLightTypeface());
                txtMain.setText(tempValues.getName());


            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "getCustomView: ", e);
                Analytics.sendCrashReport(e);
            }


            return mySpinner;
        }

    }


    /**
     * Attaching fails with a RuntimeException naming the context when the host does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Cleared on detach, and goToNextStep checks it for null before handing over the next
        // fragment.
        mListener = null;
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            // Applied again on every resume, so the keyboard stays hidden when the user returns to
            // this screen.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            General.closeKeyboard(getActivity());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onResume: ", e);
        }
    }
}
