package com.jz.common

import android.content.Context
import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs [runnable] on the main thread after [delayMillis]. */
fun postDelay(delayMillis: Long, runnable: Runnable) {
    mainHandler.postDelayed(runnable, delayMillis)
}

/** What a text shows while its value is unknown. */
fun Context?.placeholder(): String = PLACEHOLDER

@JvmName("placeholderOf")
fun placeholder(context: Context?): String = context.placeholder()

private const val PLACEHOLDER = "--"
