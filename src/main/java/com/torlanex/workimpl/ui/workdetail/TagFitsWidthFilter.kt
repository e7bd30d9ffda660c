package com.torlanex.workimpl.ui.workdetail

import android.text.TextPaint
import com.torlanex.workimpl.bean.workdetail.WorkProperty

/**
 * Appends the tag to the text and tells whether the text, without the trailing
 * separator, still fits into the given width.
 */
internal class TagFitsWidthFilter(
    private val tagText: java.lang.StringBuffer,
    private val paint: TextPaint,
    private val width: Int
) : Function1<WorkProperty, Boolean> {
    override fun invoke(item: WorkProperty): Boolean {
        // The tag is appended even when it does not fit, so the buffer keeps it afterwards.
        tagText.append(item.name).append(" · ")
        val show = tagText.substring(0, tagText.length - 3)
        // Measured without the trailing separator. The width must be strictly less than the limit.
        return paint.measureText(show) < width
    }

}
