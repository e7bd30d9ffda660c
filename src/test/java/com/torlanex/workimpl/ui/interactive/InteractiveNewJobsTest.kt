package com.torlanex.workimpl.ui.interactive

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.openMessageTab
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.useStandInHosts
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.interactive.adapter.InteractiveJobListAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ApiRequest
import server.StandInServer

/** 消息 → 互动 → 新岗位: the new recruitments of the work types and places on the worker's card. */
@RunWith(RobolectricTestRunner::class)
class InteractiveNewJobsTest {

    @Before
    fun before() = freshSocketManager()

    @After
    fun after() = endChat()

    /** Job: a recruitment of the card's work type in its city is listed; one of another work type is not. */
    @Test
    fun newJobsAreTheRecruitmentsOfTheCardsWorkTypesAndPlaces() {
        useStandInHosts()
        val worker = "13800009981"
        signInThroughLoginPage(worker)
        // The handler is called in process with the worker's phone as the acting user, so the
        // update becomes that worker's card: work type 9401 in 510100.
        StandInServer.shared.routes.find("POST", "service/resume/update")!!.handler.handle(ApiRequest("POST", StandInServer.HOST, "service/resume/update",
            emptyMap(), emptyMap(), emptyMap(), JsonObject().apply { addProperty("work_types", "9401"); addProperty("expect_addr", "510100") }, worker))
        // Only this recruitment's work type, 9401, equals the card's. The one below, 9409, must
        // stay out of the list.
        postRecruitment("13800009982", "青羊区工地招木工两名", workType = "9401")
        postRecruitment("13800009983", "青羊区工地招电工一名", workType = "9409")

        val (main, tab) = openMessageTab()
        // getTabAt is zero-based, so index 2 selects the third tab.
        tab.requireView().findViewById<TabLayout>(com.jz.messageimpl.R.id.tab_layout).getTabAt(2)!!.select()
        var rows: RecyclerView? = null
        // Each poll lays out the window and searches the fragments again, because the interactive
        // fragment and its child views may not exist yet. The wait ends when the adapter's data is
        // not empty.
        waitFor("新岗位 listed", stepMs = 50) {
            layOut(main.get().window.decorView)
            rows = tab.childFragmentManager.fragments.filterIsInstance<InteractiveFragment>().firstOrNull { it.view != null }
                ?.childFragmentManager?.fragments?.mapNotNull { it.view?.findViewById<RecyclerView>(com.jz.workimpl.R.id.rv_new_jobs) }?.firstOrNull()
            (rows?.adapter as? InteractiveJobListAdapter)?.data.orEmpty().isNotEmpty()
        }
        // Reads the adapter's data rather than rows, and compares each job's description with the
        // posted text.
        val shown = (rows!!.adapter as InteractiveJobListAdapter).data.map { it.work_info?.pro_description }
        assertEquals(listOf("青羊区工地招木工两名"), shown)
    }
}
