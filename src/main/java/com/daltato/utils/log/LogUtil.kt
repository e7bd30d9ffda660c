package com.daltato.utils.log

import android.util.Log
import com.daltato.utils.system.AppRuntimeUtils

/**
 * The project's log: writes to logcat only while logging is open, which by default follows
 * AppRuntimeUtils.isDebug() (a release build logs nothing).
 */
object LogUtil {

    private const val DEFAULT_TAG = "daltato"

    /** Set to force logging on or off; null follows AppRuntimeUtils.isDebug(). */
    @JvmStatic
    var openLog: Boolean? = null

    @JvmStatic
    fun isOpenLog(): Boolean = openLog ?: AppRuntimeUtils.isDebug()

    /**
     * Logs any value under the default tag; a Throwable is written with its stack trace.
     */
    @JvmStatic
    fun print(msg: Any?) {
        if (!isOpenLog()) return
        when (msg) {
            is Throwable -> Log.e(DEFAULT_TAG, msg.message.toString(), msg)
            else -> Log.d(DEFAULT_TAG, msg.toString())
        }
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        if (isOpenLog()) Log.d(tag ?: DEFAULT_TAG, msg.toString())
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        if (isOpenLog()) Log.e(tag ?: DEFAULT_TAG, msg.toString())
    }
}
