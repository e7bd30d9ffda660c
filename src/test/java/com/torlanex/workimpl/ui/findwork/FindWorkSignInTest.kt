package com.torlanex.workimpl.ui.findwork

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.launchFromLauncher
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.onScreen
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.rowWithText
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.userimpl.smsCode
import com.torlanex.userimpl.ui.dialog.login.UserLoginDialog
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkChildFragment
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkHomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiRequest
import server.FindsideEndpoints
import server.StandInServer
import server.WorkFindEndpoints

/** The find-work tab across a sign-in: the visitor's list gives way to the signed-in user's. */
@RunWith(RobolectricTestRunner::class)
class FindWorkSignInTest {

    /**
     * Job: a visitor's list ends in 登录后查看更多; once the user signs in from it, the tab reloads as the signed-in user's (no visitor end),
     * with the guide to the strength the user's card lacks (its 工种等级) and its choices.
     */
    @Test
    fun signingInReloadsTheListAsTheSignedInUsers() {
        StandInServer.startForApp()
        synchronized(FindsideEndpoints.workTypeTree) {
            FindsideEndpoints.workTypeTree += listOf(FindsideEndpoints.node(94, 1, 0, "建筑"), FindsideEndpoints.node(9401, 2, 94, "木工"))
        }
        synchronized(FindsideEndpoints.hotWorkTypeIds) { FindsideEndpoints.hotWorkTypeIds += 9401L }
        // four posts: the guide takes the list's fourth place
        val posts = listOf("眉山东坡区工地招木工两名，包吃住", "眉山彭山区厂房招木工一名", "乐山市中区工地招木工三名", "雅安雨城区学校招木工两名")
        posts.forEach { postRecruitment("13900000091", it) }
        // the user's card (as the card page posts it) without its 工种等级, and the grades the card offers
        val phone = "13900000092"
        StandInServer.shared.routes.find("POST", "service/resume/update")!!.handler.handle(ApiRequest("POST", StandInServer.HOST, "service/resume/update",
            emptyMap(), emptyMap(), emptyMap(), JsonObject().apply { addProperty("work_types", "9401"); addProperty("expect_addr", "510100") }, phone))
        synchronized(WorkFindEndpoints.proficiencies) {
            WorkFindEndpoints.proficiencies += listOf("初级", "熟练").mapIndexed { i, name -> JsonObject().apply { addProperty("id", i + 1); addProperty("name", name) } }
        }

        val main = startFromLauncher()
        val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
        fun page() = home.childFragmentManager.fragments.filterIsInstance<FindWorkChildFragment>().firstOrNull { it.isResumed }
        fun rows() = page()?.mWorkListAdapter?.data.orEmpty()
        // the visitor's list: the rows, then the sign-in tip (layout 6)
        waitFor("the visitor's list", stepMs = 50) { rows().any { it.work_info != null } && rows().any { it.layout_type == 6 } }
        val visitorPage = page()

        // the tip's 登录查看更多: the login dialog over the list (the privacy terms not yet agreed), phone and code
        val list = page()!!.mViewBinding.rvWork
        layOut(list)
        list.findViewById<View>(com.jz.workimpl.R.id.tv_login_see_more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as UserLoginDialog
        dialog.findViewById<EditText>(com.jz.userimpl.R.id.et_phone_number)!!.setText(phone)
        dialog.findViewById<CheckBox>(com.jz.userimpl.R.id.cb_agreement)!!.isChecked = true
        dialog.findViewById<TextView>(com.jz.userimpl.R.id.tv_next)!!.performClick()
        waitFor { smsCode(phone) != null }
        dialog.findViewById<EditText>(com.jz.userimpl.R.id.et_verification_code)!!.setText(smsCode(phone))
        dialog.findViewById<TextView>(com.jz.userimpl.R.id.tv_login)!!.performClick()
        waitFor("the signed-in user's list", stepMs = 100) {
            page().let { it != null && it !== visitorPage } && rows().any { it.work_info != null }
        }
        assertNotSame(visitorPage, page())
        assertEquals(emptyList<Int>(), rows().filter { it.layout_type == 6 }.map { it.layout_type })
        assertEquals(posts.toSet(), rows().mapNotNull { it.work_info?.pro_description }.toSet())
        // the guide after the third row: the strength the card lacks, single choice, and its choices
        waitFor("the career-strength guide", stepMs = 100) { rows().any { it.layout_type == 1001 } }
        layOut(page()!!.mViewBinding.rvWork)
        val guide = page()!!.mViewBinding.rvWork.findViewById<View>(R.id.flow_tags).parent as View
        assertEquals("工种等级(单选)", guide.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("初级", "熟练"), guide.findViewById<ViewGroup>(R.id.flow_tags).let { f -> (0 until f.childCount).mapNotNull { (f.getChildAt(it) as? TextView)?.text?.toString() } })
    }

    /** Job: signed in with no work type picked (the hot one's tab), + 工种 left by its back button: the tab stays the hot work type's. */
    @Test
    fun leavingTheSelectorWithoutAPickKeepsTheHotWorkTypesTab() {
        StandInServer.startForApp()
        synchronized(FindsideEndpoints.workTypeTree) {
            FindsideEndpoints.workTypeTree += listOf(FindsideEndpoints.node(95, 1, 0, "装修"), FindsideEndpoints.node(9501, 2, 95, "油漆工"))
        }
        synchronized(FindsideEndpoints.hotWorkTypeIds) { FindsideEndpoints.hotWorkTypeIds += 9501L }
        signInThroughLoginPage("13900000094")
        val launcher = launchFromLauncher()
        val main = launcher.get()
        val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
        fun tabs() = home.mViewBinding.tabLayout.let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
        waitFor("the hot work type's tab", stepMs = 100) { tabs() == listOf("油漆工") }

        home.mViewBinding.llAddWorkType.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(main).nextStartedActivityForResult
        launcher.pause().stop()
        val selector = Robolectric.buildActivity(WorkTypeSelectorActivity::class.java, request.intent).setup()
        tap(selector.get(), onScreen(selector.get()) { selector.get().findViewById(R.id.ib_navigation_back) })
        waitFor("the selector closed") { selector.get().isFinishing }
        shadowOf(main).receiveResult(request.intent, shadowOf(selector.get()).resultCode, shadowOf(selector.get()).resultIntent)
        selector.pause().stop().destroy()
        launcher.restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("油漆工"), tabs())
    }

    @After
    fun forgetWorkTypes() {
        synchronized(FindsideEndpoints.workTypeTree) { FindsideEndpoints.workTypeTree.clear() }
        synchronized(FindsideEndpoints.hotWorkTypeIds) { FindsideEndpoints.hotWorkTypeIds.clear() }
        synchronized(WorkFindEndpoints.proficiencies) { WorkFindEndpoints.proficiencies.clear() }
    }

    /** Job: signed in (the login page) on the open program (the tree fetched from the backend), the work types picked through + 工种 make tabs, and the next pick starts from them. */
    @Test
    fun signedInTheWorkTypesPickedThroughAddMakeTabs() {
        StandInServer.startForApp()
        synchronized(FindsideEndpoints.workTypeTree) {
            FindsideEndpoints.workTypeTree += listOf(FindsideEndpoints.node(95, 1, 0, "装修"), FindsideEndpoints.node(9501, 2, 95, "油漆工"),
                FindsideEndpoints.node(9502, 2, 95, "瓦工"), FindsideEndpoints.node(9503, 2, 95, "水电工"))
        }
        synchronized(FindsideEndpoints.hotWorkTypeIds) { FindsideEndpoints.hotWorkTypeIds += listOf(9501L, 9502L, 9503L) }
        val main = startFromLauncher()
        val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
        fun tabs() = home.mViewBinding.tabLayout.let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
        waitFor("the visitor's tab", stepMs = 100) { tabs() == listOf("全部工作") }
        signInThroughLoginPage("13900000093")
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_find_work)
        waitFor("the hot work type's tab", stepMs = 100) { tabs() == listOf("油漆工") }

        /** + 工种: [name] tapped on the selector, confirmed; answers the count the selector opened with. */
        fun pick(name: String): String {
            home.mViewBinding.llAddWorkType.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val request = shadowOf(main).nextStartedActivityForResult
            val selector = Robolectric.buildActivity(WorkTypeSelectorActivity::class.java, request.intent).setup().get()
            val level2 = selector.findViewById<RecyclerView>(R.id.rv_level2)
            val before = selector.findViewById<TextView>(R.id.tv_selected_count).text.toString()
            tap(selector, onScreen(selector) { level2.rowWithText(name)?.findViewById(R.id.tv_title) })
            selector.findViewById<View>(R.id.bt_confirm).performClick()
            // the selector asks the backend for suggestions first (none here), then answers
            waitFor("the selector's answer") { selector.isFinishing }
            shadowOf(main).receiveResult(request.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
            return before
        }
        // the hot work type (the default) is not kept as picked: 瓦工 takes its place
        assertEquals("已选：0/1", pick("瓦工"))
        waitFor("the picked work type's tab", stepMs = 100) { tabs() == listOf("瓦工") }
        // the next open starts from 瓦工; with two, the recommended tab leads
        assertEquals("已选：1/2", pick("水电工"))
        waitFor("the two work types' tabs", stepMs = 100) { tabs() == listOf("推荐", "水电工", "瓦工") }
        // the picks are kept on the backend by their ids, which the next sign-in reads back
        waitFor("the picks kept on the backend") {
            StandInServer.shared.exchanges().lastOrNull { it.method == "POST" && it.url.contains("service/jobs/filter-info") }
                ?.let { Regex("\"work_type\":\"([^\"]*)\"").find(StandInServer.shared.crypto.decrypt(it.body) ?: it.body)?.groupValues?.get(1) }
                ?.split(',')?.toSet() == setOf("9502", "9503")
        }
    }
}
