// Stand-in for Google Places' PlaceAutocomplete: the intent opens no search screen; results are read from plain extras.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

    public static final int RESULT_ERROR = 2;

    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_ADDRESS = "place_address";
    static final String EXTRA_LAT_LNG = "place_lat_lng";
    static final String EXTRA_STATUS = "status";

    public static class IntentBuilder {

        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            return this;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent("com.google.android.gms.location.places.ui.AUTOCOMPLETE");
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LAT_LNG)) {
            return null;
        }
        final CharSequence name = intent.getCharSequenceExtra(EXTRA_NAME);
        final CharSequence address = intent.getCharSequenceExtra(EXTRA_ADDRESS);
        final LatLng latLng = intent.getParcelableExtra(EXTRA_LAT_LNG);
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        return intent == null ? null : (Status) intent.getParcelableExtra(EXTRA_STATUS);
    }
}
