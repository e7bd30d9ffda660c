package com.jz.scaffold.popup.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.jz.basic.popup.OnViewClickListenerForPopup
import com.jz.scaffold.databinding.ScaffoldDialogTextContentBinding
import com.jz.scaffold.databinding.ScaffoldIncludeCloseableTitleBinding
import com.jz.scaffold.databinding.ScaffoldIncludeContentTextBinding

/**
 * Base of the text dialogs: a title row with a close icon, a content text, and a row of buttons
 * that each kind lays out itself ([inflateBottom]). Texts come from the [Builder]; a title or a
 * button without text is hidden. Every click on the close icon or a button goes to the one
 * OnViewClickListenerForPopup, which tells them apart by the view's id and decides whether the
 * dialog closes; without a listener every click just closes it.
 */
abstract class TextContentDialog(context: Context) : CenterDialog(context) {

    private val rootBinding = ScaffoldDialogTextContentBinding.inflate(LayoutInflater.from(context))

    val closeableTitleBinding: ScaffoldIncludeCloseableTitleBinding get() = rootBinding.closeableTitle
    val contentTextBinding: ScaffoldIncludeContentTextBinding get() = rootBinding.contentText

    protected var titleText: CharSequence? = null
    protected var contentText: CharSequence? = null
    protected var bottomStartText: CharSequence? = null
    protected var bottomEndText: CharSequence? = null
    protected var bottomText: CharSequence? = null
    private var onViewClickListener: OnViewClickListenerForPopup? = null

    init {
        setContentView(rootBinding.root)
        inflateBottom(LayoutInflater.from(context), rootBinding.flBottomContainer)
    }

    /** Adds this kind's buttons to [container]. */
    protected abstract fun inflateBottom(inflater: LayoutInflater, container: FrameLayout)

    /** Puts the button texts on this kind's buttons and wires them with [wireClick]. */
    protected abstract fun applyBottom()

    override fun applyUiAttrs() {
        closeableTitleBinding.tvTitle.visibility = if (titleText.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        closeableTitleBinding.tvTitle.text = titleText
        // A caller may have put its own (e.g. clickable) text on the view after build(): that one stays.
        if (contentTextBinding.tvContent.text.isNullOrEmpty()) contentTextBinding.tvContent.text = contentText
        wireClick(closeableTitleBinding.ibClose)
        applyBottom()
    }

    protected fun showText(view: android.widget.TextView, text: CharSequence?) {
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.text = text
    }

    protected fun wireClick(view: View) {
        view.setOnClickListener { v ->
            val l = onViewClickListener
            if (l != null) l.onViewClick(this, v) else dismissPopup()
        }
    }

    open class Builder<D : TextContentDialog>(build: () -> D) {
        private val dialog: D = build()

        /** The dialog being built, before build(). */
        fun embryo(): D = dialog

        fun setTitleText(text: CharSequence?): Builder<D> = apply { dialog.titleText = text }
        fun setContentText(text: CharSequence?): Builder<D> = apply { dialog.contentText = text }
        fun setBottomStartBtText(text: CharSequence?): Builder<D> = apply { dialog.bottomStartText = text }
        fun setBottomEndBtText(text: CharSequence?): Builder<D> = apply { dialog.bottomEndText = text }
        fun setBottomBtText(text: CharSequence?): Builder<D> = apply { dialog.bottomText = text }
        fun setOnDialogViewClickListener(listener: OnViewClickListenerForPopup?): Builder<D> =
            apply { dialog.onViewClickListener = listener }
        fun setCancelable(cancelable: Boolean): Builder<D> = apply { dialog.setCancelable(cancelable) }
        fun setCancelableOnTouchOutside(cancelable: Boolean): Builder<D> = apply { dialog.setCanceledOnTouchOutside(cancelable) }
        fun build(): D = dialog
        /** Leaves the title out (its place kept). */
        fun hideTitleTextView(hide: Boolean): Builder<D> = apply { if (hide) dialog.titleText = null }
    }
}
