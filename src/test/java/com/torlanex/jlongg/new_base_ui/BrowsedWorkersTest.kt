/*
 * Checks that a worker card an employer looked at is listed on the third tab of the contact
 * records page. The test publishes a worker's card by calling the StandInServer route directly,
 * signs in, and switches to the employer role through ChooseRolePlanBActivity. It then records a
 * view of the card by calling the resume detail route as that user. Finally it opens
 * ContactRecordActivity from the mine tab and polls MyBrowsedWorkerFragment's list until a row
 * appears, checking its name and close control.
 */
package com.torlanex.jlongg.new_base_ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jz.common.mamanger.UserManager
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.new_base_ui.activity.ContactRecordActivity
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.collection.fragment.MyBrowsedWorkerFragment
import com.torlanex.workimpl.ui.activity.ChooseRolePlanBActivity
import com.jz.scaffold.refresh.common.CommonRefreshLayoutContainer
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.ApiRequest
import server.StandInServer

/** An employer's contact records (the mine tab's 联系记录): the third tab lists the worker cards they looked at. */
@RunWith(RobolectricTestRunner::class)
class BrowsedWorkersTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The backend is started once for the whole class, before any test runs.
            StandInServer.startForApp()
        }
    }

    @Test
    fun aWorkerCardLookedAtIsListedAmongTheBrowsedWorkers() {
        // View models left from an earlier test are dropped, so the pages below load fresh.
        forgetEarlierViewModelFactory()
        // The worker card for uid 700031 is published in-process; the same uid is later passed to
        // the detail route.
        StandInServer.shared.routes.find("POST", "standin/resume/publish")!!.handler.handle(
            ApiRequest("POST", StandInServer.HOST, "standin/resume/publish", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply {
                addProperty("uid", 700031); addProperty("name", "吴师傅"); addProperty("city_code", "510100")
                addProperty("work_type", "9301"); addProperty("work_type_name", "电工")
            }, null))
        val phone = "13811130091"
        signInThroughLoginPage(phone)
        val main = Robolectric.buildActivity(AppMainActivity::class.java,
            Intent(UclientApplication.getInstance(), AppMainActivity::class.java).putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)).setup().get()
        // the user turns employer (我想招工人)
        main.findViewById<View>(com.jz.userimpl.R.id.tv_switch_role).performClick()
        // The role page is built from the intent the switch button started, and cl_boss picks the
        // employer side.
        Robolectric.buildActivity(ChooseRolePlanBActivity::class.java, nextStarted(ChooseRolePlanBActivity::class.java)).setup().get()
            .findViewById<View>(R.id.cl_boss).performClick()
        // The role change completes asynchronously, so the view is recorded only after the role
        // reads 2.
        waitFor("the employer's role") { UserManager.getUserRole() == 2 }
        // and looks at the worker's card (the card is a web page; it asks the card's detail)
        StandInServer.shared.routes.find("GET", "service/resume/detail")!!.handler.handle(
            ApiRequest("GET", StandInServer.HOST, "service/resume/detail", emptyMap(), mapOf("uid" to "700031"), emptyMap(), JsonObject(), phone))

        // The contact records entry only starts an intent, and the next line builds
        // ContactRecordActivity from it.
        main.findViewById<View>(com.jz.userimpl.R.id.univ_contact_record).performClick()
        val page = Robolectric.buildActivity(ContactRecordActivity::class.java, nextStarted(ContactRecordActivity::class.java)).setup().get()
        // The list is found afresh on each call because the fragment may not be attached yet;
        // layOut gives the RecyclerView children to count.
        fun rows(): RecyclerView? = page.supportFragmentManager.fragments.filterIsInstance<MyBrowsedWorkerFragment>().firstOrNull()
            ?.view?.findViewById<CommonRefreshLayoutContainer>(R.id.common_refresh_view)?.recyclerView?.also { layOut(it) }
        // Waits for the asynchronously loaded list, using a larger limit (20_000) than the calls
        // without one.
        waitFor("the browsed worker", 20_000) { (rows()?.childCount ?: 0) > 0 }
        val row = rows()!!.getChildAt(0)
        // The first row must name the worker whose card was viewed.
        assertEquals("吴师傅", row.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.iv_item_close).visibility)
    }
}
