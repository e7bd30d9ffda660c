/*
 * Checks the city selector that the find-worker tab's filter opens, against a seeded two-province
 * city tree. Provinces fill one column and the tapped province's cities fill the other; the tapped
 * city goes back to the tab. rows lays a list out at a fixed size so its children exist, and tap
 * sends a real down/up touch at a row's centre and then drains the main looper. The base-URL
 * mapper is cleared after each test.
 */
package com.torlanex.workimpl.ui.cityselector

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.network.ApiManager
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.waitFor
import com.torlanex.workimpl.ui.findworker.FindWorkerFragment
import com.torlanex.jlongg.main.openFindWorkerCitySelector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.CommonEndpoints
import server.CommonEndpoints.City
import server.StandInServer

/**
 * The city selector page as the find-worker tab's filter opens it: the backend's city tree in the
 * columns, a tapped city handed back to the filter.
 */
@RunWith(RobolectricTestRunner::class)
class CitySelectorPageTest {

    @Before
    fun backend() {
        StandInServer.startForApp()
        synchronized(CommonEndpoints.cities) {
            // The list is cleared before the cities are added, so the columns show only these two
            // provinces.
            CommonEndpoints.cities.clear()
            CommonEndpoints.cities += listOf(City("510000", "1", "四川", "四川省"), City("510100", "510000", "成都", "成都市"),
                City("510600", "510000", "德阳", "德阳市"), City("110000", "1", "北京", "北京市"), City("110100", "110000", "北京", "北京市"))
        }
        forgetEarlierViewModelFactory()
    }

    @After
    fun plainHostOff() = ApiManager.setBaseUrlMapper(null)

    private fun rows(rv: RecyclerView): List<TextView> {
        // A RecyclerView creates no children until it is measured and laid out; 240×1200 gives
        // enough height for every seeded row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 240, 1200)
        return (0 until rv.childCount).map { rv.getChildAt(it) as TextView }
    }

    private fun tap(rv: RecyclerView, name: String) {
        // single requires exactly one row with this text.
        val row = rows(rv).single { it.text == name }
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up follows the down 40 ms later at the same point, so the list treats the pair as a
        // tap on the row.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0))
        // The click's work is posted to the main looper; idling runs it before the test reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Job: from the launcher, the find-worker tab's city filter opens the selector page; the city tapped there comes back as the filter's city. */
    @Test
    fun findWorkerFilterPicksACityOnTheSelectorPage() {
        val (main, request, page) = openFindWorkerCitySelector()
        val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORKER) as FindWorkerFragment

        // one city a tap: the provinces (the nation first), the first province's cities beside them
        val provinces = page.findViewById<RecyclerView>(com.jz.common.R.id.rv_province)
        val cities = page.findViewById<RecyclerView>(com.jz.common.R.id.rv_district)
        waitFor(stepMs = 50) { (provinces.adapter?.itemCount ?: 0) > 0 }
        // The nation row comes first, then the provinces in their seeded order.
        assertEquals(listOf("全国", "四川", "北京"), rows(provinces).map { it.text.toString() })
        tap(provinces, "四川")
        // The city column opens with a whole-province row, 全 + 四川, before the province's cities.
        assertEquals(listOf("全四川", "成都", "德阳"), rows(cities).map { it.text.toString() })
        tap(cities, "德阳")

        assertEquals(true, page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The page's result is handed to the main activity by hand, with the request code from
        // openFindWorkerCitySelector, so the tab receives it.
        shadowOf(main).receiveResult(request, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("德阳", tab.view!!.findViewById<TextView>(R.id.tv_work_area).text.toString())
    }
}
