package com.torlanex.workimpl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.jz.scaffold.tagflow.TagFlowLayout

/** The work detail's "搜一搜" row: its prefix and the work type tags that search for more, wrapping. */
class WorkDetailTagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TagFlowLayout(context, attrs) {

    /** Adds a tag view made by the page (not one of the flow's own kinds). */
    fun addItemOther(view: View) = addItem(view)
}
