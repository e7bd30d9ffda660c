package com.daltato.utils.system.toast

import android.content.Context
import android.widget.Toast

/**
 * Shows toasts with the application context, so a toast outlives the page that raised it.
 */
class ToastUtils(context: Context?) {

    private val appContext: Context? = context?.applicationContext ?: context

    /** Blank messages show nothing. */
    fun showShort(msg: CharSequence?) {
        if (msg.isNullOrBlank()) return
        Toast.makeText(appContext ?: return, msg, Toast.LENGTH_SHORT).show()
    }
}
