package com.torlanex.messageimpl.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.jz.messageimpl.databinding.MessageViewWorkCardBinding
import com.jz.worki.i.bean.IRecruitmentDetail
import com.jz.worki.i.bean.IResumeDetail

/**
 * The card over a chat: the recruitment talked about, or the worker's resume; folded (title only)
 * once the list is scrolled or when it was shown in this conversation before.
 */
class MessageWorkCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val binding = MessageViewWorkCardBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.root.setOnClickListener { binding.tvCardDetail.visibility = if (binding.tvCardDetail.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
    }

    /** [initiator]: the user started the conversation. */
    fun setData(recruitment: IRecruitmentDetail, initiator: Boolean) {
        binding.tvCardTitle.text = recruitment.readTitle()
        binding.tvCardDetail.text = listOfNotNull(recruitment.readAddress(), recruitment.readDescription())
            .filter { it.isNotBlank() }.joinToString("\n")
    }

    /** [title]: the recruitment the resume is talked about for, if known. */
    fun setData(resume: IResumeDetail, initiator: Boolean, title: CharSequence?) {
        binding.tvCardTitle.text = title ?: ""
        binding.tvCardDetail.text = (resume.readExpectFullTime().orEmpty() + resume.readExpectPartTime().orEmpty())
            .mapNotNull { it.readName()?.toString() }.filter { it.isNotBlank() }.joinToString("、")
    }

    fun initializeCollapse(alreadyDisplayed: Boolean) {
        if (alreadyDisplayed) collapse()
    }

    fun collapse() {
        binding.tvCardDetail.visibility = View.GONE
    }
}
