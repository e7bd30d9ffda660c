package com.jz.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The footer under a record list: a grey line saying what the list holds (e.g. "以上是你30天内的联系记录";
 * by default the list's own publicity note).
 */
class PublicityWatermarkView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val tipView = TextView(context).apply {
        setTextColor(Color.parseColor("#FF999999"))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        gravity = Gravity.CENTER
        text = DEFAULT_TIP
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(tipView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setMarkTipContent(content: CharSequence?) {
        tipView.text = content
    }

    /**
     * Puts the note at the bottom of a short list: the empty space under its last row is [margin];
     * false (nothing changed) when the note does not fit in it.
     */
    fun setWatermarkMargin(margin: Int): Boolean {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val own = measuredHeight - paddingTop
        if (margin < own + (16 * resources.displayMetrics.density).toInt()) return false
        setPadding(paddingLeft, margin - own, paddingRight, paddingBottom)
        return true
    }

    companion object {
        private const val DEFAULT_TIP = "以上是30天内的记录"

        /**
         * The lowest row of [recyclerView] on screen that is not one of the list's [footerCount]
         * footer rows; null when none is laid out.
         */
        @JvmStatic
        fun getRecyclerViewLastVisibleItem(recyclerView: androidx.recyclerview.widget.RecyclerView?, footerCount: Int): android.view.View? {
            recyclerView ?: return null
            val itemCount = recyclerView.adapter?.itemCount ?: return null
            for (i in recyclerView.childCount - 1 downTo 0) {
                val child = recyclerView.getChildAt(i)
                val position = recyclerView.getChildAdapterPosition(child)
                if (position != androidx.recyclerview.widget.RecyclerView.NO_POSITION && position < itemCount - footerCount) return child
            }
            return null
        }
    }
}
