/*
 * Drives the city selector dialog against a city table filled from the server's tree. Limits are
 * two places in total, one province-wide pick and one city pick, and each "全…" item stands for a
 * whole province. The rows helper idles the main looper, then measures and lays out a list at a
 * fixed size so its view holders exist. names reads each row's text, and tap clicks the row with a
 * given text. The listener counts limit tips and records the codes handed back on confirm.
 */
package com.jz.common.city

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.network.ApiManager
import com.jz.common.R
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.db.CityDataPoUtils
import com.jz.common.city.repo.CityDataRepo
import com.torlanex.jlongg.main.startFromLauncher
import database.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.CommonEndpoints
import server.CommonEndpoints.City
import server.StandInServer
import java.util.concurrent.Executors

/**
 * A page picks places with the city selector (as the sticky pages do: a limit in all and one per
 * level) from the city table the backend's tree filled: a province's cities open under it, a city
 * past its level's limit is refused with the page's tip, "全…" picks the province, "确定" hands back
 * the places picked.
 */
@RunWith(RobolectricTestRunner::class)
class CitySelectorDialogTest {

    /**
     * This test sets the mapper itself, so it is cleared after each test.
     */
    @After
    fun plainHostOff() = ApiManager.setBaseUrlMapper(null)

    private fun rows(dialog: CitySelectorDialog, id: Int): RecyclerView {
        // Idling first lets pending adapter updates and dialog posts run before the list is
        // measured.
        shadowOf(Looper.getMainLooper()).idle()
        val rv = dialog.findViewById<RecyclerView>(id)!!
        // Without a measure and layout pass, RecyclerView creates no children, and
        // findViewHolderForAdapterPosition finds nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 240, 1200)
        return rv
    }

    /**
     * This expects every row to be laid out within the 1200-pixel height and each row's itemView
     * to be a TextView.
     */
    private fun names(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { (rv.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString() }

    private fun tap(dialog: CitySelectorDialog, id: Int, name: String) {
        val rv = rows(dialog, id)
        // A name that is not shown gives indexOf -1, which matches no holder, so the !! fails the
        // test.
        rv.findViewHolderForAdapterPosition(names(rv).indexOf(name))!!.itemView.performClick()
    }

    @Test
    fun picksWithinTheLimitsAndHandsThePlacesBack() {
        StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { "http://api.${StandInServer.HOST}/" }
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities.clear()
            CommonEndpoints.cities += listOf(City("510000", "1", "四川", "四川省"), City("510100", "510000", "成都", "成都市"),
                City("110000", "1", "北京", "北京市"), City("110100", "110000", "北京", "北京市"))
        }
        // The same fetch and conversion as in CityDataTest, here for four entries.
        val rows = CityDataPoUtils.getCityDataPoList(CityDataRepo.getAllCityData().blockingFirst().data.list)
        // get blocks until the table is written, so the dialog reads filled rows.
        Executors.newSingleThreadExecutor().let { io -> io.submit { AppDatabase.instance.cityDataDao().flushCityDataList(rows) }.get(); io.shutdown() }
        val app = RuntimeEnvironment.getApplication()
        val page = startFromLauncher()

        var tips = 0
        val picked = mutableListOf<List<String>>()
        val dialog = CitySelectorDialog(page)
        // Two places in total, one province-level pick, one city pick, "全…" items shown, and two
        // list levels (province and city).
        dialog.configCitySelectorParams(CitySelectorParams.Builder().setSelectorMaxNum(2).setSelectorProvinceMaxNum(1).setSelectorCityMaxNum(1)
            .setShowAllCityItem(true).setListLevel(2).build())
        dialog.showCitySelector(object : ICitySelectorListener {
            override fun selectedCityDataList(cityDataList: MutableList<CityDataBean>) { picked += cityDataList.map { it.code } }
            override fun configReachedSelectorMaxNumTips() { tips++ }
        })
        dialog.show()

        // Provinces appear in server order.
        assertEquals(listOf("四川", "北京"), names(rows(dialog, R.id.rv_province)))
        // The first province is open by default, with its "全…" item first.
        assertEquals(listOf("全四川", "成都"), names(rows(dialog, R.id.rv_city)))
        // Trace: 成都 is taken, which uses the single city pick.
        tap(dialog, R.id.rv_city, "成都")
        tap(dialog, R.id.rv_province, "北京")
        // A second city is refused, which shows tip 1.
        tap(dialog, R.id.rv_city, "北京")
        assertEquals("a second city is past the cities' limit", 1, tips)
        // 全北京 uses the province pick and reaches the total of two.
        tap(dialog, R.id.rv_city, "全北京")
        tap(dialog, R.id.rv_province, "四川")
        // A second province-wide pick is refused, which shows tip 2.
        tap(dialog, R.id.rv_city, "全四川")
        assertEquals("a second province is past the provinces' limit, and 成都 stays picked", 2, tips)
        dialog.findViewById<View>(R.id.tv_city_confirm)!!.performClick()
        // One confirm hands back one list: the city 成都 and the province 北京, in pick order.
        assertEquals(listOf(listOf("510100", "110000")), picked)
    }
}
