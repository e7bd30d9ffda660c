package com.jz.common.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * Android issue 5497: a full-screen (or translucent status bar) page does not shrink for the soft
 * keyboard with adjustResize. This makes the page's content as high as the part of the window the
 * keyboard leaves visible.
 */
class AndroidBug5497Workaround private constructor(activity: Activity) {
    private val childOfContent: View? =
        (activity.findViewById<View>(android.R.id.content) as? FrameLayout)?.getChildAt(0)
    private var usableHeightPrevious = 0
    private val frameLayoutParams = childOfContent?.layoutParams

    init {
        childOfContent?.viewTreeObserver?.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val child = childOfContent ?: return
        val params = frameLayoutParams ?: return
        val usableHeightNow = computeUsableHeight(child)
        if (usableHeightNow == usableHeightPrevious) return
        val usableHeightSansKeyboard = child.rootView.height
        val heightDifference = usableHeightSansKeyboard - usableHeightNow
        params.height = if (heightDifference > usableHeightSansKeyboard / 4) {
            usableHeightSansKeyboard - heightDifference
        } else {
            usableHeightSansKeyboard
        }
        child.requestLayout()
        usableHeightPrevious = usableHeightNow
    }

    private fun computeUsableHeight(view: View): Int {
        val r = Rect()
        view.getWindowVisibleDisplayFrame(r)
        return r.bottom
    }

    companion object {
        @JvmStatic
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }
}
