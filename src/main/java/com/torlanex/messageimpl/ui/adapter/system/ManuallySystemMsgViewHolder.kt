package com.torlanex.messageimpl.ui.adapter.system

import android.view.View
import com.jz.basic.json.JsonProxy
import com.jz.messageimpl.databinding.MessageItemManuallySystemMsgBinding
import com.torlanex.messageimpl.bean.BaseMessageSystemBean
import com.torlanex.messageimpl.bean.MessageInfoBean

/** A system message written by hand (manually_system_message): its title (hidden when empty) and text. */
internal class ManuallySystemMsgViewHolder(private val binding: MessageItemManuallySystemMsgBinding) {

    fun bindData(itemData: MessageInfoBean) {
        val bean = JsonProxy.instance().fromJson(itemData.dataJson, BaseMessageSystemBean::class.java)
        binding.tvTitle.visibility = if (bean?.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvTitle.text = bean?.title
        binding.tvContent.text = bean?.content ?: itemData.msgText
    }
}

/** The rows of the adapter's own data (no header, footer or empty rows). */
internal val com.jz.scaffold.adapter.CommonViewBindingAdapter<*, *>.defItemCount: Int
    get() = getDefItemCount()
