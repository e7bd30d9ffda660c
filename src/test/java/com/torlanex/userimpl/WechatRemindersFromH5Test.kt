/*
 * Checks two web cells of the mine tab against StandInServer. The 实名认证 cell must start an H5 page
 * whose URL ends with the real-name path. On the 领开工豆 page, the test sends the bridge a
 * bindWechatOfficialAccount message, first with status 0 and then with status 1. Each round
 * expects OpenWechatServiceActivity started for a result, builds it, and checks the bound layout
 * after the backend's status read. For status 0 it also taps 去微信开通 until WeChatProvider has
 * recorded the mini program launch. The page's result then goes back to the H5 page, which must
 * answer the message's callbackId.
 */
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
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.userimpl.R
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.ui.activity.OpenWechatServiceActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.CommonEndpoints
import server.ApiRequest
import server.StandInServer

/**
 * The mine tab's web cells: 实名认证 opens the real-name page; a web page binds the WeChat reminders: the reminders page
 * opens with the page's status (unbound: 去微信开通 opens the backend's mini program in WeChat), and the page hears 264 back.
 */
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
        installWeChat()
        // WeChatProvider is registered under the provider authority the open SDK queries, so its
        // launch requests land in WeChatProvider.asked.
        Robolectric.setupContentProvider(WeChatProvider::class.java, "com.tencent.mm.sdk.comm.provider")
        // The backend's mini program answer carries gh_findjob, the id the launch check looks for
        // in the query arguments.
        CommonEndpoints.findJobMiniProgram = JsonObject().apply { addProperty("appId", "gh_findjob"); addProperty("path", "pages/index") }
        signInThroughLoginPage(phone)
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        val cells = main.findViewById<View>(R.id.layout_func_block_my_benefits).findViewById<RecyclerView>(R.id.rv_function)
        waitFor("the mine tab's tools") { cells.childCount > 0 }
        // Taps a cell by touch events at its centre and returns the next H5Activity intent; first
        // throws when no attached cell shows that name.
        fun tapCell(name: String): Intent {
            val cell = (0 until cells.childCount).map { cells.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_func_name)?.text?.toString() == name }
            val time = SystemClock.uptimeMillis()
            cells.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, cell.left + cell.width / 2f, cell.top + cell.height / 2f, 0))
            cells.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, cell.left + cell.width / 2f, cell.top + cell.height / 2f, 0))
            return nextStarted(H5Activity::class.java)
        }
        // 实名认证 opens the real-name web page
        assertTrue(tapCell("实名认证").getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!.h5Url!!.endsWith("/user/realname/auth"))
        // The first child of fl_container is cast to BridgeX5WebView; the cast throws if the
        // layout puts anything else there.
        val page = Robolectric.buildActivity(H5Activity::class.java, tapCell("领开工豆")).setup().get()
        val bridge = (page.findViewById<FrameLayout>(com.jz.common.R.id.fl_container).getChildAt(0) as BridgeX5WebView).bridgeHelper

        // Round one sends status 0 with callback id w0; round two first calls the follow route for
        // the phone and then sends status 1 with w1.
        for ((status, callbackId) in listOf(0 to "w0", 1 to "w1")) {
            if (status == 1) {
                // The user follows the service account in WeChat.
                StandInServer.shared.routes.find("POST", "standin/wechat/follow")!!.handler.handle(ApiRequest("POST", StandInServer.HOST,
                    "standin/wechat/follow", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply { addProperty("phone", phone) }, null))
            }
            // The message carries a handler name, data with bindStatus and a callbackId, which the
            // reply must return as responseId.
            bridge.onMessageFromPage("""{"handlerName":"bindWechatOfficialAccount","data":{"bindStatus":$status},"callbackId":"$callbackId"}""")
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivityForResult also holds the request code; its intent is passed to
            // receiveResult below.
            val request = shadowOf(page).nextStartedActivityForResult
            assertEquals(OpenWechatServiceActivity::class.java.name, request.intent.component?.className)
            assertEquals(status, request.intent.getIntExtra("status", -1))
            val reminders = Robolectric.buildActivity(OpenWechatServiceActivity::class.java, request.intent).setup().get()
            val bound = reminders.findViewById<View>(R.id.layout_bind)
            // Polls the exchanges StandInServer has recorded for a call to wxchat/get-wx-status,
            // then idles so the answer reaches the view.
            waitFor("the backend's status $status") { StandInServer.shared.exchanges().any { it.url.contains("wxchat/get-wx-status") } }
            shadowOf(Looper.getMainLooper()).idle()
            // layout_bind is visible for status 1 and gone for status 0.
            assertEquals(if (status == 1) View.VISIBLE else View.GONE, bound.visibility)
            if (status == 0) {
                // 去微信开通 opens the backend's mini program in WeChat (asked through WeChat's provider)
                waitFor("the mini program opened in WeChat") {
                    reminders.findViewById<View>(R.id.tv_open_wechat).performClick()
                    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(com.jz.common.R.id.tv_compliance_confirm)?.performClick()
                    shadowOf(Looper.getMainLooper()).idle()
                    WeChatProvider.asked.any { (path, args) -> path.endsWith("launchWXMiniprogram") && "gh_findjob" in args }
                }
            }
            reminders.onBackPressed()
            assertEquals(264, shadowOf(reminders).resultCode)
            // receiveResult delivers the reminders page's code and intent to the H5 page as its
            // activity result; the bridge reply is checked after the idle.
            shadowOf(page).receiveResult(request.intent, shadowOf(reminders).resultCode, shadowOf(reminders).resultIntent)
            shadowOf(Looper.getMainLooper()).idle()
            // Sent entries that are not JSON count as non-matches, because runCatching turns their
            // parse error into false.
            assertEquals(true, bridge.sentToPage.any { sent -> runCatching { JSONObject(sent).optString("responseId") == callbackId }.getOrDefault(false) })
        }
    }
}

/** WeChat's provider, which the open SDK asks to launch a mini program: keeps each call's path and arguments. */
class WeChatProvider : android.content.ContentProvider() {
    /**
     * Kept in the companion object, so entries persist for the JVM; the CopyOnWriteArrayList lets
     * other threads append while the test iterates it.
     */
    companion object { val asked = java.util.concurrent.CopyOnWriteArrayList<Pair<String, List<String>>>() }
    override fun onCreate() = true
    /**
     * Records the URI path and selection args, using empty values for null, and returns no cursor.
     */
    override fun query(uri: android.net.Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): android.database.Cursor? {
        asked += uri.path.orEmpty() to args.orEmpty().toList()
        return null
    }
    override fun getType(uri: android.net.Uri): String? = null
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
    override fun delete(uri: android.net.Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<out String>?) = 0
}
