/*
 * The view binding is inflated at construction, so setTitle and the button-text and colour setters
 * write to the views at once. Content, HTML content and the close listener are only read in
 * onCreate, so they must be set before the dialog is first shown.
 */
package com.torlanex.jlongg.main.dialog

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.AppmainDialogLeftRightBtnBinding

/**
 * The old app's two-button prompt: a title, a text (plain or HTML) and a left and a right button;
 * either button closes it after its callback, the close button after its own listener.
 */
class DialogLeftRightBtnConfirm(
    context: Context,
    private var title: String?,
    private var content: String?,
    private val listener: LeftRightBtnListener?
) : AppCompatDialog(context, R.style.ScaffoldDialogCenter) {

    constructor(context: Context, listener: LeftRightBtnListener?) : this(context, null, null, listener)

    interface LeftRightBtnListener {
        fun clickLeftBtnCallBack()
        fun clickRightBtnCallBack()
    }

    private val binding = AppmainDialogLeftRightBtnBinding.inflate(layoutInflater)
    private var closeListener: (() -> Unit)? = null
    private var htmlContent: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.tvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvTitle.text = title
        // HTML wins over plain text: when htmlContent is set, content is ignored. For example,
        // setContentText("a") followed by setHtmlContent("<b>b</b>") shows a bold "b".
        binding.tvContent.text = htmlContent?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) } ?: content
        // The close icon appears only when setCloseBtnListener was called before onCreate ran.
        binding.ivClose.visibility = if (closeListener == null) View.GONE else View.VISIBLE
        binding.ivClose.setOnClickListener { closeListener?.invoke(); dismiss() }
        // Each callback runs before dismiss, so a listener that reads or changes the dialog still
        // finds it showing.
        binding.btnLeft.setOnClickListener { listener?.clickLeftBtnCallBack(); dismiss() }
        binding.btnRight.setOnClickListener { listener?.clickRightBtnCallBack(); dismiss() }
    }

    /**
     * The title's visibility is decided only in onCreate, so a title set later on a dialog that
     * was created without one stays hidden.
     */
    fun setTitle(text: String?) { title = text; binding.tvTitle.text = text }
    fun setContentText(text: String?) { content = text }
    fun setHtmlContent(html: String?) { htmlContent = html }
    fun setLeftBtnText(text: String?) { binding.btnLeft.text = text }
    fun setRightBtnText(text: String?) { binding.btnRight.text = text }
    fun setLeftBtnTextColor(color: Int) = binding.btnLeft.setTextColor(color)
    fun setCloseBtnListener(listener: () -> Unit) { closeListener = listener }
}
