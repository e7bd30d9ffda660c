/*
 * Tests ContactRecordMoreJobActivity, the page listing another user's recruitments, opened through
 * the IWorkInAppService that ServiceHelper provides. publish posts recruitments to the backend's
 * publish route as the given phone. openMoreJobs calls openMoreJobPage, builds the activity from
 * the intent it started and waits until the adapter holds more than one item. adapterOf reaches
 * the ContactRecordMoreJobAdapter behind the refresh container. One test checks checkMoreJob, the
 * title, the order and the footer for a short list; the other checks that a full page of 20 hides
 * the footer and that loadMore appends the rest.
 */
package com.torlanex.jlongg.new_base_ui

import android.view.View
import android.widget.TextView
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.worki.iservice.IWorkInAppService
import com.google.gson.JsonObject
import com.jz.scaffold.navbar.NavbarView
import com.jz.scaffold.refresh.common.CommonRefreshLayoutContainer
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.new_base_ui.activity.ContactRecordMoreJobActivity
import com.torlanex.jlongg.new_base_ui.adapter.ContactRecordMoreJobAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiRequest
import server.StandInServer

/**
 * Another user's recruitments (the page IWorkInAppService.openMoreJobPage opens by its route): the
 * recruitments a user publishes on the stand-in backend, newest first, under the user's name.
 */
@RunWith(RobolectricTestRunner::class)
class ContactRecordMoreJobTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    /**
     * The handler is called with the phone as the requesting user, so the recruitment is kept
     * under that phone's user.
     */
    private fun publish(phone: String, linkman: String, description: String) {
        StandInServer.shared.routes.find("POST", "service/jobs/publish")!!.handler.handle(
            ApiRequest("POST", StandInServer.HOST, "service/jobs/publish", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply {
                addProperty("pro_description", description); addProperty("telphone", phone)
                addProperty("work_type", "9301"); addProperty("address_code", "510100"); addProperty("linkman_name", linkman)
            }, phone))
    }

    /**
     * A getter, so each use asks ServiceHelper again; !! fails the test if no provider is
     * registered.
     */
    private val service get() = ServiceHelper.getServiceProvider(IWorkInAppService::class.java)!!

    /** Opens the page through the service the start registers (IWorkInAppService), and waits for the first page. */
    private fun openMoreJobs(uid: String): ContactRecordMoreJobActivity {
        service.openMoreJobPage(uid)
        // openMoreJobPage starts the page by intent, and that intent is the application's next
        // started activity.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val page = Robolectric.buildActivity(ContactRecordMoreJobActivity::class.java, intent).setup().get()
        // The count includes the footer, so more than one item means at least one recruitment has
        // loaded; two recruitments give 3.
        waitFor { adapterOf(page).itemCount > 1 }
        return page
    }

    private fun adapterOf(page: ContactRecordMoreJobActivity) =
        page.findViewById<CommonRefreshLayoutContainer>(R.id.common_refresh_view).recyclerView.adapter as ContactRecordMoreJobAdapter

    /** Job: the page lists only that user's recruitments, newest first, titled with the user's name; a short list ends with the footer. */
    @Test
    fun showsTheUsersRecruitmentsUnderTheirName() {
        // Two recruitments come from one phone and one from another, so the list has to filter by
        // user.
        publish("13900000031", "王老板", "成都高新区厂房招电工两名，日结")
        publish("13900000032", "李老板", "重庆江北招木工三名，包住")
        publish("13900000031", "王老板", "成都武侯区装修招油漆工一名")

        // checkMoreJob must be true for a phone with recruitments and false for a phone with none.
        assertTrue(service.checkMoreJob("13900000031")!!.blockingFirst())
        assertFalse(service.checkMoreJob("13900000039")!!.blockingFirst())
        val page = openMoreJobs("13900000031")

        assertEquals("王老板的岗位信息", page.findViewById<NavbarView>(R.id.title_layout).navbarTitleText.toString())
        val list = page.findViewById<CommonRefreshLayoutContainer>(R.id.common_refresh_view).recyclerView
        // An exact 720×2000 measure and layout creates view holders for the first positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 2000)
        val titles = (0 until 2).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_job_title).text.toString() }
        // The later publish comes first (newest first), and both titles show their first 12
        // characters, so 成都武侯区装修招油漆工一名 reads 成都武侯区装修招油漆工一.
        assertEquals(listOf("成都武侯区装修招油漆工一", "成都高新区厂房招电工两名"), titles)
        // Two recruitments plus the footer item.
        assertEquals(3, adapterOf(page).itemCount)
        // A list shorter than a page ends with its footer visible.
        assertEquals(View.VISIBLE, adapterOf(page).footerLayout.visibility)
    }

    /** A full page (20) leaves loading on with the footer hidden; the next page is appended and ends the list. */
    @Test
    fun aFullPageLoadsTheNextOne() {
        (1..21).forEach { publish("13900000033", "赵老板", "绵阳涪城区招小工第${it}批，长期") }

        // 21 recruitments are published, one more than a page of 20.
        val page = openMoreJobs("13900000033")
        val adapter = adapterOf(page)
        // The first page holds 20 rows plus the footer item, and the footer stays gone while more
        // may load.
        assertEquals(20 + 1, adapter.itemCount)
        assertEquals(View.GONE, adapter.footerLayout.visibility)

        // The next page is requested on the view model directly, not by scrolling.
        page.mViewModel.loadMore()
        waitFor { adapter.itemCount > 21 }
        // The second page adds the 21st recruitment; being short, it shows the footer.
        assertEquals(21 + 1, adapter.itemCount)
        assertEquals(View.VISIBLE, adapter.footerLayout.visibility)
    }
}
