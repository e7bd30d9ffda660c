package com.torlanex.messageimpl.bean

/** One entry of a message's long-press menu: what it does ([ItemClickBean.COPY] …), its word and the message. */
class ItemClickBean(val type: Int, val name: String, val message: MessageInfoBean) {
    companion object {
        const val COPY = 1
        const val RECALL = 2
        const val RESEND = 3
        const val DELETE = 4
    }
}
