/*
 * Fetches one club's bookings for a from/to date range from a POST endpoint, groups them by answer
 * (accepted, declined, not answered) and shows them in a RecyclerView with section headers. The
 * range starts from the newInstance arguments and can be changed through two date pickers that
 * reject days after today, and the search row runs getBookings again. getBookings fills three
 * per-status lists, joins them into list and wraps it in a sectioned adapter. The spinner then
 * swaps in a single status list, and shownList tracks which list is on screen so that a row tap
 * can open the matching player's profile. onCreateView must call setViews first, because
 * setListeners, getBookings and setFilters all use the views it finds.
 */
package net.calroren.tennisbook.clubs;

import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MyBookingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyBookingsFragment extends Fragment {
    /**
     * THE DEFAULT LOG TAG.
     */
    private static final String TAG = "myBookingsFragment";

    /**
     * Keys for the arguments Bundle, written by newInstance and read back in onCreate under the
     * same names.
     */
    private static final String CLUB_ID = "id";
    private static final String DATE_FROM = "dateFrom";
    private static final String DATE_TO = "dateTo";
    private static final String DATE_FROM_DESCR = "dateFromDescr";
    private static final String DATE_TO_DESCR = "dateToDescr";

    /**
     * Empty until onCreate copies the arguments. The date pickers later overwrite dateFrom and
     * dateTo with day-month-year strings that have no zero padding, and these two are the values
     * getParams sends. The Descr strings are only the text shown in the header views.
     */
    private String clubid = "";
    private String dateFrom = "";
    private String dateTo = "";
    private String dateFromDescr = "";
    private String dateToDescr = "";

    /**
     * Root of the inflated layout. It is kept because the response callbacks and the spinner pass
     * it to General.setIncludeNoDataLayout long after onCreateView has returned.
     */
    private View view;

    /**
     * Every booking from the last response, in the order accepted, declined, not answered. Its
     * positions match the starting indexes stored in sections.
     */
    private List<MyBookingsList> list = new ArrayList<>();
    /**
     * One list per status array in the response. getBookings replaces them with new objects, and
     * the spinner shows one of them when a single status is picked.
     */
    private List<MyBookingsList> listAccepted = new ArrayList<>();
    private List<MyBookingsList> listDeclined = new ArrayList<>();
    private List<MyBookingsList> listNotAnswer = new ArrayList<>();
    /**
     * The list behind the adapter currently on screen. Row clicks index into it, so it must be
     * reassigned every time the RecyclerView gets a different adapter.
     */
    private List<MyBookingsList> shownList = list;

    /**
     * Spinner labels. Their order must match the positions 0 to 3 handled in onItemSelected.
     */
    private ArrayList<String> filters = new ArrayList<>();

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MyBookingsAdapter adapter;

    /**
     * Header entries for the combined list. Each holds the index in list where a status group
     * starts.
     */
    private List<MyBookingsSectionsAdapter.Section> sections;

    /**
     * Opened in onCreateView. getParams reads the stored user id and token from it when the
     * request body is built.
     */
    SharedPreferences prefs;

    private LinearLayout layoutDateFrom;
    private LinearLayout layoutDateTo;
    private LinearLayout layoutSearchBookings;

    private TextView txtFrom;
    private TextView txtTo;

    private Spinner spinner;

    /**
     * Set true only after a response that contained at least one booking. Until then, spinner
     * selections are ignored, so a status filter never runs on lists that are still empty or half
     * filled.
     */
    private boolean loaded = false;
    /**
     * True means the next spinner selection callback is swallowed. A Spinner reports a selection
     * when it is first laid out, and without this flag that callback would run getBookings again.
     */
    private boolean spinnerFirst = true;
    /**
     * Blocks repeated taps on the search row while a request is in flight. Every exit path of
     * getBookings clears it, including the response, error, JSON failure, no-network and exception
     * paths.
     */
    private boolean searchClicked = false;

    /**
     * Today's date, captured once by setCurrentDate. Month is zero-based, as Calendar reports it.
     * All three being zero means nothing has been captured yet. These values set where the pickers
     * open and the latest day they accept.
     */
    private int dayDefault = 0;
    private int monthDefault = 0;
    private int yearDefault = 0;

    /**
     * The host activity, cast in onAttach and cleared in onDetach. It is used only to open a
     * player profile.
     */
    private OnFragmentInteractionListener mListener;

    public MyBookingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MyBookingsFragment.
     */
    public static MyBookingsFragment newInstance(String id, String dateFrom, String dateTo, String dateFromDescr, String dateToDescr) {
        // Stores all five strings in the arguments Bundle rather than in fields, so they come back
        // when the framework recreates the fragment and onCreate runs again.
        MyBookingsFragment fragment = new MyBookingsFragment();
        Bundle args = new Bundle();
        args.putString(CLUB_ID, id);
        args.putString(DATE_FROM, dateFrom);
        args.putString(DATE_TO, dateTo);
        args.putString(DATE_FROM_DESCR, dateFromDescr);
        args.putString(DATE_TO_DESCR, dateToDescr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only if the fragment was built without newInstance. In that case
        // the empty-string defaults stay and are sent as the club and dates.
        if (getArguments() != null) {
            clubid = getArguments().getString(CLUB_ID);
            dateFrom = getArguments().getString(DATE_FROM);
            dateTo = getArguments().getString(DATE_TO);
            dateFromDescr = getArguments().getString(DATE_FROM_DESCR);
            dateToDescr = getArguments().getString(DATE_TO_DESCR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_bookings, container, false);
        try {
            // Private preferences file. Its user id and token entries are read later in getParams,
            // not here.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            // Must come first: it finds the views and builds the initial adapter that the
            // following calls dereference.
            setViews();
            // The defaults are fields on the fragment instance and survive view recreation. So
            // today's date is captured only on the first view creation of this instance, while
            // the header dates are written on every view creation.
            if (dayDefault == 0 && monthDefault == 0 && yearDefault == 0) {
                setCurrentDate();
            }
            // Shows the current range text. After the user has picked dates, the Descr fields
            // already hold the picked values, so a recreated view keeps them.
            txtFrom.setText(dateFromDescr);
            txtTo.setText(dateToDescr);
            setListeners();
            // Sends the request with the current range. setFilters runs after it, and the
            // spinner's first callback is then swallowed through spinnerFirst rather than starting
            // a second fetch.
            getBookings();
            setFilters();

            General.setIncludeHeaderLayout(view, "MY BOOKINGS", 1, true, R.drawable.clubs_top);

            Analytics.sendScreen("MY BOOKINGS");

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setViews() {
        try {
            // onDestroyView sets list to null, so a fresh empty list is needed here before the
            // adapter is built on it when the view is created again.
            if (list == null) {
                list = new ArrayList<>();
            }
            spinner = view.findViewById(R.id.bookings_filters_spinner);
            layoutDateFrom = view.findViewById(R.id.layout_booking_from);
            layoutDateTo = view.findViewById(R.id.layout_booking_to);
            layoutSearchBookings = view.findViewById(R.id.layout_booking_search);
            txtFrom = view.findViewById(R.id.txt_book_from);
            txtTo = view.findViewById(R.id.txt_book_to);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView = view.findViewById(R.id.recycler_my_bookings);
            // Shows an empty list until getBookings replaces the adapter with the sectioned one.
            adapter = new MyBookingsAdapter(list);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            // New header list for this view. getBookings replaces it again before each request.
            sections = new ArrayList<>();
            TextView txt = view.findViewById(R.id.booking_text);
            txt.setTypeface(General.getLightTypeface());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setCurrentDate() {
        try {

            // Reads the device clock in the default time zone. Calendar.MONTH is zero-based, so
            // January is stored as 0.
            Calendar calendar = Calendar.getInstance();
            dayDefault = calendar.get(Calendar.DAY_OF_MONTH);
            monthDefault = calendar.get(Calendar.MONTH);
            yearDefault = calendar.get(Calendar.YEAR);

            txtFrom.setText(dateFromDescr);
            txtTo.setText(dateToDescr);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setCurrentDate: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            layoutDateFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens on the captured default date. setMaxDate blocks days after the
                        // current moment inside the picker itself, and datePickerListenerFrom
                        // checks the chosen day a second time.
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, datePickerListenerFrom, yearDefault, monthDefault, dayDefault);
                        DatePicker datePicker = dialog.getDatePicker();
                        datePicker.setMaxDate(System.currentTimeMillis());
                        dialog.show();
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });
            layoutDateTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Same setup as the From picker, but results go to datePickerListenerTo.
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, datePickerListenerTo, yearDefault, monthDefault, dayDefault);
                        DatePicker datePicker = dialog.getDatePicker();
                        datePicker.setMaxDate(System.currentTimeMillis());
                        dialog.show();
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });
            layoutSearchBookings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Ignores taps until the previous search has finished and cleared
                        // searchClicked.
                        if (!searchClicked) {
                            loaded = false;
                            // Resets the filter to All. loaded is cleared first, so if the spinner
                            // reports this selection, onItemSelected does nothing instead of
                            // starting its own fetch.
                            spinner.setSelection(0);
                            searchClicked = true;
                            getBookings();
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setListeners: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setAdapterListeners() {
        // adapter is null after onDestroyView. It is also replaced on every filter change, so this
        // must be called again each time a new adapter is set.
        if (adapter != null) {
            adapter.setOnMenuItemClickListener(new MyBookingsAdapter.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {

                        // Uses shownList, not list, because the filtered adapters number their
                        // rows from 0 within their own status list. A player_status other than
                        // "1", including the empty string optString returns for a missing key,
                        // shows the not-visible message instead.
                        if (shownList.get(position).getPlayerStatus().equals("1")) {
                            if (mListener != null) {
                                // Leaving for the profile destroys this view. Re-arming the flag
                                // makes the recreated spinner's initial callback get swallowed
                                // instead of triggering a fetch.
                                spinnerFirst = true;
                                mListener.goToUserProfile("replace", "view", shownList.get(position).getPlayerId());
                            }
                        } else {
                            MyMessage.showStatusMessages("This player profile is not visible", MyMessage.MSG_LENGTH, 0);
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onItemClick: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }
                }
            });
        }
    }

    /**
     * Accepts a day only if it is on or before the captured default date, then stores it as both
     * the request value and the display text.
     */
    DatePickerDialog.OnDateSetListener datePickerListenerFrom = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            try {
                // Compares year, then month, then day against the defaults. With defaults of day
                // 14, month index 2 and some year Y, a pick of day 15 in month index 2 of Y is
                // rejected, while day 14 of that month or any day of month index 1 is accepted.
                if (selectedYear < yearDefault || (selectedYear == yearDefault && selectedMonth < monthDefault) || (selectedYear == yearDefault && selectedMonth == monthDefault && selectedDay <= dayDefault)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(selectedYear, selectedMonth, selectedDay);
                    // selectedMonth is zero-based, hence the +1. Day 7 of month index 0 becomes
                    // "7-1-" followed by the year, with no zero padding.
                    String dateToServer = "" + selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear;
                    // "MMM" uses the default locale, so in an English locale day 7 of month index
                    // 0 displays as "7 Jan" followed by the year.
                    String dateToText = "" + selectedDay + " " + new SimpleDateFormat("MMM").format(calendar.getTime()) + " " + selectedYear;
                    dateFrom = dateToServer;
                    dateFromDescr = dateToText;
                    txtFrom.setText(dateFromDescr);
                } else {
                    MyMessage.showBottomGeneralMessage("Please choose a valid date.");
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "onDateSet: ", e);
                }
                Analytics.sendCrashReport(e);
            }
        }
    };

    /**
     * Applies the same acceptance rule and formats as the From listener, but writes dateTo and
     * dateToDescr. Nothing compares the two dates here, and the new values reach the server only
     * at the next getBookings.
     */
    DatePickerDialog.OnDateSetListener datePickerListenerTo = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            try {
                if (selectedYear < yearDefault || (selectedYear == yearDefault && selectedMonth < monthDefault) || (selectedYear == yearDefault && selectedMonth == monthDefault && selectedDay <= dayDefault)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(selectedYear, selectedMonth, selectedDay);
                    String dateToServer = "" + selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear;
                    String dateToText = "" + selectedDay + " " + new SimpleDateFormat("MMM").format(calendar.getTime()) + " " + selectedYear;
                    dateTo = dateToServer;
                    dateToDescr = dateToText;
                    txtTo.setText(dateToDescr);
                } else {
                    MyMessage.showBottomGeneralMessage("Please choose a valid date.");
                }
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "onDateSet: ", e);
                }
                Analytics.sendCrashReport(e);
            }
        }
    };


    private void getBookings() {
        try {
            // Without a network, no lists are reset and the error screen is opened instead.
            if (General.isNetworkAvailable()) {

                // New list objects rather than cleared ones, so any adapter made by the spinner
                // keeps the old list it was given while this request fills the new ones.
                list = null;
                list = new ArrayList<>();

                listAccepted = null;
                listAccepted = new ArrayList<>();

                listDeclined = null;
                listDeclined = new ArrayList<>();

                listNotAnswer = null;
                listNotAnswer = new ArrayList<>();

                // Detaches the old adapter so the previous results vanish while the new request is
                // pending.
                recyclerView.setAdapter(null);
                sections = null;
                sections = new ArrayList<>();
                // Fresh adapter over the new empty list. shownList follows it so that clicks made
                // before the response index the right list.
                adapter = new MyBookingsAdapter(list);
                shownList = list;

                String url = getString(R.string.my_club_bookings);
                StringRequest jsObjRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before anything else, so the search row works again whichever
                        // branch runs below.
                        searchClicked = false;
                        // recyclerView is null once onDestroyView has run. A response arriving
                        // after that is dropped.
                        if (recyclerView == null) {
                            return;
                        }
                        try {

                            JSONObject json = new JSONObject(response);
                            JSONArray jsonArray;
                            JSONObject jsonObject;
                            boolean noData = false;
                            if (Constants.DEBUG_MODE) {
                                Log.d(TAG, "onResponse() returned: " + json);
                            }

                            // A response object with no keys at all goes straight to the
                            // no-bookings layout.
                            if (json.length() >= 1) {

                                if (json.has("accept")) {
                                    jsonArray = new JSONArray(json.getString("accept"));
                                    if (jsonArray.length() >= 1) {
                                        noData = true;
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            jsonObject = jsonArray.getJSONObject(i);
                                            // getString throws JSONException when a key is
                                            // missing, which sends the whole response to the catch
                                            // below, where it is shown as no bookings. Only
                                            // player_status uses optString, which yields an empty
                                            // string when the key is absent.
                                            listAccepted.add(new MyBookingsList(jsonObject.getString("player_id"), jsonObject.getString("player"), jsonObject.getString("player_img"), jsonObject.optString("player_status"), jsonObject.getString("date"), jsonObject.getString("hour_from"), jsonObject.getString("hour_to")));
                                        }
                                    }
                                }

                                if (json.has("decline")) {
                                    jsonArray = new JSONArray(json.getString("decline"));
                                    if (jsonArray.length() >= 1) {
                                        noData = true;
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            jsonObject = jsonArray.getJSONObject(i);
                                            listDeclined.add(new MyBookingsList(jsonObject.getString("player_id"), jsonObject.getString("player"), jsonObject.getString("player_img"), jsonObject.optString("player_status"), jsonObject.getString("date"), jsonObject.getString("hour_from"), jsonObject.getString("hour_to")));
                                        }
                                    }
                                }

                                if (json.has("not_answer")) {
                                    jsonArray = new JSONArray(json.getString("not_answer"));
                                    if (jsonArray.length() >= 1) {
                                        noData = true;
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            jsonObject = jsonArray.getJSONObject(i);
                                            listNotAnswer.add(new MyBookingsList(jsonObject.getString("player_id"), jsonObject.getString("player"), jsonObject.getString("player_img"), jsonObject.optString("player_status"), jsonObject.getString("date"), jsonObject.getString("hour_from"), jsonObject.getString("hour_to")));
                                        }
                                    }
                                }

                                // Headers are added in status order, each recording list.size()
                                // before its group is appended. For example, 2 accepted, 3
                                // declined and 1 not answered give headers at 0, 2 and 5 and a
                                // list of 6.
                                if (listAccepted.size() > 0) {
                                    sections.add(new MyBookingsSectionsAdapter.Section(0, "Accepted"));
                                    for (int i = 0; i < listAccepted.size(); i++) {
                                        list.add(listAccepted.get(i));
                                    }
                                }

                                if (listDeclined.size() > 0) {
                                    sections.add(new MyBookingsSectionsAdapter.Section(list.size(), "Declined"));
                                    for (int i = 0; i < listDeclined.size(); i++) {
                                        list.add(listDeclined.get(i));
                                    }
                                }

                                if (listNotAnswer.size() > 0) {
                                    sections.add(new MyBookingsSectionsAdapter.Section(list.size(), "Not Answered"));
                                    for (int i = 0; i < listNotAnswer.size(); i++) {
                                        list.add(listNotAnswer.get(i));
                                    }
                                }

                                // Despite its name, noData ends true when at least one status
                                // array had entries. False here means all three were absent or
                                // empty.
                                if (!noData) {
                                    recyclerView.setVisibility(View.GONE);
                                    General.setIncludeNoDataLayout(view, getString(R.string.no_bookings_error), true);
                                } else {
                                    loaded = true;
                                    // A zero-length array of the right size just gives toArray its
                                    // element type. The section headers are laid over the plain
                                    // adapter, which still holds list.
                                    MyBookingsSectionsAdapter.Section[] dummy = new MyBookingsSectionsAdapter.Section[sections.size()];
                                    MyBookingsSectionsAdapter mySections = new MyBookingsSectionsAdapter(getContext(), R.layout.bookings_section, R.id.txt_my_bookings_section_desc, adapter);
                                    mySections.setSections(sections.toArray(dummy));
                                    General.setIncludeNoDataLayout(view, "", false);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    recyclerView.setAdapter(mySections);
                                    // The plain adapter was built while list was empty, so it is
                                    // told that list has since been filled.
                                    adapter.notifyDataSetChanged();
                                    // The new adapter needs the row click listener attached.
                                    setAdapterListeners();
                                }

                            } else {
                                // Handles an empty JSON object. recyclerView was already checked
                                // at the top of onResponse, so this check only repeats that guard.
                                if (recyclerView != null) {
                                    recyclerView.setVisibility(View.GONE);
                                }
                                General.setIncludeNoDataLayout(view, getString(R.string.no_bookings_error), true);
                            }

                        } catch (JSONException e) {
                            // Reached on malformed JSON or a missing required key. Any status
                            // lists filled before the failure remain, but loaded stays false, so
                            // the spinner cannot show them.
                            searchClicked = false;
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onResponse: ", e);
                            }
                            if (recyclerView != null) {
                                recyclerView.setVisibility(View.GONE);
                            }
                            General.setIncludeNoDataLayout(view, getString(R.string.no_bookings_error), true);
                            Analytics.sendCrashReport(e);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure clears the search guard and shows the
                        // no-bookings layout instead of an error message.
                        searchClicked = false;
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onErrorResponse: ", error);
                        }
                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.GONE);
                        }
                        // getString on resources needs an attached fragment. Without this check,
                        // an error arriving after detach would throw inside the callback.
                        if (isAdded()) {
                            General.setIncludeNoDataLayout(view, getString(R.string.no_bookings_error), true);
                        }
                        Analytics.sendCrashReport(error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley form-encodes this map as the POST body. It is built when the
                        // request is sent, so it picks up the date fields as they are at that
                        // moment.
                        Map<String, String> params = new HashMap<>();
                        params.put("club_id", clubid);
                        params.put("from", dateFrom);
                        params.put("to", dateTo);
                        // Missing preferences are sent as empty strings, so the request is still
                        // made.
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        String token = prefs.getString("tennis_book.user_token","");
                        params.put("user_token", General.decryptToken(token));
                        if (Constants.DEBUG_MODE) {
                            // The session token is kept out of the log
                            Map<String, String> logged = new HashMap<>(params);
                            logged.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + logged);
                        }
                        return params;
                    }
                };
                // Queued through the shared MyRequests helper with caching turned off, and tagged
                // with this class's name.
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(jsObjRequest, getClass().getName());
            } else {
                // Clears the guard so the user can try again once the network is back.
                searchClicked = false;
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            // Any unexpected failure while setting up the request also releases the search guard.
            searchClicked = false;
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getBookings: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setFilters() {
        try {
            // filters is a field that outlives the view, and this runs on every onCreateView.
            // Without clear, the four labels would be added again each time.
            filters.clear();
            filters.add("All");
            filters.add("Accepted");
            filters.add("Declined");
            filters.add("Not Answered");

            MyAdapter spinnerArrayAdapter = new MyAdapter(getContext(), R.layout.custom_spinner, filters);
            spinner.setAdapter(spinnerArrayAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        // Swallows exactly one callback after each arming. Later selections act
                        // only once a successful load has set loaded.
                        if (spinnerFirst) {
                            spinnerFirst = false;
                        } else {
                            if (loaded) {
                                if (pos == 0) {
                                    // All reloads from the server rather than restoring list,
                                    // which rebuilds the sections and resets shownList.
                                    getBookings();
                                } else if (pos == 1) {
                                    // An empty status list hides the recycler and shows a message.
                                    // A non-empty one gets a plain adapter with no headers, and
                                    // shownList follows it for clicks.
                                    if (listAccepted.size() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        adapter = new MyBookingsAdapter(listAccepted);
                                        shownList = listAccepted;
                                        recyclerView.setAdapter(adapter);
                                        setAdapterListeners();
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        // The qualified name is needed because onItemSelected's
                                        // own view parameter shadows the fragment's view field.
                                        General.setIncludeNoDataLayout(MyBookingsFragment.this.view, "There are no accepted bookings between these dates", true);
                                    }
                                } else if (pos == 2) {
                                    if (listDeclined.size() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        adapter = new MyBookingsAdapter(listDeclined);
                                        shownList = listDeclined;
                                        recyclerView.setAdapter(adapter);
                                        setAdapterListeners();
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        General.setIncludeNoDataLayout(MyBookingsFragment.this.view, "There are no declined bookings between these dates", true);
                                    }
                                } else if (pos == 3) {
                                    if (listNotAnswer.size() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        adapter = new MyBookingsAdapter(listNotAnswer);
                                        shownList = listNotAnswer;
                                        recyclerView.setAdapter(adapter);
                                        setAdapterListeners();
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        General.setIncludeNoDataLayout(MyBookingsFragment.this.view, "There are no not answered bookings between these dates", true);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Unlike the other handlers, failures here are only logged in debug builds
                        // and are not reported to Analytics.
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onItemSelected: ", e);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setSpinner: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Spinner adapter that draws both the closed spinner and its dropdown rows with the same
     * custom layout and light typeface.
     */
    private class MyAdapter extends ArrayAdapter<String> {
        private MyAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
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
         * Inflates a new row on every call instead of reusing convertView. The label comes from
         * filters at the same position as the spinner item.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View row = null;
            try {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(R.layout.custom_spinner, parent, false);
                TextView label = row.findViewById(R.id.text_main_seen);
                label.setTypeface(General.getLightTypeface());
                label.setText(filters.get(position));
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "getCustomView: ", e);
                }
                Analytics.sendCrashReport(e);
            }
            // Returns null if inflation or the lookup failed, after the error has been reported.
            return row;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach when the host activity cannot receive profile navigation requests.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that a row click after detach skips navigation, since onItemClick checks for
        // null.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the recycled holders and releases view references. Fields such as the date
        // defaults, filters and the status lists stay on the instance for the next onCreateView.
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
            recyclerView = null;
        }

        if (layoutManager != null) {
            layoutManager = null;
        }

        if (adapter != null) {
            adapter = null;
        }

        // setViews creates a new list when the view is built again, and getBookings replaces it
        // before each request.
        if (list != null) {
            list = null;
        }

    }
}
