/*
 * Chain node with id 21 that hands every request to the parent's intercept. Its dispatchErrorCode
 * can show a prohibited-user dialog holding the given message for code 810004.
 */
package com.jz.common.contact.chain

import android.app.Activity
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.dialog.UserProhibitedDialog

/**
 * 风控提示弹框
 */
class RiskControlInterceptor(private val activity: Activity) : AbstractContactInterceptorChain() {

    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        return super.intercept(data)
    }

    /**
     * 处理错误码
     */
    private fun dispatchErrorCode(data: ContactInterceptorChainBean, errorCode: Int, msg: String?) {
        when (errorCode) {
            810004 -> {//违规行为警告弹框
                // With a null or empty message no dialog appears, and any other error code is
                // ignored as well.
                if (msg.isNullOrEmpty()) return
                UserProhibitedDialog.Builder(build = { UserProhibitedDialog(activity) })
                    .setUserProhibitedTips(msg)
                    .build()
                    .show()
            }
        }
    }

    override fun interceptorId(): Int {
        return 21
    }
}
