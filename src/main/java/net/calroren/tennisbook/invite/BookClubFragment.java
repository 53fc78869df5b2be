/*
 * Lets a player request a court booking with an opponent. The screen shows both players, a
 * horizontal list of clubs, a date and from/to time choice, and an hourly weather strip for the
 * selected club's coordinates. onCreateView wires the views, seeds today's date and hour, builds
 * the from-time picker, fills in the player details and selects the starting club, which also
 * fetches its weather. Choosing a from time rebuilds the to-time picker. Confirming validates the
 * choice and opens a confirmation activity, and only its OK result posts the invite. A success
 * reply starts a waiting activity whose answer is passed to the host through
 * OnFragmentInteractionListener.
 */
package net.calroren.tennisbook.invite;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.weather.WeatherHourlyAdapter;
import net.calroren.tennisbook.weather.WeatherHourlyList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The booking choice lives in instance fields shared by the click listeners, the picker callbacks
 * and the request callbacks. The selected date parts, the from and to hours and minutes, the two
 * selected flags and the formatted sDate, timeFrom and timTo are all read when the invite is
 * posted.
 */
public class BookClubFragment extends Fragment
{
    /**
     * These Bundle keys are written by newInstance and read back in onCreate, so the two methods
     * must use the same keys.
     */
    private static final String USER_ID = "user_id";
    private static final String CLUB_ID = "clubid";
    private static final String USER_NAME = "user_name";
    private static final String USER_IMG = "user_img";
    private static final String USER_NATION_ID = "user_nation_id";
    /**
     * The club list is static rather than in the arguments Bundle, so every instance of this
     * fragment shares it. setSelectedClub sets the selected flag on these same objects and
     * getSelectedClubId reads that flag back. The list is therefore both the adapter's data and
     * the fragment's selection state.
     */
    private static ArrayList<BookClubsList> clubsList;
    /**
     * These request codes for startActivityForResult are how onActivityResult tells the waiting
     * activity's result from the confirmation dialog's result. The two values must stay distinct.
     */
    private static final int WAITING_RESPONSE_RESULT = 493;
    private static final int POST_CONFIRM_CODE = 394;
    private String userId;
    private String clubid;
    private String userName;
    private String userImg;
    private String usernationid;
    /**
     * The host activity is set in onAttach and cleared in onDetach. The time-picker clicks and
     * onActivityResult check it for null before using it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The from-picker is built in onCreateView and built again on every date change. The to-picker
     * is created only after a from time is accepted, so it stays null until then.
     */
    private TimePickerDialog timePickerDialogFrom;
    private TimePickerDialog timePickerDialogto;
    /**
     * Today's date is read once in setCurrentDateAndTime, with a zero-based month as Calendar
     * gives it. These values seed the date dialog and are compared with the selected date to tell
     * whether the booking is for today.
     */
    private int yearDefault;
    private int monthDefault;
    private int dayDefault;
    /**
     * timeFrom and timTo are HH:mm strings built in setDetailsBeforePost just before confirmation
     * and sent as time and time_to. sDate is day-month-year with a one-based month and no padding:
     * day 5 of month index 2 gives "5-3-" followed by the year.
     */
    private String timeFrom = "";
    private String timTo = "";
    private String sDate = "";
    /**
     * These start at zero. setCurrentDateAndTime copies today into the date fields, but the hour
     * and minute fields keep zero until a picker reports a time.
     */
    private int selectedYear = 0;
    private int selectedMonth = 0;
    private int selectedDay = 0;
    private int selectedHourFrom = 0;
    private int selectedMinuteFrom = 0;
    private int selectedHourTo = 0;
    private int selectedMinuteTo = 0;
    /**
     * This is the lower bound for the from-picker: the current hour for today, a fixed hour for
     * any other day. The picker opens and is limited at hour + 1, and setDetailsBeforePost refuses
     * a booking for today whose from hour is not above this value.
     */
    private int hour;
    /**
     * Display form "d MMM yyyy". getFromTimestamp parses it back through getCorrectDate to build
     * the reminder, so this format and that parse pattern must stay the same.
     */
    private String dateDescr = "";
    /**
     * This list is handed to WeatherHourlyAdapter once in setViews. setHourlyWeather clears and
     * refills this same object, so it must not be reassigned.
     */
    private List<WeatherHourlyList> list = new ArrayList<>();
    private WeatherHourlyAdapter adapterHourly;
    private View view;
    private SharedPreferences prefs;
    private TextView txtBookDate;
    private TextView txtSetTimeFrom;
    private TextView txtSetTimeTo;
    private TextView btnConfirm;
    private TextView txtPlayer2;
    private TextView txtPlayer1;
    private ImageView imgPlayer1;
    private ImageView imgPlayer2;
    private ImageView imgPl1Nation;
    private ImageView imgPl2Nation;
    private BookClubsAdapter adapterClubs;
    private RecyclerView recyclerViewClubs;
    /**
     * Units value copied from the weather reply's flags and passed into every hourly row. It stays
     * empty when the reply has no units.
     */
    private String tempType = "";
    /**
     * These are set when a from or to time is accepted. They decide whether the to-picker may
     * open, whether the from-picker checks against the end hour, and whether final validation
     * passes. Nothing in this class clears them once set, including a date change.
     */
    private boolean hourFromSelected = false;
    private boolean hourToSelected = false;
    private static final String TAG = "bookClubFragment";
    private LinearLayout layoutTimeFrom;
    private LinearLayout layoutTimeTo;
    public BookClubFragment()
    {
    }

    /**
     * The strings go into the arguments Bundle, but the club list goes into the static clubsList.
     * The list that setViews sees is therefore whatever the latest newInstance call passed in.
     */
    public static BookClubFragment newInstance(String userId, String clubid, String userName, String userImg, String userNationId, ArrayList<BookClubsList> clubsList)
    {
        BookClubFragment fragment = new BookClubFragment();
        Bundle args = new Bundle();
        args.putString(USER_ID, userId);
        args.putString(CLUB_ID, clubid);
        args.putString(USER_NAME, userName);
        args.putString(USER_IMG, userImg);
        args.putString(USER_NATION_ID, userNationId);
        fragment.setArguments(args);
        BookClubFragment.clubsList = clubsList;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments these fields stay null. setInviteDetails then throws on userImg.equals
        // and reports it through its catch. With a null clubid no club matches, so setSelectedClub
        // falls back to position 0.
        if (getArguments() != null) {
            userId = getArguments().getString(USER_ID);
            clubid = getArguments().getString(CLUB_ID);
            userName = getArguments().getString(USER_NAME);
            userImg = getArguments().getString(USER_IMG);
            usernationid = getArguments().getString(USER_NATION_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_book_club, container, false);
        // The order of these steps matters. setViews must find the views and create adapterClubs
        // before setListeners attaches to them. setCurrentDateAndTime must set hour before
        // setFromTimerPicker reads it. setSelectedClub needs the clubs adapter and list. An
        // exception skips the remaining steps, but the inflated view is still returned.
        try {
            General.setIncludeHeaderLayout(view, "BOOKING COURT", 0, true, R.drawable.clubs_top);
            // Every stored value this fragment reads goes through this one preferences file.
            prefs = getActivity().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setViews();
            setCurrentDateAndTime();
            setListeners();
            setFromTimerPicker();
            setInviteDetails();
            setSelectedClub(clubid);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }


        return view;
    }

    /**
     * Looks up each view used later, applies the fonts and builds both horizontal lists. The clubs
     * adapter is given the static clubsList itself, so selection changes made on those objects
     * show after notifyDataSetChanged.
     */
    private void setViews() {
        try {
            txtBookDate = (TextView) view.findViewById(R.id.txt_book_date);
            txtSetTimeFrom = (TextView) view.findViewById(R.id.txt_set_book__from_time);
            txtSetTimeTo = (TextView) view.findViewById(R.id.txt_set_book__to_time);
            btnConfirm = (TextView) view.findViewById(R.id.txt_book_confirm);
            txtPlayer2 = (TextView) view.findViewById(R.id.txt_pl2_match);
            txtPlayer1 = (TextView) view.findViewById(R.id.txt_pl1_match);
            TextView descr1 = (TextView) view.findViewById(R.id.booking_details_descr);
            TextView descr2 = (TextView) view.findViewById(R.id.txt_select_book_date_descr);
            TextView descr3 = (TextView) view.findViewById(R.id.txt_select_book_time_descr);
            TextView descr4 = (TextView) view.findViewById(R.id.invite_details_descr);
            TextView descr5 = (TextView) view.findViewById(R.id.txt_booking_clubs_descr);
            TextView descr6 = (TextView) view.findViewById(R.id.txt_weather_hourly);
            TextView descr7 = (TextView) view.findViewById(R.id.weather_details_descr);
            TextView descr8 = (TextView) view.findViewById(R.id.descr_text);
            descr1.setTypeface(General.getMediumTypeface());
            descr2.setTypeface(General.getLightTypeface());
            descr3.setTypeface(General.getLightTypeface());
            descr4.setTypeface(General.getMediumTypeface());
            txtPlayer1.setTypeface(General.getLightTypeface());
            txtPlayer2.setTypeface(General.getLightTypeface());
            descr5.setTypeface(General.getMediumTypeface());
            descr6.setTypeface(General.getLightTypeface());
            descr8.setTypeface(General.getLightTypeface());
            descr7.setTypeface(General.getMediumTypeface());

            imgPlayer1 = (ImageView) view.findViewById(R.id.player1_img);
            imgPlayer2 = (ImageView) view.findViewById(R.id.player2_img);
            imgPl1Nation = (ImageView) view.findViewById(R.id.img_nation_pl1);
            imgPl2Nation = (ImageView) view.findViewById(R.id.img_nation_pl2);

            layoutTimeFrom = (LinearLayout) view.findViewById(R.id.layout_booking_from);
            layoutTimeTo = (LinearLayout) view.findViewById(R.id.layout_booking_to);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerViewClubs = (RecyclerView) view.findViewById(R.id.recycler_book_clubs);
            adapterClubs = new BookClubsAdapter(getContext(), clubsList);
            recyclerViewClubs.setLayoutManager(layoutManager);
            recyclerViewClubs.setHasFixedSize(true);
            recyclerViewClubs.setNestedScrollingEnabled(false);
            recyclerViewClubs.setAdapter(adapterClubs);
            // With change animations off, the notifyDataSetChanged in setSelectedClub redraws the
            // club items without the default change cross-fade.
            RecyclerView.ItemAnimator animator = recyclerViewClubs.getItemAnimator();
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            // The hourly adapter keeps its reference to list, which setHourlyWeather refills in
            // place when a weather reply arrives.
            RecyclerView recyclerViewHourly = (RecyclerView) view.findViewById(R.id.recycler_weather_hourly);
            LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            adapterHourly = new WeatherHourlyAdapter(list, "book");
            recyclerViewHourly.setHasFixedSize(true);
            recyclerViewHourly.setFocusable(false);
            recyclerViewHourly.setLayoutManager(layoutManager2);
            recyclerViewHourly.setAdapter(adapterHourly);
        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e(TAG,"setViews: ",e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Needs setViews to have run first. This method has no catch of its own, so a null view or
     * adapter here throws into onCreateView and skips the steps after it.
     */
    private void setListeners() {
        txtBookDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The dialog is built from the default fields each time, so it opens on today
                    // rather than on the last chosen date.
                    DatePickerDialog d = new DatePickerDialog(getActivity(), R.style.DialogTheme, datePickerListener, yearDefault, monthDefault, dayDefault);
                    // The minimum is one second before now so that today stays selectable. The
                    // maximum adds (stored days - 1) whole days of 86400000 ms. With a stored
                    // value of 3, maxDays is 2, so today through two days ahead can be picked.
                    final long now = System.currentTimeMillis() - 1000;
                    int maxDays = prefs.getInt("tennis_book.club_max_book_date", 0)-1;
                    d.getDatePicker().setMinDate(now);
                    d.getDatePicker().setMaxDate(now + (maxDays* 86400000L));
                    d.show();
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onClick: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDetailsBeforePost();
            }
        });

        // Tapping a club passes its id to setSelectedClub, which marks it and reloads the weather
        // for it. position indexes the static clubsList, the same list the adapter shows.
        adapterClubs.setOnMenuItemClickListener(new BookClubsAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                setSelectedClub(clubsList.get(position).getId());
            }
        });

        // The host activity shows the picker. When the fragment is detached, nothing opens.
        layoutTimeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.openTimePicker(timePickerDialogFrom, "timePickerDialogFrom");
                }
            }
        });

        // The to-picker exists only after a from time is accepted, so opening it is refused with a
        // message until hourFromSelected is true.
        layoutTimeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (hourFromSelected) {
                        if (mListener != null) {
                            mListener.openTimePicker(timePickerDialogto, "timePickerDialogTo");
                        }
                    } else {
                        MyMessage.showStatusMessages("Please select from time", MyMessage.MSG_LENGTH, 0);
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onClick: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        });

    }

    /**
     * Fills the two player panels: the opponent from the arguments and the current user from
     * stored preferences. Each image is loaded cropped to a circle and with Picasso's memory cache
     * bypassed both for reading and storing. Any failure outside the two inner JSON blocks skips
     * the rest, including the name labels.
     */
    private void setInviteDetails() {
        try {
            //--------------------Set player 2 image if has -----------------------------//
            if (!userImg.equals("")) {
                Picasso.with(App.getAppContext())
                        .load(userImg)
                        .transform(new CircleTransform())
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .into(imgPlayer2);
            }
            //--------------------Set player 1 image if has -----------------------------//
            if (!getUserImage().equals("")) {
                Picasso.with(App.getAppContext())
                        .load(getUserImage())
                        .transform(new CircleTransform())
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .into(imgPlayer1);
            } else {
                // With no main image stored, the avatar is chosen by the stored gender id. "1" and
                // "2" pick the two icons, and any other value, including an empty one, falls back
                // to the logo.
                if (prefs.getString("tennis_book.user_gender_id", "").equals("1")) {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.icon_man)
                            .transform(new CircleTransform())
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                            .into(imgPlayer1);
                } else if (prefs.getString("tennis_book.user_gender_id", "").equals("2")) {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.icon_woman)
                            .transform(new CircleTransform())
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                            .into(imgPlayer1);
                } else {
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.logo)
                            .transform(new CircleTransform())
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                            .into(imgPlayer1);
                }
            }

            //-----------Show player1/2 Nation Icon---------------------------------//
            if (usernationid != null) {
                // Finds the opponent's flag by scanning the stored countries array for a matching
                // id. With no match, the flag view keeps its layout default. An empty or non-array
                // stored string throws JSONException, which is reported and skips only this flag.
                try {
                    JSONArray jsonArr = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
                    for (int i = 0; i < jsonArr.length(); i++) {

                        JSONObject countriesObj = jsonArr.getJSONObject(i);
                        if (usernationid.equals(countriesObj.getString("id")))
                            Picasso.with(getContext()).load(countriesObj.getString("icon")).into(imgPl2Nation);

                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setViewProfile: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }

            }
            // The same lookup runs for the current user's stored nation id. Because the catch is
            // local, a parse failure here still lets the name labels below be set.
            try {
                JSONArray jsonArr = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
                for (int i = 0; i < jsonArr.length(); i++) {

                    JSONObject countriesObj = jsonArr.getJSONObject(i);
                    if (prefs.getString("tennis_book.user_nation_id", "").equals(countriesObj.getString("id")))
                        Picasso.with(getContext()).load(countriesObj.getString("icon")).into(imgPl1Nation);

                }
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setViewProfile: ", e);
                }
                Analytics.sendCrashReport(e);
            }
            txtPlayer1.setText(prefs.getString("tennis_book.profile_name", ""));
            txtPlayer2.setText(userName);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setInviteDetails: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Builds a new from-time picker on each call. It opens at hour + 1:00 with one-hour and
     * 30-minute steps and allows nothing earlier: at 14:20 today, hour is 14, so the first allowed
     * start is 15:00. On acceptance the listener stores the time, updates the label and rebuilds
     * the to-picker from the new start.
     */
    private void setFromTimerPicker() {
        try {
            timePickerDialogFrom = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

                    try {
                        // Once an end time is set, a start whose hour is past the end hour is
                        // refused. Only hours are compared, so a start in the same hour as the end
                        // is accepted.
                        if (hourToSelected) {
                            if (hourOfDay > selectedHourTo) {
                                MyMessage.showStatusMessages("Please select valid time.", MyMessage.MSG_LENGTH, 0);
                            } else {
                                selectedHourFrom = hourOfDay;
                                selectedMinuteFrom = minute;
                                if(Constants.DEBUG_MODE) 
                                Log.i("TimeSetIs ", String.valueOf(selectedHourFrom) + ":" + String.valueOf(selectedMinuteFrom));
                                // The hour is padded to two digits, so a 9:30 start shows as
                                // "09:30" and a 15:00 start as "15:00".
                                String hour = selectedHourFrom < 10 ? "0" + selectedHourFrom : String.valueOf(selectedHourFrom);
                                String minute2 = selectedMinuteFrom < 9 ? "0" + selectedMinuteFrom : String.valueOf(selectedMinuteFrom);
                                txtSetTimeFrom.setText(hour + ":" + minute2);
                                hourFromSelected = true;
                                // Rebuilding the to-picker here makes its minimum follow the newly
                                // chosen start hour.
                                setToTimePicker();
                            }
                        } else {
                            selectedHourFrom = hourOfDay;
                            selectedMinuteFrom = minute;
                            if(Constants.DEBUG_MODE) 
                            Log.i("TimeSetIs ", String.valueOf(selectedHourFrom) + ":" + String.valueOf(selectedMinuteFrom));
                            String hour = selectedHourFrom < 10 ? "0" + selectedHourFrom : String.valueOf(selectedHourFrom);
                            String minute2 = selectedMinuteFrom < 9 ? "0" + selectedMinuteFrom : String.valueOf(selectedMinuteFrom);
                            txtSetTimeFrom.setText(hour + ":" + minute2);
                            hourFromSelected = true;
                            setToTimePicker();
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onTimeSet: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            }, hour + 1, 0, true);
            // setMinTime blocks earlier times inside the dialog, so its opening value and its
            // lower bound are the same time.
            timePickerDialogFrom.setMinTime(hour + 1, 0, 0);
            timePickerDialogFrom.enableMinutes(true);
            timePickerDialogFrom.vibrate(false);
            timePickerDialogFrom.enableSeconds(false);
            timePickerDialogFrom.setTimeInterval(1, 30);
            timePickerDialogFrom.setAccentColor(ContextCompat.getColor(getContext(), R.color.LOGO_BLUE));
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) 
                Log.e(TAG,"setTimerPickers: ",e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Creates a fresh to-picker whose earliest choice is one hour after the start hour. Its
     * listener refuses an end hour more than four hours after the start hour. For a 15:30 start,
     * the picker begins at 16:00, any end through 19:30 is accepted, and 20:00 is refused.
     */
    private void setToTimePicker() {
        try {
            timePickerDialogto = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

                    if (hourOfDay > selectedHourFrom + 4)
                        MyMessage.showStatusMessages("Please select valid time.", MyMessage.MSG_LENGTH, 0);
                    else {
                        selectedHourTo = hourOfDay;
                        selectedMinuteTo = minute;
                        if(Constants.DEBUG_MODE) 
                        Log.i("TimeSetIs ", String.valueOf(selectedHourTo) + ":" + String.valueOf(selectedMinuteTo));
                        String hour = selectedHourTo < 10 ? "0" + selectedHourTo : String.valueOf(selectedHourTo);
                        String minute2 = selectedMinuteTo < 9 ? "0" + selectedMinuteTo : String.valueOf(selectedMinuteTo);
                        txtSetTimeTo.setText(hour + ":" + minute2);
                        hourToSelected = true;
                    }
                }
            }, selectedHourFrom + 1, 0, true);
            timePickerDialogto.enableMinutes(true);
            timePickerDialogto.vibrate(false);
            timePickerDialogto.enableSeconds(false);
            timePickerDialogto.setTimeInterval(1, 30);
            timePickerDialogto.setAccentColor(ContextCompat.getColor(getContext(), R.color.LOGO_BLUE));
            timePickerDialogto.setMinTime(selectedHourFrom + 1, 0, 0);
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) 
                Log.e(TAG,"setToTimePicker: ",e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Seeds the defaults from the device clock and copies them into the selected date, so booking
     * for today needs no date tap. sDate gets a one-based month while the int fields stay
     * zero-based. The label uses the same "d MMM yyyy" shape as onDateSet, so getCorrectDate can
     * parse either one.
     */
    private void setCurrentDateAndTime() {
        try {
            Calendar cal = Calendar.getInstance();
            dayDefault = cal.get(Calendar.DAY_OF_MONTH);
            monthDefault = cal.get(Calendar.MONTH);
            yearDefault = cal.get(Calendar.YEAR);
            selectedYear = yearDefault;
            selectedDay = dayDefault;
            selectedMonth = monthDefault;
            hour = cal.get(Calendar.HOUR_OF_DAY);
            sDate = String.valueOf(dayDefault) + "-" + String.valueOf(monthDefault + 1) + "-" + String.valueOf(yearDefault);
            dateDescr = String.valueOf(dayDefault) + " " + new SimpleDateFormat("MMM").format(cal.getTime()) + " " + String.valueOf(yearDefault);
            txtBookDate.setText(dateDescr);
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) 
                Log.e(TAG,"setCurrentDateAndTime: ",e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Replaces the selected date and rebuilds the from-picker with a new lower bound. The
     * to-picker, the chosen hours and minutes, both time labels and both selected flags are left
     * as they were.
     */
    DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {
                // selectedCal keeps the current time of day. It is used only for the debug log and
                // the month name in the label.
                Calendar selectedCal = Calendar.getInstance();
                selectedCal.set(year, monthOfYear, dayOfMonth);
                Date date = new Date(selectedCal.getTimeInMillis());
                String stringdate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                if(Constants.DEBUG_MODE) 
                    Log.i("BookDate", "DateTimestamp " + date.toString());
                sDate = stringdate;
                selectedYear = year;
                selectedDay = dayOfMonth;
                selectedMonth = monthOfYear;
                // Comparing all three parts catches any other day. After setFromTimerPicker adds
                // one, the picker for another day opens at 7:00. Picking today again opens it at
                // the hour after the current one, read fresh from the clock.
                if (selectedDay != dayDefault || selectedMonth != monthDefault || selectedYear != yearDefault) {
                    hour = 0;
                    hour = 6;
                    setFromTimerPicker();
                } else {
                    hour = getCurrentHour();
                    setFromTimerPicker();
                }
                dateDescr = String.valueOf(dayOfMonth) + " " + new SimpleDateFormat("MMM").format(selectedCal.getTime()) + " " + String.valueOf(year);
                txtBookDate.setText(dateDescr);
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "onDateSet: ", e);
                }
                Analytics.sendCrashReport(e);
            }
        }
    };

    /**
     * Requests a forecast for the club's coordinates, putting y before x in the path and appending
     * the stored weather key to the base URL. Only a non-empty reply with a "currently" object is
     * used. Its hourly "data" array goes to setHourlyWeather, and its "flags" units, when present,
     * go to tempType. Error replies are only logged in debug builds, leaving the previous weather
     * list on screen.
     */
    private void getWeatherData(String x, String y) {
        try {
            if (General.isNetworkAvailable()){
                String requestUrl = getString(R.string.weather_api) + prefs.getString("tennis_book.weather_key", "") + "/" + y + "," + x + "?units=auto";
                // the API key is part of the URL, so it is left out of the log
                if(Constants.DEBUG_MODE)
                Log.d(TAG, "getWeatherdata() returned Url: " + getString(R.string.weather_api) + "/" + y + "," + x + "?units=auto");
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                        (Request.Method.GET, requestUrl, null, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                if(Constants.DEBUG_MODE)
                                Log.d(TAG, "onResponse() returned: " + response);
                                if (response.length() > 0)
                                    if (response.has("currently")) {
                                        try {
                                            if (response.has("flags"))
                                                if (response.getJSONObject("flags").has("units"))
                                                    tempType = response.getJSONObject("flags").getString("units");

                                            // A reply that has "currently" but no "hourly" object
                                            // throws here, so setHourlyWeather is skipped and the
                                            // error is reported.
                                            JSONArray arr = response.getJSONObject("hourly").getJSONArray("data"); // get hourly data
                                            setHourlyWeather(arr);
                                        } catch (JSONException e) {
                                            if (Constants.DEBUG_MODE) {
                                                Log.e(TAG, "onResponse: ", e);
                                            }
                                            Analytics.sendCrashReport(e);
                                        }
                                    }

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "onErrorResponse: ", error);
                                }
                            }
                        });
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(jsonObjectRequest, getClass().getName());
            } else {
                // Without a network connection, no request is made and the shared network error
                // screen opens instead.
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) 
                Log.e(TAG,"getWeatherdata: ",e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Rebuilds list from the hourly array, keeping only entries whose "time" is later than now so
     * that past hours drop out. An empty array leaves the previous list untouched. An entry that
     * is missing a field is skipped on its own while the rest are still added.
     */
    private void setHourlyWeather(JSONArray jsonHourlyArr) {
        try {
            // This is in seconds to match the response's "time" values. An entry at now + 3600 is
            // kept and one at now - 3600 is dropped.
            Long topDate = System.currentTimeMillis() / 1000;
            if (jsonHourlyArr.length() > 0) {
                list.clear();
                for (int i = 0; i < jsonHourlyArr.length(); i++) {
                    JSONObject jsonobject = null;
                    try {
                        jsonobject = jsonHourlyArr.getJSONObject(i);
                        if(jsonobject.getLong("time")>topDate)
                        list.add(new WeatherHourlyList(jsonobject.getLong("time"), jsonobject.getString("summary")
                                , jsonobject.getString("icon"), jsonobject.getDouble("temperature")
                                , jsonobject.getDouble("apparentTemperature"), jsonobject.getString("windSpeed"), "", tempType));
                    } catch (JSONException e) {
                        if(Constants.DEBUG_MODE) 
                            Log.e(TAG,"setHourlyWeather: ",e);
                    }
                    adapterHourly.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) 
                Log.e(TAG,"setHourlyWeather: ",e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Checks in order, and only when all checks pass does the confirmation open. A booking for
     * today must start after the hour bound, then the date, from time and to time must each be
     * set. timeFrom and timTo are formatted before the checks that read them.
     */
    private void setDetailsBeforePost() {
        try {

            // The flag is false only for today's date with a from hour not above hour. With hour
            // 14, a booking for today from 14:00 or with no from time chosen (hour 0) is refused,
            // while any other day skips this check.
            boolean isSelectedCurrentday = (yearDefault == selectedYear && monthDefault == selectedMonth && dayDefault == selectedDay && selectedHourFrom <= hour) ? false : true;
            if (!isSelectedCurrentday) {
                MyMessage.showStatusMessages("Please select from time.", MyMessage.MSG_LENGTH, 0);
                txtSetTimeFrom.requestFocus();
            } else {
                String hourf = selectedHourFrom < 10 ? "0" + selectedHourFrom : String.valueOf(selectedHourFrom);
                // With 30-minute steps the minute is 0 or 30, so it formats as "00" or "30". For
                // example, 9 and 30 give "09:30".
                String minutef = selectedMinuteFrom == 0 ? "0" + selectedMinuteFrom : String.valueOf(selectedMinuteFrom);
                timeFrom = hourf + ":" + minutef;

                String hourt = selectedHourTo < 10 ? "0" + selectedHourTo : String.valueOf(selectedHourTo);
                String minutet = selectedMinuteTo == 0 ? "0" + selectedMinuteTo : String.valueOf(selectedMinuteTo);
                timTo = hourt + ":" + minutet;
                if (sDate.equals("") || General.isEmptySpace(sDate)) {
                    MyMessage.showStatusMessages("Please select booking date.", MyMessage.MSG_LENGTH, 0);
                    txtBookDate.requestFocus();
                } else if (timeFrom.equals("") || General.isEmptySpace(timeFrom) || !hourFromSelected) {
                    MyMessage.showStatusMessages("Please select from time.", MyMessage.MSG_LENGTH, 0);
                    txtSetTimeFrom.requestFocus();
                } else if (timTo.equals("") || General.isEmptySpace(timTo) || !hourToSelected) {
                    MyMessage.showStatusMessages("Please select to time.", MyMessage.MSG_LENGTH, 0);
                    txtSetTimeTo.requestFocus();
                } else {
                    if(Constants.DEBUG_MODE) 
                        System.out.println("SelectedTimesAretime from " + timeFrom + " time to " + timTo);
                    openConfirmDialog();
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setDetailsBeforePost: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Reads the clock at call time, so returning to today later in the day moves the from-picker's
     * bound forward.
     */
    private Integer getCurrentHour() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Marks each club whose id matches as selected and clears the rest, then scrolls to the match
     * and loads its weather. With no match, position stays 0, so the first club's weather is
     * fetched while no club is marked. With duplicate ids, the last match sets the scroll
     * position. An empty list does nothing.
     */
    private void setSelectedClub(String id) {
        try {
            int position = 0;
            if (clubsList.size() > 0) {
                for (int i = 0; i < clubsList.size(); i++) {
                    if (clubsList.get(i).getId().equals(id)) {
                        clubsList.get(i).setSelected(true);
                        position = i;
                    } else {
                        clubsList.get(i).setSelected(false);
                    }
                }
                adapterClubs.notifyDataSetChanged();
                recyclerViewClubs.getLayoutManager().smoothScrollToPosition(recyclerViewClubs, null, position);
                getWeatherData(clubsList.get(position).getGeox(), clubsList.get(position).getGeoy());
            }
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) 
            Log.e(TAG, "setSelectedClub: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Returns the id of the first selected club, or an empty string when none is selected.
     * postInvite sends this value as club_id, and startResponseCount looks it up.
     */
    private String getSelectedClubId() {
        String selectedId = "";
        if (clubsList.size() > 0) {
            for (int i = 0; i < clubsList.size(); i++) {
                if (clubsList.get(i).getSelected()) {
                    selectedId = clubsList.get(i).getId();
                    break;
                }
            }
        }
        return selectedId;
    }

    /**
     * Returns the thumbnail URL of the first stored image whose "ismain" is "1". It returns an
     * empty string when there is no such image or when the stored text is not a JSON array.
     * setInviteDetails calls it twice, so the stored text is parsed each time.
     */
    private String getUserImage() {
        String url = "";
        try {
            String imagesResponse = prefs.getString("tennis_book.user_images", "");
            JSONArray imagesArray = new JSONArray(imagesResponse);
            if (imagesArray.length() > 0) {
                Log.e("Images", String.valueOf(imagesArray));
                for (int i = 0; i < imagesArray.length(); i++) {
                    JSONObject object = imagesArray.getJSONObject(i);
                    if (object.getString("ismain").equals("1")) {
                        url = object.getString("url_thumb");
                        break;
                    }
                }
            }
        }catch(JSONException e){
            if(Constants.DEBUG_MODE) 
                Log.e(TAG,"getUserImage: ",e);
            Analytics.sendCrashReport(e);
        }
        return url;
    }

    /**
     * Posts the invite form with the selected club, date and times. A "success" status moves on to
     * the waiting activity, "error" shows the server's reason, and any other or empty reply
     * changes nothing on screen. A transport failure shows a retry message.
     */
    private void postInvite() {
        try {
            if (General.isNetworkAvailable()){
                String requestUrl = getString(R.string.post_invite);
                StringRequest request = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(Constants.DEBUG_MODE)
                        Log.d(TAG, "onResponse() returned: " + response);
                        if (response != null && response.length() >= 1) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.has("status")) {
                                    if (object.getString("status").equals("success")) {
                                        startResponseCount();
                                        Analytics.sendEvent("INVITE", "INVITE BOOKING");
                                    } else if (object.getString("status").equals("error")) {
                                        MyMessage.showStatusMessages(object.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                    }
                                }
                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE) {
                                    Log.d(TAG, "onErrorResponse() returned: " + e);
                                }
                                Analytics.sendCrashReport(e);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "onErrorResponse() returned: " + error);
                        }
                        MyMessage.showStatusMessages("Booking request could not be sent. Please try again.", MyMessage.MSG_LENGTH, 0);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        // The stored token is decrypted only here, for the request body.
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        params.put("opponent_id", userId);
                        params.put("club_id", getSelectedClubId());
                        params.put("date", sDate);
                        params.put("time", timeFrom);
                        params.put("time_to", timTo);
                        // The reminder combines the display date with timeFrom through
                        // getFromTimestamp, so it depends on dateDescr matching the picked date.
                        params.put("reminder", getFromTimestamp(dateDescr, timeFrom));
                        if(Constants.DEBUG_MODE) {
                            // the token is kept out of the log
                            Map<String, String> logged = new HashMap<>(params);
                            logged.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + logged);
                        }
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(request, getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e){
            if(Constants.DEBUG_MODE) 
                Log.e(TAG,"postInvite: ",e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Looks up the club by id in clubsList and returns its name. It returns an empty string when
     * the id is not found, including the empty id that getSelectedClubId returns when no club is
     * selected.
     */
    private String getClubName(String clubId) {
        String clubName = "";
        for (int i = 0; i < clubsList.size(); i++) {
            if (clubsList.get(i).getId().equals(clubId)) {
                clubName = clubsList.get(i).getName();
                break;
            }
        }
        return clubName;
    }

    /**
     * The same lookup as getClubName, returning the club's response time text, or an empty string
     * when there is no match.
     */
    private String getClubResponseTime(String clubId) {
        String responseTime = "";
        for (int i = 0; i < clubsList.size(); i++) {
            if (clubsList.get(i).getId().equals(clubId)) {
                responseTime = clubsList.get(i).getTimeToResponse();
                break;
            }
        }
        return responseTime;
    }

    /**
     * Opens the waiting activity with the selected club's name and response time. Its result comes
     * back in onActivityResult under WAITING_RESPONSE_RESULT.
     */
    private void startResponseCount() {
        try {
            Intent responseActivity = new Intent(getActivity(), BookRequestActivity.class);
            responseActivity.putExtra("title", getClubName(getSelectedClubId()));
            responseActivity.putExtra("timeToResponse", getClubResponseTime(getSelectedClubId()));
            startActivityForResult(responseActivity, WAITING_RESPONSE_RESULT);
        } catch (Exception e){
            if(Constants.DEBUG_MODE) 
                Log.e(TAG,"startResponseCount: ",e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Turns the display date and an "HH:mm" time into a Date and returns its toString form. The
     * date is reformatted as "yyyy:MM:dd" and the time is appended. The result is parsed with
     * "yyyy:MM:dd HH:mm", so a day label plus "15:30" yields that day at 15:30 in the default time
     * zone. If the combined text fails to parse, date still holds the current time and that is
     * returned.
     */
    private String getFromTimestamp(String d, String t) {
        Date date = new Date();
        SimpleDateFormat format;
        try {
            format = new SimpleDateFormat("yyyy:MM:dd");
            Long sqlDate = getCorrectDate(d);
            String date1 = format.format(sqlDate) + " " + t;
            format = new SimpleDateFormat("yyyy:MM:dd HH:mm");
            date = format.parse(date1);
        } catch (ParseException e) {
            if(Constants.DEBUG_MODE) 
                Log.e(TAG,"getFromTimestamp: ",e);
            Analytics.sendCrashReport(e);
        }
        return date.toString();
    }

    /**
     * Parses the "d MMM yyyy" label into epoch milliseconds at midnight in the default time zone,
     * using the default locale for the month name as the labels do. It returns null when the label
     * does not parse.
     */
    private static Long getCorrectDate(String toConvert) {
        Date d = null;
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("dd MMM yyyy");
            d = format1.parse(toConvert);
        } catch (ParseException e) {
            if(Constants.DEBUG_MODE) 
                Log.e(TAG,"getCorrectDate: ",e);
            Analytics.sendCrashReport(e);
            return null;
        }
        return d.getTime();
    }

    /**
     * Asks for confirmation in a separate dialog activity. Nothing is posted until that activity
     * returns RESULT_OK under POST_CONFIRM_CODE.
     */
    private void openConfirmDialog() {
        try {
            Intent activity = new Intent(getActivity(), MyGeneralAlertDialogActivity.class);
            activity.putExtra("msg", "Are you sure you want to submit this booking request?");
            activity.putExtra("btn_ok_title", "Yes");
            activity.putExtra("btn_cancel_title", "No");
            activity.putExtra("title", "BOOKING");
            activity.putExtra("icon", R.drawable.invite_icon);
            startActivityForResult(activity, POST_CONFIRM_CODE);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "openConfirmDialog: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener. Any other host fails at attach time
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
        mListener = null;
    }

    /**
     * After the waiting activity returns OK, a "failed" response_status shows a retry message.
     * Otherwise the boolean "response" extra, false when absent, goes to the host. A missing
     * intent or status extra throws and is reported by the catch. A confirmed dialog calls
     * postInvite, and any other result code is ignored for both requests.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WAITING_RESPONSE_RESULT) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    if (mListener != null)
                        if (data.getStringExtra("response_status").equals("failed")) {
                            MyMessage.showStatusMessages("There was no answer to this request. Try again or select another Club.", MyMessage.MSG_LENGTH, 0);
                        } else {
                            Boolean response = data.getBooleanExtra("response", false);
                            mListener.onAnserFromResponseActivity(response);
                        }
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "onActivityResult: ", e);
                }
                Analytics.sendCrashReport(e);
            }
        } else if (requestCode == POST_CONFIRM_CODE) {
            if (resultCode == Activity.RESULT_OK)
                postInvite();
        }
    }

}
