package com.torlanex.messageimpl

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.messageimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.openMessageSettings
import com.torlanex.jlongg.main.openPaidChat
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.rowWithText
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.useStandInHosts
import com.torlanex.jlongg.main.waitFor
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.MessageTypeConfigBean
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.ui.fragment.MessageConversationFragment
import com.torlanex.messageimpl.ui.fragment.MessageConversationListFragment
import com.torlanex.messageimpl.uitls.MessageTypeListShowUtils
import com.torlanex.messageimpl.viewmodel.ReceivedGroupsCallback
import com.torlanex.userimpl.signInThroughLoginPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.MessageEndpoints

/**
 * The backend's conversations kept on the phone (the tab's badge, old ones weakened by the settings' switch), read marks
 * at the backend, and how received messages update the list.
 */
@RunWith(RobolectricTestRunner::class)
class ConversationKeptTest {

    @Before
    fun before() = freshSocketManager()

    @After
    fun after() {
        MessageTypeListShowUtils.initConfigs(null)
        endChat()
    }

    /** The message tab's 设置 tapped and, on its popup, the switch of the row [row] (the weakened reminder). */
    private fun tapWeakenSwitch(main: AppMainActivity, row: String) {
        val popup = openMessageSettings(main)
        val rows = popup.findViewById<RecyclerView>(R.id.rv_options)!!
        tap(popup.window!!, rows.rowWithText(row)!!.findViewById<View>(R.id.switch_view_item))
        waitFor("the popup closed") { !popup.isShowing }
    }

    /** The conversations listed on [main]'s message tab (all of them), each name with whether it is shown weakened. */
    private fun weakened(main: AppMainActivity): Map<String, Boolean> {
        val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_MESSAGE) as MessageConversationFragment
        val rows = tab.childFragmentManager.fragments.filterIsInstance<MessageConversationListFragment>()
            .firstOrNull { it.arguments?.getBoolean(MessageConversationListFragment.ARG_ONLY_UNREAD) == false }
            ?.view?.findViewById<RecyclerView>(R.id.rv_conversation)?.also { layOut(it) } ?: return emptyMap()
        return (0 until rows.childCount).map { rows.getChildAt(it) }.associate { it.findViewById<TextView>(R.id.tv_name).text.toString() to (it.alpha < 1f) }
    }

    @Test
    fun aChatOnlyTheBackendHoldsShowsItsUnreadCountInTheTabBadgeAndChatsOlderThanTheBackendsDaysShowWeakenedWhileTheSwitchIsOn() {
        useStandInHosts()
        MessageEndpoints.systemConfigs["Weaken_message_prompts"] = 3
        signInThroughLoginPage("13800009961")
        // two messages came while the app was away: the chat is only at the backend
        val chat = HttpMessageRepository().createSingleChat(mapOf<String, Any>("uid" to 9661, "role" to 1, "is_pay" to 1)).blockingFirst().data!!.groupInfo!!.groupId!!
        postToStandIn("standin/chat/message", mapOf("group_id" to chat, "from_uid" to 9661, "from_name" to "褚老板", "text" to "还在找活吗"))
        postToStandIn("standin/chat/message", mapOf("group_id" to chat, "from_uid" to 9661, "text" to "明天能来吗"))
        // and a chat whose last message is five days old
        val old = HttpMessageRepository().createSingleChat(mapOf<String, Any>("uid" to 9663, "role" to 1, "is_pay" to 1)).blockingFirst().data!!.groupInfo!!.groupId!!
        postToStandIn("standin/chat/message", mapOf("group_id" to old, "from_uid" to 9663, "from_name" to "韩老板", "text" to "上周的工钱结了"))
        synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.first { it.groupId == old }.lastSent -= 5 * 86_400_000L }

        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_message)
        val label = main.getString(com.torlanex.jlongg.R.string.appmain_tab_message)
        val bar = main.findViewById<LinearLayout>(com.torlanex.jlongg.R.id.main_tab_bar)
        fun tabText() = (0 until bar.childCount).map { (bar.getChildAt(it) as TextView).text.toString() }.first { it.startsWith(label) }
        waitFor("the badge") { tabText() == "$label 3" }
        // the messages that waited were handed to the phone once its long connection opened
        waitFor("the offline messages fetched") {
            synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.first { it.groupId == chat }.messages.all { it.delivered } }
        }

        // the settings' switch on: the chat older than the backend's three days shows weakened, the newer one not
        waitFor("both chats listed") { weakened(main) == mapOf("褚老板" to false, "韩老板" to false) }
        tapWeakenSwitch(main, "减弱3天前消息的提醒")
        waitFor("the old chat weakened") { weakened(main) == mapOf("褚老板" to false, "韩老板" to true) }
        // the program started again: its list, made again, keeps the switch
        val again = startFromLauncher()
        openTab(again, com.torlanex.jlongg.R.string.appmain_tab_message)
        waitFor("the old chat still weakened") { weakened(again) == mapOf("褚老板" to false, "韩老板" to true) }
        // off: none weakened
        tapWeakenSwitch(again, "减弱3天前消息的提醒")
        waitFor("none weakened") { weakened(again) == mapOf("褚老板" to false, "韩老板" to false) }
    }

    @Test
    fun readingAChatTakesItsUnreadCountOffAtTheBackend() {
        openPaidChat("13800009962", 9662, "卫老板", "看到回我")
        waitFor("the read mark at the backend") {
            synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.first { it.beUid == 9662L }.unread } == 0
        }
    }

    private fun message(id: Long, group: Long, type: String = "text") = JgjMessageInfoPo().apply {
        msgId = id; groupId = group; msgType = type; isActivte = 1; msgText = "m$id"
    }

    private fun group(id: Long, last: Long) = GroupInfoBean().apply {
        groupId = id
        lastMessageInfo = MessageInfoBean().apply { msgId = last }
        lastAutoMessageInfo = MessageInfoBean().apply { msgId = last }
    }

    @Test
    fun aReceivedMessageReplacesAListedLastMessageOnlyWhenNewerAndShown() {
        // a type the configuration keeps out of the list's last message
        MessageTypeListShowUtils.initConfigs(listOf(MessageTypeConfigBean("receipt", 0, 0)))
        val groups = mutableListOf(group(1, 40), group(2, 40), group(3, 40))
        ReceivedGroupsCallback(listOf(message(38, 1), message(45, 1), message(39, 2), message(50, 3, "receipt"))).invoke(groups)
        // newer replaces; older leaves it; a type not shown in the list leaves the last message but is the last received
        assertEquals(listOf(45L, 40L, 40L), groups.map { it.lastMessageInfo?.msgId })
        assertEquals(listOf(45L, 40L, 50L), groups.map { it.lastAutoMessageInfo?.msgId })
    }
}
