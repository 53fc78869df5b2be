/*
 * Wraps a geocoder Address, turning its address lines into display strings and its coordinates
 * into a map LatLng.
 */
package net.calroren.tennisbook.mapSearch;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

class GeoSearchResult {

    private Address address;

    GeoSearchResult(Address _address) {
        address = _address;
    }

    public String getAddress() {
        // Example: lines "1 Main St" and "Springfield" give "1 Main St\nSpringfield, "; every line
        // after the first gets a trailing ", ".
        String addressText = address.getAddressLine(0) + "\n";
        for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
            addressText = addressText + address.getAddressLine(i) + ", ";
        }
        return addressText;
    }

    @Override
    public String toString() {
        String addressText = "";

        // A feature name, when present, is prefixed with ", ". The lines that follow are joined
        // with no separator at all.
        if (address.getFeatureName() != null) {
            addressText = address.getFeatureName() + ", ";
        }

        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            addressText += address.getAddressLine(i);
        }

        return addressText;
    }

    public LatLng getLocation() {
        LatLng loc = new LatLng(address.getLatitude(),address.getLongitude());
        return loc;
    }
}
