package com.torlanex.jlongg.main.msg

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jz.common.dialog.guideperfectresume.DialogGuidePerfectResumeTips
import com.jz.scaffold.refresh.common.CommonRefreshLayoutContainer
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.adpter.WorkerListTraceUserAdapter
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.waitFor
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.socket.MessageWebSocketManager
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openFirstChat
import com.torlanex.jlongg.main.openMessageTab
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.useStandInHosts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.AppMainEndpoints
import server.MessageEndpoints
import java.time.Duration

/**
 * The follow-up chat, from the message tab: a chat whose last message is the user's own shows the
 * "follow up" entry; it opens the follow-up page, the worker is picked on the selector page and the
 * backend's text goes out to that chat over the long connection.
 */
@RunWith(RobolectricTestRunner::class)
class TraceUserChatTest {

    @After
    fun reset() {
        // leaving the chat page may show the info-completion guide, which counts as asked for the process
        DialogGuidePerfectResumeTips.count = 0
        DialogGuidePerfectResumeTips.lastGetTime = 0L
        endChat()
        synchronized(AppMainEndpoints.followChatTexts) { AppMainEndpoints.followChatTexts.clear() }
    }

    @Test
    fun anUnansweredChatIsFollowedUpFromTheMessageTab() {
        useStandInHosts()
        signInThroughLoginPage("13800009931")
        postToStandIn("standin/resume/publish", mapOf("uid" to 9631, "name" to "周师傅", "work_type" to "11", "work_type_name" to "木工"))
        synchronized(AppMainEndpoints.followChatTexts) { AppMainEndpoints.followChatTexts += listOf("师傅还在考虑吗？", "工地明天开工") }
        val chat = HttpMessageRepository().createSingleChat(mapOf<String, Any>("uid" to 9631, "role" to 1, "is_pay" to 1))
            .blockingFirst().data!!.groupInfo!!.groupId!!
        postToStandIn("standin/chat/message", mapOf("group_id" to chat, "from_uid" to 9631, "from_name" to "周师傅", "text" to "多少钱一天"))

        // the chat is opened from the message tab and answered; leaving it keeps the user's message as its last
        val (main, tab) = openMessageTab()
        val chatPage = openFirstChat(tab)
        waitFor { MessageWebSocketManager.getInstance().webSocketClient.mConnected }
        chatPage.findViewById<EditText>(com.jz.messageimpl.R.id.etMessage).setText("280一天")
        chatPage.findViewById<TextView>(com.jz.messageimpl.R.id.tvSend).performClick()
        waitFor { chatPage.getMessageAdapter().data.any { it.dataJson?.contains("280一天") == true && (it.msgId ?: 0L) > 0 } }
        chatPage.onBack()

        // back on the tab, the entry counts the unanswered worker; a tap opens the follow-up page
        val entry = tab.requireView().findViewById<View>(com.jz.messageimpl.R.id.trace_chat_view)
        waitFor { if (entry.visibility != View.VISIBLE) tab.refreshData(); entry.visibility == View.VISIBLE }
        assertEquals("一键追聊未回复的 1位牛人", tab.requireView().findViewById<TextView>(com.jz.messageimpl.R.id.tv_trace_content).text.toString())
        entry.performClick()
        val trace = Robolectric.buildActivity(TraceUserChatActivity::class.java, nextStarted(TraceUserChatActivity::class.java)).setup().get()
        val text = trace.findViewById<EditText>(R.id.iv_message)
        waitFor { text.text.toString() == "师傅还在考虑吗？" }
        assertEquals("点击选择追聊牛人", trace.findViewById<TextView>(R.id.tv_select_user).text.toString())

        // the selector lists the chat's worker from the backend; all are picked and handed back
        trace.findViewById<View>(R.id.tv_select_user).performClick()
        val pick = nextStarted(TraceUserSelectorActivity::class.java)
        val selector = Robolectric.buildActivity(TraceUserSelectorActivity::class.java, pick).setup().get()
        val workers = selector.findViewById<CommonRefreshLayoutContainer>(R.id.common_refresh_view).recyclerView.adapter as WorkerListTraceUserAdapter
        waitFor { workers.data.isNotEmpty() }
        assertEquals("周师傅", workers.data.single().user_info?.show_name)
        selector.findViewById<View>(R.id.ll_check).performClick()
        selector.findViewById<View>(R.id.tv_trace).performClick()
        val result = shadowOf(selector)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(arrayListOf("9631"), result.resultIntent.getStringArrayListExtra("BEAN"))
        shadowOf(trace).receiveResult(pick, Activity.RESULT_OK, result.resultIntent)
        assertEquals("已选1人", trace.findViewById<TextView>(R.id.tv_select_user).text.toString())
        // opened again with every listed worker picked, the all box clears the picks
        trace.findViewById<View>(R.id.tv_select_user).performClick()
        val again = Robolectric.buildActivity(TraceUserSelectorActivity::class.java, nextStarted(TraceUserSelectorActivity::class.java)).setup().get()
        val picked = again.findViewById<CommonRefreshLayoutContainer>(R.id.common_refresh_view).recyclerView.adapter as WorkerListTraceUserAdapter
        waitFor { picked.data.isNotEmpty() }
        again.findViewById<View>(R.id.ll_check).performClick()
        assertEquals(0, picked.data.single().isTraceCheck)

        // sent: the backend keeps the text in that chat, and the page closes once its receipt came
        trace.findViewById<View>(R.id.btn_send).performClick()
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); trace.isFinishing }
        val kept = synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.first { it.groupId == chat }.messages.last() }
        assertEquals("师傅还在考虑吗？", kept.data!!.asJsonObject.get("text").asString)
        main.pause().stop().destroy()
    }
}
