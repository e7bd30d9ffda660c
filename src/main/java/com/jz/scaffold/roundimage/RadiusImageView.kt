/*
 * Clips an image view to a rounded rectangle through its outline. The outline provider reads
 * radius each time the outline is built, and setting radius invalidates the outline so the clip
 * follows.
 */
package com.jz.scaffold.roundimage

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/** An image view with rounded corners ([radius] px, 8dp unless set). */
open class RadiusImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var radius: Float = 8 * resources.displayMetrics.density
        set(value) {
            field = value
            // Without this, the clip keeps the old corners until the outline is next rebuilt.
            invalidateOutline()
        }

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        clipToOutline = true
    }
}
