/*
 * Acts only when the bean's currentInterceptorId equals its own id 22; otherwise it defers to
 * super.intercept. The EXCHANGE_WECHAT contact type gets a confirmation dialog first, and every
 * other type continues at once. Continuing sets currentInterceptorId to 23 and hands the same bean
 * to mIContactOperationListener.processInner.
 */
package com.jz.common.contact.chain

import android.app.Activity
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.scaffold.popup.dialog.SimpleActionDialog

/**
 * 交换微信时先弹窗确认，其他类型直接转到下一个拦截器
 */
class BeforeContactCentralInterceptor(private val activity: Activity) : AbstractContactInterceptorChain() {

    override fun intercept(data: ContactInterceptorChainBean): Boolean {

        if (data.currentInterceptorId == interceptorId()) {
            if (data.contactType == ContactTypeEnum.EXCHANGE_WECHAT) {
                //交换微信消息
                showExchangeWechatTipsDialog(data)
            } else {
                //其他类型使用 默认处理
                processContactCentralInterceptor(data)
            }
            // Returns true both while the dialog is still pending and after processing has
            // continued.
            return true
        }
        return super.intercept(data)
    }

    /**
     * 询问是否交换微信
     */
    private fun showExchangeWechatTipsDialog(data: ContactInterceptorChainBean) {
        SimpleActionDialog.Builder(activity)
            .setTitle("确定与对方交换微信吗?")
            .setContent("交换成功后，双方可以查看彼此的微信号。")
            .setNegativeButtonText("取消")
            .setPositiveButtonText("确定")
            .setOnNegativeClickListener { dialog, _ ->
                dialog.dismiss()
            }.setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                // Cancel only dismisses, so the id stays 22 and processInner is not called.
                processContactCentralInterceptor(data)
            }.build().show()
    }

    /**
     * 默认处理方式
     */

    private fun processContactCentralInterceptor(data: ContactInterceptorChainBean) {

        //下一个拦截器标识符
        data.currentInterceptorId = 23
        mIContactOperationListener?.processInner(data)

    }

    override fun interceptorId() = 22


}
