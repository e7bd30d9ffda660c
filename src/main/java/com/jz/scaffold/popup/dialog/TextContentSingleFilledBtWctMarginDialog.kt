/*
 * Widens the content's side padding after the base class has applied its texts and buttons.
 */
package com.jz.scaffold.popup.dialog

import android.content.Context

/** As [TextContentSingleFilledBtWctDialog] with wider margins around the content. */
open class TextContentSingleFilledBtWctMarginDialog(context: Context) : TextContentSingleFilledBtWctDialog(context) {

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        // 32 dp in pixels, e.g. 96 px at density 3; the top and bottom padding stay as they are.
        val pad = (32 * context.resources.displayMetrics.density).toInt()
        contentTextBinding.root.setPadding(pad, contentTextBinding.root.paddingTop, pad, contentTextBinding.root.paddingBottom)
    }

    class Builder<D : TextContentSingleFilledBtWctMarginDialog>(build: () -> D) : TextContentDialog.Builder<D>(build)
}
