package com.torlanex.jongg.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The old app's text with a compound drawable beside it (set in the layout: drawableStart/Top/End). */
open class DrawableTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /** Whether a press dims the text (the old app's touch feedback; on unless a page turns it off). */
    var clickChangeBackground: Boolean = true

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (clickChangeBackground) alpha = if (pressed) 0.6f else 1f
    }
}
