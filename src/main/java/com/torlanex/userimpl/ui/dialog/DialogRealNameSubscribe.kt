package com.torlanex.userimpl.ui.dialog

import android.app.Activity
import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.popup.dialog.SimpleActionDialog

/**
 * 实名认证引导弹窗: asks the user to verify the real name. The positive button opens the real-name
 * verification; cancelling (the negative button) calls onCancel. [isSubscribe] words it for a
 * user who is about to subscribe to something that needs a verified name.
 */
object DialogRealNameSubscribe {

    @JvmStatic
    fun showDialog(activity: Activity, isSubscribe: Boolean, onCancel: () -> Unit) {
        if (activity.isFinishing) return
        val content = if (isSubscribe) {
            "订阅前需要完成实名认证，认证后老板更信任你，找活更快"
        } else {
            "完成实名认证，老板更信任你，找活更快"
        }
        SimpleActionDialog.Builder(activity)
            .setTitle("实名认证")
            .setContent(content)
            .setNegativeButtonText("暂不认证")
            .setPositiveButtonText("去认证")
            .setOnNegativeClickListener { dialog, _ ->
                dialog.dismiss()
                onCancel()
            }
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)?.startRealNameAuth(activity)
            }
            .build()
            .show()
    }
}
