package com.torlanex.userimpl

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jz.common.webview.x5.BridgeX5WebView
import com.jz.common.webview.H5Activity
import com.jz.userimpl.R
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.ui.activity.OpenWechatServiceActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiRequest
import server.StandInServer

/** A web page of the mine tab binds the WeChat reminders: the reminders page opens with the page's status, and the page hears 264 back. */
@RunWith(RobolectricTestRunner::class)
class WechatRemindersFromH5Test {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    @Test
    fun remindersPageAnswersTheWebPage() {
        val phone = "13822270001"
        signInThroughLoginPage(phone)
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        val cells = main.findViewById<View>(R.id.layout_func_block_my_benefits).findViewById<RecyclerView>(R.id.rv_function)
        waitFor("the mine tab's tools") { cells.childCount > 0 }
        val cell = (0 until cells.childCount).map { cells.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_func_name)?.text?.toString() == "领开工豆" }
        val time = SystemClock.uptimeMillis()
        cells.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, cell.left + cell.width / 2f, cell.top + cell.height / 2f, 0))
        cells.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, cell.left + cell.width / 2f, cell.top + cell.height / 2f, 0))
        val page = Robolectric.buildActivity(H5Activity::class.java, nextStarted(H5Activity::class.java)).setup().get()
        val bridge = (page.findViewById<FrameLayout>(com.jz.common.R.id.fl_container).getChildAt(0) as BridgeX5WebView).bridgeHelper

        for ((status, callbackId) in listOf(0 to "w0", 1 to "w1")) {
            if (status == 1) {
                // The user follows the service account in WeChat.
                StandInServer.shared.routes.find("POST", "standin/wechat/follow")!!.handler.handle(ApiRequest("POST", StandInServer.HOST,
                    "standin/wechat/follow", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply { addProperty("phone", phone) }, null))
            }
            bridge.onMessageFromPage("""{"handlerName":"bindWechatOfficialAccount","data":{"bindStatus":$status},"callbackId":"$callbackId"}""")
            shadowOf(Looper.getMainLooper()).idle()
            val request = shadowOf(page).nextStartedActivityForResult
            assertEquals(OpenWechatServiceActivity::class.java.name, request.intent.component?.className)
            assertEquals(status, request.intent.getIntExtra("status", -1))
            val reminders = Robolectric.buildActivity(OpenWechatServiceActivity::class.java, request.intent).setup().get()
            val bound = reminders.findViewById<View>(R.id.layout_bind)
            waitFor("the backend's status $status") { StandInServer.shared.exchanges().any { it.url.contains("wxchat/get-wx-status") } }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(if (status == 1) View.VISIBLE else View.GONE, bound.visibility)
            reminders.onBackPressed()
            assertEquals(264, shadowOf(reminders).resultCode)
            shadowOf(page).receiveResult(request.intent, shadowOf(reminders).resultCode, shadowOf(reminders).resultIntent)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(true, bridge.sentToPage.any { sent -> runCatching { JSONObject(sent).optString("responseId") == callbackId }.getOrDefault(false) })
        }
    }
}
