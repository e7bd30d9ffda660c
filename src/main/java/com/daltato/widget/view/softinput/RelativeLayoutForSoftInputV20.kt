/*
 * Keeps only the bottom system-window inset when the layout fits system windows, so the top inset
 * does not push content down. Below API 20 it zeroes the top of the legacy inset rect. From API 20
 * on it rebuilds the WindowInsets with left, top and right set to 0.
 */
package com.daltato.widget.view.softinput

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.RelativeLayout

/**
 * 为了适配API >= 20
 */
class RelativeLayoutForSoftInputV20 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {

    override fun fitSystemWindows(insets: Rect?): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && insets != null) {
            insets.top = 0
        }
        return super.fitSystemWindows(insets)
    }

    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // `insets!!` throws if a null WindowInsets arrives on API 20 or later.
            super.onApplyWindowInsets(
                insets!!.replaceSystemWindowInsets(
                    0,
                    0,
                    0,
                    insets.systemWindowInsetBottom
                )
            )
        } else {
            super.onApplyWindowInsets(insets)
        }
    }
}
