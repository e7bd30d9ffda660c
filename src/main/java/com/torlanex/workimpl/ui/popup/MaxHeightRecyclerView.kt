/*
 * Caps a RecyclerView's measured height. The cap comes from the work_max_height attribute or from
 * setMaxHeight, and onMeasure turns it into an AT_MOST spec.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.jz.workimpl.R

/** A list that grows with its rows up to [setMaxHeight] (pixels; 0 = no limit), then scrolls (the dialogs' lists). */
class MaxHeightRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var maxHeight = 0

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.WorkMaxHeightRecyclerView)
        maxHeight = array.getDimensionPixelSize(R.styleable.WorkMaxHeightRecyclerView_work_max_height, 0)
        array.recycle()
    }

    fun setMaxHeight(height: Int) {
        maxHeight = height
        requestLayout()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // With maxHeight 600, an UNSPECIFIED parent gives a limit of 600, and a parent offering
        // 400 gives 400, so the smaller bound wins. An EXACTLY parent spec is also turned into
        // AT_MOST.
        val limit = if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) maxHeight else minOf(maxHeight, MeasureSpec.getSize(heightSpec))
        val spec = if (maxHeight > 0) MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST) else heightSpec
        super.onMeasure(widthSpec, spec)
    }
}
