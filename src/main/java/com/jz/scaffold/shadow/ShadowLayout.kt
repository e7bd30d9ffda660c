package com.jz.scaffold.shadow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A card-like frame: white, rounded, lifted by an elevation shadow, with room around it for the
 * shadow.
 */
open class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        val d = resources.displayMetrics.density
        if (background == null) {
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 8 * d
            }
        }
        elevation = 4 * d
    }

    /** The radius of the card's rounded corners, in pixels. */
    var cornerRadius: Int = (8 * resources.displayMetrics.density).toInt()
        set(value) {
            field = value
            (background as? GradientDrawable)?.cornerRadius = value.toFloat()
        }
}
