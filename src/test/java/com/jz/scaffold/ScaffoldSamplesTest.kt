/*
 * Drives the scaffold's two sample activities and checks what shows. The navbar test reads titles
 * and right-side views from the sample's bars and taps them. The refresh tests step
 * RefreshSampleActivity by advancing the main looper's clock, since each page of the sample
 * arrives only after looper time passes. The counts checked are twenty items per page and four
 * pages before an empty fifth page ends the list. A refresh or a new request goes back to a single
 * page.
 */
package com.jz.scaffold

import android.os.Looper
import android.widget.TextView
import com.jz.scaffold.navbar.NavbarView
import com.jz.scaffold.navbar.sample.NavbarSampleActivity
import com.jz.scaffold.refresh.common.CommonRefreshLayoutContainer
import com.jz.scaffold.refresh.sample.RefreshSampleActivity
import com.jz.scaffold.refresh.sample.RefreshSampleAdapter
import com.jz.scaffold.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The scaffold's two sample screens, as a user sees them. */
@RunWith(RobolectricTestRunner::class)
class ScaffoldSamplesTest {

    @Test
    fun navbarSampleShowsItsThreeBars() {
        val activity = Robolectric.buildActivity(NavbarSampleActivity::class.java).setup().get()
        val bar1 = activity.findViewById<NavbarView>(R.id.navbar_view1)
        val bar3 = activity.findViewById<NavbarView>(R.id.navbar_view3)
        assertEquals("返回和标题", bar1.navbarTitleText.toString())
        assertTrue(bar3.navbarRightLayoutView.isShown)
        // The right layout of the third bar holds a TextView as its first child.
        val right = (bar3.navbarRightLayoutView as android.view.ViewGroup).getChildAt(0) as TextView
        assertEquals("更多", right.text.toString())
        // the sample's listeners only record the click: the screen stays
        bar1.navbarLeftLayoutView.performClick()
        bar3.navbarRightLayoutView.performClick()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun refreshSampleLoadsFourPagesThenStops() {
        val activity = Robolectric.buildActivity(RefreshSampleActivity::class.java).setup().get()
        val container = activity.findViewById<CommonRefreshLayoutContainer>(R.id.refresh_layout_container)
        val adapter = container.recyclerView.adapter as RefreshSampleAdapter
        val looper = shadowOf(Looper.getMainLooper())
        // Three seconds of looper time let the first page arrive: 20 items.
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(20, adapter.itemCount)
        // Each round asks for the next page and waits for it, so three rounds make 4 × 20 = 80.
        repeat(3) {
            container.refreshLayout.autoLoadMoreNosense()
            looper.idleFor(Duration.ofSeconds(3))
        }
        assertEquals(80, adapter.itemCount)
        // the fifth page is empty: the list ends there
        container.refreshLayout.autoLoadMoreNosense()
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(80, adapter.itemCount)
        // A false return means no load starts once the list has ended.
        assertFalse(container.refreshLayout.autoLoadMoreNosense())
        // a refresh starts over with one page
        container.refreshLayout.autoRefresh()
        // A longer wait covers the refresh as well as the reload of page one, after which the
        // layout is back in the None state.
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(20, adapter.itemCount)
        assertEquals(RefreshState.None, container.refreshLayout.state)
    }

    /** With pull-to-refresh off, a new request after the list's end lets the next pages load again. */
    @Test
    fun requestWithRefreshOffAfterTheEndPagesAgain() {
        val activity = Robolectric.buildActivity(RefreshSampleActivity::class.java).setup().get()
        val container = activity.findViewById<CommonRefreshLayoutContainer>(R.id.refresh_layout_container)
        val looper = shadowOf(Looper.getMainLooper())
        // Each round first lets the pending page arrive, then asks for the next one. The fourth
        // round asks for the empty fifth page, which the wait below receives, ending the list.
        repeat(4) {
            looper.idleFor(Duration.ofSeconds(3))
            container.refreshLayout.autoLoadMoreNosense()
        }
        looper.idleFor(Duration.ofSeconds(3))
        container.refreshLayout.setEnableRefresh(false)
        // With refresh off, the request still starts over from page one, so 20 items show and
        // loading more is allowed again.
        container.autoRequestData()
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(20, container.recyclerView.adapter!!.itemCount)
        assertTrue(container.refreshLayout.autoLoadMoreNosense())
    }
}
