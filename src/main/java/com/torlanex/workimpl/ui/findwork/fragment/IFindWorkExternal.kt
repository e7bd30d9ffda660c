package com.torlanex.workimpl.ui.findwork.fragment

import androidx.fragment.app.Fragment
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.city.bean.CityDataBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.torlanex.workimpl.ui.labelfilter.WorkLabelsBean

/** What the find-work home offers its list pages: its work-type tabs. */
interface IFindWorkHomeExternal {
    fun getTabWorkType(): List<WorkTypeDto>

    fun resetWorkTypes(workTypes: List<WorkTypeDto>)

    fun recheckStreamerShowCondition(workTypes: List<WorkTypeDto>?)
}

/** What the part-time home offers its list pages and the other homes. */
interface IPartTimeJobHomeExternal {
    fun getTabWorkType(): List<WorkTypeDto>

    fun resetWorkTypes(workTypes: List<WorkTypeDto>)

    fun updateWorkTypeTabs(workTypes: List<WorkTypeDto>)

    fun launchPartTimeWorkSelector()
}

/** How far a home's refresh reaches into its pages. */
enum class RefreshLevel(val level: Int) { Low(0), Middle(1), High(2) }

/** A page part whose data a home's refresh may reload. */
interface IExternalModule {
    fun allowToRefreshEver(): Boolean

    fun justAllowVisibleRefresh(): Boolean

    fun processPageMemController(clear: Boolean)
}

/** A page showing a list whose personal-recommendation switch a refresh sets. */
interface IListDataStateView {
    fun setShieldSwitch(notify: Boolean)
}

/** The tag prefix under which a find-work home is added. */
const val FRAGMENT_TAG = "find_work_home"

/** The fragments this page holds. */
internal fun Fragment.getChildFragments(): List<Fragment> = childFragmentManager.fragments

/** Whether [fragment] sits inside this page (as a child, at any depth). */
internal fun Fragment.isInnerFragment(fragment: Fragment): Boolean {
    var parent = fragment.parentFragment
    while (parent != null) {
        if (parent === this) return true
        parent = parent.parentFragment
    }
    return false
}
