package com.torlanex.workimpl.ui.findworker.view.published

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlanex.workimpl.bean.mypublishrecruit.MyPublishRecruitBean

/**
 * The group bomb (群发) panel of a published recruitment's top card: the state of the mass message
 * sent for it (mass_bomb status 1 sending, 2 sent; the card hides the panel otherwise).
 */
class GroupBombPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    private val stateText = TextView(context).also { addView(it) }

    fun setView(projectInfo: MyPublishRecruitBean.ProjectListBean) {
        stateText.text = when (projectInfo.mass_bomb?.status) {
            1 -> "群发中，正在通知附近的牛人"
            2 -> "群发已完成，可查看群发的招工消息"
            else -> ""
        }
    }
}
