package com.torlanex.messageimpl

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.messageimpl.R
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.waitFor
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.socket.MessageWebSocketManager
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.openFirstChat
import com.torlanex.jlongg.main.openMessageTab
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.useStandInHosts
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.MessageEndpoints

/** The chat page, from the message tab: a conversation opens it, a typed message goes out over the long connection. */
@RunWith(RobolectricTestRunner::class)
class ChatPageTest {

    @Before
    fun before() = freshSocketManager()

    @After
    fun after() = endChat()

    @Test
    fun conversationOpensTheChatAndATypedMessageIsSentOverTheSocket() {
        useStandInHosts()
        signInThroughLoginPage("13800009901")
        // a paid chat with a worker who wrote first
        val chat = HttpMessageRepository().createSingleChat(mapOf<String, Any>("uid" to 9611, "role" to 1, "is_pay" to 1))
            .blockingFirst().data!!.groupInfo!!.groupId!!
        postToStandIn("standin/chat/message", mapOf("group_id" to chat, "from_uid" to 9611, "from_name" to "陈师傅", "text" to "还招人吗"))

        // the message tab lists it; a tap on the row opens the chat page
        val page = openFirstChat(openMessageTab().second)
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
        layOut(list)
        val texts = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvRightText)?.text?.toString() }
        assertNotNull(texts.firstOrNull { it == "明天七点到工地" })

        // kept open past 4 s, the chat tells the backend the user is there, and stays open
        waitFor("the chat's presence told", stepMs = 500) {
            synchronized(MessageEndpoints.immediateContacts) { MessageEndpoints.immediateContacts.any { it.groupId == chat && it.user == "13800009901" } }
        }
        assertTrue(!page.isFinishing)
    }
}
