/*
 * Drives the subscribe pages under Robolectric against StandInServer. Each test first writes
 * backend state directly: work types, another user's recruitment, a session token for the user,
 * and an existing subscription made through WorkListRepository. It then starts the app from its
 * launcher, navigates by route and builds the started activity from the captured intent. The first
 * test moves a recommended work type into the subscription, commits it and checks what the server
 * stored. The second opens the subscription list's city sheet and checks that its last child lies
 * on screen; the base-URL mapper that both tests set is cleared after each one.
 */
package com.torlanex.workimpl.ui.subscribe

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jz.basic.network.ApiManager
import com.jz.common.interfaci.token.ITokenManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.new_base_ui.activity.SubscribeJobActivity
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.ui.activity.SubscribeWorkTypeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiRequest
import server.CommonEndpoints
import server.StandInServer
import server.WorkFindEndpoints

/** The subscribe page (订阅找活) on its route: the user's subscription, a recommended work type added, the change kept. */
@RunWith(RobolectricTestRunner::class)
class SubscribeWorkTypePageTest {

    /**
     * Runs after every test in the class, so the mapper that points API calls at the mapi host
     * does not outlive the test that set it.
     */
    @After
    fun plainHostOff() = ApiManager.setBaseUrlMapper(null)

    /**
     * Measures and lays out the list at a fixed 1080×1200 before reading its children, so rows are
     * bound without a real frame pass; only rows that fit in that height become children, so the
     * result is the visible rows rather than every adapter item.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1200)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Every row of both lists is expected to hold a tv_title TextView; a row without one throws
     * here instead of returning a title.
     */
    private fun title(row: View) = row.findViewById<TextView>(R.id.tv_title).text.toString()

    /** Job: the subscribe page, opened by its route from the started app, adds a recommended work type to the subscription. */
    @Test
    fun aRecommendedWorkTypeJoinsTheSubscription() {
        val server = StandInServer.startForApp()
        forgetEarlierViewModelFactory()
        val app = RuntimeEnvironment.getApplication()
        val phone = "13900000181"
        // workTypes is also read by the server's handlers, so it is written under its lock; 9411
        // and 9412 are the ids that the recruitment below and the subscription refer to.
        synchronized(CommonEndpoints.workTypes) { CommonEndpoints.workTypes[9411L] = "木工"; CommonEndpoints.workTypes[9412L] = "瓦工" }
        // another user's recruitment asks for both work types: the backend recommends the second with the first
        server.routes.find("POST", "service/jobs/publish")!!.handler.handle(ApiRequest("POST", StandInServer.HOST, "service/jobs/publish", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply {
            // The route's handler is called directly with the poster's phone as the user, so the
            // second account needs no session and no HTTP round trip.
            addProperty("pro_description", "成都新房装修招木工瓦工各两名"); addProperty("telphone", "13900000182")
            // The work_type value lists both ids separated by a comma, and its city matches the
            // subscription's city, which is what lets the page recommend 9412 beside the
            // subscribed 9411.
            addProperty("work_type", "9411,9412"); addProperty("address_code", "510100")
        }, "13900000182"))
        // Set after the direct handler call, which never goes through ApiManager; from here on the
        // app's requests go to StandInServer's mapi host.
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
        // The session is opened for the subscribing phone, so the repository call and the page act
        // as that user; `!!` fails at once if no ITokenManager provider is registered.
        ServiceHelper.getServiceProvider(ITokenManager::class.java)!!.writeToken(app, server.openSession(phone))
        // the user subscribed to 木工 in 成都, all day, before
        assertTrue(WorkListRepository.workSubscribeUpdate("9411", "510100", "1", 1).blockingFirst().success())

        val main = startFromLauncher()
        WorkARouteNavigationUtil.navigationSubscribeWorkType("")
        // The route may start the page from the application context or from the main activity, so
        // both shadows are checked, the application's first.
        val intent = shadowOf(app).nextStartedActivity ?: shadowOf(main).nextStartedActivity
        assertEquals(SubscribeWorkTypeActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(SubscribeWorkTypeActivity::class.java, intent).setup().get()

        val added = page.findViewById<RecyclerView>(R.id.work_add_recyclerview)
        val recommended = page.findViewById<RecyclerView>(R.id.work_recommend_recyclerview)
        // The lists fill asynchronously from the server, so the test polls every 50 ms until
        // exactly one added row and at least one recommended row are laid out.
        waitFor(stepMs = 50) { rows(added).size == 1 && rows(recommended).isNotEmpty() }
        assertEquals("木工", title(rows(added)[0]))
        assertEquals(listOf("瓦工"), rows(recommended).map { title(it) })
        // The push time "1" given to workSubscribeUpdate earlier is expected to read 全天 here.
        assertEquals("全天", page.findViewById<TextView>(R.id.tv_push_time_choose1).text.toString())

        // The assertion below reads the added list without waiting, so the click must move the
        // recommended type into it on the main thread.
        rows(recommended)[0].performClick()
        assertEquals(listOf("木工", "瓦工"), rows(added).map { title(it) })
        page.findViewById<View>(R.id.btn_commit).performClick()
        // The commit reaches the server off the main thread, so the test polls the stored
        // subscription under its lock until it holds two types; `!!` relies on the subscription
        // made before the page opened.
        waitFor(stepMs = 50) { synchronized(WorkFindEndpoints.subscriptions) { WorkFindEndpoints.subscriptions[phone]!!.workTypes.size } == 2 }
        val kept = synchronized(WorkFindEndpoints.subscriptions) { WorkFindEndpoints.subscriptions[phone]!! }
        // Order is checked: the earlier type 9411 first, then the added 9412, while the city and
        // push time stay as first subscribed.
        assertEquals(listOf(9411L, 9412L), kept.workTypes)
        assertEquals(listOf("510100"), kept.cities)
        assertEquals("1", kept.pushTime)
        waitFor(stepMs = 50) { page.isFinishing }
    }

    /** The subscription list's city sheet, with more cities than the screen holds: its 确定 still shows on the screen. */
    @Test
    fun theCitySheetKeepsItsConfirmOnScreen() {
        val server = StandInServer.startForApp()
        forgetEarlierViewModelFactory()
        val app = RuntimeEnvironment.getApplication()
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
        ServiceHelper.getServiceProvider(ITokenManager::class.java)!!.writeToken(app, server.openSession("13900000183"))
        // 10..40 gives 31 codes, 510110 to 510140, which is more than the sheet shows at once and
        // is why the button below must read 城市·31.
        assertTrue(WorkListRepository.workSubscribeUpdate("9411", (10..40).joinToString(",") { "5101$it" }, "1", 1).blockingFirst().success())

        startFromLauncher()
        WorkARouteNavigationUtil.navigationSubscribeWorkList()
        val page = Robolectric.buildActivity(SubscribeJobActivity::class.java, nextStarted(SubscribeJobActivity::class.java)).setup().get()
        waitFor("the cities") { page.findViewById<TextView>(com.torlanex.jlongg.R.id.select_city_btn).text.toString() == "城市·31" }
        page.findViewById<View>(com.torlanex.jlongg.R.id.select_city_layout).performClick()
        // Runs the posted work that shows the popup before the latest popup window is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The cast assumes the popup's content view is a ViewGroup; any other content fails with a
        // ClassCastException.
        val sheet = shadowOf(app).latestPopupWindow.contentView as ViewGroup
        // The confirm control is taken to be the sheet's last child.
        val confirm = sheet.getChildAt(sheet.childCount - 1)
        val at = IntArray(2).also { confirm.getLocationOnScreen(it) }
        // Height > 0 prevents an empty view from passing the bottom check; for example, a top at
        // 1700 and a height of 120 passes only if the decor view is at least 1820 high.
        assertTrue(confirm.height > 0 && at[1] + confirm.height <= page.window.decorView.height)
    }
}
