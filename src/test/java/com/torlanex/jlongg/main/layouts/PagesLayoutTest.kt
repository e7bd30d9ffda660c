package com.torlanex.jlongg.main.layouts

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.StandInServer

/** The pages a user reaches from the launcher, laid out on the phone's screen: readable, with room for their lists, tappable. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PagesLayoutTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    private fun shownTexts(view: View): List<TextView> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        view is TextView -> listOf(view)
        else -> emptyList()
    }

    /** Job: the start screen (the find-work list as a visitor sees it, its login row at the end) shows no view's id as its text. */
    @Test
    fun theStartScreenShowsNoViewIdAsText() {
        postRecruitment("13900000081", "遂宁船山区新建小区招瓦工两名，日结工资", linkman = "吴老板")
        val main = startFromLauncher()
        waitFor("the find-work list's rows") {
            shownTexts(main.window.decorView).any { it.text.toString() == "遂宁船山区新建小区招瓦工两名，日结工资" }
        }
        val idsAsText = shownTexts(main.window.decorView).filter { it.id != View.NO_ID && it.text.toString() == main.resources.getResourceEntryName(it.id) }
        assertEquals(emptyList<String>(), idsAsText.map { it.text.toString() })
    }

    /** Job: the find-worker tab, as a visitor sees it, gives its worker list room between its head and its publish bar. */
    @Test
    fun theFindWorkerTabsListGetsRoomAboveThePublishBar() {
        val main = startFromLauncher()
        openTab(main, R.string.appmain_tab_find_worker)
        val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORKER)!!
        var list: RecyclerView? = null
        waitFor("the find-worker list") { list = tab.view?.findViewById(com.jz.workimpl.R.id.rv_list_empty_view); list?.isShown == true }
        val bar = tab.requireView().findViewById<View>(com.jz.workimpl.R.id.bar_publish_job)
        val tabBar = main.findViewById<View>(R.id.main_tab_bar)
        fun top(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[1]
        assertTrue("the list's height ${list!!.height}", list!!.height > main.resources.displayMetrics.heightPixels / 4)
        assertTrue(bar.isShown)
        assertTrue("the publish bar ends at ${top(bar) + bar.height}, the tab bar starts at ${top(tabBar)}", top(bar) + bar.height <= top(tabBar))
        assertTrue(top(list!!) + list!!.height <= top(bar))
    }

    /** Job: on the record-work tab a finger's tap on the month head's left arrow shows the month before. */
    @Test
    fun theRecordWorkHeadsLeftArrowShowsTheMonthBefore() {
        val main = startFromLauncher()
        openTab(main, R.string.appmain_tab_record_account)
        var month: TextView? = null
        waitFor("the month head") { month = main.findViewById(R.id.txt_month_of_month_calendar); month?.text?.endsWith("月") == true }
        val shown = month!!.text.toString().removeSuffix("月").toInt()
        val left = main.findViewById<View>(R.id.img_left_arrows_of_month_calendar)
        assertTrue(left.isShown && left.width > 0)
        tap(main, left)
        waitFor("the month before") { month!!.text.toString() == "${if (shown == 1) 12 else shown - 1}月" }
    }
}
