package com.jz.common.mamanger

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.findworker.FindWorkerFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.CommonEndpoints
import server.StandInServer
import java.time.Duration

/**
 * The backend's settings fetched at the main page's start (SetupConfigManager.fetch) decide whether
 * publishing from the find-worker tab first asks the backend's feature block (block_for_dalta_to):
 * switched on, a blocked scene ends in the block dialog; switched off, nothing is asked.
 */
@RunWith(RobolectricTestRunner::class)
class SetupConfigStartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
            synchronized(CommonEndpoints.blockedScenes) { CommonEndpoints.blockedScenes += 1 }
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun blockDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { d ->
        d.isShowing && texts(d.window!!.decorView).any { it.contains("本服务将于近期关闭") }
    }

    /** A user with a recruitment, started from the launcher with the backend's [blockSetting]; 发布 tapped on the find-worker tab. */
    private fun publishFromFindWorkerTab(phone: String, blockSetting: String) {
        CommonEndpoints.systemConfig["block_for_dalta_to"] = blockSetting
        signInThroughLoginPage(phone)
        postRecruitment(phone, "招水电工三名，包吃住")
        val main = startFromLauncher()
        waitFor("the backend's settings") { SetupConfigManager.blockForDaltaTo == (blockSetting == "1") && StandInServer.shared.exchanges().any { it.url.contains("service/system/config?") } }
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_find_worker)
        val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORKER) as FindWorkerFragment
        fun publish(): View? = tab.view?.findViewById<View>(com.jz.workimpl.R.id.iv_publish)?.takeIf { it.isShown }
        waitFor("the find-worker tab's 发布", stepMs = 50) { publish() != null }
        publish()!!.performClick()
    }

    /** Job: the backend's settings switch the block on: publishing from the find-worker tab ends in the block dialog. */
    @Test
    fun theBlockSwitchedOnShowsTheBlockDialog() {
        publishFromFindWorkerTab("13900000391", "1")
        waitFor("the block dialog", stepMs = 50) { blockDialog() != null }
    }

    /** Switched off, publishing goes on without asking the backend's block. */
    @Test
    fun theBlockSwitchedOffAsksNothing() {
        val before = StandInServer.shared.exchanges().lastOrNull()
        publishFromFindWorkerTab("13900000392", "0")
        // the tap's calls answered
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertFalse(StandInServer.shared.exchanges().let { it.drop(it.indexOf(before) + 1) }.any { it.url.contains("block-to-daltato") })
        assertTrue(blockDialog() == null)
    }
}
