package com.torlanex.messageimpl.ui.adapter.renderer

import android.widget.ImageView
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.messageimpl.R
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.uitls.MessageShowViewUtils

/** The user parts of a message row: the heads of the other side (left) and of the user (right). */
class UserInfoViewClip(val avatar: Avatar) {

    class Avatar(private val left: ImageView, private val right: ImageView) {
        /** The sender's head on the sender's side. */
        fun loadViewData(message: MessageInfoBean) {
            val view = if (MessageShowViewUtils.isUserSelfSend(message.msgSender)) right else left
            val head = message.userInfoBean?.headPic
            if (head.isNullOrEmpty()) {
                view.setImageResource(R.drawable.message_shape_placeholder)
                return
            }
            ImageLoaderProxy.instance().loadInto(
                view.context, HandleLoadImageUtils.getLoadUrl(head), view,
                ImageLoaderOption().apply { isCircle = true; resFail = R.drawable.message_shape_placeholder }
            )
        }
    }
}
