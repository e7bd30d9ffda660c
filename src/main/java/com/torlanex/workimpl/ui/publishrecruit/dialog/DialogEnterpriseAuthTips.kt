/*
 * Shows a titled popup that asks the user to complete enterprise verification before publishing.
 * showDialog builds the popup through its Builder, sets fixed texts and a single click listener,
 * then builds and shows it; no state is kept between calls. The listener matches the clicked
 * view's id against the close icon and the two bottom buttons.
 */
package com.torlanex.workimpl.ui.publishrecruit.dialog

import android.app.Activity
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor

/**
 * 提示用户先完成企业认证的弹窗
 *  尊敬的用户，为保障信息真实性和有效性，请您在发布此类信息前完成企业认证。系统将严格保护您的隐私。
 */
class DialogEnterpriseAuthTips {
    companion object {
        /**
         *
         * @param cancelListener 暂不认证
         * @param confirmListener 去企业认证
         * @param closeListener  关闭弹窗
         */
        fun showDialog(
            activity: Activity?,
            cancelListener: (() -> Unit)? = null,
            confirmListener: (() -> Unit)? = null,
            closeListener: (() -> Unit)? = null,
        ) {
            // With a null activity nothing is shown.
            activity ?: return
            TextContentDoubleUnfilledBtWctDialog.Builder { TextContentDoubleUnfilledBtWctDialog(activity) }
                .setContentText("尊敬的用户，为保障信息真实性和有效性，请您在发布此类信息前完成企业认证。系统将严格保护您的隐私。")
                .setBottomStartBtText("暂不认证".tintWeakColor(activity))
                .setBottomEndBtText("去企业认证".tintPrimaryColor(activity))
                .setTitleText("温馨提示")
                .setCancelableOnTouchOutside(false)
                .setOnDialogViewClickListener { popup, v ->
                    if (popup is TextContentDoubleUnfilledBtWctDialog) {
                        when (v.id) {
                            // Each branch dismisses the popup first and then runs its optional
                            // listener, so a null listener still closes it.
                            popup.closeableTitleBinding.ibClose.id -> {
                                popup.dismissPopup()
                                closeListener?.invoke()
                            }
                            popup.doubleUnfilledBtBinding.btBottomStart.id -> {
                                popup.dismissPopup()
                                cancelListener?.invoke()

                            }
                            popup.doubleUnfilledBtBinding.btBottomEnd.id -> {
                                popup.dismissPopup()
                                confirmListener?.invoke()
                            }
                        }
                    }
                }
                .build().show()
        }
    }
}
