package com.torlanex.workimpl.ui.findworkcardb

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.network.ApiManager
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.db.CityDataPoUtils
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.interfaci.token.ITokenManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.ui.findworkcardb.adapter.AddedWorkTypeBAdapter
import database.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.CommonEndpoints
import server.CommonEndpoints.City
import server.StandInServer
import server.WorkFindEndpoints
import java.util.concurrent.Executors

/** The optimized worker card page (优化找活名片): the find-work filter kept on the phone becomes the card the backend keeps. */
@RunWith(RobolectricTestRunner::class)
class FindWorkCardBPageTest {

    /**
     * Resets the host mapping after each test so the api or mapi host set here doesn't carry into
     * other tests.
     */
    @After
    fun plainHostOff() = ApiManager.setBaseUrlMapper(null)

    /** Job: the page (its route, as the app opens it) shows the kept filter's work type and city, and "完成" saves them as the user's card. */
    @Test
    fun keptFilterIsSavedAsTheCard() {
        val server = StandInServer.startForApp()
        forgetEarlierViewModelFactory()
        val app = RuntimeEnvironment.getApplication()
        ApiManager.setBaseUrlMapper { "http://api.${StandInServer.HOST}/" }
        // Cleared and reseeded under the list's lock, so the fetched tree holds exactly 四川 and 成都.
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities.clear()
            CommonEndpoints.cities += listOf(City("510000", "1", "四川", "四川省"), City("510100", "510000", "成都", "成都市"))
        }
        val rows = CityDataPoUtils.getCityDataPoList(CityDataRepo.getAllCityData().blockingFirst().data.list)
        // Writes the rows on a one-off thread. get waits for the write, and rethrows its failure,
        // before anything else runs.
        Executors.newSingleThreadExecutor().let { io -> io.submit { AppDatabase.instance.cityDataDao().flushCityDataList(rows) }.get(); io.shutdown() }
        // The 12 given as id is what the card's work_types must read after the save.
        SPCompatUtils.saveFindWorkFilterWorkType(listOf(WorkTypeDto(id = 12, pid = 1, level = 2, name = "瓦工")))
        // "510100" here matches the expect_addr checked at the end. The city tree stored above
        // also holds a 成都 under that code.
        SPCompatUtils.saveFindWorkSelectedCity(listOf(CityDataBean("510000", "510100", "成都")))
        // Switches host only after the city fetch, which used the api host.
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
        // Uses a phone number different from the other card test's, so the two tests' entries in
        // the shared cards map stay apart.
        ServiceHelper.getServiceProvider(ITokenManager::class.java)!!.writeToken(app, server.openSession("13900000072"))

        val main = startFromLauncher()
        WorkARouteNavigationUtil.navigationPublishWorkerCardB(main)
        // The route's start is only recorded on the shadow. The page is built from that intent so
        // the route's extras reach it.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(FindWorkCardBActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(FindWorkCardBActivity::class.java, intent).setup().get()

        assertEquals("成都", page.findViewById<TextView>(R.id.tv_select_city).text.toString())
        // Reads the adapter's data list instead of laid-out rows, so no measure or layout pass is
        // needed.
        val types = page.findViewById<RecyclerView>(R.id.rv_view_work_type).adapter as AddedWorkTypeBAdapter
        assertEquals(listOf("瓦工"), types.dataList.map { it.name })

        page.findViewById<View>(R.id.btn_finish).performClick()
        // The save is asynchronous. The test polls the cards map under its lock until this phone's
        // card exists.
        waitFor(stepMs = 50) { synchronized(WorkFindEndpoints.cards) { WorkFindEndpoints.cards["13900000072"] } != null }
        val card = synchronized(WorkFindEndpoints.cards) { WorkFindEndpoints.cards["13900000072"]!! }
        // Both fields are compared as one pair, so a failure message shows both values: 12 from
        // the saved filter and 510100 from the saved city.
        assertEquals("12" to "510100", card.get("work_types").asString to card.get("expect_addr").asString)
        // After the save, the page is expected to close itself. The test waits until isFinishing
        // turns true.
        waitFor(stepMs = 50) { page.isFinishing }
    }
}
