/*
 * Exercises ContactRecordActivity as the mine tab's 联系记录 entry opens it, backed by StandInServer
 * routes that are started once for the class. post injects data by calling a route handler
 * directly, optionally as a given user. contactedRecruitment publishes a boss's recruitment and
 * records that the signed-in user phoned it. openContactedByMe opens the page on its second tab,
 * and evaluateButton finds the first record's 评价 there. openEvaluationSheet taps that button,
 * waits for the sheet and marks the job as taken. The tests cover who contacted me, sending an
 * evaluation, the write tag, the phone-only filter and opening on a pushed tab.
 */
package com.torlanex.jlongg.new_base_ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.jz.scaffold.refresh.common.CommonRefreshLayoutContainer
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.chooseEmployersSide
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.new_base_ui.activity.ContactRecordActivity
import com.torlanex.jlongg.new_base_ui.adapter.ContactRecordMeAdapter
import com.torlanex.jlongg.new_base_ui.fragment.ContactRecordMeFragment
import com.torlanex.jlongg.new_base_ui.fragment.ContactRecordOtherFragment
import com.torlanex.userimpl.signInThroughLoginPage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiRequest
import server.CommonEndpoints
import server.StandInServer
import server.WorkEndpoints

/** The contact records page as the mine tab's "联系记录" opens it: who contacted me, whom I contacted. */
@RunWith(RobolectricTestRunner::class)
class ContactRecordTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The backend is started once, before any test in the class.
            StandInServer.startForApp()
        }
    }

    @Before
    fun forgetEarlierApplication() {
        // Each test starts with no view models left from an earlier one.
        forgetEarlierViewModelFactory()
    }

    private fun post(path: String, params: Map<String, String>, body: JsonObject = JsonObject(), user: String? = null) {
        // The handler is called in-process, and !! fails the test if no POST route matches path;
        // user is the requesting user, or null for none.
        StandInServer.shared.routes.find("POST", path)!!.handler.handle(
            ApiRequest("POST", StandInServer.HOST, path, emptyMap(), params, emptyMap(), body, user))
    }

    @Test
    fun bossWhoCalledMeIsListed() {
        val me = "13811120041"
        val boss = "13900000041"
        signInThroughLoginPage(me)
        // Published as the boss, so the job belongs to the boss's uid.
        post("service/jobs/publish", emptyMap(), JsonObject().apply {
            addProperty("pro_description", "成都青羊区工地招钢筋工两名，日结"); addProperty("telphone", boss)
            addProperty("work_type", "9301"); addProperty("address_code", "510100"); addProperty("linkman_name", "周老板")
        }, boss)
        // The boss's last job, the one just published, is read while holding the list's lock.
        val pid = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.last { it.uid == WorkEndpoints.uidOf(boss) }.pid }
        // A contact of type 1 from the boss to me, which the 谁联系过我 tab lists as 电话联系.
        post("standin/contact/record", mapOf("caller" to boss, "caller_name" to "周老板", "target" to me,
            "target_name" to "小李", "pid" to pid.toString(), "contact_type" to "1"))

        val intent = Intent(UclientApplication.getInstance(), AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, intent).setup().get()
        main.findViewById<View>(R.id.univ_contact_record).performClick()
        // The tap only records a start intent, whose component must be ContactRecordActivity.
        val opened = shadowOf(UclientApplication.getInstance()).nextStartedActivity
        assertEquals(ContactRecordActivity::class.java.name, opened.component?.className)

        val page = Robolectric.buildActivity(ContactRecordActivity::class.java, opened).setup().get()
        val tabs = page.findViewById<TabLayout>(R.id.tab_layout)
        // Exactly these three tabs, in this order.
        assertEquals(listOf("谁联系过我", "我联系过的", "我查看过的"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val whoCalled = page.supportFragmentManager.fragments.filterIsInstance<ContactRecordOtherFragment>()
        // The fragment loads its list after setup, so the test polls until the adapter has items.
        waitFor { whoCalled.firstOrNull()?.view?.findViewById<CommonRefreshLayoutContainer>(R.id.common_refresh_view)?.recyclerView?.adapter?.itemCount ?: 0 > 0 }
        val list = whoCalled.first().requireView().findViewById<CommonRefreshLayoutContainer>(R.id.common_refresh_view).recyclerView
        // Measuring and laying out the list creates a holder for position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("周老板", row.findViewById<TextView>(R.id.tv_name).text.toString())
        // The row shows the recruitment's own title, and its time line ends with the contact kind.
        assertEquals(WorkEndpoints.jobs.first { it.pid == pid }.title, row.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(true, row.findViewById<TextView>(R.id.tv_time).text.endsWith("电话联系"))

        // whom I contacted (loads when its tab shows): nobody, so the empty page for a job seeker
        page.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager).currentItem = 1
        // Idling the main looper lets ViewPager2 create the second tab's fragment; without it,
        // first() would find no fragment and throw.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val mine = page.supportFragmentManager.fragments.filterIsInstance<ContactRecordMeFragment>().first().requireView()
        waitFor { mine.findViewById<View>(R.id.layout_default).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.layout_default).visibility)
        assertEquals("30天内都没有联系记录哦\n快去完善简历或联系老板吧", mine.findViewById<TextView>(R.id.tv_default).text.toString())
    }

    @Test
    fun aContactIEvaluatedReadsAsEvaluated() {
        val me = "13811120042"
        // The pid is kept so the evaluation can be checked against this recruitment.
        val pid = contactedRecruitment(me, "小王", "13900000042", "吴老板", "成都武侯区工地招木工三名，月结")
        // The words map is shared with the backend's handlers, so it is replaced under its lock;
        // the sheet then offers 老板靠谱.
        synchronized(CommonEndpoints.evaluationWords) {
            CommonEndpoints.evaluationWords[5] = listOf(JsonObject().apply { addProperty("id", 51); addProperty("name", "老板靠谱"); addProperty("message", "感谢您的好评") })
        }

        val page = openContactedByMe()
        // the evaluation sheet with the backend's words: the job is taken, the word picked and sent
        val sheet = openEvaluationSheet(page)
        // single fails unless exactly one tag reads 老板靠谱.
        val tags = sheet.findViewById<android.view.ViewGroup>(com.jz.common.R.id.tag_flow_layout)!!
        (0 until tags.childCount).map { tags.getChildAt(it) as TextView }.single { it.text.toString() == "老板靠谱" }.performClick()
        sheet.findViewById<View>(com.jz.common.R.id.tv_commit)!!.performClick()
        // Polled until CommonEndpoints records an evaluation by me for this pid.
        waitFor("the evaluation kept") { CommonEndpoints.evaluated(me, pid) }
        // the record now reads as evaluated: no 评价 on it
        waitFor("the record evaluated") { evaluateButton(page)?.visibility == View.GONE }
    }

    @Test
    fun theWriteTagTakesThePlaceOfThePickedWord() {
        // Only the setup matters here, so the returned pid is ignored.
        contactedRecruitment("13811120044", "小孙", "13900000044", "陈老板", "成都金牛区工地招瓦工两名，日结")
        synchronized(CommonEndpoints.evaluationWords) {
            // Two words: 老板靠谱, and 写评价 with id -1 and content_switch 1.
            CommonEndpoints.evaluationWords[5] = listOf(JsonObject().apply { addProperty("id", 51); addProperty("name", "老板靠谱") },
                JsonObject().apply { addProperty("id", -1); addProperty("name", "写评价"); addProperty("content_switch", 1) })
        }

        val sheet = openEvaluationSheet(openContactedByMe())
        val tags = sheet.findViewById<android.view.ViewGroup>(com.jz.common.R.id.tag_flow_layout)!!
        // Tags are looked up again on each call and matched by text; single throws on a missing or
        // repeated name.
        fun tag(name: String) = (0 until tags.childCount).map { tags.getChildAt(it) as TextView }.single { it.text.toString() == name }
        // the word picked, then the write tag: the one choice is the write tag
        tag("老板靠谱").performClick()
        tag("写评价").performClick()
        // After 老板靠谱 and then 写评价 are tapped, only 写评价 stays selected.
        assertEquals(listOf(false, true), listOf(tag("老板靠谱").isSelected, tag("写评价").isSelected))
    }

    @Test
    fun thePhoneOnlyFilterWithNoCallsEmptiesTheList() {
        val me = "13811120043"
        signInThroughLoginPage(me)
        // Puts me on the employer's side before the record is kept.
        chooseEmployersSide()
        // Contact type 2, not the phone type 1 used elsewhere, so the phone-only filter leaves
        // nothing.
        post("standin/contact/record", mapOf("caller" to me, "caller_name" to "郑老板", "target" to "13900000043",
            "target_name" to "小赵", "pid" to "0", "contact_type" to "2"))

        val page = openContactedByMe()
        fun mine(): View? = page.supportFragmentManager.fragments.filterIsInstance<ContactRecordMeFragment>().firstOrNull()?.view
        // The adapter's data, or null while the fragment, its list or the adapter is missing.
        fun rows() = (mine()?.findViewById<CommonRefreshLayoutContainer>(R.id.common_refresh_view)?.recyclerView?.adapter as? ContactRecordMeAdapter)?.data
        // Exactly one record is listed before filtering, so an empty list afterwards comes from
        // the filter.
        waitFor("the record listed") { rows()?.size == 1 }
        // only by phone: none, so the list empties and the empty page shows
        mine()!!.findViewById<View>(R.id.ll_only_show_call).performClick()
        waitFor("the list emptied") { rows()?.isEmpty() == true }
        // An emptied list shows the default page.
        assertEquals(View.VISIBLE, mine()!!.findViewById<View>(R.id.layout_default).visibility)
    }

    /** Opened as a push opens it, naming its third tab (fromPushIndex 3): that tab shows. */
    @Test
    fun thePushedTabShows() {
        signInThroughLoginPage("13811120045")
        val intent = Intent(UclientApplication.getInstance(), AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)
        Robolectric.buildActivity(AppMainActivity::class.java, intent).setup().get().findViewById<View>(R.id.univ_contact_record).performClick()
        // fromPushIndex is added to the started intent before the page is built from it.
        val opened = shadowOf(UclientApplication.getInstance()).nextStartedActivity.putExtra("fromPushIndex", 3)
        val page = Robolectric.buildActivity(ContactRecordActivity::class.java, opened).setup().get()
        // fromPushIndex 3 lands on pager item 2, so the pushed index counts from 1.
        assertEquals(2, page.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager).currentItem)
    }

    /** 我的 → 联系记录, on its 我联系过的 tab. */
    /** [me] signed in through the login page, who contacted [boss]'s recruitment (kept by the stand-in as the app's call keeps it); its pid. */
    private fun contactedRecruitment(me: String, myName: String, boss: String, bossName: String, description: String): Long {
        // Only me signs in; the boss appears only as the user on the publish post.
        signInThroughLoginPage(me)
        post("service/jobs/publish", emptyMap(), JsonObject().apply {
            addProperty("pro_description", description); addProperty("telphone", boss)
            addProperty("work_type", "9301"); addProperty("address_code", "510100"); addProperty("linkman_name", bossName)
        }, boss)
        // The boss's last job, read under the list's lock, is the one just published.
        val pid = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.last { it.uid == WorkEndpoints.uidOf(boss) }.pid }
        post("standin/contact/record", mapOf("caller" to me, "caller_name" to myName, "target" to boss,
            "target_name" to bossName, "pid" to pid.toString(), "contact_type" to "1"))
        // Returns the pid of the recruitment just contacted.
        return pid
    }

    /**
     * Returns null until the 我联系过的 fragment, its list and a first row exist; layOut gives the list
     * its holders first.
     */
    private fun evaluateButton(page: ContactRecordActivity): TextView? = page.supportFragmentManager.fragments.filterIsInstance<ContactRecordMeFragment>().firstOrNull()?.view
        ?.findViewById<CommonRefreshLayoutContainer>(R.id.common_refresh_view)?.recyclerView?.also { layOut(it) }
        ?.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_evaluate)

    /** The first record's 评价 tapped: the evaluation sheet, its job taken. */
    private fun openEvaluationSheet(page: ContactRecordActivity): android.app.Dialog {
        // The record loads asynchronously, so the test waits until its 评价 is visible before
        // tapping it.
        waitFor("the row's 评价") { evaluateButton(page)?.visibility == View.VISIBLE }
        evaluateButton(page)!!.performClick()
        var sheet: android.app.Dialog? = null
        // The sheet is taken as the last showing dialog that has a tv_commit, so other dialogs are
        // skipped; the var is assigned inside the polled lambda.
        waitFor("the evaluation sheet") { sheet = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(com.jz.common.R.id.tv_commit) != null }; sheet != null }
        // ll_offer_accepted marks the job as taken before any word is picked.
        sheet!!.findViewById<View>(com.jz.common.R.id.ll_offer_accepted)!!.performClick()
        return sheet!!
    }

    private fun openContactedByMe(): ContactRecordActivity {
        val intent = Intent(UclientApplication.getInstance(), AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, intent).setup().get()
        main.findViewById<View>(R.id.univ_contact_record).performClick()
        // The page is built from the intent the contact records tap started.
        val page = Robolectric.buildActivity(ContactRecordActivity::class.java, shadowOf(UclientApplication.getInstance()).nextStartedActivity).setup().get()
        // Position 1 is 我联系过的, whose fragment loads when shown; callers wait for its rows.
        page.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager).currentItem = 1
        return page
    }
}
