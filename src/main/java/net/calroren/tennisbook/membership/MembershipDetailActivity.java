/*
 * Sells a membership package by taking payment through the Braintree Drop-in UI. onCreate looks up
 * the views, wires the buy and close buttons, then reads the package details from the intent and
 * styles the buy button. When a logged-in user taps buy, launchDropIn opens Drop-in if a client
 * token is held. Otherwise it fetches one with getAuthToken, whose response stores the token and
 * calls launchDropIn again. The nonce returned to onActivityResult is posted by postNonceToServer,
 * and a successful reply sets RESULT_OK and closes the screen. The onRequest flag is shared across
 * these steps so that repeated taps are ignored while a launch is pending.
 */
package net.calroren.tennisbook.membership;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CustomProgressDialog;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipDetailActivity extends AppCompatActivity {

    private static final String TAG = "membershipDetails";
    /**
     * Braintree client token. An empty string means no token is held yet, so launchDropIn must
     * fetch one.
     */
    protected String mAuthorization = "";
    private TextView txtBuyMembership;
    private CustomProgressDialog dialog;
    private ImageView imgDetails;
    /**
     * Passed unchanged to both Drop-in and the payment request.
     */
    private String amount = "";
    private String packageId = "";
    private LinearLayout btn_close;
    private RelativeLayout buyLayout;
    /**
     * Request code matched in onActivityResult to recognise the Drop-in result.
     */
    private static final int DROP_IN_REQUEST = 100;
    private SharedPreferences prefs;
    /**
     * True from a buy tap until Drop-in is started or the attempt stops for lack of network. While
     * it is true, further taps do nothing.
     */
    private boolean onRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_detail);

        try {
            prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);

            // setViews must run first, because setListeners and setItems use the views it looks
            // up; if a view is missing, the later step throws into its own catch.
            setViews();
            setListeners();
            setItems();

        } catch ( Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
    }

    private void setItems() {
        try {
            Intent intent = getIntent();
            mAuthorization = intent.getStringExtra("token");
            amount = intent.getStringExtra("amount");
            String imgurl = intent.getStringExtra("imgurl");
            String btnTitle = intent.getStringExtra("btnTitle");
            packageId = intent.getStringExtra("package_id");
            // Package ids "1" and "3" are reported as the silver screen, and every other id as
            // gold. A missing package_id extra makes equals throw, which skips the rest of
            // setItems.
            if((packageId.equals("1"))||(packageId.equals("3"))){
                Analytics.sendScreen("MEMBERSHIP SILVER");
            }else {
                Analytics.sendScreen("MEMBERSHIP GOLD");
            }

            Picasso.with(MembershipDetailActivity.this).load(imgurl).into(imgDetails);
            txtBuyMembership.setText(btnTitle);
            txtBuyMembership.setTextColor(Color.WHITE);
            // A single space stands for "no colour given"; it is replaced only when the intent
            // carries a color extra.
            String color = " ";
            if(intent.hasExtra("color")){
                color = intent.getStringExtra("color");
            }
            if(!color.equals(" ")){
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException for anything else. The catch below then logs and
                // reports the error, and the background is left unchanged.
                txtBuyMembership.setBackgroundColor(Color.parseColor(color));
                buyLayout.setBackgroundColor(Color.parseColor(color));
            } else{
                // Without a colour, the label and its container both fall back to black, with
                // white text.
                txtBuyMembership.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black));
                buyLayout.setBackgroundColor(Color.BLACK);
                txtBuyMembership.setTextColor(Color.WHITE);
            }
        } catch ( Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setItems: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try{
            //buy now button
            buyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Only the stored user mode "user" may buy. Any other mode, or none at
                        // all, opens the login screen instead.
                        if(prefs.getString("tennis_book.login.user_mode","").equals("user")){
                            // The flag is set before any work, so a second tap during a token
                            // fetch is ignored.
                            if (!onRequest) {
                                onRequest = true;
                                if (General.isNetworkAvailable()) {
                                    launchDropIn();
                                } else {
                                    // Reset so the user can tap again once the network is back.
                                    onRequest = false;
                                    General.openNetworkError(MembershipDetailActivity.this, 1);
                                }
                            }
                        } else {
                            final Intent todayIntent = new Intent(MembershipDetailActivity.this, LoginActivity.class);
                            startActivity(todayIntent);
                        }
                    } catch ( Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });
            //back
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch ( Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews() {
        try{
            txtBuyMembership = (TextView) findViewById(R.id.membership_buy_btn);

            imgDetails = (ImageView)findViewById(R.id.membership_image);

            btn_close = (LinearLayout)findViewById(R.id.img_close);

            buyLayout = (RelativeLayout)findViewById(R.id.membership_buy_layout);

            dialog = new CustomProgressDialog(this);

        } catch ( Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Each path here either starts Drop-in, starts a token fetch, or shows the network error.
     */
    public void launchDropIn() {
        try{
            if (!mAuthorization.equals("")) {
                // The flag is cleared before Drop-in starts, because its result comes back through
                // onActivityResult rather than here.
                onRequest = false;
                startActivityForResult(getDropInRequest().getIntent(App.getAppContext()), DROP_IN_REQUEST);
            } else {
                if (General.isNetworkAvailable()) {
                    // Passing 1 tells getAuthToken to dismiss the dialog and call launchDropIn
                    // again once a token arrives.
                    getAuthToken(1);
                } else {
                    onRequest = false;
                    General.openNetworkError(MembershipDetailActivity.this, 1);
                }
            }
        } catch ( Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "launchDropIn: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Built from the current client token and amount, so both must be set before this is called.
     */
    private DropInRequest getDropInRequest() {
        DropInRequest dropInRequest = new DropInRequest()
                .clientToken(mAuthorization)
                .amount(amount);

        return dropInRequest;
    }




    /**
     * Fetches a client token with a POST and stores it in mAuthorization. With from set to 1, the
     * progress dialog is dismissed and checkout resumes; any other value only stores the token.
     * Nothing is sent while the network is unavailable.
     */
    private void getAuthToken(final int from){
        if (General.isNetworkAvailable()) {
            try {
                String url = getString(R.string.get_brain_tree_token);
                StringRequest getTokenReq = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "Token onResponse() returned length: " + response.length());
                        if (from == 1) {
                            dialog.dismiss();
                        }
                        // The reply is acted on only when it parses as a JSON object with a status
                        // field; an empty body, or an object without status, is ignored.
                        if (response.length() >= 1) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.length() >= 1) {
                                    if (object.has("status")) {
                                        if (object.getString("status").equals("success")) {
                                            if (object.has("token")) {
                                                // Once stored, the token is reused for later
                                                // checkouts in this activity instead of being
                                                // fetched again.
                                                mAuthorization = object.getString("token");
                                                if (from == 1) {
                                                    // Clearing the flag lets launchDropIn run, and it
                                                    // now takes the Drop-in branch because
                                                    // mAuthorization is no longer empty.
                                                    onRequest = false;
                                                    //launch drop in
                                                    if (General.isNetworkAvailable()) {
                                                        launchDropIn();
                                                    } else {
                                                        General.openNetworkError(MembershipDetailActivity.this, 1);
                                                    }
                                                }
                                            }
                                        } else if (object.getString("status").equals("error")) {
                                            // If reason is missing, getString throws
                                            // JSONException, which is caught below.
                                            MyMessage.showStatusMessages(object.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onResponse: ", e);
                                Analytics.sendCrashReport(e);
                            }

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "Token onErrorResponse: ", error);
                    }
                }) {
                    // Volley sends these as form fields in the POST body. The stored user token is
                    // decrypted before sending, and only the key names are logged.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "Token getParams() returned keys: " + params.keySet());
                        return params;
                    }
                };
                MyRequests.getInstance(this).addToRequestQueue(getTokenReq, this.getClass().getName());
            } catch ( Exception e) {
                if (Constants.DEBUG_MODE) Log.e(TAG, "getAuthToken: ", e);
                Analytics.sendCrashReport(e);
            }
        }
    }

    /**
     * The progress dialog is dismissed here and on window detach, so it does not outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog.dismiss();
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dialog.dismiss();
    }

    /**
     * Sends the Drop-in nonce, with the client token, amount and package id, to the payment
     * endpoint. A success reply shows the server message, or a fixed one for 5000 ms, then returns
     * RESULT_OK to the caller and finishes. An error reply shows the reason, or a fallback, and
     * finishes without setting a result, so the caller receives RESULT_CANCELED. Any other status
     * only dismisses the dialog.
     */
    private void postNonceToServer(final String nonce) {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.make_brain_tree_payment);
                StringRequest postNonceReq = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "PostNonce onResponse() returned: " + response);
                        // Dismissed before parsing, so the dialog shown in onActivityResult closes
                        // whatever the reply holds.
                        dialog.dismiss();
                        if (response.length() >= 1) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.length() >= 1) {
                                    if (object.has("status")) {
                                        if (object.getString("status").equals("success")) {
                                            if (object.has("message")) {
                                                MyMessage.showStatusMessages(object.getString("message"), MyMessage.MSG_LENGTH, 1);
                                            } else {
                                                MyMessage.showStatusMessages("Payment successful! Subscription is added to your account. Enjoy Tennis Book experience!", 5000, 1);
                                            }
                                            Intent intent = new Intent();
                                            setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        } else if (object.getString("status").equals("error")) {
                                            if (object.has("reason")) {
                                                MyMessage.showStatusMessages(object.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                            } else {
                                                MyMessage.showStatusMessages("Payment was unsuccessful", MyMessage.MSG_LENGTH, 0);
                                            }
                                            finish();
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                if (Constants.DEBUG_MODE)
                                    Log.e(TAG, "onResponse: ", e);
                                Analytics.sendCrashReport(e);
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (Constants.DEBUG_MODE)
                            Log.e(TAG, "PostNonce onErrorResponse: ", error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        // The nonce is posted together with the same client token that opened
                        // Drop-in.
                        params.put("client_token", mAuthorization);
                        params.put("payment_method_nonce", nonce);
                        params.put("amount", amount);
                        params.put("package_id", packageId);

                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "PostNonce getParams() returned keys: " + params.keySet());
                        return params;
                    }
                };

                // Queued through the no-cache method, unlike the token request.
                MyRequests.getInstance(this).addToRequestQueueNoCache(postNonceReq, this.getClass().getName());
            } else {
                //if network is not available
                General.openNetworkError(this, 1);
            }
        } catch ( Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "postNonceToServer: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * The outer switch on resultCode chooses the branch. RESULT_OK with DROP_IN_REQUEST carries
     * the payment result, and RESULT_CANCELED is ignored. Any other result code, from any request,
     * shows "Please try again".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try{
            switch (resultCode) {
                case Activity.RESULT_OK:
                    switch (requestCode) {
                        case DROP_IN_REQUEST:
                            // If the result or its nonce is absent, nothing is sent and no dialog
                            // is shown.
                            final DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                            if (result != null) {
                                if(result.getPaymentMethodNonce() != null){
                                    PaymentMethodNonce nonce = result.getPaymentMethodNonce();
                                    if (Constants.DEBUG_MODE)Log.i("DropInResult", "DROP_IN_REQUEST");
                                    if (Constants.DEBUG_MODE)Log.i("DropInNonce", nonce.getNonce());
                                    // This dialog is dismissed by the payment response listener.
                                    dialog.show();
                                    // send payment method nonce to your server
                                    postNonceToServer(nonce.getNonce());
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    break;
                default:
                    MyMessage.showStatusMessages( "Please try again", MyMessage.MSG_LENGTH,0);

                    break;
            }
        } catch ( Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onActivityResult: ", e);
            Analytics.sendCrashReport(e);
        }
    }




}
