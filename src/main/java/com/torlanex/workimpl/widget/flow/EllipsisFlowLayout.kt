package com.torlanex.workimpl.widget.flow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.jz.scaffold.tagflow.TagFlowLayout

/** A flow of tags that may keep one "…" view at its end while its tags change. */
class EllipsisFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TagFlowLayout(context, attrs) {

    /** Removes every tag but [ellipsisView] (null: removes all). */
    fun removeAllViewsExcludeEllipsisView(ellipsisView: View?) {
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            if (child !== ellipsisView) removeViewAt(i)
        }
    }
}
