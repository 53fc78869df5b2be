/*
 * Collects a new club's details, checks them on the device, then posts them in one request and
 * closes only when the server reports success. The picked place comes back from MapSearchActivity
 * through onActivityResult into the address, geox and geoy fields, which addClub reads later. The
 * user id and token are read from shared preferences when the request is built. The progress
 * dialog is shown before the request is queued and dismissed in both the success and the error
 * callback.
 */
package net.calroren.tennisbook.clubs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CustomProgressDialog;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.mapSearch.MapSearchActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a club of the signed-in owner: name, place (picked with MapSearchActivity), courts and
 * phone. Finishes with RESULT_OK once the server has added it; the close button finishes without
 * a result.
 */
public class AddClubActivity extends AppCompatActivity {
    private static final String TAG = "addClubActivity";
    /**
     * Request code that onActivityResult checks to tell that the map search result has come back.
     */
    private static final int MAP_SEARCH_RESULT = 651;

    private EditText editTitle, editCourts, editPhone;
    private TextView txtAddress, btnAddClub;
    private LinearLayout imgClose;
    private SharedPreferences prefs;
    private CustomProgressDialog dialog;
    // As MapSearchActivity returns them: geox is the longitude, geoy the latitude.
    private String address = "", geox = "", geoy = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_club);
        try {
            // This preferences file holds the user id, the encoded token and the club list that
            // this screen reads and updates.
            prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);
            dialog = new CustomProgressDialog(this);
            setViews();
            setListeners();
            // The window's root view is searched so the included header is found wherever the
            // layout puts it. A line limit of 0 leaves the title's lines as the layout sets them.
            General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(),
                    getString(R.string.add_club_title), 0, true, R.drawable.clubs_top);
            Analytics.sendScreen(getString(R.string.add_club_title));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreate: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews() {
        try {
            editTitle = (EditText) findViewById(R.id.edit_add_club_title);
            editCourts = (EditText) findViewById(R.id.edit_add_club_courts);
            editPhone = (EditText) findViewById(R.id.edit_add_club_phone);
            txtAddress = (TextView) findViewById(R.id.txt_add_club_address);
            btnAddClub = (TextView) findViewById(R.id.btn_add_club);
            imgClose = (LinearLayout) findViewById(R.id.img_close);
            editTitle.setTypeface(General.getLightTypeface());
            editCourts.setTypeface(General.getLightTypeface());
            editPhone.setTypeface(General.getLightTypeface());
            txtAddress.setTypeface(General.getLightTypeface());
            btnAddClub.setTypeface(General.getBoldTypeface());
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        txtAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddClubActivity.this, MapSearchActivity.class);
                // A place already picked is where the map starts.
                if (!geox.equals("")) {
                    intent.putExtra("fromEdit", "1");
                    intent.putExtra("lat", geoy);
                    intent.putExtra("lng", geox);
                }
                startActivityForResult(intent, MAP_SEARCH_RESULT);
            }
        });
        btnAddClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addClub();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                General.closeKeyboard(AddClubActivity.this);
                finish();
            }
        });
    }

    private void addClub() {
        final String title = editTitle.getText().toString().trim();
        final String courts = editCourts.getText().toString().trim();
        final String phone = editPhone.getText().toString().trim();
        // The checks stop at the first failure, so only one error shows at a time. A title such as
        // "AB" is too short, and surrounding spaces are trimmed before the count.
        if (title.length() < 3) {
            editTitle.requestFocus();
            editTitle.setError(getString(R.string.add_club_name_error));
            return;
        }
        // The address is still empty until a place comes back from the map search, and there is no
        // text field for the error to attach to, so a general message is shown.
        if (address.equals("")) {
            MyMessage.showBottomGeneralMessage(getString(R.string.club_street_address_error));
            return;
        }
        // Courts only has to be non-empty, and the phone is sent even when it is blank.
        if (courts.equals("")) {
            editCourts.requestFocus();
            editCourts.setError(getString(R.string.add_club_courts_error));
            return;
        }
        if (!General.isNetworkAvailable()) {
            // Passing 1 makes the error screen's reload just close it and return here, with the
            // form still filled in.
            General.openNetworkError(this, 1);
            return;
        }
        General.closeKeyboard(this);
        // The dialog is dismissed first thing in both callbacks, so it never stays up after a
        // reply or an error.
        dialog.show();
        String url = getString(R.string.add_club_post);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                if (Constants.DEBUG_MODE) Log.d(TAG, "onResponse() returned: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // A response without a status makes getString throw. The exception is caught
                    // below, no message is shown, and the screen stays open.
                    if (json.getString("status").equals("success")) {
                        // The owner's clubs as user_clubs lists them, so LandingActivity knows
                        // the new club is the user's own.
                        if (json.has("clubs")) {
                            prefs.edit().putString("tennis_book.user_clubs", String.valueOf(json.getJSONArray("clubs"))).apply();
                        }
                        if (json.has("message")) {
                            MyMessage.showStatusMessages(json.getString("message"), MyMessage.MSG_LENGTH, 1);
                        }
                        // RESULT_OK tells the caller that a club was added and its list is out of
                        // date.
                        setResult(RESULT_OK);
                        finish();
                    } else if (json.has("reason")) {
                        MyMessage.showStatusMessages(json.getString("reason"), MyMessage.MSG_LENGTH, 0);
                    } else {
                        // A failure without a reason still gives the user a generic message.
                        MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                if (Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                // Network and server errors get the same generic message, and the form stays
                // filled in for another try.
                MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Missing prefs are sent as empty strings rather than leaving a parameter out.
                params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                // The token is kept in its Base64 form and decoded here, so the server gets the
                // plain value.
                params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                params.put("title", title);
                params.put("street", address);
                params.put("geox", geox);
                params.put("geoy", geoy);
                params.put("courts", courts);
                params.put("phone", phone);
                // Only the parameter names are logged, not their values.
                if (Constants.DEBUG_MODE) Log.d(TAG, "getParams() returned: " + params.keySet());
                return params;
            }
        };
        // The request bypasses the cache and is tagged with this class's name in the shared queue.
        MyRequests.getInstance(this).addToRequestQueueNoCache(request, getClass().getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled map search leaves the earlier place, or the empty one, as it was.
        if (requestCode == MAP_SEARCH_RESULT && resultCode == RESULT_OK && data != null) {
            address = data.getStringExtra("address");
            geox = data.getStringExtra("geox");
            geoy = data.getStringExtra("geoy");
            txtAddress.setText(address);
        }
    }
}
