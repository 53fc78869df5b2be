/*
 * Lets a signed-in user edit their tennis profile and save it to the server. onCreate reads the
 * stored profile from the "my_preferences" SharedPreferences, binds the views, prefills the text
 * fields, nationality, country, court surface and birth date, and builds the gender, hand and
 * experience spinners. Picker dialogs hand choices back through the three communicator callbacks,
 * which update shared fields such as nationId, countryId and surface. Saving runs update(), which
 * checks the fields in a fixed order, posts them with Volley, and on success writes the new values
 * back to preferences and finishes with RESULT_OK. The onRequest flag blocks a second save while
 * one is in flight.
 */
package net.calroren.tennisbook.updateProfile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.MyUser;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.register.SpinnerAdapter;
import net.calroren.tennisbook.register.SurfacesFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the nationality, country and surface dialog fragments, and each one returns its choice
 * through the matching interface method below. After setFields has run, those methods are the only
 * code in this class that changes nationId, countryId and surface.
 */
public class UpdateProfileActivity extends AppCompatActivity implements NationalityFragment.InterfaceCommunicator, CountriesFragment.InterfaceCommunicatorCountry, SurfacesFragment.InterfaceCommunicator {
    private static final String TAG = "updateProfileActivity";

    private EditText editFirstName;
    private EditText editLastName;
    private EditText editMobile;
    private EditText editTextMobileCode;
    private Spinner spinGender;
    private Spinner spinHand;
    private Spinner spinExp;
    private Button btn_save;
    private SharedPreferences prefs;
    /**
     * Server ids for the chosen gender and hand: "1" for Male or Left, "2" for Female or Right,
     * and empty while the hint item is selected. They are sent as "gid" and "hid" and saved to
     * preferences after a successful update.
     */
    private String genderid = "";
    private String handid = "";
    /**
     * Display values set together with genderid and handid. update() only checks whether these are
     * empty to decide whether a choice was made.
     */
    private String gender="";
    private String hand="";
    /**
     * Ids of the chosen nationality and country, both looked up in the same stored countries list.
     * They stay empty until setFields finds a stored match or a dialog callback supplies one, and
     * update() refuses to send while either is empty.
     */
    private String nationId = "";
    private String countryId = "";
    private RelativeLayout countryLayout;
    private RelativeLayout nationalityLayout;
    private RelativeLayout surfaceLayout;
    private RelativeLayout upgradeLayout;
    private TextView txt_nation;
    private TextView txt_country;
    private LinearLayout img_close;
    private ImageView img_nation;
    private ImageView img_country;
    private ImageView img_surface;
    private TextView text_surface;
    /**
     * Court id of the chosen surface, set by setFields and sendSurfaceBack. Ids 1 to 4 also select
     * the surface picture.
     */
    private String surface = "";
    /**
     * Id of the chosen experience level taken from levelsList, not the title shown in the spinner;
     * it stays empty until a real level is selected.
     */
    private String level = "";
    private TextView edit_update_player_type;
    /**
     * Set at the start of update() and cleared when a check fails, when there is no network, or
     * when a response or error arrives. The save button ignores taps while it is set, so one tap
     * cannot queue a second update request on top of a running one.
     */
    private boolean onRequest = false;
    private LinearLayout txtChangePass;
    private TextView dateEdit;
    private RelativeLayout datelayout;
    /**
     * Birth date in "d-M-yyyy" form, sent as "birth". It stays empty when the stored date does not
     * parse and no date has been picked.
     */
    private String date = "";
    private Date birthDate = null;

    /**
     * yearDefault is set to 1930 on each tap of the date row, before the dialog is built, and is
     * the lowest year onDateSet accepts.
     */
    int yearDefault,monthDefault,dayDefault;
    /**
     * Calendar holding the current birth date, shared by setFields, the date-row click and
     * onDateSet. It stays null when the stored date does not parse, until the first tap on the
     * date row fills it with today.
     */
    Calendar birthCal;
    /**
     * Receives the date picked in the dialog. A year below yearDefault brings up a warning dialog
     * and changes nothing; otherwise the label, the date field sent to the server, birthCal and
     * birthDate are all updated together so they agree.
     */
    DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // yearDefault is 1930 by the time the dialog exists, so this rejects years before
            // 1930, the same bound the picker's minimum date sets.
            if (year < yearDefault) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UpdateProfileActivity.this);
                alertDialogBuilder.setTitle("WRONG DATE");
                alertDialogBuilder.setMessage("Please choose a valid date.");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                Calendar mCal = Calendar.getInstance();
                // monthOfYear is zero-based, as Calendar expects. For year 1990, monthOfYear 2 and
                // dayOfMonth 5, the label becomes "5 Mar 1990", with the month name in the default
                // locale, and the date field becomes "5-3-1990".
                mCal.set(year, monthOfYear, dayOfMonth);
                java.util.Date date = new java.util.Date(mCal.getTimeInMillis());
                String strDate = String.valueOf(dayOfMonth) + " " + new SimpleDateFormat("MMM").format(mCal.getTime()) + " " + String.valueOf(year);
                UpdateProfileActivity.this.date = new SimpleDateFormat("d-M-yyyy").format(date);
                // birthCal is not null here, because the click handler creates it before showing
                // the dialog. Updating it makes the next opening of the dialog start on the picked
                // date.
                birthCal.setTime(date);
                birthDate = date;
                dateEdit.setText(strDate);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in order inside one try. prefs must exist before setViews reads the user
        // type, and the views must be bound before the listeners, fields and spinners use them. An
        // exception in any step skips every later step; it is logged in debug builds and sent as a
        // crash report.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        try {
            prefs = this.getSharedPreferences("my_preferences", 0);
            setViews();
            setListeners();
            setFields();
            setSpinners();
            General.closeKeyboard(this);
            Analytics.sendScreen(getString(R.string.update_profile_activity_title));
            General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(),
                    getString(R.string.update_profile_activity_title), 0, true, R.drawable.edit_user);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.d(TAG, "onCreate() returned: " + "Error " + e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Binds every view field that later methods use without null checks. If an id here does not
     * resolve, the failure shows up as a NullPointerException in setListeners or later.
     */
    private void setViews() {
        try {
            editFirstName = (EditText) findViewById(R.id.edit_update_first_name);
            editLastName = (EditText) findViewById(R.id.edit_update_last_name);
            editMobile = (EditText) findViewById(R.id.edit_update_mobile);
            editTextMobileCode = (EditText) findViewById(R.id.edit_update_mobile_code);
            edit_update_player_type = (TextView) findViewById(R.id.edit_update_player_type);

            // AllCaps turns whatever the user types in both name fields into capitals.
            editFirstName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            editLastName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

            spinGender = (Spinner) findViewById(R.id.update_spin_gender);
            spinHand = (Spinner) findViewById(R.id.update_spin_hand);
            spinExp = (Spinner) findViewById(R.id.update_spin_exp);
            btn_save = (Button) findViewById(R.id.save_changes);
            btn_save.setTypeface(General.getBoldTypeface());
            nationalityLayout = (RelativeLayout) findViewById(R.id.update_nationality);
            countryLayout = (RelativeLayout) findViewById(R.id.update_country);
            surfaceLayout = (RelativeLayout) findViewById(R.id.register_surface);
            upgradeLayout = (RelativeLayout) findViewById(R.id.upgrade_type_layout);

            txt_nation = (TextView) findViewById(R.id.txt_nation);
            txt_country = (TextView) findViewById(R.id.txt_country);
            txtChangePass = (LinearLayout) findViewById(R.id.txt_change_pass);
            text_surface = (TextView) findViewById(R.id.txt_surface);
            img_nation = (ImageView) findViewById(R.id.img_nation);
            img_close = (LinearLayout) findViewById(R.id.img_close);
            img_country = (ImageView) findViewById(R.id.img_nation_c);

            img_surface = (ImageView) findViewById(R.id.img_surface);

            dateEdit = (TextView) findViewById(R.id.txt_register_birth_date);
            datelayout = (RelativeLayout) findViewById(R.id.register_birth_date);

            // The upgrade row is hidden for user type "2" and shown for "1". Any other or missing
            // type leaves it as the layout defines it.
            if (prefs.getString("tennis_book.user_type", "").equals("2")) {
                upgradeLayout.setVisibility(View.GONE);
            } else if (prefs.getString("tennis_book.user_type", "").equals("1")) {
                upgradeLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Wires each tappable row: save, the three picker dialogs, close, change password, upgrade and
     * birth date. Each handler catches its own exceptions, so one failing tap is reported and the
     * activity stays open.
     */
    private void setListeners() {
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Taps that arrive while a request is running are dropped, not queued.
                    if (!onRequest)
                        update();
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });
        nationalityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog's choice comes back through sendNationRequestCode, which acts
                    // only on code 1.
                    NationalityFragment.addSomeString("1").show(getSupportFragmentManager(), "dialog1");
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The choice comes back through sendRequestCodeCountry, which acts only on
                    // code 2.
                    CountriesFragment.addSomeString("1").show(getSupportFragmentManager(), "dialog2");
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result.
                finish();
            }
        });
        txtChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(UpdateProfileActivity.this, ChangePasswordActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });
        surfaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The chosen surface comes back through sendSurfaceBack.
                    SurfacesFragment dialogFragment = SurfacesFragment.newInstance("");
                    dialogFragment.show(getSupportFragmentManager(), "SurfacesFragment");
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });
        // The player type field is read-only
        edit_update_player_type.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes each touch, so taps do not reach the field and no
                // keyboard opens for it.
                return true;
            }
        });
        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The type-change screen opens only when General reports a network; otherwise
                    // the shared network error is shown.
                    if (General.isNetworkAvailable()) {
                        Intent intent = new Intent(UpdateProfileActivity.this, ChangeTypeActivity.class);
                        startActivity(intent);
                    } else {
                        General.openNetworkError(UpdateProfileActivity.this, 1);
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });

        datelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clears any earlier error mark on the label and restores black text before
                    // the picker opens.
                    dateEdit.setError(null);
                    dateEdit.setTextColor(Color.BLACK);
                    General.closeKeyboard(UpdateProfileActivity.this);
                    yearDefault = 1930;
                    DatePickerDialog dpDialog = new DatePickerDialog(UpdateProfileActivity.this, R.style.DialogTheme, datePickerListener, yearDefault, monthDefault, dayDefault);
                    Calendar minCal = Calendar.getInstance();
                    // The picker's lower bound is midnight on 1 January 1930, which matches
                    // yearDefault.
                    minCal.set(1930, Calendar.JANUARY, 1,0,0,0);
                    dpDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
                    // This overrides the constructor's start date with the stored birth date, or
                    // with today when none is stored. yearDefault is 1930 here, and monthDefault
                    // and dayDefault keep their int default of 0.
                    if (birthCal == null) {
                        birthCal = Calendar.getInstance();
                    }
                    dpDialog.updateDate(birthCal.get(Calendar.YEAR),
                            birthCal.get(Calendar.MONTH),
                            birthCal.get(Calendar.DAY_OF_MONTH));
                    // Users must be at least 13 years old (latest allowed date is 31 Dec, 13 years ago)
                    Calendar mCal = Calendar.getInstance();
                    // Only year, month and day are set, so the bound keeps the current time of day
                    // on that last allowed day.
                    mCal.set(mCal.get(Calendar.YEAR) - 13, Calendar.DECEMBER, 31);
                    dpDialog.getDatePicker().setMaxDate(mCal.getTimeInMillis());
                    dpDialog.show();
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
     * Prefills the form from preferences. Each lookup section has its own try, so a bad stored
     * date, countries list or courts list only leaves that part blank. The outer catch handles a
     * court id that is not a number.
     */
    private void setFields() {
        try {
            editFirstName.setText(prefs.getString("tennis_book.user_first_name", ""));
            editLastName.setText(prefs.getString("tennis_book.user_last_name", ""));
            editMobile.setText(prefs.getString("tennis_book.user_mobile", ""));
            editTextMobileCode.setText(prefs.getString("tennis_book.user_mobile_code", ""));

            try {
                // The stored date is read as "dd-MM-yyyy". An empty or malformed value throws
                // ParseException, which leaves birthCal and birthDate null and date empty, so the
                // label keeps its layout text.
                String dateString = prefs.getString("tennis_book.user_date_of_birth", "");
                DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                Log.i(TAG, "setFields: " + dateString);
                birthDate = format.parse(dateString);
                birthCal = Calendar.getInstance();
                birthCal.setTime(birthDate);
                String strDate = String.valueOf(birthCal.get(Calendar.DAY_OF_MONTH)) + " " + new SimpleDateFormat("MMM").format(birthCal.getTime()) + " " + String.valueOf(birthCal.get(Calendar.YEAR));
                // The date field is written without zero padding, so a stored "05-03-1990" becomes
                // "5-3-1990" and is shown as "5 Mar 1990".
                date = new SimpleDateFormat("d-M-yyyy").format(birthDate);
                Log.i(TAG, "setFields: Date _-==" + date);
                dateEdit.setText(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Together with the touch listener in setListeners, these settings keep the player
            // type text from being edited.
            edit_update_player_type.setFocusable(false);
            edit_update_player_type.setClickable(false);
            edit_update_player_type.setLongClickable(false);

            // Types "1" and "2" get fixed labels; any other value shows the generic "Player Type"
            // label.
            if (prefs.getString("tennis_book.user_type", "").equals("1")) {
                edit_update_player_type.setText("Tennis Player");
            } else if (prefs.getString("tennis_book.user_type", "").equals("2")) {
                edit_update_player_type.setText("Club Owner / Court Owner");
            } else {
                edit_update_player_type.setText("Player Type");
            }
            try {
                // Nationality and country are both resolved by id from one stored countries list.
                // The loop checks every entry, and one entry fills both rows when the two stored
                // ids are the same. An empty or invalid stored list throws JSONException when the
                // array is built, leaving both rows unset.
                JSONArray array = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject.getString("id").equals(prefs.getString("tennis_book.user_nation_id", ""))) {
                        txt_nation.setText(jsonObject.getString("name"));
                        nationId = jsonObject.getString("id");
                        img_nation.setVisibility(View.VISIBLE);
                        // Picasso loads the flag from the entry's "icon" value and shows the app
                        // logo if loading fails.
                        Picasso.with(getBaseContext())
                                .load(jsonObject.getString("icon"))
                                .error(R.drawable.logo)
                                .into(img_nation);
                    }
                    if (jsonObject.getString("id").equals(prefs.getString("tennis_book.user_country_id", ""))) {
                        countryId = jsonObject.getString("id");
                        txt_country.setText(jsonObject.getString("name"));
                        img_country.setVisibility(View.VISIBLE);
                        Picasso.with(getBaseContext())
                                .load(jsonObject.getString("icon"))
                                .error(R.drawable.logo)
                                .into(img_country);
                    }
                }
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "setFields: ", e);
            }

            // Built from the stored courts response so the stored court id can be matched to a
            // name. On a JSON error the list keeps the entries read before the failure.
            List<CourtsList> courtsList = new ArrayList<>();
            try {
                JSONArray courtArray = new JSONArray(prefs.getString("tennis_book.courts_response", ""));
                for (int i = 0; i < courtArray.length(); i++) {
                    courtsList.add(new CourtsList(courtArray.getJSONObject(i).getString("id"), courtArray.getJSONObject(i).getString("name"), courtArray.getJSONObject(i).getString("icon")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty stored court id leaves surface empty, so update() will ask for a surface.
            if (!prefs.getString("tennis_book.user_court_id", "").equals("")) {
                for (int i = 0; i < courtsList.size(); i++) {
                    if (prefs.getString("tennis_book.user_court_id", "").equals(courtsList.get(i).getId())) {
                        surface = courtsList.get(i).getId();
                        text_surface.setText(courtsList.get(i).getName());
                        img_surface.setVisibility(View.VISIBLE);
                        // Integer.valueOf throws NumberFormatException for an id that is not a
                        // number, and the outer handler catches it. Ids outside 1 to 4 show the
                        // picture view without setting a new image.
                        Integer courtId = Integer.valueOf(courtsList.get(i).getId());
                        if (courtId == 1) {
                            img_surface.setImageResource(R.drawable.clay);
                        } else if (courtId == 2) {
                            img_surface.setImageResource(R.drawable.grass);
                        } else if (courtId == 3) {
                            img_surface.setImageResource(R.drawable.hard);
                        } else if (courtId == 4) {
                            img_surface.setImageResource(R.drawable.carpet);
                        }
                    }
                }
            }

        } catch (NumberFormatException e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setFields: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Fills each of the three spinners with its options followed by a hint item, selects the
     * stored values, and then installs listeners that keep gender, hand and level in step with the
     * selection.
     */
    private void setSpinners() {
        try {
            String[] genders = new String[2];
            genders[0] = "Male";
            genders[1] = "Female";
            String[] hands = new String[2];
            hands[0] = "Left";
            hands[1] = "Right";
            List<LevelsList> levelsList = new ArrayList<>();
            List<String> spinnerList = new ArrayList<>();
            try {
                // levelsList and spinnerList are filled in the same order, so a spinner position
                // below the level count indexes the matching level in levelsList. If the stored
                // levels response is empty or invalid, both lists stay empty and the experience
                // spinner offers only its hint.
                JSONArray levelArray = new JSONArray(prefs.getString("tennis_book.level_response", ""));
                for (int i = 0; i < levelArray.length(); i++) {
                    levelsList.add(new LevelsList(levelArray.getJSONObject(i).getString("id"), levelArray.getJSONObject(i).getString("title")));
                }
                for (int i = 0; i < levelsList.size(); i++) {
                    spinnerList.add(levelsList.get(i).getTitle());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The hint item is added last and selected by default
            SpinnerAdapter adapterA = new SpinnerAdapter(this, R.layout.register_spinner_layout);
            adapterA.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            adapterA.addAll(genders);
            adapterA.add("Gender");
            spinGender.setAdapter(adapterA);
            spinGender.setSelection(adapterA.getCount());
            SpinnerAdapter adapterB = new SpinnerAdapter(this, R.layout.register_spinner_layout);
            adapterB.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            adapterB.addAll(hands);
            adapterB.add("Hand");
            spinHand.setAdapter(adapterB);
            spinHand.setSelection(adapterB.getCount());
            SpinnerAdapter adapterC = new SpinnerAdapter(this, R.layout.register_spinner_layout);
            adapterC.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            adapterC.addAll(spinnerList);
            adapterC.add("Experience");
            spinExp.setAdapter(adapterC);
            spinExp.setSelection(adapterC.getCount());

            // Stored gender id "1" selects Male at position 0 and "2" selects Female at position
            // 1, matching the order of the genders array; any other value keeps the hint.
            if (!prefs.getString("tennis_book.user_gender_id", "").equals("")) {
                if (prefs.getString("tennis_book.user_gender_id", "").equals("1")) {
                    spinGender.setSelection(0);
                    // getSelectedView can be null before the spinner has child views, and
                    // changeTextViewColor does nothing for a null view.
                    changeTextViewColor(spinGender.getSelectedView());
                } else if (prefs.getString("tennis_book.user_gender_id", "").equals("2")) {
                    spinGender.setSelection(1);
                    changeTextViewColor(spinGender.getSelectedView());
                }
            }
            // Hand ids use the same mapping: "1" selects Left at position 0 and "2" selects Right
            // at position 1.
            if (!prefs.getString("tennis_book.user_hand_id", "").equals("")) {
                if (prefs.getString("tennis_book.user_hand_id", "").equals("1")) {
                    spinHand.setSelection(0);
                    changeTextViewColor(spinHand.getSelectedView());
                } else if (prefs.getString("tennis_book.user_hand_id", "").equals("2")) {
                    spinHand.setSelection(1);
                    changeTextViewColor(spinHand.getSelectedView());
                }
            }
            // A stored level that is the literal text "null" skips matching. Otherwise the spinner
            // selects the position of the level whose id equals the stored value, and no match
            // keeps the hint. Example: with level ids "4", "5" and "6" and a stored "5", position
            // 1 is selected.
            if (!prefs.getString("tennis_book.user_level", "").equals("null")) {
                for (int i = 0; i < levelsList.size(); i++) {
                    if (prefs.getString("tennis_book.user_level", "").equals(levelsList.get(i).getId())) {
                        spinExp.setSelection(i);
                        changeTextViewColor(spinExp.getSelectedView());
                    }
                }
            }
            // Maps the selection back to gender and genderid. Choosing the hint clears both, and
            // update() then reports a missing gender.
            spinGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (spinGender.getSelectedItem() == "Gender") {
                        gender = "";
                        genderid = "";
                    } else if (spinGender.getSelectedItem() == "Male") {
                        changeTextViewColor(view);
                        gender = "Male";
                        genderid = "1";
                    } else if (spinGender.getSelectedItem() == "Female") {
                        changeTextViewColor(view);
                        gender = "Female";
                        genderid = "2";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    gender = "";
                    genderid = "";
                }
            });
            // Works like the gender listener: hand and handid follow the selection, and the hint
            // clears them.
            spinHand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (spinHand.getSelectedItem() == "Hand") {
                        hand = "";
                        handid = "";
                    } else if (spinHand.getSelectedItem() == "Left") {
                        changeTextViewColor(view);
                        hand = "Left";
                        handid = "1";
                    } else if (spinHand.getSelectedItem() == "Right") {
                        changeTextViewColor(view);
                        hand = "Right";
                        handid = "2";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    hand = "";
                    handid = "";
                }
            });
            spinExp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The hint is the last entry, one past the end of levelsList, so returning
                    // here keeps levelsList.get in range. Returning also leaves level at its
                    // previous value.
                    if (parent.getItemAtPosition(position).toString().equals("Experience"))
                        return;
                    changeTextViewColor(view);
                    // Example: with three levels, positions 0 to 2 map to levelsList entries 0 to
                    // 2, and position 3 is the hint, handled above.
                    level = levelsList.get(position).getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setSpinners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Turns the shown item text black after a real choice, so it stands apart from hint text or
     * red error text. Casting a view that is not a TextView throws; the exception is caught and
     * reported.
     */
    private void changeTextViewColor(View view) {
        if (view != null) {
            try {
                ((TextView) view).setTextColor(Color.BLACK);
            } catch (Exception e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "changeTextViewColor: ", e);
                Analytics.sendCrashReport(e);
            }
        }
    }

    /**
     * Checks the form in this order: first name, last name, gender, nationality, country, mobile
     * code, mobile, hand, surface and level. The first failure marks that field, clears onRequest
     * and returns, so each tap shows one error. When all checks pass and a network is available, a
     * POST is queued, and from then on the response or error listener clears onRequest.
     */
    private void update() {
        try {
            onRequest = true;
            // Names need at least three characters and must pass General.isEmptySpace; a
            // two-letter name such as "AL" is rejected.
            if (editFirstName.getText().toString().length() < 3 || General.isEmptySpace(editFirstName.getText().toString())) {
                editFirstName.requestFocus();
                editFirstName.setError(getString(R.string.error_invalid_first_name));
                onRequest = false;
                return;
            }
            if (editLastName.getText().toString().length() < 3 || General.isEmptySpace(editLastName.getText().toString())) {
                editLastName.requestFocus();
                editLastName.setError(getString(R.string.error_invalid_last_name));
                onRequest = false;
                return;
            }
            if (gender.equals("")) {
                setSpinnerError(spinGender, getString(R.string.error_invalid_gender));
                onRequest = false;
                return;
            }
            if (nationId.equals("")) {
                setTextViewError(txt_nation, getString(R.string.error_select_nation));
                onRequest = false;
                return;
            }
            if (countryId.equals("")) {
                setTextViewError(txt_country, getString(R.string.error_select_country));
                onRequest = false;
                return;
            }
            // The mobile code needs at least two characters, so "+1" passes and a lone "+" fails.
            // The mobile number below needs at least four.
            if (editTextMobileCode.getText().toString().length() <= 1
                    || General.isEmptySpace(editTextMobileCode.getText().toString())) {
                editTextMobileCode.requestFocus();
                editTextMobileCode.setError(getString(R.string.error_invalid_mobile_code));
                onRequest = false;
                return;
            }
            if (editMobile.getText().toString().length() < 4 || General.isEmptySpace(editMobile.getText().toString())) {
                editMobile.requestFocus();
                editMobile.setError(getString(R.string.error_invalid_mobile));
                onRequest = false;
                return;
            }
            if (hand.equals("")) {
                setSpinnerError(spinHand, getString(R.string.error_invalid_hand));
                onRequest = false;
                return;
            }
            if (surface.equals("")) {
                setTextViewError(text_surface, getString(R.string.error_invalid_surface));
                onRequest = false;
                return;
            }
            if (level.equals("")) {
                setSpinnerError(spinExp, getString(R.string.error_invalid_exp));
                onRequest = false;
                return;
            }

            if (General.isNetworkAvailable()) {
                String url = getResources().getString(R.string.update_profile_url);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // An empty body only clears onRequest and shows no message.
                                    if (response.length() > 0) {
                                        JSONObject responseObject = new JSONObject(response);
                                        if (Constants.DEBUG_MODE)
                                            Log.d(TAG, "onResponse() returned: " + response);
                                        onRequest = false;
                                        // "Error" and "error" are handled alike: the server's
                                        // reason is shown, or a generic failure text when the
                                        // response has none. Any other status value, or a body
                                        // without a status, ends the request with no message.
                                        if (responseObject.has("status")) {
                                            if (responseObject.getString("status").equals("Error")) {
                                                if (responseObject.has("reason")) {
                                                    MyMessage.showStatusMessages(responseObject.getString("reason"), 3000, 0);
                                                } else {
                                                    MyMessage.showStatusMessages("Update was unsuccessful", 3000, 0);
                                                }
                                            } else if (responseObject.getString("status").equals("error")) {
                                                if (responseObject.has("reason")) {
                                                    MyMessage.showStatusMessages(responseObject.getString("reason"), 3000, 0);
                                                } else {
                                                    MyMessage.showStatusMessages("Update was unsuccessful", 3000, 0);
                                                }
                                            } else if (responseObject.getString("status").equals("success")) {
                                                if (responseObject.has("message")) {
                                                    MyMessage.showStatusMessages(responseObject.getString("message"), 3000, 1);
                                                } else {
                                                    MyMessage.showStatusMessages("Update was successful", 3000, 1);
                                                }
                                                // Each value is written to preferences with apply.
                                                // The ids are the values that were just sent, while
                                                // age and birth come from the response; setFields
                                                // later expects that stored birth value in
                                                // "dd-MM-yyyy" form.
                                                prefs.edit().putString("tennis_book.user_first_name", editFirstName.getText().toString()).apply();
                                                prefs.edit().putString("tennis_book.user_last_name", editLastName.getText().toString()).apply();
                                                // The first name passed the three-character check
                                                // before the request was sent, and that check is
                                                // what makes taking its first letter work here.
                                                String s = editFirstName.getText().toString().substring(0, 1);
                                                // Example: first name "JOHN" and last name "SMITH"
                                                // give "SMITH J.", which is then passed through
                                                // General.capitalize.
                                                String profile_name = editLastName.getText().toString() + " " + s + ".";
                                                prefs.edit().putString("tennis_book.profile_name", General.capitalize(profile_name)).apply();
                                                prefs.edit().putString("tennis_book.user_mobile", editMobile.getText().toString()).apply();
                                                prefs.edit().putString("tennis_book.user_mobile_code", editTextMobileCode.getText().toString()).apply();
                                                prefs.edit().putString("tennis_book.user_nation_id", nationId).apply();
                                                prefs.edit().putString("tennis_book.user_country_id", countryId).apply();
                                                prefs.edit().putString("tennis_book.user_court_id", surface).apply();
                                                prefs.edit().putString("tennis_book.user_level", level).apply();
                                                // getString throws JSONException if "age" or "birth"
                                                // is missing. The catch below then clears onRequest
                                                // and reports the error; values already written stay
                                                // written, and the activity stays open.
                                                prefs.edit().putString("tennis_book.user_birth", responseObject.getString("age")).apply();
                                                prefs.edit().putString("tennis_book.user_date_of_birth", responseObject.getString("birth")).apply();
                                                prefs.edit().putString("tennis_book.user_gender_id", genderid).apply();
                                                prefs.edit().putString("tennis_book.user_hand_id", handid).apply();
                                                // The text gender and hand come from the ids just
                                                // saved: "1" means Male or Left, and "2" means
                                                // Female or Right.
                                                if (prefs.getString("tennis_book.user_gender_id", "").equals("1")) {
                                                    prefs.edit().putString("tennis_book.user_gender", "Male").apply();
                                                } else if (prefs.getString("tennis_book.user_gender_id", "").equals("2")) {
                                                    prefs.edit().putString("tennis_book.user_gender", "Female").apply();
                                                }

                                                if (prefs.getString("tennis_book.user_hand_id", "").equals("1")) {
                                                    prefs.edit().putString("tennis_book.user_hand", "Left").apply();
                                                } else if (prefs.getString("tennis_book.user_hand_id", "").equals("2")) {
                                                    prefs.edit().putString("tennis_book.user_hand", "Right").apply();
                                                }
                                                // After MyUser.addUserToFireBase runs, the caller
                                                // receives RESULT_OK with an empty intent and this
                                                // screen closes.
                                                MyUser.addUserToFireBase();
                                                Intent returnIntent = new Intent();
                                                setResult(Activity.RESULT_OK, returnIntent);
                                                finish();
                                            }
                                        }
                                    } else {
                                        onRequest = false;
                                    }
                                } catch (JSONException e) {
                                    onRequest = false;
                                    if (Constants.DEBUG_MODE)
                                        Log.e(TAG, "onResponse: ", e);
                                    Analytics.sendCrashReport(e);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any Volley failure, such as a timeout or an HTTP error status,
                                // clears onRequest and shows a generic failure message.
                                if (Constants.DEBUG_MODE)
                                    Log.d(TAG, "onErrorResponse() returned: " + error);
                                onRequest = false;
                                MyMessage.showStatusMessages("Update was unsuccessful", 3000, 0);
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Volley calls getParams when it builds the request body, so the values
                        // are read at that moment, not when update() ran.
                        Map<String, String> params = new HashMap<>();
                        // The keys are the short names the update endpoint receives: email, first
                        // and last name, mobile, gender and hand ids, nation and country ids,
                        // mobile code, surface, level and birth date, plus the user id and the
                        // token passed through General.decryptToken.
                        params.put("e", prefs.getString("tennis_book.user_email", ""));
                        params.put("f", editFirstName.getText().toString());
                        params.put("l", editLastName.getText().toString());
                        params.put("m", editMobile.getText().toString());
                        params.put("gid", genderid);
                        params.put("hid", handid);
                        params.put("n", nationId);
                        params.put("c", countryId);
                        params.put("country_code", editTextMobileCode.getText().toString());
                        params.put("s", surface);
                        params.put("lv", level);
                        params.put("birth", date);
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        if (Constants.DEBUG_MODE) {
                            // The logged copy leaves out user_token; params itself still carries
                            // it.
                            Map<String, String> loggedParams = new HashMap<>(params);
                            loggedParams.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + loggedParams);
                        }
                        return params;
                    }
                };
                // Queued without caching and tagged with this activity's class name.
                MyRequests.getInstance(UpdateProfileActivity.this).addToRequestQueueNoCache(stringRequest, this.getClass().getName());
            } else {
                // With no network nothing is sent, and clearing onRequest lets the button work
                // again.
                onRequest = false;
                General.openNetworkError(this, 1);
            }
        } catch (Resources.NotFoundException e) {
            // Only Resources.NotFoundException, such as a missing URL string, is handled here.
            // Other exceptions reach the catch in the save button's handler.
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "update: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Marks a spinner as invalid by writing the error text in red over its selected item view and
     * setting an empty error on that view. The spinner is made focusable only long enough to
     * request and clear focus, and is then made non-focusable again. The red text stays until a
     * new selection redraws the item. A null or non-TextView selected view makes the cast fail,
     * which is logged only in debug builds.
     */
    private void setSpinnerError(Spinner s, String error) {
        try {
            TextView errorText = (TextView) s.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);
            errorText.setText(error);
            s.setFocusable(true);
            s.setFocusableInTouchMode(true);
            s.requestFocus();
            s.clearFocus();
            s.setFocusable(false);
            s.setFocusableInTouchMode(false);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setSpinnerError: ", e);
        }
    }

    /**
     * Does the same marking for a text row. The message replaces the row's text, so it stays until
     * a dialog callback sets new text.
     */
    private void setTextViewError(TextView t, String error) {
        try {
            t.setError("");
            t.setTextColor(Color.RED);
            t.setText(error);
            t.setFocusable(true);
            t.setFocusableInTouchMode(true);
            t.requestFocus();
            t.clearFocus();
            t.setFocusable(false);
            t.setFocusableInTouchMode(false);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setTextViewError: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Receives the nationality picked in NationalityFragment and acts only on code 1. The name is
     * shown as given, and the flag comes from the stored countries entry whose id matches; with no
     * match the flag view keeps its previous state.
     */
    @Override
    public void sendNationRequestCode(int code, String nation, String id) {
        if (code == 1) {
            txt_nation.setHint("");
            txt_nation.setText(nation);
            nationId = id;
            try {
                JSONArray array = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject.getString("id").equals(id)) {
                        img_nation.setVisibility(View.VISIBLE);
                        Picasso.with(getBaseContext())
                                .load(jsonObject.getString("icon"))
                                .error(R.drawable.logo)
                                .into(img_nation);
                    }
                }
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "sendRequestCode: ", e);
                Analytics.sendCrashReport(e);
            }
        }
    }

    @Override
    public void sendRequestCodeCountry(int code, String country, String id) {
        // Acts only on code 2. Besides the name and flag, a matching entry's "phone_code" replaces
        // the mobile code field, so changing country also brings in that country's code.
        if (code == 2) {
            txt_country.setHint("");
            txt_country.setText(country);
            countryId = id;

            try {
                JSONArray array = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject.getString("id").equals(id)) {
                        img_country.setVisibility(View.VISIBLE);
                        Picasso.with(getBaseContext())
                                .load(jsonObject.getString("icon"))
                                .error(R.drawable.logo)
                                .into(img_country);
                        editTextMobileCode.setText(jsonObject.getString("phone_code"));
                    }
                }
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE)
                    Log.e(TAG, "sendRequestCodeCountry: ", e);
                Analytics.sendCrashReport(e);
            }
        }
    }

    /**
     * Called by SurfacesFragment with the chosen court. surface and the label are set before the
     * id is parsed, so an id that is not a number still counts as a chosen surface, and the parse
     * failure only skips the picture. Ids 1 to 4 select the clay, grass, hard and carpet images.
     */
    @Override
    public void sendSurfaceBack(String id, String name, String icon) {
        try {
            surface = id;
            text_surface.setText(name);
            img_surface.setVisibility(View.VISIBLE);
            Integer courtId = Integer.parseInt(id);
            if (courtId == 1) {
                img_surface.setImageResource(R.drawable.clay);
            } else if (courtId == 2) {
                img_surface.setImageResource(R.drawable.grass);
            } else if (courtId == 3) {
                img_surface.setImageResource(R.drawable.hard);
            } else if (courtId == 4) {
                img_surface.setImageResource(R.drawable.carpet);
            }
        } catch (NumberFormatException e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "sendSurfaceBack: ", e);
            Analytics.sendCrashReport(e);
        }
    }
}
