/*
 * Covers a recruitment's detail for a signed-in user. The call helper invokes StandInServer route
 * handlers directly as a given user, and openOwnDetail reaches the user's first recruitment
 * through the mine tab's 职位管理. The first test seeds work types, a hot type and a quick question,
 * signs in, waits for the recruitment in the find-work list, counts new-count requests over ten
 * seconds of looper time, then opens the detail and checks that calling and chatting each send one
 * contact pre-request. The other two tests open the user's own recruitment: one checks the contact
 * count, the list of who contacted it and the company photos, and the other checks 优质牛人's worker
 * cards.
 */
package com.torlanex.workimpl.ui.workdetail

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.touchRow
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkChildFragment
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkHomeFragment
import com.torlanex.workimpl.ui.myrecruit.MyRecruitActivity
import com.torlanex.workimpl.ui.enterprise.activity.HighQualityWorkerActivity
import com.jz.scaffold.refresh.common.CommonRefreshLayoutContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import server.ApiRequest
import server.CommonEndpoints
import server.FindsideEndpoints
import server.StandInServer
import server.UserEndpoints
import server.WorkDetailEndpoints
import server.WorkEndpoints

/**
 * A recruitment's detail for a signed-in user. Another's, opened from the find-work tab (which lists it without
 * polling for new ones faster than the backend's interval), offers chatting (聊一聊) and the backend's quick questions; one's own, opened from
 * "my recruitments", shows how many contacted it and who, and its company's photos; its
 * 优质牛人 lists the worker cards of its work type in its city.
 */
@RunWith(RobolectricTestRunner::class)
class WorkDetailSignedInTest {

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

    /**
     * For GET the params become the query map; for POST they become string properties of the JSON
     * body; the other maps stay empty; user is the acting phone, and the handler's result is
     * returned.
     */
    private fun call(method: String, path: String, params: Map<String, String>, user: String) =
        StandInServer.shared.routes.find(method, path)!!.handler.handle(ApiRequest(method, StandInServer.HOST, path, emptyMap(),
            if (method == "GET") params else emptyMap(), emptyMap(), JsonObject().apply { if (method == "POST") params.forEach { (k, v) -> addProperty(k, v) } }, user))

    /** The signed-in user's first recruitment, opened from "my recruitments" (the mine tab's 职位管理). */
    private fun openOwnDetail(): WorkDetailActivity {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(AppMainActivity::class.java,
            Intent(app, AppMainActivity::class.java).putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)).setup().get()
        main.findViewById<View>(com.jz.userimpl.R.id.ll_position).performClick()
        // The 职位管理 click is expected to start MyRecruitActivity from the application context,
        // which is the shadow read here.
        val mine = Robolectric.buildActivity(MyRecruitActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        fun rows(): RecyclerView? {
            val tab = mine.mParentFragment.fragments.getOrNull(mine.findViewById<ViewPager2>(R.id.vp_recruit).currentItem)
            // Returns null until the current tab's list has at least one laid-out child, so the
            // wait below ends only when a row can be tapped.
            return tab?.view?.findViewById<RecyclerView>(R.id.rv_common)?.takeIf { it.childCount > 0 }
        }
        // Waits up to 20 000 ms, longer than the other waits in these files, for the recruitments
        // to load.
        waitFor("a row of my recruitments", 20_000) { rows() != null }
        rows()!!.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The card's click starts the detail from MyRecruitActivity, so that activity's shadow
        // supplies the intent.
        return Robolectric.buildActivity(WorkDetailActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
    }

    @Test
    fun anothersRecruitmentFromTheSignedInListOffersAChat() {
        val description = "眉山东坡区安置房招泥工五名，包工包料"
        postRecruitment("13900000081", description, linkman = "周老板")
        // the backend's work types: the user, who chose none, is shown the hot one's list
        synchronized(FindsideEndpoints.workTypeTree) { FindsideEndpoints.workTypeTree += listOf(FindsideEndpoints.node(94, 1, 0, "建筑"), FindsideEndpoints.node(9401, 2, 94, "泥工")) }
        synchronized(FindsideEndpoints.hotWorkTypeIds) { FindsideEndpoints.hotWorkTypeIds += 9401L }
        // a quick question the backend offers on details
        synchronized(WorkEndpoints.fastChatQuestions) {
            WorkEndpoints.fastChatQuestions += JsonObject().apply { addProperty("id", 1); addProperty("showItemName", "还招人吗？"); addProperty("chatText", "老板，还招人吗？") }
        }
        signInThroughLoginPage("13811130081")

        val main = startFromLauncher()
        val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
        fun page() = home.childFragmentManager.fragments.filterIsInstance<FindWorkChildFragment>().firstOrNull()
        fun position() = page()?.mWorkListAdapter?.data.orEmpty().indexOfFirst { it.work_info?.pro_description == description }
        // signed in, the list asks as its pull-to-refresh runs (an animation on the looper's clock)
        waitFor("the recruitment listed", 20_000, stepMs = 100) { position() >= 0 }
        // it asks for the count of new ones at the backend's interval (30 s), not in a loop: ten seconds, at most once
        val shown = StandInServer.shared.exchanges().last()
        // 20 × 500 ms advances ten seconds of looper time, and each 20 ms real sleep lets
        // background replies arrive; at a 30 s interval at most one new-count request fits.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(20) }
        val asked = StandInServer.shared.exchanges().let { it.drop(it.indexOf(shown) + 1) }.count { it.url.contains("new-count") }
        assertTrue("asked $asked times", asked <= 1)

        val list = page()!!.mViewBinding.rvWork
        layOut(list)
        // The data index is shifted by headerLayoutCount to get the adapter position of the
        // recruitment's row.
        val row = list.findViewHolderForAdapterPosition(position() + page()!!.mWorkListAdapter!!.headerLayoutCount)!!.itemView
        touchRow(list, row)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(WorkDetailActivity::class.java.name, opened?.component?.className)
        // The controller is kept so the detail's lifecycle can be ended at the end of the test.
        val page = Robolectric.buildActivity(WorkDetailActivity::class.java, opened).setup()
        val detail = page.get()
        waitFor("the detail's buttons", 20_000) { detail.mViewBinding.clCallLayout.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, detail.mViewBinding.flBottomChat.visibility)
        assertEquals("聊一聊", detail.mViewBinding.tvBottomChatText.text.toString())
        waitFor("the quick questions") { detail.displayFragment.mViewBinding.workInquireIssue.visibility == View.VISIBLE }

        // 拨打电话, then 聊一聊: each asks the backend what contacting costs; then the user leaves the detail
        fun asked() = StandInServer.shared.exchanges().count { it.url.substringBefore('?').endsWith("service/contact/pre") }
        // Earlier exchanges may already include contact pre-requests, so each click is checked as
        // one more than this baseline.
        val before = asked()
        detail.mViewBinding.clCallLayout.performClick()
        waitFor("the call's contact asked", 20_000) { asked() == before + 1 }
        detail.mViewBinding.flBottomChat.performClick()
        waitFor("the chat's contact asked", 20_000) { asked() == before + 2 }
        // Pauses, stops and destroys the detail before the test returns.
        page.pause().stop().destroy()
    }

    @Test
    fun theOwnDetailCountsAndListsWhoContactedItAndShowsTheCompanysPhotos() {
        val phone = "13811130082"
        signInThroughLoginPage(phone)
        val photos = listOf("http://img.${StandInServer.HOST}/company/1.png", "http://img.${StandInServer.HOST}/company/2.png")
        synchronized(WorkDetailEndpoints.companies) {
            // Company data is keyed by the uid that sign-in registered for the phone; `!!` fails
            // if that phone has no uid.
            WorkDetailEndpoints.companies[UserEndpoints.uidsByPhone[phone]!!.toLong()] = JsonObject().apply {
                addProperty("name", "乐山建工劳务有限公司"); add("companyPhotos", JsonArray().apply { photos.forEach { add(it) } })
            }
        }
        // The pid is turned into a string because the contact's object_id is sent as a string
        // property.
        val pid = postRecruitment(phone, "乐山市中区学校工地招钢筋工八名").toString()
        // a worker, holding a bean, contacts it
        val worker = "13900000082"
        // The worker gets one bean before contacting, and the handler is then called as that
        // worker.
        CommonEndpoints.grantBeans(worker, 1)
        call("POST", "service/contact", mapOf("category" to "1", "object_id" to pid), worker)

        val detail = openOwnDetail()

        // Gives null while the fragment's binding cannot be read or the block is not visible, so
        // polling continues.
        fun counts() = runCatching { detail.displayFragment.mViewBinding.workRemainderTimeTop }.getOrNull()
            ?.takeIf { it.visibility == View.VISIBLE }
            ?.let { v -> v.findViewById<TextView>(R.id.tv_call_num).text.toString() }
        waitFor("the contacted count", 20_000) { counts() == "1" }
        assertEquals(View.VISIBLE, detail.displayFragment.mViewBinding.clCompanyPhotos.visibility)
        // under it, 谁联系过我: its title and the worker who contacted it
        waitFor("who contacted it", 20_000) { detail.mViewBinding.rvListView.adapter?.itemCount == 2 }
    }

    @Test
    fun theOwnDetailsTopWorkersAreTheCardsOfItsWorkTypeInItsCity() {
        // Both resumes share work type 9401 but only 510100 is the recruitment's city, so only 郑师傅
        // is expected in the top workers.
        for ((uid, name, city) in listOf(Triple(700041, "郑师傅", "510100"), Triple(700042, "冯师傅", "500100"))) {
            // Called with a null user, since publishing these resumes needs no session.
            StandInServer.shared.routes.find("POST", "standin/resume/publish")!!.handler.handle(ApiRequest("POST", StandInServer.HOST,
                "standin/resume/publish", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply {
                    addProperty("uid", uid); addProperty("name", name); addProperty("city_code", city); addProperty("work_type", "9401")
                }, null))
        }
        val phone = "13811130083"
        signInThroughLoginPage(phone)
        postRecruitment(phone, "成都武侯区写字楼招泥工两名")
        val detail = openOwnDetail()
        // Waits until the own detail shows the 优质牛人 entry, which appears only after the detail has
        // loaded.
        waitFor("优质牛人", 20_000) { detail.mViewBinding.tvDetailSelfWorker.visibility == View.VISIBLE }
        detail.mViewBinding.tvDetailSelfWorker.performClick()

        val top = Robolectric.buildActivity(HighQualityWorkerActivity::class.java, nextStarted(HighQualityWorkerActivity::class.java)).setup().get()
        // The worker list is the RecyclerView inside CommonRefreshLayoutContainer.
        val list = top.findViewById<CommonRefreshLayoutContainer>(R.id.rc_worker_list).recyclerView
        waitFor("the top workers", 20_000) { (list.adapter?.itemCount ?: 0) > 0 }
        layOut(list)
        // mapNotNull skips children without tv_name, so only worker cards give names.
        val names = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_name)?.text?.toString() }
        assertEquals(listOf("郑师傅"), names)
    }
}
