/*
 * Sends "checkImproveInfo" twice through a bridge on an opened PrivateH5Activity and reads each
 * reply by its callback id. The first reply must carry the guide stored on the server under key 3
 * with code 0. The second, sent right after, must carry code 1 and no guide. The companion routes
 * ApiManager to the server's api host for the whole class and clears it afterwards.
 */
package com.jz.common.webview

import android.content.Intent
import android.webkit.WebView
import com.jz.basic.network.ApiManager
import com.jz.common.R
import com.jz.common.webview.nativefunc.NativeFuncHelper
import com.jz.jsbridge.BridgeHelper
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import server.CommonEndpoints
import server.StandInServer

/** The page's "checkImproveInfo": the backend's info-completion guide handed to the page. */
@RunWith(RobolectricTestRunner::class)
class H5CheckImproveInfoBridgeTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            // Once per class; both calls run before any test.
            StandInServer.startForApp()
            ApiManager.setBaseUrlMapper { "http://api.${StandInServer.HOST}/" }
        }

        @AfterClass
        @JvmStatic
        fun plainHostOff() = ApiManager.setBaseUrlMapper(null)
    }

    /**
     * Releases NativeFuncHelper so the next test's `init` does not find the earlier activity and
     * bridge.
     */
    @After
    fun tearDown() = NativeFuncHelper.release()

    /**
     * Each of up to 100 rounds idles the main looper and parses every message sent to the page.
     * The first whose `responseId` matches has its `responseData` string parsed again as JSON and
     * returned. After about 5 s without a match the test fails.
     */
    private fun answerTo(bridge: BridgeHelper, callbackId: String): JSONObject {
        repeat(100) {
            ShadowLooper.idleMainLooper()
            bridge.sentToPage.map { JSONObject(it) }.firstOrNull { it.optString("responseId") == callbackId }
                ?.let { return JSONObject(it.getString("responseData")) }
            Thread.sleep(50)
        }
        throw AssertionError("no answer to $callbackId")
    }

    @Test
    fun pageGetsTheGuideAndIsNotAskedAgainAtOnce() {
        // Sets the guide the server returns under key 3; the four strings are compared field by
        // field below.
        CommonEndpoints.infoCompleteGuides[3] =
            CommonEndpoints.InfoCompleteGuide("1", "去完善", "完善名片，老板更愿意联系你", "https://h5.app.example/resume/edit")
        val intent = Intent(RuntimeEnvironment.getApplication(), PrivateH5Activity::class.java)
            .putExtra(PrivateH5Activity.H5_PARAMS, H5ParamsBean("https://h5.app.example/resume"))
        val activity = Robolectric.buildActivity(PrivateH5Activity::class.java, intent).setup().get()
        val bridge = BridgeHelper(activity.findViewById<WebView>(R.id.web_view))
        // Registers the native functions on this bridge, so page messages reach
        // `checkImproveInfo`.
        NativeFuncHelper.init(activity, bridge)

        bridge.onMessageFromPage("""{"handlerName":"checkImproveInfo","data":{},"callbackId":"g1"}""")
        val first = answerTo(bridge, "g1")
        // Code 0 is the reply that carries a guide in `result`.
        assertEquals(0, first.getInt("code"))
        val guide = first.getJSONObject("result")
        assertEquals(listOf("1", "去完善", "完善名片，老板更愿意联系你", "https://h5.app.example/resume/edit"),
            listOf(guide.getString("type"), guide.getString("button_text"), guide.getString("content"), guide.getString("url")))

        // Asked again within two minutes: no guide (code 1), whatever the backend holds.
        bridge.onMessageFromPage("""{"handlerName":"checkImproveInfo","data":{},"callbackId":"g2"}""")
        val second = answerTo(bridge, "g2")
        assertEquals(1, second.getInt("code"))
        // Either shape counts as "no guide": a null `result`, or a result without `type`.
        assertTrue(second.isNull("result") || !second.getJSONObject("result").has("type"))
    }
}
