/*
 * Decides whether a job application goes through at once or first shows a confirmation dialog.
 * Free-contact pay types apply immediately and return false. Otherwise the method returns true and
 * either applies directly, when the timestamp stored under "apply_job" is nonzero and at most
 * three days old, or shows the dialog. Every application goes through
 * mIContactOperationListener.contactBoss, so nothing is sent while that listener is null.
 */
package com.jz.common.contact.chain

import android.app.Activity
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.util.ContactPayTypeUtils
import com.jz.scaffold.R
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWithCloseableDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor

/**
 * 立即报名
 */
class ApplyJobInterceptor(private val activity: Activity): AbstractContactInterceptorChain() {

    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        val contactPreparationDataBean = data.contactPreparationDataBean
        // A null preparation bean passes two nulls to checkFreeContact.
        if (ContactPayTypeUtils.checkFreeContact(contactPreparationDataBean?.payType,contactPreparationDataBean?.payTypeKind)){
            applyJob(data)
            return false
        }
        // 三天内已弹过提示则直接报名
        val l = System.currentTimeMillis() - getFatigueValue()
        // Three days is 259,200,000 ms, and a stored value of 0 means the dialog was never shown,
        // so the first call always shows it. Example: stored 1,000 and now 259,201,000 give l =
        // 259,200,000, which still applies directly.
        if (getFatigueValue() != 0L && l <= 3 * 24 * 60 * 60 * 1000L) {
            applyJob(data)
        }else{
            showDialog(data)
        }
        return true
    }

    private fun showDialog(data: ContactInterceptorChainBean){
        TextContentDoubleUnfilledBtWithCloseableDialog.Builder {
            TextContentDoubleUnfilledBtWithCloseableDialog(activity)
        }
            .setContentText("报名该岗位需要消耗1个开工豆或省钱套餐权益。报名成功后，您也可以去聊天页面继续沟通，或电话联系招聘方")
            .setBottomStartBtText("暂不".tintWeakColor(activity, R.attr.scaffold_theme_dark_2_color))
            .setBottomEndBtText("一键报名".tintPrimaryColor(activity))
            .setOnDialogViewClickListener { popupWindow, view ->
                if (popupWindow is TextContentDoubleUnfilledBtWithCloseableDialog){
                    // Only the end button applies; the start and close buttons just dismiss.
                    if (view.id == popupWindow.doubleUnfilledBtBinding.btBottomEnd.id) {
                        applyJob(data)
                    }
                }
                popupWindow.dismissPopup()
            }
            .build().show()
        // The time is stored right after show(), not on a tap, so declining or closing also starts
        // the three-day window.
        putFatigueValue()
    }

    private fun applyJob(data: ContactInterceptorChainBean) {
        mIContactOperationListener?.contactBoss(data)
    }

    private fun putFatigueValue(){
        DataStoreProxy.instance().putValue("apply_job", System.currentTimeMillis(), "interceptor_fatigue_value")
    }

    /**
     * The cast expects the store to hold a Long under this key.
     */
    private fun getFatigueValue(): Long = DataStoreProxy.instance().getValue("apply_job", 0L, "interceptor_fatigue_value") as Long


}
