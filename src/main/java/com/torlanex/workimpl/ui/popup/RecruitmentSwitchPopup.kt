package com.torlanex.workimpl.ui.popup

import android.content.Context
import com.jz.common.bean.MyRecruitItemBean
import com.jz.scaffold.popup.toast.JgjCommonToast

/**
 * The find-worker tab's note when the user switches to another of his recruitments' tabs: the
 * workers below are now recommended for that recruitment (its title, and its place when the tabs
 * show places).
 */
object RecruitmentSwitchPopup {

    fun show(context: Context, item: MyRecruitItemBean) {
        val title = item.pro_title?.takeIf { it.isNotBlank() } ?: return
        val place = item.location?.takeIf { item.showCity && it.isNotBlank() }?.let { "（$it）" } ?: ""
        JgjCommonToast.instance().showShortToast(context, "已切换为「$title」${place}推荐工人", null)
    }
}
