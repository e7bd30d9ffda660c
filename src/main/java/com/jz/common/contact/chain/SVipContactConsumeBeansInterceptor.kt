/*
 * Deprecated chain node that hands every request to the parent's intercept. Its showDialog builds
 * a two-button prompt saying the super-member free calls are used up and that continuing will
 * spend beans. The confirm label and text switch between calling and chatting by contact type, and
 * any click dismisses the dialog.
 */
package com.jz.common.contact.chain

import android.app.Activity
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.scaffold.R
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWithCloseableDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor

/**
 * 超级会员免费拨打电话数制弹框
 */
@Deprecated("该节点已移出")
class SVipContactConsumeBeansInterceptor(private val activity: Activity) : AbstractContactInterceptorChain() {

    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        return super.intercept(data)
    }

    /**
     * 显示弹框
     */
    private fun showDialog(contactType: ContactTypeEnum, alertContent: String) {
        val title: String
        val description: String
        // Only CALL selects the calling wording, and every other ContactTypeEnum value gets the
        // chat wording.
        if (contactType == ContactTypeEnum.CALL) {
            title = "继续拨打"
            description = "超级会员免费拨打电话数已经用完，继续拨打会使用开工豆"
        } else {//聊天
            title = "继续聊天"
            description = "超级会员免费拨打电话数已经用完，继续聊天会使用开工豆"
        }
        TextContentDoubleUnfilledBtWithCloseableDialog.Builder(
            { TextContentDoubleUnfilledBtWithCloseableDialog(activity) }
        ).setContentText(description)
            .setBottomStartBtText("取消".tintWeakColor(activity, R.attr.scaffold_theme_dark_2_color))
            .setBottomEndBtText(title.tintPrimaryColor(activity))
            .setOnDialogViewClickListener { popup, view ->
                if (popup is TextContentDoubleUnfilledBtWithCloseableDialog) {
                    when (view.id) {
                        popup.doubleUnfilledBtBinding.btBottomEnd.id -> {
                            //继续聊天/拨打
                        }
                    }
                }
                // Dismissal runs after the when block for every click on the dialog.
                popup.dismissPopup()
            }.build().show()
    }


}
