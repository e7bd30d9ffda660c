package com.jz.basic

import android.app.Application

/**
 * The application the basic tools work in (files, notifications, external apps); set once by the
 * program's start.
 */
object BasicRuntime {
    @Volatile
    private var app: Application? = null

    @JvmStatic
    fun init(application: Application) {
        app = application
    }

    @JvmStatic
    fun application(): Application =
        app ?: throw IllegalStateException("BasicRuntime.init(application) has not been called")
}
