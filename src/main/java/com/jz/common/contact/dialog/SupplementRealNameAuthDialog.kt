/*
 * Decides whether to prompt the current user to supply real-name information, and shows that
 * prompt. supplementRealNameAuthSwitch stores a per-user boolean flag. checkUserAuthDialog reads
 * that flag, a day interval stored under "guide_to_supplement_realname_photo" and the last time
 * the prompt was shown. It shows the dialog at most once per interval and records the new show
 * time. Nothing in this class writes false, so once the flag is set it stays on for that user id.
 */
package com.jz.common.contact.dialog

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.extension.logE
import com.jz.scaffold.popup.dialog.IconableActionDialog

class SupplementRealNameAuthDialog {
    companion object {
        /**
         * Both keys are built on each access, so they always carry the current user id.
         */
        val SWITCH_GUIDE_REAL_NAME: String get() = "switch_guide_real_name${UserManager.getUserId()}"
        val key: String get() = "last_show_time_guide_real_name" + UserManager.getUserId()
    }

    /**
     * 引导补充实名信息开关
     */
    fun supplementRealNameAuthSwitch(verified: Int? = 0, notReportPrivacy: Int? = 0) {
        logE("===supplementRealNameAuthSwitch==" + verified + "==" + notReportPrivacy + "=")
        // Both thresholds must be passed, and null counts as 0. For example, verified=2 with
        // notReportPrivacy=1 sets the flag, but verified=1 does nothing.
        if ((verified ?: 0) > 1 && (notReportPrivacy ?: 0) > 0) {
            val isSwitch: Boolean = true
            DataStoreProxy.instance().putValue(SWITCH_GUIDE_REAL_NAME, isSwitch)
        }
    }

    /**
     * 检查是否需要补充提交实名信息
     */
    fun checkUserAuthDialog(context: Any): Boolean {
        // Any exception yields false, for example when the stored interval string is not an
        // integer and toInt throws, or when an unattached Fragment makes requireContext throw.
        return try {
            val currentTime = System.currentTimeMillis()
            val cacheTime = DataStoreProxy.instance()
                .getValue<Long>(key, 0L)
            val secondTime = (currentTime - cacheTime) / 1000
            val supplementRealname_photo: String =
                DataStoreProxy.instance().getValue("guide_to_supplement_realname_photo", "0")
            // The interval is in days; a value of 0 or less turns the prompt off completely.
            val processTime = supplementRealname_photo.toInt()
            val isSwitch =
                DataStoreProxy.instance()
                    .getValue<Boolean>(SWITCH_GUIDE_REAL_NAME, false)
            if (processTime > 0) {
                // For example, processTime=3 needs 259200 seconds to have passed since the last
                // display, while a first display with cacheTime 0 passes at once.
                if (cacheTime == 0L || secondTime >= processTime * 24 * 60 * 60) {
                    if (isSwitch) {
                        logE(
                            "=" + isSwitch + "=配置间隔天====弹出=========:" + processTime + "==process==0000==当前时间="
                                    + currentTime + "=" + cacheTime + "=" + secondTime
                        )
                        // The timestamp is written only after the dialog is shown. Any context
                        // that is neither an Activity nor a Fragment returns false without showing
                        // anything or storing a time.
                        if (context is Activity) {
                            showAuthDialog(context)
                            DataStoreProxy.instance().putValue<Any?>(key, currentTime)
                            true
                        } else if (context is Fragment) {
                            showAuthDialog(context.requireContext())
                            DataStoreProxy.instance().putValue<Any?>(key, currentTime)
                            return true
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The positive button opens the real-name H5 page. Both buttons log click_button with their
     * own label and then dismiss the dialog.
     */
    private fun showAuthDialog(activity: Context) {
        IconableActionDialog.Builder(activity)
            .setTitle("温馨提示")
            .setContent("根据国家最新监管要求，使用电话联系岗位/简历，需要您补充提交实名信息")
            .setTips("立即补充信息，保障求职招聘沟通安全顺畅")
            .setPositiveButtonText("去补充实名")
            .setOnPositiveClickListener { dialog, view ->
                CommonH5NavigationUtil.jumpToRealNameAuthPage()
                MeerkatElder.onEvent("click_button") {
                    putContent("去补充实名")
                }
                dialog.dismiss()
            }
            .setOnCloseClickListener { dialog, view ->
                MeerkatElder.onEvent("click_button") {
                    putContent("取消")
                }
                dialog.dismiss()
            }
            .build()
            .apply {
                setOnDismissListener {
                }
            }.show()

        // Logged once for each display, after show() has been called.
        MeerkatElder.onEvent("show_modal") {
            putContent("去补充实名")
        }
    }

}
