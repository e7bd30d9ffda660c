/*
 * When currentInterceptorId equals 24, shows a dialog pointing the user to the money-saving
 * package. Whether or not it showed, the method returns whatever super.intercept returns. The
 * close, cancel and positive buttons each dismiss the dialog and send their own click event with
 * ids 41, 39 and 40 on the current page. Only the positive button also opens the package page.
 */
package com.jz.common.contact.chain

import android.app.Activity
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.popup.dialog.SimpleActionDialog

/**
 * 联系次数不足时引导开通省钱套餐
 */
class BuySaveMoneyInterceptor(private val activity: Activity) :
    AbstractContactInterceptorChain() {
    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        if (interceptorId() == data.currentInterceptorId) {
            showBuySaveMoneyDialog()
        }
        // Unlike the other interceptors here, it does not return true after showing, so the chain
        // result comes from super even while the dialog is open.
        return super.intercept(data)
    }

    private fun showBuySaveMoneyDialog() {

        SimpleActionDialog.Builder(activity)
            .setContent("您当前剩余联系老板次数不足，您可通过开通省钱套餐获取联系次数")
            .setNegativeButtonText("取消")
            .setPositiveButtonText("去看看")
            .setOnCloseClickListener { dialog, _ ->
                dialog.dismiss()
                AppMarKEventUtil.initialize().clickButtonRealTime(
                    MarkCompatUtil.getMarKatPage(),
                    "关闭_省钱套餐",
                    41,
                    "popup"
                )
            }
            .setOnNegativeClickListener { dialog, _ ->
                dialog.dismiss()
                AppMarKEventUtil.initialize().clickButtonRealTime(
                    MarkCompatUtil.getMarKatPage(),
                    "取消_省钱套餐",
                    39,
                    "popup"
                )
            }
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                AppMarKEventUtil.initialize().clickButtonRealTime(
                    MarkCompatUtil.getMarKatPage(),
                    "去看看_省钱套餐",
                    40,
                    "popup"
                )
                //去开通省钱套餐
                CommonH5NavigationUtil.jumpToEconomicalPage()
            }.build().show()
        // Sent once per show, no matter which button is tapped later.
        AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "联系次数不足_省钱套餐引导")


    }

    override fun interceptorId(): Int {
        return 24
    }
}
