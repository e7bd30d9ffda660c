package com.jz.scaffold.popup.toast

import android.view.Gravity
import android.widget.Toast
import com.jz.basic.toast.JgjAbstractToast

/**
 * The weak tip toast: a light note near the bottom of the screen that does not interrupt.
 */
class JgjWeakToast : JgjAbstractToast() {

    override fun place(toast: Toast, mood: Int) {
        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, BOTTOM_OFFSET_PX)
    }

    companion object {
        private const val BOTTOM_OFFSET_PX = 200
        private val INSTANCE by lazy { JgjWeakToast() }

        @JvmStatic
        fun instance(): JgjWeakToast = INSTANCE
    }
}
