package com.jz.basic.tools.view

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

object ViewUtils {
    /** Widens [view]'s touch area by [px] on every side (through its parent's TouchDelegate). */
    @JvmStatic
    fun expendTouchArea(view: View?, px: Int) {
        val parent = view?.parent as? View ?: return
        parent.post {
            val r = Rect()
            view.getHitRect(r)
            r.left -= px
            r.top -= px
            r.right += px
            r.bottom += px
            parent.touchDelegate = TouchDelegate(r, view)
        }
    }
}
