/*
 * Shows a nationality picker built from the same cached countries JSON in my_preferences, and
 * passes the tapped entry's name and id to the host activity through InterfaceCommunicator, which
 * the host must implement. The string given to addSomeString picks the request code: "1" gives 1
 * and anything else gives 3. The list is filled in onCreateView, and a valid tap sends the
 * callback and then closes the dialog.
 */
package net.calroren.tennisbook.updateProfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NationalityFragment extends DialogFragment {
    private static final String TAG = "nationalityFragment";
    private View view;
    private List<ListNations> list = new ArrayList<>();
    private String country = "", id = "";
    private SharedPreferences prefs;
    /**
     * Static, so it is shared by every instance; the latest addSomeString call or onCreate restore
     * decides the value for all of them.
     */
    private static String bodyText;
    public InterfaceCommunicator interfaceCommunicator;


    /**
     * Factory that stores the flag in the static field and in the arguments bundle, so it survives
     * the fragment being recreated.
     */
    public static NationalityFragment addSomeString(String additionalBody) {
        NationalityFragment f = new NationalityFragment();
        bodyText = additionalBody;
        Bundle args = new Bundle();
        args.putString("bodyText", additionalBody);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bodyText = getArguments().getString("bodyText");
        }

        // Hides the title bar; a theme of 0 keeps the default dialog theme.
        int style = DialogFragment.STYLE_NO_TITLE;
        setStyle(style, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nationality, container);

        try {
            getDialog().setTitle("Select your Nationality");

            // A host activity that does not implement InterfaceCommunicator throws
            // ClassCastException here. It is only logged in debug builds, and the dialog then
            // shows with no list.
            interfaceCommunicator = (InterfaceCommunicator) getActivity();

            prefs = getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            setNations();

        } catch (Exception e) {
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", e);
            }
        }

        return view;
    }

    private void setNations() {

        try {
            // Reads the same cached key as CountriesFragment. An absent value defaults to an empty
            // string, which JSONArray rejects, so no list is shown and the error is reported.
            JSONArray jsonArray = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    list.add(new ListNations(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("icon")));
                }

                NationsAdapter adapter = new NationsAdapter(getContext(), list);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerNations);
                RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext());
                lm.setAutoMeasureEnabled(true);
                recyclerView.setLayoutManager(lm);
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                adapter.setOnMenuItemClickListener(new NationsAdapter.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(View view, int postion) {
                        country = list.get(postion).getName();
                        id = list.get(postion).getId();

                        // Rejects an entry only when its name and id are both empty.
                        if (country.equals("") && id.equals("")) {
                            Toast.makeText(getContext(), "Please select your nationality", Toast.LENGTH_SHORT).show();
                        }else  {

                            // A bodyText of '1' gives request code 1, and anything else gives 3.
                            // CountriesFragment uses 2 for the same flag, so codes 1 and 2 each
                            // identify one picker, while 3 can come from either.
                            if (bodyText.equals("1")) {
                                interfaceCommunicator.sendNationRequestCode(1,country,id);
                                // getDialog returns null when the fragment is not shown as a
                                // dialog, so the dismiss is guarded.
                                if (getDialog() != null) {
                                    getDialog().dismiss();
                                }
                            } else {
                                interfaceCommunicator.sendNationRequestCode(3,country,id);
                                if (getDialog() != null) {
                                    getDialog().dismiss();
                                }
                            }

                        }



                    }
                });

            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setNations: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }


    /**
     * Implemented by the host activity, which receives the request code and the chosen entry's
     * name and id.
     */
    public interface InterfaceCommunicator {
        void sendNationRequestCode(int requestCode, String country,String id);
    }
}
