/*
 * Reserves a 48dp band under the row whose adapter position is the list's last and draws the tip
 * centred in it. Both steps use the same last-row test, so nothing shows until that row is laid
 * out, or when the adapter is empty.
 */
package com.jz.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Writes [tip] (grey, centred) in a band under a list's last item. */
class PublicityViewItemDecoration(context: Context, private val tip: String) : RecyclerView.ItemDecoration() {

    private val band = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, context.resources.displayMetrics).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF999999")
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, context.resources.displayMetrics)
        textAlign = Paint.Align.CENTER
    }

    private fun isLast(view: View, parent: RecyclerView): Boolean {
        val count = parent.adapter?.itemCount ?: 0
        return count > 0 && parent.getChildAdapterPosition(view) == count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isLast(view, parent)) outRect.bottom = band
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!isLast(child, parent)) continue
            // Centres the text vertically in the band: ascent is negative, so subtracting half of
            // descent plus ascent moves the baseline down. For example, with a 96px band, ascent
            // -11 and descent 3, y = bottom + 48 + 4.
            val y = child.bottom + band / 2f - (paint.descent() + paint.ascent()) / 2
            c.drawText(tip, parent.width / 2f, y, paint)
        }
    }
}
