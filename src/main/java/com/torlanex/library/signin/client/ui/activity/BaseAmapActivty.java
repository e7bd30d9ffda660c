/*
 * Adds an AMap view's map handling to the sign-in base page. initAMap must run first, because the
 * other map methods use the map it stores and the zoom it sets. registerLocal registers with the
 * local broadcast manager. onDestroy unregisters only the receiver held in the receiver field, so
 * a subclass keeps the receiver it registered there.
 */
package com.torlanex.library.signin.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.jz.common.mamanger.UserManager;

/** The sign-in pages with a map: its camera, the site's circle and the sign-in markers, and a local receiver. */
public class BaseAmapActivty extends SignListBaseActivity {
    protected AMap aMap;
    private float zoom;
    protected BroadcastReceiver receiver;

    public void initAMap(MapView mapView, int zoomLevel) {
        aMap = mapView.getMap();
        zoom = zoomLevel;
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    public void setMapCenter(double lat, double lng) {
        // Recentres at the zoom given to initAMap, so any zoom the user made is reset.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    /** The circle within which a sign-in counts: [radius] in metres. */
    public void addCircle(double lat, double lng, int radius) {
        aMap.addCircle(new CircleOptions().center(new LatLng(lat, lng)).radius(radius));
    }

    public void addMarker(double lat, double lng) {
        aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));
    }

    public void registerLocal(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /** The signed-in user's uid. */
    public String getUid(Context context) {
        return UserManager.getUserId();
    }

    @Override
    protected void onDestroy() {
        // This is null when the page never set a receiver.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
