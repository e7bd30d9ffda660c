package com.jz.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A horizontal list inside a ViewPager2: while the finger moves mostly sideways and the list can
 * still scroll that way, the pager is kept from taking the gesture.
 */
class RecyclerViewInViewPager2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var startX = 0f
    private var startY = 0f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - startX
                val dy = ev.y - startY
                val sideways = abs(dx) > abs(dy)
                val canScroll = canScrollHorizontally(if (dx > 0) -1 else 1)
                parent?.requestDisallowInterceptTouchEvent(sideways && canScroll)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(ev)
    }

    private var aspectRatio = 0f

    /** Width to height (e.g. 1.25 for 375:300): the list's height follows its width; 0 measures as usual. */
    fun setAspectRatio(ratio: Float) {
        aspectRatio = ratio
        requestLayout()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if (aspectRatio <= 0f) return super.onMeasure(widthSpec, heightSpec)
        val height = (MeasureSpec.getSize(widthSpec) / aspectRatio).toInt()
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
