package com.torlanex.workimpl.ui.publishrecruit.dialog

import android.app.Activity
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.torlanex.workimpl.bean.publishrecruit.EnterpriseRecruitFreeBean

/**
 * 实名认证后可免费发布岗位: the offer to verify one's real name for the free publications of the
 * enterprise work types of kind A. "去实名认证" opens the real-name page; "其他方式发布" hands on
 * to the caller's other way of publishing; the close icon tells the caller it was left.
 */
object DialogRealNameAuthForFreePublish {

    /** Shows the offer; false (nothing shown) without a page. */
    @JvmStatic
    fun showDialog(
        activity: Activity?,
        recruitConf: EnterpriseRecruitFreeBean?,
        onOtherWayClick: () -> Unit,
        onCloseClick: () -> Unit,
    ): Boolean {
        if (activity == null || activity.isFinishing) return false
        val freeNum = recruitConf?.aConfFreeNum ?: 0
        SimpleActionDialog.Builder(activity)
            .setTitle("实名认证免费发布")
            .setContent(if (freeNum > 0) "完成实名认证后，可免费发布${freeNum}条岗位信息，牛人会快速主动来沟通。" else "完成实名认证后，可免费发布岗位信息。")
            .setNegativeButtonText("其他方式发布")
            .setPositiveButtonText("去实名认证")
            .setOnNegativeClickListener { dialog, _ ->
                dialog.dismiss()
                onOtherWayClick()
            }
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                CommonH5NavigationUtil.jumpToRealNameAuthPage()
            }
            .setOnCloseClickListener { dialog, _ ->
                dialog.dismiss()
                onCloseClick()
            }
            .build()
            .show()
        return true
    }
}
