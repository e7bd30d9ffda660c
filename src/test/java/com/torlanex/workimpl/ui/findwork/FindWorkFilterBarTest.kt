package com.torlanex.workimpl.ui.findwork

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.jz.common.city.bean.CityDataBean
import com.jz.common.utils.CommonLocationInfo
import com.jz.common.utils.CommonLocationInfoUtil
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
import server.ApiRequest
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

    /** A recruitment of [phone]'s at [location] ("longitude,latitude"), posted straight to the stand-in's publish call. */
    private fun postAt(phone: String, description: String, location: String) {
        StandInServer.shared.routes.find("POST", "service/jobs/publish")!!.handler.handle(ApiRequest("POST", StandInServer.HOST, "service/jobs/publish",
            emptyMap(), emptyMap(), emptyMap(), JsonObject().apply {
                addProperty("pro_description", description); addProperty("telphone", phone); addProperty("work_type", "9401")
                addProperty("address_code", "510100"); addProperty("pro_location", location)
            }, phone))
    }

    /** Job: 附近 asks for the recruitments near where the phone was last located, nearest first, and no error toast shows. */
    @Test
    fun nearbyListsTheRecruitmentsNearThePhoneNearestFirst() {
        // the nearer one first: the newest list shows them the other way round, and so would a place without coordinates
        postAt("13900000074", "成都青羊区写字楼招水电工一名", "104.06,30.67")
        postAt("13900000075", "成都双流区工地招木工两名", "103.92,30.57")
        // the phone was located in 成都 before (the location service keeps its fix)
        CommonLocationInfoUtil.saveGpsLocationInfo(CommonLocationInfo(provinceCode = "510000", provinceName = "四川省", cityCode = "510100",
            cityName = "成都市", latitude = 30.68, longitude = 104.07))
        val (_, page) = openList()
        val bar = page()!!.mViewBinding.viewFilterWork
        ShadowToast.reset()
        bar.findViewById<View>(R.id.tv_sort_nearby).performClick()
        val nearestFirst = listOf("成都青羊区写字楼招水电工一名", "成都双流区工地招木工两名")
        waitFor("the nearby list", stepMs = 50) { rows(page()) == nearestFirst }
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) }
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(nearestFirst, rows(page()))
        assertEquals(true, bar.findViewById<View>(R.id.tv_sort_nearby).isSelected)
        assertEquals("成都市", bar.findViewById<TextView>(R.id.tv_work_area).text.toString())
    }
}
