package com.torlanex.messageimpl

import android.os.Looper
import com.jz.basic.network.ApiManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jz.messageimpl.R
import com.torlanex.messageimpl.ui.fragment.MessageConversationListFragment
import com.torlanex.messageimpl.viewmodel.ConversationViewModel
import org.robolectric.Robolectric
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

    @After
    fun resetApi() = ApiManager.setBaseUrlMapper(null)

    @Test
    fun messageListShowsTheBackendsConversations() {
        StandInServer.startForApp()
        // the API's host (mapi.service.example) as the stand-in answers it (mapi.standin.test)
        ApiManager.setBaseUrlMapper { it.replace(Regex("^https?://([^./]+)[^/]*/"), "http://$1.${StandInServer.HOST}/") }

        val viewModel = ConversationViewModel(RuntimeEnvironment.getApplication())
        viewModel.getUserConversationList_2()
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.getUserConversationList().value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val list = viewModel.getUserConversationList().value
        assertNotNull(list)
        // the pinned helper first, then newest first; the blacklisted one is left out
        assertEquals(listOf(5003L, 5002L, 5001L), list!!.map { it.groupId })
        assertEquals("木工班组还要人吗？", list[1].lastMessageInfo?.msgText)
        assertEquals(1002L, list[1].extendInfo?.pid)

        // shown on the message page's tabs: all of them, and the unread ones (with the count)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val all = MessageConversationListFragment.newInstance(false)
        val unread = MessageConversationListFragment.newInstance(true)
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, all).add(android.R.id.content, unread).commitNow()
        var counts: Pair<Int, Int>? = null
        unread.addOnTabUnreadStatusListener { dots, messages -> counts = dots to messages }
        all.setCurrentTabConversationList(false, list)
        unread.setCurrentTabConversationList(false, list)
        shadowOf(Looper.getMainLooper()).idle()
        fun shown(f: MessageConversationListFragment) = f.requireView().findViewById<RecyclerView>(R.id.rv_conversation).let { rv ->
            rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
        }
        assertEquals(listOf("工友小助手", "李老板", "王工"), shown(all))
        assertEquals(listOf("王工"), shown(unread))
        assertEquals(0 to 2, counts)
    }
}
