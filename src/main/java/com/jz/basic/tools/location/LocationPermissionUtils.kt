package com.jz.basic.tools.location

import android.app.Activity
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.permissionx.listener.PermissionResultListener

/** Location permission for the address pages. */
class LocationPermissionUtils private constructor() {

    /** Reports whether location (GPS on and permission granted) can be used now; asks nothing. */
    fun checkLocationPermission(activity: Activity, listener: PermissionResultListener?) {
        XPermissionUtils.getInstance().userPassiveGpsApplyPermission(activity, listener)
    }

    /** Asks for location (turning GPS on first when it is off), with the reason shown first. */
    fun openLocationPermission(activity: Activity, listener: PermissionResultListener?) {
        val xp = XPermissionUtils.getInstance()
        xp.getLoactionPermission(activity, xp.locationInfo, listener)
    }

    companion object {
        private val INSTANCE by lazy { LocationPermissionUtils() }

        @JvmStatic
        fun instance(): LocationPermissionUtils = INSTANCE
    }
}
