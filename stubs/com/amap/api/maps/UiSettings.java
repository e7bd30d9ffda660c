// Stand-in for com.amap.api.maps.UiSettings of the AMap 3D map SDK: the map's gesture and control
// switches, kept as set.
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean allGesturesEnabled = true;
    private boolean gestureScaleByMapCenter;

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public void setZoomControlsEnabled(boolean v) { zoomControlsEnabled = v; }
    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }
    public void setRotateGesturesEnabled(boolean v) { rotateGesturesEnabled = v; }
    public boolean isScrollGesturesEnabled() { return scrollGesturesEnabled; }
    public void setScrollGesturesEnabled(boolean v) { scrollGesturesEnabled = v; }
    public boolean isAllGesturesEnabled() { return allGesturesEnabled; }
    /**
     * This sets only the rotate and scroll switches, while the SDK's call turns every map gesture
     * on or off, zoom and tilt included.
     */
    public void setAllGesturesEnabled(boolean v) {
        allGesturesEnabled = v;
        rotateGesturesEnabled = v;
        scrollGesturesEnabled = v;
    }
    public boolean isGestureScaleByMapCenter() { return gestureScaleByMapCenter; }
    public void setGestureScaleByMapCenter(boolean v) { gestureScaleByMapCenter = v; }
}
