/*
 * Handles contact interceptor 30 for the resume flow by showing a dialog that offers a chat card
 * or a VIP upgrade. It uses nothing from the chain bean except currentInterceptorId. Both offers
 * open an H5 page and then close the dialog, and each click and the display are reported through
 * MeerkatElder.
 */
package com.jz.common.contact.chain.resume

import android.content.Context
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.chain.AbstractContactInterceptorChain
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.popup.dialog.IconableActionDialog

/**
 * 简历类型畅聊卡拦截器
 */
class ResumeUnlimitedCardInterceptor(private val context: Context) : AbstractContactInterceptorChain() {
    override fun interceptorId() = 30

    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        // Only id 30 shows the dialog, and the method then returns true; every other id is passed
        // to the base chain.
        return if (interceptorId() == data.currentInterceptorId) {
            showDialog()
            true
        } else {
            super.intercept(data)
        }
    }

    private fun showDialog() {
        val mDialog = IconableActionDialog.Builder(context)
            .setTitle("本次沟通需购买畅聊卡")
            .setContent("推荐开通VIP会员，可享6大特权，包含超值畅聊权益")
            .setNegativeButtonText("开通次卡")
            .setOnNegativeClickListener { dialog, _ ->
                reportClick("开通次卡", 1)
                CommonH5NavigationUtil.jumpToInfiniteChatPackage()
                dialog.dismiss()
            }.setPositiveButtonText("升级为VIP")
            .setOnPositiveClickListener { dialog, _ ->
                reportClick("升级为vip", 2)
                CommonH5NavigationUtil.jumpToBusinessBuyVipPage()
                dialog.dismiss()
            }
            .setOnCloseClickListener { dialog, view ->
                reportClick("关闭", 3)
                dialog.dismiss()
            }
            .build()
        mDialog.show()
        // Logged right after show, using the page that is current at that moment.
        MeerkatElder.onEvent("show_modal") {
            put("page", MarkCompatUtil.getMarKatPage())
        }
    }

    /**
     * Seat 1 is the chat card, 2 is VIP and 3 is close, the same numbering that
     * ResumeRechargeBeanInterceptor uses.
     */
    private fun reportClick(title: String, seat: Int) {
        MeerkatElder.onEvent("click_button") {
            put("title", title)
            put("seat", seat)
        }
    }


}
