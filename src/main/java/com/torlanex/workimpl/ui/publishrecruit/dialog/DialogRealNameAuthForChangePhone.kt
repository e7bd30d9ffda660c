/*
 * Shows a two-button prompt asking the user to complete real-name authentication before changing
 * the contact phone. The popup is built through a Builder given a factory lambda, and tapping
 * outside does not close it. One click handler tells the close, start and end buttons apart by
 * view id. Each dismisses the popup and then calls its optional callback. The end button also
 * opens the real-name authentication page.
 */
package com.torlanex.workimpl.ui.publishrecruit.dialog

import android.app.Activity
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor

/**
 * 更换手机号实名认证弹出弹窗
 * */
class DialogRealNameAuthForChangePhone {

    companion object {

        fun showDialog(
            activity: Activity?,
            cancelListener: (() -> Unit)? = null,
            confirmListener: (() -> Unit)? = null,
            closeListener: (() -> Unit)? = null
        ) {
            // With no activity, nothing is built or shown.
            activity ?: return

            TextContentDoubleUnfilledBtWctDialog.Builder {
                TextContentDoubleUnfilledBtWctDialog(activity)
            }.setContentText("尊敬的用户，为保障信息真实性和有效性，请您在更换联系人电话前完成实名认证。已实名的招聘方才受求职者信赖。")
                .setBottomStartBtText("无理拒绝".tintWeakColor(activity))
                .setBottomEndBtText("去实名认证".tintPrimaryColor(activity))
                .setTitleText("温馨提示")
                .setCancelableOnTouchOutside(false)
                .setOnDialogViewClickListener { basePopup, view ->
                    when (basePopup) {
                        is TextContentDoubleUnfilledBtWctDialog -> {
                            // The ids come from the popup's own bindings, and clicks on any other
                            // view are ignored.
                            when (view.id) {
                                basePopup.closeableTitleBinding.ibClose.id -> {
                                    basePopup.dismissPopup()
                                    closeListener?.invoke()
                                }

                                basePopup.doubleUnfilledBtBinding.btBottomStart.id -> {
                                    basePopup.dismissPopup()
                                    cancelListener?.invoke()
                                }

                                basePopup.doubleUnfilledBtBinding.btBottomEnd.id -> {
                                    basePopup.dismissPopup()
                                    confirmListener?.invoke()

                                    // Navigation runs after confirmListener, and it runs even when
                                    // no listener was given.
                                    CommonH5NavigationUtil.jumpToRealNameAuthPage()
                                }
                            }
                        }
                    }
                }.build().show()
        }
    }
}
