package com.daltato.utils.system.asm

import android.content.Context

/**
 * Holds the application context for code that has none at hand (network headers, analytics).
 * The Application hands itself over with init at start.
 */
object AndroidSystemUtil {

    private var appContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /**
     * @throws IllegalStateException before init has run.
     */
    @JvmStatic
    fun getContext(): Context =
        appContext ?: throw IllegalStateException("AndroidSystemUtil.init was not called")
}
