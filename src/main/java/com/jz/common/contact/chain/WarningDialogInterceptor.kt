/*
 * Turns certain error codes in the previous response into dialogs and stops the chain. Code 810004
 * shows a warning with a tappable contact-support phrase, 503007 shows a forced real-name prompt,
 * and codes that BlockUtils reports as blocked show a service-closing notice. The checks run in
 * that order, so the first match wins, and anything else goes to the parent's intercept. The
 * closing notice sends tracking events for its exposure, the close click and the positive click,
 * each carrying the current page and the trigger passed in.
 */
package com.jz.common.contact.chain

import android.app.Activity
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.jz.basic.tools.CharSequenceTools
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.BlockUtils
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.dialog.TextContentSingleFilledBtWithCloseableDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.daltato.pointer.factory.PointerApiFactory
import com.daltato.pointer.point.impl.IPointerImpl

class WarningDialogInterceptor(val activity: Activity) : AbstractContactInterceptorChain() {
    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        val exceptionResp = data.exceptionResp
        //大拇指警告
        if (exceptionResp?.code == 810004) {
            showDialog(data)
            return true
        } else if (exceptionResp != null && exceptionResp.code == 503007) {
            showForceRealNameDialog()
            return true
        } else if (BlockUtils.checkBusinessCodeIsBlock(exceptionResp?.code)) {
            val params = data.contactConfigParamsBean
            val markPage = params.markParams.page
            // The trigger from the mark params is forwarded so every tracking event of the closing
            // notice records it as trigger_button.
            val trigger = params.markParams.trigger
            showLaunchDaltaToDialog(trigger)
            return true
        }
        return super.intercept(data)
    }

    /**
     * 违规警告弹框，内容包含联系客服
     */
    private fun showDialog(data: ContactInterceptorChainBean) {
        val exceptionResp = data.exceptionResp
        // Used only when the response has no message. Whichever text is used is then searched for
        // 联系客服 as the span target.
        var content = "点击按钮过于频繁，暂不可继续联系。如有疑问，请联系客服"
        //后端有返回弹框内容
        if (!exceptionResp?.msg.isNullOrEmpty()) {
            content = exceptionResp?.msg ?: ""
        }
        val builder = TextContentSingleFilledBtWithCloseableDialog.Builder(build = { TextContentSingleFilledBtWithCloseableDialog(activity) })
        // Tapping the span only dismisses the dialog obtained from builder.embryo(), the same
        // instance that is configured below.
        val spanned = CharSequenceTools.setSpansToFirstTarget(content, "联系客服", object : ClickableSpan() {
            //点击联系客服
            override fun onClick(widget: View) {
                (builder.embryo() as TextContentSingleFilledBtWithCloseableDialog).dismissPopup()
            }
        })
        (builder.embryo() as TextContentSingleFilledBtWithCloseableDialog).contentTextBinding.tvContent.highlightColor = Color.TRANSPARENT
        (builder.embryo() as TextContentSingleFilledBtWithCloseableDialog).contentTextBinding.tvContent.movementMethod = LinkMovementMethod.getInstance();
        // The content view was given LinkMovementMethod just above, which lets the ClickableSpan
        // receive taps, and a transparent highlight so no press tint shows.
        builder.setContentText(spanned)
            .setBottomBtText("我知道了")
            .setOnDialogViewClickListener { popup, _ ->
                popup.dismissPopup()
            }.build()
        val dialog = builder.build() as TextContentSingleFilledBtWithCloseableDialog
        dialog.show()
    }


    /**
     * 强制认证弹框
     */
    private fun showForceRealNameDialog() {
        // The start and close buttons only dismiss. Only the end button opens the real-name page
        // before dismissal.
        TextContentDoubleUnfilledBtWctDialog.Builder(build = { TextContentDoubleUnfilledBtWctDialog(activity) })
            .setContentText("尊敬的用户，为保障求职者和招聘者双方利益，请您在联系求职者前完成实名认证。完成实名认证的招聘方才受求职者信赖。")
            .setBottomStartBtText("无理拒绝".tintWeakColor(activity))
            .setBottomEndBtText("去实名认证".tintPrimaryColor(activity))
            .setOnDialogViewClickListener { popup, view ->
                if (popup is TextContentDoubleUnfilledBtWctDialog) {
                    when (view.id) {
                        //点击取消按钮
                        popup.doubleUnfilledBtBinding.btBottomStart.id -> {
                        }
                        //点击确定按钮
                        popup.doubleUnfilledBtBinding.btBottomEnd.id -> {
                            CommonH5NavigationUtil.jumpToRealNameAuthPage()
                        }
                        //点击关闭按钮
                        popup.closeableTitleBinding.ibClose.id -> {
                        }
                    }
                }
                popup.dismissPopup()
            }.build().show()
    }

    /**
     * trigger may be null, and each event then sends an empty trigger_button.
     */
    private fun showLaunchDaltaToDialog(trigger: String?) {
        SimpleActionDialog.Builder(activity).setTitle("温馨提示")
            .setContent("因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。")
            .setPositiveButtonText("跳转鱼泡直聘")
            .setOnCloseClickListener { dialog, _ ->
                dialog.dismiss()
                // The close click reports its own close_popup_click event, while the negative
                // button only dismisses and reports nothing.
                val pointer = IPointerImpl("close_popup_click")
                    .addStringParam("name", "Cturn_daltatoC")
                    .addStringParam("page", MarkCompatUtil.getMarKatPage())
                    .addStringParam("trigger_button", trigger ?: "")
                PointerApiFactory.instance.apiFindVolcengine().autoCommit(pointer)
            }
            .setNegativeButtonText("拒绝")
            .setOnNegativeClickListener { dialog, _ ->
                dialog.dismiss()
            }
            .setOnPositiveClickListener { dialog, _ ->
                BlockUtils.launchDaltaToWithFallback(activity)
                // The launch runs before dismissal, and the click event is sent after both.
                dialog.dismiss()
                val pointer = IPointerImpl("user_popup_click")
                    .addStringParam("name", "Cturn_daltatoC")
                    .addStringParam("page", MarkCompatUtil.getMarKatPage())
                    .addStringParam("click", "跳转鱼泡直聘")
                    .addStringParam("trigger_button", trigger ?: "")
                PointerApiFactory.instance.apiFindVolcengine().autoCommit(pointer)
            }
            .build().show()
        // The exposure event is sent right after show(), once for each time this dialog is shown.
        val pointer = IPointerImpl("user_popup_exposure")
            .addStringParam("name", "Cturn_daltatoC")
            .addStringParam("page", MarkCompatUtil.getMarKatPage())
            .addStringParam("trigger_button", trigger ?: "")
        PointerApiFactory.instance.apiFindVolcengine().autoCommit(pointer)
    }


}
