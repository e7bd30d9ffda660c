package com.torlanex.workimpl.ui.activity

import com.jz.common.utils.BlockUtils
import com.jz.scaffold.popup.dialog.SimpleActionDialog

/**
 * 服务关闭提示，引导前往鱼泡直聘（带拒绝按钮）
 */
internal class PostJobDaltaToNoticeWithCancelHandler(private val activity: PostJobActivity) {
    suspend operator fun invoke(code: Int) {
        when (code) {
            // This is the same 810006 dialog as PostJobDaltaToNoticeHandler, plus a 拒绝 button. Any
            // other code does nothing.
            810006 -> {
                SimpleActionDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setContent("因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。")
                    .setPositiveButtonText("跳转鱼泡直聘")
                    .setOnPositiveClickListener { dialog, _ ->
                        BlockUtils.launchDaltaToWithFallback(activity)
                        // The dialog is dismissed only after launchDaltaToWithFallback returns, so
                        // it stays up while that call runs.
                        dialog.dismiss()
                    }
                    .setNegativeButtonText("拒绝")
                    .setOnNegativeClickListener { dialog, _ ->
                        //点击拒绝，关闭对话框
                        dialog.dismiss()
                    }
                    .build()
                    .show()
            }
        }
    }
}
