/*
 * Builds one TextView per work property on each call, replacing the earlier labels, and adds them
 * to the flow layout with a right and bottom margin.
 */
package com.torlanex.workimpl.ui.diverting

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.jz.scaffold.getDp
import com.jz.scaffold.tagflow.TagFlowLayout
import com.torlanex.workimpl.bean.workdetail.WorkProperty

/** Work-type labels in rows, each written out in full (no ellipsis); the caller styles each label. */
class DivertWorkTypeTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TagFlowLayout(context, attrs) {

    fun setWorkLabelNoEllipsisView(list: List<WorkProperty>, style: (TextView, WorkProperty) -> Unit) {
        // Clears the earlier labels, so each call shows only the given list.
        removeAllViews()
        list.forEach { property ->
            val tv = TextView(context).apply {
                // Uses propertyName first, then name, else empty.
                text = property.propertyName ?: property.name ?: ""
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                setPadding(8.getDp(), 3.getDp(), 8.getDp(), 3.getDp())
            }
            // Runs after the defaults, so the caller can override text size and padding.
            style(tv, property)
            // Margins are set only after adding, once the layout has given the view its params;
            // without MarginLayoutParams no margin is set.
            addItemEnd(tv)
            (tv.layoutParams as? MarginLayoutParams)?.setMargins(0, 0, 6.getDp(), 6.getDp())
        }
    }
}
