/*
 * One test checks that the mine tab's 职位管理 cell opens MyRecruitActivity and that the page lists
 * two recruitments, the latest first. The backend starts once for the class, and the view model
 * factory is forgotten before each test. Both recruitments are posted before any page opens. The
 * test then checks the intent the tap recorded and builds the activity from it. Row titles are
 * read from whatever rows the list currently holds.
 */
package com.torlanex.workimpl

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.myrecruit.MyRecruitActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/** "My recruitments" from the mine tab's 职位管理 cell: the page lists what the signed-in user published, newest first. */
@RunWith(RobolectricTestRunner::class)
class MyRecruitTest {

    /**
     * startForApp runs once for all tests in this class, so they share one backend.
     */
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

    /** The row titles of the tab in front. */
    private fun titles(page: MyRecruitActivity): List<String> {
        // The fragment list is indexed by the pager's position, so its order is taken to match the
        // pages.
        val tab = page.mParentFragment.fragments[page.findViewById<ViewPager2>(R.id.vp_recruit).currentItem]
        // Before the tab has a view there are no titles, and the empty list keeps the caller's
        // wait polling.
        val list = tab.view?.findViewById<RecyclerView>(R.id.rv_common) ?: return emptyList()
        // Only the rows the RecyclerView currently holds as children are read, not the adapter's
        // full count.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
    }

    @Test
    fun mineTabOpensMyRecruitmentsListingThePublishedOnes() {
        val phone = "13811130002"
        signInThroughLoginPage(phone)
        postRecruitment(phone, "北京亦庄仓库招装卸工4名，按件计", workType = "106", addressCode = "110100")
        // Keeps the two publishing times more than a second apart, so their newest-first order is
        // fixed.
        Thread.sleep(1100)
        postRecruitment(phone, "北京通州小区招保洁2名，做六休一", workType = "106", addressCode = "110100")

        val intent = Intent(UclientApplication.getInstance(), AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, intent).setup().get()
        main.findViewById<View>(com.jz.userimpl.R.id.ll_position).performClick()
        // nextStartedActivity takes the intent the tap recorded; Robolectric does not start it by
        // itself.
        val started = shadowOf(UclientApplication.getInstance()).nextStartedActivity
        assertEquals(MyRecruitActivity::class.java.name, started.component?.className)

        val page = Robolectric.buildActivity(MyRecruitActivity::class.java, started).setup().get()
        waitFor { titles(page).size == 2 }
        // The page opens on its second tab, not the first.
        assertEquals(1, page.findViewById<ViewPager2>(R.id.vp_recruit).currentItem) // 正在招
        // Each title is the first 12 characters of its text, for example "北京通州小区招保洁2名，". The one
        // posted second comes first.
        assertEquals(listOf("北京通州小区招保洁2名，", "北京亦庄仓库招装卸工4名"), titles(page))
    }
}
