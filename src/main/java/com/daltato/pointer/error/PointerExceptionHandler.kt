package com.daltato.pointer.error

/**
 * Tells its listeners of an uncaught exception before handing it on to the handler that was
 * installed before (so the crash still takes its usual course).
 */
class PointerExceptionHandler private constructor() : Thread.UncaughtExceptionHandler {

    fun interface ExceptionListener {
        fun onAppCrash(thread: Thread, throwable: Throwable)
    }

    private val listeners = mutableListOf<ExceptionListener>()
    private var previous: Thread.UncaughtExceptionHandler? = null
    private var enabled = false

    fun addExceptionListener(listener: ExceptionListener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) listeners.add(listener)
        }
    }

    /** Installs this handler once; later calls do nothing. */
    fun enableAppCrash() {
        if (enabled) return
        enabled = true
        previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val copy = synchronized(listeners) { listeners.toList() }
        copy.forEach {
            try {
                it.onAppCrash(thread, throwable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        previous?.uncaughtException(thread, throwable)
    }

    companion object {
        val instance: PointerExceptionHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PointerExceptionHandler() }
    }
}
