/*
 * Follows the message tab's interactions page from a recorded card view to the recruiter's other
 * jobs. A signed-in worker, a recruiter's posted job and a backend record that the recruiter
 * viewed the worker are set up first. The test then selects tabs and lays out the window again on
 * each poll, because the nested pager pages and their lists appear only after layout. The check is
 * the uid extra on the intent that tapping 查看 starts.
 */
package com.torlanex.messageimpl

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openMessageTab
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.useStandInHosts
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.new_base_ui.activity.ContactRecordMoreJobActivity
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.interactive.InteractiveFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The message tab's interactions page: a recruiter who viewed the worker's card leads to that recruiter's other jobs. */
@RunWith(RobolectricTestRunner::class)
class InteractionsTabTest {

    /**
     * Runs before every test, so the test starts from freshSocketManager's setup and not from
     * another test's chat.
     */
    @Before
    fun before() = freshSocketManager()

    @After
    fun after() = endChat()

    @Test
    fun whoViewedMeLeadsToTheRecruitersOtherJobs() {
        useStandInHosts()
        val worker = "13800009971"
        signInThroughLoginPage(worker)
        // a recruiter with a job on the backend viewed the worker's card
        val boss = "13800009972"
        // Posts a job as the recruiter's phone. The recruiter's backend uid is then read with
        // uidOf.
        postRecruitment(boss, "招木工两名，包吃住", linkman = "韩老板")
        val bossUid = server.WorkEndpoints.uidOf(boss)
        // Records the recruiter as having viewed the worker's card. This is the row expected under
        // 看过我.
        postToStandIn("standin/interactive/viewed-me", mapOf("viewer_uid" to bossUid, "name" to "韩老板", "phone" to worker))

        // 消息 → 互动 → 看过我
        val (main, tab) = openMessageTab()
        val tabs = tab.requireView().findViewById<TabLayout>(com.jz.messageimpl.R.id.tab_layout)
        // The message page has three tabs, and the interactions page is the last, at index 2.
        assertEquals(3, tabs.tabCount)
        tabs.getTabAt(2)!!.select()
        layOut(main.get().window.decorView)
        var interactions: InteractiveFragment? = null
        // The interactions fragment exists only once the pager has laid out its page. Each 50 ms
        // poll lays the window out again and takes the first one with a view.
        waitFor("the interactions page", stepMs = 50) {
            layOut(main.get().window.decorView)
            interactions = tab.childFragmentManager.fragments.filterIsInstance<InteractiveFragment>().firstOrNull { it.view != null }
            interactions != null
        }
        val page = interactions!!.requireView()
        // Inner tab 1 is 看过我.
        page.findViewById<TabLayout>(com.jz.workimpl.R.id.tab_layout).getTabAt(1)!!.select()
        // the tab scrolls its pager smoothly, which the host does not animate: the page is settled at once
        page.findViewById<androidx.viewpager2.widget.ViewPager2>(com.jz.workimpl.R.id.view_pager).setCurrentItem(1, false)
        var rows: RecyclerView? = null
        // Among the interactions page's child fragments, waits for a 看过我 list that is visible and
        // has at least one row.
        waitFor("who viewed me listed", stepMs = 50) {
            layOut(main.get().window.decorView)
            rows = interactions!!.childFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(com.jz.workimpl.R.id.rv_viewed_me) }
                .firstOrNull { it.isShown && it.childCount > 0 }
            rows != null
        }
        // 查看 on the recruiter's row: their other jobs
        tap(main.get(), rows!!.getChildAt(0).findViewById<View>(com.jz.workimpl.R.id.tv_item_view_detail))
        // The intent of the activity the tap started. Its uid extra is a string, so bossUid is
        // compared as text.
        val more = nextStarted(ContactRecordMoreJobActivity::class.java)
        assertEquals(bossUid.toString(), more.getStringExtra(ContactRecordMoreJobActivity.LOAD_MORE_JOB_UID))
    }
}
