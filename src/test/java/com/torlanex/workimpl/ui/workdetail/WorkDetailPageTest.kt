/*
 * Opens a recruitment's detail the way a user does: start from the launcher, find the
 * recruitment's row in the find-work tab's first child list, tap it with touch events, and build
 * WorkDetailActivity from the intent the main activity started. openFromList is shared by all
 * tests; it waits for the recruitment to be listed, then for its full description to appear among
 * the detail's visible texts. The tests check the title and call bar, the menu's complaint page
 * and dial intent, and the subscribe tip for a worker with a backend session, which is ended in a
 * finally block.
 */
package com.torlanex.workimpl.ui.workdetail

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.keel.model.dto.setupconfig.SetupConfigBean
import com.jz.common.webview.H5Activity
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.backendSessionOf
import com.torlanex.jlongg.main.endBackendSession
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.new_base_ui.activity.SubscribeJobActivity
import com.torlanex.workimpl.repo.WorkListRepository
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
import server.CommonEndpoints
import server.StandInServer

/**
 * Jobs: from the program's start, a tap on a recruitment of the find-work list (the launcher's first
 * tab) opens its detail page, which shows the recruitment the stand-in holds: its title and its
 * description, and for another's recruitment the call bar; the detail's menu and its tips.
 */
@RunWith(RobolectricTestRunner::class)
class WorkDetailPageTest {

    /**
     * The server starts once for the whole class, so recruitments posted by earlier tests stay
     * listed; each test finds its own row by a description no other test uses.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    /**
     * A view whose own visibility is not VISIBLE contributes nothing and its children are skipped,
     * so the checks below see only the texts of visible branches.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * A DOWN and an UP 50 ms later at the same point go through the list's own touch dispatch, so
     * the click reaches the row the way a finger tap does.
     */
    private fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // The coordinates are in the list's frame, because the events are dispatched to the list
        // and not to the row.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The program started from its launcher; a tap on [description]'s row of the find-work list opens its detail. */
    private fun openFromList(description: String): Pair<AppMainActivity, WorkDetailActivity> {
        forgetEarlierViewModelFactory()
        val main = startFromLauncher()
        // The find-work fragment is found by its tab tag; the cast throws if that tag holds
        // another type of fragment.
        val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
        fun page() = home.childFragmentManager.fragments.filterIsInstance<FindWorkChildFragment>().firstOrNull()
        // Gives -1 until the adapter's data holds a recruitment with this description; the index
        // counts data items only, without headers.
        fun position() = page()?.mWorkListAdapter?.data.orEmpty().indexOfFirst { it.work_info?.pro_description == description }
        waitFor { position() >= 0 }

        // the user taps the recruitment's row
        val list = page()!!.mViewBinding.rvWork
        // A height of 4000 lets rows far down the list be laid out too, so the recruitment's row
        // has a view holder to tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // The data index is shifted by headerLayoutCount; with one header, data item 3 is adapter
        // position 4.
        val row = list.findViewHolderForAdapterPosition(position() + page()!!.mWorkListAdapter!!.headerLayoutCount)!!.itemView
        // Taps 20 px inside the row's top-left corner, using the row's position within the list.
        tap(list, row.left + 20f, row.top + 20f)
        // Runs the click handling posted to the main looper, so the started intent can be read
        // next.
        shadowOf(Looper.getMainLooper()).idle()

        val opened = shadowOf(main).nextStartedActivity
        assertEquals(WorkDetailActivity::class.java.name, opened?.component?.className)
        val detail = Robolectric.buildActivity(WorkDetailActivity::class.java, opened).setup().get()
        // Reading the fragment's binding may throw while the fragment is not ready, so a failure
        // counts as no text yet and polling continues.
        waitFor { runCatching { texts(detail.displayFragment.mViewBinding.root) }.getOrDefault(emptyList()).contains(description) }
        return main to detail
    }

    @Test
    fun aTapOnTheFindWorkListOpensTheRecruitmentsDetail() {
        val description = "遂宁船山区新建小区招木工四名，日结工资"
        postRecruitment("13900000071", description, linkman = "钱老板")
        val (_, detail) = openFromList(description)
        val page = texts(detail.displayFragment.mViewBinding.root)
        // The expected title is the description's first 12 characters; the assertion message
        // prints every visible text when it fails.
        assertTrue(page.toString(), page.contains(description.take(12)))
        assertTrue(page.toString(), page.contains(description))
        assertEquals(description.take(12), detail.mViewBinding.tvJobTitle.text.toString())
        // The recruitment was posted under another phone, so the detail shows the call bar.
        assertEquals(View.VISIBLE, detail.mViewBinding.clCallLayout.visibility)
    }

    /** Job: the detail's menu (the top bar's more) opens the complaint page for the recruitment, and 客服 dials the customer service. */
    @Test
    fun theMenusComplaintAndServiceOpenTheirPages() {
        val description = "内江市中区厂房招电工两名，月结"
        val pid = postRecruitment("13900000075", description, linkman = "孙老板")
        // The dial number below comes from customerTel in this saved setup config.
        SetupConfigManager.saveSetupConfig(SetupConfigBean().apply { put("wechat_customer_config", "{\"customerTel\":\"400-800-1234\"}") })
        val (_, detail) = openFromList(description)
        val app = RuntimeEnvironment.getApplication()
        // Each use opens the top bar's more menu again and clicks the item inside the latest popup
        // window, then idles the looper so the item's action runs.
        fun menu(id: Int) {
            detail.mViewBinding.ivDetailOtherMore.performClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        menu(R.id.ll_detail_complain)
        val complaint = nextStarted(H5Activity::class.java)
        val url = complaint.getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!.h5Url.orEmpty()
        // The complaint URL must both name the complaint page and carry this recruitment's pid.
        assertTrue(url, url.contains("recruit/complaint") && url.contains("pid=$pid"))

        menu(R.id.ll_detail_service)
        // The dial intent may be started from the application or from the detail activity, so both
        // shadows are checked.
        val dial = shadowOf(app).nextStartedActivity ?: shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial?.action)
        assertEquals("tel:400-800-1234", dial?.data?.toString())
    }

    /** Job: a subscriber's tap on the detail's subscribe tip (the backend's job_detail_tips_bottom) opens 我的订阅. */
    @Test
    fun theSubscribeTipOpensMySubscriptions() {
        val description = "资阳雁江区工地招木工三名，包住"
        postRecruitment("13900000076", description, linkman = "周老板")
        // The tip's jump_config route is what sends the tap to 我的订阅 (SubscribeJobActivity) below.
        CommonEndpoints.systemConfig["job_detail_tips_bottom"] = """[{"identify":"subscribe","name":"订阅找活","sub_name":"新活第一时间通知你",""" +
            """"button":"去订阅","button_2":"我的订阅","jump_config":{"android_url":"/subscribe/job/list"}}]"""
        // The session opened here must be ended whatever happens, hence the try/finally below.
        backendSessionOf("13900000077")
        try {
            // the worker subscribed to 木工 in 成都 before
            assertTrue(WorkListRepository.workSubscribeUpdate("9401", "510100", "1", 1).blockingFirst().success())
            val (_, detail) = openFromList(description)
            val tips = detail.displayFragment.mViewBinding.rvKitsOther
            // The tips list is laid out again on each call, since the tip arrives asynchronously;
            // the tip is matched by its title.
            fun tip(): View? = tips.also { layOut(it) }.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
                .firstOrNull { it.findViewById<TextView>(R.id.tv_kit_other_title)?.text?.toString() == "订阅找活" }
            waitFor("the subscribe tip") { tip() != null }
            tip()!!.performClick()
            val mine = nextStarted(SubscribeJobActivity::class.java)
            // Building the started page through setup is the final step; reaching it without an
            // exception ends the test.
            Robolectric.buildActivity(SubscribeJobActivity::class.java, mine).setup()
        } finally {
            // Runs even when an assertion fails, so the worker's session does not carry over into
            // later tests of the class.
            endBackendSession()
        }
    }
}
