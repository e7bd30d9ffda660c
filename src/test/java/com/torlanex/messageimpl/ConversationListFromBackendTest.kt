package com.torlanex.messageimpl

import android.os.Looper
import com.jz.basic.network.ApiManager
import com.torlanex.messageimpl.viewmodel.ConversationViewModel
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
    }
}
