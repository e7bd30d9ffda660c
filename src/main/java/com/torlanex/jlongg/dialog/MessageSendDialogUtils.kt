/*
 * Builds and shows two single-button notice dialogs that close when the button is tapped. The
 * send-failure dialog shows the given content and replaces its text with a span. In that span the
 * phrase 联系客服 is a link that closes the dialog and opens customer service for the current page.
 * The risk dialog shows fixed text.
 */
package com.torlanex.jlongg.dialog

import android.app.Activity
import android.text.method.LinkMovementMethod
import android.view.View
import com.torlanex.jlongg.R
import com.jz.common.utils.CustomerServiceUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.popup.dialog.TextContentSingleFilledBtWctDialog

object MessageSendDialogUtils {
    /** 消息发送失败的dialog **/
    @JvmStatic
    fun sendMsgErrorDialog(activity: Activity, content: String) {
        // The dialog is built before the span so the span's click handler can refer to it and
        // dismiss it.
        val dialog = TextContentSingleFilledBtWctDialog.Builder {
            TextContentSingleFilledBtWctDialog(activity)
        }
            .setContentText(content)
            .setBottomBtText("我知道了")
            .setTitleText("温馨提示")
            .setOnDialogViewClickListener { popup, view ->
                popup.dismissPopup()
            }.build()
        val span = SpanTextHelper()
            .appendText(content)
            .linkClick("联系客服", -10066330, object : SpanTextHelper.SimpleClickableSpan() {
                override fun onClick(widget: View) {
                    // Closes the notice first, then opens customer service with parameters taken
                    // from the current page.
                    dialog?.dismissPopup()
                    CustomerServiceUtil.startCustomerService(CustomerServiceUtil.getParameterData(MarkCompatUtil.getMarKatPage()))
                }
            }).build()
        // A transparent highlight stops the tapped link from showing a colored background.
        dialog.contentTextBinding.tvContent.highlightColor = activity.resources.getColor(R.color.transparent)
        dialog.contentTextBinding.tvContent.text = span
        // Without LinkMovementMethod, the TextView would not send taps to the clickable span, and
        // the link would do nothing.
        dialog.contentTextBinding.tvContent.movementMethod = LinkMovementMethod.getInstance()
        dialog.show()
    }

    /**风控的弹窗**/
    @JvmStatic
    fun sendRiskErrorDialog(activity: Activity) {
        // Fixed title, content and button text; the dialog is built and shown in one chain.
        TextContentSingleFilledBtWctDialog.Builder {
            TextContentSingleFilledBtWctDialog(activity)
        }
            .setContentText("操作不成功，请修改或稍后重试")
            .setBottomBtText("好的")
            .setTitleText("温馨提示")
            .setOnDialogViewClickListener { popup, _ ->
                popup.dismissPopup()
            }.build().show()
    }
}
