package com.torlanex.jlongg.main.activity.bomb

import android.os.Looper
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.activity.bomb.view.WorkPositionTransformerView
import com.torlanex.userimpl.signInThroughLoginPage
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torlanex.workimpl.ui.myrecruit.MyRecruitActivity
import com.torlanex.workimpl.ui.workdetail.WorkDetailActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import com.torlanex.jlongg.main.waitFor
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiRequest
import server.StandInServer
import server.WorkEndpoints

/**
 * Job: the user's own recruitment, opened from "my recruitments" (the mine tab), shows its mass-message card; a
 * tap opens the group bomb page (route /message/chat/group_bomb), which lists the recruitments the
 * backend holds a mass message for and counts the people invited against the package's size.
 */
@RunWith(RobolectricTestRunner::class)
class GroupChatBombPageTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    private fun call(path: String, body: JsonObject, user: String?) =
        StandInServer.shared.routes.find("POST", path)!!.handler.handle(
            ApiRequest("POST", StandInServer.HOST, path, emptyMap(), emptyMap(), emptyMap(), body, user))

    @Test
    fun theOwnRecruitmentsMassCardOpensTheGroupBombPage() {
        val phone = "13900000391"
        val description = "遂宁船山区新建厂房招钢筋工六名，包吃住"
        signInThroughLoginPage(phone)
        call("service/jobs/publish", JsonObject().apply {
            addProperty("pro_description", description); addProperty("telphone", phone)
            addProperty("work_type", "9401"); addProperty("address_code", "510100"); addProperty("linkman_name", "孙老板")
        }, phone)
        // The job list is read under its own lock. last picks the newest job with this description
        // if earlier jobs share it.
        val pid = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.last { it.description == description }.pid }
        call("standin/jobs/mass-bomb", JsonObject().apply {
            addProperty("pid", pid); addProperty("bomb_num", 10); addProperty("status", 3)
        }, null)
        forgetEarlierViewModelFactory()

        val app = RuntimeEnvironment.getApplication()
        // the mine tab's 职位管理 opens "my recruitments"; a tap on the row opens the recruitment's detail
        val intent = Intent(app, AppMainActivity::class.java).putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, intent).setup().get()
        main.findViewById<View>(com.jz.userimpl.R.id.ll_position).performClick()
        val mine = Robolectric.buildActivity(MyRecruitActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Finds the fragment for the pager's current page and returns its list only once it has a
        // child, so null means the rows are not loaded yet.
        fun rows(): RecyclerView? {
            val tab = mine.mParentFragment.fragments.getOrNull(mine.findViewById<ViewPager2>(com.jz.workimpl.R.id.vp_recruit).currentItem)
            return tab?.view?.findViewById<RecyclerView>(com.jz.workimpl.R.id.rv_common)?.takeIf { it.childCount > 0 }
        }
        waitFor("a row of my recruitments", 20_000) { rows() != null }
        rows()!!.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val detail = Robolectric.buildActivity(WorkDetailActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()

        // the user's own recruitment shows the mass-message card; a tap opens the group bomb page by its route
        fun card() = runCatching { detail.displayFragment.mViewBinding.cardMass }.getOrNull()
        // card() gives null while reading the binding throws, so the wait retries until the card
        // exists and is visible.
        waitFor("the mass-message card", 20_000) { card()?.visibility == View.VISIBLE }
        card()!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(GroupChatBombActivity::class.java.name, opened?.component?.className)
        // The route passes the pid as an Int extra. The default of 0 makes a missing extra fail
        // this equality.
        assertEquals(pid.toInt(), opened.getIntExtra("bean_object", 0))

        val bomb = Robolectric.buildActivity(GroupChatBombActivity::class.java, opened).setup().get()
        val invited = bomb.findViewById<TextView>(R.id.tv_num_invite)
        // 0 people invited so far against the bomb_num of 10 posted above gives "0/10".
        waitFor("the invited count", 20_000) { invited.text.toString() == "（邀约人数0/10）" }
        assertEquals("（邀约人数0/10）", invited.text.toString())
        // The carousel's list must hold exactly one recruitment.
        assertEquals(1, bomb.findViewById<WorkPositionTransformerView>(R.id.view_transformer).recyclerView.adapter!!.itemCount)
        // a finished mass message (status 3) on a personal recruitment may invite more
        assertEquals(View.VISIBLE, bomb.findViewById<View>(R.id.sl_invite).visibility)
        assertTrue(bomb.findViewById<View>(R.id.nsv_empty_view).visibility == View.VISIBLE)
    }
}
