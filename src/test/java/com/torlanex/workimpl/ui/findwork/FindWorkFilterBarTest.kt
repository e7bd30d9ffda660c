package com.torlanex.workimpl.ui.findwork

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.jz.common.city.bean.CityDataBean
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.workimpl.ui.cityselector.CitySelectorActivity
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkChildFragment
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer

/** The find-work list's filter bar, from the launcher: the city button and the sorts. */
@RunWith(RobolectricTestRunner::class)
class FindWorkFilterBarTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    private fun openList(): Pair<AppMainActivity, () -> FindWorkChildFragment?> {
        val main = startFromLauncher()
        val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
        val page = { home.childFragmentManager.fragments.filterIsInstance<FindWorkChildFragment>().firstOrNull() }
        waitFor("the list's rows", stepMs = 50) { page()?.mWorkListAdapter?.data.orEmpty().any { it.work_info != null } }
        return main to page
    }

    private fun rows(page: FindWorkChildFragment?) = page?.mWorkListAdapter?.data.orEmpty().mapNotNull { it.work_info?.pro_description }

    /** Job: 全国 opens the city selector page seeded with the list's cities; the city picked there becomes the button's word and the list's. */
    @Test
    fun theCityButtonPicksTheListsCity() {
        postRecruitment("13900000071", "德阳旌阳区厂房招电焊工两名", addressCode = "510600")
        val (main, page) = openList()
        val area = page()!!.mViewBinding.viewFilterWork.findViewById<TextView>(R.id.tv_work_area)
        assertEquals("全国", area.text.toString())

        area.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(CitySelectorActivity::class.java.name, request.intent.component?.className)
        assertEquals("findWork", request.intent.getStringExtra("citySelectorType"))
        // the selector page's own picking is CitySelectorPageTest's: here it hands back 德阳
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("cityDataList", arrayListOf(CityDataBean("510000", "510600", "德阳"))))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("德阳", area.text.toString())
        // the list's filter holds the city the next request is made for (a visitor's list does not refresh)
        assertEquals("510600", page()!!.mViewBinding.viewFilterWork.getSelectedCityCode())
    }

    /** Job: 最新 asks for its list, which loads, and no error toast shows. */
    @Test
    fun newestLoadsWithoutAnErrorToast() {
        postRecruitment("13900000073", "成都武侯区工地招钢筋工两名", addressCode = "510100")
        val (_, page) = openList()
        val bar = page()!!.mViewBinding.viewFilterWork
        val sort = R.id.tv_sort_newest
        ShadowToast.reset()
        val before = StandInServer.shared.exchanges().lastOrNull() // the stand-in keeps only the latest 100
        bar.findViewById<View>(sort).performClick()
        waitFor("the list asked again", stepMs = 50) { StandInServer.shared.exchanges().let { it.drop(it.indexOf(before) + 1) }.any { it.url.contains("service/jobs/list") } }
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) }
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(true, rows(page()).isNotEmpty())
        assertEquals(true, bar.findViewById<View>(sort).isSelected)
    }

    /** Job: 附近 asks for the nearby list (the place the list's city names), which answers, and no error toast shows. */
    @Test
    fun nearbyAsksForTheNearbyListWithoutAnErrorToast() {
        postRecruitment("13900000074", "成都青羊区写字楼招水电工一名", addressCode = "510100")
        val (_, page) = openList()
        val bar = page()!!.mViewBinding.viewFilterWork
        ShadowToast.reset()
        val before = StandInServer.shared.exchanges().lastOrNull() // the stand-in keeps only the latest 100
        bar.findViewById<View>(R.id.tv_sort_nearby).performClick()
        waitFor("the nearby list asked", stepMs = 50) { StandInServer.shared.exchanges().let { it.drop(it.indexOf(before) + 1) }.any { it.url.contains("service/jobs/list/nearby") } }
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) }
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(true, bar.findViewById<View>(R.id.tv_sort_nearby).isSelected)
        assertEquals(false, bar.findViewById<View>(R.id.tv_sort_newest).isSelected)
    }
}
