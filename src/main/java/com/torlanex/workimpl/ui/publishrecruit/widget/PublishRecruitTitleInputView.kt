package com.torlanex.workimpl.ui.publishrecruit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import com.jz.workimpl.databinding.WorkLayoutPublishRecruitTitleInputViewBinding

/** The enterprise form's title row (招聘标题): a one-line input. */
class PublishRecruitTitleInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = WorkLayoutPublishRecruitTitleInputViewBinding.inflate(LayoutInflater.from(context), this)

    val editText: EditText get() = binding.etTitle

    /** The title typed, trimmed ("" when none). */
    val inputContent: String get() = binding.etTitle.text?.toString()?.trim().orEmpty()

    init {
        orientation = VERTICAL
    }

    /** Shows [content]; [moveCursor] puts the cursor after it. */
    fun showInputContent(content: String?, moveCursor: Boolean = true) {
        binding.etTitle.setText(content.orEmpty())
        if (moveCursor) binding.etTitle.setSelection(binding.etTitle.text?.length ?: 0)
    }
}
