/*
 * Works only over a SelectableContactsAdapter. tagOf compares a row's sortLetters with the row
 * before it, and a row gets a header only when its letter differs. getItemOffsets makes 28dp of
 * room above such rows, and onDraw paints a grey band with the letter in that room.
 */
package com.torlanex.jlongg.account.itemdecoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.jlongg.account.adapter.SelectableContactsAdapter

/** A letter header (the contact's sortLetters) above the first contact of each letter. */
class ContactsTagsItemDecoration : RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#999999") }
    private val background = Paint().apply { color = Color.parseColor("#F5F6FA") }

    private fun tagOf(parent: RecyclerView, position: Int): String? {
        val adapter = parent.adapter as? SelectableContactsAdapter ?: return null
        val tag = adapter.getItem(position)?.sortLetters ?: return null
        // Letters A, A, B give headers on rows 0 and 2. A row with a null letter gets none, and
        // the row after it gets one.
        return if (position == 0 || adapter.getItem(position - 1)?.sortLetters != tag) tag else null
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && tagOf(parent, position) != null) {
            // 28dp in pixels for the screen density, e.g. 84px at density 3. It must match the
            // band height onDraw uses.
            outRect.top = (28 * parent.resources.displayMetrics.density).toInt()
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = parent.resources.displayMetrics.density
        // The text size is set on each draw: 13dp in pixels.
        paint.textSize = 13 * d
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Views being removed report NO_POSITION; getItem then returns null through getOrNull,
            // so they are skipped.
            val tag = tagOf(parent, parent.getChildAdapterPosition(child)) ?: continue
            // The band fills the offset from 28dp above the child down to its top. The letter's
            // baseline is 9dp above the child and 16dp in from the left padding.
            val top = child.top - 28 * d
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), child.top.toFloat(), background)
            c.drawText(tag, parent.paddingLeft + 16 * d, child.top - 9 * d, paint)
        }
    }
}
