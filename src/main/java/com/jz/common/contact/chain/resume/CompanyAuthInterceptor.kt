/*
 * Stops a contact attempt whose exception response carries code 503008 and shows a closable
 * two-button dialog asking for enterprise authentication instead. Any other data, including a null
 * exceptionResp, goes on to the base chain's intercept.
 */
package com.jz.common.contact.chain.resume

import android.app.Activity
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.chain.AbstractContactInterceptorChain
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.R
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWithCloseableDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor

internal class CompanyAuthInterceptor(private val activity: Activity) : AbstractContactInterceptorChain() {

    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        // Returning true marks the data as handled, so later interceptors in the chain never see
        // it; a null exceptionResp gives null, which is unequal to 503008 and falls through to
        // super.
        return if (data.exceptionResp?.code == 503008) {
            showDialog()
            true
        } else {
            super.intercept(data)
        }
    }


    private fun showDialog() {

        TextContentDoubleUnfilledBtWithCloseableDialog.Builder {
            TextContentDoubleUnfilledBtWithCloseableDialog(activity)
        }.setContentText("尊敬的用户，为保障求职者和招聘者双方利益，请您在联系牛人前完成企业认证。完成企业认证的招聘方才受求职者信赖。")
            .setBottomStartBtText("无理拒绝".tintWeakColor(activity, R.attr.scaffold_theme_dark_2_color))
            .setBottomEndBtText("去认证".tintPrimaryColor(activity))
            .setOnDialogViewClickListener { popup, view ->
                if (popup is TextContentDoubleUnfilledBtWithCloseableDialog && popup.doubleUnfilledBtBinding.btBottomEnd.id == view.id) {
                    // Only the end button is matched by view id, so the start button and any other
                    // clicked view reach only the dismissal.
                    CommonH5NavigationUtil.jumpToBusinessEquityPage()
                }
                // Dismissal runs for every click this listener receives, after any page jump.
                popup.dismissPopup()
            }.build().show()
    }
}
