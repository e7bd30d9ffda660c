/*
 * Shares a JSON share message to WeChat friends through UMShareH5Helper. With no WeChat package
 * installed nothing starts. Once a com.tencent.mm package with the signature the SDK expects is
 * installed, a compliance dialog must be confirmed before the SDK's send intent starts. That
 * intent decodes into a session-scene request that carries the message's title and describe. The
 * share result reaches the callback only through JgjDataBus's SHARE_RESULT channel.
 */
package com.jz.common.share

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jz.basic.databus.JgjDataBus
import com.jz.common.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A web page's share message sent to WeChat through the open SDK, past the compliance gate. */
@RunWith(RobolectricTestRunner::class)
class ShareToWeChatTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pageSharedToWeChatFriends() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val message = """{"shareType":2,"title":"招钢筋工","describe":"日结","url":"https://example.com/job/1001"}"""
        val results = mutableListOf<String>()

        // Without WeChat nothing is sent.
        UMShareH5Helper().with(activity).share(message, UMShareH5Helper.SHARE_TO_WECHAT_FRIENDS) { results += it }
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)

        // WeChat installed: its package with the signature the SDK checks for.
        val weChatSignature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        // The signature comes by reflection from the SDK's own constant, so the installed package
        // passes its check; PackageInfo.signatures is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
            signatures = arrayOf(Signature(weChatSignature))
        })
        UMShareH5Helper().with(activity).share(message, UMShareH5Helper.SHARE_TO_WECHAT_FRIENDS) { results += it }
        idle()
        // The compliance gate comes first; WeChat opens on confirming.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_compliance_confirm).performClick()
        idle()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.mm", sent.component?.packageName)
        // Rebuilt from the started intent's extras, so the scene and the message are checked as
        // the SDK wrote them.
        val req = SendMessageToWX.Req(sent.extras)
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertEquals(listOf("招钢筋工", "日结"), listOf(req.message.title, req.message.description))

        // WeChat's answer reaches the page's callback.
        JgjDataBus.instance().with<String>(UMShareH5Helper.SHARE_RESULT).postData("success")
        // Delivers the bus post above; results must then hold only this one entry, so the earlier
        // share without WeChat never called back.
        idle()
        assertEquals(listOf("success"), results)
    }
}
