/*
 * Finds the device's location through a LocationService, then requests a weather forecast for
 * those coordinates over Volley and fills a current-conditions panel and a horizontal list of
 * hourly entries. Control runs from onCreateView to setViews and getLocation; the service calls
 * back locationFound, which stores the coordinates and calls getdata, whose response handler fills
 * the current fields and the hourly list. The unit system named in the response is kept in
 * tempType and chosen before any value is formatted, so every label uses it. The hourly list is
 * one object shared with the RecyclerView adapter, and the reload button clears it before looking
 * up the location again.
 */
package net.calroren.tennisbook.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.helpers.location.LocationService;
import net.calroren.tennisbook.helpers.location.LocationView;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFragment extends Fragment implements LocationView {
    /**
     * Request code sent with the location permission request; onRequestPermissionsResult acts only
     * on results carrying this code.
     */
    private static final int LOCATION_PERMISSIONS = 200;
    private static final String TITLE = "title";
    private static final String TAG = "weatherFragment";
    /**
     * Same list instance that setViews hands to the hourly adapter, so adding to or clearing it
     * and then calling notifyDataSetChanged is what updates the RecyclerView.
     */
    private List<WeatherHourlyList> list;
    private OnFragmentInteractionListener mListener;
    private String title;
    private View view;
    private TextView txtCurCity, txtCurTime, txtCurDate, txtCurTemp, txtCurSummary, txtWindSpeed, txtHimidity, txtVisibility, txtRainChance, txtAppTemp;
    private String currentSummary;
    private String currentCiry;
    private String currentIconType;
    private String currentTemperature;
    /**
     * Starts as an empty string rather than null because getTempUnit and getWindSpeedUnit switch
     * on it, and a switch on a null String throws; until a response sets it, temperatures get no
     * unit letter and wind speed is labelled mph.
     */
    private String tempType = "";
    private ImageView imgCurrWeatherIcon, imgWeatherPin;
    private WeatherHourlyAdapter adapterHourly;
    private SharedPreferences prefs;
    private RelativeLayout weatherErrorLayout, weatherBg;
    private LinearLayout weather_layout;
    private View progressBar;
    private LocationService locationService;
    /**
     * Set from locationFound, or reset to 0 by locationFailed, and read by getdata to build the
     * request URL and by setCurrentWeather to look up the city name.
     */
    private double latitude;
    private double longitude;

    public WeatherFragment() {
        list = new ArrayList<>();
    }

    /**
     * Puts the title into the argument Bundle under TITLE so onCreate can read it back when the
     * fragment is created.
     */
    public static WeatherFragment newInstance(String title) {
        WeatherFragment fragment = new WeatherFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments title stays null, and that null is what later goes to the analytics
        // screen call and the header.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_weather, container, false);
        // prefs has to be assigned before getLocation runs, because a location fix leads to
        // getdata, which reads the weather key from it.
        prefs = getActivity().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        try {
            // Views are bound first so the location and response callbacks that follow have their
            // TextViews, layouts and adapter in place.
            setViews();
            getLocation();
            Analytics.sendScreen(title);
            General.setIncludeHeaderLayout(view, title, 0, true, R.drawable.weather_top);

        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreateView: ", error);
            }
            Analytics.sendCrashReport(error);
        }
        return view;
    }

    /**
     * Binds the layout's widgets to fields, gives the text views the light typeface, sets up the
     * hourly RecyclerView and wires the reload button; a failure partway leaves the later fields
     * null.
     */
    private void setViews() {
        try {
            weatherBg = (RelativeLayout) view.findViewById(R.id.weather_bg);
            weatherErrorLayout = (RelativeLayout) view.findViewById(R.id.weather_error_layout);
            weather_layout = (LinearLayout) view.findViewById(R.id.weather_layout);
            progressBar = view.findViewById(R.id.progress_bar);
            txtCurCity = (TextView) view.findViewById(R.id.txt_place_name);
            txtCurDate = (TextView) view.findViewById(R.id.txt_weather_date);
            txtCurTime = (TextView) view.findViewById(R.id.txt_weather_time);
            txtCurTemp = (TextView) view.findViewById(R.id.txt_weather_current_temp);
            txtCurSummary = (TextView) view.findViewById(R.id.txt_current_weather_summary);
            txtWindSpeed = (TextView) view.findViewById(R.id.txt_wind_speed);
            txtHimidity = (TextView) view.findViewById(R.id.txt_humidity);
            txtAppTemp = (TextView) view.findViewById(R.id.txt_apparent_temp);
            txtVisibility = (TextView) view.findViewById(R.id.txt_visibility);
            txtRainChance = (TextView) view.findViewById(R.id.txt_rain_chance);
            TextView weather_reload_btn = (TextView) view.findViewById(R.id.weather_reload_btn);
            txtRainChance.setTypeface(General.getLightTypeface());
            txtVisibility.setTypeface(General.getLightTypeface());
            txtWindSpeed.setTypeface(General.getLightTypeface());
            txtHimidity.setTypeface(General.getLightTypeface());
            txtAppTemp.setTypeface(General.getLightTypeface());
            txtCurTime.setTypeface(General.getLightTypeface());
            txtCurCity.setTypeface(General.getLightTypeface());
            txtCurDate.setTypeface(General.getLightTypeface());
            txtCurSummary.setTypeface(General.getLightTypeface());
            imgCurrWeatherIcon = (ImageView) view.findViewById(R.id.img_currrent_weather);
            imgWeatherPin = (ImageView) view.findViewById(R.id.weather_pin);
            RecyclerView recyclerHourly = (RecyclerView) view.findViewById(R.id.recycler_weather_hourly);
            // Horizontal, non-reversed layout, so hourly entries scroll sideways in list order.
            LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
            // The adapter gets the fragment's own list, not a copy made here, so later changes to
            // list appear after notifyDataSetChanged.
            adapterHourly = new WeatherHourlyAdapter(list, "weather");
            recyclerHourly.setHasFixedSize(true);
            recyclerHourly.setFocusable(false);
            recyclerHourly.setLayoutManager(llm);
            recyclerHourly.setAdapter(adapterHourly);
            weather_reload_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing first stops a second successful response from appending its hours
                    // after the old ones, since setHourlyWeather only adds to the list.
                    list.clear();
                    adapterHourly.notifyDataSetChanged();
                    getLocation();
                }
            });
        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", error);
            }
            Analytics.sendCrashReport(error);
        }
    }

    /**
     * Each call disconnects the previous LocationService, then creates and connects a new one.
     * locationFound disconnects it after the first fix, and onDestroyView disconnects the latest
     * one. The location-off message is shown, but the connection is still attempted.
     */
    private void getLocation() {
        try {
            if (locationService != null) {
                locationService.disconnect();
            }
            locationService = new LocationService(this, getActivity());
            locationService.connect();
            if (!General.isLocationEnabled(getActivity())) {
                MyMessage.showBottomGeneralMessage(getString(R.string.location_error));
            }
        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getLocation: ", error);
            }
        }
    }

    private void getdata() {
        try {
            // The URL is the base string resource, then the stored key, then "/" and
            // latitude,longitude joined with Double.toString, then ?units=auto; for example 40.0
            // and -3.5 give ".../40.0,-3.5?units=auto".
            String weather_api = getString(R.string.weather_api) + prefs.getString("tennis_book.weather_key", "") + "/" + latitude + "," + longitude + "?units=auto";
            if (Constants.DEBUG_MODE) {
                // the API key is masked so it does not end up in the log
                Log.d(TAG, "getdata() returned Url: " + getString(R.string.weather_api) + "***/" + latitude + "," + longitude + "?units=auto");
            }
            // GET with no request body; the success and error listeners below switch between the
            // content views and the error layout.
            JsonObjectRequest weatherRequest = new JsonObjectRequest(Request.Method.GET, weather_api, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (Constants.DEBUG_MODE) {
                                Log.d(TAG, "onResponse() returned: " + response);
                            }
                            // A response that is empty or lacks a currently object is only logged,
                            // and the views are left as they were, including the progress bar.
                            if (response.length() > 0 && response.has("currently")) {
                                try {
                                    progressBar.setVisibility(View.GONE);
                                    weatherBg.setVisibility(View.VISIBLE);
                                    weather_layout.setVisibility(View.VISIBLE);
                                    weatherErrorLayout.setVisibility(View.GONE);
                                    // The unit system is read before any value is formatted, since
                                    // the setters below call getTempUnit and getWindSpeedUnit with
                                    // tempType.
                                    if (response.has("flags") && response.getJSONObject("flags").has("units")) {
                                        tempType = response.getJSONObject("flags").getString("units");
                                    }
                                    // currently is read back as a string and parsed again into its
                                    // own JSONObject; icon and summary are required here, and a
                                    // missing one raises JSONException and shows the error layout.
                                    JSONObject current = new JSONObject(response.getString("currently"));
                                    currentIconType = current.getString("icon");
                                    currentSummary = current.getString("summary");
                                    // Each optional reading either goes to its setter or hides its
                                    // TextView, so a field absent from the response is not shown
                                    // with stale or empty text.
                                    if (current.has("precipProbability")) {
                                        setRainChance(current.getDouble("precipProbability"));
                                    } else {
                                        txtRainChance.setVisibility(View.GONE);
                                    }
                                    if (current.has("humidity")) {
                                        setCurrentHumidity(current.getDouble("humidity"));
                                    } else {
                                        txtHimidity.setVisibility(View.GONE);
                                    }

                                    if (current.has("windSpeed")) {
                                        setCurrentWindSpeed(current.getDouble("windSpeed"));
                                    } else {
                                        txtWindSpeed.setVisibility(View.GONE);
                                    }
                                    if (current.has("temperature")) {
                                        setCurrentTemperature(current.getDouble("temperature"));
                                    } else {
                                        txtCurTemp.setVisibility(View.GONE);
                                    }

                                    // Runs after the setters because it shows currentSummary,
                                    // currentIconType and currentTemperature, which were just set
                                    // from this response.
                                    setCurrentWeather();
                                    // hourly and its data array are required; if either is missing
                                    // the JSONException branch hides the content, though the
                                    // current values were already written.
                                    JSONObject hourly = response.getJSONObject("hourly");
                                    setHourlyWeather(hourly.getJSONArray("data"));

                                } catch (JSONException error) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "onResponse: ", error);
                                    }
                                    try {
                                        progressBar.setVisibility(View.GONE);
                                        weatherBg.setVisibility(View.GONE);
                                        weather_layout.setVisibility(View.GONE);
                                        weatherErrorLayout.setVisibility(View.VISIBLE);
                                        weatherErrorLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.no_rss));
                                    } catch (Exception e) {
                                        if (Constants.DEBUG_MODE) {
                                            Log.e(TAG, "onErrorResponse: ", e);
                                        }
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onErrorResponse: ", error);
                    }
                    try {
                        progressBar.setVisibility(View.GONE);
                        weatherBg.setVisibility(View.GONE);
                        weather_layout.setVisibility(View.GONE);
                        weatherErrorLayout.setVisibility(View.VISIBLE);
                        weatherErrorLayout.setBackground(ContextCompat.getDrawable(App.getAppContext(), R.drawable.no_rss));
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "onErrorResponse: ", e);
                        }
                    }
                }
            }
            );
            // Access the RequestQueue through your singleton class.
            MyRequests.getInstance(getActivity()).addToRequestQueueNoCache(weatherRequest, getClass().getName());
        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getdata: ", error);
            }
            Analytics.sendCrashReport(error);
        }


    }

    /**
     * NumberFormat's percent instance multiplies by 100 and formats with the default locale, so a
     * probability of 0.4 shows as 40%.
     */
    private void setRainChance(double rain) {
        try {
            String rainChance = NumberFormat.getPercentInstance().format(rain);
            TextView rain_chance = (TextView) view.findViewById(R.id.txt_rain_chance_descr);
            rain_chance.setTypeface(General.getLightTypeface());
            txtRainChance.setText(rainChance);
        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setRainChance: ", error);
            }
            Analytics.sendCrashReport(error);
        }
    }

    /**
     * Rounds to the nearest whole number and adds a fixed English label, so 7.6 shows as
     * Visibility: 8.
     */
    private void setCurrentVisibility(double milles) {
        int milesInt = (int) Math.round(milles);
        String milesStr = String.valueOf(milesInt);
        txtVisibility.setText("Visibility: " + milesStr);
    }

    /**
     * Same percent formatting as the rain chance: a humidity of 0.4 shows as 40%.
     */
    private void setCurrentHumidity(double humidity) {
        try {
            String humid = NumberFormat.getPercentInstance().format(humidity);
            TextView humi = (TextView) view.findViewById(R.id.txt_humidity_descr);
            humi.setTypeface(General.getLightTypeface());
            txtHimidity.setText(humid);
        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setCurrentHumidity: ", error);
            }
            Analytics.sendCrashReport(error);
        }
    }

    /**
     * Math.round gives the nearest whole number, and the unit comes from tempType, so 3.5 with
     * units ca shows as 4 km/h.
     */
    private void setCurrentWindSpeed(double windSpeed) {
        try {
            int windSpeedInt = (int) Math.round(windSpeed);
            String windSpeedStr = String.valueOf(windSpeedInt);
            TextView wind = (TextView) view.findViewById(R.id.txt_wind_seep_descr);
            wind.setTypeface(General.getLightTypeface());
            txtWindSpeed.setText(windSpeedStr + " " + getWindSpeedUnit(tempType));
        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setCurrentWindSpeed: ", error);
            }
            Analytics.sendCrashReport(error);
        }
    }

    /**
     * Rounds to a whole number and appends the unit letter from tempType, so 18.4 with units si
     * shows as Apparent Temperature: 18C.
     */
    private void setApparentTemperature(double temp) {
        int tempInt = (int) Math.round(temp);
        String tempStr = String.valueOf(tempInt) + getTempUnit(tempType);
        txtAppTemp.setText("Apparent Temperature: " + tempStr);
    }

    /**
     * Only stores the rounded value with a degree sign in currentTemperature, which
     * setCurrentWeather later puts into txtCurTemp; the unit letter goes to its own TextView.
     * Math.round rounds halves up, so 21.5 gives 22 and -2.5 gives -2.
     */
    private void setCurrentTemperature(double temp) {
        try {
            int tempI = (int) Math.round(temp);
            String tempStr = String.valueOf(tempI) + "\u00B0";
            currentTemperature = tempStr;
            TextView unit = (TextView) view.findViewById(R.id.txt_weather_current_temp_symbol);
            unit.setText(getTempUnit(tempType));
        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setCurrentTemperature: ", error);
            }
            Analytics.sendCrashReport(error);
        }
    }

    /**
     * us maps to F and si, ca and uk2 map to C; any other value, including the initial empty
     * tempType, maps to an empty string.
     */
    private String getTempUnit(String tempType) {
        String unit = "";
        switch (tempType) {
            case "us":
                unit = "F";
                break;
            case "si":
                unit = "C";
                break;
            case "ca":
                unit = "C";
                break;
            case "uk2":
                unit = "C";
                break;
        }
        return unit;
    }

    /**
     * Defaults to mph, so us, uk2 and any unlisted value give mph, si gives m/s and ca gives km/h.
     */
    private String getWindSpeedUnit(String tempType) {
        String unit = "mph";
        switch (tempType) {
            case "us":
                unit = "mph";
                break;
            case "si":
                unit = "m/s";
                break;
            case "ca":
                unit = "km/h";
                break;
            case "uk2":
                unit = "mph";
                break;
        }
        return unit;
    }

    /**
     * Appends one WeatherHourlyList per future hour from the response's hourly data array, with
     * the current tempType, and refreshes the adapter.
     */
    private void setHourlyWeather(JSONArray array) {
        try {
            // Current time in whole seconds since the epoch, the same scale as the time values in
            // the array, which are compared with it below.
            Long epoch = System.currentTimeMillis() / 1000;
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {

                    try {
                        JSONObject obj = array.getJSONObject(i);
                        // Only hours strictly later than now are kept, so the hour already in
                        // progress and any earlier ones are skipped.
                        if (obj.getLong("time") > epoch) {
                            // windSpeed is read with getString, which also gives a numeric JSON
                            // value back as text; the empty string fills the seventh constructor
                            // argument.
                            list.add(new WeatherHourlyList(obj.getLong("time"), obj.getString("summary"), obj.getString("icon"), obj.getDouble("temperature"), obj.getDouble("apparentTemperature"), obj.getString("windSpeed"), "", tempType));
                        }
                    } catch (JSONException error) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "setHourlyWeather: ", error);
                        }
                    }


                    // Called once per array element, inside the loop, whether or not that element
                    // was added.
                    adapterHourly.notifyDataSetChanged();
                }
            }
        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setHourlyWeather: ", error);
            }
            Analytics.sendCrashReport(error);
        }
    }

    /**
     * Fills the header: today's date and time from the device clock, the summary, icon and
     * temperature saved from the response, and the city for the stored coordinates.
     */
    private void setCurrentWeather() {
        try {
            Calendar c = Calendar.getInstance();
            int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);
            Calendar cal = Calendar.getInstance();
            // A second Calendar set to today's year, month and day is formatted for the month
            // name; day and year are plain numbers, so day 5 shows as 5 with no leading zero.
            cal.set(year, month, dayOfMonth);
            // MMM gives the abbreviated month name in the default locale.
            String monthName = new SimpleDateFormat("MMM").format(cal.getTime());
            String dayOfMonthStr = String.valueOf(dayOfMonth);
            String yearStr = String.valueOf(year);
            String dateStr = dayOfMonthStr + " " + monthName + " " + yearStr;
            txtCurDate.setText(dateStr);
            setTime();
            txtCurSummary.setText(currentSummary);
            setWeatherIcon(currentIconType);
            txtCurTemp.setText(currentTemperature);
            // The city comes from General.getCurrentCity for the coordinates stored by
            // locationFound.
            txtCurCity.setText(General.getCurrentCity(latitude, longitude));

            // The pin icon is only made visible when a city name was found, so an empty lookup
            // leaves no pin beside a blank name.
            if (txtCurCity.getText().length() > 0) {
                imgWeatherPin.setVisibility(View.VISIBLE);
            }

        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setCurrentWeather: ", error);
            }
            Analytics.sendCrashReport(error);
        }
    }

    /**
     * Maps the icon name from the response to a bundled drawable and loads it with Picasso into
     * the current-weather image.
     */
    private void setWeatherIcon(String iconType) {
        try {
            // An icon name not listed here matches no case, so the image keeps whatever it showed
            // before.
            switch (iconType) {
                case "clear-day":
                    // NO_STORE keeps the loaded drawable out of Picasso's memory cache; each case
                    // differs only in the drawable resource.
                    Picasso.with(App.getAppContext()).load(R.drawable.clear_day).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE).into(imgCurrWeatherIcon);
                    break;
                case "clear-night":
                    Picasso.with(App.getAppContext()).load(R.drawable.clear_night).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE).into(imgCurrWeatherIcon);
                    break;
                case "rain":
                    Picasso.with(App.getAppContext()).load(R.drawable.rain).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE).into(imgCurrWeatherIcon);
                    break;
                case "snow":
                    Picasso.with(App.getAppContext()).load(R.drawable.snow).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE).into(imgCurrWeatherIcon);
                    break;
                case "sleet":
                    Picasso.with(App.getAppContext()).load(R.drawable.sleet).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE).into(imgCurrWeatherIcon);
                    break;
                case "wind":
                    Picasso.with(App.getAppContext()).load(R.drawable.wind).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE).into(imgCurrWeatherIcon);
                    break;
                case "fog":
                    Picasso.with(App.getAppContext()).load(R.drawable.fog).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE).into(imgCurrWeatherIcon);
                    break;
                case "cloudy":
                    Picasso.with(App.getAppContext()).load(R.drawable.cloudy).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE).into(imgCurrWeatherIcon);
                    break;
                case "partly-cloudy-day":
                    Picasso.with(App.getAppContext()).load(R.drawable.partly_cloudy_day).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE).into(imgCurrWeatherIcon);
                    break;
                case "partly-cloudy-night":
                    Picasso.with(App.getAppContext()).load(R.drawable.partly_cloudy_night).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE).into(imgCurrWeatherIcon);
                    break;
                case "hail":
                    Picasso.with(App.getAppContext()).load(R.drawable.hail).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE).into(imgCurrWeatherIcon);
                    break;
                case "thunderstorm":
                    Picasso.with(App.getAppContext()).load(R.drawable.thunderstorm).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE).into(imgCurrWeatherIcon);
                    break;
                case "tornado":
                    Picasso.with(App.getAppContext()).load(R.drawable.tornado).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE).into(imgCurrWeatherIcon);
                    break;
            }
        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setWeatherIcon: ", error);
            }
            Analytics.sendCrashReport(error);
        }
    }

    /**
     * Builds a 12-hour clock string from the device time, hour without padding and minutes padded
     * to two digits, then AM or PM.
     */
    private void setTime() {
        try {
            Calendar calendar = Calendar.getInstance();
            String sec = String.valueOf(calendar.get(Calendar.SECOND));
            String min = String.format("%02d", calendar.get(Calendar.MINUTE));
            // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12: 00:05 gives 12:05 AM and 13:07
            // gives 1:07 PM.
            String hour = String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
            calendar = Calendar.getInstance();
            int amPm = calendar.get(Calendar.AM_PM);
            String ampmStr = "AM";
            // AM_PM is 0 before noon and 1 after; the AM default covers any other value.
            if (amPm == 0) {
                ampmStr = "AM";
            } else if (amPm == 1) {
                ampmStr = "PM";
            }
            String timeStr = hour + ":" + min + " " + ampmStr;
            txtCurTime.setText(timeStr);
        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setTime: ", error);
            }
            Analytics.sendCrashReport(error);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Drops the reference to the activity set in onAttach once the fragment is detached.
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationService != null) {
            locationService.disconnect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (Constants.DEBUG_MODE) {
                Log.d(TAG, "onRequestPermissionsResult() returned: " + requestCode);
            }
            if (requestCode == LOCATION_PERMISSIONS) {
                try {

                    // An empty result array, for example from a cancelled request, is treated as a
                    // denial and only logged.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getLocation();
                    } else {
                        if (Constants.DEBUG_MODE) {
                            Log.d(TAG, "onRequestPermissionsResult() returned: " + "Permissions not granted");
                        }
                    }
                } catch (Exception error) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onRequestPermissionsResult: ", error);
                    }
                    Analytics.sendCrashReport(error);
                }
            }
        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onRequestPermissionsResult: ", error);
            }
        }
    }

    @Override
    public void requestPermissions() {
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSIONS);
    }

    @Override
    public void locationFound(Double lat, Double lng) {
        try {
            latitude = lat;
            longitude = lng;
            // Disconnecting before getdata means further location updates from this service do not
            // start more weather requests.
            locationService.disconnect();
            if (Constants.DEBUG_MODE) {
                Log.i("MyLatitude", String.valueOf(lat));
                Log.i("MyLongitude", String.valueOf(lng));
            }
            getdata();
        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "locationFound: ", error);
            }
        }
    }

    @Override
    public void locationFailed() {
        try {
            latitude = 0;
            longitude = 0;
            MyMessage.showBottomGeneralMessage(getString(R.string.location_error));
        } catch (Exception error) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "locationFailed: ", error);
            }
        }
    }
}
