/*
 * Shows one of three settings pages, chosen by the fragment's "type" argument, as a RecyclerView
 * of toggle rows backed by a shared list. When the view is created, setViews builds the adapter
 * over that list, setSettings fills it for the chosen page, and setCheckBoxClicks reacts to each
 * toggle by row type. Profile rows load from the server through a POST request. Their changes are
 * only held in fields until onDestroyView, which sends them all at once as JSON. Notification,
 * tutorial, menu bar and tap-to-talk toggles are written straight to SharedPreferences. Account
 * status is posted at once and rolled back from preferences if the server reports an error.
 */
package net.calroren.tennisbook.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.onesignal.OneSignal;

import java.io.UnsupportedEncodingException;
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
import net.calroren.tennisbook.myStatus.MyStatusFragment;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static net.calroren.tennisbook.Constants.DEBUG_MODE;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsDetailsFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores the arguments and onCreate reads them back.
     */
    private static final String TYPE = "type";
    private static final String TITLE = "title";
    private static final String IMG = "img";
    private static final String TAG = "settingsDetailsFragment";
    /**
     * Request code passed with the text-to-speech data check, so onActivityResult can tell that
     * result apart from any other.
     */
    private static final int MY_DATA_CHECK_CODE = 1234;
    /**
     * Page selector set from the arguments: "profile", "notifications" or "general". Any other
     * value leaves the list empty.
     */
    private String type;
    private String title;
    private OnFragmentInteractionListener mListener;
    private View view;
    /**
     * The adapter is built over the same list instance, so every change to list must be followed
     * by a notify call to reach the screen.
     */
    private SettingsDetailsAdapter adapter;
    /**
     * Raw server values for the profile page. setProfileSettings treats only the exact string "1"
     * as on, so the empty defaults count as off.
     */
    private String media = "", stats = "", comments = "";
    /**
     * Lives as long as the fragment, not the view, so rows survive onDestroyView. Each fill
     * therefore starts by clearing it.
     */
    private ArrayList<SettingsDetailsList> list = new ArrayList<>();
    /**
     * Assigned in onCreateView before any settings are read or written. Every preference read and
     * write in this class goes through it.
     */
    private SharedPreferences prefs;
    /**
     * Built by createJsonSettings and read by postSettings as the request body. It holds the last
     * profile snapshot that was sent.
     */
    private JSONObject jsonObj;
    private int img;
    /**
     * These statuses are static, so they outlive this fragment and are shared by every instance.
     * nStatus and nsStatus are reloaded from preferences by setNotificationSettings, astatus by
     * getGeneralSettings, and mStatus, sStatus and cStatus from the server by setProfileSettings.
     * The others keep their last value.
     */
    private static int mStatus, sStatus, cStatus, nStatus, tutoStatus, pbStatus, mBarStatus, astatus;
    private static int nsStatus, tToTalk;
    /**
     * Bottom action button and its label. The profile and general pages give them different text
     * and click actions.
     */
    LinearLayout btnSettingsBottom;
    TextView txtBtnSettingsBottom;
    /**
     * Unlike the static statuses, this is an instance field. A new fragment starts at 0 until the
     * profile response supplies allow_tag.
     */
    int allowTag = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type  Parameter 1.
     * @param title Parameter 2.
     * @param img   Parameter 3.
     * @return A new instance of fragment SettingsDetailsFragment.
     */
    public static SettingsDetailsFragment newInstance(String type, String title, int img) {
        // Packs the three values into arguments rather than fields, so they are restored by
        // onCreate when the system re-creates the fragment.
        SettingsDetailsFragment fragment = new SettingsDetailsFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putString(TITLE, title);
        args.putInt(IMG, img);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays null. The switch in setSettings and the equals call in
        // onDestroyView then throw, and their catch blocks handle it.
        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
            title = getArguments().getString(TITLE);
            img = getArguments().getInt(IMG);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_settings_details, container, false);
        // Order matters here. The fill methods in setSettings call the adapter and the bottom
        // button views that setViews creates. The click listener also needs the adapter. An
        // exception skips all remaining steps, but the inflated view is still returned.
        try {
            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setViews();
            setSettings();
            setCheckBoxClicks();
            // The screen name is the title with " SETTINGS" appended. For example, a title of
            // "Notifications" is reported as "Notifications SETTINGS".
            Analytics.sendScreen(title + " SETTINGS");
            General.setIncludeHeaderLayout(view, title, 0, true, img);

        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setSettings() {
        // Clearing first prevents duplicate rows when the view is re-created, for example after
        // returning from the back stack, because list outlives the view.
        list.clear();
        try {
            // The notifications and general pages fill synchronously. The profile page stays empty
            // until the server responds, and stays empty if it never does.
            switch (type) {
                case "profile":
                    getSettings();
                    break;
                case "notifications":
                    setNotificationSettings();
                    break;
                case "general":
                    getGeneralSettings();
                    break;
            }

        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "setSettings: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews() {
        try {
            adapter = new SettingsDetailsAdapter(list);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

            final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_settings_details);
            recyclerView.setLayoutManager(mLayoutManager);
            // The list size changes only through explicit notify calls, so the RecyclerView can
            // skip re-measuring itself on each change.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);

            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            // Turns off change animations so that notifyItemChanged, used to snap a checkbox back
            // to its stored state, rebinds the row without a cross-fade.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            btnSettingsBottom = (LinearLayout) view.findViewById(R.id.btnSettingsBottom);
            txtBtnSettingsBottom = (TextView) view.findViewById(R.id.txtBtnSettingsBottom);

        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setCheckBoxClicks() {
        // One listener serves every row and dispatches on the row's type string. isChecked reports
        // the state after the tap, so the first branch handles switching on and the else branch
        // handles switching off.
        adapter.setOnMenuItemCheckBoxClickListener(new SettingsDetailsAdapter.OnMenuItemCheckBoxClickListener() {

            @Override
            public void onItemClick(View view, final int position, final CheckBox checkBox) {
                try {
                    // Rows that depend on the server only change their status when the network is
                    // available. Offline, the row's enabled flag is reset from the current status,
                    // the row is rebound and a network error is shown. For example, with sStatus
                    // 0, ticking "stats" offline calls setEnabled(false), and the rebind shows the
                    // box unticked again.
                    if (checkBox.isChecked()) {
                        if (list.get(position).getType().equals("media")) {
                            if (General.isNetworkAvailable()) {
                                // For media, stats, allow_tag and comment, only the field changes
                                // here. The server hears about it when onDestroyView posts the
                                // whole profile snapshot.
                                mStatus = 1;
                            } else {
                                if (mStatus == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);

                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }

                        } else if (list.get(position).getType().equals("stats")) {
                            if (General.isNetworkAvailable()) {
                                sStatus = 1;
                            } else {
                                if (sStatus == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);

                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }
                        } else if (list.get(position).getType().equals("allow_tag")) {
                            if (General.isNetworkAvailable()) {
                                allowTag = 1;
                            } else {
                                if (allowTag == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);

                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }

                        } else if (list.get(position).getType().equals("comment")) {
                            if (General.isNetworkAvailable()) {
                                cStatus = 1;
                            } else {
                                if (cStatus == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);
                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }
                        } else if (list.get(position).getType().equals("notificationStatus")) {
                            // The notification rows also check the network before changing, even
                            // though their handlers only write preferences and the push
                            // subscription.
                            if (General.isNetworkAvailable()) {
                                nStatus = 1;
                                setNotificationsStatus();
                            } else {
                                if (nStatus == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);
                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }
                        } else if (list.get(position).getType().equals("notificationSpeechStatus")) {
                            if (General.isNetworkAvailable()) {
                                nsStatus = 1;
                                setNotificationsSpeechStatus();
                            } else {
                                if (nsStatus == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);
                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }
                        } else if (list.get(position).getType().equals("tapToTalkStatus")) {
                            // Tap to talk, menu bar, tutorial and profile bar are local
                            // preferences, so they change without a network check.
                            tToTalk = 1;
                            setTapToTalk();

                        } else if (list.get(position).getType().equals("menuBarStatus")) {
                            mBarStatus = 1;
                            setMenuBar();

                        } else if (list.get(position).getType().equals("tutorialSettings")) {
                            tutoStatus = 1;
                            setTutoSettings();

                        } else if (list.get(position).getType().equals("profileBarStatus")) {
                            pbStatus = 1;
                            setProfileBarStatus();

                        } else if (list.get(position).getType().equals("accountStatus")) {
                            // Account status is the one toggle sent to the server immediately.
                            // sendAccountStatus receives "1" here and "0" in the else branch.
                            if (General.isNetworkAvailable()) {
                                astatus = 1;
                                sendAccountStatus(String.valueOf(astatus));
                            } else {
                                if (astatus == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);
                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }

                        }
                    } else {
                        // Mirrors the ticked branch with each status set to 0. When offline, it
                        // uses the same rule of restoring the row from the stored status.
                        if (list.get(position).getType().equals("media")) {
                            if (General.isNetworkAvailable()) {
                                mStatus = 0;
                            } else {
                                if (mStatus == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);
                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }
                        } else if (list.get(position).getType().equals("stats")) {
                            if (General.isNetworkAvailable()) {
                                sStatus = 0;
                            } else {
                                if (sStatus == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);
                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }
                        } else if (list.get(position).getType().equals("allow_tag")) {
                            if (General.isNetworkAvailable()) {
                                allowTag = 0;
                            } else {
                                if (allowTag == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);
                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }

                        } else if (list.get(position).getType().equals("comment")) {
                            if (General.isNetworkAvailable()) {
                                cStatus = 0;
                            } else {
                                if (cStatus == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);
                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }
                        } else if (list.get(position).getType().equals("notificationStatus")) {
                            if (General.isNetworkAvailable()) {
                                nStatus = 0;
                                setNotificationsStatus();
                            } else {
                                if (nStatus == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);
                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }
                        } else if (list.get(position).getType().equals("notificationSpeechStatus")) {
                            if (General.isNetworkAvailable()) {
                                nsStatus = 0;
                                setNotificationsSpeechStatus();
                            } else {
                                if (nsStatus == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);
                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }
                        } else if (list.get(position).getType().equals("tapToTalkStatus")) {
                            tToTalk = 0;
                            setTapToTalk();


                        } else if (list.get(position).getType().equals("menuBarStatus")) {
                            mBarStatus = 0;
                            setMenuBar();

                        } else if (list.get(position).getType().equals("tutorialSettings")) {
                            tutoStatus = 0;
                            setTutoSettings();

                        } else if (list.get(position).getType().equals("profileBarStatus")) {
                            pbStatus = 0;
                            setProfileBarStatus();

                        } else if (list.get(position).getType().equals("accountStatus")) {
                            if (General.isNetworkAvailable()) {
                                astatus = 0;
                                sendAccountStatus(String.valueOf(astatus));
                            } else {
                                if (astatus == 1)
                                    list.get(position).setEnabled(true);
                                else
                                    list.get(position).setEnabled(false);
                                adapter.notifyItemChanged(position);
                                General.openNetworkError(getActivity(), 1);
                            }

                        }
                    }

                    if (DEBUG_MODE)
                        Log.i("SettingsChanged", " media= " + mStatus + " stats= " + sStatus + " comments= "
                                + cStatus + " notifications= " + nStatus + " notificationspeech= " + nsStatus + " notificationspeech= " + tutoStatus + " notificationspeech= " + pbStatus);

                } catch (Exception e) {
                    if (DEBUG_MODE)
                        Log.e(TAG, "onItemClick: ", e);
                    Analytics.sendCrashReport(e);
                }

            }
        });

    }

    /**
     * Preferences store the flag as the strings "true" or "false", not as a boolean. Turning it on
     * also calls MyShowCase.resetAllShowCases, so showcases can appear again.
     */
    private void setTutoSettings() {

        try {
            if (tutoStatus == 1) {
                prefs.edit().putString("tennis_book:settings_active_tutorial", "true").apply();
                MyShowCase.resetAllShowCases(getContext());
            } else {
                prefs.edit().putString("tennis_book:settings_active_tutorial", "false").apply();
            }
        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "setTutoSettings: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setProfileBarStatus() {}

    /**
     * Stores the menu bar flag as the strings "true" or "false", following the same pattern as the
     * tutorial setting.
     */
    private void setMenuBar() {
        try {
            if (mBarStatus == 1) {
                prefs.edit().putString("tennis_book:settings_active_menu_bar", "true").apply();
            } else {
                prefs.edit().putString("tennis_book:settings_active_menu_bar", "false").apply();
            }
        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "setMenuBar: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Acts as the master switch: the speech setting follows it in both directions. For example,
     * unticking notifications writes "false" for both preferences, unsubscribes from push and
     * unticks the speech row.
     */
    private void setNotificationsStatus() {
        try {

            if (nStatus == 1) {

                prefs.edit().putString("tennis_book:user_notifications_enabled", "true").apply();
                // The push subscription follows the notification switch, whichever row turns it on.
                OneSignal.setSubscription(true);


                nsStatus = 1;
                prefs.edit().putString("tennis_book:settings_notifications_speech_enabled", "true").apply();
                // Finds the speech row by type instead of by position and rebinds only that row.
                // If the list has no such row, only the preferences and field change.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getType().equals("notificationSpeechStatus")) {

                        list.get(i).setEnabled(true);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else if (nStatus == 0) {
                prefs.edit().putString("tennis_book:user_notifications_enabled", "false").apply();
                OneSignal.setSubscription(false);

                nsStatus = 0;
                prefs.edit().putString("tennis_book:settings_notifications_speech_enabled", "false").apply();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getType().equals("notificationSpeechStatus")) {

                        list.get(i).setEnabled(false);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "setNotificationsStatus: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Reads both flags from preferences, where a missing key reads as "" and therefore off. It
     * then adds the two rows in a fixed order, notifications first and speech second. The static
     * statuses are synced at the same time so later clicks start from stored values.
     */
    private void setNotificationSettings() {
        try {
            Boolean notifications, speech;
            if (prefs.getString("tennis_book:user_notifications_enabled", "").equals("true")) {
                notifications = true;
                nStatus = 1;
            } else {
                notifications = false;
                nStatus = 0;
            }
            //Gather Settings
            list.add(new SettingsDetailsList("notificationStatus", R.drawable.set_notification, "Enable Notification", "",
                    getString(R.string.settings_enable_notifications_descr), false, true, notifications, true));


            if (prefs.getString("tennis_book:settings_notifications_speech_enabled", "").equals("true")) {
                speech = true;
                nsStatus = 1;
            } else {
                speech = false;
                nsStatus = 0;
            }
            list.add(new SettingsDetailsList("notificationSpeechStatus", R.drawable.set_speech, getString(R.string.settings_speech_notification_descr), "",
                    "Turn  ON / OFF", false, true, speech, false));

            // A single full refresh after both rows are added. Building the rows needs no network,
            // so this page is always filled at once.
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "setNotificationSettings: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Speech depends on notifications: turning speech on also switches notifications on,
     * subscribes to push and ticks the master row. Turning speech off changes only the speech
     * preference and leaves notifications on.
     */
    private void setNotificationsSpeechStatus() {
        try {

            if (nsStatus == 1) {
                nStatus = 1;
                prefs.edit().putString("tennis_book:user_notifications_enabled", "true").apply();
                OneSignal.setSubscription(true);

                prefs.edit().putString("tennis_book:settings_notifications_speech_enabled", "true").apply();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getType().equals("notificationStatus")) {

                        list.get(i).setEnabled(true);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else if (nsStatus == 0) {
                prefs.edit().putString("tennis_book:settings_notifications_speech_enabled", "false").apply();

            }
        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "setNotificationsSpeechStatus: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Turning tap to talk on also asks the platform to check for text-to-speech voice data. The
     * result arrives in onActivityResult under MY_DATA_CHECK_CODE. Turning it off only writes the
     * preference.
     */
    private void setTapToTalk() {
        try {

            if (tToTalk == 1) {
                prefs.edit().putString("tennis_book:settings_tap_to_talk", "true").apply();
                //TextToSpeech check
                Intent checkTTSIntent = new Intent();
                checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);

            } else if (tToTalk == 0) {
                prefs.edit().putString("tennis_book:settings_tap_to_talk", "false").apply();

            }
        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "setTapToTalk: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Called only from the profile response after the fields are filled. The statuses take 1 only
     * for the exact string "1", so "0", "" or "true" all give 0.
     */
    private void setProfileSettings() {
        try {
            boolean shareStats;
            mStatus = media.equals("1") ? 1 : 0;
            cStatus = comments.equals("1") ? 1 : 0;


            if (stats.equals("1")) {
                sStatus = 1;
                shareStats = true;
            } else {
                sStatus = 0;
                shareStats = false;
            }

            //Gather Settings
            list.add(new SettingsDetailsList("stats", R.drawable.set_stats, "Share Stats", "",
                    getString(R.string.settings_share_stats_descr), false, true, shareStats, true));

            // Uses the allowTag value just parsed from the response. It stays 0 when the response
            // has no allow_tag key.
            Boolean allowtagEnable = allowTag == 1 ? true : false;
            list.add(new SettingsDetailsList("allow_tag", R.drawable.tag_icon, "Allow Tags", "",
                    getString(R.string.settings_allow_tag_descr), false, true, allowtagEnable, true));


            list.add(new SettingsDetailsList("alerts", R.drawable.set_notification, "Alerts", "",
                    getString(R.string.set_alerts_descr), false, false, false, true));


            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "setProfileSettings: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Does nothing when offline. The list then stays empty, which also stops onDestroyView from
     * posting a snapshot of defaults.
     */
    private void getSettings() {
        try {
            if (General.isNetworkAvailable()) {

                String url = getString(R.string.get_settings);
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {


                                // The bottom button is set up on any successful response, even an
                                // empty one, before the body is parsed.
                                txtBtnSettingsBottom.setText(R.string.settings_my_status_btn);
                                btnSettingsBottom.setVisibility(View.VISIBLE);
                                btnSettingsBottom.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openMyStatus();
                                    }
                                });

                                // An empty body adds no rows. Only the first object of the
                                // returned array is read, and a missing key leaves the matching
                                // field unchanged.
                                if (response.length() > 0)
                                    try {
                                        JSONArray jsonArray = new JSONArray(response);

                                        if (DEBUG_MODE)
                                            Log.d(TAG, "Profile settings onResponse() returned: " + jsonArray);
                                        if (jsonArray.length() > 0) {
                                            JSONObject obj = jsonArray.getJSONObject(0);
                                            if (obj.length() > 0) {
                                                if (obj.has("media")) {
                                                    media = obj.getString("media");
                                                }
                                                if (obj.has("stats")) {
                                                    stats = obj.getString("stats");
                                                }
                                                if (obj.has("comments")) {
                                                    comments = obj.getString("comments");
                                                }
                                                if (obj.has("allow_tag")) {
                                                    // optInt gives 0 when the value can't be read as a
                                                    // number, so such a value counts as off.
                                                    allowTag = obj.optInt("allow_tag");
                                                }

                                                // Rows are built only when the first object has at
                                                // least one key. An empty object leaves the page
                                                // without rows.
                                                setProfileSettings();
                                            }

                                        }
                                    } catch (JSONException e) {
                                        if (DEBUG_MODE)
                                            Log.e(TAG, "onResponse: ", e);
                                        Analytics.sendCrashReport(e);
                                    }

                            }
                        }, new Response.ErrorListener() {
                    // Errors are logged only. The page keeps just its bottom button hidden and no
                    // rows, and nothing is posted when the view is destroyed.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (DEBUG_MODE)
                            Log.e(TAG, "Profile Settings onErrorResponse: ", error);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                        params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));


                        if (DEBUG_MODE)
                            Log.d(TAG, "getParams() for user: " + params.get("user_id"));
                        return params;
                    }

                };
                // Adding request to request queue
                MyRequests.getInstance(getActivity()).addToRequestQueue(strReq, this.getClass().getName());
            }
        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "getSettings: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Relies on mListener, which onAttach sets and which onAttach requires the host to provide.
     */
    private void openMyStatus() {
        MyStatusFragment fragment = MyStatusFragment.newInstance("myBook");
        mListener.changeFragment(fragment, "MyStatusFragment");
    }

    /**
     * This is where profile edits are saved. Each time the profile view is destroyed after rows
     * have loaded, the current statuses are posted, whether or not anything was changed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (type.equals("profile") && !list.isEmpty()) {
                createJsonSettings();
            }
        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Statuses go into the JSON as numbers, unlike the string values read from the profile
     * response. For example, a snapshot could be media 0, comments 1, stats 1 and allow_tag 0.
     */
    private void createJsonSettings() {
        try {
            jsonObj = new JSONObject();
            try {
                jsonObj.put("user_id", prefs.getString("tennis_book.user_id", ""));
                jsonObj.put("media", mStatus);
                jsonObj.put("comments", cStatus);
                jsonObj.put("stats", sStatus);
                jsonObj.put("allow_tag", allowTag);
                jsonObj.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                if (DEBUG_MODE)
                    Log.i(TAG, "createJsonSettings: JSON built for user " + jsonObj.optString("user_id"));

                // Sending happens inside the inner try. Exceptions from postSettings other than
                // the ones it catches itself reach the outer catch below.
                postSettings();

            } catch (JSONException ex) {
                if (DEBUG_MODE)
                    Log.e(TAG, "createJsonSettings: ", ex);
            }
        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "createJsonSettings: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Sends the snapshot in jsonObj, so createJsonSettings must run first. The response is only
     * logged, and nothing on screen or in preferences depends on it.
     */
    private void postSettings() {
        try {
            String url = getResources().getString(R.string.post_settings);
            final String requestBody = jsonObj.toString();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        if (DEBUG_MODE)
                            Log.d(TAG, "onResponse() returned: " + response);

                        if (response.length() > 0) {
                            JSONObject jsonObj = new JSONObject(response);

                            if (jsonObj.length() > 0) {

                                if (jsonObj.has("status")) {

                                    // Any status other than "success" counts as a failure. The
                                    // reason, when present, is only written to the debug log.
                                    if (jsonObj.getString("status").equals("success")) {
                                        if (DEBUG_MODE)
                                            Log.i(TAG, "onResponse: Settings Changed ");
                                    } else {
                                        if (jsonObj.has("reason")) {
                                            if (DEBUG_MODE)
                                                Log.e(TAG, "onResponse: Settings Not changed " + jsonObj.getString("reason"));
                                        } else {
                                            if (DEBUG_MODE)
                                                Log.e(TAG, "onResponse: Settings Not changed ");
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if (DEBUG_MODE)
                            Log.e(TAG, "Post settings onResponse: ", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DEBUG_MODE)
                        Log.e("Volley error", error.toString());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    // Declares a JSON body, so the body comes from getBody below instead of from
                    // form parameters.
                    return String.format("application/json; charset=utf-8");
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Encodes the snapshot captured when the request was built, so later edits
                        // to jsonObj don't change this request.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };

            // Adding request to request queue
            MyRequests.getInstance(getActivity()).addToRequestQueue(stringRequest, this.getClass().getName());
        } catch (Resources.NotFoundException e) {
            if (DEBUG_MODE)
                Log.e(TAG, "postSettings: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Sets up the general page: the bottom button asks the host to open the contact screen with
     * "delete". A single account row is built from the stored account status.
     */
    private void getGeneralSettings() {
        try {

            txtBtnSettingsBottom.setText(R.string.delete_account_btn);
            btnSettingsBottom.setVisibility(View.VISIBLE);
            btnSettingsBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.goToContact("delete");
                }
            });

            Boolean account;

            // Only the stored string "1" means active. A missing key reads as "" and shows the row
            // unticked.
            if (prefs.getString("tennis_book.user_account_status", "").equals("1")) {
                account = true;
                astatus = 1;
            } else {
                account = false;
                astatus = 0;
            }
            list.clear();
            //Gather Settings
            list.add(new SettingsDetailsList("accountStatus", R.drawable.set_account, "Account Status", "",
                    getString(R.string.settings_account_status_descr), false, true, account, true));

            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            if (DEBUG_MODE)
                Log.e(TAG, "getGeneralSettings: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Posts the new status ("0" or "1") as form fields. The stored status is updated only after
     * the server reports success, so preferences stay the reference for rollbacks.
     */
    private void sendAccountStatus(final String status) {

        String url = getString(R.string.user_status_profile);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (DEBUG_MODE)
                            Log.d(TAG, "AccountStatus onResponse() returned: " + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.length() >= 1) {
                                if (obj.has("status")) {
                                    if (obj.getString("status").equals("success")) {
                                        // On success, the stored account status and the online
                                        // flag both follow the sent value. For example, status "0"
                                        // stores online as "false".
                                        prefs.edit().putString("tennis_book.user_account_status", status).apply();
                                        if (status.equals("0")) {
                                            prefs.edit().putString("tennis_book.user.online", "false").apply();
                                        } else if (status.equals("1")) {
                                            prefs.edit().putString("tennis_book.user.online", "true").apply();
                                        }
                                        MyMessage.showStatusMessages(obj.getString("message"), MyMessage.MSG_LENGTH, 1);
                                    } else if (obj.getString("status").equals("error")) {
                                        MyMessage.showStatusMessages(obj.getString("reason"), 5000, 0);
                                        // On a server error, the status is reloaded from
                                        // preferences, which still hold the old value, and the row
                                        // is rebound. For example, ticking from 0 sends "1", the
                                        // error reloads 0 and the box shows unticked again.
                                        astatus = prefs.getString("tennis_book.user_account_status", "").equals("1") ? 1 : 0;
                                        for (int i = 0; i < list.size(); i++) {
                                            if (list.get(i).getType().equals("accountStatus")) {

                                                list.get(i).setEnabled(astatus == 1);
                                                adapter.notifyItemChanged(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A body that isn't a JSON object shows "Try again" and leaves astatus
                            // and the row at the value the user chose.
                            MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                            if (DEBUG_MODE)
                                Log.e(TAG, "onResponse: ", e);
                            Analytics.sendCrashReport(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure, only the message is shown. astatus and the
                // checkbox keep the value the user chose.
                MyMessage.showStatusMessages("Try again", MyMessage.MSG_LENGTH, 0);
                if (DEBUG_MODE)
                    Log.e(TAG, "onErrorResponse: ", error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", prefs.getString("tennis_book.user_id", ""));
                params.put("user_token", General.decryptToken(prefs.getString("tennis_book.user_token", "")));
                params.put("status", status);

                if (DEBUG_MODE)
                    Log.d(TAG, "getParams() for user: " + params.get("user_id") + " status: " + status);
                return params;
            }

        };
        // Adding request to request queue
        MyRequests.getInstance(getActivity()).addToRequestQueue(strReq, this.getClass().getName());

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the text-to-speech data check started in setTapToTalk is handled here. Any result
        // other than a pass opens the platform's install screen for voice data.
        if (requestCode == MY_DATA_CHECK_CODE) {
            try {
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    if (DEBUG_MODE)
                        Log.i("TttsEngine", "Ttts data installed");
                } else {
                    // missing data, install it
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            } catch (Exception e) {
                if (DEBUG_MODE)
                    Log.e(TAG, "onActivityResult: ", e);
                Analytics.sendCrashReport(e);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener. Otherwise attaching fails at once instead
        // of failing later when openMyStatus or the delete button uses it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


}
