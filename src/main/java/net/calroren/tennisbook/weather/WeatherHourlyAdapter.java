/*
 * Shows hourly weather entries as rows with an icon, a rounded temperature with a degree sign, a
 * unit letter and an HH:mm time. onBindViewHolder maps each entry's icon string to a bundled
 * drawable through Picasso, then formats the temperature unit and the time with the two private
 * helpers at the end. The from string is fixed at construction and only matters when it equals
 * "book", in which case every row's texts are drawn in black; any other value keeps the layout's
 * colors. Every step of binding sits in one try, so a failure skips the rest of that row.
 */
package net.calroren.tennisbook.weather;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;

public class WeatherHourlyAdapter extends RecyclerView.Adapter<WeatherHourlyAdapter.myviewholder> {

    private static final String TAG = "clubImagesAdapter";
    private List<WeatherHourlyList> list;
    private String from;

    /**
     * Finds the row's views once per holder. The bold typeface for the temperature is set here,
     * while the light typeface for the time is applied again on each bind.
     */
    public class myviewholder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView temp;
        TextView tempSymbol;
        TextView time;

        public myviewholder(View v) {
            super(v);

            container = (RelativeLayout)v.findViewById(R.id.container_weather_hourly);
            icon = (ImageView)v.findViewById(R.id.img_hourly_weather);
            temp = (TextView)v.findViewById(R.id.txt_hourly_temp);
            tempSymbol = (TextView)v.findViewById(R.id.txt_hourly_temp_symbol);
            time = (TextView)v.findViewById(R.id.txt_weather_time);

            temp.setTypeface(General.getBoldTypeface());
        }
    }

    public WeatherHourlyAdapter(List<WeatherHourlyList> list, String from) {
        this.list = list;
        this.from = from;
    }

    @Override
    public myviewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new myviewholder(View.inflate(App.getAppContext(), R.layout.weather_hourly_layout, null));
    }

    @Override
    public void onBindViewHolder(myviewholder viewHolder, final int i) {

        try {
            // The icon string picks one of thirteen bundled drawables. A string that matches no
            // case loads nothing, so the icon view keeps whatever it already showed.
            switch (list.get(i).getIcon()) {
                case "clear-day":
                    // NO_STORE keeps the decoded drawable out of Picasso's memory cache, so these
                    // icons take no cache space between binds.
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.clear_day)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.icon);
                    break;
                case "clear-night":
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.clear_night)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.icon);
                    break;
                case "rain":
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.rain)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.icon);
                    break;
                case "snow":
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.snow)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.icon);
                    break;
                case "sleet":
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.sleet)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.icon);
                    break;
                case "wind":
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.wind)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.icon);
                    break;
                case "fog":
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.fog)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.icon);
                    break;
                case "cloudy":
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.cloudy)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.icon);
                    break;
                case "partly-cloudy-day":
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.partly_cloudy_day)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.icon);
                    break;
                case "partly-cloudy-night":
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.partly_cloudy_night)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.icon);
                    break;
                case "hail":
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.hail)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.icon);
                    break;
                case "thunderstorm":
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.thunderstorm)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.icon);
                    break;
                case "tornado":
                    Picasso.with(App.getAppContext())
                            .load(R.drawable.tornado)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.icon);
                    break;
            }

            // Math.round rounds halves upward: 21.5 becomes 22 and -3.5 becomes -3. The degree
            // sign is then appended, so 21.5 shows as "22°".
            int temp = (int)Math.round(list.get(i).getTemperature());
            viewHolder.temp.setText(String.valueOf(temp) + "\u00B0");
            viewHolder.tempSymbol.setText(getTempUnit(list.get(i).getUnit()));
            viewHolder.time.setText(getTime(list.get(i).getTimeStamp()));
            viewHolder.time.setTypeface(General.getLightTypeface());

            if(from.equals("book")) {
                viewHolder.temp.setTextColor(Color.BLACK);
                viewHolder.tempSymbol.setTextColor(Color.BLACK);
                viewHolder.time.setTextColor(Color.BLACK);
            }

        } catch (Exception ex) {
            // Failures are logged only when Constants.DEBUG_MODE is on; the rest of that row's
            // setters are skipped either way.
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onBindViewHolder: ", ex);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Maps a units code to a letter: "si", "ca" and "uk2" give "C", "us" gives "F", and any other
     * code gives an empty string, so the symbol view shows nothing. A null code throws, and
     * onBindViewHolder's catch then skips the time setters for that row.
     */
    private String getTempUnit(String units) {

        String tempSymbol = "";

        if(units.equals("si") || units.equals("ca") || units.equals("uk2"))
            tempSymbol = "C";
        else if(units.equals("us"))
            tempSymbol = "F";

        return  tempSymbol;
    }

    /**
     * Expects seconds since the epoch. timeStamp * 1000 is computed in long arithmetic, so large
     * values do not overflow, and the result is formatted as 24-hour HH:mm in the device's default
     * time zone. For example, 3600 becomes 3,600,000 ms and shows as "01:00" where the zone is
     * UTC. A new formatter is built on each call, so no formatter state is shared between binds.
     */
    private String getTime(long timeStamp) {
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        return time.format(new Date(timeStamp * 1000));
    }
}
