/*
 * Drives GroupSignListActivity and SignTrackActivity under Robolectric against data seeded into
 * SignInEndpoints' lists. Each page is built straight from an intent that carries the team or
 * member as extras. Every check on fetched data polls with waitFor until the info line or the list
 * matches the counts that follow from the seeded sign-ins. The first test is one chain: the day
 * picker, the pull-down and the team picker each act on the day and team left shown by the step
 * before. The @After hook empties both lists, which live in the SignInEndpoints object and would
 * otherwise reach the next test.
 */
package com.torlanex.library.signin.client.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson
import com.torlanex.library.base.bean.SignBaseBean
import com.torlanex.library.base.bean.UserInfo
import com.torlanex.library.base.widget.PageListView
import com.torlanex.library.signin.client.R
import com.torlanex.library.signin.client.adapter.SignGroupAdapter
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.useStandInHosts
import com.torlanex.jlongg.main.waitFor
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.SignInEndpoints
import server.SignInEndpoints.Group
import server.SignInEndpoints.Member
import server.SignInEndpoints.SignIn

/** A team's sign-in list for a day and one member's track (a team's holder opens them with the team). */
@RunWith(RobolectricTestRunner::class)
class GroupSignListTest {

    /**
     * Both are yyyy-MM-dd strings, the form the seeded SignIn rows carry and the date header
     * starts with, so they compare as plain strings; both are taken once, when the test instance
     * is made.
     */
    private val today = DateTime().toString("yyyy-MM-dd")
    private val yesterday = DateTime().minusDays(1).toString("yyyy-MM-dd")

    @After
    fun forgetTeams() {
        // Both teams and sign-ins are cleared, since the first test adds to each and the lists
        // outlast a single test.
        SignInEndpoints.groups.clear()
        SignInEndpoints.signIns.clear()
    }

    @Test
    fun theDaysCountsAndRowsFollowTheDayPickedAndARefresh() {
        useStandInHosts()
        // Both teams carry project 31, the pro_id the page is opened with, so the title's team
        // picker can list both; g1 has three members and g2 has one.
        SignInEndpoints.groups += Group("31", "g1", "钢筋班", listOf(Member("701", "张工"), Member("702", "李工"), Member("703", "王工")))
        SignInEndpoints.groups += Group("31", "g2", "木工班", listOf(Member("704", "赵工")))
        // For today, 701 has two sign-ins (listed latest first), 702 has one and 703 has none,
        // giving 3 members, 2 signed and 1 not. 703's only sign-in is yesterday's, so the day
        // before gives 3, 1 and 2.
        SignInEndpoints.signIns += listOf(
            SignIn("g1", "701", today, "17:30", "工地东门", 30.67, 104.06),
            SignIn("g1", "701", today, "08:01", "工地东门", 30.67, 104.06),
            SignIn("g1", "702", today, "08:15", "工地北门", 30.68, 104.07),
            SignIn("g1", "703", yesterday, "09:00", "工地东门", 30.67, 104.06),
        )
        startFromLauncher()
        // opened as the README's example opens it
        val team = SignBaseBean().apply { group_id = "g1"; group_name = "钢筋班"; pro_id = "31" }
        // The one bean goes in as both BEAN and group_info, and date_time is the current DateTime,
        // so the page first shows today.
        val page = Robolectric.buildActivity(GroupSignListActivity::class.java, Intent(RuntimeEnvironment.getApplication(), GroupSignListActivity::class.java)
            .putExtra("BEAN", team).putExtra("group_info", team).putExtra("date_time", DateTime())).setup().get()
        val info = page.findViewById<TextView>(R.id.tv_sign_info)
        val list = page.findViewById<PageListView>(R.id.listView)
        // The counts come from a fetch that finishes after setup returns, so the text is polled;
        // the line reads all, signed and unsigned members.
        waitFor("today's counts") { info.text.toString() == "全部3人  已签2人  未签1人" }
        assertEquals("钢筋班签到", page.findViewById<TextView>(R.id.tv_title).text.toString())
        // The list has no child rows until it is laid out, so childCount would be 0 before this
        // call.
        layOut(page.window.decorView)
        // Each row's first TextView is the name and its second holds the day's times, earliest
        // first and joined by two spaces (17:30 was seeded before 08:01), or 未签到 for a member with
        // none. Rows follow the team's member order.
        assertEquals(listOf("张工|08:01  17:30", "李工|08:15", "王工|未签到"), (0 until list.childCount).map { list.getChildAt(it) as android.view.ViewGroup }.map { (it.getChildAt(0) as TextView).text.toString() + "|" + (it.getChildAt(1) as TextView).text })

        // the day before: only 王工 signed
        page.findViewById<View>(R.id.tv_left_date).performClick()
        // tv_left_date steps back one day; only 703's 09:00 sign-in falls on yesterday, so the
        // counts are 3, 1 and 2.
        waitFor("yesterday's counts") { info.text.toString() == "全部3人  已签1人  未签2人" }
        // The header shows the date, then a space and more text, so only the part before the first
        // space is compared.
        assertEquals(yesterday, page.findViewById<TextView>(R.id.tv_content_date).text.toString().substringBefore(' '))
        layOut(page.window.decorView)
        // The third row is 王工's, the last member, now showing its single time.
        assertEquals("09:00", ((list.getChildAt(2) as android.view.ViewGroup).getChildAt(1) as TextView).text.toString())

        // a pull down fetches the shown day again: a sign-in made since shows
        SignInEndpoints.signIns += SignIn("g1", "702", yesterday, "10:20", "工地北门", 30.68, 104.07)
        // SwipeRefreshLayout keeps its listener in the private field mListener. It is read by
        // reflection and called directly in place of a drag.
        val swipe = page.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // With 702's 10:20 added to yesterday, the counts become 3, 2 and 1; isRefreshing being
        // false also checks that the spinner stopped once the reload finished.
        waitFor("the refreshed counts") { info.text.toString() == "全部3人  已签2人  未签1人" && !swipe.isRefreshing }
        // There is still one row per member, not one per sign-in.
        assertEquals(3, (list.adapter as SignGroupAdapter).count)

        // the title's tap offers the project's teams (the one shown marked); picking another shows its list of the same day
        page.findViewById<View>(R.id.tv_title).performClick()
        var picker: android.widget.PopupWindow? = null
        // latestPopupWindow stays set after a popup closes, so it is only taken while isShowing.
        waitFor("the project's teams") { picker = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }; picker != null }
        // The popup's content is a ViewGroup whose second child is the teams' ListView.
        val teams = ((picker!!.contentView as android.view.ViewGroup).getChildAt(1) as android.widget.ListView)
        // The shown team is prefixed with ✓ and a space; here the items' order matches the order
        // the groups were seeded.
        assertEquals(listOf("✓ 钢筋班", "木工班"), (0 until teams.adapter.count).map { teams.adapter.getItem(it).toString() })
        // Position and id 1 select 木工班.
        teams.performItemClick(null, 1, 1)
        // g2's one member, 赵工, has no sign-ins on the day shown, so the counts are 1, 0 and 1.
        waitFor("the other team's counts") { info.text.toString() == "全部1人  已签0人  未签1人" }
        assertEquals("木工班签到", page.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun aMembersTrackShowsTheSiteAndWhereTheySigned() {
        startFromLauncher()
        // coordinate is longitude then latitude, as the map target LatLng(30.67, 104.06) checked
        // below shows; pro_scope becomes the circle's radius.
        val team = Gson().fromJson("""{"group_id":"g1","group_name":"钢筋班","coordinate_info":{"coordinate":"104.06,30.67","pro_scope":300}}""", SignBaseBean::class.java)
        val member = Gson().fromJson("""{"uid":"701","real_name":"张工"}""", UserInfo::class.java)
        // uid and STRING carry the member and the day, and lat and lng are where the member
        // signed, which becomes the single marker.
        val intent = Intent(RuntimeEnvironment.getApplication(), SignTrackActivity::class.java)
            .putExtra("group_info", team).putExtra("BEAN", member).putExtra("uid", "701").putExtra("STRING", today)
            .putExtra("lat", 30.671).putExtra("lng", 104.062)
        val page = Robolectric.buildActivity(SignTrackActivity::class.java, intent).setup().get()
        assertEquals("他的轨迹", page.findViewById<TextView>(R.id.tv_title).text.toString())
        // The track page hides the right title.
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_right_title).visibility)
        assertEquals("张工", page.findViewById<TextView>(R.id.tv_name).text.toString())
        val map = page.findViewById<MapView>(R.id.amapView).map
        // The camera is centred on the team's site.
        assertEquals(LatLng(30.67, 104.06), map.target)
        assertEquals(300.0, map.circles.single().radius, 0.0)
        assertEquals(LatLng(30.671, 104.062), map.markers.single().position)
    }

    @Test
    fun aPageOpenedWithoutItsTeamOrMemberClosesWithANotice() {
        startFromLauncher()
        val app = RuntimeEnvironment.getApplication()
        // The page is built with an empty intent, with no group_info, so setup finishes it and
        // shows 班组信息错误.
        val list = Robolectric.buildActivity(GroupSignListActivity::class.java, Intent(app, GroupSignListActivity::class.java)).setup().get()
        assertTrue(list.isFinishing)
        assertEquals("班组信息错误", ShadowToast.getTextOfLatestToast())
        // The track page behaves the same way with its own notice, 信息错误. ShadowToast gives only
        // the latest toast, so each notice is read right after its page.
        val track = Robolectric.buildActivity(SignTrackActivity::class.java, Intent(app, SignTrackActivity::class.java)).setup().get()
        assertTrue(track.isFinishing)
        assertEquals("信息错误", ShadowToast.getTextOfLatestToast())
    }
}
