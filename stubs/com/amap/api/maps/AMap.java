// Stand-in for com.amap.api.maps.AMap of the AMap 3D map SDK: keeps the camera's zoom and target
// and the UI settings, and the markers and circles put on it; nothing is drawn (the renderer is native).
package com.amap.api.maps;

import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    private final UiSettings uiSettings = new UiSettings();
    private float zoom = 10f;
    private LatLng target;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();

    public UiSettings getUiSettings() { return uiSettings; }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    private void apply(CameraUpdate update) {
        if (update == null) {
            return;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (update.target != null) {
            target = update.target;
        }
    }

    public float getZoom() { return zoom; }
    public LatLng getTarget() { return target; }

    public void addMarker(MarkerOptions options) { markers.add(options); }
    public void addCircle(CircleOptions options) { circles.add(options); }
    public List<MarkerOptions> getMarkers() { return markers; }
    public List<CircleOptions> getCircles() { return circles; }
}
