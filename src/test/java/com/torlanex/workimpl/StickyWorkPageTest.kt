/*
 * Signs a user in, seeds StandInServer's static endpoint tables and opens StickyWorkActivity from
 * the intent the app itself starts, then clicks the pay or mass-message buttons and checks what
 * the server recorded. The server starts once for the class, so its tables are shared by both
 * tests. Each test therefore uses its own phone, and the second test removes its job and package
 * config when it ends. openStickyPage hands back the page together with the fragment's view model,
 * so tests can wait on the model's live data before clicking.
 */
package com.torlanex.workimpl

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jz.basic.databus.JgjDataBus
import com.jz.workimpl.R
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.DebugActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.sticky.StickyWorkActivity
import com.torlanex.workimpl.ui.sticky.navigationStickPage
import com.torlanex.workimpl.viewmodel.StickyRecruitmentPrivilegeViewmodel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ApiRequest
import server.CommonEndpoints
import server.MessageEndpoints
import server.RecruitEndpoints
import server.StandInServer
import server.WorkEndpoints
import server.WorkRepoEndpoints

/**
 * Sticking one's posted recruitment from the sticky page: paying leaves it unpaid; the user's annual package (the test's own
 * grant) sticks it. The page's 群发 tab shows the user's mass-message settings; 立即群发 stays unpaid.
 */
@RunWith(RobolectricTestRunner::class)
class StickyWorkPageTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    @Before
    fun forgetEarlierApplication() {
        forgetEarlierViewModelFactory()
        // The data bus is a static of the test process: pages earlier tests left open still listen on it.
        (JgjDataBus::class.java.getDeclaredField("channels").apply { isAccessible = true }.get(JgjDataBus.instance()) as MutableMap<*, *>).clear()
    }

    /** Opens the sticky page for [pid] as the program does, and waits until it can be paid. */
    private fun openStickyPage(pid: Long): Pair<StickyWorkActivity, StickyRecruitmentPrivilegeViewmodel> {
        // navigationStickPage only starts an activity. Robolectric records the intent instead of
        // launching it, so the next lines pick it up and build the page from it.
        navigationStickPage(pid)
        val intent = shadowOf(UclientApplication.getInstance()).nextStartedActivity
        assertEquals(StickyWorkActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(StickyWorkActivity::class.java, intent).setup().get()
        val fragment = page.supportFragmentManager.findFragmentByTag("StickyRecruitmentFragment")!!
        // Reads the view model from the fragment's own ViewModelStore, and the wait below polls
        // that model's live data.
        val packages = ViewModelProvider(fragment).get(StickyRecruitmentPrivilegeViewmodel::class.java)
        // Pay is clicked only after the buy info is ready and a pay amount has loaded.
        waitFor { packages.buyInfoReadiedLive.value == true && packages.payAmountLive.value != null }
        return page to packages
    }

    @Test
    fun stickingAPostedRecruitmentStaysUnpaidUntilTheUserHoldsTheAnnualPackage() {
        val phone = "13811130041"
        signInThroughLoginPage(phone)
        val pid = postRecruitment(phone, "成都高新区厂房招电工3名，日结", workType = "106")
        // One package on sale: 24 hours at originPrice 1200. The check below expects a pay amount
        // of 1200 cash, the same figure.
        WorkRepoEndpoints.stickyPrivileges.add(JsonObject().apply {
            addProperty("name", "置顶1天"); addProperty("hours", 24); addProperty("originPrice", 1200); addProperty("recommend", 1)
        })
        WorkRepoEndpoints.stickyNotes = "购买即同意《吉工家增值服务协议》"

        val (page, packages) = openStickyPage(pid)
        // The posted pid is a Long, while the view model holds an Int.
        assertEquals(pid.toInt(), packages.selectedRecruitmentLive.value?.pid)
        assertEquals(1200L, packages.payAmountLive.value?.cash)
        page.findViewById<View>(R.id.bt_pay_for_sticky).performClick()
        // The orders list is shared with the server's request handling, so it is read only while
        // synchronized on it. The wait ends once an order for this phone is recorded.
        waitFor { synchronized(CommonEndpoints.orders) { CommonEndpoints.orders.any { it.user == phone } } }
        val order = synchronized(CommonEndpoints.orders) { CommonEndpoints.orders.single { it.user == phone } }
        // The order's custom_param is JSON text that must contain the recruitment's pid, e.g.
        // "pid":<pid>.
        assertTrue(order.params["custom_param"]!!.contains("\"pid\":$pid"))
        assertFalse(order.paid)
        assertFalse(page.isFinishing)

        // The test grants the paid package and sets one annual use for the phone, which the
        // reopened page reports as annualConsumeNum 1.
        RecruitEndpoints.grantPaid(phone)
        synchronized(WorkRepoEndpoints.annualStickyUses) { WorkRepoEndpoints.annualStickyUses[phone] = 1 }
        // Reopening builds a new page and view model, so they read the changed tables.
        val (again, packagesAgain) = openStickyPage(pid)
        assertEquals(1, packagesAgain.payAmountLive.value?.annualConsumeNum)
        again.findViewById<View>(R.id.bt_pay_for_sticky).performClick()
        // This time the page finishes after pay, and the order count stays at 1, so no second
        // order was created.
        waitFor { again.isFinishing }
        assertTrue(again.isFinishing)
        assertEquals(1, synchronized(CommonEndpoints.orders) { CommonEndpoints.orders.count { it.user == phone } })
    }

    /**
     * Job: the sticky page with its 群发 tab, which only the developers' page (DebugActivity) opens, for its recruitment
     * 402506085: nothing in the app reaches that page, so the test starts it as one of the app's own pages. The tab shows
     * the user's greeting in use and WeChat number; 立即群发 is refused unpaid and no mass message is kept.
     */
    @Test
    fun theMassMessageTabShowsTheUsersSettingsAndStaysUnpaid() {
        val phone = "13811130042"
        signInThroughLoginPage(phone)
        // A fixed pid, added as a job owned by this phone's uid, so the page opened from
        // DebugActivity finds it.
        val pid = 402506085L
        synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.add(WorkEndpoints.Job(pid, WorkEndpoints.uidOf(phone), "招电工", "成都高新区厂房招电工3名，日结",
            phone, "吴工", "510100", "成都", "高新区", listOf(106L to "电工"), System.currentTimeMillis() / 1000)) }
        // Calls a route's handler directly as this phone's user, without HTTP. The !! fails the
        // test if the route is missing or the answer is null.
        fun call(method: String, path: String, body: JsonObject) = StandInServer.shared.routes.find(method, path)!!.handler
            .handle(ApiRequest(method, StandInServer.HOST, path, emptyMap(), emptyMap(), emptyMap(), body, phone))!!.asJsonObject
        // the user's own greeting, picked, and the WeChat number given for exchanges
        val greeting = call("POST", "service/chat/terms", JsonObject().apply {
            // Creates the user's own greeting term, and the returned greeting_id is then set as
            // the default greeting index, sent as a string.
            addProperty("action", 1); addProperty("term_type", 1); addProperty("content", "您好，电工还要人吗？") }).get("greeting_id").asLong
        call("POST", "service/user/info", JsonObject().apply { addProperty("chat_hi_word_default_word_idx", greeting.toString()) })
        call("PUT", "service/worker/info/worker", JsonObject().apply { addProperty("wechat", "wx_dian13") })
        // a mass-message package on sale (activity type 7)
        synchronized(MessageEndpoints.customConfigs) { MessageEndpoints.customConfigs["7"] = JsonObject().apply {
            add("privileges", JsonArray().apply { add(JsonObject().apply {
                addProperty("show_name", "50人"); addProperty("actual_price", "1500"); addProperty("equity_call_times", 50) }) })
        } }

        val debug = Robolectric.buildActivity(DebugActivity::class.java, Intent(UclientApplication.getInstance(), DebugActivity::class.java)).setup().get()
        // The button starts StickyWorkActivity, and nextStarted returns the intent it recorded.
        debug.findViewById<View>(com.torlanex.jlongg.R.id.bt_buy_top_recruitment).performClick()
        val page = Robolectric.buildActivity(StickyWorkActivity::class.java, nextStarted(StickyWorkActivity::class.java)).setup().get()
        waitFor("the 群发 tab") { page.findViewById<View>(R.id.bt_mass_on_tab).isShown }
        page.findViewById<View>(R.id.bt_mass_on_tab).performClick()
        val template = page.findViewById<EditText>(R.id.et_communication_template)
        // The settings load asynchronously, so the template is read only once it is filled.
        waitFor("the settings") { template.text.isNotEmpty() }
        assertEquals("您好，电工还要人吗？", template.text.toString())
        assertEquals("wx_dian13", page.findViewById<EditText>(R.id.et_wechat).text.toString())

        val confirm = page.findViewById<View>(R.id.tv_group_confirm)
        // Waits until the confirm button is both shown and enabled before clicking it.
        waitFor("立即群发") { confirm.isShown && confirm.isEnabled }
        confirm.performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "该服务需要付费开通" }
        // No mass message is kept for the pid.
        assertNull(synchronized(MessageEndpoints.massBombs) { MessageEndpoints.massBombs[pid] })
        // The config and job are removed because the class-wide server tables outlive this test.
        synchronized(MessageEndpoints.customConfigs) { MessageEndpoints.customConfigs.remove("7") }
        synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.removeAll { it.pid == pid } }
    }
}
