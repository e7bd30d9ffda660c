package com.torlanex.jongg.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/** A grid that takes the height of all its rows (for a grid inside a scrolling page). */
class LineGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
