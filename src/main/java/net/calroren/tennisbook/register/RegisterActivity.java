/*
 * Collects a new account's details on one registration screen and sends them as a form POST
 * through Volley. onCreate binds the views, then installs the click and text listeners, then fills
 * the four spinners. Each chooser (nationality, country, surface, birth date) reports back through
 * a callback that stores an id in a field of this class. register reads those fields and the text
 * inputs, stops at the first failing check with an inline error, and otherwise sends the request.
 * The onRequest flag is shared by the button handler, register and the Volley callbacks, and a
 * success reply opens LoginActivity on a cleared task.
 */
package net.calroren.tennisbook.register;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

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
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.cms.TermsOfUseActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CustomProgressDialog;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.login.LoginActivity;
import net.calroren.tennisbook.updateProfile.CountriesFragment;
import net.calroren.tennisbook.updateProfile.LevelsList;
import net.calroren.tennisbook.updateProfile.NationalityFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three callback interfaces so that the nationality, country and surface dialogs it
 * shows can hand the user's pick back through sendNationRequestCode, sendRequestCodeCountry and
 * sendSurfaceBack.
 */
public class RegisterActivity extends AppCompatActivity implements
        NationalityFragment.InterfaceCommunicator,
        CountriesFragment.InterfaceCommunicatorCountry,
        SurfacesFragment.InterfaceCommunicator{

    private static final String TAG = "RegisterActivity";
    private LinearLayout btn_close;
    private TextView btn_create_account;
    private TextView txt_sign_in;
    private EditText editTextFirstName;
    private EditText editTextLastName;
    private EditText editTextEmail;
    private EditText editTextMobile;
    private EditText editTextMobileCode;
    private EditText editTextPassword;
    private EditText ediTextRetypePassword;
    private TextInputLayout pass,repass;
    private Spinner spinGender;
    private Spinner spinUser;
    private Spinner spinHand;
    private Spinner spinExp;
    private CheckBox checkBoxSignUp;
    private TextView txt_terms_of_use;
    private SharedPreferences prefs;
    private CustomProgressDialog pd;
    private RelativeLayout nationalityLayout;
    private RelativeLayout countryLayout;
    private RelativeLayout surfaceLayout;
    private TextView txt_nation;
    private TextView txt_country;
    private TextView text_surface;
    private ImageView img_nation,img_country,img_surface;
    private RelativeLayout datelayout;
    private TextView dateEdit;
    /**
     * Set at the start of register and cleared when a validation check fails, when the network
     * check fails, or when the server reply or error arrives; the create-account click handler
     * ignores taps while it is true.
     */
    boolean onRequest=false;
    /**
     * Birth date in the d-M-yyyy form, sent as the birth parameter. The picker listener writes it
     * together with the readable text in dateEdit, and register validates only that displayed
     * text.
     */
    private String date="";
    /**
     * Lowest accepted birth year: the date field's click handler sets it to 1930 before each
     * dialog opens, and the listener rejects earlier years. monthDefault and dayDefault are passed
     * only to the dialog constructor, and updateDate then overrides the date shown.
     */
    int yearDefault;
    int monthDefault;
    int dayDefault;

    /**
     * Runs when the user confirms the picker. A year below yearDefault shows an alert and leaves
     * both date and dateEdit unchanged; any other pick fills both.
     */
    DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
        {

            if (selectedYear<yearDefault){
                AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                builder.setTitle("WRONG DATE");
                builder.setMessage("Please choose a valid date.");
                builder.setPositiveButton("OK",  new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog myDialog = builder.create();
                myDialog.show();

            }
            else{

                // Calendar months are zero-based, so selectedMonth 2 is printed as 3 by the M
                // pattern below and as the locale's short month name by the MMM pattern above. The
                // displayed text is day, short month and year separated by spaces.
                Calendar cal = Calendar.getInstance();
                cal.set(selectedYear, selectedMonth, selectedDay);
                Date dat= new Date(cal.getTimeInMillis());
                String weekday = String.valueOf(selectedDay);
                String month = new SimpleDateFormat("MMM").format(cal.getTime());
                String year = String.valueOf(selectedYear);
                String date1=weekday+" "+month+" "+year;
                date= new SimpleDateFormat("d-M-yyyy").format(dat);
                dateEdit.setText(date1);
            }

        }
    };

    /**
     * genderid and handid hold the numeric codes sent to the server ("1" or "2"). gender and hand
     * hold the chosen labels, which register checks for emptiness. Selecting a hint item clears
     * both fields of a pair together.
     */
    private String genderid="";
    private String handid="";
    private String gender="";
    private String hand="";
    /**
     * usertype is "1" for a player, "2" for a club or court owner, and empty while the hint is
     * selected; it is sent as the ut parameter.
     */
    private String usertype="";
    /**
     * Ids from the nationality, country and surface choosers and from the experience spinner. Each
     * stays empty until its chooser reports back, and register refuses to submit while any of them
     * is empty.
     */
    private String nationId = "";
    private String countryId = "";
    private String surface = "";
    private String level = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setViews must run before setListeners and setSpinners, because both dereference the
        // views it binds. Any exception in this block ends the remaining setup steps here and is
        // logged and reported by the catch below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        try {
            // The same preferences file holds the cached level and country lists that setSpinners
            // and the dialog callbacks parse.
            prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);
            setViews();
            setListeners();
            setSpinners();
            General.closeKeyboard(RegisterActivity.this);
            View myview = this.getWindow().getDecorView().getRootView();
            General.setIncludeHeaderLayout(myview, getString(R.string.register_header_title),
                    0, true, R.drawable.prof_icont);
            // The input wrappers get the bold font here, separately from the medium font that
            // setViews gives the password EditTexts themselves.
            pass = (TextInputLayout) findViewById(R.id.pass_input);
            repass = (TextInputLayout) findViewById(R.id.re_pass_input);
            Typeface myfont = Typeface.createFromAsset(getAssets(), "fonts/CFAstyStd-Bold 2.otf");
            pass.setTypeface(myfont);
            repass.setTypeface(myfont);
            Analytics.sendScreen(getString(R.string.register_header_title));


        }
        catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.d(TAG, "onCreate() returned error: "+e);
            }
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Binds every widget field and prepares the password inputs, so it must run before any method
     * that touches those fields. Errors are logged and reported instead of rethrown, so onCreate
     * goes on with whatever was bound.
     */
    private void setViews() {
        try {
            btn_close = (LinearLayout) findViewById(R.id.img_close);
            btn_create_account = (TextView) findViewById(R.id.img_register_create_account);
            txt_sign_in = (TextView) findViewById(R.id.text_register_sign_in);
            editTextFirstName = (EditText) findViewById(R.id.edit_register_first_name);
            editTextLastName = (EditText) findViewById(R.id.edit_register_last_name);
            editTextEmail = (EditText) findViewById(R.id.edit_register_email);
            editTextMobile = (EditText) findViewById(R.id.edit_register_mobile);
            editTextMobileCode = (EditText) findViewById(R.id.edit_register_mobile_code);
            editTextPassword = (EditText) findViewById(R.id.edit_register_password);
            ediTextRetypePassword = (EditText)findViewById(R.id.edit_register_retype_password);
            dateEdit =(TextView) findViewById(R.id.txt_register_birth_date);
            // AllCaps upper-cases name text as it is typed or pasted, so the names sent by
            // register are already in capitals.
            editTextFirstName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
            editTextLastName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
            datelayout = (RelativeLayout)findViewById(R.id.register_birth_date);
            spinGender = (Spinner) findViewById(R.id.register_spin_gender);
            spinHand = (Spinner) findViewById(R.id.register_spin_hand);
            spinUser = (Spinner) findViewById(R.id.register_spin_user_type);
            spinExp = (Spinner) findViewById(R.id.update_spin_exp);
            checkBoxSignUp = (CheckBox) findViewById(R.id.chkbox_sign_up);
            txt_terms_of_use = (TextView) findViewById(R.id.text_register_terms_of_use);
            txt_sign_in = (TextView) findViewById(R.id.text_register_sign_in);
            nationalityLayout = (RelativeLayout) findViewById(R.id.register_nationality);
            countryLayout = (RelativeLayout) findViewById(R.id.register_country);
            surfaceLayout = (RelativeLayout) findViewById(R.id.register_surface);
            txt_nation = (TextView) findViewById(R.id.txt_nation);
            txt_country = (TextView) findViewById(R.id.txt_country);
            text_surface = (TextView) findViewById(R.id.txt_surface);
            img_nation = (ImageView) findViewById(R.id.img_nation);
            img_country =(ImageView) findViewById(R.id.img_nation_c);
            img_surface = (ImageView) findViewById(R.id.img_surface);
            // Progress dialog shown while the registration request is pending; the response,
            // parse-failure and error paths dismiss it.
            pd = new CustomProgressDialog(this);

            final Typeface myfont = Typeface.createFromAsset(getAssets(),"fonts/CFAstyStd-Medium.otf");
            editTextPassword.setTypeface(myfont);
            // The password transformation masks the entered characters in both password fields.
            editTextPassword.setTransformationMethod(new PasswordTransformationMethod());
            ediTextRetypePassword.setTypeface(myfont);
            ediTextRetypePassword.setTransformationMethod(new PasswordTransformationMethod());
        }
        catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setViews: ",e );
            }
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Attaches all click and text-change handlers. Each chooser handler first clears the error and
     * restores black text on its field, so a red mark from an earlier failed attempt does not
     * remain once the user reopens the chooser.
     */
    private void setListeners() {
        btn_close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        btn_create_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while onRequest is set, so repeated taps cannot queue a second
                // request while one is pending.
                if (!onRequest) {
                    register();
                }
            }
        });
        datelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dateEdit.setError(null);
                    dateEdit.setTextColor(Color.BLACK);
                    General.closeKeyboard(RegisterActivity.this);
                    // Reset on every open so the listener's lower-bound check agrees with the
                    // picker's minimum date set below.
                    yearDefault = 1930;
                    DatePickerDialog dialog = new DatePickerDialog(RegisterActivity.this, R.style.DialogTheme,
                            datePickerListener, yearDefault, monthDefault, dayDefault);
                    Calendar c = Calendar.getInstance();
                    // The minimum selectable date is the first moment of January 1930 in the
                    // device's time zone.
                    c.set(1930, 0, 1, 0, 0, 0);
                    dialog.getDatePicker().setMinDate(c.getTimeInMillis());
                    // Replaces the constructor's initial date, so the picker opens on year 1990,
                    // month index 0, day 1.
                    dialog.updateDate(1990, 0, 1);
                    // users must be at least 13 years old
                    Calendar c2 = Calendar.getInstance();
                    int d2 = c2.get(Calendar.YEAR);
                    // Month index 11, day 31 is the last day of a year. When the current year is
                    // Y, the latest birth date that can be picked is the end of year Y minus 13.
                    c2.set(d2 - 13, 11, 31);
                    dialog.getDatePicker().setMaxDate(c2.getTimeInMillis());
                    dialog.show();
                }
                catch (Exception e){
                    if(Constants.DEBUG_MODE){
                        Log.e(TAG, "onClick: ",e );
                    }
                    Analytics.sendCrashReport(e);
                }
            }
        });

        txt_terms_of_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links start a new activity on top of this one without finishing it.
                Intent i = new Intent(RegisterActivity.this, TermsOfUseActivity.class);
                startActivity(i);
            }
        });

        txt_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(i);
            }
        });

        nationalityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    txt_nation.setError(null);
                    txt_nation.setTextColor(Color.BLACK);
                    // The fragment is shown as a dialog and answers through sendNationRequestCode.
                    NationalityFragment dialog = NationalityFragment.addSomeString("2");
                    dialog.show(getSupportFragmentManager(), "dialogFrag1");
                }
                catch (Exception e){
                    if(Constants.DEBUG_MODE){
                        Log.e(TAG, "onClick: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }

            }
        });

        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    txt_country.setError(null);
                    txt_country.setTextColor(Color.BLACK);
                    // Answered through sendRequestCodeCountry, which also fills the mobile code
                    // field.
                    CountriesFragment dialog = CountriesFragment.addSomeString("2");
                    dialog.show(getSupportFragmentManager(), "dialogFrag2");
                }
                catch (Exception e){
                    if(Constants.DEBUG_MODE){
                        Log.e(TAG, "onClick: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }

            }
        });
        surfaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               try {
                   text_surface.setError(null);
                   text_surface.setTextColor(Color.BLACK);
                   // Answered through sendSurfaceBack, which sets surface and the field's title
                   // and image.
                   SurfacesFragment dialog = SurfacesFragment.newInstance("");
                   dialog.show(getSupportFragmentManager(), "SurfacesFragment");
               }
               catch (Exception e){
                   if(Constants.DEBUG_MODE){
                       Log.e(TAG, "onClick: ", e);
                   }
                   Analytics.sendCrashReport(e);
               }
            }
        });
        // Checks the length on every change. Text under 8 characters moves focus here and shows
        // the length error. This watcher does not recheck the retype field, so a mismatch error
        // there is only refreshed when that field changes or when register runs.
        editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (editTextPassword.getText().toString().length() < 8) {
                        editTextPassword.requestFocus();
                        editTextPassword.setError(getString(R.string.error_password_characters));
                    }
                }
                catch (Exception e){
                    if(Constants.DEBUG_MODE){
                        Log.e(TAG, "onTextChanged: ", e);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Both checks run in order on each change. When the text is short and also differs from
        // the password, the second setError replaces the first, so the mismatch message is the one
        // shown.
        ediTextRetypePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (ediTextRetypePassword.getText().toString().length() < 8) {
                        ediTextRetypePassword.requestFocus();
                        ediTextRetypePassword.setError(getString(R.string.error_password_characters));
                    }
                    if (!editTextPassword.getText().toString().equals(ediTextRetypePassword.getText().toString())) {
                        ediTextRetypePassword.requestFocus();
                        ediTextRetypePassword.setError(getString(R.string.error_password_match));
                    }
                }
                catch (Exception e){
                    if(Constants.DEBUG_MODE){
                        Log.e(TAG, "onTextChanged: ", e);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Builds the gender, hand, user type and experience spinners, each with its hint label
     * appended after the real entries. It also installs the selection listeners that turn picks
     * into the fields read by register.
     */
    private void setSpinners() {
        try {
            String[] genderArray = {"Male", "Female"};
            String[] handArray = {"Left", "Right"};
            String[] userArray = {"Tennis Player", "Club Owner / Court Owner"};
            final List<LevelsList> levelsListList = new ArrayList<>();
            List<String> levelTitles = new ArrayList<>();
            try {
                // The level list is cached as a JSON array of objects with id and title. If the
                // stored text is missing or not a JSON array, the parser throws, the catch below
                // leaves both lists empty, and the experience spinner holds only its hint, so
                // register always stops at the experience check.
                JSONArray jsonArray = new JSONArray(prefs.getString("tennis_book.level_response", ""));
                for (int i = 0; i < jsonArray.length(); i++) {
                    LevelsList levelsList = new LevelsList(jsonArray.getJSONObject(i).getString("id"), jsonArray.getJSONObject(i).getString("title"));
                    levelsListList.add(levelsList);
                }
                // Titles are copied in the same order as levelsListList, so a spinner position
                // maps directly to the level at the same index.
                for (int i = 0; i < levelsListList.size(); i++) {
                    levelTitles.add(levelsListList.get(i).getTitle());
                }
            } catch (JSONException ex) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setSpinners: ", ex);
                }
            }
            // the hint item is added last and selected, so it shows as the placeholder
            SpinnerAdapter adapter = new SpinnerAdapter(this, R.layout.register_spinner_layout);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            adapter.addAll(genderArray);
            adapter.add("Gender");
            spinGender.setAdapter(adapter);
            spinGender.setSelection(adapter.getCount());
            SpinnerAdapter adapter1 = new SpinnerAdapter(this, R.layout.register_spinner_layout);
            adapter1.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            adapter1.addAll(handArray);
            adapter1.add("Hand");
            spinHand.setAdapter(adapter1);
            spinHand.setSelection(adapter1.getCount());
            SpinnerAdapter adapter2 = new SpinnerAdapter(this, R.layout.register_spinner_layout);
            adapter2.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            adapter2.addAll(userArray);
            adapter2.add("I am a...");
            spinUser.setAdapter(adapter2);
            spinUser.setSelection(adapter2.getCount());
            SpinnerAdapter adapter3 = new SpinnerAdapter(this, R.layout.register_spinner_layout);
            adapter3.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            adapter3.addAll(levelTitles);
            adapter3.add("Experience");
            spinExp.setAdapter(adapter3);
            spinExp.setSelection(adapter3.getCount());
            spinGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen label sets the code: Male gives "1" and Female gives "2". The
                    // hint clears both fields, so register reports the missing gender.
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
                }
            });
            spinHand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Left gives hand id "1" and Right gives "2"; the hint clears both hand
                    // fields.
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

                }
            });
            spinUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The hint clears usertype, so register stops at its first check with the
                    // player type error.
                    if (spinUser.getSelectedItem() == "I am a...") {
                        usertype = "";
                    } else if (spinUser.getSelectedItem() == "Tennis Player") {
                        changeTextViewColor(view);
                        usertype = "1";
                    } else if (spinUser.getSelectedItem() == "Club Owner / Court Owner") {
                        changeTextViewColor(view);
                        usertype = "2";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    usertype = "";
                }
            });

            spinExp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The hint sits one past the last level, so returning here keeps
                    // levelsListList.get from reading past the end. With three levels, the hint is
                    // at position 3 and positions 0 to 2 map to the levels.
                    if (parent.getItemAtPosition(position).toString().equals("Experience")) {
                        return;
                    }
                    changeTextViewColor(view);
                    level = levelsListList.get(position).getId();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Clears the terms error as soon as the box is checked; unchecking the box leaves the
            // error untouched until register runs again.
            checkBoxSignUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBoxSignUp.setError(null);
                    }
                }
            });
        }
        catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setSpinners: ",e );
            }
            Analytics.sendCrashReport(e);

        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failure: user type, first and
     * last name, email, password length, password match, birth date, gender, nationality, country,
     * mobile code, mobile number, hand, surface, experience and terms. Each failure marks its
     * field, resets onRequest and returns, so only a form that passes every check reaches the
     * network request.
     */
    private void register() {
        try {
            // Set before validation so that taps during this call are ignored; every early return
            // below clears it again.
            onRequest = true;
            // Restores colour and clears the error on the four text views that setTextViewError
            // may have turned red in an earlier attempt.
            clearTextErrors();
            if (usertype.equals("")) {
                setSpinnerError(spinUser,getString(R.string.error_player_type));
                onRequest = false;
                return;
            }
            // A name is rejected when it is empty or when General.isEmptySpace returns true for
            // it.
            if (editTextFirstName.getText().toString().length() < 1 || General.isEmptySpace(editTextFirstName.getText().toString())) {
                editTextFirstName.requestFocus();
                editTextFirstName.setError(getString(R.string.error_invalid_first_name));
                onRequest = false;
                return;
            }
            if (editTextLastName.getText().toString().length() < 1 || General.isEmptySpace(editTextLastName.getText().toString())) {
                editTextLastName.requestFocus();
                editTextLastName.setError(getString(R.string.error_invalid_last_name));
                onRequest = false;
                return;
            }
            if (General.validateEmail(editTextEmail.getText().toString()).equals(false)) {
                editTextEmail.requestFocus();
                editTextEmail.setError(getString(R.string.error_invalid_email));
                onRequest = false;
                return;
            }
            // Passwords must have at least 8 characters, the same limit the text watchers show
            // while the user types.
            if (editTextPassword.getText().toString().length() < 8 || General.isEmptySpace(editTextPassword.getText().toString())) {
                editTextPassword.requestFocus();
                editTextPassword.setError(getString(R.string.error_password_characters));
                onRequest = false;
                return;
            }
            if (!editTextPassword.getText().toString().equals(ediTextRetypePassword.getText().toString())) {
                ediTextRetypePassword.requestFocus();
                ediTextRetypePassword.setError(getString(R.string.error_password_match));
                onRequest = false;
                return;
            }
            // setTextViewError writes its message into the field's text. After a failed attempt,
            // the text therefore equals the birthday error string, and that case is treated like
            // an empty field so the error text is never accepted as a date.
            if (dateEdit.getText().toString().equals("") || dateEdit.getText().toString().equals(getString(R.string.error_invalid_birthday))) {
                setTextViewError(dateEdit,getString(R.string.error_invalid_birthday));
                onRequest = false;
                return;
            }
            if (gender.equals("")) {
                setSpinnerError(spinGender,getString(R.string.error_invalid_gender));
                onRequest = false;
                return;
            }
            if (nationId.equals("")) {
                setTextViewError(txt_nation,getString(R.string.error_select_nation));
                onRequest = false;
                return;
            }
            if (countryId.equals("")) {
                setTextViewError(txt_country,getString(R.string.error_select_country));
                onRequest = false;
                return;
            }
            // The code needs at least two characters, so a lone "+" is rejected while "+1" passes.
            // sendRequestCodeCountry fills this field from the chosen country's phone_code.
            if (editTextMobileCode.getText().toString().length() <= 1 || General.isEmptySpace(editTextMobileCode.getText().toString())) {
                editTextMobileCode.requestFocus();
                editTextMobileCode.setError(getString(R.string.error_invalid_mobile_code));
                onRequest = false;
                return;
            }
            // Mobile numbers with fewer than 4 characters are rejected.
            if (editTextMobile.getText().toString().length() < 4 || General.isEmptySpace(editTextMobile.getText().toString())) {
                editTextMobile.requestFocus();
                editTextMobile.setError(getString(R.string.error_invalid_mobile));
                onRequest = false;
                return;
            }
            if (hand.equals("")) {
                setSpinnerError(spinHand,getString(R.string.error_invalid_hand));
                onRequest = false;
                return;
            }
            if (surface.equals("")) {
                setTextViewError(text_surface,getString(R.string.error_invalid_surface));
                onRequest = false;
                return;
            }
            if (level.equals("")) {
                setSpinnerError(spinExp,getString(R.string.error_invalid_exp));
                onRequest = false;
                return;
            }
            // The checkbox is made focusable only around requestFocus and clearFocus and is then
            // made non-focusable again. The error is shown on the box and repeated as a status
            // message.
            if (!checkBoxSignUp.isChecked()) {
                checkBoxSignUp.setError(getString(R.string.error_terms_of_use));
                checkBoxSignUp.setFocusable(true);
                checkBoxSignUp.setFocusableInTouchMode(true);
                checkBoxSignUp.requestFocus();
                checkBoxSignUp.clearFocus();
                checkBoxSignUp.setFocusable(false);
                checkBoxSignUp.setFocusableInTouchMode(false);
                MyMessage.showStatusMessages(getString(R.string.error_terms_of_use), MyMessage.MSG_LENGTH, 0);
                onRequest = false;
                return;
            }

            // When the network check fails, no request is built; the else branch clears onRequest
            // and opens the network error screen.
            if (General.isNetworkAvailable()) {
                if (pd != null) {
                    pd.show();
                }
                String url = getResources().getString(R.string.register_post_url);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // An empty body, a body with no status field, or a status
                                    // other than error or success only dismisses the dialog and
                                    // clears onRequest, so the user can tap again with no message
                                    // shown.
                                    if (response.length() > 0) {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if(Constants.DEBUG_MODE){
                                            Log.d(TAG, "onResponse() returned: "+jsonObject);
                                        }
                                        pd.dismiss();
                                        onRequest = false;
                                        if(jsonObject.has("status")){
                                            // A server error shows the server's reason when one is
                                            // present and the generic register error otherwise,
                                            // and the user stays on the filled form.
                                            if (jsonObject.getString("status").equals("error")) {
                                                if (jsonObject.has("reason")) {
                                                    MyMessage.showStatusMessages(jsonObject.getString("reason"), 3000, 0);
                                                }
                                                else {
                                                    MyMessage.showStatusMessages(getString(R.string.register_error_message), 3000, 0);
                                                }
                                            }
                                            else if(jsonObject.getString("status").equals("success")){
                                                Analytics.sendEvent("REGISTER", "USER REGISTERED");
                                                if(jsonObject.has("message")){
                                                    MyMessage.showEmailMessage(jsonObject.getString("message"),10000);
                                                }
                                                else {
                                                    MyMessage.showEmailMessage("Account created, check your email to activate your account",10000);

                                                }
                                                Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                                                // These flags clear the task, so LoginActivity
                                                // starts as the only screen; finish also ends this
                                                // activity.
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(i);
                                                finish();
                                            }
                                        }

                                    } else {
                                        pd.dismiss();
                                        onRequest = false;
                                    }

                                } catch (JSONException e) {
                                    // A body that is not valid JSON is logged, outside the debug
                                    // check too, and ends the request without a message.
                                    Log.d(TAG, "onResponse() returned: "+e);
                                    pd.dismiss();
                                    onRequest = false;
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(Constants.DEBUG_MODE){
                            Log.d(TAG, "onErrorResponse() returned: "+error);
                        }
                        onRequest = false;
                        pd.dismiss();
                        Toast.makeText(RegisterActivity.this, R.string.register_error_message, Toast.LENGTH_SHORT).show();
                    }
                })
                {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("email", editTextEmail.getText().toString());
                        params.put("firstname", General.trimEnd(editTextFirstName.getText().toString()));
                        params.put("lastname", General.trimEnd(editTextLastName.getText().toString()));
                        params.put("mobile", editTextMobile.getText().toString());
                        params.put("gender_id", genderid);
                        params.put("hand_id", handid);
                        params.put("birth", date);
                        params.put("ut", usertype);
                        params.put("n", nationId);
                        params.put("c", countryId);
                        params.put("s", surface);
                        params.put("country_code",editTextMobileCode.getText().toString());
                        params.put("lv",level );
                        // Both password fields are sent; register has already checked that they
                        // are equal.
                        params.put("pass1", editTextPassword.getText().toString());
                        params.put("pass2", ediTextRetypePassword.getText().toString());
                        if(Constants.DEBUG_MODE){
                            Log.d(TAG, "getParams() returned: "+params.keySet());
                        }
                        return params;
                    }

                };
                // The request is queued without caching and tagged with this class's name.
                MyRequests.getInstance(RegisterActivity.this).addToRequestQueueNoCache(stringRequest, this.getClass().getName());
            } else {
                onRequest = false;
                General.openNetworkError(RegisterActivity.this, 1);
            }

        } catch (Resources.NotFoundException e) {
            // Only Resources.NotFoundException, such as a missing string resource, is caught by
            // this block.
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "register: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Turns the selected spinner row black after a real pick, undoing the red that setSpinnerError
     * may have set. The view can be null when the spinner has no selected view, and the cast
     * expects the row layout's root to be a TextView; any failure is reported.
     */
    private void changeTextViewColor(View view) {
        if (view != null) {
            try {
                ((TextView) view).setTextColor(Color.BLACK);
            }
            catch (Exception e){
                if(Constants.DEBUG_MODE){
                    Log.e(TAG, "changeTextViewColor: ", e);
                }
                Analytics.sendCrashReport(e);
            }
        }
    }

    /**
     * Shows a validation message in place of the selected spinner row. The row text itself becomes
     * the red message, so the hint or value is hidden until the user picks again. Focus is
     * requested and released the same way as for the terms checkbox.
     */
    private void setSpinnerError(Spinner spinner, String text){
        try {
            // getSelectedView can return null when no row is laid out; the calls that follow then
            // throw, and the catch reports the exception.
            TextView selectedTextView = (TextView) spinner.getSelectedView();
            selectedTextView.setError("");
            selectedTextView.setTextColor(Color.RED);
            selectedTextView.setText(text);
            spinner.setFocusable(true);
            spinner.setFocusableInTouchMode(true);
            spinner.requestFocus();
            spinner.clearFocus();
            spinner.setFocusable(false);
            spinner.setFocusableInTouchMode(false);
        }
        catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setSpinnerError: ",e );
            }
            Analytics.sendCrashReport(e);
        }
    }
    /**
     * Applies the same marking as setSpinnerError to plain text views. Because the message
     * replaces the text, register compares the birthday field with its own error message, and the
     * choosers restore the colour before they reopen.
     */
    private void setTextViewError(TextView textView,String text){
        try {
            textView.setError("");
            textView.setTextColor(Color.RED);
            textView.setText(text);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
            textView.requestFocus();
            textView.clearFocus();
            textView.setFocusable(false);
            textView.setFocusableInTouchMode(false);
        }
        catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "setTextViewError: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Resets only the four chooser text views. EditText errors are cleared by Android when their
     * text changes, and spinner rows are recoloured by changeTextViewColor on the next pick.
     */
    private void clearTextErrors(){
        try {
            dateEdit.setError(null);
            text_surface.setError(null);
            txt_nation.setError(null);
            txt_country.setError(null);
            dateEdit.setTextColor(Color.BLACK);
            text_surface.setTextColor(Color.BLACK);
            txt_nation.setTextColor(Color.BLACK);
            txt_country.setTextColor(Color.BLACK);

        }
        catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "clearTextErrors: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }
    //---------NATIONALITY REQUEST CODE--------------------
    @Override
    public void sendNationRequestCode(int val,String text,String id) {
        // Called by NationalityFragment with the chosen label and id. The id is stored first; then
        // the flag is looked up by matching id in the cached country list and loaded with Picasso,
        // which falls back to the logo if loading fails. If the cache cannot be parsed, the label
        // and id are still kept but no flag appears.
        try {
            txt_nation.setHint("");
            txt_nation.setText(text);
            nationId = id;
            try {
                // Nationalities are matched against the same countries_response cache that
                // sendRequestCodeCountry reads.
                JSONArray jsonArray = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("id").equals(id)) {
                        img_nation.setVisibility(View.VISIBLE);
                        Picasso.with(getBaseContext()).load(jsonObject.getString("icon")).error(R.drawable.logo).into(img_nation);
                    }
                }

            } catch (JSONException ex) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "sendRequestCode: ", ex);

                }
                Analytics.sendCrashReport(ex);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendRequestCode: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }
    //------------COUNTRIES REQUEST CODE---------
    @Override
    public void sendRequestCodeCountry(int val,String text, String id) {
        // Country callback. Besides the label, id and flag, it writes the matching entry's
        // phone_code into the mobile code field, replacing whatever the user typed there. The loop
        // continues after a match, so when ids repeat, the last matching entry wins.
        try {
            txt_country.setHint("");
            txt_country.setText(text);
            countryId = id;
            try {
                JSONArray jsonArray = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("id").equals(id)) {
                        img_country.setVisibility(View.VISIBLE);
                        Picasso.with(getBaseContext()).load(jsonObject.getString("icon")).error(R.drawable.logo).into(img_country);
                        editTextMobileCode.setText(jsonObject.getString("phone_code"));
                    }
                }

            } catch (JSONException ex) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "sendRequestCodeCountry: ", ex);
                }
                Analytics.sendCrashReport(ex);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendRequestCodeCountry: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }
    //--------SURFACES RESPONSE-------------------
    @Override
    public void sendSurfaceBack(String id,String title,String desc) {
        // surface and the title are stored before the id is parsed, so a non-numeric id still
        // counts as a chosen surface. Ids 1 to 4 select the clay, grass, hard and carpet images;
        // any other number makes the image view visible without changing its picture.
        try {
            surface = id;
            text_surface.setText(title);
            img_surface.setVisibility(View.VISIBLE);
            int i = Integer.parseInt(id);
            if (i == 1) {
                img_surface.setImageResource(R.drawable.clay);
            } else if (i == 2) {
                img_surface.setImageResource(R.drawable.grass);
            } else if (i == 3) {
                img_surface.setImageResource(R.drawable.hard);
            } else if (i == 4) {
                img_surface.setImageResource(R.drawable.carpet);
            }
        }
        catch (NumberFormatException e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendSurfaceBack: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }
}
