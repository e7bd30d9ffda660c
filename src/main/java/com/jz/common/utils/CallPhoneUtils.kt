package com.jz.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the phone's dialer with a number filled in (the user places the call). */
object CallPhoneUtils {

    @JvmStatic
    fun callPhone(context: Context?, telephone: String?) {
        if (context == null || telephone.isNullOrBlank()) return
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone.trim()))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // No dialer on this device: nothing to open.
        }
    }
}
