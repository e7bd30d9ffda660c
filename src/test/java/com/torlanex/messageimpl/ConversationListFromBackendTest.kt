package com.torlanex.messageimpl

import android.os.Looper
import com.jz.basic.network.ApiManager
import android.widget.TextView
import android.content.Intent
import com.torlanex.jlongg.main.AppMainActivity
import androidx.recyclerview.widget.RecyclerView
import com.jz.messageimpl.R
import com.torlanex.messageimpl.ui.fragment.MessageConversationListFragment
import com.torlanex.messageimpl.ui.fragment.MessageConversationFragment
import com.google.android.material.tabs.TabLayout
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import org.robolectric.Robolectric
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.jlongg.main.postToStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/** The message page's conversation list, loaded from the stand-in backend's chat list. */
@RunWith(RobolectricTestRunner::class)
class ConversationListFromBackendTest {

    /**
     * Clears the host mapping, so later tests in the same process reach hosts without the rewrite.
     */
    @After
    fun resetApi() = ApiManager.setBaseUrlMapper(null)

    @Test
    fun messageListShowsTheBackendsConversations() {
        StandInServer.startForApp()
        // the API's host (mapi.service.example) as the stand-in answers it (mapi.standin.test)
        ApiManager.setBaseUrlMapper { it.replace(Regex("^https?://([^./]+)[^/]*/"), "http://$1.${StandInServer.HOST}/") }
        // the conversations: two the app opens (service/chat/single), messages other users send
        val repo = HttpMessageRepository()
        // Opens or creates a single chat with uid as role 1 and waits for the reply's data.
        fun open(uid: Long) = repo.createSingleChat(mapOf<String, Any>("uid" to uid, "role" to 1)).blockingFirst().data
        // No messages are posted to this chat, so its name stays empty and it sorts last.
        val quiet = open(9400).groupInfo!!.groupId!!
        // These posts carry no group_id, so each sender's messages land in one chat per from_uid.
        // 9001 sends two, 9002 sends one.
        postToStandIn("standin/chat/message", mapOf("from_uid" to 9001, "from_name" to "王工", "text" to "明天早上七点到工地", "pid" to 1001))
        postToStandIn("standin/chat/message", mapOf("from_uid" to 9001, "text" to "带上安全帽"))
        postToStandIn("standin/chat/message", mapOf("from_uid" to 9002, "from_name" to "李老板", "text" to "木工班组还要人吗？", "pid" to 1002))
        // Chats with 9001 already exist from the messages above, so opening one reports isNew 0. A
        // uid with no chat yet, such as 9300, reports 1.
        assertEquals(0, open(9001).isNew)
        val asked = open(9300)
        assertEquals(1, asked.isNew)
        // The reply from 9300 is the latest message posted, so this chat is expected first.
        postToStandIn("standin/chat/message", mapOf("group_id" to asked.groupInfo!!.groupId!!, "from_uid" to 9300, "from_name" to "赵师傅", "text" to "在的"))

        // the launcher on its message tab: the tab's resume loads the list and hands it to its pages
        val intent = Intent(RuntimeEnvironment.getApplication(), AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MESSAGE)
        // Only create and start are run here. Resume, which loads the list, comes later at 387.
        val controller = Robolectric.buildActivity(AppMainActivity::class.java, intent).create().start()
        val activity = controller.get()
        val page = activity.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_MESSAGE) as MessageConversationFragment
        val pager = page.requireView().findViewById<ViewPager2>(R.id.vp_conversation)
        // Selects pager page index, lays the window out at 1080x1920 and idles the main looper so
        // posted work runs. It then picks the list fragment whose ARG_ONLY_UNREAD equals index ==
        // 1: 0 is all chats and 1 is unread ones. It returns the names of that list's attached
        // rows, or null while the fragment or its view is missing.
        fun shown(index: Int): List<String>? {
            pager.currentItem = index
            val root = activity.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            shadowOf(Looper.getMainLooper()).idle()
            val rv = page.childFragmentManager.fragments.filterIsInstance<MessageConversationListFragment>()
                .firstOrNull { it.arguments?.getBoolean(MessageConversationListFragment.ARG_ONLY_UNREAD) == (index == 1) }
                ?.view?.findViewById<RecyclerView>(R.id.rv_conversation) ?: return null
            // The RecyclerView is also laid out directly at full size before its children are
            // read.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 1920)
            return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
        }
        // the tab's pages come with the first layout, before the page resumes and asks for the list
        shown(0)
        controller.postCreate(null).resume().visible()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for up to 10 s. If time runs out, the loop simply ends and the
        // assertions below fail.
        while (shown(0).isNullOrEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val list = page.mViewModel.getUserConversationList().value
        assertNotNull(list)
        // newest message first; the chat without messages last
        assertEquals(listOf("赵师傅", "李老板", "王工", ""), list!!.map { it.groupName })
        assertEquals(quiet, list[3].groupId)
        assertEquals("木工班组还要人吗？", list[1].lastMessageInfo?.msgText)
        assertEquals(1002L, list[1].extendInfo?.pid)
        // Both messages from 9001 are unread, so the count is 2.
        assertEquals(2, list[2].unreadNum)

        // shown on the page's tabs: all of them, and the unread ones; the unread tab's badge counts the messages
        assertEquals(listOf("赵师傅", "李老板", "王工", ""), shown(0))
        // The empty chat has no unread messages, so the unread tab leaves it out.
        assertEquals(listOf("赵师傅", "李老板", "王工"), shown(1))
        val tabs = page.requireView().findViewById<TabLayout>(R.id.tab_layout)
        // The badge is the second child of the tab's custom view.
        fun badge(i: Int) = (tabs.getTabAt(i)!!.customView as ViewGroup).getChildAt(1) as TextView
        // Messages, not chats, are counted: 1 from 9300, 1 from 9002 and 2 from 9001 make 4.
        assertEquals("4", badge(1).text.toString())
        assertEquals(View.VISIBLE, badge(1).visibility)
    }
}
