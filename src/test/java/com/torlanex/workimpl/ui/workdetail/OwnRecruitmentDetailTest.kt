/*
 * Tests the detail page of a recruitment seen by its own publisher. openOwnDetail is the shared
 * path: it signs in through the login page, posts a recruitment, passes the new pid to a callback
 * that can change server state, then opens the mine tab, taps 职位管理, waits for the first card and
 * builds the detail from the intent that card starts. Each test then acts on that detail: a view
 * recorded by calling the server's handler as another user, a refresh that opens a web page,
 * deletion after marking the recruitment full, an extension after moving its creation time back 28
 * days, and the bottom bar's list of fitting workers.
 */
package com.torlanex.workimpl.ui.workdetail

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.findworker.PossibleWorkerActivity
import com.torlanex.workimpl.ui.myrecruit.MyRecruitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.ApiRequest
import server.RecruitEndpoints
import server.StandInServer
import server.WorkEndpoints
import com.jz.common.webview.H5Activity
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import org.robolectric.shadows.ShadowDialog

/** One's own recruitment's detail, opened from the mine tab's 职位管理: its counts, the workers that may fit it, 刷新, 删除 and 延长招聘. */
@RunWith(RobolectricTestRunner::class)
class OwnRecruitmentDetailTest {

    /**
     * Runs before each test rather than once per class, so startForApp and
     * forgetEarlierViewModelFactory are repeated for every test.
     */
    @Before
    fun startBackend() {
        StandInServer.startForApp()
        forgetEarlierViewModelFactory()
    }

    /** [phone] signed in, [description] posted by them, their detail opened: mine tab → 职位管理 → the recruitment's card. */
    private fun openOwnDetail(phone: String, description: String, beforeOpening: (Long) -> Unit): WorkDetailActivity {
        val app = UclientApplication.getInstance()
        signInThroughLoginPage(phone)
        // Work type 9401 and city 510100 are the same for every recruitment here; the fit-workers
        // test depends on 9401 matching one published resume and not the other.
        val pid = postRecruitment(phone, description, workType = "9401", addressCode = "510100", linkman = "吴工")
        // The callback runs after posting but before any page is built, so whatever it changes on
        // the server (a view, the full status, the term) is what the detail first loads.
        beforeOpening(pid)
        // The main activity is built directly with the mine tab's extra instead of being started
        // from the launcher.
        val main = Robolectric.buildActivity(AppMainActivity::class.java, Intent(app, AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)).setup().get()
        main.findViewById<View>(com.jz.userimpl.R.id.ll_position).performClick()
        val mine = Robolectric.buildActivity(MyRecruitActivity::class.java, nextStarted(MyRecruitActivity::class.java)).setup().get()
        // The current ViewPager2 page's fragment is looked up by index among mParentFragment's
        // fragments, which assumes their order follows the pages; the function is re-run on each
        // call because the list fills asynchronously.
        fun row() = mine.mParentFragment.fragments.getOrNull(mine.findViewById<ViewPager2>(R.id.vp_recruit).currentItem)
            ?.view?.findViewById<RecyclerView>(R.id.rv_common)?.getChildAt(0)
        waitFor("the recruitment's card") { row() != null }
        // Taps the first card of the list.
        row()!!.performClick()
        return Robolectric.buildActivity(WorkDetailActivity::class.java, nextStarted(WorkDetailActivity::class.java)).setup().get()
    }

    /**
     * Collects the text of every TextView depth first, hidden ones included, which is why the
     * fit-workers test keeps only names ending in 师傅.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Job: another user looked at the recruitment; its publisher's detail shows the viewed/contacted block with that look. */
    @Test
    fun theDetailShowsWhoViewedIt() {
        // The detail route's handler is called with the pid as a query parameter and a second
        // phone as the user, so the server records one view by someone other than the publisher.
        val detail = openOwnDetail("13811190001", "简阳工业园招电焊工两名，包住") { pid ->
            // another worker opens the recruitment's detail
            StandInServer.shared.routes.find("GET", "service/jobs/detail")!!.handler.handle(
                ApiRequest("GET", StandInServer.HOST, "service/jobs/detail", emptyMap(), mapOf("pid" to pid.toString()), emptyMap(), JsonObject(), "13811190002"))
        }
        val block = detail.displayFragment.mViewBinding.workRemainderTimeTop
        fun viewed() = block.findViewById<TextView>(R.id.tv_show_num)
        // Both the block and its count view must be shown, since the block can appear before its
        // count is filled.
        waitFor("the viewed/contacted block") { block.isShown && viewed()?.isShown == true }
        assertEquals("1", viewed().text.toString())
        // No one contacted the recruitment in this test, so the contacted count stays at 0.
        assertEquals("0", block.findViewById<TextView>(R.id.tv_call_num).text.toString())
    }

    /** Job: 刷新 on one's hiring recruitment asks the annual package's rights, then the refresh, which, unpaid, opens the refresh card's page. */
    @Test
    fun anUnpaidRefreshOpensTheRefreshCardsPage() {
        val detail = openOwnDetail("13811190004", "简阳三岔湖招水电工两名") {}
        waitFor("刷新") { detail.mViewBinding.tvRefresh.isShown }
        detail.mViewBinding.tvRefresh.performClick()
        // orEmpty turns a missing URL into "", so the assertion below fails with an empty message
        // instead of a NullPointerException.
        val url = nextStarted(H5Activity::class.java).getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!.h5Url.orEmpty()
        assertTrue(url, url.contains("activity/jobRefresh"))
    }

    /** Job: a recruitment marked full offers 删除 on its detail; confirmed, it is gone and the page closes. */
    @Test
    fun aFullRecruitmentIsDeletedFromItsDetail() {
        val phone = "13811190005"
        // Filled from the callback, because openOwnDetail returns only the activity and the final
        // check needs the pid.
        var pid = 0L
        val detail = openOwnDetail(phone, "简阳石桥镇招搬运工四名") {
            pid = it
            // The full route is called as the publisher before the detail opens, so the detail
            // loads the recruitment already in that state and shows 删除.
            StandInServer.shared.routes.find("POST", "service/jobs/full")!!.handler.handle(ApiRequest("POST", StandInServer.HOST, "service/jobs/full",
                emptyMap(), emptyMap(), emptyMap(), JsonObject().apply { addProperty("pid", it); addProperty("status", 0) }, phone))
        }
        val bar = detail.findViewById<LinearLayout>(R.id.ll_bottom_mine)
        // The bar holds several buttons, so the delete button is found by its text among those
        // shown; a hidden one with the same text is skipped.
        fun delete() = (0 until bar.childCount).map { bar.getChildAt(it) }.firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == "删除" }
        waitFor("删除") { delete() != null }
        delete()!!.performClick()
        // Picks the last shown dialog that is still showing and has a bt_positive button; `last`
        // throws if no such dialog exists, which fails the test there.
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(com.jz.scaffold.R.id.bt_positive) != null }
            .findViewById<View>(com.jz.scaffold.R.id.bt_positive).performClick()
        waitFor("the page closed") { detail.isFinishing }
        // The server's job list is read under its lock; no job may keep the deleted pid.
        assertTrue(synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.none { it.pid == pid } })
    }

    /** Job: 延长招聘 on a recruitment with two days of its term left (paid: the test's own grant) gives it a new term; its detail keeps the employment type. */
    @Test
    fun anExtendedRecruitmentKeepsItsEmploymentType() {
        val phone = "13811190006"
        val detail = openOwnDetail(phone, "简阳东溪镇招杂工两名，兼职") { pid ->
            RecruitEndpoints.grantPaid(phone)
            // posted part-time 28 days ago
            synchronized(WorkEndpoints.jobs) {
                // The job is found by pid, then replaced in place, since the server's copy is what
                // the detail loads.
                val at = WorkEndpoints.jobs.indexOfFirst { it.pid == pid }
                val job = WorkEndpoints.jobs[at]
                // Every field is copied except createTime, moved back 28 × 86 400 = 2 419 200, so
                // createTime counts seconds, and employmentType, set to 2 for the final check.
                WorkEndpoints.jobs[at] = WorkEndpoints.Job(job.pid, job.uid, job.title, job.description, job.phone, job.linkman, job.cityCode,
                    job.cityName, job.address, job.workTypes, job.createTime - 28 * 86_400L, employmentType = 2)
            }
        }
        val extend = detail.displayFragment.mViewBinding.llExtendRecruit
        waitFor("延长招聘") { extend.isShown }
        extend.performClick()
        // The button hiding is taken as the sign that the server gave the recruitment a new term.
        waitFor("the new term") { !extend.isShown }
        // The reloaded recruitment's employment type must still be the 2 written before opening.
        assertEquals(2, detail.displayFragment.mWorkProject.choose_employment_type)
    }

    /** Job: 合适的人 in the bottom bar of one's hiring recruitment opens the workers that may fit it (sharing its work type). */
    @Test
    fun fitWorkersListTheWorkersOfTheRecruitmentsWorkType() {
        // Two resumes in the recruitment's city; only this one shares its work type 9401, and the
        // other has 9402, so just one name should be listed.
        postToStandIn("standin/resume/publish", mapOf("uid" to 8190001, "name" to "郑师傅", "city_code" to "510100", "work_type" to "9401", "work_type_name" to "木工"))
        postToStandIn("standin/resume/publish", mapOf("uid" to 8190002, "name" to "冯师傅", "city_code" to "510100", "work_type" to "9402", "work_type_name" to "电工"))
        val detail = openOwnDetail("13811190003", "简阳新城招木工三名，日结") {}
        val bar = detail.findViewById<LinearLayout>(R.id.ll_bottom_mine)
        fun fit() = (0 until bar.childCount).map { bar.getChildAt(it) }.firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == "合适的人" }
        waitFor("合适的人") { fit() != null }
        fit()!!.performClick()

        val started = nextStarted(PossibleWorkerActivity::class.java)
        val page = Robolectric.buildActivity(PossibleWorkerActivity::class.java, started).setup().get()
        val list = page.findViewById<View>(R.id.rc_worker_list)
        // Lays the list out before reading it, so its rows exist; filtering by the 师傅 suffix drops
        // every other label the rows hold.
        fun names() = list.also { layOut(it) }.let { texts(it) }.filter { it.endsWith("师傅") }
        waitFor("the fitting workers") { names().isNotEmpty() }
        assertEquals(listOf("郑师傅"), names())
    }
}
