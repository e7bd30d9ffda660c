package com.torlanex.messageimpl

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jz.basic.network.ApiManager
import com.jz.messageimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.waitFor
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.socket.MessageWebSocketManager
import com.torlanex.messageimpl.ui.activity.MessageActivity
import com.torlanex.messageimpl.ui.fragment.MessageConversationFragment
import com.torlanex.messageimpl.ui.fragment.MessageConversationListFragment
import com.torlanex.userimpl.signInThroughLoginPage
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.MessageEndpoints
import server.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/** The chat page, from the message tab: a conversation opens it, a typed message goes out over the long connection. */
@RunWith(RobolectricTestRunner::class)
class ChatPageTest {

    @Before
    fun freshSocketManager() {
        // a process-wide object: one an earlier test made keeps that test's application, and reads its token there
        MessageWebSocketManager.getInstance().disconnect()
        MessageWebSocketManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun resetApi() {
        MessageWebSocketManager.getInstance().disconnect()
        ApiManager.setBaseUrlMapper(null)
        // the unread total is a process-wide bus value: later tests start with none. Set here on the main thread, not
        // posted: a post still queued when the test ends is dropped with the looper, and the channel's later posts wait on it
        shadowOf(Looper.getMainLooper()).idle()
        com.jz.basic.databus.JgjDataBus.instance().with<Int>("message_total_unread_num").setData(0)
        // so are the kept conversations: the chat's unread message would show on later tests' message tab
        Thread { database.AppDatabase.instance.clearAllTables() }.apply { start(); join() }
    }

    @Test
    fun conversationOpensTheChatAndATypedMessageIsSentOverTheSocket() {
        StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { it.replace(Regex("^https?://([^./]+)[^/]*/"), "http://$1.${StandInServer.HOST}/") }
        signInThroughLoginPage("13800009901")
        // a paid chat with a worker who wrote first
        val chat = HttpMessageRepository().createSingleChat(mapOf<String, Any>("uid" to 9611, "role" to 1, "is_pay" to 1))
            .blockingFirst().data!!.groupInfo!!.groupId!!
        post(mapOf("group_id" to chat, "from_uid" to 9611, "from_name" to "陈师傅", "text" to "还招人吗"))

        // the message tab lists it; a tap on the row opens the chat page
        val intent = Intent(RuntimeEnvironment.getApplication(), AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MESSAGE)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, intent).setup().get()
        val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_MESSAGE) as MessageConversationFragment
        fun rows(): RecyclerView? = tab.childFragmentManager.fragments.filterIsInstance<MessageConversationListFragment>()
            .firstOrNull { it.arguments?.getBoolean(MessageConversationListFragment.ARG_ONLY_UNREAD) == false }
            ?.view?.findViewById<RecyclerView>(R.id.rv_conversation)?.also { layout(it) }
        waitFor { (rows()?.childCount ?: 0) > 0 }
        rows()!!.getChildAt(0).performClick()
        var started: Intent? = null
        waitFor { shadowOf(UclientApplication.getInstance()).nextStartedActivity?.also { started = it } != null }
        assertEquals(MessageActivity::class.java.name, started!!.component?.className)
        val page = Robolectric.buildActivity(MessageActivity::class.java, started).setup().get()
        assertEquals("陈师傅", page.findViewById<TextView>(R.id.tvTitle).text.toString())

        // the other side's message is there; the typed one is sent over the socket, and the receipt marks it sent
        waitFor { MessageWebSocketManager.getInstance().webSocketClient.mConnected }
        val list = page.findViewById<RecyclerView>(R.id.rvConversation)
        page.findViewById<EditText>(R.id.etMessage).setText("明天七点到工地")
        page.findViewById<TextView>(R.id.tvSend).performClick()
        val adapter = page.getMessageAdapter()
        waitFor { adapter.data.any { it.dataJson?.contains("明天七点到工地") == true && it.msgState == 0 } }
        val sent = adapter.data.first { it.dataJson?.contains("明天七点到工地") == true }
        assertEquals(0, sent.msgState)
        assertTrue((sent.msgId ?: 0L) > 0)
        assertTrue(adapter.data.any { it.dataJson?.contains("还招人吗") == true })
        // kept by the backend as the user's message in that chat
        val kept = synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.first { it.groupId == chat }.messages.last() }
        assertEquals(sent.msgId, kept.msgId)
        assertEquals("明天七点到工地", kept.data!!.asJsonObject.get("text").asString)
        // shown in the list as the user's bubble
        layout(list)
        val texts = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvRightText)?.text?.toString() }
        assertNotNull(texts.firstOrNull { it == "明天七点到工地" })
    }

    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun post(body: Map<String, Any>) {
        val c = URL("http://mapi.${StandInServer.HOST}/standin/chat/message").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        assertEquals(0, JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject.get("code").asInt)
    }
}
