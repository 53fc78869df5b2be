// Stand-in for Google Maps' Marker: its position, title and tag; the map is told when its title changes.
// Its info window is its label on the MapView, always shown.
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng position;
    private String title;
    private Object tag;

    protected Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    /** Called when what the map shows of this marker changes. */
    protected void changed() {
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }
}
