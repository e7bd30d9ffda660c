/*
 * Carries the WeChat auth code from a sender to observers over a single JgjDataBus channel keyed
 * wxLoginResult. Posting uses setData on the main thread and postData from other threads, and
 * observers are bound to a LifecycleOwner through observeIn.
 */
package com.torlanex.userimpl.ui.login.v2

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import com.jz.basic.databus.JgjDataBus
import kotlin.jvm.JvmStatic

/**
 * 数据总线管理类
 */
class LoginServiceDataBusManager {
    companion object {
        private const val WX_LOGIN_RESULT = "wxLoginResult"

        /**
         * 发送微信登录结果
         * @param data [com.tencent.mm.opensdk.openapi.IWXAPI.sendReq]，发送的唯一凭证code
         */
        @JvmStatic
        fun postWXLoginResultData(data: String) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                JgjDataBus.instance().with<String>(WX_LOGIN_RESULT).setData(data)
            } else {
                JgjDataBus.instance().with<String>(WX_LOGIN_RESULT).postData(data)
            }
        }

        /**
         * 监听微信登录结果
         * @param callBack 接收登录凭证code
         */
        fun observeWXLoginResultData(owner: LifecycleOwner, callBack: (data: String) -> Unit) {
            JgjDataBus.instance().with<String>(WX_LOGIN_RESULT).observeIn(owner) {
                // The cast assumes every value on this channel is a String, which holds while
                // postWXLoginResultData is the only writer.
                callBack.invoke(it as String)
            }
        }
    }
}
