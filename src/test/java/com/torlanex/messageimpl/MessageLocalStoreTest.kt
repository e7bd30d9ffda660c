package com.torlanex.messageimpl

import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.messageimpl.po.JgjShieldWords
import com.torlanex.messageimpl.po.JgjShieldWordsPo
import com.torlanex.messageimpl.po.JgjWorkMessageInfoPo
import com.torlanex.messageimpl.po.UserOnlineStatusPo
import com.torlanex.messageimpl.repo.DBShieldWordsRepository
import com.torlanex.messageimpl.repo.DBUserOnlineStatusRepository
import com.torlanex.messageimpl.repo.DBWorkMessageRepository
import com.torlanex.messageimpl.viewmodel.ShieldWordsCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The message part's kept data: writes queued on the repositories' threads, reads on the caller's. */
@RunWith(RobolectricTestRunner::class)
class MessageLocalStoreTest {

    /** Repeats [read] off the main thread until it gives [wanted] (queued writes land a little later). */
    private fun <T> eventually(wanted: T, read: () -> T): T {
        val deadline = System.currentTimeMillis() + 10_000
        var value: T
        do {
            var r: Result<T>? = null
            Thread { r = runCatching(read) }.apply { start(); join() }
            value = r!!.getOrThrow()
            if (value == wanted) break
            Thread.sleep(20)
        } while (System.currentTimeMillis() < deadline)
        return value
    }

    private fun words(vararg w: String?) = JgjShieldWords().apply { shieldWords = w.map { JgjShieldWordsPo().apply { text = it } } }

    @Test
    fun riskWordsFromTheBackendAreKeptOnceEach() {
        ShieldWordsCallback(RespRoot(0, null, words("加微信", "转账", null)))
        // a failed answer keeps nothing; a later list adds only the new words
        ShieldWordsCallback(RespRoot(500, "error", words("不该存")))
        ShieldWordsCallback(RespRoot(0, null, words("转账", "押金")))
        assertEquals(listOf("加微信", "转账", "押金"),
            eventually(listOf("加微信", "转账", "押金")) { DBShieldWordsRepository.getInstance().queryShieldWordsInfoList().map { it.text } })
    }

    @Test
    fun onlineStatusKeepsTheLatestPerUser() {
        val repo = DBUserOnlineStatusRepository.getInstance()
        repo.insertMessageDirectly(listOf(UserOnlineStatusPo().apply { uid = 7; onlineStatus = 1 }, UserOnlineStatusPo().apply { uid = 8 }))
        repo.insertMessage(UserOnlineStatusPo().apply { uid = 7; onlineStatus = 0 })
        repo.insertMessageDirectly(null)
        assertEquals(mapOf(7L to 0, 8L to 0), eventually(mapOf(7L to 0, 8L to 0)) { repo.queryOnlineStatusInfo().toMap() })
        assertEquals(listOf(8L), eventually(listOf(8L)) { repo.queryOnlineStatusInfo(listOf(8L, 9L)).map { it.uid } })
    }

    @Test
    fun jobEntryIsEmptyUntilKeptAndFollowsItsChanges() {
        val repo = DBWorkMessageRepository.getInstance()
        val empty = eventually(-102L) { repo.queryWorkMessageInfo().groupId }
        assertEquals(-102L, empty)
        repo.insertWorkMessageInfo(JgjWorkMessageInfoPo().apply { groupId = -102; groupName = "岗位招聘回复"; unreadNum = 1; isActive = 1 })
        repo.modifyUnReadNumber(-102, 4)
        repo.modifyActiveState(-102, 0)
        repo.updateCreateTime(1_700_000_000_000, -102)
        fun kept() = repo.queryWorkMessageInfo().let { listOf(it.groupName, it.unreadNum, it.isActive, it.createTime) }
        assertEquals(listOf("岗位招聘回复", 4, 0, 1_700_000_000_000L), eventually(listOf("岗位招聘回复", 4, 0, 1_700_000_000_000L)) { kept() })
        repo.deleteJobInfo()
        assertEquals(listOf(null, null, null, null), eventually(listOf(null, null, null, null)) { kept() })
    }
}
