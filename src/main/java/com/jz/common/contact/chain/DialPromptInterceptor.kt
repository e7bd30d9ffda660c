/*
 * Ends the contact chain by dialing. It reads the dialog type from the preparation data and either
 * dials at once with a non-privacy number or shows a dial prompt whose buttons choose privacy or
 * real-number dialing. Whichever path runs, the listener's contactBoss is called for RECRUITMENT
 * and contactWorker otherwise, while the dialog's close button calls onInterruptDial instead.
 */
package com.jz.common.contact.chain

import android.app.Activity
import com.jz.common.R
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.dialog.DialPromptDialog

/**
 * 拨号提示弹框，根据弹框类型直接拨打或显示对应的弹框
 */
class DialPromptInterceptor(private val activity: Activity) : AbstractContactInterceptorChain() {

    /**
     * Returns true, the same value the other nodes return when they stop the chain, instead of
     * passing on to super.intercept. Dialing happens inside showDialog or later from the dialog.
     */
    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        showDialog(data)
        return true
    }

    /**
     * 显示弹框
     */
    private fun showDialog(data: ContactInterceptorChainBean) {
        // Without preparation data nothing is dialed or shown and no listener is called.
        val dialogData = data.contactPreparationDataBean ?: return
        // A missing or zero pid becomes an empty string and any other value becomes its decimal
        // text, e.g. 0L gives "" and 123L gives "123". uid on the next line follows the same rule.
        val pid = data.contactConfigParamsBean?.pid?.let { if (it == 0L) "" else it.toString().orEmpty() }.orEmpty()
        val uid = data.contactConfigParamsBean?.uid?.let { if (it == 0L) "" else it.toString().orEmpty() }.orEmpty()
        val contactCategory = data.contactCategory
        // A missing dialog type falls back to 1, which takes the direct-dial branch.
        val dialogType = dialogData.dialogType ?: 1
        //如果是直接拨打
        if (dialogType == 1) {
            //是否使用隐私号拨号-直接拨打一定为非隐私号
            data.isPrivacyPhone = false
            contact(contactCategory, data)
        } else {
            val dialog = DialPromptDialog.Builder(build = { DialPromptDialog(activity) })
                .setShowType(dialogType)
                .setPhoneNum(dialogData.callerPhone.orEmpty())
                .setPid(pid)
                .setUid(uid)
                .setOnDialogViewClickListener { popup, view ->
                    when (view.id) {
                        // Each dial branch sets isPrivacyPhone before contact(), so the listener
                        // reads the chosen mode from data.
                        R.id.btn_private_dialing -> {
                            //使用隐私号拨号
                            data.isPrivacyPhone = true
                            contact(contactCategory, data)
                        }

                        R.id.btn_real_dialing -> {
                            //使用非隐私号拨号
                            data.isPrivacyPhone = false
                            contact(contactCategory, data)
                        }

                        R.id.iv_close -> {
                            //中断接下来的所有行为
                            mIContactOperationListener?.onInterruptDial(dialogData.callerPhone.orEmpty())
                        }
                    }
                    // Dismissal runs after whichever branch fired, and also for clicks on any
                    // other view id.
                    popup.dismissPopup()
                }.build()
            dialog.show()
        }
    }

    /**
     * 联系方
     */
    private fun contact(contactCategory: ContactCategoryEnum, data: ContactInterceptorChainBean) {
        // Any category other than RECRUITMENT goes to contactWorker.
        if (contactCategory == ContactCategoryEnum.RECRUITMENT) {
            //求职者联系老板
            mIContactOperationListener?.contactBoss(data)
        } else {//老板联系求职者
            mIContactOperationListener?.contactWorker(data)
        }
    }

    override fun interceptorId(): Int {
        return 16
    }
}
