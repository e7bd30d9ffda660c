/*
 * Handles a request tagged with interceptor id 29 by showing an iconed dialog about insufficient
 * phone calls and returning true, which stops the chain. Other data goes to the base chain's
 * intercept. The negative button opens the phone package page, the positive button opens the VIP
 * purchase page and the close button only dismisses. Each click reports a click_button event with
 * seat 1, 2 or 3, and each show reports show_modal with the current page name.
 */
package com.jz.common.contact.chain.resume

import android.content.Context
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.chain.AbstractContactInterceptorChain
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.popup.dialog.IconableActionDialog

/**
 * 电话次卡弹窗
 */
internal class ResumeQuickCardInterceptor(private val context: Context) :
    AbstractContactInterceptorChain() {

    override fun interceptorId(): Int {
        return 29
    }

    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        // This id is the one ResumeContactCentralInterceptor sets when a CALL has a null payType
        // or an expired quick-call equity.
        return if (interceptorId() == data.currentInterceptorId) {
            showDialog()
            true
        } else {
            super.intercept(data)
        }
    }


    private fun showDialog() {
        IconableActionDialog.Builder(context)
            .setTitle("电话次数不足")
            .setContent("您当前可用于电话牛人的权益不足，开通会员，可享超值拨打权益")
            .setNegativeButtonText("开通次卡")
            .setOnNegativeClickListener { dialog, v ->
                reportClick("开通次卡", 1)
                CommonH5NavigationUtil.jumpToPhonePackage()
                dialog.dismiss()
            }
            .setPositiveButtonText("升级为VIP")
            .setOnPositiveClickListener { dialog, _ ->
                reportClick("升级为vip",2)
                CommonH5NavigationUtil.jumpToBusinessBuyVipPage()
                dialog.dismiss()
            }.setOnCloseClickListener { dialog, _ ->
                reportClick("关闭",3)
                dialog.dismiss()
            }.build().show()

        // The show event fires right after show(), whether or not any button is later clicked.
        MeerkatElder.onEvent("show_modal") {
            mapOf("page" to MeerkatElder.requirePageName(), "modal_title" to "电话次数不足提示弹窗")
        }
    }


    private fun reportClick(title: String, seat: Int) {
        MeerkatElder.onEvent("click_button"){
            // Seat is sent as a string; requirePageName supplies the page for every click event.
            mapOf("page" to MeerkatElder.requirePageName(), "button_name" to title,"button_seat" to seat.toString())
        }
    }
}
