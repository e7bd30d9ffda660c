/*
 * Starts the app from its launcher, opens the 记工 tab, and checks that the record page shows the
 * current year and month. It then checks that the same month appears in a main-list request's date
 * parameter. Tapping the left arrow should move both the shown month and the requested date back
 * by one month. Requests are read from StandInServer's exchanges, so dates requested earlier in
 * the run also count.
 */
package com.torlanex.jlongg.account.ui.fragment

import android.os.Looper
import android.widget.TextView
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RecordWorkTabTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    /**
     * Each main-list request URL gives its date parameter. The !! fails the test if such a request
     * carries no date.
     */
    private fun mainListDates() = StandInServer.shared.exchanges()
        .filter { it.url.contains("service/tally/main-list") }.map { Regex("date=([0-9-]+)").find(it.url)!!.groupValues[1] }

    @Test
    fun recordTabShowsTheMonthAndMovesByMonth() {
        val activity = startFromLauncher()
        openTab(activity, R.string.user_tab_record_account)
        shadowOf(Looper.getMainLooper()).idle()

        // The tab's fragment is found by its tag and must be a visible RecordWorkFragment.
        val page = activity.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_RECORD_ACCOUNT)
        assertTrue(page is RecordWorkFragment && page.isVisible)
        val now = Calendar.getInstance()
        val year = activity.findViewById<TextView>(R.id.txt_year_of_month_calendar)
        val month = activity.findViewById<TextView>(R.id.txt_month_of_month_calendar)
        assertEquals("${now.get(Calendar.YEAR)}年", year.text.toString())
        assertEquals("${now.get(Calendar.MONTH) + 1}月", month.text.toString())
        // The year is zero-padded to four digits and the month to two, joined by a hyphen,
        // matching the digits-and-hyphens form the regex extracts.
        val thisMonth = String.format("%04d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)
        waitFor("the month's records") { thisMonth in mainListDates() }

        // the left arrow: the month before, shown and fetched
        now.add(Calendar.MONTH, -1)
        activity.findViewById<android.view.View>(R.id.img_left_arrows_of_month_calendar).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("${now.get(Calendar.MONTH) + 1}月", month.text.toString())
        val before = String.format("%04d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)
        waitFor("the month before's records") { before in mainListDates() }
    }
}
