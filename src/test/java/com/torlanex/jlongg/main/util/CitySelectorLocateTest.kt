package com.torlanex.jlongg.main.util

import android.view.View
import android.widget.TextView
import com.jz.basic.network.ApiManager
import com.jz.workimpl.R
import com.torlanex.jlongg.main.openFindWorkerCitySelector
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import server.CommonEndpoints
import server.StandInServer

/**
 * The city selector page's locate row, without the location permission: a tap asks the registered
 * location service for the network's city (AMap's IP location, the stand-in's, finding none here), whose
 * answer reaches the page.
 */
@RunWith(RobolectricTestRunner::class)
class CitySelectorLocateTest {

    @After
    fun plainHostOff() = ApiManager.setBaseUrlMapper(null)

    /** Job: from the launcher, the find-worker filter's city page; its locate row's tap is answered (no place), and the page keeps waiting for a pick. */
    @Test
    fun locateRowAsksTheLocationServiceAndHearsItsAnswer() {
        StandInServer.startForApp()
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities.clear()
            CommonEndpoints.cities += listOf(CommonEndpoints.City("510000", "1", "四川", "四川省"), CommonEndpoints.City("510100", "510000", "成都", "成都市"))
        }
        val page = openFindWorkerCitySelector().third

        val locate = page.findViewById<TextView>(com.jz.common.R.id.tv_city_location)
        assertEquals(View.VISIBLE, locate.visibility)
        assertEquals("定位当前城市", locate.text.toString())
        ShadowLog.clear()
        tap(page, locate)
        waitFor("the location service's answer", stepMs = 50) {
            ShadowLog.getLogsForTag("HCS_LOCATION_DEBUG").any { it.msg.contains("定位结果") }
        }
        assertEquals(listOf("=== 定位结果 status=false city=null ==="),
            ShadowLog.getLogsForTag("HCS_LOCATION_DEBUG").map { it.msg }.filter { it.contains("定位结果") || it.contains("网络定位失败") })
        // no place located: nothing picked, the page still open for a pick
        assertFalse(page.isFinishing)
        assertEquals(View.VISIBLE, locate.visibility)
    }
}
