package com.jz.basic.toast

import android.content.Context
import android.view.View
import android.widget.Toast

/**
 * Base of the app's toasts. A mood (1 success, 0 plain, -1 error, -2 warning, -3 reminder) tells
 * the tone of the tip; each kind of toast places itself ([place]). Null contexts and blank texts
 * show nothing.
 */
abstract class JgjAbstractToast {

    /** Sets where on the screen this kind of toast stands, and how it shows [mood]. */
    protected abstract fun place(toast: Toast, mood: Int)

    /** A null [mood] is a plain tip. */
    open fun showShortToast(context: Context?, msg: CharSequence?, mood: Int?) {
        showToast(context, msg, Toast.LENGTH_SHORT, mood ?: MOOD_PLAIN)
    }

    /** A plain tip. */
    fun showShortToast(context: Context?, msg: CharSequence?) = showShortToast(context, msg, null)

    /** As above, with the text of a string resource. */
    fun showShortToast(context: Context?, msgId: Int, mood: Int) {
        showShortToast(context, context?.getString(msgId), mood)
    }

    open fun showLongToast(context: Context?, msg: CharSequence?, mood: Int) {
        showToast(context, msg, Toast.LENGTH_LONG, mood)
    }

    open fun showToast(context: Context?, msg: CharSequence?, duration: Int, mood: Int) {
        if (context == null || msg.isNullOrBlank()) {
            return
        }
        val toast = Toast.makeText(context.applicationContext ?: context, msg, duration)
        place(toast, mood)
        toast.show()
    }

    /** Shows a caller-made view as the toast's content. */
    @Suppress("DEPRECATION")
    open fun showViewToast(context: Context?, duration: Int, view: View?) {
        if (context == null || view == null) {
            return
        }
        val toast = Toast(context.applicationContext ?: context)
        toast.duration = duration
        toast.view = view
        place(toast, MOOD_PLAIN)
        toast.show()
    }

    companion object {
        const val MOOD_SUCCESS = 1
        const val MOOD_PLAIN = 0
        const val MOOD_ERROR = -1
        const val MOOD_WARNING = -2
        const val MOOD_REMIND = -3
    }
}
