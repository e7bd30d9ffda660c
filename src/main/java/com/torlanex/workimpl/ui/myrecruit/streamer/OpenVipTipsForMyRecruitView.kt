package com.torlanex.workimpl.ui.myrecruit.streamer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.torlanex.workimpl.ui.view.BaseTipsBannerView
import com.jz.common.utils.CommonH5NavigationUtil

/**
 * The tip over "my recruitments" for a user with enterprise recruitments and no VIP: going on opens
 * the bean/VIP page. Once the user closes it, it stays away for this login (clear() on logout).
 */
class OpenVipTipsForMyRecruitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseTipsBannerView(context, attrs) {

    init {
        title = "我的招聘-开通VIP提示"
        setContent("开通VIP，企业岗位享更多曝光与刷新权益")
        setGoContent("去开通")
        setOnClickGoListener { CommonH5NavigationUtil.jumpToChargeBeanAndVip(null, null) }
        visibility = View.GONE
    }

    /** Shows the tip (unless it was taken away during this login) or hides it. */
    fun show(show: Boolean) {
        if (!show && visibility == View.VISIBLE) closed = true
        visibility = if (show && !closed) View.VISIBLE else View.GONE
    }

    companion object {
        private var closed = false

        /** Forgets that the tip was closed (the user logged out). */
        @JvmStatic
        fun clear() {
            closed = false
        }
    }
}
