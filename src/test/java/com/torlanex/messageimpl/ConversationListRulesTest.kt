/*
 * Checks in plain JUnit, without Android, the sort MessageConversationUtils applies to
 * conversations and the blacklist filter ChatListCallback applies to the backend's chat list.
 */
package com.torlanex.messageimpl

import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.dto.GroupOtherInfo
import com.torlanex.messageimpl.bean.dto.JgjGroupInfoDto
import com.torlanex.messageimpl.uitls.MessageConversationUtils
import com.torlanex.messageimpl.viewmodel.ChatListCallback
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the message list rests on: which conversations it keeps and in what order. */
class ConversationListRulesTest {

    /**
     * lastMessageInfo is set only when sent is given, so a null sent models a chat with no
     * messages.
     */
    private fun group(id: Long, stick: Int? = null, sent: Long? = null, created: Long? = null) = GroupInfoBean().apply {
        groupId = id
        isSticked = stick
        createTime = created
        lastMessageInfo = sent?.let { MessageInfoBean().apply { sendTime = it } }
    }

    @Test
    fun pinnedFirstThenNewestWithSecondsReadAsMilliseconds() {
        val list = mutableListOf(
            group(1, sent = 1_700_000_000_000L),       // ms
            group(2, sent = 1_700_000_100L),           // ten digits: seconds, newer than 1
            group(3, stick = 1, sent = 1_000L),        // pinned wins over time
            group(4, created = 1_600_000_000_000L),    // no message: its creation time
            group(5),                                  // no time at all: last
        )
        // Sorts the list in place, so its order is read from list itself.
        MessageConversationUtils.sortConversationDataList(list)
        // Group 3 is pinned, so it comes first despite its 1000 time. Group 2's 1_700_000_100 s
        // reads as 1_700_000_100_000 ms, beating group 1's 1_700_000_000_000. Group 4 falls back
        // to its creation time, and group 5 has no time at all.
        assertEquals(listOf(3L, 2L, 1L, 4L, 5L), list.map { it.groupId })
    }

    @Test
    fun blacklistedConversationsAreDropped() {
        fun dto(id: Long, black: Int?) = JgjGroupInfoDto().apply {
            groupInfo = JgjGroupInfoDto.GroupInfo().apply { groupId = id }
            groupOtherInfo = black?.let { GroupOtherInfo().apply { this.black = it } }
        }
        val root = RespRoot<MutableList<JgjGroupInfoDto>>()
        root.data = mutableListOf(dto(1, 1), dto(2, 0), dto(3, null))
        // Constructing the callback filters root.data in place. black 1 is dropped, while 0 and a
        // missing GroupOtherInfo are kept.
        ChatListCallback(root)
        assertEquals(listOf(2L, 3L), root.data.map { it.groupInfo?.groupId })
    }
}
