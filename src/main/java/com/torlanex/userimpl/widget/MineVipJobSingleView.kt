package com.torlanex.userimpl.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.jz.common.bean.EnterpriseEquityBean

/** The mine page's VIP entry for a recruiter: "open VIP" until the company holds it, then what it has left. */
class MineVipJobSingleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val title = TextView(context).apply {
        textSize = 14f
        setTextColor(0xFF1A1A1A.toInt())
        text = "开通VIP"
    }

    init {
        addView(title)
    }

    fun updateUserEquityData(bean: EnterpriseEquityBean?) {
        title.text = if (bean?.is_vip == true) {
            "VIP会员 · 剩余联系工人${bean.surplus_contact_num ?: 0}次  去看看"
        } else {
            "开通VIP  去开通"
        }
    }
}
