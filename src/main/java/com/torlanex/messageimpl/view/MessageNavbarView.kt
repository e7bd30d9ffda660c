package com.torlanex.messageimpl.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.jz.messageimpl.databinding.MessageViewNavbarBinding

/** The chat page's top bar: back, the other side's name and work, and the page's icons (collect, safety, report, verify, more). */
class MessageNavbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val binding = MessageViewNavbarBinding.inflate(LayoutInflater.from(context), this, true)

    fun getViewBinding(): MessageViewNavbarBinding = binding

    fun setTitleText(text: CharSequence?) {
        binding.tvTitle.text = text
    }

    fun setSubTitleText(text: CharSequence?) {
        binding.tvSubTitle.text = text
        binding.tvSubTitle.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** One listener for the bar's icons and its own area (handed the view tapped). */
    fun addOnClickListener(listener: (View) -> Unit) {
        listOf(binding.ivBack, binding.ivMoreAction, binding.ivReportIdentityCard, binding.ivVerifyCompanyWxEnter,
            binding.ivJobCtx, binding.ivCollect, binding.flSafetyIcon, binding.root).forEach { view ->
            view.setOnClickListener { listener(it) }
        }
    }
}
