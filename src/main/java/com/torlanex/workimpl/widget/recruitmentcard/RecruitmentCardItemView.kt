package com.torlanex.workimpl.widget.recruitmentcard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jz.common.bean.MyRecruitItemBean

/**
 * One recruitment's card on the mine page's recruitment card: its title, how often it was
 * shown, viewed and called, and the upgrade-VIP button when the card is told to show it.
 */
class RecruitmentCardItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val tvTitle = TextView(context).apply { textSize = 16f; maxLines = 2 }
    private val tvNums = TextView(context).apply { textSize = 13f }
    private val tvUpgradeVip = TextView(context).apply { textSize = 14f; text = "升级VIP" }

    init {
        orientation = VERTICAL
        addView(tvTitle)
        addView(tvNums)
        addView(tvUpgradeVip)
    }

    fun setData(data: MyRecruitItemBean, showUpgradeVip: Boolean, onUpgradeVip: () -> Unit) {
        tvTitle.text = data.pro_title ?: ""
        val num = data.num_info
        tvNums.text = "曝光 ${num?.expose?.num ?: 0} · 查看 ${num?.view?.num ?: 0} · 拨打 ${num?.call?.num ?: 0}"
        tvUpgradeVip.visibility = if (showUpgradeVip) View.VISIBLE else View.GONE
        tvUpgradeVip.setOnClickListener { onUpgradeVip() }
    }
}
