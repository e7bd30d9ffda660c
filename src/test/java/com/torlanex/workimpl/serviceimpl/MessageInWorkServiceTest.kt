package com.torlanex.workimpl.serviceimpl

import android.view.View
import com.google.gson.JsonObject
import com.jz.messageimpl.R
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.main.openFirstChat
import com.torlanex.jlongg.main.openMessageTab
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.useStandInHosts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ApiRequest
import server.MessageEndpoints
import server.StandInServer

/**
 * The work module's service to the chat (IMessageInWorkService, registered at the start): in a
 * recruiter's chat with a worker, opened from the message tab, the navbar's collect button keeps
 * the worker among the recruiter's collected workers.
 */
@RunWith(RobolectricTestRunner::class)
class MessageInWorkServiceTest {

    @Before
    fun before() = freshSocketManager()

    @After
    fun after() {
        endChat()
        // the stand-in is shared by the test process: the message tab's list tests must not see this chat
        synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.removeAll { it.beUid == 9641L } }
    }

    private fun handle(method: String, path: String, body: JsonObject, user: String?) =
        StandInServer.shared.routes.find(method, path)!!.handler.handle(
            ApiRequest(method, StandInServer.HOST, path, emptyMap(), emptyMap(), emptyMap(), body, user))

    @Test
    fun theChatsCollectButtonKeepsTheWorkerAmongTheRecruitersCollected() {
        useStandInHosts()
        val phone = "13800009947"
        signInThroughLoginPage(phone)
        handle("POST", "standin/resume/publish", JsonObject().apply {
            addProperty("uid", 9641); addProperty("name", "周师傅"); addProperty("city_code", "510100")
            addProperty("work_type", "9301"); addProperty("work_type_name", "电工")
        }, null)
        // the recruiter's paid chat with the worker, who wrote first
        val chat = HttpMessageRepository().createSingleChat(mapOf<String, Any>("uid" to 9641, "role" to 2, "is_pay" to 1))
            .blockingFirst().data!!.groupInfo!!.groupId!!
        postToStandIn("standin/chat/message", mapOf("group_id" to chat, "from_uid" to 9641, "from_name" to "周师傅", "text" to "老板好"))

        val page = openFirstChat(openMessageTab().second)

        val collect = page.findViewById<View>(R.id.ivCollect)
        waitFor { collect.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, collect.visibility)
        collect.performClick()
        fun collected() = (handle("GET", "service/resume/favorite/list", JsonObject(), phone) as JsonObject)
            .getAsJsonArray("list").map { it.asJsonObject.get("uid").asLong }
        waitFor { collected().isNotEmpty() }
        assertEquals(listOf(9641L), collected())
    }
}
