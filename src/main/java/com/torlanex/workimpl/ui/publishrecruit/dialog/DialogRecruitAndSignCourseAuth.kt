package com.torlanex.workimpl.ui.publishrecruit.dialog

import android.app.Activity
import com.jz.common.bean.RxBusAddressBean
import com.jz.scaffold.popup.dialog.SimpleActionDialog

/**
 * The backend's guide for publishing the enterprise work types (its dialog text, see
 * WorkPublishRecruitUtil.getRecruitGuideText), shown once the user chose not to verify; nothing
 * shows without a text. The place names the city the guide is for.
 */
object DialogRecruitAndSignCourseAuth {

    @JvmStatic
    fun showDialog(activity: Activity?, content: String?, address: RxBusAddressBean?) {
        if (activity == null || activity.isFinishing || content.isNullOrBlank()) return
        SimpleActionDialog.Builder(activity)
            .setTitle(address?.cityName?.takeIf { it.isNotEmpty() }?.let { "${it}招工指引" } ?: "招工指引")
            .setContent(content)
            .setPositiveButtonText("我知道了")
            .setOnPositiveClickListener { dialog, _ -> dialog.dismiss() }
            .build()
            .show()
    }
}
