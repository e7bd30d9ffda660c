package com.torlanex.workimpl.ui.findworker

import androidx.fragment.app.Fragment
import com.jz.common.bean.MyRecruitItemBean

/** The find-worker page with recruitment tabs, as its tab pages (FindWorkerItemFragment) see it. */
interface IFindWorkerDataPage {
    fun getAllJobList(): List<MyRecruitItemBean>?

    /** The tab index of a tab page, -1 when it is not one of them. */
    fun getFragmentIndex(fragment: Fragment): Int

    fun setTabSelectStatus(index: Int, selected: Boolean)
}
