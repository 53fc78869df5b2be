/*
 * Shows a club's details and lets the user confirm or decline a club membership, or, in
 * announcement mode, read a club message and open a chat with the club owner. onCreate reads the
 * newInstance arguments. onCreateView then binds the views, wires the click handlers and posts a
 * view_club request whose response fills the texts and the image and sets the phone, country code
 * and owner id fields. The click handlers share those fields: the phone icon dials them, and the
 * chat button waits on requestFinished. Confirming posts to member_confrim, then either reloads
 * alerts and pops the back stack or goes home, depending on from.
 */
package net.calroren.tennisbook.deepLinks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.firebaseDB.FirebaseChatFragment;
import net.calroren.tennisbook.firebaseDB.FirebaseDbUser;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubMembersConfirmFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate; each pair must use the same
     * constant or the value arrives as null or false.
     */
    private static final String ALERT_ID = "alertID";
    private static final String FROM = "from";
    private static final String CLUB_ID = "clubId";
    private static final String IS_CLUB_MESSAGE = "isClubMessage";
    private static final String CLUB_MESSAGE = "club_Message";
    private static final String TAG = "MembersConfirmFragment";

    private String from;
    private String alertID;
    private String  clubId;
    /**
     * Defaults hold until setClubItems runs: a phone tap before then dials just the empty
     * concatenation, and clubOwnerId stays "0".
     */
    private String clubimgthumb = "", phone = "", country_code = "", clubOwnerId = "0";
    private View view;
    private OnFragmentInteractionListener mListener;
    private SharedPreferences prefs;
    private TextView txttitle, txtmembersnumb, txtRate, txtRateUsers, txtCourtsNum, txtClubAddress, txtConfirm, txtUnconfirm;
    private ImageView imgPhone, imgClub, imgClubBG;
    private boolean isClubMesage;
    private String club_Message;
    /**
     * Set only as the last step of a fully parsed view_club response and never reset, so it proves
     * clubOwnerId holds a real value.
     */
    private boolean requestFinished = false;
    private LinearLayout confirm_match_bottom;


    /**
     * from decides where a successful confirmation leads ("alerts" pops back to the alerts list).
     * alertID is sent as notification_token and passed to reloadAlerts. isClubMessage switches the
     * whole screen to announcement mode.
     */
    public static ClubMembersConfirmFragment newInstance(String from, String clubId, String alertID, boolean isClubMessage, String club_Message) {
        ClubMembersConfirmFragment fragment = new ClubMembersConfirmFragment();
        Bundle args = new Bundle();
        args.putString(FROM, from);
        args.putString(CLUB_ID, clubId);
        args.putString(ALERT_ID, alertID);
        args.putBoolean(IS_CLUB_MESSAGE, isClubMessage);
        args.putString(CLUB_MESSAGE, club_Message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so all state must
     * come from the arguments Bundle.
     */
    public ClubMembersConfirmFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null and isClubMesage false, so the screen behaves
        // as a membership confirmation.
        if (getArguments() != null) {
            from = getArguments().getString(FROM);
            clubId = getArguments().getString(CLUB_ID);
            alertID = getArguments().getString(ALERT_ID);
            isClubMesage = getArguments().getBoolean(IS_CLUB_MESSAGE);
            club_Message = getArguments().getString(CLUB_MESSAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_club_members_confirm, container, false);

        // Order matters: prefs must exist before the request's getParams reads it, and setViews
        // must run before setListeners and the request, because both use the view fields it fills.
        try {
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // This title is replaced by the announcement title inside setViews when isClubMesage
            // is true.
            General.setIncludeHeaderLayout(view, getString(R.string.member_confirm_title), 0, true, R.drawable.membership_top);
            setViews();
            setListeners();
            getRequestedDataForView();
            Analytics.sendScreen(getString(R.string.member_confirm_title));
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    private void setListeners() {
        try {
            txtConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // requestFinished turns true once view_club has been parsed up to the owner
                    // id. Until then clubOwnerId is still "0", and an announcement's confirm
                    // press does nothing.
                    if(isClubMesage){
                        if(requestFinished) openUserChat(clubOwnerId);
                    }else{
                        // No gating in membership mode: each press posts another confirmation
                        // request.
                        postMemberConfirm();
                    }

                }
            });
            txtUnconfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isClubMesage){
                            // In announcement mode there is nothing to decline, so cancel only
                            // leaves the screen.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }else{
                            // Declining is handed to a dialog of type "club-member" that gets
                            // alertID in two argument positions and the club id; this fragment
                            // stays open underneath it.
                            UnConfirmFragment.newInstance("club-member", from, alertID, "", alertID, clubId, "", "")
                                    .show(getActivity().getSupportFragmentManager(), "UnConfirmFragment");
                        }

                    } catch (Exception e) {
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                    }
                }
            });

            imgPhone.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Country code comes first, then the number: "+30" and "2101234567" give
                        // "tel:+302101234567".
                        String phoneNumber = country_code+phone;
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + phoneNumber));
                        // With no dialer app this throws ActivityNotFoundException, and the catch
                        // below shows the unsupported-feature message.
                        startActivity(callIntent);
                    } catch (Exception e) {
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                        Analytics.sendCrashReport(e);
                        MyMessage.showStatusMessages("This feature is not supported on your device.", MyMessage.MSG_LENGTH, 0);
                    }
                }
            });
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Posts the membership confirmation when online; offline it opens the network error screen and
     * queues nothing.
     */
    private void postMemberConfirm() {
        try {
            if (General.isNetworkAvailable()) {
                String url = getString(R.string.member_confrim);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if(Constants.DEBUG_MODE) Log.d("Response", response);
                            JSONObject responseObj = new JSONObject(response);
                            // Only the statuses "success" and "error" give feedback; a body
                            // without status, or with any other value, is silently ignored.
                            if(responseObj.has("status")){
                                if( responseObj.getString("status").equals("success") ){
                                    if(responseObj.has("message"))
                                        MyMessage.showStatusMessages(responseObj.getString("message"), MyMessage.MSG_LENGTH, 1);
                                    else
                                        MyMessage.showStatusMessages("You confirmed your Membership", MyMessage.MSG_LENGTH, 1);
                                    // From alerts, the alert list is reloaded for this alertID and
                                    // this screen popped; any other from goes home. The null
                                    // checks cover a response that arrives after the fragment has
                                    // been detached.
                                    if(from.equals("alerts")){
                                        if(mListener!=null) mListener.reloadAlerts("member", alertID);
                                        if(getActivity() != null) getActivity().getSupportFragmentManager().popBackStackImmediate();

                                    }
                                    else if(mListener != null) mListener.goToHome();

                                }
                                else if( responseObj.getString("status").equals("error") ){
                                    if(responseObj.has("reason"))
                                        MyMessage.showStatusMessages(responseObj.getString("reason"), MyMessage.MSG_LENGTH, 0);
                                    else
                                        MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON lands here and is reported as "Try
                            // again".
                            if(Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                            Analytics.sendCrashReport(e);
                            MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onErrorResponse: ", error);
                        MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("club_id", clubId);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                        params.put("notification_token", alertID);
                        if(Constants.DEBUG_MODE) {
                            // keep the user token out of the log
                            Map<String, String> logged = new HashMap<String, String>(params);
                            logged.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + logged);
                        }
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(stringRequest, getClass().getName());
            } else {
                // Offline: the error screen is shown and no request is made.
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "postMemberConfirm: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Loads the club details that fill the screen. Only Resources.NotFoundException is caught
     * here; other exceptions reach the catch in onCreateView.
     */
    private void getRequestedDataForView() {
        try {
            if (General.isNetworkAvailable()) {
                String url = getResources().getString(R.string.view_club);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if(Constants.DEBUG_MODE) Log.d(TAG, "onResponse() returned: " + response);
                            // An empty body changes nothing: the views keep their layout defaults
                            // and requestFinished stays false, so the chat button stays inactive.
                            if (response.length() > 0) {
                                setClubItems(response);
                            }
                        } catch (Exception e) {
                            if(Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", e);
                            Analytics.sendCrashReport(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request is only logged; the user sees no message and the chat
                        // button stays inactive.
                        if(Constants.DEBUG_MODE) Log.e(TAG, "onResponse: ", error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("club_id", clubId);
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));

                        if(Constants.DEBUG_MODE) {
                            // keep the user token out of the log
                            Map<String, String> logged = new HashMap<String, String>(params);
                            logged.remove("user_token");
                            Log.d(TAG, "getParams() returned: " + logged);
                        }
                        return params;
                    }
                };
                MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(stringRequest, getClass().getName());
            } else {
                General.openNetworkError(getActivity(), 1);
            }
        } catch (Resources.NotFoundException e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "getRequestedDataForView: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * getString throws on the first missing key and skips every later step. For example, a
     * response without "courts" leaves phone, country_code and clubOwnerId at their defaults and
     * requestFinished false.
     */
    private void setClubItems(String response) {
        try {
            if (response.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An empty object such as "{}" is skipped entirely.
                    if (jsonObject.length() > 0) {
                            txttitle.setText(jsonObject.getString("title"));
                            txttitle.setTypeface(General.getMediumTypeface());
                            // The raw response string is passed as well so the image method can
                            // fall back to the top-level "no-image" URL.
                            setProfileImage(jsonObject.getJSONArray("images"), response);
                            setScores(jsonObject);
                            txtClubAddress.setText(jsonObject.getString("street"));
                            txtClubAddress.setTypeface(General.getLightTypeface());
                            String memberNum = "Members: " + jsonObject.getString("members");
                            txtmembersnumb.setText(memberNum);
                            txtmembersnumb.setTypeface(General.getLightTypeface());
                            String courtsNum = "Courts: " + jsonObject.getString("courts");
                            txtCourtsNum.setText(courtsNum);
                            txtCourtsNum.setTypeface(General.getLightTypeface());
                            // These three values are read only later, by the phone and chat click
                            // handlers.
                            phone = jsonObject.getString("phone");
                            country_code = jsonObject.getString("country_code");
                            clubOwnerId = jsonObject.getString("club_owner_id");
                            // Must stay after the owner id assignment so the flag never goes true
                            // while clubOwnerId is still "0".
                            requestFinished = true;
                    }
                } catch (JSONException e) {
                    if(Constants.DEBUG_MODE) Log.e(TAG, "setClubItems: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        } catch( Exception e ) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setClubItems: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Both keys are optional. user_voted is parsed to an int only to pick singular or plural, so
     * "1" gives "(1 User)" and "3" gives "(3 Users)". A non-integer value throws
     * NumberFormatException, which is not caught here and ends setClubItems before the address
     * line.
     */
    private void setScores(JSONObject jObject) {
        try {

            if (jObject.has("user_voted")) {
                int user_voted = Integer.parseInt(jObject.getString("user_voted"));
                if (user_voted == 1) {
                    String challUsers = "(" + jObject.getString("user_voted") + " User)";
                    txtRateUsers.setText(challUsers);
                } else {
                    String challUsers = "(" + jObject.getString("user_voted") + " Users)";
                    txtRateUsers.setText(challUsers);
                }
                txtRateUsers.setTypeface(General.getLightTypeface());
            }

            if (jObject.has("average")) {
                Double gpa = Double.valueOf(jObject.getString("average"));
                // %.1f rounds half up with the device's default locale, so "4.25" shows as "4.3",
                // or "4,3" where a comma is the decimal separator.
                txtRate.setText(String.format("%.1f", gpa));
            }
        } catch (JSONException e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setScores: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Shows the first image marked main as a circular thumbnail. Otherwise it uses the top-level
     * "no-image" URL if present, and it falls back to that URL as well when any image entry cannot
     * be parsed.
     */
    private void setProfileImage(JSONArray jsonArray, String jObject){
        try {
            if(jsonArray.length() > 0) {
                if(Constants.DEBUG_MODE) Log.d(TAG, "setProfileImage() returned: " + jsonArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Only the first main image counts; later ones are ignored.
                    if (obj.getString("ismain").equals("1")) {
                        clubimgthumb = obj.getString("url_thumb");
                        break;
                    }
                }
                // A thumbnail URL of three characters or fewer is treated as absent and falls
                // through to the "no-image" fallback.
                if (!clubimgthumb.equals("") && clubimgthumb.length() > 3) {
                    // NO_CACHE skips the memory cache lookup and NO_STORE keeps the result out of
                    // it, so the thumbnail is fetched fresh each time.
                    Picasso.with(getContext()).load(clubimgthumb).transform(new CircleTransform())
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgClub);
                    return;
                }
                // Reached when images exist but none is usable as the main thumbnail.
                JSONObject obj = new JSONObject(jObject);
                if (obj.has("no-image")) {
                    Picasso.with(getContext()).load(obj.getString("no-image")).transform(new CircleTransform())
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgClub);
                }
            } else {
                // An empty images array goes straight to the "no-image" fallback.
                JSONObject obj = new JSONObject(jObject);
                if (obj.has("no-image")) {
                    Picasso.with(getContext()).load(obj.getString("no-image")).transform(new CircleTransform())
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgClub);
                }
            }
        } catch (JSONException e) {
            // A malformed image entry, such as one without "ismain", ends up here. The "no-image"
            // URL is then loaded without the has() check, so a missing key only produces the
            // inner, logged exception.
            if(Constants.DEBUG_MODE) Log.e(TAG, "setProfileImage: ", e);
            try {
                JSONObject obj = new JSONObject(jObject);
                Picasso.with(getContext()).load(obj.getString("no-image")).transform(new CircleTransform())
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgClub);
            } catch (JSONException e1) {
                if(Constants.DEBUG_MODE) Log.e(TAG, "setProfileImage: ", e1);
            }
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Binds every view field that the listeners and setClubItems later write to, then applies
     * announcement mode if needed.
     */
    private void setViews() {
        try {
            TextView infoText = (TextView)view.findViewById(R.id.add_member_descr_text);    infoText.setTypeface(General.getLightTypeface());
            txttitle = (TextView)view.findViewById(R.id.club_name);
            txtmembersnumb = (TextView)view.findViewById(R.id.txt_profile_members_num);
            txtRate = (TextView)view.findViewById(R.id.txt_rate);
            txtRateUsers = (TextView)view.findViewById(R.id.txt_users_rate);
            txtCourtsNum = (TextView)view.findViewById(R.id.txt_profile_courts_num);
            imgClub = (ImageView)view.findViewById(R.id.img_profile_pic);
            imgPhone = (ImageView)view.findViewById(R.id.img_profile_contact);
            txtClubAddress = (TextView)view.findViewById(R.id.txt_club_address);
            txtConfirm = (TextView)view.findViewById(R.id.btn_invitation_confirmation);
            txtUnconfirm = (TextView)view.findViewById(R.id.btn_invitation_decline);
            imgClubBG = (ImageView)view.findViewById(R.id.img_club_member);
            Picasso.with(getActivity()).load(R.drawable.club_member_invite).into(imgClubBG);
            confirm_match_bottom = (LinearLayout)view.findViewById(R.id.confirm_match_bottom);

            // Announcement mode shows the club message as the description, relabels the buttons
            // CANCEL and CHAT, and replaces the header title. A message longer than 20 characters
            // hides the background image, so a 21-character one hides it and a 20-character one
            // keeps it.
            if(isClubMesage){
                infoText.setText(club_Message);
                txtUnconfirm.setText("CANCEL");
                txtConfirm.setText("CHAT");
                if(club_Message.length() > 20)
                    imgClubBG.setVisibility(View.GONE);
                General.setIncludeHeaderLayout(view, "NEW ANNOUNCEMENT", 0, true, R.drawable.membership_top);

            }
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails with a
        // RuntimeException.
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
        // Cleared so that responses arriving later skip the listener calls, which each check for
        // null.
        mListener = null;
    }

    /**
     * Removes the button listeners and drops the root and several child view references.
     * onCreateView finds them all again if the view is re-created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (txtConfirm != null) {
                txtConfirm.setOnClickListener(null);
                txtConfirm = null;
            }
            if (txtUnconfirm != null) {
                txtUnconfirm.setOnClickListener(null);
                txtUnconfirm = null;
            }
            if (imgClub != null) {
                imgClub = null;
            }
            if (imgClubBG != null) {
                imgClubBG = null;
            }
            if (view != null) {
                view = null;
            }
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Pops the top back stack entry synchronously. Exceptions, such as a null activity or a pop
     * after state was saved, are only logged and reported.
     */
    public void closeFragment() {
        try {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            if(Constants.DEBUG_MODE) Log.e(TAG, "closeFragment: ", e);
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * Reads the user record once from the Firebase users node. It opens a chat only when the
     * record exists and its status is 1. Any other status shows a not-visible message, and a
     * missing record does nothing.
     */
    private void openUserChat(final String userId){
        try {
            App.getFirebaseDatabaseInstance().child("tennis_book:users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        FirebaseDbUser user = dataSnapshot.getValue(FirebaseDbUser.class);
                        if(user != null){
                            if(user.getUserStatus() == 1){
                                // The display name joins first and last name with a space, and the
                                // numeric profile fields are passed as strings.
                                FirebaseChatFragment fragment = FirebaseChatFragment.newInstance(userId, "", "", user.getFirstName() + " " + user.getLastName(), String.valueOf(user.getAge()), String.valueOf(user.getLevelId()), String.valueOf(user.getHandId()), user.getLastOnline(), String.valueOf(user.getNationalityId()), false, "", "message", false);
                                if( mListener != null ) mListener.addFragment(fragment, "FirebaseChatFragment");
                            }
                            else{
                                MyMessage.showStatusMessages("This player profile is not visible", MyMessage.MSG_LENGTH, 0);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Cancellation is only logged, and unlike the other logs here it is not
                    // limited to debug mode.
                    Log.d(TAG, "onCancelled() returned: " + databaseError.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
