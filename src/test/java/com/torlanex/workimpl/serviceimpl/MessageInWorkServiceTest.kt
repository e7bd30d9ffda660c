package com.torlanex.workimpl.serviceimpl

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jz.basic.network.ApiManager
import com.jz.messageimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.socket.MessageWebSocketManager
import com.torlanex.messageimpl.ui.activity.MessageActivity
import com.torlanex.messageimpl.ui.fragment.MessageConversationFragment
import com.torlanex.messageimpl.ui.fragment.MessageConversationListFragment
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.jlongg.main.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiRequest
import server.MessageEndpoints
import server.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * The work module's service to the chat (IMessageInWorkService, registered at the start): in a
 * recruiter's chat with a worker, opened from the message tab, the navbar's collect button keeps
 * the worker among the recruiter's collected workers.
 */
@RunWith(RobolectricTestRunner::class)
class MessageInWorkServiceTest {

    @Before
    fun freshSocketManager() {
        MessageWebSocketManager.getInstance().disconnect()
        MessageWebSocketManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun resetApi() {
        MessageWebSocketManager.getInstance().disconnect()
        ApiManager.setBaseUrlMapper(null)
        shadowOf(Looper.getMainLooper()).idle()
        com.jz.basic.databus.JgjDataBus.instance().with<Int>("message_total_unread_num").setData(0)
        Thread { database.AppDatabase.instance.clearAllTables() }.apply { start(); join() }
        // the stand-in is shared by the test process: the message tab's list tests must not see this chat
        synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.removeAll { it.beUid == 9641L } }
    }

    private fun handle(method: String, path: String, body: JsonObject, user: String?) =
        StandInServer.shared.routes.find(method, path)!!.handler.handle(
            ApiRequest(method, StandInServer.HOST, path, emptyMap(), emptyMap(), emptyMap(), body, user))

    @Test
    fun theChatsCollectButtonKeepsTheWorkerAmongTheRecruitersCollected() {
        StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { it.replace(Regex("^https?://([^./]+)[^/]*/"), "http://$1.${StandInServer.HOST}/") }
        val phone = "13800009947"
        signInThroughLoginPage(phone)
        handle("POST", "standin/resume/publish", JsonObject().apply {
            addProperty("uid", 9641); addProperty("name", "周师傅"); addProperty("city_code", "510100")
            addProperty("work_type", "9301"); addProperty("work_type_name", "电工")
        }, null)
        // the recruiter's paid chat with the worker, who wrote first
        val chat = HttpMessageRepository().createSingleChat(mapOf<String, Any>("uid" to 9641, "role" to 2, "is_pay" to 1))
            .blockingFirst().data!!.groupInfo!!.groupId!!
        post(mapOf("group_id" to chat, "from_uid" to 9641, "from_name" to "周师傅", "text" to "老板好"))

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
        val page = Robolectric.buildActivity(MessageActivity::class.java, started).setup().get()

        val collect = page.findViewById<View>(R.id.ivCollect)
        waitFor { collect.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, collect.visibility)
        collect.performClick()
        fun collected() = (handle("GET", "service/resume/favorite/list", JsonObject(), phone) as JsonObject)
            .getAsJsonArray("list").map { it.asJsonObject.get("uid").asLong }
        waitFor { collected().isNotEmpty() }
        assertEquals(listOf(9641L), collected())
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
        assertEquals(0, com.google.gson.JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject.get("code").asInt)
    }
}
