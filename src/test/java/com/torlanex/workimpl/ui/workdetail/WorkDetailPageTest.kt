package com.torlanex.workimpl.ui.workdetail

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkChildFragment
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/**
 * Job: from the program's start, a tap on a recruitment of the find-work list (the launcher's first
 * tab) opens its detail page, which shows the recruitment the stand-in holds: its title and its
 * description, and for another's recruitment the call bar.
 */
@RunWith(RobolectricTestRunner::class)
class WorkDetailPageTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun aTapOnTheFindWorkListOpensTheRecruitmentsDetail() {
        val description = "遂宁船山区新建小区招木工四名，日结工资"
        postRecruitment("13900000071", description, linkman = "钱老板")
        forgetEarlierViewModelFactory()

        val app = RuntimeEnvironment.getApplication()
        val main = startFromLauncher()
        val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
        fun page() = home.childFragmentManager.fragments.filterIsInstance<FindWorkChildFragment>().firstOrNull()
        fun position() = page()?.mWorkListAdapter?.data.orEmpty().indexOfFirst { it.work_info?.pro_description == description }
        waitFor { position() >= 0 }
        assertTrue(position() >= 0)

        // the user taps the recruitment's row
        val list = page()!!.mViewBinding.rvWork
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val row = list.findViewHolderForAdapterPosition(position() + page()!!.mWorkListAdapter!!.headerLayoutCount)!!.itemView
        tap(list, row.left + 20f, row.top + 20f)
        shadowOf(Looper.getMainLooper()).idle()

        val opened = shadowOf(main).nextStartedActivity
        assertEquals(WorkDetailActivity::class.java.name, opened?.component?.className)

        val detail = Robolectric.buildActivity(WorkDetailActivity::class.java, opened).setup().get()
        fun shown() = runCatching { texts(detail.displayFragment.mViewBinding.root) }.getOrDefault(emptyList())
        waitFor { shown().contains(description) }
        val page = shown()
        assertTrue(page.toString(), page.contains(description.take(12)))
        assertTrue(page.toString(), page.contains(description))
        assertEquals(description.take(12), detail.mViewBinding.tvJobTitle.text.toString())
        assertEquals(View.VISIBLE, detail.mViewBinding.clCallLayout.visibility)
    }
}
