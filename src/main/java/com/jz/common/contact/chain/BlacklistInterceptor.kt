/*
 * Reacts to the exception code carried in the chain bean. Codes 503001 and 503002 stop here with
 * true, and any other code goes to super.intercept. 503002 shows a short toast with the response
 * message or a fixed fallback. 503001 opens a dialog offering removal from the blacklist. Removal
 * is handed to mIContactOperationListener.removeBlacklist, and this interceptor does not retry the
 * contact itself.
 */
package com.jz.common.contact.chain

import android.app.Activity
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.scaffold.R
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWithCloseableDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor

/**
 * 黑名单拦截
 */
class BlacklistInterceptor(private val activity: Activity) : AbstractContactInterceptorChain() {

    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        val exceptionResp = data.exceptionResp
        val integer = exceptionResp?.code
        // A null response or null code is not in the set and falls through to super.
        if (setOf(503001, 503002).contains(integer)) {
            // Inside this branch, any code other than 503001 is 503002.
            if (503001 != integer) {
                val msg =exceptionResp?.msg ?: "对方暂未开启直接聊天和电话沟通"
                JgjCommonToast.instance().showShortToast(activity, msg, -2)
                return true
            }
            showDialog(data)
            return true
        }
        return super.intercept(data)
    }

    private fun showDialog(data: ContactInterceptorChainBean) {
        TextContentDoubleUnfilledBtWithCloseableDialog.Builder {
            TextContentDoubleUnfilledBtWithCloseableDialog(activity)
        }
            .setContentText("您已将对方加入黑名单，是否移除并开始沟通？")
            .setBottomStartBtText("取消".tintWeakColor(activity, R.attr.scaffold_theme_dark_2_color))
            .setBottomEndBtText("移出黑名单".tintPrimaryColor(activity))
            .setOnDialogViewClickListener { popupWindow, view ->
                if (popupWindow is TextContentDoubleUnfilledBtWithCloseableDialog) {
                    if (view.id == popupWindow.doubleUnfilledBtBinding.btBottomEnd.id) {
                        //移除黑名单
                        val uid = data.contactConfigParamsBean?.uid ?: 0L
                        mIContactOperationListener?.removeBlacklist(uid)
                    }
                }
                popupWindow.dismissPopup()
            }
            .build().show()
    }


}
