package com.jz.airbag.signal

import android.app.Application

/**
 * Native crash capture: on a device a native part catches the given signals (SIGQUIT, SIGABRT,
 * SIGSEGV) and reports them to the handler. The JVM cannot catch process signals, so here the
 * signals are only kept.
 */
object SignalController {
    @Volatile
    private var signals: IntArray = IntArray(0)

    @JvmStatic
    fun initSignal(application: Application, signals: IntArray, handler: Thread.UncaughtExceptionHandler) {
        this.signals = signals.copyOf()
    }

    @JvmStatic
    fun watchedSignals(): IntArray = signals.copyOf()
}
