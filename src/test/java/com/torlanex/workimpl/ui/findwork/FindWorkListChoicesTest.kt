package com.torlanex.workimpl.ui.findwork

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.city.bean.CityDataBean
import com.jz.common.mamanger.SetupConfigManager
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.onScreen
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkChildFragment
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.CommonEndpoints
import server.FindsideEndpoints
import server.StandInServer
import server.WorkEndpoints

/**
 * The find-work list from the launcher as the user narrows it: the cities picked (up to nine, sent as a comma list, a
 * city taking in its districts) and a row's × (not interested), after which the row and the recruitment leave the list.
 */
@RunWith(RobolectricTestRunner::class)
class FindWorkListChoicesTest {

    @Before
    fun startBackend() {
        StandInServer.startForApp()
        forgetEarlierViewModelFactory()
        // the backend's work types: a user who chose none is shown the hot one's list
        synchronized(FindsideEndpoints.workTypeTree) {
            if (FindsideEndpoints.workTypeTree.isEmpty()) FindsideEndpoints.workTypeTree += listOf(FindsideEndpoints.node(94, 1, 0, "建筑"), FindsideEndpoints.node(9401, 2, 94, "木工"))
        }
        synchronized(FindsideEndpoints.hotWorkTypeIds) { if (FindsideEndpoints.hotWorkTypeIds.isEmpty()) FindsideEndpoints.hotWorkTypeIds += 9401L }
    }

    private fun pageOf(main: AppMainActivity): () -> FindWorkChildFragment? {
        val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
        return { home.childFragmentManager.fragments.filterIsInstance<FindWorkChildFragment>().firstOrNull { it.isResumed } }
    }

    /** Job: two cities picked earlier: the list holds the recruitments of both (one in a district of the first), not another city's. */
    @Test
    fun twoPickedCitiesListTheRecruitmentsOfBoth() {
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities += listOf(CommonEndpoints.City("510000", "1", "四川", "四川省"), CommonEndpoints.City("510100", "510000", "成都", "成都市"),
                CommonEndpoints.City("510107", "510100", "武侯区"), CommonEndpoints.City("510600", "510000", "德阳", "德阳市"))
        }
        postRecruitment("13900000101", "武侯区写字楼招木工两名", addressCode = "510107")
        postRecruitment("13900000102", "旌阳区厂房招木工一名", addressCode = "510600")
        postRecruitment("13900000103", "渝中区商场招木工三名", addressCode = "500100")
        signInThroughLoginPage("13811140101")
        SPCompatUtils.saveFindWorkSelectedCity(listOf(CityDataBean("510000", "510100", "成都"), CityDataBean("510000", "510600", "德阳")))

        val page = pageOf(startFromLauncher())
        fun rows() = page()?.mWorkListAdapter?.data.orEmpty().mapNotNull { it.work_info?.pro_description }.toSet()
        val both = setOf("旌阳区厂房招木工一名", "武侯区写字楼招木工两名")
        runCatching { waitFor("both cities' recruitments", 30_000, stepMs = 50) { rows().containsAll(both) && "渝中区商场招木工三名" !in rows() } }.onFailure {
            val asked = StandInServer.shared.exchanges().filter { e -> e.url.contains("jobs/list/") }.map { e -> e.url + " " + (StandInServer.shared.crypto.decrypt(e.body) ?: e.body) }
            throw AssertionError("shown ${rows()}, asked $asked", it)
        }
    }

    /** Job: a row's × (the backend's switch on) offers the reasons; the one picked takes the row off, and the list asks without it. */
    @Test
    fun aRowsCloseButtonFiltersTheRecruitmentOut() {
        CommonEndpoints.systemConfig["find_work_show_uninterested_close_button"] = "1"
        val pid = postRecruitment("13900000104", "江北区苗圃招杂工两名", addressCode = "500100")
        signInThroughLoginPage("13811140104")
        val main = startFromLauncher()
        val page = pageOf(main)
        fun position() = page()?.mWorkListAdapter?.data.orEmpty().indexOfFirst { it.work_info?.pid == pid }
        waitFor("the row and the switch", stepMs = 50) { position() >= 0 && SetupConfigManager.raw("find_work_show_uninterested_close_button") == "1" }

        val list = page()!!.mViewBinding.rvWork
        val close = onScreen(main) {
            list.findViewHolderForAdapterPosition(position() + page()!!.mWorkListAdapter!!.headerLayoutCount)?.itemView?.findViewById<View>(R.id.iv_work_card_close)
        }
        tap(main, close)
        // the reasons sheet: its first row, the recruitment's work type (不想找…的工作)
        var sheet: DialogFragment? = null
        waitFor("the reasons") { sheet = main.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull(); sheet?.dialog?.isShowing == true }
        val reasons = sheet!!.dialog!!.findViewById<RecyclerView>(R.id.rv_content).also { layOut(it) }
        val row = reasons.getChildAt(0)
        val t = SystemClock.uptimeMillis()
        reasons.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.left + row.width / 2f, row.top + row.height / 2f, 0))
        reasons.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, row.left + row.width / 2f, row.top + row.height / 2f, 0))
        waitFor("the row taken off") { position() < 0 }
        assertEquals(setOf(pid), WorkEndpoints.uninterested.values.single())
    }
}
