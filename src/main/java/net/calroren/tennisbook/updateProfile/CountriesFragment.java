/*
 * Shows a dialog listing countries read from the countries JSON cached in my_preferences, and
 * passes the tapped country's name and id back to the host activity through
 * InterfaceCommunicatorCountry. The host activity must implement that interface. The string given
 * to addSomeString picks the request code: "1" gives 2 and anything else gives 3. Each tap on a
 * valid entry closes the dialog.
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
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountriesFragment extends DialogFragment {
    private static final String TAG = "countriesFragment";
    private View view;
    private List<ListNations> list = new ArrayList<>();
    private String country = "", id = "";
    private SharedPreferences prefs;
    /**
     * Static, so all instances share one value, which is set by the latest addSomeString call or
     * onCreate restore.
     */
    static private String bodyText;
    public InterfaceCommunicatorCountry interfaceCommunicatorCountry;

    /**
     * Factory that stores the flag both in the static field and in the arguments bundle, so the
     * value comes back when the fragment is recreated from its arguments.
     */
    public static CountriesFragment addSomeString(String additionalBody) {
        CountriesFragment f = new CountriesFragment();
        bodyText = additionalBody;
        Bundle args = new Bundle();
        args.putString("bodyText", additionalBody);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag from the arguments bundle.
        if (getArguments() != null) {
            bodyText = getArguments().getString("bodyText");
        }

        // Removes the title bar; a theme of 0 keeps the default dialog theme.
        int style = DialogFragment.STYLE_NO_TITLE;
        setStyle(style, 0);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_countries, container);
        try {
            getDialog().setTitle("Select Country of Residence");

            // Throws ClassCastException if the host activity does not implement
            // InterfaceCommunicatorCountry. The catch below logs it only in debug builds, and the
            // dialog shows without a list.
            interfaceCommunicatorCountry = (InterfaceCommunicatorCountry) getActivity();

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
            // A missing cached response defaults to an empty string, which JSONArray rejects, so
            // the catch reports the error and no list appears. Every entry must have id, name and
            // icon, or parsing stops at the first entry that lacks one.
            JSONArray jsonArray = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    list.add(new ListNations(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("icon")));
                }

                NationsAdapter adapter = new NationsAdapter(getContext(), list);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerCountries);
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

                        // Rejects an entry only when its name and id are both empty; an entry with
                        // just one empty value is still returned.
                        if (country.equals("") && id.equals("")) {
                            Toast.makeText(getContext(), "Please select your Country", Toast.LENGTH_SHORT).show();
                        }else  {
                            // A bodyText of '1' sends request code 2, and any other value sends 3;
                            // for example, '0' gives 3.
                            if (bodyText.equals("1")) {
                                interfaceCommunicatorCountry.sendRequestCodeCountry(2,country,id);
                            } else {
                                interfaceCommunicatorCountry.sendRequestCodeCountry(3,country,id);
                            }

                            // The dialog closes only after the host activity has received the
                            // selection.
                            getDialog().dismiss();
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

    public interface InterfaceCommunicatorCountry {
        void sendRequestCodeCountry(int requestCode, String country,String code);
    }
}
