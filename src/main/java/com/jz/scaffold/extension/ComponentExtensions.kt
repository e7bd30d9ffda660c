/*
 * Shows the message of a TipsPacked in a form picked by its tipLevel: a weak toast, a common
 * toast, or a dialog with one button. A null or blank message shows nothing at all.
 */
package com.jz.scaffold.extension

import android.app.Activity
import com.jz.basic.keel.bean.TipsPacked
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.popup.toast.JgjWeakToast

/**
 *desc   : 组件的扩展函数
 */
fun Activity.processingTipsPack(pack: TipsPacked) {
    if (!pack.msg.isNullOrBlank()) {
        // 1: 弱提示, 2: 普通提示, 3: 弹窗
        when (pack.tipLevel) {
            1 -> {
                JgjWeakToast.instance().showShortToast(this, pack.msg, pack.tipMood)
            }

            2 -> {
                JgjCommonToast.instance().showShortToast(this, pack.msg, pack.tipMood)
            }

            3 -> {
                // The dialog's only button just dismisses it, and the dialog does not use the
                // pack's tipMood.
                SimpleActionDialog.Builder(this).setTitle("温馨提示").setContent(pack.msg)
                    .setPositiveButtonText("好的，我知道了")
                    .setOnPositiveClickListener { env, _ ->
                        env.dismiss()
                    }.build().show()
            }

            else -> {
                // Levels other than 1, 2 and 3, such as 0 or 4, get the same weak toast as level
                // 1.
                JgjWeakToast.instance().showShortToast(this, pack.msg, pack.tipMood)

            }
        }
    }
}
