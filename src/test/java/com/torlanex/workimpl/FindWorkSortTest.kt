/*
 * Checks the sort options. SortFilterView is shown in a bare FragmentActivity, its list is
 * measured and laid out by hand, and a row is tapped with touch events. SortFilterRepo is checked
 * for the option lists of find-work and find-worker, for its selected code when nothing is
 * selected, and for its mark code helpers. The panel's show and hide are given 400 ms of looper
 * time each.
 */
package com.torlanex.workimpl

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.torlanex.workimpl.widget.sortfilter.SortFilterView
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sort options the find-work and find-worker lists are requested with, and the sort panel. */
@RunWith(RobolectricTestRunner::class)
class FindWorkSortTest {

    @Test
    fun sortPanelListsTheOptionsAndReportsATappedOne() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val panel = SortFilterView(activity)
        activity.setContentView(panel)
        var picked: SortFilterBean? = null
        var open: Boolean? = null
        panel.setOnCallbackListener { picked = it }
        panel.setOnShowOrDismissCallback { open = it }
        panel.show()
        // Advances the main looper clock 400 ms so the show's posted and delayed work runs and the
        // show callback sets open to true.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        assertEquals(true, open)

        val rv = panel.findViewById<RecyclerView>(R.id.rv_sort)
        // The list is measured at 1080 wide with height capped at 1920 and then laid out, so its
        // child rows exist and have positions to read and tap.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        val rows = (0 until rv.childCount).map { rv.getChildAt(it) as TextView }
        assertEquals(listOf("综合排序", "最新", "实名"), rows.map { it.text.toString() })
        // 最新 is the option selected when the panel opens.
        assertEquals("最新", panel.getSelectedName())

        val row = rows[0]
        val (x, y) = row.left + row.width / 2f to row.top + row.height / 2f
        val now = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        // Tapping the first row, 综合排序, reports the synthesis code, makes it the selected one and
        // hides the panel.
        assertEquals(SortFilterRepo.getSynthesisFilterCode(), picked!!.code)
        assertEquals(SortFilterRepo.getSynthesisFilterCode(), panel.getSelectedCode())
        assertEquals(false, open)
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun findWorkListOffersSynthesisNewestRealNameWithNewestPicked() {
        val repo = SortFilterRepo().apply { initSortFilterData(SortFilterRepo.SortFilterType.FIND_WORK) }
        assertEquals(listOf("综合排序", "最新", "实名"), repo.getSortFilterData().map { it.name })
        // Newest is selected by default, and its code is 1.
        assertEquals(1, repo.getSelectedSortCode())

        // Picking synthesis in the popup changes what the list is requested with.
        repo.getSortFilterData().forEach { it.isSelected = it.code == SortFilterRepo.getSynthesisFilterCode() }
        assertEquals(SortFilterRepo.getSynthesisFilterCode(), repo.getSelectedSortCode())
        assertEquals("综合排序", repo.getSelectedSortName())
    }

    @Test
    fun findWorkerListHasNoSynthesisAndNothingPickedFallsBackToNewest() {
        val repo = SortFilterRepo().apply { initSortFilterData(SortFilterRepo.SortFilterType.FIND_WORKER) }
        assertEquals(listOf("最新", "实名"), repo.getSortFilterData().map { it.name })
        // With no item selected, the code falls back to 1, the newest option.
        repo.getSortFilterData().forEach { it.isSelected = false }
        assertEquals(1, repo.getSelectedSortCode())
    }

    @Test
    fun markCodesOfNearbyDifferBetweenSortAndType() {
        // For input 3 the sort mark is 3 and the type mark is 4; for input 2 the type mark is 0.
        assertEquals(3, SortFilterRepo.getFindWorkMarkSort(3))
        assertEquals(4, SortFilterRepo.getFindWorkMarkType(3))
        assertEquals(0, SortFilterRepo.getFindWorkMarkType(2))
    }
}
