package com.torlanex.workimpl.ui.findworker.view

import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.common.utils.CommonLocationInfoUtil

/** The location permission asked from the banner's "GPS not open" tip: granted, the location starts. */
class LocationPermissionResultListener(private val banner: WorkerTipsBannerView) : PermissionResultListener {
    override fun GrantedPermission() {
        CommonLocationInfoUtil.getLocationService()?.startGpsLocation()
    }

    override fun DeniedPermission() {}
}
