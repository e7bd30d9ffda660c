package com.jz.scaffold.jgjui.layout

import android.content.Context
import android.util.AttributeSet

/** The UI kit's ConstraintLayout: rounded corners from the jgjui_radius attribute (px) over its background. */
open class JGJUIConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : androidx.constraintlayout.widget.ConstraintLayout(context, attrs) {
    init {
        JgjUiCorners.apply(this, attrs)
    }
}
