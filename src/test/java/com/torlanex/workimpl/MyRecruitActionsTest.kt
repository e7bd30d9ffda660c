package com.torlanex.workimpl

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.myrecruit.MyRecruitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.ApiRequest
import server.RecruitEndpoints
import server.StandInServer
import server.WorkDetailEndpoints

/**
 * The actions on a row of "my recruitments" (the mine tab's 职位管理): a company's recruitment (a work type of an
 * enterprise zone) offers 停止招聘 instead of 已招满 and is closed by it; a recruitment stuck on top offers
 * 取消置顶, which takes it down (free) and offers 置顶 again.
 */
@RunWith(RobolectricTestRunner::class)
class MyRecruitActionsTest {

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

    /** "My recruitments" opened from the mine tab; answers the first row of the tab in front once it shows. */
    private fun openMyRecruitments(): () -> View? {
        val intent = Intent(UclientApplication.getInstance(), AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, intent).setup().get()
        main.findViewById<View>(com.jz.userimpl.R.id.ll_position).performClick()
        val page = Robolectric.buildActivity(MyRecruitActivity::class.java, nextStarted(MyRecruitActivity::class.java)).setup().get()
        return {
            val tab = page.mParentFragment.fragments.getOrNull(page.findViewById<ViewPager2>(R.id.vp_recruit).currentItem)
            tab?.view?.findViewById<RecyclerView>(R.id.rv_common)?.takeIf { it.childCount > 0 }?.getChildAt(0)
        }
    }

    @Test
    fun aCompanysRecruitmentIsStoppedFromItsRow() {
        val phone = "13811130051"
        signInThroughLoginPage(phone)
        synchronized(WorkDetailEndpoints.zones) { WorkDetailEndpoints.zones[51] = WorkDetailEndpoints.Zone(51, JsonObject(), listOf(9551L)) }
        val pid = postRecruitment(phone, "成都高新区园区招保安六名，企业直招", workType = "9551")

        val row = openMyRecruitments()
        waitFor("the company's recruitment listed", 20_000) { row()?.findViewById<View>(R.id.tv_stop)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, row()!!.findViewById<View>(R.id.tv_full).visibility)
        row()!!.findViewById<View>(R.id.tv_stop).performClick()
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(com.jz.scaffold.R.id.bt_negative) != null }
            .findViewById<View>(com.jz.scaffold.R.id.bt_negative).performClick()
        waitFor("the recruitment closed") { RecruitEndpoints.isClosed(pid) }
        // the list asks again a second later: the closed one leaves 正在招 (which, empty, gives way to 全部), its actions gone
        waitFor("the row closed", 20_000, stepMs = 200) { row()?.findViewById<View>(R.id.tv_stop)?.visibility == View.GONE }
    }

    @Test
    fun aStuckRecruitmentsTopIsCancelledFromItsRow() {
        val phone = "13811130052"
        signInThroughLoginPage(phone)
        val pid = postRecruitment(phone, "重庆渝北区厂房招电焊工三名，包住")
        // the user bought a sticking (the test's own grant; paying never completes here) and stuck it in its city
        RecruitEndpoints.grantPaid(phone)
        StandInServer.shared.routes.find("POST", "service/jobs/sticky")!!.handler.handle(ApiRequest("POST", StandInServer.HOST,
            "service/jobs/sticky", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply {
                addProperty("pid", pid); addProperty("action", "online"); addProperty("day_num", 1)
            }, phone))

        val row = openMyRecruitments()
        fun sticky() = row()?.findViewById<TextView>(R.id.tv_sticky_work)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
        waitFor("取消置顶 on the row", 20_000) { sticky() == "取消置顶" }
        row()!!.findViewById<View>(R.id.tv_sticky_work).performClick()
        waitFor("the sticking taken down") { RecruitEndpoints.stickingOf(pid) == null }
        waitFor("置顶 offered again", 20_000, stepMs = 200) { sticky() == "置顶" }
        assertNull(RecruitEndpoints.stickingOf(pid))
    }
}
