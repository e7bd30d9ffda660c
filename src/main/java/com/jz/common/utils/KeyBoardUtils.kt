package com.jz.common.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** The soft keyboard for a text field. */
object KeyBoardUtils {
    /** Opens the keyboard on [view] (it takes the focus). */
    @JvmStatic
    fun openKeybord(view: View, context: Context) {
        view.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Closes the keyboard [view] has open. */
    @JvmStatic
    fun closeKeybord(view: View, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
