package com.torlanex.workimpl.ui.myrecruit

import com.jz.common.bean.MyRecruitItemBean

/**
 * The tracking events of one row of "my recruitments" (MyRecruitViewHolder), apart from what the
 * row's buttons do (WorkTopCardPublishedCallbacks): each is told the row's recruitment.
 */
class TrackEventCallbacks(
    val modify: ((MyRecruitItemBean) -> Unit)? = null,
    val full: ((MyRecruitItemBean) -> Unit)? = null,
    val delete: ((MyRecruitItemBean) -> Unit)? = null,
    val stop: ((MyRecruitItemBean) -> Unit)? = null,
    val detail: ((MyRecruitItemBean) -> Unit)? = null,
    /** The row came into view (bound). */
    val display: ((MyRecruitItemBean) -> Unit)? = null,
    val groupBomb: ((MyRecruitItemBean) -> Unit)? = null,
)
