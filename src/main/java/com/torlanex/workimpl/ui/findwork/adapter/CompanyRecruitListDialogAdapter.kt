package com.torlanex.workimpl.ui.findwork.adapter

import androidx.fragment.app.FragmentActivity

/**
 * A company's recruitments in its list sheet (the work detail's "已发布N条招工信息"): the recruitment
 * rows of [BaseWorkListAdapter], a tap opens the detail. [fromSource] as the base's;
 * [isOnlyQuickApply]: the rows offer only the quick apply.
 */
class CompanyRecruitListDialogAdapter(activity: FragmentActivity, fromSource: Int, isOnlyQuickApply: Boolean) :
    BaseWorkListAdapter(activity, fromSource, null, null, listOf(), isOnlyQuickApply)
