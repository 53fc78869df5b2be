// Stand-in for Google Maps' OnMapReadyCallback: MapView hands its map to it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
