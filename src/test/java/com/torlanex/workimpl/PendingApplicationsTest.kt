package com.torlanex.workimpl

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.jlongg.main.waitFor
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.ui.pending.WorkerPendingApplicationsActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiRequest
import server.RecruitEndpoints
import server.StandInServer

/**
 * A recruiter answers a worker's application from the program's start: the find-worker tab shows
 * 处理新报名 for the recruitment's two new applications, which opens the pending applications' cards;
 * 合适 answers the backend for one, then for the next card, and, the last one answered, the page shows it has none left.
 */
@RunWith(RobolectricTestRunner::class)
class PendingApplicationsTest {

    @Before
    fun startBackend() {
        // The server starts before every test here, so sign-ups from another test do not reach
        // this tab.
        StandInServer.startForApp()
        forgetEarlierViewModelFactory()
    }

    @Test
    fun recruiterAcceptsAnApplicationFromTheFindWorkerTab() {
        val app = UclientApplication.getInstance()
        val phone = "13811160004"
        signInThroughLoginPage(phone)
        val pid = PublishRecruitmentRepository.publishRecruitment(
            pro_description = "亦庄仓库招电工2名，日结", telphone = phone, address_code = "110100", work_type = "106",
        ).blockingFirst().data!!.work_info.id
        // The handler is called in-process rather than over the network; the !! calls fail the
        // test if the route is missing or the handler returns nothing, and id is the new
        // application's id.
        fun signUp(uid: Int, name: String) = StandInServer.shared.routes.find("POST", "standin/job/sign-up")!!.handler.handle(
            ApiRequest("POST", StandInServer.HOST, "standin/job/sign-up", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply {
                addProperty("pid", pid); addProperty("uid", uid); addProperty("name", name)
                addProperty("work_type", 106); addProperty("work_type_name", "电工")
            }, null))!!.asJsonObject.get("id").asLong
        // The two ids are kept so each answer can be checked against its own application.
        val first = signUp(700301, "赵师傅")
        val second = signUp(700302, "钱师傅")

        val main = Robolectric.buildActivity(AppMainActivity::class.java, Intent(app, AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_FIND_WORKER)).setup().get()
        // The tab is found by the fragment tag TAB_FIND_WORKER and looked up again on each call,
        // because its view appears only after the activity loads.
        fun tab() = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORKER)?.view
        // isShown is true only when every parent is visible too, so this waits until the 处理新报名
        // cell is actually displayed.
        waitFor { tab()?.findViewById<View>(R.id.ll_dealt_need)?.isShown == true }
        // The count must equal the two sign-ups made above.
        assertEquals("2", tab()!!.findViewById<TextView>(R.id.tv_dealt_num).text.toString())
        tab()!!.findViewById<View>(R.id.ll_dealt_need).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WorkerPendingApplicationsActivity::class.java.name, started.component?.className)

        val page = Robolectric.buildActivity(WorkerPendingApplicationsActivity::class.java, started).setup().get()
        val cards = page.findViewById<RecyclerView>(R.id.rv_pending_applications)
        // Cards load asynchronously, so this polls until the first one names the first applicant.
        waitFor { cards.getChildAt(0)?.findViewById<TextView>(R.id.tv_name)?.text?.toString() == "赵师傅" }
        assertEquals("电工", cards.getChildAt(0).findViewById<TextView>(R.id.tv_work_types).text.toString())
        // The page shows the recruitment's own text.
        assertEquals("亦庄仓库招电工2名，日结", page.findViewById<TextView>(R.id.tv_posts).text.toString())

        page.findViewById<View>(R.id.tv_accept).performClick()
        // The answer is 0 until the page reaches the backend; the test waits for any non-zero
        // value, then requires it to be 2.
        waitFor { RecruitEndpoints.signUpAnswer(first) != 0 }
        assertEquals(2, RecruitEndpoints.signUpAnswer(first))
        // the next card, seeded from the first one's next id, loads by that id and is answered in turn
        fun shownName() = (0 until cards.childCount).map { cards.getChildAt(it) }.firstOrNull { it.isShown }
            ?.findViewById<TextView>(R.id.tv_name)?.text?.toString()
        // stepMs 50 polls more often than the plain waits, so the switch to the second card is
        // caught quickly.
        waitFor("the second application's card", stepMs = 50) { shownName() == "钱师傅" }
        page.findViewById<View>(R.id.tv_accept).performClick()
        waitFor { RecruitEndpoints.signUpAnswer(second) != 0 }
        assertEquals(2, RecruitEndpoints.signUpAnswer(second))
        // The empty view appears only after the second, and last, answer.
        waitFor { page.findViewById<View>(R.id.empty_view).isShown }
        assertEquals("已处理完全部报名申请", page.findViewById<View>(R.id.empty_view).findViewById<TextView>(R.id.tv_empty_tips).text.toString())
    }
}
