package com.torlanex.jlongg.dialog

import android.os.Looper
import android.text.Spanned
import android.widget.EditText
import android.widget.TextView
import com.jz.common.utils.SpanTextHelper
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.startFromLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app shell's dialogs over the main page, opened as their callers open them. */
@RunWith(RobolectricTestRunner::class)
class AppShellDialogsTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Job: a message that failed to send tells why, with "联系客服" in it as a link; tapping the link closes the tip. */
    @Test
    fun sendFailedTipLinksToCustomerService() {
        val page = startFromLauncher()
        MessageSendDialogUtils.sendMsgErrorDialog(page, "消息发送失败，如有疑问请联系客服")
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val content = dialog.findViewById<TextView>(R.id.tv_content)
        val text = content.text as Spanned
        assertEquals("消息发送失败，如有疑问请联系客服", text.toString())
        val links = text.getSpans(0, text.length, SpanTextHelper.SimpleClickableSpan::class.java)
        assertEquals(1, links.size)
        assertEquals("联系客服", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString())
        links[0].onClick(content)
        idle()
        assertFalse(dialog.isShowing)
    }

    /** Job: the WeChat number dialog saves only a non-blank number, and hands it on trimmed. */
    @Test
    fun wechatNumberIsSavedTrimmedAndNeverBlank() {
        val page = startFromLauncher()
        var saved: String? = null
        DialogInputWechatNumber.showDialog(page) { saved = it }
        idle()
        val dialog = (page.fragmentManager.findFragmentByTag("") as android.app.DialogFragment).dialog!!
        val number = dialog.findViewById<EditText>(R.id.et_number)
        val save = dialog.findViewById<android.view.View>(R.id.fl_save)
        number.setText("   ")
        assertFalse(save.isEnabled)
        save.performClick()
        assertNull(saved)
        number.setText("  wx_zhang88 ")
        assertTrue(save.isEnabled)
        save.performClick()
        idle()
        assertEquals("wx_zhang88", saved)
        assertFalse(dialog.isShowing)
    }

    /** Job: the record-work reminder prompt is shown once: cancelling, closing or going on to set it up all keep "shown" for the user. */
    @Test
    fun recordWorkReminderPromptIsKeptAsShownHoweverItCloses() {
        val page = startFromLauncher()
        val key = com.hcs.uclient.utils.SPUtils.getKeyWithUid("key_is_show_record_work_alert_dialog")
        for (button in listOf(R.id.btn_left, R.id.iv_close, R.id.btn_right)) {
            com.hcs.uclient.utils.SPUtils.put(key, 0)
            com.torlanex.jlongg.account.dialog.DialogRecordWorkAlert.showDialog(page)
            idle()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("温馨提示", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
            dialog.findViewById<android.view.View>(button).performClick()
            idle()
            assertFalse(dialog.isShowing)
            assertEquals(1, com.hcs.uclient.utils.SPUtils.get(key, 0))
        }
    }
}
