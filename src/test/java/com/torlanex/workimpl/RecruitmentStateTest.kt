package com.torlanex.workimpl

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.jz.workimpl.R
import com.torlanex.jlongg.main.openListedRecruitment
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.bean.workdetail.isHiring
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.ui.myrecruit.MyRecruitActivity
import com.torlanex.workimpl.ui.publishrecruit.manager.GenerateWaitPublishManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiRequest
import server.StandInServer
import server.WorkEndpoints

/**
 * A recruitment's state as the backend keeps it: the publish form left with its content (pending stage 1)
 * is a draft, not live, listed under 待发布 and known to its detail, and publishing it by its id keeps the
 * pid, with the account's phone when the text held none; a recruitment marked full or stopped shows so on its detail.
 */
@RunWith(RobolectricTestRunner::class)
class RecruitmentStateTest {

    @Before
    fun startBackend() {
        StandInServer.startForApp()
        forgetEarlierViewModelFactory()
    }

    private fun newest() = WorkListRepository.getFindJobListFromNewest("110100", null, null, null, 1).blockingFirst().data?.list.orEmpty()

    @Test
    fun aDraftLeftOnTheFormIsListedAsPendingAndPublishedUnderItsPid() {
        val app = UclientApplication.getInstance()
        val phone = "13811150001"
        val text = "北京大兴物流园招叉车司机2名，有证优先"
        signInThroughLoginPage(phone)
        // what the publish form saves when the user leaves it (no number in the text: none is sent)
        GenerateWaitPublishManager.generateWaitPublish(mapOf(
            "pro_description" to text, "address_code" to "110100", "work_type" to "106", "pending_stage" to 1, "employment_type" to 1,
        ))
        waitFor { GenerateWaitPublishManager.disposable == null }
        assertTrue(newest().none { it.work_info?.pro_description == text })

        // mine tab → 职位管理 → 待发布
        val main = Robolectric.buildActivity(AppMainActivity::class.java, Intent(app, AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)).setup().get()
        main.findViewById<View>(com.jz.userimpl.R.id.ll_position).performClick()
        val page = Robolectric.buildActivity(MyRecruitActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        page.findViewById<ViewPager2>(R.id.vp_recruit).currentItem = 2
        fun row(): View? = page.mParentFragment.fragments[2].view?.findViewById<RecyclerView>(R.id.rv_common)?.let { list ->
            layOut(list)
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tv_title)?.text?.toString() == text.take(12) }
        }
        waitFor("the draft under 待发布") { row() != null }

        // the draft's detail is known to its owner; publishing it by its id (as the form does from a draft) keeps its pid
        val saved = StandInServer.shared.exchanges().last { it.url.endsWith("service/jobs/publish") }.answer
        val draftPid = com.google.gson.JsonParser.parseString(saved).asJsonObject.getAsJsonObject("data").getAsJsonObject("work_info").get("pid").asLong
        assertEquals(7, WorkRelatedRepository.getRecruitmentDetail(draftPid.toString()).blockingFirst().data!!.project!!.status)
        val published = PublishRecruitmentRepository.publishRecruitment(pro_description = text, address_code = "110100", work_type = "106", id = draftPid.toInt())
            .blockingFirst().data!!.work_info
        assertEquals(draftPid, published.pid)
        val detail = WorkRelatedRepository.getRecruitmentDetail(draftPid.toString()).blockingFirst().data!!.project!!
        assertEquals(phone, detail.telphone)
        assertEquals(1, detail.status)
        assertTrue(newest().any { it.work_info?.pid == draftPid })
    }

    /** The publisher's own call to the stand-in's route [path] with [body]. */
    private fun asPublisher(phone: String, path: String, vararg body: Pair<String, Any>) {
        val json = JsonObject().apply { body.forEach { (k, v) -> addProperty(k, v.toString()) } }
        StandInServer.shared.routes.find("POST", path)!!.handler.handle(ApiRequest("POST", StandInServer.HOST, path, emptyMap(), emptyMap(), emptyMap(), json, phone))
    }

    @Test
    fun aRecruitmentMarkedFullOrStoppedShowsSoOnItsDetail() {
        val boss = "13811150011"
        val full = "北京顺义机场工地招钢筋工5名，包吃住"
        val pid = postRecruitment(boss, full, addressCode = "110100")
        asPublisher(boss, "jobs/full-tag", "pid" to pid, "status" to 0)

        // a worker opens it from the find-work list
        val detail = openListedRecruitment(startFromLauncher(), full)
        waitFor("the detail") { runCatching { detail.displayFragment.mViewBinding.tvDetailTitle.text.toString() == full.take(12) }.getOrDefault(false) }
        assertEquals(View.VISIBLE, detail.mViewBinding.tvBottomStatus.visibility)
        assertEquals("已招满", detail.mViewBinding.tvBottomStatus.text.toString())

        // stopped: no longer hiring
        asPublisher(boss, "service/jobs/stop", "pid" to pid)
        val stopped = WorkRelatedRepository.getRecruitmentDetail(pid.toString()).blockingFirst().data!!.project!!
        assertEquals(4, stopped.status)
        assertFalse(isHiring(stopped))
    }
}
