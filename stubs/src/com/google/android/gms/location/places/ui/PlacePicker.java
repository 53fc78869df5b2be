// Stand-in for Google Places' PlacePicker: the intent opens PlaceAutocompleteActivity, the same place screen as
// PlaceAutocomplete's, and the picked place is read like PlaceAutocomplete's.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public class PlacePicker {

    public static class IntentBuilder {

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }

    public static Place getPlace(Intent intent, Context context) {
        return PlaceAutocomplete.getPlace(context, intent);
    }
}
