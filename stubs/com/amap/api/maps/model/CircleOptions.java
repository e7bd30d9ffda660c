// Stand-in for com.amap.api.maps.model.CircleOptions of the AMap 3D map SDK (its renderer is native;
// see MapView): a circle's centre and radius in metres.
package com.amap.api.maps.model;

public final class CircleOptions {
    private LatLng center;
    private double radius;

    public CircleOptions center(LatLng center) { this.center = center; return this; }
    public CircleOptions radius(double radius) { this.radius = radius; return this; }
    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
}
