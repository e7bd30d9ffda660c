/*
 * Fetches the device OAID from Umeng asynchronously; without a callback the result is dropped.
 */
package com.daltato.statistics

import android.content.Context
import com.umeng.commonsdk.UMConfigure

object OAIDUtils {

    fun getOAID(context: Context, onGet: ((String) -> Unit)? = null) {
        UMConfigure.getOaid(context) {
            onGet?.invoke(it)
        }
    }
}
