/*
 * Drives the H5 page end to end under Robolectric. A plain activity opens it through H5Helper, and
 * the intent it starts builds an H5Activity. The test then plays the page's side of the bridge by
 * feeding JSON messages to onMessageFromPage. The phone-call handler is checked through the three
 * things it reaches: a local broadcast, the data bus event and the started dial intent. The last
 * step runs a round trip the other way, from the app's question to the page's reply matched by its
 * callbackId. Every step shares one page and one bridge, and the order matters because the warning
 * is expected only once.
 */
package com.jz.common.webview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jz.basic.databus.JgjDataBus
import com.jz.common.R
import com.jz.common.webview.dialog.CallPhoneWarnDialog
import com.jz.common.webview.jsfunc.JsFuncConstants
import com.jz.common.webview.jsfunc.JsFuncHelper
import com.jz.common.webview.nativefunc.AppCallJsBridge
import com.jz.common.webview.x5.BridgeX5WebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app's H5 page opened as the app opens one, and its page calling native functions through the bridge. */
@RunWith(RobolectricTestRunner::class)
class H5PageTest {

    /**
     * Runs every task queued on the main looper, so work the bridge or a dialog posts to the main
     * thread has finished before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pageOpensItsAddressAndItsCallsDialAfterTheOneTimeWarning() {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        H5Helper.openH5Page(caller, H5ParamsBean("https://h5.app.example/worker/card?id=7").apply { uid = "1001" })
        val opened = shadowOf(caller).nextStartedActivity
        // Building the activity from the intent H5Helper started hands over its extras, so the
        // page gets the same URL and the uid 1001.
        val page = Robolectric.buildActivity(H5Activity::class.java, opened).setup().get()
        // The cast holds only while the WebView is the first child of fl_container.
        val webView = page.findViewById<FrameLayout>(R.id.fl_container).getChildAt(0) as BridgeX5WebView
        assertEquals("https://h5.app.example/worker/card?id=7", shadowOf(webView).lastLoadedUrl)
        val bridge = webView.bridgeHelper

        // Keeps the last_contact_time_text extra of each job_card_call_phone broadcast; a missing
        // extra is kept as null.
        val contactTimes = mutableListOf<String?>()
        LocalBroadcastManager.getInstance(page).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                contactTimes += intent.getStringExtra("last_contact_time_text")
            }
        }, IntentFilter("job_card_call_phone"))
        val calledUids = mutableListOf<String>()
        // Records each uid posted on the app-call bus event; after the first call it must hold
        // exactly the uid set on the params.
        JgjDataBus.instance().with<String>(AppCallJsBridge.EVENT_BRIDGE_APP_CALL).observeForeverIn { calledUids += it }

        // No message: nothing happens.
        bridge.onMessageFromPage("""{"handlerName":"appCall","data":null,"callbackId":"a0"}""")
        // With data null the handler must show no dialog and send no broadcast, which the two
        // asserts below check.
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(contactTimes.isEmpty())

        // First call with the warning asked for: the warning shows, the call goes out from its button.
        bridge.onMessageFromPage("""{"handlerName":"appCall","data":{"phoneNum":"13800001111","showModal":true,"lastContactTime":"刚刚联系"},"callbackId":"a1"}""")
        idle()
        assertEquals(listOf<String?>("刚刚联系"), contactTimes)
        assertEquals(listOf("1001"), calledUids)
        // A null here shows the first call waits for the warning's button instead of dialing at
        // once.
        assertNull(shadowOf(page).nextStartedActivity)
        val warning = ShadowDialog.getLatestDialog() as CallPhoneWarnDialog
        // btBottom is the warning's confirm button; only after its click does the tel: intent
        // appear.
        warning.commonDialogCallPhoneWarnBinding.btBottom.performClick()
        idle()
        assertEquals("tel:13800001111", shadowOf(page).nextStartedActivity.dataString)

        // The warning shows once: the next call dials at once.
        bridge.onMessageFromPage("""{"handlerName":"appCall","data":{"phoneNum":"13800002222","showModal":true},"callbackId":"a2"}""")
        idle()
        assertEquals("tel:13800002222", shadowOf(page).nextStartedActivity.dataString)

        // The app asks the page its name; the page's answer becomes the page's mark name.
        JsFuncHelper.executeJsFunc(JsFuncConstants.QUERY_PAGE_NAME)
        // The last message queued for the page is the question; its callbackId must come back as
        // responseId so the bridge can match the reply.
        val asked = JSONObject(bridge.sentToPage.last())
        assertEquals(JsFuncConstants.QUERY_PAGE_NAME, asked.getString("handlerName"))
        // responseData is itself a JSON string, whose result field becomes the mark name.
        bridge.onMessageFromPage(JSONObject().put("responseId", asked.getString("callbackId"))
            .put("responseData", """{"result":"/worker/card"}""").toString())
        assertEquals("/worker/card", page.getMarkPageName())
    }
}
