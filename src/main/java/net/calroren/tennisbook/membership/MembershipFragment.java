/*
 * Shows a membership screen with two modes, chosen by the stored login mode. Logged-in users see
 * their subscription status, a promo code box and the packages for their user type; guests see
 * separate player and owner package grids. All package data comes from a JSON string cached in
 * shared preferences. For users, onCreateView sends Volley requests for the membership status and
 * a Braintree client token, and their callbacks fill the views; the membership reply stores the
 * user type that the package list, status display and keyboard listener read afterwards. Package
 * taps open MembershipDetailActivity, while launchDropIn, onActivityResult and postNonceToServer
 * carry the drop-in payment from nonce to server.
 */
package net.calroren.tennisbook.membership;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

import java.util.ArrayList;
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
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a context that implements OnFragmentInteractionListener, or onAttach throws.
 * Network work runs through Volley callbacks on the main thread, so fields such as mAuthorization,
 * onValidate and the view references are written and read on that thread.
 */
public class MembershipFragment extends Fragment {

    private static final String TAG = "membershipFragment";

    /**
     * Root of the inflated layout; every findViewById call in this class goes through it, and
     * onDestroyView sets it to null.
     */
    private View view;
    private String title;
    private LinearLayout subStatusLayout;
    private RelativeLayout requestPromoCodeLayout;
    private TextView txtDate,txtname,txtValidateCoupon,txtRenewDate;
    private EditText editTextPromoCode;
    private SharedPreferences prefs;

    private PackagesAdapter adapter;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Created only on the logged-in path in onCreateView, so in guest mode it stays null; every
     * use checks for null for that reason.
     */
    private CustomProgressDialog pd;

    private static final String TITLE = "title";

    /**
     * Set in onAttach and cleared in onDetach; the promo code request click handlers check it
     * before calling goToContact, so a click after detaching does nothing.
     */
    private OnFragmentInteractionListener mListener;
    private static final int DROP_IN_REQUEST = 100;

    private static final int DETAIL_MEMBERSHIP_ACTION = 33;

    /**
     * Braintree client token from getAuthToken; launchDropIn only starts the drop-in when it is
     * non-empty and otherwise fetches one first. It is also passed to the detail activity and sent
     * as client_token in postNonceToServer.
     */
    private String mAuthorization = "";

    /**
     * These initial managers are replaced in setGuestPackages before any RecyclerView uses them,
     * so only the later instances are ever attached.
     */
    private RecyclerView.LayoutManager layoutManagerPlayer = new GridLayoutManager(getActivity(),2);
    private RecyclerView.LayoutManager layoutManagerOwner = new GridLayoutManager(getActivity(),2);

    /**
     * Fields rather than locals, so the guest click listeners can look up the tapped package by
     * position after setGuestPackages returns.
     */
    private ArrayList<PackagesList> packagesListPlayer = new ArrayList<PackagesList>();
    private ArrayList<PackagesList> packagesListOwner = new ArrayList<PackagesList>();

    /**
     * Tracks the last keyboard state seen by the global layout listener, so the promo code request
     * layout is only toggled when the keyboard opens or closes, not on every layout pass.
     */
    boolean isKeyboardOpened = false;

    private View rootViewForLayout;
    private ViewTreeObserver.OnGlobalLayoutListener rootLayoutListener;

    /**
     * Set to true by setPlayer when an owner account (user_type "2") has one or zero days left or
     * has lapsed; the keyboard listener reads it to decide whether to hide and restore the request
     * layout.
     */
    boolean userIsInactive = false;

    /**
     * Stores the title in the arguments bundle rather than a field, so it is restored when the
     * system recreates the fragment; onCreate reads it back.
     */
    public static MembershipFragment newInstance(String title) {
        MembershipFragment fragment = new MembershipFragment();
        Bundle args = new Bundle();

        args.putString(TITLE, title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the title stays null, and the header and the analytics screen name
        // then get null.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_membership, container, false);
        try {

            // Must run before setViews and the mode check, since both read prefs; a failure here
            // skips the rest of the setup and is only logged and reported.
            prefs = getActivity().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            // setViews has to come before setListeners, because the listeners are attached to
            // txtValidateCoupon and editTextPromoCode, which setViews looks up.
            setViews();
            setListeners();
            // Only the "user" mode fetches membership and a token; any other value, including a
            // missing key, takes the guest branch.
            if(prefs.getString("tennis_book.login.user_mode", "").equals("user")){
                getMembership();
                setProgressDialog();
                // From value 0 only caches the token for later package taps and drop-in; it
                // neither dismisses the dialog nor launches the drop-in when the reply arrives.
                getAuthToken(0);
                setPlayerName();
                // Registered on the activity's content view, which outlives this fragment's view,
                // so onDestroyView has to unregister it.
                setListenerToRootView();
            }
            else
             setGuestPackages();

            General.setIncludeHeaderLayout(view, title, 0 , true, R.drawable.membership_top);

            Analytics.sendScreen(title);
        }
        catch (Exception ex){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
        return view;
    }

    /**
     * Builds "last first" from preferences and shortens it when it reaches 19 characters. Example:
     * last name "Ab", first name "Cd" gives "Ab Cd" (5 characters), shown as is. A 20-character
     * last name on a phone gives its first 16 characters, a space, the first initial and a dot: 16
     * + 1 + 1 + 1 = 19 characters, which exactly fits the LengthFilter set below.
     */
    private void setPlayerName() {
        try {
            String full_name = prefs.getString("tennis_book.user_last_name","") + " " + prefs.getString("tennis_book.user_first_name","");

            if(full_name.length() >= 19){
                if(!General.isTablet()){
                    if(prefs.getString("tennis_book.user_last_name","").length() > 18){
                        InputFilter[] newFilters = {new InputFilter.LengthFilter(19)};
                        txtname.setFilters(newFilters);
                        String p = prefs.getString("tennis_book.user_last_name","").substring(0,16) + " " + prefs.getString("tennis_book.user_first_name","").substring(0,1) + ".";
                        txtname.setText(p);
                    }else{
                        // Long full names whose last name is 18 characters or fewer, and all long
                        // names on tablets, fall back to the stored profile name instead of being
                        // truncated here.
                        String name = prefs.getString("tennis_book.profile_name","");
                        txtname.setText(name);
                    }
                }else{
                    String name = prefs.getString("tennis_book.profile_name","");
                    txtname.setText(name);
                }
            }else{
                txtname.setText(full_name);
            }
        }
        catch (Exception ex){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setPlayerName: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Builds both guest grids from the cached "banners_packages" JSON, which must hold "player"
     * and "owner" arrays whose items carry every key read below. An empty or missing cache leaves
     * both grids empty. A JSONException is caught inside, so whatever was added before the failing
     * key stays in the lists.
     */
    private void setGuestPackages(){
        try {
            // A recreated view fills the kept lists again
            packagesListPlayer.clear();
            packagesListOwner.clear();
            PackagesGuestPlayerAdapter adapterPlayer = new PackagesGuestPlayerAdapter(packagesListPlayer);
            PackagesGuestOwnerAdapter adapterOwner = new PackagesGuestOwnerAdapter(packagesListOwner);

            RecyclerView recyclerViewPlayer = (RecyclerView) view.findViewById(R.id.recycler_packages_guest_player);
            RecyclerView recyclerViewOwner = (RecyclerView) view.findViewById(R.id.recycler_packages_guest_owner);

            // Each call builds a fresh two-column grid manager, because a LayoutManager can only
            // be attached to one RecyclerView; that is also why player and owner have separate
            // ones.
            layoutManagerPlayer = new GridLayoutManager(getActivity(),2);
            recyclerViewPlayer.setLayoutManager(layoutManagerPlayer);
            recyclerViewPlayer.setHasFixedSize(true);
            recyclerViewPlayer.setNestedScrollingEnabled(false);
            recyclerViewPlayer.setAdapter(adapterPlayer);

            layoutManagerOwner = new GridLayoutManager(getActivity(),2);
            recyclerViewOwner.setLayoutManager(layoutManagerOwner);
            recyclerViewOwner.setHasFixedSize(true);
            recyclerViewOwner.setNestedScrollingEnabled(false);
            recyclerViewOwner.setAdapter(adapterOwner);


            // An empty string means nothing is cached, so parsing is skipped and the grids stay
            // empty rather than raising a JSONException.
            if (!prefs.getString("tennis_book.banners_packages", "").equals("")) {
                try {
                    JSONObject packagesList = new JSONObject(prefs.getString("tennis_book.banners_packages", ""));
                    if (packagesList.length() >= 0) {
                        JSONArray jsonArrayItems = packagesList.getJSONArray("player");

                        for (int i = 0; i < jsonArrayItems.length(); i++) {
                            JSONObject rssObj = jsonArrayItems.getJSONObject(i);

                            // getString throws if any key is missing, so one incomplete item stops
                            // the loop and skips the owner list and the notify calls.
                            packagesListPlayer.add(new PackagesList(rssObj.getString("id"),"PLAYER", rssObj.getString("title"), rssObj.getString("descr"), rssObj.getString("img"), rssObj.getString("img_full"), rssObj.getString("price"), rssObj.getString("btn_title"),rssObj.getString("color"),rssObj.getString("user_type"),false));
                        }

                        jsonArrayItems = packagesList.getJSONArray("owner");

                        for (int i = 0; i < jsonArrayItems.length(); i++) {
                            JSONObject rssObj = jsonArrayItems.getJSONObject(i);
                            packagesListOwner.add(new PackagesList(rssObj.getString("id"),"OWNER", rssObj.getString("title"), rssObj.getString("descr"), rssObj.getString("img"), rssObj.getString("img_full"), rssObj.getString("price"), rssObj.getString("btn_title"),rssObj.getString("color"),rssObj.getString("user_type"),false));
                        }

                        // The adapters were attached while the lists were still empty, so they
                        // have to be told that the contents changed before the rows appear.
                        adapterPlayer.notifyDataSetChanged();
                        adapterOwner.notifyDataSetChanged();

                        // Listeners are set after the data is filled; the position passed in
                        // indexes straight into packagesListPlayer, so the adapter and the list
                        // must keep the same order.
                        adapterPlayer.setOnMenuItemClickListener(new PackagesGuestPlayerAdapter.OnMenuItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                try {
                                    if (General.isNetworkAvailable()) {
                                        Intent intent = new Intent(getActivity(), MembershipDetailActivity.class);
                                        intent.putExtra("package_id",packagesListPlayer.get(position).getId());
                                        intent.putExtra("imgurl",packagesListPlayer.get(position).getFullImg());
                                        intent.putExtra("amount",packagesListPlayer.get(position).getPrice());
                                        // On the guest path getAuthToken is never called, so
                                        // mAuthorization still holds its initial value when it is
                                        // passed here.
                                        intent.putExtra("token",mAuthorization);
                                        intent.putExtra("color",packagesListPlayer.get(position).getBuyBtnColor());
                                        intent.putExtra("btnTitle",packagesListPlayer.get(position).getByBtnText());

                                        startActivityForResult(intent, DETAIL_MEMBERSHIP_ACTION);
                                    } else {
                                        General.openNetworkError(getActivity(),1);
                                    }
                                }
                                catch (Exception ex) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onItemClick: ", ex);
                                    }
                                }
                            }
                        });

                        // Same flow as the player listener but reads packagesListOwner; the result
                        // of the detail activity comes back to onActivityResult under
                        // DETAIL_MEMBERSHIP_ACTION.
                        adapterOwner.setOnMenuItemClickListener(new PackagesGuestOwnerAdapter.OnMenuItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                try {
                                    if (General.isNetworkAvailable()) {
                                        Intent intent = new Intent(getActivity(), MembershipDetailActivity.class);
                                        intent.putExtra("package_id",packagesListOwner.get(position).getId());
                                        intent.putExtra("imgurl",packagesListOwner.get(position).getFullImg());
                                        intent.putExtra("amount",packagesListOwner.get(position).getPrice());
                                        intent.putExtra("token",mAuthorization);
                                        intent.putExtra("color",packagesListOwner.get(position).getBuyBtnColor());
                                        intent.putExtra("btnTitle",packagesListOwner.get(position).getByBtnText());

                                        startActivityForResult(intent, DETAIL_MEMBERSHIP_ACTION);
                                    } else {
                                        General.openNetworkError(getActivity(),1);
                                    }
                                }
                                catch (Exception ex) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onItemClick: ", ex);
                                    }
                                    Analytics.sendCrashReport(ex);
                                }
                            }
                        });
                    }
                }
                catch (JSONException ex) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setGuestPackages: ", ex);
                    }
                    Analytics.sendCrashReport(ex);
                }

            }

        }
        catch (Exception ex){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setGuestPackages: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }


    }

    private void setListeners(){
        try{

            // The validate button and the keyboard Done action share one path: check the network,
            // skip if a validation is already running, close the keyboard, then call
            // validateCoupon.
            txtValidateCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (General.isNetworkAvailable()) {
                            // onValidate stops a second request from being queued while the first
                            // is still pending, for example after a double tap.
                            if (!onValidate) {
                                General.closeKeyboard(getActivity());
                                validateCoupon();
                            }
                        } else {
                            General.openNetworkError(getActivity(),1);
                            // Resets the in-flight flag on the offline path so a later tap can try
                            // again.
                            onValidate = false;
                        }
                    }
                    catch (Exception ex) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ", ex);
                        }
                        Analytics.sendCrashReport(ex);
                    }
                }
            });


            editTextPromoCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                    // Only the Done action is consumed (returns true); any other action returns
                    // false and is left to the default editor handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (General.isNetworkAvailable()) {
                            if (!onValidate) {
                                General.closeKeyboard(getActivity());
                                validateCoupon();
                            }
                        } else {
                            General.openNetworkError(getActivity(),1);
                            onValidate = false;
                        }
                        return true;
                    }
                    else
                        return false;
                }
            });
        }
        catch (Exception ex){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setListeners: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Detects the soft keyboard by comparing the window root height with the content view height
     * on each global layout. For an owner account marked inactive, the promo code request layout
     * is hidden while the keyboard is up, to give the input room, and shown again when it closes.
     */
    public void setListenerToRootView() {
        try {
            // The reference is kept in rootViewForLayout so onDestroyView can remove the listener
            // from the same ViewTreeObserver it was added to.
            final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            rootViewForLayout = activityRootView;
            rootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > 100) { // a large height difference is taken as the soft keyboard being shown
                            // The layout is only hidden on the closed-to-open transition; later
                            // layout passes with the keyboard still up just keep the flag set.
                            if (!isKeyboardOpened) {
                                if (prefs.getString("tennis_book.user_type", "").equals("2")) {
                                    if (userIsInactive) {
                                        requestPromoCodeLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                            isKeyboardOpened = true;
                        } else if (isKeyboardOpened == true) {
                            if (prefs.getString("tennis_book.user_type", "").equals("2")) {
                                if (userIsInactive) {
                                    requestPromoCodeLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            isKeyboardOpened = false;
                        }
                    }
                    catch (Exception ex) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onGlobalLayout: ", ex);
                        }
                    }
                }
            };
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(rootLayoutListener);
        }
        catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setListenerToRootView: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * True while a validate request is pending; reset on empty input, on the response, on the
     * error callback and on the offline paths in the listeners.
     */
    private boolean onValidate = false;

    /**
     * Posts the entered code to the validate endpoint with the stored user id and the decrypted
     * user token, then reports the server's status. On "success" it also calls getMembership, so
     * the status and package views pick up the new coupon.
     */
    private void validateCoupon(){
        if (General.isNetworkAvailable()) {
            try {
                onValidate = true;
                // Empty or whitespace-only input sets an error on the field and clears onValidate
                // without sending anything.
                if(editTextPromoCode.getText().toString().equals("") || General.isEmptySpace(editTextPromoCode.getText().toString())) {
                    editTextPromoCode.setError("Please add a promo code");
                    onValidate = false;
                }
                else {
                    String url = getString(R.string.validate_code);

                    // The request body comes from getParams, which Volley calls when it sends the
                    // request, so the code is read from the field at send time rather than when
                    // this line runs.
                    StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    if (Constants.DEBUG_MODE)
                                        Log.d(TAG, "Validate Coupon onResponse() returned: " + response);

                                    // Cleared before parsing so that a JSONException below still
                                    // leaves the button usable.
                                    onValidate = false;
                                    try {
                                        JSONObject cancelPackage = new JSONObject(response);
                                        // Objects with a single key are ignored without a message.
                                        // Example: {"status":"error"} has length 1, so nothing is
                                        // shown, while {"status":"error","reason":"x"} shows "x".
                                        if(cancelPackage.length() > 1){
                                            if(cancelPackage.has("status")) {
                                                if (cancelPackage.getString("status").equals("error")) {

                                                    if(cancelPackage.has("reason"))
                                                        MyMessage.showStatusMessages(cancelPackage.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                                    else
                                                        MyMessage.showStatusMessages("Your promo code is not valid ", MyMessage.MSG_LENGTH, 0);
                                                } else if (cancelPackage.getString("status").equals("success")) {

                                                    if (cancelPackage.has("message"))
                                                        MyMessage.showStatusMessages(cancelPackage.getString("message"), MyMessage.MSG_LENGTH, 1);
                                                    else
                                                        MyMessage.showStatusMessages("Promo code activated", MyMessage.MSG_LENGTH, 1);

                                                    // Refreshes the subscription display after a
                                                    // successful code; that in turn rebuilds the package
                                                    // list and stores the user type again.
                                                    getMembership();
                                                }

                                            }
                                            else {
                                                MyMessage.showStatusMessages("Please try again", MyMessage.MSG_LENGTH, 0);
                                            }
                                        }
                                    }
                                    catch (JSONException ex){
                                        if (Constants.DEBUG_MODE) {
                                            Log.e(TAG, "onResponse: ", ex);
                                        }
                                        Analytics.sendCrashReport(ex);
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onErrorResponse: ", error);
                                    }
                                    onValidate = false;
                                    MyMessage.showStatusMessages("Please try again", MyMessage.MSG_LENGTH, 0);
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                            params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                            params.put("code", editTextPromoCode.getText().toString());

                            if (Constants.DEBUG_MODE)
                                Log.d(TAG, "Get coupon getParams() returned: " + params.keySet());
                            return params;
                        }
                    };
                    // Tagged with the class name; MyRequests is the app's shared request queue
                    // holder.
                    MyRequests.getInstance(getActivity()).addToRequestQueue(postRequest, getClass().getName());
                }
            }catch (Exception ex) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "validateCoupon: ", ex);
                }
                Analytics.sendCrashReport(ex);
            }
        }
        else {
            General.openNetworkError(getActivity(),1);
        }
    }

    /**
     * Parses the membership reply and updates the status views. It needs both a "subscription" and
     * a "coupon" object; otherwise nothing changes. Both statuses are written to preferences
     * before any view is touched.
     */
    private void setPlayer(String response){
        try {
            JSONObject userAccount = new JSONObject(response);
            if(userAccount.has("subscription") && userAccount.has("coupon")){

                JSONObject subscription = userAccount.getJSONObject("subscription");
                JSONObject coupon = userAccount.getJSONObject("coupon");

                prefs.edit().putString("tennis_book.user_subscription_status", subscription.getString("status")).apply();
                prefs.edit().putString("tennis_book.user_coupon_status", coupon.getString("status")).apply();

                // Either one active ("1") counts as a membership, and the days left are the sum of
                // both remaining_days. Example: subscription "0" days plus coupon "1" day gives 1,
                // which takes the one-day branch. Any other mix of statuses, such as "0" and "2",
                // matches neither branch and only stores the statuses.
                if( subscription.getString("status").equals("1") || coupon.getString("status").equals("1") ) {


                    requestPromoCodeLayout.setVisibility(View.GONE);
                    // Integer.parseInt throws NumberFormatException, which this method's
                    // JSONException handler does not catch, if either remaining_days is not a
                    // plain integer.
                    int days = Integer.parseInt(subscription.getString("remaining_days")) + Integer.parseInt(coupon.getString("remaining_days"));

                    // One day left: the count and "to Renew" turn the error color, and owner
                    // accounts (user_type "2") get the promo code request layout, which sends them
                    // to the contact screen.
                    if(days == 1){
                        try {
                            txtDate.setText(String.valueOf(days) + " Day");
                            txtDate.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.subStatusError));
                            txtRenewDate.setText("to Renew");
                            txtRenewDate.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.subStatusError));
                        }
                        catch (Exception ex){
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "setPlayer: ", ex);
                            }
                        }
                        // Reads the user_type that getMembership stored just before calling
                        // setPlayer, so that store has to stay ahead of this call.
                        if (prefs.getString("tennis_book.user_type", "").equals("2")) {
                            userIsInactive = true;
                            requestPromoCodeLayout.setVisibility(View.VISIBLE);
                            requestPromoCodeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mListener != null) {
                                        mListener.goToContact("requestPromoCode");
                                    }
                                }
                            });
                        }
                    }
                    else if(days == 0){
                        try {
                            txtDate.setText("Last Day");
                            txtRenewDate.setText("to Renew");
                            txtDate.setTextColor(ContextCompat.getColor(App.getAppContext(),R.color.subStatusError));
                            txtRenewDate.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.subStatusError));
                        }
                        catch (Exception ex){
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "setPlayer: ", ex);
                            }
                        }
                        if (prefs.getString("tennis_book.user_type", "").equals("2")) {
                            userIsInactive = true;
                            requestPromoCodeLayout.setVisibility(View.VISIBLE);
                            requestPromoCodeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mListener != null) {
                                        mListener.goToContact("requestPromoCode");
                                    }
                                }
                            });
                        }
                    }
                    else {
                        try {
                            requestPromoCodeLayout.setVisibility(View.GONE);
                            subStatusLayout.setBackgroundColor(ContextCompat.getColor(App.getAppContext(), R.color.subStatusBg));
                            txtDate.setText(String.valueOf(days) + " Days");
                            txtRenewDate.setText("to Renew");
                            txtRenewDate.setTextColor(Color.BLACK);
                            txtRenewDate.setVisibility(View.VISIBLE);
                            txtDate.setTextColor(Color.BLACK);
                            if (days > 999) {
                                txtDate.setTextSize(13);
                            }
                        }
                        catch (Exception ex){
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "setPlayer: ", ex);
                            }
                        }
                    }
                }
                else if(subscription.getString("status").equals("0") && coupon.getString("status").equals("0") ){
                    try {
                        String date = subscription.getString("descr");
                        txtDate.setText(date);


                        txtRenewDate.setVisibility(View.GONE);
                        txtDate.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.subStatusError));
                    }
                    catch (JSONException ex){
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "setPlayer: ", ex);
                        }
                    }

                    if (prefs.getString("tennis_book.user_type", "").equals("2")) {
                        userIsInactive = true;
                        requestPromoCodeLayout.setVisibility(View.VISIBLE);
                        requestPromoCodeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mListener != null) {
                                    mListener.goToContact("requestPromoCode");
                                }
                            }
                        });
                    }
                }

            }
        }
        catch (JSONException ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setPlayer: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }

    }

    /**
     * Posts the user id and decrypted user token to the subscription endpoint. The reply drives
     * three steps in order: store user_type, rebuild the package list for it, then update the
     * status views. Network errors are only logged, so the previous display stays.
     */
    private void getMembership() {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.my_subscription);

                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (Constants.DEBUG_MODE)
                                        Log.d(TAG, "onResponse() returned: " + response);
                                    JSONObject membership = new JSONObject(response);
                                    // Stored first because setPlayer and sendSubscribeEvent read
                                    // "tennis_book.user_type" from preferences rather than from
                                    // this reply.
                                    prefs.edit().putString("tennis_book.user_type", membership.getString("user_type")).apply();
                                    setPackages(membership.getString("user_type"));


                                    // Gets the raw string and parses it again itself; a missing
                                    // user_type key throws above and skips both setPackages and
                                    // this call.
                                    setPlayer(response);

                                } catch (JSONException ex) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", ex);
                                    }
                                    Analytics.sendCrashReport(ex);
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "onErrorResponse: ", error);
                                }
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "getParams() returned: " + params.keySet());
                        }
                        return params;
                    }
                };
                // Called from onCreateView, after a successful coupon and after the detail
                // activity returns OK, so the package and status views can be rebuilt several
                // times per view.
                MyRequests.getInstance(getActivity()).addToRequestQueue(postRequest, getClass().getName());
            }else{
                General.openNetworkError(getActivity(),1);
            }
        }
        catch (Exception ex){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getMembership: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Looks up the views and sets typefaces, and shows either the subscription or the guest layout
     * according to the login mode. Needs prefs to be set already, and runs on every onCreateView.
     */
    private void setViews(){
        try {
            // onDestroyView sets list to null, so a recreated view needs a new list here;
            // setPackages would otherwise return early and show no packages.
            if (list == null) {
                list = new ArrayList<PackagesList>();
            }

            LinearLayout mySubscriptionLayout = (LinearLayout) view.findViewById(R.id.my_subscription_layout);
            LinearLayout guestSubscriptionLayout = (LinearLayout) view.findViewById(R.id.guest_subscription_layout);

            subStatusLayout = (LinearLayout) view.findViewById(R.id.layout_sub_status);
            requestPromoCodeLayout = (RelativeLayout) view.findViewById(R.id.request_promo_code_layout);


            txtDate = (TextView) view.findViewById(R.id.txt_membership_expire_date);
            txtRenewDate = (TextView) view.findViewById(R.id.txt__date);
            txtname = (TextView) view.findViewById(R.id.txt_membership_name);
            txtValidateCoupon = (TextView) view.findViewById(R.id.txt_validate_coupon);

            TextView txtPlayerPackages = (TextView) view.findViewById(R.id.txt_player_packages);
            TextView txtOwnerPackages = (TextView) view.findViewById(R.id.txt_owner_packages);

            txtPlayerPackages.setTypeface(General.getLightTypeface());
            txtOwnerPackages.setTypeface(General.getLightTypeface());

            TextView tvDescr = (TextView) view.findViewById(R.id.descr_text);
            tvDescr.setTypeface(General.getLightTypeface());

            editTextPromoCode = (EditText) view.findViewById(R.id.edit_promo_code);

            txtname.setTypeface(General.getLightTypeface());

            if(prefs.getString("tennis_book.login.user_mode", "").equals("user")){
                mySubscriptionLayout.setVisibility(View.VISIBLE);
                guestSubscriptionLayout.setVisibility(View.GONE);
            }
            else{
                mySubscriptionLayout.setVisibility(View.GONE);
                guestSubscriptionLayout.setVisibility(View.VISIBLE);
            }

            // Makes the keyboard offer Done, which the editor action listener in setListeners
            // treats as a validate request.
            editTextPromoCode.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // On focus the window gets a different soft input mode and the hint is cleared; losing
            // focus sets the other mode and restores the hint from resources.
            editTextPromoCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    try {

                        if (hasFocus) {
                            getActivity().getWindow().setSoftInputMode(26);
                            editTextPromoCode.setHint("");
                        } else {
                            getActivity().getWindow().setSoftInputMode(48);

                            editTextPromoCode.setHint(getString(R.string.add_promo_code));
                        }
                    } catch (Exception ex) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onFocusChange: ", ex);
                        }
                    }
                }
            });
        }
        catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Backs the logged-in package grid; the adapter and the click listener both read it by
     * position, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<PackagesList> list = new ArrayList<PackagesList>();

    /**
     * Rebuilds the logged-in package grid: user type "1" reads the cached "player" array and "2"
     * reads "owner"; any other value leaves the grid empty. A new adapter and grid manager are
     * attached on each call, and clearing the list first keeps repeated calls from adding the same
     * packages twice.
     */
    private void setPackages(String userType){
        try {
            // A null list means onDestroyView has run and no new view has been created; a
            // membership reply arriving then is dropped here.
            if (list == null)
                return;
            list.clear();
            adapter = new PackagesAdapter(list);
            layoutManager = new GridLayoutManager(getActivity(), 2);

            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_packages);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);

            if (!prefs.getString("tennis_book.banners_packages", "").equals("")) {
                try {
                    JSONObject packagesList = new JSONObject(prefs.getString("tennis_book.banners_packages", ""));
                    if (packagesList.length() >= 0) {

                        // The login mode is checked again here even though only the user path
                        // calls this method.
                        if (prefs.getString("tennis_book.login.user_mode", "").equals("user")) {
                            if (userType.equals("1")) {
                                JSONArray jsonArrayItems = packagesList.getJSONArray("player");

                                for (int i = 0; i < jsonArrayItems.length(); i++) {
                                    JSONObject rssObj = jsonArrayItems.getJSONObject(i);
                                    list.add(new PackagesList(rssObj.getString("id"), "PLAYER", rssObj.getString("title"), rssObj.getString("descr"), rssObj.getString("img"), rssObj.getString("img_full"), rssObj.getString("price"), rssObj.getString("btn_title"), rssObj.getString("color"), rssObj.getString("user_type"),false));
                                }
                            } else if (userType.equals("2")) {
                                JSONArray jsonArrayItems = packagesList.getJSONArray("owner");

                                for (int i = 0; i < jsonArrayItems.length(); i++) {
                                    JSONObject rssObj = jsonArrayItems.getJSONObject(i);
                                    list.add(new PackagesList(rssObj.getString("id"), "PLAYER", rssObj.getString("title"), rssObj.getString("descr"), rssObj.getString("img"), rssObj.getString("img_full"), rssObj.getString("price"), rssObj.getString("btn_title"), rssObj.getString("color"), rssObj.getString("user_type"),false));
                                }
                            }
                        }
                        try {
                            adapter.notifyDataSetChanged();
                            // Registered even when the list ended up empty, since this is inside
                            // the parsed-JSON branch; the tapped position indexes straight into
                            // list.
                            adapter.setOnMenuItemClickListener(new PackagesAdapter.OnMenuItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    try {
                                        if (General.isNetworkAvailable()) {
                                            Intent intent = new Intent(getActivity(), MembershipDetailActivity.class);
                                            intent.putExtra("package_id",list.get(position).getId());
                                            intent.putExtra("imgurl",list.get(position).getFullImg());
                                            intent.putExtra("amount",list.get(position).getPrice());
                                            intent.putExtra("token",mAuthorization);
                                            intent.putExtra("color",list.get(position).getBuyBtnColor());
                                            intent.putExtra("btnTitle",list.get(position).getByBtnText());

                                            startActivityForResult(intent, DETAIL_MEMBERSHIP_ACTION);
                                        } else {
                                            General.openNetworkError(getActivity(),1);
                                        }
                                    }
                                    catch (Exception ex) {
                                        if (Constants.DEBUG_MODE) {
                                            Log.e(TAG, "setPackages: ", ex);
                                        }
                                        Analytics.sendCrashReport(ex);
                                    }
                                }
                            });
                        }
                        catch (Exception ex) {
                            if (Constants.DEBUG_MODE) {
                                Log.e(TAG, "setPackages: ", ex);
                            }
                        }
                    }
                }
                catch (JSONException ex) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "setPackages: ", ex);
                    }
                }
            }


        }
        catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setPackages: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Creates the dialog shown while a token or payment request is running; it is only dismissed
     * in the token and payment response callbacks.
     */
    private void setProgressDialog(){
        try {
            pd = new CustomProgressDialog(getActivity());
        }
        catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setPackages: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Sends the drop-in nonce to the payment endpoint together with the user id, the client token
     * and the amount field, then shows the server's success or error message. Called only from
     * onActivityResult after the progress dialog is shown.
     */
    private void postNonceToServer(final String nonce) {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.make_brain_tree_payment);

                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                if (Constants.DEBUG_MODE)
                                    Log.d(TAG, "PostNonce onResponse() returned: " + response);

                                // The dialog is dismissed as soon as any response arrives, before
                                // the body is checked, so an empty or unparsable body still closes
                                // it.
                                if (pd != null)
                                    pd.dismiss();
                                if (response.length() >= 1) {
                                    try {
                                        JSONObject packagePay = new JSONObject(response);
                                        if (packagePay.length() >= 1) {
                                            if (packagePay.has("status")) {
                                                // A status other than "success" or "error" shows no
                                                // message; a "reason" or "message" from the server
                                                // takes the place of the fixed text.
                                                if (packagePay.getString("status").equals("success")) {

                                                    if (packagePay.has("message"))
                                                        MyMessage.showStatusMessages(packagePay.getString("message"), MyMessage.MSG_LENGTH, 1);
                                                    else
                                                        MyMessage.showStatusMessages("Payment was successful", MyMessage.MSG_LENGTH, 1);

                                                } else if (packagePay.getString("status").equals("error")) {

                                                    if(packagePay.has("reason"))
                                                        MyMessage.showStatusMessages(packagePay.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                                    else
                                                        MyMessage.showStatusMessages("Payment was unsuccessful", MyMessage.MSG_LENGTH, 0);

                                                }
                                            }
                                        }
                                    }catch (JSONException ex) {
                                        if (Constants.DEBUG_MODE) {
                                            Log.e(TAG, "postNonceToServer: ", ex);
                                        }
                                        Analytics.sendCrashReport(ex);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "PostNonce onErrorResponse: ", error);
                                }
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("client_token", mAuthorization);
                        params.put("payment_method_nonce", nonce);
                        params.put("amount", amount);

                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "PostNonce getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueue(postRequest, getClass().getName());
            }
        else {
           General.openNetworkError(getActivity(),1);
        }
        }
        catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setPackages: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }



    /**
     * Sent as "amount" in postNonceToServer; within this class it is only given its initial value
     * here.
     */
    private String amount = "";

    /**
     * Fetches a Braintree client token into mAuthorization. from = 0 is the silent prefetch made
     * in onCreateView; from = 1 comes from launchDropIn, which showed the progress dialog, so the
     * reply dismisses it and, once a token arrives, launches the drop-in. Network errors are only
     * logged.
     */
    private void getAuthToken(final int from){
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.get_brain_tree_token);

                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                if (Constants.DEBUG_MODE)
                                    Log.d(TAG, "Token onResponse() returned " + response.length() + " chars");

                                if (from == 1) {
                                    if (pd != null)
                                        pd.dismiss();
                                }
                                // An empty body is ignored; then the token is kept only when the
                                // status is "success" and a "token" key is present.
                                if (response.length() >= 1) {
                                    try {
                                        JSONObject packagePay = new JSONObject(response);
                                        if (packagePay.length() >= 1) {
                                            if (packagePay.has("status")) {
                                                if (packagePay.getString("status").equals("success")) {
                                                    if (packagePay.has("token")) {

                                                        mAuthorization = packagePay.getString("token");
                                                        // launchDropIn now finds a non-empty token and
                                                        // starts the drop-in activity instead of asking for
                                                        // another token.
                                                        if (from == 1) {
                                                            launchDropIn();
                                                        }
                                                    }
                                                } else if (packagePay.getString("status").equals("error")) {

                                                    // getString throws if "reason" is missing; the catch
                                                    // below then reports it and no message is shown.
                                                    MyMessage.showStatusMessages(packagePay.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                                }
                                            }
                                        }
                                    }
                                    catch (JSONException ex) {
                                        if (Constants.DEBUG_MODE) {
                                            Log.e(TAG, "getAuthToken: ", ex);
                                        }
                                        Analytics.sendCrashReport(ex);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Constants.DEBUG_MODE) {
                                    Log.e(TAG, "Token onErrorResponse: ", error);
                                }
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        if (Constants.DEBUG_MODE)
                            Log.d(TAG, "Token getParams() returned: " + params.keySet());
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueue(postRequest, getClass().getName());
            }
            else {
                General.openNetworkError(getActivity(),1);
            }
        }
        catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getAuthToken: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Starts the Braintree drop-in with the cached token when there is one. Otherwise it shows the
     * progress dialog and calls getAuthToken(1), whose reply calls this method again after storing
     * the token.
     */
    public void launchDropIn() {
        try {
            if (General.isNetworkAvailable()) {
                if (!mAuthorization.equals(""))
                    startActivityForResult(getDropInRequest().getIntent(getContext()), DROP_IN_REQUEST);
                else {
                    if (pd != null)
                        pd.show();
                    getAuthToken(1);
                }
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        }
        catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "launchDropIn: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Builds the drop-in request from the current token; launchDropIn calls it only after checking
     * that the token is non-empty.
     */
    private DropInRequest getDropInRequest() {
        DropInRequest dropInRequest = new DropInRequest().clientToken(mAuthorization);
        return dropInRequest;
    }

    /**
     * Results from the detail activity and the drop-in are told apart by request code. For the
     * detail activity only RESULT_OK matters. Every other request code goes through the
     * result-code switch: OK reads the drop-in nonce, cancel is silent, and any other code shows
     * "Please try again".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == DETAIL_MEMBERSHIP_ACTION){
            switch (resultCode) {
                case Activity.RESULT_OK:
                    try {
                        getMembership();
                        // Runs after getMembership is queued, and reads the user type stored by an
                        // earlier membership reply, not by this refresh.
                        sendSubscribeEvent();
                    }
                    catch (Exception ex) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onActivityResult: ", ex);
                        }
                        Analytics.sendCrashReport(ex);
                    }
                    break;
            }
        }else {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    try {
                        switch (requestCode) {
                            case DROP_IN_REQUEST:
                                // Reads the result parcel the drop-in library puts under this
                                // extra key; a null result or nonce skips the payment without a
                                // message.
                                DropInResult result = (DropInResult) data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                                if (result != null && result.getPaymentMethodNonce() != null) {
                                    PaymentMethodNonce paymentMethodNonce = result.getPaymentMethodNonce();
                                    if (Constants.DEBUG_MODE) {
                                        Log.i("DropInResult", "DROP_IN_REQUEST");
                                        Log.i("DropInNonce", paymentMethodNonce.getNonce());
                                    }
                                    if (pd != null)
                                        pd.show();
                                    // The dialog shown just above is dismissed by
                                    // postNonceToServer's response handler.
                                    postNonceToServer(paymentMethodNonce.getNonce());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    catch (Exception ex) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onActivityResult: ", ex);
                        }
                    }
                    break;
                // A cancelled drop-in or other activity is ignored without a message.
                case Activity.RESULT_CANCELED:
                    break;
                default:
                    try {
                        MyMessage.showStatusMessages("Please try again", MyMessage.MSG_LENGTH, 0);
                    }
                    catch (Exception ex) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onActivityResult: ", ex);
                        }
                        Analytics.sendCrashReport(ex);
                    }
                    break;
            }
        }
    }

    /**
     * Sends a MEMBERSHIP event labelled by the stored user type: "2" counts as an owner and every
     * other value, including a missing key, as a player.
     */
    private void sendSubscribeEvent() {
        try {
            Analytics.sendEvent("MEMBERSHIP",
                    ((prefs.getString("tennis_book.user_type", "").equals("2")) ? "Court Owner / Club Owner" : "Tennis Player") + " SUBSCRIBED");
        }
        catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "sendSubscribeEvent: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }

    /**
     * Enforces the host contract: a context that does not implement OnFragmentInteractionListener
     * makes attaching throw, so the fragment cannot run without the goToContact callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() +
                    " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Releases what refers to the old view. The layout listener is registered on the activity's
     * content view, which outlives this view, so it has to be removed here or it would keep firing
     * against views that are gone. Listener and field resets follow, each guarded by a null check
     * so guest mode, where some were never set, does not fail.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // rootLayoutListener is only set on the user path, so in guest mode this step is
            // skipped.
            if (rootLayoutListener != null) {
                rootViewForLayout.getViewTreeObserver().removeGlobalOnLayoutListener(rootLayoutListener);
                rootLayoutListener = null;
                rootViewForLayout = null;
            }

            // Clearing the click listener stops the adapter's anonymous listener from holding this
            // fragment through the adapter.
            if (adapter != null) {
                adapter.setOnMenuItemClickListener(null);
                adapter = null;
            }

            if (recyclerView != null) {
                recyclerView.getRecycledViewPool().clear();
                recyclerView = null;
            }

            if (layoutManager != null) {
                layoutManager = null;
            }

            if (editTextPromoCode != null) {
                editTextPromoCode = null;
            }


            if (txtValidateCoupon != null) {
                txtValidateCoupon.setOnClickListener(null);
                txtValidateCoupon = null;
            }


            // Setting list to null makes setPackages return early until setViews allocates a new
            // list on the next onCreateView.
            if (list != null) {
                list = null;
            }

            // Cleared last; any callback that still reaches setPackages after this stops at the
            // null list check before it would look up views.
            if (view != null) {
                view = null;
            }

        }
        catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onDestroyView: ", ex);
            }
            Analytics.sendCrashReport(ex);
        }
    }
}
