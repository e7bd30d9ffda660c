/*
 * Calls the page's "copy" and "sharePoster" functions through a bridge on an opened
 * PrivateH5Activity, each time with a malformed or incomplete message first and a valid one after.
 * Copying is checked on the clipboard and in the dialog that reports it. Sharing is checked on the
 * intent sent to the WeChat package, rebuilt as a `SendMessageToWX.Req`, and only after the
 * compliance dialog is confirmed. `openPage` builds the activity and registers the native
 * functions; `tearDown` releases them after each test.
 */
package com.jz.common.webview

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import android.widget.TextView
import com.jz.common.R
import com.jz.common.webview.nativefunc.NativeFuncHelper
import com.jz.jsbridge.BridgeHelper
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream

/** The page's "copy" and "sharePoster" native functions, called with the messages a page sends. */
@RunWith(RobolectricTestRunner::class)
class H5CopyAndPosterBridgeTest {

    /**
     * Runs everything queued on the main looper, so bridge work and dialogs settle before the
     * asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Robolectric does not launch the intent itself, so the activity is built from it; the bridge
     * wraps the page's `web_view`.
     */
    private fun openPage(): Pair<PrivateH5Activity, BridgeHelper> {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, PrivateH5Activity::class.java)
            .putExtra(PrivateH5Activity.H5_PARAMS, H5ParamsBean("https://h5.app.example/poster"))
        val activity = Robolectric.buildActivity(PrivateH5Activity::class.java, intent).setup().get()
        val bridge = BridgeHelper(activity.findViewById<WebView>(R.id.web_view))
        NativeFuncHelper.init(activity, bridge)
        return activity to bridge
    }

    /**
     * Releases the native functions so the next test registers them on its own bridge.
     */
    @After
    fun tearDown() = NativeFuncHelper.release()

    @Test
    fun copyPutsTheWechatIdOnTheClipboardAndSaysSo() {
        val (activity, bridge) = openPage()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Not JSON: nothing is copied and no dialog opens.
        bridge.onMessageFromPage("""{"handlerName":"copy","data":"copyInfo=wx_abc","callbackId":"c1"}""")
        idle()
        // The clipboard may be empty or hold other text; only "wx_abc" would count as copied.
        assertTrue(clipboard.primaryClip == null || clipboard.primaryClip!!.getItemAt(0).text?.toString() != "wx_abc")
        assertNull(ShadowDialog.getLatestDialog())

        bridge.onMessageFromPage("""{"handlerName":"copy","data":{"copyInfo":"wx_abc"},"callbackId":"c2"}""")
        idle()
        // With `data` as a JSON object, `copyInfo` lands on the clipboard as the first item's
        // text.
        assertEquals("wx_abc", clipboard.primaryClip!!.getItemAt(0).text.toString())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's content repeats the copied id.
        assertTrue(dialog.findViewById<TextView>(R.id.tv_content).text.contains("wx_abc"))
    }

    @Test
    fun posterIsSharedToAWechatChatAfterTheComplianceGate() {
        val app = RuntimeEnvironment.getApplication()
        // Reads the signature string held by the WeChat SDK through reflection, so the package
        // installed below carries that same signature.
        val weChatSignature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        // `installPackage(PackageInfo)` is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
            signatures = arrayOf(Signature(weChatSignature))
        })
        val (activity, bridge) = openPage()
        // A 40 × 60 red bitmap compressed to PNG, then sent below as a base64 data URL with no
        // line breaks.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val pic = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)

        // No picture in the message: nothing is shared.
        bridge.onMessageFromPage("""{"handlerName":"sharePoster","data":{"type":1},"callbackId":"p1"}""")
        // With no `pic`, neither a dialog nor an outgoing intent appears.
        idle()
        assertNull(ShadowDialog.getLatestDialog())

        // type 1: to a chat, once the user confirms leaving the app.
        bridge.onMessageFromPage("""{"handlerName":"sharePoster","data":{"type":1,"pic":"$pic"},"callbackId":"p2"}""")
        idle()
        // Nothing is started until the compliance dialog is confirmed.
        assertNull(shadowOf(activity).nextStartedActivity)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_compliance_confirm).performClick()
        idle()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.mm", sent.component?.packageName)
        // Rebuilds the request from the started intent's extras to inspect what would reach
        // WeChat.
        val req = SendMessageToWX.Req(sent.extras)
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertTrue(req.message.mediaObject is WXImageObject)
        // The image object holds the decoded picture's bytes, not an empty array.
        assertTrue((req.message.mediaObject as WXImageObject).imageData.isNotEmpty())

        // a square poster (its thumbnail band cut at the bottom edge), to the timeline
        val square = ByteArrayOutputStream().also { Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Type 2 shares the 60 × 60 square poster; like type 1, it waits for the compliance
        // confirmation before starting anything.
        bridge.onMessageFromPage("""{"handlerName":"sharePoster","data":{"type":2,"pic":"data:image/png;base64,${Base64.encodeToString(square, Base64.NO_WRAP)}"},"callbackId":"p3"}""")
        idle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_compliance_confirm).performClick()
        idle()
        // Type 2 goes to the timeline scene, where type 1 went to a chat session.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req(shadowOf(activity).nextStartedActivity.extras).scene)
    }
}
