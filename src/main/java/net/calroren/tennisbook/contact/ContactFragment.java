/*
 * Shows a contact form that fills name and email from shared preferences, lets the user pick a
 * subject from a three-item spinner, checks each field in turn and posts the values as form
 * parameters through a Volley request queue. onAttach requires the host activity to implement the
 * interaction listener, and onCreateView then wires the views, spinner, keyboard state, listeners,
 * stored values and the subject preselected by the "from" argument, in that order. A sending flag
 * blocks further submissions while a request is queued, and either Volley callback clears it. On a
 * success status the host is told to go home. The soft keyboard is kept hidden on create and
 * resume, and on phones the message field switches the window's resize mode while it has focus.
 */
package net.calroren.tennisbook.contact;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment {
    /**
     * Log tag; every Log call here sits behind Constants.DEBUG_MODE, so nothing is logged when
     * that is off.
     */
    private static final String TAG = "contactFragment";
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them.
     */
    private static final String TITLE = "title";
    private static final String FROM = "from";
    /**
     * Shown in the header and sent as the analytics screen name; stays null if no arguments were
     * set.
     */
    private String title;
    /**
     * Only the value "delete" has an effect, in checkFrom; any other value leaves the spinner at
     * its first item.
     */
    private String from;
    /**
     * Set in onAttach and cleared in onDetach, so a response that arrives after detach skips the
     * navigation.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Root of the inflated layout; setViews looks up every widget in it, so it must be assigned
     * before setViews runs.
     */
    private View view;
    private EditText editFirstName;
    private EditText editLastName;
    private EditText editEmail;
    private EditText editMessage;
    private LinearLayout btnSubmit;
    private SharedPreferences prefs;
    /**
     * Backs the spinner adapter and is read by index in the selection listener and the adapter
     * rows, so the order of items matters.
     */
    private ArrayList<String> filters = new ArrayList<>();
    /**
     * Kept in a field so onDestroyView can remove this same watcher instance from the email field.
     */
    private TextWatcher emailWatcher;
    /**
     * True from the moment a request is queued until its response or error callback runs; while
     * true, lifting a finger on the submit button does nothing.
     */
    private boolean sending = false;
    /**
     * Subject sent as "s"; it starts empty, so sendContact rejects the form until the spinner has
     * reported a selection.
     */
    String theme = "";
    Spinner spinnerContactTheme;

    public static ContactFragment newInstance(String title, String from) {
        // Passing the values in the arguments Bundle rather than fields lets the framework restore
        // them when it recreates the fragment.
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title and from stay null.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            from = getArguments().getString(FROM);
        }
        try {
            // Asks the window to keep the keyboard hidden even when a field gains focus; onResume
            // and clearAndCloseKeyboard repeat this.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            General.closeKeyboard(getActivity());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreate: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_contact, container, false);
        try {
            // One try covers every step, so if an early step throws, the later ones are skipped
            // but the inflated view is still returned.
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // setViews has to come first because every later step uses the widget fields it
            // assigns.
            setViews();
            setSpinner();
            clearAndCloseKeyboard();
            setListeners();
            checkFields();
            checkFrom();
            General.setIncludeHeaderLayout(view, title, 0, true, R.drawable.contact_top);
            Analytics.sendScreen(title);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setSpinner() {
        // The view can be recreated for the same fragment instance
        filters.clear();
        // Index 0 is the fallback in onNothingSelected and index 1 is what checkFrom selects, so
        // inserting an item earlier shifts both.
        filters.add("Information");
        filters.add("Delete Account");
        filters.add("Other");
        MyAdapter spinnerThemeAdapter = new MyAdapter(getContext(), R.layout.custom_spinner, filters);
        spinnerContactTheme.setAdapter(spinnerThemeAdapter);
        spinnerContactTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is built on this same list, so the position maps straight to the
                // label, e.g. position 2 gives "Other".
                theme = filters.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected the first item is used as the subject rather than leaving
                // it empty.
                theme = filters.get(0);
            }
        });
    }

    private void checkFrom() {
        try {
            if (from.equals("delete")) {
                // Selecting index 1 makes the spinner report "Delete Account" to the selection
                // listener, which then stores it in theme.
                spinnerContactTheme.setSelection(1);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "checkFrom: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void checkFields() {
        try {
            // A missing key and a stored empty string both give "", so in either case the field
            // keeps whatever the layout put there.
            if (!prefs.getString("tennis_book.user_first_name", "").equals("")) {
                editFirstName.setText(prefs.getString("tennis_book.user_first_name", ""));
            }
            if (!prefs.getString("tennis_book.user_last_name", "").equals("")) {
                editLastName.setText(prefs.getString("tennis_book.user_last_name", ""));
            }
            if (!prefs.getString("tennis_book.user_email", "").equals("")) {
                editEmail.setText(prefs.getString("tennis_book.user_email", ""));
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "checkFields: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void clearAndCloseKeyboard() {
        try {
            // Focus is cleared from all four fields first so that none of them holds the keyboard
            // open before it is hidden.
            editFirstName.clearFocus();
            editLastName.clearFocus();
            editEmail.clearFocus();
            editMessage.clearFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Each field's window token is passed in turn; the keyboard is hidden from the window
            // those views belong to.
            imm.hideSoftInputFromWindow(editFirstName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(editLastName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(editEmail.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(editMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            General.closeKeyboard(getActivity());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "clearAndCloseKeyboard: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews() {
        try {
            editFirstName = view.findViewById(R.id.editTextFirstName);
            editLastName = view.findViewById(R.id.editTextLastName);
            editEmail = view.findViewById(R.id.editTextEmail);
            editMessage = view.findViewById(R.id.editTextMessage);
            btnSubmit = view.findViewById(R.id.contact_submit);
            spinnerContactTheme = view.findViewById(R.id.spinnerContactTheme);

            btnSubmit.requestFocus();
            // Being focusable in touch mode lets the fields' focus listeners move focus onto this
            // button, which is what takes focus off a field so its hint comes back.
            btnSubmit.setFocusable(true);
            btnSubmit.setFocusableInTouchMode(true);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            btnSubmit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Submit once per tap, when the finger is lifted
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP && !sending) {
                        sendContact();
                    }
                    // Returning false leaves the event unconsumed, so the button's own press
                    // handling still runs.
                    return false;
                }
            });

            editFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    try {
                        // The hint is blanked while the user types and put back when the field
                        // loses focus, whether or not text was entered.
                        if (hasFocus) {
                            editFirstName.setHint("");
                        } else {
                            editFirstName.setHint("First Name");
                            // After the field loses focus, focus is moved to the submit button
                            // rather than left for the window to assign.
                            btnSubmit.requestFocus();
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onFocusChange: ", e);
                    }
                }
            });
            editLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    try {
                        if (hasFocus) {
                            editLastName.setHint("");
                        } else {
                            editLastName.setHint("Last Name");
                            btnSubmit.requestFocus();
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onFocusChange: ", e);
                    }
                }
            });
            editEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    try {
                        if (hasFocus) {
                            editEmail.setHint("");
                        } else {
                            editEmail.setHint("Email");
                            btnSubmit.requestFocus();
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onFocusChange: ", e);
                    }
                }
            });
            editMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    try {
                        if (hasFocus) {
                            // On phones the window resizes while the message field is focused so
                            // the field stays above the keyboard, then goes back to no adjustment
                            // on blur; tablets keep the window's current mode.
                            if (!General.isTablet()) {
                                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            }
                            editMessage.setHint("");
                        } else {
                            if (!General.isTablet()) {
                                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                            }
                            editMessage.setHint("Message");
                            btnSubmit.requestFocus();
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onFocusChange: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            // The assignment inside the call stores the watcher for removal in onDestroyView.
            editEmail.addTextChangedListener(emailWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Runs on every change, so a partly typed address such as "ann@" gets the
                        // error at once; the error is only set here, never cleared by this
                        // watcher.
                        if (General.validateEmail(editEmail.getText().toString()).equals(false)) {
                            editEmail.setError(getString(R.string.contact_error_email));
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onTextChanged: ", e);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void sendContact() {
        try {
            // A first failing check stops the chain, so only one error shows per tap; with an
            // empty last name and a bad email, only the last name error appears.
            if (editFirstName.getText().toString().equals("") || editFirstName.getText().toString().length() == 0 || editFirstName.getText().toString().isEmpty() || General.isEmptySpace(editFirstName.getText().toString())) {
                editFirstName.requestFocus();
                editFirstName.setError(getString(R.string.contact_error_first_name));
            } else if (editLastName.getText().toString().equals("") || editLastName.getText().toString().length() == 0 || editLastName.getText().toString().isEmpty() || General.isEmptySpace(editLastName.getText().toString())) {
                editLastName.requestFocus();
                editLastName.setError(getString(R.string.contact_error_last_name));
            } else if (General.validateEmail(editEmail.getText().toString()).equals(false)) {
                editEmail.setError(getString(R.string.contact_error_email));
            } else if (theme.equals("") || General.isEmptySpace(theme)) {
                MyMessage.showStatusMessages(getString(R.string.contact_error_subject), MyMessage.MSG_LENGTH, 0);
                spinnerContactTheme.requestFocus();
            } else if (editMessage.getText().toString().equals("") || editMessage.getText().toString().length() == 0 || editMessage.getText().toString().isEmpty() || General.isEmptySpace(editMessage.getText().toString())) {
                // The keyboard is closed before focusing the message field so the error is shown
                // with the field in view.
                General.closeKeyboard(getActivity());
                editMessage.requestFocus();
                editMessage.setError(getString(R.string.contact_error_message));
            } else {
                // When offline nothing is queued and sending stays false, so the user can tap
                // again once a connection exists.
                if (General.isNetworkAvailable()) {
                    String url = getResources().getString(R.string.contact_post_url);
                    // Copied into final locals because the anonymous request subclass below reads
                    // them later, in getParams.
                    final String firstName = editFirstName.getText().toString();
                    final String lastName = editLastName.getText().toString();
                    final String email = editEmail.getText().toString();
                    final String subject = theme;
                    final String message = editMessage.getText().toString();
                    StringRequest myRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Cleared before parsing so that any outcome, including an unparseable
                            // body, allows another submission.
                            sending = false;
                            try {
                                if (Constants.DEBUG_MODE)
                                    Log.d(TAG, "onResponse() returned: " + response);
                                JSONObject jsonObject = new JSONObject(response);
                                // The status is matched exactly, so both "Error" and "error" are
                                // handled the same way; a body with no status or another value,
                                // e.g. {"status":"ok"}, shows nothing and keeps the user on the
                                // form.
                                if (jsonObject.has("status")) {
                                    if (jsonObject.getString("status").equals("Error")) {
                                        if (jsonObject.has("reason")) {
                                            // A server-supplied reason is shown as is; without one
                                            // a generic retry message is used.
                                            MyMessage.showStatusMessages(jsonObject.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                        } else {
                                            MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);
                                        }
                                    } else if (jsonObject.getString("status").equals("error")) {
                                        if (jsonObject.has("reason")) {
                                            MyMessage.showStatusMessages(jsonObject.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                        } else {
                                            MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);
                                        }
                                    } else if (jsonObject.getString("status").equals("success")) {
                                        if (jsonObject.has("message")) {
                                            MyMessage.showStatusMessages(jsonObject.getString("message"), MyMessage.MSG_LENGTH, 1);
                                        } else {
                                            MyMessage.showStatusMessages("Your message has been sent", MyMessage.MSG_LENGTH, 1);
                                        }
                                        // Only a success status leads home, and only while the
                                        // fragment is still attached to its host.
                                        if (mListener != null) {
                                            mListener.goToHome();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onResponse: JsonException ", e);
                                Analytics.sendCrashReport(e);
                                MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley calls this for network failures and HTTP error statuses, so
                            // sending must be reset here too or the button would stay blocked.
                            sending = false;
                            if (Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                            MyMessage.showStatusMessages("There was an error. Try again later.", MyMessage.MSG_LENGTH, 0);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // Volley calls getParams when it builds the request body, so the
                            // values were read from the views when the request was created.
                            // Keys f, l, e, s and m carry first name, last name,
                            // email, theme and message.
                            Map<String, String> params = new HashMap<>();
                            params.put("f", firstName);
                            params.put("l", lastName);
                            params.put("e", email);
                            params.put("s", subject);
                            params.put("m", message);
                            if (Constants.DEBUG_MODE)
                                Log.d(TAG, "getParams() returned: " + params);
                            return params;
                        }
                    };

                    // Queued with this class's name as the request tag, through the helper's
                    // no-cache method.
                    MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(myRequest, getClass().getName());
                    // Volley delivers its callbacks on the main thread after this method returns,
                    // so this flag is set before either callback can clear it.
                    sending = true;
                } else {
                    General.openNetworkError(getActivity(), 1);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "sendContact: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The fragment instance can outlive its view, so listeners are detached and view references
     * dropped here to stop the old views being held until the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (editEmail != null) {
                editEmail.removeTextChangedListener(emailWatcher);
                editEmail = null;
            }
            if (editFirstName != null) {
                editFirstName.setOnFocusChangeListener(null);
                editFirstName = null;
            }
            if (editLastName != null) {
                editLastName.setOnFocusChangeListener(null);
                editLastName = null;
            }
            if (editMessage != null) {
                editMessage.setOnFocusChangeListener(null);
                editMessage = null;
            }
            if (view != null) {
                view = null;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws for any host that lacks the interface, so this fragment can only be attached to
        // activities that implement it.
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

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The keyboard is hidden again each time the fragment returns to the foreground, not
            // only on first creation.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            General.closeKeyboard(getActivity());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onResume: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Draws the same custom row both in the closed spinner and in its dropdown list.
     */
    class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, int layout, ArrayList<String> filters) {
            super(context, layout, filters);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Dropdown items and the closed spinner share one builder, so both show the same bold
            // label.
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a fresh row from custom_spinner_contact on every call without reusing
         * convertView; the layout given to the constructor is not used by these two overrides.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View row = null;
            try {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(R.layout.custom_spinner_contact, parent, false);

                TextView txtContactName = row.findViewById(R.id.text_main_seen);

                txtContactName.setTypeface(General.getBoldTypeface());
                // Reads the fragment's filters list, the same list the adapter was built on, so
                // the position maps to the same label as the selection listener.
                txtContactName.setText(filters.get(position));
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) Log.e(TAG, "getCustomView: ", e);
                Analytics.sendCrashReport(e);
            }
            return row;
        }
    }
}
