/*
 * Collects filters for a user's match progress: a date range, a court surface, day, night or both,
 * singles or doubles, and an optional opponent. It packs them into a JSON object and hands that,
 * with the stored user id and the opponent, to ProgressViewFragment through the host's listener.
 * onCreateView inflates the layout once and runs setup in a fixed order, because listeners and the
 * spinner need the views found first. Choices arrive from UI callbacks and from the public setters
 * setSurfceFromMenu and setDifferentPlayer. Each writes shared fields that setData reads later,
 * and surface plus day/night together pick the background image in setBackGround. Most steps catch
 * every exception, log it in debug mode and send a crash report.
 */
package net.calroren.tennisbook.progress;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.register.SurfacesFragment;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws, since both
 * navigation paths go through that listener.
 */
public class ProgressFragment extends Fragment {

    private static final String TAG = "progressFragment";
    /**
     * Cached root view. onCreateView returns it as is after the first inflate, so coming back to
     * this fragment keeps the filters already chosen instead of rebuilding the screen.
     */
    private View view;
    private TabLayout tabMode;
    private RelativeLayout surfaceLayout;
    private TextView btnSubmit;
    private Spinner spinnerDayNight;
    private TextView txtSurface, txtMyProg, txtProgressDescr;
    private ImageView imgSurface;
    private ImageView imgBg;
    private RelativeLayout imgProgressSearch;
    private ImageView imgProgress;
    private LinearLayout opponentLayout;
    private ImageView imgOpponentCancel;
    /**
     * Today's day, zero-based month and year, filled by getCurrentDate. Both pickers open on this
     * date, and both listeners use it as the latest accepted date.
     */
    private int dayDefault;
    private int monthDefault;
    private int yearDefault;
    /**
     * Parts of the last accepted From date. They are meaningful only once fromDateSelected is
     * true, and the To listener compares against them.
     */
    private int selectedFromYear;
    private int selectedFromMonth;
    private int selectedFromDay;
    /**
     * Parts of the last accepted To date. They are meaningful only once toDateSelected is true,
     * and the From listener compares against them.
     */
    private int selectedToYear;
    private int selectedToMonth;
    private int selectedToDay;
    private SharedPreferences prefs;
    /**
     * Dates sent to the server, as day-month-year with a one-based month and no zero padding; day
     * 5 of month index 2 gives "5-3-" followed by the year.
     */
    private String dateFrom;
    private String dateTo;
    /**
     * Display forms such as "5 Mar " plus the year, shown in the date labels and also put into the
     * request JSON.
     */
    private String dateFromDescr;
    private String dateToDescr;
    private LinearLayout layoutBookingFrom;
    private LinearLayout layoutBookingTo;
    private TextView txtDateFrom;
    private TextView txtDateTo;
    /**
     * Court id as text: "" after "any" is picked, "1" to "4" for a specific court, and null until
     * setSurfceFromMenu first runs.
     */
    private String surface;
    /**
     * Day/night code taken from the spinner position: "3" for Both, "1" for Day, "2" for Night.
     */
    private String daynight;
    /**
     * An empty string means no opponent; the cancel icon resets it to this.
     */
    private String opponentID = "";
    private String opponentName = "";
    /**
     * Player count as text, "2" for the singles tab and "4" for the doubles tab.
     */
    private String players;
    /**
     * Tell each date listener whether the other end of the range exists and must be checked
     * against.
     */
    private boolean fromDateSelected = false, toDateSelected = false;
    /**
     * Spinner entries. Their index order is what onItemSelected maps to daynight codes, so
     * reordering them changes the codes sent.
     */
    private ArrayList<String> dayNightList = new ArrayList<>();

    /**
     * Set in onAttach and cleared in onDetach, so every navigation call checks it for null first.
     */
    private OnFragmentInteractionListener mListener;

    public ProgressFragment() {
        // Required empty public constructor
    }


    /**
     * Takes no arguments; every filter is set later through the UI or the public setters.
     */
    public static ProgressFragment newInstance() {
        ProgressFragment fragment = new ProgressFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflation and setup run only while view is null. Later calls hand back the same view with
     * its current filter state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        if (view == null) {
            view = inflater.inflate(R.layout.fragment_progress, container, false);
            try {

                // prefs is read again in setData for the stored user id.
                prefs = getContext().getSharedPreferences(
                        "my_preferences", Context.MODE_PRIVATE);
                getCurrentDate();
                // setViews must run before setListeners and setDayNightSpinner, which attach
                // handlers to the views it finds.
                setViews();
                setListeners();
                setDayNightSpinner();
                General.setIncludeHeaderLayout(view, getString(R.string.my_progress_title), 0, true, R.drawable.progress_small);
                Analytics.sendScreen(getString(R.string.my_progress_title));
                try {
                    // Clears the show-case click listener and removes its spotlight view. A
                    // failure here is only logged, with no crash report, and does not undo the
                    // setup above.
                    MyShowCase myShowCase = new MyShowCase();
                    myShowCase.setOnShowCaseClickListener(null);
                    MyShowCase.removeSpotLightView();
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onCreateView: ", e);
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "onCreateView: ", e);
                Analytics.sendCrashReport(e);
            }

        }
        return view;
    }

    /**
     * Looks up every view this class uses and applies typefaces. An exception stops the lookups at
     * that point and leaves the remaining fields null.
     */
    private void setViews() {
        try {
            tabMode = (TabLayout) view.findViewById(R.id.progress_mode_tabs);
            txtDateFrom = (TextView) view.findViewById(R.id.txt_date_from);
            txtDateTo = (TextView) view.findViewById(R.id.txt_date_to);
            surfaceLayout = (RelativeLayout) view.findViewById(R.id.progress_surface);
            btnSubmit = (TextView) view.findViewById(R.id.btn_submit);
            spinnerDayNight = (Spinner) view.findViewById(R.id.day_night_spinner);
            txtSurface = (TextView) view.findViewById(R.id.txt_surface);
            txtSurface.setTypeface(General.getLightTypeface());
            imgSurface = (ImageView) view.findViewById(R.id.img_surface);
            imgBg = (ImageView) view.findViewById(R.id.img_progress_bg);
            imgProgressSearch = (RelativeLayout) view.findViewById(R.id.progress_opponent);
            imgProgress = (ImageView) view.findViewById(R.id.imgProgress);
            opponentLayout = (LinearLayout) view.findViewById(R.id.prog_opponent_layout);
            imgOpponentCancel = (ImageView) view.findViewById(R.id.img_opponent_cancel);
            layoutBookingFrom = (LinearLayout) view.findViewById(R.id.layout_booking_from);
            layoutBookingTo = (LinearLayout) view.findViewById(R.id.layout_booking_to);
            txtMyProg = (TextView) view.findViewById(R.id.txt_progress_name);
            txtMyProg.setTypeface(General.getLightTypeface());
            txtProgressDescr = (TextView) view.findViewById(R.id.progress_filters_descr_text);
            txtProgressDescr.setTypeface(General.getLightTypeface());
            ((TextView) view.findViewById(R.id.txt_select_progress_dates)).setTypeface(General.getMediumTypeface());
            ((TextView) view.findViewById(R.id.txt_prog_select_match_surface)).setTypeface(General.getMediumTypeface());
            ((TextView) view.findViewById(R.id.txt_prog_day_night_descr)).setTypeface(General.getMediumTypeface());
            ((TextView) view.findViewById(R.id.txt_prog_select_match_opponent)).setTypeface(General.getMediumTypeface());
            // Needs tabMode, found above, before the two tabs can be added.
            setTabItems();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }

    }


    /**
     * Wires every interactive view. Each handler catches its own exceptions, so one failing click
     * does not stop the others from being set.
     */
    private void setListeners() {
        try {
            layoutBookingFrom.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    try {
                        // The picker always opens on today rather than on the previous pick.
                        // datePickerListenerFrom re-checks the chosen date against today and the
                        // To date.
                        DatePickerDialog d = new DatePickerDialog(getActivity(), R.style.DialogTheme, datePickerListenerFrom, yearDefault,
                                monthDefault, dayDefault);
                        // Caps the picker at the current instant, so later days cannot be tapped;
                        // the listener still validates in code.
                        d.getDatePicker().setMaxDate(System.currentTimeMillis());
                        d.show();
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            layoutBookingTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Same setup as the From picker, but results go to datePickerListenerTo,
                        // which checks the date against the From date.
                        DatePickerDialog d = new DatePickerDialog(getActivity(), R.style.DialogTheme, datePickerListenerTo, yearDefault,
                                monthDefault, dayDefault);
                        d.getDatePicker().setMaxDate(System.currentTimeMillis());
                        d.show();
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            surfaceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Shown as a dialog over this screen with the "progress" argument.
                        // setSurfceFromMenu is the public method here that applies a court id and
                        // name.
                        SurfacesFragment fragment = SurfacesFragment.newInstance("progress");

                        fragment.show(getActivity().getSupportFragmentManager(), "SurfacesFragment");

                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // All filter checks and the hand-off happen in setData.
                        setData();
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            imgProgressSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Pushed through addFragment, unlike the result screen, which setData
                        // opens with changeFragment. Nothing opens when the fragment is detached
                        // and mListener is null.
                        FindMyOpponentsFragment fragment = FindMyOpponentsFragment.newInstance("progress");
                        if (mListener != null)
                            mListener.addFragment(fragment, "FindMyOpponentsFragment");
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            // Position 0 is singles: it shows the opponent row and sets players to "2". Position 1
            // is doubles: it hides the row and sets players to "4". Hiding the row does not clear
            // opponentID or opponentName, which still go into setData.
            tabMode.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        // Reads the position from tabMode rather than from the tab argument. The
                        // result is the same, because this runs after the selection has changed.
                        if (tabMode.getSelectedTabPosition() == 0) {
                            opponentLayout.setVisibility(View.VISIBLE);
                            players = "2";
                        } else if (tabMode.getSelectedTabPosition() == 1) {
                            players = "4";
                            opponentLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onTabSelected: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }

                // Unselecting and reselecting need no work, because each selection fully sets
                // players and the row's visibility.
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // Clearing the opponent sets both fields back to "" and restores the hint text, so
            // setData sends empty opponent values.
            imgOpponentCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imgOpponentCancel.setVisibility(View.GONE);
                    opponentID = "";
                    opponentName = "";
                    txtMyProg.setText(getString(R.string.my_progress_opponent_hint));
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Adds the singles tab and then the doubles tab from the same tab layout. onTabSelected
     * depends on this order, mapping position 0 to "2" players and position 1 to "4".
     */
    private void setTabItems() {
        try {
            // Inflated with the application context and no parent, because TabLayout takes
            // ownership of the view through setCustomView.
            LinearLayout tab1View = (LinearLayout) View.inflate(App.getAppContext(), R.layout.layout_match_tab, null);

            TextView tab1Txt = (TextView) tab1View.findViewById(R.id.match_tab_txt);
            ImageView tab1Icon = (ImageView) tab1View.findViewById(R.id.match_tab_icon);
            tab1Icon.setImageResource(R.drawable.onevs_small);
            // SRC_IN paints the icon solid white while keeping its transparent areas.
            tab1Icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            tab1Txt.setText("SINGLE");
            tab1Txt.setTypeface(General.getBoldTypeface());
            // The first tab added becomes selected. That happens before setListeners registers
            // onTabSelected, so no callback sets players for it.
            tabMode.addTab((tabMode.newTab().setCustomView(tab1View)));

            LinearLayout tab2View = (LinearLayout) View.inflate(App.getAppContext(), R.layout.layout_match_tab, null);

            TextView tab2Txt = (TextView) tab2View.findViewById(R.id.match_tab_txt);
            ImageView tab2Icon = (ImageView) tab2View.findViewById(R.id.match_tab_icon);
            tab2Icon.setImageResource(R.drawable.twovs_small);
            tab2Icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            tab2Txt.setText("DOUBLE");
            tab2Txt.setTypeface(General.getBoldTypeface());
            tabMode.addTab((tabMode.newTab().setCustomView(tab2View)));

            // Sets the singles value by hand to match the tab selected above, since the listener
            // missed that first selection.
            players = "2";
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setItems: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Fills the day/night spinner with its fixed entries and maps each selection to a daynight
     * code.
     */
    private void setDayNightSpinner() {
        try {

            // Clearing first keeps the list at three entries if this runs again.
            dayNightList.clear();
            dayNightList.add("Both");
            dayNightList.add("Day");
            dayNightList.add("Night");

            // MyAdapter2 draws each row with the light typeface, for both the closed spinner and
            // its drop-down.
            MyAdapter2 adapter = new MyAdapter2(getContext(),
                    R.layout.custom_spinner, dayNightList);
            spinnerDayNight.setAdapter(adapter);

            // The Spinner reports its initial position 0 once laid out, so daynight is first set
            // here to "3" and not elsewhere.
            spinnerDayNight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Choosing Both only sets the code and leaves the current background as it
                        // is. setBackGround treats "3" like "1" in any case, so Day and Both give
                        // the same image.
                        if (i == 0) {
                            daynight = "3";
                        } else if (i == 1) {
                            daynight = "1";
                            setBackGround();
                        } else if (i == 2) {
                            daynight = "2";
                            setBackGround();
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "onItemSelected: ", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setDayNightSpinner: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Inner, non-static adapter: it reaches getActivity() and the outer dayNightList, which is the
     * same list passed to super.
     */
    private class MyAdapter2 extends ArrayAdapter<String> {

        private MyAdapter2(Context context, int resource, ArrayList<String> lists) {
            super(context, resource, lists);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new row on every call instead of reusing convertView, then fills its label
         * from dayNightList. If inflating fails, for example with no activity, the exception is
         * logged and null is returned.
         */
        View getCustomView(int position, View convertView, ViewGroup parent) {
            View row = null;
            try {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(R.layout.custom_spinner, parent, false);
                TextView label = (TextView) row.findViewById(R.id.text_main_seen);
                label.setTypeface(General.getLightTypeface());
                label.setText(dayNightList.get(position));
            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "getCustomView: ", e);
            }

            return row;
        }
    }

    /**
     * Stores today's date as separate fields. Calendar.MONTH is zero-based, matching what
     * DatePickerDialog takes and returns.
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
     * Hides the progress image once a background is drawn. From API 21, where transition names
     * exist, it also sets its transition name to "none".
     */
    private void hideProgressImage() {
        try {
            imgProgress.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgProgress.setTransitionName("none");
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "hideProgressImage: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * A From date is accepted only if it is on or before today and, when a To date exists, on or
     * before it. Each check compares year, then month, then day. With To set to 10 Mar, picking 12
     * Mar of the same year fails the day check and shows the message.
     */
    private DatePickerDialog.OnDateSetListener datePickerListenerFrom = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
            try {
                // Only dates up to today are accepted
                if ((selectedYear < yearDefault)
                        || (selectedYear == yearDefault && selectedMonth < monthDefault)
                        || (selectedYear == yearDefault && selectedMonth == monthDefault && selectedDay <= dayDefault)) {

                    if (toDateSelected) {
                        if ((selectedYear < selectedToYear)
                                || (selectedYear == selectedToYear && selectedMonth < selectedToMonth)
                                || (selectedYear == selectedToYear && selectedMonth == selectedToMonth && selectedDay <= selectedToDay)) {
                            // The raw parts are kept so the To listener can compare against them
                            // later.
                            fromDateSelected = true;
                            selectedFromDay = selectedDay;
                            selectedFromMonth = selectedMonth;
                            selectedFromYear = selectedYear;
                            // Calendar.getInstance starts at the current time, and set changes
                            // only year, month and day. The result feeds only the month name.
                            Calendar cal = Calendar.getInstance();
                            cal.set(selectedYear, selectedMonth, selectedDay);
                            Date selectedDate = new Date(cal.getTimeInMillis());
                            // One is added to the zero-based month: month index 0 with day 1 gives
                            // "1-1-" and the year.
                            String date = String.valueOf(selectedDay) + "-" + String.valueOf(selectedMonth + 1) + "-" + String.valueOf(selectedYear);
                            // "MMM" gives the short month name in the device's default locale.
                            String strDateDescr = String.valueOf(selectedDay) + " " + new SimpleDateFormat("MMM").format(cal.getTime()) + " " + String.valueOf(selectedYear);
                            dateFrom = date;
                            txtDateFrom.setText(strDateDescr);
                            dateFromDescr = strDateDescr;
                        } else {
                            MyMessage.showStatusMessages("Please select valid dates.", MyMessage.MSG_LENGTH, 0);
                        }
                    } else {
                        // With no To date yet, any past or current day is accepted as the start.
                        fromDateSelected = true;
                        selectedFromDay = selectedDay;
                        selectedFromMonth = selectedMonth;
                        selectedFromYear = selectedYear;
                        Calendar cal = Calendar.getInstance();
                        cal.set(selectedYear, selectedMonth, selectedDay);
                        Date selectedDate = new Date(cal.getTimeInMillis());
                        String date = String.valueOf(selectedDay) + "-" + String.valueOf(selectedMonth + 1) + "-" + String.valueOf(selectedYear);
                        String strDateDescr = String.valueOf(selectedDay) + " " + new SimpleDateFormat("MMM").format(cal.getTime()) + " " + String.valueOf(selectedYear);
                        dateFrom = date;
                        txtDateFrom.setText(strDateDescr);
                        dateFromDescr = strDateDescr;
                    }
                } else {
                    // On rejection no fields change, so the previously accepted From date stays in
                    // effect.
                    MyMessage.showStatusMessages("Please select valid dates.", MyMessage.MSG_LENGTH, 0);
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "onDateSet: ", e);
                Analytics.sendCrashReport(e);
            }
        }
    };

    /**
     * Mirrors the From listener. A To date must be on or before today and, when a From date
     * exists, on or after it; an equal day passes, so a one-day range works.
     */
    private DatePickerDialog.OnDateSetListener datePickerListenerTo = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
            try {
                if ((selectedYear < yearDefault)
                        || (selectedYear == yearDefault && selectedMonth < monthDefault)
                        || (selectedYear == yearDefault && selectedMonth == monthDefault && selectedDay <= dayDefault)) {

                    if (fromDateSelected) {
                        // The comparisons run the other way from the From check, with the day test
                        // using >=.
                        if ((selectedYear > selectedFromYear)
                                || (selectedYear == selectedFromYear && selectedMonth > selectedFromMonth)
                                || (selectedYear == selectedFromYear && selectedMonth == selectedFromMonth && selectedDay >= selectedFromDay)) {
                            toDateSelected = true;
                            selectedToDay = selectedDay;
                            selectedToMonth = selectedMonth;
                            selectedToYear = selectedYear;
                            Calendar cal = Calendar.getInstance();
                            cal.set(selectedYear, selectedMonth, selectedDay);
                            Date selectedDate = new Date(cal.getTimeInMillis());
                            String date = String.valueOf(selectedDay) + "-" + String.valueOf(selectedMonth + 1) + "-" + String.valueOf(selectedYear);
                            String strDateDescr = String.valueOf(selectedDay) + " " + new SimpleDateFormat("MMM").format(cal.getTime()) + " " + String.valueOf(selectedYear);
                            dateTo = date;
                            txtDateTo.setText(strDateDescr);
                            dateToDescr = strDateDescr;
                        } else {
                            MyMessage.showStatusMessages("Please select valid dates.", MyMessage.MSG_LENGTH, 0);
                        }
                    } else {
                        // With no From date yet, any past or current day is accepted as the end.
                        toDateSelected = true;
                        selectedToDay = selectedDay;
                        selectedToMonth = selectedMonth;
                        selectedToYear = selectedYear;
                        Calendar cal = Calendar.getInstance();
                        cal.set(selectedYear, selectedMonth, selectedDay);
                        Date selectedDate = new Date(cal.getTimeInMillis());
                        String date = String.valueOf(selectedDay) + "-" + String.valueOf(selectedMonth + 1) + "-" + String.valueOf(selectedYear);
                        String strDateDescr = String.valueOf(selectedDay) + " " + new SimpleDateFormat("MMM").format(cal.getTime()) + " " + String.valueOf(selectedYear);
                        dateTo = date;
                        txtDateTo.setText(strDateDescr);
                        dateToDescr = strDateDescr;
                    }
                } else {
                    // On rejection the previous To date stays in effect.
                    MyMessage.showStatusMessages("You cannot choose a future date.", MyMessage.MSG_LENGTH, 0);
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "onDateSet: ", e);
            }
        }
    };

    /**
     * Builds the request from whatever the fields hold right now, with no check that dates or a
     * surface were chosen. org.json's put removes the key when the value is null. So an unset date
     * or a surface never chosen leaves that key out, while "any" sends courtid as "".
     */
    private void setData() {
        try {
            // Offline, nothing is built and a network error is shown with code 1 instead.
            if (General.isNetworkAvailable()) {
                try {
                    JSONObject object = new JSONObject();

                    object.put("datefrom", dateFrom);
                    object.put("dateto", dateTo);
                    object.put("datefromdescr", dateFromDescr);
                    object.put("datetodescr", dateToDescr);
                    object.put("daynight", daynight);
                    object.put("courtid", surface);
                    object.put("players", players);
                    object.put("opponentName", opponentName);

                    if (Constants.DEBUG_MODE)
                        Log.i(TAG, "Progress Filters setData: " + object.toString());

                    // The opponent stays picked for the next submit, as its name and label show,
                    // until the cancel icon clears it.
                    String id = opponentID;
                    // The user id comes from preferences and defaults to "" if it was never
                    // stored. The opponent id travels as its own argument and is not in the JSON.
                    ProgressViewFragment f = ProgressViewFragment.newInstance(object.toString(), prefs.getString("tennis_book.user_id", ""), id, opponentName);

                    if (mListener != null) {
                        // The result screen replaces this one through changeFragment, which is
                        // skipped when detached.
                        mListener.changeFragment(f, "ProgressViewFragment");
                    }
                } catch (JSONException e) {
                    // A JSON failure is only logged, with no crash report and no navigation.
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "setData: ", e);
                }
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setData: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Stores the opponent picked elsewhere, shows the name in place of the hint and reveals the
     * cancel icon that undoes it. imgOpponentCancel is not null-checked, so a call before the
     * views exist ends in the catch below.
     */
    public void setDifferentPlayer(String id, String opponentName) {
        try {
            if (Constants.DEBUG_MODE)
                Log.d(TAG, "setDifferentPlayer() returned: Id: " + id);
            if (opponentID != null)
                opponentID = id;
            if (this.opponentName != null)
                this.opponentName = opponentName;
            if (txtMyProg != null)
                txtMyProg.setText(opponentName);
            imgOpponentCancel.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setDifferentPlayer: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * "any" clears surface to "" and hides the surface icon and background. Any other id is
     * stored, its name shown, and the icon picked from the numeric value before setBackGround
     * redraws. For example, "3" shows the hard-court icon and then hard_bg or hard_night_bg.
     */
    public void setSurfceFromMenu(String courtID, String courtName) {
        try {
            try {
                if (courtID.equals("any")) {
                    surface = "";
                    txtSurface.setText(courtName);
                    imgSurface.setVisibility(View.GONE);
                    // Below API 21 a short alpha fade hides the background; from 21 the circular
                    // hide animation is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        hideViewWithFade(imgBg);
                    } else {
                        General.circularAnimationHide(imgBg);
                    }

                } else {
                    surface = courtID;
                    txtSurface.setText(courtName);
                    imgSurface.setVisibility(View.VISIBLE);
                    // An id that is not a number throws here, after surface and the label are
                    // already updated. The inner catch then skips the icon and background steps.
                    int surfaceID = Integer.parseInt(courtID);
                    // Numbers outside 1 to 4 keep whatever icon image was shown before, while the
                    // icon stays visible.
                    if (surfaceID == 1) {
                        imgSurface.setImageResource(R.drawable.clay);
                    } else if (surfaceID == 2) {
                        imgSurface.setImageResource(R.drawable.grass);
                    } else if (surfaceID == 3) {
                        imgSurface.setImageResource(R.drawable.hard);
                    } else if (surfaceID == 4) {
                        imgSurface.setImageResource(R.drawable.carpet);
                    }
                    setBackGround();
                }

            } catch (NumberFormatException e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "setSurfceFromMenu: ", e);
                Analytics.sendCrashReport(e);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setSurfceFromMenu: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Picks a day or night background for the chosen court. "1" or "3" gives the day image with
     * black text, and "2" gives the night image with white text. If daynight is still null, equals
     * throws and the catch reports it. Surface "2" with daynight "2" selects grass_night_bg.
     */
    private void setBackGround() {
        try {
            // No surface chosen yet: nothing to show
            if (surface != null && !surface.equals("")) {
                hideProgressImage();
                if (daynight.equals("1") || daynight.equals("3")) {
                    // Clearing first means a surface outside "1" to "4" shows no image rather than
                    // the previous one.
                    imgBg.setImageResource(0);
                    txtProgressDescr.setTextColor(Color.BLACK);
                    switch (surface) {
                        case "1":
                            imgBg.setImageResource(R.drawable.clay_bg);
                            break;
                        case "2":
                            imgBg.setImageResource(R.drawable.grass_bg);
                            break;
                        case "3":
                            imgBg.setImageResource(R.drawable.hard_bg);
                            break;
                        case "4":
                            imgBg.setImageResource(R.drawable.carpet_bg);
                            break;

                    }

                    // Below API 21 the image fades in; from 21 it appears with the circular
                    // reveal.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        showViewWithFade(imgBg);
                    } else {
                        General.circularAnimationReveal(imgBg);
                    }
                } else if (daynight.equals("2")) {
                    imgBg.setImageResource(0);
                    txtProgressDescr.setTextColor(Color.WHITE);
                    switch (surface) {
                        case "1":
                            imgBg.setImageResource(R.drawable.clay_night_bg);
                            break;
                        case "2":
                            imgBg.setImageResource(R.drawable.grass_night_bg);
                            break;
                        case "3":
                            imgBg.setImageResource(R.drawable.hard_night_bg);
                            break;
                        case "4":
                            imgBg.setImageResource(R.drawable.carpet_night_bg);
                            break;
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        showViewWithFade(imgBg);
                    } else {
                        General.circularAnimationReveal(imgBg);
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setBackGround: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Shows the view at once and fades it in.
     */
    private void showViewWithFade(final View view) {
        try {
            // Fades in over 400 ms. fillAfter keeps the view fully opaque after the animation, and
            // the view is marked VISIBLE before the fade starts and again when it ends.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(400);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });

            view.setVisibility(View.VISIBLE);
            view.startAnimation(alphaAnimation);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "showViewWithFade: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Fades the view out over 50 ms, then sets it GONE. fillAfter holds it fully transparent until
     * then. It is static because it uses only its argument and TAG.
     */
    private static void hideViewWithFade(final View view) {
        try {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(50);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });

            view.startAnimation(alphaAnimation);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "hideViewWithFade: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Removes the show-case spotlight each time this screen resumes, not only on first
        // creation.
        MyShowCase.removeSpotLightView();
    }

    /**
     * Keeps the host as the navigation listener. A context that does not implement it fails fast
     * with a RuntimeException.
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
        // Dropping the reference stops navigation calls from reaching a host this fragment has
        // left.
        mListener = null;
    }
}
