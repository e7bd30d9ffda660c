package com.jz.common.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** The phone's own settings pages for the app. */
object OpenLocalIntentUtil {
    /** The system's page of this app (permissions, notifications…); the settings' home when it has none. */
    @JvmStatic
    fun toLocalIntentSet(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }
}
