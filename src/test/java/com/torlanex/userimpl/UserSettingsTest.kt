/*
 * Drives the settings screens through Robolectric against StandInServer, which is started once for
 * the class. One test taps the 设置 cell on the mine tab and checks the UserSetActivity it starts.
 * The other two open ShieldFilterSettingActivity by its ARouter route: one checks that switching a
 * switch off is saved, the other checks that failed reads raise no uncaught error. Before each
 * test, forgetEarlierViewModelFactory runs. Taps are sent as touch events, the main looper is
 * idled so queued clicks and starts run, and waitFor polls for results that arrive asynchronously.
 */
package com.torlanex.userimpl

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.jz.basic.network.ApiManager
import com.jz.userimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.ui.activity.ShieldFilterSettingActivity
import com.torlanex.userimpl.ui.activity.UserSetActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiRequest
import server.StandInServer

/** The settings page as the mine tab's settings cell opens it, and the switches page (opened by its route). */
@RunWith(RobolectricTestRunner::class)
class UserSettingsTest {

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

    /**
     * Calls the StandInServer route handler for method and path directly, without the network,
     * with params, user and an empty JSON body passed in the ApiRequest; the !! on find and handle
     * turns a missing route or a null answer into a test failure.
     */
    private fun call(method: String, path: String, params: Map<String, String>, user: String? = null) = StandInServer.shared.routes.find(method, path)!!.handler.handle(
        ApiRequest(method, StandInServer.HOST, path, emptyMap(), params, emptyMap(), JsonObject(), user)
    )!!.asJsonObject

    /**
     * Searches only the children currently attached to the list, so a row outside the laid-out
     * area is not found; children without a TextView of that id are skipped, and first throws
     * NoSuchElementException when no child shows exactly text.
     */
    private fun row(list: RecyclerView, id: Int, text: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView>(id)?.text?.toString() == text }

    /** A tap on the mine tab's cell showing [text] (the cell lists take taps from touches). */
    private fun tapCell(list: RecyclerView, text: String) {
        // The cell's left and top are relative to the RecyclerView, which matches the coordinates
        // dispatchTouchEvent expects; for example, a cell at left 0 and width 1080 is tapped at x
        // = 540.
        val cell = row(list, R.id.tv_func_name, text)
        val x = cell.left + cell.width / 2f
        val y = cell.top + cell.height / 2f
        val time = SystemClock.uptimeMillis()
        // A DOWN and an UP 50 ms later at the same point make a tap; both carry the same downTime,
        // which is what the touch handling pairs them by.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Idling runs the click handling and any activity start it posts before the caller reads
        // nextStartedActivity.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun settingsCellOpensSettingsPage() {
        signInThroughLoginPage("13811120031")
        val intent = Intent(UclientApplication.getInstance(), AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, intent).setup().get()
        // The 设置 cell is in the rv_function list inside the service block; waitFor blocks until
        // the adapter has laid out at least one row.
        val cells = main.findViewById<View>(R.id.layout_func_block_my_service).findViewById<RecyclerView>(R.id.rv_function)
        waitFor { cells.childCount > 0 }
        tapCell(cells, "设置")

        // nextStartedActivity removes the intent it returns from the shadow's record, so it is
        // read once and kept for building the page.
        val opened = shadowOf(UclientApplication.getInstance()).nextStartedActivity
        assertEquals(UserSetActivity::class.java.name, opened.component?.className)
        val settings = Robolectric.buildActivity(UserSetActivity::class.java, opened).setup().get()
        val rows = settings.findViewById<RecyclerView>(R.id.rv_set_view)
        // Only attached rows are read, so titles can be shorter than the adapter's item count.
        val titles = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_set_menu_name).text.toString() }
        val all = listOf("账号设置", "消息管理", "屏蔽过滤设置", "清除缓存", "检查更新", "联系我们", "用户协议", "隐私协议")
        // The adapter must hold all eight entries, at least four must be visible, and the visible
        // ones must equal the first titles of the list, in the same order.
        assertEquals(all.size, rows.adapter!!.itemCount)
        assertTrue(titles.size >= 4)
        assertEquals(all.take(titles.size), titles)
    }

    @Test
    fun switchTurnedOffIsKeptByBackend() {
        // This phone is used by no other test here, so the switches stored for it start unset.
        val phone = "13811120032"
        signInThroughLoginPage(phone)
        // as the mine page's work status and the web pages' switch function open it
        ARouter.getInstance().build("/setting/shield_filter_activity").navigation()
        val opened = shadowOf(UclientApplication.getInstance()).nextStartedActivity
        val page = Robolectric.buildActivity(ShieldFilterSettingActivity::class.java, opened).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.rv_shield_filter)
        // Idling lets the adapter bind its rows before row() searches them.
        shadowOf(Looper.getMainLooper()).idle()
        val row = row(list, R.id.tv_title, "个性化推荐")
        val switch = row.findViewById<com.jz.scaffold.switchview.SwitchView>(R.id.switch_find_job_btn)
        // the page shows the phone's stored state (off) until the backend's answer (on, never set) comes
        waitFor("the switches read from the backend", stepMs = 20) { switch.isOpened }
        // Switching off opens a dialog; bt_bottom_start on the latest dialog confirms it before
        // the page goes on.
        switch.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_bottom_start).performClick()

        // Waiting for RESULT_CHANGED orders the backend read below after the page has reported the
        // change.
        waitFor { shadowOf(page).resultCode == ShieldFilterSettingActivity.RESULT_CHANGED }
        assertEquals(ShieldFilterSettingActivity.RESULT_CHANGED, shadowOf(page).resultCode)
        assertEquals(false, switch.isOpened)
        // Reads the switches stored for the phone straight from the route; pub_recommend 0 is the
        // off state the page was given.
        assertEquals(0, call("GET", "service/util/shielding-and-filtering", emptyMap(), phone).get("pub_recommend").asInt)
    }

    @Test
    fun switchesReadFailingOnTheNetworkIsNoCrash() {
        signInThroughLoginPage("13811120033")
        // reads counts only GET requests whose path ends with shielding-and-filtering, because the
        // && chain stops before getAndIncrement for other requests; counts 0 and 1 throw
        // IOException, and later reads reach the server.
        val reads = java.util.concurrent.atomic.AtomicInteger()
        val uncaught = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        // Rx errors that no subscriber handles go into uncaught instead of the default
        // uncaught-error path, so the test can assert that none arrived.
        RxJavaPlugins.setErrorHandler { uncaught += it }
        // the switches can be saved but not read back
        ApiManager.addGlobalInterceptor { chain ->
            if (chain.request().method == "GET" && chain.request().url.encodedPath.endsWith("shielding-and-filtering") && reads.getAndIncrement() < 2) throw java.io.IOException("offline")
            chain.proceed(chain.request())
        }
        try {
            ARouter.getInstance().build("/setting/shield_filter_activity").navigation()
            val page = Robolectric.buildActivity(ShieldFilterSettingActivity::class.java, shadowOf(UclientApplication.getInstance()).nextStartedActivity).setup().get()
            // The first read has been tried and failed before the switch is tapped.
            waitFor("the switches' read") { reads.get() == 1 }
            row(page.findViewById(R.id.rv_shield_filter), R.id.tv_title, "个性化推荐").findViewById<View>(R.id.switch_find_job_btn).performClick()
            // Both must hold: the page has reported the change, and the second read, which also
            // fails, has been tried.
            waitFor("the save and the read after it") { shadowOf(page).resultCode == ShieldFilterSettingActivity.RESULT_CHANGED && reads.get() == 2 }
            // the read after the save fails on its own thread, soon after
            repeat(25) { if (uncaught.isEmpty()) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        } finally {
            // Reset in finally, so later tests in the same JVM get RxJava's default handling even
            // when a wait fails.
            RxJavaPlugins.setErrorHandler(null)
        }
        // Comparing lists instead of checking isEmpty prints the caught throwables when the test
        // fails.
        assertEquals(emptyList<Throwable>(), uncaught.toList())
    }
}
