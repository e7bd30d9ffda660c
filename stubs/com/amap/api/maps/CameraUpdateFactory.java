// Stand-in for com.amap.api.maps.CameraUpdateFactory of the AMap 3D map SDK.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Only three of the SDK factory's camera moves exist here.
 */
public final class CameraUpdateFactory {
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom, null);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(null, latLng);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(zoom, latLng);
    }
}
