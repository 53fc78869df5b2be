// Stand-in for Google Maps' MapView, a renderer that needs Google Play services on the device: it
// draws no map. Once created it hands its GoogleMap to getMapAsync's callback, then calls the map's
// loaded callback. It shows each marker as a plain label with its title (its position when it has
// none or an empty one); a tap on a label counts as a tap on the marker's info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final LinearLayout labels;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean created;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD5));
        setMinimumHeight(dp(160));
        labels = new LinearLayout(context);
        labels.setOrientation(LinearLayout.VERTICAL);
        labels.setPadding(dp(8), dp(8), dp(8), dp(8));
        addView(labels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : waiting) getMapAsync(callback);
        waiting.clear();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (!created) {
            waiting.add(callback);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
                map.loaded();
            }
        });
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    void show(final GoogleMap map) {
        labels.removeAllViews();
        for (final Marker marker : map.getMarkers()) {
            TextView label = new TextView(getContext());
            boolean titled = marker.getTitle() != null && !marker.getTitle().isEmpty();
            label.setText(titled ? marker.getTitle() : String.format(Locale.ENGLISH, "%.4f, %.4f",
                    marker.getPosition().latitude, marker.getPosition().longitude));
            label.setTextColor(Color.rgb(0x21, 0x21, 0x21));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setBackgroundColor(Color.WHITE);
            label.setPadding(dp(12), dp(8), dp(12), dp(8));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.infoWindowClicked(marker);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.bottomMargin = dp(6);
            labels.addView(label, params);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
