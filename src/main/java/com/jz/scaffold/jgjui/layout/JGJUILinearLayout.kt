package com.jz.scaffold.jgjui.layout

import android.content.Context
import android.util.AttributeSet

/** The UI kit's LinearLayout: rounded corners from the jgjui_radius attribute (px) over its background. */
open class JGJUILinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : android.widget.LinearLayout(context, attrs) {
    init {
        JgjUiCorners.apply(this, attrs)
    }
}
