// Stand-in for com.amap.api.maps.model.MarkerOptions of the AMap 3D map SDK (its renderer is native;
// see MapView): where a marker goes.
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public LatLng getPosition() { return position; }
}
