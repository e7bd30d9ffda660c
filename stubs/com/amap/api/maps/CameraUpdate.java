// Stand-in for com.amap.api.maps.CameraUpdate of the AMap 3D map SDK: a camera move (zoom and/or
// target).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final Float zoom;
    final LatLng target;

    CameraUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }
}
