package com.torlanex.messageimpl.ui.adapter.renderer

import android.app.Activity
import com.torlanex.messageimpl.bean.ItemClickBean
import com.torlanex.messageimpl.uitls.IMessageLongClickMenu

/** A message's long-press menu entry carried out by the page it was chosen on. */
object MessageHelper {

    fun chatCopyMessage(activity: Activity, item: ItemClickBean) {
        val page = activity as? IMessageLongClickMenu ?: return
        when (item.type) {
            ItemClickBean.COPY -> page.copy(item.message)
            ItemClickBean.RECALL -> page.reCall(item.message)
            ItemClickBean.RESEND -> page.resend(item.message)
            ItemClickBean.DELETE -> page.delete(item.message)
        }
    }
}
