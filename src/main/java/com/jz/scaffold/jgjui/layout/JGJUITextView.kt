package com.jz.scaffold.jgjui.layout

import android.content.Context
import android.util.AttributeSet

/** The UI kit's TextView: rounded corners from the jgjui_radius attribute (px) over its background. */
open class JGJUITextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : androidx.appcompat.widget.AppCompatTextView(context, attrs) {
    init {
        JgjUiCorners.apply(this, attrs)
    }
}
