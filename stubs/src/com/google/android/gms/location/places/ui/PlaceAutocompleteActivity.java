// Stand-in for Google Places' autocomplete screen: a search field (prefilled from "initial_query")
// listing the places of places.json (stubs/data) whose name or address hold every typed word. A pick
// answers RESULT_OK with what PlaceAutocomplete.getPlace reads; back answers RESULT_CANCELED.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Unlike Google's autocomplete screen, which asks Google's servers for predictions, this one only
 * matches the typed words against the bundled places.json.
 */
public class PlaceAutocompleteActivity extends Activity {

    private final List<JSONObject> shown = new ArrayList<>();
    private JSONArray places;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStream in = PlaceAutocompleteActivity.class.getResourceAsStream("/places.json")) {
            places = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            // A missing or malformed places.json stops the screen from opening at all. The real
            // screen reads no local file.
            throw new IllegalStateException("places.json", e);
        }
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(Color.WHITE);
        EditText query = new EditText(this);
        query.setId(android.R.id.edit);
        query.setHint("Search places");
        query.setTextColor(Color.BLACK);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject place = shown.get(position);
                setResult(RESULT_OK, new Intent()
                        .putExtra(PlaceAutocomplete.EXTRA_NAME, place.optString("name"))
                        .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, place.optString("address"))
                        .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, place.optDouble("latitude"))
                        .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, place.optDouble("longitude")));
                finish();
            }
        });
        screen.addView(query, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        screen.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(screen);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                list(s.toString());
            }
        });
        String initial = getIntent().getStringExtra("initial_query");
        query.setText(initial == null ? "" : initial);
        list(query.getText().toString());
    }

    /** Shows the places whose name or address hold every word of the query (all of them for no words). */
    private void list(String query) {
        shown.clear();
        adapter.clear();
        String[] words = query.toLowerCase(Locale.ENGLISH).trim().split("\\s+");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            String text = (place.optString("name") + " " + place.optString("address")).toLowerCase(Locale.ENGLISH);
            boolean all = true;
            for (String word : words) all &= text.contains(word);
            if (all) {
                shown.add(place);
                adapter.add(place.optString("name") + "\n" + place.optString("address"));
            }
        }
    }
}
