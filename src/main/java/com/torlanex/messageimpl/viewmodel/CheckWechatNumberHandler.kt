/*
 * Acts on the exchange-WeChat status reply for a message. If the status has an empty WeChat
 * number, it asks the view model to show the change-WeChat dialog for that message. Otherwise it
 * starts the exchange for the group. A reply without data shows its message as a toast.
 */
package com.torlanex.messageimpl.viewmodel

import android.app.Application
import android.text.TextUtils
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.jz.common.bean.ExchangeWechatStatus
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.popup.toast.JgjCommonToast

internal class CheckWechatNumberHandler
constructor(
    private val msgId: Long,
    private val viewModel: MessageViewModel,
    private val groupId: Long
) :
    (RespRoot<ExchangeWechatStatus>?) -> Unit {
    override fun invoke(exchangeWechatStatus: RespRoot<ExchangeWechatStatus>?) {
        val weChatStatus = exchangeWechatStatus?.data
        if (weChatStatus != null) {
            if (TextUtils.isEmpty(weChatStatus.wechat)) {
                val bean = MessageInfoBean()
                bean.msgId = msgId
                viewModel._mShowChangeWechatDialog.postValue(bean)
                return
            }
            viewModel.exChangeWeChat(groupId, 1, msgId)
        } else if (exchangeWechatStatus != null) {
            JgjCommonToast.instance().showShortToast(
                viewModel.getApplication<Application>(),
                exchangeWechatStatus.msg, -2
            )
        }
    }
}
