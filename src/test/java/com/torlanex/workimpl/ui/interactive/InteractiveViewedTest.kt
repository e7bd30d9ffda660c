package com.torlanex.workimpl.ui.interactive

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.jz.scaffold.refresh.layout.JgjRefreshLayout
import com.jz.workimpl.R
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.openMessageTab
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.useStandInHosts
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.interactive.adapter.InteractiveListAdapter
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ApiRequest
import server.StandInServer

/** 消息 → 互动 → 我看过: the recruitments the worker opened, the end-of-list mark under their last page only. */
@RunWith(RobolectricTestRunner::class)
class InteractiveViewedTest {

    @Before
    fun before() = freshSocketManager()

    @After
    fun after() = endChat()

    /** Job: five opened end the list with its mark; twenty opened fill a page, and a pull-to-refresh takes the mark away. */
    @Test
    fun aRefreshToAFullPageTakesTheEndMarkAway() {
        useStandInHosts()
        val worker = "13800009991"
        signInThroughLoginPage(worker)
        // the worker opened recruitments' details
        fun open(pid: Long) = StandInServer.shared.routes.find("GET", "service/jobs/detail")!!.handler.handle(
            ApiRequest("GET", StandInServer.HOST, "service/jobs/detail", emptyMap(), mapOf("pid" to pid.toString()), emptyMap(), JsonObject(), worker))
        // postRecruitment returns each recruitment's pid. Twenty posts make the full page the
        // final check waits for.
        val pids = (1..20).map { postRecruitment("13800009992", "青羊区${it}号工地招木工两名") }
        pids.take(5).forEach { open(it) }

        val (main, tab) = openMessageTab()
        tab.requireView().findViewById<TabLayout>(com.jz.messageimpl.R.id.tab_layout).getTabAt(2)!!.select()
        var viewed: InteractiveViewedFragment? = null
        waitFor("我看过", stepMs = 50) {
            layOut(main.get().window.decorView)
            val interactions = tab.childFragmentManager.fragments.filterIsInstance<InteractiveFragment>().firstOrNull { it.view != null }
            // The pager is moved to its third page on every poll, without animation, so the viewed
            // fragment gets created. The wait ends once that fragment has a view.
            interactions?.requireView()?.findViewById<ViewPager2>(R.id.view_pager)?.setCurrentItem(2, false)
            viewed = interactions?.childFragmentManager?.fragments?.filterIsInstance<InteractiveViewedFragment>()?.firstOrNull { it.view != null }
            viewed != null
        }
        val adapter = viewed!!.requireView().findViewById<RecyclerView>(R.id.rv_viewed).adapter as InteractiveListAdapter<*>
        // Five rows is less than a page, so the list is expected to end with the footer mark.
        waitFor("five listed, the end mark under them", stepMs = 50) { adapter.data.size == 5 && adapter.footerLayout != null }

        // Opens the other fifteen, so twenty are viewed in total.
        pids.drop(5).forEach { open(it) }
        // autoRefresh reloads the list from its first page, which now returns twenty.
        viewed!!.requireView().findViewById<JgjRefreshLayout>(R.id.refresh_layout).autoRefresh()
        waitFor("a full page", stepMs = 50) { layOut(main.get().window.decorView); adapter.data.size == 20 }
        // With a full page loaded more may follow, so the footer must be gone.
        assertNull(adapter.footerLayout)
    }
}
