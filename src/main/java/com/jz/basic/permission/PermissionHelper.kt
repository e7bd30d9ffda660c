package com.jz.basic.permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Sends the user to where permissions are changed. */
class PermissionHelper private constructor(private val activity: Activity) {

    /** Opens the system page of this app's settings (its permissions). */
    fun startAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): PermissionHelper = PermissionHelper(activity)
    }
}
