/*
 * Sets the server's compliance switches (exit dialog on, share dialog off), then fetches them
 * through ComplianceAlertConfig and polls until the exit switch reads on. It then shows the WeChat
 * hand-over gate for the share and login scenes. The fetch must arrive before the gate is shown.
 * Counters in the test record which callback each button fires, and ShadowDialog finds the dialog
 * each call opened.
 */
package com.jz.common.compliance

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jz.basic.network.ApiManager
import com.jz.common.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.CommonEndpoints
import server.StandInServer

/** The backend's compliance switches, and the gate before the app hands over to WeChat. */
@RunWith(RobolectricTestRunner::class)
class ComplianceGateTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StandInServer.startForApp()
            ApiManager.setBaseUrlMapper { "http://api.${StandInServer.HOST}/" }
            // Server threads read this map, so it is set under its lock.
            synchronized(CommonEndpoints.complianceSwitches) {
                CommonEndpoints.complianceSwitches.clear()
                CommonEndpoints.complianceSwitches["exit_app_dialog"] = 1
                CommonEndpoints.complianceSwitches["share_dialog"] = 0
            }
        }

        @AfterClass
        @JvmStatic
        fun plainHostOff() = ApiManager.setBaseUrlMapper(null)
    }

    @Test
    fun switchesComeAtStartAndTheGateStandsBeforeWeChat() {
        // The switches are fetched once (nothing in the first commit calls fetchConfig yet); the answer arrives on the main thread.
        ComplianceAlertConfig.fetchConfig()
        // any stops at the first true result. Each try idles the main looper, where the answer is
        // delivered, and sleeps only when the switch is still off, for about five seconds at most.
        val enabled = (1..50).any {
            shadowOf(Looper.getMainLooper()).idle()
            ComplianceAlertConfig.isExitAppDialogEnabled().also { on -> if (!on) Thread.sleep(100) }
        }
        assertTrue(enabled)

        // A real activity taken through its whole lifecycle, so a dialog can be shown over it.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var confirmed = 0
        var cancelled = 0
        ComplianceAlertConfig.showIfNeeded(activity, ComplianceAlertConfig.Scene.SHARE, onConfirm = { confirmed++ }, onCancel = { cancelled++ })
        // The most recently shown dialog, which is the gate just opened.
        val gate = ShadowDialog.getLatestDialog()
        val tip = gate.findViewById<TextView>(R.id.tv_compliance_content).text.toString()
        // The tip is passed as the failure message, so a mismatch shows the actual text.
        assertTrue(tip, tip.startsWith("即将离开") && tip.endsWith("打开微信进行分享"))
        gate.findViewById<TextView>(R.id.tv_compliance_cancel).performClick()
        // Cancel fires only onCancel.
        assertEquals(0 to 1, confirmed to cancelled)
        // Cancelling also closes the gate.
        assertFalse(gate.isShowing)

        // From a non-page context the gate opens over the top page; confirming goes on.
        ComplianceAlertConfig.showIfNeeded(RuntimeEnvironment.getApplication(), ComplianceAlertConfig.Scene.LOGIN, customTip = "去微信登录", onConfirm = { confirmed++ })
        // This gate was opened from the application context, not an activity, and customTip
        // replaces the scene's own text.
        val second = ShadowDialog.getLatestDialog()
        assertEquals("去微信登录", second.findViewById<TextView>(R.id.tv_compliance_content).text.toString())
        second.findViewById<TextView>(R.id.tv_compliance_confirm).performClick()
        // Confirm fires onConfirm once and leaves the cancel count unchanged.
        assertEquals(1 to 1, confirmed to cancelled)
    }
}
