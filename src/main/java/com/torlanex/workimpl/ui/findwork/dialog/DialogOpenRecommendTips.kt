/*
 * Shows a prompt suggesting the user enable personalized recommendation, and records per user when
 * it was last shown. showDialog returns false for a null, finishing or destroyed activity.
 * Otherwise it saves the current time and shows an IconableActionDialog wired to the optional
 * cancel and confirm callbacks. getShowTime reads that saved time back, defaulting to 0 when none
 * was stored.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.app.Activity

import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.popup.dialog.IconableActionDialog

class DialogOpenRecommendTips {

    companion object {

        private fun getKey(): String {
            // The user id is appended to the key, so each account keeps its own time; an id of 42
            // gives a key ending in "time42".
            return "work_save_find_work_recommend_tips_dialog_time${UserManager.getUserId()}"
        }

        private fun saveShowTime() {
            DataStoreProxy.instance().putValue(getKey(), System.currentTimeMillis())
        }

        fun getShowTime(): Long {
            return DataStoreProxy.instance().getValue(getKey(), 0L)
        }

        fun showDialog(
            activity: Activity?,
            cancelListener: (() -> Unit)? = null,
            confirmListener: (() -> Unit)? = null
        ): Boolean {
            if (activity == null) return false
            if (activity.isDestroyed || activity.isFinishing) return false
            // The time is stored once both guards pass, before the dialog is built.
            saveShowTime()
            IconableActionDialog.Builder(activity)
                .setTitle("温馨提示")
                .setContent("建议您开启个性化推荐开关，实时查看最新、最全岗位招聘信息，更快找到工作。")
                .setNegativeButtonText("暂不开启")
                .setPositiveButtonText("好的")
                .setOnNegativeClickListener { env, _ ->
                    cancelListener?.invoke()
                    // Each button runs its callback first and then dismisses; the close icon
                    // dismisses without running either callback.
                    env.dismiss()
                }
                .setOnPositiveClickListener { env, _ ->
                    confirmListener?.invoke()
                    env.dismiss()
                }
                .setOnCloseClickListener { env, _ ->
                    env.dismiss()
                }
                .build().show()
            // True means the dialog was shown; only the two early guards return false.
            return true
        }

    }

}
