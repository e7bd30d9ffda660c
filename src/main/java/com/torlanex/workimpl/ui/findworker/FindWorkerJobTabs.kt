package com.torlanex.workimpl.ui.findworker

import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.jz.common.bean.MyRecruitBean
import com.jz.workimpl.R
import com.torlanex.workimpl.ui.findworker.view.TabItemFindWorkerView

/**
 * Brings the recruitment tabs of the data page [host] shows up to date with [bean] (titles and
 * cities of the same recruitments; a changed list gets a new data page instead).
 */
fun syncJobTabs(host: Fragment, bean: MyRecruitBean) {
    val jobs = bean.project_list ?: return
    val page = host.childFragmentManager.fragments.firstOrNull { it is FindWorkerDataFragment } ?: return
    val tabs = page.view?.findViewById<TabLayout>(R.id.tab_layout) ?: return
    if (tabs.tabCount != jobs.size) return
    for (i in 0 until tabs.tabCount) {
        (tabs.getTabAt(i)?.customView as? TabItemFindWorkerView)?.setData(jobs[i], jobs.size)
    }
}
