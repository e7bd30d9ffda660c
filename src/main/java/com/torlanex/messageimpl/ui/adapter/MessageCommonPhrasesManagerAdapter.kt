/*
 * Shows the user's common phrases, one row per MessageShortcutBean, binding only the phrase's word
 * into the content text.
 */
package com.torlanex.messageimpl.ui.adapter

import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.messageimpl.databinding.MessageItemCommonPhraseManagerBinding
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.torlanex.messageimpl.bean.MessageShortcutBean

/** The user's common phrases, each with its edit and delete buttons. */
class MessageCommonPhrasesManagerAdapter : CommonViewBindingAdapter<MessageShortcutBean, MessageItemCommonPhraseManagerBinding>() {
    /**
     * Only the text is bound here; nothing in this adapter sets up the edit and delete buttons.
     */
    override fun handleViewData(holder: ViewBindingHolder<MessageItemCommonPhraseManagerBinding>, itemData: MessageShortcutBean) {
        holder.viewBinding.tvContent.text = itemData.word
    }
}
