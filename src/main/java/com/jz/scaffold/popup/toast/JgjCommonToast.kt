package com.jz.scaffold.popup.toast

import android.view.Gravity
import android.widget.Toast
import com.jz.basic.toast.JgjAbstractToast

/**
 * The common tip toast: stands in the middle of the screen, for results the user should notice
 * (saved, failed, not allowed).
 */
class JgjCommonToast : JgjAbstractToast() {

    override fun place(toast: Toast, mood: Int) {
        toast.setGravity(Gravity.CENTER, 0, 0)
    }

    companion object {
        private val INSTANCE by lazy { JgjCommonToast() }

        @JvmStatic
        fun instance(): JgjCommonToast = INSTANCE
    }
}
