/*
 * Builds a space-separated User-Agent string from a fixed prefix, the vest business name, the
 * device brand, model and OS version, the app version name, the caller's device UUID and the
 * current epoch milliseconds.
 */
package com.daltato.net.utils

import com.daltato.utils.system.VestPackageUtils
import com.daltato.utils.system.asm.AndroidSystemUtil
import com.daltato.utils.system.asm.PhoneUtils

internal object NetHeaderUtils {
    fun getUserAgent(deviceUUID: String): String {
        val userAgent = StringBuilder()

        userAgent.append("YP")
        userAgent.append(" ")
        userAgent.append(VestPackageUtils.getVestBusinessName())

        userAgent.append(" ")
        userAgent.append(PhoneUtils.getBrand())
        userAgent.append(" ")
        userAgent.append(PhoneUtils.getModel())
        userAgent.append(" ")
        userAgent.append(PhoneUtils.getSystemVersion())

        userAgent.append(" ")
        userAgent.append(PhoneUtils.getVersionName(AndroidSystemUtil.getContext()))
        userAgent.append(" ")
        userAgent.append(deviceUUID)
        userAgent.append(" ")
        // Appended last, the millisecond count makes each call's result differ even for the same
        // device UUID.
        userAgent.append(System.currentTimeMillis().toString())

        return userAgent.toString()
    }
}
