/*
 * Asks the server to change the signed-in user's account type. Pressing the upgrade button posts
 * the user id and decrypted token as form fields to the change_user_type URL, while the close
 * button leaves without sending a request. onCreate must call setViews before setListeners,
 * because the listeners attach to the views it finds. On a success status the server's message is
 * shown and the activity finishes; on any other status the server's reason is shown and the user
 * stays on this screen.
 */
package net.calroren.tennisbook.updateProfile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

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
import net.calroren.tennisbook.helpers.MyRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTypeActivity extends AppCompatActivity {
    private static final String TAG = "changeTypeActivity";
    private LinearLayout btnUpgrade, btnClose;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_type);
        // Setup failures are logged in debug builds and reported, and the screen stays open with
        // whichever steps had completed.
        try {
            prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);
            setViews();
            setListeners();
            General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(), getString(R.string.change_type_title),
                    0, true, R.drawable.to_owner_white);
            Analytics.sendScreen(getString(R.string.change_type_title));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreate: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without contacting the server.
                finish();
            }
        });

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap queues a separate request.
                requestUpdateType();
            }
        });
    }

    /**
     * Finds the close and upgrade buttons. If a lookup fails, the error is reported here, and
     * setListeners then throws inside onCreate's catch.
     */
    private void setViews() {
        try {
            btnClose = (LinearLayout) findViewById(R.id.img_close);
            btnUpgrade = (LinearLayout) findViewById(R.id.btn_upgrade_yes);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void requestUpdateType() {
        //**************************************************************************
        //* A String Request to the server where we send the user's id and token  *
        //* and parse the results from the server.                                *
        //**************************************************************************
        String url = getString(R.string.change_user_type);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //* ***************************************************************************
                        //* A JSON Object is made from the response                                  *
                        //* ***************************************************************************
                        if(Constants.DEBUG_MODE){
                            Log.d(TAG, "onResponse() returned: " + response);
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply with no status key is ignored, and any status other than
                            // success is handled as a failure.
                            if (jsonObject.length() > 0 && jsonObject.has("status")) {
                                if (jsonObject.getString("status").equals("success")) {
                                    // The success branch needs a message key and the failure
                                    // branch a reason key. If either is missing, getString throws
                                    // JSONException and nothing is shown.
                                    MyMessage.showStatusMessages(jsonObject.getString("message"), 5000, 1);
                                    // The screen closes only after a success.
                                    finish();
                                } else {
                                    MyMessage.showStatusMessages(jsonObject.getString("reason"), 5000, 0);
                                }
                            }

                        } catch (JSONException jsonException) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "onResponse: ", jsonException);
                            }
                            Analytics.sendCrashReport(jsonException);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Do something when error occurred
                if (Constants.DEBUG_MODE) {
                    // Network errors are only logged, and only in debug builds; the user sees no
                    // message.
                    Log.e(TAG, "onErrorResponse: ", error);
                }
            }
        }) {

            // Supplies form-encoded parameters. Volley calls this while building the body, so
            // prefs is read when the request is sent, not when it is created.
            @Override
            protected Map<String, String> getParams() {
                //* ********************************************************************************************
                //* We send the request to the server by filling the arguments that the server needs to accept *
                //* ********************************************************************************************
                Map<String, String> params = new HashMap<>();
                params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                // The token is kept encrypted in preferences and decrypted just for this request.
                params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                if(Constants.DEBUG_MODE){
                    // Logs only the parameter names.
                    Log.d(TAG, "getParams() returned: " + params.keySet());
                }
                return params;
            }

        };
        // Add the request to the RequestQueue.
        MyRequests.getInstance(this).addToRequestQueue(stringRequest, getClass().getName());
    }
}
