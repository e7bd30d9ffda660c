package com.daltato.utils.system.asm

import android.content.Context
import android.os.Build

/**
 * Device and app facts that go into the request headers.
 */
object PhoneUtils {

    @JvmStatic
    fun getBrand(): String = Build.BRAND ?: ""

    @JvmStatic
    fun getModel(): String = Build.MODEL ?: ""

    /** The Android release, e.g. "14". */
    @JvmStatic
    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""

    /** The app's versionName from its package info, "" when it has none. */
    @JvmStatic
    fun getVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
