package com.jz.basic.tools.fastclick

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Wraps the click listener of every view under a root in one that drops a click coming within
 * [FastClickConfig.intervalMillis] of the last one it let through. Views already wrapped are left.
 */
class ViewHook {
    private var listenerInfo: Method? = null
    private var clickField: Field? = null

    /** Looks up View's listener holder once; without it (another platform) nothing is hooked. */
    fun initHookClick() {
        try {
            listenerInfo = View::class.java.getDeclaredMethod("getListenerInfo").apply { isAccessible = true }
            clickField = Class.forName("android.view.View\$ListenerInfo").getDeclaredField("mOnClickListener")
                .apply { isAccessible = true }
        } catch (e: Exception) {
            listenerInfo = null
            clickField = null
        }
    }

    fun hookViews(view: View?, depth: Int) {
        if (view == null) return
        if (view.hasOnClickListeners()) hook(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) hookViews(view.getChildAt(i), depth + 1)
        }
    }

    private fun hook(view: View) {
        val info = listenerInfo?.invoke(view) ?: return
        val field = clickField ?: return
        val listener = field.get(info) as? View.OnClickListener ?: return
        if (listener is Guarded) return
        field.set(info, Guarded(listener))
    }

    fun onDestroy() {
        listenerInfo = null
        clickField = null
    }

    private class Guarded(val listener: View.OnClickListener) : View.OnClickListener {
        private var last = 0L

        override fun onClick(v: View) {
            val now = SystemClock.elapsedRealtime()
            if (last != 0L && now - last < FastClickConfig.intervalMillis) return
            last = now
            listener.onClick(v)
        }
    }
}
