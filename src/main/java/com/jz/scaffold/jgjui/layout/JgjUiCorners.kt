/*
 * Clips a view to rounded corners from its jgjui_radius attribute, called from the kit views' init
 * blocks; an absent or non-positive radius leaves the outline untouched.
 */
package com.jz.scaffold.jgjui.layout

import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import com.jz.scaffold.R

/** Reads jgjui_radius and clips the view to those rounded corners. */
internal object JgjUiCorners {
    fun apply(view: View, attrs: AttributeSet?) {
        val a = view.context.obtainStyledAttributes(attrs, R.styleable.ScaffoldJgjUi)
        // The finally recycles the TypedArray even if reading fails.
        val radius = try {
            a.getDimension(R.styleable.ScaffoldJgjUi_jgjui_radius, 0f)
        } finally {
            a.recycle()
        }
        if (radius <= 0f) return
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                // Reads v's size when the outline is requested, not during init, when width and
                // height are still 0.
                outline.setRoundRect(0, 0, v.width, v.height, radius)
            }
        }
        view.clipToOutline = true
    }
}
