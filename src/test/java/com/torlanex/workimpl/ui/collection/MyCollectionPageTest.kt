package com.torlanex.workimpl.ui.collection

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jz.scaffold.refresh.common.CommonRefreshLayoutContainer
import com.jz.workimpl.R
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.repo.JobRepository
import com.torlanex.workimpl.repo.WorkerRepository
import com.torlanex.workimpl.ui.collection.activity.MyCollectionActivity
import com.torlanex.workimpl.ui.collection.fragment.MyCollectionWorkFragment
import com.torlanex.workimpl.ui.collection.fragment.MyLabourServiceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.StandInServer

/** The mine tab's 收藏: the collected recruitments and workers, one tab each; a worker dropped elsewhere leaves on a refresh; a recruitment's collection dropped. */
@RunWith(RobolectricTestRunner::class)
class MyCollectionPageTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    private fun FragmentActivity.list(fragment: Class<*>): RecyclerView {
        // single throws unless exactly one fragment of that class is attached, which is why the
        // page is laid out after each pager move.
        val page = supportFragmentManager.fragments.single { fragment.isInstance(it) }
        return page.requireView().findViewById<CommonRefreshLayoutContainer>(R.id.common_refresh_view).recyclerView
    }

    @Test
    fun bothTabsListWhatWasCollectedAndARecruitmentIsDropped() {
        val phone = "13811150001"
        signInThroughLoginPage(phone)
        // The recruitment is posted by another phone, so the signed-in user is collecting someone
        // else's post.
        val pid = postRecruitment("13811150099", "南宁青秀区装修工地招木工3名", linkman = "韦老板")
        postToStandIn("standin/resume/publish", mapOf("uid" to 8150001, "name" to "黄师傅", "city_code" to "510100", "work_type" to "9401"))
        // as the detail page's and the worker card's collect buttons do
        assertTrue(JobRepository().jobFavorite(pid.toString(), 1).blockingFirst().success())
        // A flag of 1 collects and 0 drops, as the later call shows; uid 8150001 is the resume
        // just published.
        assertTrue(WorkerRepository().workerFavorite("8150001", 1).blockingFirst().success())

        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        main.findViewById<View>(com.jz.userimpl.R.id.univ_collects).performClick()
        val page = Robolectric.buildActivity(MyCollectionActivity::class.java, nextStarted(MyCollectionActivity::class.java)).setup().get()
        // Laying out the decor view makes the pager attach the first tab's fragment, whose list is
        // read next.
        layOut(page.window.decorView)

        val jobs = page.list(MyCollectionWorkFragment::class.java)
        waitFor("the collected recruitments") { (jobs.adapter?.itemCount ?: 0) > 0 }
        layOut(page.window.decorView)
        val row = jobs.getChildAt(0)
        // The card title is the description's head: 南宁青秀区装修工地招木工3名 is shown without 3名.
        assertEquals("南宁青秀区装修工地招木工", row.findViewById<TextView>(R.id.tv_work_title).text.toString())

        page.findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        // After moving to the second tab, layout attaches its fragment so list can find it.
        layOut(page.window.decorView)
        val workers = page.list(MyLabourServiceFragment::class.java)
        waitFor("the collected workers") { (workers.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, workers.adapter!!.itemCount)
        // the worker dropped on their card: pulling the tab down empties it
        assertTrue(WorkerRepository().workerFavorite("8150001", 0).blockingFirst().success())
        (workers.parent.parent as CommonRefreshLayoutContainer).refreshLayout.autoRefresh()
        waitFor("the dropped worker gone", stepMs = 100) { workers.adapter!!.itemCount == 0 }

        page.findViewById<ViewPager2>(R.id.view_pager).currentItem = 0
        layOut(page.window.decorView)
        tap(page, jobs.getChildAt(0).findViewById(R.id.tv_cancel_collect))
        // The last showing dialog that has a bt_bottom_end button is the confirm dialog opened by
        // the cancel tap.
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.bt_bottom_end) != null }
            .findViewById<View>(R.id.bt_bottom_end).performClick()
        waitFor("the recruitment dropped") { jobs.adapter!!.itemCount == 0 }
        val jobsPage = page.supportFragmentManager.fragments.single { it is MyCollectionWorkFragment }
        // With the last collection gone, the tab shows its empty default layout.
        assertEquals(View.VISIBLE, jobsPage.requireView().findViewById<View>(R.id.layout_default).visibility)
    }
}
