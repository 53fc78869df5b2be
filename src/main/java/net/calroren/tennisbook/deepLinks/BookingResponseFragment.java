/*
 * Shows one court booking, passed in as a JSON string, and lets the receiving side accept, decline
 * or mark it as spam, or adds an accepted, upcoming booking to the device calendar. onCreateView
 * fills the booking views from the arguments, then asks the server for the club's details through
 * Volley and fills the club card when the reply arrives. The mode argument picks the layout:
 * "answer" shows the three response buttons, and any other value shows the booking's status text
 * plus, for an accepted booking dated today or later, a calendar button. Saving to the calendar
 * takes several steps: a confirmation dialog activity, then a runtime permission request if
 * needed, then inserting an event and a reminder through the calendar provider. Fields carry state
 * between these steps, such as the club id read from the booking and the club phone number read
 * from the server reply.
 */
package net.calroren.tennisbook.deepLinks;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.dialogs.MyGeneralAlertDialogActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.landing.LandingActivity;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static net.calroren.tennisbook.Constants.DEBUG_MODE;

/**
 * Lifecycle order matters here: onAttach sets the listener, onCreate reads the arguments, and
 * onCreateView binds and fills the views. The calendar flow later resumes through onActivityResult
 * and onRequestPermissionsResult.
 */
public class BookingResponseFragment extends Fragment {
    private static final String TAG = "bookingResponseFragment";
    /**
     * Keys of the arguments bundle; newInstance writes them and onCreate reads them back.
     */
    private static final String INFO = "info";
    private static final String FROM = "from";
    private static final String MODE = "mode";
    private static final String TOKEN = "token";

    /**
     * Request code for the confirmation dialog started in askToSaveEvent; onActivityResult acts
     * only on this code.
     */
    private static final int SAVE_TO_CALENDAR_CODE = 43;
    /**
     * Request code passed to requestPermissions in saveToCalendar and matched in
     * onRequestPermissionsResult.
     */
    private static final int CALENDAR_PERMISSIONS = 302;
    /**
     * Booking as a JSON string; setItems, onActivityResult and onRequestPermissionsResult each
     * parse it again. An empty string leaves every booking view unfilled.
     */
    private String info;
    private String from;
    /**
     * "answer" selects the response layout; any other value selects the status layout, in
     * setViews, setItems and saveToCalendar alike.
     */
    private String mode;
    /**
     * Set from the booking's club_id in setItems and posted by getRequestedDataForView; it stays
     * empty if the booking has no such key.
     */
    private String clubId = "";
    /**
     * Sent with the chosen response in bookingPost.
     */
    private String token;
    /**
     * Thumbnail URL of the club's main image; stays empty until setProfileImage finds an entry
     * marked as main.
     */
    private String clubimgthumb = "";
    /**
     * Phone number and country code come from the club reply and are joined when dialing; both
     * stay empty until that reply is applied.
     */
    private String phone = "";
    private String country_code = "";

    private TextView txtBookDate;

    private TextView txtPlayer1;
    private TextView txtPlayer2;
    private TextView txtSetTimeFrom;
    private TextView txtSetTimeTo;
    private TextView viewDescr;

    private TextView txtClubName;
    private TextView txtClubAddress;
    private TextView txtClubMembers;
    private TextView txtClubCourts;
    private TextView txtClubAverage;
    private TextView txtClubScoreUsers;

    private ImageView imgPlayer1;
    private ImageView imgPlayer2;
    private ImageView imgClub;
    private ImageView imgPl1Nation;
    private ImageView imgPl2Nation;
    private ImageView imgClubPhone;

    private LinearLayout layoutAccept;
    private LinearLayout layoutDecline;
    private LinearLayout layoutSpam;
    private LinearLayout layoutBookResponse;
    private LinearLayout layoutBookCalendar;
    private LinearLayout layout_bottom;

    /**
     * Private preferences that hold the user id, the stored user token and the cached countries
     * list read by this fragment.
     */
    private SharedPreferences prefs;

    /**
     * Set in onAttach and cleared in onDetach; goBack does nothing while it is null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Root of the inflated layout; setViews finds every child view through it.
     */
    private View view;

    /**
     * Looked up only on tablets, so each use is guarded by General.isTablet().
     */
    private ImageView imgPlayerIcon;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BookingResponseFragment.
     */
    public static BookingResponseFragment newInstance(String info, String from, String mode,String token) {
        // The values travel in the arguments bundle so they survive the system recreating the
        // fragment; onCreate reads them back from there.
        BookingResponseFragment fragment = new BookingResponseFragment();
        Bundle args = new Bundle();
        args.putString(INFO, info);
        args.putString(FROM, from);
        args.putString(MODE, mode);
        args.putString(TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all four fields stay null.
        if (getArguments() != null) {
            info = getArguments().getString(INFO);
            from = getArguments().getString(FROM);
            mode = getArguments().getString(MODE);
            token = getArguments().getString(TOKEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_booking_response, container, false);
        // The order matters: setViews must bind the widgets before setItems writes into them, and
        // setItems must set clubId before the club request is sent. An exception stops the
        // remaining steps and is reported, but the partly filled view is still returned.
        try{
            prefs = getActivity().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            setViews();
            setItems();
            getRequestedDataForView();
            setListeners();
            General.setIncludeHeaderLayout(view, getString(R.string.booking_response_title),
                    0, true, R.drawable.clubs_top);
            Analytics.sendScreen(getString(R.string.booking_response_title));
        }catch (Exception e){
            if(DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
        return view;
    }


    private void setViews() {
        try {
            txtBookDate = (TextView) view.findViewById(R.id.txt_book_date);
            txtSetTimeFrom = (TextView) view.findViewById(R.id.txt_set_book__from_time);
            txtSetTimeTo = (TextView) view.findViewById(R.id.txt_set_book__to_time);
            txtPlayer2 = (TextView) view.findViewById(R.id.txt_pl2_match);
            txtPlayer1 = (TextView) view.findViewById(R.id.txt_pl1_match);
            txtClubAddress = (TextView) view.findViewById(R.id.txt_club_address);
            txtClubMembers = (TextView) view.findViewById(R.id.txt_profile_members_num);
            txtClubCourts = (TextView) view.findViewById(R.id.txt_profile_courts_num);
            txtClubAverage = (TextView) view.findViewById(R.id.txt_rate);
            txtClubScoreUsers = (TextView) view.findViewById(R.id.txt_users_rate);
            txtClubName = (TextView) view.findViewById(R.id.club_name);
            viewDescr = (TextView) view.findViewById(R.id.descr_text);
            // Used only to set its typeface, so it is kept as a local rather than a field.
            TextView detailsDescr = (TextView) view.findViewById(R.id.invite_details_descr);
            detailsDescr.setTypeface(General.getMediumTypeface());
            txtPlayer1.setTypeface(General.getLightTypeface());
            txtPlayer2.setTypeface(General.getLightTypeface());
            txtClubName.setTypeface(General.getLightTypeface());
            viewDescr.setTypeface(General.getLightTypeface());
            txtBookDate.setTypeface(General.getLightTypeface());

            imgPlayer1 = (ImageView) view.findViewById(R.id.player1_img);
            imgPlayer2 = (ImageView) view.findViewById(R.id.player2_img);
            imgPl1Nation = (ImageView) view.findViewById(R.id.img_nation_pl1);
            imgPl2Nation = (ImageView) view.findViewById(R.id.img_nation_pl2);
            imgClub = (ImageView) view.findViewById(R.id.img_club_pic);
            imgClubPhone = (ImageView) view.findViewById(R.id.img_profile_contact);

            // The player icon is looked up only on tablets; phones never touch this view.
            if (General.isTablet()) {
                imgPlayerIcon =(ImageView) view.findViewById(R.id.player_Icon);
            }

            layoutBookResponse = (LinearLayout) view.findViewById(R.id.layoutbook_response);
            layoutBookCalendar = (LinearLayout) view.findViewById(R.id.layoutbook_calendar);
            layoutAccept = (LinearLayout) view.findViewById(R.id.layout_accept_book);
            layoutDecline = (LinearLayout) view.findViewById(R.id.layout_decline_book);
            layoutSpam = (LinearLayout) view.findViewById(R.id.layout_spam_book);
            layout_bottom = (LinearLayout) view.findViewById(R.id.layoutbook_bottom);
            // Answer mode shows the response buttons and the bottom bar and hides the tablet
            // player icon. Otherwise the bottom bar starts hidden, and toShowCalendar may show it
            // again when setItems runs for an accepted booking.
            if (mode.equals("answer")) {
                layoutBookResponse.setVisibility(View.VISIBLE);
                layout_bottom.setVisibility(View.VISIBLE);
                if (General.isTablet()) {
                    imgPlayerIcon.setVisibility(View.GONE);
                }
            }else {
                layout_bottom.setVisibility(View.GONE);
            }
        }catch (Exception e){
            if(DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            // The three buttons post the same token with different status ids, 1 to accept, 2 to
            // decline and 3 to mark as spam; bookingPost reacts to the reply according to the id.
            layoutAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookingPost(1, token);
                }
            });
            layoutDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookingPost(2, token);
                }
            });
            layoutSpam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookingPost(3,token);
                }
            });

            // Only opens the confirmation dialog; the save itself starts in onActivityResult once
            // the user confirms.
            layoutBookCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    askToSaveEvent();
                }
            });

            imgClubPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Country code and phone are concatenated as they are; before the club
                        // reply arrives both are empty and the dialer opens with no number.
                        // ACTION_DIAL only opens the dialer with the number filled in and needs no
                        // call permission; if no app handles it, the exception is caught and a
                        // message is shown.
                        String tel = country_code + phone;
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + tel));
                        startActivity(callIntent);
                    } catch (Exception e) {
                        if(DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        MyMessage.showStatusMessages("This feature is not supported on your device.", MyMessage.MSG_LENGTH, 0);
                    }
                }
            });

        }catch (Exception e){
            if(DEBUG_MODE) {
                Log.e(TAG, "setListeners: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setItems() {
        // info must not be null here; an empty string skips all filling. Each key is checked with
        // has, so a missing key leaves its view unchanged.
        if (!info.equals("")) {
            try {
                JSONObject json = new JSONObject(info);
                if (json.length() > 0) {
                    if (json.has("club_id")) {
                        clubId = json.getString("club_id");
                    }
                    if (json.has("user_name")) {
                        txtPlayer1.setText(json.getString("user_name"));
                    }
                    if (json.has("opponent_name")) {
                        txtPlayer2.setText(json.getString("opponent_name"));
                    }
                    if (json.has("date")) {
                        txtBookDate.setText(json.getString("date"));
                    }
                    if (json.has("match_hour")) {
                        txtSetTimeFrom.setText(json.getString("match_hour"));
                    }
                    if (json.has("match_hour_to")) {
                        txtSetTimeTo.setText(json.getString("match_hour_to"));
                    }
                    // The memory policies make Picasso skip its memory cache for both reading and
                    // storing these round-cropped player images.
                    if (json.has("user_img")) {
                        Picasso.with(App.getAppContext())
                                .load(json.getString("user_img"))
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                .into(imgPlayer1);
                    }
                    if (json.has("opponent_img")) {
                        Picasso.with(App.getAppContext())
                                .load(json.getString("opponent_img"))
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                .into(imgPlayer2);
                    }
                    // Flags come from the countries list cached in preferences, a JSON array of
                    // objects with id and icon. A missing cache gives an empty string, and the
                    // JSONArray constructor throws on it; the catch below means only the flag is
                    // skipped. The loop does not stop at a match, so every entry with the same id
                    // loads into the view.
                    if (json.has("opponent_nation")){
                        try{
                            String all_countries = prefs.getString("tennis_book.countries_response", "");
                            JSONArray countriesParent = new JSONArray(all_countries);
                            for (int i = 0; i < countriesParent.length(); i++) {
                                JSONObject jsonCountry = countriesParent.getJSONObject(i);
                                String idOpponent = json.getString("opponent_nation");
                                if (idOpponent.equals(jsonCountry.getString("id"))){
                                    Picasso.with(getContext())
                                            .load(jsonCountry.getString("icon"))
                                            .into(imgPl2Nation);
                                }
                            }
                        }catch (
                                JSONException ex) {
                            if(DEBUG_MODE) {
                                Log.e(TAG, "setViewProfile: ", ex);
                            }
                        }
                    }
                    // Unlike the opponent's key, user_nation is read without a has check. If it is
                    // missing, getString throws on the first entry, and the catch leaves the
                    // player-1 flag empty. With an empty countries array the loop never reads the
                    // key at all.
                    try{
                        String all_countries = prefs.getString("tennis_book.countries_response", "");
                        JSONArray countriesParent = new JSONArray(all_countries);
                        for (int i = 0; i < countriesParent.length(); i++) {
                            JSONObject jsonCountry = countriesParent.getJSONObject(i);
                            String idOwner = json.getString("user_nation");
                            if (idOwner.equals(jsonCountry.getString("id"))){
                                Picasso.with(getContext())
                                        .load(jsonCountry.getString("icon"))
                                        .into(imgPl1Nation);
                            }
                        }
                    }catch (JSONException ex) {
                        if(DEBUG_MODE) {
                            Log.e(TAG, "setViewProfile: ", ex);
                        }
                    }
                    // The status ids match those sent by bookingPost: "1" accepted, "2" declined,
                    // "3" spam. Any other value leaves the description as the layout set it. Only
                    // an accepted booking calls toShowCalendar, which parses the date text set
                    // above, so the date must be filled before this point.
                    if (!mode.equals("answer")){
                        if (json.has("status_id")) {
                            if (json.getString("status_id").equals("1")) {
                                viewDescr.setText("Club owner Accepted your Booking.");
                                toShowCalendar();
                            }else if (json.getString("status_id").equals("2")){
                                viewDescr.setText("Club owner Declined your Booking.");
                            }else if (json.getString("status_id").equals("3")) {
                                viewDescr.setText("Club owner Declined your Booking as Spam.");
                            }
                        }
                    }else {
                        viewDescr.setText("Please select how you want to respond to this booking");
                    }
                }
            } catch (JSONException e) {
                if(DEBUG_MODE) {
                    Log.e(TAG, "setItems: ", e);
                }
                Analytics.sendCrashReport(e);
            }
        }
    }
    /**
     * Club details load asynchronously, and Volley delivers the reply on the main thread, where
     * setClub fills the club card. Without a network an error screen opens and the club card stays
     * unfilled.
     */
    private void getRequestedDataForView() {
        try {
            if (General.isNetworkAvailable()) {
                String viewClubUrl = getResources().getString(R.string.view_club);
                StringRequest strReq = new StringRequest(Request.Method.POST, viewClubUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (DEBUG_MODE) {
                            Log.d(TAG, "onResponse() returned: " + response);
                        }
                        try {
                            JSONObject jsonParent = new JSONObject(response);
                            if (response.length() > 0) {
                                setClub(jsonParent);
                            }
                        } catch (JSONException e) {
                            if(DEBUG_MODE) {
                                Log.e(TAG, "onResponse: ", e);
                            }
                            Analytics.sendCrashReport(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    // Failures are only logged, so the club card keeps whatever it showed before
                    // and phone stays empty.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (DEBUG_MODE) {
                            Log.e(TAG, "onResponse: ", error);
                        }

                    }
                }) {
                    // Volley calls getParams when it sends the request, so clubId and the stored
                    // credentials are read at that moment, not when the request object is built.
                    @Override
                    protected Map<String, String> getParams() {
                        // Posting parameters to view club url
                        Map<String, String> params = new HashMap<>();
                        params.put("club_id", clubId);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (DEBUG_MODE) {
                            Log.d(TAG, "getParams() returned: " + params);
                        }
                        return params;
                    }
                };
                // Adding request to request queue
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(strReq, this.getClass().getName()); // Volley Requests
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        }catch (Exception e){
            if(DEBUG_MODE) {
                Log.e(TAG, "getRequestedDataForView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * getString throws on any missing key, which skips every field after it. Phone and country
     * code are read last, so they stay empty if any earlier key is absent.
     */
    private void setClub(JSONObject json) {
        try {
            if (json.length() > 0) {
                txtClubName.setText(json.getString("title"));
                txtClubName.setTypeface(General.getMediumTypeface());
                setProfileImage(json.getJSONArray("images"), json);
                setScores(json);

                txtClubAddress.setText(json.getString("street"));
                txtClubAddress.setTypeface(General.getLightTypeface());

                String members = "Members: " + json.getString("members");
                txtClubMembers.setText(members);
                txtClubMembers.setTypeface(General.getLightTypeface());
                String courts = "Courts: " + json.getString("courts");
                txtClubCourts.setText(courts);
                txtClubCourts.setTypeface(General.getLightTypeface());
                phone = json.getString("phone");
                country_code = json.getString("country_code");
            }
        } catch (JSONException e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setClubItems: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }
    /**
     * Picks the first image entry whose ismain is "1" and stops there; for example, if only the
     * second of three entries is marked, its url_thumb is used. The thumbnail is loaded only if it
     * is longer than three characters; otherwise, and when the array is empty, the club's
     * "no-image" URL is used if present.
     */
    private void setProfileImage(JSONArray jsonParent, JSONObject jobj) {
        try {
            if (jsonParent.length() > 0) {
                if (DEBUG_MODE) {
                    Log.d(TAG, "setProfileImage() returned: " + jsonParent);
                }
                for (int i = 0; i < jsonParent.length(); i++) {
                    JSONObject jsonChild = jsonParent.getJSONObject(i);
                    String ismain = jsonChild.getString("ismain");
                    if (ismain.equals("1")){
                        clubimgthumb = jsonChild.getString("url_thumb");
                        break;
                    }
                }
                // If an earlier call already set clubimgthumb and no entry is marked main this
                // time, the old value is still used, because the field is never reset.
                if (!clubimgthumb.equals("") && clubimgthumb.length() > 3) {
                    Picasso.with(getContext())
                            .load(clubimgthumb)
                            .transform(new CircleTransform())
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                            .into(imgClub);
                } else {
                    if (jobj.has("no-image")) {
                        Picasso.with(getContext())
                                .load(jobj.getString("no-image"))
                                .transform(new CircleTransform())
                                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                .into(imgClub);
                    }
                }
            } else {
                if (jobj.has("no-image")) {
                    Picasso.with(getContext())
                            .load(jobj.getString("no-image"))
                            .transform(new CircleTransform())
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                            .into(imgClub);
                }
            }
        } catch (JSONException e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "setProfileImage: ", e);
            }
            // Reached when an entry lacks ismain or url_thumb. This falls back to "no-image"; if
            // that key is also missing, the first exception is the one reported.
            try {
                Picasso.with(getContext())
                        .load(jobj.getString("no-image"))
                        .transform(new CircleTransform())
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .into(imgClub);
            } catch (JSONException ex) {
                if(DEBUG_MODE) {
                    Log.e(TAG, "setProfileImage: ", ex);
                }
                Analytics.sendCrashReport(e);
            }
        }
    }
    /**
     * Display club scores
     * @param jobj with json data
     */
    private void setScores(JSONObject jobj) {
        try {
            // user_voted is a numeric string used for singular or plural: "1" gives "(1 User)",
            // while "4" or "0" gives "(4 Users)" or "(0 Users)".
            if (jobj.has("user_voted")) {
                String s;
                if (Integer.parseInt(jobj.getString("user_voted")) == 1) {
                    s = "(" + jobj.getString("user_voted") + " User)";
                } else {
                    s = "(" + jobj.getString("user_voted") + " Users)";
                }
                txtClubScoreUsers.setText(s);
                txtClubScoreUsers.setTypeface(General.getLightTypeface());
            }
            if (jobj.has("average")) {
                // The average is rounded to one decimal, for example "3.46" gives "3.5".
                // String.format uses the default locale, so the separator may be a comma.
                Double avr = Double.valueOf(jobj.getString("average"));
                txtClubAverage.setText(String.format("%.1f", avr));
            }
        } catch (JSONException e) {
            if(DEBUG_MODE) {
                Log.e(TAG, "setScores: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void askToSaveEvent(){
        try {
            // The dialog activity receives its texts and icon as extras. Starting it from the
            // fragment sends the result back to this fragment's onActivityResult with
            // SAVE_TO_CALENDAR_CODE.
            Intent intent = new Intent(getActivity(), MyGeneralAlertDialogActivity.class);
            intent.putExtra("msg", "Do you want to add this booking event to your device calendar.");
            intent.putExtra("btn_ok_title", "Yes");
            intent.putExtra("btn_cancel_title", "No");
            intent.putExtra("title", "BOOKING");
            intent.putExtra("icon", R.drawable.clubs_top);
            startActivityForResult(intent, SAVE_TO_CALENDAR_CODE);
        }catch (Exception e){
            if(DEBUG_MODE) {
                Log.e(TAG, "askToSaveEvent: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void toShowCalendar(){
        try{
            // Parses the text shown in txtBookDate with "dd MMM yyyy" and month names of the
            // default locale. A parse failure is caught below and leaves the calendar area as
            // setViews set it.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            Calendar calendar_book = Calendar.getInstance();
            calendar_book.setTime(dateFormat.parse(txtBookDate.getText().toString()));
            Calendar c = Calendar.getInstance();
            if (DEBUG_MODE) {
                Log.d(TAG, "toShowCalendar() returned: " +
                        "Current Month is: " + String.valueOf(c.get(Calendar.MONTH) + 1));
                Log.d(TAG, "toShowCalendar() returned: " +
                        "Book Month is: " + String.valueOf(calendar_book.get(Calendar.MONTH) + 1));
                Log.d(TAG, "toShowCalendar() returned: " +
                        "Current Date is: " + c.get(Calendar.DAY_OF_MONTH));
                Log.d(TAG, "toShowCalendar() returned: " +
                        "Book Date is: " + calendar_book.get(Calendar.DAY_OF_MONTH));
            }
            // The calendar option is offered only for bookings from today on
            boolean upcoming = c.get(Calendar.YEAR) < calendar_book.get(Calendar.YEAR)
                    || (c.get(Calendar.YEAR) == calendar_book.get(Calendar.YEAR)
                    && ((c.get(Calendar.MONTH) + 1) < (calendar_book.get(Calendar.MONTH) + 1)
                    || ((c.get(Calendar.MONTH) + 1) == (calendar_book.get(Calendar.MONTH) + 1)
                    && c.get(Calendar.DAY_OF_MONTH) <= calendar_book.get(Calendar.DAY_OF_MONTH))));
            // Compares year, then month, then day, so today counts as upcoming. With today at day
            // 10 of month 3, a booking on day 10 of month 3 is shown and one on day 9 is not,
            // while any booking in a later year is shown. Adding 1 to both months leaves the
            // comparison unchanged.
            if (upcoming){
                    layoutBookCalendar.setVisibility(View.VISIBLE);
                layout_bottom.setVisibility(View.VISIBLE);
                if (General.isTablet()) {
                    imgPlayerIcon.setVisibility(View.GONE);
                }
            }else {
                // Past bookings hide the calendar button and the whole bottom bar and show the
                // tablet player icon again.
                layoutBookCalendar.setVisibility(View.GONE);
                layout_bottom.setVisibility(View.GONE);
                if (General.isTablet()) {
                    imgPlayerIcon.setVisibility(View.VISIBLE);
                }
            }
        }catch (ParseException e){
            if(DEBUG_MODE) {
                Log.e(TAG, "toShowCalendar: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }
    /**
     * Returns the start of the given day in the default time zone, in milliseconds, or null when
     * the text does not match "dd MMM yyyy"; callers must check for null.
     */
    private static Long getCorrectDate(String text){
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            Date date = dateFormat.parse(text);
            // Get the represented date in milliseconds
            return date.getTime();
        }catch (ParseException e){
            if(DEBUG_MODE) {
                Log.e(TAG, "getCorrectDate: ", e);
            }
            Analytics.sendCrashReport(e);
        }
        return null;
    }

    /**
     * Both read and write calendar permissions must be granted; a single missing one returns
     * false.
     */
    public boolean checkCalendarPermission() {
        int res = App.getAppContext().checkCallingOrSelfPermission(android.Manifest.permission.READ_CALENDAR);
        int res2 = App.getAppContext().checkCallingOrSelfPermission(android.Manifest.permission.WRITE_CALENDAR);
        return (res == PackageManager.PERMISSION_GRANTED && res2 == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Public accessor for the host; returns the "from" argument unchanged, possibly null.
     */
    public String getFrom() {
        if (DEBUG_MODE) {
            Log.d(TAG, "getFrom() returned: " + from);
        }
        return from;
    }
    /**
     * Leaves the screen through the host's goToHome; does nothing once the fragment is detached.
     */
    private void goBack(){
        if (mListener != null) {
            mListener.goToHome();
        }
    }

    /**
     * Passing true returns the provider root with a trailing slash, so callers can append a table
     * name such as "reminders"; passing false returns the calendars table.
     */
    private String getCalendarUriBase(boolean eventUri) {
        Uri calendarURI = null;
        try {
            if (eventUri) {
                calendarURI = Uri.parse("content://com.android.calendar/");
            } else {
                calendarURI = Uri.parse("content://com.android.calendar/calendars");
            }
        } catch (Exception e) {
            if(DEBUG_MODE) {
                Log.e(TAG, "getCalendarUriBase: ", e);
            }
        }
        return calendarURI.toString();
    }

    /**
     * Without both calendar permissions this only requests them and returns, and
     * onRequestPermissionsResult calls it again after a grant. The booking must have date,
     * match_hour and match_hour_to; a missing key jumps to the JSONException handler at the end.
     */
    private void saveToCalendar(JSONObject jobj, String title) {
        try {
            if (!checkCalendarPermission()) {
                requestPermissions(new String[]{android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR}, CALENDAR_PERMISSIONS);
            } else {
                String date = jobj.getString("date");
                String fromTime = jobj.getString("match_hour");
                String toTime = jobj.getString("match_hour_to");
                Calendar cal_booking = Calendar.getInstance();
                Calendar cal_book_to = Calendar.getInstance();
                // The display date is turned into milliseconds, formatted again as "yyyy:MM:dd",
                // and joined with each "HH:mm" hour. For example, a start of "18:30" parses to
                // 18:30 local time on the booking day. If the date fails to parse, bookDate is
                // empty, both time parses fail as well, and parsed stays false.
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy:MM:dd");
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy:MM:dd HH:mm");
                Long bookMillis = getCorrectDate(date);
                boolean parsed = bookMillis != null;
                boolean saved = false;
                String bookDate = parsed ? format1.format(bookMillis) : "";
                // Defaults to the current time so setTime below always gets a value; no event is
                // inserted while parsed is false.
                Date dateFrom = new Date();
                try {
                    dateFrom = format2.parse(bookDate + " " + fromTime);
                } catch (ParseException e) {
                    parsed = false;
                    if(DEBUG_MODE) {
                        Log.e(TAG, "saveToCalendar: ", e);
                    }
                }
                Date dateTo = new Date();
                try {
                    dateTo = format2.parse(bookDate + " " + toTime);
                } catch (ParseException e) {
                    parsed = false;
                    if(DEBUG_MODE) {
                        Log.e(TAG, "saveToCalendar: ", e);
                    }
                }

                if (DEBUG_MODE) {
                    Log.d(TAG, "saveToCalendar() returned: " + "startTime: " + dateFrom.toString() + "endTime: " + dateTo.toString());
                }
                cal_booking.setTime(dateFrom);
                cal_book_to.setTime(dateTo);
                try {
                    if (!parsed) {
                        MyMessage.showStatusMessages("There was an error trying to add booking to device calendar.", MyMessage.MSG_LENGTH, 0);
                    } else if (getCalendarUriBase(true) != null) {
                        long event_id;
                        ContentResolver cr = getActivity().getContentResolver();
                        ContentValues values = new ContentValues();
                        // The event goes into calendar id 1. It has a fixed title, the caller's
                        // text as description, the club name on screen as location, and the
                        // device's default time zone. ALL_DAY 0 makes it a timed event.
                        values.put(CalendarContract.Events.CALENDAR_ID, 1);
                        values.put(CalendarContract.Events.TITLE, "Tennis Book");
                        values.put(CalendarContract.Events.DESCRIPTION, title);
                        values.put(CalendarContract.Events.EVENT_LOCATION, txtClubName.getText().toString());
                        values.put(CalendarContract.Events.DTSTART, cal_booking.getTimeInMillis());
                        values.put(CalendarContract.Events.DTEND, cal_book_to.getTimeInMillis());
                        values.put(CalendarContract.Events.ALL_DAY, 0);
                        values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
                        Uri eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

                        // The provider returns the new event's URI, whose last path segment is the
                        // event row id. The reminder rows are linked to the event through that id,
                        // and "minutes" sets how long before the start the alert fires.
                        if (eventUri != null) {
                            event_id = Long.parseLong(eventUri.getLastPathSegment());
                            Uri remindersUri = Uri.parse(getCalendarUriBase(true) + "reminders");
                            values = new ContentValues();
                            values.put("event_id", event_id);
                            values.put("method", 1);//1 Method Alert, 2 Method Email
                            values.put("minutes", 20);
                            cr.insert(remindersUri, values);
                            if (DEBUG_MODE) {
                                Log.d("Booking_Event_Id", String.valueOf(event_id));
                            }
                            saved = true;
                        } else {
                            MyMessage.showStatusMessages("There was an error trying to add booking to device calendar.", MyMessage.MSG_LENGTH, 0);
                        }
                    }
                } catch (NumberFormatException e) {
                    if(DEBUG_MODE) {
                        Log.e(TAG, "saveToCalendar: ", e);
                    }
                    MyMessage.showStatusMessages("There was an error trying to add booking to device calendar.", MyMessage.MSG_LENGTH, 0);
                }

                // In answer mode the screen always returns home after the attempt, saved or not.
                // Otherwise a successful save hides the calendar button, so the same booking is
                // not added twice, and a failure leaves the button for another try.
                if (mode.equals("answer")) {
                    if (saved) {
                        MyMessage.showStatusMessages("This booking was added to your calendar.", MyMessage.MSG_LENGTH, 1);
                    }
                    goBack();
                }else if (saved) {
                    MyMessage.showStatusMessages("This booking was added to your calendar.", MyMessage.MSG_LENGTH, 1);
                    layoutBookCalendar.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            if(DEBUG_MODE) {
                Log.e("tag", "saveToCalendar: ", e);
            }
            Analytics.sendCrashReport(e);
            if (mode.equals("answer")) {
                MyMessage.showStatusMessages("There was an error trying to add booking to device calendar.", MyMessage.MSG_LENGTH, 0);
                goBack();
            }else {
                MyMessage.showStatusMessages("There was an error trying to add booking to device calendar.", MyMessage.MSG_LENGTH, 0);
            }
        }
    }

    /**
     * Posts the chosen response with the booking token and status id; without a network an error
     * screen opens and nothing is sent.
     */
    private void bookingPost(final int statusId, final String token) {
        try {
            if (General.isNetworkAvailable()) {
                String confirmBookUrl = App.getAppContext().getString(R.string.confirm_book);
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        confirmBookUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (DEBUG_MODE) {
                            Log.d("bookingPost", "onResponse() returned: " + response);
                        }
                        // On "success", id 1 swaps the response buttons for the calendar button,
                        // and ids 2 and 3 return home. On "error", the server's title and message
                        // are shown as a notification before returning home. A reply with any
                        // other status, or with none, changes nothing.
                        if (response.length() >= 1) {
                            try {
                                JSONObject jsonParent = new JSONObject(response);
                                if (jsonParent.length() >= 1) {
                                    if (jsonParent.has("status")) {
                                        if (jsonParent.getString("status").equals("success")) {
                                            if (statusId == 1) {
                                                layoutBookResponse.setVisibility(View.GONE);
                                                layoutBookCalendar.setVisibility(View.VISIBLE);
                                            } else if (statusId == 2) {
                                                goBack();
                                            } else if (statusId == 3) {
                                                goBack();
                                            }
                                        } else if (jsonParent.getString("status").equals("error")) {
                                            sendResultNotification(jsonParent.getString("title"), jsonParent.getString("message"));
                                            goBack();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                if (DEBUG_MODE) {
                                    Log.e("bookingPost", "onResponse: ", e);
                                }
                                Analytics.sendCrashReport(e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (DEBUG_MODE) {
                            Log.e("bookingPost", "onErrorResponse: ", error);
                        }
                        // A transport failure only posts a generic notification and leaves the
                        // response buttons in place for another try.
                        sendResultNotification("Connection", "There was a connection error.");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Posting parameters to confirm booking url
                        Map<String, String> params = new HashMap<>();
                        // token and statusId are final copies of the method's arguments, so the
                        // request sends the values of the click that created it.
                        params.put("token", token);
                        params.put("status_id", String.valueOf(statusId));
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        if (DEBUG_MODE) {
                            Log.d("bookingPost", "getParams() returned: " + params);
                        }
                        return params;
                    }
                };
                // Adding request to request queue
                MyRequests.getInstance(getActivity()).addToRequestQueue(strReq, this.getClass().getName()); // Volley Requests
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        }catch (Exception e){
            if(DEBUG_MODE) {
                Log.e(TAG, "bookingPost: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Static and built only on the application context, so it works without the fragment being
     * attached. The fixed notification id 0 means each call replaces the previous notification.
     * Tapping it opens the landing activity with CLEAR_TOP through a one-shot pending intent, and
     * the notification then dismisses itself.
     */
    public static void sendResultNotification(String title, String message) {
        try {
            Intent intent = new Intent(App.getAppContext(), LandingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(App.getAppContext(), 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(App.getAppContext())
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // getSystemService is cast without a null check; any exception here is caught and
            // reported below.
            notificationManager.notify(0, notificationBuilder.build());
        }catch (Exception e){
            if(DEBUG_MODE) {
                Log.e(TAG, "sendResultNotification: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // throws a RuntimeException and the fragment cannot be shown.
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
        // Clearing the listener makes goBack a no-op for replies that arrive after the fragment
        // leaves its activity.
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if (DEBUG_MODE) {
                Log.d(TAG, "onRequestPermissionsResult() returned: " + requestCode);
            }
            switch (requestCode) {
                case CALENDAR_PERMISSIONS: {
                    // Only the first result is checked, which is READ_CALENDAR in the order
                    // saveToCalendar requests them. saveToCalendar checks both permissions again
                    // itself and requests them once more if write access is still missing. A
                    // denial is only logged.
                    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        if (mode.equals("answer")) {
                            // The description comes from the player names on screen: both players
                            // in answer mode, only the opponent otherwise, the same as in
                            // onActivityResult.
                            String title = "Court booking between " + txtPlayer1.getText().toString() + " and " + txtPlayer2.getText().toString();
                            saveToCalendar(new JSONObject(info), title);
                        } else {
                            String title = "Tennis match with " + txtPlayer2.getText().toString();
                            saveToCalendar(new JSONObject(info), title);
                        }
                    } else {
                        if (DEBUG_MODE) {
                            Log.d(TAG, "onRequestPermissionsResult() returned: " + "Permissions not granted");
                        }
                    }
                    return;
                }
            }
        }catch (Exception e){
            if(DEBUG_MODE) {
                Log.e(TAG, "onRequestPermissionsResult: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SAVE_TO_CALENDAR_CODE) {
            // Only confirmation in the dialog starts the save; cancelling or backing out of the
            // dialog does nothing.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (mode.equals("answer")) {
                        String title = "Court booking between " + txtPlayer1.getText().toString() + " and " + txtPlayer2.getText().toString();
                        saveToCalendar(new JSONObject(info), title);
                    } else {
                        String title = "Tennis match with " + txtPlayer2.getText().toString();
                        saveToCalendar(new JSONObject(info), title);
                    }
                }catch (JSONException e){
                    if(DEBUG_MODE) {
                        Log.e(TAG, "onActivityResult: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        }
    }
}
