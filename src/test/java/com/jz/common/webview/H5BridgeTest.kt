package com.jz.common.webview

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jz.common.compat.service.IWebViewService
import com.jz.common.webview.nativefunc.NativeFuncHelper
import com.jz.jsbridge.BridgeHelper
import com.jz.scaffold.keel.service.ServiceHelper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * An H5 page opened the way the app opens one, and native functions called through its JS bridge
 * with the messages a page sends.
 */
@RunWith(RobolectricTestRunner::class)
class H5BridgeTest {

    /** The web part's service as far as these functions use it: the footer and the phone change. */
    class WebService(private val footerId: Int) : IWebViewService {
        var phoneChangeAsked = 0
        override fun init(context: Context?) {}
        override fun getFooterControllerViewId(): Int = footerId
        override fun updatePhoneNumber(activity: FragmentActivity, callback: (Boolean) -> Unit) {
            phoneChangeAsked++
            callback(true)
        }
        override fun openRuleWebView() {}
        override fun openIntroductionWebView() {}
        override fun openEnterpriseEquity(path: String) {}
        override fun handleTodayRecommend() {}
        override fun getCallbackData(activity: Activity, code: Int, message: String): String? = null
        override fun openCitySelector(activity: Activity?, selectedCodes: List<String>?, callback: (ActivityResult) -> Unit) {}
        override fun compressImageForCA(images: List<String>?, isCA: Boolean): List<File?>? = null
        override fun getNewMsgActivityParams(json: String?) {}
        override fun sendFindWorker(json: String, haveWork: Boolean) {}
        override val cameraTempFile: File? = null
    }

    @After
    fun tearDown() = NativeFuncHelper.release()

    @Test
    fun pageOpensAndItsBridgeFunctionsDoTheirWork() {
        val app = RuntimeEnvironment.getApplication()
        // The page, opened with its address as the app opens H5 pages.
        val intent = Intent(app, PrivateH5Activity::class.java)
            .putExtra(PrivateH5Activity.H5_PARAMS, H5ParamsBean("https://h5.app.example/protocol/common?helpid=478").apply { title = "协议" })
        val activity = Robolectric.buildActivity(PrivateH5Activity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(com.jz.common.R.id.web_view)
        assertEquals("https://h5.app.example/protocol/common?helpid=478", shadowOf(webView).lastLoadedUrl)

        // The bridge of that web view, with every native function of this program.
        val footer = activity.findViewById<View>(com.jz.common.R.id.tv_title)
        val service = WebService(footer.id)
        ServiceHelper.register(IWebViewService::class.java) { service }
        val bridge = BridgeHelper(webView)
        NativeFuncHelper.init(activity, bridge)

        // footerController: {"state":"hide"} hides the page's footer view.
        bridge.onMessageFromPage("""{"handlerName":"footerController","data":{"state":"hide"},"callbackId":"cb1"}""")
        assertEquals(View.GONE, footer.visibility)
        // A malformed message (not JSON) is caught and changes nothing.
        footer.visibility = View.VISIBLE
        bridge.onMessageFromPage("""{"handlerName":"footerController","data":"state=hide","callbackId":"cb2"}""")
        assertEquals(View.VISIBLE, footer.visibility)

        // editTelph: the phone change runs, then the page reloads and the profile is told.
        val received = mutableListOf<String>()
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received.add(intent.action!!)
            }
        }, IntentFilter("MODIFT_PERSON_INFO"))
        bridge.onMessageFromPage("""{"handlerName":"editTelph","data":{},"callbackId":"cb3"}""")
        ShadowLooper.idleMainLooper()
        assertEquals(1, service.phoneChangeAsked)
        assertEquals(listOf("MODIFT_PERSON_INFO"), received)

        // A function the program does not have is answered with an error.
        bridge.onMessageFromPage("""{"handlerName":"noSuchFunction","data":{},"callbackId":"cb4"}""")
        val answer = JSONObject(bridge.sentToPage.last())
        assertEquals("cb4", answer.getString("responseId"))
        assertTrue(JSONObject(answer.getString("responseData")).getInt("code") < 0)
    }
}
