package com.torlanex.workimpl.ui.activity

import com.jz.common.utils.BlockUtils
import com.jz.scaffold.popup.dialog.SimpleActionDialog

/**
 * 服务关闭提示，引导前往鱼泡直聘
 */
internal class PostJobDaltaToNoticeHandler(private val activity: PostJobActivity) {
    suspend operator fun invoke(code: Int) {
        when (code) {
            // Only code 810006 shows the dialog. Any other code is ignored, so callers can pass
            // every code through without filtering first.
            810006 -> {
                SimpleActionDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setContent("因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。")
                    .setPositiveButtonText("跳转鱼泡直聘")
                    .setOnPositiveClickListener { dialog, _ ->
                        BlockUtils.launchDaltaToWithFallback(activity)
                        // The dialog is dismissed only after launchDaltaToWithFallback returns.
                        dialog.dismiss()
                    }
                    .build()
                    .show()
            }
        }
    }
}
