/*
 * Shows a call-risk warning before dialing when SetupConfigManager's switch is 1 and the stored
 * "call_warm_reminder" flag is false. It returns true when it shows the dialog; otherwise
 * super.intercept decides. The flag is written true right after show, so later calls skip the
 * warning for as long as the stored flag stays true. The bottom button and the close button both
 * continue by setting currentInterceptorId to 16 and calling processInner. Only the bottom button
 * sends a click event.
 */
package com.jz.common.contact.chain

import android.app.Activity
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.webview.dialog.CallPhoneWarnDialog

/**
 * 打电话风险提示
 */
class CallWarmReminderInterceptor(private val activity: Activity) :
    AbstractContactInterceptorChain() {

    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        // Any other switch value, or a flag already true, skips the warning.
        if (SetupConfigManager.getCallWarmReminderSwitch() == 1 && !fatigueValue) {
            showDialog(data)
            return true
        }
        return super.intercept(data)
    }

    private fun showDialog(data: ContactInterceptorChainBean) {
        CallPhoneWarnDialog.Builder {
            CallPhoneWarnDialog(activity)
        }
            .setOnDialogViewClickListener { popupWindow, view ->
                if (popupWindow is CallPhoneWarnDialog) {
                    // Any other view falls to the empty branch and is dismissed without continuing
                    // the chain.
                    when (view.id) {
                        popupWindow.commonDialogCallPhoneWarnBinding.btBottom.id -> {
                            processDialPromptInterceptor(data)
                            AppMarKEventUtil.initialize().clickButtonRealTime(
                                MarkCompatUtil.getMarKatPage(),
                                "知道了，继续拨打",
                                9,
                                "popup"
                            )
                        }
                        popupWindow.commonDialogCallPhoneWarnBinding.ibClose.id -> {
                            processDialPromptInterceptor(data)
                        }
                        else -> {

                        }
                    }
                }
                popupWindow.dismissPopup()
            }
            .build().show()

        putFatigueValue()
        AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "温馨提示")

    }

    private fun processDialPromptInterceptor(data: ContactInterceptorChainBean) {
        // The bean is not sent on from this dialog without this id change.
        data.currentInterceptorId = 16
        mIContactOperationListener?.processInner(data)
    }

    private fun putFatigueValue() {
        DataStoreProxy.instance()
            .putValue(
                "call_warm_reminder",
                true,
                "interceptor_fatigue_value"
            )
    }

    /**
     * Read fresh on each access with default false; the cast expects a Boolean under this key.
     */
    private val fatigueValue: Boolean
        get() = DataStoreProxy.instance()
            .getValue("call_warm_reminder", false, "interceptor_fatigue_value") as Boolean

    override fun interceptorId(): Int {
        return 13
    }


}
