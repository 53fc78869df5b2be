/*
 * Shows a fixed menu of six settings rows in a RecyclerView and sends a tap on a row to the screen
 * for that row. onCreateView inflates the layout and then runs its setup steps in order. setViews
 * builds the adapter over the shared list, setSettingsOptions fills that list, and setItemClicks
 * attaches the click handler to the adapter, so setViews must run before setItemClicks. A tap
 * picks a target fragment by the row's type string or starts the terms activity. Rows that need
 * the network show an error instead when offline, and a chosen fragment is added over this one in
 * a back-stack transaction.
 */
package net.calroren.tennisbook.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.cms.TermsOfUseActivity;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsFragment#newInstance} factory method to create an instance.
 * This Fragment displays the settings of the App.
 */
public class SettingsFragment extends Fragment {
    private static final String TAG = "settingsFragment";

    /**
     * Key under which newInstance stores the title and onCreate reads it back.
     */
    private static final String TITLE = "title";
    private static final String SETTINGS_FRAGMENT = "settingsFragment";

    /**
     * Rows shown by the adapter, filled by setSettingsOptions and read by position in the click
     * handler; the list is cleared and refilled rather than replaced with a new list.
     */
    private ArrayList<SettingsList> list = new ArrayList<>();
    private SettingsAdapter adapter;
    private View view;
    private String title;
    private OnFragmentInteractionListener mListener;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title the header of the fragment
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance(String title) {
        // The title goes into the arguments bundle rather than a field, so the framework can hand
        // it back when it recreates the fragment through the empty constructor.
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the bare constructor is used, title stays null, and that null
        // reaches the analytics screen call and the header.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        // All setup steps share one try, so a failure in any step skips the ones after it,
        // including the screen report and the header, but the inflated view is still returned.
        try {
            getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setViews();
            setSettingsOptions();
            setItemClicks();
            Analytics.sendScreen(title);
            General.setIncludeHeaderLayout(view, title, 0, true, R.drawable.settings_top);
        } catch (Exception e) {
            // Logging happens only when the debug flag is set, while the crash report is sent in
            // every case.
            if(Constants.DEBUG_MODE){
                Log.e(SETTINGS_FRAGMENT, "onCreateView() returned: " + e);
            }
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setSettingsOptions() {
        try {
            // Clearing first keeps rows from piling up if onCreateView runs again on the same
            // instance, which would otherwise append six more rows.
            list.clear();
            // The first argument is the type key the click handler matches on and the third is the
            // label; every row passes empty details, hasDetails, hasCheckBox and isEnabled false,
            // and lineVisible true.
            list.add(new SettingsList("profile", R.drawable.prof_icont, "Profile", "", false, false, false, true));
            // The "radius" type carries the label "Invite"; routing goes by the type, so this row
            // opens RadiusSettingsFragment.
            list.add(new SettingsList("radius", R.drawable.set_radius, "Invite", "", false, false, false, true));
            list.add(new SettingsList("notifications", R.drawable.set_notification, "Notifications", "", false, false, false, true));
            list.add(new SettingsList("general", R.drawable.set_general, "General", "", false, false, false, true));
            list.add(new SettingsList("tutorials", R.drawable.set_tutorial, "Tutorials", "", false, false, false, true));
            list.add(new SettingsList("terms", R.drawable.terms_top, "Terms Of Use", "", false, false, false, true));
        } catch (Exception e) {
            if(Constants.DEBUG_MODE){
                Log.e(SETTINGS_FRAGMENT, "setSettingsOptions: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews() {
        try {
            // The adapter is built over the list while it is still empty; setSettingsOptions fills
            // it afterwards.
            adapter = new SettingsAdapter(list);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            RecyclerView recyclerView = view.findViewById(R.id.settingsRecycler);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);
            // Turning off nested scrolling keeps the list from running its own scroll inside a
            // scrolling parent layout.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            if(Constants.DEBUG_MODE){
                Log.e(SETTINGS_FRAGMENT, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void openTerms() {
        Intent terms = new Intent(getActivity(), TermsOfUseActivity.class);
        startActivity(terms);
    }

    /**
     * Uses the adapter created by setViews; if that step failed, adapter is null and the exception
     * is caught by onCreateView's handler.
     */
    private void setItemClicks() {
        adapter.setOnMenuItemClickListener(new SettingsAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                try {
                    boolean openFragment;
                    // homeFragment is looked up by the tag "SettingsFragment" in the activity's
                    // fragment manager; it is the fragment hidden when a detail screen is added.
                    Fragment fragment = null, homeFragment = getActivity().getSupportFragmentManager().findFragmentByTag("SettingsFragment");

                    // Default tag for the added fragment, kept for the profile, notifications and
                    // general rows.
                    String fragmentType = "SettingsDetailsFragment";
                    if(list.get(position).getType().equals("radius")) {
                        fragment = RadiusSettingsFragment.newInstance(list.get(position).getName());
                        fragmentType = "RadiusSettingsFragment";
                    } else if(list.get(position).getType().equals("tutorials")) {
                        fragment = TutorialSettingsFragment.newInstance(list.get(position).getName(),
                                list.get(position).getImg());
                        fragmentType = "TutorialSettingsFragment";
                    } else if(list.get(position).getType().equals("terms")) {
                        // The terms row starts an activity and leaves fragment null, so the
                        // transaction below is skipped.
                        openTerms();
                    } else {
                        fragment = SettingsDetailsFragment.newInstance(list.get(position).getType(),list.get(position).getName(), list.get(position).getImg());
                    }
                    // Only the profile, notifications and general rows need a connection; when
                    // offline the error screen opens and openFragment false stops the transaction,
                    // while radius and tutorials open regardless.
                    if((list.get(position).getType().equals("profile") ||
                        list.get(position).getType().equals("notifications") ||
                        list.get(position).getType().equals("general")) && !General.isNetworkAvailable(  )){
                        General.openNetworkError(getActivity( ), 1);
                        openFragment = false;
                    }else{
                        openFragment = true;
                    }
                    // Example: tapping position 4 ("tutorials") creates TutorialSettingsFragment
                    // with the name "Tutorials" and the tutorial icon, passes the network check,
                    // and is added under the tag "TutorialSettingsFragment".
                    if(openFragment && fragment != null){
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        // Hiding rather than replacing keeps this fragment alive under the new
                        // one, and addToBackStack(null) lets Back undo the add and show it again.
                        transaction.hide(homeFragment);
                        transaction.add(R.id.content_frame, fragment, fragmentType);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                } catch (Exception e) {
                    if(Constants.DEBUG_MODE){
                        Log.e(SETTINGS_FRAGMENT, "onItemClick: ", e);
                    }
                    Analytics.sendCrashReport(e);
                }

            }
        });
    }
}
