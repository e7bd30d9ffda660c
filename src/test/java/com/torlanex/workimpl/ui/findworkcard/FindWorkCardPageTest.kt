package com.torlanex.workimpl.ui.findworkcard

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.network.ApiManager
import com.jz.common.city.CitySelectorDialog
import com.jz.common.city.db.CityDataPoUtils
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.interfaci.token.ITokenManager
import com.jz.scaffold.edittext.CommonSearchEditTextContainer
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.database.dao.DaoOfWorkProvider
import database.AppDatabase
import org.junit.After
import com.torlanex.jlongg.main.workTypeNode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.CommonEndpoints
import server.CommonEndpoints.City
import server.StandInServer
import server.WorkFindEndpoints
import java.util.concurrent.Executors

/** The worker card page (完善发布名片): a work type found by name and a city picked make the card the backend keeps. */
@RunWith(RobolectricTestRunner::class)
class FindWorkCardPageTest {

    /**
     * Clears the URL mapper that the test sets, so later tests in the same process start from the
     * default host routing.
     */
    @After
    fun plainHostOff() = ApiManager.setBaseUrlMapper(null)

    /**
     * Runs block on a fresh single-thread executor and waits for its result before shutting the
     * executor down, which keeps the table writes off the test's own thread. Future.get rethrows a
     * failure of block as an ExecutionException, so a failed write fails the test.
     */
    private fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().let { io -> io.submit(block).get().also { io.shutdown() } }

    /** Job: the card page (its route, as the app opens it) saves the picked work type and city as the user's card on the backend. */
    @Test
    fun cardPageSavesTheFoundWorkTypeAndThePickedCity() {
        // Keeps the started server, because its openSession issues the token that is written
        // further down.
        val server = StandInServer.startForApp()
        forgetEarlierViewModelFactory()
        val app = RuntimeEnvironment.getApplication()
        // the backend's city tree in the city table, the work type tree in its table
        ApiManager.setBaseUrlMapper { "http://api.${StandInServer.HOST}/" }
        // The city list is shared and guarded by its own lock. It is cleared first so entries left
        // by other tests don't reach the tree. The 成都 entry's second field equals the 四川 entry's
        // first field.
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities.clear()
            CommonEndpoints.cities += listOf(City("510000", "1", "四川", "四川省"), City("510100", "510000", "成都", "成都市"))
        }
        // Fetches the city tree through the repo over the api host mapped just above.
        // blockingFirst waits for the first emission, and its list becomes the rows for the local
        // city table.
        val rows = CityDataPoUtils.getCityDataPoList(CityDataRepo.getAllCityData().blockingFirst().data.list)
        onIo { AppDatabase.instance.cityDataDao().flushCityDataList(rows) }
        onIo {
            // Stores 建筑 with two children. Only 木工 contains 木, so the search below has exactly one
            // hit. refreshCache runs after the flush so the service reads the new rows.
            ServiceHelper.getServiceProvider(DaoOfWorkProvider::class.java)!!.getWorkTypeV2Dao(app)
                .flushWorkTypes(listOf(workTypeNode(1, 1, 0, "建筑"), workTypeNode(11, 2, 1, "木工"), workTypeNode(12, 2, 1, "瓦工")))
            WorkTypeService(app).refreshCache()
        }
        // Switches to the mapi host for the rest of the test. This must come after the city fetch,
        // which needed the api host.
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
        // The token is written before the page starts, so its save carries the session of
        // 13900000071. That is the key the card is read back under.
        ServiceHelper.getServiceProvider(ITokenManager::class.java)!!.writeToken(app, server.openSession("13900000071"))

        val main = startFromLauncher()
        WorkARouteNavigationUtil.navigationPublishWorkerCardA(main)
        // The navigation helper only records the start on the shadow. The test checks that it
        // targets FindWorkCardActivity, then builds the page from that same intent so any extras
        // the route adds reach it.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(FindWorkCardActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(FindWorkCardActivity::class.java, intent).setup().get()

        page.findViewById<CommonSearchEditTextContainer>(R.id.et_search_container).editText.setText("木")
        val found = page.findViewById<RecyclerView>(R.id.rv_search_work_type)
        // Polls every 50 ms until the adapter has items and at least one row has been laid out, so
        // getChildAt(0) below exists.
        waitFor(stepMs = 50) { (found.adapter?.itemCount ?: 0) > 0 && found.childCount > 0 }
        val row = found.getChildAt(0)
        assertEquals("木工", row.findViewById<TextView>(R.id.tv_work_type_name).text.toString())
        tap(page, row.findViewById(R.id.tv_item_add_work_type))
        // The add button's label turns to 已添加 once the type is added. It is read through the view
        // holder at position 0, so a rebound row is still found.
        waitFor(stepMs = 50) { found.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_item_add_work_type)?.text == "已添加" }
        val added = page.findViewById<RecyclerView>(R.id.rv_added_work_type)
        waitFor(stepMs = 50) { added.childCount == 1 }
        assertEquals("木工", added.getChildAt(0).findViewById<TextView>(R.id.tv_work_type_name).text.toString())

        page.findViewById<CommonSearchEditTextContainer>(R.id.et_search_container).editText.setText("")
        page.findViewById<View>(R.id.fl_select_desired_work_city).performClick()
        // The most recent dialog must be the city selector, or the cast fails. Idling the main
        // looper runs the work the dialog posted when it was shown.
        val dialog = ShadowDialog.getLatestDialog() as CitySelectorDialog
        shadowOf(Looper.getMainLooper()).idle()
        val cities = dialog.findViewById<RecyclerView>(com.jz.common.R.id.rv_city)!!
        // The dialog's list gets no size on its own here. Measuring it exactly at 240 by 1200 and
        // laying it out creates the rows, so getChildAt can find 成都. single fails if no row, or
        // more than one row, reads 成都.
        cities.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        cities.layout(0, 0, 240, 1200)
        (0 until cities.childCount).map { cities.getChildAt(it) as TextView }.single { it.text == "成都" }.performClick()
        dialog.findViewById<View>(com.jz.common.R.id.tv_city_confirm)!!.performClick()
        assertEquals("成都", page.findViewById<TextView>(R.id.tv_desired_work_city_info).text.toString())

        page.findViewById<View>(R.id.btn_finish).performClick()
        // Finish sends the save asynchronously, so the shared cards map is polled under its lock
        // until an entry for the phone appears.
        waitFor(stepMs = 50) { synchronized(WorkFindEndpoints.cards) { WorkFindEndpoints.cards["13900000071"] } != null }
        val card = synchronized(WorkFindEndpoints.cards) { WorkFindEndpoints.cards["13900000071"]!! }
        // "11" is the first argument of the 木工 node, and "510100" is the first field of the 成都
        // city entry. The card holds the ids of what was picked, not the names.
        assertEquals("11", card.get("work_types").asString)
        assertEquals("510100", card.get("expect_addr").asString)
    }
}
