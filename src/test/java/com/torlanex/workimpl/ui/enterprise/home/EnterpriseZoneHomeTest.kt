package com.torlanex.workimpl.ui.enterprise.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.jz.workimpl.R
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.jlongg.main.waitFor
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ApiRequest
import server.StandInServer
import server.WorkDetailEndpoints

/**
 * The enterprise zone home (nothing in the program opens it: opened with the extras it reads): a
 * zone's recruitments under the zone's tabs, the bottom buttons by the company's standing; a
 * closed zone shows its notice and no pages.
 */
@RunWith(RobolectricTestRunner::class)
class EnterpriseZoneHomeTest {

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
    }

    private fun zone(id: Long, name: String, status: Int, workType: Long) {
        synchronized(WorkDetailEndpoints.zones) {
            // special_status 1 is the open zone and 0 the closed one in the tests below; the list
            // holds the zone's only work type.
            WorkDetailEndpoints.zones[id] = WorkDetailEndpoints.Zone(id, JsonObject().apply {
                addProperty("name", name); addProperty("worker_name", "工人名片"); addProperty("special_status", status)
            }, listOf(workType))
        }
    }

    private fun publish(phone: String, description: String, workType: Long) {
        // The handler is invoked in-process with the phone as the caller; !! fails if the route is
        // not registered.
        StandInServer.shared.routes.find("POST", "service/jobs/publish")!!.handler.handle(
            ApiRequest("POST", StandInServer.HOST, "service/jobs/publish", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply {
                addProperty("pro_description", description); addProperty("telphone", phone)
                addProperty("work_type", workType.toString()); addProperty("address_code", "510100")
            }, phone))
    }

    private fun open(specialId: Long): EnterpriseZoneHomeActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), EnterpriseZoneHomeActivity::class.java).putExtra("special_id", specialId)
        return Robolectric.buildActivity(EnterpriseZoneHomeActivity::class.java, intent).setup().get()
    }

    @Test
    fun aVerifiedCompanySeesTheZonesRecruitmentsUnderItsTabs() {
        val phone = "13811130061"
        signInThroughLoginPage(phone)
        zone(61, "中建三局专区", 1, 9761)
        synchronized(WorkDetailEndpoints.zones) {
            // Members are keyed by (zone id, phone) and guarded by the zones lock like the zones
            // themselves.
            WorkDetailEndpoints.zoneMembers[61L to phone] = JsonObject().apply { addProperty("company_verified", true) }
        }
        publish("13811130062", "成都天府新区中建项目招钢筋工十名，长期", 9761)
        // Work type 9762 is not zone 61's type, so this job must not appear in the zone's list.
        publish("13811130062", "成都武侯区装修招油漆工两名", 9762)

        val page = open(61)
        val tabs = page.findViewById<TabLayout>(R.id.tab_layout_content)
        waitFor { tabs.tabCount == 2 }
        assertEquals(listOf("中建三局专区", "工人名片"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val fragment = page.supportFragmentManager.fragments.filterIsInstance<EnterpriseZoneRecruitmentFragment>().single()
        var rows: List<WorkListEntity> = emptyList()
        waitFor {
            // rows is reassigned on each poll, so after the wait it holds the adapter's data that
            // ended the wait.
            rows = (fragment.view?.findViewById<RecyclerView>(R.id.rv_work)?.adapter as? EnterpriseZoneRecruitmentAdapter)?.data.orEmpty()
            rows.isNotEmpty()
        }
        // A row's description comes from work_info, or from project when work_info is null.
        assertEquals(listOf("成都天府新区中建项目招钢筋工十名，长期"), rows.map { (it.work_info ?: it.project)?.pro_description })
        // verified: the publish button, but no managing without publishing rights or VIP; no certification tip
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_bottom_btn).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_recruitment).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_manage_recruitment).visibility)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.ll_enterprise_auth).visibility)
    }

    @Test
    fun aClosedZoneShowsItsNoticeAndNoPages() {
        zone(62, "已关闭专区", 0, 9763)
        val page = open(62)
        val notice = page.findViewById<TextView>(R.id.tv_enterprise_special_close)
        waitFor { notice.visibility == View.VISIBLE }
        assertTrue(notice.visibility == View.VISIBLE)
        assertEquals(0, page.findViewById<TabLayout>(R.id.tab_layout_content).tabCount)
        // The closed zone's bottom bar is checked only as not visible, whether gone or invisible.
        assertFalse(page.findViewById<View>(R.id.ll_bottom_btn).visibility == View.VISIBLE)
    }
}
