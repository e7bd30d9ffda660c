/*
 * Set up in two steps. The Builder writes the project name and link straight into the dialog its
 * supplier made. applyUiAttrs copies both onto the views and routes the three taps to the default
 * listener, so values set after it ran show only when it runs again.
 */
package com.torlanex.jlongg.account.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.core.util.Supplier
import com.torlanex.jlongg.databinding.DialogAddPersonFromWechatBinding
import com.jz.scaffold.popup.dialog.CenterDialog

/**
 * Invites workmates to a project through WeChat: the project's name and its invitation link (what
 * its QR code holds), close and "分享给微信好友" handed to the builder's click listener.
 */
class AddPersonFromWeChatDialog(context: Context) : CenterDialog(context) {

    /**
     * Public so callers can reach the views. It is inflated without a parent and made the content
     * in init.
     */
    val personFromWechatViewBinding = DialogAddPersonFromWechatBinding.inflate(LayoutInflater.from(context))
    private var projectName: String? = null
    private var qrcodeLink: String? = null

    init {
        setContentView(personFromWechatViewBinding.root)
    }

    override fun applyUiAttrs() {
        // A null or empty name falls back to the general title; a name "A" gives 邀请工友加入「A」.
        personFromWechatViewBinding.tvProjectName.text = if (projectName.isNullOrEmpty()) "邀请工友加入项目" else "邀请工友加入「$projectName」"
        personFromWechatViewBinding.tvQrcodeLink.text = qrcodeLink
        // The close button and both share controls go to one listener, which receives the tapped
        // view to tell them apart.
        listOf(personFromWechatViewBinding.ibClose, personFromWechatViewBinding.ibShareToWechatFriend,
            personFromWechatViewBinding.btShareToWechatFriend).forEach { v ->
            v.setOnClickListener { dispatchViewClickingToDefaultListener(it) }
        }
    }

    class Builder(supplier: Supplier<AddPersonFromWeChatDialog>) : CenterDialog.Builder<AddPersonFromWeChatDialog>(supplier) {
        /**
         * Each setter returns this builder, so calls chain.
         */
        fun setProjectName(name: String?): Builder = apply { mDialog.projectName = name }
        fun setQrcodeLink(link: String?): Builder = apply { mDialog.qrcodeLink = link }
    }
}
