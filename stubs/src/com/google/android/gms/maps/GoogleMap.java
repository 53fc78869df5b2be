// Stand-in for Google Maps' GoogleMap: keeps the markers, circles and camera that the app gives it,
// calls the listeners that the app sets, and has its MapView show the markers. It draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition.Builder().build();
    private OnMapLoadedCallback loadedCallback;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        view.show(this);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            protected void changed() {
                view.show(GoogleMap.this);
            }
        };
        markers.add(marker);
        view.show(this);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        view.show(this);
        return circle;
    }

    public void animateCamera(CameraUpdate update) {
        camera = new CameraPosition.Builder().target(update.target)
                .zoom(update.zoom == null ? camera.zoom : update.zoom).build();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Markers can't be dragged on a map that isn't drawn, so this listener is kept and never called. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    /** The markers on the map, in the order they were added (what MapView shows). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The circles on the map, in the order they were added. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    void loaded() {
        if (loadedCallback != null) loadedCallback.onMapLoaded();
    }

    void infoWindowClicked(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }
}
