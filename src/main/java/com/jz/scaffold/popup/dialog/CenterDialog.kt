package com.jz.scaffold.popup.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.util.Supplier
import com.jz.basic.popup.dialog.dialog.DialogTagged
import com.jz.scaffold.R

/**
 * A dialog in the middle of the screen, 80% of the screen wide, on the transparent centre theme.
 */
open class CenterDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = R.style.ScaffoldDialogCenter
) : DialogTagged(context, themeResId) {

    override fun adjustWindowSize() {
        val w = window ?: return
        val attrs = w.attributes
        attrs.width = context.resources.displayMetrics.widthPixels * 80 / 100
        attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attrs.gravity = Gravity.CENTER
        w.attributes = attrs
    }

    /** Shows [text] in [view], which stays hidden while there is nothing to show. */
    protected fun setTextToView(view: TextView?, text: CharSequence?) {
        view ?: return
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    open class Builder<D : CenterDialog?>(supplier: Supplier<D>) : DialogTagged.Builder<D>(supplier)
}
