package com.torlanex.jlongg.main.layouts

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.chooseEmployersSide
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.myrecruit.MyRecruitActivity
import com.torlanex.workimpl.ui.publishrecruit.activity.PublishRecruitmentActivity
import com.torlanex.workimpl.ui.sticky.StickyWorkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.CommonEndpoints
import server.StandInServer
import server.WorkRepoEndpoints

/** The pages a user reaches from the launcher, laid out on the phone's screen: readable, with room for their lists, tappable. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PagesLayoutTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    private fun shownTexts(view: View): List<TextView> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        view is TextView -> listOf(view)
        else -> emptyList()
    }

    /** Job: the start screen (the find-work list as a visitor sees it, its login row at the end) shows no view's id as its text. */
    @Test
    fun theStartScreenShowsNoViewIdAsText() {
        postRecruitment("13900000081", "遂宁船山区新建小区招瓦工两名，日结工资", linkman = "吴老板")
        val main = startFromLauncher()
        waitFor("the find-work list's rows") {
            shownTexts(main.window.decorView).any { it.text.toString() == "遂宁船山区新建小区招瓦工两名，日结工资" }
        }
        val idsAsText = shownTexts(main.window.decorView).filter { it.id != View.NO_ID && it.text.toString() == main.resources.getResourceEntryName(it.id) }
        assertEquals(emptyList<String>(), idsAsText.map { it.text.toString() })
    }

    /** Job: the find-worker tab, as a visitor sees it, gives its worker list room between its head and its publish bar. */
    @Test
    fun theFindWorkerTabsListGetsRoomAboveThePublishBar() {
        val main = startFromLauncher()
        openTab(main, R.string.appmain_tab_find_worker)
        val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORKER)!!
        var list: RecyclerView? = null
        waitFor("the find-worker list") { list = tab.view?.findViewById(com.jz.workimpl.R.id.rv_list_empty_view); list?.isShown == true }
        val bar = tab.requireView().findViewById<View>(com.jz.workimpl.R.id.bar_publish_job)
        val tabBar = main.findViewById<View>(R.id.main_tab_bar)
        fun top(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[1]
        assertTrue("the list's height ${list!!.height}", list!!.height > main.resources.displayMetrics.heightPixels / 4)
        assertTrue(bar.isShown)
        assertTrue("the publish bar ends at ${top(bar) + bar.height}, the tab bar starts at ${top(tabBar)}", top(bar) + bar.height <= top(tabBar))
        assertTrue(top(list!!) + list!!.height <= top(bar))
    }

    /** Job: on the record-work tab a finger's tap on the month head's left arrow shows the month before. */
    @Test
    fun theRecordWorkHeadsLeftArrowShowsTheMonthBefore() {
        val main = startFromLauncher()
        openTab(main, R.string.appmain_tab_record_account)
        var month: TextView? = null
        waitFor("the month head") { month = main.findViewById(R.id.txt_month_of_month_calendar); month?.text?.endsWith("月") == true }
        val shown = month!!.text.toString().removeSuffix("月").toInt()
        val left = main.findViewById<View>(R.id.img_left_arrows_of_month_calendar)
        assertTrue(left.isShown && left.width > 0)
        tap(main, left)
        waitFor("the month before") { month!!.text.toString() == "${if (shown == 1) 12 else shown - 1}月" }
    }

    private fun screenRect(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }

    /**
     * [phone] signed in (then [posting] its recruitment, if any), chose the employer's side on the mine tab (我要招人 → 我是老板) and started the program again:
     * its mine tab opens "my recruitments" (职位管理); answers that page.
     */
    private fun employersRecruitments(phone: String, posting: String? = null): MyRecruitActivity {
        signInThroughLoginPage(phone)
        posting?.let { postRecruitment(phone, it, workType = "106") }
        chooseEmployersSide()
        val main = startFromLauncher()
        openTab(main, R.string.appmain_tab_mine)
        var position: View? = null
        waitFor("the employer's mine tab") { position = main.findViewById(com.jz.userimpl.R.id.ll_position); position?.isShown == true }
        tap(main, position!!)
        return Robolectric.buildActivity(MyRecruitActivity::class.java, nextStarted(MyRecruitActivity::class.java)).setup().get()
    }

    /**
     * Job: an employer sticks a posted recruitment from 岗位管理: the sticky page shows its own form only (the mass
     * message's form waits behind its tab), its day packages side by side; a finger's tap chooses 3 days and one
     * on the buy button orders them, which stays unpaid.
     */
    @Test
    fun theStickyPagesDayPackagesAndBuyButtonTakeTheirOwnTaps() {
        val phone = "13811150061"
        WorkRepoEndpoints.stickyPrivileges.add(JsonObject().apply { addProperty("name", "置顶1天"); addProperty("hours", 24); addProperty("originPrice", 1200); addProperty("recommend", 1) })
        WorkRepoEndpoints.stickyPrivileges.add(JsonObject().apply { addProperty("name", "置顶3天"); addProperty("hours", 72); addProperty("originPrice", 3000) })
        val mine = employersRecruitments(phone, posting = "成都高新区厂房招电工3名，日结")
        var sticky: View? = null
        waitFor("the recruitment's 置顶") {
            sticky = mine.window.decorView.let { root ->
                fun find(v: View): View? = if (v.id == com.jz.workimpl.R.id.tv_sticky_work && v.isShown && screenRect(v).left >= 0) v
                    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
                find(root)
            }
            sticky != null
        }
        tap(mine, sticky!!)
        val page = Robolectric.buildActivity(StickyWorkActivity::class.java, nextStarted(StickyWorkActivity::class.java)).setup().get()
        val packages = page.findViewById<RecyclerView>(com.jz.workimpl.R.id.rv_top_recruitment_privilege)
        val buy = page.findViewById<TextView>(com.jz.workimpl.R.id.bt_pay_for_sticky)
        waitFor("the day packages and their price", stepMs = 50) { packages.childCount == 2 && buy.text.startsWith("支付") }
        // the first visit's guide over the page goes with a tap
        page.window.decorView.let { root -> (root as ViewGroup).getChildAt(root.childCount - 1) }
            .takeIf { it is com.jz.scaffold.guide.EasyGuideView }?.let { tap(page, it) }
        assertFalse(page.findViewById<View>(com.jz.workimpl.R.id.chat_group_bomb_view).isShown)
        val (one, three) = packages.getChildAt(0) to packages.getChildAt(1)
        assertFalse("the packages ${screenRect(one)} and ${screenRect(three)}", Rect.intersects(screenRect(one), screenRect(three)))
        assertEquals(screenRect(one).top, screenRect(three).top)
        tap(page, three)
        waitFor("3 days chosen") { packages.getChildAt(1).isSelected && !packages.getChildAt(0).isSelected && buy.text.toString() == "支付30.00元" }
        tap(page, buy)
        waitFor("the order") { synchronized(CommonEndpoints.orders) { CommonEndpoints.orders.any { it.user == phone } } }
        val order = synchronized(CommonEndpoints.orders) { CommonEndpoints.orders.single { it.user == phone } }
        assertEquals("置顶3天", order.params["name"])
        assertFalse(order.paid)
    }

    /** Job: an employer's 岗位管理 opens the publish form by its 发布新岗位: 全职 and 兼职 side by side, each taking its own tap. */
    @Test
    fun thePublishFormsJobTypesSitSideBySide() {
        val mine = employersRecruitments("13811150062")
        var publish: View? = null
        waitFor("岗位管理's 发布新岗位") { publish = mine.findViewById(com.jz.workimpl.R.id.btn_publish); publish?.isShown == true }
        tap(mine, publish!!)
        val page = Robolectric.buildActivity(PublishRecruitmentActivity::class.java, nextStarted(PublishRecruitmentActivity::class.java)).setup().get()
        val full = page.findViewById<TextView>(com.jz.workimpl.R.id.bt_full_time)
        val part = page.findViewById<TextView>(com.jz.workimpl.R.id.bt_part_time)
        waitFor("the form") { part.isShown }
        assertTrue(part.width > 0 && !Rect.intersects(screenRect(full), screenRect(part)))
        tap(page, part)
        assertTrue(part.isSelected && !full.isSelected)
        for (field in listOf(com.jz.workimpl.R.id.tv_work_type, com.jz.workimpl.R.id.tv_address, com.jz.workimpl.R.id.et_job_describe, com.jz.workimpl.R.id.tv_publish_button))
            assertTrue(page.resources.getResourceEntryName(field), page.findViewById<View>(field).isShown)
    }
}
