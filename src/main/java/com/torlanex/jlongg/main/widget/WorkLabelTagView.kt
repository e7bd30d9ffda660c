/*
 * Builds one TextView per property and appends it to the flow layout, clearing earlier labels
 * first so each call replaces the whole set rather than adding to it.
 */
package com.torlanex.jlongg.main.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.jz.scaffold.getDp
import com.jz.scaffold.tagflow.TagFlowLayout
import com.torlanex.workimpl.bean.workdetail.WorkProperty

/** A card's labels in rows; with [setWorkLabel]'s ellipsize a long label is cut short; the caller may style each. */
class WorkLabelTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TagFlowLayout(context, attrs) {

    fun setWorkLabel(list: List<WorkProperty>, ellipsize: Boolean, style: ((TextView, WorkProperty) -> Unit)?) {
        removeAllViews()
        list.forEach { property ->
            val tv = TextView(context).apply {
                text = property.name
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setTextColor(0xFF5A5A5A.toInt())
                setBackgroundColor(0xFFF5F5F5.toInt())
                setPadding(6.getDp(), 2.getDp(), 6.getDp(), 2.getDp())
                // With ellipsize on, a label longer than eight ems stays on one line and ends in
                // an ellipsis; with it off, the label wraps freely.
                if (ellipsize) { maxEms = 8; setSingleLine(); this.ellipsize = TextUtils.TruncateAt.END }
            }
            // The caller's style runs after these defaults, so it can override any of them, and it
            // runs before the view is added to the layout.
            style?.invoke(tv, property)
            addItemEnd(tv)
            (tv.layoutParams as? MarginLayoutParams)?.setMargins(0, 0, 6.getDp(), 6.getDp())
        }
    }
}
