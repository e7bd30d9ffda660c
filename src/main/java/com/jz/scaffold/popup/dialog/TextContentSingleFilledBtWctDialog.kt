/*
 * Supplies the base text dialog's bottom row: one filled button, inflated during the base
 * constructor and given its text and click in applyBottom.
 */
package com.jz.scaffold.popup.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jz.scaffold.databinding.ScaffoldIncludeSingleFilledBtBinding

/** Text dialog with a closeable title and one filled button. */
open class TextContentSingleFilledBtWctDialog(context: Context) : TextContentDialog(context) {

    /**
     * Without an initializer, the binding set from the base constructor is not overwritten later.
     */
    lateinit var singleFilledBtBinding: ScaffoldIncludeSingleFilledBtBinding
        private set

    override fun inflateBottom(inflater: LayoutInflater, container: FrameLayout) {
        singleFilledBtBinding = ScaffoldIncludeSingleFilledBtBinding.inflate(inflater, container, true)
    }

    override fun applyBottom() {
        // An empty or null bottom text hides the button.
        showText(singleFilledBtBinding.btBottom, bottomText)
        wireClick(singleFilledBtBinding.btBottom)
    }

    class Builder<D : TextContentSingleFilledBtWctDialog>(build: () -> D) : TextContentDialog.Builder<D>(build)
}
