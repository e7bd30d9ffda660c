package com.jz.airbag.java

import android.content.Context

/**
 * Java crash capture: an uncaught exception goes first to the app's handler (which records the
 * last page and may schedule a restart), then to the handler that was installed before, so the
 * crash still takes its usual course.
 */
class CrashExceptionManager {

    fun init(context: Context?, handler: Thread.UncaughtExceptionHandler) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                handler.uncaughtException(thread, throwable)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            previous?.uncaughtException(thread, throwable)
        }
    }
}
