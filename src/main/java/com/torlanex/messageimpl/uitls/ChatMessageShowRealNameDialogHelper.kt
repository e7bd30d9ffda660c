/*
 * Shows a prompt asking the user to finish real-name or enterprise verification before chatting,
 * and records when it was shown. Each method saves its timestamp in SPCompatUtils before the
 * dialog is built, so the record is kept even if the user just closes it. The click listener picks
 * an action by the clicked view's id. The close icon dismisses the dialog and runs the optional
 * callback. The bottom button dismisses it, runs the callback and then opens the matching
 * verification web page. Only the real-name variant also bumps a show counter and logs both clicks
 * through AppMarKEventUtil.
 */
package com.torlanex.messageimpl.uitls

import android.app.Activity
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.popup.dialog.TextContentSingleFilledBtWctMarginDialog

object ChatMessageShowRealNameDialogHelper {

    /**
     * 弹出认证弹框
     */
    fun showRealNameDialog(activity: Activity, clickCloseListener: (() -> Unit)? = null) {
        //获取当前时间
        SPCompatUtils.saveChatMessageRealNameDialogTime(System.currentTimeMillis())
        // Read-modify-write of the stored counter: a saved 2 becomes 3. It runs on every call,
        // whichever button the user later taps.
        SPCompatUtils
            .saveChatMessageRealNameDialogCount(SPCompatUtils.getChatMessageRealNameDialogCount() + 1)
        TextContentSingleFilledBtWctMarginDialog.Builder {
            TextContentSingleFilledBtWctMarginDialog(activity)
        }.setContentText("尊敬的用户，为保障求职者和招聘者双方利益，请您在发起沟通前，完成实名认证")
            .setBottomBtText("去实名")
            .setOnDialogViewClickListener { popup, view ->
                (popup as? TextContentSingleFilledBtWctMarginDialog)?.run {
                    // Ids are compared against the popup's own view bindings. A click on any other
                    // view falls through and the dialog stays open.
                    when (view.id) {
                        closeableTitleBinding.ibClose.id -> {
                            popup.dismissPopup()
                            AppMarKEventUtil.initialize()
                                .clickButton(
                                    groupPageId = "/chat",
                                    componentId = "实名_关闭",
                                    componentType = 13,
                                    "main"
                                )
                            // The callback runs on both the close and the confirm path, so a
                            // caller learns the dialog went away whichever button was used.
                            clickCloseListener?.invoke()
                        }

                        singleFilledBtBinding.btBottom.id -> {
                            popup.dismissPopup()
                            clickCloseListener?.invoke()
                            AppMarKEventUtil.initialize()
                                .clickButton(
                                    groupPageId = "/chat",
                                    componentId = "去实名",
                                    componentType = 12,
                                    "main"
                                )
                            // Navigation comes last, after the dialog is dismissed and the
                            // callback and click log have run.
                            CommonH5NavigationUtil.jumpToRealNameAuthPage()
                        }
                    }
                }
            }.build().show()
    }

    /**
     * 弹出企业认证弹框
     */
    fun showEnterpriseCertificationDialog(
        activity: Activity,
        clickCloseListener: (() -> Unit)? = null
    ) {
        //获取当前时间
        SPCompatUtils.saveChatMessageEnterpriseAuthDialogTime(System.currentTimeMillis())
        // Unlike the real-name variant, only the time is saved here. No counter is kept and no
        // click events are logged.
        TextContentSingleFilledBtWctMarginDialog.Builder {
            TextContentSingleFilledBtWctMarginDialog(activity)
        }.setContentText("尊敬的用户，为保障求职者和招聘者双方利益，请您在发起沟通前，完成企业认证")
            .setBottomBtText("去企业认证")
            .setOnDialogViewClickListener { popup, view ->
                (popup as? TextContentSingleFilledBtWctMarginDialog)?.run {
                    when (view.id) {
                        closeableTitleBinding.ibClose.id -> {
                            popup.dismissPopup()
                            clickCloseListener?.invoke()
                        }

                        singleFilledBtBinding.btBottom.id -> {
                            popup.dismissPopup()
                            clickCloseListener?.invoke()
                            CommonH5NavigationUtil.jumpToEnterpriseAuthPage()
                        }
                    }
                }
            }.build().show()
    }

}
