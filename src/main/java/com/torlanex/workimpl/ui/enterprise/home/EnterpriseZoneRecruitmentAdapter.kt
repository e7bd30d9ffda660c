package com.torlanex.workimpl.ui.enterprise.home

import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.bean.enterprisespecial.EnterpriseSpecialConfig
import com.torlanex.workimpl.ui.findwork.adapter.BaseWorkListAdapter

/** The zone's recruitments: the recruitment rows of the lists, a tap opens the detail. [config] is the zone the page shows. */
class EnterpriseZoneRecruitmentAdapter(
    activity: FragmentActivity,
    val config: EnterpriseSpecialConfig?,
) : BaseWorkListAdapter(activity)
