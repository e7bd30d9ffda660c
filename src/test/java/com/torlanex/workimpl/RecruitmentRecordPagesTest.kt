/*
 * Publishes one recruitment and collects it through the repositories against StandInServer, then
 * hosts MyCollectionWorkFragment in a bare FragmentActivity and checks that the collection shows
 * as its single row. The page loads asynchronously, so the test polls the main looper until the
 * adapter has items and then lays the list out by hand before reading rows. The @After step clears
 * the base-URL mapper and the backend session, so later tests in the process don't inherit them.
 */
package com.torlanex.workimpl

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.network.ApiManager
import com.jz.workimpl.R
import com.torlanex.workimpl.repo.JobRepository
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.ui.collection.fragment.MyCollectionWorkFragment
import com.torlanex.jlongg.main.backendSessionOf
import com.torlanex.jlongg.main.endBackendSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/**
 * The user's collected recruitments page (nothing in the app opens it yet; the test hosts it):
 * what the user collected on the stand-in shows as recruitment rows, each with its "cancel
 * collection" button, and the empty state stays hidden.
 */
@RunWith(RobolectricTestRunner::class)
class RecruitmentRecordPagesTest {

    @After
    fun resetApi() {
        ApiManager.setBaseUrlMapper(null)
        endBackendSession()
    }

    @Test
    fun collectedRecruitmentsShowAsRowsOnTheCollectionPage() {
        val server = StandInServer.startForApp()
        // Sends every API request to StandInServer's host, and it must be set before the
        // repository calls below.
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
        // The session for this phone is opened before any request, so the publish and the collect
        // calls below both run under it.
        backendSessionOf("13900000471")
        val published = PublishRecruitmentRepository.publishRecruitment(
            pro_description = "西宁城北区物流园招装卸工5名", telphone = "13900000471", linkman_name = "马老板",
            address_code = "630100", work_type = "9131",
        ).blockingFirst()
        assertTrue(published.msg, published.success())
        // The pid comes from the publish answer's work_info, and the !! fails the test if the
        // answer carries no data.
        val pid = published.data!!.work_info!!.pid
        assertTrue(JobRepository().jobFavorite(pid.toString(), 1).blockingFirst().success())

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow runs the transaction at once, so the fragment's views exist before
        // findViewById.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MyCollectionWorkFragment()).commitNow()
        val list = activity.findViewById<View>(R.id.common_refresh_view).let {
            (it as com.jz.scaffold.refresh.common.CommonRefreshLayoutContainer).recyclerView
        }
        // Polls for at most 10 s: each pass sleeps 20 ms and then idles the main looper so posted
        // load results reach the adapter. On timeout the count assertion below reports the
        // failure.
        val deadline = System.currentTimeMillis() + 10_000
        while ((list.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A RecyclerView only creates its child rows during layout, so without this measure and
        // layout getChildAt(0) has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)

        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        // The expected title is the first 12 characters of the 14-character description, without
        // the trailing "5名".
        assertEquals("西宁城北区物流园招装卸工", row.findViewById<TextView>(R.id.tv_work_title).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tv_cancel_collect).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.tv_delete).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_default).visibility)
    }
}
