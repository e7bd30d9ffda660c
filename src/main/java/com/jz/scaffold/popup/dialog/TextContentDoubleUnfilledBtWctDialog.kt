/*
 * Fills the base text dialog's bottom container with two text buttons and a divider, inflated in
 * inflateBottom while the base class constructor runs, then shows, hides and wires them in
 * applyBottom.
 */
package com.jz.scaffold.popup.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.jz.scaffold.databinding.ScaffoldIncludeDoubleUnfilledBtBinding

/** Text dialog with a closeable title and two plain text buttons side by side (start, end). */
open class TextContentDoubleUnfilledBtWctDialog(context: Context) : TextContentDialog(context) {

    /**
     * Having no initializer, it keeps the value assigned from the base constructor instead of
     * being reset when this class initializes.
     */
    lateinit var doubleUnfilledBtBinding: ScaffoldIncludeDoubleUnfilledBtBinding
        private set

    override fun inflateBottom(inflater: LayoutInflater, container: FrameLayout) {
        doubleUnfilledBtBinding = ScaffoldIncludeDoubleUnfilledBtBinding.inflate(inflater, container, true)
    }

    override fun applyBottom() {
        showText(doubleUnfilledBtBinding.btBottomStart, bottomStartText)
        showText(doubleUnfilledBtBinding.btBottomEnd, bottomEndText)
        // The divider between them shows only when both buttons have text.
        val both = doubleUnfilledBtBinding.btBottomStart.visibility == View.VISIBLE &&
            doubleUnfilledBtBinding.btBottomEnd.visibility == View.VISIBLE
        doubleUnfilledBtBinding.vBottomDivider.visibility = if (both) View.VISIBLE else View.GONE
        wireClick(doubleUnfilledBtBinding.btBottomStart)
        wireClick(doubleUnfilledBtBinding.btBottomEnd)
    }

    class Builder<D : TextContentDoubleUnfilledBtWctDialog>(build: () -> D) : TextContentDialog.Builder<D>(build)
}
